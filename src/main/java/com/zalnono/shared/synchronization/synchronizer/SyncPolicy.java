package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.synchronization.model.SyncSide;

/**
 * Direction of a change: left to right, right to left, nothing to do, not decided yet, or both
 * directions among the children.
 */
public enum SyncPolicy {
	/**
	 * MERGE comes from Synchronizer.sumUp when the children go both ways.
	 */
	LTR("ltr.gif"), RTL("rtl.gif"), NOOP("noop.gif"), UNKNOWN("unknown.gif"), MERGE("merge.gif");

	public final String imgFileName;

	SyncPolicy(final String imgFileName) {
		this.imgFileName = imgFileName;
	}

	/**
	 * @return the policy that copies from the given side
	 */
	public static SyncPolicy get(final SyncSide syncSide) {
		// Any side other than LHS gives RTL.
		return syncSide == SyncSide.LHS ? LTR : RTL;
	}
}
