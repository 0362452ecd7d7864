/*
 * Runs a one-screen treasure hunt: seven spots get random rewards, and the player may dig at up to
 * three of them, each find being added to the shared game state and shown in one of three result
 * slots. On entry, cleanTreasureScreenAccessCondition sets the attempt budget from the
 * found-treasure flag and clears that flag, initTreasureMap fills the spots, and
 * drawTreasurehuntIcons paints the crosses. A tap goes through searchTreasure, which parses the
 * spot number and blocks repeats, to handleSearchSpot, which applies the reward. The game state is
 * written back in onPause.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;

import java.util.Random;

public class TreasureHunt extends AppCompatActivity {
	/**
	 * Reward key per spot, indexed 0..6; stays null until initTreasureMap fills it, and an empty
	 * string means nothing is found there.
	 */
	String[] treasureSpots=null; 
	/**
	 * Count of searches used so far; handleSearchSpot allows a search while the incremented count
	 * is at most 3, so presetting it to 3 blocks every search.
	 */
	int searchAttempts=0;
	/**
	 * Comma-prefixed list of tapped spot numbers, e.g. ",3,5" after tapping spots 3 and 5.
	 */
	String searchedSpots="";
	SoundManager soundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure_hunt);
		AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000002", AdSize.BANNER, (LinearLayout)findViewById(R.id.adMob_treasureHunt));
		// Must run before initTreasureMap, which prints searchAttempts and so shows the budget
		// this call just set.
		cleanTreasureScreenAccessCondition();
		initTreasureMap();
		drawTreasurehuntIcons();
		StatusbarUpdater.drawStatusbar(this);// Update Statusbar
		if (soundManager == null) {
			soundManager = SoundManager.getInstance(getApplication());
		}
		soundManager.playSound(R.raw.harborsound);
		
	}
	
	public void initTreasureMap(){
		// The null check keeps an existing map from being rerolled if this is called again on the
		// same instance.
		if(treasureSpots==null){
			treasureSpots=new String[7];
			Random r=new Random(System.currentTimeMillis());
			for(int i=0;i<treasureSpots.length;i++){
				// One roll of 0..99 per spot picks the reward by cumulative threshold: 0-5 map
				// (6%), 6-12 diamonds (7%), 13-37 gold (25%), 38-57 goods (20%), 58-67 fame (10%),
				// 68-69 gold item (2%), and 70-99 nothing (30%).
				int roll=r.nextInt(100);
				if(roll<6){
					treasureSpots[i]="treasuremap";
				}else if(roll<13) {
					treasureSpots[i]="diamonds";
				}else if(roll<38){
					treasureSpots[i]="gold";
				}else if(roll<58){
					treasureSpots[i]="goods";
				}else if(roll<68){
					treasureSpots[i]="fame";
				}else if(roll<70){
					treasureSpots[i]="golditem";
				}else{
					treasureSpots[i]="";
				}
			}	
		}
		((TextView)findViewById(R.id.treasurehunt_attempts_left)).setText(getString(R.string.treasurehunt_versuch_von_3).replace("#", ""+(searchAttempts)));   
	}
	
	public void drawTreasurehuntIcons(){
		ImageView is1=(ImageView)findViewById(R.id.treasurehunt_spot1_image);
		ImageView is2=(ImageView)findViewById(R.id.treasurehunt_spot2_image);
		ImageView is3=(ImageView)findViewById(R.id.treasurehunt_spot3_image);
		ImageView is4=(ImageView)findViewById(R.id.treasurehunt_spot4_image);
		ImageView is5=(ImageView)findViewById(R.id.treasurehunt_spot5_image);
		ImageView is6=(ImageView)findViewById(R.id.treasurehunt_spot6_image);
		ImageView is7=(ImageView)findViewById(R.id.treasurehunt_spot7_image);
		
		// Plain substring tests are enough because spot numbers are single digits 1..7, so no
		// number is part of another.
		if(searchedSpots.contains("1")){
			is1.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is1.setImageResource(R.drawable.treasure_kreuz);
		}
		if(searchedSpots.contains("2")){
			is2.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is2.setImageResource(R.drawable.treasure_kreuz);
		}
		if(searchedSpots.contains("3")){
			is3.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is3.setImageResource(R.drawable.treasure_kreuz);
		}
		if(searchedSpots.contains("4")){
			is4.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is4.setImageResource(R.drawable.treasure_kreuz);
		}
		if(searchedSpots.contains("5")){
			is5.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is5.setImageResource(R.drawable.treasure_kreuz);
		}
		if(searchedSpots.contains("6")){
			is6.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is6.setImageResource(R.drawable.treasure_kreuz);
		}
		if(searchedSpots.contains("7")){
			is7.setImageResource(R.drawable.treasure_kreuz_gesucht);
		}else{
			is7.setImageResource(R.drawable.treasure_kreuz);
		}
		
		
		
	}
	
	
	 public void cleanTreasureScreenAccessCondition(){
	    	GameState gs=new GameStateHandler(getApplication()).getCurrentGameState();
	    	// Without the found-treasure flag the player gets no searches: attempts start at the
	    	// limit of 3.
	    	if(gs.getGameStateFlags().isFoundTreasure()!=true){
	    		searchAttempts=3;
	    	}
	    	// The start time and flag are cleared on every entry, so one found treasure pays for
	    	// one visit; onPause persists the reset.
	    	gs.getGameStateFlags().setTreasureHuntStartTime(0);
			gs.getGameStateFlags().setFoundTreasure(false);
		} 
	
	
	public void handleSearchSpot(int encodedSearchTarget){
		GameState gs=new GameStateHandler(getApplication()).getCurrentGameState();
		// Spot numbers from the view tags are 1-based; the array is 0-based.
		int spot=encodedSearchTarget-1;
		
		// The counter is incremented before the check, so the first search sees 1 and the fourth
		// sees 4 and ends in the toast.
		if(++searchAttempts<=3){
		Random r=new Random(System.currentTimeMillis());
		
		// Defaults describe an empty spot; the switch overrides them, and a spot with an empty key
		// reaches default and keeps them.
		String handout=getString(R.string.common_nothing);
		int image=R.drawable.nothing;
		int sound=R.raw.treasurehunt;
		
		TextView tvFinding=(TextView)findViewById(R.id.treasurehunt_finding_1);
		ImageView ivFinding=(ImageView)findViewById(R.id.treasurehunt_finding_1_image);
		
		// Attempt 1 keeps the first slot picked above; attempts 2 and 3 write into their own slots
		// so earlier finds stay visible.
		if(searchAttempts==2){
			tvFinding=(TextView)findViewById(R.id.treasurehunt_finding_2);
			ivFinding=(ImageView)findViewById(R.id.treasurehunt_finding_2_image);
		}else if(searchAttempts==3){
			tvFinding=(TextView)findViewById(R.id.treasurehunt_finding_3);
			ivFinding=(ImageView)findViewById(R.id.treasurehunt_finding_3_image);
		}
		
		switch (treasureSpots[spot]){
			case "treasuremap":gs.getCompany().setNumTreasureMaps(gs.getCompany().getNumTreasureMaps()+1);
	    	handout=getString(R.string.treasure_treasuremap);
	    	image=R.drawable.icon_treasure_map;
	    	sound=R.raw.treasurehunt_success;
			break;
			
			case "diamonds":int diamonds=r.nextInt(9)+2;//Random between 2 and 10
	    	handout=diamonds+" "+getString(R.string.treasure_diamonds);
	    	image=R.drawable.icon_premium;
	    	gs.getCompany().setPremium(gs.getCompany().getPremium()+diamonds);
	    	sound=R.raw.treasurehunt_success;
			break;
			
			case "gold":int gold=r.nextInt(2000)+500;//Random between 500 and 2499
			handout=gold+" "+getString(R.string.treasure_gold);
	    	image=R.drawable.icon_coin;
	    	gs.getCompany().setMoney(gs.getCompany().getMoneyPreciseFloat() + gold);
	    	sound=R.raw.treasurehunt_success;
			break;
			
			// nextInt(4) gives 0..3: 1 is silver, 2 wine, 3 tar, and 0 falls to pottery, so each
			// good has a one-in-four chance.
			case "goods":int zufall=r.nextInt(4);
				if(zufall==1){//silver
					int pileOfSilver=r.nextInt(2)+1;//1-2 piles to get
					handout=pileOfSilver+" "+getString(R.string.prod_silver);
					gs.getWarehouse().addAmountByProductUid(Products.SILVER, pileOfSilver, gs, true);
			    	image=R.drawable.product_silver;
			    	sound=R.raw.treasurehunt_success;
				}else if(zufall==2){//wine
					int tunsOfWine=r.nextInt(2)+1;
					handout=tunsOfWine+" "+getString(R.string.prod_wine);
					gs.getWarehouse().addAmountByProductUid(Products.WINE, tunsOfWine, gs, true);	    	
			    	image=R.drawable.product_wine;
			    	sound=R.raw.treasurehunt_success;
				}else if(zufall==3){//tar
					// nextInt(11)+2 yields 2..12 tons.
					int tonsOfTar=r.nextInt(11)+2;
					handout=tonsOfTar+" "+getString(R.string.prod_tar);
					gs.getWarehouse().addAmountByProductUid(Products.TAR, tonsOfTar, gs, true);
			    	image=R.drawable.product_tar;
			    	sound=R.raw.treasurehunt_success;
				}else{//pottery
					// nextInt(26)+2 yields 2..27.
					int amount=r.nextInt(26)+2;
					handout=amount+" "+getString(R.string.prod_pottery);
					gs.getWarehouse().addAmountByProductUid(Products.POTTERY, amount, gs, true);
			    	image=R.drawable.product_pottery;
			    	sound=R.raw.treasurehunt_success;
				}
			break;
			
			// Gives 2..5 points; this case keeps the default sound rather than the success sound.
			case "fame":int reputationPoints=r.nextInt(4)+2;
	    	handout=reputationPoints+" "+getString(R.string.common_reputation_points);
			gs.getStatistics().setReputationPoints(gs.getStatistics().getReputationPoints() + reputationPoints);
	    	image=R.drawable.icon_reputation;
			break;
			
			
			case "golditem":int golditemGold=2500;
	    	handout=getString(R.string.treasure_golditem).replace("#", golditemGold+"");
	    	gs.getCompany().setMoney(gs.getCompany().getMoneyPreciseFloat() + golditemGold);
	    	image=R.drawable.icon_coin;
	    	sound=R.raw.treasurehunt_success;
			break;
			
			default:
				break;
		}
		
		if (soundManager == null)
			soundManager = SoundManager.getInstance(getApplication());
		soundManager.playSound(sound);
		tvFinding.setText(handout);
		tvFinding.setVisibility(TextView.VISIBLE);
		ivFinding.setImageResource(image);
		ivFinding.setVisibility(TextView.VISIBLE);
		((TextView)findViewById(R.id.treasurehunt_attempts_left)).setText(getString(R.string.treasurehunt_versuch_von_3).replace("#", ""+(searchAttempts)));
		drawTreasurehuntIcons();
		StatusbarUpdater.drawStatusbar(this);// Update Statusbar
		} else {
			DialogUtil.showGeneralToast(getApplicationContext(),R.string.treasure_cant_search_more);
		}
	}
	
	
	public void searchTreasure(View v){
	// Views without a tag are ignored; tags are expected as "spot_N", with N parsed from the part
	// after the underscore.
	if(v.getTag()!=null){
		String tag=(String)v.getTag();
		String[] splitter;
		int spot=0;
		
		if(tag.startsWith("spot")){
			splitter=tag.split("_");
			spot=Integer.parseInt(splitter[1]);
		
			// The comma prefix on stored numbers makes a repeated tap on the same spot do nothing.
			if(!searchedSpots.contains(","+spot)){
				searchedSpots+=","+spot;
				handleSearchSpot(spot);
			}
		}
	}
}

	
	public void leaveTreasureHunt(View v){
		finish();
	}
	
	@Override
	protected void onPause(){
		// Saving on pause persists both the rewards added in handleSearchSpot and the flag reset
		// from cleanTreasureScreenAccessCondition.
		GameStateHandler gsh=new GameStateHandler(getApplication());
		gsh.saveGameState(gsh.getCurrentGameState());
		super.onPause();
	}
	

}
