// Stand-in for Bukkit's Player (not the real API): a player on the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {

	private final String name;
	private final UUID uniqueId;
	private final PrintStream out;
	private boolean op;
	private Player killer;

	public Player(String name, PrintStream out) {
		this.name = name;
		// the UUID an offline-mode server gives the name
		this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.out = out;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uniqueId;
	}

	@Override
	public void sendMessage(String message) {
		for (String line : message.split("\n"))
			out.println("[" + name + "] " + line);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Any permission is granted exactly to ops here; Bukkit also grants non-ops the
		// permissions whose default is true.
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
