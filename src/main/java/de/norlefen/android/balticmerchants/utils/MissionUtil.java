package de.norlefen.android.balticmerchants.utils;

import de.norlefen.android.balticmerchants.R;

public class MissionUtil {

    /**
     * The mission a status belongs to: its last digit tells which (1, 2, 3), 1xxx are pirate hunts, the rest
     * military missions (start, fight and reward alike).
     */
    public static int getMissionNameResIdByShipStatus(int shipStatus) {
        boolean pirate = shipStatus > 1000;
        switch (shipStatus % 10) {
            case 1:
                return pirate ? R.string.mission_hunt_trader : R.string.mission_patrol;
            case 2:
                return pirate ? R.string.mission_hunt_convoy : R.string.mission_escort;
            case 3:
                return pirate ? R.string.mission_hunt_fleet : R.string.mission_piratehunt;
            default:
                return R.string.common_nothing;
        }
    }
}
