package com.zalnono.shared.synchronization.preferences;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the content of a mapping root with the mapping read from the text that
 * MappingSerializer writes; null or empty text leaves the root empty.
 */
public class MappingDeserializer implements Runnable {

	private final AMappingItem mappingRoot;
	private final String values;

	public MappingDeserializer(final AMappingItem mappingRoot, final String values) {
		this.mappingRoot = mappingRoot;
		this.values = values;
	}

	@Override
	public void run() {
		// Cleared first, so null text leaves the root empty.
		mappingRoot.getChildMappings().clear();
		if (values == null) return;
		// parents.get(depth) holds the attribute container of the items at that depth
		final List<AMappingItem> parents = new ArrayList<AMappingItem>();
		MappingGroup group = null;
		// String.split drops trailing empty strings, so a final newline adds no line.
		for (final String line : values.split("\n")) {
			// Limit -1 keeps trailing empty fields. Example: "1\tO\t0.0\tx\t" gives five fields,
			// the last one empty.
			final String[] fields = line.split(MappingSerializer.SEPARATOR, -1);
			// Lines with fewer than five fields are skipped.
			if (fields.length < 5) continue;
			final int depth = Integer.parseInt(fields[0]);
			final AMappingItem item;
			if (fields[1].equals("G")) {
				item = group = (MappingGroup) mappingRoot.create(null);
				// Each group starts fresh: index 0 is unused and index 1 is the group's attribute
				// container, so depth-1 attributes attach to it.
				parents.clear();
				parents.add(null);
				parents.add(group.getAttributes());
			} else if (fields[1].equals("O")) {
				item = group.create(null);
			} else {
				// Any kind other than G or O is read as an attribute.
				item = parents.get(depth).create(null);
				((MappingAttribute) item).setWeight(Double.parseDouble(fields[2]));
				// This drops deeper entries, then stores the item at index depth + 1. Example:
				// after a depth-1 attribute A, parents is [null, attrs, A]. A depth-2 line goes
				// under A, and the next depth-1 line removes A.
				parents.subList(depth + 1, parents.size()).clear();
				parents.add(item);
			}
			// An empty field is read back as a null key, which the serializer writes as empty.
			item.setMappingKey(SyncSide.LHS, fields[3].isEmpty() ? null : fields[3]);
			item.setMappingKey(SyncSide.RHS, fields[4].isEmpty() ? null : fields[4]);
		}
	}
}
