// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

public class CommandSender
{
	private final String name;
	private final boolean op;
	private final Set<String> permissions = new HashSet<String>();

	public CommandSender(String name, boolean op)
	{
		this.name = name;
		this.op = op;
	}

	public String getName()
	{
		return name;
	}

	public boolean isOp()
	{
		return op;
	}

	// No node of AutoSmelt's is declared in its plugin.yml, so an op has every one.
	public boolean hasPermission(String node)
	{
		return op || permissions.contains(node);
	}

	public void addPermission(String node)
	{
		permissions.add(node);
	}

	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message);
	}
}
