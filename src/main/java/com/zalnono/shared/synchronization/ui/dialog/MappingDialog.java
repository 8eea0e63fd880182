package com.zalnono.shared.synchronization.ui.dialog;

import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.wizard.mapping.MappingComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to display mappings.
 *
 */
public class MappingDialog extends Dialog {

	/**
	 * The mappings composite
	 */
	protected MappingComposite mappingsComp;

	/**
	 * The synchronizer object
	 */
	private final Synchronizer synchronizer;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public MappingDialog(Shell parentShell, Synchronizer synchronizer) {
		super(parentShell);

		this.synchronizer = synchronizer;
	}


	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// The base dialog area is a Composite with a GridLayout, which is why GridData applies
		// below.
		Composite container = (Composite) super.createDialogArea(parent);


		// The subclass passes mapping changes back to this dialog so the OK button state stays
		// current.
		mappingsComp = new MyMappingComposite(container, synchronizer);
		// The composite spans 2 columns and grows in both directions to fill the dialog.
		mappingsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		mappingsComp.expandAll();

		return container;
	}

	/**
	 * Configure shell
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Selection dialog");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The mapping may already be incomplete when the dialog opens.
		updatePageState();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 400);
	}

	/**
	 * Update page state. Enables/disables the OK button
	 * depending on {@link Synchronizer#isMappingIncomplete()}.
	 */
	public void updatePageState(){
		// getButton returns null until the button bar has been created, so this should only run
		// after the dialog contents exist.
		Button button = getButton(IDialogConstants.OK_ID);
		// OK stays disabled while the synchronizer reports an incomplete mapping.
		button.setEnabled(!synchronizer.isMappingIncomplete());
	}

	/**
	 * Inner class so mapping changes can reach the enclosing dialog.
	 */
	private class MyMappingComposite extends MappingComposite {
		public MyMappingComposite(Composite parent, Synchronizer synchronizer) {
			super(parent, synchronizer);
		}

		/**
		 * Fired when something on the mapping is changed
		 */
		@Override
		protected void onMappingChanged(){
			MappingDialog.this.updatePageState();
		}
	}
}
