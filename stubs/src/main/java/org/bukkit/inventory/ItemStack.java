// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack
{
	private final Material type;
	private final int amount;
	private final short data;
	private final Map<String, Integer> enchantments = new LinkedHashMap<String, Integer>();
	private ItemMeta meta = new ItemMeta(null);

	public ItemStack(Material type, int amount)
	{
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short data)
	{
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public Material getType()
	{
		return type;
	}

	public void addEnchantment(Enchantment enchantment, int level)
	{
		// No check of level or item here; Bukkit's addEnchantment throws for a level out of range
		// or an item the enchantment can't take.
		enchantments.put(enchantment.getName(), level);
	}

	public boolean containsEnchantment(Enchantment enchantment)
	{
		return enchantments.containsKey(enchantment.getName());
	}

	public int getEnchantmentLevel(Enchantment enchantment)
	{
		Integer level = enchantments.get(enchantment.getName());
		return level == null ? 0 : level;
	}

	// The meta is a copy; changes to it count once it is set back.
	public ItemMeta getItemMeta()
	{
		return new ItemMeta(meta.getLore());
	}

	public boolean setItemMeta(ItemMeta meta)
	{
		this.meta = new ItemMeta(meta.getLore());
		return true;
	}

	public String toString()
	{
		return type + ":" + data + " x" + amount + " " + enchantments + " lore " + meta.getLore();
	}
}
