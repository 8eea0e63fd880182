/*
 * Holds one node of the diff: the LHS and RHS objects of a pair, the mapping relating them, the
 * parent, nested attribute diffs and a sync policy set later. getSyncInfo turns which items are
 * present, together with the policy, into an add, remove or replace.
 */
package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class DiffItem {

	/**
	 * setItem writes into this pair, which is the one passed to the constructor, not a copy.
	 */
	private final SyncPair<Object> items;
	private final List<DiffItem> childDiffs;
	private SyncPolicy syncPolicy;
	private final AMappingItem mappingItem;
	private final DiffItem parent;

	DiffItem(final DiffItem parent, final Object lhsItem, final Object rhsItem, final AMappingItem mappingItem) {
	    this(parent, new SyncPair<Object>(lhsItem, rhsItem), mappingItem);
	}
	
	DiffItem(final DiffItem parent, final SyncPair<Object> items, final AMappingItem mappingItem) {
		this.parent = parent;
		this.items = items;
		this.mappingItem = mappingItem;
		childDiffs = new LinkedList<DiffItem>();
	}

	public DiffItem getParent() {
	    return parent;
	}
	
	public String getMappingKey(SyncSide syncSide) {
	    return mappingItem.getMappingKey(syncSide);
	}
	
	public AMappingItem getMapping() {
		return mappingItem;
	}
	
	public Collection<DiffItem> getChildDiffs() {
		return childDiffs;
	}

	public void addChildDiff(final DiffItem childDiff) {
		childDiffs.add(childDiff);
	}

	public Object getItem(final SyncSide syncSide) {
		return items.getValue(syncSide);
	}

	public void setItem(final SyncSide syncSide, final Object value) {
		items.setValue(syncSide, value);
	}

	public void setSyncPolicy(final SyncPolicy syncPolicy) {
		this.syncPolicy = syncPolicy;
	}

	public SyncPolicy getSyncPolicy() {
		return syncPolicy;
	}

	/**
	 * Only attribute diffs count, so a DiffTreeItem with child tree items but no attributes is
	 * still a leaf.
	 */
	public boolean isLeaf() {
		return getChildDiffs().isEmpty();
	}
	
	public SyncInfo getSyncInfo() {
		Object lhsItem = getItem(SyncSide.LHS);
		Object rhsItem = getItem(SyncSide.RHS);
		if (lhsItem == null && rhsItem == null) {
			return new SyncInfo(syncPolicy);
		} else if ((syncPolicy == SyncPolicy.NOOP || syncPolicy == SyncPolicy.UNKNOWN)) {
			return new SyncInfo(syncPolicy);
		} else if (lhsItem == null || rhsItem == null) {
			// With one side missing, copying from the missing side removes the other and copying
			// towards it adds: lhs null with LTR gives REMOVE, with RTL gives ADD, and any other
			// policy gives REPLACE.
			if (lhsItem == null) {
				if (syncPolicy == SyncPolicy.LTR) {
					return new SyncInfo(syncPolicy, SyncInfo.Type.REMOVE);
				} else if (syncPolicy == SyncPolicy.RTL) {
					return new SyncInfo(syncPolicy, SyncInfo.Type.ADD);
				} else {
					return new SyncInfo(syncPolicy, SyncInfo.Type.REPLACE);
				}
			} else {
				if (syncPolicy == SyncPolicy.RTL) {
					return new SyncInfo(syncPolicy, SyncInfo.Type.REMOVE);
				} else if (syncPolicy == SyncPolicy.LTR) {
					return new SyncInfo(syncPolicy, SyncInfo.Type.ADD);
				} else {
					return new SyncInfo(syncPolicy, SyncInfo.Type.REPLACE);
				}
			}
		} else {
			return new SyncInfo(syncPolicy, SyncInfo.Type.REPLACE);
		}
	}
}
