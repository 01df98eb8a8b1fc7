// Stand-in for the Bukkit API's ServicesManager, not the real thing: only what qTrade calls.
package org.bukkit.plugin;

public interface ServicesManager
{
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
