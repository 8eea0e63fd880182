/*
 * Shows a synchronizer's mapping tree in a TreeViewer next to New, Add, Edit and Remove buttons.
 * Button clicks, double-clicks and the Delete and Insert keys become changes on the mapping model.
 * Every change goes through the model items (create, remove) and then reloadMapping, which
 * refreshes the tree and calls the onMappingChanged hook that subclasses override. A new item is
 * created first, filled with default keys and then shown in EditMappingItemDialog; if that dialog
 * is cancelled, the item is removed again. Tree selection changes decide which buttons are
 * enabled.
 */
package com.zalnono.shared.synchronization.ui.wizard.mapping;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttributes;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.provider.MappingsContentProvider;
import com.zalnono.shared.synchronization.ui.provider.MappingsLabelProvider;
import com.zalnono.shared.ui.utils.SelectionUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

public class MappingComposite extends Composite {

	private TreeViewer treeViewer;
	private final Synchronizer synchronizer;
	private Button newGroupButton;
	private Button addMappingButton;
	private Button removeButton;
	private Button editButton;
	/**
	 * Keys preselected in new items when a side offers them; while null, no key is preselected.
	 */
	private String defaultLHSKey;
	private String defaultRHSKey;


	/**
	 * Creates its own Synchronizer. setInput must supply both adapters before items can be added,
	 * because the default-key lookup asks each side's adapter for its keys.
	 */
	public MappingComposite(Composite parent) {
		this(parent, new Synchronizer());
	}

	public MappingComposite(Composite parent, Synchronizer synchronizer) {
		super(parent, SWT.NONE);
		this.synchronizer = synchronizer;
		initUI();
	}

