/*
 * Runs a real-time sea battle between the player's ship and a generated enemy ship chosen by the
 * "battleType" intent extra. onCreate sets up both ships, the reload counters and the views, and
 * onResume starts a tick loop in updateUI. Each tick advances the reload timers, lets the enemy
 * fire, redraws, and then either reposts the shared timer runnable or ends the battle once a
 * ship's hitpoints fall to zero or below. Player shots come from onClick on the weapon containers.
 * endBattle writes the damage back as a repair percentage and shows the result dialog, and the
 * battleEnded flag keeps it from running twice.
 */
package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.WeaponType;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.framework.timers.DragonAppsRunnableTimer;
import de.norlefen.android.balticmerchants.framework.timers.TimerizedAppCompatActivity;
import de.norlefen.android.balticmerchants.uiutils.AnimationHelper;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.ShipFightUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

import java.text.DecimalFormat;
import java.util.Random;

public class ShipFight extends TimerizedAppCompatActivity implements
		View.OnClickListener {

	/**
	 * Created lazily by getHandler so that postDelayed in updateUI and removeCallbacks in onPause
	 * act on the same instance.
	 */
	Handler handler = null;
	/**
	 * Created lazily by getRunnable, so the callback posted each tick is the same object that
	 * onPause removes.
	 */
	DragonAppsRunnableTimer playbackRunnable = null;
	TextView shipfight_enemy_hp_label;
	ImageView shipfight_own_ship_img;
	ImageView shipfight_own_weapon1;
	ImageView shipfight_own_weapon2;
	ImageView shipfight_own_weapon3;
	ImageView shipfight_own_weapon4;
	ImageView shipfight_enemy_ship_img;
	ImageView shipfight_enemy_weapon1;
	ImageView shipfight_enemy_weapon2;
	ImageView shipfight_enemy_weapon3;
	ImageView shipfight_enemy_weapon4;
	ImageView shipfight_ownhp_statusbar;
	ImageView shipfight_enemy_hp_statusbar;
	TextView shipfight_own_hp_label;
	TextView shipfight_weapon1_timer;
	TextView shipfight_weapon2_timer;
	TextView shipfight_weapon3_timer;
	TextView shipfight_weapon4_timer;

	/**
	 * Read from the "shipUid" extra and used only to look up the player's ship.
	 */
	int shipUid = 0;
	/**
	 * Numeric battle code: 1, 2 and 3 are pirate fights, 101 and 102 are trader fights, 103 is a
	 * fleet fight. An unrecognised extra leaves it at 0.
	 */
	int battleType = 0;

	SoundManager soundManager;

	Ship ownShip;
	Ship hostileShip;
	
	/**
	 * Remaining reload time in milliseconds for each own weapon slot. updateBattleSituation never
	 * lets these go below 0, and a slot may fire once its value is 0.
	 */
	long weapon1Reload = 0;
	long weapon2Reload = 0;
	long weapon3Reload = 0;
	long weapon4Reload = 0;

	/**
	 * Remaining enemy reload time in milliseconds. Unlike the own counters these can fall to -500,
	 * because the enemy fires only at -400 or lower.
	 */
	long enemyWeapon1Reload = 0;
	long enemyWeapon2Reload = 0;
	long enemyWeapon3Reload = 0;
	long enemyWeapon4Reload = 0;
	
	/**
	 * Time in ms of the last applied tick. 0 means no tick has run yet, so the first tick only
	 * records the time.
	 */
	long lastScreenUpdate = 0;

	/**
	 * Set by updateUI or fleeFromBattle when the result is decided, so the loop stops reposting
	 * and endBattle runs only once.
	 */
	boolean battleEnded = false;
	/**
	 * Shared random source for reload jitter and hit rolls, created on first use and seeded from
	 * the clock.
	 */
	Random r;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_fight);

		GameStateHandler gameStateHandler = new GameStateHandler(getApplication());
		GameState currentGameState = gameStateHandler.getCurrentGameState();
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so this activity needs an intent that carries
		// extras.
		shipUid = intent.getExtras().getInt("shipUid");
		String battleTypeExtra = intent.getExtras().getString("battleType");

		// Only these six strings set a code. Any other value leaves 0, which none of the three
		// predicates accept: the title then shows the pirate label, while the result codes follow
		// the non-pirate branch.
		if ("patrol".equals(battleTypeExtra)) {
			battleType = 1;
		} else if ("escort".equals(battleTypeExtra)) {
			battleType = 2;
		} else if ("piratehunt".equals(battleTypeExtra)) {
			battleType = 3;
		} else if ("hunttrader".equals(battleTypeExtra)) {
			battleType = 101;
		} else if ("huntconvoy".equals(battleTypeExtra)) {
			battleType = 102;
		} else if ("huntfleet".equals(battleTypeExtra)) {
			battleType = 103;
		}

		ownShip = ShipHandler.getShipInstanceByShipUid(currentGameState,shipUid);
		
		// Hitpoints at the start are derived from the stored repair percentage. Example: type
		// hitpoints 200 and repair state 75 give round(200 * 0.75) = 150.
		ownShip.setHitpoints(Math.round(ownShip.getShipType().getHitpoints() * (ownShip.getRepairState()/100f)));
		
		// The enemy must exist before initWeaponReload and drawShips run, because both read its
		// weapons.
		hostileShip = ShipFightUtil.getEnemyShip(battleType);
		initWeaponReload();
		drawShips(currentGameState);
		updateDynamicElements();
		animateShips();

		StatusbarUpdater.drawStatusbar(this);
		
		if(soundManager == null){
			soundManager = SoundManager.getInstance(getApplication());
		}
		// The sound manager is fetched here, and the fire handlers fetch it again if it is still
		// null.
		soundManager.playSound(R.raw.battle_start);
	}

	/**
	 * Fills in both ship panels from the ship data. A weapon uid of 0 means an empty slot: own
	 * empty slots have their container hidden and their click listener removed, so they can never
	 * be fired. Filled own slots get a "fireweapon_N" tag that onClick parses back into the slot
	 * number.
	 */
	private void drawShips(GameState currentGameState) {
		// drawing playership
		((TextView) findViewById(R.id.shipfight_own_ship_title)).setText(this.getString(getResources().getIdentifier(ownShip.getShipType().getName(), "string", this.getPackageName())));
		if(shipfight_own_ship_img == null){
			shipfight_own_ship_img = (ImageView) findViewById(R.id.shipfight_own_ship_img);
		}
		if (shipfight_own_weapon1 == null) {
			shipfight_own_weapon1 = (ImageView) findViewById(R.id.shipfight_own_weapon1);
		}
		if (shipfight_own_weapon2 == null) {
			shipfight_own_weapon2 = (ImageView) findViewById(R.id.shipfight_own_weapon2);
		}
		if (shipfight_own_weapon3 == null) {
			shipfight_own_weapon3 = (ImageView) findViewById(R.id.shipfight_own_weapon3);
		}
		if (shipfight_own_weapon4 == null) {
			shipfight_own_weapon4 = (ImageView) findViewById(R.id.shipfight_own_weapon4);
		}
		LinearLayout shipfight_own_weapon1_container = (LinearLayout) findViewById(R.id.shipfight_own_weapon1_container);
		LinearLayout shipfight_own_weapon2_container = (LinearLayout) findViewById(R.id.shipfight_own_weapon2_container);
		LinearLayout shipfight_own_weapon3_container = (LinearLayout) findViewById(R.id.shipfight_own_weapon3_container);
		LinearLayout shipfight_own_weapon4_container = (LinearLayout) findViewById(R.id.shipfight_own_weapon4_container);
		shipfight_own_ship_img.setImageResource(ownShip.getShipType().getImgResId());
		if (ownShip.getWeapon1() != 0) {
			shipfight_own_weapon1_container.setVisibility(View.VISIBLE);
			shipfight_own_weapon1.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon1()).getImgResId());
			shipfight_own_weapon1_container.setTag("fireweapon_1");
			shipfight_own_weapon1_container.setOnClickListener(this);
		} else {
			shipfight_own_weapon1_container.setVisibility(View.GONE);
			shipfight_own_weapon1_container.setOnClickListener(null);
		}
		if (ownShip.getWeapon2() != 0) {
			shipfight_own_weapon2_container.setVisibility(View.VISIBLE);
			shipfight_own_weapon2.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon2()).getImgResId());
			shipfight_own_weapon2_container.setTag("fireweapon_2");
			shipfight_own_weapon2_container.setOnClickListener(this);
		} else {
			shipfight_own_weapon2_container.setVisibility(View.GONE);
			shipfight_own_weapon2_container.setOnClickListener(null);
		}
		if (ownShip.getWeapon3() != 0) {
			shipfight_own_weapon3_container.setVisibility(View.VISIBLE);
			shipfight_own_weapon3.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon3()).getImgResId());
			shipfight_own_weapon3_container.setTag("fireweapon_3");
			shipfight_own_weapon3_container.setOnClickListener(this);
		} else {
			shipfight_own_weapon3_container.setVisibility(View.GONE);
			shipfight_own_weapon3_container.setOnClickListener(null);
		}
		if (ownShip.getWeapon4() != 0) {
			shipfight_own_weapon4_container.setVisibility(View.VISIBLE);
			shipfight_own_weapon4.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon4()).getImgResId());
			shipfight_own_weapon4_container.setTag("fireweapon_4");
			shipfight_own_weapon4_container.setOnClickListener(this);
		} else {
			shipfight_own_weapon4_container.setVisibility(View.GONE);
			shipfight_own_weapon4_container.setOnClickListener(null);
		}

		// drawing enemyship

		TextView shipfight_enemy_title = (TextView) findViewById(R.id.shipfight_enemy_title);
		String enemyShipName = this.getString(getResources().getIdentifier(hostileShip.getShipType().getName(), "string", this.getPackageName()));
		// The label prefix depends on the battle code. Any code that is neither trader nor fleet
		// falls through to the pirate label.
		if(isTraderEnemy(battleType)){
			shipfight_enemy_title.setText(this.getString(R.string.common_trader)+"("+enemyShipName+")");
		} else if(isFleetEnemy(battleType)){
			shipfight_enemy_title.setText(this.getString(R.string.common_fleet)+"("+enemyShipName+")");
		} else {
			shipfight_enemy_title.setText(this.getString(R.string.common_pirate)+"("+enemyShipName+")");
		}
		if(shipfight_enemy_ship_img == null){
			shipfight_enemy_ship_img = (ImageView) findViewById(R.id.shipfight_enemy_ship_img);
		}
		if (shipfight_enemy_weapon1 == null) {
			shipfight_enemy_weapon1 = (ImageView) findViewById(R.id.shipfight_enemy_weapon1);
		}
		if (shipfight_enemy_weapon2 == null) {
			shipfight_enemy_weapon2 = (ImageView) findViewById(R.id.shipfight_enemy_weapon2);
		}
		if (shipfight_enemy_weapon3 == null) {
			shipfight_enemy_weapon3 = (ImageView) findViewById(R.id.shipfight_enemy_weapon3);
		}
		if (shipfight_enemy_weapon4 == null) {
			shipfight_enemy_weapon4 = (ImageView) findViewById(R.id.shipfight_enemy_weapon4);
		}
		shipfight_enemy_ship_img.setImageResource(hostileShip.getShipType().getImgResId());
		// Enemy weapons are display-only images with no listener. The enemy fires on its own from
		// fireEnemyShip.
		if (hostileShip.getWeapon1() != 0) {
			shipfight_enemy_weapon1.setVisibility(View.VISIBLE);
			shipfight_enemy_weapon1.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon1()).getImgResId());
		} else {
			shipfight_enemy_weapon1.setVisibility(View.GONE);
		}
		if (hostileShip.getWeapon2() != 0) {
			shipfight_enemy_weapon2.setVisibility(View.VISIBLE);
			shipfight_enemy_weapon2.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon2()).getImgResId());
		} else {
			shipfight_enemy_weapon2.setVisibility(View.GONE);
		}
		if (hostileShip.getWeapon3() != 0) {
			shipfight_enemy_weapon3.setVisibility(View.VISIBLE);
			shipfight_enemy_weapon3.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon3()).getImgResId());
		} else {
			shipfight_enemy_weapon3.setVisibility(View.GONE);
		}
		if (hostileShip.getWeapon4() != 0) {
			shipfight_enemy_weapon4.setVisibility(View.VISIBLE);
			shipfight_enemy_weapon4.setImageResource(WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon4()).getImgResId());
		} else {
			shipfight_enemy_weapon4.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the floating animations on both ship images, which drawShips must already have looked
	 * up.
	 */
	private void animateShips() {
		AnimationHelper.animateImageFloating(shipfight_own_ship_img);
		AnimationHelper.animateImageFloating2(shipfight_enemy_ship_img);
	}

	/**
	 * Redraws everything that changes per tick: reload countdown texts, ready or loading weapon
	 * icons, and both hitpoint bars and labels. Views are looked up on first use and cached in the
	 * fields.
	 */
	private void updateDynamicElements() {
		if (shipfight_weapon1_timer == null) {
			shipfight_weapon1_timer = (TextView) findViewById(R.id.shipfight_weapon1_timer);
		}
		if (shipfight_weapon2_timer == null) {
			shipfight_weapon2_timer = (TextView) findViewById(R.id.shipfight_weapon2_timer);
		}
		if (shipfight_weapon3_timer == null) {
			shipfight_weapon3_timer = (TextView) findViewById(R.id.shipfight_weapon3_timer);
		}
		if (shipfight_weapon4_timer == null) {
			shipfight_weapon4_timer = (TextView) findViewById(R.id.shipfight_weapon4_timer);
		}
		if (shipfight_ownhp_statusbar == null) {
			shipfight_ownhp_statusbar = (ImageView) findViewById(R.id.shipfight_ownhp_statusbar);
		}
		if (shipfight_enemy_hp_statusbar == null) {
			shipfight_enemy_hp_statusbar = (ImageView) findViewById(R.id.shipfight_enemy_hp_statusbar);
		}
		if (shipfight_own_hp_label == null) {
			shipfight_own_hp_label = (TextView) findViewById(R.id.shipfight_own_hp_label);
		}
		if (shipfight_enemy_hp_label == null) {
			shipfight_enemy_hp_label = (TextView) findViewById(R.id.shipfight_enemy_hp_label);
		}
		if (shipfight_own_weapon1 == null) {
			shipfight_own_weapon1 = (ImageView) findViewById(R.id.shipfight_own_weapon1);
		}
		if (shipfight_own_weapon2 == null) {
			shipfight_own_weapon2 = (ImageView) findViewById(R.id.shipfight_own_weapon2);
		}
		if (shipfight_own_weapon3 == null) {
			shipfight_own_weapon3 = (ImageView) findViewById(R.id.shipfight_own_weapon3);
		}
		if (shipfight_own_weapon4 == null) {
			shipfight_own_weapon4 = (ImageView) findViewById(R.id.shipfight_own_weapon4);
		}
		if (shipfight_enemy_weapon1 == null) {
			shipfight_enemy_weapon1 = (ImageView) findViewById(R.id.shipfight_enemy_weapon1);
		}
		if (shipfight_enemy_weapon2 == null) {
			shipfight_enemy_weapon2 = (ImageView) findViewById(R.id.shipfight_enemy_weapon2);
		}
		if (shipfight_enemy_weapon3 == null) {
			shipfight_enemy_weapon3 = (ImageView) findViewById(R.id.shipfight_enemy_weapon3);
		}
		if (shipfight_enemy_weapon4 == null) {
			shipfight_enemy_weapon4 = (ImageView) findViewById(R.id.shipfight_enemy_weapon4);
		}

		// Shows milliseconds as seconds with one decimal, e.g. 2300 ms becomes "2.3s". Own
		// counters are clamped at 0, so this never shows a negative time.
		shipfight_weapon1_timer.setText(new DecimalFormat("0.0").format(weapon1Reload / 1000F) + "s");
		shipfight_weapon2_timer.setText(new DecimalFormat("0.0").format(weapon2Reload / 1000F) + "s");
		shipfight_weapon3_timer.setText(new DecimalFormat("0.0").format(weapon3Reload / 1000F) + "s");
		shipfight_weapon4_timer.setText(new DecimalFormat("0.0").format(weapon4Reload / 1000F) + "s");

		setWeaponImage(shipfight_own_weapon1, ownShip.getWeapon1(), weapon1Reload);
		setWeaponImage(shipfight_own_weapon2, ownShip.getWeapon2(), weapon2Reload);
		setWeaponImage(shipfight_own_weapon3, ownShip.getWeapon3(), weapon3Reload);
		setWeaponImage(shipfight_own_weapon4, ownShip.getWeapon4(), weapon4Reload);

		// Negative enemy counters still count as "ready" in setWeaponImage, because it tests only
		// for a value above 0.
		setWeaponImage(shipfight_enemy_weapon1, hostileShip.getWeapon1(), enemyWeapon1Reload);
		setWeaponImage(shipfight_enemy_weapon2, hostileShip.getWeapon2(), enemyWeapon2Reload);
		setWeaponImage(shipfight_enemy_weapon3, hostileShip.getWeapon3(), enemyWeapon3Reload);
		setWeaponImage(shipfight_enemy_weapon4, hostileShip.getWeapon4(), enemyWeapon4Reload);

		// set own hp status bar

		int value = ownShip.getHitpoints();
		int maxValue = ownShip.getShipType().getHitpoints();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shipfight_ownhp_statusbar.getLayoutParams();
		// The status bar view's weight is the missing share of hitpoints, so it grows as damage
		// accumulates. Example: 30 of 120 hp is 25 percent (truncated to an int), so the weight is
		// 75.
		params.weight = 100 - ((int) (value * 1.0f / maxValue * 100));
		shipfight_ownhp_statusbar.setLayoutParams(params);
		shipfight_own_hp_label.setText(value + "/" + maxValue);

		// set enemy hp status bar
		int enemyValue = hostileShip.getHitpoints();
		int enemyMaxValue = hostileShip.getShipType().getHitpoints();
		
		params = (LinearLayout.LayoutParams) shipfight_enemy_hp_statusbar.getLayoutParams();
		params.weight = 100 - ((int) (enemyValue * 1.0f / enemyMaxValue * 100));
		shipfight_enemy_hp_statusbar.setLayoutParams(params);
		shipfight_enemy_hp_label.setText(enemyValue + "/" + enemyMaxValue);
		
	}

	/**
	 * Picks the loading icon while the counter is above 0 and the ready icon otherwise. The choice
	 * depends only on the weapon type. Types other than catapult, balliste and bombarde get the
	 * "none" icon in both states.
	 */
	private void setWeaponImage(ImageView weaponImage, int weaponUid, long weaponReload) {
		int weaponImageResId = 0;
		WeaponType weaponType = WeaponType.getWeaponTypeByWeaponTypeUid(weaponUid);

		if (weaponReload > 0) {
			switch (weaponType) {
			case CATAPULT:
				weaponImageResId = R.drawable.icon_ship_weapon_loading_catapult;
				break;
			case BALLISTE:
				weaponImageResId = R.drawable.icon_ship_weapon_loading_balliste;
				break;  
			case BOMBARDE:
				weaponImageResId = R.drawable.icon_ship_weapon_loading_bombard;
				break; 
			default:
				weaponImageResId = R.drawable.icon_ship_weapon_none;
				break;
			}
		} else {
			switch (weaponType) {
			case CATAPULT:
				weaponImageResId = R.drawable.icon_ship_weapon_ready_catapult;
				break;
			case BALLISTE:
				weaponImageResId = R.drawable.icon_ship_weapon_ready_balliste;
				break;  
			case BOMBARDE:
				weaponImageResId = R.drawable.icon_ship_weapon_ready_bombard;
				break; 
			default:
				weaponImageResId = R.drawable.icon_ship_weapon_none;
				break;
			}
		}
		weaponImage.setImageResource(weaponImageResId);
	}

	/**
	 * Starts every equipped weapon on both ships at its full base reload with no random jitter, so
	 * nothing can fire at the very start of the battle. Slots whose uid has no weapon type keep
	 * their counters at 0.
	 */
	public void initWeaponReload() {
		WeaponType ownShipWeapon1 = WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon1());
		WeaponType ownShipWeapon2 = WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon2());
		WeaponType ownShipWeapon3 = WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon3());
		WeaponType ownShipWeapon4 = WeaponType.getWeaponTypeByWeaponTypeUid(ownShip.getWeapon4());
		
		WeaponType enemyShipWeapon1 = WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon1());
		WeaponType enemyShipWeapon2 = WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon2());
		WeaponType enemyShipWeapon3 = WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon3());
		WeaponType enemyShipWeapon4 = WeaponType.getWeaponTypeByWeaponTypeUid(hostileShip.getWeapon4());
		if (ownShipWeapon1 != null) {
			weapon1Reload = ownShipWeapon1.getReloadMs();
		}
		if (ownShipWeapon2 != null) {
			weapon2Reload = ownShipWeapon2.getReloadMs();
		}
		if (ownShipWeapon3 != null) {
			weapon3Reload = ownShipWeapon3.getReloadMs();
		}
		if (ownShipWeapon4 != null) {
			weapon4Reload = ownShipWeapon4.getReloadMs();
		}
		if (enemyShipWeapon1 != null) {
			enemyWeapon1Reload = enemyShipWeapon1.getReloadMs();
		}
		if (enemyShipWeapon2 != null) {
			enemyWeapon2Reload = enemyShipWeapon2.getReloadMs();
		}
		if (enemyShipWeapon3 != null) {
			enemyWeapon3Reload = enemyShipWeapon3.getReloadMs();
		}
		if (enemyShipWeapon4 != null) {
			enemyWeapon4Reload = enemyShipWeapon4.getReloadMs();
		}
	}

	/**
	 * Returns 999999 for a slot outside 1 to 4. That value is above 0, so onClick treats such a
	 * slot as still loading.
	 */
	private long getWeaponReload(int weaponSlot) {
		long weaponReload = 999999;
		switch (weaponSlot) {
		case 1:
			weaponReload = weapon1Reload;
			break;
		case 2:
			weaponReload = weapon2Reload;
			break;
		case 3:
			weaponReload = weapon3Reload;
			break;
		case 4:
			weaponReload = weapon4Reload;
			break;
		default:
			break;
		}
		return weaponReload;
	}
	
	/**
	 * The same 999999 default is above -400, so fireEnemyShip never fires an unknown slot.
	 */
	private long getEnemyWeaponReload(int weaponSlot) {
		long weaponReload = 999999;
		switch (weaponSlot) {
		case 1:
			weaponReload = enemyWeapon1Reload;
			break;
		case 2:
			weaponReload = enemyWeapon2Reload;
			break;
		case 3:
			weaponReload = enemyWeapon3Reload;
			break;
		case 4:
			weaponReload = enemyWeapon4Reload;
			break;
		default:
			break;
		}
		return weaponReload;
	}

	/**
	 * Restarts an own weapon's reload after a shot, with random jitter. r.nextInt(1400) yields 0
	 * to 1399, so r1 lies between -699 and 700. Example: a base of 3000 and a roll of 200 give r1
	 * = 500 and a reload of 2500 ms. The full range is base - 700 to base + 699.
	 */
	private void setWeaponReload(int weaponSlot) {
		WeaponType w = ShipHandler.getShipWeaponAtSlot(ownShip, weaponSlot);
		if (w != null) {
			if(r == null){
				r = new Random(System.currentTimeMillis());
			}
			long r1 = 700 - r.nextInt(1400);
			switch (weaponSlot) {
			case 1:
				weapon1Reload = w.getReloadMs()-r1;
				break;
			case 2:
				weapon2Reload = w.getReloadMs()-r1;
				break;
			case 3:
				weapon3Reload = w.getReloadMs()-r1;
				break;
			case 4:
				weapon4Reload = w.getReloadMs()-r1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Works the same way as setWeaponReload, but for the enemy counters.
	 */
	private void setEnemyWeaponReload(int weaponSlot) {
		WeaponType w = ShipHandler.getShipWeaponAtSlot(hostileShip, weaponSlot);
		if (w != null) {
			if(r == null){
				r = new Random(System.currentTimeMillis());
			}
			long r1 = 700 - r.nextInt(1400);
			
			switch (weaponSlot) {
			case 1:
				enemyWeapon1Reload = w.getReloadMs()-r1;
				break;
			case 2:
				enemyWeapon2Reload = w.getReloadMs()-r1;
				break;
			case 3:
				enemyWeapon3Reload = w.getReloadMs()-r1;
				break;
			case 4:
				enemyWeapon4Reload = w.getReloadMs()-r1;
				break;
			default:
				break;
			}
		}
	}
	
	
	
	/**
	 * Lets the enemy fire one slot if that slot exists on its ship type and its counter has
	 * reached -400 or lower. With the -500 clamp in updateBattleSituation, each enemy weapon waits
	 * at least 400 ms longer than its reload before firing again.
	 */
	public void fireEnemyShip(int weaponSlot) {
		if (hostileShip == null) {
			finish();
		}
		int weaponSlots = hostileShip.getShipType().getWeaponSlots();
		if (weaponSlots >= weaponSlot) {
			if (getEnemyWeaponReload(weaponSlot) <= -400) {
				WeaponType w = ShipHandler.getShipWeaponAtSlot(hostileShip, weaponSlot);
				if(w != null && w.getWeaponUid() != 0){
					
					// The reload restarts before the hit roll, so a missed shot still costs a full
					// reload.
					setEnemyWeaponReload(weaponSlot);
					
					// sound
					if(soundManager == null){
						soundManager = SoundManager.getInstance(getApplication());
					}
					ShipFightUtil.playWeaponSound(w, soundManager);

					if(r == null){
						r = new Random(System.currentTimeMillis());
					}
					// nextInt(100) gives 0 to 99, so a hit chance of 60 hits on 60 of the 100
					// values, which is 60 percent.
					boolean hit = r.nextInt(100) < w.getHitChance();
					if(hit){
						soundManager.playSound(R.raw.ship_damaged);
					}else{
						soundManager.playSound(R.raw.shipfight_failshot);
					}
					
					int firePower = hit ? w.getFirePower() : 0;
					// Hitpoints are not clamped here, so they can drop below zero. updateUI treats
					// any value of 0 or less as destroyed.
					ownShip.setHitpoints(ownShip.getHitpoints()-firePower);
				}
			}
		}
	}

	
	
	/**
	 * Advances battle time by the real time that has passed, at most once per 100 ms. Example: if
	 * 185 ms passed since the last applied tick, each counter drops by 185. The enemy gets its
	 * chance to fire before the counters drop, and only while it still has hitpoints.
	 */
	private void updateBattleSituation() {
		long tick = System.currentTimeMillis();
		// just influencing weapons every X milliseconds
		if(lastScreenUpdate == 0l){
			lastScreenUpdate= tick;
		}
		if (lastScreenUpdate + 100 < tick) {
			
			if (hostileShip.getHitpoints() > 0) {
				fireEnemyShip(1);
				fireEnemyShip(2);
				fireEnemyShip(3);
				fireEnemyShip(4);
			}
			long elapsedMs = tick - lastScreenUpdate;
			weapon1Reload = weapon1Reload - elapsedMs;
			weapon2Reload = weapon2Reload - elapsedMs;
			weapon3Reload = weapon3Reload - elapsedMs;
			weapon4Reload = weapon4Reload - elapsedMs;			
			// Own counters stop at 0, which is exactly the "ready" state that onClick accepts.
			if (weapon1Reload < 0) {
				weapon1Reload = 0;
			}
			if (weapon2Reload < 0) {
				weapon2Reload = 0;
			}
			if (weapon3Reload < 0) {
				weapon3Reload = 0;
			}
			if (weapon4Reload < 0) {
				weapon4Reload = 0;
			}
			
			enemyWeapon1Reload = enemyWeapon1Reload - elapsedMs;
			enemyWeapon2Reload = enemyWeapon2Reload - elapsedMs;
			enemyWeapon3Reload = enemyWeapon3Reload - elapsedMs;
			enemyWeapon4Reload = enemyWeapon4Reload - elapsedMs;
			
			// Enemy counters stop at -500, just past the -400 firing threshold, so a ready enemy
			// weapon fires on the next tick that runs.
			if (enemyWeapon1Reload < -500) {
				enemyWeapon1Reload = -500;
			}
			if (enemyWeapon2Reload < -500) {
				enemyWeapon2Reload = -500;
			}
			if (enemyWeapon3Reload < -500) {
				enemyWeapon3Reload = -500;
			}
			if (enemyWeapon4Reload < -500) {
				enemyWeapon4Reload = -500;
			}
			
			// The timestamp moves only when a tick is applied, so skipped calls add their time to
			// the next one instead of losing it.
			lastScreenUpdate = tick;
			this.updateDynamicElements();
		}
	}
	

	/**
	 * Dispatches on the view tag. "fireweapon_N" fires own slot N (e.g. "fireweapon_2" gives slot
	 * 2) if that slot exists on the ship type and its counter is 0. "closebattle_N" closes the
	 * activity; its number is parsed but not used.
	 */
	@Override
	public void onClick(View view) {
		
		String viewTag = (String) view.getTag();
		if(viewTag != null){
			if (viewTag.startsWith("fireweapon")) {
				String tagParams[] = viewTag.split("_");
				int weaponSlot = Integer.parseInt(tagParams[1]);
				if (ownShip == null) {
					finish();
				}
				int weaponSlots = ownShip.getShipType().getWeaponSlots();
				if (weaponSlots >= weaponSlot) {
					// Shots made while a weapon is still loading are ignored without any feedback.
					if (!(getWeaponReload(weaponSlot) > 0)) {
						
						setWeaponReload(weaponSlot);
						
						WeaponType w = ShipHandler.getShipWeaponAtSlot(ownShip, weaponSlot);
						
						// sound
						if(soundManager == null){
							soundManager = SoundManager.getInstance(getApplication());
						}
						ShipFightUtil.playWeaponSound(w, soundManager);
						if(r == null){
							r = new Random(System.currentTimeMillis());
						}
						boolean hit = r.nextInt(100) < w.getHitChance();
						if(hit){
							soundManager.playSound(R.raw.ship_damaged);
						}else{
							soundManager.playSound(R.raw.shipfight_failshot);
						}
						
						int firePower = hit ? w.getFirePower() : 0;
						// Damage is only applied here. The destroyed check happens on the next
						// updateUI tick.
						hostileShip.setHitpoints(hostileShip.getHitpoints()-firePower);

					}
				}
			}else if(viewTag.startsWith("closebattle")){
				String tagParams[] = viewTag.split("_");
				@SuppressWarnings("unused")
				int resultParam = Integer.parseInt(tagParams[1]);
				finish();
			}
		}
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
	 * One step of the battle loop. It advances the battle, then reposts the shared runnable 85 ms
	 * later while both ships have hitpoints above 0 and the battle has not ended. Once a ship is
	 * at 0 or below, it picks the result code: 0 or 5 for a victory, 1 or 6 for a defeat, with the
	 * pirate codes used for battle codes 1 to 3. A victory is checked first, so if both ships are
	 * down the player wins.
	 */
	@Override
	public void updateUI() {
		GameStateHandler gameStateHandler = new GameStateHandler(getApplication());
		gameStateHandler.getCurrentGameState();
		updateBattleSituation();
		if (ownShip.getHitpoints() > 0 && hostileShip.getHitpoints() > 0) {
			if(!battleEnded){
				// After fleeFromBattle sets battleEnded, this branch stops reposting even though
				// both ships still have hitpoints, which ends the loop.
				getHandler().postDelayed(getRunnable(),85);
			}
		} else {
			int dialogType = 0;
			if (hostileShip.getHitpoints() <= 0) {
				if(isPirateEnemy(battleType)){
					// victory against pirates
					dialogType = 0;
				}else{
					// victory against traders or fleets
					dialogType = 5;
				}
				
			} else {
				if(isPirateEnemy(battleType)){
					// defeat by pirates
					dialogType = 1;
				}else{
					// defeat by traders or fleets
					dialogType = 6;
				}
			}
			// After fleeing or a shown result, endBattle has already run, so a pending tick or a
			// resume must not show a second result.
			if(!battleEnded){
				battleEnded = true;
				endBattle(dialogType);
			}
		}
	}

	/**
	 * updateUI runs on every resume, so the tick loop restarts after a pause. If the battle
	 * already ended, it neither reposts nor shows a second result.
	 */
	@Override
	protected void onResume() {
		updateUI();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The pending tick is removed before saving, so no battle step runs while the activity is
		// paused.
		getHandler().removeCallbacks(getRunnable());
		GameStateHandler gameStateHandler = new GameStateHandler(
				getApplication());
		GameState currentGameState = gameStateHandler.getCurrentGameState();
		gameStateHandler.saveGameState(currentGameState);
		super.onPause();
	}
  
	
	
	/**
	 * Ends the battle at once with result code 2 for pirate battles or 7 for the others. Because
	 * it sets battleEnded, the next updateUI tick neither reposts nor runs endBattle again.
	 */
	public void fleeFromBattle(View view) {
		battleEnded = true;
		if(isPirateEnemy(battleType)){
			// escaped from pirates
			endBattle(2);
		}else{
			// fled from traders or fleets
			endBattle(7);
		}
	}
	
	@Override
	public void onBackPressed() {
		// back navigation is ignored during a battle
	}
	
	/**
	 * Turns the remaining hitpoints into a repair percentage with a floor of 1. Example: 90 of 200
	 * hp gives 45, and -20 of 200 gives -10, which is raised to 1. Result codes 1 and 6 (defeats)
	 * dismiss the ship from the game state. Every other code resets the ship status to 0.
	 */
	private void endBattle(int dialogType) {
		// save changes & take battle damage to players ship save new state
		// dismiss ship if needed and show the result dialog
		GameStateHandler gameStateHandler = new GameStateHandler(getApplication());
		GameState currentGameState = gameStateHandler.getCurrentGameState();
		
		float newRepairValue = (ownShip.getHitpoints() * 1f / ownShip.getShipType().getHitpoints()) * 100;
		if(newRepairValue < 1f){
			newRepairValue = 1f;
		}
		
		ownShip.setRepairState(newRepairValue);
		// The status is read before it is overwritten, so the result dialog receives the value the
		// ship had during the battle.
		int currentShipStatus = ownShip.getShipStatus();
		
		int ownShipUid = ownShip.hashCode();
		
		if(dialogType == 1){
			// delete ship
			ShipHandler.dismissShip(currentGameState, ownShipUid);
		}else if(dialogType == 2){
			ownShip.setShipStatus(0);
		}else if(dialogType == 0){
			ownShip.setShipStatus(0);
		}else if(dialogType == 5){
			ownShip.setShipStatus(0);
		}else if(dialogType == 6){
			// delete ship
			ShipHandler.dismissShip(currentGameState, ownShipUid);
		}else if(dialogType == 7){
			ownShip.setShipStatus(0);
		}else{
			ownShip.setShipStatus(0);
		}
		DialogUtil.showShipfightResultDialog(this,this, currentGameState,ownShip, hostileShip, dialogType, currentShipStatus);
	}
	/**
	 * True for the patrol, escort and pirate-hunt codes. It decides the result codes and the enemy
	 * label.
	 */
	private boolean isPirateEnemy(int battleType) {
		return battleType == 1 || battleType == 2 || battleType == 3;
	}
	
	/**
	 * True for the trader and convoy hunts. It only affects the enemy title.
	 */
	private boolean isTraderEnemy(int battleType) {
		return battleType == 101 || battleType == 102;
	}
	/**
	 * True only for the fleet hunt. It only affects the enemy title.
	 */
	private boolean isFleetEnemy(int battleType) {
		return battleType == 103;
	}
	
	
}
