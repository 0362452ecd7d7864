package de.norlefen.android.balticmerchants.utils;

import android.app.Application;
import android.content.Context;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.Warehouse;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;

/**
 * Prices are paid from the company (gold, diamonds) and the kontor (wood, stone, cloth, tar). The boolean of
 * payAmount, payBuilding and earnAmount plays the coin sound.
 */
public class CostsUtil {

    /** Seconds a gold repair needs per percent of damage and per 100 hitpoints of the ship type. */
    private static final int REPAIR_SECONDS_PER_PERCENT_AND_100_HP = 3;

    public static boolean canAfford(GameState state, int gold, int premium) {
        return state.getCompany().getMoneyPreciseFloat() >= gold && state.getCompany().getPremium() >= premium;
    }

    public static boolean canAffordBuilding(GameState state, BuildingLevel level) {
        Warehouse warehouse = state.getWarehouse();
        return canAfford(state, level.getCostsGold(), level.getCostsPremium())
                && warehouse.getWood() >= level.getCostsWood() && warehouse.getStone() >= level.getCostsStone();
    }

    public static boolean canAffordShip(GameState state, ShipType type) {
        Warehouse warehouse = state.getWarehouse();
        return canAfford(state, type.getCostsMoney(), type.getCostsPremium())
                && warehouse.getWood() >= type.getCostsWood() && warehouse.getTar() >= type.getCostsTar()
                && warehouse.getCloth() >= type.getCostsCloth();
    }

    public static void payAmount(GameState state, int gold, int premium, boolean playSound, Context context) {
        payAmount(state, gold, premium, 0, 0, 0, 0, playSound, context);
    }

    public static void payAmount(GameState state, int gold, int premium, int stone, int wood, int cloth, int tar,
                                 boolean playSound, Context context) {
        Company company = state.getCompany();
        company.setMoney(company.getMoneyPreciseFloat() - gold);
        company.setPremium(company.getPremium() - premium);
        Warehouse warehouse = state.getWarehouse();
        warehouse.removeAmountByProductUid(Products.STONE.uid, stone);
        warehouse.removeAmountByProductUid(Products.WOOD.uid, wood);
        warehouse.removeAmountByProductUid(Products.CLOTH.uid, cloth);
        warehouse.removeAmountByProductUid(Products.TAR.uid, tar);
        if (playSound) {
            playCoinSound(context);
        }
    }

    /**
     * Gold, diamonds, wood and stone of the level.
     */
    public static void payBuilding(GameState state, BuildingLevel level, boolean playSound, Context context) {
        payAmount(state, level.getCostsGold(), level.getCostsPremium(), level.getCostsStone(), level.getCostsWood(),
                0, 0, playSound, context);
    }

    public static void earnAmount(GameState state, int gold, int premium, boolean playSound, Context context) {
        Company company = state.getCompany();
        company.setMoney(company.getMoneyPreciseFloat() + gold);
        company.setPremium(company.getPremium() + premium);
        if (playSound) {
            playCoinSound(context);
        }
    }

    /**
     * The next delivery towards a building's wood or stone costs: a tenth of the costs (at least 1), never more
     * than is missing; 0 once all is delivered.
     */
    public static int getCostsBtnFactor(int costs, int delivered) {
        int missing = costs - delivered;
        if (missing <= 0) {
            return 0;
        }
        return Math.min(Math.max(1, costs / 10), missing);
    }

    public static void showTooExpensiveToast(Context context) {
        DialogUtil.showGeneralToast(context, R.string.common_this_is_too_expensive);
    }

    public static void showHarborFullToast(Context context) {
        DialogUtil.showGeneralToast(context, R.string.harbor_is_full);
    }

    /**
     * One gold coin per percent of damage and 20 hitpoints of the ship type, rounded up.
     */
    public static int getRepairCostsGold(Ship ship) {
        return (int) Math.ceil(getDamage(ship) * ship.getShipType().getHitpoints() / 20f);
    }

    /**
     * One diamond per 20 % of damage and 100 hitpoints of the ship type, rounded up.
     */
    public static int getRepairCostsPremium(Ship ship) {
        return (int) Math.ceil(getDamage(ship) * ship.getShipType().getHitpoints() / 2000f);
    }

    /**
     * The time a gold repair takes from the current state to 100 %. The repair runs at a steady rate, so this
     * also gives the rate the progress handler repairs at.
     */
    public static int getRepairTimeInSecondsCostsGold(Ship ship) {
        return (int) Math.ceil(getDamage(ship) * ship.getShipType().getHitpoints()
                * REPAIR_SECONDS_PER_PERCENT_AND_100_HP / 100f);
    }

    private static float getDamage(Ship ship) {
        return Math.max(0f, 100f - ship.getRepairState());
    }

    private static void playCoinSound(Context context) {
        SoundManager.getInstance((Application) context.getApplicationContext()).playSound(R.raw.sell);
    }
}
