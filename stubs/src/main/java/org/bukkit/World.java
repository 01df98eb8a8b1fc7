// Stand-in for the Bukkit API's World, not the real thing: the server holds one object per world name, so that == compares worlds.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World
{
	// the item lies on the ground for anyone to pick up; the stand-in only says so
	public void dropItem(Location location, ItemStack item)
	{
		// Returns nothing, unlike Bukkit, which returns the dropped Item.
		System.out.println(item + " dropped on the ground");
	}
}
