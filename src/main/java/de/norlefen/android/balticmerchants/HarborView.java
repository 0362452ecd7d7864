/*
 * Shows the harbor screen: the harbor's level and ship capacity, a grid of the company's ships
 * with status 0 or 1 laid out in rows of three, and an upgrade dialog. Each drawing step reads the
 * game state fresh from GameStateHandler. Ship images, repair links and upgrade buttons all report
 * to one onClick, which routes on the string tag set while drawing. Ship tiles carry the ship's
 * hashCode as the id passed to ShipView or ShipRepair. While resumed, updateUI advances game
 * progress, redraws the statusbar and ships and posts the timer runnable 2000 ms ahead; onPause
 * removes it and saves the game state.
 */
package de.norlefen.android.balticmerchants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.framework.timers.DragonAppsRunnableTimer;
import de.norlefen.android.balticmerchants.framework.timers.TimerizedAppCompatActivity;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

import java.text.DecimalFormat;

public class HarborView extends TimerizedAppCompatActivity implements View.OnClickListener {

  /**
   * Created lazily by getHandler. The same instance must be used to post and to remove the
   * runnable, or onPause could not cancel the pending update.
   */
  Handler handler = null;
  /**
   * Created lazily by getRunnable, so updateUI posts and onPause removes the very same object.
   */
  DragonAppsRunnableTimer playbackRunnable = null;
  SoundManager soundManager;
  /**
   * Set when the showUpgradeDialog tag is clicked; the upgradeHarbor branch dereferences it, so
   * that dialog must have been opened first.
   */
  AlertDialog alertDialog = null;

