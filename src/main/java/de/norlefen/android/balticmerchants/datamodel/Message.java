package de.norlefen.android.balticmerchants.datamodel;

import java.io.Serializable;

/**
 * A message to the player: its time, its type (e.g. 6001 = login bonus) and the parameters the type is told with.
 */
public class Message implements Serializable {

    private final long timestamp;
    private final int type;
    private final String[] parameters;

    public Message(long timestamp, int type, String... parameters) {
        this.timestamp = timestamp;
        this.type = type;
        this.parameters = parameters;
    }

    public long getTimestamp() { return timestamp; }
    public int getType() { return type; }
    public String[] getParameters() { return parameters; }
}
