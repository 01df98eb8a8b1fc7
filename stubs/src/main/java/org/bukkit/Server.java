// Stand-in for a Bukkit server, not the real thing: loads the jars in ./plugins, then reads console lines that act for players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, ServicesManager
{
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Economy economy = new MemoryEconomy();

	public Server()
	{
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server();
		File[] jars = new File("plugins").listFiles();
		for (File jar : jars == null ? new File[0] : jars)
			if (jar.getName().endsWith(".jar"))
				server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
		{
			try
			{
				server.command(line);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
		}
		server.stop();
	}

	// plugin.yml names the main class, the data folder plugins/<name> and the commands
	public void load(ClassLoader loader) throws Exception
	{
		// Unlike Bukkit, nothing here checks depend entries, registers aliases or calls onLoad
		// before onEnable.
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", name));
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet())
			commands.put((String) command, plugin);
		plugins.put(name, plugin);
		plugin.onEnable();
	}

	public void stop()
	{
		for (JavaPlugin plugin : plugins.values())
			plugin.onDisable();
	}

	public void command(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join"))
		{
			if (!players.containsKey(words[1]))
				players.put(words[1], new Player(words[1]));
			String world = words.length > 2 ? words[2] : "world";
			if (!worlds.containsKey(world))
				worlds.put(world, new World());
			players.get(words[1]).world = worlds.get(world);
		}
		else if (words[0].equals("give"))
			player(words[1]).getInventory().addItem(new ItemStack(Material.matchMaterial(words[2]), Integer.parseInt(words[3])));
		else if (words[0].equals("clear"))
			Arrays.fill(player(words[1]).getInventory().getContents(), null);
		else if (words[0].equals("money"))
			economy.depositPlayer(words[1], Double.parseDouble(words[2]));
		else if (words[0].equals("deny"))
			player(words[1]).denied.add(words[2]);
		else if (words[0].equals("inv"))
		{
			List<ItemStack> stacks = new ArrayList<ItemStack>();
			for (ItemStack stack : player(words[1]).getInventory().getContents())
				if (stack != null)
					stacks.add(stack);
			System.out.println(words[1] + ": " + stacks + " $" + economy.getBalance(words[1]));
		}
		else
		{
			String label = words.length > 1 && words[1].startsWith("/") ? words[1].substring(1).toLowerCase() : "";
			// When onCommand returns false nothing more happens, unlike Bukkit, which then sends
			// the command's usage text from plugin.yml.
			if (!commands.containsKey(label))
				System.out.println("Unknown command");
			else
				commands.get(label).onCommand(player(words[0]), new Command(label), label, Arrays.copyOfRange(words, 2, words.length));
		}
	}

	private Player player(String name)
	{
		if (!players.containsKey(name))
			throw new IllegalArgumentException("No player " + name + " online");
		return players.get(name);
	}

	public PluginManager getPluginManager()
	{
		return this;
	}

	// Vault's part is played by the server: it counts as enabled and hands out the in-memory economy
	public boolean isPluginEnabled(String name)
	{
		return name.equals("Vault") || plugins.containsKey(name);
	}

	public ServicesManager getServicesManager()
	{
		return this;
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service)
	{
		return service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
	}
}
