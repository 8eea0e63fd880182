/*
 * Wizard page where the user picks the sync adapter for one side, and the prompt names it the
 * first or second source. Picking an adapter replaces the pages after this one with the pages its
 * page provider creates, titled with this page's title and the adapter name. When shown, the page
 * preselects the adapter stored in the wizard's setting, or else the first one in the list. After
 * the provider pages have been recreated, it loads the stored adapter settings into them if the
 * stored id matches. getSyncData and serialize read those provider pages through the same
 * provider.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class CustomSyncAdapterPage extends SyncAdapterPage {
	private final SynchronizeWizard wizard;

	private final List<IWizardPage> syncProviderPages;

	protected final SyncSide syncSide;

	/**
	 * Set when provider pages are recreated and cleared on the next setVisible call, so stored
	 * settings are loaded at most once per recreation.
	 */
	private boolean pagesHasRecreated;

	/**
	 * Starts true and no shown code changes it, so each selection that yields an adapter marks
	 * this page complete and shows the next page.
	 */
	private boolean skipParticipantTypeChoice = true;

	public CustomSyncAdapterPage(SynchronizeWizard wizard, final String name,
			final SyncSide syncSide) {
		super(name, "Please choose the " + (syncSide == SyncSide.LHS ? "first" : "second")
				+ " data source.");
		this.wizard = wizard;
		this.syncSide = syncSide;
		this.syncProviderPages = new LinkedList<>();
	}

	private void skipPage() {
		setPageComplete(true);
		getContainer().showPage(getNextPage());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setDefaultSelection();
		}
		if (!pagesHasRecreated) return;

		pagesHasRecreated = false;
		final String syncProviderId = wizard.getSyncSetting().getSyncAdapterId(syncSide);
		// The stored id is compared with the selected adapter's name, not its id, and settings are
		// loaded only when the two are equal.
		if (syncProviderId == null || !syncProviderId.equals(getSelectedSyncAdapter().getName()))
			return;

		deserialize(wizard.getSyncSetting().getSyncAdapterSettings(syncSide));
	}

	private void setDefaultSelection() {
		if (getSelectedSyncAdapter() != null) return;
		String syncProviderId = wizard.getSyncSetting().getSyncAdapterId(syncSide);
		if (syncProviderId == null) {
			// With no stored adapter, the first list element is chosen; if index 0 yields null,
			// nothing is selected.
			final Object elementAt = getSyncProviderList().getElementAt(0);
			if (elementAt == null) return;
			syncProviderId = ((SyncAdapter) elementAt).getId();
		}
		setSelection(syncProviderId);
	}

	@Override
	protected void onSelectionChanged() {
		super.onSelectionChanged();

		// Pages of the previous adapter are removed from the wizard, which disposes them, before
		// the list is cleared, so they do not stay in the page order.
		wizard.removePages(syncProviderPages);
		syncProviderPages.clear();
		final SyncAdapter syncProvider = getSelectedSyncAdapter();
		if (syncProvider == null) return;
		final List<IWizardPage> pages = syncProvider.getSyncPageProvider().createPages();
		syncProviderPages.addAll(pages);
		// For example, page title "Source" and adapter name "CSV" give "Source: CSV".
		final String title = getTitleForSourcePages(syncProvider);
		for (final IWizardPage page : syncProviderPages) {
			page.setTitle(title);
		}
		// The pages go right after this page, in the order the provider created them;
		// updateButtons then refreshes the Back, Next and Finish state for the new page list.
		wizard.addPagesAfter(this, syncProviderPages);
		getContainer().updateButtons();
		pagesHasRecreated = true;
		if (skipParticipantTypeChoice) {
			skipPage();
		}
	}

	public Object getSyncData() {
		// Needs a selected adapter; the provider builds the data from the pages it created.
		return getSelectedSyncAdapter().getSyncPageProvider().getData(syncProviderPages);
	}

	public String serialize() {
		return getSelectedSyncAdapter().getSyncPageProvider().serialize(syncProviderPages);
	}

	public void deserialize(final String settings) {
		if (settings == null) return;
		final SyncAdapter syncProvider = getSelectedSyncAdapter();
		if (syncProvider == null) return;
		syncProvider.getSyncPageProvider().deserialize(syncProviderPages, settings);
	}

	private String getTitleForSourcePages(final SyncAdapter syncProvider) {
		final StringBuilder b = new StringBuilder();
		b.append(getTitle());
		b.append(": ");
		b.append(syncProvider.getName());
		return b.toString();
	}
}
