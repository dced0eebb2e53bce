package me.renlario.killranks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job, each through the stand-in server that loads the plug-in from plugin.yml.
 */
class JobsTest {

	@TempDir
	File folder;

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Server server;

	/** Starts a server in the test's folder. */
	private void start() throws Exception {
		server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		server.start();
	}

	/** Handles the console lines and gives what they printed. */
	private String run(String... lines) {
		output.reset();
		for (String line : lines)
			server.handle(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	private File dataFile(String name) {
		return new File(folder, "plugins/KillRanks/" + name);
	}

	@Test
	void enableWritesDefaultsAndRegistersCommandAndListeners() throws Exception {
		start();

		assertTrue(output.toString(StandardCharsets.UTF_8).contains("[KillRanks] Plugin enabled."));
		assertTrue(dataFile("config.yml").exists());
		assertTrue(dataFile("messages.yml").exists());
		assertNotNull(KillRanks.getPlugin().getRankManager().get("Soldier"));
		assertEquals("§7[-]", KillRanks.getPlugin().getConfiguration().getNoTagText());
		assertTrue(run("join Alice", "as Alice killranks rank").contains("[Alice] §7Your rank is Recruit§7."));
	}

	@Test
	void resetStaysClearedAfterRestart() throws Exception {
		start();
		run("join Alice", "join Bob", "kill Alice Bob", "stop");
		start();
		run("killranks reset", "stop");
		start();

		assertTrue(KillRanks.getPlugin().getPlayerDatabase().getPlayerDataMap().isEmpty());
		assertEquals("\n", run("killranks top"));
	}
}
