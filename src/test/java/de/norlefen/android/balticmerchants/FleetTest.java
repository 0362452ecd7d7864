/*
 * Robolectric tests for fitting out a military or pirate ship in ShipViewMilitary and for the ends
 * of a ShipFight. Ships are made by hand and added to a fleet, and activities find them through
 * their hashCode passed as the shipUid extra. A fight is made predictable in two ways: its Random
 * field is replaced so every draw returns a chosen value, and battle time is advanced by moving
 * lastScreenUpdate back and then letting the main looper run the screen's tick. Changing the dice
 * between ticks switches between sure misses and sure hits.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;

@RunWith(RobolectricTestRunner.class)
public class FleetTest {

    private final GameState gs = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();

    /**
     * Ships of category 2 go into the pirate fleet and all others into the military fleet.
     * ShipHandler searches all three fleets by hashCode, so either list is found.
     */
    private Ship ship(ShipType type, int status, int weapon1) {
        Ship ship = new Ship(type);
        ship.setShipStatus(status);
        ship.setWeapon1(weapon1);
        (type.getShipCategory() == 2 ? gs.getCompany().getMyPirateShips()
                : gs.getCompany().getMyMilitaryShips()).add(ship);
        return ship;
    }

    private ShipViewMilitary shipView(Ship ship) {
        return Robolectric.buildActivity(ShipViewMilitary.class, new Intent(RuntimeEnvironment.getApplication(),
                ShipViewMilitary.class).putExtra("shipUid", ship.hashCode())).setup().get();
    }

    /**
     * The dice are replaced only after setup, so any draws made while the activity starts are not
     * fixed.
     */
    private ShipFight fight(Ship ship, String battleType) {
        return rolls(Robolectric.buildActivity(ShipFight.class, new Intent(RuntimeEnvironment.getApplication(),
                ShipFight.class).putExtra("shipUid", ship.hashCode()).putExtra("battleType", battleType)).setup().get(), 0);
    }

    /** Fixes the fight's dice: each draw gives roll, so 0 makes every shot hit and 99 makes it miss. */
    private static ShipFight rolls(ShipFight f, int roll) {
        f.r = new Random() {
            @Override
            public int nextInt(int bound) {
                // Clamping keeps the result inside [0, bound): a roll of 99 gives 99 for a bound
                // of 100, but 9 for a bound of 10.
                return Math.min(roll, bound - 1);
            }
        };
        return f;
    }

    /** Lets ms of battle time pass: the last battle tick is set back by ms, then the screen's own tick runs. */
    private static void elapse(ShipFight f, long ms) {
        // Pulling the last tick back makes the screen's next tick count ms as having passed.
        // Idling 85 ms lets that posted tick run.
        f.lastScreenUpdate -= ms;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(85));
    }

    private static int resId(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static String hint() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shipfight_hintline)).getText().toString();
    }

    /** Job 20: a weapon bought for a slot through the dialog (gold and diamonds), then a mission started. */
    @Test
    public void fitOutAndStartMission() {
        Ship ship = ship(ShipType.WAR_KOGGE, 0, 0);
        gs.getCompany().setMoney(6500);
        ShipViewMilitary a = shipView(ship);
        // A war kogge has no third weapon slot on this screen.
        assertEquals(View.GONE, a.findViewById(R.id.shipviewmilitary_weapon3).getVisibility());
        a.findViewById(R.id.shipviewmilitary_weapon2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The tag encodes slot, ship uid and weapon uid. Weapon 3 costs 6000 gold, leaving 500 of
        // 6500, and takes diamonds down to 5.
        d.getWindow().getDecorView().findViewWithTag("buyWeapon2_" + ship.hashCode() + "_3").performClick();
        assertEquals(3, ship.getWeapon2());
        assertEquals(500, gs.getCompany().getMoney());
        assertEquals(5, gs.getCompany().getPremium());
        assertFalse(d.isShowing());
        assertEquals(R.drawable.icon_ship_weapon_ready_bombard, resId(a.findViewById(R.id.shipviewmilitary_weapon2)));

        // Too little gold left for a catapult (800): its buy button is off.
        a.findViewById(R.id.shipviewmilitary_weapon1).performClick();
        // A weapon the ship cannot afford gets no buy button, so the lookup by its tag finds
        // nothing.
        assertNull(ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewWithTag("buyWeapon1_" + ship.hashCode() + "_1"));

        a.findViewById(R.id.shipviewmilitary_mission2).performClick();
        // Mission 2 sets status 102 with an ETA ten minutes ahead, checked to within five seconds,
        // and closes the view.
        assertEquals(102, ship.getShipStatus());
        assertEquals(System.currentTimeMillis() + 10 * 60000L, ship.getCalculatedDestinationETA(), 5000);
        assertTrue(a.isFinishing());

        Ship pirate = ship(ShipType.PIRATE_SLOOP, 0, 0);
        shipView(pirate).findViewById(R.id.shipviewmilitary_mission3).performClick();
        assertEquals(1103, pirate.getShipStatus());
    }

    /**
     * Job 21: a patrol's fight opened from the harbor tile of a 501 ship. The catapult fires on tap and then
     * reloads, the pirate fires back, missed shots do no harm, the pirate sinks: the win is shown once, also
     * after a resume, and the ship waits for its reward (601).
     */
    @Test
    public void seaFightWon() {
        gs.getCompany().getBuildingLevels().put("9001", 1);
        Ship ship = ship(ShipType.WAR_KOGGE, 501, 1);
        HarborMilitary harbor = Robolectric.buildActivity(HarborMilitary.class).setup().get();
        EastCityTest.tap(harbor, ship);
        Intent intent = shadowOf(harbor).getNextStartedActivity();
        ActivityController<ShipFight> controller = Robolectric.buildActivity(ShipFight.class, intent).setup();
        // A roll of 99 makes every shot miss on both sides.
        ShipFight f = rolls(controller.get(), 99);
        f.hostileShip.setHitpoints(15);
        View fire = f.findViewById(R.id.shipfight_own_weapon1_container);
        fire.performClick();
        // The first tap does no harm because the shot missed.
        assertEquals(15, f.hostileShip.getHitpoints());

        elapse(f, 4000);
        fire.performClick();
        elapse(f, 200);
        assertEquals(15, f.hostileShip.getHitpoints());
        // The pirate also missed, so the own hull stays at 200.
        assertEquals("200/200", ((TextView) f.findViewById(R.id.shipfight_own_hp_label)).getText().toString());

        rolls(f, 0);
        elapse(f, 4000);
        // The second tap hits while the catapult reloads and does nothing, so one hit takes 10
        // points (15 becomes 5).
        fire.performClick();
        fire.performClick();
        assertEquals(5, f.hostileShip.getHitpoints());
        elapse(f, 200);
        assertEquals(R.drawable.icon_ship_weapon_loading_catapult, resId(f.findViewById(R.id.shipfight_own_weapon1)));
        // A pirate hit cost 20 of the 200 hull points.
        assertEquals("180/200", ((TextView) f.findViewById(R.id.shipfight_own_hp_label)).getText().toString());

        elapse(f, 4000);
        fire.performClick();
        elapse(f, 200);
        assertEquals(f.getString(R.string.shipfight_result_you_win), hint());
        assertEquals(601, ship.getShipStatus());
        // The repair state follows the hull: 180 out of 200 is 90.
        assertEquals(90f, ship.getRepairState(), 0.01f);
        Dialog result = ShadowDialog.getLatestDialog();
        // Pausing and resuming keeps the same result dialog and the status 601, so the win is not
        // handled twice.
        controller.pause().resume();
        assertSame(result, ShadowDialog.getLatestDialog());
        assertEquals(601, ship.getShipStatus());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(f.isFinishing());
    }

    /**
     * The other ends of a fight: a ship sunk by pirates is lost, a ship that flees is back in harbor (0), a
     * looted trader leaves the pirate ship with its loot waiting (1601).
     */
    @Test
    public void fightEnds() {
        Ship escort = ship(ShipType.WAR_KOGGE, 502, 1);
        // A repair state of 10 leaves the escort too weak to last five seconds against the
        // pirate's hits.
        escort.setRepairState(10);
        ShipFight f = fight(escort, "escort");
        elapse(f, 5000);
        elapse(f, 200);
        assertEquals(f.getString(R.string.shipfight_result_pirat_wins), hint());
        // The sunk ship is removed from its fleet.
        assertFalse(gs.getCompany().getMyMilitaryShips().contains(escort));

        Ship fleeing = ship(ShipType.PIRATE_SLOOP, 1502, 1);
        f = fight(fleeing, "huntconvoy");
        f.findViewById(R.id.shipfight_fleeFromBattle_btn).performClick();
        assertEquals(f.getString(R.string.shipfight_result_you_flee), hint());
        assertEquals(0, fleeing.getShipStatus());

        Ship hunter = ship(ShipType.PIRATE_SLOOP, 1501, 3);
        f = fight(hunter, "hunttrader");
        // Seven seconds later one shot from weapon 3 sinks a trader with 30 hull points. The
        // unarmed trader never hits back, so the repair state stays at 100.
        f.hostileShip.setHitpoints(30);
        elapse(f, 7000);
        f.findViewById(R.id.shipfight_own_weapon1_container).performClick();
        elapse(f, 200);
        assertEquals(f.getString(R.string.shipfight_result_ship_looted), hint());
        assertEquals(1601, hunter.getShipStatus());
        assertEquals(100f, hunter.getRepairState(), 0f);
    }
}
