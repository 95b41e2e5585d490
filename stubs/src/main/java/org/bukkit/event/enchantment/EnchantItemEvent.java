// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lacks Bukkit's map of enchantments to add.
 */
public class EnchantItemEvent
{
	private final Player enchanter;
	private final ItemStack item;
	private final int cost;

	public EnchantItemEvent(Player enchanter, ItemStack item, int cost)
	{
		this.enchanter = enchanter;
		this.item = item;
		this.cost = cost;
	}

	public Player getEnchanter()
	{
		return enchanter;
	}

	public ItemStack getItem()
	{
		return item;
	}

	public int getExpLevelCost()
	{
		return cost;
	}
}
