/*
 * GameStateFlags holds small switches saved with the game: treasure hunt start time, whether the
 * treasure was found, when the login bonus was opened, and whether sound is off. The defaults, 0
 * and false, mean a new game has no hunt running, no bonus opened and sound on. SoundManager
 * checks soundOff before it plays each sound.
 */
package de.norlefen.android.balticmerchants.framework.persistence;

import java.io.Serializable;

public class GameStateFlags implements Serializable {

    /**
     * 0 = no treasure hunt running.
     */
    private long treasureHuntStartTime;
    /**
     * Kept apart from the start time, so it stays set after the hunt's time is cleared to 0.
     */
    private boolean foundTreasure;
    /**
     * When the daily login bonus was last opened; 0 = never.
     */
    private long loginBonusOpenedTime;
    private boolean soundOff;

    public long getTreasureHuntStartTime() { return treasureHuntStartTime; }
    public void setTreasureHuntStartTime(long treasureHuntStartTime) { this.treasureHuntStartTime = treasureHuntStartTime; }
    public boolean isFoundTreasure() { return foundTreasure; }
    public void setFoundTreasure(boolean foundTreasure) { this.foundTreasure = foundTreasure; }
    public long getLoginBonusOpenedTime() { return loginBonusOpenedTime; }
    public void setLoginBonusOpenedTime(long loginBonusOpenedTime) { this.loginBonusOpenedTime = loginBonusOpenedTime; }
    public boolean isSoundOff() { return soundOff; }
    public void setSoundOff(boolean soundOff) { this.soundOff = soundOff; }
}
