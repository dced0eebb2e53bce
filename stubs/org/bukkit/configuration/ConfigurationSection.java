// Stand-in for Bukkit's ConfigurationSection (not the real API): a map read from YAML.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {

	private final Map<?, ?> map;

	public ConfigurationSection(Map<?, ?> map) {
		this.map = map;
	}

	/**
	 * Gets a new map of this section's values in file order, a nested map as a section;
	 * with {@code deep}, each nested key is added too under its dotted path.
	 */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<>();
		map.forEach((key, value) -> {
			Object entry = value instanceof Map ? new ConfigurationSection((Map<?, ?>) value) : value;
			values.put(String.valueOf(key), entry);
			if (deep && entry instanceof ConfigurationSection)
				((ConfigurationSection) entry).getValues(true)
						.forEach((nestedKey, nested) -> values.put(key + "." + nestedKey, nested));
		});
		return values;
	}
}
