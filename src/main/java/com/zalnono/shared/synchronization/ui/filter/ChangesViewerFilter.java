/*
 * Hides a diff tree item when its policy is NOOP and every descendant's policy is NOOP too. Any
 * element that is not a DiffTreeItem passes.
 */
package com.zalnono.shared.synchronization.ui.filter;

import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters out elements that contain no changes
 */
public class ChangesViewerFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if(! (element instanceof DiffTreeItem))
			return true;

		return select((DiffTreeItem) element);
	}

	private boolean select(DiffTreeItem diffTreeItem) {

		// Depth-first recursion that stops at the first changed node. For example, a NOOP parent
		// with a single LTR grandchild stays visible.
		if(diffTreeItem.getSyncPolicy() != SyncPolicy.NOOP)
			return true;

		for (DiffTreeItem childDiffTreeItem : diffTreeItem.getChilds()) {
			if(select(childDiffTreeItem))
				return true;
		}

		return false;
	}
}
