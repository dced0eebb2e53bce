/*
 * Listens for player joins and player-caused deaths to keep ranks, points and kill streaks
 * current. On join the stored rank is set. On a kill the leaderboards are refreshed, then the
 * killer's streak and points rise, with a possible rank-up. The victim's streak is then broken, a
 * point is taken unless the victim is at the floor, and a rank-down may follow. message is the
 * shared step that expands placeholders and sends commands, messages and broadcasts.
 */
package me.renlario.killranks.rank;

import java.util.HashMap;

import me.renlario.killranks.KillRanks;
import me.renlario.killranks.file.Config;
import me.renlario.killranks.file.Database;
import me.renlario.killranks.util.StringUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Handles basic ranking operations for players.
 *
 */
public final class PlayerRankHandler implements Listener {
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		KillRanks.getPlugin().getPlayerDatabase().setRank(e.getPlayer());
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		//Killed by player?
		Player victim = e.getEntity();
		Player killer = victim.getKiller();
		// Deaths with no player killer change nothing.
		if(killer == null) return;

		KillRanks plugin = KillRanks.getPlugin();
		Database database = plugin.getPlayerDatabase();
		Config config = plugin.getConfiguration();
		Database.PlayerData data = database.getPlayerData(killer);

		//Increase killer's killstreak.
		plugin.getKillStreaksLeaderboard().update();
		// Both leaderboards are refreshed before this kill's streak and point changes are applied.
		plugin.getPointsLeaderboard().update();
		// The incremented streak count picks the configured reward; null means no reward at that
		// count.
		Config.KillStreak killStreak = plugin.getConfiguration().getKillStreak(data.incrementKillStreak());
		if(killStreak != null)
			message(killStreak.getCommands(), killStreak.getMessage(), killStreak.getBroadcast(), killer, killer, victim, data, data.getRank());

		//Add killer's points. If points tripped rank up then rank up the killer.
		Rank rank = data.getRank(), newRank = plugin.getRankManager().getRankByPoints(data.addPoints(1));
		// A rank-up happens only when the new total maps to a different rank. For example, with
		// ranks at 0 and 10, going from 9 to 10 returns the 10-point rank.
		if(newRank != null && newRank != rank) {
			data.rankUp();
			message(newRank.getCommands(), newRank.getMessage(), newRank.getBroadcastMessage(), killer, killer, victim, data, rank);
		}

		//Reset victim's killstreak.
		if((data = plugin.getPlayerDatabase().getPlayerData(victim)).getKillStreak() != 0) { //If the victim had a killstreak...
			// The reward is looked up by the streak count before the reset, so the break message
			// shows the count that was lost.
			if((killStreak = plugin.getConfiguration().getKillStreak(data.getKillStreak())) != null) //If the kill streak has a reward...
				message(killStreak.getBreakCommands(), killStreak.getBreakMessage(), killStreak.getBreakBroadcast(), victim, killer, victim, data, data.getRank());
			data.resetKillStreak();
		}

		//Should the victim lose a point?
		if(config.getPointsFloor() != null && data.getPoints() <= config.getPointsFloor())
			return;
		// This point is reached only when no floor is set or the victim is above it. With a floor
		// of 0, a victim at 0 points keeps them.
		data.removePoints(1);

		//Should the victim be able to rank down?
		if(!config.allowsRankDown()) return;
		// A victim without a rank cannot rank down.
		if((rank = data.getRank()) == null) return;
		// The victim drops once their points fall below the current rank's threshold. The text
		// comes from the lower rank, and the old rank is used as the rank placeholder.
		if(data.getPoints() < rank.getPoints() && (newRank = data.rankDown()) != null)
			message(newRank.getRankDownCommands(), newRank.getRankDownMessage(), newRank.getRankDownBroadcastMessage(), victim, killer, victim, data, rank);
	}

	public static void message(String[] commands, String message, String broadcast, Player player, Player killer, Player victim, Database.PlayerData data, Rank rank) {
		// When there is nothing to send, building the replacements is skipped.
		if(commands == null && message == null && broadcast == null) return;
		
		HashMap<String,String> replacements = new HashMap<>(8);
		replacements.put("player", player.getName());
		// The killer and victim may be null and then show as "N/A", but the player must be
		// non-null.
		replacements.put("killer", killer == null ? "N/A" : killer.getName());
		replacements.put("victim", victim == null ? "N/A" : victim.getName());
		replacements.put("points", data.getPointsString());
		replacements.put("killstreak", data.getKillStreakString());
		replacements.put("rank", data.getID(rank));
		// "rank" is the rank that was passed in, the old one on a rank change, while "new_rank" is
		// the rank stored now.
		replacements.put("new_rank", data.getID(data.getRank()));
		replacements.put("tag", data.getTag(data.getRank()));
		
		// Commands run as the console, with PlaceholderAPI values resolved for the player before
		// the map replacements.
		if(commands != null) 
			for(String command : commands) 
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), 
						StringUtil.replaceAll(StringUtil.setPlaceholders(command, player), replacements));
		if(message != null) 
			player.sendMessage(StringUtil.replaceAll(StringUtil.setPlaceholders(message, player), replacements));
		if(broadcast == null) return;
		// Map replacements are applied once, then placeholders are resolved separately for each
		// viewer.
		broadcast = StringUtil.replaceAll(broadcast, replacements);
		for(Player onlinePlayer : Bukkit.getOnlinePlayers())
			onlinePlayer.sendMessage(StringUtil.setPlaceholders(broadcast, onlinePlayer));
		// The console gets its own copy, resolved with no player.
		Bukkit.getConsoleSender().sendMessage(StringUtil.setPlaceholders(broadcast, (Player) null));
	}
}
