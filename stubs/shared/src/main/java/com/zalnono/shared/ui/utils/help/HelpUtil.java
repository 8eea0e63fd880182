// Stand-in for the maker's help utility: a dialog help button opening a help resource.
package com.zalnono.shared.ui.utils.help;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public final class HelpUtil {

	private HelpUtil() {
	}

	/** A help button in the parent (a dialog's button bar) that displays the help resource. */
	public static Control createHelpControl(Composite parent, String helpResource) {
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		if (parent.getLayout() instanceof GridLayout) {
			((GridLayout) parent.getLayout()).numColumns++;
		}
		toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		ToolItem item = new ToolItem(toolBar, SWT.NONE);
		item.setImage(JFaceResources.getImage(Dialog.DLG_IMG_HELP));
		item.setToolTipText("Help"); //$NON-NLS-1$
		item.addListener(SWT.Selection,
				e -> PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpResource));
		return toolBar;
	}
}
