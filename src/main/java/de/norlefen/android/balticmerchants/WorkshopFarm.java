/*
 * Runs the farm screen of the game: it fills the layout from the current game state with idle and
 * per-click grain output, the next workshop level (uid 2011) and next tools level (uid 2012),
 * their costs and effects. Tapping harvest adds grain to the warehouse, and the two upgrade
 * handlers check affordability, pay, raise a level and redraw the whole screen. While the activity
 * is resumed, updateUI re-posts itself every second through one cached Handler and runnable,
 * advancing game progress and refreshing the status bar and grain amount. onPause cancels that
 * cycle and saves the game state.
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

/**
 *
 * Farm Workshop
 *
 * BuildingLevelUid Workshop: 2011
 * BuildingLevelUid Tools: 2012
 */
public class WorkshopFarm extends TimerizedAppCompatActivity {

    /**
     * Created lazily, both in onCreate and in playRandomSound, so either path can use it first.
     */
    SoundManager soundManager;
    /**
     * Cached so the same Handler instance both posts and removes the refresh runnable.
     */
    Handler handler = null;
    DragonAppsRunnableTimer playbackRunnable = null;
    /**
     * Looked up once on first use in updateKontorContentDisplay and reused on every later tick.
     */
    TextView farm_warehouse_content;
    /**
     * Seeded with the current time on first sound; null until then.
     */
    Random random;


