/*
 * Shows one row per ship of the player's company, refreshes it about once a second and handles
 * taps on the rows. onCreate draws the status bar, the list and a banner ad. onResume starts the
 * refresh by calling updateUI, which advances game progress, redraws, and posts the timer runnable
 * on the lazily created Handler one second later. onPause removes that pending runnable and then
 * saves the current game state. Taps reach onClick through string tags on the row views, each
 * embedding the ship's hashCode as its identifier.
 */
package de.norlefen.android.balticmerchants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.timers.DragonAppsRunnableTimer;
import de.norlefen.android.balticmerchants.framework.timers.TimerizedAppCompatActivity;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.ShipViewDrawer;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.ShipHandler;
import de.norlefen.android.balticmerchants.utils.TimeFormatter;

import java.text.DecimalFormat;

public class ShipList extends TimerizedAppCompatActivity implements View.OnClickListener {
	
	
	/**
	 * Created lazily by getHandler on the thread that first calls it, which is the UI thread via
	 * onResume, so posted runnables run there.
	 */
	Handler handler = null;
	/**
	 * A single timer instance is reused for every post, so removeCallbacks in onPause finds the
	 * same object that updateUI posted.
	 */
	DragonAppsRunnableTimer playbackRunnable = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_list);
    	
    	StatusbarUpdater.drawStatusbar(this);
    	drawShipList();
		AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000001", AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_shipList));	
	}
	
	
	/**
	 * Rebuilds the whole list from the current game state; called on create, on each timer tick
	 * and after an unload.
	 */
	public void drawShipList() {
        GameStateHandler stateInterface = new GameStateHandler(getApplication());
        GameState gameState = stateInterface.getCurrentGameState();
        
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.shiplist_scroll_content);
	
		// Clearing first keeps repeated redraws from stacking duplicate rows.
		layout.removeAllViews();
		
		for (Ship currentShip: gameState.getCompany().getMyShips()) {
		 
		    // Inflated with attachToRoot false, so layout params come from the container but the
		    // row is added only after it is filled in.
		    View shipElement = inflater.inflate(R.layout.include_ship_list_element, layout, false);
		    
		    TextView shipname = (TextView) shipElement.findViewById(R.id.shipelement_name);
		    
		    TextView shipnameTime = (TextView) shipElement.findViewById(R.id.shipelement_name_time);
		    
		    TextView currentPositionTown = (TextView) shipElement.findViewById(R.id.shiplist_element_town);
		    TextView currentActionOfShip = (TextView) shipElement.findViewById(R.id.shiplist_element_action);
		    TextView repairState = (TextView) shipElement.findViewById(R.id.shiplist_element_repairstate);
		    TextView speed = (TextView) shipElement.findViewById(R.id.shiplist_element_speed);
		    
		    ImageView shipImage = (ImageView) shipElement.findViewById(R.id.shiplist_element_shipimage);
		    ImageView shipStatus = (ImageView) shipElement.findViewById(R.id.shiplist_element_shipstatus);
		    ImageView unloadButton = (ImageView) shipElement.findViewById(R.id.shiplist_element_unload);
		    
		    LinearLayout freightContainer = (LinearLayout) shipElement.findViewById(R.id.shiplist_element_freightcontainer);
		    
		    // The ship type's name must match a string resource name; otherwise getIdentifier
		    // returns 0 and getString then throws.
		    shipname.setText(getString(getResources().getIdentifier(currentShip.getShipType().getName(), "string", getPackageName())));
		    
		    // Unloading is only offered for ships waiting or in repair in the home harbour
		    if (currentShip.getShipStatus() == 0 || currentShip.getShipStatus() == 1) {
		    	if (ShipHandler.hasCargo(currentShip)) {
		    		unloadButton.setVisibility(View.VISIBLE);
					unloadButton.setOnClickListener(this);
					// The tag carries the ship's hashCode, e.g. "unload_12345", which onClick
					// parses back into an int.
					unloadButton.setTag("unload_" + currentShip.hashCode());
		    	} else {
		    		unloadButton.setVisibility(View.INVISIBLE);
		    	}
		    } else {
		    	unloadButton.setVisibility(View.INVISIBLE);
		    }
		    
		    // Remaining travel time is shown only for ships under way: status 2 (outbound) and
		    // status 3 (returning).
		    if (currentShip.getShipStatus() == 2 ||
		    	currentShip.getShipStatus() == 3) {
		    	shipnameTime.setVisibility(View.VISIBLE);
		    	shipnameTime.setText(TimeFormatter.getTimeFormatted(ShipHandler.getRemainingTraveltimeInSeconds(currentShip)));
		    } else {
		    	shipnameTime.setVisibility(View.INVISIBLE);
		    }
		    
		    shipImage.setImageResource(currentShip.getShipType().getImgResId());
		    // Example: a repair state of 87.46 prints as "87.5 %", and 100 as "100.0 %".
		    repairState.setText(new DecimalFormat("##0.0").format(currentShip.getRepairState()) + " %");
		    
		    // These defaults hold for any status outside 0 to 3: Luebeck, anchor icon, no speed,
		    // image not clickable, and the action text left as the layout has it.
		    String targetTownStr = Towns.LUEBECK.getName();
		    int statusResId = R.drawable.status_anker;
		    boolean showSpeed = false;
		    boolean inPort = false;
		    
		    if (currentShip.getShipStatus() == 0) {
		    	targetTownStr = Towns.LUEBECK.getName();
		    	currentActionOfShip.setText(getString(R.string.shiplist_waiting_in));
	    		statusResId = R.drawable.status_anker;
	    		inPort = true;
		    } else if (currentShip.getShipStatus() == 2) {
		    	// Only outbound ships show their destination town; every other status shows
		    	// Luebeck.
		    	targetTownStr = Towns.getByTownUid(currentShip.getDestination()).getName();
		    	currentActionOfShip.setText(getString(R.string.shiplist_sailing_to));
	    		statusResId = R.drawable.status_to_destination;
	    		showSpeed = true;
		    } else if (currentShip.getShipStatus() == 3) {
		    	targetTownStr = Towns.LUEBECK.getName();
		    	currentActionOfShip.setText(getString(R.string.shiplist_returning_to));
	    		statusResId = R.drawable.status_from_destination;
	    		showSpeed = true;
		    } else if (currentShip.getShipStatus() == 1) {
		    	targetTownStr = Towns.LUEBECK.getName();
		    	currentActionOfShip.setText(getString(R.string.shiplist_in_repair));
	    		statusResId = R.drawable.icon_status_inrepair;
	    		inPort = true;
		    }
		    
		    if (showSpeed) {
		    	speed.setVisibility(View.VISIBLE);
		    	speed.setText(currentShip.getShipType().getSpeed() + " kn");
		    } else {
		    	speed.setVisibility(View.INVISIBLE);
		    }
		    
		    currentPositionTown.setText(getString(getResources().getIdentifier(targetTownStr,"string", getPackageName())));
			shipStatus.setImageResource(statusResId);
			
			// Only ships in port (status 0 or 1) get a clickable image that opens the ship detail
			// screen.
			if (inPort) {
				shipImage.setTag("shipId_" + currentShip.hashCode());
				shipImage.setOnClickListener(this);
			}
			
			ShipViewDrawer.drawCargoBaysForShipList(getApplicationContext(), freightContainer, currentShip);
			
		    layout.addView(shipElement);
		}
		
	}
	
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}
	
	public DragonAppsRunnableTimer getRunnable() {
		if (playbackRunnable == null) {
			playbackRunnable = new DragonAppsRunnableTimer(this);
		}
		return playbackRunnable;
	}

	/**
	 * Advances game progress before drawing so the rows show the updated state, then posts the
	 * next tick one second later.
	 */
	@Override
	public void updateUI() {
        GameStateHandler stateInterface = new GameStateHandler(getApplication());
        GameState gameState = stateInterface.getCurrentGameState();
        
		GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());
		
		StatusbarUpdater.drawStatusbar(this);
    	drawShipList();
		getHandler().postDelayed(getRunnable(), 1000);
	}
	
	@Override
	protected void onResume() {
		// Starts the one-second refresh cycle, because updateUI posts the first timer tick.
		updateUI();
		super.onResume();
	}
	
    @Override
    protected void onPause() {
        // Removing the pending tick first stops further redraws while the activity is not in
        // front; the state is saved afterwards.
        getHandler().removeCallbacks(getRunnable());
		
        GameStateHandler gameStateHandler = new GameStateHandler(getApplication());
		GameState gameState = gameStateHandler.getCurrentGameState();
		gameStateHandler.saveGameState(gameState);
        
    	super.onPause();
    }


	@Override
	public void onClick(View view) {
		// Tags are set only in drawShipList: "shipId_<hash>" on ship images and "unload_<hash>" on
		// unload buttons.
		String viewTag = (String)view.getTag();
		
		if (viewTag != null) {
			if (viewTag.startsWith("shipId")) {
				// split("_")[1] keeps the sign of a negative hash, e.g. "shipId_-42" gives -42.
				String shipTag = viewTag.split("_")[1];
				int shipHashId = Integer.parseInt(shipTag);
				
				// A hash of 0 is treated as no ship and ignored.
				if (shipHashId != 0) {
					Intent intent = new Intent(ShipList.this, ShipView.class);
					intent.putExtra("shipUid", shipHashId);
					startActivity(intent);
				}
			} else if (viewTag.startsWith("unload_")) {
				String shipTag = viewTag.split("_")[1];
				int shipHashId = Integer.parseInt(shipTag);
				
				if (shipHashId != 0) {
					GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
					ShipHandler.unloadShipToWarehouse(gameState, shipHashId, getApplicationContext());
					// Redraws right away instead of waiting for the next timer tick.
					drawShipList();
				}
			}
		}
    }
}
