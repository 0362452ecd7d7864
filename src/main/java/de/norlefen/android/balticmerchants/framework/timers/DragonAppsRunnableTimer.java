package de.norlefen.android.balticmerchants.framework.timers;

/**
 * One tick of a screen's timer. The screen posts it again in updateUI(); removeCallbacks in onPause ends the loop.
 */
public class DragonAppsRunnableTimer implements Runnable {

	private final TimerizedAppCompatActivity activity;

	public DragonAppsRunnableTimer(TimerizedAppCompatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateUI();
	}
}
