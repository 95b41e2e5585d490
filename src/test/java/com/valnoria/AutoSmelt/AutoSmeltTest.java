/*
 * Runs the AutoSmelt plug-in end to end against Main: most tests write a config.yml into a
 * temporary folder, start the server from target/classes, play console lines and check what is
 * printed. capture sends System.out into a buffer before each test and restore puts it back after
 * it. run empties that buffer on each call, so every expect sees only the output of its own lines,
 * and waitFor polls it for the update thread's output. The registry in Enchantment is static, so
 * unlike the folder it lasts from test to test.
 */
package com.valnoria.AutoSmelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Main;

// The server stand-in loads the plug-in by its plugin.yml from target/classes and plays console lines, as a user does.
public class AutoSmeltTest
{
	// The cost picks the tier: 40 passes tier 1, 30 only tier 4; chances of 100 always pass.
	static final String CONFIG = "enchantables: [IRON_PICKAXE]\nblocks: ['IRON_ORE|IRON_INGOT|0', 'LOG|COAL|1']\n"
		+ "MinLevel1: 40\nMinLevel2: 99\nMinLevel3: 99\nMinLevel4: 1\nEnchantmentChance1: 100\nEnchantmentChance4: 100\n";
	
	/**
	 * A fresh root for each test, so configs and plug-in folders never carry over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Main server;
	
	@Before
	public void capture() throws Exception
	{
		// Autoflush makes each println reach the buffer at once, and UTF-8 matches the decoding in
		// run, so § survives the round trip.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}
	
	@After
	public void restore()
	{
		System.setOut(stdout);
	}
	
	void writeConfig(String config) throws Exception
	{
		// Main makes the data folder root/plugins/<name from plugin.yml>, so this is the file the
		// plug-in's getConfig reads.
		File file = new File(folder.getRoot(), "plugins/AutoSmelt/config.yml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), config.getBytes("UTF-8"));
	}
	
	// With no config given, the plug-in writes its default one.
	void start(String config) throws Exception
	{
		if(config != null)
		{
			writeConfig(config);
		}
		server = new Main(folder.getRoot());
		// target/classes is a folder; File.toURI ends an existing folder with a slash, which
		// URLClassLoader reads as a class directory, so the build must have compiled it first.
		server.load(new File("target/classes"));
	}
	
	// Plays the lines and returns all printed since the last call.
	String run(String... lines) throws Exception
	{
		for(String line : lines)
		{
			server.run(line);
		}
		String printed = out.toString("UTF-8");
		out.reset();
		return printed;
	}
	
	// Plays the lines and checks that the text is among what they print.
	String expect(String text, String... lines) throws Exception
	{
		String printed = run(lines);
		assertTrue(printed, printed.contains(text));
		return printed;
	}
	
	// Waits for the update check's thread to print the text.
	void waitFor(String text) throws Exception
	{
		// At most 100 polls of 50 ms, about five seconds; after that, expect fails and shows
		// whatever arrived.
		for(int i = 0; (i < 100) && (out.toString("UTF-8").contains(text) == false); i++)
		{
			Thread.sleep(50);
		}
		expect(text);
	}
	
	@Test
	public void startRegistersTheEnchantmentAndWritesTheConfig() throws Exception
	{
		start(null);
		expect("[AutoSmelt] No UpdateURL in the config, so no update check.");
		assertEquals("AutoSmelt", Enchantment.getById(120).getName());
		assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/AutoSmelt/config.yml").toPath()), "UTF-8").contains("IRON_ORE|IRON_INGOT|0"));
		expect("Reloaded!", "as reload");
		assertFalse(server.run("stop"));
		// A second registration of id 120 throws and is ignored.
		start(null);
		expect("Item enchanted!", "join steve op", "hold steve IRON_PICKAXE", "steve /se 2");
	}
	
	@Test
	public void reloadNeedsOpOrPermission() throws Exception
	{
		start(null);
		// sam is not op and has no node; dispatch matches the typed word "as" against the aliases
		// in lower case.
		expect("[sam] §7[§cAutoSmelt§7] §4You dont have permission!", "join sam", "sam /as reload");
		expect("[sam] §7[§cAutoSmelt§7] §aReloaded!", "perm sam AutoSmelt.reload", "sam /AutoSmelt reload");
	}
	
	@Test
	public void reloadLogsEachBadEntryAndKeepsTheGoodOnes() throws Exception
	{
		start(null);
		// Four faulty entries: unknown item FOO, a recipe with only two fields, unknown block BAR,
		// and a third field x that is not a number; IRON_PICKAXE and LOG|COAL|1 are sound.
		writeConfig("enchantables: [IRON_PICKAXE, FOO]\nblocks: ['IRON_ORE|IRON_INGOT', 'BAR|GLASS|0', 'SAND|GLASS|x', 'LOG|COAL|1']\n");
		String printed = expect("[CONSOLE] §7[§cAutoSmelt§7] §cErrors, check console!", "as reload");
		assertTrue(printed.contains("FOO is not a valid item!"));
		assertTrue(printed.contains("IRON_ORE|IRON_INGOT is an invalid smelt recipe"));
		assertTrue(printed.contains("BAR|GLASS|0 is an invalid smelt recipe"));
		assertTrue(printed.contains("SAND|GLASS|x is an invalid smelt recipe"));
		// The sound LOG entry still smelts, its third field becoming the drop's data: COAL:1.
		expect("dropped COAL:1 x1", "join steve op", "hold steve IRON_PICKAXE", "steve /se 4", "break steve LOG");
		// A file without either list key gives one error for each.
		writeConfig("MinLevel1: 5\n");
		printed = expect("Errors, check console!", "as reload");
		assertTrue(printed.contains("Enchantables is missing from the config!"));
		assertTrue(printed.contains("Blocks is missing from the config!"));
	}
	
	@Test
	public void checkTellsTheLevelInHand() throws Exception
	{
		start(CONFIG);
		// Op steve passes every permission test, and the fresh pickaxe has no level.
		expect("[steve] §7[§cAutoSmelt§7] §cNo enchantment.", "join steve op", "hold steve IRON_PICKAXE", "steve /as check");
		expect("Enchantment verified! Level = 3", "steve /se 3", "steve /AutoSmelt check");
	}
	
	@Test
	public void checkRefusesEmptyHandsConsoleAndSendersWithoutPermission() throws Exception
	{
		start(CONFIG);
		// A player holds an AIR stack until a hold line gives him something.
		expect("You need to be holding an item!", "join steve op", "steve /as check");
		expect("[CONSOLE] §7[§cAutoSmelt§7] §cYou need to be a player to run this command!", "as check");
		expect("You dont have permission!", "join sam", "hold sam IRON_PICKAXE", "sam /as check");
		expect("No enchantment.", "perm sam AutoSmelt.check", "sam /as check");
	}
	
	@Test
	public void smeltEnchantPutsTheLevelAndItsLoreLine() throws Exception
	{
		start(CONFIG);
		expect("[steve] §7[§cAutoSmelt§7] §aItem enchanted!", "join steve op", "hold steve IRON_PICKAXE", "steve /se 2");
		// Printed as type:data xamount, then the enchantments by name, then the lore.
		expect("steve holds IRON_PICKAXE:0 x1 {AutoSmelt=2} lore [§7AutoSmelt II]", "item steve");
	}
	
	@Test
	public void smeltEnchantReplacesOnlyTheEarlierAutoSmeltLine() throws Exception
	{
		start(CONFIG);
		run("join steve op", "hold steve IRON_PICKAXE");
		ItemStack item = server.player("steve").getItemInHand();
		ItemMeta meta = item.getItemMeta();
		meta.setLore(Arrays.asList("Sharp", "§7AutoSmelt I"));
		// getItemMeta hands out a copy, so the lore only sticks once it is set back.
		item.setItemMeta(meta);
		// Sharp keeps its place; only the AutoSmelt line changes, to III.
		expect("{AutoSmelt=3} lore [Sharp, §7AutoSmelt III]", "steve /se 3", "item steve");
	}
	
	@Test
	public void smeltEnchantRefusesItemsLevelsPermissionsAndWrongArguments() throws Exception
	{
		start(CONFIG);
		expect("That is not an enchantable item!", "join steve op", "hold steve STICK", "steve /se 2");
		run("hold steve IRON_PICKAXE");
		// Steve is op, so hasPermission allows him every node, yet levels 5 and 0 still give the
		// permission message.
		expect("You dont have permission!", "steve /se 5");
		expect("You dont have permission!", "steve /se 0");
		// assertEquals shows that the one usage line is all that gets printed.
		assertEquals("[steve] /se <level>\n", run("steve /se"));
		// The level node alone fails, and the command node alone fails next; only both together
		// pass.
		expect("You dont have permission!", "join sam", "hold sam IRON_PICKAXE", "perm sam AutoSmelt.level2", "sam /se 2");
		expect("You dont have permission!", "join ann", "hold ann IRON_PICKAXE", "perm ann AutoSmelt.commandEnchant", "ann /se 2");
		expect("Item enchanted!", "perm ann AutoSmelt.level2", "ann /se 2");
	}
	
	@Test
	public void enchantingTableGivesAutoSmeltByTheTiers() throws Exception
	{
		start(CONFIG);
		// enchant fires an EnchantItemEvent with that cost on the held item.
		expect("{AutoSmelt=4} lore [§7AutoSmelt IV]", "join steve op", "hold steve IRON_PICKAXE", "enchant steve 30", "item steve");
		// The first tier that passes wins.
		expect("{AutoSmelt=1} lore [§7AutoSmelt I]", "hold steve IRON_PICKAXE", "enchant steve 40", "item steve");
	}
	
	@Test
	public void enchantingTableNeedsPermissionAndAnEnchantableItem() throws Exception
	{
		start(CONFIG);
		// Without AutoSmelt.enchant the item stays as it was held: no enchantments and null lore.
		expect("{} lore null", "join sam", "hold sam IRON_PICKAXE", "enchant sam 30", "item sam");
		expect("{AutoSmelt=4}", "perm sam AutoSmelt.enchant", "enchant sam 30", "item sam");
		expect("{} lore null", "join steve op", "hold steve STICK", "enchant steve 30", "item steve");
	}
	
	@Test
	public void breakingSmeltsTheBlock() throws Exception
	{
		start(CONFIG);
		run("join steve op", "hold steve IRON_PICKAXE", "steve /se 4");
		// Exactly one drop, the ingot, and the block still ends as AIR.
		assertEquals("dropped IRON_INGOT:0 x1 {} lore null\nblock is now AIR\n", run("break steve IRON_ORE"));
		expect("dropped COAL:1 x1", "break steve LOG");
	}
	
	@Test
	public void breakingLeavesCreativeUnpermittedAndCancelledBreaksAlone() throws Exception
	{
		start(CONFIG);
		run("join steve op", "hold steve IRON_PICKAXE", "steve /se 4", "mode steve CREATIVE");
		expect("dropped IRON_ORE:0 x1", "break steve IRON_ORE");
		run("join sam", "hold sam IRON_PICKAXE");
		// Enchanting directly skips /se, so sam holds level 4 without op or any node.
		server.player("sam").getItemInHand().addEnchantment(AutoSmelt.ench, 4);
		// Without op or a node, sam's break is not smelted.
		expect("dropped IRON_ORE:0 x1", "break sam IRON_ORE");
		run("mode steve SURVIVAL");
		// Built by hand so that it is already cancelled before any handler sees it; a break line
		// would make an uncancelled one.
		BlockBreakEvent event = new BlockBreakEvent(new Block(Material.IRON_ORE, new Location(new World())), server.player("steve"));
		event.setCancelled(true);
		server.getPluginManager().callEvent(event);
		assertEquals(Material.IRON_ORE, event.getBlock().getType());
		// Nothing printed: no drop, and no block line, since Main.run was not used.
		assertEquals("", run());
	}
	
	@Test
	public void updateCheckTellsTheLogAndOps() throws Exception
	{
		File latest = folder.newFile("latest.txt");
		Files.write(latest.toPath(), "9.9\n".getBytes("UTF-8"));
		// A file: URL goes through the same URLConnection code with no network involved.
		start("UpdateURL: '" + latest.toURI() + "'\n");
		// 1.0 is the version plugin.yml gives, read through getDescription.
		waitFor("[AutoSmelt] AutoSmelt 9.9 is available, this is 1.0.");
		assertEquals("[alex] §7[§cAutoSmelt§7] §aAutoSmelt 9.9 is available!\n", run("join alex op"));
		assertEquals("", run("join sam"));
		server.run("stop");
		// A new Main and a new plug-in instance, pointed at a file that does not exist.
		start("UpdateURL: '" + new File(folder.getRoot(), "missing.txt").toURI() + "'\n");
		waitFor("Could not check for updates at file:");
		// The failed check leaves newVersion null, so ops hear nothing.
		assertEquals("", run("join alex op"));
	}
	
	@Test
	public void stopEndsARunningUpdateCheck() throws Exception
	{
		// Port 0 picks a free port, and the listener is bound to loopback only.
		try(ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			listener.setSoTimeout(5000);
			start("UpdateURL: 'http://127.0.0.1:" + listener.getLocalPort() + "/latest.txt'\n");
			// This side never answers, so the check stays blocked reading its response.
			try(Socket check = listener.accept())
			{
				check.setSoTimeout(5000);
				InputStream request = check.getInputStream();
				assertTrue(new BufferedReader(new InputStreamReader(request, "UTF-8")).readLine().startsWith("GET /latest.txt"));
				// Stops the server while the check still waits for a response.
				assertFalse(server.run("stop"));
				// The check closes its connection instead of waiting for an answer.
				while(request.read() != -1)
				{
				}
			}
		}
		assertFalse(run().contains("Could not"));
	}
	
	@Test
	public void romanNumerals()
	{
		AutoSmelt plugin = new AutoSmelt();
		assertEquals("I II III IV", plugin.toRoman(1) + " " + plugin.toRoman(2) + " " + plugin.toRoman(3) + " " + plugin.toRoman(4));
		assertEquals("XIV", plugin.toRoman(14));
		assertEquals("MMXXIV", plugin.toRoman(2024));
		assertEquals("Error!", plugin.toRoman(4000));
		assertEquals("", plugin.toRoman(0));
	}
}
