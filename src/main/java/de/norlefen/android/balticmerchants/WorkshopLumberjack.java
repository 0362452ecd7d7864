/*
 * Runs the lumberjack workshop screen. It reads the current game state and shows production rates
 * and next-level costs for both the workshop and its tools. The player can tap to harvest wood or
 * buy either upgrade. Each action gets the game state from a new GameStateHandler, changes it,
 * then redraws. While the screen is resumed, updateUI advances game progress, redraws the status
 * bar and wood count, and reposts the shared runnable on the shared Handler one second later.
 * onPause removes that callback and then saves the game state.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.framework.timers.DragonAppsRunnableTimer;
import de.norlefen.android.balticmerchants.framework.timers.TimerizedAppCompatActivity;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.ProductionUtil;

import java.text.DecimalFormat;
import java.util.Random;

public class WorkshopLumberjack extends TimerizedAppCompatActivity {

    /**
     * Created lazily in onCreate or playRandomSound, whichever runs first; the upgrade methods
     * call SoundManager.getInstance directly instead of using this field.
     */
    SoundManager soundManager;
    /**
     * Seeded with the current time on first use in playRandomSound and reused for every later
     * harvest sound.
     */
    Random random;

    /**
     * Looked up once, on the first call to updateKontorContentDisplay, so each timer tick skips
     * the view lookup.
     */
    TextView lumberjack_warehouse_content;

    //Members for updater mechanism
    Handler handler = null;
    /**
     * The Handler and this runnable are built once by their getters. onPause can only cancel the
     * same runnable instance that updateUI posted, which is why both live in fields rather than
     * being created per call.
     */
    DragonAppsRunnableTimer playbackRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before drawLumberjackUi runs, because that method finds all of
        // its views in this layout.
        this.setContentView(R.layout.activity_workshop_lumberjack);

        StatusbarUpdater.drawStatusbar(this);
        this.drawLumberjackUi();

        if (soundManager == null) {
            soundManager = SoundManager.getInstance(this.getApplication());
        }
        //Start forest sound
        soundManager.playSound(R.raw.wald);

        //AdMob set up
        AdMobHandler admobhandler = AdMobHandler.getInstance(getApplicationContext());
        // The banner is placed inside the LinearLayout with id adMob_workshopLumberjack from the
        // layout set above.
        admobhandler.displayAd("ca-app-pub-0000000000000000/0000000000", AdSize.BANNER,
                (LinearLayout) this.findViewById(R.id.adMob_workshopLumberjack));
    }

    /**
     * Redraws both upgrade rows from the current game state; called from onCreate and after each
     * successful upgrade. When a next level exists, it shows that level's costs and colours red
     * any cost the player cannot cover. A null next level means the maximum is reached, so the
     * button is hidden and dashes are shown.
     */
    public void drawLumberjackUi() {
        // Get current GameState
        GameStateHandler gameStateHandler = new GameStateHandler
                (this.getApplication());
        GameState gameState = gameStateHandler.getCurrentGameState();

        // Get UI Links
        TextView headline = (TextView) findViewById(R.id.lumberjack_workshop_headline);
        TextView headlineTools = (TextView) findViewById(R.id.lumberjack_tools_headline);
        TextView ulLevelCur = (TextView) findViewById(R.id.lumber_level_current_prod);
        TextView ulToolsCur = (TextView) findViewById(R.id.lumber_tools_current_prod);
        TextView ulLevelStone = (TextView) findViewById(R.id.lumber_level_stone);
        TextView ulLevelWood = (TextView) findViewById(R.id.lumber_level_wood);
        TextView ulLevelGold = (TextView) findViewById(R.id.lumber_level_gold);
        TextView ulLevelPremium = (TextView) findViewById(R.id.lumber_level_premium);
        TextView ulLevelEffect = (TextView) findViewById(R.id.lumber_level_effect);
        TextView ulToolsStone = (TextView) findViewById(R.id.lumber_tools_stone);
        TextView ulToolsWood = (TextView) findViewById(R.id.lumber_tools_wood);
        TextView ulToolsGold = (TextView) findViewById(R.id.lumber_tools_gold);
        TextView ulToolsPremium = (TextView) findViewById(R.id.lumber_tools_premium);
        TextView ulToolsEffect = (TextView) findViewById(R.id.lumber_tools_effect);
        ImageView levelUpgrade = (ImageView) findViewById(R.id.lumber_btn_upgrade_level);
        ImageView toolsUpgrade = (ImageView) findViewById(R.id.lumber_btn_upgrade_tools);

        //Get Data needed to display
        float idleRateProdLevel = ProductionUtil.getIdleProductionRateWood(gameState);
        float clickRateProdLevel = ProductionUtil.getClickProductionRateWood(gameState);
        // 2001 selects the workshop row and 2002 the tools row. upgradeWorkshop and upgradeTools
        // pass the same ids, so the costs shown here are the ones actually paid.
        BuildingLevel nextBuildingLevelWorkshop = BuildingLevelProvider.getNextBuildingLevel
                (gameState, 2001);
        BuildingLevel nextBuildingLevelTools = BuildingLevelProvider.getNextBuildingLevel
                (gameState, 2002);

        //Determine current Prod-Display
        ulLevelCur.setText(new DecimalFormat("0.00").format(idleRateProdLevel) + "/min. (Lvl." +
                gameState.getCompany().getLumberjackLevel() + ")");
        // Click rates get three decimals: 0.1 at tools level 2 shows as "0.100/click (Lvl.2)".
        ulToolsCur.setText(new DecimalFormat("0.000").format(clickRateProdLevel) + "/click " +
                "(Lvl." + gameState.getCompany().getLumberjackToolsLevel() + ")");

        //Load Colors for costs highlighting
        int neededColor = getResources().getColor(R.color.red); //color in case player cannot afford
        // Red marks each individual cost the player is short of; blue marks the effect label once
        // no further level exists.
        int infColor = getResources().getColor(R.color.blue); //color in case nothing can be upgraded

        //Load Strings
        String headlineBasic = getString(R.string.workshop_lumberjack_upgrade_workshop);
        String headlineBasicTools = getString(R.string.workshop_lumberjack_upgrade_tools);
        String lvl = getString(R.string.common_level);

        if (nextBuildingLevelWorkshop != null) {
            ulLevelStone.setText(nextBuildingLevelWorkshop.getCostsStone() + "");
            ulLevelWood.setText(nextBuildingLevelWorkshop.getCostsWood() + "");
            ulLevelGold.setText(nextBuildingLevelWorkshop.getCostsGold() + "");
            ulLevelPremium.setText(nextBuildingLevelWorkshop.getCostsPremium() + "");
            // The effect column shows the rate the next level would give, computed from the
            // BuildingLevel itself rather than from the game state.
            ulLevelEffect.setText(new DecimalFormat("0.00").format
                    (ProductionUtil.getProductionRateWood(nextBuildingLevelWorkshop)) + "/min.");


            //Highlight non affordable elements
            if (gameState.getWarehouse().getAmountByProductUid(Products.STONE)
                    < nextBuildingLevelWorkshop.getCostsStone()) {
                ulLevelStone.setTextColor(neededColor);
            }
            if (gameState.getWarehouse().getAmountByProductUid(Products.WOOD)
                    < nextBuildingLevelWorkshop.getCostsWood()) {
                ulLevelWood.setTextColor(neededColor);
            }
            if (gameState.getCompany().getMoney() < nextBuildingLevelWorkshop.getCostsGold()) {
                ulLevelGold.setTextColor(neededColor);
            }
            if (gameState.getCompany().getPremium() < nextBuildingLevelWorkshop.getCostsPremium()) {
                ulLevelPremium.setTextColor(neededColor);
            }
            // The headline names the level being bought, which is the current level plus one: at
            // level 3 it ends in "(" + lvl + " 4)".
            headlineBasic += "(" + lvl + " " + (gameState.getCompany().getLumberjackLevel() + 1) +
                    ")";

            // The button image depends on the overall CostsUtil.canAffordBuilding result,
            // separately from the per-cost colouring above.
            if (CostsUtil.canAffordBuilding(gameState, nextBuildingLevelWorkshop)) {
                levelUpgrade.setImageResource(R.drawable.btn_kontor_upgrade);
            } else {
                levelUpgrade.setImageResource(R.drawable.btn_kontor_upgrade_nomoney);
            }

        } else { //Our company has maximal Level
            // With no next level the button is hidden; upgradeWorkshop also checks for null, so it
            // would change nothing even if it were called.
            levelUpgrade.setVisibility(View.INVISIBLE);
            ulLevelStone.setText("-");
            ulLevelWood.setText("-");
            ulLevelGold.setText("-");
            ulLevelPremium.setText("-");
            ulLevelEffect.setText("max.");
            ulLevelEffect.setTextColor(infColor);
            headlineBasic += "(max.)";
        }
        headline.setText(headlineBasic);

        if (nextBuildingLevelTools != null) {
            ulToolsStone.setText(nextBuildingLevelTools.getCostsStone() + "");
            ulToolsWood.setText(nextBuildingLevelTools.getCostsWood() + "");
            ulToolsGold.setText(nextBuildingLevelTools.getCostsGold() + "");
            ulToolsPremium.setText(nextBuildingLevelTools.getCostsPremium() + "");
            // The tools effect is also computed with getProductionRateWood, but is labelled per
            // click and shown with three decimals to match the current-rate line.
            ulToolsEffect.setText(new DecimalFormat("0.000").format
                    (ProductionUtil.getProductionRateWood(nextBuildingLevelTools)) + "/click");

            //Highlight non affordable elements
            if (gameState.getWarehouse().getAmountByProductUid(Products.STONE)
                    < nextBuildingLevelTools.getCostsStone()) {
                ulToolsStone.setTextColor(neededColor);
            }
            if (gameState.getWarehouse().getAmountByProductUid(Products.WOOD)
                    < nextBuildingLevelTools.getCostsWood()) {
                ulToolsWood.setTextColor(neededColor);
            }
            if (gameState.getCompany().getMoney() < nextBuildingLevelTools.getCostsGold()) {
                ulToolsGold.setTextColor(neededColor);
            }
            if (gameState.getCompany().getPremium() < nextBuildingLevelTools.getCostsPremium()) {
                ulToolsPremium.setTextColor(neededColor);
            }

            // Same rule as the workshop headline: the current tools level plus one.
            headlineBasicTools += "(" + lvl + " " + (gameState.getCompany().getLumberjackToolsLevel()
                    + 1) + ")";

            if (CostsUtil.canAffordBuilding(gameState, nextBuildingLevelTools)) {
                toolsUpgrade.setImageResource(R.drawable.btn_kontor_upgrade);
            } else {
                toolsUpgrade.setImageResource(R.drawable.btn_kontor_upgrade_nomoney);
            }

        } else { //Our company has maximal Level
            toolsUpgrade.setVisibility(View.INVISIBLE);
            ulToolsStone.setText("-");
            ulToolsWood.setText("-");
            ulToolsGold.setText("-");
            ulToolsPremium.setText("-");
            ulToolsEffect.setText("max.");
            ulToolsEffect.setTextColor(infColor);
            headlineBasicTools += "(max.)";
        }
        headlineTools.setText(headlineBasicTools);

        // Passes the already loaded game state, so the wood count matches the numbers drawn above.
        this.updateKontorContentDisplay(gameState);
    }

    /**
     * Writes the warehouse's wood total with three decimals. Called from drawLumberjackUi,
     * harvestWood and every updateUI tick.
     */
    public void updateKontorContentDisplay(GameState gameState) {

        if (lumberjack_warehouse_content == null) {
            lumberjack_warehouse_content = (TextView)
                    findViewById(R.id.lumberjack_warehouse_content);
        }

        lumberjack_warehouse_content.setText(new DecimalFormat("0.000").format
                (gameState.getWarehouse().getWood()));
    }


    /**
     * Adds one click's worth of wood to the warehouse. addAmountByProductUidAndNotify returns the
     * amount it could not store; the boolean flags are passed exactly as shown.
     */
    public void harvestWood(View view) {
        //get basic data
        GameStateHandler gameStateHandler = new GameStateHandler(this.getApplication());
        GameState gameState = gameStateHandler.getCurrentGameState();
        //Load prod Rate
        float productionRate = ProductionUtil.getClickProductionRateWood(gameState);
        float notStored =
                gameState.getWarehouse().addAmountByProductUidAndNotify
                        (Products.WOOD, productionRate, gameState, true,
                                true, false, this.getApplicationContext());
        // The axe sound plays only when the whole click amount was stored; any positive remainder
        // keeps the tap silent.
        if (notStored == 0.0F) {
            this.playRandomSound();
        }
        // The display is refreshed even when nothing was stored, so the shown amount stays in step
        // with the state.
        updateKontorContentDisplay(gameState);
    }

    // Method to get random axe effects
    private void playRandomSound() {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        if (soundManager == null) {
            soundManager = SoundManager.getInstance(this.getApplication());
        }
        // nextInt(3) returns 0, 1 or 2 with equal chance: 0 gives lumber2, 1 gives lumber3, and 2
        // falls to the default branch and gives lumber1.
        int selected = random.nextInt(3);
        int resourceId;
        switch (selected) {
            case 0:
                resourceId = R.raw.lumber2;
                break;
            case 1:
                resourceId = R.raw.lumber3;
                break;
            default:
                resourceId = R.raw.lumber1;
        }
        soundManager.playSound(resourceId);
    }

    /**
     * Raises the tools level by one only if a next level exists and CostsUtil says it is
     * affordable; otherwise a tap does nothing. The costs are paid before the level is raised,
     * then the status bar and the whole screen are redrawn so the following level's costs appear.
     */
    public void upgradeTools(View view) {
        //get basic data
        GameStateHandler gameStateHandler = new GameStateHandler(this.getApplication());
        GameState currentGameState = gameStateHandler.getCurrentGameState();

        BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel
                (currentGameState, 2002);

        if (nextBuildingLevel != null && CostsUtil.canAffordBuilding(currentGameState,
                nextBuildingLevel)) {

            // payBuilding deducts from the same GameState object whose tools level is raised next.
            CostsUtil.payBuilding(currentGameState, nextBuildingLevel,
                    true, getApplicationContext());
            currentGameState.getCompany().setLumberjackToolsLevel
                    (currentGameState.getCompany().getLumberjackToolsLevel() + 1);
            SoundManager.getInstance(this.getApplication()).playSound(R.raw.shipyard);
            StatusbarUpdater.drawStatusbar(this);
            drawLumberjackUi();
        }
    }

    /**
     * Same flow as upgradeTools, but for the workshop: id 2001, and the lumberjack level rather
     * than the tools level is raised.
     */
    public void upgradeWorkshop(View view) {
        //Get Data
        GameStateHandler gameStateHandler = new GameStateHandler(this.getApplication());
        GameState currentGameState = gameStateHandler.getCurrentGameState();
        BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel
                (currentGameState, 2001);
        //Check and Pay
        if (nextBuildingLevel != null && CostsUtil.canAffordBuilding(currentGameState,
                nextBuildingLevel)) {
            CostsUtil.payBuilding(currentGameState, nextBuildingLevel,
                    true, getApplicationContext());
            currentGameState.getCompany().setLumberjackLevel(
                    currentGameState.getCompany().getLumberjackLevel() + 1);
            SoundManager.getInstance(this.getApplication()).playSound(R.raw.shipyard);
            StatusbarUpdater.drawStatusbar(this);
            drawLumberjackUi();
        }
    }

    /**
     * Created on first use. The no-argument Handler binds to the calling thread's Looper, which
     * here is the main thread, since the lifecycle methods make the first call.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * A single timer built with this activity, so posting and removing always refer to the same
     * object.
     */
    public DragonAppsRunnableTimer getRunnable() {
        if (playbackRunnable == null) {
            playbackRunnable = new DragonAppsRunnableTimer(this);
        }
        return playbackRunnable;
    }

    /**
     * One tick: advance the game's progress, redraw the status bar and wood count, then post the
     * runnable again after 1000 ms. This keeps a one-second cycle going for as long as that
     * runnable leads back here, until onPause removes it.
     */
    @Override
    public void updateUI() {
        GameStateHandler handler = new GameStateHandler(this.getApplication());
        GameState gameState = handler.getCurrentGameState();
        // Progress is applied before drawing, so the status bar and wood count show the advanced
        // state.
        GameStateProgressHandler.updateGameStateProgress(gameState,
                this.getApplicationContext());
        StatusbarUpdater.drawStatusbar(this);
        updateKontorContentDisplay(gameState);
        this.getHandler().postDelayed(this.getRunnable(), 1000);
    }

    @Override
    protected void onResume() {
        // Draws at once rather than waiting a second, and schedules the first delayed post.
        this.updateUI();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Callbacks are removed first, so no further tick can change the state after it has been
        // saved.
        this.getHandler().removeCallbacks(this.getRunnable());
        GameStateHandler handler = new GameStateHandler(this.getApplication());
        GameState tmpGameState = handler.getCurrentGameState();
        // Saving on every pause keeps harvests, upgrades and progress made on this screen.
        handler.saveGameState(tmpGameState);
        super.onPause();
    }

}
