/*
 * Refreshes the selected page's synchronizer and then reloads its diff in a scheduled Job, away
 * from the calling thread.
 */
package com.zalnono.shared.synchronization.ui.view.handler;

import com.zalnono.shared.synchronization.ui.view.SyncPage;

import org.eclipse.core.runtime.jobs.Job;

public class ReloadHandler extends ASyncViewHandler {
	public static final String CMD_ID = ReloadHandler.class.getCanonicalName();

	@Override
	void execute(SyncPage syncPage) {
		final Job job = Job.create("Reloading Synchronization View", (monitor) -> {
			// The refresh runs first so that reloadDiff works on the refreshed data.
			syncPage.getSynchronizer().refresh();
			syncPage.reloadDiff();
		});
		job.schedule();
	}
}
