/*
 * Drives the plug-in end to end by typing console lines and checking what it prints and writes.
 * start resets the plug-in's data folder, may write a config.yml, points System.out at the shared
 * buffer, builds a Server and loads the plug-in, then joins alice and bob with 5 diamonds and 10
 * dirt. run clears the buffer, sends its lines and returns only their output, and expect asserts
 * that this output contains a text. Each test must call start first, because run and log use the
 * server and folder it prepares.
 */
package btym;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

// loads qTrade as the stand-in server does (plugin.yml, main class, onEnable) and types console lines
class qTradeTest
{
	static final String NO_ECONOMY = "use-economy: false\n";
	/**
	 * Relative to the working directory, it must match the data folder the server gives the
	 * plug-in, which is plugins/ plus the name in plugin.yml.
	 */
	final File folder = new File("plugins", "qTrade");
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	/**
	 * config.yml is written before load because the config is read while the plug-in loads. A
	 * second call replaces the whole server, so players, inventories and balances start over. Only
	 * the folder's direct files are deleted.
	 */
	void start(String config) throws Exception
	{
		// mkdirs comes first because listFiles gives null for a missing folder, and the loop would
		// then throw.
		folder.mkdirs();
		for (File file : folder.listFiles())
			file.delete();
		if (config != null)
			Files.write(new File(folder, "config.yml").toPath(), config.getBytes());
		// Redirected before the server exists, so output from enabling the plug-in also lands in
		// the buffer.
		System.setOut(new PrintStream(out, true));
		server = new Server();
		server.load(getClass().getClassLoader());
		run("join alice", "join bob", "give alice diamond 5", "give bob dirt 10");
	}

	String run(String... lines)
	{
		out.reset();
		for (String line : lines)
			server.command(line);
		return out.toString();
	}

	/**
	 * The whole output becomes the failure message, so a mismatch shows what was actually printed.
	 */
	void expect(String expected, String... lines)
	{
		String said = run(lines);
		assertTrue(said.contains(expected), said);
	}

	List<String> log() throws Exception
	{
		return Files.readAllLines(new File(folder, "tradelogs.log").toPath());
	}

	@Test
	void enableWritesBundledConfigAndLog() throws Exception
	{
		start(null);
		// With no config.yml present, the plug-in is expected to save its bundled defaults, and
		// the exact bytes pin the key order and the one-key-per-line layout.
		assertEquals("use-economy: true\ntrade-between-worlds: false\nlog-trades: true\n", new String(Files.readAllBytes(new File(folder, "config.yml").toPath())));
		assertTrue(log().isEmpty());
		expect("Usage: /trade <player> <itemID> <amount> OR /trade <player> <money>", "alice /trade");
	}

	@Test
	void itemTradeChangesHandsAndIsLogged() throws Exception
	{
		start(NO_ECONOMY);
		run("give bob dirt 10"); // a second stack equal to the first: only what is traded may go
		expect("[bob] alice wishes to trade 3 of item \"DIAMOND\". /offer <item ID> <amount> or type /tno", "alice /trade bob diamond 3");
		// 3 is DIRT's id. Bob holds two stacks of 10, so offering 15 empties one stack and leaves
		// 5 in the other, as the inv lines below check.
		expect("[alice] bob has offered 15 of item \"DIRT\". Accept? /tyes or /tno", "bob /offer 3 15");
		expect("[bob] Trade successfully completed!", "alice /tyes");
		// The listing follows slot order: alice's diamond stack, cut from 5 to 2, keeps slot 0,
		// and the dirt takes the first empty slot.
		expect("alice: [2 DIAMOND, 15 DIRT]", "inv alice");
		expect("bob: [3 DIAMOND, 5 DIRT]", "inv bob");
		List<String> log = log();
		assertEquals(2, log.size());
		// Only the endings are checked, so whatever each line starts with is free, but the wording
		// must match exactly.
		assertTrue(log.get(0).endsWith("Player alice traded 3 of item DIAMOND to player bob") && log.get(1).endsWith("Player bob trade 15 of item DIRT to player alice"), log.toString());
	}

