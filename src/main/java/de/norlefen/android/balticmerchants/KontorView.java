/*
 * Shows the kontor screen: its level, the goods capacity taken from the level's effect, the number
 * of stored goods, and the goods list drawn by KontorContentDrawer. The screen is drawn from the
 * game state in onCreate, again in onResume after game progress is advanced, and after each
 * upgrade click; there is no timer. Clicks route on view tags: showUpgradeDialog opens a
 * resource-based upgrade dialog, whose buttons come back with buildprogress tags that
 * BuildingLevelProvider handles. onPause saves the game state.
 */
package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.KontorContentDrawer;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.TradeUtil;

public class KontorView extends AppCompatActivity implements View.OnClickListener {

  /**
   * Kept so buildprogress clicks can hand the open dialog to handleBuildingUpgradeWithResources.
   */
  AlertDialog alertDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kontor_view);

    // Draw the statusbar
    StatusbarUpdater.drawStatusbar(this);

    drawKontorContent();

    // Request the Admob banner ad
    AdMobHandler.getInstance(getApplicationContext())
        .displayAd("ca-app-pub-0000000000000000/2222222222", AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_kontorView));
  }

  public void drawKontorContent() {
    GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    LinearLayout kontorContentLayout = findViewById(R.id.kontorview_kontorcontent);
    BuildingLevel kontorBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 1002);

    ImageView upgradeBtn = findViewById(R.id.kontor_upgrade_btn);
    TextView kontorLevelTv = findViewById(R.id.kontor_current_level);
    TextView kontorMaxGoodsTv = findViewById(R.id.kontor_max_goods);
    TextView kontorCurrentGoodsTv = findViewById(R.id.kontor_current_goods);

    int maxGoods = kontorBuildingLevel.getEffect();
    int currentGoods = TradeUtil.getNumOfKontorGoods(gameState);
    kontorLevelTv.setText(kontorBuildingLevel.getBuildingLevel() + "");
    kontorMaxGoodsTv.setText(maxGoods + "");
    kontorCurrentGoodsTv.setText(currentGoods + "");

    // Change the colour of the text to red when the kontor is full
    int colour = currentGoods >= maxGoods ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black);
    kontorCurrentGoodsTv.setTextColor(colour);

    upgradeBtn.setTag("showUpgradeDialog");
    upgradeBtn.setOnClickListener(this);

    // Draws the stored goods list into the kontor layout for the town LUEBECK.
    KontorContentDrawer.drawKontorContent(getApplicationContext(), gameState, kontorContentLayout, false, null, Towns.LUEBECK);
  }

  public void goMarket(View view) {
    Intent intent = new Intent(this, MarketHallView.class);
    startActivity(intent);
  }

  @Override
  protected void onPause() {
    // Save the current game state since the user left the game
    GameStateHandler handler = new GameStateHandler(getApplication());
    handler.saveGameState(handler.getCurrentGameState());
    super.onPause();
  }


  @Override
  protected void onResume() {
    // Update the game state progress information
    GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    // Progress is applied first so the statusbar and kontor are drawn from the updated state.
    GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());

    // Draw the statusbar and the kontor info
    StatusbarUpdater.drawStatusbar(this);
    drawKontorContent();
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    String tag = (String) view.getTag();
    if (tag != null) {
      if (tag.startsWith("showUpgradeDialog")) {
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // The dialog gets this activity as listener and the tag prefix "buildprogress" handled by
        // the next branch; the same 1 is passed again to handleBuildingUpgradeWithResources.
        alertDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 1002, "buildprogress", 1);
      } else if (tag.startsWith("buildprogress")) {
        // A tag such as "buildprogress_1002_<type>" splits into three parts: part 1 is parsed as
        // the building id, part 2 is the button type.
        String[] tagArr = tag.split("_");
        int buildingId = Integer.parseInt(tagArr[1]);
        String buttonType = tagArr[2];
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        BuildingLevelProvider.handleBuildingUpgradeWithResources(getApplication(), gameState, buildingId, buttonType, alertDialog, this, this, 1);
        // Redrawn whatever the upgrade outcome, so level, capacity and colour match the game
        // state.
        drawKontorContent();
      }
    }
  }
}
