package de.norlefen.android.balticmerchants.datamodel;

/**
 * A rank reached with some points. nextPoints is what the next rank needs; 0 or less at the top rank.
 */
public class PlayerRank {

    private final int currentPoints;
    private final int nextPoints;
    private final int rankNameResId;
    private final int rankImgResId;

    public PlayerRank(int currentPoints, int nextPoints, int rankNameResId, int rankImgResId) {
        this.currentPoints = currentPoints;
        this.nextPoints = nextPoints;
        this.rankNameResId = rankNameResId;
        this.rankImgResId = rankImgResId;
    }

    public int getCurrentPoints() { return currentPoints; }
    public int getNextPoints() { return nextPoints; }
    public int getRankNameResId() { return rankNameResId; }
    public int getRankImgResId() { return rankImgResId; }
}
