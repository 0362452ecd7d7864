/*
 * Draws the main city screen from a freshly loaded game state: the status bar, the harbor with its
 * ship count, the daily bonus box and the message indicator. On each resume, updateUI runs game
 * progress, redraws the screen and posts the timer runnable again after two seconds. onPause
 * removes the pending runnable and saves the state. Buttons open the other screens, or show hint
 * and login-bonus dialogs built from the current state. A flag kept across refreshes makes the
 * new-message sound play once per run of unread messages instead of on every refresh.
 */
package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.Message;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.framework.timers.DragonAppsRunnableTimer;
import de.norlefen.android.balticmerchants.framework.timers.TimerizedAppCompatActivity;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.LoginBonusUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

public class CityView extends TimerizedAppCompatActivity
        implements GestureDetector.OnGestureListener {

    /**
     * Fetched only when a new-message sound first has to play, then reused on later refreshes.
     */
    SoundManager soundManager;
    /**
     * Created on first use by getHandler; posting and removing the timer must go through this same
     * instance, since removeCallbacks only drops runnables posted to it.
     */
    Handler handler = null;
    /**
     * Created once by getRunnable, so the runnable removed in onPause is the same object that
     * updateUI posts.
     */
    DragonAppsRunnableTimer playbackRunnable = null;
    /**
     * True once unread messages have triggered the sound; it is reset when the indicator turns
     * off, so the next new message plays it again.
     */
    boolean playedMessageSound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_view);

        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        StatusbarUpdater.drawStatusbar(this);
        // Draws once right away; the timed refreshes start from updateUI, which onResume calls.
        drawDynamicCity(gameState);

        // AdMob Adview
        AdMobHandler.getInstance(getApplicationContext())
                .displayAd("YOUR_CITY_VIEW_AD_UNIT_ID", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_cityView));
        animate();
    }

    public void animate() {
        try {
            ImageView animatedActor = (ImageView) findViewById(R.id.townscreen_actor);
            animatedActor.setImageResource(R.drawable.city_actor_man);
            // The cast assumes the resource is an animation list; any other drawable type throws
            // and ends up in the catch below.
            AnimationDrawable frameAnimation = (AnimationDrawable) animatedActor.getDrawable();
            frameAnimation.start();
        } catch (Exception e) {
            // Animation failures are ignored so the screen still works
        }
    }

    public void showHintText(View view) {
        //display text
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        // Each branch below replaces this initial value.
        int hintResId = R.string.hints_initial;

        // The checks run in order and the first match wins, so mileage comes before fleet size.
        // For example, 1200 miles sailed gives the far-trade hint whatever the ship count. From
        // 5000 miles on, the ship counts decide: fewer than 3 ships, then no military ship,
        // otherwise the all-ok hint.
        if (gameState.getStatistics().getTotalMilesSailed() < 50) {
            hintResId = R.string.hints_initial;
        } else if (gameState.getStatistics().getTotalMilesSailed() < 300) {
            hintResId = R.string.hints_2nd_ship;
        } else if (gameState.getStatistics().getTotalMilesSailed() < 5000) {
            hintResId = R.string.hints_3_fartrade;
        } else if (gameState.getCompany().getMyShips().size() < 3) {
            hintResId = R.string.hints_4_more_ships;
        } else if (gameState.getCompany().getMyMilitaryShips().size() < 1) {
            hintResId = R.string.hints_5_fleet;
        } else {
            hintResId = R.string.hints_6_all_ok;
        }
        DialogUtil.showHintDialog(this, hintResId, R.drawable.city_man_face);
    }

    public void goWorkshop(View view) {
        Intent workshopIntent = new Intent(this, WorkshopLumberjack.class);
        this.startActivity(workshopIntent);
    }

    public void goMarket(View view) {
        Intent marketIntent = new Intent(this, MarketHallView.class);
        this.startActivity(marketIntent);
    }

    public void goKontor(View view) {
        Intent kontorIntent = new Intent(this, KontorView.class);
        this.startActivity(kontorIntent);
    }

    public void goGuild(View view) {
        Intent intent = new Intent(this, GuildView.class);
        this.startActivity(intent);
    }

    public void goShipyard(View view) {
        Intent shipyardIntent = new Intent(this, ShipDealer.class);
        this.startActivity(shipyardIntent);
    }

    public void goShop(View view) {
        Intent intent = new Intent(this, ShopPremium.class);
        this.startActivity(intent);
    }

    public void goHarbor(View view) {
        Intent harborIntent = new Intent(this, HarborView.class);
        this.startActivity(harborIntent);
    }

    public void goAchievements(View view) {
        Intent intent = new Intent(this, Achievements.class);
        this.startActivity(intent);
    }

    public void goShiplist(View view) {
        Intent shiplistIntent = new Intent(this, ShipList.class);
        this.startActivity(shiplistIntent);
    }

    public void goMessages(View view) {
        Intent messagesIntent = new Intent(this, MessagesScreen.class);
        this.startActivity(messagesIntent);
    }

    public void goSettings(View view) {
        Intent settingsIntent = new Intent(this, SettingsScreen.class);
        this.startActivity(settingsIntent);
    }

    public void goCityEast(View view) {
        Intent cityIntent = new Intent(this, CityViewEast.class);
        this.startActivity(cityIntent);
    }

    /**
     * Called from onCreate and on every updateUI refresh, so repeated calls only set the same
     * images and texts again; the one exception is the sound flag.
     */
    public void drawDynamicCity(GameState gameState) {
        //Harbor View
        ImageView harborView = (ImageView) findViewById(R.id.cityview_harbor);
        ImageView messageIndicator = (ImageView) findViewById(R.id.submenu_messageindicator);
        TextView shipcount = (TextView) findViewById(R.id.cityview_harbor_shipcount);

        int numShipsInHarbor = ShipHandler.getNumShipsInHarbor(gameState);
        if (numShipsInHarbor > 0) {
            harborView.setImageResource(R.drawable.town_harbor_with_ship);
            shipcount.setVisibility(View.VISIBLE);
            // Concatenating with an empty string passes text; setText with a bare int would be
            // read as a string resource id.
            shipcount.setText("" + numShipsInHarbor);
        } else {
            harborView.setImageResource(R.drawable.town_harbor);
            // INVISIBLE, unlike GONE, keeps the counter's space in the layout.
            shipcount.setVisibility(View.INVISIBLE);
        }

        initDailyBonusView(gameState);


        //Message View
        long nowTimestamp = System.currentTimeMillis();
        // The newest message time is the maximum over all messages; with no messages it stays 0
        // and the size check below turns the indicator off.
        long maxMessageTimestamp = 0;
        for (Message message : gameState.getMessages()) {
            if (message.getTimestamp() > maxMessageTimestamp) {
                maxMessageTimestamp = message.getTimestamp();
            }
        }

        boolean hasNewMessages = false;
        // Example: messages stamped 100 and 250 with a last check at 200 give 200 < 250, so the
        // indicator lights up. A last check at 250 or later turns it off.
        if (gameState.getMessages().size() > 0 && gameState.getLastMessageCheck() < maxMessageTimestamp) {
            messageIndicator.setImageResource(R.drawable.icon_menu_message);
            hasNewMessages = true;
        } else {
            messageIndicator.setImageResource(R.drawable.icon_menu_message_off);
        }

        // This runs on every two-second refresh, so the flag limits the sound to the first refresh
        // that finds unread messages.
        if (hasNewMessages) {
            if (!playedMessageSound) {
                playedMessageSound = true;
                if (soundManager == null) {
                    soundManager = SoundManager.getInstance(getApplication());
                }
                soundManager.playSound(R.raw.taube);
            }
        } else {
            playedMessageSound = false;
        }

    }


    /**
     * Shows the animated box until LoginBonusUtil reports that today's bonus has been opened, and
     * the empty box after that.
     */
    public void initDailyBonusView(GameState gameState) {
        ImageView loginBonusView = (ImageView) findViewById(R.id.townscreen_loginbonus);

        boolean hasOpenedToday = LoginBonusUtil.hasOpenedToday(gameState);

        if (!hasOpenedToday) {
            loginBonusView.setImageResource(R.drawable.login_bonus_anim);
            AnimationDrawable animationBonusBox = (AnimationDrawable) loginBonusView.getDrawable();
            animationBonusBox.start();

        } else {
            loginBonusView.setImageResource(R.drawable.login_bonus_empty);
        }
    }

    /**
     * The empty body skips super, which swallows the back key, so back does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * The handler is created on the first call, which comes from onResume; a no-argument Handler
     * binds to that thread's looper.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public DragonAppsRunnableTimer getRunnable() {
        if (playbackRunnable == null) {
            playbackRunnable = new DragonAppsRunnableTimer(this);
        }
        return playbackRunnable;
    }

    /**
     * Runs one refresh cycle: advance the game state, redraw, then post the timer runnable again
     * after 2000 ms so the loop continues while the screen is resumed.
     */
    @Override
    public void updateUI() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        //process game state
        GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());

        //handle UI
        StatusbarUpdater.drawStatusbar(this);
        drawDynamicCity(gameState);

        //schedule next update
        getHandler().postDelayed(getRunnable(), 2000L);
    }


    @Override
    protected void onResume() {
        // The first refresh runs right away on each resume and starts the two-second posting
        // cycle.
        updateUI();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removing the pending runnable first stops the refresh loop, so no refresh runs while the
        // screen is in the background.
        getHandler().removeCallbacks(getRunnable());
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();
        // Saves the state from getCurrentGameState whenever the screen leaves the foreground.
        handler.saveGameState(gameState);
        super.onPause();
    }

    /**
     * Each gesture callback below returns false or does nothing, so this listener never consumes a
     * touch.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    /**
     * Builds the login-bonus dialog from the game state read at the moment of the tap.
     */
    public void openDailyLoginBonus(View view) {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        DialogUtil.showLoginBonusDialog(CityView.this, null, gameState);
    }


}
