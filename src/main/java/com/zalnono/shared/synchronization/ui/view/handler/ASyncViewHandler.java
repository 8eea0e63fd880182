/*
 * Base for commands that act on the selected tab of the SynchronizeView: execute takes the active
 * part, gets its active SyncPage and passes it to the subclass's execute. If the active part is
 * not a SynchronizeView or no SyncPage is selected, the command does nothing.
 */
package com.zalnono.shared.synchronization.ui.view.handler;

import com.zalnono.shared.synchronization.ui.view.SyncPage;
import com.zalnono.shared.synchronization.ui.view.SynchronizeView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class ASyncViewHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (!(part instanceof SynchronizeView)) return null;
		final SyncPage syncPage = ((SynchronizeView) part).getActivePage();
		if (syncPage == null) return null;

		execute(syncPage);
		return null;
	}

	abstract void execute(SyncPage syncPage);
}
