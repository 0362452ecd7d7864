package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.KontorContentDrawer;
import de.norlefen.android.balticmerchants.uiutils.ShipViewDrawer;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

import java.text.DecimalFormat;

public class ShipView extends AppCompatActivity implements View.OnClickListener {

	SoundManager soundManager;
	AlertDialog alertDialog = null;

	/**
	 * 0 means no ship; drawCurrentShip closes the view for it.
	 */
	int shipUid = 0;
	/**
	 * 0 means no destination was chosen on this screen yet.
	 */
	int destinationTownUid = 0;

	// selected buy order
	public String selectedGoods = "";
	public int numSelectedGoods = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_view);

		GameState cGameState = new GameStateHandler(getApplication())
				.getCurrentGameState();

		// Ship
		shipUid = getIntent().getExtras().getInt("shipUid");
		drawCurrentShip(shipUid, cGameState);
		attachSellBtn(shipUid, cGameState);

		StatusbarUpdater.drawStatusbar(this);

        this.setupAdMob();
	}

	/**
	 * The Ad configuration
	 */
	private void setupAdMob() {
		// the shared instance
		AdMobHandler adHandler = AdMobHandler
				.getInstance(this.getApplicationContext());
		// actually display the ad
		adHandler.displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_shipView));
	}

	/**
	 * Draws ship without changing "the last drawn ship". Optionally used for
	 * activity restart / reloading current ship after loading some cargo.
	 * 
	 * @param shipUid
	 * @param gameState
	 */
	public void drawCurrentShip(int shipUid, GameState gameState) {
		// check if we got a valid ship uid
		if (shipUid == 0) {
			// finish() only schedules the close and does not leave this method. The lookup below
			// still runs, and its null check ends drawing.
			finish();
		}

		Ship ship = ShipHandler.getShipInstanceByShipUid(gameState, shipUid);
		// check if there's actually a ship, otherwise we're going to close this
		// view.
		if (ship == null) {
			finish();
			return;
		}

		// everything is fine with the uid and the ship, let's draw it.

		// draw immediate destination
		TextView destinationText = (TextView) findViewById(R.id.shipview_destinationText);
		// default
		String destinationString = getString(R.string.shipview_destination);
		// default;
		boolean displaysPreviousDestination = false;
		Towns selectedTownObject = null;
		// if there's a destination, use that
		if (destinationTownUid != 0) {
			selectedTownObject = Towns.getByTownUid(destinationTownUid);
			destinationString = getString(getResources().getIdentifier(
					selectedTownObject.getName(), "string", getPackageName()));
            destinationText.setTextColor(getResources().getColor(R.color.browndarktext));
        }

		// Display previous destination if we currently have no cargo onboard
		if (!ShipHandler.hasCargo(ship)
				&& ship.getPrevDestination() != 0) {
			selectedTownObject = Towns.getByTownUid(ship.getPrevDestination());
			destinationString = "("
					+ getString(getResources().getIdentifier(
							selectedTownObject.getName(), "string",
							getPackageName())) + ")";
            destinationText.setTextColor(getResources().getColor(R.color.darkgrey));

            displaysPreviousDestination = true;
		}

		destinationText.setText(destinationString);

		// Draw ship stats
		ShipViewDrawer.drawShipStats(ship,
				findViewById(R.id.shipview_shipstatscontainer),
				getApplicationContext());
		// draw cargoUi of drawn ship.
		drawCargoInterface(ship);
		// draw "what to buy"-panel
		ShipViewDrawer.drawBuyOrderView(selectedTownObject, this,
				displaysPreviousDestination);
	}

	/**
	 * Sets the tag with which the onClick handler opens the sell dialog.
	 * 
	 * @param shipUid
	 * @param gameState
	 */
	public void attachSellBtn(int shipUid, GameState gameState) {
		ImageView sellBtn = (ImageView) findViewById(R.id.shipview_sell_ship_btn);
		// onClick reads the uid back as the part after the first underscore. For example,
		// "showSellShipId_4" gives 4.
		sellBtn.setTag("showSellShipId_" + shipUid);
		sellBtn.setOnClickListener(this);
	}

	/**
	 * Draws all dynamicly created UI pertaining to the current ship, like the
	 * numbered images for the wares loaded onto the ship.
	 * 
	 * @param ship
	 */
	public void drawCargoInterface(Ship ship) {
		GameState cGameState = new GameStateHandler(getApplication())
				.getCurrentGameState();
		// we're keeping this simple
		ShipViewDrawer.drawCargoBays(this, getApplicationContext(), cGameState);
	}

	/**
	 * Return the actual current persisted ship object, not just a clone.
	 * 
	 * @return
	 */
	public Ship getCurrentShip() {
		GameState cGameState = new GameStateHandler(getApplication())
				.getCurrentGameState();
		return ShipHandler.getShipInstanceByShipUid(cGameState, shipUid);
	}

	public Ship getCurrentShipClone() {
		GameState gS = new GameStateHandler(getApplication())
				.getCurrentGameState();
		// The returned copy can be read without touching the game state. A missing ship makes this
		// throw NullPointerException.
		return ShipHandler.getShipInstanceByShipUid(gS, shipUid).clone();
	}

	/**
	 * Called when returning from the city list.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 101 is the request code used by selectDestination. A null result, as on cancel, skips
		// the reset but still redraws.
		if (requestCode == 101) {
			GameState cGameState = new GameStateHandler(getApplication())
					.getCurrentGameState();
			if (data != null
					&& data.getStringExtra("destinationCityUid") != null) {
				// Both extras arrive as strings. A non-numeric value makes parseInt throw
				// NumberFormatException.
				destinationTownUid = Integer.parseInt(data
						.getStringExtra("destinationCityUid"));
				// retrieve ship uid - basically redundant on this activity but
				// it's the correct way to do it so we'll keep it.
				shipUid = Integer.parseInt(data
						.getStringExtra("currentShipId"));
				Ship ship = ShipHandler.getShipInstanceByShipUid(cGameState,
						shipUid);

				// reset previous data
				ship.setPrevCargo(0);
				// reset the previous destination (thus making this the main
				// destination, not "just" a copy).
				ship.setPrevDestination(0);
				ship.setPrevBuyOrder("");
			}

			// redraw current ship
			drawCurrentShip(shipUid, cGameState);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void selectDestination(View v) {
		if (soundManager == null) {
			soundManager = SoundManager.getInstance(getApplication());
		}
		soundManager.playSound(R.raw.paper);
		Intent cityList = new Intent(this, CityList.class);
		cityList.putExtra("cityListMode", "select");
		// shipUid goes out as an int extra, but it comes back as the String extra "currentShipId".
		cityList.putExtra("shipUid", shipUid);
		startActivityForResult(cityList, 101);
	}

    /**
     * A large number of onClick-Events. Aren't separated by ID, but rather by
     * String tags.
     */
	@Override
	public void onClick(View v) {
		// Every clickable view routed here carries a String tag. Views without a tag are ignored.
		String tag = ((String) v.getTag());
		if (tag == null) {
			return;
		}
		// check if it's a product being selection
		if (tag.startsWith("productUid_")) {
			// retrieve current gameState
			GameState gS = new GameStateHandler(getApplication())
					.getCurrentGameState();

			// get Products ProductUid
			String productUid = tag.split("_")[1];
			// "toggle" displaying of the x and assign the product.
			if ((selectedGoods + ",").contains("," + productUid + ",")) {
				// deselect product
				selectedGoods = (selectedGoods + ",").replace("," + productUid + ",", ",");
				selectedGoods = selectedGoods.substring(0, selectedGoods.length() - 1);
				numSelectedGoods--;
			} else {
				// only select new product if we don't exceed the cargo limit
				if (numSelectedGoods < getCurrentShipClone().getCargoBays()) {
					selectedGoods = selectedGoods + "," + productUid;
					numSelectedGoods++;
				}
			}
			// reset previous Buy order (if we're manually selecting one we
			// don't want an old one kept)
			ShipHandler.getShipInstanceByShipUid(gS, shipUid).setPrevBuyOrder(
					"");

			// redraw ship
			drawCurrentShip(shipUid, gS);

		// check if it's the "load cargo" button
		} else if (tag.startsWith("loadCargoBoayindex_")) {
			// retrieve current gameState
			GameState gS = new GameStateHandler(getApplication())
					.getCurrentGameState();
			// parse the cargoBay-ID (position of bay); the value itself is not used
			Integer.parseInt(tag.split("_")[1]);
			// setup the dialog
			LayoutInflater inflater = LayoutInflater.from(this);
			View popupContent = inflater.inflate(R.layout.dialog_load_cargo,
					null);
			alertDialog = new AlertDialog.Builder(this).create();

			// only one interface element, we'll use this directly instead of
			// accessing the content view.
			LinearLayout cargoUiContainer = (LinearLayout) popupContent
					.findViewById(R.id.loadcargodialog_uicontainer);

			// draw the warehouse content
			KontorContentDrawer.drawKontorContent(getApplicationContext(),
					gS, cargoUiContainer, true, this, Towns.LUEBECK);

            TextView selectNothingBtn = (TextView) popupContent.findViewById(R.id.loadcargodialog_select_nothing);
            selectNothingBtn.setVisibility(View.VISIBLE);
            selectNothingBtn.setOnClickListener(this);
            // "loadNoCargo_" does not start with "loadCargo_", so onClick routes it to the unload
            // branch, not the load branch.
            selectNothingBtn.setTag("loadNoCargo_");

			alertDialog.setView(popupContent);
			alertDialog.show();

		// check if we're actually loading a product
		// (doesn't necessarily have to be the case, it could be nothing as well)
		} else if (tag.startsWith("loadCargo_")) {
			final int productUid = Integer.parseInt(tag.split("_")[1]);

			// only process any data and execute any actions if productUid is
			// non-zero, as the following code will use the product Uid for
			// anything.
			if (productUid > 0) {
				GameStateHandler gameStateHandler = new GameStateHandler(
						getApplication());
				GameState gS = gameStateHandler.getCurrentGameState();

				// load if possible
				ShipHandler.loadCargo(gS, shipUid, productUid, getApplicationContext());

				// redraw ship interface
				drawCurrentShip(shipUid, gS);
			}
			// alertDialog here is the load-cargo dialog from the loadCargoBoayindex_ branch. It is
			// dismissed even when productUid is not positive.
			alertDialog.dismiss();
		} else if (tag.startsWith("loadNoCargo")) {
			// retrieve current gameState
			GameState currentGameState = new GameStateHandler(getApplication())
					.getCurrentGameState();
			// This does actually just just unload the ship, basically
			ShipHandler.unloadShipToWarehouse(currentGameState, shipUid, getApplicationContext());
			// redraw
			drawCurrentShip(shipUid, currentGameState);

			alertDialog.dismiss();
		// check if we're actually selling this ship
		} else if (tag.startsWith("sellShipId_")) {
			// retrieve the shipUid from the tag.
			final int shipUidToSell = Integer.parseInt(tag.split("_")[1]);
			// persistant object retrieval
			GameState gS = new GameStateHandler(getApplication())
					.getCurrentGameState();
			Ship shipToSell = ShipHandler.getShipInstanceByShipUid(gS,
					shipUidToSell);

			// check if ship is carrying cargo, we can't do that.
			boolean selling = true;

			if (ShipHandler.hasCargo(shipToSell)) {
				selling = false;
				// alertDialog is the sell dialog opened by the showSellShipId_ branch. Its
				// feedback line shows the refusal and the dialog stays open.
				TextView msg = (TextView) alertDialog
						.findViewById(R.id.sellship_dialog_feedback_line);
				msg.setText(getString(R.string.shipview_must_unload_cargo_first));
				msg.setVisibility(View.VISIBLE);
			}

			if (selling) {
                // The price is read before dismissShip, while the ship still exists in the game
                // state.
                int usedShipPrice = ShipHandler.getUsedShipPrice(shipToSell);
                ShipHandler.dismissShip(gS, shipUidToSell);
				CostsUtil.earnAmount(gS, usedShipPrice, 0,
						true, getApplicationContext());
				// close shipView after selling a ship, nothing more to be done.
				finish();
			}
		} else if (tag.startsWith("showSellShipId_")) {
			// retrieve to-be-sold-ship uid from tag, and show the required
			// dialog
			final int shipUidToSell = Integer.parseInt(tag.split("_")[1]);

			LayoutInflater inflater = LayoutInflater.from(this);
			View popupContent = inflater
					.inflate(R.layout.dialog_sell_ship, null);
			alertDialog = new AlertDialog.Builder(this).create();

			// UI Elements
			ImageView cancelButton = (ImageView) popupContent
					.findViewById(R.id.sellship_dialog_cancel_btn);
			ImageView okButton = (ImageView) popupContent
					.findViewById(R.id.sellship_dialog_ok_btn);
			TextView priceField = (TextView) popupContent
					.findViewById(R.id.sellship_dialog_price);
			TextView feedbackTextView = (TextView) popupContent
					.findViewById(R.id.sellship_dialog_feedback_line);

			// persistence objects
			GameState cGameState = new GameStateHandler(getApplication())
					.getCurrentGameState();
			Ship shipToSell = ShipHandler.getShipInstanceByShipUid(cGameState,
					shipUidToSell);

			// price
			int shipSellingPrice = ShipHandler.getUsedShipPrice(shipToSell);
			// convert to right format
			DecimalFormat priceFormat = new DecimalFormat("#,##0");
			String shipSellingPriceForView = priceFormat
					.format(shipSellingPrice);

            // display it
            priceField.setText(shipSellingPriceForView);
            feedbackTextView.setVisibility(TextView.INVISIBLE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.cancel();
				}
			});

			// OK comes back to this onClick through the sellShipId_ tag. Cancel only closes the
			// dialog.
			okButton.setTag("sellShipId_" + shipUidToSell);
			okButton.setOnClickListener(this);

			alertDialog.setView(popupContent);
			alertDialog.show();
		}
	}

	/**
	 * Directly unloads the cargo on the current ship
	 * @param v
	 */
	public void unloadShip(View v) {
		GameState currentGameState = new GameStateHandler(getApplication())
				.getCurrentGameState();
		if (shipUid != 0) {
			ShipHandler.unloadShipToWarehouse(currentGameState, shipUid, getApplicationContext());
			drawCurrentShip(shipUid, currentGameState);
		}
	}

	@Override
	protected void onRestart() {
		((TextView) findViewById(R.id.shipview_feedback))
				.setVisibility(TextView.INVISIBLE);
		super.onRestart();
	}

	@Override
	protected void onResume() {

		// The status bar is redrawn on return because other screens may have changed the game
		// state.
		StatusbarUpdater.drawStatusbar(this);

		super.onResume();
	}

    /**
     * Initiates the sailing of the current ship.
     * @param v unused view, thanks onClick.
     */
	public void startSailing(View v) {
		TextView feedbackField = (TextView) findViewById(R.id.shipview_feedback);
		// load persistence objects
		GameState cGameState = new GameStateHandler(getApplication())
				.getCurrentGameState();
		Ship cShip = ShipHandler.getShipInstanceByShipUid(cGameState, shipUid);
		// Set current Ship and destination as default overwritten in case of
		// repeated order
		int immediateDestination = (destinationTownUid == 0) ? cShip.getPrevDestination()
				: destinationTownUid;
		// Special case of repeating last order.
		int currentNumSelectedGoods = 0;
		String currentselectedGoods = selectedGoods;
		// Repeat-order case. With nothing selected, a previous buy order containing a comma counts
		// as one selection, so the "no goods" check passes.
		if (numSelectedGoods != 0) {
			currentNumSelectedGoods = numSelectedGoods;
			currentselectedGoods = selectedGoods;
		} else if (numSelectedGoods == 0) {
			if (cShip.getPrevBuyOrder() != null
					&& cShip.getPrevBuyOrder().indexOf(",") > -1) {
				currentNumSelectedGoods = 1;
				currentselectedGoods = cShip.getPrevBuyOrder();
			}
		}

		boolean hasCargo = ShipHandler.hasCargo(getCurrentShipClone());

		// special case "repeat order" can start without buying anything

		// Check if cargo is already loaded.
		if (!hasCargo
				&& cShip.getPrevCargo() != 0) {
			// if previous cargo is nonempty and still in the warehouse, then
			// we have cargo.
			if (cGameState.getWarehouse().getAmountByProductUid(
					cShip.getPrevCargo()) > 0) {
				hasCargo = true;
			}
		}

		// The checks run in this order, so only the first failing reason is shown: no destination,
		// then no goods or cargo, then repair status 1.
		if (immediateDestination == 0) {
			feedbackField
					.setText("Wohin sollen wir segeln? Wähle ein Ziel.");
			feedbackField.setVisibility(TextView.VISIBLE);
		} else if (currentNumSelectedGoods == 0 && !hasCargo) {
			feedbackField
					.setText("Ohne Waren und Kaufauftrag segeln wir nicht.");
			feedbackField.setVisibility(TextView.VISIBLE);
		} else if (ShipHandler.getShipInstanceByShipUid(cGameState, shipUid)
				.getShipStatus() == 1) {

			feedbackField.setText("Schiff wird noch repariert.");
			feedbackField.setVisibility(TextView.VISIBLE);
		} else {
			// start the journey.
			boolean startSuccessful = ShipHandler.startJourney(cGameState,
					shipUid, immediateDestination, currentselectedGoods, getApplicationContext());
			// The activity closes whether or not the journey started. The bell plays only on
			// success.
			if (startSuccessful) {
				if (soundManager == null) {
					soundManager = SoundManager.getInstance(getApplication());
				}
				soundManager.playSound(R.raw.shipbell);
			}
			// and close this activity, so we have one less activity to bother
			// about returning to.
			finish();
		}
	}

	@Override
	protected void onPause() {
		GameStateHandler gSH = new GameStateHandler(getApplication());
		// Changes made on this screen reach storage only through this save.
		gSH.saveGameState(gSH.getCurrentGameState());

		super.onPause();
	}
}
