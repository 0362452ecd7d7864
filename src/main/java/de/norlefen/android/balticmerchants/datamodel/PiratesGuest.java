package de.norlefen.android.balticmerchants.datamodel;

import java.io.Serializable;

/**
 * A guest held in the pirate jail. Type 1 pays its ransom in diamonds, any other type in gold.
 */
public class PiratesGuest implements Serializable {

    private final int imgResId;
    private final int nameResId;
    private final int accommodationCosts;
    private final int type;

    public PiratesGuest(int imgResId, int nameResId, int accommodationCosts, int type) {
        this.imgResId = imgResId;
        this.nameResId = nameResId;
        this.accommodationCosts = accommodationCosts;
        this.type = type;
    }

    public int getImgResId() { return imgResId; }
    public int getNameResId() { return nameResId; }
    public int getAccommodationCosts() { return accommodationCosts; }
    public int getType() { return type; }
}
