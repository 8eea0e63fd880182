// Stand-in for the maker's UI utility bundle: lookup of open views.
package com.zalnono.shared.ui.utils;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class ViewerUtils {

	private ViewerUtils() {
	}

	/** The open view of that id in the active workbench page, or null. */
	public static <T> T getViewPart(String viewId, Class<T> type) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IViewPart part = page == null ? null : page.findView(viewId);
		return type.isInstance(part) ? type.cast(part) : null;
	}
}
