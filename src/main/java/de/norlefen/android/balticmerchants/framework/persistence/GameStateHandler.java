/*
 * GameStateHandler gives every caller in a process the same GameState, held in static fields. The
 * first getCurrentGameState call for an Application loads the game from the app's private file, or
 * starts a new game if there is no file or it cannot be read. saveGameState serializes the object
 * it is given into that file, so the next process picks it up.
 */
package de.norlefen.android.balticmerchants.framework.persistence;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Hands every screen of the process the same game: loaded from the app's storage when one was saved, else a new
 * game. saveGameState writes it back, so the next process resumes it.
 */
public class GameStateHandler {

    /**
     * The save file sits in the app's private files directory. Renaming it would make existing
     * saves invisible, and those games would start again.
     */
    private static final String GAME_STATE_FILE = "gamestate.ser";

    /**
     * Both fields are static, so all handler instances share one game. loadedFor is compared by
     * identity, so a different Application object causes a reload from the file.
     */
    private static Application loadedFor;
    private static GameState currentGameState;

    private final Application application;

    public GameStateHandler(Application application) {
        this.application = application;
    }

    public GameState getCurrentGameState() {
        // The lock is on the class, so when two threads call at the same time the file is loaded
        // once and both get the same object.
        synchronized (GameStateHandler.class) {
            if (currentGameState == null || loadedFor != application) {
                currentGameState = loadGameState();
                loadedFor = application;
            }
            return currentGameState;
        }
    }

    /**
     * The passed object is written but the cached game is not replaced. MODE_PRIVATE overwrites
     * the old file. On an IOException the error is only logged and the caller is not told.
     */
    public void saveGameState(GameState gameState) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                application.openFileOutput(GAME_STATE_FILE, Context.MODE_PRIVATE))) {
            out.writeObject(gameState);
        } catch (IOException e) {
            Log.e("GameStateHandler", "The game could not be saved", e);
        }
    }

    private GameState loadGameState() {
        // With no file, a new game is returned and nothing is logged.
        if (!application.getFileStreamPath(GAME_STATE_FILE).exists()) {
            return new GameState();
        }
        try (ObjectInputStream in = new ObjectInputStream(application.openFileInput(GAME_STATE_FILE))) {
            return (GameState) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // An unreadable file, or one whose classes no longer match, also yields a new game.
            // The old file stays until the next save overwrites it.
            Log.e("GameStateHandler", "The saved game could not be read, a new game starts", e);
            return new GameState();
        }
    }
}
