// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/**
 * A class here; in Bukkit, Player is an interface.
 */
public class Player extends CommandSender
{
	private ItemStack itemInHand = new ItemStack(Material.AIR, 1);
	private GameMode gameMode = GameMode.SURVIVAL;

	public Player(String name, boolean op)
	{
		super(name, op);
	}

	public ItemStack getItemInHand()
	{
		return itemInHand;
	}

	public void setItemInHand(ItemStack item)
	{
		itemInHand = item;
	}

	public GameMode getGameMode()
	{
		return gameMode;
	}

	public void setGameMode(GameMode mode)
	{
		gameMode = mode;
	}
}
