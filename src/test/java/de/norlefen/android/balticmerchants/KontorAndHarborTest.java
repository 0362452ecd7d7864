/*
 * Exercises the kontor, harbor and ship repair screens under Robolectric by writing goods, gold,
 * diamonds and ships into the game state, clicking buttons in the activities and their dialogs,
 * and checking both the state and the text on screen. openRepair connects the harbor to
 * ShipRepair: it catches the intent the harbor starts and builds the repair activity from it.
 * Pausing and then resuming the harbor's ActivityController is how the tests make the screen show
 * state that was changed while it was paused.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;

@RunWith(RobolectricTestRunner.class)
public class KontorAndHarborTest {

    /**
     * The tests change this object and then read the activities' views, so every assertion relies
     * on the activities reading the same current game state.
     */
    private final GameState state = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();

    /**
     * Works for an Activity or a Dialog; any other holder fails the cast to Dialog, and a view
     * that is not a TextView fails the second cast.
     */
    private static String text(Object holder, int id) {
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Fills the kontor before any activity is built, so the first layout already shows the goods.
     */
    private void store(Products product, float amount) {
        state.getWarehouse().addAmountByProductUid(product, amount, state, false);
    }

    /**
     * Job 5: the kontor shows its goods and capacity; wood and stone are delivered portion by portion through the
     * upgrade dialog, then the build button raises it to level 2 with room for 1000 goods.
     */
    @Test
    public void kontorShowsGoodsAndIsUpgradedByDeliveries() {
        store(Products.WOOD, 12);
        store(Products.STONE, 8);
        // 12 wood + 8 stone + 30 salt make the 50 goods checked below, in three product rows.
        store(Products.SALT, 30);
        state.getCompany().setMoney(6000);
        // setup() runs the activity through create, start and resume, so the views are filled
        // before they are read.
        KontorView kontor = Robolectric.buildActivity(KontorView.class).setup().get();
        assertEquals("50", text(kontor, R.id.kontor_current_goods));
        assertEquals("500", text(kontor, R.id.kontor_max_goods));
        assertEquals(3, ((LinearLayout) kontor.findViewById(R.id.kontorview_kontorcontent)).getChildCount());

        kontor.findViewById(R.id.kontor_upgrade_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Eleven wood clicks against a need of 10: the counter stops at 10/10 and the kontor keeps
        // 12 - 10 = 2, so the extra click takes nothing.
        for (int i = 0; i < 11; i++) {
            dialog.findViewById(R.id.btn_deliver_wood).performClick();
        }
        // Six stone clicks take only 5 of the 8 stone, leaving 3, which shows the stone need is 5
        // portions.
        for (int i = 0; i < 6; i++) {
            dialog.findViewById(R.id.btn_deliver_stone).performClick();
        }
        assertEquals("10/10", text(dialog, R.id.upgradeprogress_wood_numbers));
        assertEquals(2f, state.getWarehouse().getWood(), 0f);
        assertEquals(3f, state.getWarehouse().getStone(), 0f);

        // Building once both needs are met costs 6000 - 1000 = 5000 gold, closes the dialog and
        // doubles the room from 500 to 1000.
        dialog.findViewById(R.id.upgradedialog_build_btn).performClick();
        assertEquals(2, state.getCompany().getKontorLevel());
        assertEquals(1000, state.getCompany().getMoney());
        assertFalse(dialog.isShowing());
        assertEquals("2", text(kontor, R.id.kontor_current_level));
        assertEquals("1000", text(kontor, R.id.kontor_max_goods));
    }

    /**
     * Job 6: the harbor shows a tile per ship and its usage; an upgrade short of one resource is refused as too
     * expensive, and once all is there it takes gold, diamonds, wood and stone and raises the capacity.
     */
    @Test
    public void harborShowsShipsAndUpgradeIsPaidInFull() {
        Company company = state.getCompany();
        company.getMyShips().add(new Ship(ShipType.HOLK));
        company.setHarborLevel(4);
        company.setMoney(80000);
        // Four diamonds is one short of the upgrade's price, so the first OK must be refused and
        // change nothing.
        company.setPremium(4);
        store(Products.WOOD, 130);
        store(Products.STONE, 90);
        ActivityController<HarborView> controller = Robolectric.buildActivity(HarborView.class).setup();
        HarborView harbor = controller.get();
        // The ship already in a new game plus the added HOLK give 2; harbor level 4 allows 8.
        assertEquals("2 / 8", text(harbor, R.id.harbor_currentuse));
        // Each ship tile is found by the tag "shipId_" plus the ship's hashCode.
        for (Ship ship : company.getMyShips()) {
            assertNotNull(harbor.getWindow().getDecorView().findViewWithTag("shipId_" + ship.hashCode()));
        }

        harbor.findViewById(R.id.btn_show_upgrade_dialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.upgradedialog_ok_btn).performClick();
        assertEquals(harbor.getString(R.string.common_this_is_too_expensive),
                text(dialog, R.id.upgradedialog_feedback_line));
        assertEquals(4, company.getHarborLevel());
        assertEquals(80000, company.getMoney());

        // With 7 diamonds the second OK succeeds: 5 diamonds, 74000 gold, 125 of the 130 wood and
        // all 90 stone are spent, and level 5 shows room for 10.
        company.setPremium(7);
        dialog.findViewById(R.id.upgradedialog_ok_btn).performClick();
        assertEquals(5, company.getHarborLevel());
        assertEquals(6000, company.getMoney());
        assertEquals(2, company.getPremium());
        assertEquals(5f, state.getWarehouse().getWood(), 0f);
        assertEquals(0f, state.getWarehouse().getStone(), 0f);
        assertEquals("2 / 10", text(harbor, R.id.harbor_currentuse));

        // A ship sold from ShipView is gone from the usage when the player comes back
        controller.pause();
        // Index 1 is the HOLK added above; the change is made while paused so that only onResume
        // can bring it into the view.
        company.getMyShips().remove(1);
        controller.resume();
        assertEquals("1 / 10", text(harbor, R.id.harbor_currentuse));
    }

    /**
     * Job 7: from the harbor's repair links to ShipRepair: a gold repair puts the ship in repair and the progress
     * handler has it mended when the player comes back later; a diamond repair makes a ship whole at once.
     */
    @Test
    public void shipsAreRepairedForGoldOverTimeAndForDiamondsAtOnce() {
        Company company = state.getCompany();
        Ship kogge = company.getMyShips().get(0);
        // The first ship of a new game is set to 40 of its 100 hitpoints, as the stats line below
        // shows.
        kogge.setRepairState(40f);
        Ship holk = new Ship(ShipType.HOLK);
        holk.setRepairState(50f);
        company.getMyShips().add(holk);
        ActivityController<HarborView> controller = Robolectric.buildActivity(HarborView.class).setup();
        HarborView harbor = controller.get();

        ShipRepair repair = openRepair(harbor, kogge);
        ViewGroup stats = repair.findViewById(R.id.shiprepair_shipstatscontainer);
        assertEquals(repair.getString(R.string.shipdealer_hitpoints) + ": 40/100",
                ((TextView) stats.getChildAt(2)).getText().toString());
        // A gold repair does not mend at once: the hitpoints stay at 40 and the status becomes 1
        // while the activity finishes.
        repair.findViewById(R.id.shiprepair_btn_repair).performClick();
        // From the 2000 starting gold that the market and pirate tests also count from, the repair
        // costs 300.
        assertEquals(1700, company.getMoney());
        assertEquals(1, kogge.getShipStatus());
        assertEquals(40f, kogge.getRepairState(), 0f);
        assertTrue(repair.isFinishing());

        repair = openRepair(harbor, holk);
        repair.findViewById(R.id.shiprepair_btn_repair_premium).performClick();
        // The diamond repair takes 4 of the 10 starting diamonds and leaves the HOLK whole with
        // status 0 right away.
        assertEquals(6, company.getPremium());
        assertEquals(100f, holk.getRepairState(), 0f);
        assertEquals(0, holk.getShipStatus());

        // Back in the harbor after the 180 s a gold repair of this ship takes
        controller.pause();
        // Moving the last progress update 181 s back puts it one second past the repair time, so
        // the progress run on resume completes the repair.
        state.setLastProgressUpdate(System.currentTimeMillis() - 181000);
        controller.resume();
        assertEquals(100f, kogge.getRepairState(), 0f);
        assertEquals(0, kogge.getShipStatus());
        // The money stays at 1700, so finishing the repair charges nothing more.
        assertEquals(1700, company.getMoney());
    }

    /**
     * Opens the repair options, clicks the ship's link tagged "repairShip_" plus its hashCode, and
     * returns a ShipRepair built from the intent the harbor started.
     */
    private ShipRepair openRepair(HarborView harbor, Ship ship) {
        harbor.findViewById(R.id.harborview_showRepairOptions_btn).performClick();
        View link = harbor.getWindow().getDecorView().findViewWithTag("repairShip_" + ship.hashCode());
        // The link's parent must be visible, so the options button has to be clicked before the
        // link.
        assertEquals(View.VISIBLE, ((View) link.getParent()).getVisibility());
        link.performClick();
        Intent intent = shadowOf(harbor).getNextStartedActivity();
        assertEquals(ShipRepair.class.getName(), intent.getComponent().getClassName());
        // Exactly one activity may be started by the click; a second queued intent would fail
        // here.
        assertNull(shadowOf(harbor).getNextStartedActivity());
        return Robolectric.buildActivity(ShipRepair.class, intent).setup().get();
    }
}
