/*
 * Accepts only DiffTreeItem elements. Anything else, such as the attribute collections
 * DiffContentProvider adds, is hidden together with its subtree.
 */
package com.zalnono.shared.synchronization.ui.filter;

import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *	Filter only objects of class {@link DiffTreeItem}.
 */
public class DiffTreeItemOnlyViewerFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return (element instanceof DiffTreeItem);
	}

}
