/*
 * Unit tests of RankManager ordering and lookup, Scanner key matching, StringUtil.replaceAll and
 * colour-code translation, each run on objects built directly without a server.
 */
package me.renlario.killranks.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.renlario.killranks.rank.Rank;
import me.renlario.killranks.rank.RankManager;
import me.renlario.killranks.util.StringUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;

/**
 * Rank order, key matching, replacements and colour codes.
 */
class RulesTest {

	/**
	 * Only ID and points matter here; the ID doubles as the third argument and the rest are null.
	 */
	private static Rank add(RankManager manager, String ID, int points) {
		return manager.add(ID, points, ID, null, null, null, null, null, null);
	}

	@Test
	void ranksKeepPointsOrderAndSkipDuplicatePoints() {
		RankManager manager = new RankManager();
		Rank gold = add(manager, "Gold", 10);
		Rank bronze = add(manager, "Bronze", 0);
		Rank silver = add(manager, "Silver", 5);

		// Copper's 5 points match Silver's, so add returns Silver and Copper is never listed.
		assertSame(silver, add(manager, "Copper", 5));
		assertEquals("[Bronze:0, Silver:5, Gold:10]", manager.toString());
		assertSame(silver, bronze.next());
		assertSame(silver, gold.previous());
		assertSame(gold, manager.last());

		assertNull(new RankManager().getRankByPoints(3));
		// Gives the highest rank at or below the points: 4 gives Bronze, 5 gives Silver and 99
		// gives Gold.
		assertSame(bronze, manager.getRankByPoints(4));
		assertSame(silver, manager.getRankByPoints(5));
		assertSame(gold, manager.getRankByPoints(99));

		assertTrue(manager.isHigher(gold, silver));
		assertFalse(manager.isHigher(bronze, silver));
		// Any rank counts as higher than null.
		assertTrue(manager.isHigher(bronze, null));
	}

	@Test
	void scannerPrefersExactKeysThenMatchesLettersIgnoringCase() {
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("points", 3);
		values.put("Points", 7);
		values.put("Break-Commands", List.of("&cone", "two"));
		Scanner scanner = new Scanner(new ConfigurationSection(values));

		assertEquals(7, scanner.getInt("Points", 0));
		// The exact-case key answers first; asking again gives the case-insensitive match, so an
		// answered entry is not returned twice.
		assertEquals(3, scanner.getInt("Points", 0));
		// Matches ignoring case and the hyphen, and translates the & codes in each list item.
		assertArrayEquals(new String[] { "§cone", "two" }, scanner.getStringArray("breakcommands"));
		assertEquals("none", scanner.getString("Tag", "none"));
	}

	@Test
	void replaceAllReplacesKnownKeysAndLeavesTheRest() {
		Map<String, String> replacements = Map.of("player", "Alice", "points", "3");

		assertEquals("Alice has 3 {unknown} {}", StringUtil.replaceAll("{player} has {points} {unknown} {}", replacements));
		assertEquals("3Alice!", StringUtil.replaceAll("{points}{player}!", replacements));
		assertEquals("no keys", StringUtil.replaceAll("no keys", replacements));
	}

	@Test
	void colourCodesTranslateLegacyAndHexCodesOnly() {
		// Hex codes keep their digits' case and may start with & or §; &z and the too-short &#12
		// stay as they are.
		assertEquals("§cRed §lbold §x§1§2§a§b§C§D §x§0§0§0§0§0§0 &z &#12", StringUtil
				.translateAlternateColorCodes("&cRed &lbold &#12abCD §#000000 &z &#12"));
	}
}
