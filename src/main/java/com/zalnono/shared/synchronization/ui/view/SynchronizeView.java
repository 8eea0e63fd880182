/*
 * Workbench view that holds one bottom-aligned tab per synchronizer, each tab being a SyncPage.
 * createPartControl must run before createTab, setFocus or getActivePage, since they all use the
 * tab folder it creates. When a tab is added, closed, minimized, maximized or restored, the view
 * asks the evaluation service to test the SyncPagePropertyTester isActive property again, so
 * commands bound to it follow whether a SyncPage is selected.
 */
package com.zalnono.shared.synchronization.ui.view;

import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.view.tester.SyncPagePropertyTester;
import com.zalnono.shared.synchronization.ui.wizard.SynchronizeWizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IEvaluationService;

public class SynchronizeView extends ViewPart {

	public static final String ID = "com.zalnono.shared.synchronization.ui.views.SynchronizeView";

	private CTabFolder tabFolder;

	public void createPartControl(Composite parent) {
		tabFolder = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);
		tabFolder.addCTabFolder2Listener(new SelectionChangedListener());
	}

	public void createTab(Synchronizer synchronizer) {
		// SyncPage is a CTabItem created inside the folder, so selecting it makes it the page that
		// getActivePage returns.
		SyncPage page = new SyncPage(tabFolder, synchronizer);
		tabFolder.setSelection(page);
		// Runs after the selection so that commands enabled by isActive see the new page.
		updateCommandStates();
	}

	private void updateCommandStates() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) return;

		IEvaluationService evaluationService = window.getService(IEvaluationService.class);
		if (evaluationService == null) return;

		// The property is requested by its full name, the namespace and the property name joined
		// by a dot.
		evaluationService
		.requestEvaluation(SyncPagePropertyTester.NAMESPACE + "." + SyncPagePropertyTester.PROP_ISACTIVE);
	}

	public void setFocus() {
		tabFolder.setFocus();
	}

	public SyncPage getActivePage() {
		CTabItem selection = tabFolder.getSelection();
		// Null when no tab is selected, such as after the last tab closes, or when the selected
		// item is not a SyncPage.
		if (selection instanceof SyncPage) return(SyncPage) selection;
		return null;
	}

	public SynchronizeWizard createWizard() {
		return new SynchronizeWizard();
	}

	/**
	 * Tab selection is not among these callbacks, so switching between existing tabs does not
	 * request a new evaluation here.
	 */
	private class SelectionChangedListener implements CTabFolder2Listener {
		@Override
		public void close(CTabFolderEvent event) {
			updateCommandStates();
		}

		@Override
		public void minimize(CTabFolderEvent event) {
			updateCommandStates();
		}

		@Override
		public void maximize(CTabFolderEvent event) {
			updateCommandStates();
		}

		@Override
		public void restore(CTabFolderEvent event) {
			updateCommandStates();
		}

		@Override
		public void showList(CTabFolderEvent event) {
			// nothing to be done
		}
	}
}
