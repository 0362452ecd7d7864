package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.datamodel.Message;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;

/**
 * Types: 1001 a trade ship is home (ship type name, destination town uid, gold earned, gold spent);
 * 6001 login bonus (gold, diamonds, maps, product uid, amount, "", "").
 */
public class MessageHandler {

    public static void addMessage(long timestamp, GameState state, int type, String... parameters) {
        state.getMessages().add(new Message(timestamp, type, parameters));
    }
}
