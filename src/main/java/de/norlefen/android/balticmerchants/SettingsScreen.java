/*
 * Lets the player turn sound on or off with one checkbox kept in the game state flags. The
 * checkbox starts as the inverse of the soundOff flag. toggleSound writes the inverse of the
 * checkbox back on every tap, and onPause saves the game state.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;

/**
 * Sound on or off, kept with the game; SoundManager reads the flag.
 */
public class SettingsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_screen);
        StatusbarUpdater.drawStatusbar(this);

        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        ((CheckBox) findViewById(R.id.settings_sound)).setChecked(!gameState.getGameStateFlags().isSoundOff());

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_settingsScreen));
    }

    /**
     * Click handler for the sound checkbox; the view must be that CheckBox, and checked means
     * sound on, so the flag gets the negation.
     */
    public void toggleSound(View view) {
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        gameState.getGameStateFlags().setSoundOff(!((CheckBox) view).isChecked());
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
