/*
 * Receives the end of a shown interstitial: it was dismissed, or it failed to show full screen.
 */
package de.norlefen.android.balticmerchants.framework.admob.callbacks;

public interface MyInterstitialDismissedCallback {
    void onInterstitialDismissed();

    void onInterstitialAdFailedToShowFullScreenContent();
}
