/*
 * Turns a mapping tree into text that MappingDeserializer reads back. run visits each group,
 * writes its object mappings, then walks the group's attribute tree depth-first, so each attribute
 * line comes before its nested attributes, one level deeper; getResult returns the text of the
 * last run.
 */
package com.zalnono.shared.synchronization.preferences;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;

/**
 * Writes a mapping tree as text, one line per mapping item: depth, kind (G group, O object, A
 * attribute), weight, left key and right key, separated by tabs; a missing key is empty.
 */
public class MappingSerializer implements Runnable {

	static final String SEPARATOR = "\t";

	private final AMappingItem mappingRoot;
	private final StringBuilder result = new StringBuilder();

	public MappingSerializer(final AMappingItem mappingRoot) {
		this.mappingRoot = mappingRoot;
	}

	@Override
	public void run() {
		// Cleared first so a second run yields one copy of the tree, not two.
		result.setLength(0);
		for (final AMappingItem group : mappingRoot.getChildMappings()) {
			write(0, "G", group);
			for (final AMappingItem objectMapping : group.getChildMappings()) {
				write(1, "O", objectMapping);
			}
			// Attributes start at depth 1 because the reader keeps the group's attribute container
			// at index 1 of its parent list.
			writeAttributes(1, ((MappingGroup) group).getAttributes());
		}
	}

	private void writeAttributes(final int depth, final AMappingItem parent) {
		for (final AMappingItem attribute : parent.getChildMappings()) {
			write(depth, "A", attribute);
			writeAttributes(depth + 1, attribute);
		}
	}

	private void write(final int depth, final String kind, final AMappingItem item) {
		// Groups and objects have no weight and are written as 0.0, which the reader ignores for
		// them.
		final double weight = item instanceof MappingAttribute ? ((MappingAttribute) item).getWeight() : 0;
		result.append(depth).append(SEPARATOR).append(kind).append(SEPARATOR).append(weight).append(SEPARATOR)
				.append(toString(item.getMappingKey(SyncSide.LHS))).append(SEPARATOR)
				.append(toString(item.getMappingKey(SyncSide.RHS))).append('\n');
	}

	private String toString(final String key) {
		return key == null ? "" : key;
	}

	public String getResult() {
		return result.toString();
	}
}
