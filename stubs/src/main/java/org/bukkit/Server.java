// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	void broadcastMessage(String message);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	CommandSender getConsoleSender();

	BukkitScheduler getScheduler();
}
