// Stand-in for Bukkit's PluginManager (not the real API): enables plug-ins and passes events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

	public PluginManager() {
		// the stand-in server has PlaceholderAPI installed
		plugins.put("PlaceholderAPI", () -> "PlaceholderAPI");
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.setEnabled(true);
	}

	public void disablePlugin(Plugin plugin) {
		if (plugin instanceof JavaPlugin)
			((JavaPlugin) plugin).setEnabled(false);
		Bukkit.getServer().cancelTasks(plugin);
		listeners.values().removeIf(plugin::equals);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	/** Passes the event to each registered method marked {@link EventHandler} that takes it. */
	public void callEvent(Object event) {
		for (Listener listener : listeners.keySet())
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event))
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						// A handler's exception ends the call and reaches the caller here, whereas
						// Bukkit logs it and goes on to the other handlers.
						throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e);
					}
	}
}
