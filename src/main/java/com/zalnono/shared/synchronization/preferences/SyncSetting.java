/*
 * Plain holder of one configuration's strings, read from and written to the preferences by
 * SyncSettingsMgr; every field starts null, and a null field is not stored. The per-side getters
 * let callers pick the left or right field by SyncSide rather than by name.
 */
package com.zalnono.shared.synchronization.preferences;

import com.zalnono.shared.synchronization.model.SyncSide;

/**
 * One saved synchronization configuration: the data source adapter and its settings per side,
 * and the serialized mapping.
 */
public class SyncSetting {

	private String lhsSyncAdapterId;
	private String rhsSyncAdapterId;
	private String lhsSettings;
	private String rhsSettings;
	private String mapping;

	/**
	 * Any side other than LHS, including null, reads the right-hand value.
	 */
	public String getSyncAdapterId(final SyncSide syncSide) {
		return syncSide == SyncSide.LHS ? lhsSyncAdapterId : rhsSyncAdapterId;
	}

	public String getSyncAdapterSettings(final SyncSide syncSide) {
		return syncSide == SyncSide.LHS ? lhsSettings : rhsSettings;
	}

	public String getLhsSyncAdapterId() {
		return lhsSyncAdapterId;
	}

	public void setLhsSyncAdapterId(final String lhsSyncAdapterId) {
		this.lhsSyncAdapterId = lhsSyncAdapterId;
	}

	public String getRhsSyncAdapterId() {
		return rhsSyncAdapterId;
	}

	public void setRhsSyncAdapterId(final String rhsSyncAdapterId) {
		this.rhsSyncAdapterId = rhsSyncAdapterId;
	}

	public String getLhsSettings() {
		return lhsSettings;
	}

	public void setLhsSettings(final String lhsSettings) {
		this.lhsSettings = lhsSettings;
	}

	public String getRhsSettings() {
		return rhsSettings;
	}

	public void setRhsSettings(final String rhsSettings) {
		this.rhsSettings = rhsSettings;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(final String mapping) {
		this.mapping = mapping;
	}
}
