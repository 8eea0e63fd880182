/*
 * Property tester whose isActive property is true only when the SynchronizeView found through
 * ViewerUtils has a selected SyncPage. SynchronizeView asks for this property to be tested again
 * when its tabs change.
 */
package com.zalnono.shared.synchronization.ui.view.tester;

import com.zalnono.shared.synchronization.ui.view.SynchronizeView;
import com.zalnono.shared.ui.utils.ViewerUtils;

import org.eclipse.core.expressions.PropertyTester;

public class SyncPagePropertyTester extends PropertyTester {
	public static final String NAMESPACE =
			"com.zalnono.shared.synchronization.ui.view.tester.SyncPagePropertyTester";
	public static final String PROP_ISACTIVE = "isActive";

	@Override
	public boolean test(Object ob, String prop, Object[] args, Object expectedValue) {
		if (prop.equals(PROP_ISACTIVE)) {
			return testIsActive();
		}

		// Any other property name tests true; the receiver, arguments and expected value are not
		// consulted.
		return true;
	}

	private boolean testIsActive() {
		SynchronizeView view = (SynchronizeView) ViewerUtils.getViewPart(SynchronizeView.ID,
				SynchronizeView.class);
		if (view == null) return false;

		if (view.getActivePage() != null) return true;

		return false;
	}
}
