package me.renlario.killranks.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.renlario.killranks.util.StringUtil;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Each lookup removes the entry it returns, so a key read twice yields null the second time.
 */
final class Scanner {

	private final Map<String, Object> valueMap;

	public Scanner(final ConfigurationSection configurationSection, final boolean deep) {
		// A null section gives an empty map, so every getter returns null or its default.
		this.valueMap = Optional.ofNullable(configurationSection)
				.map(c -> c.getValues(deep))
				.orElse(Collections.emptyMap());
	}

	public Scanner(final ConfigurationSection configurationSection) {
		this(configurationSection, false);
	}

	public Object get(final String key) {

		if (valueMap.isEmpty())
			return null;

		// try exact key first
		final Object value = valueMap.remove(key);

		if (value != null)
			return value;

		// otherwise take the first entry whose key starts with the given key
		final Iterator<Map.Entry<String, Object>> itr = valueMap.entrySet().iterator();

		while (itr.hasNext()) {

			final Map.Entry<String, Object> entry = itr.next();

			// The first match in the map's iteration order wins, so keys sharing a prefix can
			// resolve differently as that order changes.
			if (StringUtil.startsWith(entry.getKey(), key)) {
				itr.remove();
				return entry.getValue();
			}

		}

		// nothing found at all
		return null;

	}

	public Boolean getBoolean(final String key) {

		final Object value = get(key);

		if (value == null)
			return null;

		if (value instanceof Boolean)
			return (Boolean) value;

		final String stringValue = value.toString();

		// Only "true" or "false" in any case is accepted; text such as "yes" gives null, so the
		// defaulting overload falls back.
		if ("true".equalsIgnoreCase(stringValue))
			return true;

		if ("false".equalsIgnoreCase(stringValue))
			return false;

		return null;

	}

	public boolean getBoolean(final String key, final boolean defaultValue) {
		return Optional.ofNullable(getBoolean(key)).orElse(defaultValue);
	}

	Integer getInteger(final String key) {

		final Object value = get(key);

		if (value == null)
			return null;

		// Decimals truncate, for example 2.9 becomes 2, and intValue wraps longs outside int
		// range.
		if (value instanceof Number)
			return ((Number) value).intValue();

		try {
			// Surrounding spaces are allowed: " 42 " parses to 42.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}

	}

	int getInt(final String key, final int defaultValue) {
		return Optional.ofNullable(getInteger(key)).orElse(defaultValue);
	}
	
	Long getLong(final String key) {

		final Object value = get(key);

		if (value == null)
			return null;

		if (value instanceof Number)
			return ((Number) value).longValue();

		try {
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}

	}

	long getLong(final String key, final long defaultValue) {
		return Optional.ofNullable(getLong(key)).orElse(defaultValue);
	}

	String getString(final String key, final String defaultValue) {
		// Found values of any type are colour-translated; the default is returned as given.
		return Optional.ofNullable(get(key)).map(StringUtil::translateAlternateColorCodes)
				.orElse(defaultValue);
	}

	String getString(final String key) {
		return getString(key, null);
	}
	
	Stream<String> stream(final Object value) {
		// A list gives one string per element; any other value gives a single-element stream.
		return (value instanceof List<?>)
				? ((List<?>) value).stream().map(StringUtil::translateAlternateColorCodes)
				: Collections.singletonList(StringUtil.translateAlternateColorCodes(value)).stream();
	}

	<C extends Collection<String>> C getCollection(final String key,
			final Supplier<C> supplier) {

		final Object value = get(key);

		// A missing key gives null rather than an empty collection.
		return value == null ? null
				: stream(value).collect(Collectors.toCollection(supplier));

	}

	List<String> getStringList(final String key) {
		return getCollection(key, ArrayList::new);
	}

	List<String> getUnmodifiableStringList(final String key) {
		return Optional.ofNullable(getStringList(key)).map(Collections::unmodifiableList)
				.orElse(null);
	}

	Set<String> getStringSet(final String key) {
		return getCollection(key, HashSet::new);
	}

	Set<String> getUnmodifiableStringSet(final String key) {
		return Optional.ofNullable(getStringSet(key)).map(Collections::unmodifiableSet).orElse(null);
	}

	String joinList(final String key, final String delimiter) {
		return Optional.ofNullable(get(key))
				.map(value -> stream(value).collect(Collectors.joining(delimiter)))
				.orElse(null);
	}

	String joinList(final String key) {
		return joinList(key, "\n");
	}
	
	String[] getStringArray(final String key) {
		return Optional.ofNullable(get(key))
				.map(value -> stream(value).toArray(String[]::new))
				.orElse(null);
	}

	ConfigurationSection getConfigurationSection(final String key) {
		// The entry is consumed even when it is not a section.
		final Object value = get(key);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}
	
	ConfigurationSection getConfigurationSection(final String... keys) {
		// findFirst stops at the first section found, so later keys are never read or consumed.
		return Arrays.stream(keys).map(this::getConfigurationSection).filter(c -> c != null)
				.findFirst().orElse(null);
	}

}
