/*
 * Checks game rules on a GameState without screens: whether the daily bonus was opened today
 * (LoginBonusUtil), rank thresholds (RankUtil), how CityView's message indicator compares the
 * newest message with the last message check, a full save and reload through GameStateHandler, and
 * TimeFormatter's countdown text. The bonus, rank and time tests build their own GameState or use
 * static helpers. The indicator and round-trip tests use the handler's current state for the
 * Robolectric application instead. Between saving and reading back, the round trip calls
 * PlayerServicesTest.newProcess() and then game() again.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import de.norlefen.android.balticmerchants.datamodel.PiratesGuest;
import de.norlefen.android.balticmerchants.datamodel.PlayerRank;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.utils.LoginBonusUtil;
import de.norlefen.android.balticmerchants.utils.MessageHandler;
import de.norlefen.android.balticmerchants.utils.RankUtil;
import de.norlefen.android.balticmerchants.utils.TimeFormatter;

/**
 * The rules the player jobs of the city rest on: daily bonus, ranks, message indicator, saving, time display.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesPlayerTest {

    /**
     * Creates a new handler on each call and returns the state that handler holds as current.
     * Changes made to the returned object are what the saving test later writes out.
     */
    private static GameState game() {
        return new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();
    }

    /**
     * The login bonus counts as opened only on the calendar day it was opened: yesterday's opening (even a
     * millisecond before midnight) or the same date a year ago makes it available again.
     */
    @Test
    public void loginBonusOncePerCalendarDay() {
        // A new GameState has no opening time recorded, so the bonus starts out unopened.
        GameState gs = new GameState();
        assertFalse(LoginBonusUtil.hasOpenedToday(gs));
        // Local midnight of today is the earliest instant that still counts as today.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        gs.getGameStateFlags().setLoginBonusOpenedTime(day.getTimeInMillis());
        assertTrue(LoginBonusUtil.hasOpenedToday(gs));
        // One millisecond before midnight is yesterday's last instant, so the bonus must count as
        // unopened again.
        gs.getGameStateFlags().setLoginBonusOpenedTime(day.getTimeInMillis() - 1);
        assertFalse(LoginBonusUtil.hasOpenedToday(gs));
        // The same date one year earlier, plus one millisecond, shows that the check compares the
        // year as well, not only the month and day.
        day.add(Calendar.YEAR, -1);
        gs.getGameStateFlags().setLoginBonusOpenedTime(day.getTimeInMillis() + 1);
        assertFalse(LoginBonusUtil.hasOpenedToday(gs));
        // The method is named with a capital S. It records the current moment, after which the
        // check turns true.
        LoginBonusUtil.SetOpenedToday(gs);
        assertTrue(LoginBonusUtil.hasOpenedToday(gs));
    }

    /**
     * A rank is reached at its threshold, not below; the top rank has no next rank (nextPoints <= 0).
     */
    @Test
    public void rankThresholds() {
        // Worked thresholds: 499 miles is still rank_trader_1 with 500 as its next target. Exactly
        // 500 moves to rank_trader_2, whose next target is 2000.
        GameState gs = new GameState();
        gs.getStatistics().setTotalMilesSailed(499);
        assertRank(R.string.rank_trader_1, 500, RankUtil.getCurrentRankTrader(gs));
        gs.getStatistics().setTotalMilesSailed(500);
        assertRank(R.string.rank_trader_2, 2000, RankUtil.getCurrentRankTrader(gs));
        gs.getStatistics().setTotalMilesSailed(39999);
        assertRank(R.string.rank_trader_5, 40000, RankUtil.getCurrentRankTrader(gs));
        // 40000 is the last threshold here, so rank_trader_6 has no further target and reports
        // nextPoints of zero or less.
        gs.getStatistics().setTotalMilesSailed(40000);
        assertTrue(RankUtil.getCurrentRankTrader(gs).getNextPoints() <= 0);
        assertEquals(R.string.rank_trader_6, RankUtil.getCurrentRankTrader(gs).getRankNameResId());
        // Military ranks read reputation points. At 14 the player is already in rank_military_2,
        // one short of that rank's next target of 15.
        gs.getStatistics().setReputationPoints(14);
        assertRank(R.string.rank_military_2, 15, RankUtil.getCurrentRankMilitary(gs));
        gs.getStatistics().setReputationPoints(100);
        assertTrue(RankUtil.getCurrentRankMilitary(gs).getNextPoints() <= 0);
        assertEquals(R.string.rank_military_5, RankUtil.getCurrentRankMilitary(gs).getRankNameResId());
        // Pirate ranks read pirate points. getCurrentPoints returns the 5 that were set,
        // unchanged.
        gs.getStatistics().setPiratePoints(5);
        assertRank(R.string.rank_pirate_2, 15, RankUtil.getCurrentRankPirate(gs));
        assertEquals(5, RankUtil.getCurrentRankPirate(gs).getCurrentPoints());
    }

    /**
     * Checks only the rank name resource and the next target. Current points are checked
     * separately where needed.
     */
    private static void assertRank(int nameRes, int nextPoints, PlayerRank rank) {
        assertEquals(nameRes, rank.getRankNameResId());
        assertEquals(nextPoints, rank.getNextPoints());
    }

    /**
     * CityView's indicator is on only while the newest message is later than the last message check.
     */
    @Test
    public void messageIndicatorFollowsLastMessageCheck() {
        // The activity is built first so the test can redraw it with an explicitly passed state
        // through drawDynamicCity.
        CityView city = Robolectric.buildActivity(CityView.class).setup().get();
        GameState gs = game();
        // All timestamps lie at least a minute in the past, so none of them is later than the
        // present moment.
        long t = System.currentTimeMillis() - 60000L;
        MessageHandler.addMessage(t - 5000, gs, 1001, "ship_kogge", "2", "300", "100");
        // A check time equal to the newest message's time keeps the indicator off, because
        // equality does not count as newer.
        gs.setLastMessageCheck(t - 5000);
        assertIndicator(city, gs, R.drawable.icon_menu_message_off);
        MessageHandler.addMessage(t, gs, 1001, "ship_kogge", "3", "200", "0");
        // The new message at t is 1 ms later than the check at t - 1, so the indicator turns on.
        // Moving the check to t turns it off again.
        gs.setLastMessageCheck(t - 1);
        assertIndicator(city, gs, R.drawable.icon_menu_message);
        gs.setLastMessageCheck(t);
        assertIndicator(city, gs, R.drawable.icon_menu_message_off);
    }

    /**
     * Redraws the city with the given state before reading the indicator, so the assertion sees
     * the state as it is now. imageRes is shared with StartAndCityTest.
     */
    private static void assertIndicator(CityView city, GameState gs, int drawable) {
        city.drawDynamicCity(gs);
        assertEquals(drawable, StartAndCityTest.imageRes(city, R.id.submenu_messageindicator));
    }

    /**
     * A whole game (fleets with cargo, weapons and journeys, guests, buildings, goods, messages, flags,
     * statistics) is saved and read back by a new process.
     */
    @Test
    public void gameWithShipsAndGoodsRoundTrips() throws Exception {
        GameState gs = game();
        // Uses the first trade ship already present in the current state, so index 0 must exist.
        Ship kogge = gs.getCompany().getMyShips().get(0);
        // Bay 1 rather than bay 0 is filled, so the test also checks that a bay keeps its position
        // in the cargo array.
        kogge.getCargoList()[1].setProductUid(Products.SALT.uid);
        kogge.getCargoList()[1].setAmount(30);
        kogge.setShipStatus(2);
        kogge.setDestination(5);
        kogge.setBuyOrder("7");
        kogge.setCalculatedDestinationETA(123456789L);
        Ship frigate = new Ship(ShipType.FRIGATE);
        frigate.setWeapon2(3);
        gs.getCompany().getMyMilitaryShips().add(frigate);
        gs.getCompany().getMyPirateShips().add(new Ship(ShipType.PIRATE_SLOOP));
        // Of the guest's constructor values, only the third (25) is checked after reloading,
        // through getAccommodationCosts.
        gs.getCompany().getMyPiratesGuests().add(new PiratesGuest(R.drawable.city_man_face, R.string.common_trader, 25, 2));
        gs.getCompany().getBuildingLevels().put("8001", 2);
        gs.getCompany().getUpgradeWoodProgress().put("1002_2", 40);
        gs.getCompany().setNumTreasureMaps(3);
        // The fractional 12.5 checks that warehouse amounts come back as floats and not rounded.
        gs.getWarehouse().addAmountByProductUid(Products.HONEY, 12.5f, gs, true);
        // The fifth parameter, "5", is the one checked after reloading.
        MessageHandler.addMessage(99L, gs, 6001, "400", "2", "0", "2", "5", "", "");
        gs.getGameStateFlags().setTreasureHuntStartTime(777L);
        gs.getStatistics().setPiratePoints(9);
        new GameStateHandler(RuntimeEnvironment.getApplication()).saveGameState(gs);

        PlayerServicesTest.newProcess();
        GameState loaded = game();
        Ship ship = loaded.getCompany().getMyShips().get(0);
        assertEquals(Products.SALT.uid, ship.getCargoList()[1].getProductUid());
        assertEquals(30, ship.getCargoList()[1].getAmount());
        assertEquals(2, ship.getShipStatus());
        assertEquals(5, ship.getDestination());
        assertEquals("7", ship.getBuyOrder());
        assertEquals(123456789L, ship.getCalculatedDestinationETA());
        assertEquals(3, loaded.getCompany().getMyMilitaryShips().get(0).getWeapon2());
        assertEquals(ShipType.PIRATE_SLOOP, loaded.getCompany().getMyPirateShips().get(0).getShipType());
        assertEquals(25, loaded.getCompany().getMyPiratesGuests().get(0).getAccommodationCosts());
        assertEquals(Integer.valueOf(2), loaded.getCompany().getBuildingLevels().get("8001"));
        assertEquals(Integer.valueOf(40), loaded.getCompany().getUpgradeWoodProgress().get("1002_2"));
        assertEquals(3, loaded.getCompany().getNumTreasureMaps());
        // A delta of 0 requires exact equality, which 12.5 can meet because it is exactly
        // representable as a float.
        assertEquals(12.5f, loaded.getWarehouse().getAmountByProductUid(Products.HONEY), 0f);
        assertEquals("5", loaded.getMessages().get(0).getParameters()[4]);
        assertEquals(777L, loaded.getGameStateFlags().getTreasureHuntStartTime());
        assertEquals(9, loaded.getStatistics().getPiratePoints());
    }

    /**
     * Countdowns: minutes:seconds below an hour, hours:minutes:seconds from an hour on, never negative.
     */
    @Test
    public void timeFormats() {
        // Input is in seconds. 3599 = 59·60 + 59 gives "59:59". At 3600 the hours field appears,
        // unpadded: "1:00:00". 100000 = 27·3600 + 46·60 + 40 gives "27:46:40", so hours are not
        // wrapped at a day. Negative input is clamped to "00:00".
        assertEquals("00:00", TimeFormatter.getTimeFormatted(0));
        assertEquals("00:59", TimeFormatter.getTimeFormatted(59));
        assertEquals("59:59", TimeFormatter.getTimeFormatted(3599));
        assertEquals("1:00:00", TimeFormatter.getTimeFormatted(3600));
        assertEquals("27:46:40", TimeFormatter.getTimeFormatted(100000));
        assertEquals("00:00", TimeFormatter.getTimeFormatted(-5));
    }
}
