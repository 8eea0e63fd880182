/*
 * Extends a diff node with an ordered list of child nodes for matched child objects, kept apart
 * from the inherited attribute diffs; ApplyDiffRunner walks this list and uses its order to place
 * new items after their predecessor.
 */
package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;

import java.util.LinkedList;
import java.util.List;

public class DiffTreeItem extends DiffItem {

	private final List<DiffTreeItem> childItems = new LinkedList<DiffTreeItem>();

	public DiffTreeItem(final DiffItem parent, final Object lhsItem, final Object rhsItem, final AMappingItem mappingItem) {
		this(parent, new SyncPair<Object>(lhsItem, rhsItem), mappingItem);
	}

	DiffTreeItem(final DiffItem parent, final SyncPair<Object> items, final AMappingItem mappingItem) {
		super(parent, items, mappingItem);
	}

	public void addChild(final DiffTreeItem elementDiffTreeItem) {
		childItems.add(elementDiffTreeItem);
	}

	/**
	 * Returns the live list, so indexOf lookups and additions act on the same ordered list.
	 */
	public List<DiffTreeItem> getChilds() {
		return childItems;
	}
}
