package de.norlefen.android.balticmerchants.uiutils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.utils.TradeUtil;

/**
 * Lists the goods in the kontor (KontorView, and ShipView's load dialog in select mode).
 */
public class KontorContentDrawer {

	/**
	 * A row per product in stock: image, name, amount and the price at the town. In select mode a click on a row
	 * goes to the listener with the tag loadCargo_<productUid>.
	 */
	public static void drawKontorContent(Context context, GameState gameState, LinearLayout layout,
			boolean selectMode, View.OnClickListener listener, Towns town) {
		layout.removeAllViews();
		for (Products product : Products.values()) {
			int amount = (int) gameState.getWarehouse().getAmountByProductUid(product);
			if (amount > 0) {
				LinearLayout row = ShipViewDrawer.newBox(context, LinearLayout.HORIZONTAL);
				row.addView(ShipViewDrawer.newImage(context, product.getImgResId(), 32));
				TextView name = ShipViewDrawer.newText(context, context.getString(context.getResources()
						.getIdentifier(product.getName(), "string", context.getPackageName())));
				row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				row.addView(ShipViewDrawer.newText(context, amount + "   "));
				row.addView(ShipViewDrawer.newImage(context, R.drawable.icon_coin, 16));
				row.addView(ShipViewDrawer.newText(context, "" + TradeUtil.getTownPrice(product.getUid(), town)));
				if (selectMode) {
					row.setBackgroundResource(R.drawable.btn_unselected);
					row.setTag("loadCargo_" + product.getUid());
					row.setOnClickListener(listener);
				}
				layout.addView(row);
			}
		}
	}
}
