/*
 * Immutable value pairing a sync policy with the kind of change; equals and hashCode compare both
 * fields, so two instances built from the same values match in sets and maps, and the one-argument
 * constructor leaves the type null.
 */
package com.zalnono.shared.synchronization.synchronizer;

import java.util.Objects;

/**
 * What a diff will do (add, remove or replace) under its sync policy; equal by value.
 */
public class SyncInfo {

	public enum Type {
		/**
		 * Each constant names the image file shown for it.
		 */
		ADD("add.gif"), REMOVE("remove.gif"), REPLACE("replace.gif");

		public final String imgFileName;

		Type(final String imgFileName) {
			this.imgFileName = imgFileName;
		}
	}

	public final SyncPolicy syncPolicy;
	public final Type syncInfoType;

	public SyncInfo(final SyncPolicy syncPolicy) {
		this(syncPolicy, null);
	}

	public SyncInfo(final SyncPolicy syncPolicy, final Type syncInfoType) {
		this.syncPolicy = syncPolicy;
		this.syncInfoType = syncInfoType;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof SyncInfo)) return false;
		final SyncInfo other = (SyncInfo) obj;
		return syncPolicy == other.syncPolicy && syncInfoType == other.syncInfoType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(syncPolicy, syncInfoType);
	}
}
