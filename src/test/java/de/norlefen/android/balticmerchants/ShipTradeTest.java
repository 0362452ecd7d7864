/*
 * Drives the trade-ship screens through Robolectric: buying at ShipDealer, the rows and unloading
 * in ShipList, loading bays, picking goods and sailing in ShipView, choosing a destination through
 * CityList, selling a ship, and a whole journey handled when ShipList starts. Each test instance
 * caches the current GameState's company, warehouse and first trade ship in fields. The assertions
 * therefore read the same objects that the activities change. Views are found by tag, so tag
 * strings such as "buyShip_" plus a number or "unload_" plus a ship's hash code are the link
 * between test and screen. Money assertions start from a balance of 2000, as the arithmetic in the
 * journey test shows.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.norlefen.android.balticmerchants.datamodel.Message;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.ShipCargo;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.persistence.Warehouse;

@RunWith(RobolectricTestRunner.class)
public class ShipTradeTest {

    /**
     * Fields are set up for each test instance. kogge is the first trade ship of the current
     * state, which every test expects to exist.
     */
    private final GameState state = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();
    private final Company company = state.getCompany();
    private final Warehouse kontor = state.getWarehouse();
    private final Ship kogge = company.getMyShips().get(0);

    /**
     * Adds goods to the kontor through the warehouse's own method, passing false as its last
     * argument, unlike the save test.
     */
    private void store(Products product, float amount) {
        kontor.addAmountByProductUid(product, amount, state, false);
    }

    /**
     * Searches the whole decor view, so a tagged view anywhere in the window is found. A missing
     * tag ends in a NullPointerException.
     */
    private static void tap(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Writes a bay's product and amount directly, without taking anything from the kontor.
     */
    private static void load(Ship ship, int bay, Products product, int amount) {
        ship.getCargoList()[bay].setProductUid(product.getUid());
        ship.getCargoList()[bay].setAmount(amount);
    }

    /**
     * A null mode leaves the "shipTypes" extra out entirely, which is the trade-ship mode.
     */
    private ShipDealer dealer(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipDealer.class);
        if (mode != null) {
            intent.putExtra("shipTypes", mode);
        }
        return Robolectric.buildActivity(ShipDealer.class, intent).setup().get();
    }

    private ShipView shipView(Ship ship) {
        // ShipView is told which ship to show by the ship's hashCode, passed as an int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipView.class).putExtra("shipUid", ship.hashCode());
        return Robolectric.buildActivity(ShipView.class, intent).setup().get();
    }

    /**
     * Job 8: the ship dealer sells trade ships to the fleet, military and pirate ships (mode extra "military" /
     * "pirates") to theirs, paid in gold, wood, tar and cloth; refused when too expensive or the harbor is full.
     */
    @Test
    public void shipsAreBoughtIntoTheirFleetWithinPriceAndHarborRoom() {
        store(Products.WOOD, 130);
        store(Products.TAR, 60);
        store(Products.CLOTH, 60);
        company.getBuildingLevels().put("9001", 1);
        company.getBuildingLevels().put("10001", 1);

        ShipDealer dealer = dealer(null);
        // buyShip_2 is refused with the too-expensive toast. buyShip_1 then adds a KOGGE at index
        // 1, lowers money to 1000 and closes the dealer.
        tap(dealer, "buyShip_2");
        assertEquals(string(R.string.common_this_is_too_expensive), ShadowToast.getTextOfLatestToast());
        tap(dealer, "buyShip_1");
        assertEquals(2, company.getMyShips().size());
        assertEquals(ShipType.KOGGE, company.getMyShips().get(1).getShipType());
        assertEquals(1000, company.getMoney());
        assertTrue(dealer.isFinishing());

        // A second kogge is refused because the harbor is full with two trade ships, and the money
        // stays at 1000.
        tap(dealer(null), "buyShip_1");
        assertEquals(string(R.string.harbor_is_full), ShadowToast.getTextOfLatestToast());
        assertEquals(2, company.getMyShips().size());
        assertEquals(1000, company.getMoney());

        // With 8000 gold, a war kogge and a pirate sloop use up all the money. Across all three
        // purchases, wood, tar and cloth fall from 130/60/60 to 20/10/10.
        company.setMoney(8000);
        dealer = dealer("military");
        // In military mode the trade-ship tile is absent, so its tag finds nothing.
        assertNull(dealer.getWindow().getDecorView().findViewWithTag("buyShip_1"));
        tap(dealer, "buyShip_101");
        tap(dealer("pirates"), "buyShip_201");
        assertEquals(ShipType.WAR_KOGGE, company.getMyMilitaryShips().get(0).getShipType());
        assertEquals(ShipType.PIRATE_SLOOP, company.getMyPirateShips().get(0).getShipType());
        assertEquals(2, company.getMyShips().size());
        assertEquals(0, company.getMoney());
        assertArrayEquals(new float[]{20, 10, 10}, new float[]{kontor.getWood(), kontor.getTar(), kontor.getCloth()}, 0f);
    }

    /**
     * Job 9: the ship list shows every trade ship with what it does; unloading a ship into a nearly full kontor
     * stores what fits and leaves the rest aboard.
     */
    @Test
    public void shipListShowsStatesAndUnloadsWithinKontorRoom() {
        load(kogge, 0, Products.SALT, 40);
        load(kogge, 1, Products.FUR, 30);
        // The three holks plus the kogge give the rows checked below. The kogge waits in Lübeck.
        // Status 2 is sailing to Riga (destination 6), status 3 is returning to Lübeck, and status
        // 1 is in repair in Lübeck.
        int[] states = {2, 3, 1};
        for (int status : states) {
            Ship ship = new Ship(ShipType.HOLK);
            ship.setShipStatus(status);
            ship.setDestination(6);
            ship.setCalculatedDestinationETA(System.currentTimeMillis() + 3600000);
            company.getMyShips().add(ship);
        }
        // 450 wood leaves the kontor room for only 50 more units, as the unload asserts show: all
        // 40 salt fits but only 10 of the 30 fur.
        store(Products.WOOD, 450);
        ShipList list = Robolectric.buildActivity(ShipList.class).setup().get();

        ViewGroup rows = list.findViewById(R.id.shiplist_scroll_content);
        int[] actions = {R.string.shiplist_waiting_in, R.string.shiplist_sailing_to, R.string.shiplist_returning_to,
                R.string.shiplist_in_repair};
        int[] towns = {R.string.town_luebeck, R.string.town_riga, R.string.town_luebeck, R.string.town_luebeck};
        assertEquals(4, rows.getChildCount());
        // Row order follows the fleet list: the kogge first, then the holks in the order they were
        // added.
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            assertEquals(string(actions[i]), ((TextView) row.findViewById(R.id.shiplist_element_action)).getText());
            assertEquals(string(towns[i]), ((TextView) row.findViewById(R.id.shiplist_element_town)).getText());
        }

        tap(list, "unload_" + kogge.hashCode());
        assertEquals(40f, kontor.getAmountByProductUid(Products.SALT), 0f);
        assertEquals(10f, kontor.getAmountByProductUid(Products.FUR), 0f);
        // The 20 fur left over move to bay 0 and bay 1 is cleared to product 0, so leftover cargo
        // is packed to the front. The full-kontor toast tells the player.
        assertEquals(Products.FUR.getUid(), kogge.getCargoList()[0].getProductUid());
        assertEquals(20, kogge.getCargoList()[0].getAmount());
        assertEquals(0, kogge.getCargoList()[1].getProductUid());
        assertEquals(string(R.string.kontor_is_full), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 10: a trade ship is fitted out at ShipView: bays loaded from the kontor through the load dialog, goods
     * to buy picked (no more than it has bays), Riga chosen in CityList, then it sails; another ship is sold.
     */
    @Test
    public void shipIsFittedOutAndSentAndAnotherSold() {
        store(Products.WOOD, 60);
        store(Products.SALT, 20);
        ShipView view = shipView(kogge);
        // The bay tag is spelled "Boayindex" as the screen defines it. After the two dialog
        // choices, bay 0 holds 50 and bay 1 holds 20, which leaves 10 wood and no salt in the
        // kontor.
        tap(view, "loadCargoBoayindex_0");
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("loadCargo_2").performClick();
        tap(view, "loadCargoBoayindex_1");
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("loadCargo_5").performClick();
        assertEquals(50, kogge.getCargoList()[0].getAmount());
        assertEquals(20, kogge.getCargoList()[1].getAmount());
        assertEquals(10f, kontor.getWood(), 0f);
        assertEquals(0f, kontor.getAmountByProductUid(Products.SALT), 0f);
        // Three goods are tapped, but the buy order asserted below is ",11,1": only the first two
        // picks are kept.
        tap(view, "productUid_11");
        tap(view, "productUid_1");
        tap(view, "productUid_8");

        // The destination text starts CityList for a result. The test builds CityList from that
        // same intent and hands its result back to ShipView by hand through receiveResult.
        view.findViewById(R.id.shipview_destinationText).performClick();
        Intent request = shadowOf(view).getNextStartedActivity();
        CityList cities = Robolectric.buildActivity(CityList.class, request).setup().get();
        tap(cities, "town_6");
        shadowOf(view).receiveResult(request, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals(string(R.string.town_riga), ((TextView) view.findViewById(R.id.shipview_destinationText)).getText());
        // Once Riga is chosen, the text in the second child of the tile for product 11 reads
        // "156".
        ViewGroup silverTile = view.getWindow().getDecorView().findViewWithTag("productUid_11");
        assertEquals("156", ((TextView) silverTile.getChildAt(1)).getText());

        // The start time is taken before the click, so the ETA must be at least 2700000 ms (45
        // minutes) later.
        long start = System.currentTimeMillis();
        view.findViewById(R.id.shipview_startSailing_btn).performClick();
        assertEquals(2, kogge.getShipStatus());
        assertEquals(6, kogge.getDestination());
        // The order string begins with a comma, and each kept pick follows in tap order.
        assertEquals(",11,1", kogge.getBuyOrder());
        assertTrue(kogge.getCalculatedDestinationETA() >= start + 2700000);
        assertTrue(view.isFinishing());

        // A second trade ship at repair state 80 is sold through the confirm dialog. The balance
        // then reads 5200 and only the kogge is left.
        Ship holk = new Ship(ShipType.HOLK);
        holk.setRepairState(80f);
        company.getMyShips().add(holk);
        view = shipView(holk);
        view.findViewById(R.id.shipview_sell_ship_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sellship_dialog_ok_btn).performClick();
        assertEquals(5200, company.getMoney());
        assertEquals(1, company.getMyShips().size());
    }

    /**
     * Job 11: a journey over faked time: at Riga the progress handler sells the cargo and buys the order at Riga's
     * prices, the ship comes home, the miles are counted, message 1001 tells the trade, and the goods are unloaded.
     */
    @Test
    public void tradeJourneySellsAndBuysAtTheDestinationAndComesHome() {
        load(kogge, 0, Products.WOOD, 50);
        kogge.setDestination(6);
        kogge.setBuyOrder(",8");
        kogge.setShipStatus(2);
        // An ETA already in the past means the journey reaches Riga as soon as ShipList is set up.
        kogge.setCalculatedDestinationETA(System.currentTimeMillis() - 1000);
        ActivityController<ShipList> controller = Robolectric.buildActivity(ShipList.class).setup();

        assertEquals(3, kogge.getShipStatus());
        // Worked: 2000 start + 50 wood × 8 sold − 50 × 42 paid for the order = 300. The bay
        // afterwards holds 50 FUR.
        assertEquals(2000 + 50 * 8 - 50 * 42, company.getMoney());
        assertEquals(Products.FUR.getUid(), kogge.getCargoList()[0].getProductUid());
        assertEquals(50, kogge.getCargoList()[0].getAmount());
        // The return leg gets a fresh ETA more than 2600000 ms ahead.
        assertTrue(kogge.getCalculatedDestinationETA() > System.currentTimeMillis() + 2600000);

        // Pausing, moving the ETA back into the past and resuming makes the homecoming run on
        // resume.
        controller.pause();
        kogge.setCalculatedDestinationETA(System.currentTimeMillis() - 1000);
        controller.resume();
        assertEquals(0, kogge.getShipStatus());
        // The round trip counts 900 miles and leaves the kogge at repair state 94.5.
        assertEquals(900, state.getStatistics().getTotalMilesSailed());
        assertEquals(94.5f, kogge.getRepairState(), 0.001f);
        Message message = state.getMessages().get(0);
        assertEquals(1001, message.getType());
        // The message names the ship, destination 6, the 400 earned from selling (50 × 8) and the
        // 2100 paid for buying (50 × 42).
        assertArrayEquals(new String[]{"ship_kogge", "6", "400", "2100"}, message.getParameters());

        // Tapping the row starts ShipView. The test builds it from the started intent, because
        // Robolectric does not launch it.
        tap(controller.get(), "shipId_" + kogge.hashCode());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        ShipView view = Robolectric.buildActivity(ShipView.class, intent).setup().get();
        view.findViewById(R.id.shipview_unloadShip_btn).performClick();
        assertEquals(50f, kontor.getAmountByProductUid(Products.FUR), 0f);
        for (ShipCargo bay : kogge.getCargoList()) {
            assertEquals(0, bay.getProductUid());
        }
    }
}
