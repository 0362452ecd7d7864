/*
 * Covers achievements, settings, the premium shop and saving. Each call to game() asks a new
 * GameStateHandler for the current state, and newProcess clears the handler's two static fields by
 * reflection so that the next call has to load the game again; the sound and save tests depend on
 * this to show that a pause wrote the data. Sound is checked through the shadow of SoundManager's
 * private SoundPool.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.SoundPool;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;

/**
 * Achievements, settings, premium shop and save/resume.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServicesTest {

    /**
     * Works only because the handler keeps its current game in static fields, as newProcess shows;
     * every call gives the same object until they are cleared.
     */
    private static GameState game() {
        return new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();
    }

    /**
     * A new process: GameStateHandler forgets the game it holds, so the next one is read from storage.
     */
    static void newProcess() throws Exception {
        // Both names must match GameStateHandler's fields exactly; if a field is renamed,
        // getDeclaredField throws NoSuchFieldException and fails the test.
        for (String name : new String[]{"currentGameState", "loadedFor"}) {
            Field field = GameStateHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null target works only for static fields; nulling both makes the next game()
            // read from storage.
            field.set(null, null);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Job 26: Achievements shows the trader, fleet and pirate rank with points and next rank, and the statistics.
     */
    @Test
    public void achievementsShowRanksAndStatistics() {
        // 2500 miles, 4 reputation and 123 pirate points each set one rank and also come back in
        // the statistics text.
        game().getStatistics().setTotalMilesSailed(2500);
        game().getStatistics().setReputationPoints(4);
        game().getStatistics().setPiratePoints(123);
        Achievements a = Robolectric.buildActivity(Achievements.class).setup().get();
        String trader = text(a, R.id.achievements_trader_text);
        // 2500 miles gives trader rank 3, with 6000 as the next mark.
        assertTrue(trader, trader.contains(a.getString(R.string.rank_trader_3)) && trader.contains("2500")
                && trader.contains(": 6000 "));
        String military = text(a, R.id.achievements_military_text);
        // 4 reputation points give military rank 1, with 5 as the next mark.
        assertTrue(military, military.contains(a.getString(R.string.rank_military_1)) && military.contains(": 5 "));
        String pirate = text(a, R.id.achievements_pirate_text);
        // 123 pirate points already reach pirate rank 5, which has no next mark and shows "(max)"
        // and the pirate face.
        assertTrue(pirate, pirate.contains(a.getString(R.string.rank_pirate_5)) && pirate.contains("(max)"));
        assertEquals(R.drawable.city_man_pirate_face, StartAndCityTest.imageRes(a, R.id.achievements_pirate_img));
        String statistics = text(a, R.id.achievements_statistics);
        assertTrue(statistics, statistics.contains(": 2500") && statistics.contains(": 4")
                && statistics.contains(": 123"));
    }

    /**
     * Job 27: sound off in the settings silences SoundManager, and the setting is saved and comes back in a new
     * process.
     */
    @Test
    public void soundOffIsObeyedAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pool is private, so reflection reads it to reach the shadow that records played
        // sounds.
        Field poolField = SoundManager.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) poolField.get(SoundManager.getInstance(app)));
        SoundManager.getInstance(app).playSound(R.raw.sell);
        // The shadow plays a sound only once its load is reported, so wasResourcePlayed is true
        // only after this call.
        pool.notifyResourceLoaded(R.raw.sell, true);
        assertTrue(pool.wasResourcePlayed(R.raw.sell));

        ActivityController<SettingsScreen> settings = Robolectric.buildActivity(SettingsScreen.class).setup();
        CheckBox sound = settings.get().findViewById(R.id.settings_sound);
        assertTrue(sound.isChecked());
        // Unchecking sound sets the flag at once; pausing the screen is what saves it for the
        // later reload.
        sound.performClick();
        assertTrue(game().getGameStateFlags().isSoundOff());
        settings.pause();

        // Clearing the record means any play from here on is new; with sound off none is recorded.
        pool.clearPlayed();
        SoundManager.getInstance(app).playSound(R.raw.sell);
        assertFalse(pool.wasResourcePlayed(R.raw.sell));

        // After the reload the checkbox is built from the saved flag, so it starts unchecked.
        newProcess();
        SettingsScreen again = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.settings_sound)).isChecked());
        assertTrue(game().getGameStateFlags().isSoundOff());
    }

    /**
     * Job 28: the shop lists the three diamond packs; a purchase the billing stand-in answers unpaid credits
     * nothing and the screen says so.
     */
    @Test
    public void unpaidPurchaseCreditsNothing() {
        ShopPremium shop = Robolectric.buildActivity(ShopPremium.class).setup().get();
        int[] packs = {R.id.shop_pack_50, R.id.shop_pack_150, R.id.shop_pack_500};
        for (int pack : packs) {
            View button = shop.findViewById(pack);
            assertTrue(button.isShown());
            // Each pack's label starts with its tag followed by a space.
            assertTrue(text(shop, pack).startsWith(button.getTag() + " "));
        }
        // The 150 pack is clicked without payment, so the 10 starting diamonds stay and the
        // feedback line shows the not-paid text.
        shop.findViewById(R.id.shop_pack_150).performClick();
        assertEquals(10, game().getCompany().getPremium());
        assertEquals("10", text(shop, R.id.statusbar_premium));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_feedback).getVisibility());
        assertEquals(shop.getString(R.string.shop_purchase_not_paid), text(shop, R.id.shop_feedback));
    }

    /**
     * Job 29: a screen's onPause saves the game; a new process loads the same game (gold, ships with cargo,
     * kontor goods) and CityView shows it.
     */
    @Test
    public void pausedGameIsResumedInNewProcess() throws Exception {
        GameState saved = game();
        saved.getCompany().setMoney(1234);
        Ship holk = new Ship(ShipType.HOLK);
        holk.getCargoList()[0].setProductUid(Products.WINE.uid);
        holk.getCargoList()[0].setAmount(20);
        saved.getCompany().getMyShips().add(holk);
        // The last argument is true here, unlike the other tests that fill the kontor.
        saved.getWarehouse().addAmountByProductUid(Products.WOOD, 42, saved, true);
        // Pausing KontorView saves the game; without it the reload would not see these changes.
        Robolectric.buildActivity(KontorView.class).setup().pause();

        newProcess();
        GameState loaded = game();
        // A different object with equal values shows the game was read back from storage, not kept
        // in memory.
        assertNotSame(saved, loaded);
        assertEquals(1234, loaded.getCompany().getMoney());
        // The ship from a new game plus the HOLK make 2; the HOLK keeps its 20 wine in the first
        // cargo slot.
        assertEquals(2, loaded.getCompany().getMyShips().size());
        Ship ship = loaded.getCompany().getMyShips().get(1);
        assertEquals(ShipType.HOLK, ship.getShipType());
        assertEquals(Products.WINE.uid, ship.getCargoList()[0].getProductUid());
        assertEquals(20, ship.getCargoList()[0].getAmount());
        assertEquals(42f, loaded.getWarehouse().getWood(), 0f);
        CityView city = Robolectric.buildActivity(CityView.class).setup().get();
        assertEquals("1234", text(city, R.id.statusbar_gold));
        assertEquals("2", text(city, R.id.cityview_harbor_shipcount));
    }
}
