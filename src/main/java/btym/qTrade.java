/*
 * Runs a two-player item and money trading exchange as a Bukkit plugin, with optional Vault
 * economy support. A trade is driven entirely by onCommand across several commands: /trade opens a
 * request, /offer answers it with a counter-offer, and /tyes or /tno settles or cancels it. The
 * pending state lives in five maps keyed by player: the initiator's side in tradeitem/tradeamount,
 * the responder's side in tradeitem2/tradeamount2, and requests, which points at whoever must act
 * next. /tyes checks both sides again with itemsExist, swaps goods, optionally appends to a log
 * file via logTrade, and then empties the maps through clearTrade.
 */
package btym;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class qTrade extends JavaPlugin
{	
	/**
	 * Plugin-wide logger used for enable and economy status messages.
	 */
	Logger log = Logger.getLogger("qTrade");
	/**
	 * Append-only trade log, created on enable by logEnable and written only when the log-trades
	 * config option is true.
	 */
	File logfile = new File("plugins" + File.separatorChar + "qTrade" + File.separatorChar + "tradelogs.log");
	/**
	 * Starts true and is turned off in onEnable or setupEconomy, so every money branch must also
	 * test it before touching economy.
	 */
	boolean eco = true;
	/**
	 * Vault economy provider, set only by setupEconomy; it stays null whenever eco is false.
	 */
	Economy economy = null;
	
	// key: player who has to answer next, value: player waiting for that answer
	final Map<Player, Player> requests = new HashMap<Player, Player>();
	/**
	 * Initiator's side of a trade, keyed by the player who ran /trade: a Material name, or "$"
	 * plus a double for money, whose amount is then always 1.
	 */
	final Map<Player, Integer> tradeamount = new HashMap<Player, Integer>();
	final Map<Player, String> tradeitem = new HashMap<Player, String>();
	/**
	 * Responder's side, keyed by the player who ran /offer, stored in the same item/amount form as
	 * the initiator's maps.
	 */
	final Map<Player, Integer> tradeamount2 = new HashMap<Player, Integer>();
	final Map<Player, String> tradeitem2 = new HashMap<Player, String>();
	
	@Override
	public void onEnable()
	{		
		// Copying defaults and then saving writes any missing keys (use-economy,
		// trade-between-worlds, log-trades) to the config file on disk.
		getConfig().options().copyDefaults(true);
		this.saveConfig();
		logEnable();
		// Economy is used only when Vault is enabled and use-economy is true; the default for a
		// missing key is false.
		if (getServer().getPluginManager().isPluginEnabled("Vault") && getConfig().getBoolean("use-economy", false))
		{
			setupEconomy();
		}
		else
		{
			eco = false;
			log.info("[qTrade] Economy support disabled");
		}
		log.info("[qTrade] Loaded - plugin by Alex");
	}

	@Override
	public void onDisable()
	{
		
	}

	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args)
	{
		// Console senders are rejected for every command except qtrade, so player is non-null in
		// all other branches.
		if (!(sender instanceof Player) && !command.getName().equalsIgnoreCase("qtrade"))
		{
			sender.sendMessage(ChatColor.DARK_RED + "Only players can trade.");
			return true;
		}
		Player player = sender instanceof Player ? (Player) sender : null;
		
		if (command.getName().equalsIgnoreCase("trade"))
		{
			if (!player.hasPermission("qtrade.trade"))
			{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
			// Item form: /trade <player> <item> <amount>, where the amount must be a positive
			// integer and the item must match a Material.
			if (args.length == 3 && isInteger(args[2]) && Integer.parseInt(args[2]) > 0 && Material.matchMaterial(args[1]) != null)
			{
				// Allows up to one full stack: with a max stack of 64, 64 passes because 64 < 65,
				// while 65 goes to the one-stack message below.
				if (Integer.parseInt(args[2]) < Material.matchMaterial(args[1]).getMaxStackSize() + 1)
				{
					Material item1 = Material.matchMaterial(args[1]);
					
					Player target = null;
					// The target is set only when the name matches exactly one online player, so
					// an ambiguous partial name is treated as unavailable.
					if (Bukkit.matchPlayer(args[0]).size() == 1)
					{
						target = Bukkit.matchPlayer(args[0]).get(0);
					}
					int amount = Integer.parseInt(args[2]);
					
					// Refuses self-trades and, unless trade-between-worlds is true, players in a
					// different world.
					if (target == null || target == player || (!getConfig().getBoolean("trade-between-worlds", false) && target.getWorld() != player.getWorld()))
					{
						sender.sendMessage(ChatColor.DARK_RED + "You cannot trade with that player at the moment.");
						return true;
					}
					else if (!target.hasPermission("qtrade.receive"))
					{
						sender.sendMessage(ChatColor.DARK_RED + "Target player does not have permission to receive trades!");
						return true;
					}
					else
					{
						if (item1 == null || !player.getInventory().contains(item1, amount))
						{
							sender.sendMessage(ChatColor.DARK_RED + "You do not have enough of that item.");
							return true;
						}
						else
						{
							player.sendMessage(ChatColor.AQUA + "Trade request sent!");
							if (eco)
							{
								target.sendMessage(ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " wishes to trade " + ChatColor.AQUA + args[2] + ChatColor.GOLD + " of item \"" + ChatColor.AQUA + item1.toString() + ChatColor.GOLD + "\"." + ChatColor.DARK_AQUA + " /offer <item ID> <amount> or /offer <money>" + ChatColor.DARK_RED + " or type /tno to cancel the trade.");
							}
							else
							{
								target.sendMessage(ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " wishes to trade " + ChatColor.AQUA + args[2] + ChatColor.GOLD + " of item \"" + ChatColor.AQUA + item1.toString() + ChatColor.GOLD + "\"." + ChatColor.DARK_AQUA + " /offer <item ID> <amount>" + ChatColor.DARK_RED + " or type /tno to cancel the trade.");
							}
							
							// Records the initiator's side and points requests at the target, so
							// only the target can now /offer or /tno.
							tradeamount.put(player, amount);
							tradeitem.put(player, item1.toString());
							requests.put(target, player);
							return true;
						}
					}
				}
				else if (Integer.parseInt(args[2]) > Material.matchMaterial(args[1]).getMaxStackSize())
				{
					sender.sendMessage(ChatColor.DARK_RED + "You may only trade one stack at a time.");
					return true;
				}
			}
			else if (args.length == 2 && args[1].startsWith("$") && isInteger(args[1].replace("$","")) && Integer.parseInt(args[1].replace("$","")) >= 0 && eco)
			{
				// Parsed again as a double, so "$50" is stored below as "$50.0".
				Double money = Double.parseDouble(args[1].replace("$",""));
				// Creates an account when the player has none, so the balance check below has an
				// account to query.
				if (!economy.hasAccount(player.getName()))
					economy.createPlayerAccount(player.getName());
				if (economy.has(player.getName(), money))
				{
					Player target = null;
					if (Bukkit.matchPlayer(args[0]).size() == 1)
					{
						target = Bukkit.matchPlayer(args[0]).get(0);
					}
					
					if (target == null || target == player || (!getConfig().getBoolean("trade-between-worlds", false) && target.getWorld() != player.getWorld()))
					{
						sender.sendMessage(ChatColor.DARK_RED + "You cannot trade with that player at the moment.");
						return true;
					}
					else if (!target.hasPermission("qtrade.receive"))
					{
						sender.sendMessage(ChatColor.DARK_RED + "Target player does not have permission to receive trades.");
						return true;
					}
					else
					{
						player.sendMessage(ChatColor.AQUA + "Trade request sent!");
						target.sendMessage(ChatColor.AQUA + sender.getName() + " wishes to trade " + args[1] + ChatColor.DARK_AQUA + " /offer <item ID> <amount> or /offer <money>" + ChatColor.DARK_RED + " or type /tno to cancel the trade.");
						
						// Money is stored with amount 1, so tradeamount carries no meaning for a
						// "$" entry.
						tradeamount.put(player, 1);
						tradeitem.put(player, "$" + Double.toString(money));
						requests.put(target, player);
						return true;
					}
				}
				else
				{
					System.out.println(economy.getBalance(sender.getName()));
					System.out.println(money);
					sender.sendMessage(ChatColor.DARK_RED + "You do not have enough money!");
					return true;
				}
			}
			else
			{
				if (args.length == 0)
				{
					if (eco)
						sender.sendMessage(ChatColor.DARK_RED + "Usage: " + ChatColor.GRAY + "/trade <player> <itemID> <amount> OR /trade <player> <money>");
					else
						sender.sendMessage(ChatColor.DARK_RED + "Usage: " + ChatColor.GRAY + "/trade <player> <itemID> <amount>");
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.DARK_RED + "Invalid input.");
					return true;
				}
			}
		}
		else if (command.getName().equalsIgnoreCase("offer"))
		{
			if (!player.hasPermission("qtrade.trade"))
			{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
			else if (!requests.containsKey(player))
			{
				sender.sendMessage(ChatColor.DARK_RED + "You have no pending trade requests.");
				return true;
			}
			else if (args.length == 2 && isInteger(args[1]) && Integer.parseInt(args[1]) > 0 && Material.matchMaterial(args[0]) != null)
			{
				if (Integer.parseInt(args[1]) < Material.matchMaterial(args[0]).getMaxStackSize() + 1)
				{
					Material offer = Material.matchMaterial(args[0]);
					if (!player.getInventory().contains(offer, Integer.parseInt(args[1])))
					{
						sender.sendMessage(ChatColor.DARK_RED + "You don't have enough of this item.");
						return true;
					}
					else
					{
						requests.get(player).sendMessage(ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " has offered " + ChatColor.AQUA + args[1] + ChatColor.GOLD + " of item \"" + ChatColor.AQUA + offer.toString() + ChatColor.GOLD + "\"." + ChatColor.DARK_AQUA + " Accept? /tyes or /tno");
						tradeamount2.put(player, Integer.parseInt(args[1]));
						tradeitem2.put(player, offer.toString());
						// Hands the turn back: the initiator now becomes the key pointing at this
						// responder, and the responder's own entry is removed, so only the
						// initiator can /tyes.
						requests.put(requests.get(player), player);
						requests.remove(player);
						sender.sendMessage(ChatColor.AQUA + "Offer sent!");
						return true;
					}
				}
				else if (Integer.parseInt(args[1]) > Material.matchMaterial(args[0]).getMaxStackSize())
				{
					sender.sendMessage(ChatColor.DARK_RED + "You may only trade one stack at a time.");
					return true;
				}
			}
			else if (args.length == 1 && args[0].startsWith("$") && isInteger(args[0].replace("$","")) && Integer.parseInt(args[0].replace("$","")) >= 0 && eco)
			{
				Double money = Double.parseDouble(args[0].replace("$",""));
				if (!economy.hasAccount(player.getName()))
					economy.createPlayerAccount(player.getName());
				if (economy.has(player.getName(), money))
				{
					requests.get(player).sendMessage(ChatColor.AQUA + sender.getName() + " has offered " + args[0] + ChatColor.DARK_AQUA + " Accept? /tyes or /tno");
					tradeamount2.put(player, 1);
					tradeitem2.put(player, "$" + Double.toString(money));
					requests.put(requests.get(player), player);
					requests.remove(player);
					sender.sendMessage(ChatColor.AQUA + "Offer sent!");
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.DARK_RED + "You do not have enough money!");
					return true;
				}
			}
			else
			{
				if (eco)
					sender.sendMessage(ChatColor.DARK_RED + "Usage: " + ChatColor.GRAY + "/offer <itemID> <amount> OR /offer <money>");
				else
					sender.sendMessage(ChatColor.DARK_RED + "Usage: " + ChatColor.GRAY + "/offer <itemID> <amount>");
				return true;
			}
		}
		else if (command.getName().equalsIgnoreCase("tyes"))
		{
			if (!player.hasPermission("qtrade.trade"))
			{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
			else
			{
				// Here player is the initiator and target is the responder, matching the keys used
				// when tradeitem and tradeitem2 were filled.
				final Player target = requests.get(player);
				if (!requests.containsKey(player))
				{
					sender.sendMessage(ChatColor.DARK_RED + "You have no pending offers.");
					return true;
				}
				else if (!itemsExist(player, target))
				{
					clearTrade(player, target);
					if (eco)
					{
						sender.sendMessage(ChatColor.DARK_RED + "Items/money missing, trade cancelled.");
						target.sendMessage(ChatColor.DARK_RED + "Items/money missing, trade cancelled.");
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "Items/money missing, trade cancelled.");
						target.sendMessage(ChatColor.DARK_RED + "Items/money missing, trade cancelled.");
						
					}
						return true;
				}
				else if (getConfig().getBoolean("trade-between-worlds", false) || target.getWorld() == player.getWorld())
				{
					Double targetMoney = 0.0;
					Double playerMoney = 0.0;
					if (tradeitem2.get(target).startsWith("$"))
						targetMoney = Double.parseDouble(tradeitem2.get(target).replace("$",""));
					if (tradeitem.get(player).startsWith("$"))
						playerMoney = Double.parseDouble(tradeitem.get(player).replace("$",""));
					// Everything is taken from both players before anything is given, so neither
					// player's received goods can be reused within the same swap.
					if (!tradeitem.get(player).startsWith("$"))
						removeInventoryItems(player.getInventory(), Material.matchMaterial(tradeitem.get(player)), tradeamount.get(player));
					else
						economy.withdrawPlayer(sender.getName(), playerMoney);
					
					if (!tradeitem2.get(target).startsWith("$"))
						removeInventoryItems(target.getInventory(), Material.matchMaterial(tradeitem2.get(target)), tradeamount2.get(target));
					else
						economy.withdrawPlayer(target.getName(), targetMoney);
					
					if (!tradeitem2.get(target).startsWith("$"))
						for (ItemStack left : player.getInventory().addItem(new ItemStack(Material.matchMaterial(tradeitem2.get(target)), tradeamount2.get(target))).values())
							player.getWorld().dropItem(player.getLocation(), left);
					else
						economy.depositPlayer(player.getName(), targetMoney);

					if (!tradeitem.get(player).startsWith("$"))
						for (ItemStack left : target.getInventory().addItem(new ItemStack(Material.matchMaterial(tradeitem.get(player)), tradeamount.get(player))).values())
							target.getWorld().dropItem(target.getLocation(), left);
					else
						economy.depositPlayer(target.getName(), playerMoney);
					
					// logTrade reads the trade maps, so it must run before clearTrade empties
					// them.
					logTrade(player, target);
					clearTrade(player, target);
					sender.sendMessage(ChatColor.AQUA + "Trade successfully completed!");
					target.sendMessage(ChatColor.AQUA + "Trade successfully completed!");
					return true;
				}
				else
				{
					clearTrade(player, target);
					sender.sendMessage(ChatColor.DARK_RED + "You must be in the same world. Trade cancelled.");
					target.sendMessage(ChatColor.DARK_RED + "You must be in the same world. Trade cancelled.");
					return true;
				}
			}
		}
		else if (command.getName().equalsIgnoreCase("tno"))
		{
			if (!player.hasPermission("qtrade.trade"))
			{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
			else if (requests.containsKey(player))
			{
				Player target = requests.get(player);
				clearTrade(player, target);
				target.sendMessage(ChatColor.DARK_RED + "The trade has been cancelled.");
				sender.sendMessage(ChatColor.AQUA + "Trade successfully cancelled!");
				return true;
			}
			else
			{
				sender.sendMessage(ChatColor.DARK_RED + "You have no pending offers.");
				return true;
			}
		}
		else if (command.getName().equalsIgnoreCase("qtrade"))
		{
			sender.sendMessage(ChatColor.AQUA + "qTrade " + ChatColor.WHITE + " is created and developed by " + ChatColor.AQUA + "Alex (ACME/alexdev)");
			return true;
		}
		// Catch-all reply for the four trade commands when their branch did not already return.
		if ((command.getName().equalsIgnoreCase("trade") || command.getName().equalsIgnoreCase("offer") || command.getName().equalsIgnoreCase("tyes") || command.getName().equalsIgnoreCase("tno")))
		{
			sender.sendMessage(ChatColor.DARK_RED + "An error occurred. Please make sure that the items you're trading are all in one stack.");
			return true;
		}
		return true;
	}
	
	/**
	 * Returns true only when the initiator still holds their offered item count or balance and the
	 * responder still holds theirs. Money is checked only when eco is on. Any exception, such as a
	 * missing map entry or an unmatched Material name, is printed and counts as false, so /tyes
	 * cancels rather than crashing.
	 */
	public boolean itemsExist(Player player, Player target)
	{
		try
		{
			if (eco && tradeitem.get(player).startsWith("$") && !economy.has(player.getName(), Double.parseDouble(tradeitem.get(player).replace("$",""))))
				return false;
			else if (eco && tradeitem2.get(target).startsWith("$") && !economy.has(target.getName(), Double.parseDouble(tradeitem2.get(target).replace("$",""))))
				return false;
			else if (!tradeitem.get(player).startsWith("$") && !player.getInventory().contains(Material.matchMaterial(tradeitem.get(player)).getId(), tradeamount.get(player)))
				return false;
			else if (!tradeitem2.get(target).startsWith("$") && !target.getInventory().contains(Material.matchMaterial(tradeitem2.get(target)).getId(), tradeamount2.get(target)))
				return false;
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public static void removeInventoryItems(Inventory inv, ItemStack item)
	{
		removeInventoryItems(inv, item.getType(), item.getAmount());
	}
	
	/**
	 * Removes amount items of type by walking stacks in inventory order, taking from each until
	 * the count is met. Example: with amount 10 and stacks of 6 and 8, the first gives -4, so its
	 * slot is cleared and 4 remain; the second becomes 8 - 4 = 4 and the loop stops.
	 */
	public static void removeInventoryItems(Inventory inv, Material type, int amount) 
	{
		for (ItemStack is : inv.getContents()) 
		{
			if (is != null && is.getType() == type) 
			{
				int newamount = is.getAmount() - amount;
				if (newamount > 0)
				{
					is.setAmount(newamount);
					break;
				} 
				else 
				{
					// A stack that is used up entirely is cleared by its slot, and the remaining
					// shortfall carries on to later stacks.
					inv.clear(inv.first(is));
					amount = -newamount;
					if (amount == 0) break;
				}
			}
		}
	}
	
	/**
	 * Writes two timestamped lines, one for each direction of the trade, using player1 as the
	 * initiator's key and player2 as the responder's key.
	 */
	public void logTrade(Player player1, Player player2)
	{
		if (getConfig().getBoolean("log-trades", false))
		{
			SimpleDateFormat dateformatter = new SimpleDateFormat("[MM/dd/yyyy hh:mm:ss]");
			String datetime = dateformatter.format(Calendar.getInstance().getTime());
			String logfileLine = datetime + "Player " + player1.getName() + " traded " + tradeamount.get(player1) + " of item " + tradeitem.get(player1) + " to player " + player2.getName();
			String logfileLine2 = datetime + "Player " + player2.getName() + " trade " + tradeamount2.get(player2) + " of item " + tradeitem2.get(player2) + " to player " + player1.getName();
			try
			{
			    // Opens in append mode, so earlier trades stay in the file.
			    BufferedWriter out = new BufferedWriter(new FileWriter(logfile, true));
			    out.write(logfileLine);
			    out.newLine();
			    out.write(logfileLine2);
			    out.newLine();
			    out.close();
			} 
			catch (IOException e)
			{
			        e.printStackTrace();
			}
		}
	}
	

	/**
	 * Reports whether the string parses as an int; any parse failure, including null, gives false.
	 */
	public boolean isInteger(String string)
	{
		try
		{
			Integer.parseInt(string);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Looks up the Vault Economy service; if none is registered, economy support is switched off
	 * so the money branches stay unreachable.
	 */
	private Boolean setupEconomy()
    {
            RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
            if (economyProvider != null) 
            	economy = economyProvider.getProvider();
            else
            {
            	eco = false;
            	log.info("[qTrade] Economy support disabled.");
            }
            return (economy != null);
    }
	
	public void logEnable()
	{
		// Only creates the file when it is missing; an IOException is printed and the plugin keeps
		// loading.
		if (!logfile.exists())
		{
			try
			{
				logfile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * player1 must be the key in requests and of the initiator maps, and player2 the key of the
	 * responder maps, mirroring how /trade and /offer stored them.
	 */
	public void clearTrade(Player player1, Player player2)
	{
		requests.remove(player1);
		tradeitem.remove(player1);
		tradeamount.remove(player1);
		tradeitem2.remove(player2);
		tradeamount2.remove(player2);
	}
}
