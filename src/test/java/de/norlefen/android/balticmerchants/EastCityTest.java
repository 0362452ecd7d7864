/*
 * Robolectric tests that drive CityViewEast, TreasureHunt and HarborMilitary by clicking their
 * views and then check the shared GameState and the widgets. Each test seeds gold, goods,
 * statistics or flags on the state object first and then builds the activity. The helpers read the
 * latest dialog, advance the main looper or pop the next started intent, so each must come after
 * the click that opens that dialog or activity. tap is static and package-visible because
 * FleetTest reuses it.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;

@RunWith(RobolectricTestRunner.class)
public class EastCityTest {

    /**
     * Clicks in the activities are checked by reading this object afterwards, so the tests rely on
     * the screens working on the same state the handler returns.
     */
    private final GameState gs = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();

    /**
     * findViewById gives null for an id that is not in the dialog, which ends in a
     * NullPointerException here.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock on by one second and runs every posted task that falls due, so
     * that the screens' own update handlers run.
     */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** In the open upgrade dialog: delivers wood and stone until all is there, then builds. */
    static void deliverAndBuild() {
        // Needs the upgrade dialog to be the one opened last, because it acts on
        // ShadowDialog.getLatestDialog().
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.btn_deliver_wood, R.id.btn_deliver_stone}) {
            // A delivery button is clicked until it loses its click listener. The cap of 20 keeps
            // a button that never loses it from looping forever. Wood is delivered before stone.
            for (int i = 0; i < 20 && d.findViewById(id).hasOnClickListeners(); i++) {
                d.findViewById(id).performClick();
            }
        }
        d.findViewById(R.id.upgradedialog_build_btn).performClick();
    }

    /**
     * The next started intent is taken from the shadow's queue; if no activity was started, it is
     * null and this throws.
     */
    static String nextActivity(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Adds the goods with the warehouse's own call, passing the same false flag that ShipHandler
     * uses, but replaces the gold outright.
     */
    private void stock(int wood, int stone, int gold) {
        gs.getWarehouse().addAmountByProductUid(Products.WOOD, wood, gs, false);
        gs.getWarehouse().addAmountByProductUid(Products.STONE, stone, gs, false);
        gs.getCompany().setMoney(gold);
    }

    /** Job 16: town hall and watchtower built by deliveries, then their rank dialogs. */
    @Test
    public void townhallAndWatchtower() {
        stock(1900, 660, 20000);
        // 600 miles lies between the trader thresholds 500 and 2000, so the town hall should show
        // rank 2 with 2000 as the next goal.
        gs.getStatistics().setTotalMilesSailed(600);
        // 7 reputation lies between the military thresholds 5 and 15, so the watchtower should
        // show rank 2 with 15 as the next goal.
        gs.getStatistics().setReputationPoints(7);
        CityViewEast a = Robolectric.buildActivity(CityViewEast.class).setup().get();
        a.findViewById(R.id.screen2_townhall).performClick();
        deliverAndBuild();
        a.findViewById(R.id.screen2_watchtower).performClick();
        deliverAndBuild();
        assertEquals(1, BuildingLevelProvider.getCurrentBuildingLevelInt(gs, 8001));
        assertEquals(1, BuildingLevelProvider.getCurrentBuildingLevelInt(gs, 8002));
        assertEquals(5000, gs.getCompany().getMoney());
        assertEquals(0f, gs.getWarehouse().getWood() + gs.getWarehouse().getStone(), 0f);
        // The town hall image changes only after the view's update tick has run.
        tick();
        assertEquals(R.drawable.building_townhall_1, shadowOf(((ImageView) a.findViewById(R.id.screen2_townhall))
                .getDrawable()).getCreatedFromResId());

        // Once built, the town hall opens its rank dialog instead of the upgrade dialog.
        a.findViewById(R.id.screen2_townhall).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rank_trader_2), text(d, R.id.townhall_current_rank));
        assertEquals("600", text(d, R.id.townhall_current_points));
        assertTrue(text(d, R.id.townhall_next_rank_text).contains("2000"));
        a.findViewById(R.id.screen2_watchtower).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rank_military_2), text(d, R.id.watchtower_current_rank));
        assertTrue(text(d, R.id.watchtower_next_rank_text).contains("15"));
    }

    /** Job 17: adventurer bought level by level, hunt started with a map, countdown, found; then with 7 diamonds. */
    @Test
    public void adventurerAndTreasureHunt() {
        gs.getCompany().setMoney(16600);
        CityViewEast a = Robolectric.buildActivity(CityViewEast.class).setup().get();
        View adventurer = a.findViewById(R.id.townscreen_adventurer);
        for (int level = 1; level <= 6; level++) {
            adventurer.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.citybuilder_dialog_buybtn).performClick();
            assertEquals(level, gs.getCompany().getAdventurerLevel());
        }
        assertEquals(100, gs.getCompany().getMoney());
        assertEquals(3, gs.getCompany().getNumTreasureMaps());

        adventurer.performClick();
        // Starting a hunt uses one map (3 becomes 2) and records a start time that is not 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.treasurehunt_dialog_start_treasurehunt_btn).performClick();
        assertEquals(2, gs.getCompany().getNumTreasureMaps());
        assertNotEquals(0, gs.getGameStateFlags().getTreasureHuntStartTime());
        adventurer.performClick();
        assertEquals(a.getString(R.string.treasurehunt_already_started),
                text(ShadowDialog.getLatestDialog(), R.id.hint_dialog_text));

        // Moving the start time ten minutes back should leave about twenty minutes on the
        // countdown. The pattern also accepts 19:5x because seconds pass while the test runs.
        gs.getGameStateFlags().setTreasureHuntStartTime(System.currentTimeMillis() - 10 * 60000L);
        tick();
        TextView timer = a.findViewById(R.id.cityvieweast_treasure_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("19:5\\d|20:00"));
        // Thirty-one minutes is past the countdown, so the next tick marks the treasure as found,
        // and clicking the adventurer then opens TreasureHunt.
        gs.getGameStateFlags().setTreasureHuntStartTime(System.currentTimeMillis() - 31 * 60000L);
        tick();
        assertTrue(gs.getGameStateFlags().isFoundTreasure());
        adventurer.performClick();
        assertEquals(TreasureHunt.class.getName(), nextActivity(a));

        // Back from the hunt without maps: the start costs 7 diamonds.
        gs.getCompany().setNumTreasureMaps(0);
        gs.getGameStateFlags().setFoundTreasure(false);
        gs.getGameStateFlags().setTreasureHuntStartTime(0);
        // With no maps left, starting takes diamonds instead: the premium ends at 3, 7 below the
        // 10 that these tests assume a fresh state holds.
        adventurer.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.treasurehunt_dialog_start_treasurehunt_btn).performClick();
        assertEquals(3, gs.getCompany().getPremium());
        assertNotEquals(0, gs.getGameStateFlags().getTreasureHuntStartTime());
    }

    /** Job 18: three searches among the seven spots credit their rewards; a fourth is refused. */
    @Test
    public void treasureHunt() {
        gs.getGameStateFlags().setFoundTreasure(true);
        gs.getGameStateFlags().setTreasureHuntStartTime(1);
        TreasureHunt a = Robolectric.buildActivity(TreasureHunt.class).setup().get();
        // Opening TreasureHunt with a found treasure resets the start time to 0.
        assertEquals(0, gs.getGameStateFlags().getTreasureHuntStartTime());
        // Replaces the spot contents with a fixed layout. The tags count from 1, so spot_2, spot_4
        // and spot_6 hit indexes 1, 3 and 5: gold, a map and diamonds.
        a.treasureSpots = new String[] {"", "golditem", "", "treasuremap", "", "diamonds", ""};
        View root = a.getWindow().getDecorView();
        root.findViewWithTag("spot_2").performClick();
        root.findViewWithTag("spot_4").performClick();
        root.findViewWithTag("spot_6").performClick();
        assertEquals(4500, gs.getCompany().getMoney());
        assertEquals(1, gs.getCompany().getNumTreasureMaps());
        // The diamond find is random, from 2 to 10, on top of the fresh 10.
        int diamonds = gs.getCompany().getPremium() - 10;
        assertTrue(diamonds >= 2 && diamonds <= 10);
        assertEquals(diamonds + " " + a.getString(R.string.treasure_diamonds),
                ((TextView) a.findViewById(R.id.treasurehunt_finding_3)).getText().toString());

        // A fourth search only shows a toast; the gold and diamonds stay as they were.
        root.findViewWithTag("spot_1").performClick();
        assertEquals(a.getString(R.string.treasure_cant_search_more), ShadowToast.getTextOfLatestToast());
        assertEquals(4500, gs.getCompany().getMoney());
        assertEquals(10 + diamonds, gs.getCompany().getPremium());
    }

    /**
     * Job 19: the military harbor is built by deliveries from CityViewEast and opens; it shows its ships, their weapons
     * and missions and pays the rewards of 601 (a fleet point), 602 (gold and goods) and 603 (3 points and gold).
     */
    @Test
    public void militaryHarbor() {
        stock(120, 60, 8000);
        CityViewEast east = Robolectric.buildActivity(CityViewEast.class).setup().get();
        east.findViewById(R.id.cityview_fleet).performClick();
        deliverAndBuild();
        assertEquals(0, gs.getCompany().getMoney());
        // Once built, the same button starts HarborMilitary.
        east.findViewById(R.id.cityview_fleet).performClick();
        assertEquals(HarborMilitary.class.getName(), nextActivity(east));

        gs.getCompany().getBuildingLevels().put("9001", 4);
        Ship[] ships = new Ship[4];
        // Status 101 is a patrol under way (its tile shows mission_patrol), and 601, 602 and 603
        // wait to pay their rewards.
        int[] status = {101, 601, 602, 603};
        for (int i = 0; i < 4; i++) {
            ships[i] = new Ship(ShipType.WAR_KOGGE);
            ships[i].setShipStatus(status[i]);
            gs.getCompany().getMyMilitaryShips().add(ships[i]);
        }
        // With the ETA five minutes ahead, the tile's countdown reads 04:xx or 05:xx.
        ships[0].setCalculatedDestinationETA(System.currentTimeMillis() + 5 * 60000L);
        ships[3].setWeapon1(1);
        HarborMilitary a = Robolectric.buildActivity(HarborMilitary.class).setup().get();
        assertEquals("4/4", ((TextView) a.findViewById(R.id.harbor_maxships)).getText().toString());
        // The tagged image sits two levels below its tile, so the tile is found by going up two
        // parents.
        View tile = (View) tap(a, ships[0]).getParent().getParent();
        assertTrue(((TextView) tile.findViewById(R.id.shiptile_ship_name)).getText().toString()
                .contains(a.getString(R.string.mission_patrol)));
        assertTrue(((TextView) tile.findViewById(R.id.shiptile_status)).getText().toString().matches("0[45]:\\d\\d"));
        assertEquals(a.getString(R.string.militaryshipview_in_mission_ongoing), ShadowToast.getTextOfLatestToast());

        tap(a, ships[1]);
        assertEquals(1, gs.getStatistics().getReputationPoints());
        assertEquals(a.getString(R.string.dialog_reward_you_earned_1_fleet_point),
                text(ShadowDialog.getLatestDialog(), R.id.hint_dialog_text));
        tap(a, ships[2]);
        // No gold is left after the build, so this is the whole 602 reward.
        int gold = gs.getCompany().getMoney();
        assertTrue(gold >= 500 && gold < 2100);
        tap(a, ships[3]);
        assertEquals(4, gs.getStatistics().getReputationPoints());
        // The 603 reward adds 3 reputation (1 becomes 4) and a random sum of gold.
        assertTrue(gs.getCompany().getMoney() - gold >= 3800 && gs.getCompany().getMoney() - gold < 6500);
        for (int i = 1; i < 4; i++) {
            assertEquals(0, ships[i].getShipStatus());
        }
        tile = (View) a.getWindow().getDecorView().findViewWithTag("shipId_" + ships[3].hashCode())
                .getParent().getParent();
        // Weapon uid 1 is drawn as a loading catapult. A war kogge's third slot is invisible.
        assertEquals(R.drawable.icon_ship_weapon_loading_catapult,
                shadowOf(((ImageView) tile.findViewById(R.id.shiptile_weapon1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.shiptile_weapon3).getVisibility());
        // A ship back in harbor (status 0) opens ShipViewMilitary, which gets the ship's hashCode
        // as the shipUid that ShipHandler uses to look it up.
        tap(a, ships[3]);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShipViewMilitary.class.getName(), next.getComponent().getClassName());
        assertEquals(ships[3].hashCode(), next.getIntExtra("shipUid", 0));
    }

    /**
     * Returns the clicked image, so callers can walk up to its tile.
     */
    static View tap(Activity a, Ship ship) {
        View img = a.getWindow().getDecorView().findViewWithTag("shipId_" + ship.hashCode());
        img.performClick();
        return img;
    }
}
