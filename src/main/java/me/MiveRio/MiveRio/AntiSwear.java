/*
 * Runs the plugin's lifecycle and its two commands, and holds the settings and state that
 * PlayerListener reads on every chat and command event. onEnable writes the default config if none
 * exists and registers the listener. It then copies the caps limit, the minimum length and both
 * blacklists from the config into public fields, and the reload subcommand repeats that copy.
 * /antiswear reloads the config, clears chat or edits the word blacklist, and /globalmute flips
 * the flag that the listener checks. Each reply is a config message with & colour codes
 * translated, placed behind a fixed prefix.
 */
package me.MiveRio.MiveRio;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiSwear extends JavaPlugin {
	/**
	 * Changed only by /globalmute. While true, checkGlobalMute cancels chat from players without
	 * the bypass permission.
	 */
	public boolean globalmute = false;
	/**
	 * Upper-case percentage a message may reach before checkCaps lowercases it. The comparison is
	 * strictly greater-than, so a message exactly at the limit passes.
	 */
	public int maxCapsPercentage;
	/**
	 * Messages shorter than this many characters skip the caps check. For example, a two-letter
	 * OK, which is 100 percent upper case, is left alone when this is above 2.
	 */
	public int minLength;
	/**
	 * Both lists come straight from the config. The add and remove subcommands edit
	 * blacklistedWords in place, then write it back with set and saveConfig, and entries added by
	 * command are stored lower case.
	 */
	public List<String> blacklistedWords, blacklistedCommands;
	/**
	 * Time of each player's last chat attempt, in epoch milliseconds, keyed by name. A missing
	 * entry counts as 0, so a player's first message is never throttled. Chat events of different
	 * players run on their own threads at once.
	 */
	public ConcurrentHashMap<String, Long> chatCooldowns = new ConcurrentHashMap<>();
	/**
	 * Time of each player's last command, in epoch milliseconds, keyed by name; checkCommandSpam
	 * uses it the way checkChatSpam uses chatCooldowns.
	 */
	public HashMap<String, Long> commandCooldowns = new HashMap<>();

	/**
	 * Enable and disable notices go to the shared logger named Minecraft, not the plugin's own
	 * logger.
	 */
	public Logger logger = Logger.getLogger("Minecraft");
	public PlayerListener listener;

	@SuppressWarnings("unchecked")
	@Override
	public void onEnable() {
		// copyDefaults(true) lets keys from the bundled config.yml fill any gaps in the loaded
		// config, and saveDefaultConfig writes the bundled file only when none exists on disk.
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();

		// One listener instance is built with this plugin and registered here; no chat or command
		// checks run before this.
		listener = new PlayerListener(this);
		getServer().getPluginManager().registerEvents(listener, this);

		maxCapsPercentage = getConfig().getInt("max-caps-percentage");
		minLength = getConfig().getInt("min-message-length");
		// The unchecked casts rely on each config list holding only strings.
		blacklistedWords = (List<String>) getConfig().getList("WordBlacklist");
		blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");

		PluginDescriptionFile pdfFile = getDescription();
		this.logger.info(pdfFile.getName() + " has been enabled.");
	}

	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = getDescription();
		this.logger.info(pdfFile.getName() + " has been disabled.");
	}

	/**
	 * Dispatches on the command name. Both known commands return true, so Bukkit shows no usage
	 * text for them. For players, each subcommand checks its own permission; the console branches
	 * check none.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("antiswear")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (args.length == 0) {
					showHelp(p);
				} else if (args.length > 0) {
					if (args[0].equalsIgnoreCase("reload")) {
						if (p.hasPermission("antiswear.reload")) {
							// reloadConfig rereads the file from disk. The four fields are copied
							// again because the listener reads them, not the config, for these
							// settings; the message strings are read from the config on each use
							// and need no copy.
							this.reloadConfig();
							maxCapsPercentage = getConfig().getInt("max-caps-percentage");
							minLength = getConfig().getInt("min-message-length");
							blacklistedWords = (List<String>) getConfig().getList("WordBlacklist");
							blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("configReloaded")));
						} else {
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("clearchat")) {
						if (p.hasPermission("antiswear.clearchat")) {
							// Broadcasts 100 empty lines to every player, then the chatCleaned
							// notice.
							for (int i = 0; i < 100; i++) {
								Bukkit.broadcastMessage("");
							}
							Bukkit.broadcastMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + ChatColor
									.translateAlternateColorCodes('&', getConfig().getString("chatCleaned")));
							return true;
						} else {
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("add")) {
						if (p.hasPermission("antiswear.add")) {
							if (args.length > 1) {
								// The word is lowercased before both the duplicate check and the
								// store, so Bad and bad count as one entry; checkBlacklistedWords
								// lowercases both sides when matching.
								if (!blacklistedWords.contains(args[1].toLowerCase())) {
									blacklistedWords.add(args[1].toLowerCase());
									// The edited list is written into the config and saved to
									// disk, so the change survives a reload or restart.
									getConfig().set("WordBlacklist", blacklistedWords);
									p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("wordAdded").replace("%word", args[1].toLowerCase())));
									saveConfig();
								} else {
									p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + ChatColor
											.translateAlternateColorCodes('&', getConfig().getString("wordAlreadyInBlacklist")));
								}
							} else {
								showHelp(p);
							}
						} else {
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("remove")) {
						if (p.hasPermission("antiswear.remove")) {
							if (args.length > 1) {
								if (blacklistedWords.contains(args[1].toLowerCase())) {
									// remove(Object) drops only the first equal entry. Because add
									// refuses duplicates, that is normally the only one.
									blacklistedWords.remove(args[1].toLowerCase());
									getConfig().set("WordBlacklist", blacklistedWords);
									p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("wordRemoved").replace("%word", args[1].toLowerCase())));
									saveConfig();
								} else {
									p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET + ChatColor
											.translateAlternateColorCodes('&', getConfig().getString("wordNotInBlacklist")));
								}
							} else {
								showHelp(p);
							}
						} else {
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					} else {
						showHelp(p);
					}
				} else {
					showHelp(p);
				}
			} else {
				// The console branch handles only reload and clearchat. Any other argument gets the
				// help.
				if (args.length == 0) {
					showHelp(sender);
				} else if (args[0].equalsIgnoreCase("reload")) {
					// Same steps as the player reload, but the reply has its colour codes
					// stripped, so the console gets plain text.
					this.reloadConfig();
					maxCapsPercentage = getConfig().getInt("max-caps-percentage");
					minLength = getConfig().getInt("min-message-length");
					blacklistedWords = (List<String>) getConfig().getList("WordBlacklist");
					blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");
					sender.sendMessage("[AntiSwear] "
							+ ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', getConfig().getString("configReloaded"))));
				} else if (args[0].equalsIgnoreCase("clearchat")) {
					// Clearing chat from the console takes no permission check and sends the same
					// broadcast as the player branch.
					for (int i = 0; i < 100; i++) {
						Bukkit.broadcastMessage("");
					}
					Bukkit.broadcastMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
							+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("chatCleaned")));
					return true;
				} else {
					showHelp(sender);
				}
			}
			return true;
		}

		// Only the arguments on and off change the flag, and each change is broadcast to every
		// player; any other argument, or none, shows the help.
		if (cmd.getName().equalsIgnoreCase("globalmute")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (args.length > 0) {
					if (args[0].equalsIgnoreCase("on")) {
						if (p.hasPermission("antiswear.globalmute")) {
							this.globalmute = true;
							getServer()
									.broadcastMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
											+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOn")));
						} else {
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("off")) {
						if (p.hasPermission("antiswear.globalmute")) {
							this.globalmute = false;
							getServer()
									.broadcastMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
											+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOff")));
						} else {
							p.sendMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("nopermissionmsg")));
						}
					} else {
						showHelp(p);
					}
				} else {
					showHelp(p);
				}
			} else if (args.length > 0) {
				if (args[0].equalsIgnoreCase("on")) {
					this.globalmute = true;
					getServer().broadcastMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
							+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOn")));
				} else if (args[0].equalsIgnoreCase("off")) {
					this.globalmute = false;
					getServer().broadcastMessage("§0[§6AntiSwear§0] " + ChatColor.RESET
							+ ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("globalmuteOff")));
				} else {
					showHelp(sender);
				}
			} else {
				showHelp(sender);
			}
			return true;
		} else if (cmd.getName().equalsIgnoreCase("clearchat")) {
		}
		// Returning false makes Bukkit send the command's usage text.
		return false;
	}

	/**
	 * Takes any CommandSender so both players and the console can receive the list. The first
	 * empty line sets it apart from earlier chat.
	 */
	public void showHelp(CommandSender p) {
		p.sendMessage("");
		p.sendMessage(ChatColor.GRAY + "      ========= " + ChatColor.RED + "Commands" + ChatColor.GRAY + " =========");
		p.sendMessage(ChatColor.AQUA + "/antiswear reload : Reloads the config");
		p.sendMessage(ChatColor.AQUA + "/antiswear clearchat : Clear the chat");
		p.sendMessage(ChatColor.AQUA + "/antiswear add <word> : Add a word to the blacklist");
		p.sendMessage(ChatColor.AQUA + "/antiswear remove <word> : Remove a word from the blacklist");
		p.sendMessage(ChatColor.AQUA + "/globalmute <on/off> : Enable/Disable global mute");
	}
}
