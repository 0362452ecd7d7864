package de.norlefen.android.balticmerchants.datamodel.constants;

import de.norlefen.android.balticmerchants.datamodel.PriceIndex;

/**
 * The towns a ship can sail to. LUEBECK is home. Distance in miles from Luebeck; the price index holds one
 * percentage per product, in product uid order (grain, wood, beer, stone, salt, tar, honey, fur, cloth, wine,
 * silver, pottery).
 */
public enum Towns {
    LUEBECK(1, 0, new PriceIndex(100, 110, 90, 110, 100, 110, 100, 110, 100, 110, 100, 100)),
    ROSTOCK(2, 60, new PriceIndex(80, 100, 120, 110, 90, 100, 110, 120, 110, 120, 110, 90)),
    WISMAR(3, 30, new PriceIndex(90, 90, 110, 100, 110, 120, 90, 110, 120, 110, 120, 80)),
    STRALSUND(4, 110, new PriceIndex(120, 80, 100, 90, 120, 90, 120, 100, 90, 130, 90, 110)),
    DANZIG(5, 250, new PriceIndex(70, 110, 130, 120, 130, 110, 80, 90, 130, 140, 120, 120)),
    RIGA(6, 450, new PriceIndex(130, 70, 120, 130, 80, 80, 130, 70, 140, 120, 130, 130)),
    REVAL(7, 500, new PriceIndex(140, 80, 140, 80, 140, 70, 140, 80, 120, 150, 80, 140)),
    VISBY(8, 300, new PriceIndex(110, 130, 80, 70, 110, 130, 70, 130, 80, 90, 140, 70)),
    STOCKHOLM(9, 400, new PriceIndex(150, 90, 150, 140, 70, 140, 150, 140, 150, 80, 70, 150));

    private final int townUid;
    private final int distance;
    private final PriceIndex priceIndex;

    Towns(int townUid, int distance, PriceIndex priceIndex) {
        this.townUid = townUid;
        this.distance = distance;
        this.priceIndex = priceIndex;
    }

    public int getTownUid() { return townUid; }
    public int getDistance() { return distance; }
    public PriceIndex getPriceIndex() { return priceIndex; }

    public String getName() {
        return "town_" + name().toLowerCase();
    }

    /**
     * Returns null for an unknown uid.
     */
    public static Towns getByTownUid(int townUid) {
        for (Towns town : values()) {
            if (town.townUid == townUid) {
                return town;
            }
        }
        return null;
    }
}
