/*
 * Builds the mapping tree. An AMappingItem's children are its child mappings. A MappingGroup also
 * gets its attributes object appended as one extra child. Parents come from
 * AMappingItem.getParent.
 */
package com.zalnono.shared.synchronization.ui.provider;

import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MappingsContentProvider implements ITreeContentProvider {
	
	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Collection<?> children = getChildrenAsList(parentElement);
		return children.toArray(new Object[children.size()]);
	}
	
	@Override
	public boolean hasChildren(Object element) {
		return !getChildrenAsList(element).isEmpty();
	}
	
	public Collection<?> getChildrenAsList(Object parentElement) {
		// A new list is made on each call, so callers never share it.
		Collection<Object> childItems = new LinkedList<Object>();
		
		if(parentElement instanceof AMappingItem){
			AMappingItem mappingItem = ((AMappingItem)parentElement);
			
			childItems.addAll(mappingItem.getChildMappings());
		}
		// Not exclusive with the branch above: an element matching both types gets its child
		// mappings first and its attributes last.
		if(parentElement instanceof MappingGroup){
			childItems.add(((MappingGroup)parentElement).getAttributes());
		}
		
		return childItems;
	}

	@Override
	public Object getParent(Object element) {
		// Any other element, including the attributes object, reports no parent.
		if(element instanceof AMappingItem){
			return ((AMappingItem) element).getParent();
		}
		return null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	
	@Override
	public void dispose() {}
}
