/*
 * Draws the eastern part of the city: the fleet harbor, town hall, watchtower and adventurer,
 * based on building levels and treasure-hunt flags. onResume starts a refresh loop in updateUI
 * that runs game progress, redraws the screen and posts the timer runnable again every second.
 * onPause removes the runnable and saves the state. A tap either opens another screen or, while a
 * building is unfinished, shows a build or upgrade dialog whose reference is kept in
 * currentDialog. onClick reads the String tags of clicked views to pay for building levels, start
 * a treasure hunt with a map or diamonds, or hand resource upgrades to BuildingLevelProvider.
 */
package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.framework.timers.DragonAppsRunnableTimer;
import de.norlefen.android.balticmerchants.framework.timers.TimerizedAppCompatActivity;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingEffectsHelper;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.GameBalanceUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;
import de.norlefen.android.balticmerchants.utils.TimeFormatter;

/**
 * The activity itself is the click listener for tagged views; onClick chooses its action from the
 * tag prefix.
 */
public class CityViewEast extends TimerizedAppCompatActivity implements View.OnClickListener {

    /**
     * Created on first use by getHandler; the same instance must both post and remove the refresh
     * runnable.
     */
    Handler handler = null;
    DragonAppsRunnableTimer playbackRunnable = null;
    /**
     * The last dialog opened by a tap handler. onClick dismisses it after a successful build or
     * hunt purchase and passes it on for resource upgrades.
     */
    AlertDialog currentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_view_east);

        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        StatusbarUpdater.drawStatusbar(this);
        // Draws once right away; the timed refresh starts in onResume.
        drawDynamicCity(gameState);


        // AdMob Adview
        AdMobHandler.getInstance(getApplicationContext())
                .displayAd("YOUR_CITY_VIEW_EAST_AD_UNIT_ID", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_cityViewEast));
    }

    public void goFarm(View view) {
        Intent intent = new Intent(this, WorkshopFarm.class);
        this.startActivity(intent);
    }

    public void goHideout(View view) {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        // A null next level means the hideout has no further level to build, which counts as fully
        // built.
        BuildingLevel nextLevel = BuildingLevelProvider.getNextBuildingLevel(gameState, 10000);

        boolean hasBeenBuilt = (nextLevel == null);

        //Show popup, when not build yet
        if (hasBeenBuilt == false) {
            // Shows build progress with the pirate-entry level stored in the company; onClick
            // stores the new level for building 10000 in that field.
            currentDialog = DialogUtil.showCityBuildProgressDialog(CityViewEast.this, this, gameState, R.drawable.city_man_pirate_face, 10000, gameState.getCompany().getPirateEntryLevel());
        } else {
            Intent intent = new Intent(this, PiratesHome.class);
            this.startActivity(intent);
            // Replaces the default activity transition with a fade, which must be called right
            // after startActivity.
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    public void showBulletinText(View view) {
        int bulletinTextResId = R.string.dialog_bulletin_pirate;
        DialogUtil.showHintDialog(this, bulletinTextResId, R.drawable.city_bulletin_pirate);
    }

    public void goFleet(View view) {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        // Any level of 1 or more counts as upgraded; level 0 keeps the fleet harbor locked behind
        // the upgrade dialog.
        int currentBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 9001).getBuildingLevel();
        boolean hasBeenUpgraded = (currentBuildingLevel >= 1);

        if (hasBeenUpgraded == false) {
            // The prefix passed here is the one onClick checks for resource-based upgrades, in the
            // form buildprogress_<buildingId>_<buttonType>.
            currentDialog = DialogUtil.showResourceProgressUpgradeDialog(CityViewEast.this, this, gameState, 9001, "buildprogress", 0);
        } else {
            Intent intent = new Intent(this, HarborMilitary.class);
            this.startActivity(intent);
        }

    }

    public void goAchievements(View view) {
        Intent intent = new Intent(this, Achievements.class);
        this.startActivity(intent);
    }

    public void goShiplist(View view) {
        Intent intent = new Intent(this, ShipList.class);
        this.startActivity(intent);
    }

    public void goMessages(View view) {
        Intent intent = new Intent(this, MessagesScreen.class);
        this.startActivity(intent);
    }

    public void goSettings(View view) {
        Intent settingsIntent = new Intent(this, SettingsScreen.class);
        this.startActivity(settingsIntent);
    }

    /**
     * Finishing returns to the activity that started this screen.
     */
    public void goBackCityCenter(View view) {
        this.finish();
    }

    /**
     * Ships needing action take priority over ships merely in harbor, but both cases show the
     * in-harbor count. For example, one ship needing action at the coast and none in harbor gives
     * the action image with 0.
     */
    public void drawDynamicCity(GameState gameState) {
        //Town HAll View

        ImageView harborView = (ImageView) findViewById(R.id.cityview_fleet);
        ImageView townhallView = (ImageView) findViewById(R.id.screen2_townhall);
        ImageView watchtowerView = (ImageView) findViewById(R.id.screen2_watchtower);
        TextView fleetCountView = (TextView) findViewById(R.id.cityview_fleet_shipcount);

        int numShipsInHarbor = ShipHandler.getNumMilitaryShipsInHarbor(gameState);
        int numShipsTotalActionRequired = ShipHandler.getNumMilitaryShipsActionRequired(gameState); //in harbor or coast and with action required
        if (numShipsTotalActionRequired > 0) {
            harborView.setImageResource(R.drawable.town2_fleet_action);
            fleetCountView.setVisibility(View.VISIBLE);
            fleetCountView.setText("" + numShipsInHarbor);

        } else if (numShipsInHarbor > 0) {
            harborView.setImageResource(R.drawable.town2_fleet_with_ship);
            fleetCountView.setVisibility(View.VISIBLE);
            fleetCountView.setText("" + numShipsInHarbor);
        } else {

            // With no military ships in harbor or needing action, the image shows whether the
            // fleet building exists; level 0 is the unbuilt site.
            int currentLevel = BuildingLevelProvider.getCurrentBuildingLevelInt(gameState, 9001);

            if (currentLevel == 0) {
                harborView.setImageResource(R.drawable.town2_fleet);
            } else {
                harborView.setImageResource(R.drawable.town2_fleet_built);
            }
            fleetCountView.setVisibility(View.INVISIBLE);
        }

        // The town hall and watchtower images come from the image resource of each building's
        // current level record.
        BuildingLevel townhallBuildingViewBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 8001);
        BuildingLevel towerBuildingViewBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 8002);

        townhallView.setImageResource(townhallBuildingViewBuildingLevel.getImgResId());
        watchtowerView.setImageResource(towerBuildingViewBuildingLevel.getImgResId());

        drawAdventurer();
    }

    /**
     * A nonzero hunt start time means a hunt is running, and the found flag means a treasure is
     * waiting. Not-ready and running both keep the default no-ship image, and running adds the
     * countdown. Ready but idle shows the ship, and found shows the treasure.
     */
    public void drawAdventurer() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();


        ImageView adventurer = (ImageView) findViewById(R.id.townscreen_adventurer);
        TextView timerView = (TextView) findViewById(R.id.cityvieweast_treasure_timer);

        boolean isTreasureHunterReady = BuildingEffectsHelper.isTreasureHunterReady(gameState);
        boolean isTreasureHuntStarted = (gameState.getGameStateFlags().getTreasureHuntStartTime() != 0);


        int imgResId = R.drawable.city_adventurer_noship_anim1;
        if (!isTreasureHunterReady) {
            timerView.setVisibility(View.INVISIBLE);
        } else {
            boolean treasureFound = gameState.getGameStateFlags().isFoundTreasure();
            if (!treasureFound) {
                if (!isTreasureHuntStarted) {
                    imgResId = R.drawable.city_adventurer_ship_anim1;
                    timerView.setVisibility(View.INVISIBLE);
                } else {
                    //show remaining hunt time
                    timerView.setVisibility(View.VISIBLE);

                    long treasureHuntDuration = GameBalanceUtil.getTreasurehuntDurationInMs();
                    long treasureHuntEndTime = gameState.getGameStateFlags().getTreasureHuntStartTime() + treasureHuntDuration;
                    // Remaining time in whole seconds, cut down by integer division. For example,
                    // a 3,600,000 ms hunt started 600,500 ms ago leaves 2,999,500 ms, shown as
                    // 2999 s.
                    long treasureHuntRemaining = (treasureHuntEndTime - System.currentTimeMillis()) / 1000;
                    String timerSecondsFormatted = TimeFormatter.getTimeFormatted(treasureHuntRemaining);
                    timerView.setText(timerSecondsFormatted);
                }

            } else {
                //Treasure found
                imgResId = R.drawable.city_adventurer_treasure_anim1;
                timerView.setVisibility(View.INVISIBLE);
            }
        }
        adventurer.setImageResource(imgResId);
    }

    /**
     * Picks the action from the adventurer's progress: an unfinished building opens the build
     * dialog. Once built, no hunt opens the start-hunt dialog, a running hunt shows a hint, and a
     * found treasure opens the treasure screen.
     */
    public void showAdventurerDialog(View view) {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        ImageView adventurer = (ImageView) findViewById(R.id.townscreen_adventurer);

        BuildingLevel nextLevel = BuildingLevelProvider.getNextBuildingLevel(gameState, 7001);
        boolean hasBeenBuilt = (nextLevel == null);

        boolean isTreasureHuntStarted = (gameState.getGameStateFlags().getTreasureHuntStartTime() != 0);

        if (hasBeenBuilt == false) {
            currentDialog = DialogUtil.showCityBuildProgressDialog(CityViewEast.this, this, gameState, R.drawable.city_adventurer_face, 7001, gameState.getCompany().getAdventurerLevel());

        } else {
            //Check if treasure has been found
            boolean treasureFound = gameState.getGameStateFlags().isFoundTreasure();
            if (!treasureFound) {
                //we need to start the hunt

                if (isTreasureHuntStarted == false) {
                    //Start treasure hunt dialog
                    currentDialog = DialogUtil.showStartTreasureHuntDialog(CityViewEast.this, this, gameState);
                } else {
                    //Info dialog: already searching
                    DialogUtil.showHintDialog(this, R.string.treasurehunt_already_started, R.drawable.city_adventurer_face);
                }

            } else {
                //Treasure found! - Open treasure screen
                Intent intent = new Intent(this, TreasureHunt.class);
                this.startActivity(intent);
            }
        }
    }

    /**
     * A missing level record counts as level 0, so the upgrade dialog opens instead of the
     * options.
     */
    public void showTownhallDialog(View view) {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        //1. Check if town hall has been built yet
        int buildingLevel = 0;
        BuildingLevel currentBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 8001);
        if (currentBuildingLevel != null) {
            buildingLevel = currentBuildingLevel.getBuildingLevel();
        }

        boolean hasBeenUpgraded = (buildingLevel != 0);

        //Show upgrade dialog when not yet build
        if (hasBeenUpgraded == false) {
            showTownhallUpgradeDialog(gameState);
        } else {
            //Show options
            currentDialog = DialogUtil.showTownhallOptionsDialog(CityViewEast.this, this, gameState, 8001, "build");
        }
    }

    /**
     * The dialog is kept in currentDialog so that onClick can pass it on when an upgrade button is
     * pressed.
     */
    public void showTownhallUpgradeDialog(GameState gameState) {
        currentDialog = DialogUtil.showResourceProgressUpgradeDialog(CityViewEast.this, this, gameState, 8001, "buildprogress", 0);
    }

    /**
     * Same pattern as the town hall: a null record or level 0 shows the build dialog, and any
     * other level shows the watchtower dialog.
     */
    public void showTowerDialog(View view) {
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();

        //1. Check if tower has been built yet
        int buildingLevel = 0;
        BuildingLevel currentBuildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 8002);
        if (currentBuildingLevel != null) {
            buildingLevel = currentBuildingLevel.getBuildingLevel();
        }

        boolean hasBeenBuilt = (buildingLevel != 0);

        //Show build dialog when not yet build
        if (hasBeenBuilt == false) {
            currentDialog = DialogUtil.showResourceProgressUpgradeDialog(CityViewEast.this, this, gameState, 8002, "buildprogress", 0);
        } else {
            currentDialog = DialogUtil.showWatchtowerDialog(CityViewEast.this, this, gameState, 8002, null);
        }
    }


    /**
     * Tags must be Strings, because the cast throws otherwise; views without a tag are ignored.
     */
    @Override
    public void onClick(View view) {

        String tag = (String) view.getTag();

        if (tag == null) {
            return;
        }

        // Example: buildcity_7001_2 gives building 7001 and target level 2. A tag with fewer than
        // three parts, or with non-numeric parts, throws before any cost is paid.
        if (tag.startsWith("buildcity_")) {

            //tag format: buildcity_<buildingId>_<targetLevel>
            String[] tagParts = tag.split("_");
            int buildingId = Integer.parseInt(tagParts[1]);
            int targetLevel = Integer.parseInt(tagParts[2]);

            //Get new Building Level
            BuildingLevelProvider buildingLevelProvider = new BuildingLevelProvider();
            // A null record means the target level does not exist, which leads to the
            // cannot-upgrade toast.
            BuildingLevel nextLevel = buildingLevelProvider.getBuildingLevel(buildingId, targetLevel);

            if (nextLevel != null) {
                GameStateHandler handler = new GameStateHandler(getApplication());
                GameState gameState = handler.getCurrentGameState();

                boolean canAffordBuilding = CostsUtil.canAffordBuilding(gameState, nextLevel);
                // If the building can't be afforded, only a toast is shown; the status bar below
                // is redrawn in either case.
                if (canAffordBuilding) {

                    // Costs are paid before the level is stored. Only buildings 7001 and 10000
                    // store a level here, in the adventurer and pirate-entry fields.
                    CostsUtil.payBuilding(gameState, nextLevel, true, getApplicationContext());

                    //Do costs - Save new building level to game state
                    if (buildingId == 7001) {
                        gameState.getCompany().setAdventurerLevel(targetLevel);
                    } else if (buildingId == 10000) {
                        gameState.getCompany().setPirateEntryLevel(targetLevel);
                    }

                    SoundManager.getInstance(getApplication()).playSound(R.raw.sell);

                    // Clearing the reference after dismissing means later checks find no open
                    // dialog.
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }

                    //Check if this has been the last level of the building, then add 3 treasure maps now
                    BuildingLevel nextLevelNow = buildingLevelProvider.getBuildingLevel(buildingId, targetLevel+1);
                    if (nextLevelNow == null) {
                        gameState.getCompany().setNumTreasureMaps(gameState.getCompany().getNumTreasureMaps() + 3);
                    }

                    //refresh all
                    drawAdventurer();



                } else {
                    CostsUtil.showTooExpensiveToast(getApplicationContext());
                }
                //refresh statusbar
                StatusbarUpdater.drawStatusbar(this);
            } else {
                DialogUtil.showGeneralToast(getApplicationContext(), R.string.common_can_not_upgrade);
            }

        } else if (tag.startsWith("treasurehunt_")) {
            //Start treasure hunt
            boolean treasureHuntPaid = false;

            // Only the treasuremap and diamonds tags can pay; any other treasurehunt_ tag leaves
            // the paid flag false and changes nothing.
            GameStateHandler handler = new GameStateHandler(getApplication());
            GameState gameState = handler.getCurrentGameState();

            //Treasure hunt with treasure map
            if (tag.equals("treasurehunt_treasuremap")) {
                // A map is used only while at least one is left, so this step never takes the
                // count below zero.
                if (gameState.getCompany().getNumTreasureMaps() > 0) {
                    treasureHuntPaid = true;
                    gameState.getCompany().setNumTreasureMaps(gameState.getCompany().getNumTreasureMaps() - 1);
                } else {
                    //Not enough treasuremaps or resources
                    CostsUtil.showTooExpensiveToast(getApplicationContext());
                }


                //Treasure hunt with diamonds
            } else if (tag.equals("treasurehunt_diamonds")) {
                int priceDiamonds = GameBalanceUtil.getPriceTreasurehuntPremium();
                if (CostsUtil.canAfford(gameState, 0, priceDiamonds)) {
                    treasureHuntPaid = true;
                    CostsUtil.payAmount(gameState, 0, priceDiamonds, true, getApplicationContext());
                } else {
                    //Not enough treasuremaps or resources
                    CostsUtil.showTooExpensiveToast(getApplicationContext());
                }
            }


            // drawAdventurer reads a cleared found flag together with a nonzero start time as a
            // running hunt; currentTimeMillis always gives a nonzero start here.
            if (treasureHuntPaid) {
                gameState.getGameStateFlags().setFoundTreasure(false); //We can now start the treasure hunt
                gameState.getGameStateFlags().setTreasureHuntStartTime(System.currentTimeMillis()); //We start the hunting here

                //Start sound
                SoundManager.getInstance(getApplication()).playSound(R.raw.treasurehunt_start);

                drawDynamicCity(gameState); //update town UI with adventurer treasure hunt animation and timer
                // The dialog is dismissed here but currentDialog keeps its reference.
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                StatusbarUpdater.drawStatusbar(this);
            }
        } else if (tag.startsWith("buildprogress_")) {
            // The building id is parsed as a number and the button type stays a string. Both go,
            // with the open dialog and this activity, to BuildingLevelProvider, which handles the
            // rest.
            String[] tagParts = tag.split("_");
            int buildingId = Integer.parseInt(tagParts[1]);
            String buttonType = tagParts[2];

            GameStateHandler handler = new GameStateHandler(getApplication());
            GameState gameState = handler.getCurrentGameState();

            BuildingLevelProvider.handleBuildingUpgradeWithResources(getApplication(), gameState, buildingId, buttonType, currentDialog, this, this, 0);
        }
    }

    /**
     * Created on first use from the UI thread; the same instance is needed to post and to remove
     * the refresh runnable.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Created once, so onPause removes exactly the object that updateUI posted.
     */
    public DragonAppsRunnableTimer getRunnable() {
        if (playbackRunnable == null) {
            playbackRunnable = new DragonAppsRunnableTimer(this);
        }
        return playbackRunnable;
    }

    /**
     * Same cycle as the main city screen, but posted again after 1000 ms, which moves the
     * treasure-hunt countdown forward once a second.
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
        getHandler().postDelayed(getRunnable(), 1000L);
    }


    @Override
    protected void onResume() {
        // Starts the refresh loop right away on each resume.
        updateUI();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the loop before saving, so no refresh runs after the screen is paused.
        getHandler().removeCallbacks(getRunnable());
        GameStateHandler handler = new GameStateHandler(getApplication());
        GameState gameState = handler.getCurrentGameState();
        handler.saveGameState(gameState);
        super.onPause();
    }

    public void drawDynamicCityEast(GameState gameState) {
    }

}
