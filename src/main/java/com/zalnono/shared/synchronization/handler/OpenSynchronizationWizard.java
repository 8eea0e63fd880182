/*
 * Handles a command by opening a synchronization wizard from the active synchronize view and, when
 * the user confirms with OK, adding a tab for the synchronizer the wizard set up. Any other active
 * part makes the command do nothing.
 */
package com.zalnono.shared.synchronization.handler;

import com.zalnono.shared.synchronization.ui.view.SynchronizeView;
import com.zalnono.shared.synchronization.ui.wizard.SynchronizeWizard;
import com.zalnono.shared.ui.utils.help.HelpUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenSynchronizationWizard extends AbstractHandler {

	public static final String HELP_RESOURCE = "/com.zalnono.testona.help.english/tools/test_synchronization.htm"; //$NON-NLS-1$

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchPart part = HandlerUtil.getActivePart(event);

		// Other parts get no dialog, and null is returned here just as after a finished wizard.
		if (!(part instanceof SynchronizeView))
			return null;

		final SynchronizeView view = (SynchronizeView) part;
		final SynchronizeWizard wizard = view.createWizard();
		final WizardDialog wizardDialog = new WizardDialog(view.getSite().getShell(), wizard) {

			@Override
			protected Control createHelpControl(Composite parent) {
				// Swaps the dialog's default help control for one bound to the help page in
				// HELP_RESOURCE.
				return HelpUtil.createHelpControl(parent, HELP_RESOURCE);
			}
		};
		wizardDialog.setHelpAvailable(true);
		// Cancelling leaves the view untouched.
		if (wizardDialog.open() == Dialog.OK) {
			view.createTab(wizard.getSynchronizer());
		}
		return null;
	}
}
