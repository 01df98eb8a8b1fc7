// Stand-in for the Bukkit API's ChatColor, not the real thing: only the colours qTrade uses.
package org.bukkit;

public enum ChatColor
{
	DARK_RED('4'), AQUA('b'), GOLD('6'), DARK_AQUA('3'), GRAY('7'), WHITE('f');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00A7" + code;
	}
}
