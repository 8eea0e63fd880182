package com.zalnono.shared.synchronization.model.mappings;

import com.zalnono.shared.synchronization.model.ISyncContentAdapter;
import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;

import java.util.LinkedList;
import java.util.List;

/**
 * Node of the mapping tree: a pair of mapping keys, one per side, and the child mappings.
 */
public abstract class AMappingItem {

	private final AMappingItem parent;
	/**
	 * The list is handed out as is; remove() and MappingDeserializer change it through
	 * getChildMappings().
	 */
	private final List<AMappingItem> childMappings = new LinkedList<AMappingItem>();
	private final SyncPair<String> mappingKeys = new SyncPair<String>();

	protected AMappingItem(final AMappingItem parent) {
		this.parent = parent;
	}

	public AMappingItem getParent() {
		return parent;
	}

	public List<AMappingItem> getChildMappings() {
		return childMappings;
	}

	public String getMappingKey(final SyncSide syncSide) {
		return mappingKeys.getValue(syncSide);
	}

	public void setMappingKey(final SyncSide syncSide, final String mappingKey) {
		mappingKeys.setValue(syncSide, mappingKey);
	}

	/**
	 * The key's name as that side's content adapter shows it; the key itself without an adapter.
	 */
	public String getMappingKeyName(final Synchronizer synchronizer, final SyncSide syncSide) {
		final String mappingKey = getMappingKey(syncSide);
		final ISyncContentAdapter contentAdapter = synchronizer.getSyncContentAdapter(syncSide);
		// A null key stays null, and without a content adapter the raw key is shown.
		return (mappingKey == null || contentAdapter == null) ? mappingKey : contentAdapter.getName(mappingKey);
	}

	/**
	 * Creates a new child of this container's kind, inserted before the given child or appended
	 * when it is null or not a child.
	 */
	public AMappingItem create(final AMappingItem before) {
		final AMappingItem child = newChild();
		// indexOf compares by equals, which this class leaves at identity; a null or foreign
		// "before" gives -1 and the child is appended. Example: children [a, b] with create(b)
		// gives [a, new, b].
		final int index = childMappings.indexOf(before);
		childMappings.add(index < 0 ? childMappings.size() : index, child);
		return child;
	}

	protected abstract AMappingItem newChild();

	public void remove() {
		// The root has no parent, so removing it does nothing.
		if (parent != null) {
			parent.getChildMappings().remove(this);
		}
	}

	public boolean isLeaf() {
		return false;
	}
}
