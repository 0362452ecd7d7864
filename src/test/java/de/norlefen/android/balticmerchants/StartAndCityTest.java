/*
 * Exercises the start screen and the city with Robolectric: the start button's paths through
 * consent and the interstitial, the harbor, indicator and bonus images, navigation from every city
 * button, the hint dialog, the daily bonus dialog, the message list, and the banner placeholders.
 * Images are compared by the resource id Robolectric records for each drawable (imageRes). Redraws
 * over time are driven by advancing the main looper (tick). The tests change state through game()
 * and expect activities built later, or their next redraw, to see those changes.
 */
package de.norlefen.android.balticmerchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.utils.MessageHandler;

/**
 * The start of the game and the city overview: start button, city screen, hints, login bonus, messages, banners.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndCityTest {

    private static GameState game() {
        return new GameStateHandler(RuntimeEnvironment.getApplication()).getCurrentGameState();
    }

    /**
     * Package-visible so RulesPlayerTest can reuse it. It reads the resource id the ImageView's
     * drawable was created from.
     */
    static int imageRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs main-looper tasks due within the next two seconds. The tests rely on this to let
     * CityView redraw after a state change.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The start screen has no status bar. A click must start CityView and finish the start screen.
     * CityView is then set up from that intent to show it launches.
     */
    private static void tapStartExpectCity(StartScreen start) {
        assertNull(start.findViewById(R.id.statusbar));
        start.findViewById(R.id.startscreen_start_btn).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CityView.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        Robolectric.buildActivity(CityView.class, next).setup();
    }

    /**
     * Job 1: Start resolves consent through the stand-in, the interstitial does not fill and CityView opens; so
     * too on the ad branch of a player with three ships, and with consent obtained (form again, then start).
     */
    @Test
    public void startButtonAlwaysEndsInCityView() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        // The interstitial fails with NO_FILL and holds no ad, so each start path goes on to the
        // city without showing one.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, start.myInterstitialAd.getLoadErrorCode());
        assertNull(start.myInterstitialAd.getInterstitialAd());
        tapStartExpectCity(start);

        // Two more ships make three, the player described in the Javadoc.
        game().getCompany().getMyShips().add(new Ship(ShipType.KOGGE));
        game().getCompany().getMyShips().add(new Ship(ShipType.HOLK));
        start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.showAd = true; // the 10 % draw of showAppStartAds()
        tapStartExpectCity(start);

        start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.enforceConsentReRequest = true; // what consentStatusAvailable sets when consent is OBTAINED
        start.findViewById(R.id.startscreen_start_btn).performClick();
        // With a consent re-request pending, the first click starts nothing and the interstitial
        // again reports NO_FILL. A second click reaches the city.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, start.myInterstitialAd.getLoadErrorCode());
        tapStartExpectCity(start);
    }

    /**
     * Job 2: CityView shows the harbor with its ship count, the message indicator and the login bonus box, and
     * every go… button opens its screen.
     */
    @Test
    public void cityShowsHarborMessagesBonusAndOpensEveryScreen() {
        // A message one second old with no check yet turns the indicator on. The added holk makes
        // the harbor count read "2".
        MessageHandler.addMessage(System.currentTimeMillis() - 1000, game(), 1001, "ship_kogge", "2", "300", "100");
        game().getCompany().getMyShips().add(new Ship(ShipType.HOLK));
        CityView city = Robolectric.buildActivity(CityView.class).setup().get();
        TextView count = city.findViewById(R.id.cityview_harbor_shipcount);
        assertEquals(R.drawable.town_harbor_with_ship, imageRes(city, R.id.cityview_harbor));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertEquals(R.drawable.icon_menu_message, imageRes(city, R.id.submenu_messageindicator));
        assertEquals(R.drawable.login_bonus_anim, imageRes(city, R.id.townscreen_loginbonus));

        // Once every ship is out sailing, the next redraw shows the empty harbor and hides the
        // count with INVISIBLE, not GONE.
        for (Ship ship : game().getCompany().getMyShips()) {
            ship.setShipStatus(2);
            ship.setDestination(2);
            ship.setCalculatedDestinationETA(System.currentTimeMillis() + 3600000L);
        }
        tick();
        assertEquals(R.drawable.town_harbor, imageRes(city, R.id.cityview_harbor));
        assertEquals(View.INVISIBLE, count.getVisibility());

        // buttons and screens are parallel arrays: entry i of one opens entry i of the other. Each
        // opened screen is also set up, to show it starts from that intent.
        int[] buttons = {R.id.cityview_goAchievements_btn, R.id.cityview_goCityEast_btn, R.id.cityview_goGuild_btn,
                R.id.cityview_harbor, R.id.cityview_goKontor_btn, R.id.cityview_goMarket_btn,
                R.id.submenu_messageindicator, R.id.cityview_goSettings_btn, R.id.cityview_goShiplist_btn,
                R.id.cityview_goShipyard_btn, R.id.cityview_goShop_btn, R.id.cityview_goWorkshop_btn};
        Class<?>[] screens = {Achievements.class, CityViewEast.class, GuildView.class, HarborView.class,
                KontorView.class, MarketHallView.class, MessagesScreen.class, SettingsScreen.class, ShipList.class,
                ShipDealer.class, ShopPremium.class, WorkshopLumberjack.class};
        for (int i = 0; i < buttons.length; i++) {
            city.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(city).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }

    /**
     * Job 3: the city man's hint follows the player's progress: miles sailed first, then ships, then the fleet.
     */
    @Test
    public void hintFollowsProgress() {
        CityView city = Robolectric.buildActivity(CityView.class).setup().get();
        GameState gs = game();
        assertHint(city, R.string.hints_initial);
        // The miles are sample values inside each hint's band, not its exact thresholds. Three
        // trade ships bring the fleet hint, and a military ship brings the last hint.
        gs.getStatistics().setTotalMilesSailed(50);
        assertHint(city, R.string.hints_2nd_ship);
        gs.getStatistics().setTotalMilesSailed(300);
        assertHint(city, R.string.hints_3_fartrade);
        gs.getStatistics().setTotalMilesSailed(5000);
        assertHint(city, R.string.hints_4_more_ships);
        gs.getCompany().getMyShips().add(new Ship(ShipType.KOGGE));
        gs.getCompany().getMyShips().add(new Ship(ShipType.KOGGE));
        assertHint(city, R.string.hints_5_fleet);
        gs.getCompany().getMyMilitaryShips().add(new Ship(ShipType.WAR_KOGGE));
        assertHint(city, R.string.hints_6_all_ok);
    }

    /**
     * Each hint is read from the dialog the tap opened, which is dismissed before the next tap.
     */
    private static void assertHint(CityView city, int hintRes) {
        city.findViewById(R.id.townscreen_actor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(city.getString(hintRes), text(dialog.getWindow().getDecorView(), R.id.hint_dialog_text));
        dialog.dismiss();
    }

    /**
     * Job 4: the first opening of the day credits the gold, diamonds and goods it shows and tells it in a message;
     * the box is empty then, and a second opening the same day gives nothing.
     */
    @Test
    public void loginBonusOncePerDay() {
        CityView city = Robolectric.buildActivity(CityView.class).setup().get();
        GameState gs = game();
        city.findViewById(R.id.townscreen_loginbonus).performClick();
        View bonus = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The bonus is found by subtracting the starting 2000 gold and 10 diamonds, the same
        // balance the second opening below expects.
        int gold = gs.getCompany().getMoney() - 2000;
        int diamonds = gs.getCompany().getPremium() - 10;
        assertTrue(gold >= 250 && gold < 750);
        assertEquals("" + gold, text(bonus, R.id.dailyBonus_content4_amount_gold));
        // The diamond row shows only when diamonds were given.
        assertEquals(diamonds > 0, bonus.findViewById(R.id.dailyBonus_Content2).getVisibility() == View.VISIBLE);
        if (diamonds > 0) {
            assertEquals("" + diamonds, text(bonus, R.id.dailyBonus_content2_amount_dia));
        }
        // The sum of every product in the kontor must equal the one goods amount shown, or 0 when
        // that row is hidden.
        float goods = 0;
        for (Products product : Products.values()) {
            goods += gs.getWarehouse().getAmountByProductUid(product);
        }
        boolean productShown = bonus.findViewById(R.id.dailyBonus_Content1).getVisibility() == View.VISIBLE;
        assertEquals(productShown ? Float.parseFloat(text(bonus, R.id.dailyBonus_content1_amount_prod)) : 0f,
                goods, 0f);
        // The opening adds exactly one message, of type 6001, whose first parameter is the gold
        // amount.
        assertEquals(1, gs.getMessages().size());
        assertEquals(6001, gs.getMessages().get(0).getType());
        assertEquals("" + gold, gs.getMessages().get(0).getParameters()[0]);
        bonus.findViewById(R.id.dailyBonus_ok_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the dialog closes and the city redraws, the box shows its empty image.
        tick();
        assertEquals(R.drawable.login_bonus_empty, imageRes(city, R.id.townscreen_loginbonus));

        // A second opening the same day shows the empty info text, hides the gold row, and leaves
        // money, diamonds and messages unchanged.
        city.findViewById(R.id.townscreen_loginbonus).performClick();
        bonus = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(city.getString(R.string.login_bonus_infotext_empty), text(bonus, R.id.dailyBonus_dialog_infotext));
        assertEquals(View.GONE, bonus.findViewById(R.id.dailyBonus_Content4).getVisibility());
        assertEquals(2000 + gold, gs.getCompany().getMoney());
        assertEquals(10 + diamonds, gs.getCompany().getPremium());
        assertEquals(1, gs.getMessages().size());
    }

    /**
     * Job 25: the indicator leads to MessagesScreen, which lists the messages newest first; back in CityView the
     * indicator is off.
     */
    @Test
    public void messagesNewestFirstThenIndicatorOff() {
        long now = System.currentTimeMillis();
        // One message is two hours old and the other one minute old, so their order in the list
        // shows newest first.
        MessageHandler.addMessage(now - 7200000L, game(), 1001, "ship_kogge", "2", "300", "100");
        MessageHandler.addMessage(now - 60000L, game(), 6001, "400", "2", "0", "2", "5", "", "");
        ActivityController<CityView> controller = Robolectric.buildActivity(CityView.class).setup();
        CityView city = controller.get();
        assertEquals(R.drawable.icon_menu_message, imageRes(city, R.id.submenu_messageindicator));

        city.findViewById(R.id.submenu_messageindicator).performClick();
        Intent next = shadowOf(city).getNextStartedActivity();
        // The city is paused while MessagesScreen is open and resumed afterwards. The indicator is
        // then off, so opening the list moved the last check past both messages.
        controller.pause();
        MessagesScreen screen = Robolectric.buildActivity(MessagesScreen.class, next).setup().get();
        ViewGroup list = screen.findViewById(R.id.messages_list);
        assertEquals(2, list.getChildCount());
        String newest = ((TextView) list.getChildAt(0)).getText().toString();
        String older = ((TextView) list.getChildAt(1)).getText().toString();
        // The older message's town parameter "2" is shown as Rostock, alongside its amount 300.
        assertTrue(newest, newest.contains(screen.getString(R.string.messages_login_bonus, "400", "2", "0")));
        assertTrue(older, older.contains(screen.getString(R.string.town_rostock)) && older.contains("300"));
        assertEquals(View.GONE, screen.findViewById(R.id.messages_empty).getVisibility());

        controller.resume();
        assertEquals(R.drawable.icon_menu_message_off, imageRes(city, R.id.submenu_messageindicator));
    }

    /**
     * Job 30: with AdMobConfig.showPlaceholders every screen's banner slot holds the placeholder box.
     */
    @Test
    public void bannerSlotsGetThePlaceholder() {
        // screens and slots are parallel arrays. Each slot must hold exactly one child whose first
        // child reads "dummy Ad: 320x50".
        Class<?>[] screens = {CityView.class, KontorView.class, HarborView.class, MessagesScreen.class,
                ShopPremium.class, Achievements.class};
        int[] slots = {R.id.adMob_cityView, R.id.adMob_kontorView, R.id.adMob_harborView, R.id.adMob_messagesScreen,
                R.id.adMob_shopPremium, R.id.adMob_achievements};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            LinearLayout slot = screen.findViewById(slots[i]);
            assertEquals(screens[i].getSimpleName(), 1, slot.getChildCount());
            assertEquals("dummy Ad: 320x50", ((TextView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0)).getText().toString());
        }
    }
}
