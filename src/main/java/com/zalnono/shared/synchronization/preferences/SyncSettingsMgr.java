/*
 * Keeps the configurations under one settings node of the plug-in's instance-scope Eclipse
 * preferences. getSyncSettings builds a fresh SyncSettings from the child nodes, and
 * setSyncSettings deletes those children, writes one numbered child per configuration and flushes.
 * A configuration's name is stored as a value inside its node, so node names only mark positions.
 */
package com.zalnono.shared.synchronization.preferences;

import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.Activator;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Loads and stores the synchronization configurations in the plug-in's instance preferences, one
 * child node per configuration.
 */
public class SyncSettingsMgr {

	/**
	 * Single shared instance; the private constructor keeps others from being made.
	 */
	public static final SyncSettingsMgr INSTANCE = new SyncSettingsMgr();

	private static final String NODE_SETTINGS = "syncSettings";
	private static final String KEY_NAME = "name";
	private static final String KEY_LHS_ADAPTER = "lhsSyncAdapterId";
	private static final String KEY_RHS_ADAPTER = "rhsSyncAdapterId";
	private static final String KEY_LHS_SETTINGS = "lhsSettings";
	private static final String KEY_RHS_SETTINGS = "rhsSettings";
	private static final String KEY_MAPPING = "mapping";

	private SyncSettingsMgr() {
	}

	private Preferences getNode() {
		final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		return preferences.node(NODE_SETTINGS);
	}

	public SyncSettings getSyncSettings() {
		final SyncSettings settings = new SyncSettings();
		try {
			final Preferences node = getNode();
			for (final String child : node.childrenNames()) {
				final Preferences settingNode = node.node(child);
				final SyncSetting setting = new SyncSetting();
				setting.setLhsSyncAdapterId(settingNode.get(KEY_LHS_ADAPTER, null));
				setting.setRhsSyncAdapterId(settingNode.get(KEY_RHS_ADAPTER, null));
				setting.setLhsSettings(settingNode.get(KEY_LHS_SETTINGS, null));
				setting.setRhsSettings(settingNode.get(KEY_RHS_SETTINGS, null));
				setting.setMapping(settingNode.get(KEY_MAPPING, null));
				// Falls back to the node name when no name value is stored.
				settings.put(settingNode.get(KEY_NAME, child), setting);
			}
		} catch (final BackingStoreException e) {
			Logger.error(e);
		}
		return settings;
	}

	/**
	 * Replaces all stored configurations with the given ones and writes them to disk.
	 */
	public void setSyncSettings(final SyncSettings settings) {
		try {
			final Preferences node = getNode();
			for (final String child : node.childrenNames()) {
				// Old children go first so configurations deleted or renamed since the last store
				// do not linger.
				node.node(child).removeNode();
			}
			int i = 0;
			for (final String key : settings.getKeys()) {
				final SyncSetting setting = settings.getSetting(key);
				// Children are named 0, 1, 2 in the sorted order of the keys.
				final Preferences settingNode = node.node(String.valueOf(i++));
				settingNode.put(KEY_NAME, key);
				put(settingNode, KEY_LHS_ADAPTER, setting.getLhsSyncAdapterId());
				put(settingNode, KEY_RHS_ADAPTER, setting.getRhsSyncAdapterId());
				put(settingNode, KEY_LHS_SETTINGS, setting.getLhsSettings());
				put(settingNode, KEY_RHS_SETTINGS, setting.getRhsSettings());
				put(settingNode, KEY_MAPPING, setting.getMapping());
			}
			// Writes the changes to the backing store; a failure is only logged, so callers are
			// not told.
			node.flush();
		} catch (final BackingStoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * Null values are skipped because a preferences node rejects them; reading back with a null
	 * default restores them as null.
	 */
	private void put(final Preferences node, final String key, final String value) {
		if (value != null) {
			node.put(key, value);
		}
	}
}
