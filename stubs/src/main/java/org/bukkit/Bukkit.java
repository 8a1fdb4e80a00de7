// Stand-in for the Bukkit API, not the real thing: only what AntiSwear calls.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static void setServer(Server running) {
		server = running;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
