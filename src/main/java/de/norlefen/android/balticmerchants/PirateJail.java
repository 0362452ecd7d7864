/*
 * Shows up to nine jail cells of captured pirate guests and lets the player release a guest for a
 * payout. drawCells reads the current game state, fills the guest counter and hands each of the
 * nine cell containers to drawCell, which draws only the cells whose index is below the level of
 * building 10004. Each drawn cell image carries a tag holding its index and the guest's hash code.
 * onClick parses that tag, finds the guest by hash, removes it from the company's list and credits
 * its accommodation costs. Tags starting with buildprogress_ go to the building upgrade handler
 * instead, after which the cells are redrawn.
 */
package de.norlefen.android.balticmerchants;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.PiratesGuest;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.CostsUtil;

import java.text.DecimalFormat;

/**
 * The activity is the click listener for both the cell images and the upgrade dialog buttons, so
 * onClick tells them apart by tag prefix.
 */
public class PirateJail extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the last upgrade dialog shown here, so onClick can hand it to the upgrade handler.
	 */
	AlertDialog currentDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pirate_jail);
		drawCells();
		StatusbarUpdater.drawStatusbar(this);
		SoundManager.getInstance(getApplication()).playSound(R.raw.dungeon_enter);
		AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_pirateGuests));
	}

	public void drawCells () {
		// Each method makes its own GameStateHandler and reads the game state through
		// getCurrentGameState; no field keeps the state between calls.
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		// The capacity shown is the level's effect value, while drawCell uses the level number to
		// decide how many cells to draw.
		int maxGuests = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10004).getEffect();
		int currentGuests = gameState.getCompany().getMyPiratesGuests().size();
		TextView numLabel = (TextView)findViewById(R.id.pirates_jail_guests_num);
		// For example, 2 guests with an effect of 3 show as 2 / 3.
		numLabel.setText(currentGuests + " / " + maxGuests);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Containers map row by row to guest indices: row 1 holds 0 to 2, row 2 holds 3 to 5 and
		// row 3 holds 6 to 8. The switch in onClick repeats this mapping, so both must change
		// together.
		LinearLayout container = (LinearLayout)findViewById(R.id.pirates_jail_cell_1_1);
		drawCell (gameState, inflater, container, 0);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_1_2);
		drawCell (gameState, inflater, container, 1);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_1_3);
		drawCell (gameState, inflater, container, 2);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_2_1);
		drawCell (gameState, inflater, container, 3);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_2_2);
		drawCell (gameState, inflater, container, 4);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_2_3);
		drawCell (gameState, inflater, container, 5);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_3_1);
		drawCell (gameState, inflater, container, 6);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_3_2);
		drawCell (gameState, inflater, container, 7);
		container = (LinearLayout)findViewById(R.id.pirates_jail_cell_3_3);
		drawCell (gameState, inflater, container, 8);
	}

	private void drawCell (GameState gameState, LayoutInflater inflater,LinearLayout container, int index) {
		int buildingLevel = BuildingLevelProvider.getCurrentBuildingLevel(gameState, 10004).getBuildingLevel();
		// Cells at or above the building level are left as the layout defines them. For example,
		// at level 4 only indices 0 to 3 are drawn.
		if(index < buildingLevel) {
			// Clearing first lets drawCells run again after an upgrade without stacking a second
			// cell view into the container.
			container.removeAllViews();
			PiratesGuest guest = null;
			// Guests fill the cells in list order, and an index past the end of the list gives an
			// empty cell.
			if(gameState.getCompany().getMyPiratesGuests().size() > index) {
				guest = gameState.getCompany().getMyPiratesGuests().get(index);
			}
			// The tag records 0 for an empty cell.
			int guestHash = guest != null ? guest.hashCode() : 0;

			// Inflated with attachToRoot false so the cell is filled first and then added
			// explicitly below.
			View cell = inflater.inflate(R.layout.include_jail_cell, container, false);
			ImageView img = (ImageView)cell.findViewById(R.id.jailcell_image);
			TextView label = (TextView)cell.findViewById(R.id.jailcell_label);
			if(guest != null) {
				img.setImageResource(guest.getImgResId());
				label.setText(guest.getNameResId());
			}
			else {
				img.setImageResource(R.drawable.item_kerker_empty);
				label.setText(R.string.pirate_guest_empty);
			}
			// The tag format is index-<i>_guestHash-<h>, for example index-2_guestHash-98765,
			// which onClick splits on _ and then on -.
			img.setTag("index-"+index + "_guestHash-" + guestHash);
			// Only the image gets the listener, so taps elsewhere in the cell do nothing.
			img.setOnClickListener(this);
			container.addView(cell);
		}

	}

	/**
	 * Called from the layout to open the upgrade dialog for building 10004, keeping it in
	 * currentDialog for onClick.
	 */
	public void showUpgradeDialog(View view) {
		GameStateHandler gsHandler = new GameStateHandler(getApplication());
		GameState gameState = gsHandler.getCurrentGameState();
		currentDialog = DialogUtil.showResourceProgressUpgradeDialog(this, this, gameState, 10004, "buildprogress", 0);
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored.
		String tag = (String)v.getTag();
		if(tag != null) {
			if(tag.startsWith("index")) {
				GameStateHandler gsHandler = new GameStateHandler(getApplication());
				GameState gameState = gsHandler.getCurrentGameState();
				// For index-2_guestHash-98765 this yields index 2 and guestHash 98765.
				String[] indexHash = tag.split("_");
				String indexString = indexHash[0].split("-")[1];
				int index = Integer.parseInt(indexString);
				String hashString = indexHash[1].split("-")[1];
				int guestHash = Integer.parseInt(hashString);
				LinearLayout container = null;
				PiratesGuest guest = null;
				// Maps the index back to the same container drawCells used. Any other index leaves
				// the container null, and nothing happens.
				switch(index) {
					case 0: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_1_1);
							break;
					case 1: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_1_2);
							break;
					case 2: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_1_3);
							break;
					case 3: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_2_1);
							break;
					case 4: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_2_2);
							break;
					case 5: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_2_3);
							break;
					case 6: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_3_1);
							break;
					case 7: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_3_2);
							break;
					case 8: container = (LinearLayout)findViewById(R.id.pirates_jail_cell_3_3);
							break;
				}

				if(container != null) {
					container.setOnClickListener(null);
					// The guest is found by hash code, not by list position, so the list may have
					// shifted since drawing. If several guests share a hash, the last match in the
					// list wins.
					for (PiratesGuest guestTmp : gameState.getCompany().getMyPiratesGuests()) {
						if (guestTmp.hashCode() == guestHash) {
							guest = guestTmp;
						}
					}

					// Once a guest has been removed below, a later tap on the same image normally
					// finds no match, so the payout is not repeated.
					if (guest != null) {
						int amount = guest.getAccommodationCosts();
						LinearLayout labelContainer = (LinearLayout)container.findViewById(R.id.jailcell_label_container);
						LinearLayout rewardContainer = (LinearLayout)container.findViewById(R.id.jailcell_reward_container);
						ImageView imageContainer = (ImageView)container.findViewById(R.id.jailcell_image);
						ImageView rewardImageView = (ImageView)container.findViewById(R.id.jailcell_reward_image);
						TextView labelContainerText = (TextView)container.findViewById(R.id.jailcell_label);
						// Turns the cell into a payout display: the empty cell image, a visible
						// reward icon and the amount in place of the name.
						labelContainer.setBackgroundResource(R.drawable.bg_shadow);
						imageContainer.setImageResource(R.drawable.item_kerker_empty);
						rewardImageView.setVisibility(View.VISIBLE);
						rewardContainer.setVisibility(View.VISIBLE);
						// For example, 12345 is shown as 12,345, using the grouping separator of
						// the default locale.
						labelContainerText.setText(""+new DecimalFormat("#,##0").format(amount));
						gameState.getCompany().getMyPiratesGuests().remove(guest);
						// type 1 guests pay in premium currency
						if(guest.getType() == 1) {
							rewardImageView.setImageResource(R.drawable.icon_premium);
							labelContainerText.setTextColor(getResources().getColor(R.color.premium));
							CostsUtil.earnAmount(gameState,0, amount, true, this);
						}
						else {
							labelContainerText.setTextColor(getResources().getColor(R.color.yellowgold));
							CostsUtil.earnAmount(gameState,amount, 0, false, this);
						}

						SoundManager.getInstance(getApplication()).playSound(R.raw.accomodation);
						StatusbarUpdater.drawStatusbar(this);
					}
				}
			}
			else if(tag.startsWith("buildprogress_")) {
				// Tags have the form buildprogress_<id>_<type>, so tokens[1] is the building id
				// and tokens[2] is the button type.
				String[] tokens = tag.split("_");
				int buildingId = Integer.parseInt(tokens[1]);
				String buttonType = tokens[2];

				GameStateHandler gsHandler = new GameStateHandler(getApplication());
				GameState gameState = gsHandler.getCurrentGameState();
				boolean actionPerformed = BuildingLevelProvider.handleBuildingUpgradeWithResources(getApplication(), gameState, buildingId, buttonType, currentDialog, this, this, 0);
				// Redrawing after a performed action lets a raised building level show more cells
				// and an updated capacity label.
				if(actionPerformed) {
					StatusbarUpdater.drawStatusbar(this);
					drawCells();
				}
			}
		}
	}
}
