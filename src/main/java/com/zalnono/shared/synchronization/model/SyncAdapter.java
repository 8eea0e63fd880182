/*
 * Bundles one synchronization provider's name, icon, content adapter and wizard page provider, and
 * works out which mapping keys a mapping item may choose from. Items inside an attribute container
 * get only the keys common to every mapping object in that container's group. Plain attributes and
 * objects get the keys listed under their parent's key.
 */
package com.zalnono.shared.synchronization.model;

import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingAttributes;
import com.zalnono.shared.synchronization.model.mappings.MappingObject;
import com.zalnono.shared.synchronization.ui.wizard.ISyncPageProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

public class SyncAdapter {

	private final String name;
	private final Image icon;
	private final ISyncContentAdapter elementProvider;
	private final ISyncPageProvider syncPageProvider;

	public SyncAdapter(final String name, final Image icon, final ISyncContentAdapter elementProvider, final ISyncPageProvider syncPageProvider) {
		this.name = name;
		this.icon = icon;
		this.elementProvider = elementProvider;
		this.syncPageProvider = syncPageProvider;
	}

	public ISyncContentAdapter getContentProvider() {
		return elementProvider;
	}

	public ISyncPageProvider getSyncPageProvider() {
		return syncPageProvider;
	}

	public String getId() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public Image getIcon() {
		return icon;
	}

	/**
	 * @param root
	 *            Has to be the root element that has been previously picked (when showing synchronization process)
	 */
	public Collection<String> getMappingKeys(Object root, AMappingItem mappingItem, SyncSide syncSide) {
		// Attribute containers are checked first, so an attribute inside one takes this branch
		// rather than the next.
		if (mappingItem.getParent() instanceof MappingAttributes) {
			return getSharedMappingKeys(root, (MappingAttributes) mappingItem.getParent(), syncSide);
		}
		else if (mappingItem instanceof MappingAttribute || mappingItem instanceof MappingObject) {
			return getContentProvider().getMappingKeys(root, mappingItem.getParent().getMappingKey(syncSide));
		}

		// Any other kind of item gets no keys.
		return Collections.emptyList();
	}

	/**
	 * Collects the mapping keys shared by all mapping objects in the group that holds the given attribute container.
	 */
	private Collection<String> getSharedMappingKeys(Object root, MappingAttributes attributeContainer, SyncSide syncSide) {
		// Stays null until the first mapping object is seen, so that object's keys seed the set
		// and later objects only narrow it.
		Set<String> keys = null;
		final AMappingItem mappingGroup = attributeContainer.getParent();
		for (final AMappingItem mapping : mappingGroup.getChildMappings()) {
			if (!(mapping instanceof MappingObject)) {
				continue;
			}

			final Collection<String> fullKeySet = getContentProvider().getMappingKeys(root, mapping.getMappingKey(syncSide));
			if (keys == null) {
				keys = new LinkedHashSet<>();
				keys.addAll(fullKeySet);
			}
			else {
				// With keys a, b, c from the first object and b, c, d from the second, b and c
				// remain, in the first object's order.
				keys.retainAll(fullKeySet);
			}
		}

		// A group without mapping objects yields an empty set.
		return keys != null ? keys : Collections.<String>emptySet();
	}
}
