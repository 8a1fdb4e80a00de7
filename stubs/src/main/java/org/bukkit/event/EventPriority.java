// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit.event;

/** Handlers run in this order, LOWEST first. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
