/*
 * ShipType defines nine ship types, three in each category: trade, military and pirate. Each row
 * gives cargo bays and bay size, speed, hitpoints, weapon slots, category, and a build cost in
 * gold, diamonds, wood, tar and cloth. Ship reads its bay count and starting hitpoints from here.
 * The static helpers find a type by its own uid or collect all types of one category.
 */
package de.norlefen.android.balticmerchants.datamodel.constants;

import de.norlefen.android.balticmerchants.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ship types. Category 0 = trade, 1 = military, 2 = pirate. getName() is the name of the type's string resource.
 */
public enum ShipType {
    //   uid, image, cargobays, bay size, speed, hitpoints, weapon slots, category, gold, diamonds, wood, tar, cloth
    KOGGE(1, R.drawable.ship_kogge, 2, 50, 5, 100, 0, 0, 1000, 0, 20, 10, 10),
    /**
     * The uids are 1 to 3 for trade, 101 to 103 for military and 201 to 203 for pirate ships.
     * getByShipTypeUid matches on this uid and not on the enum ordinal.
     */
    HOLK(2, R.drawable.ship_holk, 3, 80, 6, 150, 0, 0, 8000, 0, 60, 30, 30),
    KRAWEEL(3, R.drawable.ship_kraweel, 4, 120, 8, 200, 0, 0, 30000, 10, 150, 80, 80),
    /**
     * Military and pirate rows have 0 bays and 0 bay size, so a Ship of these types carries no
     * cargo. Trade rows have 0 weapon slots.
     */
    WAR_KOGGE(101, R.drawable.ship_war_kogge, 0, 0, 6, 200, 2, 1, 5000, 0, 50, 20, 20),
    FRIGATE(102, R.drawable.ship_frigate, 0, 0, 7, 350, 3, 1, 20000, 5, 120, 60, 60),
    GALLEON(103, R.drawable.ship_galleon, 0, 0, 5, 600, 4, 1, 60000, 20, 300, 150, 150),
    PIRATE_SLOOP(201, R.drawable.ship_pirate_sloop, 0, 0, 8, 150, 2, 2, 3000, 0, 40, 20, 20),
    PIRATE_SCHOONER(202, R.drawable.ship_pirate_schooner, 0, 0, 9, 250, 3, 2, 15000, 5, 100, 50, 50),
    PIRATE_BRIG(203, R.drawable.ship_pirate_brig, 0, 0, 7, 450, 4, 2, 50000, 15, 250, 120, 120);

    private final int shipTypeUid;
    private final int imgResId;
    private final int cargobays;
    private final int cargoBaySize;
    private final int speed;
    private final int hitpoints;
    private final int weaponSlots;
    /**
     * Category 0, 1 or 2; getByCategory filters on this value.
     */
    private final int shipCategory;
    private final int costsMoney;
    /**
     * Diamonds, the fourth cost column: KOGGE, HOLK, WAR_KOGGE and PIRATE_SLOOP need 0, and
     * GALLEON needs the most at 20.
     */
    private final int costsPremium;
    private final int costsWood;
    private final int costsTar;
    private final int costsCloth;

    /**
     * The argument order must follow the column comment above the constants. Every argument is an
     * int, so two swapped columns would still compile.
     */
    ShipType(int shipTypeUid, int imgResId, int cargobays, int cargoBaySize, int speed, int hitpoints,
             int weaponSlots, int shipCategory, int costsMoney, int costsPremium, int costsWood, int costsTar,
             int costsCloth) {
        this.shipTypeUid = shipTypeUid;
        this.imgResId = imgResId;
        this.cargobays = cargobays;
        this.cargoBaySize = cargoBaySize;
        this.speed = speed;
        this.hitpoints = hitpoints;
        this.weaponSlots = weaponSlots;
        this.shipCategory = shipCategory;
        this.costsMoney = costsMoney;
        this.costsPremium = costsPremium;
        this.costsWood = costsWood;
        this.costsTar = costsTar;
        this.costsCloth = costsCloth;
    }

    public int getShipTypeUid() { return shipTypeUid; }
    public int getImgResId() { return imgResId; }
    public int getCargobays() { return cargobays; }
    public int getCargoBaySize() { return cargoBaySize; }
    public int getSpeed() { return speed; }
    public int getHitpoints() { return hitpoints; }
    public int getWeaponSlots() { return weaponSlots; }
    public int getShipCategory() { return shipCategory; }
    public int getCostsMoney() { return costsMoney; }
    public int getCostsPremium() { return costsPremium; }
    public int getCostsWood() { return costsWood; }
    public int getCostsTar() { return costsTar; }
    public int getCostsCloth() { return costsCloth; }

    public String getName() {
        // WAR_KOGGE gives "ship_war_kogge".
        return "ship_" + name().toLowerCase();
    }

    /**
     * Returns null for an unknown uid.
     */
    public static ShipType getByShipTypeUid(int shipTypeUid) {
        for (ShipType shipType : values()) {
            if (shipType.shipTypeUid == shipTypeUid) {
                return shipType;
            }
        }
        return null;
    }

    public static List<ShipType> getTradeShips() {
        return getByCategory(0);
    }

    public static List<ShipType> getMilitaryShips() {
        return getByCategory(1);
    }

    public static List<ShipType> getPirateShips() {
        return getByCategory(2);
    }

    /**
     * Builds a new list on every call, in declaration order, so callers can change it without
     * touching the enum. getByCategory(1) gives [WAR_KOGGE, FRIGATE, GALLEON], and a category that
     * no type has gives an empty list.
     */
    private static List<ShipType> getByCategory(int shipCategory) {
        List<ShipType> ships = new ArrayList<ShipType>();
        for (ShipType shipType : values()) {
            if (shipType.shipCategory == shipCategory) {
                ships.add(shipType);
            }
        }
        return ships;
    }
}
