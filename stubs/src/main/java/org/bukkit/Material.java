// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

public enum Material
{
	AIR, STONE, COBBLESTONE, DIRT, SAND, GLASS, LOG, COAL, STICK, IRON_ORE, IRON_INGOT, GOLD_ORE, GOLD_INGOT,
	WOOD_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, GOLD_PICKAXE, DIAMOND_PICKAXE
}
