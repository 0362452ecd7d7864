/*
 * Shows the player's messages newest first, each with its date and a text built from its type and
 * parameters. Opening the screen stores the current time as the last message check. A copy of the
 * message list is sorted, so the stored list keeps its order. getMessageText turns each message
 * into a localized string, and an empty-list hint is shown when there are no messages. The game
 * state is saved on pause.
 */
package de.norlefen.android.balticmerchants;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import de.norlefen.android.balticmerchants.datamodel.Message;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.admob.utils.AdMobHandler;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateHandler;
import de.norlefen.android.balticmerchants.uiutils.StatusbarUpdater;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The player's messages, newest first. Opening the screen counts as reading them.
 */
public class MessagesScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_screen);
        StatusbarUpdater.drawStatusbar(this);

        GameState gameState = new GameStateHandler(getApplication()).getCurrentGameState();
        // CityView's indicator goes off for every message up to now
        gameState.setLastMessageCheck(System.currentTimeMillis());

        // Sorting a copy leaves the game state's own list unchanged.
        List<Message> messages = new ArrayList<Message>(gameState.getMessages());
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                // The arguments are swapped to sort newest first; e.g. timestamps 200 and 100
                // compare as positive for (100, 200), so 200 comes first.
                return Long.compare(m2.getTimestamp(), m1.getTimestamp());
            }
        });

        LinearLayout list = findViewById(R.id.messages_list);
        // Short date and time, formatted for the device locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (Message message : messages) {
            TextView row = new TextView(this);
            row.setPadding(8, 8, 8, 8);
            row.setTextColor(getResources().getColor(R.color.browndarktext));
            row.setText(dateFormat.format(new Date(message.getTimestamp())) + "\n" + getMessageText(message));
            list.addView(row);
        }
        // The empty hint is visible only when there is no message; otherwise it takes no space.
        findViewById(R.id.messages_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);

        AdMobHandler.getInstance(getApplicationContext()).displayAd("ca-app-pub-0000000000000000/0000000000",
                AdSize.BANNER, (LinearLayout) findViewById(R.id.adMob_messagesScreen));
    }

    /**
     * The message told from its type and parameters.
     */
    public String getMessageText(Message message) {
        // Parameters are positional Strings whose meaning depends on the type; a type reading more
        // indexes than the message has throws ArrayIndexOutOfBoundsException.
        String[] p = message.getParameters();
        switch (message.getType()) {
            case 6001:
                // gold, diamonds, treasure maps, product uid, product amount
                String text = getString(R.string.messages_login_bonus, p[0], p[1], p[2]);
                Products product = Products.getByProductUid(Integer.parseInt(p[3]));
                // The product part is added only for a known uid, but p[3] is parsed first, so it
                // must always be a number.
                if (product != null) {
                    text += ", " + p[4] + " " + getResName(product.getName());
                }
                return text;
            case 1001:
                // ship type name, destination town uid, gold earned, gold spent
                return getString(R.string.messages_trade_ship_home, getResName(p[0]),
                        getResName(Towns.getByTownUid(Integer.parseInt(p[1])).getName()), p[2], p[3]);
            // Any other type gives an empty text, so the row shows only its date.
            default:
                return "";
        }
    }

    /**
     * Turns a string resource name into its localized text; an unknown name resolves to id 0, and
     * getString then throws Resources.NotFoundException.
     */
    private String getResName(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    @Override
    protected void onPause() {
        GameStateHandler handler = new GameStateHandler(getApplication());
        handler.saveGameState(handler.getCurrentGameState());
        super.onPause();
    }
}
