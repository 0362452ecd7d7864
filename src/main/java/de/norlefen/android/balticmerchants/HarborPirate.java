/*
 * Shows the player's pirate ships as tiles, two per row, under a header with pirate points and
 * ship count, and routes taps on a tile to details, repair, a fight or loot depending on the
 * ship's status code. Each drawing and click handler fetches the current GameState from a new
 * GameStateHandler instead of keeping it in a field. updateUI advances game progress, redraws
 * everything and posts its timer runnable again 2000 ms later; onPause removes that callback and
 * saves the game state. View tags such as "shipId_<n>" and "repairShip_<n>" carry ship ids from
 * the tiles into onClick.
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

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.WeaponType;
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
import de.norlefen.android.balticmerchants.utils.MissionUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;
import de.norlefen.android.balticmerchants.utils.TimeFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class HarborPirate extends TimerizedAppCompatActivity implements View.OnClickListener {

    /**
     * Fetched from SoundManager.getInstance when first needed, both in onCreate and in the loot
     * cases of handleShipOnClick.
     */
    SoundManager soundManager;
    /**
     * Created lazily by getHandler; the same instance must be used for postDelayed and
     * removeCallbacks or onPause could not cancel a pending tick.
     */
    Handler handler= null;
    /**
     * Created lazily by getRunnable, for the same reason as the handler: removeCallbacks only
     * matches the exact runnable that was posted.
     */
    DragonAppsRunnableTimer playbackRunnable =null;
    AlertDialog alertDialog = null;
    /**
     * Holds the dialog returned by showUpgradeDialog so a later "buildprogress_" click can pass it
     * on to handleBuildingUpgradeWithResources.
     */
    AlertDialog currentDialog=null;
    /**
     * Repair-link mode: set by showRepairOptionsPirates and cleared when a repair link is tapped.
     * updateUI passes it to each timed redraw, so the links survive the two-second refresh.
     */
    boolean showRepairOptions=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the status bar and the ship list look up their views by
        // id.
        setContentView(R.layout.activity_harbor_pirate);

        StatusbarUpdater.drawStatusbar(this);
        drawPirateHarborUI();
        // The first draw never shows repair links; onResume then calls updateUI, which redraws
        // with the field's current value.
        drawPirateHarborShips(false);

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_harborpirates));

        if (soundManager == null) {
            soundManager = SoundManager.getInstance(getApplication());
        }
        soundManager.playSound(R.raw.harborsound);
    }

    /**
     * Fills the header from the game state: pirate points, current and maximum pirate ships, and
     * the title with the level of building 10001 appended.
     */
    public void drawPirateHarborUI(){
        GameState gameState = new GameStateHandler(this.getApplication()).getCurrentGameState();

        BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10001);

        TextView tv_txt_pirateharbor = (TextView) findViewById(R.id.harbor_pirates_title);
        TextView tv_txt_pirateRepPoints = (TextView) findViewById(R.id.harbor_pirates_reputation_points);
        TextView tv_txt_maxShips = (TextView) findViewById(R.id.harbor_pirates_maxships);

        int myPiratesCount = gameState.getCompany().getMyPirateShips().size();
        int myMaxPirates = BuildingEffectsHelper.getMaxPirateShips(gameState);

        tv_txt_pirateRepPoints.setText(""+gameState.getStatistics().getPiratePoints());
        // For example, 2 pirate ships and a maximum of 4 from BuildingEffectsHelper give "2/4".
        tv_txt_maxShips.setText(myPiratesCount+"/"+myMaxPirates);

        tv_txt_pirateharbor.setText(getString(R.string.pirate_harbor)+" (Lvl "+BuildingLevelProvider.getCurrentBuildingLevelInt(gameState, 10001)+")");
    }

    /**
     * Rebuilds the whole ship list on every call. The parameter, not the field, decides whether
     * repair links are shown.
     */
    private void drawPirateHarborShips(boolean showRepairOptions) {
        GameState gameState = new GameStateHandler(this.getApplication()).getCurrentGameState();
        LinearLayout shipLayout;
        LinearLayout rowLayout;
        View shipView;
        ImageView imgView;
        TextView shipStatus;
        TextView tv_shipName;
        ImageView iv_inRepair;
        LinearLayout ll_repairLinkContainer;
        ImageView iv_repairLink;

        int shipImageId;
        int layoutShipsInRow = 0;
        String shipName;
        boolean isLandShip=false;
        boolean missionEtaReached=false;

        shipLayout = (LinearLayout) findViewById(R.id.harbor_pirates_scroll_content);
        // Needed because this runs on every two-second tick; without it each redraw would add a
        // second copy of every tile.
        shipLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowLayout = null;
        int currentShipId=0;

        List<Ship> ships = gameState.getCompany().getMyPirateShips();

        DecimalFormat df = new DecimalFormat("##0.0");

        for (Ship ship : ships) {
            if (rowLayout == null) {
                // A new row container is inflated when the previous one was committed;
                // attachToRoot is false, so the row is only added to the list once it is full or
                // the loop ends.
                rowLayout = (LinearLayout) inflater.inflate(R.layout.include_ship_row2, shipLayout, false);
            }
            shipView = inflater.inflate(R.layout.include_ship_single_military, shipLayout, false);

            iv_inRepair=shipView.findViewById(R.id.shiptile_inrepair);
            ll_repairLinkContainer=shipView.findViewById(R.id.shiptile_repairLink_container);
            iv_repairLink=shipView.findViewById(R.id.shiptile_repairLink);

            //Determine the flag ID of the current ship
            currentShipId = ship.hashCode();

            //set image
            shipImageId = ship.getShipType().getImgResId();

            // Taken per ship and used below for the remaining-time countdown.
            long now = System.currentTimeMillis();
            isLandShip = false;
            missionEtaReached = ShipHandler.isMissionEtaReached(ship);
            // 0 = in harbor, 1 = in repair
            if (ship.getShipStatus() == 0
                    || ship.getShipStatus() == 1) {
                // Ships with status 0 or 1 count as land ships: they keep their type image and get
                // a health bar and weapon icons instead of a mission name.
                isLandShip = true;
                shipImageId = ship.getShipType().getImgResId();
            } else {
                // Ship on a mission
                if (missionEtaReached) {
                    if (ship.getShipStatus() == 1101) {
                        shipImageId = R.drawable.status_pirates_hunt_trader;
                    } else if (ship.getShipStatus() == 1501) {
                        shipImageId = R.drawable.status_pirates_start_fight;
                    } else if(ship.getShipStatus() == 1601){
                        shipImageId = R.drawable.status_pirates_collect_loot;
                    } else if (ship.getShipStatus() == 1102) {
                        shipImageId = R.drawable.status_pirates_hunt_convoy;
                    } else if (ship.getShipStatus() == 1502) {
                        shipImageId = R.drawable.status_pirates_start_fight;
                    } else if(ship.getShipStatus() == 1602){
                        shipImageId = R.drawable.status_pirates_collect_loot;
                    } else if (ship.getShipStatus() == 1103) {
                        shipImageId = R.drawable.status_pirates_hunt_fleet;
                    } else if (ship.getShipStatus() == 1503) {
                        shipImageId = R.drawable.status_pirates_start_fight_fleet;
                    } else if(ship.getShipStatus() == 1603){
                        shipImageId = R.drawable.status_pirates_collect_loot;
                    }
                } else {
                    shipImageId=R.drawable.ship_ghost;
                }
            }
            // The ship type name is used as a string resource name, so every type name must have a
            // matching string resource in this package.
            shipName = this.getString(this.getResources().getIdentifier(ship.getShipType().getName(), "string", this.getPackageName()));
            shipStatus = (TextView) shipView.findViewById(R.id.shiptile_status);

            if(!missionEtaReached) {
                // Remaining time in whole seconds; a destination ETA 90 000 ms after now gives 90,
                // which TimeFormatter renders.
                long eta=(ship.getCalculatedDestinationETA()-now)/1000;
                shipStatus.setText(TimeFormatter.getTimeFormatted(eta));
                shipStatus.setVisibility(View.VISIBLE);
            }else{
                if(isLandShip){
                    // The "##0.0" pattern always prints one decimal, so a repair state of 100 is
                    // shown as "100.0 %".
                    shipStatus.setText(df.format(ship.getRepairState()) + " %");
                    shipStatus.setVisibility(View.VISIBLE);
                }else {
                    shipStatus.setVisibility(View.INVISIBLE);
                }
            }
            imgView = (ImageView) shipView.findViewById(R.id.shiptile_ship_img);
            imgView.setImageResource(shipImageId);
            imgView.setVisibility(View.VISIBLE);

            if (isLandShip) {
                LinearLayout maxRepair = (LinearLayout) shipView.findViewById(R.id.shiphealth_statusbar_max);
                maxRepair.setVisibility(View.VISIBLE);
                ImageView repairLine = (ImageView) shipView.findViewById(R.id.shiphealth_statusbar_current);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) repairLine.getLayoutParams();
                // The bar's layout weight is the missing repair percentage; a repair state of 70
                // gives a weight of 30.
                params.weight = 100-ship.getRepairState();
                repairLine.setLayoutParams(params);

                ImageView iv_shipWeapon1;
                ImageView iv_shipWeapon2;
                ImageView iv_shipWeapon3;
                ImageView iv_shipWeapon4;

                iv_shipWeapon1 = (ImageView) shipView.findViewById(R.id.shiptile_weapon1);
                iv_shipWeapon2 = (ImageView) shipView.findViewById(R.id.shiptile_weapon2);
                iv_shipWeapon3 = (ImageView) shipView.findViewById(R.id.shiptile_weapon3);
                iv_shipWeapon4 = (ImageView) shipView.findViewById(R.id.shiptile_weapon4);

                // Slots are numbered 1 to 4 and each is checked in showWeapon against the ship
                // type's slot count.
                showWeapon(iv_shipWeapon1, 1, ship, ship.getWeapon1());
                showWeapon(iv_shipWeapon2, 2, ship, ship.getWeapon2());
                showWeapon(iv_shipWeapon3, 3, ship, ship.getWeapon3());
                showWeapon(iv_shipWeapon4, 4, ship, ship.getWeapon4());

            }else{
                // Ships away on a mission get the mission name from their status appended, as in
                // "Name (Mission)"; their health bar and weapon icons are made INVISIBLE, so the
                // tile keeps its size.
                shipName = shipName + " ("+getString(MissionUtil.getMissionNameResIdByShipStatus(ship.getShipStatus()))+")";
                LinearLayout maxRepair = (LinearLayout) shipView.findViewById(R.id.shiphealth_statusbar_max);
                maxRepair.setVisibility(View.INVISIBLE);
                View iv_shipWeapon1 = shipView.findViewById(R.id.shiptile_weapon1);
                View iv_shipWeapon2 = shipView.findViewById(R.id.shiptile_weapon2);
                View iv_shipWeapon3 = shipView.findViewById(R.id.shiptile_weapon3);
                View iv_shipWeapon4 = shipView.findViewById(R.id.shiptile_weapon4);

                iv_shipWeapon1.setVisibility(View.INVISIBLE);
                iv_shipWeapon2.setVisibility(View.INVISIBLE);
                iv_shipWeapon3.setVisibility(View.INVISIBLE);
                iv_shipWeapon4.setVisibility(View.INVISIBLE);
            }
            tv_shipName = (TextView) shipView.findViewById(R.id.shiptile_ship_name);
            tv_shipName.setText(shipName);

            // The repair marker appears only for status 1, not for ships that are in harbor but
            // damaged.
            if(ship.getShipStatus()==1) {
                iv_inRepair.setVisibility(View.VISIBLE);
            }else{
                iv_inRepair.setVisibility(View.INVISIBLE);
            }

            // The repair link appears only in repair mode, and only for ships in harbor (status 0)
            // below 100 percent. Its tag carries the ship id for onClick.
            if(showRepairOptions && ship.getShipStatus()==0
                    && ship.getRepairState()<100){
                ll_repairLinkContainer.setVisibility(View.VISIBLE);
                iv_repairLink.setOnClickListener(this);
                iv_repairLink.setTag("repairShip_"+currentShipId);
            }else{
                iv_repairLink.setOnClickListener(null);
                ll_repairLinkContainer.setVisibility(View.GONE);
            }

            // onClick parses this id back from the tag and passes it to handleShipOnClick.
            imgView.setTag("shipId_" + currentShipId);
            imgView.setOnClickListener(this);

            rowLayout.addView(shipView);
            layoutShipsInRow++;

            // Two tiles fill a row; five ships give rows of 2, 2 and 1, and the last half-filled
            // row is added after the loop.
            if (layoutShipsInRow >= 2) {
                shipLayout.addView(rowLayout);
                layoutShipsInRow = 0;
                rowLayout = null;
            }
        }
        if (rowLayout != null) {
            shipLayout.addView(rowLayout);
        }
    }

    /**
     * A weapon icon shows only if the uid resolves to a WeaponType and slot index is within the ship
     * type's weapon slots. Otherwise the slot is hidden but keeps its space.
     */
    private void showWeapon(ImageView imageview, int index, Ship ship, int weaponType) {
        WeaponType weapon = WeaponType.getWeaponTypeByWeaponTypeUid(weaponType);
        // The index is 1-based, so a ship type with 2 weapon slots shows only slots 1 and 2, even
        // if weapon 3 or 4 holds a known uid.
        if (weapon != null && index <= ship.getShipType().getWeaponSlots()) {
            imageview.setVisibility(View.VISIBLE);
            imageview.setImageResource(weapon.getActionImgResId());
        } else  {
            imageview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An id of 0 and ids that match no ship are ignored. Otherwise the ship is looked up again in
     * the current game state and its status decides the action.
     */
    private void handleShipOnClick(int shipId) {
        if(shipId==0){
            return;
        }

        GameState gameState = new GameStateHandler(this.getApplication()).getCurrentGameState();
        Ship ship = ShipHandler.getShipInstanceByShipUid(gameState, shipId);
        if (ship == null) {
            return;
        }

        // Status 0 opens the ship view; status 1 and the ongoing hunts 1101 to 1103 only show a
        // toast. The fight statuses 1501 to 1503 start ShipFight with a battle type, and the loot
        // statuses 1601 to 1603 settle the result here.
        switch (ship.getShipStatus()) {
            case 0: {
                // land ship -> show ship details
                Intent intent = new Intent(this, ShipViewMilitary.class);
                intent.putExtra("shipUid", shipId);
                startActivity(intent);
                break;
            }
            case 1:
                DialogUtil.showGeneralToast(getApplicationContext(), R.string.militaryshipview_in_repair);
                break;
            case 1101:
                DialogUtil.showGeneralToast(getApplicationContext(), R.string.militaryshipview_in_mission_ongoing);
                break;
            case 1102:
                DialogUtil.showGeneralToast(getApplicationContext(), R.string.militaryshipview_in_mission_ongoing);
                break;
            case 1103:
                DialogUtil.showGeneralToast(getApplicationContext(), R.string.militaryshipview_in_mission_ongoing);
                break;
            case 1501: {
                // ShipFight
                Intent startFight = new Intent(this, ShipFight.class);
                startFight.putExtra("shipUid",shipId);
                startFight.putExtra("battleType", "hunttrader");
                startActivity(startFight);
                break;
            }
            case 1601:
                // give points and restore status of ship
                gameState.getStatistics().setPiratePoints(gameState.getStatistics().getPiratePoints()+1);
                if(soundManager==null){
                    soundManager = SoundManager.getInstance(getApplication());
                }
                soundManager.playSound(R.raw.patrol_success);
                // The status goes back to 0 before the redraw, so the tile shows the ship in
                // harbor and a second tap opens the ship view instead of granting the point again.
                ship.setShipStatus(0);
                drawPirateHarborUI();
                drawPirateHarborShips(false);
                // The false flag here and the true flag for 1602 are the only difference between
                // the two loot dialog calls.
                DialogUtil.showPirateLootDialog(this, this, gameState, false, ship);
                break;
            case 1502: {
                //ShipFight
                Intent startFight = new Intent(this, ShipFight.class);
                startFight.putExtra("shipUid",shipId);
                startFight.putExtra("battleType", "huntconvoy");
                startActivity(startFight);
                break;
            }
            case 1602:
                //give points and get loot
                gameState.getStatistics().setPiratePoints(gameState.getStatistics().getPiratePoints()+1);
                if(soundManager==null){
                    soundManager = SoundManager.getInstance(getApplication());
                }
                soundManager.playSound(R.raw.sell);
                ship.setShipStatus(0);
                StatusbarUpdater.drawStatusbar(this);
                drawPirateHarborShips(false);
                DialogUtil.showPirateLootDialog(this, this, gameState, true, ship);
                break;
            case 1503: {
                // ShipFight
                Intent startFight = new Intent(this, ShipFight.class);
                startFight.putExtra("shipUid",shipId);
                startFight.putExtra("battleType", "huntfleet");
                startActivity(startFight);
                break;
            }
            case 1603:
                // ShowLootPopUp
                ship.setShipStatus(0);
                StatusbarUpdater.drawStatusbar(this);
                drawPirateHarborShips(false);
                DialogUtil.showPirateLootFleetDestroyed(this, this, gameState, ship);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int shipUidToUse;
        // Tags are matched by prefix, and views with no tag are ignored.
        String tag = (String) v.getTag();
        if (tag == null) {
            return;
        }

        if (tag.startsWith("shipId")) {
            // Takes the part after the first underscore: "shipId_42" gives 42, and a negative id
            // such as "shipId_-7" still parses as -7.
            shipUidToUse = Integer.parseInt(tag.split("_")[1]);
            handleShipOnClick(shipUidToUse);
        } else if (tag.startsWith("repairShip_")) {
            shipUidToUse = Integer.parseInt(tag.split("_")[1]);
            // Tapping a repair link ends repair mode, so the next timed redraw hides the links
            // again.
            showRepairOptions=false;
            if(shipUidToUse!=0) {
                // ShowShipRepair
                Intent intent = new Intent(this, ShipRepair.class);
                intent.putExtra("shipUid", shipUidToUse);
                startActivity(intent);
            }
        } else if (tag.startsWith("buildprogress_")) {
            // Expects "buildprogress_<buildingId>_<caption>"; only split[2] is used, so a caption
            // with an underscore in it would be cut short.
            String[] split = tag.split("_");
            int buildingId = Integer.parseInt(split[1]);
            String buttonCaptionResourceName = split[2];
            GameState gameState = new GameStateHandler(this.getApplication()).getCurrentGameState();

            BuildingLevelProvider.handleBuildingUpgradeWithResources(
                    this.getApplication(), gameState, buildingId, buttonCaptionResourceName, currentDialog,
                    this, this, 0);
        }
    }

    /**
     * Turns repair mode on and redraws at once; the field keeps the mode for the timed redraws
     * that follow.
     */
    public void showRepairOptionsPirates(View view){
        showRepairOptions=true;
        drawPirateHarborShips(true);
    }

    public void goShipDealer(View v) {
        // The "pirates" extra tells ShipDealer which set of ship types to offer.
        Intent intent = new Intent(this, ShipDealer.class);
        intent.putExtra("shipTypes", "pirates");
        startActivity(intent);
    }

    public void showUpgradeDialog(View v) {
        GameState gameState = new GameStateHandler(this.getApplication()).getCurrentGameState();

        // Uses the same building id and "buildprogress" prefix that onClick parses when the
        // upgrade button in the dialog is tapped.
        currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 10001, "buildprogress", 0);
    }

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
     * Advances game progress before drawing, so timers that ran out while the screen was shown are
     * applied before the tiles are built.
     */
    @Override
    public void updateUI() {
        GameState gameState = new GameStateHandler(this.getApplication()).getCurrentGameState();
        GameStateProgressHandler.updateGameStateProgress(gameState, this.getApplicationContext());

        StatusbarUpdater.drawStatusbar(this);
        drawPirateHarborUI();
        drawPirateHarborShips(showRepairOptions);

        // Posts the timer runnable again for 2000 ms later, which keeps the refresh going until
        // onPause removes it.
        getHandler().postDelayed(getRunnable(), 2000L);
    }

    @Override
    protected void onResume() {
        // Draws at once and starts the two-second refresh each time the screen comes back into
        // view.
        updateUI();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops any pending tick first, so no redraw runs after the game state has been saved.
        getHandler().removeCallbacks(getRunnable());
        GameStateHandler gameStateHandler = new GameStateHandler(this.getApplication());
        gameStateHandler.saveGameState(gameStateHandler.getCurrentGameState());
        super.onPause();
    }
}
