// Stand-in for the Bukkit API's World, not the real thing: the server holds one object per world name, so that == compares worlds.
package org.bukkit;

public class World
{
}
