/*
 * Company holds the player's assets: money, diamonds, treasure maps, three ship lists, pirate
 * guests, several building levels, and maps for other buildings and for upgrade progress. The
 * lists and maps are final and their getters return the live objects, so callers add and remove
 * entries through them. The class is saved inside GameState by Java serialization, so anything
 * stored in it must be Serializable as well; Ship is.
 */
package de.norlefen.android.balticmerchants.framework.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.norlefen.android.balticmerchants.datamodel.PiratesGuest;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;

/**
 * The player's trading house: gold, diamonds, fleets, guests and building levels. A new company starts with
 * harbor and kontor at level 1, some gold and diamonds and one trade ship.
 */
public class Company implements Serializable {

    /**
     * Held as a float so that fractional gains add up. getMoney truncates toward zero, so 2000.9
     * reads as 2000.
     */
    private float money = 2000f;
    /**
     * Diamonds; a new company starts with 10.
     */
    private int premium = 10;
    private int numTreasureMaps;
    /**
     * The constructor seeds this list with a KOGGE, a category-0 type.
     */
    private final List<Ship> myShips = new ArrayList<Ship>();
    private final List<Ship> myMilitaryShips = new ArrayList<Ship>();
    private final List<Ship> myPirateShips = new ArrayList<Ship>();
    private final List<PiratesGuest> myPiratesGuests = new ArrayList<PiratesGuest>();
    private int harborLevel = 1;
    private int kontorLevel = 1;
    /**
     * The levels without an initializer start at 0, unlike harbor and kontor, which start at 1.
     */
    private int lumberjackLevel;
    private int lumberjackToolsLevel;
    private int farmLevel;
    private int farmToolsLevel;
    private int adventurerLevel;
    private int pirateEntryLevel;
    /**
     * Levels of the buildings without a field of their own, keyed by building type ("8001").
     */
    private final Map<String, Integer> buildingLevels = new HashMap<String, Integer>();
    /**
     * Wood and stone delivered towards an upgrade, keyed "type_level".
     */
    private final Map<String, Integer> upgradeWoodProgress = new HashMap<String, Integer>();
    /**
     * Uses the same "type_level" keys as the wood progress map.
     */
    private final Map<String, Integer> upgradeStoneProgress = new HashMap<String, Integer>();

    public Company() {
        // The one KOGGE gives a new game 2 cargo bays of size 50 each, going by the ShipType
        // table.
        myShips.add(new Ship(ShipType.KOGGE));
    }

    /**
     * The cast truncates, so -0.5 reads as 0 and 99.99 reads as 99.
     */
    public int getMoney() { return (int) money; }
    public float getMoneyPreciseFloat() { return money; }
    public void setMoney(float money) { this.money = money; }
    public int getPremium() { return premium; }
    public void setPremium(int premium) { this.premium = premium; }
    public int getNumTreasureMaps() { return numTreasureMaps; }
    public void setNumTreasureMaps(int numTreasureMaps) { this.numTreasureMaps = numTreasureMaps; }
    public List<Ship> getMyShips() { return myShips; }
    public List<Ship> getMyMilitaryShips() { return myMilitaryShips; }
    public List<Ship> getMyPirateShips() { return myPirateShips; }
    public List<PiratesGuest> getMyPiratesGuests() { return myPiratesGuests; }
    public int getHarborLevel() { return harborLevel; }
    public void setHarborLevel(int harborLevel) { this.harborLevel = harborLevel; }
    public int getKontorLevel() { return kontorLevel; }
    public void setKontorLevel(int kontorLevel) { this.kontorLevel = kontorLevel; }
    public int getLumberjackLevel() { return lumberjackLevel; }
    public void setLumberjackLevel(int lumberjackLevel) { this.lumberjackLevel = lumberjackLevel; }
    public int getLumberjackToolsLevel() { return lumberjackToolsLevel; }
    public void setLumberjackToolsLevel(int lumberjackToolsLevel) { this.lumberjackToolsLevel = lumberjackToolsLevel; }
    public int getFarmLevel() { return farmLevel; }
    public void setFarmLevel(int farmLevel) { this.farmLevel = farmLevel; }
    public int getFarmToolsLevel() { return farmToolsLevel; }
    public void setFarmToolsLevel(int farmToolsLevel) { this.farmToolsLevel = farmToolsLevel; }
    public int getAdventurerLevel() { return adventurerLevel; }
    public void setAdventurerLevel(int adventurerLevel) { this.adventurerLevel = adventurerLevel; }
    public int getPirateEntryLevel() { return pirateEntryLevel; }
    public void setPirateEntryLevel(int pirateEntryLevel) { this.pirateEntryLevel = pirateEntryLevel; }
    /**
     * Returns the live map. A building with no entry makes get() return null, so unboxing the
     * result needs a null check.
     */
    public Map<String, Integer> getBuildingLevels() { return buildingLevels; }
    public Map<String, Integer> getUpgradeWoodProgress() { return upgradeWoodProgress; }
    public Map<String, Integer> getUpgradeStoneProgress() { return upgradeStoneProgress; }
}
