package com.zalnono.shared.synchronization.model.mappings;

/**
 * Top of the mapping tree; holds the mapping groups.
 */
public class MappingRoot extends AMappingItem {

	public MappingRoot() {
		// No parent, so remove() on the root does nothing.
		super(null);
	}

	@Override
	protected AMappingItem newChild() {
		// The root's children are always groups, which the serializer and Synchronizer cast to
		// MappingGroup.
		return new MappingGroup(this);
	}
}
