/*
 * Stand-in for the Minecraft server (not the real one). It loads the plug-in that plugin.yml
 * names, keeps its files under a root folder (server/ when started from main), runs timed
 * tasks (a tick is 50 ms) on the one thread that also handles console lines and events, and
 * reads console lines:
 *   join <player>, kill <killer> <victim>, op <player>, as <player> <command line>,
 *   stop (or the end of input), and any other line as a console command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Server {

	private static final long TICK = 50;

	private final File root;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	// every player who joined since the start, by lower-case name
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Task> tasks = new ArrayList<>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			out.println(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};
	private JavaPlugin plugin;

	private static final class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long next;

		Task(Plugin plugin, Runnable runnable, long next, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("server"), System.out);
		server.start();
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Loads the plug-in that plugin.yml names and enables it. */
	public void start() throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		new File(root, "plugins").mkdirs();
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(root, "plugins/" + description.getName()), out);
		pluginManager.enablePlugin(plugin);
	}

	/** Handles console lines and runs timed tasks until {@code stop} or the end of input. */
	public void run(BufferedReader in) throws InterruptedException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null; )
					lines.add(line);
			} catch (IOException ignored) {
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		String line;
		do {
			long next = tasks.stream().mapToLong(task -> task.next).min().orElse(Long.MAX_VALUE);
			line = lines.poll(Math.max(next - System.currentTimeMillis(), 0), TimeUnit.MILLISECONDS);
			runDueTasks();
		} while (line == null || handle(line));
	}

	/** Handles one console line; false once the server has stopped. */
	public boolean handle(String line) {
		String[] words = line.trim().split(" +", 3);
		try {
			switch (words[0]) {
				case "join":
					Player player = players.computeIfAbsent(words[1].toLowerCase(), name -> new Player(words[1], out));
					pluginManager.callEvent(new PlayerJoinEvent(player));
					break;
				case "kill":
					Player victim = online(words[2]);
					victim.setKiller(online(words[1]));
					pluginManager.callEvent(new PlayerDeathEvent(victim));
					break;
				case "op":
					online(words[1]).setOp(true);
					break;
				case "as":
					execute(online(words[1]), words[2]);
					break;
				case "stop":
					pluginManager.disablePlugin(plugin);
					return false;
				case "":
					break;
				default:
					execute(console, line);
			}
		} catch (IllegalArgumentException e) {
			out.println(e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace(out);
		}
		return true;
	}

	/** Runs each timed task whose time has come. */
	public void runDueTasks() {
		long now = System.currentTimeMillis();
		for (Task task : new ArrayList<>(tasks))
			if (task.next <= now && tasks.contains(task)) {
				task.next = now + task.period;
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					e.printStackTrace(out);
				}
			}
	}

	public void schedule(Plugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(plugin, runnable, System.currentTimeMillis() + delay * TICK, period * TICK));
	}

	public void cancel(Runnable runnable) {
		tasks.removeIf(task -> task.runnable == runnable);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null)
			throw new IllegalArgumentException(name + " is not online.");
		return player;
	}

	private boolean execute(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		Command command = plugin.getCommand(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
			return false;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		out.println(commandLine);
		return execute(sender, commandLine);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/** Gets the player with this UUID, whose name is known once they have joined since the start. */
	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		return new OfflinePlayer() {
			@Override
			public String getName() {
				return players.values().stream().filter(player -> player.getUniqueId().equals(uuid))
						.map(Player::getName).findFirst().orElse(null);
			}

			@Override
			public UUID getUniqueId() {
				return uuid;
			}
		};
	}
}
