// Stand-in for Bukkit's BukkitRunnable (not the real API): a task on the stand-in server.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	public void runTaskTimer(Plugin plugin, long delay, long period) {
		Bukkit.getServer().schedule(plugin, this, delay, period);
	}

	public void cancel() {
		Bukkit.getServer().cancel(this);
	}
}
