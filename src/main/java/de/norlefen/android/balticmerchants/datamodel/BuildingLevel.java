/*
 * Plain serializable record for one level of a building type: the type and level numbers, an
 * image, the costs in wood, stone, gold and premium currency, a numeric effect and int fields for
 * its texts. It has only getters and setters and no checks, so every value is whatever its creator
 * set, 0 until then.
 */
package de.norlefen.android.balticmerchants.datamodel;

import java.io.Serializable;

/**
 * One level of a building type: what it costs to reach and what it gives. All fields are 0 when new.
 */
public class BuildingLevel implements Serializable {

    private int buildingType;
    private int buildingLevel;
    private int imgResId;
    private int costsWood;
    private int costsStone;
    private int costsGold;
    private int costsPremium;
    /**
     * Meaning depends on the building type; MarketHallView shows the effect of the level it gets
     * for 1002 as the kontor capacity.
     */
    private int effect;
    private int buildingNameResId;
    private int effectName;
    private int buildingDescription;

    public int getBuildingType() { return buildingType; }
    public void setBuildingType(int buildingType) { this.buildingType = buildingType; }
    public int getBuildingLevel() { return buildingLevel; }
    public void setBuildingLevel(int buildingLevel) { this.buildingLevel = buildingLevel; }
    public int getImgResId() { return imgResId; }
    public void setImgResId(int imgResId) { this.imgResId = imgResId; }
    public int getCostsWood() { return costsWood; }
    public void setCostsWood(int costsWood) { this.costsWood = costsWood; }
    public int getCostsStone() { return costsStone; }
    public void setCostsStone(int costsStone) { this.costsStone = costsStone; }
    public int getCostsGold() { return costsGold; }
    public void setCostsGold(int costsGold) { this.costsGold = costsGold; }
    public int getCostsPremium() { return costsPremium; }
    public void setCostsPremium(int costsPremium) { this.costsPremium = costsPremium; }
    public int getEffect() { return effect; }
    public void setEffect(int effect) { this.effect = effect; }
    public int getBuildingNameResId() { return buildingNameResId; }
    public void setBuildingNameResId(int buildingNameResId) { this.buildingNameResId = buildingNameResId; }
    public int getEffectName() { return effectName; }
    public void setEffectName(int effectName) { this.effectName = effectName; }
    public int getBuildingDescription() { return buildingDescription; }
    public void setBuildingDescription(int buildingDescription) { this.buildingDescription = buildingDescription; }
}
