/*
 * Sells diamond packs through the billing client. buyPack builds an sku from the tapped button's
 * tag and passes it to BillingClientStandIn.purchase with this activity as listener.
 * onPurchaseResult reads the diamond count back out of the sku and credits it only for
 * RESULT_PURCHASED. It shows a feedback line in both cases. The game state is saved on pause.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.BillingClientStandIn;
import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.CostsUtil;

/**
 * The diamond packs. A purchase goes to the billing service; a pack is credited only when it answers paid.
 */
public class ShopPremium extends AppCompatActivity implements BillingClientStandIn.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_premium);
        StatusbarUpdater.drawStatusbar(this);

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_shopPremium));
    }

    /**
     * The pack buttons carry their number of diamonds as tag; the sku is "diamonds_<number>".
     */
    public void buyPack(View view) {
        // E.g. a button tagged 100 asks for "diamonds_100".
        BillingClientStandIn.purchase("diamonds_" + view.getTag(), this);
    }

    @Override
    public void onPurchaseResult(String sku, int resultCode) {
        TextView feedback = findViewById(R.id.shop_feedback);
        if (resultCode == BillingClientStandIn.RESULT_PURCHASED) {
            // The credited amount comes from the sku text, e.g. "diamonds_100" gives 100.
            int diamonds = Integer.parseInt(sku.split("_")[1]);
            GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
            // Gold 0 and the pack's diamonds as premium amount.
            CostsUtil.earnAmount(gameState, 0, diamonds, true, getApplicationContext());
            StatusbarUpdater.drawStatusbar(this);
            feedback.setText(getString(R.string.shop_purchase_done, diamonds));
        } else {
            feedback.setText(R.string.shop_purchase_not_paid);
        }
        // The feedback line becomes visible for both a paid and an unpaid result.
        feedback.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
