/*
 * Keeps the last opening time of the login bonus in the game flags and compares calendar days.
 */
package de.norlefen.android.balticmerchants.utils;

import java.util.Calendar;

import de.norlefen.android.balticmerchants.framework.persistence.GameState;

/**
 * The daily login bonus opens once per calendar day.
 */
public class LoginBonusUtil {

    public static boolean hasOpenedToday(GameState state) {
        long opened = state.getGameStateFlags().getLoginBonusOpenedTime();
        // A time of 0 means the bonus has never been opened.
        if (opened == 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(opened);
        Calendar now = Calendar.getInstance();
        // Both year and day of year must match in the device's time zone, so an opening at 23:59
        // counts as a different day from 00:01.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static void SetOpenedToday(GameState state) {
        state.getGameStateFlags().setLoginBonusOpenedTime(System.currentTimeMillis());
    }
}
