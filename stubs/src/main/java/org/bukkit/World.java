// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World
{
	public void dropItemNaturally(Location location, ItemStack item)
	{
		System.out.println("dropped " + item);
	}
}
