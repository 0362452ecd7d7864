/*
 * Builds the ship screens' views in code. Each draw method first empties its container, so it can
 * be called again to redraw without stacking old rows, then fills it with boxes, images and texts
 * from the newBox, newImage and newText helpers. Sizes are given in dp and turned into pixels by
 * the screen's density. Clickable tiles get ShipView as their listener and a string tag
 * ("loadCargoBoayindex_<i>", "productUid_<uid>") that tells which tile was hit.
 */
package de.norlefen.android.balticmerchants.uiutils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.ShipView;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.ShipCargo;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.utils.TradeUtil;

import java.text.DecimalFormat;

/**
 * Draws the parts of ShipView (and the ship stats of ShipRepair, the bays of ShipList) that are built in code.
 */
public class ShipViewDrawer {

	/**
	 * Fills the container (a ViewGroup) with the ship's name, repair state, hitpoints, cargo bays and speed.
	 */
	public static void drawShipStats(Ship ship, View container, Context context) {
		// The container must be a ViewGroup, or the cast throws a ClassCastException.
		ViewGroup stats = (ViewGroup) container;
		stats.removeAllViews();
		ShipType type = ship.getShipType();
		// The name is looked up as a string resource named by type.getName(); if no such resource
		// exists, getIdentifier gives 0 and getString throws Resources.NotFoundException.
		TextView name = newText(context, context.getString(context.getResources().getIdentifier(type.getName(),
				"string", context.getPackageName())));
		name.setTypeface(Typeface.DEFAULT_BOLD);
		stats.addView(name);
		stats.addView(newText(context, context.getString(R.string.shiprepair_ship_status)
				+ new DecimalFormat("##0.0").format(ship.getRepairState()) + " %"));
		// Hitpoints are scaled by the repair state and rounded, e.g. 200 hitpoints at 75.5 % give
		// round(151.0) = 151, shown as "151/200".
		stats.addView(newText(context, context.getString(R.string.shipdealer_hitpoints) + ": "
				+ Math.round(type.getHitpoints() * (ship.getRepairState() / 100f)) + "/" + type.getHitpoints()));
		// military and pirate ships have no cargo bays
		if (type.getCargobays() > 0) {
			stats.addView(newText(context, context.getString(R.string.shipstats_cargobays) + type.getCargobays()
					+ " x " + type.getCargoBaySize()));
		}
		stats.addView(newText(context, type.getSpeed() + " kn"));
	}

	/**
	 * One view per cargo bay of ShipView's ship; a click opens the load dialog for that bay.
	 */
	public static void drawCargoBays(ShipView shipView, Context context, GameState gameState) {
		LinearLayout container = (LinearLayout) shipView.findViewById(R.id.shipview_cargobays_container);
		container.removeAllViews();
		ShipCargo[] bays = shipView.getCurrentShip().getCargoList();
		for (int i = 0; i < bays.length; i++) {
			View bay = newBayView(context, bays[i], 48);
			// The number after the underscore is the bay's index in getCargoList(), so the click
			// can be mapped back to that bay.
			bay.setTag("loadCargoBoayindex_" + i);
			bay.setOnClickListener(shipView);
			container.addView(bay);
		}
	}

	/**
	 * A tile per product with the town's price (none before a destination is chosen); selected products are marked.
	 */
	public static void drawBuyOrderView(Towns town, ShipView shipView, boolean displaysPreviousDestination) {
		LinearLayout container = (LinearLayout) shipView.findViewById(R.id.shipview_buyorder_container);
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);
		// A trailing comma is added so every uid can be checked as ",uid,"; checking the bare uid
		// would let uid 1 match inside 12.
		String marked = shipView.selectedGoods
				+ (displaysPreviousDestination ? shipView.getCurrentShip().getPrevBuyOrder() : "") + ",";
		LinearLayout row = null;
		for (Products product : Products.values()) {
			// A new row starts when there is none yet or the current one holds 4 tiles, so 10
			// products give rows of 4, 4 and 2.
			if (row == null || row.getChildCount() == 4) {
				row = new LinearLayout(shipView);
				container.addView(row);
			}
			LinearLayout tile = newBox(shipView, LinearLayout.VERTICAL);
			tile.addView(newImage(shipView, product.getImgResId(), 40));
			tile.addView(newText(shipView, town == null ? "" : "" + TradeUtil.getTownPrice(product.getUid(), town)));
			tile.setBackgroundResource(marked.contains("," + product.getUid() + ",") ? R.drawable.btn_selected
					: R.drawable.btn_unselected);
			tile.setTag("productUid_" + product.getUid());
			tile.setOnClickListener(shipView);
			// Width 0 with weight 1 splits each row equally among its tiles, so the 2 tiles of a
			// short last row each take half the width.
			row.addView(tile, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	/**
	 * Small views of each bay's product and amount for a row of ShipList.
	 */
	public static void drawCargoBaysForShipList(Context context, LinearLayout container, Ship ship) {
		container.removeAllViews();
		for (ShipCargo cargo : ship.getCargoList()) {
			container.addView(newBayView(context, cargo, 24));
		}
	}

	/**
	 * The product's image and amount, or the empty bay image.
	 */
	private static View newBayView(Context context, ShipCargo cargo, int imageDp) {
		LinearLayout bay = newBox(context, LinearLayout.VERTICAL);
		// A product uid with no matching product gives null, which shows the disabled bay image;
		// the amount is shown in both cases.
		Products product = Products.getByProductUid(cargo.getProductUid());
		bay.addView(newImage(context, product == null ? R.drawable.icon_cargobays_disabled : product.getImgResId(),
				imageDp));
		bay.addView(newText(context, "" + cargo.getAmount()));
		return bay;
	}

	/**
	 * Package-private, so KontorContentDrawer builds its rows with the same look.
	 */
	static LinearLayout newBox(Context context, int orientation) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(orientation);
		box.setGravity(Gravity.CENTER);
		int padding = dp(context, 4);
		box.setPadding(padding, padding, padding, padding);
		return box;
	}

	static ImageView newImage(Context context, int resId, int sizeDp) {
		ImageView image = new ImageView(context);
		image.setImageResource(resId);
		image.setLayoutParams(new LinearLayout.LayoutParams(dp(context, sizeDp), dp(context, sizeDp)));
		return image;
	}

	static TextView newText(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(context.getResources().getColor(R.color.browndarktext));
		return view;
	}

	/**
	 * The cast truncates: 4 dp at density 2.75 gives 11 px, and 32 dp at density 1.5 gives 48 px.
	 */
	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
