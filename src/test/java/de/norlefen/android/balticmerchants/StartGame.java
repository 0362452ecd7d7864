/*
 * Drives the game from its first screen to the city screen under Robolectric and prints what that
 * screen shows. It prints the gold and diamond counts from the status bar, then each visible,
 * non-empty text in the layout.
 */
package de.norlefen.android.balticmerchants;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program with Robolectric as its host: taps Start on StartScreen and prints the
 * screen it ends on. Run: mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.findViewById(R.id.startscreen_start_btn).performClick();
        // Robolectric does not follow the Start click itself, so the intent StartScreen fired is
        // taken from its shadow and handed to CityView, which then gets the same extras.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(CityView.class, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Gold: " + ((TextView) screen.findViewById(R.id.statusbar_gold)).getText()
                + "  Diamonds: " + ((TextView) screen.findViewById(R.id.statusbar_premium)).getText());
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Buttons are TextViews too, so their labels print. Only ViewGroups are descended, depth
        // first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
