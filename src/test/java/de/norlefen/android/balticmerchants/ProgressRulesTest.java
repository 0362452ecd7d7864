/*
 * Calls game rules directly, without screens: GameStateProgressHandler on missions and the
 * treasure hunt, ShipFightUtil's enemies, and the limits from BuildingEffectsHelper and
 * PiratesJailUtil. Each test builds ships, times or building levels in the shared game state, runs
 * one rule, and checks the status codes, flags or yes/no answers it gives.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.utils.BuildingEffectsHelper;
import de.norlefen.android.balticmerchants.utils.PiratesJailUtil;
import de.norlefen.android.balticmerchants.utils.ShipFightUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

@RunWith(RobolectricTestRunner.class)
public class ProgressRulesTest {

    /**
     * The handler's current game state, which every rule below reads and changes.
     */
    private final GameState gs = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Adds a ship of the type with the given status and ETA to the fleet list and returns it, so
     * the test can read its status after the update.
     */
    private Ship add(List<Ship> fleet, ShipType type, int status, long eta) {
        Ship ship = new Ship(type);
        ship.setShipStatus(status);
        ship.setCalculatedDestinationETA(eta);
        fleet.add(ship);
        return ship;
    }

    /**
     * Missions whose time is up end in a fight (+400) or a reward (+500); hunts for a fleet and pirate hunts
     * (103/1103) always fight. Missions still running, and ships already waiting for a fight, stay as they are.
     */
    @Test
    public void missionsEndInFightOrReward() {
        long past = System.currentTimeMillis() - 1000;
        List<Ship> ended = new ArrayList<Ship>();
        // i % 3 cycles each fleet through its three mission statuses (101-103 and 1101-1103), 20
        // ships of each, all already due.
        for (int i = 0; i < 60; i++) {
            ended.add(add(gs.getCompany().getMyMilitaryShips(), ShipType.FRIGATE, 101 + i % 3, past));
            ended.add(add(gs.getCompany().getMyPirateShips(), ShipType.PIRATE_BRIG, 1101 + i % 3, past));
        }
        // Its ETA lies about ten minutes ahead, so the update must leave its status at 102.
        Ship running = add(gs.getCompany().getMyMilitaryShips(), ShipType.FRIGATE, 102, past + 600000);
        // Already due but in status 1501, so the update must not move it on again.
        Ship waiting = add(gs.getCompany().getMyPirateShips(), ShipType.PIRATE_BRIG, 1501, past);
        int[] before = new int[ended.size()];
        for (int i = 0; i < before.length; i++) {
            before[i] = ended.get(i).getShipStatus();
        }
        GameStateProgressHandler.updateGameStateProgress(gs, context);
        for (int i = 0; i < before.length; i++) {
            int status = ended.get(i).getShipStatus();
            // For example, 102 may become 502 or 602, but 103 and 1103 may only become 503 and
            // 1503, since a status ending in 3 always fights.
            assertTrue(before[i] + " -> " + status, status == before[i] + 400
                    || (status == before[i] + 500 && before[i] % 10 != 3));
        }
        assertEquals(102, running.getShipStatus());
        assertEquals(1501, waiting.getShipStatus());
    }

    /** A treasure hunt finds the treasure only once its full duration has passed. */
    @Test
    public void treasureFoundOnlyAfterTheDuration() {
        // With no start time set, an update finds nothing.
        GameStateProgressHandler.updateGameStateProgress(gs, context);
        assertFalse(gs.getGameStateFlags().isFoundTreasure());
        gs.getGameStateFlags().setTreasureHuntStartTime(System.currentTimeMillis() - 29 * 60000L);
        GameStateProgressHandler.updateGameStateProgress(gs, context);
        assertFalse(gs.getGameStateFlags().isFoundTreasure());
        // 29 minutes is still short, and 30 minutes plus a second is past, so the duration lies
        // between them.
        gs.getGameStateFlags().setTreasureHuntStartTime(System.currentTimeMillis() - 30 * 60000L - 1000);
        GameStateProgressHandler.updateGameStateProgress(gs, context);
        assertTrue(gs.getGameStateFlags().isFoundTreasure());
    }

    /**
     * The enemy of each battle type is whole, pirates for patrols, escorts and pirate hunts, no pirate for the
     * pirates' prey, armed in each of its slots (but the unarmed trader) and in no slot it does not have.
     */
    @Test
    public void enemiesAreWholeAndArmedWithinTheirSlots() {
        for (int battleType : new int[] {1, 2, 3, 101, 102, 103}) {
            Ship enemy = ShipFightUtil.getEnemyShip(battleType);
            ShipType type = enemy.getShipType();
            // The enemy's hitpoints must equal its type's full hitpoints.
            assertEquals("" + battleType, type.getHitpoints(), enemy.getHitpoints());
            // Types below 100 must get an enemy of category 2, and types from 100 up must not.
            assertEquals("" + battleType, battleType < 100, type.getShipCategory() == 2);
            for (int slot = 1; slot <= 4; slot++) {
                // A weapon uid of 0 means the slot is empty; slots up to the type's number of
                // slots must be armed and those above it empty.
                boolean armed = ShipHandler.getShipWeaponAtSlot(enemy, slot).getWeaponUid() != 0;
                assertEquals(battleType + " slot " + slot, slot <= type.getWeaponSlots(), armed);
            }
        }
        // Type 101's enemy has no slots at all, so the loop above expects all four slots empty.
        assertEquals(0, ShipFightUtil.getEnemyShip(101).getShipType().getWeaponSlots());
    }

    /** Fleet sizes, jail cells and the treasure hunter follow the buildings' levels, up to their limits. */
    @Test
    public void buildingLimits() {
        assertTrue(BuildingEffectsHelper.canBuyMoreShips(gs));
        gs.getCompany().getMyShips().add(new Ship(ShipType.KOGGE));
        // The new game's one ship plus this kogge reach the limit, so no more can be bought.
        assertFalse(BuildingEffectsHelper.canBuyMoreShips(gs));

        assertFalse(BuildingEffectsHelper.canBuyMoreMilitaryShips(gs));
        assertFalse(BuildingEffectsHelper.canBuyMorePirateShips(gs));
        // Without these levels neither military nor pirate ships can be bought; level 2 and level
        // 1 then allow two and one.
        gs.getCompany().getBuildingLevels().put("9001", 2);
        gs.getCompany().getBuildingLevels().put("10001", 1);
        gs.getCompany().getMyMilitaryShips().add(new Ship(ShipType.WAR_KOGGE));
        assertTrue(BuildingEffectsHelper.canBuyMoreMilitaryShips(gs));
        assertTrue(BuildingEffectsHelper.canBuyMorePirateShips(gs));
        gs.getCompany().getMyMilitaryShips().add(new Ship(ShipType.FRIGATE));
        gs.getCompany().getMyPirateShips().add(new Ship(ShipType.PIRATE_SLOOP));
        // A second military ship and the first pirate ship fill those limits.
        assertFalse(BuildingEffectsHelper.canBuyMoreMilitaryShips(gs));
        assertFalse(BuildingEffectsHelper.canBuyMorePirateShips(gs));

        // With no jail level there is no free cell; level 2 gives two cells, one free after the
        // first guest and none after the VIP.
        assertFalse(PiratesJailUtil.isRoomFree(gs));
        gs.getCompany().getBuildingLevels().put("10004", 2);
        gs.getCompany().getMyPiratesGuests().add(PiratesJailUtil.generatePiratesGuest());
        assertTrue(PiratesJailUtil.isRoomFree(gs));
        gs.getCompany().getMyPiratesGuests().add(PiratesJailUtil.generatePiratesGuestVIP());
        assertFalse(PiratesJailUtil.isRoomFree(gs));

        // Adventurer level 6 is the first level at which the treasure hunter is ready.
        gs.getCompany().setAdventurerLevel(5);
        assertFalse(BuildingEffectsHelper.isTreasureHunterReady(gs));
        gs.getCompany().setAdventurerLevel(6);
        assertTrue(BuildingEffectsHelper.isTreasureHunterReady(gs));
    }
}
