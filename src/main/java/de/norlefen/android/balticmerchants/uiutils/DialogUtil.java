/*
 * Builds, fills and shows the game's modal dialogs and its two styled toasts. Each dialog method
 * inflates its own layout, fills it from the GameState and from the building, rank, weapon and
 * ship helpers, and returns the AlertDialog after show(). Buttons that start a game action get a
 * string tag and the caller's OnClickListener, so the caller reads the tag to decide what to do;
 * close buttons and plain OK buttons dismiss the dialog themselves. The reward dialogs (login
 * bonus, escort, pirate hunt, loot) roll random amounts and write them into the warehouse, company
 * and statistics while the dialog is being built, so the gain is applied before the player presses
 * anything. The resource-progress upgrade dialog fills its view in a separate public method that
 * works on a view that is already inflated.
 */
package de.norlefen.android.balticmerchants.uiutils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.PiratesGuest;
import de.norlefen.android.balticmerchants.datamodel.PlayerRank;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.WeaponType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.utils.BuildingEffectsHelper;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.GameBalanceUtil;
import de.norlefen.android.balticmerchants.utils.LoginBonusUtil;
import de.norlefen.android.balticmerchants.utils.MessageHandler;
import de.norlefen.android.balticmerchants.utils.PiratesJailUtil;
import de.norlefen.android.balticmerchants.utils.RankUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * All members are static and the class has no fields, so nothing carries over between calls; each
 * method reads and writes only the GameState and views it is given.
 */
public class DialogUtil {

	/**
	 * Show general toast
	 * @param context
	 * @param messageStr
	 * @return
	 */
	public static Toast showGeneralToastStr(Context context, CharSequence messageStr)
	{
		// The toast uses the short duration. It is returned after show() so the caller keeps a
		// handle to it.
		Toast toast = Toast.makeText(context, messageStr, Toast.LENGTH_SHORT);
		
		// Styling reaches into the toast's default view. If getView() yields null, as it does for
		// text toasts on recent Android releases, or the message view is missing or is not a
		// TextView, the exception is caught and ignored. The toast then still shows, with the
		// platform's own look.
		try
		{
			TextView messageView = (TextView) toast.getView().findViewById(android.R.id.message);
			messageView.setTextColor(context.getResources().getColor(R.color.white));
			
			// SRC_IN keeps the background drawable's shape and alpha and replaces its colour with
			// dark grey, so the white text sits on a dark box.
			toast.getView().getBackground().setColorFilter(context.getResources().getColor(R.color.darkestgrey), PorterDuff.Mode.SRC_IN);
		}
		catch (Exception e) {}
		
		
		toast.show();
		
		return(toast);
	}

	
	/**
	 * Show upgrade building dialog
	 * @param a
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param dialogTag
	 * @return
	 */
	public static AlertDialog showBuildingUpgradeDialog(Activity a, OnClickListener listener, GameState state, int buildingUid, String dialogTag)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		// The dialog is created without being shown. It is held in a final local because the
		// anonymous cancel listener below captures it, and setView plus show() come only at the
		// end, once every view has been filled.
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view
		View upgradeDialog = inflater.inflate(R.layout.dialog_upgrade_building, null);
		
		// A ColorDrawable of 0 is fully transparent, so the window's default frame disappears and
		// only the inflated layout's own background is visible.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));		
		
