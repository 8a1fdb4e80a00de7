/*
 * Applies the plugin's chat, command, join and leave rules through Bukkit event handlers, reading
 * settings and shared state from the AntiSwear instance it is given. Chat passes through the
 * handlers by priority: checkGlobalMute at LOWEST, then the caps, spam and word checks at LOW,
 * then the address filter and the 7-prefix redirect at the default priority. Every chat handler
 * returns at once if an earlier one cancelled the event, so a cancelled message is not rewritten
 * or timed again. Commands get a cooldown and a prefix blacklist, and join and quit run configured
 * commands and set the join and leave messages.
 */
package me.MiveRio.MiveRio;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
	/**
	 * Set once by the constructor. Handlers read the live fields of this instance, so a reload
	 * takes effect from the next event.
	 */
	AntiSwear plugin;

	public PlayerListener(AntiSwear plugin) {
		this.plugin = plugin;
	}

	/**
	 * LOWEST makes this the first chat handler, so a message blocked by the mute is cancelled
	 * before any other check sees it.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void checkGlobalMute(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) {
			return;
		}
		if (this.plugin.globalmute && !event.getPlayer().hasPermission("antiswear.globalmute")) {
			event.getPlayer().sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',
					this.plugin.getConfig().getString("globalmuteError")));
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkCaps(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) {
			return;
		}
		// Three conditions must all hold: no antiswear.caps permission, length at least minLength,
		// and an upper-case share strictly above maxCapsPercentage. With a limit of 50 and a
		// minimum of 5, HELLO there has 5 of 11 characters upper case, about 45 percent, so it is
		// kept. HELLO all has 5 of 9, about 56 percent, so it becomes hello all.
		if (!event.getPlayer().hasPermission("antiswear.caps") && event.getMessage().length() >= this.plugin.minLength
				&& Utils.getUppercasePercentage(event.getMessage()) > this.plugin.maxCapsPercentage) {
			event.setMessage(event.getMessage().toLowerCase());
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkChatSpam(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) {
			return;
		}
		Player player = event.getPlayer();
		if (player.hasPermission("antiswear.spam")) {
			return;
		}
		long time = System.currentTimeMillis();

		Long lastUse = this.plugin.chatCooldowns.get(player.getName());
		if (lastUse == null) {
			lastUse = 0L;
		}
		// The window is one second. If the last message was at 10,000 ms, one at 10,900 ms is
		// cancelled because 11,000 > 10,900; one at 11,000 ms passes.
		if (lastUse + 1000L > time) {
			player.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
					+ ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("spammsg")));
			event.setCancelled(true);
		}
		// The time is stored even when the message was cancelled, so a player who keeps typing
		// inside the window stays blocked until they pause for a full second.
		this.plugin.chatCooldowns.remove(player.getName());
		this.plugin.chatCooldowns.put(player.getName(), time);
	}

	// Replaces IP addresses and domain-like text with the censored tag
	@EventHandler
	public void checkAd(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) {
			return;
		}
		if (event.getPlayer().hasPermission("antiswear.blacklist")) {
			return;
		}
		event.setMessage(event.getMessage().replaceAll(
				"(?s)([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\b",
				ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("censoredtag"))));

		// Catches text like "example dot com" or "site (dot) net": a word, a dot or the word dot with
		// an optional space on each side, or a -, ;, : or , with none, then one of the listed endings.
		event.setMessage(event.getMessage()
				.replaceAll(
						"[a-zA-Z0-9\\-\\.]+(\\s?(\\.|dot|\\(dot\\))\\s?|-|;|:|,)(com|org|net|mil|cz|co|uk|sk|cc|ws|ca|biz|mobi|xxx|tv|eu|it|info)\\b",
						ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("censoredtag"))));
	}

	// Chat messages starting with "7" are treated as mistyped commands and run as such
	@EventHandler
	public void anti7(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) {
			return;
		}
		Player sender = event.getPlayer();
		String message = event.getMessage();
		// The text after "7" is run without a leading slash. A preprocess event is fired first so
		// other listeners can cancel it. Both run on the main thread, as chat arrives on its own
		// thread. The chat message itself is always cancelled.
		if (message.startsWith("7")) {
			// %chat becomes the raw message, and %cmd becomes the message without the 7,
			// lowercased, behind a slash. So 7Spawn shows as /spawn in the notice, while the
			// command actually run keeps its case: Spawn.
			String sendmessage = ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("anti7msg"));
			sendmessage = sendmessage.replace("%chat", message);
			sendmessage = sendmessage.replace("%cmd", "/" + message.substring(1).toLowerCase());
			sender.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + sendmessage);
			this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
				PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(sender, "/" + message.substring(1));
				this.plugin.getServer().getPluginManager().callEvent(e);
				if (!e.isCancelled()) {
					sender.performCommand(message.substring(1));
				}
			});
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkBlacklistedWords(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) {
			return;
		}
		Player player = event.getPlayer();
		if (player.hasPermission("antiswear.blacklist")) {
			return;
		}
		// The lowercased message is split on single spaces and each word is compared whole. An
		// entry bad catches a bad day but not badly or bad!, and a message that hits several
		// entries gets the notice once per entry.
		List<String> msg = Arrays.asList(event.getMessage().toLowerCase().split(" "));
		for (String cens : this.plugin.blacklistedWords) {
			if (msg.contains(cens.toLowerCase())) {
				player.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
						+ ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("blackwordmsg")));
				event.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkCommandSpam(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		if (player.hasPermission("antiswear.spam")) {
			return;
		}
		long time = System.currentTimeMillis();

		Long lastUse = this.plugin.commandCooldowns.get(player.getName());
		if (lastUse == null) {
			lastUse = 0L;
		}
		// Same one-second window as chat. It also covers commands from the 7-prefix redirect,
		// because anti7 fires this event before running them.
		if (lastUse + 1000L > time) {
			player.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
					+ ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("cmdspammsg")));
			event.setCancelled(true);
		}
		this.plugin.commandCooldowns.remove(player.getName());
		this.plugin.commandCooldowns.put(player.getName(), time);
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkBlacklistedCommands(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		for (String command : this.plugin.blacklistedCommands) {
			// A plain prefix test on the lowercased command: an entry op also blocks /options, and
			// an entry holding upper-case letters never matches. Each matching entry sends the
			// notice again.
			if (event.getMessage().toLowerCase().startsWith("/" + command) && !player.hasPermission("antiswear.blacklist")) {
				event.setCancelled(true);
				player.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
						+ ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("blackcmdmsg")));
			}
		}
	}

	@EventHandler
	public void onJoinCommand(PlayerJoinEvent e) {
		// Join commands run as the joining player, with that player's permissions. Console
		// commands run as the console, with %player replaced by the name. getStringList gives an
		// empty list for a missing key, so nothing runs then.
		for (String s : this.plugin.getConfig().getStringList("JoinCommands")) {
			e.getPlayer().performCommand(s);
		}

		for (String s : this.plugin.getConfig().getStringList("ConsoleJoinCommands")) {
			this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(),
					s.replace("%player", e.getPlayer().getName()));
		}
	}

	@EventHandler
	public void onLeaveCommand(PlayerQuitEvent e) {
		for (String s : this.plugin.getConfig().getStringList("LeaveCommands")) {
			e.getPlayer().performCommand(s);
		}

		for (String s : this.plugin.getConfig().getStringList("ConsoleLeaveCommands")) {
			this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(),
					s.replace("%player", e.getPlayer().getName()));
		}
	}

	/**
	 * HIGHEST runs after the HIGH handler that sets the custom text. When DisableJoinMessage is
	 * true, the null set here wins and no join message appears.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinDisableMessage(PlayerJoinEvent event) {
		if (this.plugin.getConfig().getBoolean("DisableJoinMessage")) {
			event.setJoinMessage(null);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerQuitDisableMessage(PlayerQuitEvent event) {
		if (this.plugin.getConfig().getBoolean("DisableLeaveMessage")) {
			event.setQuitMessage(null);
		}
	}

	/**
	 * Replaces every join message with CustomJoinMessage, with %player filled in; the HIGHEST
	 * handler may clear it afterwards.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoinMessage(PlayerJoinEvent event) {
		event.setJoinMessage(ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',
				this.plugin.getConfig().getString("CustomJoinMessage").replace("%player", event.getPlayer().getName())));
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerQuitMessage(PlayerQuitEvent event) {
		// Same as the join handler, using CustomLeaveMessage, and the HIGHEST quit handler may
		// clear it.
		event.setQuitMessage(ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',
				this.plugin.getConfig().getString("CustomLeaveMessage").replace("%player", event.getPlayer().getName())));
	}
}
