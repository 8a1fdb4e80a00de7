// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	boolean hasPermission(String permission);

	/** Runs a command line, given without its slash, as this player. */
	boolean performCommand(String command);
}
