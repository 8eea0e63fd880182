/*
 * Lists the sync adapters supplied by the SyncAdapterMgr singleton; the page is complete once an
 * adapter is selected. It starts incomplete. User selection events and the public setSelection
 * both end in onSelectionChanged, which sets completion from getSelectedSyncAdapter. A default
 * selection on the list moves to the next page when the page is complete.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncAdapterMgr;
import com.zalnono.shared.synchronization.ui.provider.SyncProviderLabelProvider;
import com.zalnono.shared.synchronization.ui.provider.SyncProvidersContentProvider;
import com.zalnono.shared.ui.utils.SelectionUtils;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SyncAdapterPage extends WizardPage {
	private ListViewer syncProviderList;

	protected SyncAdapterPage(String title, String msg) {
		// The title serves as both the page name and the page title.
		super(title, title, null);
		setDescription(msg);
	}

	@Override
	public void createControl(Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComp.setLayout(new GridLayout(1, false));

		syncProviderList = new ListViewer(rootComp);
		syncProviderList.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		syncProviderList.setContentProvider(new SyncProvidersContentProvider());
		syncProviderList.setLabelProvider(new SyncProviderLabelProvider());
		syncProviderList.setInput(SyncAdapterMgr.INSTANCE.getSyncAdapters());
		syncProviderList.getList().addListener(SWT.DefaultSelection, new ChooseProviderListener());
		syncProviderList.getList().addListener(SWT.Selection, new SelectProviderListener());
		// The page stays incomplete until a selection arrives through the listener or
		// setSelection.
		setPageComplete(false);
		setControl(rootComp);
	}

	public ListViewer getSyncProviderList() {
		return syncProviderList;
	}

	public SyncAdapter getSelectedSyncAdapter() {
		// A null result counts as no selection, as onSelectionChanged shows.
		return SelectionUtils.getItem(syncProviderList.getSelection(), SyncAdapter.class);
	}

	protected void onSelectionChanged() {
		setPageComplete(getSelectedSyncAdapter() != null);
	}

	public void setSelection(String syncAdapterId) {
		// A null id leaves the current selection and the page state as they are.
		if (syncAdapterId == null) {
			return;
		}
		syncProviderList.setSelection(SelectionUtils.getSelection(SyncAdapterMgr.INSTANCE.getSyncAdapter(syncAdapterId)));
		// A programmatic viewer selection fires no SWT Selection event, so completion is
		// recomputed here.
		onSelectionChanged();
	}

	private class SelectProviderListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			onSelectionChanged();
		}
	}

	private class ChooseProviderListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Moves to the next page only once an adapter is selected.
			if (isPageComplete()) {
				getContainer().showPage(getNextPage());
			}
		}
	}
}
