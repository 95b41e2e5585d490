// Stand-in for a Bukkit server, which can't be had here: it loads one plug-in jar by its plugin.yml, enables it,
// and plays the console lines that reach its commands and events (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends Server
{
	private final File folder;
	private final World world = new World();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private PluginDescriptionFile description;
	private JavaPlugin plugin;

	public Main(File folder)
	{
		this.folder = folder;
	}

	// java -jar bukkit-standin-1.0.jar <plug-in jar>: runs in the current folder until stop or the end of input.
	public static void main(String[] args) throws Exception
	{
		Main server = new Main(new File("."));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line = in.readLine();
		while(server.run(line == null ? "stop" : line.trim()))
		{
			line = in.readLine();
		}
	}

	public void load(File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.getName()), description);
		Enchantment.stopAcceptingRegistrations();
		System.out.println("Enabling " + description.getName() + " " + description.getVersion());
		plugin.onEnable();
	}

	public Player player(String name)
	{
		if(players.containsKey(name) == false)
		{
			throw new IllegalArgumentException("No player " + name);
		}
		return players.get(name);
	}

	// Plays one console line; false once the server has stopped.
	public boolean run(String line)
	{
		String[] words = line.split(" +");
		try
		{
			if(words.length > 1 && words[1].startsWith("/"))
			{
				dispatch(player(words[0]), line.substring(line.indexOf('/') + 1));
			} else if(words[0].equals("stop")) {
				plugin.onDisable();
				System.out.println("Server stopped");
				return false;
			} else if(words[0].equals("join")) {
				players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op")));
				getPluginManager().callEvent(new PlayerJoinEvent(player(words[1])));
			} else if(words[0].equals("perm")) {
				player(words[1]).addPermission(words[2]);
			} else if(words[0].equals("hold")) {
				player(words[1]).setItemInHand(new ItemStack(Material.valueOf(words[2]), 1));
			} else if(words[0].equals("mode")) {
				player(words[1]).setGameMode(GameMode.valueOf(words[2]));
			} else if(words[0].equals("break")) {
				Block block = new Block(Material.valueOf(words[2]), new Location(world));
				BlockBreakEvent event = new BlockBreakEvent(block, player(words[1]));
				getPluginManager().callEvent(event);
				if(event.isCancelled() == false)
				{
					// One item of the block's own type drops, even in creative mode, where Bukkit
					// drops nothing and otherwise gives the block's usual drops, such as
					// cobblestone for stone.
					world.dropItemNaturally(block.getLocation(), new ItemStack(block.getType(), 1));
					block.setType(Material.AIR);
				}
				System.out.println("block is now " + block.getType());
			} else if(words[0].equals("enchant")) {
				Player player = player(words[1]);
				// Only the event fires; the table's own enchantments are never added to the item,
				// which Bukkit does after the event.
				getPluginManager().callEvent(new EnchantItemEvent(player, player.getItemInHand(), Integer.parseInt(words[2])));
			} else if(words[0].equals("item")) {
				System.out.println(words[1] + " holds " + player(words[1]).getItemInHand());
			} else {
				dispatch(console, line);
			}
		}
		catch(Exception e)
		{
			System.out.println("Error: " + e);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	void dispatch(CommandSender sender, String line)
	{
		String[] words = line.split(" +");
		for(Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet())
		{
			Command command = new Command(entry.getKey(), (String) entry.getValue().get("usage"), (List<String>) entry.getValue().get("aliases"));
			// Any permission that plugin.yml sets on a command goes untested before onCommand,
			// unlike Bukkit.
			if(command.getName().equalsIgnoreCase(words[0]) || command.getAliases().contains(words[0].toLowerCase()))
			{
				if(plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) == false)
				{
					sender.sendMessage(command.getUsage().replace("<command>", words[0]));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}
}
