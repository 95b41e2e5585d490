// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin
{
	private Server server;
	private File dataFolder;
	private PluginDescriptionFile description;
	private Logger logger;
	private FileConfiguration config = null;

	// The server calls this before onEnable.
	public final void init(Server server, File dataFolder, final PluginDescriptionFile description)
	{
		this.server = server;
		this.dataFolder = dataFolder;
		this.description = description;
		logger = new Logger(description.getName(), null)
		{
			public void log(LogRecord record)
			{
				// Every record, at any level, becomes one stdout line of name and message;
				// Bukkit's plug-in logger passes records on to the server's log.
				System.out.println("[" + description.getName() + "] " + record.getMessage());
			}
		};
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return server;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public FileConfiguration getConfig()
	{
		if(config == null)
		{
			reloadConfig();
		}
		return config;
	}

	// The data folder's config.yml, over the jar's config.yml as defaults.
	public void reloadConfig()
	{
		config = new FileConfiguration(new File(dataFolder, "config.yml"), getClass().getClassLoader().getResource("config.yml"));
	}

	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if(file.exists() == false)
		{
			dataFolder.mkdirs();
			try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
			{
				Files.copy(in, file.toPath());
			}
			catch(IOException e)
			{
				throw new IllegalStateException("Could not write " + file, e);
			}
		}
	}
}
