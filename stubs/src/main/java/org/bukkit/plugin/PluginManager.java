// Stand-in for the Bukkit API's PluginManager, not the real thing: only what qTrade calls.
package org.bukkit.plugin;

public interface PluginManager
{
	boolean isPluginEnabled(String name);
}
