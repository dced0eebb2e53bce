// Stand-in for Bukkit's Plugin (not the real API).
package org.bukkit.plugin;

public interface Plugin {

	String getName();
}
