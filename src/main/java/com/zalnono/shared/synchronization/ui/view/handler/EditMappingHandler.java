/*
 * Opens a MappingDialog on the selected page's synchronizer and reloads the page's diff only if
 * the dialog closes with OK; cancelling leaves the diff unchanged.
 */
package com.zalnono.shared.synchronization.ui.view.handler;

import com.zalnono.shared.synchronization.ui.dialog.MappingDialog;
import com.zalnono.shared.synchronization.ui.view.SyncPage;

import org.eclipse.jface.window.Window;

public class EditMappingHandler extends ASyncViewHandler {
	public static final String CMD_ID = EditMappingHandler.class.getCanonicalName();

	@Override
	void execute(SyncPage syncPage) {
		MappingDialog dlg = new MappingDialog(syncPage.getControl().getShell(),
				syncPage.getSynchronizer());
		if (dlg.open() == Window.OK) syncPage.reloadDiff();
	}
}
