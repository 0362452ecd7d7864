package de.norlefen.android.balticmerchants.utils;

import java.util.Random;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.PiratesGuest;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;

/**
 * Guests of the pirate jail (10004), whose level's effect is the number of cells. A guest's ransom is paid in
 * gold, a VIP's (type 1) in diamonds.
 */
public class PiratesJailUtil {

    private static final Random RANDOM = new Random();
    private static final int[] GUEST_NAMES = {R.string.pirate_guest_merchant, R.string.pirate_guest_sailor,
            R.string.pirate_guest_monk};
    private static final int[] VIP_NAMES = {R.string.pirate_guest_vip_councillor, R.string.pirate_guest_vip_count};

    public static boolean isRoomFree(GameState state) {
        return state.getCompany().getMyPiratesGuests().size()
                < BuildingLevelProvider.getCurrentBuildingLevel(state, 10004).getEffect();
    }

    /** A guest who pays 500 to 1499 gold. */
    public static PiratesGuest generatePiratesGuest() {
        return new PiratesGuest(R.drawable.city_man_face, GUEST_NAMES[RANDOM.nextInt(GUEST_NAMES.length)],
                500 + RANDOM.nextInt(1000), 0);
    }

    /** A guest who pays 3 to 8 diamonds. */
    public static PiratesGuest generatePiratesGuestVIP() {
        return new PiratesGuest(R.drawable.city_adventurer_face, VIP_NAMES[RANDOM.nextInt(VIP_NAMES.length)],
                3 + RANDOM.nextInt(6), 1);
    }
}
