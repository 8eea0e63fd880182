// Stand-in for the maker's UI utility bundle: typed access to JFace selections.
package com.zalnono.shared.ui.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public final class SelectionUtils {

	private SelectionUtils() {
	}

	/** The selected elements of the given type, in selection order. */
	public static <T> List<T> getItems(ISelection selection, Class<T> type) {
		List<T> items = new ArrayList<>();
		if (selection instanceof IStructuredSelection) {
			for (Object o : ((IStructuredSelection) selection).toList()) {
				if (type.isInstance(o)) {
					items.add(type.cast(o));
				}
			}
		}
		return items;
	}

	/** The first selected element of the given type, or null. */
	public static <T> T getItem(ISelection selection, Class<T> type) {
		List<T> items = getItems(selection, type);
		return items.isEmpty() ? null : items.get(0);
	}

	/** A selection of the element; empty for null. */
	public static IStructuredSelection getSelection(Object element) {
		return element == null ? StructuredSelection.EMPTY : new StructuredSelection(element);
	}
}
