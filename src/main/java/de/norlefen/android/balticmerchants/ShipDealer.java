/*
 * Runs the ship shop screen, which lists buyable ships of one category and handles a purchase when
 * a buy button is tapped. onCreate reads the category from the launching intent into shipTypes,
 * sets the background, and fills the scroll container with one inflated row per ship. Each row
 * shows the ship's stats and its costs, with unaffordable amounts in red. Every buy button carries
 * a "buyShip_<uid>" tag that onClick parses and checks again against a freshly loaded game state
 * before paying and adding the ship to the matching fleet. onPause saves the game state that
 * GameStateHandler returns at that moment.
 */
package de.norlefen.android.balticmerchants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingEffectsHelper;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.ShipProvider;

/**
 * Serves as its own click listener for every buy button, so all row taps go to the single onClick
 * below and are told apart only by their view tags.
 */
public class ShipDealer extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Filled lazily in onCreate from the SoundManager singleton; it starts as null, so the first
	 * onCreate always fetches the instance.
	 */
	SoundManager soundManager;
	
	/**
	 * Holds the shop category for this screen: "military", "pirates", or null for trade ships.
	 * Both the row drawing and onClick branch on it, so it must be set before drawShipOfferList
	 * runs.
	 */
	String shipTypes=null;

	/**
	 * Setup order matters here: the layout must be set before the status bar, background and list
	 * code look up views in it, and shipTypes must be read before the list is drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_dealer);
        StatusbarUpdater.drawStatusbar(this);
        AdMobHandler adMobHandler;
        
        // With no intent or no extras, shipTypes keeps its null initializer, and the screen shows
        // trade ships.
        Intent caller=getIntent();
        if(caller!=null && caller.getExtras()!=null)
        {
            String shiptypesFromIntent=caller.getExtras().getString("shipTypes");
            // Only the two known strings are accepted. Any other value, or a missing "shipTypes"
            // extra, maps to null, so an unknown category falls back to trade ships rather than an
            // empty list.
            if("military".equals(shiptypesFromIntent))
            	shipTypes="military";
            else if("pirates".equals(shiptypesFromIntent))
            	shipTypes="pirates";
            else 
            	shipTypes=null;
        }

        // Both calls read the shipTypes field. drawShipDealer receives it as an argument that
        // shadows the field, and drawShipOfferList reads the field directly.
        drawShipDealer(shipTypes);
        drawShipOfferList();
        
        // Shows a banner ad inside the adMob_shipDealer container of this layout.
        adMobHandler = AdMobHandler.getInstance(getApplicationContext());
        adMobHandler.displayAd("ca-app-pub-0000000000000000/0000000000", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_shipDealer));

		//handle music
		if (soundManager == null){
			soundManager = SoundManager.getInstance(getApplication());
		}
		// Starts the shop track each time the activity is created.
		soundManager.playSound(R.raw.shipdealer);
    }
    
    /**
     * Only the "pirates" category changes the background; every other value, including null, keeps
     * the background the layout defines.
     */
    public void drawShipDealer(String shipTypes)
    {
        if("pirates".equals(shipTypes))
        {
        	((LinearLayout)findViewById(R.id.shipshop_bgimage)).setBackgroundResource(R.drawable.bg_pirate_harbor);
        }
    }

	/**
	 * Dispatches on the shipTypes field. Each branch clears the list container and rebuilds it
	 * from scratch, so calling this again redraws the list rather than appending to it.
	 */
	public void drawShipOfferList()
	{
		if("military".equals(shipTypes))
			drawShipOfferListMilitaryShips();
		else if("pirates".equals(shipTypes))
			drawShipOfferListPirateShips();
		else
			drawShipOfferListTradeShips();
	}

	/**
	 * Builds one shop row per ShipType.getTradeShips() entry, showing cargo bays, total capacity
	 * and speed, followed by the five cost fields.
	 */
	public void drawShipOfferListTradeShips()
	{
		int priceMoney;
		int pricePremium;
		int priceWood;
		int priceTar;
		int priceCloth;
		ImageView buyButton;
		TextView shipName;
        ImageView shipImage;
		TextView cargoBays;
		TextView capacity;
		TextView speed;
		TextView goldPrice;
		TextView premiumPrice;
		TextView woodPrice;
		TextView tarPrice;
		TextView clothPrice;
		LinearLayout resourcesContainer;
		LinearLayout goldContainer;
		LinearLayout premiumContainer;
		LinearLayout woodContainer;
		LinearLayout tarContainer;
		LinearLayout clothContainer;

		// Loads the state once for the whole list. Every row's red marking and affordability check
		// compares against this single snapshot.
		GameState currentGameState=new GameStateHandler(getApplication()).getCurrentGameState();
		
		LayoutInflater inflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainContainer= (LinearLayout) findViewById(R.id.shipshop_scrollcontainer);
		// Removes any rows from an earlier draw, so a redraw does not list the same ships twice.
		mainContainer.removeAllViews();
		
		// Resolved once outside the loop and applied to each cost the player cannot cover.
		int red=getResources().getColor(R.color.red);
		//create one element for each ship
		for(ShipType shipToShow : ShipType.getTradeShips())
		{
			LinearLayout shipShopElement;
			
			// Inflating against mainContainer with attachToRoot false gives the row its parent's
			// layout params without adding it yet. The row is added at the end of the loop body,
			// after it has been filled in.
			shipShopElement= (LinearLayout) inflater.inflate(R.layout.include_ship_shop_element, mainContainer, false);
			
			shipName= (TextView) shipShopElement.findViewById(R.id.shipshop_name);
            shipImage= (ImageView) shipShopElement.findViewById(R.id.shipshop_shipimage);
			cargoBays= (TextView) shipShopElement.findViewById(R.id.shipshop_cargobays);
			capacity= (TextView) shipShopElement.findViewById(R.id.shipshop_capacity);
			speed= (TextView) shipShopElement.findViewById(R.id.shipshop_speed);
            buyButton= (ImageView) shipShopElement.findViewById(R.id.shipshop_buybtn);
			
			resourcesContainer = (LinearLayout) shipShopElement.findViewById(R.id.shipshop_costs_resources_container);
			goldContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_gold_container);
			premiumContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_premium_container);
			woodContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_wood_container);
			clothContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_cloth_container);
			tarContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_tar_container);
			
			goldPrice= (TextView) goldContainer.findViewById(R.id.shipshop_costs_gold);
			premiumPrice= (TextView) premiumContainer.findViewById(R.id.shipshop_costs_premium);
			woodPrice= (TextView) woodContainer.findViewById(R.id.shipshop_costs_wood);
			tarPrice= (TextView) tarContainer.findViewById(R.id.shipshop_costs_tar);
			clothPrice= (TextView) clothContainer.findViewById(R.id.shipshop_costs_cloth);
			
			// Uses the ship's name as a string resource name and looks its id up at runtime. Each
			// ShipType name must therefore match a string resource in this package, or getString
			// fails on the zero id.
			shipName.setText(getString(getResources().getIdentifier(shipToShow.getName(), "string", getPackageName())));
            shipImage.setImageResource(shipToShow.getImgResId());
			cargoBays.setText(""+shipToShow.getCargobays());
			// Capacity is bays times bay size. For example, 4 bays of size 50 show 200.
			capacity.setText(""+(shipToShow.getCargoBaySize()*shipToShow.getCargobays()));
			speed.setText(""+shipToShow.getSpeed());
			priceMoney=shipToShow.getCostsMoney();
			goldPrice.setText(""+priceMoney);
			pricePremium=shipToShow.getCostsPremium();
			premiumPrice.setText(""+pricePremium);
			priceWood=shipToShow.getCostsWood();
			woodPrice.setText(""+priceWood);
			priceTar=shipToShow.getCostsTar();
			tarPrice.setText(""+priceTar);
			priceCloth=shipToShow.getCostsCloth();
			clothPrice.setText(""+priceCloth);
			// Each cost is checked the same way. A zero cost hides its container entirely (GONE
			// takes no space). A nonzero cost the stock cannot cover turns red: for example, wood
			// cost 30 with 20 in the warehouse is shown in red, while 30 with 30 stays in the
			// default colour.
			if(priceMoney==0)
				goldContainer.setVisibility(View.GONE);
			else if(currentGameState.getCompany().getMoney()<priceMoney)
				goldPrice.setTextColor(red);
			if(pricePremium==0)
				premiumContainer.setVisibility(View.GONE);
			else if(currentGameState.getCompany().getPremium()<pricePremium)
				premiumPrice.setTextColor(red);
			if(priceWood==0)
				woodContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getWood()<priceWood)
				woodPrice.setTextColor(red);
			if(priceCloth==0)
				clothContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getCloth()<priceCloth)
				clothPrice.setTextColor(red);
			if(priceTar==0)
				tarContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getTar()<priceTar)
				tarPrice.setTextColor(red);
			
			// Both branches attach the listener and the tag, so an unaffordable ship is still
			// tappable. onClick then shows the too-expensive toast. Only the button image differs
			// between the two cases.
			if(CostsUtil.canAffordShip(currentGameState, shipToShow))
			{
				buyButton.setOnClickListener(this);
				buyButton.setTag("buyShip_"+shipToShow.getShipTypeUid());
			}
			else
			{
				buyButton.setOnClickListener(this);
				buyButton.setTag("buyShip_"+shipToShow.getShipTypeUid());
				buyButton.setImageResource(R.drawable.btn_buyship_action_nomoney);
			}
			// Rows are appended in the order the ShipType list returns them.
			mainContainer.addView(shipShopElement);
		}
	}

	/**
	 * Same row construction as the trade list, but over ShipType.getMilitaryShips(). The capacity
	 * and speed slots are relabeled and re-iconed to show weapon slots and hitpoints.
	 */
	public void drawShipOfferListMilitaryShips()
	{
		int priceMoney;
		int pricePremium;
		int priceWood;
		int priceTar;
		int priceCloth;
		ImageView buyButton;
		TextView shipName;
        ImageView shipImage;
		TextView cargoBays;
		TextView capacity;
		TextView speed;
		TextView capacityLabel;
		TextView speedLabel;
		TextView goldPrice;
        ImageView capacityIcon;
        ImageView speedIcon;
		TextView premiumPrice;
		TextView woodPrice;
		TextView tarPrice;
		TextView clothPrice;
		LinearLayout resourcesContainer;
		LinearLayout goldContainer;
		LinearLayout premiumContainer;
		LinearLayout woodContainer;
		LinearLayout tarContainer;
		LinearLayout clothContainer;

		// One game-state snapshot serves every row's colour and affordability decision in this
		// draw.
		GameState currentGameState=new GameStateHandler(getApplication()).getCurrentGameState();
		
		LayoutInflater inflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainContainer= (LinearLayout) findViewById(R.id.shipshop_scrollcontainer);
		// Clears the previous rows so the military list replaces whatever was drawn before.
		mainContainer.removeAllViews();
		
		int red=getResources().getColor(R.color.red);
		//create one element for each ship
		for(ShipType shipToShow : ShipType.getMilitaryShips())
		{
			LinearLayout shipShopElement;
			
			shipShopElement= (LinearLayout) inflater.inflate(R.layout.include_ship_shop_element, mainContainer, false);
			
			shipName= (TextView) shipShopElement.findViewById(R.id.shipshop_name);
            shipImage= (ImageView) shipShopElement.findViewById(R.id.shipshop_shipimage);
			cargoBays= (TextView) shipShopElement.findViewById(R.id.shipshop_cargobays);
			capacity= (TextView) shipShopElement.findViewById(R.id.shipshop_capacity);
			speed= (TextView) shipShopElement.findViewById(R.id.shipshop_speed);
			speedLabel= (TextView) shipShopElement.findViewById(R.id.shipshop_speed_label);
			capacityLabel= (TextView) shipShopElement.findViewById(R.id.shipshop_capacity_label);
            capacityIcon= (ImageView) shipShopElement.findViewById(R.id.shipshop_capacity_icon);
            speedIcon= (ImageView) shipShopElement.findViewById(R.id.shipshop_speed_icon);
            buyButton= (ImageView) shipShopElement.findViewById(R.id.shipshop_buybtn);
			
			resourcesContainer = (LinearLayout) shipShopElement.findViewById(R.id.shipshop_costs_resources_container);
			goldContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_gold_container);
			premiumContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_premium_container);
			woodContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_wood_container);
			clothContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_cloth_container);
			tarContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_tar_container);
			
			goldPrice= (TextView) goldContainer.findViewById(R.id.shipshop_costs_gold);
			premiumPrice= (TextView) premiumContainer.findViewById(R.id.shipshop_costs_premium);
			woodPrice= (TextView) woodContainer.findViewById(R.id.shipshop_costs_wood);
			tarPrice= (TextView) tarContainer.findViewById(R.id.shipshop_costs_tar);
			clothPrice= (TextView) clothContainer.findViewById(R.id.shipshop_costs_cloth);
			
			shipName.setText(getString(getResources().getIdentifier(shipToShow.getName(), "string", getPackageName())));
            shipImage.setImageResource(shipToShow.getImgResId());
            // These four calls reuse the shared row layout's capacity and speed views for combat
            // stats. The icons and labels must be swapped along with the values, or the numbers
            // would appear under cargo and speed captions.
            capacityIcon.setImageResource(R.drawable.icon_weapons);
            speedIcon.setImageResource(R.drawable.icon_defense);
            capacityLabel.setText(getString(R.string.shipdealer_weaponslots));
            speedLabel.setText(getString(R.string.shipdealer_hitpoints));
            // Weapon slots go in the capacity view and hitpoints in the speed view, matching the
            // labels set just above.
            capacity.setText(""+shipToShow.getWeaponSlots());
            speed.setText(""+shipToShow.getHitpoints());
			priceMoney=shipToShow.getCostsMoney();
			goldPrice.setText(""+priceMoney);
			pricePremium=shipToShow.getCostsPremium();
			premiumPrice.setText(""+pricePremium);
			priceWood=shipToShow.getCostsWood();
			woodPrice.setText(""+priceWood);
			priceTar=shipToShow.getCostsTar();
			tarPrice.setText(""+priceTar);
			priceCloth=shipToShow.getCostsCloth();
			clothPrice.setText(""+priceCloth);
			// A zero cost hides its container; a nonzero cost above the player's money, premium or
			// warehouse stock is shown in red.
			if(priceMoney==0)
				goldContainer.setVisibility(View.GONE);
			else if(currentGameState.getCompany().getMoney()<priceMoney)
				goldPrice.setTextColor(red);
			if(pricePremium==0)
				premiumContainer.setVisibility(View.GONE);
			else if(currentGameState.getCompany().getPremium()<pricePremium)
				premiumPrice.setTextColor(red);
			if(priceWood==0)
				woodContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getWood()<priceWood)
				woodPrice.setTextColor(red);
			if(priceCloth==0)
				clothContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getCloth()<priceCloth)
				clothPrice.setTextColor(red);
			if(priceTar==0)
				tarContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getTar()<priceTar)
				tarPrice.setTextColor(red);
			
			// The listener and tag are set whether or not the ship is affordable. Only the nomoney
			// image marks the unaffordable case, and onClick repeats the check.
			if(CostsUtil.canAffordShip(currentGameState, shipToShow))
			{
				buyButton.setOnClickListener(this);
				buyButton.setTag("buyShip_"+shipToShow.getShipTypeUid());
			}
			else
			{
				buyButton.setOnClickListener(this);
				buyButton.setTag("buyShip_"+shipToShow.getShipTypeUid());
				buyButton.setImageResource(R.drawable.btn_buyship_action_nomoney);
			}
			mainContainer.addView(shipShopElement);
		}
	}

	/**
	 * Same row construction as the military list, over ShipType.getPirateShips(), again showing
	 * weapon slots and hitpoints in place of capacity and speed.
	 */
	public void drawShipOfferListPirateShips()
	{
		int priceMoney;
		int pricePremium;
		int priceWood;
		int priceTar;
		int priceCloth;
		ImageView buyButton;
		TextView shipName;
        ImageView shipImage;
		TextView cargoBays;
		TextView capacity;
		TextView speed;
		TextView capacityLabel;
		TextView speedLabel;
		TextView goldPrice;
        ImageView capacityIcon;
        ImageView speedIcon;
		TextView premiumPrice;
		TextView woodPrice;
		TextView tarPrice;
		TextView clothPrice;
		LinearLayout resourcesContainer;
		LinearLayout goldContainer;
		LinearLayout premiumContainer;
		LinearLayout woodContainer;
		LinearLayout tarContainer;
		LinearLayout clothContainer;

		// Read once per draw; every pirate row compares its costs against this same state.
		GameState currentGameState=new GameStateHandler(getApplication()).getCurrentGameState();
		
		LayoutInflater inflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainContainer= (LinearLayout) findViewById(R.id.shipshop_scrollcontainer);
		mainContainer.removeAllViews();
		
		int red=getResources().getColor(R.color.red);
		//create one element for each ship
		for(ShipType shipToShow : ShipType.getPirateShips())
		{
			LinearLayout shipShopElement;
			
			shipShopElement= (LinearLayout) inflater.inflate(R.layout.include_ship_shop_element, mainContainer, false);
			
			shipName= (TextView) shipShopElement.findViewById(R.id.shipshop_name);
            shipImage= (ImageView) shipShopElement.findViewById(R.id.shipshop_shipimage);
			cargoBays= (TextView) shipShopElement.findViewById(R.id.shipshop_cargobays);
			capacity= (TextView) shipShopElement.findViewById(R.id.shipshop_capacity);
			speed= (TextView) shipShopElement.findViewById(R.id.shipshop_speed);
			speedLabel= (TextView) shipShopElement.findViewById(R.id.shipshop_speed_label);
			capacityLabel= (TextView) shipShopElement.findViewById(R.id.shipshop_capacity_label);
            capacityIcon= (ImageView) shipShopElement.findViewById(R.id.shipshop_capacity_icon);
            speedIcon= (ImageView) shipShopElement.findViewById(R.id.shipshop_speed_icon);
            buyButton= (ImageView) shipShopElement.findViewById(R.id.shipshop_buybtn);
			
			resourcesContainer = (LinearLayout) shipShopElement.findViewById(R.id.shipshop_costs_resources_container);
			goldContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_gold_container);
			premiumContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_premium_container);
			woodContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_wood_container);
			clothContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_cloth_container);
			tarContainer = (LinearLayout) resourcesContainer.findViewById(R.id.shipshop_costs_tar_container);
			
			goldPrice= (TextView) goldContainer.findViewById(R.id.shipshop_costs_gold);
			premiumPrice= (TextView) premiumContainer.findViewById(R.id.shipshop_costs_premium);
			woodPrice= (TextView) woodContainer.findViewById(R.id.shipshop_costs_wood);
			tarPrice= (TextView) tarContainer.findViewById(R.id.shipshop_costs_tar);
			clothPrice= (TextView) clothContainer.findViewById(R.id.shipshop_costs_cloth);
			
			// The ship name must match a string resource name, because the id is resolved by name
			// at runtime.
			shipName.setText(getString(getResources().getIdentifier(shipToShow.getName(), "string", getPackageName())));
            shipImage.setImageResource(shipToShow.getImgResId());
            capacityIcon.setImageResource(R.drawable.icon_weapons);
            speedIcon.setImageResource(R.drawable.icon_defense);
            capacityLabel.setText(getString(R.string.shipdealer_weaponslots));
            speedLabel.setText(getString(R.string.shipdealer_hitpoints));
            // Weapon slots and hitpoints fill the views that trade rows use for capacity and
            // speed.
            capacity.setText(""+shipToShow.getWeaponSlots());
            speed.setText(""+shipToShow.getHitpoints());
			priceMoney=shipToShow.getCostsMoney();
			goldPrice.setText(""+priceMoney);
			pricePremium=shipToShow.getCostsPremium();
			premiumPrice.setText(""+pricePremium);
			priceWood=shipToShow.getCostsWood();
			woodPrice.setText(""+priceWood);
			priceTar=shipToShow.getCostsTar();
			tarPrice.setText(""+priceTar);
			priceCloth=shipToShow.getCostsCloth();
			clothPrice.setText(""+priceCloth);
			// Zero costs are hidden and short costs shown in red, using the same rules as the
			// other two lists.
			if(priceMoney==0)
				goldContainer.setVisibility(View.GONE);
			else if(currentGameState.getCompany().getMoney()<priceMoney)
				goldPrice.setTextColor(red);
			if(pricePremium==0)
				premiumContainer.setVisibility(View.GONE);
			else if(currentGameState.getCompany().getPremium()<pricePremium)
				premiumPrice.setTextColor(red);
			if(priceWood==0)
				woodContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getWood()<priceWood)
				woodPrice.setTextColor(red);
			if(priceCloth==0)
				clothContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getCloth()<priceCloth)
				clothPrice.setTextColor(red);
			if(priceTar==0)
				tarContainer.setVisibility(View.GONE);
			else if(currentGameState.getWarehouse().getTar()<priceTar)
				tarPrice.setTextColor(red);
			
			// The button stays tappable when unaffordable so onClick can report why the purchase
			// fails.
			if(CostsUtil.canAffordShip(currentGameState, shipToShow))
			{
				buyButton.setOnClickListener(this);
				buyButton.setTag("buyShip_"+shipToShow.getShipTypeUid());
			}
			else
			{
				buyButton.setOnClickListener(this);
				buyButton.setTag("buyShip_"+shipToShow.getShipTypeUid());
				buyButton.setImageResource(R.drawable.btn_buyship_action_nomoney);
			}
			mainContainer.addView(shipShopElement);
		}
	}

	/**
	 * Handles a buy tap. It takes the ship uid from the tag, reloads the game state, checks
	 * affordability and then the category's fleet limit, and only then pays, adds a new ship
	 * instance to the matching fleet list, plays a sound and closes the screen. On failure it
	 * shows a toast and leaves the screen open.
	 */
	@Override
	public void onClick(View v)
	{
		String tag=(String)v.getTag();
		ShipType tmpShipType;
		GameState tmpGs;
		
		// Views without a tag, or with a tag not starting with "buyShip_", are ignored.
		if(tag!=null)
		{
			if(tag.startsWith("buyShip_"))
			{
				// The uid is the text after the first underscore. For example, "buyShip_7" splits
				// into ["buyShip", "7"] and yields 7.
				int shipTypeUid=Integer.parseInt(tag.split("_")[1]);
				
				// The category chosen at creation decides which fleet-limit check is used and
				// which fleet list receives the ship.
				if("military".equals(shipTypes))
				{
					// A uid with no matching ShipType is silently ignored.
					tmpShipType=ShipType.getByShipTypeUid(shipTypeUid);
					if(tmpShipType!=null)
					{
						// Reloaded here instead of reusing the snapshot from drawing, so the
						// affordability and fleet checks use the state as it is at tap time.
						tmpGs=new GameStateHandler(getApplication()).getCurrentGameState();
						// Affordability is checked before the fleet limit. A player who is both
						// short of resources and at the limit sees only the too-expensive toast.
						if(CostsUtil.canAffordShip(tmpGs, tmpShipType) )
						{
							if(BuildingEffectsHelper.canBuyMoreMilitaryShips(tmpGs))
							{
								// Payment happens before the ship is added; both act on tmpGs. The
								// third cost position is passed as 0 in all three categories.
								CostsUtil.payAmount(tmpGs, tmpShipType.getCostsMoney(), tmpShipType.getCostsPremium(), 0, tmpShipType.getCostsWood(), tmpShipType.getCostsCloth(), tmpShipType.getCostsTar(), true, getApplicationContext());
								// Adds a fresh instance built from the uid, not the ShipType
								// itself, to the military fleet list.
								tmpGs.getCompany().getMyMilitaryShips().add(ShipProvider.getShipInstanceByShipUid(shipTypeUid));
								SoundManager.getInstance(getApplication()).playSound(R.raw.sell);
								// Closing the screen triggers onPause, which saves the game state.
								finish();
							}
							else
							{
								CostsUtil.showHarborFullToast(getApplicationContext());
							}
						}
						else
						{
							CostsUtil.showTooExpensiveToast(getApplicationContext());
						}
					}	
				}
				else if("pirates".equals(shipTypes))
				{
					// Pirate purchases follow the same sequence but use the pirate fleet limit and
					// the pirate ship list.
					tmpShipType=ShipType.getByShipTypeUid(shipTypeUid);
					if(tmpShipType!=null)
					{
						tmpGs=new GameStateHandler(getApplication()).getCurrentGameState();
						if(CostsUtil.canAffordShip(tmpGs, tmpShipType) )
						{
							// Checks the pirate fleet limit; if it is reached, the harbor-full
							// toast appears and nothing is paid.
							if(BuildingEffectsHelper.canBuyMorePirateShips(tmpGs))
							{
							CostsUtil.payAmount(tmpGs, tmpShipType.getCostsMoney(), tmpShipType.getCostsPremium(), 0, tmpShipType.getCostsWood(), tmpShipType.getCostsCloth(), tmpShipType.getCostsTar(), true, getApplicationContext());
							// The new instance goes into the pirate fleet list, not the trade or
							// military list.
							tmpGs.getCompany().getMyPirateShips().add(ShipProvider.getShipInstanceByShipUid(shipTypeUid));
							SoundManager.getInstance(getApplication()).playSound(R.raw.sell);
							finish();
							}
							else
							{
								CostsUtil.showHarborFullToast(getApplicationContext());
							}
						}
						else
						{
							CostsUtil.showTooExpensiveToast(getApplicationContext());
						}
					}	
				}
				else
				{
					// The null category, trade ships, is handled here and also catches any state
					// where shipTypes is neither "military" nor "pirates".
					tmpShipType=ShipType.getByShipTypeUid(shipTypeUid);
					if(tmpShipType!=null)
					{
						tmpGs=new GameStateHandler(getApplication()).getCurrentGameState();
						if(CostsUtil.canAffordShip(tmpGs, tmpShipType) )
						{
							// Uses the general ship limit, so trade purchases are capped
							// separately from the military and pirate fleets.
							if(BuildingEffectsHelper.canBuyMoreShips(tmpGs))
							{
							CostsUtil.payAmount(tmpGs, tmpShipType.getCostsMoney(), tmpShipType.getCostsPremium(), 0, tmpShipType.getCostsWood(), tmpShipType.getCostsCloth(), tmpShipType.getCostsTar(), true, getApplicationContext());
							// Adds the purchased trade ship to the company's main ship list.
							tmpGs.getCompany().getMyShips().add(ShipProvider.getShipInstanceByShipUid(shipTypeUid));
							SoundManager.getInstance(getApplication()).playSound(R.raw.sell);
							finish();
							}
							else
							{
								CostsUtil.showHarborFullToast(getApplicationContext());
							}
						}
						else
						{
							CostsUtil.showTooExpensiveToast(getApplicationContext());
						}
					}	
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// A new handler is created here, and it saves whatever getCurrentGameState returns at this
		// point, including changes made in onClick if that call returns the same state object.
		GameStateHandler gsh=new GameStateHandler(getApplication());
		//save the current GameState
		gsh.saveGameState(gsh.getCurrentGameState());
		// The save runs before the superclass pause, so it happens on every pause, including the
		// one caused by finish() after a purchase.
		super.onPause();
	}
}
