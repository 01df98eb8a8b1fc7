// Stand-in for the Bukkit API's Player, not the real thing: a name, a world, an inventory, and every permission not denied.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender
{
	private final String name;
	private final Inventory inventory = new Inventory();
	public final Set<String> denied = new HashSet<String>();
	public World world;

	public Player(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	// the console shows a player's messages without their colour codes
	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
	}

	public boolean hasPermission(String permission)
	{
		// Every permission counts as granted unless denied, whatever default plugin.yml sets,
		// whereas Bukkit applies those defaults.
		return !denied.contains(permission);
	}

	public World getWorld()
	{
		return world;
	}

	public Location getLocation()
	{
		return new Location();
	}

	public Inventory getInventory()
	{
		return inventory;
	}
}
