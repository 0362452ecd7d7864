// Stand-in for the Google Mobile Ads SDK's interstitial loading (not served here):
// every load reports ERROR_CODE_NO_FILL, so no ad is ever loaded or shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    public interface LoadCallback {
        void onAdLoaded(InterstitialAd ad);

        void onAdFailedToLoad(int errorCode);
    }

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, LoadCallback callback) {
        callback.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public void show(Activity activity, Runnable onDismissed) {
        onDismissed.run();
    }
}