  /**
   * Remembers whether repair links are on, so each timed redraw in updateUI keeps them; cleared
   * when a repair link is clicked.
   */
  boolean showRepairOptions = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_harbor_view);

    // Draw the statusbar
    StatusbarUpdater.drawStatusbar(this);

    // Draw the harbor content
    drawHarborUI();
    // Starts with repair links hidden; showRepairOptions turns them on.
    drawHarborShips(false);

    // Request the Admob banner ad
    AdMobHandler.getInstance(getApplicationContext())
        .displayAd("ca-app-pub-0000000000000000/1111111111", AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_harborView));

    // Fetched once per activity instance and reused for later plays.
    if (soundManager == null) {
      soundManager = SoundManager.getInstance(getApplication());
    }
    soundManager.playSound(R.raw.harborsound);
  }

  public void drawHarborUI() {
    GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    BuildingLevel harborLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 1001);

    ImageView harborUpgradeBtn = findViewById(R.id.btn_show_upgrade_dialog);
    TextView currentUsageTv = findViewById(R.id.harbor_currentuse);
    TextView harborEffectTv = findViewById(R.id.harbor_effect);
    TextView harborLevelTv = findViewById(R.id.harbor_level);

    harborUpgradeBtn.setTag("showUpgradeDialog");
    harborUpgradeBtn.setOnClickListener(this);

    // Counts every ship of the company, including ones the grid filters out by status; e.g. 4
    // ships against an effect of 5 shows "4 / 5".
    currentUsageTv.setText(gameState.getCompany().getMyShips().size() + " / " + harborLevel.getEffect());
    harborEffectTv.setText(getString(harborLevel.getEffectName()) + " " + harborLevel.getEffect());
    harborLevelTv.setText(harborLevel.getBuildingLevel() + "");
  }

  private void drawHarborShips(boolean showRepairLink) {
    GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    LinearLayout shipLinearLayout = findViewById(R.id.harbor_scroll_content);
    // Old tiles are cleared because this runs again on every timer tick and when repair links are
    // toggled; without it tiles would pile up.
    shipLinearLayout.removeAllViews();
    LayoutInflater thisLI = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    LinearLayout currentShipsRow = null;
    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Counts tiles in the current row: at 3 the row is attached and a new one is begun, so 7 shown
    // ships give rows of 3, 3 and 1, the last one attached after the loop.
    int colcounter = 0;
    for (Ship currentShip : gameState.getCompany().getMyShips()) {
      // only ships with status 0 or 1 (in repair) are shown
      if (!(currentShip.getShipStatus() == 0 ||
          currentShip.getShipStatus() == 1)) {
        continue;
      }

      if (currentShipsRow == null) {
        currentShipsRow = (LinearLayout) thisLI.inflate(R.layout.include_ship_row3, shipLinearLayout, false);
      }

      View shipView = thisLI.inflate(R.layout.include_ship_single, shipLinearLayout, false);

      LinearLayout shipTileLayout = shipView.findViewById(R.id.shiptile_container);
      TextView shipNameTv = shipView.findViewById(R.id.shiptile_ship_name);
      TextView shipRepairStateTv = shipView.findViewById(R.id.shiptile_status);
      ImageView shipImageIv = shipView.findViewById(R.id.shiptile_ship_img);
      ImageView shipInRepairIv = shipView.findViewById(R.id.shiptile_inrepair);
      ImageView shipCargoIv = shipView.findViewById(R.id.shiptile_cargo);
      LinearLayout shipRepairLinkLayout = shipView.findViewById(R.id.shiptile_repairLink_container);
      ImageView shipRepairLinkIv = shipView.findViewById(R.id.shiptile_repairLink);

      // The ship type's name is resolved as a string resource name in this package, so it must
      // match an existing string resource.
      shipNameTv.setText(getString(getResources().getIdentifier(currentShip.getShipType().getName(), "string", getPackageName())));
      // The pattern always prints one decimal: 5 becomes "5.0 %", 100 becomes "100.0 %".
      shipRepairStateTv.setText(new DecimalFormat("##0.0").format(currentShip.getRepairState()) + " %");

      // Draw the cargo of the ship, if there is any
      if (ShipHandler.hasCargo(currentShip)) {
        // Only the first cargo entry's product image is shown, looked up in Products by its
        // product uid.
        shipCargoIv.setImageResource(Products.getByProductUid(currentShip.getCargoList()[0].getProductUid()).getImgResId());
        shipCargoIv.setVisibility(View.VISIBLE);
      } else {
        shipCargoIv.setVisibility(View.INVISIBLE);
      }
      shipImageIv.setImageResource(currentShip.getShipType().getImgResId());
      if (currentShip.getShipStatus() == 1) {
        shipInRepairIv.setVisibility(View.VISIBLE);
      } else {
        shipInRepairIv.setVisibility(View.INVISIBLE);
      }

      // Show/hide the repair link based on the showRepairLink argument
      if (showRepairLink) {
        // Make the repair link visible if the ship is not in repair and the repairState is below 100%
        if (currentShip.getShipStatus() != 1 && !(currentShip.getRepairState() >= 100)) {
          shipRepairLinkLayout.setVisibility(View.VISIBLE);
        } else {
          shipRepairLinkLayout.setVisibility(View.INVISIBLE);
        }

        shipRepairLinkIv.setOnClickListener(this);
        // Tag format is repairShip_<hashCode>; onClick splits on '_' and parses part 1, so a
        // negative hash such as -42 gives "repairShip_-42" and parses back to -42.
        shipRepairLinkIv.setTag("repairShip_" + currentShip.hashCode());
      } else {
        shipRepairLinkIv.setOnClickListener(null);
        // GONE rather than INVISIBLE, so the unused link takes no room in the tile; the listener
        // is also removed.
        shipRepairLinkLayout.setVisibility(View.GONE);
      }

      // The hashcode serves here as the UID
      shipImageIv.setTag("shipId_" + currentShip.hashCode());
      shipImageIv.setOnClickListener(this);


      currentShipsRow.addView(shipView);
      colcounter++;
      if (colcounter >= 3) {
        shipLinearLayout.addView(currentShipsRow);
        currentShipsRow = null;
        colcounter = 0;
      }
    }
    // Add the last row if not empty
    if (currentShipsRow != null) {
      shipLinearLayout.addView(currentShipsRow);
    }
  }

  @Override
  public void onClick(View view) {
    String tag = (String) view.getTag();
    if (tag != null) {
      if (tag.startsWith("shipId")) {
        // "shipId_123" splits into ["shipId", "123"]; a hashCode of 0 is rejected by the check
        // below and opens nothing.
        int shipUid = Integer.parseInt(tag.split("_")[1]);
        if (shipUid != 0) {
          Intent intent = new Intent(this, ShipView.class);
          intent.putExtra("shipUid", shipUid);
          startActivity(intent);
        }
      } else if (tag.startsWith("repairShip_")) {
        int shipUid = Integer.parseInt(tag.split("_")[1]);
        // Cleared so that, on return, onResume and the timer redraw the grid without repair links.
        showRepairOptions = false;
        if (shipUid != 0) {
          Intent intent = new Intent(this, ShipRepair.class);
          intent.putExtra("shipUid", shipUid);
          startActivity(intent);
        }
      } else if (tag.startsWith("showUpgradeDialog")) {
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // The dialog gets this activity as its listener and "upgradeHarbor" as the tag handled by
        // the next branch.
        alertDialog = DialogUtil.showBuildingUpgradeDialog(this, this, gameState, 1001, "upgradeHarbor");
      } else if (tag.startsWith("upgradeHarbor")) {
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(gameState, 1001);

        // If the nextBuildingLevel is not null (as in: there is a next level of this building) more checks need to be done
        if (nextBuildingLevel != null) {
          // Get the costs and check if this is affordable.
          if (CostsUtil.canAffordBuilding(gameState, nextBuildingLevel)) {
            // Payment happens only after the affordability check; then the company's harbor level
            // rises by one and drawHarborUI reads the levels again from the game state.
            CostsUtil.payBuilding(gameState, nextBuildingLevel, true, getApplicationContext());
            gameState.getCompany().setHarborLevel(gameState.getCompany().getHarborLevel() + 1);
            SoundManager.getInstance(getApplication()).playSound(R.raw.shipyard);
            // Dismiss the dialog and update the already created view
            alertDialog.dismiss();
            drawHarborUI();
          } else {
            // On failure the dialog stays open and the reason is written into its feedback line.
            TextView messageTv = alertDialog.findViewById(R.id.upgradedialog_feedback_line);
            messageTv.setText(getString(R.string.common_this_is_too_expensive));
          }
        } else {
          // The current building level can not be updated since it is at the max level
          TextView messageTv = alertDialog.findViewById(R.id.upgradedialog_feedback_line);
          messageTv.setText(getString(R.string.common_can_not_upgrade_more));
        }
      }
    }
  }

  public void showRepairOptions(View view) {
    // Set before redrawing so later timer redraws keep the repair links.
    showRepairOptions = true;
    drawHarborShips(true);
  }

  public void goShipDealer(View view) {
    Intent intent = new Intent(this, ShipDealer.class);
    startActivity(intent);
  }

  public void goShiplist(View view) {
    Intent intent = new Intent(this, ShipList.class);
    startActivity(intent);
  }

  /**
   * Get the handler, creating it on first use
   */
  public Handler getHandler() {
    if (handler == null) {
      // The no-argument Handler binds to the calling thread's Looper; the first call comes from
      // onResume on the main thread.
      handler = new Handler();
    }
    return handler;
  }

  /**
   * Get the runnable, creating it on first use
   */
  public DragonAppsRunnableTimer getRunnable() {
    if (playbackRunnable == null) {
      playbackRunnable = new DragonAppsRunnableTimer(this);
    }
    return playbackRunnable;
  }

  /**
   * Updates the game state's progress (since this is a timerized activity)
   */
  @Override
  public void updateUI() {
    // Update the game state progress information
    GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
    GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());
    // Draw the statusbar and the ships
    StatusbarUpdater.drawStatusbar(this);

    // Uses the stored flag so repair links survive the periodic redraw.
    drawHarborShips(showRepairOptions);

    // Schedule the next update
    getHandler().postDelayed(getRunnable(), 2000L);
  }

  /**
   * Keeps the on screen game state counters up to date
   */
  @Override
  protected void onResume() {
    // drawHarborUI runs here because updateUI redraws only the statusbar and ships, not the level
    // and capacity texts.
    drawHarborUI();
    updateUI();
    super.onResume();
  }

  /**
   * Stops the timer and saves the game state
   */
  @Override
  protected void onPause() {
    // Cancels the pending update so no redraw runs while paused; the lazy getters return the same
    // objects that were posted.
    getHandler().removeCallbacks(getRunnable());

    // Save the current game state since the user left the game
    GameStateHandler handler = new GameStateHandler(getApplication());
    // Persists the in-memory state held by the handler.
    handler.saveGameState(handler.getCurrentGameState());
    super.onPause();
  }
}
