package de.norlefen.android.balticmerchants.uiutils;

import android.app.Activity;
import android.widget.TextView;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;

/**
 * Fills the gold and diamond counts of the status bar that the screens' layouts include.
 */
public class StatusbarUpdater {

	public static void drawStatusbar(Activity activity) {
		TextView gold = (TextView) activity.findViewById(R.id.statusbar_gold);
		TextView premium = (TextView) activity.findViewById(R.id.statusbar_premium);
		// a layout without the status bar
		if (gold == null || premium == null) {
			return;
		}
		Company company = new GameStateHandler(activity.getApplication()).getCurrentGameState().getCompany();
		gold.setText("" + company.getMoney());
		premium.setText("" + company.getPremium());
	}
}
