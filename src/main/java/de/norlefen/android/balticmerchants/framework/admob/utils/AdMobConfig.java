/*
 * Public mutable static switches for demo ads and ad placeholders, shared by the whole process.
 */
package de.norlefen.android.balticmerchants.framework.admob.utils;

public class AdMobConfig {
    public static boolean isShowDemoAds = false;
    public static boolean showPlaceholders = true;
}