	@Test
	void tradeRefusals() throws Exception
	{
		start(NO_ECONOMY);
		run("join carol nether");
		// The trailing newline shows the usage stops here, with no money form while the economy is
		// off.
		expect("Usage: /trade <player> <itemID> <amount>\n", "alice /trade");
		// Without the economy, neither a non-number amount nor a money amount is accepted.
		expect("Invalid input.", "alice /trade bob diamond x");
		expect("Invalid input.", "alice /trade bob $5");
		// dave is not online, alice is the sender herself, and carol is in another world, and all
		// three get the same refusal.
		for (String target : new String[] { "dave", "alice", "carol" })
			expect("You cannot trade with that player at the moment.", "alice /trade " + target + " diamond 5");
		expect("You do not have enough of that item.", "alice /trade bob diamond 6");
		// 100 exceeds DIAMOND's stack size of 64, and that refusal wins even though alice also
		// lacks 100.
		expect("You may only trade one stack at a time.", "alice /trade bob diamond 100");
		expect("Target player does not have permission to receive trades!", "deny bob qtrade.receive", "alice /trade bob diamond 5");
		// carol's world alone would be refused, so this message shows the sender's permission is
		// checked before the target.
		expect("You do not have permission to use this command.", "deny alice qtrade.trade", "alice /trade carol diamond 5");
	}

	@Test
	void offerRefusals() throws Exception
	{
		start(NO_ECONOMY);
		expect("You have no pending trade requests.", "bob /offer dirt 10");
		run("alice /trade bob diamond 5");
		expect("You don't have enough of this item.", "bob /offer dirt 11");
		expect("Usage: /offer <itemID> <amount>\n", "bob /offer");
	}

	@Test
	void acceptChecksItemsAndWorlds() throws Exception
	{
		start(NO_ECONOMY);
		expect("You have no pending offers.", "alice /tyes");
		// Items are checked again on acceptance, and by then bob's dirt is gone.
		expect("[bob] Items/money missing, trade cancelled.", "alice /trade bob diamond 5", "bob /offer dirt 10", "clear bob", "alice /tyes");
		// Bob gets dirt again after the clear and changes world only after offering, so the world
		// check happens at acceptance.
		expect("[bob] You must be in the same world. Trade cancelled.", "give bob dirt 10", "alice /trade bob diamond 5", "bob /offer dirt 10", "join bob nether", "alice /tyes");
		// A fresh start, this time with worlds allowed to differ.
		start(NO_ECONOMY + "trade-between-worlds: true\n");
		expect("[bob] Trade successfully completed!", "alice /trade bob diamond 5", "bob /offer dirt 10", "join bob nether", "alice /tyes");
		// After the trade above, bob's 5 diamonds sit in slot 0, and these 35 stone stacks fill
		// slots 1 to 35.
		for (int slot = 1; slot < 36; slot++)
			run("give bob stone 64");
		// Giving up 1 diamond leaves that slot holding 4, so no slot is free and the 10 dirt must
		// be dropped.
		expect("10 DIRT dropped on the ground", "join bob world", "alice /trade bob dirt 10", "bob /offer diamond 1", "alice /tyes");
	}

	@Test
	void cancel() throws Exception
	{
		start(NO_ECONOMY);
		expect("You have no pending offers.", "alice /tno");
		String said = run("alice /trade bob diamond 5", "bob /tno");
		assertTrue(said.contains("[alice] The trade has been cancelled.") && said.contains("[bob] Trade successfully cancelled!"), said);
		// Cancelling also removes the pending request.
		expect("You have no pending trade requests.", "bob /offer dirt 10");
	}

	@Test
	void credits() throws Exception
	{
		start(NO_ECONOMY);
		expect("[alice] qTrade  is created and developed by Alex", "alice /qtrade");
	}

	@Test
	void moneyTradesMoveExactAmounts() throws Exception
	{
		start(null);
		// No balance is preset, so this sets alice to 20 and bob to 3.
		run("money alice 20", "money bob 3");
		expect("[bob] alice wishes to trade $15", "alice /trade bob $15");
		expect("[alice] bob has offered 10 of item \"DIRT\"", "bob /offer dirt 10", "alice /tyes");
		// Worked through: alice pays 15 and receives 3, giving 20 - 15 + 3 = 8, while bob receives
		// 15 and pays 3, giving 3 + 15 - 3 = 15.
		expect("[alice] bob has offered $3", "alice /trade bob diamond 5", "bob /offer $3", "alice /tyes");
		expect("alice: [10 DIRT] $8.0", "inv alice");
		expect("bob: [5 DIAMOND] $15.0", "inv bob");
		// A money trade is logged as 1 of an item named by the sum.
		assertTrue(log().get(0).endsWith("Player alice traded 1 of item $15.0 to player bob"));
	}

	@Test
	void notEnoughMoney() throws Exception
	{
		start(null);
		// No money command ran in this test, so both balances are 0.
		expect("[alice] You do not have enough money!", "alice /trade bob $15");
		expect("[bob] You do not have enough money!", "alice /trade bob diamond 5", "bob /offer $5");
	}
}
