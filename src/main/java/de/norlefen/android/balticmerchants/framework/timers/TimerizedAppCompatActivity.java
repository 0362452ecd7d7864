package de.norlefen.android.balticmerchants.framework.timers;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that redraws itself on a timer: DragonAppsRunnableTimer calls updateUI(), which posts the timer again.
 */
public abstract class TimerizedAppCompatActivity extends AppCompatActivity {

	public abstract void updateUI();
}
