// Stand-in for Vault's Economy interface, not the real thing: the six calls qTrade makes, by player name.
package net.milkbowl.vault.economy;

public interface Economy
{
	boolean hasAccount(String playerName);

	void createPlayerAccount(String playerName);

	boolean has(String playerName, double amount);

	double getBalance(String playerName);

	/**
	 * Vault's version returns an EconomyResponse, while this returns nothing.
	 */
	void withdrawPlayer(String playerName, double amount);

	void depositPlayer(String playerName, double amount);
}
