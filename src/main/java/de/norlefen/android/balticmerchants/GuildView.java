/*
 * Shows trade prices in one of two modes: one chosen product across every town, or every product
 * in one chosen town. Three fields drive the screen: productId, townId and viewMode. redrawScreen
 * reads viewMode, swaps the list headline and the tab highlight, and then calls the matching
 * selector drawer and list drawer. Selector tiles carry string tags that onClick parses back into
 * an id before redrawing, and the tab handlers only switch viewMode and redraw. The game state is
 * saved on pause, and its progress is updated on resume.
 */
package de.norlefen.android.balticmerchants;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.gameprogress.GameStateProgressHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;
import de.norlefen.android.balticmerchants.utils.TradeUtil;

public class GuildView extends AppCompatActivity implements View.OnClickListener {

    /**
     * The defaults give the first draw a valid product and town before the user picks anything.
     */
    int productId = Products.GRAIN.getUid();
    int townId = Towns.LUEBECK.getTownUid();
    /**
     * redrawScreen tests only for 0, so any other value takes the town branch.
     */
    int viewMode = 0; // 0 = Product View, 1=City View

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild_view);
        StatusbarUpdater.drawStatusbar(this);

        // Must run after setContentView, because every drawer looks up views from this layout.
        redrawScreen();

        // AdMob
        AdMobHandler.getInstance(getApplicationContext()).displayAd(
                "ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER,
                (LinearLayout) findViewById(R.id.adMob_guildView));

    }

    @SuppressLint("InflateParams")
    public void redrawScreen() {

        // Both branches follow the same order: headline, tab highlight, selector, list. The
        // selector and the list share containers between modes, so each drawer clears them first.
        if (viewMode == 0) {
            LinearLayout part = (LinearLayout) findViewById(R.id.townlist_headline);
            part.removeAllViews();

            // Passing the parent with attachToRoot false gives the headline layout params matching
            // the container without attaching it; it is added explicitly below.
            LinearLayout headline = (LinearLayout) ((LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.include_guild_townlist_element, part, false);
            part.removeAllViews();
            part.addView(headline);

            LinearLayout tab_product = (LinearLayout) findViewById(R.id.guild_btn_products_container);
            LinearLayout tab_city = (LinearLayout) findViewById(R.id.guild_btn_city_container);
            // The product tab is marked selected and the town tab unselected; the else branch
            // reverses this.
            tab_product.setBackgroundResource(R.drawable.btn_selected);
            tab_city.setBackgroundResource(R.drawable.btn_unselected);

            drawProductSelector();
            drawPriceList();
        } else {
            // The headline row uses the same layout as the rows in the matching list, so its
            // columns line up with the entries below it.
            LinearLayout part = (LinearLayout) findViewById(R.id.townlist_headline);
            LinearLayout headline = (LinearLayout) ((LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.include_guild_productlist_element, part, false);
            // Clearing before adding keeps exactly one headline after repeated redraws.
            part.removeAllViews();
            part.addView(headline);

            LinearLayout tab_product = (LinearLayout) findViewById(R.id.guild_btn_products_container);
            LinearLayout tab_city = (LinearLayout) findViewById(R.id.guild_btn_city_container);
            tab_product.setBackgroundResource(R.drawable.btn_unselected);
            tab_city.setBackgroundResource(R.drawable.btn_selected);

            drawTownSelector();
            drawTownPriceList();
        }
    }

    @Override
    protected void onPause() {
        // Saves the state returned by the handler before the activity leaves the foreground.
        GameStateHandler gamestate_dao = new GameStateHandler(getApplication());
        gamestate_dao.saveGameState(gamestate_dao.getCurrentGameState());

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Progress is updated first, so the status bar drawn next shows the updated state.
        GameStateProgressHandler.updateGameStateProgress(new GameStateHandler(getApplication()).getCurrentGameState(), getApplicationContext());
        // Drawing of the statusbar
        StatusbarUpdater.drawStatusbar(this);
        super.onResume();
    }

    /**
     * Method to draw the UI part where the user can select the trade product
     */
    @SuppressLint("InflateParams")
    public void drawProductSelector() {
        // Set (main) selected product
        if (productId == 0) {
            // A productId of 0 is treated as "nothing chosen" and falls back to grain.
            productId = Products.GRAIN.getUid();
        }
        ((TextView) findViewById(R.id.townlist_product_text)).setText(getString(R.string.guildview_select_a_product)
                + " (" + getString(getResources().getIdentifier(Products.getByProductUid(productId).getName(), "string",
                getPackageName())) + ")");

        // The individual products to select
        LinearLayout product_selector = (LinearLayout) findViewById(R.id.guild_product_selector_lines);
        // Clears tiles from the previous draw, including town tiles left over from the other mode.
        product_selector.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loop through products and set them
        int products_count = 0;
        // A null line means the next tile needs a fresh row. For example, 8 products give one full
        // row of six and a leftover row of two.
        LinearLayout line = null;
        for (Products product : Products.values()) {
            // Create line layout if necessary
            if (line == null) {
                // The row is inflated against the selector for its layout params, but it is only
                // attached once full or after the loop.
                line = (LinearLayout) inflater.inflate(R.layout.include_row_6, product_selector, false);
            }

            // Inflate single product selector tile
            View child = inflater.inflate(R.layout.include_guild_single_product_selector, line, false);
            LinearLayout productContainer = (LinearLayout) child.findViewById(R.id.guild_product_minimal_container);

            ImageView single_product_button = (ImageView) child.findViewById(R.id.guild_single_product_selector);
            single_product_button.setImageResource(product.getImgResId());
            // onClick reads this tag back, splitting it on "_" to recover the product uid.
            single_product_button.setTag("productid_" + product.getUid());
            single_product_button.setOnClickListener(this);

            if (product.getUid() == productId) {
                // Only the tile matching the current productId gets the highlighted background.
                productContainer.setBackgroundResource(R.drawable.bg_shadow_buy);
            }

            // Add product selector to current line
            line.addView(child);

            // Check if line is full
            int linecount = 6;
            // The counter counts tiles in the current row and resets to 0 each time a row is
            // added.
            products_count++;
            // add full line to product selector and create new selector line
            if (products_count >= linecount) {
                product_selector.addView(line);
                line = null;
                products_count = 0;
            }

        }
        // Check for last, unfinished line of products
        if (products_count > 0) {
            // A row is only attached when full inside the loop, so a partly filled last row must
            // be added here.
            product_selector.addView(line);
        }
    }

    /**
     * Lists every town for the current productId, showing its name, distance, price from
     * TradeUtil, and an indicator chosen from the town's price index for that product.
     */
    public void drawPriceList() {

        LinearLayout city_list = (LinearLayout) findViewById(R.id.guild_city_list);
        // The list is rebuilt from scratch on each redraw, so old rows would otherwise stay.
        city_list.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (Towns town : Towns.values()) {
            LinearLayout single_city = (LinearLayout) inflater.inflate(R.layout.include_guild_townlist_element, city_list,
                    false);

            TextView city_name = (TextView) single_city.findViewById(R.id.townlist_name);
            TextView city_distance = (TextView) single_city.findViewById(R.id.townlist_distance);
            ImageView indicator = (ImageView) single_city.findViewById(R.id.townlist_priceindicator);
            TextView current_price = (TextView) single_city.findViewById(R.id.townlist_price);
            ImageView townlist_price_icon = (ImageView) single_city.findViewById(R.id.townlist_price_icon);

            // Town names are string resource keys, resolved at runtime to a resource id in this
            // package.
            city_name.setText(getString(getResources().getIdentifier(town.getName(),
                    "string", getPackageName())));
            // Concatenating with an empty string turns the number into text; passing an int to
            // setText would treat it as a resource id.
            city_distance.setText("" + town.getDistance());
            int price = TradeUtil.getTownPrice(productId, town);
            // The indicator image depends on the town's price index for this product, not on the
            // computed price.
            indicator.setImageResource(TradeUtil.getPriceIndicatorImgResId(town.getPriceIndex().getPriceIndexByProductUid(productId)));
            indicator.setVisibility(View.VISIBLE);
            current_price.setText("" + price);
            townlist_price_icon.setVisibility(View.VISIBLE);

            city_list.addView(single_city);
        }
    }

    /**
     * Method to draw the UI part where the user can select the town whose prices are shown
     */
    @SuppressLint("InflateParams")
    public void drawTownSelector() {

        // Set (main) selected town
        if (townId == 0) {
            // A townId of 0 falls back to Luebeck, the same default as the field.
            townId = Towns.LUEBECK.getTownUid();
        }
        ((TextView) findViewById(R.id.townlist_product_text)).setText(getString(R.string.guildview_select_a_town)
                + " (" + getString(getResources().getIdentifier(Towns.getByTownUid(townId).getName(), "string",
                getPackageName())) + ")");

        // The individual towns to select
        LinearLayout town_selector = (LinearLayout) findViewById(R.id.guild_product_selector_lines);
        // The town tiles reuse the product selector container, which is cleared first.
        town_selector.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loop through towns and set them
        int towns_count = 0;
        LinearLayout line = null;
        for (Towns town : Towns.values()) {
            // Create line layout if necessary
            if (line == null) {
                // Towns are laid out three per row, unlike products at six, so 7 towns give two
                // full rows and one row holding a single town.
                line = (LinearLayout) inflater.inflate(R.layout.include_row_3, town_selector, false);
            }

            // Inflate single town selector tile
            View child = inflater.inflate(R.layout.include_guild_single_town_selector, line, false);
            TextView single_town_button = (TextView) child.findViewById(R.id.guild_single_town_selector);
            single_town_button.setText(getString(getResources().getIdentifier(town.getName(), "string", getPackageName())));
            // The "townid_" prefix lets onClick tell town tiles apart from product tiles.
            single_town_button.setTag("townid_" + town.getTownUid());
            single_town_button.setOnClickListener(this);

            if (town.getTownUid() == townId) {
                // The selected town is marked by red text rather than by a background.
                single_town_button.setTextColor(getResources().getColor(R.color.red));
            }

            // Add town selector to current line
            line.addView(child);

            // Check if line is full
            int linecount = 3;
            towns_count++;
            // add full line to town selector and create new selector line
            if (towns_count >= linecount) {
                town_selector.addView(line);
                // The count and line are reset together, so the next town starts a new row.
                towns_count = 0;
                line = null;
            }
        }
        // Check for last, unfinished line of towns
        if (towns_count > 0) {
            town_selector.addView(line);
        }
    }

    public void drawTownPriceList() {
        // The town is looked up once, and every product row below is priced in it.
        Towns town = Towns.getByTownUid(townId);

        LinearLayout city_list = (LinearLayout) findViewById(R.id.guild_city_list);
        // The same list container serves both modes, so the previous mode's rows are removed here.
        city_list.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (Products product : Products.values()) {
            LinearLayout single_product = (LinearLayout) inflater.inflate(R.layout.include_guild_productlist_element, city_list,
                    false);

            ImageView productlist_producticon = (ImageView) single_product.findViewById(R.id.productlist_producticon);
            TextView name = (TextView) single_product.findViewById(R.id.productlist_name);
            ImageView indicator = (ImageView) single_product.findViewById(R.id.productlist_priceindicator);
            TextView current_price = (TextView) single_product.findViewById(R.id.productlist_price);
            ImageView townlist_price_icon = (ImageView) single_product.findViewById(R.id.productlist_price_icon);

            productlist_producticon.setImageResource(product.getImgResId());
            productlist_producticon.setVisibility(View.VISIBLE);
            name.setText(getString(getResources().getIdentifier(product.getName(),
                    "string", getPackageName())));
            // The price uses the row's product uid, not the field productId, so this list is
            // independent of the product selection.
            int price = TradeUtil.getTownPrice(product.getUid(), town);
            indicator.setImageResource(TradeUtil.getPriceIndicatorImgResId(town.getPriceIndex().getPriceIndexByProductUid(product.getUid())));
            indicator.setVisibility(View.VISIBLE);
            current_price.setText("" + price);
            townlist_price_icon.setVisibility(View.VISIBLE);

            city_list.addView(single_product);
        }
    }

    @Override
    public void onClick(final View v) {
        String vTag = (String) v.getTag();

        // Views without a tag are ignored, so only selector tiles change the selection.
        if (vTag != null) {
            if (vTag.startsWith("productid_")) {
                // For example, the tag "productid_3" splits into "productid" and "3", so productId
                // becomes 3. The tag prefixes contain no other "_" before the number.
                productId = Integer.parseInt(vTag.split("_")[1]);
                // A redraw redraws both the selector highlight and the price list for the new
                // selection.
                redrawScreen();
            } else if (vTag.startsWith("townid_")) {
                townId = Integer.parseInt(vTag.split("_")[1]);
                redrawScreen();
            }
        }
    }

    public void showProductPrices(final View view) {
        // Only the mode changes; the previously chosen product and town are kept.
        viewMode = 0;
        redrawScreen();
    }

    public void showTownPrices(final View view) {
        viewMode = 1;
        redrawScreen();
    }

    public void showMap(final View view) {
        // Opens the map screen without calling finish(), so this screen stays on the back stack.
        Intent mainIntent = new Intent(GuildView.this, MapView.class);
        GuildView.this.startActivity(mainIntent);
        // Replaces the default transition with a fade-in and fade-out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
