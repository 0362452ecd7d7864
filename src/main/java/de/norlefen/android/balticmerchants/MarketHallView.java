/*
 * Trades between the kontor and Luebeck's market at Luebeck's prices, PORTION units per tap.
 * drawMarket rebuilds the whole product list from the current game state. Each row's sell and buy
 * buttons carry the tags "sell_<uid>" and "buy_<uid>". onClick parses a tag to find the product
 * and changes the warehouse and the gold through CostsUtil, then redraws the status bar and the
 * list. The game state is saved on pause.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.TradeUtil;

/**
 * The market hall of Luebeck: kontor goods are sold and goods bought at Luebeck's prices, one portion per tap.
 */
public class MarketHallView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Units moved by one tap, for both selling and buying.
     */
    static final int PORTION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_hall_view);
        StatusbarUpdater.drawStatusbar(this);
        drawMarket();

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_marketHallView));
    }

    /**
     * A row per product: image, name, Luebeck's price, the kontor amount, a sell and a buy button.
     */
    public void drawMarket() {
        // The header shows kontor fill over capacity, where the capacity is the effect of the
        // current level that BuildingLevelProvider returns for 1002.
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        ((TextView) findViewById(R.id.markethall_kontor_goods)).setText(TradeUtil.getNumOfKontorGoods(gameState) + " / "
                + BuildingLevelProvider.getCurrentBuildingLevel(gameState, 1002).getEffect());

        LinearLayout list = findViewById(R.id.markethall_product_list);
        // drawMarket runs again after every click, so the old rows must be cleared or the whole
        // list would be added a second time.
        list.removeAllViews();
        for (Products product : Products.values()) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);

            ImageView img = new ImageView(this);
            img.setImageResource(product.getImgResId());
            row.addView(img, new LinearLayout.LayoutParams(64, 64));

            TextView text = new TextView(this);
            text.setTextColor(getResources().getColor(R.color.black));
            // The warehouse amount is a float and is cut to an int for display.
            text.setText(getString(getResources().getIdentifier(product.getName(), "string", getPackageName()))
                    + "\n" + TradeUtil.getTownPrice(product.getUid(), Towns.LUEBECK) + " " + getString(R.string.markethall_gold)
                    + ", " + getString(R.string.markethall_in_kontor) + " "
                    + (int) gameState.getWarehouse().getAmountByProductUid(product));
            // Width 0 with weight 1 gives the text all the space left over, which keeps both
            // buttons at the right edge of the row.
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            row.addView(createButton(R.string.markethall_sell, "sell_" + product.getUid()));
            row.addView(createButton(R.string.common_buy, "buy_" + product.getUid()));
            list.addView(row);
        }
    }

    private Button createButton(int textRes, String tag) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setTag(tag);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag == null) {
            return;
        }
        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // The uid is taken from the tag, e.g. "buy_4" gives 4; the same lookup serves both
        // buttons.
        Products product = Products.getByProductUid(Integer.parseInt(tag.split("_")[1]));
        // Selling and buying use the same Luebeck price, so there is no spread between them.
        int price = TradeUtil.getTownPrice(product.getUid(), Towns.LUEBECK);

        if (tag.startsWith("sell_")) {
            // One portion, or what is left of it
            int amount = (int) Math.min(PORTION, gameState.getWarehouse().getAmountByProductUid(product));
            if (amount > 0) {
                gameState.getWarehouse().removeAmountByProductUid(product.getUid(), amount);
                CostsUtil.earnAmount(gameState, amount * price, 0, true, getApplicationContext());
            }
        } else if (tag.startsWith("buy_")) {
            // Affordability is checked against the full portion price, even when less than a full
            // portion will fit.
            if (!CostsUtil.canAfford(gameState, PORTION * price, 0)) {
                CostsUtil.showTooExpensiveToast(getApplicationContext());
            } else {
                // Only what fits into the kontor is stored and paid for
                float notStored = gameState.getWarehouse().addAmountByProductUidAndNotify(product, PORTION, gameState,
                        true, true, false, getApplicationContext());
                // E.g. price 12 with 4 units not stored: (10 - 4) * 12 = 72 gold is paid; if
                // nothing fits, costs is 0 and no payment is made.
                int costs = (int) ((PORTION - notStored) * price);
                if (costs > 0) {
                    CostsUtil.payAmount(gameState, costs, 0, true, getApplicationContext());
                }
            }
        }
        // Status bar and list are redrawn after every tap, including taps that changed nothing.
        StatusbarUpdater.drawStatusbar(this);
        drawMarket();
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
