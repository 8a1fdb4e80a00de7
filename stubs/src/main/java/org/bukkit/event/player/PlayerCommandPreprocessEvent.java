// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The message is the command line as typed, with its slash. */
public class PlayerCommandPreprocessEvent extends PlayerEvent {
	private String message;
	private boolean cancelled;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
