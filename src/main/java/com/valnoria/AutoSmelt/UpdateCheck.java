/*
 * Fetches the latest version string on a background thread and tells the log and joining ops when
 * it differs from the plug-in's own. onStart starts the check, which fills newVersion for onJoin
 * to read, and onStop ends the check's connection. The fields are volatile because the check
 * thread writes them while the server thread reads them.
 */
package com.valnoria.AutoSmelt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateCheck implements Listener
{
	// The newer version the check found, or null
	private volatile String newVersion = null;
	// The check's open connection, so that onStop can end it
	private volatile URLConnection connection = null;
	
	public void onStart(final JavaPlugin plugin)
	{
		final String url = plugin.getConfig().getString("UpdateURL");
		// A missing or empty key starts no thread, so newVersion stays null and joins show
		// nothing.
		if((url == null) || url.isEmpty())
		{
			plugin.getLogger().info("No UpdateURL in the config, so no update check.");
			return;
		}
		// The address is read off the server's thread.
		new Thread(() -> check(plugin, url), "AutoSmelt update check").start();
	}
	
	private void check(JavaPlugin plugin, String url)
	{
		try
		{
			// Stored before connecting, so onStop can end a check that is still waiting.
			connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
			{
				String latest = in.readLine().trim();
				// Any string unequal to this version is reported, older or newer alike.
				if(latest.equals(plugin.getDescription().getVersion()) == false)
				{
					newVersion = latest;
					plugin.getLogger().info("AutoSmelt " + latest + " is available, this is " + plugin.getDescription().getVersion() + ".");
				}
			}
		}
		catch(Exception e)
		{
			// A check ended by onStop is no failure.
			if(connection != null)
			{
				plugin.getLogger().info("Could not check for updates at " + url + ": " + e);
			}
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		if((newVersion != null) && (event.getPlayer().isOp() == true))
		{
			event.getPlayer().sendMessage("§7[§cAutoSmelt§7] §aAutoSmelt " + newVersion + " is available!");
		}
	}
	
	public void onStop()
	{
		// Cleared before disconnecting, so the check's catch finds null and logs nothing.
		URLConnection open = connection;
		connection = null;
		if(open instanceof HttpURLConnection)
		{
			((HttpURLConnection) open).disconnect();
		}
	}
}