	/**
	 * Two-column grid: the tree fills column one across four rows, and the four buttons stack in
	 * column two. Remove grabs the spare vertical space and sits at the bottom.
	 */
	public void initUI() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		Tree tree = new Tree(this,
				SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tree.setLinesVisible(false);
		tree.setHeaderVisible(false);
		// Raw SWT selection events on the tree drive the button states.
		tree.addListener(SWT.Selection, new TreeSelectionChangedListener());
		treeViewer = new TreeViewer(tree);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));

		treeViewer.setContentProvider(new MappingsContentProvider());
		treeViewer.setLabelProvider(new MappingsLabelProvider(synchronizer, null));
		// The viewer's input is the synchronizer's mapping object itself, so later model changes
		// need only a refresh, not a new input.
		treeViewer.setInput(synchronizer.getMapping());
		// Double-click or Enter on a tree item (DefaultSelection) behaves like the Edit button.
		treeViewer.getTree().addListener(SWT.DefaultSelection, new EditSelectionListener());
		treeViewer.getTree().addKeyListener(new TreeKeyListener());

		newGroupButton = new Button(this, SWT.PUSH);
		newGroupButton.setText("New");
		newGroupButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		newGroupButton.addListener(SWT.Selection, new NewGroupSelectionListener());
		addMappingButton = new Button(this, SWT.PUSH);
		addMappingButton.setText("Add");
		addMappingButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addMappingButton.addListener(SWT.Selection, new AddSelectionListener());
		editButton = new Button(this, SWT.PUSH);
		editButton.setText("Edit");
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		editButton.addListener(SWT.Selection, new EditSelectionListener());
		removeButton = new Button(this, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true));
		removeButton.addListener(SWT.Selection, new RemoveSelectionListener());
	}

	/**
	 * Returns false without touching the synchronizer if either adapter is null. The four setters
	 * are combined with the non-short-circuit |=, so every setter runs even after an earlier one
	 * reported a change. The mapping is cleaned up only when at least one setter reported a
	 * change, and the return value tells the caller whether that happened.
	 */
	public boolean setInput(SyncAdapter syncAdapterLHS, Object syncDataLHS,
			SyncAdapter syncAdapterRHS, Object syncDataRHS) {
		if (syncAdapterLHS == null || syncAdapterRHS == null) {
			return false;
		}

		boolean hasChanged = false;
		hasChanged |= synchronizer.setSyncAdapter(SyncSide.LHS, syncAdapterLHS);
		hasChanged |= synchronizer.setSyncData(SyncSide.LHS, syncDataLHS);
		hasChanged |= synchronizer.setSyncAdapter(SyncSide.RHS, syncAdapterRHS);
		hasChanged |= synchronizer.setSyncData(SyncSide.RHS, syncDataRHS);

		if (!hasChanged) {
			return false;
		}
		cleanupMapping();
		return true;
	}

	public void loadDefaultMapping() {
		synchronizer.loadDefaultMapping();
		reloadMapping();
	}

	/**
	 * Refreshes only when the synchronizer reports that the cleanup changed the mapping.
	 */
	public void cleanupMapping() {
		if (!synchronizer.cleanupMapping()) {
			return;
		}
		reloadMapping();
	}

	private List<AMappingItem> getSelection() {
		return SelectionUtils.getItems(treeViewer.getSelection(), AMappingItem.class);
	}

	/**
	 * Removes the selected items one by one, refreshing the tree after each.
	 */
	private void remove() {
		List<?> selection = getSelection();
		for (Object o : selection) {
			remove(o);
		}
	}

	private void remove(Object element) {
		if (element instanceof AMappingItem) {
			((AMappingItem)element).remove();
			reloadMapping();
		}
	}

	/**
	 * Creates a group at the top level of the mapping, then runs add on it, which opens the dialog
	 * for a first child. If that dialog is cancelled the group is removed too, so a group created
	 * here is kept only together with a first item.
	 */
	public void newGroup() {
		MappingGroup mappingGroup = (MappingGroup)synchronizer.getMapping().create(null);
		if (!add(mappingGroup)) {
			mappingGroup.remove();
			reloadMapping();
		}
	}

	/**
	 * Add and Insert act on the first selected item only; with an empty selection nothing happens.
	 */
	private void newItem() {
		List<AMappingItem> selection = getSelection();
		if (!selection.isEmpty()) {
			add(selection.get(0));
		}
	}

	/**
	 * For a leaf, the new item is created in the leaf's parent, with the leaf passed as the
	 * position reference; a non-leaf gets a new child created with no reference. Example: adding
	 * on an attribute inside a group creates a sibling in that group, while adding on the group
	 * creates a child of it. The new item gets default keys and then the dialog; on OK it is
	 * revealed and selected, on cancel it is removed. Returns whether the dialog was confirmed.
	 */
	public boolean add(AMappingItem mappingElement) {
		AMappingItem parent;
		AMappingItem before;
		if (mappingElement.isLeaf()) {
			parent = mappingElement.getParent();
			before = mappingElement;
		} else {
			parent = mappingElement;
			before = null;
		}
		AMappingItem newItem = parent.create(before);
		provideDefaultMappingKeys(newItem);
		boolean ok = edit(newItem);
		if (ok) {
			select(newItem, true);
		} else {
			newItem.remove();
		}
		// Refreshes in both outcomes, because the item entered the model before the dialog opened.
		reloadMapping();
		return ok;
	}

	/**
	 * Sets a side's key to the configured default only if that side's adapter lists the default
	 * among its keys for this item; otherwise the key stays as created, and a null default never
	 * matches. The LinkedHashSet drops duplicate keys but keeps the adapter's order. Both sync
	 * adapters must be set, since getMappingKeys is called on each without a check.
	 */
	private void provideDefaultMappingKeys(AMappingItem mappingItem) {
		Iterator<String> lhsMappingKeysIter = new LinkedHashSet<String>(
				synchronizer.getSyncAdapter(SyncSide.LHS).getMappingKeys(
						synchronizer.getSyncData(SyncSide.LHS), mappingItem,SyncSide.LHS)).iterator();
		Iterator<String> rhsMappingKeysIter = new LinkedHashSet<String>(
				synchronizer.getSyncAdapter(SyncSide.RHS).getMappingKeys(
						synchronizer.getSyncData(SyncSide.RHS), mappingItem,SyncSide.RHS)).iterator();

		while(lhsMappingKeysIter.hasNext()){
			String curKey = lhsMappingKeysIter.next();
			if(curKey.equals(getDefaultLHSKey())){
				mappingItem.setMappingKey(SyncSide.LHS,curKey);
			}
		}
		while(rhsMappingKeysIter.hasNext()){
			String curKey = rhsMappingKeysIter.next();
			if(curKey.equals(getDefaultRHSKey())){
				mappingItem.setMappingKey(SyncSide.RHS,curKey);
			}
		}
	}

	/**
	 * For MappingAttributes and MappingGroup items, Edit and double-click go through add and
	 * create a new item instead of opening the dialog on the container itself; any other item is
	 * edited in place.
	 */
	private void edit() {
		List<AMappingItem> selection = getSelection();
		if (selection.isEmpty()) {
			return;
		}
		AMappingItem mappingItem = selection.get(0);
		if (mappingItem instanceof MappingAttributes || mappingItem instanceof MappingGroup) {
			add(mappingItem);
		} else {
			edit(mappingItem);
		}
	}

	/**
	 * Returns true only when the dialog was closed with OK; the dialog itself writes the changes
	 * into the item.
	 */
	private boolean edit(AMappingItem mappingItem) {
		Dialog dialog = new EditMappingItemDialog(getShell(), synchronizer, mappingItem);
		if (dialog.open() == Dialog.OK) {
			reloadMapping();
			return true;
		}
		return false;
	}

	/**
	 * Expands the tree down to the element and below it so it is visible, then selects it.
	 */
	public void select(Object element, boolean expand) {
		treeViewer.expandToLevel(element, TreeViewer.ALL_LEVELS);
		treeViewer.setSelection(SelectionUtils.getSelection(element));
	}

	public void expandAll() {
		treeViewer.expandAll();
	}

	/**
	 * refresh(true) also updates the labels of existing items, since an edit can change an item's
	 * keys without changing the tree shape.
	 */
	public void reloadMapping() {
		treeViewer.refresh(true);
		onMappingChanged();
	}

	/**
	 * Hook called after every reload; empty here and overridden by subclasses that track mapping
	 * state.
	 */
	protected void onMappingChanged() {}

	/**
	 * Add and Edit need exactly one selected item. Remove needs a non-empty selection whose first
	 * item has a parent, so a selection that starts with a parentless item disables it.
	 */
	private void updateButtons() {
		List<AMappingItem> selection = getSelection();
		addMappingButton.setEnabled(selection.size() == 1);
		removeButton.setEnabled(!selection.isEmpty() && selection.get(0).getParent() != null);
		editButton.setEnabled(selection.size() == 1);
	}

	private void onTreeSelectionChanged() {
		updateButtons();
	}

	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	private class AddSelectionListener implements Listener {

		public void handleEvent(Event event) {
			newItem();
		}
	}

	private class EditSelectionListener implements Listener {

		public void handleEvent(Event event) {
			edit();
		}
	}

	private class RemoveSelectionListener implements Listener {

		public void handleEvent(Event event) {
			remove();
		}
	}

	public class NewGroupSelectionListener implements Listener {

		public void handleEvent(Event event) {
			newGroup();
		}
	}

	private class TreeSelectionChangedListener implements Listener {

		public void handleEvent(Event event) {
			onTreeSelectionChanged();
		}
	}

	private class TreeKeyListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
			// Delete removes the selection; Insert adds as the Add button does.
			if (e.keyCode == SWT.DEL) {
				remove();
			} else if (e.keyCode == SWT.INSERT) {
				newItem();
			}
		}

		public void keyReleased(KeyEvent e) {}
	}

	/**
	 * @return the defaultLHSKey
	 */
	public String getDefaultLHSKey() {
		return defaultLHSKey;
	}

	public void setDefaultLHSKey(String defaultLHSKey) {
		this.defaultLHSKey = defaultLHSKey;
	}

	/**
	 * @return the defaultRHSKey
	 */
	public String getDefaultRHSKey() {
		return defaultRHSKey;
	}

	public void setDefaultRHSKey(String defaultRHSKey) {
		this.defaultRHSKey = defaultRHSKey;
	}
}
