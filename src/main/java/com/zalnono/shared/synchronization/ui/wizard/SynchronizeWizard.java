/*
 * Runs a synchronization wizard made of four steps: pick a saved setting, choose a first and a
 * second data source, then edit the mapping. Finishing checks the mapping, creates the diff and
 * may save the choices back into the selected setting. The SyncSettings object is loaded once at
 * construction and shared with the settings page. The settings page's selection supplies the
 * mapping that the mapping page loads, and the mapping page rebuilds the link module IDs from the
 * second source page each time it is shown. loadSetting, called before the pages are shown,
 * preselects a setting and skips past the settings page.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import static com.zalnono.shared.synchronization.model.SyncSide.LHS;
import static com.zalnono.shared.synchronization.model.SyncSide.RHS;

import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.preferences.SyncSetting;
import com.zalnono.shared.synchronization.preferences.SyncSettings;
import com.zalnono.shared.synchronization.preferences.SyncSettingsMgr;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.Images;
import com.zalnono.shared.synchronization.ui.wizard.mapping.MappingPage;
import com.zalnono.shared.synchronization.ui.wizard.mapping.SaveSettingsDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class SynchronizeWizard extends DynamicWizard {
	private static final String TITLE = "Synchronization";
	/**
	 * Passed to the mapping page as its default left-hand key.
	 */
	private static final String DEFAULT_LHS_KEY = "tag-Description";

	private SettingsPage settingsPage;
	protected final SyncPair<CustomSyncAdapterPage> syncAdapterPages;
	private MappingPage mappingPage;
	private SyncSettings settings;
	private String defaultSettingKey;
	/**
	 * Replaced by a fresh list each time the mapping page becomes visible.
	 */
	private List<String> linkModulesIDs;

	public SynchronizeWizard() {
		linkModulesIDs = new LinkedList<String>();
		settings = loadSettings();
		syncAdapterPages = new SyncPair<CustomSyncAdapterPage>();
	}

	@Override
	public void addPages() {
		// Consumes defaultSettingKey the first time this page is shown. If the key resolves to a
		// setting, the wizard jumps straight to the next page without calling super.setVisible.
		settingsPage = new SettingsPage(settings) {
			@Override
			public void setVisible(boolean visible) {
				if (defaultSettingKey != null && visible) {
					setSelection(defaultSettingKey);
					// Cleared before the jump, so navigating back later shows this page normally.
					SynchronizeWizard.this.defaultSettingKey = null;

					SyncSetting syncSetting = getSelection();
					if (syncSetting != null) {
						getContainer().showPage(getNextPage());
						return;
					}
				}

				super.setVisible(visible);
			}
		};

		addPage(settingsPage);
		syncAdapterPages.setValue(LHS, createSyncAdapterPage("First Data Source", LHS));
		addPage(syncAdapterPages.getValue(LHS));
		syncAdapterPages.setValue(RHS, createSyncAdapterPage("Second Data Source", RHS));
		// The mapping page is created before the second source page is added; the addPage calls
		// fix the order as settings, first source, second source, mapping.
		mappingPage = createMappingPage();
		mappingPage.setDefaultLHSKey(DEFAULT_LHS_KEY);
		addPage(syncAdapterPages.getValue(RHS));
		addPage(mappingPage);
	}

	public MappingPage createMappingPage() {
		return new MappingPage() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) {
					return;
				}

				// Every serialized entry after the first one is a link module ID
				linkModulesIDs = new LinkedList<String>();
				// With a limit of 0, trailing empty strings are dropped: "a;b;c" yields link IDs
				// [b, c], while "a;" yields none.
				String[] split = syncAdapterPages.getValue(RHS).serialize().split(";", 0);
				for (int i = 1; i < split.length; i++) {
					linkModulesIDs.add(split[i]);
				}

				getSynchronizer().setSelectedLinkTablesIDs(linkModulesIDs);

				boolean inputHasChanged = setInput(syncAdapterPages.getValue(LHS).getSelectedSyncAdapter(), syncAdapterPages.getValue(LHS).getSyncData(), syncAdapterPages.getValue(RHS).getSelectedSyncAdapter(),
					syncAdapterPages.getValue(RHS).getSyncData());
				// The mapping is only reloaded from the selected setting when the adapters or data
				// differ from the last input, so mapping edits survive leaving and revisiting the
				// page.
				if (inputHasChanged) {
					deserialize(getSyncSetting().getMapping());
				}
			}
		};
	}

	@Override
	public boolean performFinish() {
		if (!mappingPage.checkMapping()) {
			// A failed mapping check keeps the wizard open.
			return false;
		}

		DiffCreatorRunnable diffCreatorRunnable = new DiffCreatorRunnable(getSynchronizer());
		try {
			// Runs in the UI thread and cannot be cancelled; any failure is logged and finish
			// returns false.
			getContainer().run(false, false, diffCreatorRunnable);
		} catch (InvocationTargetException | InterruptedException e) {
			Logger.error(e);
			return false;
		}

		// The diff has already been created here, so a Cancel in the save dialog keeps the wizard
		// open after that work.
		return saveSettings();
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);

		// Set after super.createPageControls, once the page controls exist.
		getShell().setImage(Images.SYNC_WIZARD);
		setWindowTitle(TITLE);
	}

	protected CustomSyncAdapterPage createSyncAdapterPage(String name, SyncSide syncSide) {
		// Protected factory, so subclasses can supply their own page for each side.
		return new CustomSyncAdapterPage(this, name, syncSide);
	}

	public Synchronizer getSynchronizer() {
		// The synchronizer belongs to the mapping page, so this works only after addPages.
		return mappingPage.getSynchronizer();
	}

	public SyncSetting getSyncSetting() {
		return settingsPage.getSelection();
	}

	private SyncSettings loadSettings() {
		return SyncSettingsMgr.INSTANCE.getSyncSettings();
	}

	private boolean saveSettings() {
		SyncSetting setting = settingsPage.getSelection();
		if (setting == null) {
			// With no selected setting there is nothing to save, and finish succeeds.
			return true;
		}

		String lhsSyncAdapterId = syncAdapterPages.getValue(LHS).getSelectedSyncAdapter().getId();
		String rhsSyncAdapterId = syncAdapterPages.getValue(RHS).getSelectedSyncAdapter().getId();

		String lhsSettings = syncAdapterPages.getValue(LHS).serialize();
		String rhsSettings = syncAdapterPages.getValue(RHS).serialize();
		String mapping = mappingPage.serialize();

		// Only the two adapter ids and the two adapter settings strings are compared; the mapping
		// is written only when one of them differs.
		boolean hasChanged = false;
		// equals is called on the current values, so a stored null counts as changed.
		hasChanged |= !lhsSyncAdapterId.equals(setting.getLhsSyncAdapterId());
		hasChanged |= !rhsSyncAdapterId.equals(setting.getRhsSyncAdapterId());
		hasChanged |= !lhsSettings.equals(setting.getLhsSettings());
		hasChanged |= !rhsSettings.equals(setting.getRhsSettings());
		if (!hasChanged) {
			return true;
		}

		SaveSettingsDialog dialog = new SaveSettingsDialog(getShell());

		switch (dialog.open()) {
			// KEEP finishes without saving and CANCEL keeps the wizard open; any other code falls
			// through to saving.
			case SaveSettingsDialog.KEEP:
				return true;
			case SaveSettingsDialog.CANCEL:
				return false;
		}

		setting.setLhsSyncAdapterId(lhsSyncAdapterId);
		setting.setLhsSettings(lhsSettings);

		setting.setRhsSyncAdapterId(rhsSyncAdapterId);
		setting.setRhsSettings(rhsSettings);

		setting.setMapping(mapping);

		// Writes back the whole settings object, including any adds, renames and deletes made on
		// the settings page.
		SyncSettingsMgr.INSTANCE.setSyncSettings(settings);
		return true;
	}

	public List<String> getLinksModulesSet() {
		// Returns the list built on the latest mapping-page show, not a copy.
		return linkModulesIDs;
	}

	public void loadSetting(String settingKey) {
		// Read once by the settings page on its first show and then cleared.
		this.defaultSettingKey = settingKey;
	}
}
