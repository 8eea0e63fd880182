package com.zalnono.shared.synchronization.preferences;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The saved synchronization configurations by name, sorted by name.
 */
public class SyncSettings {

	private static final String NEW_NAME = "New Configuration";

	/**
	 * The TreeMap keeps names sorted, so getKeys and the stored node order follow name order.
	 */
	private final Map<String, SyncSetting> settings = new TreeMap<String, SyncSetting>();

	public Collection<String> getKeys() {
		// A live view; it changes as settings are added or removed.
		return settings.keySet();
	}

	public SyncSetting getSetting(final String key) {
		return settings.get(key);
	}

	public void put(final String key, final SyncSetting setting) {
		settings.put(key, setting);
	}

	/**
	 * Adds an empty configuration under a new unique name, e.g. "New Configuration (2)".
	 *
	 * @return the new name
	 */
	public String createNew() {
		String key = NEW_NAME;
		// Tries "New Configuration", then "(2)", "(3)" and so on, until the name is free.
		for (int i = 2; settings.containsKey(key); i++) {
			key = NEW_NAME + " (" + i + ")";
		}
		settings.put(key, new SyncSetting());
		return key;
	}

	/**
	 * @return false when the new name is empty or another configuration has it
	 */
	public boolean rename(final String oldKey, final String newKey) {
		// Blank or whitespace-only names are rejected.
		if (newKey == null || newKey.trim().isEmpty()) return false;
		// An unchanged name succeeds without checking that the old name exists.
		if (newKey.equals(oldKey)) return true;
		// Fails, leaving the map unchanged, when the new name is taken or the old one is missing.
		if (settings.containsKey(newKey) || !settings.containsKey(oldKey)) return false;
		settings.put(newKey, settings.remove(oldKey));
		return true;
	}

	public void remove(final String key) {
		settings.remove(key);
	}
}