    /**
     * The layout must be set before drawFarmUi, since every view it looks up comes from this
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_farm);
        // Sync statusbar
        StatusbarUpdater.drawStatusbar(this);
        // Sync UI with data
        drawFarmUi();
        // manage Kontor sounds
        if(soundManager == null) {
            soundManager = SoundManager.getInstance(getApplication());
        }
        // ambiente: farm sound
        soundManager.playSound(R.raw.ambient_farm);
        // AdMob
        final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        // The banner is placed inside this container from the layout.
        LinearLayout layout = (LinearLayout) findViewById(R.id.adMob_workshopFarm);
        AdMobHandler adMobHandler = AdMobHandler.getInstance(getApplicationContext());
        adMobHandler.displayAd(adUnitId, AdSize.BANNER, layout);
    }

    /**
     * Sync UI with data.
     */
    private void drawFarmUi() {
        // Fetches the game state anew on each call instead of taking it as a parameter, so the
        // upgrade handlers redraw after changing the level without passing their state along.
        GameState game = new GameStateHandler(getApplication()).getCurrentGameState();

        TextView farm_workshop_headline  =  (TextView) findViewById(R.id.farm_workshop_headline);
        TextView farm_tools_headline     =  (TextView) findViewById(R.id.farm_tools_headline);
        TextView farm_level_current_prod =  (TextView) findViewById(R.id.farm_level_current_prod);
        TextView farm_tools_current_prod =  (TextView) findViewById(R.id.farm_tools_current_prod);
        TextView farm_level_stone        =  (TextView) findViewById(R.id.farm_level_stone);
        TextView farm_level_wood         =  (TextView) findViewById(R.id.farm_level_wood);
        TextView farm_level_gold         =  (TextView) findViewById(R.id.farm_level_gold);
        TextView farm_level_premium      =  (TextView) findViewById(R.id.farm_level_premium);
        TextView farm_level_effect       =  (TextView) findViewById(R.id.farm_level_effect);
        TextView farm_tools_stone        =  (TextView) findViewById(R.id.farm_tools_stone);
        TextView farm_tools_wood         =  (TextView) findViewById(R.id.farm_tools_wood);
        TextView farm_tools_gold         =  (TextView) findViewById(R.id.farm_tools_gold);
        TextView farm_tools_premium      =  (TextView) findViewById(R.id.farm_tools_premium);
        TextView farm_tools_effect       =  (TextView) findViewById(R.id.farm_tools_effect);

        ImageView btnUpgradeLevel       =  (ImageView) findViewById(R.id.farm_btn_upgrade_level);
        ImageView btnUpgradeTools       =  (ImageView) findViewById(R.id.farm_btn_upgrade_tools);

        ImageView farmImg = (ImageView) findViewById(R.id.workshop_farm_workplace);

        // Idle rate is shown per minute and click rate per click; both are derived from the
        // current levels inside the game state.
        float currentProdGrainLvl  = ProductionUtil.getIdleProductionRateGrain(game);
        float currentProdClickLvl  = ProductionUtil.getClickProductionRateGrain(game);



        // A null result means no further level exists; the else branches below treat that as the
        // maximum.
        BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(game, 2011);
        BuildingLevel nextToolsLevel = BuildingLevelProvider.getNextBuildingLevel(game, 2012);

        // The empty-farm picture appears only when both rates are zero or below; for example idle
        // 0 with click 0.01 still shows the normal picture.
        if (currentProdGrainLvl <= 0 && currentProdClickLvl <= 0) {
            farmImg.setImageResource(R.drawable.production_farm_none);
        } else {
            farmImg.setImageResource(R.drawable.production_farm);
        }

        // Effect
        farm_level_current_prod.setText(new DecimalFormat("0.00").format(currentProdGrainLvl) + "/min. (Lvl." + game.getCompany().getFarmLevel() + ")");
        // Three decimals because click yields are small; for example 0.05 renders as "0.050/click
        // (Lvl.2)".
        farm_tools_current_prod.setText(new DecimalFormat("0.000").format(currentProdClickLvl) + "/click (Lvl." + game.getCompany().getFarmToolsLevel() + ")");

        // Red marks a cost the player cannot cover; blue marks the "max." effect text.
        int colorRed = getResources().getColor(R.color.red);
        int colorBlue = getResources().getColor(R.color.blue);

        String txtS_workshopLvl = getString(R.string.workshop_farm_upgrade_workshop);
        String txtS_toolsLvl = getString(R.string.workshop_farm_upgrade_tools);
        String txtS_lvl = getString(R.string.common_level);

        String txtS_workshopDisplay;
        String txtS_toolsDisplay;

        if (nextBuildingLevel != null) {

            farm_level_stone.setText(nextBuildingLevel.getCostsStone() + "");
            farm_level_wood.setText(nextBuildingLevel.getCostsWood() + "");
            farm_level_gold.setText(nextBuildingLevel.getCostsGold() + "");
            farm_level_premium.setText(nextBuildingLevel.getCostsPremium() + "");
            farm_level_effect.setText(new DecimalFormat("0.00").format(ProductionUtil.getProductionRateGrain(nextBuildingLevel)) + "/min.");

            // Each resource is checked on its own, so with 40 stone against a cost of 50 only the
            // stone figure turns red; the button image below depends on canAffordBuilding instead.
            if (game.getWarehouse().getAmountByProductUid(Products.STONE) < nextBuildingLevel.getCostsStone())     farm_level_stone.setTextColor(colorRed);
            if (game.getWarehouse().getAmountByProductUid(Products.WOOD) < nextBuildingLevel.getCostsWood())       farm_level_wood.setTextColor(colorRed);
            if (game.getCompany().getMoney() < nextBuildingLevel.getCostsGold())                                   farm_level_gold.setTextColor(colorRed);
            if (game.getCompany().getPremium() < nextBuildingLevel.getCostsPremium())                              farm_level_premium.setTextColor(colorRed);

            // Shows the level that would be reached: at farm level 3 the headline reads the
            // workshop text followed by "(" plus the level word and "4)".
            txtS_workshopDisplay = txtS_workshopLvl + "(" + txtS_lvl + " " + (game.getCompany().getFarmLevel() + 1) + ")";

            if(CostsUtil.canAffordBuilding(game, nextBuildingLevel)) {
                btnUpgradeLevel.setImageResource(R.drawable.btn_kontor_upgrade);
            } else {
                btnUpgradeLevel.setImageResource(R.drawable.btn_kontor_upgrade_nomoney);
            }

        } else {
            // maximum reached
            btnUpgradeLevel.setVisibility(View.INVISIBLE);
            // Dashes replace the costs because there is no next level to price.
            farm_level_stone.setText("-");
            farm_level_wood.setText("-");
            farm_level_gold.setText("-");
            farm_level_premium.setText("-");
            farm_level_effect.setText("max.");
            farm_level_effect.setTextColor(colorBlue);
            txtS_workshopDisplay = txtS_workshopLvl + "(max.)";
        }

        farm_workshop_headline.setText(txtS_workshopDisplay);

        if (nextToolsLevel != null) {

            farm_tools_stone.setText(nextToolsLevel.getCostsStone() + "");
            farm_tools_wood.setText(nextToolsLevel.getCostsWood() + "");
            farm_tools_gold.setText(nextToolsLevel.getCostsGold() + "");
            farm_tools_premium.setText(nextToolsLevel.getCostsPremium() + "");
            // Uses the same rate function as the workshop effect but shows three decimals and a
            // per-click unit.
            farm_tools_effect.setText(new DecimalFormat("0.000").format(ProductionUtil.getProductionRateGrain(nextToolsLevel)) + "/click");

            if (game.getWarehouse().getAmountByProductUid(Products.STONE) < nextToolsLevel.getCostsStone())     farm_tools_stone.setTextColor(colorRed);
            if (game.getWarehouse().getAmountByProductUid(Products.WOOD) < nextToolsLevel.getCostsWood())        farm_tools_wood.setTextColor(colorRed);
            if (game.getCompany().getMoney() < nextToolsLevel.getCostsGold())                                    farm_tools_gold.setTextColor(colorRed);
            if (game.getCompany().getPremium() < nextToolsLevel.getCostsPremium())                               farm_tools_premium.setTextColor(colorRed);

            txtS_toolsDisplay = txtS_toolsLvl + "(" + txtS_lvl + " " + (game.getCompany().getFarmToolsLevel() + 1) + ")";

            if(CostsUtil.canAffordBuilding(game, nextToolsLevel)) {
                btnUpgradeTools.setImageResource(R.drawable.btn_kontor_upgrade);
            } else {
                btnUpgradeTools.setImageResource(R.drawable.btn_kontor_upgrade_nomoney);
            }
        } else {

            // maximum reached
            btnUpgradeTools.setVisibility(View.INVISIBLE);
            farm_tools_stone.setText("-");
            farm_tools_wood.setText("-");
            farm_tools_gold.setText("-");
            farm_tools_premium.setText("-");
            farm_tools_effect.setText("max.");
            farm_tools_effect.setTextColor(colorBlue);
            txtS_toolsDisplay = txtS_toolsLvl + "(max.)";
        }

        farm_tools_headline.setText(txtS_toolsDisplay);

        // Update display
        updateKontorContentDisplay(game);
    }

