/*
 * Main plugin class that builds and holds the shared services: a static instance for global
 * access, the config, rank manager, messages, two leaderboards, the player database and an
 * optional PlaceholderAPI hook. onEnable runs load(), then opens the database and registers the
 * rank event handler and the command executor named after the plugin. reload() rebuilds the same
 * services through load() and then reloads ranks into the database. A repeating task saves the
 * database on the configured period and stops itself once saving fails.
 */
package me.renlario.killranks;

import java.io.IOException;

import me.renlario.killranks.command.MainCommandExecutor;
import me.renlario.killranks.file.Config;
import me.renlario.killranks.file.Database;
import me.renlario.killranks.file.Messages;
import me.renlario.killranks.hook.PlaceholderAPIHook;
import me.renlario.killranks.rank.PlayerRankHandler;
import me.renlario.killranks.rank.RankManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class KillRanks extends JavaPlugin {

    private static KillRanks plugin;

    private Config config;
    private RankManager rankManager;

    private Database database;
    private Messages messages;

    private Leaderboard pointsLeaderboard;
    private Leaderboard killStreaksLeaderboard;

    private PlaceholderAPIHook hook;

    public static KillRanks getPlugin() {
        return plugin;
    }

    {
        // Runs at construction, before onEnable, so code reached from load(), such as Config and
        // Leaderboard, can find this instance through getPlugin().
        plugin = this;
    }

    private BukkitRunnable autoSaver = createAutoSaver();

    // A cancelled BukkitRunnable cannot be scheduled again, so reloads need a fresh one
    private BukkitRunnable createAutoSaver() {
        return new BukkitRunnable() {
            @Override
            public void run() {
                // The task cancels itself when there is no database or a save throws IOException,
                // so a failed open in onEnable stops the timer after its first run.
                try {
                    if (database != null) {
                        database.save();
                        getLogger().info("Database saved.");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cancel();
            }
        };
    }

    public Config getConfiguration() {
        return config;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public BukkitRunnable getAutoSaver() {
        return autoSaver;
    }

    public Leaderboard getPointsLeaderboard() {
        return pointsLeaderboard;
    }

    public Leaderboard getKillStreaksLeaderboard() {
        return killStreaksLeaderboard;
    }

    public Database getPlayerDatabase() {
        return database;
    }

    public Messages getMessages() {
        return messages;
    }

    @Override
    public void onEnable() {

        // load() comes before the database is opened. The leaderboards read the database only when
        // first queried, so they can be built first.
        load();

        try {
            this.database = new Database();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Register events
        Bukkit.getPluginManager().registerEvents(new PlayerRankHandler(), this);
        //Register commands
        getCommand(getName().toLowerCase()).setExecutor(new MainCommandExecutor());

        getLogger().info("Plugin enabled.");
    }

    @Override
    public void onDisable() {

        autoSaver = null;
        config = null;

        try {
            database.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database = null;
        messages = null;

        getLogger().info("Plugin disabled.");
    }

    public void reload() {

        // This checks the config that is about to be replaced, which is the one that decided
        // whether the task was scheduled. Bukkit throws IllegalStateException when cancelling a
        // runnable that was never scheduled.
        if (config.getAutoSavePeriod() > 0L)
            autoSaver.cancel();
        autoSaver = createAutoSaver();
        load();

        // Runs after load() so it works with the RankManager that load() has just rebuilt from the
        // new config.
        database.loadRanks();
    }

    private void load() {

        if (!getDataFolder().exists())
            getDataFolder().mkdir();

        //Initialize RankManager before config so ranks can be added
        rankManager = new RankManager();
        config = new Config();

        if (config.getAutoSavePeriod() > 0)
            autoSaver.runTaskTimer(
                    this,
                    config.getAutoSavePeriod(),
                    config.getAutoSavePeriod());

        messages = new Messages();

        // Keys are negated because the comparator sorts in ascending order. Players with 10 and 5
        // points get keys -10 and -5, so the 10-point player comes first.
        pointsLeaderboard = new Leaderboard(
                data -> -data.getPoints(),
                config.getLeaderboardLength());
        killStreaksLeaderboard = new Leaderboard(
                data -> -data.getKillStreak(),
                config.getLeaderboardLength());

        // The hook is registered at most once per plugin instance, because later reloads find hook
        // non-null. It needs an Identifier in the config and the PlaceholderAPI plugin installed.
        if (config.getExpansionIdentifier() != null && hook == null
                && KillRanks.getPlugin().getServer().getPluginManager()
                    .getPlugin("PlaceholderAPI") != null) {
            hook = new PlaceholderAPIHook(this);
            hook.register();
            getLogger().info("PlaceholderAPI hook enabled.");
        }
    }

    public void disable() {
        Bukkit.getPluginManager().disablePlugin(this);
    }
}
