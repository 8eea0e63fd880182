/*
 * Feeds a JFace structured viewer the keys of a SyncSettings input, turned into a fresh array on
 * each getElements call. It holds no state, so dispose and inputChanged have nothing to do.
 */
package com.zalnono.shared.synchronization.preferences.provider;

import com.zalnono.shared.synchronization.preferences.SyncSettings;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MappingSettingsContentProvider implements IStructuredContentProvider {

	public MappingSettingsContentProvider() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		Collection<?> items = getElementsAsList(inputElement);
		return items.toArray(new Object[items.size()]);
	}

	private Collection<?> getElementsAsList(Object inputElement) {
		if (inputElement instanceof SyncSettings) {
			SyncSettings syncSettings = (SyncSettings) inputElement;
			return syncSettings.getKeys();
		}
		// Any other input yields an empty array; null lands here too, since instanceof is false
		// for null.
		return Collections.EMPTY_LIST;
	}
}
