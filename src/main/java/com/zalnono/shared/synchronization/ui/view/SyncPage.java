/*
 * Builds one closable tab for a single Synchronizer. The left pane holds a filterable tree of diff
 * items. The right pane holds a tree of the selected item's child diffs above a
 * DiffCompareComposite. Selection flows down the panes: onItemsTreeSelectionChanged fills the
 * attribute tree and picks an attribute, and onAttributesTreeSelectionChanged feeds the compare
 * view. Context menus, the compare buttons and the commit actions all change policies through
 * setSyncPolicy or resetSyncPolicy, which refresh the tree and rerun that selection cascade.
 * Rebuilding or applying the diff runs as a job, which afterwards calls setInput again with the
 * synchronizer's new diff.
 */
package com.zalnono.shared.synchronization.ui.view;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.synchronizer.DiffItem;
import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.Images;
import com.zalnono.shared.synchronization.ui.filter.ChangesViewerFilter;
import com.zalnono.shared.synchronization.ui.filter.DiffTreeItemOnlyViewerFilter;
import com.zalnono.shared.synchronization.ui.filter.PendingViewerFilter;
import com.zalnono.shared.synchronization.ui.provider.DiffContentProvider;
import com.zalnono.shared.synchronization.ui.provider.DiffLabelProvider;
import com.zalnono.shared.ui.utils.SelectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

public class SyncPage extends CTabItem {

	private DiffCompareComposite diffCompare;
	private TreeViewer itemsTreeViewer;
	private TreeViewer attributesTreeViewer;
	private final Synchronizer synchronizer;

	public SyncPage(final CTabFolder parent, final Synchronizer synchronizer) {
		super(parent, SWT.CLOSE);
		this.synchronizer = synchronizer;
		setText(synchronizer.getDescription());
		// The control must exist before setInput, because setInput feeds the viewers created here.
		setControl(createControl(parent));
		setInput(synchronizer.getDiff());
	}

	public Control createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		final SashForm hSashForm = new SashForm(composite, SWT.HORIZONTAL);
		hSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final Composite leftPane = new Composite(hSashForm, SWT.NONE);
		final GridLayout leftPaneLayout = new GridLayout(2, false);
		leftPaneLayout.marginHeight = 0;
		leftPaneLayout.marginWidth = 0;
		leftPane.setLayout(leftPaneLayout);
		final ToolBar toolbar = new ToolBar(leftPane, SWT.FLAT | SWT.VERTICAL);
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		
		ToolItem toolItem = new ToolItem(toolbar, SWT.PUSH);
		toolItem.setToolTipText("Collapse All");
		toolItem.setImage(Images.COLLAPSEALL);
		toolItem.addListener(SWT.Selection, new CollapseAllButtonListener());
		
		toolItem = new ToolItem(toolbar, SWT.PUSH);
		toolItem.setToolTipText("Expand All");
		toolItem.setImage(Images.EXPANDALL);
		toolItem.addListener(SWT.Selection, new ExpandAllButtonListener());
		
		toolItem = new ToolItem(toolbar, SWT.SEPARATOR);
		
		toolItem = new ToolItem(toolbar, SWT.CHECK);
		toolItem.setToolTipText("Show Changes Only");
		toolItem.setImage(Images.getImage(SyncPolicy.MERGE));
		// Each check button owns one filter instance, so the same object is added and removed as
		// the button toggles.
		toolItem.addListener(SWT.Selection, new FilterListener(new ChangesViewerFilter()));
		
		toolItem = new ToolItem(toolbar, SWT.CHECK);
		toolItem.setToolTipText("Show Pending Only");
		toolItem.setImage(Images.getImage(SyncPolicy.UNKNOWN));
		toolItem.addListener(SWT.Selection, new FilterListener(new PendingViewerFilter()));
				
		itemsTreeViewer = new TreeViewer(leftPane);
		itemsTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		itemsTreeViewer.setContentProvider(new DiffContentProvider());
		itemsTreeViewer.setLabelProvider(new DiffLabelProvider(synchronizer));
		// This filter is always present on the items tree; the toolbar filters are only added on
		// top of it.
		itemsTreeViewer.addFilter(new DiffTreeItemOnlyViewerFilter());
		itemsTreeViewer.getTree().addListener(SWT.Selection, new ItemsTreeSelectionChangedListener());
		itemsTreeViewer.getTree().addKeyListener(new TreeKeyListener());
		createSyncMenu(itemsTreeViewer);

		final SashForm vSashForm = new SashForm(hSashForm, SWT.VERTICAL);
		
