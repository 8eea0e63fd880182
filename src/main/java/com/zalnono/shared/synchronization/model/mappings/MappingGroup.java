package com.zalnono.shared.synchronization.model.mappings;

/**
 * Holds the object mappings (item type keys per side) and, apart from them, the attribute
 * mappings shared by those objects.
 */
public class MappingGroup extends AMappingItem {

	/**
	 * Kept apart from childMappings, so a group's children are only object mappings.
	 */
	private final MappingAttributes attributes = new MappingAttributes(this);

	public MappingGroup(final AMappingItem parent) {
		super(parent);
	}

	public MappingAttributes getAttributes() {
		return attributes;
	}

	@Override
	protected AMappingItem newChild() {
		// create() on a group always yields an object mapping.
		return new MappingObject(this);
	}
}
