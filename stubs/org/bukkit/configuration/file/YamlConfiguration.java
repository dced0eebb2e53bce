// Stand-in for Bukkit's YamlConfiguration (not the real API): a YAML file parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

	private YamlConfiguration(Map<?, ?> map) {
		super(map);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Object values = new Yaml().load(reader);
			return new YamlConfiguration(values instanceof Map ? (Map<?, ?>) values : Map.of());
		} catch (IOException | YAMLException e) {
			// A missing file is reported here too, whereas Bukkit returns the empty configuration
			// silently for it.
			System.err.println("Cannot load " + file + ": " + e.getMessage());
			return new YamlConfiguration(Map.of());
		}
	}
}
