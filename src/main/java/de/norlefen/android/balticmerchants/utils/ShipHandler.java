package de.norlefen.android.balticmerchants.utils;

import android.content.Context;

import java.util.List;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.ShipCargo;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.datamodel.constants.WeaponType;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;

/**
 * The company's ships: lookup by uid (the ship's hashCode()), cargo, journeys, missions and harbor counts.
 * Cargo bays are kept filled from index 0.
 */
public class ShipHandler {

    /** A leg of a journey takes this many seconds per mile at a speed of one knot. */
    private static final int SECONDS_PER_MILE_AT_ONE_KNOT = 30;

    /**
     * The ship of any of the three fleets whose hashCode() is the uid; null if there is none.
     */
    public static Ship getShipInstanceByShipUid(GameState state, int shipUid) {
        Company company = state.getCompany();
        Ship ship = findShip(company.getMyShips(), shipUid);
        if (ship == null) {
            ship = findShip(company.getMyMilitaryShips(), shipUid);
        }
        if (ship == null) {
            ship = findShip(company.getMyPirateShips(), shipUid);
        }
        return ship;
    }

    private static Ship findShip(List<Ship> fleet, int shipUid) {
        for (Ship ship : fleet) {
            if (ship.hashCode() == shipUid) {
                return ship;
            }
        }
        return null;
    }

