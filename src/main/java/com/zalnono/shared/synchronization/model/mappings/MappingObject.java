package com.zalnono.shared.synchronization.model.mappings;

/**
 * Maps an item type of the left side to one of the right side.
 */
public class MappingObject extends AMappingItem {

	public MappingObject(final AMappingItem parent) {
		super(parent);
	}

	@Override
	protected AMappingItem newChild() {
		// create() on an object mapping throws before the child list is touched.
		throw new UnsupportedOperationException("An object mapping holds no child mappings");
	}

	@Override
	public boolean isLeaf() {
		return true;
	}
}
