/*
 * Holds the upgrade table for every building type in the game and applies upgrades to the saved
 * company state. The constructor fills a map of BuildingLevel entries keyed by building type and
 * level. The static helpers read the company's current level for a type and look up the current or
 * next entry in a freshly built table. They then either record a partial wood or stone delivery or
 * complete an upgrade. Wood and stone collect over several calls in two company progress maps,
 * keyed by type and target level, while gold and premium are checked and paid all at once by a
 * later "build" call.
 */
package de.norlefen.android.balticmerchants.utils;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.BuildingLevel;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.persistence.GameState;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance carries its own full copy of the table. The static methods create a new instance
 * on every call, so the whole table is rebuilt for each lookup rather than shared.
 */
public class BuildingLevelProvider {

	/*
	 * Building types, keyed as "[type]-[level]": <br/> <pre>
	 * Harbour = 1001
	 * Kontor = 1002
	 *  
	 * LumberJack = 2001
	 * LumberJack Tools = 2002 
	 * Farm = 2011 
	 * Farm Tools = 2012 
	 *  
	 * Townhall = 8001
	 * Watchtower = 8002 
	 * </pre>
	 */
	Map<String, BuildingLevel> buildingLevels = new HashMap<String, BuildingLevel>();

	/**
	 * Registers every level of every building type. Each call passes, in order: type, level,
	 * image, wood, stone, gold and premium costs, an effect amount, then the name, effect label
	 * and description string resources. Harbour and Kontor start at level 1, so a company on level
	 * 0 of either has no current entry. The other types start at level 0.
	 */
	public BuildingLevelProvider() {

		// Harbour: the effect amount grows by two per level, from 2 at level 1 to 16 at level 8.
		// Level 1 costs nothing and is the lowest registered level, so getNextBuildingLevel from
		// level 0 yields a free upgrade.
		addBuildingLevel(1001, 1, R.drawable.btn_kontor_upgrade, 0, 0, 0, 0,
				2, R.string.building_harbor, R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 2, R.drawable.btn_kontor_upgrade, 5, 10, 400, 0,
				4, R.string.building_harbor, R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 3, R.drawable.btn_kontor_upgrade, 25, 30, 4000,
				0, 6, R.string.building_harbor, R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 4, R.drawable.btn_kontor_upgrade, 65, 50, 34000,
				0, 8, R.string.building_harbor, R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 5, R.drawable.btn_kontor_upgrade, 125, 90,
				74000, 5, 10, R.string.building_harbor,
				R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 6, R.drawable.btn_kontor_upgrade, 240, 120,
				92000, 8, 12, R.string.building_harbor,
				R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 7, R.drawable.btn_kontor_upgrade, 350, 240,
				96000, 16, 14, R.string.building_harbor,
				R.string.effect_max_ships, 0);
		addBuildingLevel(1001, 8, R.drawable.btn_kontor_upgrade, 420, 320,
				100000, 30, 16, R.string.building_harbor,
				R.string.effect_max_ships, 0);

		// Kontor
		addBuildingLevel(1002, 1, R.drawable.btn_kontor_upgrade, 0, 0, 0, 0,
				500, R.string.building_kontor, R.string.effect_max_storage, 0);
		// Kontor level 2 is the first paid step: 10 wood, 5 stone and 5000 gold, doubling the
		// effect amount from 500 to 1000.
		addBuildingLevel(1002, 2, R.drawable.btn_kontor_upgrade, 10, 5, 5000,
				0, 1000, R.string.building_kontor, R.string.effect_max_storage,
				0);
		addBuildingLevel(1002, 3, R.drawable.btn_kontor_upgrade, 40, 30, 16000,
				0, 1500, R.string.building_kontor, R.string.effect_max_storage,
				0);
		addBuildingLevel(1002, 4, R.drawable.btn_kontor_upgrade, 120, 60,
				27000, 5, 2500, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		addBuildingLevel(1002, 5, R.drawable.btn_kontor_upgrade, 160, 120,
				45000, 10, 4000, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		addBuildingLevel(1002, 6, R.drawable.btn_kontor_upgrade, 220, 300,
				125000, 20, 6500, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		addBuildingLevel(1002, 7, R.drawable.btn_kontor_upgrade, 400, 500,
				240000, 30, 15000, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		addBuildingLevel(1002, 8, R.drawable.btn_kontor_upgrade, 680, 720,
				680000, 50, 30000, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		addBuildingLevel(1002, 9, R.drawable.btn_kontor_upgrade, 1200, 800,
				750000, 75, 50000, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		addBuildingLevel(1002, 10, R.drawable.btn_kontor_upgrade, 3200, 1200,
				2200000, 100, 70000, R.string.building_kontor,
				R.string.effect_max_storage, 0);
		
		// LumberJack
		addBuildingLevel(2001, 0, R.drawable.btn_kontor_upgrade, 0, 0, 1, 0, 0,
				R.string.workshop_lumberjack, R.string.workshop_lumberjack, 0);
		// Lumberjack level 1 costs only 5 gold and no wood or stone, so the first upgrade from
		// level 0 can be built without any delivery.
		addBuildingLevel(2001, 1, R.drawable.btn_kontor_upgrade, 0, 0, 5, 0, 30,
				R.string.workshop_lumberjack, R.string.workshop_lumberjack, 0);
		addBuildingLevel(2001, 2, R.drawable.btn_kontor_upgrade, 5, 0, 875, 0,
				40, R.string.workshop_lumberjack, R.string.workshop_lumberjack,
				0);
		addBuildingLevel(2001, 3, R.drawable.btn_kontor_upgrade, 15, 5, 5550,
				0, 60, R.string.workshop_lumberjack,
				R.string.workshop_lumberjack, 0);
		addBuildingLevel(2001, 4, R.drawable.btn_kontor_upgrade, 25, 10, 8000,
				5, 80, R.string.workshop_lumberjack,
				R.string.workshop_lumberjack, 0);
		addBuildingLevel(2001, 5, R.drawable.btn_kontor_upgrade, 50, 30, 10250,
				20, 100, R.string.workshop_lumberjack,
				R.string.workshop_lumberjack, 0);
		addBuildingLevel(2001, 6, R.drawable.btn_kontor_upgrade, 75, 60, 15500,
				30, 130, R.string.workshop_lumberjack,
				R.string.workshop_lumberjack, 0);
		addBuildingLevel(2001, 7, R.drawable.btn_kontor_upgrade, 100, 90,
				21250, 40, 160, R.string.workshop_lumberjack,
				R.string.workshop_lumberjack, 0);
		addBuildingLevel(2001, 8, R.drawable.btn_kontor_upgrade, 125, 100,
				25000, 50, 200, R.string.workshop_lumberjack,
				R.string.workshop_lumberjack, 0);

		// Lumberjack tools
		addBuildingLevel(2002, 0, R.drawable.btn_kontor_upgrade, 0, 0, 1, 0, 8,
				R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0); 
		// Tool levels raise the effect amount much faster than the workshop levels, from 14 at
		// level 1 to 1155 at level 7.
		addBuildingLevel(2002, 1, R.drawable.btn_kontor_upgrade, 0, 0, 200, 0,
				14, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);
		addBuildingLevel(2002, 2, R.drawable.btn_kontor_upgrade, 5, 0, 950, 0,
				51, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);
		addBuildingLevel(2002, 3, R.drawable.btn_kontor_upgrade, 15, 10, 4500,
				0, 119, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);
		addBuildingLevel(2002, 4, R.drawable.btn_kontor_upgrade, 25, 30,
				25000, 5, 235, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);
		addBuildingLevel(2002, 5, R.drawable.btn_kontor_upgrade, 50, 60,
				35000, 10, 467, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);
		addBuildingLevel(2002, 6, R.drawable.btn_kontor_upgrade, 75, 90,
				45000, 30, 805, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);
		addBuildingLevel(2002, 7, R.drawable.btn_kontor_upgrade, 100, 100,
				55000, 50, 1155, R.string.lumberjack_upgrade_tools,
				R.string.lumberjack_harvest_wood, 0);

		// Farm
		addBuildingLevel(2011, 0, R.drawable.btn_kontor_upgrade, 0, 0, 1, 0, 0,
				R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 1, R.drawable.btn_kontor_upgrade, 0, 0, 5, 0, 30,
				R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 2, R.drawable.btn_kontor_upgrade, 5, 0, 1275, 0,
				40, R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 3, R.drawable.btn_kontor_upgrade, 15, 5, 5550,
				0, 60, R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 4, R.drawable.btn_kontor_upgrade, 25, 10, 8000,
				10, 80, R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 5, R.drawable.btn_kontor_upgrade, 50, 30, 10250,
				20, 100, R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 6, R.drawable.btn_kontor_upgrade, 75, 60, 15500,
				30, 130, R.string.workshop_farm, R.string.workshop_farm, 0);
		addBuildingLevel(2011, 7, R.drawable.btn_kontor_upgrade, 100, 90,
				21250, 40, 160, R.string.workshop_farm, R.string.workshop_farm,
				0);
		addBuildingLevel(2011, 8, R.drawable.btn_kontor_upgrade, 125, 100,
				25000, 50, 200, R.string.workshop_farm, R.string.workshop_farm,
				0);

		// Farm tools
		addBuildingLevel(2012, 0, R.drawable.btn_kontor_upgrade, 0, 0, 1, 0, 0,
				R.string.farm_upgrade_tools, R.string.farm_harvest, 0); 
		addBuildingLevel(2012, 1, R.drawable.btn_kontor_upgrade, 0, 0, 500, 0,
				8, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		// Farm tools levels 1 and 2 cost gold only; wood is first charged at level 3.
		addBuildingLevel(2012, 2, R.drawable.btn_kontor_upgrade, 0, 0, 2400, 0,
				17, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		addBuildingLevel(2012, 3, R.drawable.btn_kontor_upgrade, 5, 0, 7950, 0,
				33, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		addBuildingLevel(2012, 4, R.drawable.btn_kontor_upgrade, 15, 10, 12200,
				5, 64, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		addBuildingLevel(2012, 5, R.drawable.btn_kontor_upgrade, 25, 30, 27400,
				5, 115, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		addBuildingLevel(2012, 6, R.drawable.btn_kontor_upgrade, 50, 60, 45000,
				15, 184, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		addBuildingLevel(2012, 7, R.drawable.btn_kontor_upgrade, 75, 90, 65000,
				30, 311, R.string.farm_upgrade_tools, R.string.farm_harvest, 0);
		addBuildingLevel(2012, 8, R.drawable.btn_kontor_upgrade, 100, 100,
				115000, 50, 475, R.string.farm_upgrade_tools,
				R.string.farm_harvest, 0);
		
		// Adventurer
		addBuildingLevel(7001, 0, R.drawable.btn_kontor_upgrade, 0,  0, 1, 0,  0, R.string.adventurer, R.string.adventurer_start, 0);
		// All Adventurer levels cost gold only, and each level has its own effect label resource,
		// so each step shows a different label.
		addBuildingLevel(7001, 1, R.drawable.btn_kontor_upgrade, 0,  0, 2500, 0,  0, R.string.adventurer, R.string.adventurer_ship, 0);
		addBuildingLevel(7001, 2, R.drawable.btn_kontor_upgrade, 0,  0, 2000, 0,  0, R.string.adventurer, R.string.adventurer_shiprepair, 0);
		addBuildingLevel(7001, 3, R.drawable.btn_kontor_upgrade, 0,  0, 1500, 0,  8, R.string.adventurer, R.string.adventurer_sword, 0);
		addBuildingLevel(7001, 4, R.drawable.btn_kontor_upgrade, 0,  0, 3000, 0,  8, R.string.adventurer, R.string.adventurer_crew, 0);
		addBuildingLevel(7001, 5, R.drawable.btn_kontor_upgrade, 0,  0, 5000, 0,  0, R.string.adventurer, R.string.adventurer_compass, 0);
		addBuildingLevel(7001, 6, R.drawable.btn_kontor_upgrade, 0,  0, 2500, 0,  0, R.string.adventurer, R.string.adventurer_tools, 0);

		
		// BUILDINGS
		// Townhall
		addBuildingLevel(8001, 0, R.drawable.building_townhall_0, 0,  0, 1, 0,  0, R.string.townhall, R.string.townhall_effect1, R.string.townhall_effect1);
		// Level 0 of the Townhall and the Watchtower uses a separate image, and every later level
		// shares the level-1 image.
		addBuildingLevel(8001, 1, R.drawable.building_townhall_1, 1400,  420, 6500, 0,  0, R.string.townhall, R.string.townhall_effect1, R.string.townhall_effect1);
		addBuildingLevel(8001, 2, R.drawable.building_townhall_1, 4600,  1200, 12000, 0,  0, R.string.townhall, R.string.townhall_effect1, R.string.townhall_effect1);
		addBuildingLevel(8001, 3, R.drawable.building_townhall_1, 24000,  4000, 24000, 0,  0, R.string.townhall, R.string.townhall_effect1, R.string.townhall_effect1);
		addBuildingLevel(8001, 4, R.drawable.building_townhall_1, 40000,  8000, 62000, 10,  0, R.string.townhall, R.string.townhall_effect1, R.string.townhall_effect1);
		addBuildingLevel(8001, 5, R.drawable.building_townhall_1, 80000,  14000, 150000, 20,  0, R.string.townhall, R.string.townhall_effect1, R.string.townhall_effect1);
		// Unlike the other townhall rows, the top level passes 0 as its description resource.
		addBuildingLevel(8001, 6, R.drawable.building_townhall_1, 120000,  35000, 320000, 30,  0, R.string.townhall, R.string.townhall_effect1, 0);

		// Watchtower
		addBuildingLevel(8002, 0, R.drawable.building_wachturm_0, 0,  0, 1, 0,  0, R.string.building_watchtower, R.string.watchtower_effect1, R.string.watchtower_effect1);
		// The Watchtower effect amount doubles per level: 5, 10, then 20.
		addBuildingLevel(8002, 1, R.drawable.building_wachturm_1, 500,  240, 8500, 0,  5, R.string.building_watchtower, R.string.watchtower_effect1, R.string.watchtower_effect1);
		addBuildingLevel(8002, 2, R.drawable.building_wachturm_1, 4800,  1200, 16000, 10,  10, R.string.building_watchtower, R.string.watchtower_effect1, R.string.watchtower_effect1);
		addBuildingLevel(8002, 3, R.drawable.building_wachturm_1, 18000,  9000, 85000, 20,  20, R.string.building_watchtower, R.string.watchtower_effect1, R.string.watchtower_effect1);

		// Military Harbour
		addBuildingLevel(9001, 0, R.drawable.town2_fleet_with_ship, 1,  1,  1, 0, 0, R.string.military_harbor, R.string.effect_max_ships, R.string.harbor_fleet_effect);
		// Military harbour level 1 uses a different description resource from its other levels.
		// Its level 0, like the level-0 rows of the pirate harbour, home, jail and tower, costs 1
		// of each resource instead of 0.
		addBuildingLevel(9001, 1, R.drawable.town2_fleet_with_ship, 120,  60, 8000, 0, 1, R.string.military_harbor, R.string.effect_max_ships, R.string.dialog_messages_no_fleet);
		addBuildingLevel(9001, 2, R.drawable.town2_fleet_with_ship, 620,  220, 24000, 0, 2, R.string.military_harbor, R.string.effect_max_ships, R.string.harbor_fleet_effect);
		addBuildingLevel(9001, 3, R.drawable.town2_fleet_with_ship, 1660,  380, 64000, 5, 3, R.string.military_harbor, R.string.effect_max_ships, R.string.harbor_fleet_effect);
		addBuildingLevel(9001, 4, R.drawable.town2_fleet_with_ship, 3400,  600, 128000, 15, 4, R.string.military_harbor, R.string.effect_max_ships, R.string.harbor_fleet_effect);
		addBuildingLevel(9001, 5, R.drawable.town2_fleet_with_ship, 6800,  1200, 232000, 25, 5, R.string.military_harbor, R.string.effect_max_ships, R.string.harbor_fleet_effect);
		addBuildingLevel(9001, 6, R.drawable.town2_fleet_with_ship, 12400,  4200, 482000, 35, 6, R.string.military_harbor, R.string.effect_max_ships, R.string.harbor_fleet_effect);
		
		// Pirate Society
		addBuildingLevel(10000, 0, R.drawable.town2_hideout, 0, 0, 1, 0, 0, R.string.pirate_piratesociety, R.string.pirate_piratesociety_0, 0);
		// Pirate Society levels cost gold only and are tracked in a dedicated company field rather
		// than the generic map.
		addBuildingLevel(10000, 1, R.drawable.town2_hideout, 0, 0, 1500, 0, 0, R.string.pirate_piratesociety, R.string.pirate_piratesociety_1, 0);
		addBuildingLevel(10000, 2, R.drawable.town2_hideout, 0, 0, 2500, 0, 0, R.string.pirate_piratesociety, R.string.pirate_piratesociety_2, 0);
		addBuildingLevel(10000, 3, R.drawable.town2_hideout, 0, 0, 4500, 0, 0, R.string.pirate_piratesociety, R.string.pirate_piratesociety_3, 0);
		addBuildingLevel(10000, 4, R.drawable.town2_hideout, 0, 0, 8500, 0, 0, R.string.pirate_piratesociety, R.string.pirate_piratesociety_4, 0);
		addBuildingLevel(10000, 5, R.drawable.town2_hideout, 0, 0, 12500, 0, 0, R.string.pirate_piratesociety, R.string.pirate_piratesociety_5, 0);
		
		// Pirate Harbor
		addBuildingLevel(10001, 0, R.drawable.building_pirate_harbour_not_built, 1,  1,  1, 0, 0, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);
		// The pirate harbour switches from its level-0 image to a shared ship image from level 1
		// onward.
		addBuildingLevel(10001, 1, R.drawable.building_pirate_harbour_ship, 50,  30,  1800, 0, 1, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);
		addBuildingLevel(10001, 2, R.drawable.building_pirate_harbour_ship, 150,  80,  4200, 0, 2, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);
		addBuildingLevel(10001, 3, R.drawable.building_pirate_harbour_ship, 250,  160,  14300, 15, 3, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);
		addBuildingLevel(10001, 4, R.drawable.building_pirate_harbour_ship, 450,  240,  38500, 25, 4, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);
		addBuildingLevel(10001, 5, R.drawable.building_pirate_harbour_ship, 850,  480,  92600, 40, 5, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);
		addBuildingLevel(10001, 6, R.drawable.building_pirate_harbour_ship, 1250,  640,  250000, 70, 6, R.string.pirate_harbor, R.string.effect_max_ships, R.string.pirate_harbor_upgrade);

		// Pirate Home
		addBuildingLevel(10002, 0, R.drawable.building_pirate_shelter_lvl0, 1,  1,  1, 0, 0, R.string.pirate_home, R.string.effect_max_ships, R.string.pirate_shelter_upgrade);
		addBuildingLevel(10002, 1, R.drawable.building_pirate_shelter_lvl1, 50,  20,  4000, 0, 0, R.string.pirate_home, R.string.effect_max_ships, R.string.pirate_shelter_upgrade);
		addBuildingLevel(10002, 2, R.drawable.building_pirate_shelter_lvl2, 250,  340,  22300, 30, 0, R.string.pirate_home, R.string.effect_max_ships, R.string.pirate_shelter_upgrade);
		addBuildingLevel(10002, 3, R.drawable.building_pirate_shelter_lvl2, 450,  820,  41500, 60, 0, R.string.pirate_home, R.string.effect_max_ships, R.string.pirate_shelter_upgrade);
		
		// Pirate Jail
		addBuildingLevel(10004, 0, R.drawable.item_kerker_empty,  1,  1,  1, 0, 0, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		// Jail rows are registered before the tower's even though the tower's type number is
		// lower. The order does not matter because entries are looked up by key.
		addBuildingLevel(10004, 1, R.drawable.item_kerker_empty,  50,  5,  2500, 0, 1, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 2, R.drawable.item_kerker_empty,  60,  10,  3500, 0, 2, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 3, R.drawable.item_kerker_empty,  70,  15,  4500, 7, 3, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 4, R.drawable.item_kerker_empty,  80,  30,  6500, 15, 4, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 5, R.drawable.item_kerker_empty,  90,  35,  7500, 15, 5, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 6, R.drawable.item_kerker_empty,  100,  40,  8500, 15, 6, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 7, R.drawable.item_kerker_empty,  120,  60,  12500, 25, 7, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 8, R.drawable.item_kerker_empty,  140,  65,  14500, 25, 8, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		addBuildingLevel(10004, 9, R.drawable.item_kerker_empty,  150,  70,  16500, 25, 9, R.string.pirate_jail, R.string.effect_max_ships, R.string.pirate_jail_uprade);
		
		// Pirate Tower
		addBuildingLevel(10003, 0, R.drawable.building_ausguck_lvl0,  1,  1,  1, 0, 0, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		// The tower's effect amount rises from 3 to 30 across levels 1 to 8, and its image changes
		// every two levels.
		addBuildingLevel(10003, 1, R.drawable.building_ausguck_lvl1,  20,  10,  12000, 0, 3, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 2, R.drawable.building_ausguck_lvl1,  45,  25,  22000, 0, 6, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 3, R.drawable.building_ausguck_lvl2,  120,  80,  68000, 0, 9, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 4, R.drawable.building_ausguck_lvl2,  160,  140,  124000, 10, 12, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 5, R.drawable.building_ausguck_lvl3,  280,  220,  240000, 20, 15, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 6, R.drawable.building_ausguck_lvl3,  480,  380,  380000, 35, 20, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 7, R.drawable.building_ausguck_lvl4,  880,  840,  820000, 50, 25, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
		addBuildingLevel(10003, 8, R.drawable.building_ausguck_lvl4,  1280,  1400,  1260000, 65, 30, R.string.pirate_tower, R.string.pirate_tower, R.string.pirate_tower_uprade);
	}
	
	/**
	 * Builds one entry and stores it under the key "type-level", so type 2002 at level 3 becomes
	 * "2002-3". A later call with the same pair replaces the earlier entry, because HashMap.put
	 * overwrites.
	 */
	private void addBuildingLevel(int buildingType, int buildingLevel,
			int imgResId, int costsWood, int costsStone, int costsGold,
			int costsPremium, int effect, int buildingNameResId,
			int effectName, int buildingDescription) {
		String identifier = buildingType + "-" + buildingLevel;
		BuildingLevel bl = new BuildingLevel();
		bl.setBuildingType(buildingType);
		bl.setBuildingLevel(buildingLevel);
		bl.setImgResId(imgResId);
		bl.setCostsWood(costsWood);
		bl.setCostsStone(costsStone);
		bl.setCostsGold(costsGold);
		bl.setCostsPremium(costsPremium);
		bl.setEffect(effect);
		bl.setBuildingNameResId(buildingNameResId);
		bl.setEffectName(effectName);
		bl.setBuildingDescription(buildingDescription);
		buildingLevels.put(identifier, bl);
	}

	/**
	 * Returns null when the pair was never registered, for example any level above a type's
	 * highest one, or level 0 for Harbour and Kontor.
	 */
	public BuildingLevel getBuildingLevel(int buildingId, int level) {
		String identifier = buildingId + "-" + level;
		return buildingLevels.get(identifier);
	}
	
	/**
	 * Reads how far the company has upgraded a type. Harbour, Kontor, lumberjack, farm, both tool
	 * types, Adventurer and Pirate Society have dedicated company fields. Every other type,
	 * including the explicit cases 8001, 8002 and 9001, is read from the generic building-level
	 * map, keyed by the type number as a string, where a missing key counts as level 0. This split
	 * must match the one in handleBuildingUpgradeWithResources, or an upgrade would be stored
	 * where it is never read back.
	 */
	private static int getCurrentLevel(GameState state, int buildingType) {
		
		int currentLevel = 0;
		switch (buildingType) {
		case 1001:
			currentLevel = state.getCompany().getHarborLevel();
			break;
		case 1002:
			currentLevel = state.getCompany().getKontorLevel();
			break;
		case 2001:
			currentLevel = state.getCompany().getLumberjackLevel();
			break;
		case 2002:
			currentLevel = state.getCompany().getLumberjackToolsLevel();
			break;
		case 2011:
			currentLevel = state.getCompany().getFarmLevel();
			break;
		case 2012:
			currentLevel = state.getCompany().getFarmToolsLevel();
			break;
		case 7001:
			currentLevel = state.getCompany().getAdventurerLevel();
			break;
		case 8001:
		case 8002:
		case 9001:	
			// A company that never built the military harbour has no "9001" key, so its level is 0
			// and its next upgrade is level 1 at 120 wood, 60 stone and 8000 gold.
			Integer level = state.getCompany().getBuildingLevels().get(""+buildingType);
			currentLevel = level != null?level:0;
			break;
		case 10000:
			currentLevel = state.getCompany().getPirateEntryLevel();
			break;
		default:
			// all other buildings are stored in the generic building level map
			Integer val = state.getCompany().getBuildingLevels().get(""+buildingType);
			currentLevel = val!=null?val:0;
			break;
		}
		return currentLevel;
	}
	
	/**
	 * Never returns null. When no entry exists for the current level, a new empty BuildingLevel is
	 * returned instead, so callers get whatever a fresh BuildingLevel holds rather than table
	 * values.
	 */
	public static BuildingLevel getCurrentBuildingLevel(GameState state,
			int buildingType) {
		int currentLevel = getCurrentLevel(state, buildingType);
		// The entire table is built for this single lookup.
		BuildingLevel buildingLevel = new BuildingLevelProvider()
				.getBuildingLevel(buildingType, currentLevel);
		if (buildingLevel == null) {
			buildingLevel = new BuildingLevel();
		}
		return buildingLevel;
	}

	/**
	 * Gives the raw level number without building or consulting the table.
	 */
	public static int getCurrentBuildingLevelInt(GameState state,
			int buildingType) {
		return getCurrentLevel(state, buildingType);
	}

	/**
	 * Returns null once the current level is the highest registered for the type.
	 * handleBuildingUpgradeWithResources treats that as "no upgrade left" and returns false.
	 */
	public static BuildingLevel getNextBuildingLevel(GameState state,
			int buildingType) {
		int currentLevel = getCurrentLevel(state, buildingType);
		// Asks for the level one above the stored one, so levels are never skipped, but a missing
		// intermediate row would also end the chain here.
		int nextLevel = currentLevel+1;
		return new BuildingLevelProvider()
				.getBuildingLevel(buildingType, nextLevel);
	}

	/**
	 * Runs one step of an upgrade dialog. With method "build" it finishes the upgrade if every
	 * cost is met and returns true. With "deliverwood" or "deliverstone" it moves one portion of
	 * that resource from the warehouse into the upgrade's progress and refreshes the dialog. Any
	 * other method value goes through the delivery branch starting with nothing to deliver. Every
	 * path except a successful build returns false.
	 */
	public static boolean handleBuildingUpgradeWithResources(Application app,
			GameState gamestate, int buildingType, String method, AlertDialog textEntryDialog,
			View.OnClickListener handler, Activity currentActivity, int dialogId) {

		// Upgrade to the next level
		BuildingLevel bl = getNextBuildingLevel(gamestate, buildingType);

		// No next level means the type is already at its top registered level, so nothing is
		// touched.
		if (bl == null) {
			return false;
		}

		// Get how much wood and stone is already in the progress map
		String identifier = buildingType + "_" + bl.getBuildingLevel();
		// Progress keys use an underscore, "type_level", unlike the table's "type-level" keys; a
		// Kontor going to level 3 stores its progress under "1002_3". Because the key includes the
		// target level, progress cannot carry over into the following upgrade.
		Integer woodProgressValue = gamestate.getCompany()
				.getUpgradeWoodProgress().get(identifier);
		Integer stoneProgressValue = gamestate.getCompany()
				.getUpgradeStoneProgress().get(identifier);
		// A missing progress entry means nothing has been delivered yet for this target level.
		woodProgressValue = woodProgressValue != null ? woodProgressValue : 0;
		stoneProgressValue = stoneProgressValue != null ? stoneProgressValue : 0;

		int woodCosts = bl.getCostsWood();
		int stoneCosts = bl.getCostsStone();

		// Building compares delivered amounts, not warehouse stock, with the costs; wood and stone
		// in the warehouse count only after they have been delivered.
		if ("build".equals(method)) {
			// When wood and stone costs are 0, as on the Adventurer and Pirate Society rows, these
			// checks pass even with no progress entries, so only the coins decide.
			boolean hasEnoughWood = woodProgressValue >= bl.getCostsWood();
			boolean hasEnoughStone = stoneProgressValue >= bl.getCostsStone();
			// Gold and premium are not delivered in steps; they are checked here and charged in
			// one payment below.
			boolean hasCoins = CostsUtil.canAfford(gamestate,
					bl.getCostsGold(), bl.getCostsPremium());

			// All three conditions must hold. Otherwise nothing changes and false is returned,
			// leaving the delivered resources in the progress maps for a later attempt.
			if (hasEnoughWood && hasEnoughStone && hasCoins) {
				// Everything is in place -> Build it!
				gamestate.getCompany().getUpgradeWoodProgress()
						.remove(identifier);
				// Both progress entries for this target level are removed before the level rises,
				// so no stale entries remain after the upgrade.
				gamestate.getCompany().getUpgradeStoneProgress()
						.remove(identifier);

				// pay coins
				CostsUtil.payAmount(gamestate, bl.getCostsGold(),
						bl.getCostsPremium(), true, app.getApplicationContext());

				// unlock / increase building level
				if(buildingType == 1002) {
					// Kontor adds one to the stored level. Since bl is the entry for the current
					// level plus one, this gives the same result as setting bl's level, as the
					// other branches do.
					gamestate.getCompany().setKontorLevel(gamestate.getCompany().getKontorLevel() + 1);
				} else if(buildingType == 1001) {
					gamestate.getCompany().setHarborLevel(bl.getBuildingLevel());
				} else if(buildingType == 2001) {
					gamestate.getCompany().setLumberjackLevel(bl.getBuildingLevel());
				} else if(buildingType == 2002) {
					gamestate.getCompany().setLumberjackToolsLevel(bl.getBuildingLevel());
				} else if(buildingType == 2011) {
					gamestate.getCompany().setFarmLevel(bl.getBuildingLevel());
				} else if(buildingType == 2012) {
					gamestate.getCompany().setFarmToolsLevel(bl.getBuildingLevel());
				} else if(buildingType == 7001) {
					gamestate.getCompany().setAdventurerLevel(bl.getBuildingLevel());
				} else if(buildingType == 10000) {
					gamestate.getCompany().setPirateEntryLevel(bl.getBuildingLevel());
				} else {
					// Every type without a dedicated field, including 8001, 8002, 9001 and the
					// pirate buildings other than 10000, is stored in the generic map under its
					// type number as a string, matching where getCurrentLevel reads it.
					gamestate.getCompany().getBuildingLevels().put(""+bl.getBuildingType(), bl.getBuildingLevel());
				}

				// Play Sound
				SoundManager.getInstance(app).playSound(R.raw.shipyard);

				// Close Dialog
				if (textEntryDialog != null) {
					// A null dialog does not block the upgrade; only the dismissal is skipped.
					textEntryDialog.dismiss();
				}
				return true;
			} else {
				return false;
			}
		} else {

			// try to add the partial
			int woodPartial = 0;
			int stonePartial = 0;

			// deliver partial
			if ("deliverwood".equals(method)) {
				// CostsUtil picks the portion from the total cost and the amount already
				// delivered. The portion is then cut twice: first to what the upgrade still needs,
				// then to the warehouse stock.
				woodPartial = CostsUtil.getCostsBtnFactor(
						bl.getCostsWood(), woodProgressValue);
			} else if ("deliverstone".equals(method)) {
				stonePartial = CostsUtil.getCostsBtnFactor(
						bl.getCostsStone(), stoneProgressValue);
			}

			// check limits / free room <-> whats already there
			if ((woodProgressValue + woodPartial) > woodCosts) {
				// Example for Kontor level 3, which needs 40 wood: with 30 delivered and a portion
				// of 25, the sum of 55 exceeds 40, so the portion is cut to 10. If the warehouse
				// then holds only 6 wood, the check below cuts it to 6 and progress becomes 36.
				woodPartial = woodCosts - woodProgressValue;
			}
			if ((stoneProgressValue + stonePartial) > stoneCosts) {
				stonePartial = stoneCosts - stoneProgressValue;
			}

			// check the warehouse to see if the resources are available
			if (woodPartial > gamestate.getWarehouse().getWood()) {
				// The stock is cast to int to match the portion's type before it becomes the new
				// limit.
				woodPartial = (int) gamestate.getWarehouse().getWood();
			}
			if (stonePartial > gamestate.getWarehouse().getStone()) {
				stonePartial = (int) gamestate.getWarehouse().getStone();
			}

			// When both portions are zero, for example with an empty warehouse or a resource
			// already fully delivered, nothing is removed or recorded, and the sound and the
			// dialog refresh are skipped.
			if (woodPartial > 0 || stonePartial > 0) {
				// remove stuff from storage and put it in game state
				gamestate.getWarehouse().removeAmountByProductUid(
						Products.WOOD.uid, woodPartial);
				// Both products are removed and both progress maps written even though one portion
				// is zero. The other resource keeps its value, and a 0 entry is created if none
				// existed.
				gamestate.getWarehouse().removeAmountByProductUid(
						Products.STONE.uid, stonePartial);
				// Progress is written only after the warehouse removal, so the delivered amount
				// and the reduced stock come from the same clamped portion.
				gamestate.getCompany().getUpgradeWoodProgress()
						.put(identifier, woodProgressValue + woodPartial);
				gamestate.getCompany().getUpgradeStoneProgress()
						.put(identifier, stoneProgressValue + stonePartial);

				// play sound
				SoundManager.getInstance(app).playSound(R.raw.sell);

				// update progress bars etc
				DialogUtil._updateResourceProgressUpgradeDialog(currentActivity,
						textEntryDialog.findViewById(
								android.R.id.content).getRootView(), handler,
						gamestate, buildingType, "buildprogress", dialogId);
			}

		}
		// A delivery never completes an upgrade; the caller must still issue a separate "build"
		// call, so this path returns false.
		return false;
	}


}
