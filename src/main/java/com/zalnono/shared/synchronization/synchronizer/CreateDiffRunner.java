/*
 * Builds the diff tree comparing the LHS and RHS sync data. A root DiffTreeItem holds both sides'
 * data; ItemMatcher pairs the children of each node, and each pair with a mapping becomes a child
 * DiffTreeItem filled with attribute DiffItems and then expanded the same way. updateSyncPolicy
 * runs on the root once the tree is built. run stores the result for getDiff, which returns null
 * until run has finished.
 */
package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.model.mappings.MappingObject;

import org.eclipse.core.runtime.IProgressMonitor;

public class CreateDiffRunner implements Runnable {

	private final Synchronizer synchronizer;
	private DiffTreeItem diff;
	private final IProgressMonitor monitor;

	public CreateDiffRunner(final Synchronizer synchronizer, final IProgressMonitor monitor) {
		this.synchronizer = synchronizer;
		this.monitor = monitor;
	}

	@Override
	public void run() {
		diff = createDiff();
	}

	public DiffTreeItem getDiff() {
		return diff;
	}
	
	public DiffTreeItem createDiff() {
		final DiffTreeItem diff = new DiffTreeItem(null, synchronizer.getSyncData(SyncSide.LHS), synchronizer.getSyncData(SyncSide.RHS), new MappingObject(null));
		addChildDiffTreeItems(diff);
		synchronizer.updateSyncPolicy(diff, true, true);
		return diff;
	}

	private void addChildDiffTreeItems(final DiffTreeItem diffTreeItem) {
		ItemMatcher itemMatcher = new ItemMatcher(synchronizer, diffTreeItem);
		// Cancelling the monitor stops adding pairs at this level; the partly built tree is still
		// returned.
		for (int i = 0; i < itemMatcher.size() && !monitor.isCanceled(); i++) {
			AMappingItem mapping = itemMatcher.getSyncPairMapping(i);
			// Pairs with no mapping are dropped along with everything beneath them.
			if (mapping != null) {
				DiffTreeItem childDiffTreeItem = createDiffTreeItem(diffTreeItem, itemMatcher.getSyncPair(i), mapping);
				diffTreeItem.addChild(childDiffTreeItem);
				addChildDiffTreeItems(childDiffTreeItem);
			}
		}
	}

	private DiffTreeItem createDiffTreeItem(final DiffTreeItem parent, final SyncPair<Object> itemPair, final AMappingItem mappingItem) {
		DiffTreeItem diffTreeItem = new DiffTreeItem(parent, itemPair, mappingItem);
		if (mappingItem != null) {
			// The mapping's parent is cast to MappingGroup; its attributes supply the attribute
			// diffs.
			MappingGroup mappingGroup = (MappingGroup) mappingItem.getParent();
			addChildDiffItems(diffTreeItem, mappingGroup.getAttributes());
		}

		return diffTreeItem;
	}

	private void addChildDiffItems(final DiffItem parentDiff, final AMappingItem parentMappingItem) {
		if (parentMappingItem == null) return;
		Object lhsAttrValue, rhsAttrValue;
		for (AMappingItem mappingItem : parentMappingItem.getChildMappings()) {
			lhsAttrValue = getAttribute(SyncSide.LHS, parentDiff, mappingItem);
			// For the RHS key "Linked requirements" the value is the RHS item's linked objects,
			// looked up with the LHS item and the selected link tables, not a plain attribute.
			if (mappingItem.getMappingKey(SyncSide.RHS).equals("Linked requirements")) {
				rhsAttrValue = synchronizer.getSyncContentAdapter(SyncSide.RHS).getLinkedObjects(parentDiff.getItem(SyncSide.RHS), 
						mappingItem.getMappingKey(SyncSide.RHS),
						parentDiff.getItem(SyncSide.LHS), synchronizer.getSelectedLinkTablesIDs());
			} else {
				rhsAttrValue = getAttribute(SyncSide.RHS, parentDiff, mappingItem);
			}
			DiffItem diff = new DiffItem(parentDiff, lhsAttrValue, rhsAttrValue, mappingItem);

			parentDiff.addChildDiff(diff);
			// Nested attribute mappings become nested DiffItems, so the attribute tree mirrors the
			// mapping tree.
			addChildDiffItems(diff, mappingItem);
		}
	}

	private Object getAttribute(final SyncSide syncSide, final DiffItem diff, AMappingItem mappingItem) {
		return getAttribute(syncSide, diff.getItem(syncSide), mappingItem);
	}
	
	private Object getAttribute(final SyncSide syncSide, final Object item, AMappingItem mappingItem) {
		// An item missing on one side gives null attributes on that side, which getSyncInfo later
		// reads as an add or remove.
		if (item == null) return null;
		return synchronizer.getSyncContentAdapter(syncSide).getAttribute(item, mappingItem.getMappingKey(syncSide));
	}
}
