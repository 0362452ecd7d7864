/*
 * Statistics holds counters kept with the saved game: miles sailed, reputation points and pirate
 * points. Each starts at 0 and is changed only through plain setters that put no bounds on the
 * value.
 */
package de.norlefen.android.balticmerchants.framework.persistence;

import java.io.Serializable;

public class Statistics implements Serializable {

    private int totalMilesSailed;
    private int reputationPoints;
    private int piratePoints;

    public int getTotalMilesSailed() { return totalMilesSailed; }
    public void setTotalMilesSailed(int totalMilesSailed) { this.totalMilesSailed = totalMilesSailed; }
    public int getReputationPoints() { return reputationPoints; }
    public void setReputationPoints(int reputationPoints) { this.reputationPoints = reputationPoints; }
    public int getPiratePoints() { return piratePoints; }
    public void setPiratePoints(int piratePoints) { this.piratePoints = piratePoints; }
}
