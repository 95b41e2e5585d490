// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public abstract class Enchantment
{
	private static final Map<Integer, Enchantment> byId = new HashMap<Integer, Enchantment>();
	// The server turns this off before it enables plug-ins.
	private static boolean acceptingNew = true;
	private final int id;

	public Enchantment(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public abstract String getName();

	public abstract int getMaxLevel();

	public abstract int getStartLevel();

	public abstract EnchantmentTarget getItemTarget();

	public abstract boolean conflictsWith(Enchantment other);

	public abstract boolean canEnchantItem(ItemStack item);

	public static Enchantment getById(int id)
	{
		return byId.get(id);
	}

	public static void stopAcceptingRegistrations()
	{
		acceptingNew = false;
	}

	public static void registerEnchantment(Enchantment enchantment)
	{
		// Only the id is checked; Bukkit also throws when the name is already registered.
		if(byId.containsKey(enchantment.getId()))
		{
			throw new IllegalArgumentException("Enchantment id " + enchantment.getId() + " is taken");
		}
		if(!acceptingNew)
		{
			throw new IllegalStateException("Enchantments are no longer registered");
		}
		byId.put(enchantment.getId(), enchantment);
	}
}
