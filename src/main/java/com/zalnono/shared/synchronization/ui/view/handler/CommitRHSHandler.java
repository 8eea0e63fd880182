/*
 * Command handler that applies the selected page's diff to the RHS side only.
 */
package com.zalnono.shared.synchronization.ui.view.handler;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.ui.view.SyncPage;

import java.util.EnumSet;

public class CommitRHSHandler extends ASyncViewHandler {
	/**
	 * The command id is the class's canonical name.
	 */
	public static final String CMD_ID = CommitRHSHandler.class.getCanonicalName();

	@Override
	void execute(SyncPage syncPage) {
		syncPage.applyDiff(EnumSet.of(SyncSide.RHS));
	}
}