    /**
     * Called from drawFarmUi, harvestGrain and each timer tick, each passing the state it fetched
     * itself.
     */
    public void updateKontorContentDisplay(GameState _game) {
        if(farm_warehouse_content == null) {
            farm_warehouse_content = (TextView) findViewById(R.id.farm_warehouse_content);
        }
        DecimalFormat df3 = new DecimalFormat("0.000");
        // Grain is shown with three decimals, so 12.5 appears as "12.500".
        farm_warehouse_content.setText(df3.format(_game.getWarehouse().getGrain()));
    }

    /**
     *  Click production of grain.
     */
    public void harvestGrain(View _view) {
        // Get data
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();

        float productionRate = ProductionUtil.getClickProductionRateGrain(gameState);
        // A zero or negative click rate adds nothing, plays nothing and leaves the display as it
        // was.
        if (productionRate > 0) {
            // The return value is the amount that did not fit; the sound plays only when all of it
            // was stored, for example a rate of 0.125 with nothing rejected.
            float notStored = gameState.getWarehouse().addAmountByProductUidAndNotify(Products.GRAIN, productionRate, gameState, true, true, false, getApplicationContext());
            if (notStored == 0)
                playRandomSound();
            // update Kontor content
            updateKontorContentDisplay(gameState);
        }
    }

