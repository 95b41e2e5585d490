/*
 * Custom enchantment with fixed id 120 and name AutoSmelt, levels 1 to 4, that conflicts with
 * nothing and applies only to materials that AutoSmelt.reload lists through clearAllowed and
 * addAllowed.
 */
package com.valnoria.AutoSmelt;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.enchantments.EnchantmentWrapper;
import org.bukkit.inventory.ItemStack;

public class AutoSmeltLevel extends EnchantmentWrapper
{
	/**
	 * Starts empty, so canEnchantItem rejects every item until reload fills this list.
	 */
	private List<Material> allowed = new ArrayList<Material>();
	
	public AutoSmeltLevel(int id)
	{
		super(id);
	}
	
	public void addAllowed(Material material)
	{
		allowed.add(material);
	}
	
	public void clearAllowed()
	{
		allowed.clear();
	}
	
	@Override
	public boolean canEnchantItem(ItemStack item)
	{
		if(allowed.contains(item.getType()) == true)
		{
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean conflictsWith(Enchantment other)
	{
		return false;
	}

	@Override
	public EnchantmentTarget getItemTarget()
	{
		return null;
	}

	@Override
	public int getMaxLevel()
	{
		return 4;
	}

	@Override
	public String getName()
	{
		return "AutoSmelt";
	}

	@Override
	public int getId()
	{
		return 120;
	}

	@Override
	public int getStartLevel()
	{
		return 1;
	}
}
