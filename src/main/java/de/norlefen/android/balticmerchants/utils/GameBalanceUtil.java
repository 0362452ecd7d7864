package de.norlefen.android.balticmerchants.utils;

public class GameBalanceUtil {

    /** Diamonds a treasure hunt costs without a treasure map. */
    public static int getPriceTreasurehuntPremium() {
        return 7;
    }

    /** 30 minutes. */
    public static long getTreasurehuntDurationInMs() {
        return 30 * 60 * 1000L;
    }
}
