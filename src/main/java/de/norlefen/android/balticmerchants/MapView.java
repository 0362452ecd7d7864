/*
 * Shows every town, Luebeck included, as a plain text row with its distance, in the declaration
 * order of Towns; no row reacts to taps. A banner ad is loaded below the list. The game state is
 * saved on pause even though this screen does not change it.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;

/**
 * The Baltic: every town with its distance from Luebeck.
 */
public class MapView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        StatusbarUpdater.drawStatusbar(this);

        LinearLayout list = findViewById(R.id.mapview_towns);
        for (Towns town : Towns.values()) {
            TextView row = new TextView(this);
            row.setPadding(8, 8, 8, 8);
            row.setTextColor(getResources().getColor(R.color.browndarktext));
            // The town name is looked up as the string resource named by town.getName(), so every
            // Towns entry needs a matching string resource.
            row.setText(getString(getResources().getIdentifier(town.getName(), "string", getPackageName()))
                    + ": " + town.getDistance() + " " + getString(R.string.common_miles));
            list.addView(row);
        }

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_mapView));
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
