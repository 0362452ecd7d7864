/*
 * Lists every town except Luebeck as a tappable row with its distance, and returns the tapped town
 * to the caller as an activity result. The ship uid comes in as an int extra and goes back as a
 * String, beside the town uid taken from the tapped row's tag, so the caller must read both extras
 * as Strings. The game state is saved on pause.
 */
package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;

/**
 * The towns a ship can sail to (ShipView.selectDestination, request 101). A tapped town goes back as the
 * String extras destinationCityUid and currentShipId.
 */
public class CityList extends AppCompatActivity implements View.OnClickListener {

    /**
     * Ship the destination is being picked for; stays 0 when the launching intent has no "shipUid"
     * extra.
     */
    int shipUid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        StatusbarUpdater.drawStatusbar(this);

        shipUid = getIntent().getIntExtra("shipUid", 0);

        // Every town but the home town, with its distance
        LinearLayout list = findViewById(R.id.citylist_list);
        for (Towns town : Towns.values()) {
            // Luebeck is skipped, so it can never be chosen as a destination here.
            if (town == Towns.LUEBECK) {
                continue;
            }
            TextView row = new TextView(this);
            row.setPadding(8, 16, 8, 16);
            row.setTextColor(getResources().getColor(R.color.browndarktext));
            // The town name is the string resource whose name is town.getName(); getIdentifier
            // gives 0 when no such resource exists, and getString(0) then throws
            // Resources.NotFoundException.
            row.setText(getString(getResources().getIdentifier(town.getName(), "string", getPackageName()))
                    + " (" + town.getDistance() + " " + getString(R.string.common_miles) + ")");
            // The tag is how onClick finds the town; e.g. uid 3 gives "town_3", which
            // split("_")[1] turns back into "3".
            row.setTag("town_" + town.getTownUid());
            row.setOnClickListener(this);
            list.addView(row);
        }

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_cityList));
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        // Views without a "town_" tag are ignored, so the activity stays open.
        if (tag != null && tag.startsWith("town_")) {
            Intent result = new Intent();
            result.putExtra("destinationCityUid", tag.split("_")[1]);
            // Concatenating with "" turns the int uid into a String, the same type as the town uid
            // extra.
            result.putExtra("currentShipId", "" + shipUid);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
