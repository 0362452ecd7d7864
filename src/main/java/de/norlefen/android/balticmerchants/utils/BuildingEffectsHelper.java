/*
 * Reads building limits from the effect of a building's current level: ship purchases are allowed
 * while the fleet is strictly smaller than that effect. The treasure hunter is ready once building
 * 7001 has no next level.
 */
package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.framework.persistence.GameState;

/**
 * What the buildings allow: fleet sizes from the harbors' effects, the treasure hunter once the adventurer
 * (7001) is fully built.
 */
public class BuildingEffectsHelper {

    public static boolean isTreasureHunterReady(GameState state) {
        return BuildingLevelProvider.getNextBuildingLevel(state, 7001) == null;
    }

    public static int getMaxMilitaryShips(GameState state) {
        return BuildingLevelProvider.getCurrentBuildingLevel(state, 9001).getEffect();
    }

    public static int getMaxPirateShips(GameState state) {
        return BuildingLevelProvider.getCurrentBuildingLevel(state, 10001).getEffect();
    }

    public static boolean canBuyMoreShips(GameState state) {
        // The trade fleet is capped by building 1001; with effect 3 and 3 ships, the result is
        // false.
        return state.getCompany().getMyShips().size() < BuildingLevelProvider.getCurrentBuildingLevel(state, 1001).getEffect();
    }

    public static boolean canBuyMoreMilitaryShips(GameState state) {
        return state.getCompany().getMyMilitaryShips().size() < getMaxMilitaryShips(state);
    }

    public static boolean canBuyMorePirateShips(GameState state) {
        return state.getCompany().getMyPirateShips().size() < getMaxPirateShips(state);
    }
}