    /**
     * Picks one of three farm sounds at random, creating the Random and SoundManager on first
     * need.
     */
    private void playRandomSound() {
        // Play random sound
        int soundId;
        if(random == null) {
            random = new Random(System.currentTimeMillis());
        }
        if(soundManager == null) {
            soundManager = SoundManager.getInstance(getApplication());
        }
        // nextInt(3) yields 0, 1 or 2; 2 falls through to the default and selects the third sound.
        switch (random.nextInt(3)) {
            case 0:
                soundId = R.raw.farm1;
                break;
            case 1:
                soundId = R.raw.farm2;
                break;
            default:
                soundId = R.raw.farm3;
                break;
        }
        soundManager.playSound(soundId);
    }


    /**
     * Upgrade farm tools if possible
     */
    public void upgradeTools(View _view) {
        // Returns silently when the tools are already at maximum or unaffordable; payment comes
        // before the level increment, so the level never rises without the costs being paid.
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // Next level
        BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(gameState, 2012);
        if (nextBuildingLevel == null)
            return; // failed, already highest possible level

        // check costs ..
        boolean canAfford = CostsUtil.canAffordBuilding(gameState, nextBuildingLevel);
        if (!canAfford)
            return;
        // pay the building
        CostsUtil.payBuilding(gameState, nextBuildingLevel, true, getApplicationContext());
        // upgrade the building
        gameState.getCompany().setFarmToolsLevel(gameState.getCompany().getFarmToolsLevel() + 1);
        // sound effect
        SoundManager.getInstance(getApplication()).playSound(R.raw.shipyard);
        // callbacks
        StatusbarUpdater.drawStatusbar(this);
        // Redraws costs, effects and button images for the new next level, or the max state when
        // none remains.
        drawFarmUi();
    }

    /**
     * Upgrade farm workshop if possible
     */
    public void upgradeWorkshop(View _view) {
        // Same sequence as upgradeTools, differing only in uid 2011 and the farm level it raises.
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // Next level
        BuildingLevel nextBuildingLevel = BuildingLevelProvider.getNextBuildingLevel(gameState, 2011);
        if (nextBuildingLevel == null)
            return; // failed, already highest possible level

        // check costs ..
        boolean canAfford = CostsUtil.canAffordBuilding(gameState, nextBuildingLevel);
        if (!canAfford)
            return;
        // pay the building
        CostsUtil.payBuilding(gameState, nextBuildingLevel, true, getApplicationContext());
        // upgrade the building
        gameState.getCompany().setFarmLevel(gameState.getCompany().getFarmLevel() + 1);
        // sound effect
        SoundManager.getInstance(getApplication()).playSound(R.raw.shipyard);
        // callbacks
        StatusbarUpdater.drawStatusbar(this);
        drawFarmUi();
    }


    /********************
     * Timer functions
     ***********************/
    public Handler getHandler() {
        // Created on first use on the thread that calls it, which here is the activity's UI
        // thread.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Kept in a field because removeCallbacks in onPause only cancels the exact instance that was
     * posted.
     */
    public DragonAppsRunnableTimer getRunnable() {
        if (playbackRunnable == null) {
            playbackRunnable = new DragonAppsRunnableTimer(this);
        }
        return playbackRunnable;
    }

    /**
     * One refresh tick: advances game progress, redraws the status bar and grain amount, then
     * schedules the next tick.
     */
    @Override
    public void updateUI() {
        // Get data
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // Game progress
        GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());
        // Sync statusbar
        StatusbarUpdater.drawStatusbar(this);
        // Update display
        updateKontorContentDisplay(gameState);
        // Re-posting here keeps a one-second cycle running until onPause removes the pending
        // runnable.
        getHandler().postDelayed(getRunnable(), 1000);
    }

    @Override
    protected void onResume() {
        // Runs the first tick at once, which also starts the repeating cycle for this resume.
        updateUI();
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Cancels the pending tick so no refresh runs while paused; the state is then saved.
        getHandler().removeCallbacks(getRunnable());
        GameStateHandler gsHandler = new GameStateHandler(getApplication());
        gsHandler.saveGameState(gsHandler.getCurrentGameState());
        super.onPause();
    }

}
