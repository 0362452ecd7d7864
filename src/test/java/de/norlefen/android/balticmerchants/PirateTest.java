/*
 * Plays through the pirate side: buying entry to the pirate society, building its four buildings,
 * running the pirate harbor's ships and ransoming jail guests. The helpers imported from
 * EastCityTest drive taps, deliveries and started-activity checks, while every test sets gold,
 * goods, building levels, ships or guests directly in the shared game state before building the
 * activity. The assertions then check the state and the screen, including sums over all kontor
 * goods.
 */
package de.norlefen.android.balticmerchants;

import static de.norlefen.android.balticmerchants.EastCityTest.deliverAndBuild;
import static de.norlefen.android.balticmerchants.EastCityTest.nextActivity;
import static de.norlefen.android.balticmerchants.EastCityTest.tap;
import static de.norlefen.android.balticmerchants.EastCityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.norlefen.android.balticmerchants.datamodel.PiratesGuest;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;

@RunWith(RobolectricTestRunner.class)
public class PirateTest {

    /**
     * The same current game state that the activities read, changed before each activity is built.
     */
    private final GameState gs = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();

    /**
     * Reads the text of a TextView in an Activity; any other view type fails the cast.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adds the kontor amount of every product, so one number shows whether any goods were spent or
     * gained.
     */
    private float goods() {
        float total = 0;
        for (Products p : Products.values()) {
            total += gs.getWarehouse().getAmountByProductUid(p);
        }
        return total;
    }

