/*
 * Each test starts the plug-in in an org.bukkit Server rooted in a fresh temporary folder. It
 * feeds the server console lines (join, kill, op, as, stop and commands) and checks the printed
 * text, the data files and the plug-in's objects. start() and run() reset one shared buffer first,
 * so each returns only its own output. configure() takes effect only when called before start() or
 * before a reload.
 */
package me.renlario.killranks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPI;
import me.renlario.killranks.file.Config;
import me.renlario.killranks.file.Database;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's features, each through the stand-in server that loads it from plugin.yml,
 * in its own server folder.
 */
class KillRanksTest {

	/**
	 * JUnit gives each test a new empty folder, so saved files never pass between tests; restarts
	 * within one test reuse it.
	 */
	@TempDir
	File folder;

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Server server;

	/** Starts a server in the test's folder and gives what it printed. */
	private String start() throws Exception {
		output.reset();
		// Autoflush makes each println reach the buffer before toString reads it; each start
		// builds a new Server with no players joined.
		server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		server.start();
		return output.toString(StandardCharsets.UTF_8);
	}

	/** Handles the console lines and gives what they printed. */
	private String run(String... lines) {
		output.reset();
		for (String line : lines)
			server.handle(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	private Path dataFile(String name) {
		return folder.toPath().resolve("plugins/KillRanks/" + name);
	}

	/** Writes the plug-in's own file into its data folder, each {@code from} replaced by its {@code to}. */
	private void configure(String name, String... fromTo) throws IOException {
		String text;
		// Reads the default file bundled at the classpath root.
		try (InputStream in = KillRanks.class.getResourceAsStream("/" + name)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Arguments are from/to pairs applied in order, each replacing every occurrence; a from
		// text that is not found changes nothing.
		for (int i = 0; i < fromTo.length; i += 2)
			text = text.replace(fromTo[i], fromTo[i + 1]);
		Files.createDirectories(dataFile(name).getParent());
		Files.writeString(dataFile(name), text);
	}

	private Database.PlayerData data(String player) {
		// Bukkit.getPlayer finds only players who joined the current Server, so after a restart a
		// player must join again.
		return KillRanks.getPlugin().getPlayerDatabase().getPlayerData(Bukkit.getPlayer(player));
	}

	@Test
	void enableWritesDefaultsLoadsConfigAndRegistersCommand() throws Exception {
		assertTrue(start().endsWith("[KillRanks] Plugin enabled.\n"));

		assertTrue(Files.exists(dataFile("config.yml")));
		assertTrue(Files.exists(dataFile("messages.yml")));
		// Ranks print as ID:points in points order; these defaults underlie the numbers in the
		// later tests.
		assertEquals("[Recruit:0, Soldier:2, Veteran:4]", KillRanks.getPlugin().getRankManager().toString());
		assertEquals(2, KillRanks.getPlugin().getConfiguration().getKillStreaks().length);
		// Server.execute prints Unknown command only when no command of that name exists, so its
		// absence shows the command is registered.
		assertFalse(run("killranks top").contains("Unknown command"));
	}

	@Test
	void joinGivesTheRankThatPointsEarn() throws Exception {
		start();
		run("join Alice");

		assertEquals("Recruit", data("Alice").getRank().getID());
	}

	@Test
	void pvpKillRewardsKillerAndPunishesVictim() throws Exception {
		start();
		// Two kills give Alice 2 points and a streak of 2. The double-kill message and the reward
		// follow, with the reward echoed by dispatchCommand, and 2 points reach Soldier.
		String kills = run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob");

		assertTrue(kills.contains("[Alice] §6Double kill!\n"));
		assertTrue(kills.contains("give Alice iron_sword 1\n"));
		assertTrue(kills.contains("[Alice] §aYou ranked up from Recruit to Soldier!\n"));
		assertTrue(kills.contains("[Bob] §eAlice is now a Soldier.\n"));
		assertEquals("Soldier", data("Alice").getRank().getID());

		// Bob's kill ends Alice's streak and takes a point: 2 - 1 = 1, which is below Soldier's 2.
		String revenge = run("kill Bob Alice");

		assertTrue(revenge.contains("[Alice] §7Bob ended your double kill streak.\n"));
		assertTrue(revenge.contains("[Alice] §cYou dropped back to Recruit.\n"));
		assertEquals(0, data("Alice").getKillStreak());
		assertEquals(1, data("Alice").getPoints());
		assertEquals("Recruit", data("Alice").getRank().getID());
	}

	@Test
	void viewCommandsShowPlayersTheirOwnFigures() throws Exception {
		start();
		run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob", "kill Alice Bob");

		// Three kills give 3 points and a streak of 3: Soldier, since 2 <= 3 < 4, with Veteran
		// next.
		assertEquals("[Alice] §7You have §e3 §7points.\n"
				+ "[Alice] §7Your kill streak is §e3§7.\n"
				+ "[Alice] §7Your rank is Soldier§7.\n"
				+ "[Alice] §7Your next rank is Veteran§7.\n",
				run("as Alice killranks points", "as Alice killranks killstreak", "as Alice killranks rank",
						"as Alice killranks next-rank"));
	}

	@Test
	void topListsPlayersByPointsUpToTheLength() throws Exception {
		// The list is cut to two lines: Alice with 2 and Bob with 1 are shown, and Carol with 0 is
		// left out. Console replies carry no name prefix.
		configure("config.yml", "  Length: 10", "  Length: 2");
		start();
		run("join Alice", "join Bob", "join Carol", "kill Bob Carol", "kill Alice Carol", "kill Alice Carol");

		assertEquals("§6#1 §a[Soldier] §fAlice §7- §e2 points§7, streak 2\n"
				+ "§6#2 §7[Recruit] §fBob §7- §e1 points§7, streak 1\n", run("killranks top"));
	}

	@Test
	void pointCommandsChangePointsAndRankWithTheirEvents() throws Exception {
		start();
		run("join Alice", "join Bob", "op Bob");

		// 0 + 4 = 4 reaches Veteran and its reward; the sender's confirmation comes last.
		String added = run("as Bob killranks add-points 4 Alice");
		assertTrue(added.contains("give Alice diamond_sword 1\n"));
		assertTrue(added.contains("[Alice] §6You have 4 points.\n"));
		assertTrue(added.endsWith("[Bob] §aAdded 4 points to Alice.\n"));
		assertEquals("Veteran", data("Alice").getRank().getID());

		// 4 - 3 = 1 falls below Soldier's 2.
		String removed = run("as Bob killranks remove-points 3 Alice");
		assertTrue(removed.contains("[Alice] §cYou dropped back to Recruit.\n"));
		assertTrue(removed.endsWith("[Bob] §aRemoved 3 points from Alice.\n"));

		assertTrue(run("as Bob killranks set-points 2").endsWith("[Bob] §aSet the points of Bob to 2.\n"));
		assertEquals("Soldier", data("Bob").getRank().getID());
	}

	@Test
	void pointCommandsRefuseWithoutPermissionAndIgnoreNonNumbersAndUnknownPlayers() throws Exception {
		start();
		run("join Alice", "join Bob");

		assertEquals("[Bob] §cYou do not have permission to do that.\n", run("as Bob killranks set-points 5"));
		// A non-number amount and an unknown name both print nothing and leave points unchanged.
		assertEquals("", run("op Bob", "as Bob killranks add-points five Alice"));
		assertEquals("", run("as Bob killranks add-points 5 Alise"));
		assertEquals(0, data("Alice").getPoints());
		assertEquals(0, data("Bob").getPoints());
	}

	@Test
	void resetStaysClearedAfterRestart() throws Exception {
		start();
		// stop disables the plug-in, and each start reloads from the same folder. The reset runs
		// with no one joined, so it must clear the saved records.
		run("join Alice", "join Bob", "kill Alice Bob", "stop");
		start();
		run("killranks reset", "stop");
		start();

		assertTrue(KillRanks.getPlugin().getPlayerDatabase().getPlayerDataMap().isEmpty());
		assertEquals("\n", run("killranks top"));
	}

	@Test
	void reloadReadsFilesAgainAndReranksPlayers() throws Exception {
		start();
		run("join Alice", "join Bob", "kill Alice Bob");
		// The four-space indent picks out the rank entries: Soldier drops from 2 to 1 points, so
		// after rl Alice's 1 point makes her Soldier.
		configure("config.yml", "    Points: 2", "    Points: 1");
		configure("messages.yml", "Your next rank is", "Next:");

		assertEquals("§aKillRanks reloaded.\n", run("killranks rl"));
		assertEquals("Soldier", data("Alice").getRank().getID());
		assertEquals("[Alice] §7Next: Veteran§7.\n", run("as Alice killranks next-rank"));
	}

	@Test
	void databaseIsSavedOnTimeAndOnDisableAndLoadedBack() throws Exception {
		// One tick is 50 ms on this Server, so after 60 ms the save is due. runDueTasks is called
		// by hand because Server.run never runs here.
		configure("config.yml", "AutoSavePeriod: 6000", "AutoSavePeriod: 1");
		start();
		run("join Alice", "join Bob", "kill Alice Bob");
		Thread.sleep(60);
		output.reset();
		server.runDueTasks();

		assertEquals("[KillRanks] Database saved.\n", output.toString(StandardCharsets.UTF_8));
		assertEquals(2, Files.readAllLines(dataFile("database.yml")).size());

		// This kill follows the timed save, so the 2 points and streak of 2 read back after the
		// restart come from the save on disable.
		run("kill Alice Bob", "stop");
		start();
		run("join Alice");
		assertEquals(2, data("Alice").getPoints());
		assertEquals(2, data("Alice").getKillStreak());
		assertEquals("Soldier", data("Alice").getRank().getID());
	}

	@Test
	void expansionResolvesPlayerAndLeaderboardPlaceholders() throws Exception {
		start();
		run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob", "kill Bob Alice");

		// Traced for Bob: he is killed twice with points held at 0, then makes one kill, giving 1
		// point, a streak of 1, Recruit at 0 and Soldier next at 2. top2 has no third player and
		// stays as written.
		assertEquals("1 1 Recruit 2 Soldier 0 §7[Recruit] Bob 1 Bob 1 %killranks_top2%",
				PlaceholderAPI.setPlaceholders(Bukkit.getPlayer("Bob"), "%killranks_ks% %killranks_points% "
						+ "%killranks_rank% %killranks_nrp% %killranks_next% %killranks_rp% %killranks_tag% "
						+ "%killranks_top0% %killranks_top0_points% %killranks_kstop0% %killranks_kstop0_streak% "
						+ "%killranks_top2%"));
	}

	@Test
	void ownMessagesResolvePlaceholdersWhenEnabled() throws Exception {
		// Turns on the nested Enabled switch and puts placeholders into the plug-in's own
		// messages.
		configure("config.yml", "  Enabled: false", "  Enabled: true",
				"You have {points} points.", "You have %killranks_points% points.",
				"{pos} {tag}", "{pos} %killranks_rank%");
		configure("messages.yml", "Your rank is {rank}", "Your rank is %killranks_rank%");
		start();
		run("join Alice", "join Bob", "op Bob");

		assertEquals("[Alice] §7Your rank is Recruit§7.\n", run("as Alice killranks rank"));
		assertTrue(run("as Bob killranks add-points 4 Alice").contains("[Alice] §6You have 4 points.\n"));
		// %killranks_rank% resolves for Bob, who asked, so Alice's line shows Recruit though she
		// is Veteran.
		assertTrue(run("as Bob killranks top").startsWith("[Bob] §6#1 Recruit §fAlice"));
	}

	@Test
	void colourCodesInConfigurationBecomeSectionSigns() throws Exception {
		start();

		assertEquals("§x§F§F§A§A§0§0[Veteran]", KillRanks.getPlugin().getRankManager().get("Veteran").getTag());
		assertEquals("§7Unranked", KillRanks.getPlugin().getConfiguration().getNoRankText());
	}

	@Test
	void killStreakRangesMatchSingleBelowAboveBetweenAndLists() throws Exception {
		// Adds five new KillStreaks entries; renaming the original section to DefaultKillStreaks
		// keeps the default entries out.
		configure("config.yml", "KillStreaks:\n", "KillStreaks:\n"
				+ "  five: {range: '5', messages: five}\n"
				+ "  few: {range: '<2', messages: few}\n"
				+ "  many: {range: '>10', messages: many}\n"
				+ "  mid: {range: '2-4', messages: mid}\n"
				+ "  list: {range: '6, 8-9', messages: list}\n"
				+ "DefaultKillStreaks:\n");
		start();
		Config config = KillRanks.getPlugin().getConfiguration();

		// The index is the streak: '<2' covers 0 and 1, '2-4' is inclusive, 7 matches nothing and
		// '>10' excludes 10.
		String[] expected = { "few", "few", "mid", "mid", "mid", "five", "list", null, "list", "list", null, "many" };
		for (int streak = 0; streak < expected.length; streak++) {
			Config.KillStreak killStreak = config.getKillStreak(streak);
			assertEquals(expected[streak], killStreak == null ? null : killStreak.getMessage(), "streak " + streak);
		}
	}

	@Test
	void withoutPointsFloorAndRankDownVictimsGoNegativeAndKeepTheirRank() throws Exception {
		// Turns rank-down off and deletes the PointsFloor line, which leaves the floor null.
		configure("config.yml", "RankDown: true", "RankDown: false", "PointsFloor: 0", "");
		start();
		run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob", "kill Bob Alice");

		// Bob ends at 0 - 2 + 1 = -1; Alice keeps Soldier at 1 point because ranks no longer drop.
		assertEquals(-1, data("Bob").getPoints());
		assertEquals(1, data("Alice").getPoints());
		assertEquals("Soldier", data("Alice").getRank().getID());
		assertNull(KillRanks.getPlugin().getConfiguration().getPointsFloor());
	}
}
