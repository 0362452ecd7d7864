package de.norlefen.android.balticmerchants.datamodel;

/**
 * A town's price level per product in percent of the product's base price (100 = normal).
 */
public class PriceIndex {

    private final int[] indexByProductUid;

    public PriceIndex(int... indexInProductUidOrder) {
        indexByProductUid = new int[indexInProductUidOrder.length + 1];
        System.arraycopy(indexInProductUidOrder, 0, indexByProductUid, 1, indexInProductUidOrder.length);
    }

    public int getPriceIndexByProductUid(int productUid) {
        return indexByProductUid[productUid];
    }
}
