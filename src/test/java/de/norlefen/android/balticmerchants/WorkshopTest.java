/*
 * Checks the lumberjack and farm workshop screens against the game state: clicks add goods, tool
 * and workshop upgrades take gold and raise output, and idle time adds goods at the level's rate
 * until the kontor is full. Idle production is simulated by moving the last progress update back
 * in time and then letting either the screen's own tick or the progress handler catch up.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.ProductionUtil;

@RunWith(RobolectricTestRunner.class)
public class WorkshopTest {

    /**
     * Read after every click, so the assertions hold only if the screens write to this same
     * current game state object.
     */
    private final GameState gs = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the screen's own tick run after the last progress update was set ten minutes back. */
    private void tenMinutesIdle() {
        // With the last update ten minutes back, the next progress pass credits ten minutes of
        // idle output. Idling the main looper one second lets the screen's periodic update fire
        // and run that pass.
        gs.setLastProgressUpdate(System.currentTimeMillis() - 10 * 60000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Job 14: wood per click, tools and workshop upgrades paid in gold, idle wood over time. */
    @Test
    public void lumberjack() {
        WorkshopLumberjack a = Robolectric.buildActivity(WorkshopLumberjack.class).setup().get();
        a.findViewById(R.id.workshoplumberjack_harvestWood_btn).performClick();
        // One click on an untooled lumberjack yields 0.8 wood, shown with three decimals.
        assertEquals(0.8f, gs.getWarehouse().getWood(), 0.001f);
        assertEquals("0.800", text(a, R.id.lumberjack_warehouse_content));

        a.findViewById(R.id.lumber_btn_upgrade_tools).performClick();
        assertEquals(1, gs.getCompany().getLumberjackToolsLevel());
        assertEquals(1800, gs.getCompany().getMoney());
        assertEquals("1.400/click (Lvl.1)", text(a, R.id.lumber_tools_current_prod));
        a.findViewById(R.id.workshoplumberjack_harvestWood_btn).performClick();
        // With tools at level 1 a click yields 1.4, so 0.8 + 1.4 = 2.2.
        assertEquals(2.2f, gs.getWarehouse().getWood(), 0.001f);

        a.findViewById(R.id.lumber_btn_upgrade_level).performClick();
        assertEquals(1, gs.getCompany().getLumberjackLevel());
        // The first workshop level costs 5 gold here (1800 - 5 = 1795), and the status bar shows
        // the new value at once.
        assertEquals(1795, gs.getCompany().getMoney());
        assertEquals("1795", text(a, R.id.statusbar_gold));
        tenMinutesIdle();
        // Ten idle minutes at level 1 add 30 wood, 3 per minute: 2.2 + 30 = 32.2. The tolerance
        // covers the time the test itself takes.
        assertEquals(32.2f, gs.getWarehouse().getWood(), 0.05f);

        // Level 2 of the workshop needs 5 wood besides gold; without gold nothing is paid.
        gs.getCompany().setMoney(100);
        a.findViewById(R.id.lumber_btn_upgrade_level).performClick();
        assertEquals(1, gs.getCompany().getLumberjackLevel());
        assertEquals(100, gs.getCompany().getMoney());
    }

    /** Job 15: grain per click only with tools, tools and workshop upgrades, idle grain over time. */
    @Test
    public void farm() {
        WorkshopFarm a = Robolectric.buildActivity(WorkshopFarm.class).setup().get();
        a.findViewById(R.id.workshop_farm_workplace).performClick();
        // Unlike the lumberjack, the farm yields nothing per click before its tools are bought.
        assertEquals(0f, gs.getWarehouse().getGrain(), 0f);

        a.findViewById(R.id.farm_btn_upgrade_tools).performClick();
        assertEquals(1, gs.getCompany().getFarmToolsLevel());
        assertEquals(1500, gs.getCompany().getMoney());
        a.findViewById(R.id.workshop_farm_workplace).performClick();
        assertEquals(0.8f, gs.getWarehouse().getGrain(), 0.001f);
        assertEquals("0.800", text(a, R.id.farm_warehouse_content));

        a.findViewById(R.id.farm_btn_upgrade_level).performClick();
        assertEquals(1, gs.getCompany().getFarmLevel());
        assertEquals(1495, gs.getCompany().getMoney());
        assertEquals("3.00/min. (Lvl.1)", text(a, R.id.farm_level_current_prod));
        tenMinutesIdle();
        // 3 per minute over ten minutes gives 30 on top of the 0.8 from the click. Wood stays 0,
        // so the farm's tick adds only grain.
        assertEquals(30.8f, gs.getWarehouse().getGrain(), 0.05f);
        assertEquals(0f, gs.getWarehouse().getWood(), 0f);
    }

    /**
     * Each level of the workshops and their tools produces more than the one before, and idle production over a
     * long absence stops at the kontor's capacity; a click into a full kontor adds nothing and says so.
     */
    @Test
    public void productionGrowsPerLevelAndStopsAtCapacity() {
        int[] types = {2001, 2002, 2011, 2012};
        for (int type : types) {
            float rate = -1;
            // Levels are walked from 0 until the provider returns null past the last one. Because
            // rate starts at -1, level 0 only needs a non-negative rate, and each later level must
            // be strictly higher than the one before.
            for (int level = 0; new BuildingLevelProvider().getBuildingLevel(type, level) != null; level++) {
                float next = ProductionUtil.getProductionRateWood(
                        new BuildingLevelProvider().getBuildingLevel(type, level));
                assertTrue(type + " level " + level, next > rate);
                rate = next;
            }
        }
        gs.getCompany().setLumberjackLevel(8);
        gs.getCompany().setFarmLevel(8);
        gs.getWarehouse().addAmountByProductUid(Products.SALT, 400, gs, true);
        assertEquals(20f, ProductionUtil.getIdleProductionRateWood(gs), 0f);
        gs.setLastProgressUpdate(System.currentTimeMillis() - 2 * 60000L);
        GameStateProgressHandler.updateGameStateProgress(gs, RuntimeEnvironment.getApplication());
        // Two minutes at 20 per minute gives 40 of each, so 400 + 40 + 40 = 480 is stored, still
        // within capacity.
        assertEquals(40f, gs.getWarehouse().getWood(), 0.05f);
        assertEquals(40f, gs.getWarehouse().getGrain(), 0.05f);

        gs.setLastProgressUpdate(System.currentTimeMillis() - 600 * 60000L);
        GameStateProgressHandler.updateGameStateProgress(gs, RuntimeEnvironment.getApplication());
        float total = 0;
        for (Products p : Products.values()) {
            total += gs.getWarehouse().getAmountByProductUid(p);
        }
        // Six hundred minutes at these rates would add far more than fits, yet the total across
        // all products stops at 500, the kontor's capacity.
        assertEquals(500f, total, 0.001f);

        WorkshopLumberjack a = Robolectric.buildActivity(WorkshopLumberjack.class).setup().get();
        float wood = gs.getWarehouse().getWood();
        a.findViewById(R.id.workshoplumberjack_harvestWood_btn).performClick();
        // The exact comparison shows that a click into the full kontor adds no wood at all.
        assertEquals(wood, gs.getWarehouse().getWood(), 0f);
        assertEquals(a.getString(R.string.kontor_is_full), ShadowToast.getTextOfLatestToast());
    }
}
