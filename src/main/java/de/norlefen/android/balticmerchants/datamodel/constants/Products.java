/*
 * Products lists the twelve goods, each with a uid from 1 to 12, a drawable and a base price.
 * Because the uids run without gaps from 1, Warehouse and PriceIndex can store one value per
 * product in an array indexed by uid, leaving slot 0 unused. getName derives a resource name from
 * the constant's name, and getByProductUid finds a product by a linear scan.
 */
package de.norlefen.android.balticmerchants.datamodel.constants;

import de.norlefen.android.balticmerchants.R;

/**
 * The goods of the game. getName() is the name of the product's string resource.
 */
public enum Products {
    GRAIN(1, R.drawable.product_grain, 10),
    WOOD(2, R.drawable.product_wood, 12),
    BEER(3, R.drawable.product_beer, 20),
    STONE(4, R.drawable.product_stone, 15),
    SALT(5, R.drawable.product_salt, 25),
    TAR(6, R.drawable.product_tar, 30),
    HONEY(7, R.drawable.product_honey, 35),
    FUR(8, R.drawable.product_fur, 60),
    CLOTH(9, R.drawable.product_cloth, 45),
    WINE(10, R.drawable.product_wine, 70),
    SILVER(11, R.drawable.product_silver, 120),
    POTTERY(12, R.drawable.product_pottery, 40);

    public final int uid;
    private final int imgResId;
    private final int basePrice;

    Products(int uid, int imgResId, int basePrice) {
        this.uid = uid;
        this.imgResId = imgResId;
        this.basePrice = basePrice;
    }

    public int getUid() { return uid; }
    public int getImgResId() { return imgResId; }
    public int getBasePrice() { return basePrice; }

    public String getName() {
        // GRAIN gives "prod_grain", so renaming a constant changes which string resource it maps
        // to.
        return "prod_" + name().toLowerCase();
    }

    /**
     * Returns null for an unknown uid.
     */
    public static Products getByProductUid(int uid) {
        // Uid 0, the empty bay of ShipCargo, matches no product, so null comes back and callers
        // must check for it.
        for (Products product : values()) {
            if (product.uid == uid) {
                return product;
            }
        }
        return null;
    }
}
