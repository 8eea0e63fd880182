/*
 * Tests named sync configurations in SyncSettings and a round trip of a mapping tree through
 * MappingSerializer and MappingDeserializer. The mapping test serializes a two-group tree, reads
 * it into a root that already holds another mapping, and expects the same text back, so the old
 * mapping does not survive the read.
 */
package com.zalnono.shared.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.model.mappings.MappingRoot;
import com.zalnono.shared.synchronization.preferences.MappingDeserializer;
import com.zalnono.shared.synchronization.preferences.MappingSerializer;
import com.zalnono.shared.synchronization.preferences.SyncSettings;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void configurationsAreCreatedRenamedAndRemoved() {
		final SyncSettings settings = new SyncSettings();
		final String first = settings.createNew();
		final String second = settings.createNew();

		// Renaming to a name already in use or to a blank name is refused; after second becomes A
		// and first is removed, only A is left.
		assertFalse(settings.rename(second, first));
		assertFalse(settings.rename(second, " "));
		assertTrue(settings.rename(second, "A"));
		settings.remove(first);
		assertEquals(Arrays.asList("A"), new ArrayList<>(settings.getKeys()));
	}

	private static String serialize(final MappingRoot root) {
		final MappingSerializer serializer = new MappingSerializer(root);
		serializer.run();
		return serializer.getResult();
	}

	@Test
	public void mappingSurvivesSerialization() {
		final MappingRoot root = new MappingRoot();
		for (final String type : new String[] { "t1", "t2" }) {
			final MappingGroup group = (MappingGroup) root.create(null);
			SyncTestSupport.map(group, type, "issue");
			// The outer map returns the attribute a to b, so c to d is nested under it with weight
			// 0.1; the lookup below reads it back from the second group.
			SyncTestSupport.map(SyncTestSupport.map(group.getAttributes(), "a", "b", 1), "c", "d", 0.1);
		}
		final String text = serialize(root);

		final MappingRoot copy = new MappingRoot();
		SyncTestSupport.map(copy, "old", "old");
		new MappingDeserializer(copy, text).run();
		assertEquals(text, serialize(copy));
		final MappingAttribute nested = (MappingAttribute) ((MappingGroup) copy.getChildMappings().get(1)).getAttributes().getChildMappings().get(0).getChildMappings().get(0);
		assertEquals("d", nested.getMappingKey(SyncSide.RHS));
		assertEquals(0.1, nested.getWeight(), 0);

		// A null text leaves the root with no child mappings.
		new MappingDeserializer(copy, null).run();
		assertTrue(copy.getChildMappings().isEmpty());
	}
}
