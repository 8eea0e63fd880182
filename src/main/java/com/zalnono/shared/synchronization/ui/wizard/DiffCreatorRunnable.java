/*
 * Adapts Synchronizer.createDiff to IRunnableWithProgress so it can run in a runnable context such
 * as a wizard container, passing along the progress monitor that context supplies.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import com.zalnono.shared.synchronization.synchronizer.Synchronizer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DiffCreatorRunnable implements IRunnableWithProgress {
	private final Synchronizer synchronizer;

	public DiffCreatorRunnable(final Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException,
	InterruptedException {
		synchronizer.createDiff(monitor);
	}
}
