/*
 * Modal dialog that edits one mapping item. Two read-only combos pick the left and right mapping
 * keys, and for attribute items two checkboxes set an identifier weight. createDialogArea builds
 * the controls and calls load to copy the item's current keys and weight into them.
 * createButtonsForButtonBar, which JFace runs after the dialog area, then enables OK only while
 * both combos have a selection, and every combo change repeats that check. okPressed writes the
 * chosen keys and weight back into the item before closing, so cancelling never touches the item.
 */
package com.zalnono.shared.synchronization.ui.wizard.mapping;

import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.provider.MappingKeysContentProvider;
import com.zalnono.shared.synchronization.ui.provider.MappingsLabelProvider;
import com.zalnono.shared.synchronization.utils.Utils;
import com.zalnono.shared.ui.utils.SelectionUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class EditMappingItemDialog extends Dialog {

	private final Synchronizer synchronizer;
	/**
	 * Item being edited; it is also the input of both combo viewers, whose content providers
	 * derive the selectable keys from it.
	 */
	private final AMappingItem mappingItem;

	private ComboViewer lhsCombo;
	private ComboViewer rhsCombo;
	/**
	 * Created only for MappingAttribute items and null otherwise; every use sits behind the same
	 * instanceof check.
	 */
	private Button mustIdButton;
	private Button canIdButton;

	public EditMappingItemDialog(Shell parentShell, Synchronizer synchronizer, AMappingItem mappingItem) {
		super(parentShell);
		this.synchronizer = synchronizer;
		this.mappingItem = mappingItem;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Three columns: per side a label plus a combo spanning two columns, then the identifier
		// row with a label and two checkboxes.
		container.setLayout(new GridLayout(3, false));

		Label label = new Label(container, SWT.NONE);
		label.setText(getSyncAdapterLabel(SyncSide.LHS));
		lhsCombo = createCombo(container, SyncSide.LHS);

		label = new Label(container, SWT.NONE);
		label.setText(getSyncAdapterLabel(SyncSide.RHS));
		rhsCombo = createCombo(container, SyncSide.RHS);
		Object syncData = synchronizer.getSyncData(SyncSide.RHS);

		// When the right-hand data is a database item adapter whose database has one particular
		// name, a fixed extra entry is appended to the right combo. Its enabled state is then
		// recomputed, because the extra entry can raise the count above one.
		if (syncData instanceof IDatabaseItemAdapter) {
			if (((IDatabaseItemAdapter)syncData).getDatabase().getName().equals("Doors")) {
				rhsCombo.add("Linked requirements");
				rhsCombo.getCombo().setEnabled(rhsCombo.getCombo().getItemCount() > 1);
			}
		}

		if (mappingItem instanceof MappingAttribute) {
			// One listener shared by both checkboxes keeps them mutually exclusive.
			Listener listener = new ButtonListener();
			label = new Label(container, SWT.NONE);
			label.setText("Identifier");
			mustIdButton = new Button(container, SWT.CHECK);
			mustIdButton.setText("Required");
			mustIdButton.setToolTipText("Attribute is an identifier and must match.");
			mustIdButton.addListener(SWT.Selection, listener);
			canIdButton = new Button(container, SWT.CHECK);
			canIdButton.setText("Optional");
			canIdButton.setToolTipText("Attribute is an identifier.");
			canIdButton.addListener(SWT.Selection, listener);
		}

		// Runs after all controls exist. Programmatic selection does not fire SWT.Selection, so
		// updateButtons is not reached here before the OK button has been created.
		load();
		return container;
	}

	/**
	 * Builds a read-only combo for one side whose entries are that side's mapping keys for this
	 * item. It preselects the first entry and stays disabled unless there are at least two
	 * entries, because with zero or one entry there is nothing to choose.
	 */
	private ComboViewer createCombo(Composite parent, SyncSide syncSide) {
		ComboViewer comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
		comboViewer.setLabelProvider(new MappingsLabelProvider(synchronizer, syncSide));
		comboViewer.setContentProvider(new MappingKeysContentProvider(synchronizer, syncSide));
		comboViewer.setInput(mappingItem);
		comboViewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		comboViewer.getCombo().addListener(SWT.Selection, new SelectionChangedListener());
		comboViewer.getCombo().select(0);
		comboViewer.getCombo().setEnabled(comboViewer.getCombo().getItemCount() > 1);
		return comboViewer;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit Mapping");
	}

	@Override
	protected void okPressed() {
		// OK is enabled only while both combos have a selection index (see updateButtons), so both
		// sides have a selected entry when this runs.
		mappingItem.setMappingKey(SyncSide.LHS, SelectionUtils.getItem(lhsCombo.getSelection(), String.class));
		mappingItem.setMappingKey(SyncSide.RHS, SelectionUtils.getItem(rhsCombo.getSelection(), String.class));
		if (mappingItem instanceof MappingAttribute) {
			((MappingAttribute)mappingItem).setWeight(getIdWeight());
		}
		super.okPressed();
	}

	private void load() {
		lhsCombo.setSelection(SelectionUtils.getSelection(mappingItem.getMappingKey(SyncSide.LHS)));
		rhsCombo.setSelection(SelectionUtils.getSelection(mappingItem.getMappingKey(SyncSide.RHS)));
		if (mappingItem instanceof MappingAttribute) {
			setIdWeight(((MappingAttribute)mappingItem).getWeight());
		}
	}

	/**
	 * Maps a stored weight to the checkboxes. At or above REQUIRED_IDENTIFIER it checks Required;
	 * above NO_IDENTIFIER but below that it checks Optional; at or below NO_IDENTIFIER it leaves
	 * both unchecked. Example: a weight just under REQUIRED_IDENTIFIER and above NO_IDENTIFIER
	 * checks only Optional.
	 */
	private void setIdWeight(double weight) {
		if (weight >= Utils.REQUIRED_IDENTIFIER) {
			mustIdButton.setSelection(true);
		} else if (weight > Utils.NO_IDENTIFIER) {
			canIdButton.setSelection(true);
		}
	}

	/**
	 * Reverse of setIdWeight. Required wins if both boxes are checked, and neither checked yields
	 * NO_IDENTIFIER.
	 */
	private double getIdWeight() {
		if (mustIdButton.getSelection()) {
			return Utils.REQUIRED_IDENTIFIER;
		} else if (canIdButton.getSelection()) {
			return Utils.OPTIONAL_IDENTIFIER;
		}
		return Utils.NO_IDENTIFIER;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// JFace creates the button bar after createDialogArea, so the combos exist here and
		// getButton(OK) returns the real button.
		super.createButtonsForButtonBar(parent);
		updateButtons();
	}

	/**
	 * Labels a side with its adapter's name, or with a placeholder when no adapter is set for that
	 * side.
	 */
	private String getSyncAdapterLabel(SyncSide syncSide) {
		SyncAdapter adapter = synchronizer.getSyncAdapter(syncSide);
		if (adapter == null) {
			return "<undefined>";
		}
		return adapter.getName();
	}

	/**
	 * Acts only when a box becomes checked, and then clears the other one. Unchecking a box leaves
	 * the other as is, so both may end unchecked, which getIdWeight turns into NO_IDENTIFIER.
	 */
	private class ButtonListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			if (!((Button)event.widget).getSelection()) {
				return;
			}
			if (event.widget == mustIdButton) {
				canIdButton.setSelection(false);
			} else if (event.widget == canIdButton) {
				mustIdButton.setSelection(false);
			}
		}
	}

	/**
	 * Attached to both combos so the OK button follows every user change of either selection.
	 */
	private class SelectionChangedListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			updateButtons();
		}
	}
	
	/**
	 * A selection index of -1 means the combo has no selection; either side empty disables OK.
	 */
	private void updateButtons() {
		Button button = getButton(Dialog.OK);
		button.setEnabled(lhsCombo.getCombo().getSelectionIndex() > -1 && rhsCombo.getCombo().getSelectionIndex() > -1);
	}
}
