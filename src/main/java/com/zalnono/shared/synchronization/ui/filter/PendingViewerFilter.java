/*
 * Keeps a DiffTreeItem visible while its own policy, or any descendant's policy, is still UNKNOWN.
 * Elements that are not DiffTreeItems always pass.
 */
package com.zalnono.shared.synchronization.ui.filter;

import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *	Filters out already solved elements
 */
public class PendingViewerFilter extends ViewerFilter {
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if(! (element instanceof DiffTreeItem))
			return true;

		return select((DiffTreeItem) element);
	}

	private boolean select(DiffTreeItem diffTreeItem) {

		// Same recursion as the changes filter, but it tests for equality with UNKNOWN instead of
		// inequality with NOOP.
		if(diffTreeItem.getSyncPolicy() == SyncPolicy.UNKNOWN)
			return true;

		for (DiffTreeItem childDiffTreeItem : diffTreeItem.getChilds()) {
			if(select(childDiffTreeItem))
				return true;
		}

		return false;
	}
}
