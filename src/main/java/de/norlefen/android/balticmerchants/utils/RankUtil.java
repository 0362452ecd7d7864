/*
 * Turns one of three statistics counters from the game state into a PlayerRank. Each public getter
 * picks its counter, its threshold and name tables and its icon, and passes them to one shared
 * scan. That scan needs a ladder's two tables to have the same length and its thresholds to rise
 * from 0.
 */
package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.PlayerRank;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;

/**
 * Ranks by points: the trader's trade points are the miles sailed, the military rank counts reputation points,
 * the pirate rank pirate points. The next rank's points are 0 at the top rank.
 */
public class RankUtil {

    /**
     * Index i holds the lowest mileage of trader rank i and pairs with TRADER_NAMES[i].
     */
    private static final int[] TRADER_POINTS = {0, 500, 2000, 6000, 15000, 40000};
    private static final int[] TRADER_NAMES = {R.string.rank_trader_1, R.string.rank_trader_2,
            R.string.rank_trader_3, R.string.rank_trader_4, R.string.rank_trader_5, R.string.rank_trader_6};

    private static final int[] MILITARY_POINTS = {0, 5, 15, 40, 100};
    private static final int[] MILITARY_NAMES = {R.string.rank_military_1, R.string.rank_military_2,
            R.string.rank_military_3, R.string.rank_military_4, R.string.rank_military_5};

    private static final int[] PIRATE_POINTS = {0, 5, 15, 40, 100};
    private static final int[] PIRATE_NAMES = {R.string.rank_pirate_1, R.string.rank_pirate_2,
            R.string.rank_pirate_3, R.string.rank_pirate_4, R.string.rank_pirate_5};

    public static PlayerRank getCurrentRankTrader(GameState state) {
        return getRank(state.getStatistics().getTotalMilesSailed(), TRADER_POINTS, TRADER_NAMES, R.drawable.city_man_face);
    }

    public static PlayerRank getCurrentRankMilitary(GameState state) {
        return getRank(state.getStatistics().getReputationPoints(), MILITARY_POINTS, MILITARY_NAMES, R.drawable.icon_reputation);
    }

    public static PlayerRank getCurrentRankPirate(GameState state) {
        return getRank(state.getStatistics().getPiratePoints(), PIRATE_POINTS, PIRATE_NAMES, R.drawable.city_man_pirate_face);
    }

    private static PlayerRank getRank(int points, int[] thresholds, int[] names, int imgResId) {
        int rank = 0;
        // Climbs while the next threshold is reached; 600 miles passes 500 but not 2000, so the
        // index stops at 1. A negative count stays at index 0.
        while (rank + 1 < thresholds.length && points >= thresholds[rank + 1]) {
            rank++;
        }
        // Reads past the last threshold only when one exists; 7 military points give index 1 and a
        // next value of 15.
        int nextPoints = rank + 1 < thresholds.length ? thresholds[rank + 1] : 0;
        return new PlayerRank(points, nextPoints, names[rank], imgResId);
    }
}
