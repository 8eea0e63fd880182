/*
 * Command handler that applies the selected page's diff to both sides by passing every SyncSide
 * value to applyDiff.
 */
package com.zalnono.shared.synchronization.ui.view.handler;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.ui.view.SyncPage;

import java.util.EnumSet;

public class CommitHandler extends ASyncViewHandler {
	/**
	 * The command id is the class's canonical name.
	 */
	public static final String CMD_ID = CommitHandler.class.getCanonicalName();

	@Override
	void execute(SyncPage syncPage) {
		syncPage.applyDiff(EnumSet.allOf(SyncSide.class));
	}
}