		attributesTreeViewer = new TreeViewer(vSashForm);
		attributesTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		attributesTreeViewer.setContentProvider(new DiffContentProvider());
		attributesTreeViewer.setLabelProvider(new DiffLabelProvider(synchronizer));
		attributesTreeViewer.getTree().addListener(SWT.Selection, new AttributesTreeSelectionChangedListener());
		attributesTreeViewer.getTree().addKeyListener(new TreeKeyListener());
		createSyncMenu(attributesTreeViewer);

		// The page passes itself in, so the compare view can reach the synchronizer and route its
		// button clicks back through setSyncPolicy and resetSyncPolicy.
		diffCompare = new DiffCompareComposite(this, vSashForm, SWT.NONE);
		diffCompare.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The left pane gets one third of the width, and the attribute tree gets one third of the
		// right pane's height.
		hSashForm.setWeights(new int[] { 1, 2 });
		vSashForm.setWeights(new int[] { 1, 2 });
		
		return composite;
	}

	private void createSyncMenu(final TreeViewer treeViewer) {
		final Listener syncMenuListener = new SyncMenuListener(treeViewer);
		final Listener syncCommitMenuListener = new SyncCommitMenuListener(treeViewer);
		final Menu menu = new Menu(treeViewer.getTree());
		// The menu items get their text and enabled state only when the menu is shown, from the
		// tree's selection at that moment.
		menu.addListener(SWT.Show, new MenuShowListener(treeViewer));
		
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setImage(Images.getImage(SyncPolicy.LTR));
		menuItem.setData(SyncPolicy.LTR);
		menuItem.addListener(SWT.Selection, syncMenuListener);

		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setImage(Images.getImage(SyncPolicy.RTL));
		menuItem.setData(SyncPolicy.RTL);
		menuItem.addListener(SWT.Selection, syncMenuListener);

		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setImage(Images.getImage(SyncPolicy.UNKNOWN));
		menuItem.setText("Reset");
		// The Reset item carries no data. SyncMenuListener therefore takes its reset branch for
		// it, and configureMenu leaves its text and enabled state alone.
		menuItem.addListener(SWT.Selection, syncMenuListener);
		
		menuItem = new MenuItem(menu, SWT.SEPARATOR);

		menuItem = new MenuItem(menu, SWT.PUSH);
		// The commit items carry the same policy data as the Use items above. configureMenu tells
		// them apart only by comparing their image.
		menuItem.setImage(Images.COMMIT_LTR);
		menuItem.setData(SyncPolicy.LTR);
		menuItem.addListener(SWT.Selection, syncCommitMenuListener);

		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setImage(Images.COMMIT_RTL);
		menuItem.setData(SyncPolicy.RTL);
		menuItem.addListener(SWT.Selection, syncCommitMenuListener);
		
		treeViewer.getTree().setMenu(menu);
	}

	public void setInput(final DiffTreeItem input) {
		itemsTreeViewer.setInput(input);
		onItemsTreeSelectionChanged();
	}

	private void refreshTree() {
		itemsTreeViewer.refresh(true);
	}

	public void reloadDiff() {
		// The diff is rebuilt in a background job. Only the viewer update is posted to the display
		// thread through asyncExec, because SWT widgets may only be touched there.
		new Job("Rebuild Diff") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				synchronizer.createDiff(monitor);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						setInput(synchronizer.getDiff());
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public void applyDiff(final EnumSet<SyncSide> syncSides) {
		applyDiff(Arrays.asList(synchronizer.getDiff()), syncSides, true);
	}

	private void applyDiff(final List<DiffTreeItem> diffs, final EnumSet<SyncSide> syncSides, final boolean recursive) {
		// An empty set of sides means there is nothing to synchronize, so no job is scheduled.
		if (syncSides.isEmpty()) {
			return;
		}

		String jobName = "Synchronize";
		// The side's name is added to the job name only when exactly one side is synchronized.
		if (syncSides.size() == 1) {
			jobName += " " + synchronizer.getSyncAdapter(syncSides.iterator().next()).getName();
		}
		new UIJob(jobName) {
			@Override
			public IStatus runInUIThread(final IProgressMonitor monitor) {
				Runnable runner = synchronizer.getApplyDiffRunner(diffs, syncSides, recursive, monitor);
				// Each side's content adapter wraps the runner built so far. The last side in the
				// set therefore ends up outermost, and the apply runs inside every side's
				// model-change scope.
				for (final SyncSide syncSide : syncSides) {
					runner = synchronizer.getSyncContentAdapter(syncSide).encloseModelChanges(runner, synchronizer.getSyncData(syncSide));
				}
				runner.run();
				// The diff is rebuilt after applying so the tree reflects the new state. The
				// viewer update is still posted with asyncExec, so it runs after this job returns.
				synchronizer.createDiff(monitor);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						setInput(synchronizer.getDiff());
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void configureMenu(final Menu menu, final List<DiffItem> diffItems) {
		for (final MenuItem menuItem : menu.getItems()) {
			final String preString;
			// The images are compared by reference, so only the shared Images constants set on the
			// commit items match.
			if (menuItem.getImage() == Images.COMMIT_LTR) {
				preString = "Commit ";
			} else if (menuItem.getImage() == Images.COMMIT_RTL) {
				preString = "Checkout ";
			} else {
				preString = "Use ";
			}
			// Separators and the Reset item have no SyncPolicy data, so they are skipped here.
			if (menuItem.getData() instanceof SyncPolicy) {
				final SyncPolicy sp = (SyncPolicy) menuItem.getData();
				// The label names the source side of the policy, for example "Use from " followed
				// by that side's input name.
				menuItem.setText(preString + getSyncItemMenuName(SyncSide.getSrc(sp)));
				menuItem.setEnabled(synchronizer.isSyncPolicyAllowed(diffItems, sp));
			}
		}
	}

	private String getSyncItemMenuName(final SyncSide syncSide) {
		return "from " + getInputName(syncSide);
	}

	private String getInputName(final SyncSide syncSide) {
		return synchronizer.getSyncContentAdapter(syncSide).getName(synchronizer.getSyncData(syncSide));
	}

	private class MenuShowListener implements Listener {

		private final TreeViewer treeViewer;

		MenuShowListener(final TreeViewer treeViewer) {
			this.treeViewer = treeViewer;
		}

		@Override
		public void handleEvent(final Event event) {
			// The event is ignored unless it came from a Menu.
			if (!(event.widget instanceof Menu)) {
				return;
			}
			configureMenu((Menu) event.widget, getSelection(treeViewer));
		}
	}
	
	private class SyncMenuListener implements Listener {

		private final TreeViewer treeViewer;

		SyncMenuListener(final TreeViewer treeViewer) {
			this.treeViewer = treeViewer;
		}

		@Override
		public void handleEvent(final Event event) {
			final Object data = event.widget.getData();
			// A SyncPolicy on the clicked item means set that policy; no data (the Reset item)
			// means reset the selection.
			if (data instanceof SyncPolicy) {
				final SyncPolicy syncPolicy = (SyncPolicy) data;
				setSyncPolicy(syncPolicy, getSelection(treeViewer));
			} else {
				resetSyncPolicy(getSelection(treeViewer));
			}
		}
	}

	private class SyncCommitMenuListener implements Listener {

		private final TreeViewer treeViewer;

		SyncCommitMenuListener(final TreeViewer treeViewer) {
			this.treeViewer = treeViewer;
		}

		@Override
		public void handleEvent(final Event event) {
			// Commit works on the DiffTreeItems in the viewer selection, which is a different list
			// from the DiffItem selection that includes collapsed descendants.
			final List<DiffTreeItem> selection = getSelectedDiffTreeItems(treeViewer);
			if (selection.isEmpty()) {
				return;
			}
			final Object data = event.widget.getData();
			if (!(data instanceof SyncPolicy)) {
				return;
			}
			final SyncPolicy syncPolicy = (SyncPolicy) data;
			// The policy is set on the wider DiffItem selection, collapsed children included. The
			// apply then runs non-recursively on the selected tree items only, for both sides.
			setSyncPolicy(syncPolicy, getSelection(treeViewer));
			applyDiff(selection, EnumSet.allOf(SyncSide.class), false);
		}
	}

	public void setSyncPolicy(final SyncPolicy syncPolicy, final List<DiffItem> diffItems) {
		for (final DiffItem diffItem : diffItems) {
			// Each item gets the policy, and then the synchronizer's updateSyncPolicy runs once
			// for the whole batch. After that the tree is redrawn and the detail panes are rebuilt
			// from the current selection.
			synchronizer.setSyncPolicy(diffItem, syncPolicy);
		}
		synchronizer.updateSyncPolicy(true, false);
		refreshTree();
		onItemsTreeSelectionChanged();
	}

	public void resetSyncPolicy(final List<DiffItem> diffItems) {
		for (final DiffItem diffItem : diffItems) {
			// Each item is handed back to the synchronizer's updateSyncPolicy instead of receiving
			// a chosen policy.
			synchronizer.updateSyncPolicy(diffItem, true);
		}
		synchronizer.updateSyncPolicy(true, false);
		refreshTree();
		onItemsTreeSelectionChanged();
	}

	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	private void onItemsTreeSelectionChanged() {
		final List<DiffItem> selection = getSelection(itemsTreeViewer);
		// With no selected item, the attribute tree is emptied and the compare view is cleared
		// through the next handler.
		if (selection.isEmpty()) {
			attributesTreeViewer.setInput(null);
			onAttributesTreeSelectionChanged();
			return;
		}

		// Only the first selected item drives the attribute tree, even when several items are
		// selected.
		final Collection<DiffItem> diffItems = selection.get(0).getChildDiffs();
		attributesTreeViewer.setInput(diffItems);
		// If nothing is selected in the attribute tree, its first child diff is selected, so the
		// compare view shows something right away. An item without children leaves the selection
		// empty and the compare view cleared.
		if (attributesTreeViewer.getTree().getSelection().length == 0 && !diffItems.isEmpty()) {
			attributesTreeViewer.setSelection(SelectionUtils.getSelection(diffItems.iterator().next()));
		}
		onAttributesTreeSelectionChanged();
	}

	private void onAttributesTreeSelectionChanged() {
		final List<DiffItem> selection = getSelection(attributesTreeViewer);
		if (selection.isEmpty()) {
			diffCompare.setInput(null);
			return;
		}
		
		// With several attributes selected, only the first is compared.
		diffCompare.setInput(selection.get(0));
	}

	private class ItemsTreeSelectionChangedListener implements Listener {
		@Override
		public void handleEvent(final Event event) {
			onItemsTreeSelectionChanged();
		}
	}

	private class AttributesTreeSelectionChangedListener implements Listener {
		@Override
		public void handleEvent(final Event event) {
			onAttributesTreeSelectionChanged();
		}
	}

	private class CollapseAllButtonListener implements Listener {
		@Override
		public void handleEvent(final Event event) {
			itemsTreeViewer.collapseAll();
		}
	}

	private class ExpandAllButtonListener implements Listener {
		@Override
		public void handleEvent(final Event event) {
			itemsTreeViewer.expandAll();
		}
	}

	private class FilterListener implements Listener {

		private final ViewerFilter filter;

		public FilterListener(final ViewerFilter filter) {
			this.filter = filter;
		}

		@Override
		public void handleEvent(final Event event) {
			if (!(event.widget instanceof ToolItem)) {
				return;
			}
			final ToolItem toolItem = (ToolItem) event.widget;
			// The check state after the click decides whether the filter is added or removed.
			if (toolItem.getSelection()) {
				itemsTreeViewer.addFilter(filter);
			} else {
				itemsTreeViewer.removeFilter(filter);
			}
		}
	}

	private List<DiffItem> getSelection(final TreeViewer treeViewer) {
		// The selection is taken from the SWT tree, so it follows the visual rows rather than the
		// JFace selection.
		return getCollapsedChildrenOfSelection(treeViewer.getTree().getSelection(),treeViewer);
	}
	
	private List<DiffItem> getCollapsedChildrenOfSelection(final TreeItem[] selectedTreeItems, final TreeViewer treeViewer){
		
		List<DiffItem> childrenList = new ArrayList<DiffItem>();

		DiffContentProvider dcp = (DiffContentProvider) treeViewer.getContentProvider();
		
		for(TreeItem ti: selectedTreeItems)
		{	
			// Rows whose data is not a DiffItem are skipped.
			if(ti.getData() instanceof DiffItem)
			{	
				childrenList.add((DiffItem)ti.getData());
				
				TreeItem[] tis = ti.getItems();
				// A collapsed row with child rows contributes all its descendants from the content
				// provider. For example, collapsed A whose child B has child C yields [A, B, C].
				// An expanded row adds only itself, because its visible children must be selected
				// on their own.
				if(!ti.getExpanded() && tis.length > 0)
				{
					childrenList.addAll(getChildrenOfSelection(dcp.getChildren((DiffItem) ti.getData()), dcp));
				}			
			}

		}

		return childrenList;
	}
	
	
	/**
	 * Walks the content provider's children depth-first, adding each DiffItem before its own
	 * descendants.
	 */
	private List<DiffItem> getChildrenOfSelection(final Object[] objects, DiffContentProvider dcp)
	{
		List<DiffItem> returnList = new ArrayList<DiffItem>();
		
		for(Object o: objects)
		{
			if(o instanceof DiffItem)
			{
				returnList.add((DiffItem)o);
				returnList.addAll(getChildrenOfSelection(dcp.getChildren((DiffItem)o), dcp));
			}
		}
		
		return returnList;
	}
	
	private List<DiffTreeItem> getSelectedDiffTreeItems(final TreeViewer treeViewer) {
		return SelectionUtils.getItems(treeViewer.getSelection(), DiffTreeItem.class);
	}

	private class TreeKeyListener implements KeyListener {
		@Override
		public void keyReleased(final KeyEvent e) {
		}

		@Override
		public void keyPressed(final KeyEvent e) {
			// Only a plain Ctrl+A, with no other modifier, selects everything. It always selects
			// the items tree, even when the key is pressed in the attribute tree.
			if (e.stateMask == SWT.CTRL && e.keyCode == 'a') {
				itemsTreeViewer.getTree().selectAll();
			}
		}
	}
}
