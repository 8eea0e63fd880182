// Stand-in for the maker's UI utility bundle: shared colors.
package com.zalnono.shared.ui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class Colors {

	public static final Color WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

	private Colors() {
	}
}
