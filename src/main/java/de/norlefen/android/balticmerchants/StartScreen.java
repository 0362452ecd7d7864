/*
 * Start activity that decides whether to show a full-screen ad before entering the game and then
 * opens CityView. Creating UMPConsentHandler starts the consent check, whose callbacks either show
 * the consent form or load an interstitial; the form's finish and failure callbacks load one as
 * well. The start button then re-requests consent once, shows the loaded ad, or goes straight to
 * the game, and both ad outcomes end in startGame().
 */
package de.norlefen.android.balticmerchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

import de.norlefen.android.balticmerchants.framework.admob.callbacks.MyInterstitialAd;
import de.norlefen.android.balticmerchants.framework.admob.callbacks.MyInterstitialDismissedCallback;
import de.norlefen.android.balticmerchants.framework.admob.consent.DragonConsentCallbacks;
import de.norlefen.android.balticmerchants.framework.admob.consent.UMPConsentHandler;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;

import java.util.Random;

public class StartScreen extends AppCompatActivity implements MyInterstitialDismissedCallback, DragonConsentCallbacks {

    boolean enforceConsentReRequest=false;
    UMPConsentHandler ucon;
    boolean showAd=false;
    public MyInterstitialAd myInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_screen);
		((TextView)findViewById(R.id.startscreen_version)).setText("v2.1.2");
		// Rolled once per screen creation, before any ad is loaded; it can be true only when the
		// saved game has at least three ships.
		showAd=showAppStartAds();

		ucon=new UMPConsentHandler(this, getApplicationContext(), this);
	}

	public void startGame(View view) {
		// After a no-fill load with consent already given, the first tap reopens the consent form
		// instead of starting; the flag is cleared first, so the next tap falls through to the ad
		// or the game.
		if(myInterstitialAd != null && myInterstitialAd.getLoadErrorCode()== AdRequest.ERROR_CODE_NO_FILL && enforceConsentReRequest){
			enforceConsentReRequest=false;
			ucon.showForm();
		} else {
			if (showAd && myInterstitialAd !=null) {
				AdMobHandler.showInterstitialAd(this, "ca-app-pub-0000000000000000/0000000001", myInterstitialAd, this);
			} else {
				startGame();
			}
		}
	}


	public void startGame(){
		Intent intent = new Intent(this, CityView.class);
		startActivity(intent);
		// Finishing this activity keeps Back in CityView from returning to the start screen.
		finish();
	}


	public boolean showAppStartAds(){
		GameState gs=new GameStateHandler(getApplication()).getCurrentGameState();
		Random r= new Random(System.currentTimeMillis());
		boolean chance=r.nextInt(100)<10;

		//10% chance of showing an ad, if the player has at least 3 ships
		if ((gs.getCompany().getMyShips().size()>=3) && chance) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void consentStatusAvailable() {
		if(ucon.isDialogRequired()){
			ucon.showForm();
		} else {
			if(ucon.isConsentObtained()) {
				enforceConsentReRequest=true; //Consent was obtained; it is re-requested, if no interstitial ad could be loaded.
			}
			applyInterstitialAd();
		}
	}

	@Override
	public void consentFormFinished() {
		applyInterstitialAd();
	}

	@Override
	public void consentFormFailed() {
		applyInterstitialAd();
	}

	private void applyInterstitialAd() {
		// A fresh object per load, so the no-fill check in startGame(View) reads the result of the
		// latest load.
		myInterstitialAd = new MyInterstitialAd();
		AdMobHandler.loadInterstitialAd(this,"ca-app-pub-0000000000000000/0000000001", myInterstitialAd);
	}

    @Override
    public void onInterstitialDismissed() {
        startGame();
    }

	@Override
	public void onInterstitialAdFailedToShowFullScreenContent() {
		startGame();
	}
}
