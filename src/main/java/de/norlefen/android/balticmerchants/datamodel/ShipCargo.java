package de.norlefen.android.balticmerchants.datamodel;

import java.io.Serializable;

/**
 * The load of one cargo bay. Product uid 0 means an empty bay.
 */
public class ShipCargo implements Serializable {

    private int productUid;
    private int amount;

    public int getProductUid() { return productUid; }
    public void setProductUid(int productUid) { this.productUid = productUid; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
}
