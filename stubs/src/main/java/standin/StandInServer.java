// Stand-in for a Bukkit server, not the real thing: it loads one plugin and takes typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Lines it takes: "join <player> [permission ...]", "chat <player> <text>" (text starting with /
 * is a command), "quit <player>", "stop"; any other line is a command run by the console.
 */
public class StandInServer implements Server {
	private final PrintStream out;
	private final File folder;
	private final ClassLoader loader;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, OnlinePlayer> players = new HashMap<>();
	private final CommandSender console;
	private final Thread mainThread = Thread.currentThread();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private PluginDescriptionFile description;
	private JavaPlugin plugin;

	/** The plugin's plugin.yml and classes come from loader; its data folder is plugins/<name> in folder. */
	public StandInServer(PrintStream out, File folder, ClassLoader loader) {
		this.out = out;
		this.folder = folder;
		this.loader = loader;
		this.console = out::println;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar server.jar <plugin jar>");
			System.exit(2);
		}
		URL jar = new File(args[0]).toURI().toURL();
		StandInServer server = new StandInServer(System.out, new File("."),
				new URLClassLoader(new URL[] { jar }, StandInServer.class.getClassLoader()));
		server.start();
		server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** Loads the plugin that plugin.yml names and enables it. */
	public void start() throws ReflectiveOperationException, IOException {
		Bukkit.setServer(this);
		Logger logger = Logger.getLogger("Minecraft");
		for (Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		try (InputStream pluginYml = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(pluginYml);
		}
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
		plugin.onEnable();
	}

	/** Takes lines until "stop" or the end of input, then disables the plugin. */
	public void run(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			line(line.trim());
		}
		plugin.onDisable();
	}

	/** Takes one line, then runs the tasks it scheduled, as the next tick does. */
	public void line(String line) {
		String[] words = line.split(" +", 3);
		if (words.length < 2 || !List.of("join", "chat", "quit").contains(words[0])) {
			if (!line.isEmpty()) {
				dispatchCommand(console, line);
			}
		} else if (words[0].equals("join")) {
			OnlinePlayer player = new OnlinePlayer(words[1], Arrays.asList(line.split(" +")));
			players.put(player.getName(), player);
			PlayerJoinEvent event = new PlayerJoinEvent(player, player.getName() + " joined the game");
			pluginManager.callEvent(event);
			show(event.getJoinMessage());
		} else if (!players.containsKey(words[1])) {
			out.println(words[1] + " is not online");
		} else if (words[0].equals("quit")) {
			PlayerQuitEvent event = new PlayerQuitEvent(players.get(words[1]), words[1] + " left the game");
			pluginManager.callEvent(event);
			show(event.getQuitMessage());
			players.remove(words[1]);
		} else if (words.length == 3) {
			chat(players.get(words[1]), words[2]);
		}
		for (Runnable task; (task = tasks.poll()) != null;) {
			task.run();
		}
	}

	private void chat(OnlinePlayer player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				dispatchCommand(player, event.getMessage().substring(1));
			}
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
			// As on a real server, chat is handled off the main thread.
			CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).join();
			if (!event.isCancelled()) {
				broadcastMessage("<" + player.getName() + "> " + event.getMessage());
			}
		}
	}

	private void show(String message) {
		if (message != null) {
			broadcastMessage(message);
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Every player and the console see it: it is printed once. */
	@Override
	public void broadcastMessage(String message) {
		out.println(message);
	}

	/** Runs a command of the plugin's plugin.yml; any other answers the sender that it is unknown. */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (Thread.currentThread() != mainThread) {
			throw new IllegalStateException("Command dispatched off the main thread: " + commandLine);
		}
		String[] words = commandLine.trim().split(" +");
		if (!description.getCommands().contains(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command: " + commandLine);
			return false;
		}
		return plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0],
				Arrays.copyOfRange(words, 1, words.length));
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return (plugin, task) -> tasks.add(task);
	}

	private class OnlinePlayer implements Player {
		private final String name;
		private final List<String> permissions;

		/** words is the join line: its words from the third on are the permissions held. */
		OnlinePlayer(String name, List<String> words) {
			this.name = name;
			this.permissions = words.subList(2, words.size());
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}

		@Override
		public boolean performCommand(String command) {
			return dispatchCommand(this, command);
		}

		@Override
		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}
	}
}
