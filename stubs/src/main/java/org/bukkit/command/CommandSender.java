// Stand-in for the Bukkit API's CommandSender, not the real thing: only what qTrade calls.
package org.bukkit.command;

public interface CommandSender
{
	String getName();

	void sendMessage(String message);
}
