// Stand-in for Bukkit's PluginDescriptionFile (not the real API): what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

	private final String name, version, main;
	private final List<String> authors;
	private final Set<String> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		Map<String, Object> values = new Yaml().load(stream);
		this.name = (String) values.get("name");
		// A missing version becomes the text "null" here, where Bukkit rejects the description as
		// invalid.
		this.version = String.valueOf(values.get("version"));
		this.main = (String) values.get("main");
		this.authors = (List<String>) values.getOrDefault("authors", List.of());
		this.commands = ((Map<String, Object>) values.getOrDefault("commands", Map.of())).keySet();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public List<String> getAuthors() {
		return authors;
	}

	public Set<String> getCommands() {
		return commands;
	}
}
