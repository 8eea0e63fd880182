/*
 * Three-button question dialog asking whether changed synchronization settings should be saved or
 * kept as before, or whether the action should be cancelled.
 */
package com.zalnono.shared.synchronization.ui.wizard.mapping;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SaveSettingsDialog extends MessageDialog {

	private static final String TITLE = "Settings Have Changed";
	private static final String MSG = "Your selected synchronization configuration has been changed." +
			" Do you want to save the new configuration? This will overwrite your old settings.";
	private static final String[] OPTIONS = {"Save Settings", "Keep Old Settings","Cancel"};
	/**
	 * Each constant equals the index of its label in OPTIONS, which MessageDialog.open returns for
	 * that button, so callers compare its result with these values.
	 */
	public static final int SAVE	= 0;
	public static final int KEEP	= 1;
	public static final int CANCEL	= 2;

	public SaveSettingsDialog(Shell parentShell) {
		// The last argument, SAVE, makes "Save Settings" the default button.
		super(parentShell, TITLE, null, MSG,
				MessageDialog.QUESTION, OPTIONS, SAVE);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		return container;
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

}
