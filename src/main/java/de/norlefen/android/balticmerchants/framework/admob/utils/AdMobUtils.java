/*
 * Picks Mobile Ads app and unit ids from two switches, demo config and live mode. Each getter
 * starts with an empty string, then applies the demo value, then the live value. Live mode
 * therefore wins when both are on, and an empty id is returned when neither is.
 */
package de.norlefen.android.balticmerchants.framework.admob.utils;

import de.norlefen.android.balticmerchants.framework.common.DragonAndroidUtils;

public class AdMobUtils {
    public static String getAdMobAppId() {
        String appId = "";
        if (AdMobUtils.showDemoAds()) {
            appId = "ca-app-pub-3940256099942544~3347511713";
        }

        if (DragonAndroidUtils.isInLiveMode()) {
            appId = "ca-app-pub-0000000000000000~0000000000";
        }

        return appId;
    }

    public static String getAdUnitId(String adUnitPostfix) {
        String adUnitId = "";
        if (AdMobUtils.showDemoAds()) {
            adUnitId = "ca-app-pub-3940256099942544/6300978111";
        }

        if (DragonAndroidUtils.isInLiveMode()) {
            // The postfix is returned unchanged as the full unit id, not appended to anything.
            adUnitId = adUnitPostfix;
        }

        return adUnitId;
    }

    public static boolean showDemoAds() {
        // Read on every call, so a change to the config field affects later lookups.
        return AdMobConfig.isShowDemoAds;
    }

    public static String getRewardVideoAdUnitId(String adUnitPostfix) {
        String adUnitId = "";

        if (showDemoAds()) {
            adUnitId = "ca-app-pub-3940256099942544/5224354917";
        }

        if (DragonAndroidUtils.isInLiveMode()) {
            adUnitId = adUnitPostfix;
        }

        return adUnitId;
    }
}
