/*
 * Writes a computed diff tree back to the data sources, copying each item from the side its sync
 * policy names as source to the other side. run walks the given top-level diffs, as whole subtrees
 * or as single items with their attribute diffs, and calls updateSyncPolicy on each afterwards.
 * For each item, a missing source removes the destination and a missing destination is created,
 * and leaf attribute diffs get their value or links copied.
 */
package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.database.ILinkedObjectsEntryPair;
import com.zalnono.shared.database.IRequirementsAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApplyDiffRunner implements Runnable {

	private final Synchronizer  synchronizer;
	/**
	 * Only destinations in this set are written; an item whose destination side is absent is
	 * skipped together with its children.
	 */
	final EnumSet<SyncSide>     syncSides;
	final Collection<DiffTreeItem>      diffs;
	final IProgressMonitor      monitor;
	/**
	 * When false, each diff is applied with its attribute diffs but without descending into its
	 * child tree items.
	 */
	final boolean               recursive;

	public ApplyDiffRunner(final Synchronizer synchronizer, final Collection<DiffTreeItem> diffs, final EnumSet<SyncSide> syncSides, final boolean recursive, final IProgressMonitor monitor) {
		this.synchronizer = synchronizer;
		this.diffs = diffs;
		this.syncSides = syncSides;
		this.recursive = recursive;
		this.monitor = monitor;
	}

	@Override
	public void run() {
		for (DiffTreeItem diff : diffs) {
			if (recursive) {
			    applyDiff(diff, monitor);
			} else {
				// The cast selects the private overload, which stops at attribute diffs instead of
				// walking getChilds.
				applyDiff((DiffItem)diff, monitor);
			}
			synchronizer.updateSyncPolicy(diff, true, true);
        }
	}
	
	public void applyDiff(DiffTreeItem parentDiffTreeItem, final IProgressMonitor monitor) {
        // The item itself is applied before its children so a newly created parent exists when
        // children are created under it; they follow it only where its own children are visited.
        if (!applyDiff((DiffItem)parentDiffTreeItem, monitor)) return;
        for (DiffTreeItem diffTreeItem : parentDiffTreeItem.getChilds()) {
	        applyDiff(diffTreeItem, monitor);
        }
    }
	
	private boolean applyDiff(final DiffItem diff, final IProgressMonitor monitor) {
		final SyncSide destSyncSide = SyncSide.getDest(diff.getSyncPolicy());
		// Returns false, without visiting children, when the destination side is not selected, or
		// when the item was removed or is a linked-object pair; a null destination (no direction)
		// skips straight to the children.
		if ((destSyncSide != null && (!syncSides.contains(destSyncSide) || applyDiff(diff, SyncSide.turn(destSyncSide), destSyncSide, monitor)))) {
			return false;
		}

		for (DiffItem childDiff : diff.getChildDiffs()) {
			applyDiff(childDiff, monitor);
        }
		return true;
	}
	
	/**
	 * Returns true when the caller must not descend further: the destination was removed, or
	 * either item is a linked-object pair, whose links are handled as a whole here.
	 */
	private boolean applyDiff(final DiffItem diff, SyncSide srcSyncSide, SyncSide destSyncSide, final IProgressMonitor monitor) {
		Object srcItem = diff.getItem(srcSyncSide);
		Object destItem = diff.getItem(destSyncSide);
		if (srcItem == null) {
			removeDestinationItem(destItem, destSyncSide, diff);
			return true;
		} else if (destItem == null) {
			destItem = createDestinationItem(diff, destSyncSide);
		}

		// Only attribute diffs with no nested attributes carry a value; tree items and grouping
		// attributes only give structure.
		if (diff.isLeaf() && !(diff instanceof DiffTreeItem)) {
			updateDestinationItem(diff, srcItem, destItem, destSyncSide, srcSyncSide);
		}

		if ((destItem instanceof ILinkedObjectsEntryPair) || (srcItem instanceof ILinkedObjectsEntryPair)) {
			return true;
		}
		return false;
	}
	
	private void removeDestinationItem(Object destItem, SyncSide destSyncSide, DiffItem diff) {
		// A linked-object pair is not deleted but synced against an empty link map over the
		// selected link tables.
		if (destItem instanceof ILinkedObjectsEntryPair) {
			synchronizer.getSyncContentAdapter(destSyncSide).syncLinks(new HashMap<String, String>(), 
					(ILinkedObjectsEntryPair) destItem, synchronizer.getSelectedLinkTablesIDs());
		} else {
			synchronizer.getSyncContentAdapter(destSyncSide).remove(diff.getParent().getItem(destSyncSide), destItem);
		}
	}
	
	private Object createDestinationItem(DiffItem diff, SyncSide destSyncSide) {
		// Tree items are created after the destination item of their previous sibling; attribute
		// diffs pass null as that position.
		DiffItem prevDiffTreeItem = (diff instanceof DiffTreeItem)? getPrevDiffItem((DiffTreeItem)diff) : null;
		Object destItem = synchronizer.getSyncContentAdapter(destSyncSide).create(diff.getParent().getItem(destSyncSide),
		        (prevDiffTreeItem == null)? null : prevDiffTreeItem.getItem(destSyncSide), diff.getMappingKey(destSyncSide));
		diff.setItem(destSyncSide, destItem);
		return destItem;
	}
	
	private void updateDestinationItem(DiffItem diff, Object srcItem, Object destItem, SyncSide destSyncSide, SyncSide srcSyncSide) {
		// A linked-pair source copies its links onto the destination; a linked-pair destination
		// takes the outgoing requirement links of the parent's source item, or null if that item
		// is not an IRequirementsAdapter; otherwise the source adapter's string value is set on
		// the destination.
		if ((srcItem != null) && (srcItem instanceof ILinkedObjectsEntryPair)) {
			synchronizer.getSyncContentAdapter(destSyncSide).syncLinks(destItem, 
					(ILinkedObjectsEntryPair) srcItem, null);
		} else if ((destItem != null) && (destItem instanceof ILinkedObjectsEntryPair)) {
			Object item = diff.getParent().getItem(srcSyncSide);
			Map<String, String> outgoingLinks = null;
			if (item instanceof IRequirementsAdapter) {
				outgoingLinks = ((IRequirementsAdapter)item).getRequirementsLinks();
			}
			synchronizer.getSyncContentAdapter(destSyncSide).syncLinks(outgoingLinks, 
					(ILinkedObjectsEntryPair) destItem, synchronizer.getSelectedLinkTablesIDs());
		} else {
			String value = synchronizer.getSyncContentAdapter(srcSyncSide).getValue(srcItem);
			synchronizer.getSyncContentAdapter(destSyncSide).setValue(destItem, value);
		}
	}

	
	private DiffItem getPrevDiffItem(DiffTreeItem diffTreeItem) {
		DiffTreeItem parentDiffTreeItem = (DiffTreeItem)diffTreeItem.getParent();
		if (parentDiffTreeItem == null) return null;
		int index = parentDiffTreeItem.getChilds().indexOf(diffTreeItem);
		// Index 0 (first child) and -1 (not found) both mean no predecessor; for children [a, b,
		// c], c at index 2 yields b.
		if (index < 1) return null;
		return parentDiffTreeItem.getChilds().get(index-1);
	}
	
	public Collection<DiffTreeItem> getDiffs() {
		return diffs;
	}
}
