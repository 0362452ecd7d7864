/*
 * Tests the guild's price lists and the market hall's trading. Both read prices from the shared
 * game state, and the market also changes the kontor and the gold. Views are reached through their
 * tags ("productid_", "townid_", "sell_", "buy_"), and every assertion reads back either displayed
 * text, toasts or state.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.persistence.Warehouse;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /**
     * Built at test construction, before any activity, so goods and gold set here are what the
     * screens see.
     */
    private final GameState state = new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();

    /**
     * Searches the whole window for the tag; a missing tag ends in a NullPointerException rather
     * than an assertion failure.
     */
    private static void tap(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /**
     * Collects the price text of each row of guild_city_list in row order; the same container
     * holds town rows or product rows, so the caller names the price view id.
     */
    private static String[] prices(GuildView guild, int priceId) {
        ViewGroup list = guild.findViewById(R.id.guild_city_list);
        String[] prices = new String[list.getChildCount()];
        for (int i = 0; i < prices.length; i++) {
            prices[i] = ((TextView) list.getChildAt(i).findViewById(priceId)).getText().toString();
        }
        return prices;
    }

    /**
     * Job 12: the guild lists the price of one product in every town, and of every product in one town, each
     * the base price times the town's index; showMap opens MapView.
     */
    @Test
    public void guildShowsPricesByProductAndByTown() {
        GuildView guild = Robolectric.buildActivity(GuildView.class).setup().get();
        // Product 10 gives one row per town, nine in all, checked in list order.
        tap(guild, "productid_10");
        assertArrayEquals(new String[]{"77", "84", "77", "91", "98", "84", "105", "63", "56"},
                prices(guild, R.id.townlist_price));

        // The city button switches the list to towns, after which tapping town 9 lists twelve
        // product prices.
        guild.findViewById(R.id.guild_btn_city_container).performClick();
        tap(guild, "townid_9");
        assertArrayEquals(new String[]{"15", "10", "30", "21", "17", "42", "52", "84", "67", "56", "84", "60"},
                prices(guild, R.id.productlist_price));

        guild.findViewById(R.id.guildview_showMap_btn).performClick();
        assertEquals(MapView.class.getName(), shadowOf(guild).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 13: the market hall sells kontor goods and buys goods in portions of 10 at Luebeck's prices; a purchase
     * stores and pays only what fits into the kontor, and is refused when the gold does not pay a portion.
     */
    @Test
    public void marketHallTradesAtLuebeckPricesWithinGoldAndKontorRoom() {
        Warehouse kontor = state.getWarehouse();
        Company company = state.getCompany();
        kontor.addAmountByProductUid(Products.WINE, 15, state, false);
        // 15 wine + 485 wood fill the 500-good kontor exactly, so purchases later have only the
        // room that sales free.
        kontor.addAmountByProductUid(Products.WOOD, 485, state, false);
        MarketHallView market = Robolectric.buildActivity(MarketHallView.class).setup().get();
        assertEquals("500 / 500", ((TextView) market.findViewById(R.id.markethall_kontor_goods)).getText().toString());

        tap(market, "sell_10");
        // The first sale takes a portion of 10 wine and the second only the 5 left, so all 15 sell
        // at 77 each: 2000 + 1155 = 3155.
        tap(market, "sell_10");
        assertEquals(0f, kontor.getAmountByProductUid(Products.WINE), 0f);
        assertEquals(2000 + 15 * 77, company.getMoney());

        tap(market, "buy_3");
        // After the sales 15 places are free: the first buy stores 10 beer and the second only 5,
        // and only those 15 are paid at 18, leaving 2885.
        tap(market, "buy_3");
        assertEquals(15f, kontor.getAmountByProductUid(Products.BEER), 0f);
        assertEquals(3155 - 15 * 18, company.getMoney());
        // The kontor-full toast follows the shortened purchase, and the kontor is back at 500 /
        // 500.
        assertEquals(market.getString(R.string.kontor_is_full), ShadowToast.getTextOfLatestToast());
        assertEquals("500 / 500", ((TextView) market.findViewById(R.id.markethall_kontor_goods)).getText().toString());

        tap(market, "sell_2");
        // With 1000 gold a portion of silver costs too much, so the kontor gets no silver and the
        // gold does not change.
        company.setMoney(1000);
        tap(market, "buy_11");
        assertEquals(market.getString(R.string.common_this_is_too_expensive), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, kontor.getAmountByProductUid(Products.SILVER), 0f);
        assertEquals(1000, company.getMoney());
    }
}
