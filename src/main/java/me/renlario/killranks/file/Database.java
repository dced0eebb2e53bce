/*
 * Keeps each player's points, kill streak and rank in memory, keyed by UUID, and stores them in
 * database.yml in the plugin data folder as one "uuid:points:killstreak" line per player.
 * PlayerData holds one player's values, and each change to points or streak refreshes the matching
 * leaderboard. Ranks are never written to the file; they are worked out again from points through
 * the rank manager once loading finishes.
 */
package me.renlario.killranks.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.UUID;
import java.util.stream.Collectors;

import me.renlario.killranks.KillRanks;
import me.renlario.killranks.rank.Rank;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class Database {

	public static final class PlayerData {

		private final OfflinePlayer offlinePlayer;
		private int points, killStreak;
		/**
		 * Cached text forms of the counters, where null means stale; setPoints and setKillStreak
		 * reset them to null.
		 */
		private String pointsString, killStreakString;
		private Rank rank;

		private PlayerData(final OfflinePlayer offlinePlayer, final String points,
				final String killStreak) {

			this.offlinePlayer = offlinePlayer;

			// The setter clears the cached string, so the raw file text is stored only after it
			// runs.
			setPoints(Integer.parseInt(points));
			this.pointsString = points;

			setKillStreak(Integer.parseInt(killStreak));
			this.killStreakString = killStreak;

		}

		private PlayerData(final OfflinePlayer offlinePlayer) {

			this.offlinePlayer = offlinePlayer;

			setPoints(0);
			setKillStreak(0);

		}

		public OfflinePlayer getOfflinePlayer() {
			return offlinePlayer;
		}

		public String getName() {
			return offlinePlayer.getName();
		}

		public int getPoints() {
			return points;
		}

		public String getPointsString() {

			// Built lazily and kept until the next setPoints call.
			if (pointsString == null)
				this.pointsString = Integer.toString(points);

			return pointsString;

		}

		public Rank getRank() {
			return rank;
		}

		public String getID(final Rank rank) {
			return (rank == null) ? KillRanks.getPlugin().getConfiguration().getNoRankText()
					: rank.getID();
		}

		public String getTag(final Rank rank) {
			return (rank == null) ? KillRanks.getPlugin().getConfiguration().getNoTagText()
					: rank.getTag();
		}

		public int getPoints(final Rank rank) {
			return (rank == null) ? 0 : rank.getPoints();
		}

		public String getPointsString(final Rank rank) {
			return (rank == null) ? "0" : rank.getPointsString();
		}

		public int setPoints(final int points) {

			this.pointsString = null;
			this.points = points;

			// Runs on every change, including the one made while a PlayerData is being built.
			KillRanks.getPlugin().getPointsLeaderboard().update();

			return points;

		}

		public int addPoints(final int amount) {
			return setPoints(this.points + amount);
		}

		public int removePoints(final int amount) {
			// No lower bound is applied: 5 points minus 8 gives -3.
			return setPoints(this.points - amount);
		}

		public Rank setRank(final Rank rank) {

			this.rank = rank;

			return rank;

		}

		public Rank rankUp() {

			final Rank rank = getRank();

			// A player with no rank gets the first rank whatever their points are.
			if (rank == null)
				return setRank(KillRanks.getPlugin().getRankManager().first());

			final Rank next = rank.next();

			// At the top rank, null is returned and the current rank is kept.
			return (next == null) ? null : setRank(next);

		}

		public Rank rankDown() {

			final Rank rank = getRank();

			if (rank == null)
				return null;

			return setRank(rank.previous());

		}

		public int getKillStreak() {
			return killStreak;
		}

		public String getKillStreakString() {
			// Unlike the points string, this one is rebuilt on each call rather than cached.
			return killStreakString == null ? Integer.toString(killStreak) : killStreakString;
		}

		public int setKillStreak(final int streak) {

			this.killStreak = streak;
			this.killStreakString = null;

			KillRanks.getPlugin().getKillStreaksLeaderboard().update();

			return streak;

		}

		public int incrementKillStreak() {
			return setKillStreak(killStreak + 1);
		}

		public int resetKillStreak() {
			return setKillStreak(0);
		}

		@Override
		public String toString() {
			// Gives points and the rank ID or no-rank text, so it does not match the format that
			// save writes.
			return getPointsString() + ':' + getID(getRank());
		}

	}

	private final Path FILE_PATH;
	private final HashMap<UUID, PlayerData> playerDataMap;

	public Database() throws IOException {

		this.FILE_PATH = KillRanks.getPlugin().getDataFolder().toPath().resolve("database.yml");
		this.playerDataMap = new HashMap<>();

		// A missing file returns early, so online players are not registered and no ranks are
		// assigned.
		if (!Files.exists(FILE_PATH))
			return;

		for (final String line : Files.readAllLines(FILE_PATH)) {

			// Splits on ":"; a line with only UUID and points gets a kill streak of "0".
			final String[] parts = line.split(":");
			final OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(parts[0]));

			playerDataMap.put(player.getUniqueId(),
					new PlayerData(player, parts[1], parts.length == 3 ? parts[2] : "0"));

		}

		// Online players with no saved line get default entries before ranks are assigned.
		for (final Player player : Bukkit.getOnlinePlayers())
			getPlayerData(player);

		loadRanks();

	}

	/**
	 * The rank comes only from the current points, so any rankUp or rankDown change is replaced.
	 */
	public Rank setRank(final PlayerData data) {
		return data
				.setRank(KillRanks.getPlugin().getRankManager().getRankByPoints(data.getPoints()));
	}

	public Rank setRank(final Player player) {
		return setRank(getPlayerData(player));
	}

	public void loadRanks() {
		for (final PlayerData data : playerDataMap.values())
			setRank(data);
	}

	public void clear() {

		// The file keeps its old contents until the next save.
		playerDataMap.clear();

		KillRanks.getPlugin().getPointsLeaderboard().update();
		KillRanks.getPlugin().getKillStreaksLeaderboard().update();

	}

	public void save() throws IOException {

		if (!Files.exists(FILE_PATH))
			Files.createFile(FILE_PATH);

		// Truncation replaces the whole file; ranks are left out and rebuilt from points on load.
		Files.write(FILE_PATH,
				playerDataMap.entrySet().stream().map(entry -> entry.getKey() + ":"
						+ entry.getValue().getPointsString() + ":"
						+ entry.getValue().getKillStreakString())
						.collect(Collectors.joining(System.lineSeparator())).getBytes(),
				StandardOpenOption.TRUNCATE_EXISTING);

	}

	public PlayerData getPlayerData(final OfflinePlayer player) {

		final UUID uuid = player.getUniqueId();

		PlayerData data = playerDataMap.get(uuid);

		// A lookup that misses stores a zeroed entry, so just reading a player adds them to the
		// next save.
		if (data == null) {
			playerDataMap.put(uuid, data = new PlayerData(player));
		}

		return data;

	}

	public PlayerData getPlayerData(final UUID uuid) {

		PlayerData data = playerDataMap.get(uuid);

		if (data == null) {
			playerDataMap.put(uuid, data = new PlayerData(Bukkit.getOfflinePlayer(uuid)));
		}

		return data;

	}

	/**
	 * Returns the live map, so callers' changes affect what save writes.
	 */
	public HashMap<UUID, PlayerData> getPlayerDataMap() {
		return playerDataMap;
	}

}
