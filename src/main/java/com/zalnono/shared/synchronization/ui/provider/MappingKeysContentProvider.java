/*
 * Lists the candidate mapping keys on one fixed side for the input mapping item. It asks that
 * side's sync adapter, passing that side's sync data. Input that is not an AMappingItem yields no
 * elements. The content is a flat list; getChildren is simply the helper behind getElements.
 */
package com.zalnono.shared.synchronization.ui.provider;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider
 * to provide all possible mapping keys 
 * of the configured side regarding the input mapping item.
 *
 */
public class MappingKeysContentProvider implements
		IStructuredContentProvider {

	/**
	 * The synchronizer is queried again on every call, so results reflect its current data.
	 */
	private final Synchronizer synchronizer;
	/**
	 * Fixed at construction. It selects both the adapter and the data, and is passed on to
	 * getMappingKeys.
	 */
	private final SyncSide syncSide;

	public MappingKeysContentProvider(Synchronizer synchronizer, SyncSide syncSide) {
		this.synchronizer = synchronizer;
		this.syncSide = syncSide;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		Collection<?> items = getChildrenAsList(parentElement);
		return items.toArray(new Object[items.size()]);
	}

	private Collection<?> getChildrenAsList(Object parentElement) {
		
		if(parentElement instanceof AMappingItem){
			// The same side picks the adapter, picks the data, and is handed to the adapter as an
			// argument.
			return synchronizer.getSyncAdapter(syncSide).getMappingKeys(synchronizer.getSyncData(syncSide),(AMappingItem) parentElement, syncSide);
		}
		else return Collections.EMPTY_LIST;
	}

	@Override
	public void dispose() {
		
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		

	}

}
