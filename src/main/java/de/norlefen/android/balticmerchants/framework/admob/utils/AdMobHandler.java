/*
 * Sets up the Google Mobile Ads SDK and places banner and interstitial ads. getInstance runs SDK
 * initialization once per process, guarded by a static flag, then returns a new handler bound to
 * the given context. displayAd uses that context to build either a real banner or a coloured
 * placeholder box inside a caller-supplied view group. Interstitials are handled by static methods
 * that share a MyInterstitialAd holder: loadInterstitialAd fills it asynchronously, and
 * showInterstitialAd reads it later, so an ad only appears if its load finished first.
 */
package de.norlefen.android.balticmerchants.framework.admob.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import de.norlefen.android.balticmerchants.framework.admob.callbacks.MyInterstitialAd;
import de.norlefen.android.balticmerchants.framework.admob.callbacks.MyInterstitialDismissedCallback;

import de.norlefen.android.balticmerchants.framework.common.DragonAndroidUtils;

public class AdMobHandler {

    /**
     * Used to build every view in displayAd; it is set only by getInstance.
     */
    private Context applicationContext;
    /**
     * Shared by all instances. It becomes true even when neither live nor demo mode is on, so a
     * later call never initializes the SDK.
     */
    private static boolean adMobInitialized = false;


    /**
     * Instances come only from getInstance, which also sets the context.
     */
    private AdMobHandler() {
    }

    private static void initialize(Context applicationContext) {
        if (!adMobInitialized) {
            // The SDK is started only when real or demo ads will be requested; otherwise only the
            // flag is set.
            if (DragonAndroidUtils.isInLiveMode() || AdMobUtils.showDemoAds()) {
                MobileAds.initialize(applicationContext, AdMobUtils.getAdMobAppId());
            }
            adMobInitialized = true;
        }
    }

    /**
     * Each call returns a fresh handler; only the SDK initialization is shared between them.
     */
    public static AdMobHandler getInstance(Context applicationContext) {
        initialize(applicationContext);

        AdMobHandler adMobHandler = new AdMobHandler();
        adMobHandler.applicationContext = applicationContext;

        return adMobHandler;
    }


    /**
     * Live or demo mode loads a real banner, otherwise the placeholder flag decides whether a box
     * is drawn; with both off nothing is added to the parent.
     */
    public void displayAd(String adUnitPostfix, AdSize adSize, ViewGroup parentAdViewGroup) {
        if (DragonAndroidUtils.isInLiveMode() || AdMobUtils.showDemoAds()) {
            AdView mAdView = new AdView(applicationContext);
            mAdView.setAdSize(adSize);
            // In live mode the postfix is used as the whole unit id; in demo mode a fixed demo id
            // replaces it.
            mAdView.setAdUnitId(AdMobUtils.getAdUnitId(adUnitPostfix));
            parentAdViewGroup.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        } else if (AdMobConfig.showPlaceholders) {
            // Placeholder box of the ad's size, shown instead of a real ad
            LinearLayout wrapperLayout = new LinearLayout(applicationContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The box is sized in device pixels while the label at 76 shows the size in dp. On a
            // density of 2, a 320x50 banner gives a 640x100 pixel box labelled "dummy Ad: 320x50".
            layoutParams.width = adSize.getWidthInPixels(applicationContext);
            layoutParams.height = adSize.getHeightInPixels(applicationContext);
            wrapperLayout.setLayoutParams(layoutParams);
            wrapperLayout.setBackgroundColor(Color.parseColor("#cccc00"));

            wrapperLayout.setGravity(Gravity.CENTER);

            TextView bannerText = new TextView(applicationContext);
            bannerText.setText("dummy Ad: " + adSize.getWidth() + "x" + adSize.getHeight());
            bannerText.setTextColor(Color.parseColor("#000000"));

            wrapperLayout.addView(bannerText);
            parentAdViewGroup.addView(wrapperLayout);
        }
    }

    /**
     * Loads an interstitial into myInterstitialAd; a failed load leaves its error code there.
     */
    public static void loadInterstitialAd(Activity activity, String adUnitId, final MyInterstitialAd myInterstitialAd) {
        // The callbacks run later, so the holder is still empty when this method returns.
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAd.LoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                myInterstitialAd.setInterstitialAd(ad);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                myInterstitialAd.setLoadErrorCode(errorCode);
            }
        });
    }

    /**
     * Shows a loaded interstitial; one that did not load reports that it failed to show.
     */
    public static void showInterstitialAd(Activity activity, String adUnitId, MyInterstitialAd myInterstitialAd,
                                          final MyInterstitialDismissedCallback callback) {
        // A null ad means the load has not finished or failed; the failure callback then fires at
        // once.
        if (myInterstitialAd.getInterstitialAd() == null) {
            callback.onInterstitialAdFailedToShowFullScreenContent();
        } else {
            // Dismissal is forwarded to the caller's callback through a method reference.
            myInterstitialAd.getInterstitialAd().show(activity, callback::onInterstitialDismissed);
        }
    }
}