    public static boolean hasCargo(Ship ship) {
        for (ShipCargo bay : ship.getCargoList()) {
            if (bay.getProductUid() != 0 && bay.getAmount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The weapon in slot 1..4 (WeaponType.NONE for an empty slot); null for another slot number.
     */
    public static WeaponType getShipWeaponAtSlot(Ship ship, int slot) {
        switch (slot) {
            case 1:
                return WeaponType.getWeaponTypeByWeaponTypeUid(ship.getWeapon1());
            case 2:
                return WeaponType.getWeaponTypeByWeaponTypeUid(ship.getWeapon2());
            case 3:
                return WeaponType.getWeaponTypeByWeaponTypeUid(ship.getWeapon3());
            case 4:
                return WeaponType.getWeaponTypeByWeaponTypeUid(ship.getWeapon4());
            default:
                return null;
        }
    }

    /**
     * Moves the cargo into the kontor as far as its free room allows (whole units); what does not fit stays on
     * board, and the player is told the kontor is full.
     */
    public static void unloadShipToWarehouse(GameState state, int shipUid, Context context) {
        Ship ship = getShipInstanceByShipUid(state, shipUid);
        if (ship == null) {
            return;
        }
        float freeRoom = state.getWarehouse().getFreeRoom(state);
        boolean leftOnBoard = false;
        for (ShipCargo bay : ship.getCargoList()) {
            if (bay.getProductUid() == 0) {
                continue;
            }
            int stored = Math.max(0, Math.min(bay.getAmount(), (int) freeRoom));
            state.getWarehouse().addAmountByProductUid(Products.getByProductUid(bay.getProductUid()), stored, state, false);
            freeRoom -= stored;
            bay.setAmount(bay.getAmount() - stored);
            if (bay.getAmount() > 0) {
                leftOnBoard = true;
            } else {
                bay.setProductUid(0);
            }
        }
        compactCargo(ship);
        if (leftOnBoard) {
            DialogUtil.showGeneralToast(context, R.string.kontor_is_full);
        }
    }

    /**
     * Removes the ship from whichever fleet holds it.
     */
    public static void dismissShip(GameState state, int shipUid) {
        Ship ship = getShipInstanceByShipUid(state, shipUid);
        Company company = state.getCompany();
        company.getMyShips().remove(ship);
        company.getMyMilitaryShips().remove(ship);
        company.getMyPirateShips().remove(ship);
    }

    /**
     * True once the end of the current leg or mission has come; also for ships that are not under way.
     */
    public static boolean isMissionEtaReached(Ship ship) {
        return System.currentTimeMillis() >= ship.getCalculatedDestinationETA();
    }

    /**
     * Half the new price in gold, scaled by the repair state.
     */
    public static int getUsedShipPrice(Ship ship) {
        return (int) (ship.getShipType().getCostsMoney() / 2f * ship.getRepairState() / 100f);
    }

    /**
     * Sends the ship to the town with the buy order (",uid,uid"). A ship without cargo whose last journey carried
     * goods loads those goods again from the kontor. Remembers destination, buy order and cargo for repeating.
     * False if the ship is not waiting in the harbor.
     */
    public static boolean startJourney(GameState state, int shipUid, int townUid, String buyOrder, Context context) {
        Ship ship = getShipInstanceByShipUid(state, shipUid);
        if (ship == null || ship.getShipStatus() != 0) {
            return false;
        }
        if (!hasCargo(ship) && ship.getPrevCargo() != 0) {
            loadCargo(state, shipUid, ship.getPrevCargo(), context);
        }
        ship.setDestination(townUid);
        ship.setBuyOrder(buyOrder);
        ship.setPrevDestination(townUid);
        ship.setPrevBuyOrder(buyOrder);
        ship.setPrevCargo(ship.getCargoList().length > 0 ? ship.getCargoList()[0].getProductUid() : 0);
        ship.setShipStatus(2);
        ship.setCalculatedDestinationETA(System.currentTimeMillis() + getTravelTimeInMs(ship, townUid));
        return true;
    }

    /**
     * One leg between Luebeck and the town: distance * 30 seconds / speed in knots (Riga at 5 knots: 45 minutes).
     */
    public static long getTravelTimeInMs(Ship ship, int townUid) {
        return Towns.getByTownUid(townUid).getDistance() * SECONDS_PER_MILE_AT_ONE_KNOT * 1000L
                / ship.getShipType().getSpeed();
    }

    /**
     * Fills the first empty bay with the product from the kontor, up to the bay size and only what is in stock.
     */
    public static void loadCargo(GameState state, int shipUid, int productUid, Context context) {
        Ship ship = getShipInstanceByShipUid(state, shipUid);
        if (ship == null) {
            return;
        }
        int amount = Math.min(ship.getShipType().getCargoBaySize(),
                (int) state.getWarehouse().getAmountByProductUid(productUid));
        for (ShipCargo bay : ship.getCargoList()) {
            if (bay.getProductUid() == 0) {
                if (amount > 0) {
                    state.getWarehouse().removeAmountByProductUid(productUid, amount);
                    bay.setProductUid(productUid);
                    bay.setAmount(amount);
                }
                return;
            }
        }
    }

    public static boolean isShipDamaged(Ship ship) {
        return ship.getRepairState() < 100;
    }

    public static long getRemainingTraveltimeInSeconds(Ship ship) {
        return Math.max(0, (ship.getCalculatedDestinationETA() - System.currentTimeMillis()) / 1000);
    }

    /** Trade ships waiting in the harbor (status 0). */
    public static int getNumShipsInHarbor(GameState state) {
        return countWaiting(state.getCompany().getMyShips());
    }

    public static int getNumMilitaryShipsInHarbor(GameState state) {
        return countWaiting(state.getCompany().getMyMilitaryShips());
    }

    /** Military ships back from a mission whose fight or reward waits for the player. */
    public static int getNumMilitaryShipsActionRequired(GameState state) {
        return countActionRequired(state.getCompany().getMyMilitaryShips());
    }

    public static int getNumPirateShipsInHarbor(GameState state) {
        return countWaiting(state.getCompany().getMyPirateShips());
    }

    public static int getNumPirateShipsActionRequired(GameState state) {
        return countActionRequired(state.getCompany().getMyPirateShips());
    }

    private static int countWaiting(List<Ship> fleet) {
        int count = 0;
        for (Ship ship : fleet) {
            if (ship.getShipStatus() == 0) {
                count++;
            }
        }
        return count;
    }

    private static int countActionRequired(List<Ship> fleet) {
        int count = 0;
        for (Ship ship : fleet) {
            if (ship.getShipStatus() != 0 && ship.getShipStatus() != 1 && isMissionEtaReached(ship)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Moves the loaded bays to the front, so bay 0 holds cargo whenever the ship has any.
     */
    private static void compactCargo(Ship ship) {
        ShipCargo[] bays = ship.getCargoList();
        int next = 0;
        for (ShipCargo bay : bays) {
            if (bay.getProductUid() != 0) {
                int productUid = bay.getProductUid();
                int amount = bay.getAmount();
                bay.setProductUid(0);
                bay.setAmount(0);
                bays[next].setProductUid(productUid);
                bays[next].setAmount(amount);
                next++;
            }
        }
    }
}
