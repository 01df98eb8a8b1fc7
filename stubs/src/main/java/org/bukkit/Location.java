// Stand-in for the Bukkit API's Location, not the real thing: where a player stands; the stand-in keeps no coordinates.
package org.bukkit;

public class Location
{
}
