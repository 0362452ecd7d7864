package de.norlefen.android.balticmerchants.framework.admob.callbacks;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Holds the interstitial once it has loaded, or the error code of a failed load.
 */
public class MyInterstitialAd {
    private InterstitialAd interstitialAd;
    private int loadErrorCode = -1;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public int getLoadErrorCode() {
        return loadErrorCode;
    }

    public void setLoadErrorCode(int loadErrorCode) {
        this.loadErrorCode = loadErrorCode;
    }
}
