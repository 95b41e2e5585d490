// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class ItemMeta
{
	private List<String> lore;

	public ItemMeta(List<String> lore)
	{
		setLore(lore);
	}

	public boolean hasLore()
	{
		return lore != null;
	}

	public List<String> getLore()
	{
		return lore;
	}

	public void setLore(List<String> lore)
	{
		this.lore = lore == null ? null : new ArrayList<String>(lore);
	}
}
