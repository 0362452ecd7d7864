/*
 * Ship holds the changing state of one ship: its fixed type, a status code, repair state,
 * hitpoints, four weapon values, cargo bays and the fields of the running and previous journey.
 * The constructor sizes the cargo bays from the type and puts an empty ShipCargo in each, and
 * hitpoints start at the type's value. clone gives a copy whose bays are new objects, while every
 * other field is copied as it stands. The class is Serializable because Company keeps its ships in
 * the saved game.
 */
package de.norlefen.android.balticmerchants.datamodel;

import java.io.Serializable;

import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;

/**
 * A ship of the company. Its hashCode() serves as its uid in intents and tags.
 * <pre>
 * Status: 0 in harbor, 1 in repair, 2 sailing to the destination, 3 sailing home,
 * 101/102/103 military missions, 501-503 their fights, 601-603 their rewards,
 * 1101/1102/1103 pirate hunts, 1501-1503 their fights, 1601-1603 their loot.
 * </pre>
 */
public class Ship implements Serializable, Cloneable {

    /**
     * Final and shared with every clone, which is harmless because it refers to an enum constant.
     */
    private final ShipType shiptType;
    private int shipStatus = 0;
    /**
     * A new ship starts at 100f repair and at its type's full hitpoints (set in the constructor).
     */
    private float repairState = 100f;
    private int hitpoints;
    private int weapon1;
    private int weapon2;
    private int weapon3;
    private int weapon4;
    /**
     * The length is fixed in the constructor from the type's bay count and never changes. Military
     * and pirate types have 0 bays in the ShipType table, so their array is empty and getCargoBays
     * returns 0.
     */
    private ShipCargo[] cargoList;
    private int destination;
    private String buyOrder = "";
    private int prevDestination;
    private int prevCargo;
    private String prevBuyOrder = "";
    private long calculatedDestinationETA;
    /**
     * Gold earned by selling and spent buying at the destination of the running journey, told in the message
     * when the ship is home.
     */
    private int tradeEarned;
    private int tradeSpent;

    public Ship(ShipType shiptType) {
        this.shiptType = shiptType;
        this.hitpoints = shiptType.getHitpoints();
        // For KOGGE this makes 2 bays; for WAR_KOGGE it makes 0, so the loop below does nothing.
        cargoList = new ShipCargo[shiptType.getCargobays()];
        for (int i = 0; i < cargoList.length; i++) {
            cargoList[i] = new ShipCargo();
        }
    }

    public ShipType getShipType() { return shiptType; }
    public int getShipStatus() { return shipStatus; }
    public void setShipStatus(int shipStatus) { this.shipStatus = shipStatus; }
    public float getRepairState() { return repairState; }
    public void setRepairState(float repairState) { this.repairState = repairState; }
    public int getHitpoints() { return hitpoints; }
    public void setHitpoints(int hitpoints) { this.hitpoints = hitpoints; }
    public int getWeapon1() { return weapon1; }
    public void setWeapon1(int weapon1) { this.weapon1 = weapon1; }
    public int getWeapon2() { return weapon2; }
    public void setWeapon2(int weapon2) { this.weapon2 = weapon2; }
    public int getWeapon3() { return weapon3; }
    public void setWeapon3(int weapon3) { this.weapon3 = weapon3; }
    public int getWeapon4() { return weapon4; }
    public void setWeapon4(int weapon4) { this.weapon4 = weapon4; }
    /**
     * Returns the live array, so changing a bay through it changes this ship; use clone() for a
     * copy that can be read or changed apart from it.
     */
    public ShipCargo[] getCargoList() { return cargoList; }
    public int getCargoBays() { return cargoList.length; }
    public int getDestination() { return destination; }
    public void setDestination(int destination) { this.destination = destination; }
    public String getBuyOrder() { return buyOrder; }
    public void setBuyOrder(String buyOrder) { this.buyOrder = buyOrder; }
    public int getPrevDestination() { return prevDestination; }
    public void setPrevDestination(int prevDestination) { this.prevDestination = prevDestination; }
    public int getPrevCargo() { return prevCargo; }
    public void setPrevCargo(int prevCargo) { this.prevCargo = prevCargo; }
    public String getPrevBuyOrder() { return prevBuyOrder; }
    public void setPrevBuyOrder(String prevBuyOrder) { this.prevBuyOrder = prevBuyOrder; }
    public long getCalculatedDestinationETA() { return calculatedDestinationETA; }
    public void setCalculatedDestinationETA(long calculatedDestinationETA) { this.calculatedDestinationETA = calculatedDestinationETA; }
    public int getTradeEarned() { return tradeEarned; }
    public void setTradeEarned(int tradeEarned) { this.tradeEarned = tradeEarned; }
    public int getTradeSpent() { return tradeSpent; }
    public void setTradeSpent(int tradeSpent) { this.tradeSpent = tradeSpent; }

    /**
     * A copy with its own cargo bays, so reading it never touches the game state.
     */
    @Override
    public Ship clone() {
        try {
            // super.clone() copies every field, so the copy's cargoList would still point at this
            // ship's array; it is replaced on the next line for that reason.
            Ship copy = (Ship) super.clone();
            copy.cargoList = new ShipCargo[cargoList.length];
            for (int i = 0; i < cargoList.length; i++) {
                // Each bay is rebuilt from its productUid and amount, so changing a bay of the
                // copy never reaches the original.
                copy.cargoList[i] = new ShipCargo();
                copy.cargoList[i].setProductUid(cargoList[i].getProductUid());
                copy.cargoList[i].setAmount(cargoList[i].getAmount());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because Ship implements Cloneable; the AssertionError only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
    }
}
