/*
 * Loads the plugin's message texts from messages.yml in the data folder, first copying the bundled
 * file there if it is missing. Each of the ten keys is read once at construction through a Scanner
 * wrapped around the loaded YAML, so later edits to the file need a new instance.
 */
package me.renlario.killranks.file;

import java.io.File;

import me.renlario.killranks.KillRanks;

import org.bukkit.configuration.file.YamlConfiguration;

public final class Messages {

	public final String NO_PERMISSION, REMOVE_POINTS, ADD_POINTS, SET_POINTS, VIEW_POINTS,
			VIEW_KILLSTREAK, VIEW_RANK, VIEW_NEXT_RANK, RESET_DATA,
			RELOAD;

	public Messages() {

		final File file = new File(KillRanks.getPlugin().getDataFolder(), "messages.yml");

		// True overwrites any existing copy, but it only runs when the file is absent.
		if (!file.exists())
			KillRanks.getPlugin().saveResource("messages.yml", true);

		final Scanner scanner = new Scanner(YamlConfiguration.loadConfiguration(file));

		this.NO_PERMISSION = scanner.getString("NoPermission");
		this.REMOVE_POINTS = scanner.getString("RemovePoints");
		this.ADD_POINTS = scanner.getString("AddPoints");
		this.SET_POINTS = scanner.getString("SetPoints");
		this.VIEW_POINTS = scanner.getString("ViewPoints");
		this.VIEW_KILLSTREAK = scanner.getString("ViewKillStreak");
		this.VIEW_RANK = scanner.getString("ViewRank");
		this.VIEW_NEXT_RANK = scanner.getString("ViewNextRank");
		this.RESET_DATA = scanner.getString("ResetData");
		this.RELOAD = scanner.getString("Reload");

	}

}
