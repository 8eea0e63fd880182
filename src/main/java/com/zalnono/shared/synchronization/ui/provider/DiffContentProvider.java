/*
 * Supplies tree content for diffs. A DiffTreeItem's children are, first, its child-diff collection
 * as one grouped node (only when that collection is non-empty), then its child tree items. A plain
 * DiffItem yields its child diffs, a List yields itself, and anything else is a leaf. Top-level
 * elements follow the same rules. No parent links are kept.
 */
package com.zalnono.shared.synchronization.ui.provider;

import com.zalnono.shared.synchronization.synchronizer.DiffItem;
import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 *	{@link ITreeContentProvider} for
 *	class {@link DiffItem}
 */
public class DiffContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Collection<?> children = getChildrenAsList(parentElement);
		return children.toArray(new Object[children.size()]);
	}

	@Override
	public boolean hasChildren(Object element) {
		return !getChildrenAsList(element).isEmpty();
	}

	public Collection<?> getChildrenAsList(Object parentElement) {

		if (parentElement instanceof DiffTreeItem) {
			// The capacity of 2 is only a starting size; the list grows when there are more
			// children.
			List<Object> childs = new ArrayList<Object>(2);
			DiffTreeItem diffTreeItem = (DiffTreeItem) parentElement;
			if (!diffTreeItem.getChildDiffs().isEmpty())
				childs.add(diffTreeItem.getChildDiffs());
			childs.addAll(diffTreeItem.getChilds());
			return childs;
		}
		// Tested after the DiffTreeItem branch, so a tree item always takes the grouped layout
		// above.
		if (parentElement instanceof DiffItem)
			return ((DiffItem) parentElement).getChildDiffs();
		if (parentElement instanceof List)
			return (List<?>) parentElement;
		// Any other element has no children.
		return Collections.emptyList();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
