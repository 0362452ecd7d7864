package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;

/**
 * Wood and grain production. A building level's effect gives a tenth of a unit: the workshops (2001, 2011) per
 * minute while idle, their tools (2002, 2012) per click.
 */
public class ProductionUtil {

    public static float getProductionRateWood(BuildingLevel level) {
        return level.getEffect() / 10f;
    }

    public static float getProductionRateGrain(BuildingLevel level) {
        return level.getEffect() / 10f;
    }

    /** Wood per minute. */
    public static float getIdleProductionRateWood(GameState state) {
        return getProductionRateWood(BuildingLevelProvider.getCurrentBuildingLevel(state, 2001));
    }

    /** Grain per minute. */
    public static float getIdleProductionRateGrain(GameState state) {
        return getProductionRateGrain(BuildingLevelProvider.getCurrentBuildingLevel(state, 2011));
    }

    /** Wood per click. */
    public static float getClickProductionRateWood(GameState state) {
        return getProductionRateWood(BuildingLevelProvider.getCurrentBuildingLevel(state, 2002));
    }

    /** Grain per click. */
    public static float getClickProductionRateGrain(GameState state) {
        return getProductionRateGrain(BuildingLevelProvider.getCurrentBuildingLevel(state, 2012));
    }
}
