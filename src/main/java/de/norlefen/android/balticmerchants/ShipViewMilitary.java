/*
 * Shows a military or pirate ship that is in harbor: its stats, its weapon slots and buttons for
 * its three missions. drawShip renders everything from the ship looked up by shipUid. A tap on a
 * slot opens a buy-weapon dialog through DialogUtil. The dialog's buy button comes back through
 * onClick with a tag that carries the slot, ship and weapon, and a paid weapon is put into that
 * slot before the screen is redrawn. startMission sets the mission status and its end time, then
 * closes the screen. The game state is saved on pause.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.WeaponType;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.ShipViewDrawer;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.MissionUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;

/**
 * A military or pirate ship in harbor: its stats, its weapon slots (a tap opens the weapon dealer) and the
 * start of its three missions (military 101-103, pirate 1101-1103).
 */
public class ShipViewMilitary extends AppCompatActivity implements View.OnClickListener {

    /**
     * Prefix that tells the dialog's buy buttons apart from slot taps in onClick.
     */
    static final String BUY_WEAPON_TAG = "buyWeapon";
    /**
     * Up to four slots; slot n uses index n - 1.
     */
    static final int[] WEAPON_SLOT_IDS = {R.id.shipviewmilitary_weapon1, R.id.shipviewmilitary_weapon2,
            R.id.shipviewmilitary_weapon3, R.id.shipviewmilitary_weapon4};
    static final int[] MISSION_BTN_IDS = {R.id.shipviewmilitary_mission1, R.id.shipviewmilitary_mission2,
            R.id.shipviewmilitary_mission3};
    /**
     * Length of the missions 1, 2 and 3 in minutes.
     */
    static final int[] MISSION_MINUTES = {5, 10, 20};

    /**
     * Ship shown here; stays 0 when the intent has no "shipUid" extra.
     */
    int shipUid = 0;
    /**
     * Stored when the dialog opens so the buy branch can dismiss it afterwards.
     */
    AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_view_military);
        StatusbarUpdater.drawStatusbar(this);

        shipUid = getIntent().getIntExtra("shipUid", 0);
        drawShip();

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_shipViewMilitary));
    }

    /**
     * Closes the screen when the ship no longer exists in the game state.
     */
    public void drawShip() {
        Ship ship = getShip();
        if (ship == null) {
            finish();
            return;
        }
        ShipViewDrawer.drawShipStats(ship, findViewById(R.id.shipviewmilitary_shipstatscontainer), getApplicationContext());

        // The type's slots show their weapon; the others are hidden
        for (int slot = 1; slot <= WEAPON_SLOT_IDS.length; slot++) {
            ImageView slotView = findViewById(WEAPON_SLOT_IDS[slot - 1]);
            // E.g. a type with 2 weapon slots shows slots 1 and 2, and slots 3 and 4 are hidden.
            if (slot <= ship.getShipType().getWeaponSlots()) {
                slotView.setImageResource(ShipHandler.getShipWeaponAtSlot(ship, slot).getImgResId());
                slotView.setTag("weaponSlot_" + slot);
                slotView.setOnClickListener(this);
                slotView.setVisibility(View.VISIBLE);
            } else {
                slotView.setVisibility(View.GONE);
            }
        }

        // Each button is labelled with the name for its mission status, so the labels differ
        // between military and pirate ships.
        for (int i = 0; i < MISSION_BTN_IDS.length; i++) {
            ((Button) findViewById(MISSION_BTN_IDS[i])).setText(
                    MissionUtil.getMissionNameResIdByShipStatus(getMissionStatus(ship, i + 1)));
        }
    }

    /**
     * Looked up again on each call from the current game state, so changes such as a newly bought
     * weapon show at once.
     */
    Ship getShip() {
        return ShipHandler.getShipInstanceByShipUid(new GameStateHandler(getApplication()).getCurrentGameState(), shipUid);
    }

    /**
     * Mission 1, 2 or 3 as ship status: 101-103 for military ships, 1101-1103 for pirate ships (category 2).
     */
    static int getMissionStatus(Ship ship, int mission) {
        // E.g. a pirate ship (category 2) on mission 2 gives 1102, and a military ship on mission
        // 3 gives 103.
        return (ship.getShipType().getShipCategory() == 2 ? 1100 : 100) + mission;
    }

    /**
     * Slots 1 to 3 map directly; any other number goes to weapon 4.
     */
    static void setWeaponAtSlot(Ship ship, int slot, int weaponUid) {
        if (slot == 1) {
            ship.setWeapon1(weaponUid);
        } else if (slot == 2) {
            ship.setWeapon2(weaponUid);
        } else if (slot == 3) {
            ship.setWeapon3(weaponUid);
        } else {
            ship.setWeapon4(weaponUid);
        }
    }

    /**
     * The mission buttons carry the mission number (1, 2, 3) as tag.
     */
    public void startMission(View view) {
        Ship ship = getShip();
        // The tag must be "1", "2" or "3"; it is used both as the status offset and as the
        // MISSION_MINUTES index.
        int mission = Integer.parseInt((String) view.getTag());
        ship.setShipStatus(getMissionStatus(ship, mission));
        // E.g. mission 3: 20 * 60000L = 1,200,000 ms from now; the long literal keeps the product
        // in long arithmetic.
        ship.setCalculatedDestinationETA(System.currentTimeMillis() + MISSION_MINUTES[mission - 1] * 60000L);
        SoundManager.getInstance(getApplication()).playSound(R.raw.shipbell);
        finish();
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag == null) {
            return;
        }
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        if (tag.startsWith("weaponSlot_")) {
            // E.g. "weaponSlot_2" gives slot 2.
            int slot = Integer.parseInt(tag.split("_")[1]);
            // The slot goes into the dialog as action code and comes back in the buy button's tag
            alertDialog = DialogUtil.showBuyWeaponDialog(this, this, gameState, BUY_WEAPON_TAG,
                    ShipHandler.getShipWeaponAtSlot(getShip(), slot), slot, shipUid);
        } else if (tag.startsWith(BUY_WEAPON_TAG)) {
            // <tag><slot>_<shipUid>_<weaponUid>; the ship uid may be negative
            String[] parts = tag.substring(BUY_WEAPON_TAG.length()).split("_");
            // E.g. "buyWeapon3_12_40" gives slot 3, ship 12 and weapon uid 40; a minus sign is not
            // split off, so "-5" parses as -5.
            int slot = Integer.parseInt(parts[0]);
            WeaponType weapon = WeaponType.getWeaponTypeByWeaponTypeUid(Integer.parseInt(parts[2]));
            // The ship comes from the tag rather than from the shipUid field.
            Ship ship = ShipHandler.getShipInstanceByShipUid(gameState, Integer.parseInt(parts[1]));
            // Pays and fits the weapon only when both the gold and the premium cost can be
            // afforded.
            if (CostsUtil.canAfford(gameState, weapon.getCostsMoney(), weapon.getCostsPremium())) {
                CostsUtil.payAmount(gameState, weapon.getCostsMoney(), weapon.getCostsPremium(), true, getApplicationContext());
                setWeaponAtSlot(ship, slot, weapon.getWeaponUid());
            } else {
                CostsUtil.showTooExpensiveToast(getApplicationContext());
            }
            // The dialog closes whether or not the weapon was bought.
            alertDialog.dismiss();
            StatusbarUpdater.drawStatusbar(this);
            drawShip();
        }
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
