/*
 * GameState is the root object of one player's save: company, warehouse, statistics, flags, the
 * message list and two timestamps. Each part is final and created with the object, so a new
 * instance is a complete new game. GameStateHandler writes and reads it as one object by Java
 * serialization.
 */
package de.norlefen.android.balticmerchants.framework.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.norlefen.android.balticmerchants.datamodel.Message;

/**
 * The whole game of one player. A new instance is a new game.
 */
public class GameState implements Serializable {

    /**
     * The parts are never replaced, only changed through their getters, so references that other
     * code holds stay valid for the life of the game.
     */
    private final Company company = new Company();
    private final Warehouse warehouse = new Warehouse();
    private final Statistics statistics = new Statistics();
    private final GameStateFlags gameStateFlags = new GameStateFlags();
    private final List<Message> messages = new ArrayList<Message>();
    /**
     * Starts at 0 in a new game.
     */
    private long lastMessageCheck;
    /**
     * When the game progress was last advanced; 0 before the first run.
     */
    private long lastProgressUpdate;

    public Company getCompany() { return company; }
    public Warehouse getWarehouse() { return warehouse; }
    public Statistics getStatistics() { return statistics; }
    public GameStateFlags getGameStateFlags() { return gameStateFlags; }
    public List<Message> getMessages() { return messages; }
    public long getLastMessageCheck() { return lastMessageCheck; }
    public void setLastMessageCheck(long lastMessageCheck) { this.lastMessageCheck = lastMessageCheck; }
    public long getLastProgressUpdate() { return lastProgressUpdate; }
    public void setLastProgressUpdate(long lastProgressUpdate) { this.lastProgressUpdate = lastProgressUpdate; }
}