		//get references to the content views
		TextView headlineView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_headline);
		TextView effectNameView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_effectname);
		TextView nextEffectNameView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_nexteffectname);
		TextView effectValueView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_currenteffect);
		TextView nextEffectValueView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_nexteffect);
		TextView currentLevelView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_currentlevel);
		TextView nextLevelView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_nextlevel);
		TextView woodView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_costs_wood);
		TextView stoneView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_costs_stone);
		TextView moneyView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_costs_money);
		TextView premiumView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_costs_premium);
		TextView hintLineView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_feedback_line);
		
		//data
		BuildingLevel currentBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(state, buildingUid);
		// A null next level marks the maximum level and selects the else branch below. The current
		// level is dereferenced without a check, so the provider must return one for any building
		// uid passed in.
		BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(state, buildingUid);
		
		String buildingNameStr = a.getString(currentBuildingLevel.getBuildingNameResId());
		String buildingEffectNameStr = a.getString(currentBuildingLevel.getEffectName());		
		
		//set starting info
		headlineView.setText(buildingNameStr);
		effectNameView.setText(buildingEffectNameStr);
		// Numbers are concatenated onto an empty string because TextView.setText(int) would treat
		// an int as a string resource id and look it up instead of printing it.
		currentLevelView.setText(""+currentBuildingLevel.getBuildingLevel());
		effectValueView.setText(""+currentBuildingLevel.getEffect());
		
		//cannot upgrade if we have reached the final level
		if (nextBuildingLevel != null)
		{
			String nextEffectNameStr = a.getString(nextBuildingLevel.getEffectName());
			
			nextEffectNameView.setText(nextEffectNameStr);
			nextLevelView.setText(""+nextBuildingLevel.getBuildingLevel());
			nextEffectValueView.setText(""+nextBuildingLevel.getEffect());
			
			woodView.setText(""+nextBuildingLevel.getCostsWood());
			stoneView.setText(""+nextBuildingLevel.getCostsStone());
			moneyView.setText(""+nextBuildingLevel.getCostsGold());
			premiumView.setText(""+nextBuildingLevel.getCostsPremium());
			
			//set text colors
			int textTooBigColor = a.getResources().getColor(R.color.red);
			int textOkColor = a.getResources().getColor(R.color.browndarktext);
			
			//compare costs with kontor goods and set text colors
			if (state.getCompany().getMoney() < nextBuildingLevel.getCostsGold()) {
				moneyView.setTextColor(textTooBigColor);
			}
			else {
				moneyView.setTextColor(textOkColor);
			}
			
			if (state.getCompany().getPremium() < nextBuildingLevel.getCostsPremium()) {
				premiumView.setTextColor(textTooBigColor);
			}
			else {
				premiumView.setTextColor(textOkColor);
			}			
			
			if (state.getWarehouse().getWood() < nextBuildingLevel.getCostsWood()) {
				woodView.setTextColor(textTooBigColor);
			}
			else {
				woodView.setTextColor(textOkColor);
			}
			if (state.getWarehouse().getStone() < nextBuildingLevel.getCostsStone()) {
				stoneView.setTextColor(textTooBigColor);
			}
			else {
				stoneView.setTextColor(textOkColor);
			}
		}
		else
		{
			// At the maximum level the next-level fields and all four costs show a dash, and the
			// hint line states that no upgrade is possible. The OK button is still wired below, so
			// the listener receives the tag in this case too.
			nextEffectNameView.setText("-");
			nextLevelView.setText("-");
			woodView.setText("-");
			stoneView.setText("-");		
			moneyView.setText("-");
			premiumView.setText("-");	
			
			hintLineView.setText(a.getString(R.string.common_can_not_upgrade));
		}
		
		//init buttons
		ImageView cancelButton = (ImageView)upgradeDialog.findViewById(R.id.upgradedialog_cancel_btn);
		ImageView okButton = (ImageView)upgradeDialog.findViewById(R.id.upgradedialog_ok_btn);
		
		// cancel() rather than dismiss(): a cancel runs any OnCancelListener set on the dialog
		// before it dismisses, which is the same path the back button takes.
		cancelButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {			
				alertDialog.cancel();
			}
		});
		
		// OK does not close the dialog here. It passes the button, tagged with dialogTag, to the
		// caller's shared listener, which reads the tag to learn which dialog was confirmed.
		okButton.setTag(dialogTag);		
		okButton.setOnClickListener(listener);	
		
		//and bind dialog content to the dialog
		alertDialog.setView(upgradeDialog);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Show hint dialog
	 * @param a
	 * @param textRes
	 * @param imgRes
	 */
	public static void showHintDialog(final Activity a, int textRes, int imgRes)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view
		View dialogView = inflater.inflate(R.layout.dialog_hint, null);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.hint_dialog_text);
		ImageView closeBtn = (ImageView)dialogView.findViewById(R.id.hint_dialog_close_btn);		
		
		// This setText overload takes a string resource id. Numeric values elsewhere in this class
		// are first concatenated into strings to avoid that lookup.
		textView.setText(textRes);
		// An imgRes of 0 means no picture, and the image view keeps whatever the layout defines.
		if (imgRes != 0)
		{
			ImageView imageView = (ImageView)dialogView.findViewById(R.id.dialog_actor_imageRes);
			imageView.setImageResource(imgRes);
		}
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		
		//content set
		alertDialog.setView(dialogView);
		alertDialog.show();
	}

	/**
	 * Shows Build city Dialog to build the next city level
	 * @param a
	 * @param listener
	 * @param state
	 * @param actorImgRes
	 * @param buildingUid
	 * @param indexNextLevel
	 * @return
	 */
	public static AlertDialog showCityBuildProgressDialog(Activity a, OnClickListener listener, GameState state, int actorImgRes, final int buildingUid, final int indexNextLevel)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view
		View dialogView = inflater.inflate(R.layout.dialog_build_city, null);

		//get references to the content views
		ImageView actorImgView = (ImageView)dialogView.findViewById(R.id.citybuilder_dialog_actor_imageRes);
		ImageView closeBtn = (ImageView)dialogView.findViewById(R.id.citybuilder_dialog_close_btn);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.citybuilder_dialog_text);
		
		TextView buyTextView = (TextView)dialogView.findViewById(R.id.citybuilder_dialog_buybtn);
		LinearLayout pricetagLayout = (LinearLayout)dialogView.findViewById(R.id.citybuilder_dialog_pricetag);
		TextView priceTagAmount = (TextView)dialogView.findViewById(R.id.citybuilder_dialog_pricetag_amount);
		
		//set next content
		actorImgView.setImageResource(actorImgRes);
		
		//get building level info to show
		BuildingLevel buildingLevelNextCity = BuildingLevelProvider.getNextBuildingLevel(state, buildingUid);
		
		// Without a next level the city is fully built. The buy button is made INVISIBLE, which
		// keeps its space in the layout, and it receives no tag.
		if (buildingLevelNextCity != null)
		{
			//show buy button and set tag
			buyTextView.setVisibility(View.VISIBLE);
			buyTextView.setText(a.getString(R.string.common_buy));			
			// The price tag shows only the gold cost of the next level. The body text is that
			// level's effect-name string.
			priceTagAmount.setText(""+buildingLevelNextCity.getCostsGold());
			
			String cityBuySuccessStr = a.getString(buildingLevelNextCity.getEffectName());
			textView.setText(cityBuySuccessStr);			
			
			// The tag holds the building uid and the level number one past indexNextLevel. For
			// example, uid 5 with indexNextLevel 2 gives "buildcity_5_3". That string is what the
			// caller's listener receives.
			String uidAndCityLevelStr = "buildcity_"+buildingUid+"_"+(indexNextLevel+1);
			buyTextView.setTag(uidAndCityLevelStr);
		}
		else
		{
			buyTextView.setVisibility(View.INVISIBLE);
		}
		
		//bind listeners
		buyTextView.setOnClickListener(listener);	     
		 
		// Closing only dismisses; the city dialog changes no state itself.
		closeBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {			
				alertDialog.dismiss();				
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Show dialog to start the treasure hunt
	 * @param a
	 * @param listener
	 * @param state
	 * @return
	 */
	public static AlertDialog showStartTreasureHuntDialog(Activity a, OnClickListener listener, GameState state)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view
		View dialogView = inflater.inflate(R.layout.dialog_start_treasurehunt, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		//get references to the content views
		ImageView actorImgView = (ImageView)dialogView.findViewById(R.id.treasurehunt_dialog_actor_imageRes);
		ImageView closeBtn = (ImageView)dialogView.findViewById(R.id.treasurehunt_dialog_close_btn);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.treasurehunt_dialog_text_num_treasuremaps);
		
		LinearLayout treasureMapOptionLayout = (LinearLayout)dialogView.findViewById(R.id.treasurehunt_option_treasuremap);
		LinearLayout diamondOptionLayout = (LinearLayout)dialogView.findViewById(R.id.treasurehunt_option_diamonds);
		
		LinearLayout startBtnLayout = (LinearLayout)dialogView.findViewById(R.id.treasurehunt_dialog_start_treasurehunt_btn);
		
		//price tag
		ImageView priceTagImView = (ImageView)dialogView.findViewById(R.id.treasurehunt_price_icon);
		TextView priceTagText= (TextView)dialogView.findViewById(R.id.treasurehunt_price_amount);
				
		// The number of maps held decides which of the two option blocks is visible and what the
		// start button costs.
		int numMaps = state.getCompany().getNumTreasureMaps();
		
		//set info
		String replacementStr = String.valueOf(numMaps);
		String youHaveXmapsStr = a.getString(R.string.treasurehunt_you_have_x_treasure_maps);
		// The localised text holds a "#" placeholder, which is replaced by the count. With 3 maps,
		// every "#" in the text becomes "3".
		youHaveXmapsStr = youHaveXmapsStr.replace("#", replacementStr);
		textView.setText(youHaveXmapsStr);
		
		// One map or more takes the map route. Only with zero maps does the diamond route appear.
		if (numMaps > 0)
		{
			//User has an old treasure map left, free starting the hunt
			treasureMapOptionLayout.setVisibility(View.VISIBLE);
			diamondOptionLayout.setVisibility(View.GONE);
			
			//start treasure hunt button
			startBtnLayout.setBackgroundResource(R.drawable.bg_shadow_buy);
			// The tag tells the shared listener which way of paying was chosen. This route always
			// shows the buyable background and a white price.
			startBtnLayout.setTag("treasurehunt_treasuremap");
			startBtnLayout.setOnClickListener(listener);
			
			//set icons and prices
			priceTagImView.setImageResource(R.drawable.icon_treasure_map);
			priceTagText.setText(" x 1");
			
			priceTagText.setTextColor(a.getResources().getColor(R.color.white));
		}
		else
		{
			//User needs to use diamonds to start the search
			treasureMapOptionLayout.setVisibility(View.GONE);
			diamondOptionLayout.setVisibility(View.VISIBLE);
			
			priceTagImView.setImageResource(R.drawable.icon_premium);
			priceTagText.setText(" x 7");
			
			// canAfford is asked for 0 gold and the balance price in premium, so only the diamond
			// balance decides this check.
			boolean canAfford = CostsUtil.canAfford(state, 0, GameBalanceUtil.getPriceTreasurehuntPremium());
			
			if (canAfford)
			{
				startBtnLayout.setBackgroundResource(R.drawable.bg_shadow_buy);
				startBtnLayout.setTag("treasurehunt_diamonds");
				startBtnLayout.setOnClickListener(listener);
				
				priceTagText.setTextColor(a.getResources().getColor(R.color.white));
			}
			else
			{
				// Both affordability branches bind the same tag and listener. Only the button
				// background and the red or white price colour differ, so the listener receives
				// "treasurehunt_diamonds" whether or not the player can pay.
				startBtnLayout.setBackgroundResource(R.drawable.bg_shadow);
				startBtnLayout.setTag("treasurehunt_diamonds");
				startBtnLayout.setOnClickListener(listener);
				
				priceTagText.setTextColor(a.getResources().getColor(R.color.red));
			}
		}
		 
		closeBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {			
				alertDialog.dismiss();				
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Shows dialog to claim the login reward
	 * @param a
	 * @param okListener
	 * @param state
	 * @return
	 */
	public static AlertDialog showLoginBonusDialog(Activity a, OnClickListener okListener, GameState state)
	{		
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_open_login_bonus, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//get references to the content views
		ImageView bonusImgView = (ImageView)dialogView.findViewById(R.id.dailyBonus_dialog_image);
		TextView infoText = (TextView)dialogView.findViewById(R.id.dailyBonus_dialog_infotext);
		LinearLayout content1 = (LinearLayout)dialogView.findViewById(R.id.dailyBonus_Content1);
		LinearLayout content2 = (LinearLayout)dialogView.findViewById(R.id.dailyBonus_Content2);
		LinearLayout content3 = (LinearLayout)dialogView.findViewById(R.id.dailyBonus_Content3);
		LinearLayout content4 = (LinearLayout)dialogView.findViewById(R.id.dailyBonus_Content4);
		TextView productAmountView = (TextView)dialogView.findViewById(R.id.dailyBonus_content1_amount_prod);
		TextView diamondAmountView = (TextView)dialogView.findViewById(R.id.dailyBonus_content2_amount_dia);
		TextView treasuremapAmountView = (TextView)dialogView.findViewById(R.id.dailyBonus_content3_amount_map);
		TextView goldAmountView = (TextView)dialogView.findViewById(R.id.dailyBonus_content4_amount_gold);
		ImageView productImgView = (ImageView)dialogView.findViewById(R.id.dailyBonus_product_icon);
		ImageView okView = (ImageView)dialogView.findViewById(R.id.dailyBonus_ok_btn);
		
		// The day check decides the whole dialog. A call on a day already marked shows the empty
		// variant and grants nothing. The first call of a day marks the day as opened before any
		// reward is rolled, so a repeated call on the same day cannot grant twice.
		if (LoginBonusUtil.hasOpenedToday(state))
		{
			//Set info - we have opened already
			bonusImgView.setImageResource(R.drawable.login_bonus_empty);		
			// Empty variant: image, text and hidden boxes only. No sound, reward or summary
			// message is produced in this branch.
			infoText.setText(R.string.login_bonus_infotext_empty);
			
			//hide all content boxes
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
		}
		else
		{
			//mark login bonus as opened today
			LoginBonusUtil.SetOpenedToday(state);
			
			//Set info - we have not opened yet
			bonusImgView.setImageResource(R.drawable.login_bonus_icon);		
			// From here on the state is changed directly while the dialog is built: products,
			// maps, gold and premium are granted now, before the player confirms anything.
			infoText.setText(R.string.login_bonus_infotext_content);
			
			//play sound
			SoundManager.getInstance(a.getApplication()).playSound(R.raw.dailybonus);
			
			//Calculate content
			Random rand = new Random(System.currentTimeMillis());
			
			// Both stay 0 when the product roll misses. They are still written into the summary
			// message below, as "0".
			int resourceAmount = 0;	
			int resourceProductUid = 0;
			
			//hide content boxes
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			
			//Product bonus with 68% chance
			if (rand.nextInt(100) < 68)
			{
				// productTypeNum ranges from 0 to 6, and 0 falls into the final else. Each of the
				// seven products therefore has a 1 in 7 chance once the product roll (values 0 to
				// 67 of 0 to 99, so 68 of 100) has succeeded.
				int productTypeNum = rand.nextInt(7);
				
				if (productTypeNum == 1)
				{
					// nextInt(n)+1 gives 1 to n. The amounts are: grain 1–5, wood 1–12, beer 1–7,
					// stone 1–11, salt 1–5, tar 1–6, honey 1–9.
					resourceAmount = rand.nextInt(5)+1;					
					state.getWarehouse().addAmountByProductUid(Products.GRAIN, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_grain);
					resourceProductUid = Products.GRAIN.getUid();
				}
				else if (productTypeNum == 2)
				{
					resourceAmount = rand.nextInt(12)+1;					
					state.getWarehouse().addAmountByProductUid(Products.WOOD, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_wood);
					resourceProductUid = Products.WOOD.getUid();
				}
				else if (productTypeNum == 3)
				{
					resourceAmount = rand.nextInt(7)+1;					
					state.getWarehouse().addAmountByProductUid(Products.BEER, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_beer);
					resourceProductUid = Products.BEER.getUid();
				}
				else if (productTypeNum == 4)
				{
					resourceAmount = rand.nextInt(11)+1;					
					state.getWarehouse().addAmountByProductUid(Products.STONE, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_stone);
					resourceProductUid = Products.STONE.getUid();
				}
				else if (productTypeNum == 5)
				{
					resourceAmount = rand.nextInt(5)+1;					
					state.getWarehouse().addAmountByProductUid(Products.SALT, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_salt);
					resourceProductUid = Products.SALT.getUid();
				}
				else if (productTypeNum == 6)
				{
					resourceAmount = rand.nextInt(6)+1;					
					state.getWarehouse().addAmountByProductUid(Products.TAR, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_tar);
					resourceProductUid = Products.TAR.getUid();
				}
				else// case 0 is treated here too
				{
					resourceAmount = rand.nextInt(9)+1;					
					state.getWarehouse().addAmountByProductUid(Products.HONEY, resourceAmount, state, true);
					
					productImgView.setImageResource(R.drawable.product_honey);
					resourceProductUid = Products.HONEY.getUid();
				}
				
				// Whichever branch ran has already set the icon and the amount. The amount text
				// and box 1 are set once here for all of them.
				productAmountView.setText(""+resourceAmount);
				content1.setVisibility(View.VISIBLE);
			}
			
			//Treasure map with 68% chance if we have the treasure hunter building
			int numTreasureMaps = 0;
			// The random roll is drawn first and && short-circuits, so isTreasureHunterReady is
			// consulted only on rolls 0 to 67. The roll is consumed either way, so the diamond and
			// gold draws that follow use the same position in the random sequence whatever the
			// building state.
			if ((rand.nextInt(100) < 68) && BuildingEffectsHelper.isTreasureHunterReady(state))
			{
				numTreasureMaps = 1;
				// The company's map count is read, raised by one and written back.
				state.getCompany().setNumTreasureMaps(state.getCompany().getNumTreasureMaps() + numTreasureMaps);
				
				treasuremapAmountView.setText(""+numTreasureMaps);
				content3.setVisibility(View.VISIBLE);
			}			
			
			//Diamonds with around 45% chance
			int premiumAmount = 0;
			int premiumShowLimitPercent = 45;
			
			// One draw from 0 to 99 decides both whether diamonds appear and how many. The values
			// 0–20 give 1, 21–32 give 2, 33–38 give 3, 39–42 give 4 and 43–44 give 5. The values
			// 45–99 give none and leave premiumAmount at 0.
			int premiumChance = rand.nextInt(100);
			
			if (premiumChance < premiumShowLimitPercent)
			{					
				if (premiumChance > 42)
					premiumAmount = 5;
				else if (premiumChance > 38)
					premiumAmount = 4;
				else if (premiumChance > 32)
					premiumAmount = 3;
				else if (premiumChance > 20)
					premiumAmount = 2;
				else
					premiumAmount = 1;
				
				diamondAmountView.setText(""+premiumAmount);
				content2.setVisibility(View.VISIBLE);
			}
			
			//Gold bonus 
			int goldAmount = 250 + rand.nextInt(500);
			
			// Gold is 250 plus 0 to 499, so between 250 and 749, and it is granted on every
			// opening.
			goldAmountView.setText(""+goldAmount);
			content4.setVisibility(View.VISIBLE);
			
			// Gold and the diamond amount (0 when no diamonds were rolled) are credited in a
			// single earnAmount call. The summary message that follows stores gold, diamonds,
			// maps, product uid and product amount as strings in that order, padded with two empty
			// strings.
			CostsUtil.earnAmount(state, goldAmount, premiumAmount, true, a.getApplicationContext());
			
			//add message to summary
			MessageHandler.addMessage(System.currentTimeMillis(), state, 6001, ""+goldAmount, ""+premiumAmount, ""+numTreasureMaps, ""+resourceProductUid, ""+resourceAmount, "", "");
		}
		
		// OK only dismisses; every reward has already been applied above.
		okView.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {			
				alertDialog.dismiss();				
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Displays the Town halls options
	 * @param a
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param dialogTag
	 * @return
	 */
	public static AlertDialog showTownhallOptionsDialog(Activity a, OnClickListener listener, GameState state, int buildingUid, String dialogTag)
	{
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();

		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_townhall, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// get references to the content views
		TextView rankView = (TextView) dialogView
				.findViewById(R.id.townhall_current_rank);
		TextView currentPointsView = (TextView) dialogView
				.findViewById(R.id.townhall_current_points);
		TextView nextRankTextView = (TextView) dialogView
				.findViewById(R.id.townhall_next_rank_text);
		ImageView traderImgView = (ImageView) dialogView
				.findViewById(R.id.townhall_trader);
		ImageView closeBtn = (ImageView) dialogView
				.findViewById(R.id.dialog_close_btn);
		ImageView okBtn = (ImageView) dialogView
				.findViewById(R.id.dialog_ok_btn);

		// The trader rank supplies the current points, the name resource, the image and the points
		// needed for the next rank.
		PlayerRank rank = RankUtil.getCurrentRankTrader(state);

		currentPointsView.setText(rank.getCurrentPoints() + "");
		// The int passed here is used by setText as a string resource id, unlike the points above,
		// which are turned into text first.
		rankView.setText(rank.getRankNameResId());
		traderImgView.setImageResource(rank.getRankImgResId());

		// A next-points value of 0 or less is treated as the top rank and shows "(max)" in place
		// of a target.
		if (rank.getNextPoints() > 0) {
			nextRankTextView.setText(a.getString(R.string.common_next_rank)
					+ ": " + rank.getNextPoints() + " "
					+ a.getString(R.string.common_trade_points));
		} else {
			nextRankTextView.setText(a.getString(R.string.common_next_rank)
					+ ": - (max) ");
		}

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();				
			}
		});

		// and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();

		return (alertDialog);
	}

	/**
	 * Show dialog for watch tower
	 * @param a
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param dialogTag
	 * @return
	 */
	public static AlertDialog showWatchtowerDialog(Activity a, OnClickListener listener, GameState state, int buildingUid, String dialogTag)
	{
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();

		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_watchtower, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// get references to the content views
		TextView rankView = (TextView) dialogView
				.findViewById(R.id.watchtower_current_rank);
		TextView currentPointsView = (TextView) dialogView
				.findViewById(R.id.watchtower_current_points);
		TextView nextRankTextView = (TextView) dialogView
				.findViewById(R.id.watchtower_next_rank_text);
		ImageView commanderImgView = (ImageView) dialogView
				.findViewById(R.id.watchtower_commander);
		ImageView closeBtn = (ImageView) dialogView
				.findViewById(R.id.dialog_close_btn);
		ImageView okBtn = (ImageView) dialogView
				.findViewById(R.id.dialog_ok_btn);

		// Same structure as the town hall dialog, but fed by the military rank and labelled with
		// reputation points.
		PlayerRank rank = RankUtil.getCurrentRankMilitary(state);

		currentPointsView.setText(rank.getCurrentPoints() + "");
		rankView.setText(rank.getRankNameResId());
		commanderImgView.setImageResource(rank.getRankImgResId());

		// As with the trader rank, a next-points value of 0 or less shows "(max)".
		if (rank.getNextPoints() > 0)
		{
			String pointsText = a.getString(R.string.common_reputation_points);
			nextRankTextView.setText(a.getString(R.string.common_next_rank) + ": " + rank.getNextPoints() + " "	+ pointsText);
		} else {
			nextRankTextView.setText(a.getString(R.string.common_next_rank) + ": - (max) ");
		}

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();				
			}
		});

		// and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();

		return (alertDialog);
	}
	
	/**
	 * Show generic building effect dialog
	 * @param a
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param bonusImgResId
	 * @param hasUpgrades
	 * @param captionResId
	 * @return
	 */
	public static AlertDialog showGenericBuildingEffect(Activity a, OnClickListener listener, GameState state, int buildingUid, int bonusImgResId, boolean hasUpgrades, int captionResId)
	{
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();

		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_building_effect, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// get references to the content views
		TextView titleView = (TextView) dialogView
				.findViewById(R.id.building_effect_title);
		TextView effectPointsView = (TextView) dialogView
				.findViewById(R.id.building_effect_effect_text);
		TextView nextLevelTextView = (TextView) dialogView
				.findViewById(R.id.building_effect_next_level_text);
		ImageView mainImageView = (ImageView) dialogView
				.findViewById(R.id.building_effect_main_image);
		
		ImageView effectIconView = (ImageView) dialogView
				.findViewById(R.id.building_effect_effect_icon);
		
		ImageView upgradeBtn = (ImageView) dialogView
				.findViewById(R.id.building_effect_upgrade);
		TextView upgradeTextBtn = (TextView) dialogView
				.findViewById(R.id.building_effect_upgrade_txt);
		
		LinearLayout nextLevelLayout = (LinearLayout) dialogView
				.findViewById(R.id.building_effect_next_level_container);
		
		ImageView closeBtn = (ImageView) dialogView
				.findViewById(R.id.building_effect_dialog_close_btn);
		ImageView okBtn = (ImageView) dialogView
				.findViewById(R.id.building_effect_dialog_ok_btn);
		
		//set content of views
		BuildingLevel buildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(state, buildingUid);
		// Both levels are read up front. The current level must be non-null because its image,
		// name, level and effect are used unconditionally; the next level may be null.
		BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(state, buildingUid);		
		
		//Building image
		mainImageView.setImageResource(buildingLevel.getImgResId());
		
		//bonus image
		if (bonusImgResId != 0)		
			effectIconView.setImageResource(bonusImgResId);
		else
			effectIconView.setVisibility(View.INVISIBLE);
		
		//title
		String buildingNameStr = a.getString(buildingLevel.getBuildingNameResId());
		// The name and the level are joined with no space before the bracket, so a building named
		// "Mill" at level 3 gives "Mill(Lvl 3)".
		String titleText = buildingNameStr+"(Lvl "+buildingLevel.getBuildingLevel()+")";
		titleView.setText(titleText);
		
		//effect
		String effectStringStr = "+ "+buildingLevel.getEffect();
		// The current effect is wrapped with a plus and a percent sign, so an effect of 15 shows
		// as "+ 15 %".
		effectPointsView.setText(effectStringStr+" %");
		
		//show upgrades or only current level
		if (hasUpgrades && nextBuildingLevel != null)
		{
			// The upgrade part is shown only when the caller allows upgrades and the provider has
			// a next level. A next effect of 20 produces "( <next-level label>: +20 % )".
			String nextLevelStr= "( "+a.getString(R.string.upgradebuilding_naechste_stufe);
			
			nextLevelTextView.setText(nextLevelStr+": +"+nextBuildingLevel.getEffect()+" % )");
			
			// The tag carries the building uid, for example "handleUpgradeSubDialog_7" for uid 7,
			// so the listener can open the upgrade for that building.
			upgradeBtn.setTag("handleUpgradeSubDialog_"+buildingUid);
			upgradeBtn.setOnClickListener(listener);
		}
		else
		{
			// The next-level row and both upgrade views become INVISIBLE, keeping their space, and
			// no listener is attached to the upgrade button.
			nextLevelLayout.setVisibility(View.INVISIBLE);
			upgradeBtn.setVisibility(View.INVISIBLE);
			upgradeTextBtn.setVisibility(View.INVISIBLE);
		}
		
		// bind listeners
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();				
			}
		});

		// and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();

		return (alertDialog);
	}

	/**
	 * Show the pirate rank dialog
	 * @param a
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param dialogTag
	 * @return
	 */
	public static AlertDialog showRankDialogPirateVersion(Activity a, OnClickListener listener, GameState state, int buildingUid, String dialogTag)
	{
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();

		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_watchtower, null);
				
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		//replace important texts
		TextView titleTv = (TextView)dialogView.findViewById(R.id.watchtower_title);
		// The watchtower layout is reused, and its title, description, points label and icon are
		// overwritten with pirate texts, so the same view ids serve both dialogs.
		TextView hintTV = (TextView)dialogView.findViewById(R.id.watchtower_desc);
		TextView pointsTV = (TextView)dialogView.findViewById(R.id.watchtower_pointsname);
		ImageView barImage = (ImageView)dialogView.findViewById(R.id.watchtower_icon);
		
		titleTv.setText(R.string.pirate_home);
		hintTV.setText(R.string.piraterank_points_hint);
		pointsTV.setText(R.string.common_pirate_points);
		barImage.setImageResource(R.drawable.icon_reputation_pirate);

		// get references to the non generic views
		TextView rankView = (TextView) dialogView
				.findViewById(R.id.watchtower_current_rank);
		TextView currentPointsView = (TextView) dialogView
				.findViewById(R.id.watchtower_current_points);
		TextView nextRankTextView = (TextView) dialogView
				.findViewById(R.id.watchtower_next_rank_text);
		ImageView commanderImgView = (ImageView) dialogView
				.findViewById(R.id.watchtower_commander);
		ImageView closeBtn = (ImageView) dialogView
				.findViewById(R.id.dialog_close_btn);
		ImageView okBtn = (ImageView) dialogView
				.findViewById(R.id.dialog_ok_btn);

		// The pirate rank drives the same fields as the military rank. The next-rank line below
		// uses the pirate points label.
		PlayerRank rank = RankUtil.getCurrentRankPirate(state);

		currentPointsView.setText(rank.getCurrentPoints() + "");
		rankView.setText(rank.getRankNameResId());
		commanderImgView.setImageResource(rank.getRankImgResId());

		if (rank.getNextPoints() > 0)
		{
			String pointsText = a.getString(R.string.common_pirate_points);
			nextRankTextView.setText(a.getString(R.string.common_next_rank) + ": " + rank.getNextPoints() + " "	+ pointsText);
		} else {
			nextRankTextView.setText(a.getString(R.string.common_next_rank) + ": - (max) ");
		}

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();				
			}
		});

		// and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();

		return (alertDialog);
	}

	/**
	 * Opens upgrade dialog
	 * @param a
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param dialogTag
	 * @param displayMode
	 * @return
	 */
	public static AlertDialog showResourceProgressUpgradeDialog(Activity a, OnClickListener listener, GameState state, int buildingUid, String dialogTag, int displayMode)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab content views
		View upgradeDialog;
		
		// The layout inflated depends on whether a next level exists: either the progress layout,
		// filled by _updateResourceProgressUpgradeDialog, or a completed layout that shows only
		// the current level.
		if (BuildingLevelProvider.getNextBuildingLevel(state, buildingUid) != null)
		{
			//init with upgrade display values
			upgradeDialog = inflater.inflate(R.layout.dialog_upgrade_progress, null);
			// The fill step is a separate public method so it can run on an already inflated view.
			// It requires a non-null next level, which this branch guarantees.
			_updateResourceProgressUpgradeDialog(a, upgradeDialog, listener, state, buildingUid, dialogTag, displayMode);
		}
		else
		{
			//we have reached max level
			upgradeDialog = inflater.inflate(R.layout.dialog_upgrade_progress_complete, null);
			
			//get references to the content views
			TextView headlineView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_headline);
			ImageView viewMaxLevelView = (ImageView)upgradeDialog.findViewById(R.id.upgradedialog_buildingview);
			
			//data
			BuildingLevel currentBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(state, buildingUid);
			
			//set starting info
			String textBuildingName = a.getString(currentBuildingLevel.getBuildingNameResId());
			String textLevel = a.getString(R.string.common_level);
			
			// The headline joins the name, the localised level word and the number, for example
			// "Mill (Level 8)".
			String fullBuildingName = textBuildingName+" ("+textLevel+" "+currentBuildingLevel.getBuildingLevel()+")";
			
			headlineView.setText(fullBuildingName);
			viewMaxLevelView.setImageResource(currentBuildingLevel.getImgResId());
			
			//add listen to the new ok button
			ImageView okBtn = (ImageView)upgradeDialog.findViewById(R.id.dialog_ok_btn);
			// Only the completed layout gets an OK handler here. In the progress layout the action
			// buttons are wired by the fill method.
			okBtn.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {			
					alertDialog.dismiss();				
				}
			});	
		}
		
		//get close button and bind listener
		ImageView closeBtn = (ImageView)upgradeDialog.findViewById(R.id.dialog_close_btn);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// Both layouts must contain dialog_close_btn, because it is looked up after the branch and
		// used without a null check.
		closeBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {			
				alertDialog.dismiss();				
			}
		});
		
		//and bind dialog content to the dialog
		alertDialog.setView(upgradeDialog);
		alertDialog.show();		
		
		return(alertDialog);			
	}

	/**
	 * Updates inflated upgrade dialog views
	 * 
	 * @param a
	 * @param upgradeDialog
	 * @param listener
	 * @param state
	 * @param buildingUid
	 * @param dialogTag
	 * @param displayMode
	 */
	public static void _updateResourceProgressUpgradeDialog(Activity a, View upgradeDialog, OnClickListener listener, GameState state, int buildingUid, String dialogTag, int displayMode)
	{
		//get close button
		ImageView closeBtn = (ImageView)upgradeDialog.findViewById(R.id.dialog_close_btn);	
		
		// The view must come from the progress layout: every id looked up in this method is
		// dereferenced without a null check. Because each value and each button binding is set
		// from the current state, running the method again on the same view shows the current
		// state.
		final LinearLayout displayModeDescription = (LinearLayout)upgradeDialog.findViewById(R.id.upgrade_displaymode_description);
		final LinearLayout displayModeEffects = (LinearLayout)upgradeDialog.findViewById(R.id.upgrade_displaymode_effects);
		
		//get references to the content views
		ImageView btnDeliverWood = (ImageView)upgradeDialog.findViewById(R.id.btn_deliver_wood);
		ImageView btnDeliverStone = (ImageView)upgradeDialog.findViewById(R.id.btn_deliver_stone);
		
		TextView headlineView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_headline);
		ImageView viewNextLevelView = (ImageView)upgradeDialog.findViewById(R.id.upgradedialog_buildingview);
		TextView descriptionTextView = (TextView)upgradeDialog.findViewById(R.id.upgrade_buildingeffect);
		TextView hintLineView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_hintline);
		ImageView upgradeWoodUpcomingView = (ImageView)upgradeDialog.findViewById(R.id.upgradeprogress_wood_progress);
		ImageView upgradeStoneUpcomingView = (ImageView)upgradeDialog.findViewById(R.id.upgradeprogress_stone_progress);
		
		TextView woodNumbersView = (TextView)upgradeDialog.findViewById(R.id.upgradeprogress_wood_numbers);
		TextView stoneNumbersView = (TextView)upgradeDialog.findViewById(R.id.upgradeprogress_stone_numbers);
		
		TextView woodFactorView = (TextView)upgradeDialog.findViewById(R.id.upgrade_factor_wood);
		TextView stoneFactorView = (TextView)upgradeDialog.findViewById(R.id.upgrade_factor_stone);
		
		TextView woodKontorView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_kontor_wood);
		TextView stoneKontorView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_kontor_stone);
		
		TextView moneyCosts = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_costs_money);
		TextView premiumCosts = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_costs_premium);
		
		ImageView buildUpgradeBtn = (ImageView)upgradeDialog.findViewById(R.id.upgradedialog_build_btn);
		
		//data
		final BuildingLevel currentBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(state, buildingUid);
		// nextBuildingLevel is dereferenced on the next line, so this method may be called only
		// while a next level exists.
		final BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(state, buildingUid);								
		
		//resolve description
		int nextDescriptionResId = nextBuildingLevel.getBuildingDescription();
		
		// The description resource is resolved with a fallback, treating 0 as "none". The building
		// description is tried first, then the effect name, then the building name. A level with
		// no description but with an effect name therefore shows the effect name.
		if (nextDescriptionResId == 0)
			nextDescriptionResId = nextBuildingLevel.getEffectName();
		
		if (nextDescriptionResId == 0)
			nextDescriptionResId = nextBuildingLevel.getBuildingNameResId();
				
		
		//handle display mode
				
		if (displayMode == 1)
		{
			//First Display Mode shows the effects and no description
			displayModeDescription.setVisibility(View.GONE);
			// Only mode 1 shows the effects block with current and next level and effect. Every
			// other value, including 0, takes the else branch and shows the description text.
			displayModeEffects.setVisibility(View.VISIBLE);	
			
			//set starting info
			TextView effectNameView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_effectname);
			TextView nexteffectNameView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_nexteffectname);
			TextView currentLevelView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_currentlevel);
			TextView nextLevelView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_nextlevel);
			TextView effectValueView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_currenteffect);
			TextView nextEffectValueView = (TextView)upgradeDialog.findViewById(R.id.upgradedialog_nexteffect);				
			
			String textBuildingNameCurrent = a.getString(currentBuildingLevel.getBuildingNameResId());
			String textBuildingEffectCurrent = a.getString(currentBuildingLevel.getEffectName());
			
			headlineView.setText(textBuildingNameCurrent);
			effectNameView.setText(textBuildingEffectCurrent);
			currentLevelView.setText(""+currentBuildingLevel.getBuildingLevel());
			effectValueView.setText(""+currentBuildingLevel.getEffect());			
			
			//next setup
			String textBuildingEffectNext = a.getString(nextBuildingLevel.getEffectName());
			
			nexteffectNameView.setText(textBuildingEffectNext);
			nextLevelView.setText(""+nextBuildingLevel.getBuildingLevel());
			nextEffectValueView.setText(""+nextBuildingLevel.getEffect());
		}
		else
		{
			//Default: 		
			displayModeEffects.setVisibility(View.GONE);
			displayModeDescription.setVisibility(View.VISIBLE);
			
			// The resolved fallback id is read only here, in the description mode.
			String textBuildingEffectDescription = a.getString(nextDescriptionResId);
			descriptionTextView.setText(textBuildingEffectDescription);
		}			
		
		//Calculate progress
		String progressKey = buildingUid+"_"+nextBuildingLevel.getBuildingLevel();
		
		// Progress is stored per building and target level under a key such as "12_3" (uid 12,
		// next level 3). Amounts delivered toward one level are therefore kept apart from those
		// for any other level.
		Integer woodProgressObject = state.getCompany().getUpgradeWoodProgress().get(progressKey);
		Integer stoneProgressObject = state.getCompany().getUpgradeStoneProgress().get(progressKey);
		
		// A missing map entry means nothing has been delivered yet and is read as 0.
		int woodProgress = 0;
		int stoneProgress = 0;
		
		if (woodProgressObject != null)
			woodProgress = woodProgressObject;
		if (stoneProgressObject != null)
			stoneProgress = stoneProgressObject;
		
		String textBuildingNameUpgradeNext = a.getString(nextBuildingLevel.getBuildingNameResId());
		String textLevel = a.getString(R.string.common_level);
		
		String fullBuildingName = textBuildingNameUpgradeNext+" ("+textLevel+" "+nextBuildingLevel.getBuildingLevel()+")";
		
		// This headline, naming the next level, is written after the mode block, so it is the
		// headline the player sees in both modes.
		headlineView.setText(fullBuildingName);
		viewNextLevelView.setImageResource(nextBuildingLevel.getImgResId());	
		
		// Progress is shown as delivered over required, for example "10/40".
		woodNumbersView.setText(woodProgress+"/"+nextBuildingLevel.getCostsWood());
		stoneNumbersView.setText(stoneProgress+"/"+nextBuildingLevel.getCostsStone());
		
		// These are the percentages of each cost already delivered: 10 of 40 wood gives 25.0. With
		// a cost of 0 and nothing delivered, the float division 0/0 yields NaN.
		float woodFactor = (1f*woodProgress / nextBuildingLevel.getCostsWood()) * 100.0f;
		float stoneFactor = (1f*stoneProgress / nextBuildingLevel.getCostsStone()) * 100.0f;
		
		//get layout params and modify weight to regulate layout		
		LinearLayout.LayoutParams paramsWood = (LinearLayout.LayoutParams)upgradeWoodUpcomingView.getLayoutParams();	
		// The view for the still-missing part gets a layout weight of 100 minus the percentage,
		// rounded: 75 in the example above, 0 once the resource is fully delivered. Math.round of
		// NaN is 0. setLayoutParams is called again so the changed weight takes effect in the next
		// layout pass.
		paramsWood.weight = Math.round(100.0f - woodFactor);			 
		upgradeWoodUpcomingView.setLayoutParams(paramsWood);		
		
		LinearLayout.LayoutParams paramsStone = (LinearLayout.LayoutParams)upgradeStoneUpcomingView.getLayoutParams();	
		paramsStone.weight = Math.round(100.0f - stoneFactor);			 
		upgradeStoneUpcomingView.setLayoutParams(paramsStone);

		// grab from CostsUtil the Factor
		final int costsFactorWood = CostsUtil.getCostsBtnFactor(
				nextBuildingLevel.getCostsWood(), woodProgress);
		// getCostsBtnFactor derives the per-press delivery count from the cost and the amount
		// already delivered. A result of 0 is treated below as that delivery being complete.
		final int costsFactorStone = CostsUtil.getCostsBtnFactor(
				nextBuildingLevel.getCostsStone(), stoneProgress);
		
		// limit to the amount in storage
		final int delivEnabledWood = Math.min((int) state.getWarehouse()
				.getWood(), costsFactorWood);
		// The per-press amount is capped by stock, with the warehouse amount truncated to int.
		// With 7.6 wood in stock and a factor of 10 the result is 7, shown as "x 7". Empty stock
		// gives 0, which disables the button below.
		final int delivEnabledStone = Math.min((int) state.getWarehouse()
				.getStone(), costsFactorStone);

		// update text numbers
		woodFactorView.setText("x " + delivEnabledWood);
		stoneFactorView.setText("x " + delivEnabledStone);

		// update storage
		woodKontorView.setText("" + (int) state.getWarehouse().getWood());
		// Stock is shown truncated in the same way, so the number displayed matches the cap used
		// above.
		stoneKontorView.setText("" + (int) state.getWarehouse().getStone());
		
		//moneyCosts
		moneyCosts.setText(""+nextBuildingLevel.getCostsGold());
		premiumCosts.setText(""+nextBuildingLevel.getCostsPremium());
		
		//set text colors
		int textTooBigColor = a.getResources().getColor(R.color.red);
		int textOkColor = a.getResources().getColor(R.color.browndarktext);
		
		//compare costs with kontor goods and set text colors				
		if (state.getCompany().getMoney() < nextBuildingLevel.getCostsGold()) {
			// Gold and premium are not delivered step by step; only their colour shows whether the
			// company currently holds enough, with an equal amount counting as enough.
			moneyCosts.setTextColor(textTooBigColor);
		}
		else {
			moneyCosts.setTextColor(textOkColor);
		}
		
		if (state.getCompany().getPremium() < nextBuildingLevel.getCostsPremium()) {
			premiumCosts.setTextColor(textTooBigColor);
		}
		else {
			premiumCosts.setTextColor(textOkColor);
		}
		
		//Hint Line
		if (woodProgress >= nextBuildingLevel.getCostsWood() && stoneProgress >= nextBuildingLevel.getCostsStone())
			hintLineView.setText(R.string.upgrade_we_have_all_resources);
		else
			hintLineView.setText(R.string.upgrade_we_need_more_resources);			
		
		// set listeners
		
		// deliver wood button
		if (costsFactorWood == 0) 
		{
			// Each deliver button has three states. A factor of 0 shows the completed image with
			// no listener. A positive factor with no stock shows the off image with no listener.
			// Otherwise the button is active and tagged for the shared listener.
			btnDeliverWood.setImageResource(R.drawable.btn_deliver_wood_complete);
			// Passing null also removes a listener bound by an earlier fill of the same view.
			btnDeliverWood.setOnClickListener(null);
		} 
		else
		{
			if (delivEnabledWood > 0)
			{
				btnDeliverWood.setImageResource(R.drawable.btn_deliver_wood);
				btnDeliverWood.setOnClickListener(listener);
				// With dialogTag "upgrade" and uid 12, the tag becomes "upgrade_12_deliverwood".
				btnDeliverWood.setTag(dialogTag + "_" + buildingUid
						+ "_deliverwood");
			} 
			else
			{
				btnDeliverWood.setImageResource(R.drawable.btn_deliver_wood_off);
				btnDeliverWood.setOnClickListener(null);
			}
		}

		// deliver stone button
		if (costsFactorStone == 0)
		{
			// The stone button follows the same three states as wood, with the tag suffix
			// "_deliverstone".
			btnDeliverStone.setImageResource(R.drawable.btn_deliver_stone_complete);
			btnDeliverStone.setOnClickListener(null);
		}
		else 
		{
			if (delivEnabledStone > 0) 
			{
				btnDeliverStone.setImageResource(R.drawable.btn_deliver_stone);
				btnDeliverStone.setOnClickListener(listener);

				btnDeliverStone.setTag(dialogTag + "_" + buildingUid
						+ "_deliverstone");
			} 
			else
			{
				btnDeliverStone.setImageResource(R.drawable.btn_deliver_stone_off);
				btnDeliverStone.setOnClickListener(null);
			}
		}

		// Build Upgrade Btn
		if (CostsUtil.canAfford(state, nextBuildingLevel.getCostsGold(), nextBuildingLevel.getCostsPremium())
				&& woodProgress >= nextBuildingLevel.getCostsWood()
				&& stoneProgress >= nextBuildingLevel.getCostsStone())
		{
			// Building needs canAfford to accept the gold and premium costs, and both delivered
			// counts to reach their costs. Stock still in the warehouse does not count. With 40/40
			// wood, 30/30 stone and enough gold, the button is enabled with a tag such as
			// "upgrade_12_build".
			buildUpgradeBtn.setImageResource(R.drawable.btn_build);
			buildUpgradeBtn.setTag(dialogTag + "_" + buildingUid + "_build");
			buildUpgradeBtn.setOnClickListener(listener);
		}
		else
		{
			buildUpgradeBtn.setImageResource(R.drawable.btn_build_off);
			// The off image and a null listener also clear any binding left from an earlier fill.
			buildUpgradeBtn.setOnClickListener(null);
		}
	}

	/**
	 * Shows general toast
	 * @param context
	 * @param messageRes
	 */
	public static void showGeneralToast(Context context, int messageRes)
	{
		// Unlike showGeneralToastStr, this overload takes a string resource id, colours only the
		// message text red and leaves the background alone, and it does not return the toast.
		// Failures while styling are swallowed in the same way.
		Toast toast = Toast.makeText(context, messageRes, Toast.LENGTH_SHORT);
		
		try
		{
			TextView messageView = (TextView) toast.getView().findViewById(android.R.id.message);
			messageView.setTextColor(context.getResources().getColor(R.color.red_toast));
		}
		catch (Exception e) {}
		
		
		toast.show();
	}

	/**
	 * Shows dialog to buy a weapon
	 */
	public static AlertDialog showBuyWeaponDialog(Activity a, OnClickListener listener, GameState state, String dialogTag, WeaponType weaponType, int actionCode, int shipUid)
	{
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		View contView = inflater.inflate(R.layout.dialog_buyweapon, null);
		
		//set view for fading effects		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//close button
		ImageView closeBtn = (ImageView)contView.findViewById(R.id.dialog_close_btn);
		
		LinearLayout listContainer = (LinearLayout)contView.findViewById(R.id.militaryshipview_weaponsList);
		// The container is emptied before filling, so it ends up holding exactly the three weapon
		// rows added next, in the fixed order catapult, balliste, bombarde.
		listContainer.removeAllViews();		
		
		//add single weapons
		_buyWeaponDialogAddSingleWeapon(WeaponType.CATAPULT, a, listContainer, listener, state, dialogTag, weaponType, actionCode, shipUid);
		_buyWeaponDialogAddSingleWeapon(WeaponType.BALLISTE, a, listContainer, listener, state, dialogTag, weaponType, actionCode, shipUid);
		_buyWeaponDialogAddSingleWeapon(WeaponType.BOMBARDE, a, listContainer, listener, state, dialogTag, weaponType, actionCode, shipUid);
		
		//buttons set listeners
		closeBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {			
				alertDialog.dismiss();				
			}
		});
		
		//and bind dialog content to the dialog
		alertDialog.setView(contView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Adds a single weapon to the weapons scroll view
	 * @param weaponType
	 * @param a
	 * @param weaponsContainer
	 * @param listener
	 * @param state
	 * @param dialogTag
	 * @param currentSelection
	 * @param actionCode
	 * @param shipUid
	 */
	public static void _buyWeaponDialogAddSingleWeapon(WeaponType weaponType, Activity a, LinearLayout weaponsContainer, OnClickListener listener, GameState state, String dialogTag, WeaponType currentSelection, int actionCode, int shipUid)
	{
		//inflate view and add it to the container
		LayoutInflater inflater = LayoutInflater.from(a);		
		// The row is inflated without a parent, so layout attributes on the XML root are not
		// applied from a parent. It is appended to the container only after all its views are
		// filled.
		View singleWeaponView = inflater.inflate(R.layout.include_buyweapons_singleweapon, null);
		
		//weapon stats views
		ImageView weaponImageView = (ImageView)singleWeaponView.findViewById(R.id.singleweapon_weaponImage);		
		TextView firePowerView = (TextView)singleWeaponView.findViewById(R.id.singleweapon_firepower);
		
		TextView hitChanceView = (TextView)singleWeaponView.findViewById(R.id.singleweapon_hitchance);
		TextView reloadView = (TextView)singleWeaponView.findViewById(R.id.singleweapon_reload);
		
		//price views
		TextView priceGoldView = (TextView)singleWeaponView.findViewById(R.id.singleweapon_pricegold);
		TextView pricePremiumView = (TextView)singleWeaponView.findViewById(R.id.singleweapon_pricepremium);
		ImageView pricePremiumLabelView = (ImageView)singleWeaponView.findViewById(R.id.singleweapon_pricepremium_label);
		
		//confirm buy button
		ImageView confirmBuyButton = (ImageView)singleWeaponView.findViewById(R.id.singleweapon_confirmbuy);
		
		//set values
		weaponImageView.setImageResource(weaponType.getImgResId());
		firePowerView.setText(""+weaponType.getFirePower());
		// The hit chance is printed as its value followed by a percent sign.
		hitChanceView.setText((weaponType.getHitChance()+"%"));
		
		//format reloading time
		DecimalFormat formatter = new DecimalFormat("0.0");
		// Reload time in milliseconds becomes seconds with one decimal: 2500 gives "2.5s".
		// DecimalFormat rounds half-even by default, so 1250 ms (1.25) shows as "1.2s".
		String seconds = formatter.format(weaponType.getReloadMs() / 1000f);
		
		reloadView.setText(seconds+"s");
		
		//set prices		
		priceGoldView.setText(""+weaponType.getCostsMoney());		
		pricePremiumView.setText(""+weaponType.getCostsPremium());	
		
		// The premium price and its icon appear only for a positive premium cost. INVISIBLE keeps
		// their space, so the rows stay aligned.
		if (weaponType.getCostsPremium() > 0)
		{
			pricePremiumView.setVisibility(View.VISIBLE);
			pricePremiumLabelView.setVisibility(View.VISIBLE);
		}
		else
		{
			pricePremiumView.setVisibility(View.INVISIBLE);
			pricePremiumLabelView.setVisibility(View.INVISIBLE);
		}
		
		//buy button is only enabled for a different weapon the player can afford
		boolean isAffordable = false;
		
		//check if its the actually selected weapon and the player has money to buy it
		if ((currentSelection.getWeaponUid() != weaponType.getWeaponUid())	&& CostsUtil.canAfford(state, weaponType.getCostsMoney(), weaponType.getCostsPremium()))
		{
			 // A row can be bought only when it is not the weapon already selected and canAfford
			 // accepts both prices. The current weapon stays disabled even when it is affordable.
			 isAffordable = true;
		}
		
		if (isAffordable)
		{
			confirmBuyButton.setImageResource(R.drawable.icon_cargobays);
			
			confirmBuyButton.setOnClickListener(listener);
			// The tag joins dialogTag and actionCode with no separator, then the ship uid and
			// weapon uid. For example, dialogTag "weapon", action 12, ship 4 and weapon 2 give
			// "weapon12_4_2".
			confirmBuyButton.setTag(dialogTag+actionCode+"_"+shipUid+"_"+weaponType.getWeaponUid());			
		}
		else
		{
			// Disabled rows show the greyed icon and have no listener.
			confirmBuyButton.setImageResource(R.drawable.icon_cargobays_disabled);
			confirmBuyButton.setOnClickListener(null);
		}		
		
		//add singleWeaponView to the list of weapons
		weaponsContainer.addView(singleWeaponView);
	}

	/**
	 * Shows a dialog informing about the shipfight results
	 * @param a
	 * @param listener
	 * @param state
	 * @param ownShip
	 * @param enemyShip
	 * @param result
	 * @param actionCode
	 * @return
	 */
	public static AlertDialog showShipfightResultDialog(final Activity a, OnClickListener listener, GameState state, Ship ownShip, Ship enemyShip, int result, final int actionCode)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_shipfight_over, null);
		
		//Views to modify:
		TextView headlineText = (TextView)dialogView.findViewById(R.id.shipfight_headline);	
		TextView hintlineText = (TextView)dialogView.findViewById(R.id.shipfight_hintline);
		
		ImageView imageView = (ImageView)dialogView.findViewById(R.id.shipfight_resultimage);		
		ImageView okBtn = (ImageView)dialogView.findViewById(R.id.dialog_ok_btn);
		
		//set views based on resultcode
		if (result == 0)
		{
			// The result code selects the text and image. Codes 0, 1, 2, 5, 6 and 7 are handled;
			// any other value leaves the layout's defaults and changes no ship.
			headlineText.setText(a.getString(R.string.shipfight_result_headline));
			hintlineText.setText(a.getString(R.string.shipfight_result_you_win));
			
			imageView.setImageResource(R.drawable.pic_mission_pirate_hunt_win);
			
			// Only a win (result 0) with action code 501, 502 or 503 changes the own ship's
			// status, to 601, 602 or 603 respectively. Any other action code leaves the status as
			// it was.
			if (actionCode == 502)
			{
				ownShip.setShipStatus(602);
			}
			else if (actionCode == 501)
			{
				ownShip.setShipStatus(601);
			}
			else if (actionCode == 503)
			{
				ownShip.setShipStatus(603);
			}
		}
		else if (result == 2)
		{			
			headlineText.setText(a.getString(R.string.shipfight_result_headline));
			hintlineText.setText(a.getString(R.string.shipfight_result_you_flee));
			
			imageView.setImageResource(R.drawable.pic_mission_fleet_flee);
		}
		else if (result == 1)
		{			
			headlineText.setText(a.getString(R.string.shipfight_result_headline));
			hintlineText.setText(a.getString(R.string.shipfight_result_pirat_wins));
			
			imageView.setImageResource(R.drawable.pic_mission_pirate_hunt_lost);
		}
		
		else if (result == 5)
		{			
			headlineText.setText(a.getString(R.string.shipfight_result_headline));
			hintlineText.setText(a.getString(R.string.shipfight_result_ship_looted));
			
			imageView.setImageResource(R.drawable.pic_mission_ship_looted);
			
			// For result 5, action codes 1501 to 1503 set status 1601 to 1603. Codes 1502 and 1503
			// also replace the text or image set just above, while 1501 sets the same ones again.
			if (actionCode == 1501)
			{
				ownShip.setShipStatus(1601);
				
				hintlineText.setText(a.getString(R.string.shipfight_result_ship_looted));
				imageView.setImageResource(R.drawable.pic_mission_ship_looted);
			}
			else if (actionCode == 1502)
			{
				ownShip.setShipStatus(1602);
				
				hintlineText.setText(a.getString(R.string.shipfight_result_convoy_looted));
				imageView.setImageResource(R.drawable.pic_mission_ship_looted);
			}
			else if (actionCode == 1503)
			{
				ownShip.setShipStatus(1603);
				
				hintlineText.setText(a.getString(R.string.shipfight_result_fleet_defeated));
				imageView.setImageResource(R.drawable.pic_mission_fleet_defeated);
			}
		}
		
		else if (result == 6)
		{			
			// Result 6 reuses the pirate-wins text with the fleet-win image.
			headlineText.setText(a.getString(R.string.shipfight_result_headline));
			hintlineText.setText(a.getString(R.string.shipfight_result_pirat_wins));
			
			imageView.setImageResource(R.drawable.pic_mission_fleet_win);

		}
		else if (result == 7)
		{			
			// Result 7 reuses the flee text with the pirate-flee image.
			headlineText.setText(a.getString(R.string.shipfight_result_headline));
			hintlineText.setText(a.getString(R.string.shipfight_result_you_flee));
			
			imageView.setImageResource(R.drawable.pic_mission_pirate_flee);
		}
		
		// OK does not dismiss by itself. It hands the fixed tag "closebattle_0" to the caller's
		// listener, which decides what closing the battle means.
		okBtn.setTag("closebattle_0");	
		okBtn.setOnClickListener(listener);
		
		//grab background when fading
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//exit seamission when the dialog is closed (case back button is pressed)
		alertDialog.setOnCancelListener(new OnCancelListener()
		{			
			public void onCancel(DialogInterface dialog)
			{
				// A cancel, such as the back button, finishes the whole activity, not just the
				// dialog. The activity parameter is final so this listener can reach it.
				a.finish();				
			}
		});	
		
		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);		
	}

	/**
	 * Shows dialog to display escort Mission reward
	 * @param a
	 * @param okListener
	 * @param state
	 * @return
	 */
	public static AlertDialog showEscortMissionRewardDialog(Activity a, OnClickListener okListener, GameState state)
	{		
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_reward, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//get references to the content views
		ImageView bonusImgView = (ImageView)dialogView.findViewById(R.id.dialog_reward_dialog_image);
		TextView infoText = (TextView)dialogView.findViewById(R.id.dialog_reward_infotext);
		TextView infoText2 = (TextView)dialogView.findViewById(R.id.dialog_reward_infotext2);
		LinearLayout content1 = (LinearLayout)dialogView.findViewById(R.id.dialog_reward_Content1);
		LinearLayout content2 = (LinearLayout)dialogView.findViewById(R.id.dialog_reward_Content2);		
		LinearLayout content3 = (LinearLayout)dialogView.findViewById(R.id.dialog_reward_Content3);
		TextView goldAmountView = (TextView)dialogView.findViewById(R.id.reward_amount_gold);
		TextView productAmountView = (TextView)dialogView.findViewById(R.id.dialog_reward_amount_prod);
		ImageView productImgView = (ImageView)dialogView.findViewById(R.id.reward_product_icon);
		ImageView okView = (ImageView)dialogView.findViewById(R.id.dialog_reward_ok_btn);
		
		//hide extra layout bits
		infoText2.setVisibility(View.INVISIBLE);
		// The second info line and the third box are not used for this reward and are hidden;
		// INVISIBLE keeps their space.
		content3.setVisibility(View.INVISIBLE);
		
		//Set info 
		bonusImgView.setImageResource(R.drawable.pic_mission_trade_escort);		
		
		//Calculate content
		Random rand = new Random(System.currentTimeMillis());
		
		int resourceAmount = 0;	
		int resourceProductUid = 0;
		
		//Mission given bonus product		
		int productTypeNum = rand.nextInt(7);
		
		// productTypeNum ranges from 0 to 6, and 0 gives wine. The amounts are: grain 10–34, wood
		// 10–44, beer 5–16, stone 16–41, fur 1–4, tar 4–15, wine 2–6.
		if (productTypeNum == 1)
		{
			resourceAmount = 10+rand.nextInt(25);					
			state.getWarehouse().addAmountByProductUid(Products.GRAIN, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_grain);
			resourceProductUid = Products.GRAIN.getUid();
		}
		else if (productTypeNum == 2)
		{
			resourceAmount = 10+rand.nextInt(35);					
			state.getWarehouse().addAmountByProductUid(Products.WOOD, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_wood);
			resourceProductUid = Products.WOOD.getUid();
		}
		else if (productTypeNum == 3)
		{
			resourceAmount = 5+rand.nextInt(12);					
			state.getWarehouse().addAmountByProductUid(Products.BEER, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_beer);
			resourceProductUid = Products.BEER.getUid();
		}
		else if (productTypeNum == 4)
		{
			resourceAmount = 16+rand.nextInt(26);					
			state.getWarehouse().addAmountByProductUid(Products.STONE, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_stone);
			resourceProductUid = Products.STONE.getUid();
		}
		else if (productTypeNum == 5)
		{
			resourceAmount = 1+rand.nextInt(4);					
			state.getWarehouse().addAmountByProductUid(Products.FUR, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_fur);
			resourceProductUid = Products.FUR.getUid();
		}
		else if (productTypeNum == 6)
		{
			resourceAmount = 4+rand.nextInt(12);					
			state.getWarehouse().addAmountByProductUid(Products.TAR, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_tar);
			resourceProductUid = Products.TAR.getUid();
		}
		else// case 0 is treated here too
		{
			resourceAmount = 2+rand.nextInt(5);					
			state.getWarehouse().addAmountByProductUid(Products.WINE, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_wine);
			resourceProductUid = Products.WINE.getUid();
		}
		
		productAmountView.setText(""+resourceAmount);
		
		//Gold bonus
		int goldAmount = 500 + rand.nextInt(1600);
		
		// Gold is 500 plus 0 to 1599, so between 500 and 2099.
		goldAmountView.setText(""+goldAmount);		
		
		// Only gold is credited here; the premium argument is 0.
		CostsUtil.earnAmount(state, goldAmount, 0, true, a.getApplicationContext());
		
		// bind listeners
		okView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// OK only dismisses; the product and gold were granted while the dialog was being
				// built.
				alertDialog.dismiss();
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Shows piracy mission reward
	 * @param a
	 * @param okListener
	 * @param state
	 * @return
	 */
	public static AlertDialog showPirateHuntReward(Activity a, OnClickListener okListener, GameState state)
	{		
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_reward, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//get references to the content views
		TextView headlineText = (TextView)dialogView.findViewById(R.id.dialog_reward_headline);
		TextView infoText = (TextView)dialogView.findViewById(R.id.dialog_reward_infotext);
		TextView infoText2 = (TextView)dialogView.findViewById(R.id.dialog_reward_infotext2);
		LinearLayout reputationContent = (LinearLayout)dialogView.findViewById(R.id.dialog_reward_Content2);		
		LinearLayout treasureMapContent = (LinearLayout)dialogView.findViewById(R.id.dialog_reward_Content3);
		ImageView bonusImgView = (ImageView)dialogView.findViewById(R.id.dialog_reward_dialog_image);
		TextView goldAmountView = (TextView)dialogView.findViewById(R.id.reward_amount_gold);
		TextView reputationAmountView = (TextView)dialogView.findViewById(R.id.dialog_reward_amount_prod);
		TextView treasuremapAmountView = (TextView)dialogView.findViewById(R.id.dialog_reward_amount_prod3);
		ImageView repuImgView = (ImageView)dialogView.findViewById(R.id.reward_product_icon);		
		ImageView okView = (ImageView)dialogView.findViewById(R.id.dialog_reward_ok_btn);
		
		//Calculate content
		Random rand = new Random(System.currentTimeMillis());
		
		//Set info 
		headlineText.setText(R.string.dialog_reward_piratehunt);
		// Texts come from resources, so the reward layout serves this dialog with pirate-hunt
		// wording.
		infoText.setText(R.string.dialog_reward_piratehunt_reward_info);
		bonusImgView.setImageResource(R.drawable.icon_menu_achievements);
		
		//reputation amount
		repuImgView.setImageResource(R.drawable.icon_reputation);
		
		// A fixed 3 reputation points are added straight to the statistics.
		int reputationAmount = 3; //3 Rep points
		reputationAmountView.setText(""+reputationAmount);
		state.getStatistics().setReputationPoints(state.getStatistics().getReputationPoints()+reputationAmount);
		
		//Gold bonus
		int goldAmount = 3800 + rand.nextInt(2700);
		
		// Gold is 3800 plus 0 to 2699, so between 3800 and 6499, credited with no premium.
		goldAmountView.setText(""+goldAmount);
		CostsUtil.earnAmount(state, goldAmount, 0, true, a.getApplicationContext());
		
		//treasure map chance of 30 %
		if (rand.nextInt(100) > 70)
		{
			//treasure map found
			infoText2.setText(R.string.dialog_reward_piratehunt_treasure_info);
			// The map branch runs for rolls 71 to 99 of the 0 to 99 draw.
			treasuremapAmountView.setText("1");
			
			// The company's map count is raised by one.
			state.getCompany().setNumTreasureMaps(state.getCompany().getNumTreasureMaps() + 1);
			
			infoText2.setVisibility(View.VISIBLE);
			treasureMapContent.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no map, the second info line and the map box stay INVISIBLE, keeping their
			// space.
			infoText2.setVisibility(View.INVISIBLE);
			treasureMapContent.setVisibility(View.INVISIBLE);			
		}
				
		// bind listeners
		okView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Piracy Mission successfully captured ship or convoy
	 * we have a shared dialog for this
	 * @param a
	 * @param okListener
	 * @param state
	 * @param wasConvoy
	 * @param ship
	 * @return
	 */
	public static AlertDialog showPirateLootDialog(Activity a, OnClickListener okListener, GameState state, boolean wasConvoy, Ship ship)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_loot, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//get references to the content views
		TextView headlineText = (TextView)dialogView.findViewById(R.id.dialog_loot_headline);
		TextView infoText = (TextView)dialogView.findViewById(R.id.dialog_loot_infotext);
		TextView infoText2 = (TextView)dialogView.findViewById(R.id.dialog_loot_infotext2);
		LinearLayout content1 = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_Content1);
		LinearLayout content2 = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_Content2);		
		LinearLayout content3 = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_Content3);
		LinearLayout specialGuest = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_special_guest_content);
		// The special-guest box starts hidden and is shown only when a guest comes aboard below.
		specialGuest.setVisibility(View.INVISIBLE);
		
		//special info if we received a convoy
		if (wasConvoy)
			headlineText.setText(R.string.pirate_mission_convoy_plundered);
		else
			headlineText.setText(R.string.pirate_mission_ship_plundered);		
		
		TextView goldAmountView = (TextView)dialogView.findViewById(R.id.loot_amount_gold);
		
		TextView productAmountView = (TextView)dialogView.findViewById(R.id.dialog_loot_amount_prod2);
		TextView productAmountView2 = (TextView)dialogView.findViewById(R.id.dialog_loot_amount_prod3);
		
		TextView specialGuestAmounttext = (TextView)dialogView.findViewById(R.id.dialog_loot_special_guest_amount);
		
		ImageView productImgView = (ImageView)dialogView.findViewById(R.id.loot_product_icon2);
		ImageView productImgView2 = (ImageView)dialogView.findViewById(R.id.loot_product_icon3);
		ImageView okView = (ImageView)dialogView.findViewById(R.id.dialog_loot_ok_btn);
		
		//hide extra layout bits
		infoText2.setVisibility(View.INVISIBLE);
		
		//Calculate content
		Random rand = new Random(System.currentTimeMillis());
		
		//ship cargo
		int resourceAmount = 0;	
		int resourceProductUid = 0;
		
		int resourceAmount2 = 0;	
		
		//Likely bonus product		
		int productTypeNum = rand.nextInt(8);	
		
		// productTypeNum ranges from 0 to 7, and 0 gives wine. The amounts are: grain 10–34, wood
		// 10–44, beer 5–16, stone 16–41, fur 1–4, tar 4–15, cloth 2–8, wine 2–6.
		if (productTypeNum == 1)
		{
			resourceAmount = 10+rand.nextInt(25);					
			state.getWarehouse().addAmountByProductUid(Products.GRAIN, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_grain);
			resourceProductUid = Products.GRAIN.getUid();
		}
		else if (productTypeNum == 2)
		{
			resourceAmount = 10+rand.nextInt(35);					
			state.getWarehouse().addAmountByProductUid(Products.WOOD, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_wood);
			resourceProductUid = Products.WOOD.getUid();
		}
		else if (productTypeNum == 3)
		{
			resourceAmount = 5+rand.nextInt(12);					
			state.getWarehouse().addAmountByProductUid(Products.BEER, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_beer);
			resourceProductUid = Products.BEER.getUid();
		}
		else if (productTypeNum == 4)
		{
			resourceAmount = 16+rand.nextInt(26);					
			state.getWarehouse().addAmountByProductUid(Products.STONE, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_stone);
			resourceProductUid = Products.STONE.getUid();
		}
		else if (productTypeNum == 5)
		{
			resourceAmount = 1+rand.nextInt(4);					
			state.getWarehouse().addAmountByProductUid(Products.FUR, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_fur);
			resourceProductUid = Products.FUR.getUid();
		}
		else if (productTypeNum == 6)
		{
			resourceAmount = 4+rand.nextInt(12);					
			state.getWarehouse().addAmountByProductUid(Products.TAR, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_tar);
			resourceProductUid = Products.TAR.getUid();
		}
		else if (productTypeNum == 7)
		{
			resourceAmount = 2+rand.nextInt(7);					
			state.getWarehouse().addAmountByProductUid(Products.CLOTH, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_cloth);
			resourceProductUid = Products.CLOTH.getUid();
		}
		else// case 0 is treated here too
		{
			resourceAmount = 2+rand.nextInt(5);					
			state.getWarehouse().addAmountByProductUid(Products.WINE, resourceAmount, state, true);
			
			productImgView.setImageResource(R.drawable.product_wine);
			resourceProductUid = Products.WINE.getUid();
		}		
		
		// The main product's amount text is set once, after whichever branch ran.
		productAmountView.setText(""+resourceAmount);	
		
		//Optional secondary product chance
		int productTypeNum2 = rand.nextInt(4);	
		
		//secondary product only for convoys
		if (wasConvoy && productTypeNum2 != 0)
		{
			// A secondary product needs a convoy and a secondary roll other than 0, so 3 of 4
			// rolls. The amounts are: silver 1–3, cloth 1–8, fur 1–5. The roll is drawn for single
			// ships too.
			if (productTypeNum2 == 1)
			{
				resourceAmount2 = 1+rand.nextInt(3);					
				state.getWarehouse().addAmountByProductUid(Products.SILVER, resourceAmount2, state, true);
				
				productImgView2.setImageResource(R.drawable.product_silver);
			}
			else if (productTypeNum2 == 2)
			{
				resourceAmount2 = 1+rand.nextInt(8);					
				state.getWarehouse().addAmountByProductUid(Products.CLOTH, resourceAmount2, state, true);
				
				productImgView2.setImageResource(R.drawable.product_cloth);
			}
			else if (productTypeNum2 == 3)
			{
				resourceAmount2 = 1+rand.nextInt(5);					
				state.getWarehouse().addAmountByProductUid(Products.FUR, resourceAmount2, state, true);
				
				productImgView2.setImageResource(R.drawable.product_fur);
			}	
		}
		
		// Every secondary branch grants at least 1, so a positive amount means a branch ran.
		// Single ships, and convoys that rolled 0, keep box 3 hidden.
		if (resourceAmount2 > 0)
		{
			content3.setVisibility(View.VISIBLE);
			productAmountView2.setText(""+resourceAmount2);			
		}
		else
		{
			content3.setVisibility(View.INVISIBLE);
		}
		
		int numGuests = 0;
		
		// Guests are possible only when the jail has a free room and the looted ship is damaged.
		if (PiratesJailUtil.isRoomFree(state) && ShipHandler.isShipDamaged(ship))
		{
			int guestPercent = rand.nextInt(100);
			
			// guestPercent is 0 to 99. 36-99 bring one guest (64 of 100). 91-99 add a second guest
			// as well (9 of 100), but only if a room is still free after the first guest was
			// added.
			if (guestPercent > 35)
			{
				//1 guest aboard
				PiratesGuest newGuest = PiratesJailUtil.generatePiratesGuest();
				
				// The guest is appended to the company's guest list, and the count text, info line
				// and guest box are shown.
				numGuests = 1;
				state.getCompany().getMyPiratesGuests().add(newGuest);
				specialGuestAmounttext.setText(""+numGuests);
				
				infoText2.setVisibility(View.VISIBLE);
				specialGuest.setVisibility(View.VISIBLE);
			}
			
			if (guestPercent > 90 && PiratesJailUtil.isRoomFree(state))
			{
				PiratesGuest newGuest2 = PiratesJailUtil.generatePiratesGuest();
				
				// The second guest raises the shown count to 2.
				numGuests ++;
				state.getCompany().getMyPiratesGuests().add(newGuest2);
				specialGuestAmounttext.setText(""+numGuests);
			}
		}
		
		//Gold bonus (increase the convoys bonus)
		int goldAmount = 200 + rand.nextInt(1200);
		
		// Single ships give 200 to 1399 gold. Convoys add 500 to 2699 on top, for 700 to 4098 in
		// total.
		if (wasConvoy)
		{
			goldAmount += 500 + rand.nextInt(2200);
		}
		
		goldAmountView.setText(""+goldAmount);		
		
		// The total gold is credited with no premium, after the products and guests.
		CostsUtil.earnAmount(state, goldAmount, 0, true, a.getApplicationContext());
		
		// bind listeners
		okView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}

	/**
	 * Shows when the Pirates destroyed the whole Fleet in Seafight
	 * @param a
	 * @param okListener
	 * @param state
	 * @param ship
	 * @return
	 */
	public static AlertDialog showPirateLootFleetDestroyed(Activity a, OnClickListener okListener, GameState state, Ship ship)
	{
		//dialog
		LayoutInflater inflater = LayoutInflater.from(a);
		final AlertDialog alertDialog = new AlertDialog.Builder(a).create();
		
		//grab dialog view		
		View dialogView = inflater.inflate(R.layout.dialog_loot, null);
		
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//get references to the content views
		ImageView bonusImgView = (ImageView)dialogView.findViewById(R.id.dialog_loot_dialog_image);
		TextView headlineText = (TextView)dialogView.findViewById(R.id.dialog_loot_headline);
		TextView infoText = (TextView)dialogView.findViewById(R.id.dialog_loot_infotext);
		TextView piratePointsAmountView = (TextView)dialogView.findViewById(R.id.loot_amount_piratepoints);
		TextView infoText3 = (TextView)dialogView.findViewById(R.id.dialog_loot_infotext2);
		// The info line stays hidden until a guest is taken aboard below.
		infoText3.setVisibility(View.INVISIBLE);
		LinearLayout content1 = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_Content1);
		LinearLayout content2 = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_Content2);		
		LinearLayout content3 = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_Content3);
		LinearLayout specialGuest = (LinearLayout)dialogView.findViewById(R.id.dialog_loot_special_guest_content);
		
		//special info for whole fleet destroyed
		headlineText.setText(R.string.shipfight_result_fleet_defeated_headline);
		infoText.setText(R.string.dialog_loot_world_fears_you);	
		bonusImgView.setImageResource(R.drawable.pic_mission_fleet_defeated);
		
		//special guests
		specialGuest.setVisibility(View.INVISIBLE);
		
		//UI views
		TextView goldAmountView = (TextView)dialogView.findViewById(R.id.loot_amount_gold);
		
		TextView productAmountView = (TextView)dialogView.findViewById(R.id.dialog_loot_amount_prod2);
		TextView productAmountView2 = (TextView)dialogView.findViewById(R.id.dialog_loot_amount_prod3);
		
		TextView specialGuestAmounttext = (TextView)dialogView.findViewById(R.id.dialog_loot_special_guest_amount);
		
		ImageView productImgView = (ImageView)dialogView.findViewById(R.id.loot_product_icon2);
		ImageView productImgView2 = (ImageView)dialogView.findViewById(R.id.loot_product_icon3);
		ImageView okView = (ImageView)dialogView.findViewById(R.id.dialog_loot_ok_btn);
		
		//Calculate content
		Random rand = new Random(System.currentTimeMillis());		
		
		//pirate points amount
		int piratePointsAmount = 3; //3 pirate points
		// The points are shown with a leading plus, for example "+3".
		piratePointsAmountView.setText("+"+piratePointsAmount);
		// The 3 pirate points are added straight to the statistics.
		state.getStatistics().setPiratePoints(state.getStatistics().getPiratePoints()+piratePointsAmount);
		
		//Gold bonus (high bonus for destroying the whole fleet)
		int goldAmount = 3000 + rand.nextInt(700);				
		
		// Gold is 3000 plus 0 to 699, so between 3000 and 3699.
		goldAmountView.setText(""+goldAmount);		
		
		CostsUtil.earnAmount(state, goldAmount, 0, true, a.getApplicationContext());
		
		//hide product layouts
		content2.setVisibility(View.INVISIBLE);
		// Boxes 2 and 3 are hidden; box 1 is left as the layout defines it.
		content3.setVisibility(View.INVISIBLE);
		
		int numGuests = 0;
		
		// A free room brings a VIP guest first. A regular guest follows only if a room is still
		// free after that, so at most two guests come aboard, and each one is checked against the
		// jail just before it is added.
		if (PiratesJailUtil.isRoomFree(state))
		{
			//1 VIP guest
			PiratesGuest newGuest = PiratesJailUtil.generatePiratesGuestVIP();
			
			numGuests = 1;
			state.getCompany().getMyPiratesGuests().add(newGuest);
			specialGuestAmounttext.setText(""+numGuests);
			
			infoText3.setVisibility(View.VISIBLE);
			specialGuest.setVisibility(View.VISIBLE);
			
			// The room check is repeated because the VIP guest just added may have taken the last
			// free room.
			if (PiratesJailUtil.isRoomFree(state))
			{
				PiratesGuest newGuest2 = PiratesJailUtil.generatePiratesGuest();
				
				numGuests ++;
				state.getCompany().getMyPiratesGuests().add(newGuest2);
				specialGuestAmounttext.setText(""+numGuests);
			}
		}
		
		// bind listeners
		okView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//and bind dialog content to the dialog
		alertDialog.setView(dialogView);
		alertDialog.show();
		
		return(alertDialog);
	}
}
