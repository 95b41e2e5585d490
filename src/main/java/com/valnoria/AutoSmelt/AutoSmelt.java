/*
 * Adds a custom AutoSmelt enchantment that makes broken blocks drop a configured result in place
 * of themselves. onEnable registers this class and the update checker as listeners, registers the
 * shared AutoSmeltLevel instance, writes the default config and then calls reload. reload rebuilds
 * the enchantment's allowed-material list, the two recipe maps read by getDrop, and the
 * enchanting-table settings. Enchanting tables and the SmeltEnchant command add the enchantment
 * together with a lore line showing the level as a roman numeral from toRoman. The AutoSmelt
 * command reloads the config or reports the level on the held item.
 */
package com.valnoria.AutoSmelt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoSmelt extends JavaPlugin implements Listener
{
	// Enchantment
	public static AutoSmeltLevel ench = new AutoSmeltLevel(120);
	
	//Smelt recipes
	HashMap<Material, Material> blocks = new HashMap<Material, Material>();
	/**
	 * Data value for the dropped stack, taken from the third field of a recipe entry such as
	 * IRON_ORE|IRON_INGOT|0.
	 */
	HashMap<Material, Short> ids = new HashMap<Material, Short>();
	
	// Configuration for the enchanting table: minimum level cost and chance per enchantment level
	int enchantMin1 = 0;
	int enchantMin2 = 0;
	int enchantMin3 = 0;
	int enchantMin4 = 0;
	/**
	 * Percent chances compared against Math.random()*100 in onEnchantItem; since that product
	 * stays below 100, a chance of 100 always passes.
	 */
	int enchantChance1 = 0;
	int enchantChance2 = 0;
	int enchantChance3 = 0;
	int enchantChance4 = 0;
	
	// Updating
	UpdateCheck update = new UpdateCheck();
	
	public void onEnable()
	{
		// Plugin startup logic
	    getServer().getPluginManager().registerEvents(this, this);
		// Update check
	    update.onStart(this);
	    getServer().getPluginManager().registerEvents(update, this);
		// Registering enchantment
		try
		{
			// Bukkit only accepts new enchantments while this static flag is true, so it is forced
			// on here for the registration below to succeed after server startup.
			Field f = Enchantment.class.getDeclaredField("acceptingNew");
			f.setAccessible(true);
			f.set(null, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			Enchantment.registerEnchantment(ench);
		}
		catch (Exception e)
		{
			//Enchantment already registered.
		}
		// Create the config files
		this.getConfig().options().copyDefaults(true);
		// The default config must be on disk before reload reads it back.
		saveDefaultConfig();
		// Its result is ignored here; any bad entries have already been logged by reload.
		reload();
	}
	
	public void onDisable()
	{
		update.onStop();
	}
	
	/**
	 * Re-reads config.yml and rebuilds all derived state from scratch; returns false if a section
	 * is missing or any entry is invalid, though every valid entry is still loaded.
	 */
	public boolean reload()
	{
		reloadConfig();
		// Clearing first means entries removed from the config stop working after a reload instead
		// of lingering.
		ench.clearAllowed();
		blocks.clear();
		ids.clear();
		boolean error = false;
		if(getConfig().contains("enchantables"))
		{
			// Each entry must be an exact Material constant name; valueOf is case-sensitive and
			// throws for unknown names, which is logged and counted as an error.
			for(String material : getConfig().getStringList("enchantables"))
			{
				Material mat = null;
				try
				{
					mat = Material.valueOf(material);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					mat = null;
				}
				if(mat != null)
				{
					ench.addAllowed(mat);
				} else {
					getLogger().info(material + " is not a valid item!");
					error = true;
				}
			}
		} else {
			error = true;
			getLogger().info("Enchantables is missing from the config!");
		}
		if(getConfig().contains("blocks"))
		{
			for(String block : getConfig().getStringList("blocks"))
			{
				// The pipe is escaped because split takes a regex; an entry like
				// IRON_ORE|IRON_INGOT|0 yields source, result and data value, and any other field
				// count is rejected.
				String[] split = block.split("\\|");
				if(split.length == 3)
				{
					Material mat1 = null;
					try
					{
						mat1 = Material.valueOf(split[0]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						mat1 = null;
					}
					Material mat2 = null;
					try
					{
						mat2 = Material.valueOf(split[1]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						mat2 = null;
					}
					Short data = null;
					try
					{
						// A non-number or a value outside the short range -32768..32767 throws
						// here and makes the whole entry invalid.
						data = Short.valueOf(split[2]);
					}
					catch(NumberFormatException e)
					{
						data = null;
					}
					if((mat1 != null) && (mat2 != null) && (data != null))
					{
						// Because both maps are written together, getDrop finds a data value for
						// every key in blocks; a repeated source material overwrites the earlier
						// recipe in both maps.
						blocks.put(mat1, mat2);
						ids.put(mat1, data);
					} else {
						error = true;
						getLogger().info(block + " is an invalid smelt recipe");
					}
				} else {
					error = true;
					getLogger().info(block + " is an invalid smelt recipe");
				}
			}
		} else {
			error = true;
			getLogger().info("Blocks is missing from the config!");
		}
		enchantMin1 = getConfig().getInt("MinLevel1");
		enchantMin2 = getConfig().getInt("MinLevel2");
		enchantMin3 = getConfig().getInt("MinLevel3");
		enchantMin4 = getConfig().getInt("MinLevel4");
		enchantChance1 = getConfig().getInt("EnchantmentChance1");
		enchantChance2 = getConfig().getInt("EnchantmentChance2");
		enchantChance3 = getConfig().getInt("EnchantmentChance3");
		enchantChance4 = getConfig().getInt("EnchantmentChance4");
		if(error == true)
		{
			return false;
		} else {
			return true;
		}
	}
	
	// Enchanting table handling
	@EventHandler
	public void onEnchantItem(EnchantItemEvent event)
	{
		// Only ops or holders of AutoSmelt.enchant can get the enchantment from a table, and only
		// on materials listed under enchantables.
		if((event.getEnchanter().isOp() == true) || (event.getEnchanter().hasPermission("AutoSmelt.enchant") == true))
		{
			if(ench.canEnchantItem(event.getItem()) == true)
			{
				// Levels are tried from 1 upward, each with a fresh roll, and the first whose
				// minimum cost and chance both pass is applied; with enchantChance1 at 30, about
				// 30% of qualifying enchants get level 1 and the rest fall through to the level 2
				// test.
				if((event.getExpLevelCost() >= enchantMin1) && ((Math.random() * 100) <= enchantChance1))
				{
					event.getItem().addEnchantment(ench, 1);
					// Rebuilds the lore without any existing AutoSmelt line and appends one for
					// the new level, so enchanting again replaces the line rather than stacking
					// it.
					List<String> lore = new ArrayList<String>();
					ItemMeta meta = event.getItem().getItemMeta();
					if(meta.hasLore() == true)
					{
						for(String loreValue: meta.getLore())
						{
							if(loreValue.startsWith("§7AutoSmelt") == false)
							{
								lore.add(loreValue);
							}
						}
					}
					if(lore.contains("§7AutoSmelt " + toRoman(1)) == false)
					{
						lore.add("§7AutoSmelt " + toRoman(1));
					}
					meta.setLore(lore);
					// getItemMeta returns a copy, so it must be set back for the new lore to
					// appear on the item.
					event.getItem().setItemMeta(meta);
				} else if((event.getExpLevelCost() >= enchantMin2) && ((Math.random() * 100) <= enchantChance2)) {
					// Reached only when the level 1 test failed; the lore steps repeat those of
					// level 1 with II.
					event.getItem().addEnchantment(ench, 2);
					List<String> lore = new ArrayList<String>();
					ItemMeta meta = event.getItem().getItemMeta();
					if(meta.hasLore() == true)
					{
						for(String loreValue: meta.getLore())
						{
							if(loreValue.startsWith("§7AutoSmelt") == false)
							{
								lore.add(loreValue);
							}
						}
					}
					if(lore.contains("§7AutoSmelt " + toRoman(2)) == false)
					{
						lore.add("§7AutoSmelt " + toRoman(2));
					}
					meta.setLore(lore);
					event.getItem().setItemMeta(meta);
				} else if((event.getExpLevelCost() >= enchantMin3) && ((Math.random() * 100) <= enchantChance3)) {
					// Reached only when levels 1 and 2 both failed their tests.
					event.getItem().addEnchantment(ench, 3);
					List<String> lore = new ArrayList<String>();
					ItemMeta meta = event.getItem().getItemMeta();
					if(meta.hasLore() == true)
					{
						for(String loreValue: meta.getLore())
						{
							if(loreValue.startsWith("§7AutoSmelt") == false)
							{
								lore.add(loreValue);
							}
						}
					}
					if(lore.contains("§7AutoSmelt " + toRoman(3)) == false)
					{
						lore.add("§7AutoSmelt " + toRoman(3));
					}
					meta.setLore(lore);
					event.getItem().setItemMeta(meta);
				} else if((event.getExpLevelCost() >= enchantMin4) && ((Math.random() * 100) <= enchantChance4)) {
					// Last chance; if this test also fails, the item is enchanted by the table
					// without AutoSmelt.
					event.getItem().addEnchantment(ench, 4);
					List<String> lore = new ArrayList<String>();
					ItemMeta meta = event.getItem().getItemMeta();
					if(meta.hasLore() == true)
					{
						for(String loreValue: meta.getLore())
						{
							if(loreValue.startsWith("§7AutoSmelt") == false)
							{
								lore.add(loreValue);
							}
						}
					}
					if(lore.contains("§7AutoSmelt " + toRoman(4)) == false)
					{
						lore.add("§7AutoSmelt " + toRoman(4));
					}
					meta.setLore(lore);
					event.getItem().setItemMeta(meta);
				}
			}
		}
	}
	
	// Drops
	public ItemStack getDrop(Material broken)
	{
		ItemStack returnMat;
		// Blocks without a recipe drop one of themselves; recipe blocks drop one of the mapped
		// result with the stored data value, so IRON_ORE|IRON_INGOT|0 gives one IRON_INGOT with
		// data 0.
		if(blocks.containsKey(broken) == false)
		{
			returnMat = new ItemStack(broken, 1);
		} else {
			returnMat = new ItemStack(blocks.get(broken), 1, ids.get(broken));
		}
		return returnMat;
	}
	
	/**
	 * Handles both commands and their aliases; true is returned only after a completed action, so
	 * every other path ends at the final return false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if((cmd.getName().equalsIgnoreCase("SmeltEnchant") == true) || (cmd.getName().equalsIgnoreCase("se") == true))
		{
			// A non-player sender or a wrong argument count gets no message here, only what
			// returning false produces.
			if(args.length == 1)
			{
				if(sender instanceof Player)
				{
					Player p = (Player)sender;
					if(ench.canEnchantItem(p.getItemInHand()) == true)
					{
						// Needs op or the general command permission, plus the permission for the
						// exact requested level, whose name is built from the raw argument before
						// it is validated.
						if(((p.isOp() == true) || (p.hasPermission("AutoSmelt.commandEnchant") == true)) && (p.hasPermission("AutoSmelt.level" + args[0]) == true))
						{
							// The 1-to-9-digit pattern rejects signs and text and keeps
							// Integer.valueOf clear of overflow; the value must then lie between
							// the enchantment's start and max levels, 1 to 4.
							if((args[0].matches("\\d{1,9}") == true) && (Integer.valueOf(args[0]) <= ench.getMaxLevel()) && (Integer.valueOf(args[0]) >= ench.getStartLevel()))
							{
								p.getItemInHand().addEnchantment(ench, Integer.valueOf(args[0]));
								// Same lore rebuild as on the enchanting table, using the
								// requested level's numeral.
								List<String> lore = new ArrayList<String>();
								ItemMeta meta = p.getItemInHand().getItemMeta();
								if(meta.hasLore() == true)
								{
									for(String loreValue: meta.getLore())
									{
										if(loreValue.startsWith("§7AutoSmelt") == false)
										{
											lore.add(loreValue);
										}
									}
								}
								if(lore.contains("§7AutoSmelt " + toRoman(Integer.parseInt(args[0]))) == false)
								{
									lore.add("§7AutoSmelt " + toRoman(Integer.parseInt(args[0])));
								}
								meta.setLore(lore);
								p.getItemInHand().setItemMeta(meta);
								sender.sendMessage("§7[§cAutoSmelt§7] §aItem enchanted!");
								return true;
							} else {
								// An out-of-range or non-numeric level gets the same reply as a
								// missing permission.
								sender.sendMessage("§7[§cAutoSmelt§7] §4You dont have permission!");
							}
						} else {
							sender.sendMessage("§7[§cAutoSmelt§7] §4You dont have permission!");
						}
					} else {
						sender.sendMessage("§7[§cAutoSmelt§7] §4That is not an enchantable item!");
					}
				}
			}
		} else if((cmd.getName().equalsIgnoreCase("AutoSmelt") == true) || (cmd.getName().equalsIgnoreCase("as") == true))
		{
			if(args.length == 1)
			{
				if(args[0].equalsIgnoreCase("reload") == true)
				{
					if((sender.isOp() == true) || (sender.hasPermission("AutoSmelt.reload") == true))
					{
						// A false result means some config entry failed, but the valid entries are
						// already in use.
						if(reload() == true)
						{
							sender.sendMessage("§7[§cAutoSmelt§7] §aReloaded!");
						} else {
							sender.sendMessage("§7[§cAutoSmelt§7] §cErrors, check console!");
						}
						return true;
					} else {
						sender.sendMessage("§7[§cAutoSmelt§7] §4You dont have permission!");
					}
				} else if(args[0].equalsIgnoreCase("check") == true)
				{
					if((sender.isOp() == true) || (sender.hasPermission("AutoSmelt.check") == true))
					{
						if(sender instanceof Player)
						{
							Player player = (Player)sender;
							// AIR in hand counts as holding nothing.
							if(player.getItemInHand() != null && player.getItemInHand().getType() != Material.AIR)
							{
								if(player.getItemInHand().containsEnchantment(ench) == true)
								{
									sender.sendMessage("§7[§cAutoSmelt§7] §aEnchantment verified! Level = " + player.getItemInHand().getEnchantmentLevel(ench));
									return true;
								} else {
									sender.sendMessage("§7[§cAutoSmelt§7] §cNo enchantment.");
									return true;
								}
							} else {
								sender.sendMessage("§7[§cAutoSmelt§7] §cYou need to be holding an item!");
							}
						} else {
							sender.sendMessage("§7[§cAutoSmelt§7] §cYou need to be a player to run this command!");
						}
					} else {
						sender.sendMessage("§7[§cAutoSmelt§7] §4You dont have permission!");
					}
				}
			}
		}
		// Bukkit treats false as wrong usage and shows the command's usage text, including after
		// the error messages sent above.
		return false;
	}
	
	// Break event
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event)
	{
		// number lies in [1, 101), so number > 90 passes about 11% of the time, > 50 about 51% and
		// > 25 about 76%; the level 4 branch skips the roll and always fires.
		double number = Math.random();
		number *= 100;
		number++;
		// Only survival-mode breaks are affected, and events already cancelled by other listeners
		// are left alone.
		if(event.getPlayer().getGameMode() == GameMode.SURVIVAL)
		{
			if(event.isCancelled() == false)
			{
				if(event.getPlayer().getItemInHand().containsEnchantment(ench) == true)
				{
					// Each branch also requires the held item's level to match exactly, so at most
					// one applies; if the level permission is missing or the roll fails, the block
					// breaks normally.
					if((event.getPlayer().hasPermission("AutoSmelt.level1") == true) && (number > 90) && (event.getPlayer().getItemInHand().getEnchantmentLevel(ench) == 1))
					{
						// Cancelling stops the normal break and drop, so the recipe item is
						// dropped and the block cleared by hand instead.
						event.setCancelled(true);
						event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), getDrop(event.getBlock().getType()));
						event.getBlock().setType(Material.AIR);
					} else if((event.getPlayer().hasPermission("AutoSmelt.level2") == true) && (number > 50) && (event.getPlayer().getItemInHand().getEnchantmentLevel(ench) == 2)) {
						event.setCancelled(true);
						event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), getDrop(event.getBlock().getType()));
						event.getBlock().setType(Material.AIR);
					} else if((event.getPlayer().hasPermission("AutoSmelt.level3") == true) && (number > 25) && (event.getPlayer().getItemInHand().getEnchantmentLevel(ench) == 3)) {
						event.setCancelled(true);
						event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), getDrop(event.getBlock().getType()));
						event.getBlock().setType(Material.AIR);
					} else if((event.getPlayer().hasPermission("AutoSmelt.level4") == true) && (event.getPlayer().getItemInHand().getEnchantmentLevel(ench) == 4)) {
							event.setCancelled(true);
							event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), getDrop(event.getBlock().getType()));
							event.getBlock().setType(Material.AIR);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the numeral digit by digit: v holds decimal digits least significant first, and each
	 * position picks a fixed string, so 1994 gives v = [4, 9, 9, 1] and MCMXCIV.
	 */
	String toRoman(int i)
	{
		// Converts an integer below 4000 to a roman numeral
	    String ones = "";
	    String tens = "";
	    String hundreds = "";
	    String thousands = "";
	    boolean error = false;
	    
	    Vector<Integer> v = new Vector<Integer>();
	    int temp = i;
	    
	    // Values of 4000 or more give the text Error! instead of a numeral.
	    if(temp >= 4000)
	    {
	    	error = true;
	    }
	    
	    // The temp < 4000 test skips digit extraction entirely once the error case is set.
	    while(((temp/10) != 0) && (temp < 4000))
	    {
	        v.add( temp%10 );
	         temp = temp/10;
	    }
	     
        // The most significant digit is added after the loop, so 0 gives v = [0] and an empty
        // result.
        v.add(temp);
      
        for(int j = 0; j < v.size(); j++)
        {
            if(j == 0)
            {
                switch(v.get(0).toString())
                {
                    case "0":
                    ones = "";
                    break;
                  
                    case "1":
                    ones = "I";
                    break;
                  
                    case "2":
                    ones = "II";
                    break;
                  
                    case "3":
                    ones = "III";
                    break;
                  
                    case "4":
                    ones = "IV";
                    break;
                  
                    case "5":
                    ones = "V";
                    break;
                  
                    case "6":
                    ones = "VI";
                    break;
                  
                    case "7":
                    ones = "VII";
                    break;
                  
                    case "8":
                    ones = "VIII";
                    break;
                  
                    case "9":
                    ones = "IX";
                    break;
                }
            } else if(j == 1) {
                switch(v.get(1).toString())
                {
                    case "0":
                    tens = "";
                    break;
                  
                    case "1":
                    tens = "X";
                    break;
                  
                    case "2":
                    tens = "XX";
                    break;
                  
                    case "3":
                    tens = "XXX";
                    break;
                  
                    case "4":
                    tens = "XL";
                    break;
                  
                    case "5":
                    tens = "L";
                    break;
                  
                    case "6":
                    tens = "LX";
                    break;
                  
                    case "7":
                    tens = "LXX";
                    break;
                  
                    case "8":
                    tens = "LXXX";
                    break;
                  
                    case "9":
                    tens = "XC";
                    break;
                }
            } else if(j == 2) {
                switch(v.get(2).toString())
                {
                    case "0":
                    hundreds = "";
                    break;
                  
                    case "1":
                    hundreds = "C";
                    break;
                  
                    case "2":
                    hundreds = "CC";
                    break;
                  
                    case "3":
                    hundreds = "CCC";
                    break;
                  
                    case "4":
                    hundreds = "CD";
                    break;
                  
                    case "5":
                    hundreds = "D";
                    break;
                  
                    case "6":
                    hundreds = "DC";
                    break;
                  
                    case "7":
                    hundreds = "DCC";
                    break;
                  
                    case "8":
                    hundreds = "DCCC";
                    break;
                  
                    case "9":
                    hundreds = "CM";
                    break;
                }
            } else if(j == 3) {
                // Only 0 to 3 can reach this switch, because larger values were flagged as errors
                // above.
                switch(v.get(3).toString())
                {
                    case "0":
                    thousands = "";
                    break;
                  
                    case "1":
                    thousands = "M";
                    break;
                  
                    case "2":
                    thousands = "MM";
                    break;
                  
                    case "3":
                    thousands = "MMM";
                    break;
                }
            }
        }
        
        String result;
        
        if(error == true)
        {
        	result = "Error!";
        } else {
        	// Joined from the most significant position down; positions never reached stay empty,
        	// so 4 gives just IV.
        	result = thousands + hundreds + tens + ones;
        }
        
        return result;
	}
}
