// Stand-in for an economy plug-in behind Vault, not a real one: balances kept in memory by player name, none preset.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class MemoryEconomy implements Economy
{
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public boolean hasAccount(String playerName)
	{
		return balances.containsKey(playerName);
	}

	public void createPlayerAccount(String playerName)
	{
		depositPlayer(playerName, 0);
	}

	public boolean has(String playerName, double amount)
	{
		return getBalance(playerName) >= amount;
	}

	public double getBalance(String playerName)
	{
		return hasAccount(playerName) ? balances.get(playerName) : 0;
	}

	public void withdrawPlayer(String playerName, double amount)
	{
		depositPlayer(playerName, -amount);
	}

	public void depositPlayer(String playerName, double amount)
	{
		balances.put(playerName, getBalance(playerName) + amount);
	}
}
