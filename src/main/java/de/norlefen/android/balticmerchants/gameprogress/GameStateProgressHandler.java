package de.norlefen.android.balticmerchants.gameprogress;

import android.content.Context;

import java.util.List;
import java.util.Random;

import de.norlefen.android.balticmerchants.datamodel.Ship;
import de.norlefen.android.balticmerchants.datamodel.ShipCargo;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.datamodel.constants.Towns;
import de.norlefen.android.balticmerchants.framework.persistence.Company;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.persistence.GameStateFlags;
import de.norlefen.android.balticmerchants.framework.persistence.Statistics;
import de.norlefen.android.balticmerchants.utils.CostsUtil;
import de.norlefen.android.balticmerchants.utils.GameBalanceUtil;
import de.norlefen.android.balticmerchants.utils.MessageHandler;
import de.norlefen.android.balticmerchants.utils.ProductionUtil;
import de.norlefen.android.balticmerchants.utils.ShipHandler;
import de.norlefen.android.balticmerchants.utils.TradeUtil;

/**
 * Advances the game by the time since its last run: idle production, repairs, trade journeys, missions and the
 * treasure hunt. The first run only notes the time.
 */
public class GameStateProgressHandler {

    /** Chance in percent that a patrol, an escort or a hunt for a trader or convoy ends in a fight. */
    private static final int FIGHT_CHANCE_PERCENT = 50;

    private static final Random RANDOM = new Random();

    public static void updateGameStateProgress(GameState state, Context context) {
        long now = System.currentTimeMillis();
        long last = state.getLastProgressUpdate();
        state.setLastProgressUpdate(now);
        Company company = state.getCompany();
        if (last > 0 && now > last) {
            float minutes = (now - last) / 60000f;
            state.getWarehouse().addAmountByProductUid(Products.WOOD,
                    ProductionUtil.getIdleProductionRateWood(state) * minutes, state, true);
            state.getWarehouse().addAmountByProductUid(Products.GRAIN,
                    ProductionUtil.getIdleProductionRateGrain(state) * minutes, state, true);
            repair(company.getMyShips(), (now - last) / 1000f);
            repair(company.getMyMilitaryShips(), (now - last) / 1000f);
            repair(company.getMyPirateShips(), (now - last) / 1000f);
        }

        for (Ship ship : company.getMyShips()) {
            if (ship.getShipStatus() == 2 && ShipHandler.isMissionEtaReached(ship)) {
                trade(state, ship);
            }
            if (ship.getShipStatus() == 3 && ShipHandler.isMissionEtaReached(ship)) {
                comeHome(state, ship, now);
            }
        }
        endMissions(company.getMyMilitaryShips());
        endMissions(company.getMyPirateShips());

        GameStateFlags flags = state.getGameStateFlags();
        if (flags.getTreasureHuntStartTime() != 0
                && now >= flags.getTreasureHuntStartTime() + GameBalanceUtil.getTreasurehuntDurationInMs()) {
            flags.setFoundTreasure(true);
        }
    }

    /**
     * Ships in repair (status 1) mend at the steady rate of a gold repair; at 100 % they wait in the harbor.
     */
    private static void repair(List<Ship> fleet, float seconds) {
        for (Ship ship : fleet) {
            if (ship.getShipStatus() != 1) {
                continue;
            }
            int repairTime = CostsUtil.getRepairTimeInSecondsCostsGold(ship);
            float damage = 100f - ship.getRepairState();
            if (repairTime <= seconds) {
                ship.setRepairState(100f);
                ship.setShipStatus(0);
            } else {
                ship.setRepairState(ship.getRepairState() + damage * seconds / repairTime);
            }
        }
    }

    /**
     * At the destination: sells the cargo and buys one bay per product of the buy order, as much as the bay
     * holds and the company's gold pays, both at the town's prices; then sails home.
     */
    private static void trade(GameState state, Ship ship) {
        Towns town = Towns.getByTownUid(ship.getDestination());
        Company company = state.getCompany();
        int earned = 0;
        for (ShipCargo bay : ship.getCargoList()) {
            if (bay.getProductUid() != 0) {
                earned += bay.getAmount() * TradeUtil.getTownPrice(bay.getProductUid(), town);
            }
            bay.setProductUid(0);
            bay.setAmount(0);
        }
        company.setMoney(company.getMoneyPreciseFloat() + earned);

        int spent = 0;
        int bayIndex = 0;
        for (String productUid : ship.getBuyOrder().split(",")) {
            if (productUid.isEmpty() || bayIndex >= ship.getCargoBays()) {
                continue;
            }
            int price = TradeUtil.getTownPrice(Integer.parseInt(productUid), town);
            int amount = Math.min(ship.getShipType().getCargoBaySize(), (int) (company.getMoneyPreciseFloat() / price));
            if (amount > 0) {
                ShipCargo bay = ship.getCargoList()[bayIndex++];
                bay.setProductUid(Integer.parseInt(productUid));
                bay.setAmount(amount);
                company.setMoney(company.getMoneyPreciseFloat() - amount * price);
                spent += amount * price;
            }
        }
        ship.setTradeEarned(earned);
        ship.setTradeSpent(spent);
        ship.setShipStatus(3);
        ship.setCalculatedDestinationETA(ship.getCalculatedDestinationETA()
                + ShipHandler.getTravelTimeInMs(ship, ship.getDestination()));
    }

    /**
     * Home with the goods on board: the miles of both legs count, the voyage wears the ship by 1 % plus 1 % per
     * 100 miles (down to 1 % at worst), and a message tells the trade.
     */
    private static void comeHome(GameState state, Ship ship, long now) {
        int distance = Towns.getByTownUid(ship.getDestination()).getDistance();
        Statistics statistics = state.getStatistics();
        statistics.setTotalMilesSailed(statistics.getTotalMilesSailed() + 2 * distance);
        ship.setRepairState(Math.max(1f, ship.getRepairState() - 1f - distance / 100f));
        ship.setShipStatus(0);
        MessageHandler.addMessage(now, state, 1001, ship.getShipType().getName(), "" + ship.getDestination(),
                "" + ship.getTradeEarned(), "" + ship.getTradeSpent());
    }

    /**
     * At their end, patrols, escorts and hunts for traders or convoys meet an enemy (5xx/15xx) by chance, else
     * they bring their reward or loot (6xx/16xx); pirate hunts and fleet hunts always fight.
     */
    private static void endMissions(List<Ship> fleet) {
        for (Ship ship : fleet) {
            int status = ship.getShipStatus();
            boolean onMission = (status >= 101 && status <= 103) || (status >= 1101 && status <= 1103);
            if (!onMission || !ShipHandler.isMissionEtaReached(ship)) {
                continue;
            }
            boolean fight = status % 10 == 3 || RANDOM.nextInt(100) < FIGHT_CHANCE_PERCENT;
            ship.setShipStatus(status + (fight ? 400 : 500));
        }
    }
}
