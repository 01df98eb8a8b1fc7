// Stand-in for the Bukkit API's World, not the real thing: one object per name, so that == compares worlds.
package org.bukkit;

public class World
{
	private final String name;

	World(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
