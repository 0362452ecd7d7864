package de.norlefen.android.balticmerchants.framework.common;

public class DragonAndroidUtils {
    /**
     * This build is no live build: no real ad units are used.
     */
    public static boolean isInLiveMode() {
        return false;
    }
}
