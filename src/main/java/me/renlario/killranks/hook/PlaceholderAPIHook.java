/*
 * Answers PlaceholderAPI requests with kill-ranking values, either for the requesting player or
 * for a leaderboard position. The author, identifier and version are read from the plugin once, at
 * construction. Exact keys are handled by the switch, and anything else is parsed as a leaderboard
 * query. Unknown keys and bad positions return null.
 */
package me.renlario.killranks.hook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.renlario.killranks.KillRanks;
import me.renlario.killranks.file.Database;
import me.renlario.killranks.rank.Rank;

import org.bukkit.entity.Player;

/**
 * Handles placeholders from PlaceholderAPI.
 *
 */
public final class PlaceholderAPIHook extends PlaceholderExpansion {
	private final String author, identifier, version;

	public PlaceholderAPIHook(KillRanks plugin) {
		this.author = String.join(", ", plugin.getDescription().getAuthors());
		this.identifier = plugin.getConfiguration().getExpansionIdentifier();
		this.version = plugin.getDescription().getVersion();
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean persist() {
		// Returning true keeps this expansion registered when PlaceholderAPI reloads.
		return true;
	}

	@Override
	public String onPlaceholderRequest(Player player, String params) {
		KillRanks plugin = KillRanks.getPlugin();
		Database.PlayerData data = plugin.getPlayerDatabase().getPlayerData(player);
		Rank rank = data.getRank();
		// Exact keys are matched first. When the player has no rank, the next-rank keys pass null
		// instead of calling next().
		switch(params) {
		case "ks":
			return data.getKillStreakString();
		case "points":
			return data.getPointsString();
		case "rank":
			return data.getID(rank);
		case "nrp":
			return data.getPointsString(rank == null ? null : rank.next());
		case "next":
			return data.getID(rank == null ? null : rank.next());
		case "rp":
			return data.getPointsString(rank);
		case "tag":
			return data.getTag(rank);
		default:
		}
		// A non-numeric position such as "topx" throws NumberFormatException, which is caught and
		// falls through to return null.
		try {
			// The position is the number after the prefix. For "top3", substring(3) is "3" and the
			// name is returned. For "top3_points", indexOf gives 4, substring(3, 4) is "3", and
			// the points string is returned.
			if(params.startsWith("top")) {
				int i = params.indexOf("_points");
				if(i == -1) {
					data = plugin.getPointsLeaderboard().get(Integer.parseInt(params.substring(3)));
					return data == null ? null : data.getName();
				} else {
					data = plugin.getPointsLeaderboard().get(Integer.parseInt(params.substring(3, i)));
					return data == null ? null : data.getPointsString();
				}
			} else if(params.startsWith("kstop")) {
				int i = params.indexOf("_streak");
				if(i == -1) {
					data = plugin.getKillStreaksLeaderboard().get(Integer.parseInt(params.substring(5)));
					return data == null ? null : data.getName();
				} else {
					data = plugin.getKillStreaksLeaderboard().get(Integer.parseInt(params.substring(5, i)));
					return data == null ? null : data.getKillStreakString();
				}	
			}
		} catch(NumberFormatException ex) {}
		return null;
	}		
}
