package de.norlefen.android.balticmerchants.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.Warehouse;

@RunWith(RobolectricTestRunner.class)
public class CostsRulesTest {

    private static final Products[] GOODS = {Products.WOOD, Products.STONE, Products.TAR, Products.CLOTH};

    /**
     * A game holding gold, diamonds, wood, stone, tar and cloth exactly for a KRAWEEL and the level below, with
     * one unit less of the resource at shortIndex (-1: none short).
     */
    private static GameState stocked(int shortIndex) {
        int[] have = {30000, 10, 150, 30, 80, 80};
        if (shortIndex >= 0) {
            have[shortIndex]--;
        }
        GameState state = new GameState();
        state.getCompany().setMoney(have[0]);
        state.getCompany().setPremium(have[1]);
        for (int i = 0; i < GOODS.length; i++) {
            state.getWarehouse().addAmountByProductUid(GOODS[i], have[i + 2], state, false);
        }
        return state;
    }

    /**
     * canAfford, canAffordBuilding and canAffordShip refuse when any resource they need is one short; payAmount
     * takes exactly the costs, each from its own resource.
     */
    @Test
    public void costsAreRefusedWhenAnyResourceIsShortAndPaidExactly() {
        BuildingLevel level = new BuildingLevel();
        level.setCostsGold(30000);
        level.setCostsPremium(10);
        level.setCostsWood(150);
        level.setCostsStone(30);
        for (int shortIndex = -1; shortIndex < 6; shortIndex++) {
            GameState state = stocked(shortIndex);
            String what = "short: " + shortIndex;
            assertEquals(what, shortIndex != 0 && shortIndex != 1, CostsUtil.canAfford(state, 30000, 10));
            assertEquals(what, shortIndex < 0 || shortIndex > 3, CostsUtil.canAffordBuilding(state, level));
            assertEquals(what, shortIndex == -1 || shortIndex == 3, CostsUtil.canAffordShip(state, ShipType.KRAWEEL));
        }

        GameState state = stocked(-1);
        CostsUtil.payAmount(state, 29000, 9, 29, 149, 78, 77, false, null);
        Warehouse kontor = state.getWarehouse();
        assertEquals(1000, state.getCompany().getMoney());
        assertEquals(1, state.getCompany().getPremium());
        assertArrayEquals(new float[]{1, 1, 3, 2},
                new float[]{kontor.getWood(), kontor.getStone(), kontor.getTar(), kontor.getCloth()}, 0f);
    }

    /**
     * With the capacity limit the kontor stores only up to its building's effect (500 at level 1, 1000 at level 2)
     * and returns what did not fit; without it everything is stored.
     */
    @Test
    public void kontorStoresWithinItsCapacityAndReturnsTheRest() {
        GameState state = new GameState();
        Warehouse kontor = state.getWarehouse();
        kontor.addAmountByProductUid(Products.WOOD, 480, state, false);
        assertEquals(10f, kontor.addAmountByProductUid(Products.GRAIN, 30, state, true), 0f);
        assertEquals(5f, kontor.addAmountByProductUid(Products.GRAIN, 5, state, true), 0f);
        assertEquals(20f, kontor.getGrain(), 0f);
        state.getCompany().setKontorLevel(2);
        assertEquals(0f, kontor.addAmountByProductUid(Products.SALT, 500, state, true), 0f);
        assertEquals(100f, kontor.addAmountByProductUid(Products.SALT, 100, state, true), 0f);
        assertEquals(0f, kontor.addAmountByProductUid(Products.SALT, 100, state, false), 0f);
        assertEquals(600f, kontor.getAmountByProductUid(Products.SALT), 0f);
    }

    /**
     * A delivery towards an upgrade is a tenth of the costs (at least 1), never more than is missing, and 0 once
     * all is delivered.
     */
    @Test
    public void deliveryPortionsAreATenthOfTheCostsAndStopWhenDone() {
        assertEquals(12, CostsUtil.getCostsBtnFactor(125, 0));
        assertEquals(5, CostsUtil.getCostsBtnFactor(125, 120));
        assertEquals(1, CostsUtil.getCostsBtnFactor(5, 0));
        assertEquals(0, CostsUtil.getCostsBtnFactor(125, 125));
        assertEquals(0, CostsUtil.getCostsBtnFactor(0, 0));
        assertEquals(0, CostsUtil.getCostsBtnFactor(10, 12));
    }
}
