// Stand-in for the Bukkit API's Bukkit class, not the real thing: only what qTrade calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public final class Bukkit
{
	static Server server;

	// an exact name (ignoring case) gives that player alone, else every online player whose name starts with the text
	public static List<Player> matchPlayer(String name)
	{
		List<Player> found = new ArrayList<Player>();
		for (Player player : server.players.values())
		{
			// The exact-match list cannot be changed, unlike Bukkit's, which returns an ArrayList.
			if (player.getName().equalsIgnoreCase(name))
				return Collections.singletonList(player);
			if (player.getName().toLowerCase().startsWith(name.toLowerCase()))
				found.add(player);
		}
		return found;
	}
}
