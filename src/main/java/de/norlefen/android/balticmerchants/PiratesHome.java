/*
 * Draws the pirate home screen with its harbor, shelter and tower images and routes taps to the
 * pirate buildings, the ship dealer and general screens. Each building entry checks the building's
 * current level: with no level or level 0 it opens the upgrade dialog, otherwise it opens the
 * building's screen or dialog. updateUI advances game progress, redraws the status bar and the
 * buildings, and posts a timer runnable again after 3000 ms. onResume starts this cycle, and
 * onPause removes the runnable and saves the game state. Upgrade dialog buttons come back through
 * onClick, told apart by tag prefix.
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
import de.norlefen.android.balticmerchants.uiutils.AnimationHelper;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

/**
 * Overrides updateUI from TimerizedAppCompatActivity to refresh the screen on a timer, and serves
 * as the click listener for its dialogs.
 */
public class PiratesHome extends TimerizedAppCompatActivity implements View.OnClickListener {

	/**
	 * The most recent dialog opened here. onClick passes it to the upgrade handler, or dismisses
	 * it before opening a new one.
	 */
	AlertDialog currentDialog;
	/**
	 * The handler and runnable are created lazily by getHandler and getRunnable, so updateUI posts
	 * and onPause removes the very same instances.
	 */
	Handler handler = null;
	DragonAppsRunnableTimer playbackRunnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pirates_home);
		drawPiratesHome();
		startAnimations();
		AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_pirateshome));
	}

	public void drawPiratesHome() {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		ImageView harborImage = (ImageView)findViewById(R.id.pirateshome_harbor);
		ImageView pirateShelterImage = (ImageView)findViewById(R.id.pirateshome_shelter);
		ImageView pirateTowerImage = (ImageView)findViewById(R.id.pirateshome_tower);
		TextView shipsInHarborCount = (TextView) findViewById(R.id.pirateshome_harbor_shipcount);
		// Ships needing action are counted apart from all ships in the harbor, and that count
		// takes precedence when choosing the harbor image.
		int numPirateShipsActionReq = ShipHandler.getNumPirateShipsActionRequired(gameState);
		int numPirateShips = ShipHandler.getNumPirateShipsInHarbor(gameState);
		BuildingLevel harborLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10001);
		// Below level 1 the harbor shows its level image whatever ships there are. For example, a
		// built harbor with 3 ships, 1 of which needs action, shows the action image and the count
		// 3.
		if(harborLevel.getBuildingLevel() < 1) {
			harborImage.setImageResource(harborLevel.getImgResId());
		}
		else if(numPirateShipsActionReq > 0) {
			harborImage.setImageResource(R.drawable.building_pirate_harbour_ship_action);
		}
		else if(numPirateShips > 0) {
			harborImage.setImageResource(R.drawable.building_pirate_harbour_ship);
		}
		else {
			harborImage.setImageResource(R.drawable.building_pirate_harbour_empty);
		}
		// The ship count is written even when the harbor is not built yet.
		shipsInHarborCount.setText(""+numPirateShips);

		BuildingLevel towerLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10003);
		// The tower and shelter images come straight from their current level, with no
		// ship-dependent variants.
		pirateTowerImage.setImageResource(towerLevel.getImgResId());

		BuildingLevel shelterLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10002);
		pirateShelterImage.setImageResource(shelterLevel.getImgResId());
	}

	public void startAnimations() {
		ImageView flag = (ImageView)findViewById(R.id.pirateshome_anim_flag);
		AnimationHelper.startAnimation(flag, R.drawable.anim_pirate_flag);
	}

	/**
	 * Both back actions only finish, which returns to the activity that started this one.
	 */
	public void goBackCityEast(View view) {
		finish();
	}


	public void goTown(View view) {
		finish();
	}

	public void goPirateHarbor(View view) {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		BuildingLevel bl = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10001);
		// A null level or level 0 means the harbor is not built, so the upgrade dialog opens
		// instead of the harbor screen. The jail, shelter and tower entries below follow the same
		// pattern with their own building ids.
		if(bl == null || bl.getBuildingLevel() == 0) {
			currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 10001, "buildprogress", 0);
		}
		else {
			Intent intent = new Intent(this, HarborPirate.class);
			startActivity(intent);
			// Cross-fades into the harbor screen instead of using the default transition.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public void goKerker(View view) {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		BuildingLevel bl = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10004);
		if(bl == null || bl.getBuildingLevel() == 0) {
			currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 10004, "buildprogress", 0);
		}
		else {
			Intent intent = new Intent(this, PirateJail.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public void goPirateShelter(View view) {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		BuildingLevel bl = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10002);
		if(bl == null || bl.getBuildingLevel() == 0) {
			currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 10002, "buildprogress", 0);
		}
		else {
			// A built shelter shows the pirate rank dialog, together with the tavern sound.
			currentDialog = DialogUtil.showRankDialogPirateVersion(this, this, gameState, 10002, null);
			SoundManager.getInstance(getApplication()).playSound(R.raw.pirate_tavern);
		}
	}

	public void goPirateTower(View view) {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		BuildingLevel bl = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10003);
		if(bl == null || bl.getBuildingLevel() == 0) {
			currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 10003, "buildprogress", 0);
		}
		else {
			// A built tower shows its effect dialog with the tower effect icon.
			currentDialog = DialogUtil.showGenericBuildingEffect (this, this, gameState, 10003, R.drawable.icon_pirate_tower_effect, true, 0);
		}
	}

	public void goShipyard(View view) {
		Intent intent = new Intent(this, ShipDealer.class);
		// Passes shipTypes set to pirates along to ShipDealer.
		intent.putExtra("shipTypes", "pirates");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		String tag = (String)v.getTag();
		if(tag != null) {
			// Tags from the upgrade dialog, of the form buildprogress_<id>_<type>. The handler's
			// result is not used here, and the buildings are redrawn on the next updateUI pass.
			if(tag.startsWith("buildprogress_")) {
				String[] tokens = tag.split("_");
				int buildingId = Integer.parseInt(tokens[1]);
				String buttonType = tokens[2];

				GameStateHandler gsHandler = new GameStateHandler(getApplication());
				GameState gameState = gsHandler.getCurrentGameState();
				BuildingLevelProvider.handleBuildingUpgradeWithResources(getApplication(), gameState, buildingId, buttonType, currentDialog, this, this, 0);
			}
			else if(tag.startsWith("handleUpgradeSubDialog_")) {
				String[] tokens = tag.split("_");
				int buildingId = Integer.parseInt(tokens[1]);
				GameStateHandler gsHandler = new GameStateHandler(getApplication());
				GameState gameState = gsHandler.getCurrentGameState();
				if(currentDialog != null) {
					currentDialog.dismiss();
				}
				currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, buildingId, "buildprogress", 0);
			}
		}
	}

	/**
	 * Created on first use and reused afterwards, so removeCallbacks in onPause targets the
	 * handler used for posting.
	 */
	public Handler getHandler () {
		if(handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Same lazy reuse as getHandler, so the runnable removed in onPause is the one posted in
	 * updateUI.
	 */
	public DragonAppsRunnableTimer getRunnable() {
		if(playbackRunnable == null) {
			playbackRunnable = new DragonAppsRunnableTimer(this);
		}
		return playbackRunnable;
	}

	@Override
	public void updateUI() {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		// Progress is advanced before drawing, so the status bar and buildings reflect the updated
		// state.
		GameStateProgressHandler.updateGameStateProgress(gameState, getApplicationContext());
		StatusbarUpdater.drawStatusbar(this);
		drawPiratesHome();
		// Schedules the timer runnable again 3000 ms later, and onPause removes it through the
		// same handler.
		getHandler().postDelayed(getRunnable(), 3000);
	}

	@Override
	protected void onResume() {
		// Refreshes at once and starts the timed cycle each time the screen comes back to the
		// foreground.
		updateUI();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The runnable is removed first so no refresh runs while paused, and the current game
		// state is then saved.
		getHandler().removeCallbacks(getRunnable());
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		gsHandler.saveGameState(gsHandler.getCurrentGameState());
		super.onPause();
	}

	/**
	 * Plain navigation to general screens, which, unlike the building entries, needs no level
	 * check.
	 */
	public void goAchievements(View view) {
		Intent intent = new Intent(this, Achievements.class);
		startActivity(intent);
	}

	public void goShiplist(View view) {
		Intent intent = new Intent(this, ShipList.class);
		startActivity(intent);
	}

	public void goMessages(View view) {
		Intent intent = new Intent(this, MessagesScreen.class);
		startActivity(intent);
	}

	public void goSettings(View view) {
		Intent intent = new Intent(this, SettingsScreen.class);
		startActivity(intent);
	}


}
