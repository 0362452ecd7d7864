/*
 * Shows the player's standing in three rank tracks and a few lifetime statistics, read once from
 * the current game state when the screen is created. onCreate gets the game state and asks
 * RankUtil for the rank in each track. It hands each rank to drawRank, which fills one image view
 * and one text view, then writes the statistics block and loads a banner ad into its own layout.
 * The game state is saved whenever the screen is paused.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.PlayerRank;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.persistence.Statistics;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.RankUtil;

/**
 * The player's three ranks (trader, fleet, pirate) and statistics.
 */
public class Achievements extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        StatusbarUpdater.drawStatusbar(this);

        // The game state is read only here, so the screen shows a snapshot and is not redrawn if
        // the state changes while it is open.
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // Each track pairs its own image view, text view and points label with the rank RankUtil
        // works out for that track.
        drawRank(R.id.achievements_trader_img, R.id.achievements_trader_text, R.string.common_trader,
                RankUtil.getCurrentRankTrader(gameState), R.string.common_trade_points);
        drawRank(R.id.achievements_military_img, R.id.achievements_military_text, R.string.common_fleet,
                RankUtil.getCurrentRankMilitary(gameState), R.string.common_reputation_points);
        drawRank(R.id.achievements_pirate_img, R.id.achievements_pirate_text, R.string.common_pirate,
                RankUtil.getCurrentRankPirate(gameState), R.string.common_pirate_points);

        // Statistics are written as three lines: miles sailed, reputation points and pirate
        // points.
        Statistics statistics = gameState.getStatistics();
        ((TextView) findViewById(R.id.achievements_statistics)).setText(
                getString(R.string.achievements_miles_sailed) + ": " + statistics.getTotalMilesSailed() + "\n"
                + getString(R.string.common_reputation_points) + ": " + statistics.getReputationPoints() + "\n"
                + getString(R.string.common_pirate_points) + ": " + statistics.getPiratePoints());

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_achievements));
    }

    /**
     * Fills imgId with the rank's image and textId with three lines: track title and rank name,
     * current points, and the points needed for the next rank.
     */
    private void drawRank(int imgId, int textId, int titleRes, PlayerRank rank, int pointsRes) {
        ((ImageView) findViewById(imgId)).setImageResource(rank.getRankImgResId());
        // A next-rank value of 0 or below is taken as the top rank and shown as "- (max)"; e.g.
        // getNextPoints() 500 with the trade points label gives "500 <trade points label>".
        String nextRank = rank.getNextPoints() > 0 ? rank.getNextPoints() + " " + getString(pointsRes) : "- (max)";
        ((TextView) findViewById(textId)).setText(getString(titleRes) + ": " + getString(rank.getRankNameResId()) + "\n"
                + rank.getCurrentPoints() + " " + getString(pointsRes) + "\n"
                + getString(R.string.common_next_rank) + ": " + nextRank);
    }

    /**
     * Saves the current game state on every pause, before super.onPause(), so changes made
     * elsewhere are stored while the activity can still be stopped.
     */
    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
