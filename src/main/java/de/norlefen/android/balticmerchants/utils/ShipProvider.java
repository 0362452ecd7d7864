package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.constants.ShipType;

public class ShipProvider {

    /**
     * A new ship of the type with that uid: whole, unarmed, empty.
     */
    public static Ship getShipInstanceByShipUid(int shipTypeUid) {
        return new Ship(ShipType.getByShipTypeUid(shipTypeUid));
    }
}
