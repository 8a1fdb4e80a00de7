// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit.event;

public abstract class Event {
}
