// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	/** Runs the task on the server's main thread at its next tick. */
	void runTask(JavaPlugin plugin, Runnable task);
}
