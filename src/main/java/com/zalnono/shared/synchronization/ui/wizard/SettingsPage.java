/*
 * Shows the saved synchronization settings by key and lets the user create, rename or delete them;
 * the page counts as complete only while exactly one key is selected. createControl builds a list
 * viewer over the shared SyncSettings object, with three buttons beside it. Every path that
 * changes the selection ends in updateButtons: list clicks, deletes, renames and the public
 * setSelection. New and Rename both go through rename, which repeats an input dialog until the
 * settings accept the name, then refreshes and reselects. A default selection on the list moves to
 * the next page when the page is complete.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import com.zalnono.shared.synchronization.preferences.SyncSetting;
import com.zalnono.shared.synchronization.preferences.SyncSettings;
import com.zalnono.shared.synchronization.preferences.provider.MappingSettingsContentProvider;
import com.zalnono.shared.synchronization.preferences.provider.MappingSettingsLabelProvider;
import com.zalnono.shared.ui.utils.SelectionUtils;

import java.util.Collection;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SettingsPage extends WizardPage {
	/**
	 * Input of the list viewer; remove, rename and createNew change it in place, so the viewer
	 * must be refreshed after each change.
	 */
	private final SyncSettings settings;
	private ListViewer settingsList;
	private Button newButton;
	private Button renameButton;
	private Button deleteButton;

	protected SettingsPage(SyncSettings settings) {
		super("Load Settings", "Load Settings", null);
		setDescription("Load any available settings or continue.");
		this.settings = settings;
	}

	@Override
	public void createControl(final Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComp.setLayout(new GridLayout(2, false));

		settingsList = new ListViewer(rootComp);
		// Spans three rows so the list sits in the first column beside the three stacked buttons
		// of the two-column grid.
		settingsList.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		settingsList.getList().addListener(SWT.Selection, new ListSelectionListener());
		settingsList.getList().addListener(SWT.DefaultSelection, new ChooseSettingListener());
		settingsList.setContentProvider(new MappingSettingsContentProvider());
		settingsList.setLabelProvider(new MappingSettingsLabelProvider());
		settingsList.setInput(settings);

		newButton = new Button(rootComp, SWT.PUSH);
		newButton.setText("New");
		newButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		newButton.addListener(SWT.Selection, new NewButtonListener());

		renameButton = new Button(rootComp, SWT.PUSH);
		renameButton.setText("Rename");
		renameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		renameButton.addListener(SWT.Selection, new RenameButtonListener());

		deleteButton = new Button(rootComp, SWT.PUSH);
		deleteButton.setText("Delete");
		// Grabbing the spare vertical space and aligning to the bottom keeps Delete apart from New
		// and Rename.
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true));
		deleteButton.addListener(SWT.Selection, new DeleteButtonListener());

		// SWT ignores an out-of-range index, so with no settings nothing is selected, and
		// updateButtons then leaves the page incomplete.
		setDefaultSelection();
		updateButtons();

		setControl(rootComp);
	}

	private void setDefaultSelection() {
		// Selecting on the SWT widget fires no Selection event, so callers must update the buttons
		// themselves.
		settingsList.getList().select(0);
	}

	private void updateButtons() {
		int selectionCount = settingsList.getList().getSelectionCount();

		// Delete works on any selection size, while rename and completion need exactly one key;
		// with two keys selected, only Delete is enabled.
		deleteButton.setEnabled(selectionCount > 0);
		renameButton.setEnabled(selectionCount == 1);
		setPageComplete(selectionCount == 1);
	}

	private void deleteSelection() {
		Collection<String> keys = SelectionUtils.getItems(settingsList.getSelection(), String.class);
		for (String key : keys) {
			settings.remove(key);
		}

		// One refresh after all removals keeps the viewer in step with the settings.
		settingsList.refresh();

		// The removed keys drop out of the selection, so the buttons are recomputed from what is
		// left.
		onSelectionChanged();
	}

	private void renameSelection() {
		// The Rename button is only enabled with exactly one key selected; a null key is handled
		// in rename.
		String key = SelectionUtils.getItem(settingsList.getSelection(), String.class);

		rename(key);
	}

	/**
	 * Returns the accepted key, the old key if the dialog is cancelled, or null for a null key.
	 */
	private String rename(String oldKey) {
		if (oldKey == null) {
			return null;
		}
		String newKey = oldKey;

		// Ask again until the settings accept the new name
		do {
			InputDialog dialog = new InputDialog(getShell(), "Rename Configuration", "Enter the name for the synchronization configuration", newKey, null);
			if (dialog.open() != InputDialog.OK) {
				// On cancel the loop exits before settings.rename is called again, so the old key
				// stays in use.
				newKey = oldKey;
				break;
			}

			// If settings.rename rejects this value, the dialog reopens prefilled with the
			// rejected text.
			newKey = dialog.getValue();
		} while (!settings.rename(oldKey, newKey));

		settingsList.refresh();
		// Reselecting by key also updates the buttons, and it still runs after a cancel, using the
		// old key.
		setSelection(newKey);

		return newKey;
	}

	private void addNew() {
		// The key from createNew goes straight into the rename dialog; if that is cancelled, the
		// generated key is kept and selected.
		rename(settings.createNew());
	}

	public void setSelection(String key) {
		// A viewer setSelection fires no SWT Selection event, hence the explicit
		// onSelectionChanged below.
		settingsList.setSelection(SelectionUtils.getSelection(key));

		onSelectionChanged();
	}

	public SyncSetting getSelection() {
		// Returns null when nothing is selected; otherwise it looks up the setting for the
		// selected key.
		String key = SelectionUtils.getItem(settingsList.getSelection(), String.class);
		if (key == null) {
			return null;
		}

		return settings.getSetting(key);
	}

	private void onSelectionChanged() {
		updateButtons();
	}

	private class ListSelectionListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			onSelectionChanged();
		}
	}

	private class DeleteButtonListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			deleteSelection();
		}
	}

	private class NewButtonListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			addNew();
		}
	}

	private class RenameButtonListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			renameSelection();
		}
	}

	private class ChooseSettingListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Guards the default selection so it only advances when exactly one setting is
			// selected.
			if (isPageComplete()) {
				getContainer().showPage(getNextPage());
			}
		}
	}
}