    /** Job 22: the pirate society bought in five steps; harbor, shelter, tower, jail built by deliveries and opened. */
    @Test
    public void hideout() {
        // The five summed costs are exactly what the entry steps and the four buildings use up, so
        // the money must end at 0.
        gs.getCompany().setMoney(29500 + 1800 + 4000 + 12000 + 2500);
        gs.getWarehouse().addAmountByProductUid(Products.WOOD, 170, gs, false);
        gs.getWarehouse().addAmountByProductUid(Products.STONE, 65, gs, false);
        CityViewEast east = Robolectric.buildActivity(CityViewEast.class).setup().get();
        // Each click on the hideout button opens the buy dialog for the next entry step, and each
        // purchase raises the entry level by one, from 1 to 5.
        for (int level = 1; level <= 5; level++) {
            east.findViewById(R.id.cityvieweast_goHideout_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.citybuilder_dialog_buybtn).performClick();
            assertEquals(level, gs.getCompany().getPirateEntryLevel());
        }
        // Once all five steps are bought, the same button opens PiratesHome instead of a dialog.
        east.findViewById(R.id.cityvieweast_goHideout_btn).performClick();
        assertEquals(PiratesHome.class.getName(), nextActivity(east));

        PiratesHome home = Robolectric.buildActivity(PiratesHome.class).setup().get();
        // The buttons are listed in the same order as the building ids 10001 to 10004, so button i
        // matches id 10001 + i.
        int[] buttons = {R.id.pirateshome_harbor, R.id.pirateshome_shelter, R.id.pirateshome_tower,
                R.id.pirateshome_goKerker_btn};
        for (int i = 0; i < 4; i++) {
            home.findViewById(buttons[i]).performClick();
            deliverAndBuild();
            assertEquals(1, BuildingLevelProvider.getCurrentBuildingLevelInt(gs, 10001 + i));
        }
        assertEquals(0, gs.getCompany().getMoney());
        // All 170 wood and 65 stone go into the four buildings, leaving no goods at all.
        assertEquals(0f, goods(), 0f);

        // Once built, harbor and jail start activities, while shelter and tower open dialogs.
        home.findViewById(R.id.pirateshome_harbor).performClick();
        assertEquals(HarborPirate.class.getName(), nextActivity(home));
        home.findViewById(R.id.pirateshome_goKerker_btn).performClick();
        assertEquals(PirateJail.class.getName(), nextActivity(home));
        home.findViewById(R.id.pirateshome_shelter).performClick();
        assertEquals(home.getString(R.string.pirate_home), text(ShadowDialog.getLatestDialog(), R.id.watchtower_title));
        home.findViewById(R.id.pirateshome_tower).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.building_effect_title).endsWith("(Lvl 1)"));
    }

    /**
     * Job 23: the pirate harbor lists its ships; a hunt under way is refused, a fight opens ShipFight, a looted
     * trader pays a point, gold and goods, a defeated fleet 3 points, gold and guests for the free cells.
     */
    @Test
    public void pirateHarbor() {
        // Pirate harbor level 4 takes the four sloops shown as 4/4; jail level 2 gives the two
        // cells the guests fill later.
        gs.getCompany().getBuildingLevels().put("10001", 4);
        gs.getCompany().getBuildingLevels().put("10004", 2);
        // Each status gives a different outcome, as the taps below show: a hunt under way, a
        // fight, a looted trader and a defeated fleet.
        int[] status = {1102, 1501, 1601, 1603};
        Ship[] ships = new Ship[4];
        for (int i = 0; i < 4; i++) {
            ships[i] = new Ship(ShipType.PIRATE_SLOOP);
            ships[i].setShipStatus(status[i]);
            gs.getCompany().getMyPirateShips().add(ships[i]);
        }
        // An ETA a minute ahead keeps the first ship's hunt running, so tapping it only gives a
        // toast.
        ships[0].setCalculatedDestinationETA(System.currentTimeMillis() + 60000L);
        HarborPirate a = Robolectric.buildActivity(HarborPirate.class).setup().get();
        assertEquals("4/4", shown(a, R.id.harbor_pirates_maxships));

        tap(a, ships[0]);
        assertEquals(a.getString(R.string.militaryshipview_in_mission_ongoing), ShadowToast.getTextOfLatestToast());
        tap(a, ships[1]);
        Intent fight = shadowOf(a).getNextStartedActivity();
        assertEquals(ShipFight.class.getName(), fight.getComponent().getClassName());
        assertEquals("hunttrader", fight.getStringExtra("battleType"));

        tap(a, ships[2]);
        assertEquals(a.getString(R.string.pirate_mission_ship_plundered),
                text(ShadowDialog.getLatestDialog(), R.id.dialog_loot_headline));
        // The loot is counted from the 2000 starting gold and must lie between 200 and 1399.
        int gold = gs.getCompany().getMoney() - 2000;
        assertTrue(gold >= 200 && gold < 1400);
        assertTrue(goods() > 0);
        assertEquals(0, gs.getCompany().getMyPiratesGuests().size());

        tap(a, ships[3]);
        assertEquals(4, gs.getStatistics().getPiratePoints());
        // The second reward is what is left over the start and the first loot; the 4 pirate points
        // are the loot's 1 plus the fight's 3.
        gold = gs.getCompany().getMoney() - 2000 - gold;
        assertTrue(gold >= 3000 && gold < 3700);
        // Both jail cells were free, so two guests arrive, and the first is of type 1.
        assertEquals(2, gs.getCompany().getMyPiratesGuests().size());
        assertEquals(1, gs.getCompany().getMyPiratesGuests().get(0).getType());
        // Ships whose reward was paid go back to status 0.
        for (int i = 2; i < 4; i++) {
            assertEquals(0, ships[i].getShipStatus());
        }
    }

    /** Job 24: guests in their cells; releasing one pays its ransom (gold, or diamonds for a VIP) once. */
    @Test
    public void jail() {
        // Jail level 2 gives two cells, which the two guests below fill: "2 / 2".
        gs.getCompany().getBuildingLevels().put("10004", 2);
        List<PiratesGuest> guests = gs.getCompany().getMyPiratesGuests();
        // The monk's ransom is 700 gold (type 0); the VIP's is 4 diamonds (type 1).
        guests.add(new PiratesGuest(R.drawable.city_man_face, R.string.pirate_guest_monk, 700, 0));
        guests.add(new PiratesGuest(R.drawable.city_adventurer_face, R.string.pirate_guest_vip_count, 4, 1));
        PirateJail a = Robolectric.buildActivity(PirateJail.class).setup().get();
        assertEquals("2 / 2", shown(a, R.id.pirates_jail_guests_num));
        View cell = a.findViewById(R.id.pirates_jail_cell_1_1);
        TextView label = cell.findViewById(R.id.jailcell_label);
        assertEquals(a.getString(R.string.pirate_guest_monk), label.getText().toString());

        // The second click must not pay again: money is 2000 + 700 = 2700, not 3400.
        cell.findViewById(R.id.jailcell_image).performClick();
        cell.findViewById(R.id.jailcell_image).performClick();
        assertEquals(2700, gs.getCompany().getMoney());
        assertEquals("700", label.getText().toString());
        // Releasing the VIP adds its 4 diamonds to the starting 10, giving 14, and empties the
        // guest list.
        a.findViewById(R.id.pirates_jail_cell_1_2).findViewById(R.id.jailcell_image).performClick();
        assertEquals(14, gs.getCompany().getPremium());
        assertEquals(0, guests.size());
        // The status bar shows the new gold, so the screen reads the money after each release.
        assertEquals("2700", shown(a, R.id.statusbar_gold));
    }
}
