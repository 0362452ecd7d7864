/*
 * Shows the military harbor screen: a title with a building level, reputation points, a count of
 * military ships against the allowed maximum, and ship tiles laid out two per row, each showing
 * status, mission time or repair state, and weapons. onCreate draws once, then onResume starts a
 * cycle in which updateUI advances game progress, redraws everything and posts the timer runnable
 * again after 2000 ms. onPause cancels that post and saves the game state. Ship images and repair
 * links carry string tags holding the ship's hash code, which onClick parses to open detail, fight
 * or repair screens or to collect rewards.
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

/**
 * Military harbor screen listing the company's military ships.
 */
public class HarborMilitary extends TimerizedAppCompatActivity implements View.OnClickListener {
	
    // Handler and runnable as class variable, they should only exist once!
    Handler handler = null;
    /**
     * Created lazily by getRunnable so the same instance is posted in updateUI and removed in
     * onPause; removeCallbacks only cancels that exact instance.
     */
    DragonAppsRunnableTimer playbackRunnable = null;
    AlertDialog alertDialog = null;
    /**
     * Set by showUpgradeDialog and passed back to BuildingLevelProvider when a buildprogress_ tag
     * is clicked.
     */
    AlertDialog currentDialog = null;
    
    SoundManager soundManager;
    /**
     * Remembers whether repair links are shown, so the periodic redraw in updateUI keeps the
     * chosen mode instead of resetting it.
     */
    boolean showRepairOptions = false;
    

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_harbor_military_view);	
		StatusbarUpdater.drawStatusbar(this);
		// drawHarborUI fills the header and drawHarborShips(false) draws the tiles without repair
		// links; both read a fresh GameStateHandler.
		drawHarborUI();		
		drawHarborShips(false);		
		// Admod
		AdMobHandler adMobHandler = AdMobHandler.getInstance(getApplicationContext());
		adMobHandler.displayAd("ca-app-pub-0000000000000000/0000000000", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_harbormilitaryView));
		
		if(soundManager == null) {
			soundManager = SoundManager.getInstance(getApplication());
		}
		// The sound manager is fetched lazily here and in the reward cases, so whichever path runs
		// first creates it.
		soundManager.playSound(R.raw.harborsound);
	}
    
    public void drawHarborUI() {
    	GameStateHandler gameStateHandler = new GameStateHandler(getApplication()) ;
    	
    	BuildingLevelProvider.getCurrentBuildingLevel(gameStateHandler.getCurrentGameState(), 1001);
    	TextView textView = (TextView)findViewById(R.id.harbor_title);
    	TextView harbor_reputation = (TextView)findViewById(R.id.harbor_reputation_points);
    	TextView harbor_maxships = (TextView)findViewById(R.id.harbor_maxships);
    	
    	// The ships-in-use figure is the size of the company's military ship list; for 3 ships and
    	// a limit of 5 the label reads "3/5".
    	int currentShips = gameStateHandler.getCurrentGameState().getCompany().getMyMilitaryShips().size();
    	int maxShipsAllowed = BuildingEffectsHelper.getMaxMilitaryShips(gameStateHandler.getCurrentGameState());
    	harbor_reputation.setText("" + gameStateHandler.getCurrentGameState().getStatistics().getReputationPoints());
    	harbor_maxships.setText(currentShips + "/" + maxShipsAllowed);
    	
    	// The level shown in the title is read for building id 9001, the same id showUpgradeDialog
    	// passes to the upgrade dialog.
    	textView.setText(getString(R.string.military_harbor) + " (Lvl " + BuildingLevelProvider.getCurrentBuildingLevelInt(gameStateHandler.getCurrentGameState(), 9001) + ")");
    }
    
    //---------------------------- 
    //harbor screen
    //----------------------------
    private void drawHarborShips(boolean showRepairLinks) {
    	GameStateHandler currentGameHandler = new GameStateHandler(getApplication()) ;
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	LayoutInflater inflater2 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	LinearLayout harbor_scroll_content = (LinearLayout) findViewById(R.id.harbor_scroll_content);
    	// Clearing first is required because this runs every two seconds from updateUI; without it
    	// rows would pile up on each redraw.
    	harbor_scroll_content.removeAllViews();
    	
    	int countShipsPerRow = 0;    	
    	LinearLayout currentRow = null;
    	
    	for (Ship ship : currentGameHandler.getCurrentGameState().getCompany().getMyMilitaryShips()) {
    		
    		//rows of 2
    		if(currentRow == null) {
    			// A new row is inflated only when none is open. With three ships, the first row is
    			// added once the counter reaches 2, and the third ship's row is added after the
    			// loop.
    			currentRow = (LinearLayout)inflater.inflate(R.layout.include_ship_row2, harbor_scroll_content,false);
    		}
    		
    		View shipTile = inflater2.inflate(R.layout.include_ship_single_military, harbor_scroll_content, false);
    		LinearLayout shiptile_container = (LinearLayout)shipTile.findViewById(R.id.shiptile_container);
    		TextView shiptile_ship_name = (TextView)shipTile.findViewById(R.id.shiptile_ship_name);
    		TextView shiptile_status = (TextView)shipTile.findViewById(R.id.shiptile_status);
    		ImageView shiptile_ship_img = (ImageView)shipTile.findViewById(R.id.shiptile_ship_img);
    		ImageView shiptile_inrepair = (ImageView)shipTile.findViewById(R.id.shiptile_inrepair);
    		LinearLayout shiptile_repairLink_container = (LinearLayout)shipTile.findViewById(R.id.shiptile_repairLink_container);
    		ImageView shiptile_repairLink = (ImageView)shipTile.findViewById(R.id.shiptile_repairLink);
    		
    		boolean isIdle = false;
			int imgResourceId = ship.getShipType().getImgResId();
			long now = System.currentTimeMillis();
			
			// Whether the mission ETA is reached decides both the tile image and whether the
			// status text shows remaining time or repair state.
			boolean EtaReached = ShipHandler.isMissionEtaReached(ship);

			// status 0 = in shipyard (idle), status 1 = in dock (repair)
			if(ship.getShipStatus() != 0 && ship.getShipStatus() != 1) {
				if(EtaReached) {
					
					// Statuses not listed here keep the ship type's own image even after the ETA
					// is reached.
					switch (ship.getShipStatus()) {
					case 101 :
					case 601 :
						imgResourceId = R.drawable.status_patrol;	
						break;
					case 102 :
					case 602 :
						imgResourceId = R.drawable.status_trade_escort;
						break;
					case 501 :
					case 502 :
						imgResourceId = R.drawable.status_pirate_fight;
						break;
					case 103 :
						imgResourceId = R.drawable.ship_ghost;
						break;
					case 503 :
						imgResourceId = R.drawable.status_piratenjagd;
						break;
					case 603 :
						imgResourceId = R.drawable.status_piratenjagd_reward;
						break;
					}
				} else {
					// While a mission's ETA has not passed, the ghost image is shown regardless of
					// the status code.
					imgResourceId = R.drawable.ship_ghost;
				}			 
				
				isIdle = false;
			} else {
				// Only status 0 (shipyard) and status 1 (repair dock) count as idle; idle tiles
				// show the health bar and weapons instead of a mission name.
				isIdle = true;
				imgResourceId = ship.getShipType().getImgResId();
			}
			
			// The ship type's name must match a string resource name, since it is resolved by
			// identifier at runtime.
			String shipName = getString(getResources().getIdentifier(ship.getShipType().getName(), "string", getPackageName()));
			
			// if mission is ongoing
			if(!EtaReached) {
				// Remaining time is the ETA minus now, converted from milliseconds to seconds;
				// 90,000 ms left passes 90 to the formatter.
				shiptile_status.setText(TimeFormatter.getTimeFormatted((ship.getCalculatedDestinationETA() - now)/1000));
				shiptile_status.setVisibility(View.VISIBLE);
			} else {
				if(isIdle) {	
					// Idle ships show their repair state with one decimal, so 80 is shown as "80.0
					// %". Non-idle ships whose ETA is reached get no status text.
					shiptile_status.setText(new DecimalFormat("##0.0").format(ship.getRepairState()) + " %");
					shiptile_status.setVisibility(View.VISIBLE);
				} else {
					shiptile_status.setVisibility(View.INVISIBLE);
				}
			}
			
			
			shiptile_ship_img.setImageResource(imgResourceId);
			shiptile_ship_img.setVisibility(View.VISIBLE);
			
			if(isIdle) {
				LinearLayout shiphealth_statusbar_max = (LinearLayout)shipTile.findViewById(R.id.shiphealth_statusbar_max);
				shiphealth_statusbar_max.setVisibility(View.VISIBLE);
				ImageView shiphealth_statusbar_current = (ImageView)shipTile.findViewById(R.id.shiphealth_statusbar_current);
				
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shiphealth_statusbar_current.getLayoutParams();
				// The current-health bar's weight is the missing percentage: a repair state of 80
				// gives a weight of 20.
				layoutParams.weight = 100 - ship.getRepairState();
				shiphealth_statusbar_current.setLayoutParams(layoutParams);
				// weapan images			
				showWeapon((ImageView)shipTile.findViewById(R.id.shiptile_weapon1),1,ship,ship.getWeapon1());
				showWeapon((ImageView)shipTile.findViewById(R.id.shiptile_weapon2),2,ship,ship.getWeapon2());
				showWeapon((ImageView)shipTile.findViewById(R.id.shiptile_weapon3),3,ship,ship.getWeapon3());
				showWeapon((ImageView)shipTile.findViewById(R.id.shiptile_weapon4),4,ship,ship.getWeapon4());
			} else {
				// Ships away or awaiting an outcome get the mission name for their status code
				// appended to their display name.
				shipName += " (" + getString(MissionUtil.getMissionNameResIdByShipStatus(ship.getShipStatus())) + ")" ;
				
				// -- on mission make invisible
				LinearLayout shiphealth_statusbar_max = (LinearLayout)shipTile.findViewById(R.id.shiphealth_statusbar_max);
				shiphealth_statusbar_max.setVisibility(View.INVISIBLE);
				//find ImageViews and set to invisible
				shipTile.findViewById(R.id.shiptile_weapon1).setVisibility(View.INVISIBLE);
				shipTile.findViewById(R.id.shiptile_weapon2).setVisibility(View.INVISIBLE);
				shipTile.findViewById(R.id.shiptile_weapon3).setVisibility(View.INVISIBLE);
				shipTile.findViewById(R.id.shiptile_weapon4).setVisibility(View.INVISIBLE);
			}	
			
			shiptile_ship_name.setText(shipName);
			
			// The repair marker follows status 1 alone, independent of the idle branch above.
			if(ship.getShipStatus() == 1) {
				shiptile_inrepair.setVisibility(View.VISIBLE);
			} else {
				shiptile_inrepair.setVisibility(View.INVISIBLE);
			}
			
			// Repair links appear only in repair mode, for ships in the shipyard (status 0) below
			// full repair state; otherwise the listener is also cleared so a hidden link cannot
			// fire.
			if(showRepairLinks && ship.getShipStatus() == 0 && ship.getRepairState() < 100) {
				shiptile_repairLink_container.setVisibility(View.VISIBLE);
				shiptile_repairLink.setOnClickListener(this);
				// The tag carries the ship's hash code after an underscore; onClick splits on "_"
				// and parses that part back into the uid.
				shiptile_repairLink.setTag("repairShip_" + ship.hashCode());
			} else {
				shiptile_repairLink.setOnClickListener(null);
				shiptile_repairLink_container.setVisibility(View.GONE);
			}
			shiptile_ship_img.setTag("shipId_" + ship.hashCode() );
			shiptile_ship_img.setOnClickListener(this);
			// add to current row
			currentRow.addView(shipTile);
			// Two tiles fill a row; the counter resets with the row so the next ship starts a
			// fresh one.
			countShipsPerRow++;
			
			// check for full row
			if(countShipsPerRow >= 2) {
				// add row to scroll pane
				harbor_scroll_content.addView(currentRow);
				// reset so a new row is created in next iteration if there is a ship left
				currentRow = null;
				// reset counter
				countShipsPerRow = 0;
			}
    	} 	
    	// after iteration, row is needed because for unpaired situation
    	if(currentRow != null) {
    		
    		// An odd ship count leaves a half-filled row that would otherwise never be added.
    		harbor_scroll_content.addView(currentRow);
    	}
    }
    
    /**
     * Weapon ids that do not resolve to a WeaponType, and slots beyond the ship type's weapon
     * slots, are both hidden rather than left showing a previous image.
     */
    private void showWeapon(ImageView imageview, int index, Ship ship, int weaponType) {
    	WeaponType weapon = WeaponType.getWeaponTypeByWeaponTypeUid(weaponType);
    	if(weapon != null && index <= ship.getShipType().getWeaponSlots()) {
        	imageview.setVisibility(View.VISIBLE);
    		imageview.setImageResource(weapon.getActionImgResId());
    	} else {
    		imageview.setVisibility(View.INVISIBLE);
    	}    	
    }
    
    // -------------------------
    //Click handling for images and repair
    // -------------------------
    private void handleShipOnClick(int uid) {
    	// A uid of 0 is ignored before any game state is loaded.
    	if(uid == 0) return;
    	
    	GameStateHandler currentHandler = new GameStateHandler(getApplication());
    	GameState currentGameState = currentHandler.getCurrentGameState();
    	Ship ship = ShipHandler.getShipInstanceByShipUid(currentGameState, uid);
    	
    	// If no ship matches the uid, the click does nothing.
    	if(ship == null) return;
    	
    	// Status codes missing from this switch produce no reaction when tapped.
    	switch (ship.getShipStatus()) {
		//navy
		case 101 :
		case 102 :
		case 103 :
			DialogUtil.showGeneralToast(getApplicationContext(), R.string.militaryshipview_in_mission_ongoing);
			break;
		// Status 1 only shows a toast; repairs are started from the repair links instead.
		case 1 :
			DialogUtil.showGeneralToast(getApplicationContext(), R.string.militaryshipview_in_repair);
			break;
		// Only a ship in the shipyard opens the military ship detail screen.
		case 0 : 
			Intent intent = new Intent(this, ShipViewMilitary.class);
			intent.putExtra("shipUid", uid);
			this.startActivity(intent);
			break;
		// Statuses 501, 502 and 503 each open the fight screen, differing only in the battleType
		// extra: escort, patrol or piratehunt.
		case 502 :
			intent = new Intent(this, ShipFight.class);
			intent.putExtra("shipUid", uid);
			intent.putExtra("battleType", "escort");
			this.startActivity(intent);
			break;
		case 501 :
			intent = new Intent(this, ShipFight.class);
			intent.putExtra("shipUid", uid);
			intent.putExtra("battleType", "patrol");
			this.startActivity(intent);
			break;
		case 503 :
			intent = new Intent(this, ShipFight.class);
			intent.putExtra("shipUid", uid);
			intent.putExtra("battleType", "piratehunt");
			this.startActivity(intent);
			break;	
		case 601 :
			//add reputation points
			currentGameState.getStatistics().setReputationPoints(currentGameState.getStatistics().getReputationPoints() + 1 );
			if(soundManager == null) {
				soundManager = SoundManager.getInstance(getApplication());
			}
			soundManager.playSound(R.raw.patrol_success);
			// The status is reset to 0 before redrawing so the tile immediately appears idle and
			// the reward cannot be collected twice from the same tile.
			ship.setShipStatus(0);
			drawHarborUI();
			drawHarborShips(false);
			DialogUtil.showHintDialog(this, R.string.dialog_reward_you_earned_1_fleet_point, R.drawable.icon_reputation);
			break;
		case 602 :
			//handle reward
			if(soundManager == null) {
				soundManager = SoundManager.getInstance(getApplication());
			}
			soundManager.playSound(R.raw.sell);
			ship.setShipStatus(0);
			// For the reward cases 602 and 603 the status bar is redrawn rather than the header,
			// before the reward dialog is shown.
			StatusbarUpdater.drawStatusbar(this);
			drawHarborShips(false);
			DialogUtil.showEscortMissionRewardDialog(this, this, currentGameState);
			break;	
		case 603 :
			//handle reward
			if(soundManager == null) {
				soundManager = SoundManager.getInstance(getApplication());
			}
			soundManager.playSound(R.raw.sell);
			ship.setShipStatus(0);
			StatusbarUpdater.drawStatusbar(this);
			drawHarborShips(false);
			DialogUtil.showPirateHuntReward(this, this, currentGameState);
			break;
		}			
    }

    // -----------------------------------------------------
    // Onclick
    // -----------------------------------------------------
	@Override
	public void onClick(View v) {
		// Every listener set in this class receives a String tag, so the cast holds for views
		// wired up here.
		String tag = (String)v.getTag();	
		
		if(tag != null) {	
			if(tag.startsWith("shipId")) {
				String[] parts = tag.split("_");
				// For tags shaped like "shipId_<uid>", part 1 is the uid; a negative hash code
				// still parses, since only the first hyphen-free underscore separates it.
				int uid = Integer.parseInt(parts[1]);	
				handleShipOnClick(uid);
			} else if(tag.startsWith("repairShip_")) {
				String[] parts = tag.split("_");
				int uid = Integer.parseInt(parts[1]);
				// Leaving repair mode here means the next redraw in updateUI hides the repair
				// links again.
				this.showRepairOptions = false;
				// start repair dialog
				if(uid != 0) {
					Intent intent = new Intent(this, ShipRepair.class);
					intent.putExtra("shipUid", uid);
					this.startActivity(intent);
				}
			} else if(tag.startsWith("buildprogress_")) {
				String[] parts = tag.split("_");
				// Build-progress tags are expected in the form
				// buildprogress_<buildingId>_<resourceType>, so part 1 must be an integer and part
				// 2 must exist.
				int buildId = Integer.parseInt(parts[1]);
				String resourceType = parts[2];
				GameStateHandler gameHandler = new GameStateHandler(getApplication()) ;
				
				BuildingLevelProvider.handleBuildingUpgradeWithResources(getApplication(), gameHandler.getCurrentGameState(), buildId, resourceType, currentDialog, this, this, 0);
			}
		}	
		
	}
	// ---------------------------------
	// end onclick
	// ---------------------------------
	
	public void showRepairOptionsMilitary(View v) {
		// The flag is set before drawing so later periodic redraws keep showing repair links.
		this.showRepairOptions = true;
		drawHarborShips(true);
	}
	public void goShipDealer(View v) {
		Intent intent = new Intent(this, ShipDealer.class);
		// The extra tells the dealer screen to offer military ship types.
		intent.putExtra("shipTypes", "military");
		this.startActivity(intent);
	}
	
	public void showUpgradeDialog(View v) {
		GameStateHandler gameStateHandler = new GameStateHandler(getApplication()) ;
		// The dialog is stored so a later buildprogress_ click can hand it to the upgrade handler.
		currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this,this, gameStateHandler.getCurrentGameState(), 9001, "buildprogress",0);
	}
	
	//--------------------------------------------------------
	// Runnable section
	//--------------------------------------------------------
    public Handler getHandler() {
    	// A single Handler is kept so posting and removing callbacks always use the same queue.
    	if(handler == null) {
    		handler = new Handler();
    	}
    	return handler;
    }
    
    public DragonAppsRunnableTimer getRunnable() {
    	if(playbackRunnable == null) {
    		playbackRunnable = new DragonAppsRunnableTimer(this);
    	}
    	return playbackRunnable;
    }
	
	@Override
	public void updateUI() {
		// update for progress handling
		GameStateHandler currentGameHandler = new GameStateHandler(getApplication());
		GameState gameState = currentGameHandler.getCurrentGameState();
		
		// progress lazy load and or persist calulated values
		GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());
		StatusbarUpdater.drawStatusbar(this);
		drawHarborUI();
		drawHarborShips(showRepairOptions);		
		// Rescheduling at the end of each update keeps the screen refreshing every two seconds
		// while the activity is resumed.
		this.getHandler().postDelayed(this.getRunnable(), 2000);
	}
	
	@Override
	protected void onResume() {
		// power on or start Handler and runnable Thread
		updateUI();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The pending runnable is removed before saving so no redraw runs while the activity is
		// paused.
		getHandler().removeCallbacks(this.getRunnable());
		// safe state
		GameStateHandler currentHandler = new GameStateHandler(getApplication());
		// The game state is saved on every pause, which persists status changes and rewards made
		// on this screen.
		currentHandler.saveGameState(currentHandler.getCurrentGameState());
		super.onPause();
	}
	
}
