package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.datamodel.constants.WeaponType;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;

public class ShipFightUtil {

    /**
     * The enemy of a battle type (as ShipFight derives it): 1 patrol, 2 escort, 3 pirate hunt meet pirates
     * (sloop, schooner, brig), 101 an unarmed trader (holk), 102 an escorted convoy (war kogge), 103 a fleet
     * (frigate); any other type a pirate sloop. Whole, every weapon slot armed.
     */
    public static Ship getEnemyShip(int battleType) {
        switch (battleType) {
            case 2:
                return armed(ShipType.PIRATE_SCHOONER, 1, 2, 1);
            case 3:
                return armed(ShipType.PIRATE_BRIG, 2, 1, 2, 3);
            case 101:
                return armed(ShipType.HOLK);
            case 102:
                return armed(ShipType.WAR_KOGGE, 1, 2);
            case 103:
                return armed(ShipType.FRIGATE, 2, 3, 2);
            default:
                return armed(ShipType.PIRATE_SLOOP, 1, 1);
        }
    }

    private static Ship armed(ShipType type, int... weaponUids) {
        Ship ship = new Ship(type);
        int[] slots = new int[4];
        System.arraycopy(weaponUids, 0, slots, 0, weaponUids.length);
        ship.setWeapon1(slots[0]);
        ship.setWeapon2(slots[1]);
        ship.setWeapon3(slots[2]);
        ship.setWeapon4(slots[3]);
        return ship;
    }

    /**
     * The sound of a weapon firing; nothing for an empty slot.
     */
    public static void playWeaponSound(WeaponType weapon, SoundManager soundManager) {
        if (weapon == WeaponType.CATAPULT) {
            soundManager.playSound(R.raw.lumber1);
        } else if (weapon == WeaponType.BALLISTE) {
            soundManager.playSound(R.raw.lumber2);
        } else if (weapon == WeaponType.BOMBARDE) {
            soundManager.playSound(R.raw.battle_start);
        }
    }
}
