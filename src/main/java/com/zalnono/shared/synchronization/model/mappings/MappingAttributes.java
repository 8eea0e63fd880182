package com.zalnono.shared.synchronization.model.mappings;

/**
 * The attribute mappings of a group.
 */
public class MappingAttributes extends MappingAttribute {

	public MappingAttributes(final MappingGroup parent) {
		super(parent);
		// The container's own weight is never written, because the serializer writes only its
		// children.
		setWeight(1);
	}

	@Override
	public boolean isLeaf() {
		// Never a leaf, even while empty.
		return false;
	}
}
