/*
 * WeaponType defines four weapon kinds. Each has a ready icon, a loading icon, fire power, hit
 * chance, reload time and a price in gold and diamonds. NONE has uid 0, all its numbers are 0, and
 * it uses the same image for both icons. getWeaponTypeByWeaponTypeUid finds a weapon by a linear
 * scan over the uids.
 */
package de.norlefen.android.balticmerchants.datamodel.constants;

import de.norlefen.android.balticmerchants.R;

/**
 * Ship weapons. NONE (uid 0) is the empty slot. Hit chance in percent, reload time in ms.
 */
public enum WeaponType {
    NONE(0, R.drawable.icon_ship_weapon_none, R.drawable.icon_ship_weapon_none, 0, 0, 0, 0, 0),
    /**
     * CATAPULT deals 10 power at a 60 % hit chance, reloads in 3000 ms and costs 800 gold.
     * BOMBARDE triples that power but hits only 50 % of the time, reloads in 6000 ms, and is the
     * only weapon that costs diamonds (5).
     */
    CATAPULT(1, R.drawable.icon_ship_weapon_ready_catapult, R.drawable.icon_ship_weapon_loading_catapult, 10, 60, 3000, 800, 0),
    BALLISTE(2, R.drawable.icon_ship_weapon_ready_balliste, R.drawable.icon_ship_weapon_loading_balliste, 16, 70, 4000, 2500, 0),
    BOMBARDE(3, R.drawable.icon_ship_weapon_ready_bombard, R.drawable.icon_ship_weapon_loading_bombard, 30, 50, 6000, 6000, 5);

    private final int weaponUid;
    private final int imgResId;
    /**
     * The second drawable; in the table these are the loading variants of the icons.
     */
    private final int actionImgResId;
    private final int firePower;
    private final int hitChance;
    private final int reloadMs;
    private final int costsMoney;
    private final int costsPremium;

    WeaponType(int weaponUid, int imgResId, int actionImgResId, int firePower, int hitChance, int reloadMs,
               int costsMoney, int costsPremium) {
        this.weaponUid = weaponUid;
        this.imgResId = imgResId;
        this.actionImgResId = actionImgResId;
        this.firePower = firePower;
        this.hitChance = hitChance;
        this.reloadMs = reloadMs;
        this.costsMoney = costsMoney;
        this.costsPremium = costsPremium;
    }

    public int getWeaponUid() { return weaponUid; }
    public int getImgResId() { return imgResId; }
    public int getActionImgResId() { return actionImgResId; }
    public int getFirePower() { return firePower; }
    public int getHitChance() { return hitChance; }
    public int getReloadMs() { return reloadMs; }
    public int getCostsMoney() { return costsMoney; }
    public int getCostsPremium() { return costsPremium; }

    /**
     * Returns null for an unknown uid.
     */
    public static WeaponType getWeaponTypeByWeaponTypeUid(int weaponUid) {
        // Uid 0 returns NONE and not null, so the value of an empty slot maps to a real constant.
        for (WeaponType weaponType : values()) {
            if (weaponType.weaponUid == weaponUid) {
                return weaponType;
            }
        }
        return null;
    }
}
