/*
 * Offers to repair one ship, paid either in gold coins or in premium currency, and closes after a
 * choice. The ship is looked up in the current game state by the "shipUid" extra. Its stats,
 * repair state, repair time and both prices are drawn, and the two buttons carry tags holding the
 * ship's hashCode. A tap parses that tag, calls repairCoins or repairPremium, plays the shipyard
 * sound and finishes, and onPause saves the game state.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.ShipViewDrawer;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;
import de.norlefen.android.balticmerchants.utils.TimeFormatter;

import java.text.DecimalFormat;

public class ShipRepair extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Created on the first repair tap and reused for later taps.
	 */
	SoundManager soundManager;
	
	/**
	 * The ship's hashCode passed by the caller, kept so onResume can look the ship up again.
	 */
	int shipUid = 0;
	Ship ship = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_repair);
    	
    	// The launching intent must carry extras with "shipUid"; getExtras() returns null when
    	// there are no extras, and this line then throws.
    	shipUid = getIntent().getExtras().getInt("shipUid");
    	ship = ShipHandler.getShipInstanceByShipUid((new GameStateHandler(getApplication()).getCurrentGameState()), shipUid);
    	
    	StatusbarUpdater.drawStatusbar(this);
    	drawRepairScreen();
		AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000002", AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_shipRepair));
	}
	
	/**
     * Draws the repair screen for the current ship.
     */
    public void drawRepairScreen() {
    	GameState gameState = (new GameStateHandler(getApplication())).getCurrentGameState();
    	// Nothing is drawn if no ship matches the uid.
    	if (ship != null) {
    		// Pirate ships get the pirate harbour background
    		if (ship.getShipType().getShipCategory() == 2) {
    			LinearLayout bg = (LinearLayout) findViewById(R.id.shiprepair_main_bg_panel);
    			bg.setBackgroundResource(R.drawable.bg_pirate_harbor);
    		}
    		
	    	ShipViewDrawer.drawShipStats(ship, findViewById(R.id.shiprepair_shipstatscontainer), getApplicationContext());
	    	
	    	TextView repairState = (TextView) findViewById(R.id.shiprepair_ship_repairstate);
	    	TextView timeGold = (TextView) findViewById(R.id.shiprepair_time_gold);
	    	TextView costsGold = (TextView) findViewById(R.id.shiprepair_costs_gold);
	    	TextView costsPremium = (TextView) findViewById(R.id.shiprepair_costs_premium);
	    	
	    	ImageView imgRepairGold = (ImageView) findViewById(R.id.shiprepair_btn_repair);
	    	ImageView imgRepairPremium = (ImageView) findViewById(R.id.shiprepair_btn_repair_premium);
	    	
	    	//Get costs for repair...
        	int costsPremiumDiamonds = CostsUtil.getRepairCostsPremium(ship);
        	int costsGoldCoins = CostsUtil.getRepairCostsGold(ship);
        	
        	// Example: a repair state of 7.3 shows as "07.3" after the label, and 100 as "100.0".
        	String repairStateStr = getString(R.string.shiprepair_ship_status) + new DecimalFormat("00.0").format(ship.getRepairState());
        	
        	int timeGoldInSeconds = CostsUtil.getRepairTimeInSecondsCostsGold(ship);
        	
        	repairState.setText(repairStateStr);
        	timeGold.setText(TimeFormatter.getTimeFormatted(timeGoldInSeconds));
        	
        	costsGold.setText(costsGoldCoins + "");
        	costsPremium.setText(costsPremiumDiamonds + "");
        	
        	// The gold button is always active; affordability is checked only on tap, in
        	// repairCoins.
        	imgRepairGold.setOnClickListener(this);
        	imgRepairGold.setTag("repairShip_" + ship.hashCode());
        	
        	// canAfford takes the gold amount and then the premium amount, so only diamonds are
        	// checked here. An unaffordable premium button gets the off image and no listener or
        	// tag, so tapping it does nothing.
        	if (CostsUtil.canAfford(gameState, 0, costsPremiumDiamonds)) {
        		imgRepairPremium.setOnClickListener(this);
            	imgRepairPremium.setTag("repairShipPremium_" + ship.hashCode());
        	} else {
	        	// Change image
	        	imgRepairPremium.setImageResource(R.drawable.btn_repair_premium_off);
	        }
    	}
    }
    
    @Override
    protected void onResume() {
    	// Re-fetches the ship so the field refers to the instance in the current game state.
    	ship = ShipHandler.getShipInstanceByShipUid((new GameStateHandler(getApplication()).getCurrentGameState()), shipUid);
    	
    	super.onResume();
	}
    
    
    
    /**
     * Looks the ship up again by hash instead of using the field. Premium repair is instant: the
     * repair state becomes 100 once the diamonds are paid, and nothing happens without enough
     * diamonds.
     */
    public void repairPremium(int shipHashTag) {
    	if (shipHashTag != 0) {
    		GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    		
    		Ship ship = ShipHandler.getShipInstanceByShipUid(gameState, shipHashTag);
    		int costsPremiumDiamonds = CostsUtil.getRepairCostsPremium(ship);
    		
    		if (CostsUtil.canAfford(gameState, 0, costsPremiumDiamonds)) {
    			CostsUtil.payAmount(gameState, 0, costsPremiumDiamonds, true, getApplicationContext());
    			ship.setRepairState(100f);
    		}
    	}
    }
    
    /**
     * Gold repair is not instant: after payment the ship is put into status 1 (in repair) and its
     * repair state is left unchanged here. Without enough gold, a toast is shown instead.
     */
    public void repairCoins(int shipHashTag) {
    	if (shipHashTag != 0) {
    		GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    		
    		Ship ship = ShipHandler.getShipInstanceByShipUid(gameState, shipHashTag);
    		int costsGoldCoins = CostsUtil.getRepairCostsGold(ship);
    		
    		if (CostsUtil.canAfford(gameState, costsGoldCoins, 0)) {
    			CostsUtil.payAmount(gameState, costsGoldCoins, 0, true, getApplicationContext());
    			// Ship goes into repair
        		ship.setShipStatus(1);
    		} else {
    			CostsUtil.showTooExpensiveToast(getApplicationContext());
    		}
    	}
    }

	@Override
	public void onClick(View view) {
		String theTag = (String) view.getTag();
		
		if (theTag != null) {
			// "repairShipPremium_" does not start with "repairShip_" because a "P" follows
			// "repairShip", so the two branches never overlap.
			if (theTag.startsWith("repairShip_")) {
				String[] element = theTag.split("_");
				repairCoins(Integer.parseInt(element[1]));
				if (soundManager == null) {
					soundManager = SoundManager.getInstance(getApplication());
				}
				soundManager.playSound(R.raw.shipyard);
				// The screen closes after either tap, even when the gold repair was refused for
				// lack of coins.
				finish();
			} else if (theTag.startsWith("repairShipPremium_")) {
				String[] element = theTag.split("_");
				repairPremium(Integer.parseInt(element[1]));
				if (soundManager == null) {
					soundManager = SoundManager.getInstance(getApplication());
				}
				soundManager.playSound(R.raw.shipyard);
				finish();
			}
		}
    }
	
	@Override
	protected void onPause() {
    	// Saves on every pause so payments and repair changes persist.
    	GameStateHandler gameStateHandler = new GameStateHandler(getApplication());
		GameState gameState = gameStateHandler.getCurrentGameState();
		gameStateHandler.saveGameState(gameState);
    	super.onPause();
    }
}
