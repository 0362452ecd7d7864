package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;

public class TradeUtil {

    /**
     * The product's base price times the town's price index in percent, rounded down.
     */
    public static int getTownPrice(int productUid, Towns town) {
        return Products.getByProductUid(productUid).getBasePrice()
                * town.getPriceIndex().getPriceIndexByProductUid(productUid) / 100;
    }

    /**
     * Cheap below an index of 95, expensive above 105, else normal.
     */
    public static int getPriceIndicatorImgResId(int priceIndex) {
        if (priceIndex < 95) {
            return R.drawable.price_indicator_low;
        } else if (priceIndex > 105) {
            return R.drawable.price_indicator_high;
        }
        return R.drawable.price_indicator_normal;
    }

    /**
     * All goods in the kontor, in whole units.
     */
    public static int getNumOfKontorGoods(GameState state) {
        return (int) state.getWarehouse().getTotalAmount();
    }
}
