/*
 * Shows one diff item side by side in a three-column grid: a read-only text for the left side, a
 * vertical toolbar with two check buttons, and a read-only text for the right side. setInput
 * stores the item and refresh redraws both sides. Each text shows that side's content, read
 * through the owning page's synchronizer. Each button shows and toggles whether the item's sync
 * policy takes that side. A click is passed to the SyncPage, which changes the policy, refreshes
 * its trees and feeds an item back in through setInput, so the controls are never updated directly
 * by the click.
 */
package com.zalnono.shared.synchronization.ui.view;

import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.synchronizer.DiffItem;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.Images;
import com.zalnono.shared.ui.utils.Colors;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DiffCompareComposite extends Composite {

	private final SyncPair<Text> textPair;
	private final SyncPair<ToolItem> toolItemPair;

	private final SyncPage syncPage;

	private DiffItem input;

	public DiffCompareComposite(final SyncPage syncPage, final Composite parent, final int style) {
		super(parent, style);

		this.syncPage = syncPage;
		textPair = new SyncPair<Text>();
		toolItemPair = new SyncPair<ToolItem>();

		createControl();
		// createControl must run first, because refresh reads the texts and buttons from the
		// pairs. With no input yet, both sides start cleared and disabled.
		refresh();
	}

	private void createControl() {
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		createDiffViewer(this, SyncSide.LHS);
		
		final ToolBar toolbar = new ToolBar(this, SWT.FLAT | SWT.VERTICAL);
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		
		createToolItem(toolbar, SyncPolicy.LTR);
		createToolItem(toolbar, SyncPolicy.RTL);

		createDiffViewer(this, SyncSide.RHS);
	}

	private void createDiffViewer(final Composite parent, final SyncSide syncSide) {
		final Text text = new Text(this, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.setBackground(Colors.WHITE);
		textPair.setValue(syncSide, text);
	}

	private void createToolItem(final ToolBar toolbar, final SyncPolicy syncPolicy) {
		final ToolItem toolItem = new ToolItem(toolbar, SWT.CHECK);
		toolItem.setImage(Images.getImage(syncPolicy));
		toolItem.addListener(SWT.Selection, new UseButtonListener(syncPolicy));
		// The button is stored under the source side of its policy, so refresh(side) finds the
		// button that picks that side.
		toolItemPair.setValue(SyncSide.getSrc(syncPolicy), toolItem);
	}

	public void setInput(final DiffItem input) {
		this.input = input;
		refresh();
	}

	private void refresh() {
		refresh(SyncSide.LHS);
		refresh(SyncSide.RHS);
	}

	private void refresh(final SyncSide syncSide) {
		// With no item, both the button and the text of this side are cleared and disabled.
		if (input == null) {
			toolItemPair.getValue(syncSide).setSelection(false);
			toolItemPair.getValue(syncSide).setEnabled(false);
			textPair.getValue(syncSide).setEnabled(false);
			textPair.getValue(syncSide).setText("");
			return;
		}
		// A side's button is checked only when the item's current policy is the policy that
		// SyncPolicy.get maps this side to.
		final boolean isSelected = input.getSyncPolicy() == SyncPolicy.get(syncSide);
		toolItemPair.getValue(syncSide).setSelection(isSelected);
		// A NOOP item disables both buttons. Otherwise a button is usable only if the synchronizer
		// allows that side's policy for this exact item.
		toolItemPair.getValue(syncSide).setEnabled(input.getSyncPolicy() != SyncPolicy.NOOP && syncPage.getSynchronizer().isSyncPolicyAllowed(input, SyncPolicy.get(syncSide)));
		// Only the winning side's text stays enabled, unless the item is NOOP, in which case both
		// sides stay enabled.
		textPair.getValue(syncSide).setEnabled(isSelected || input.getSyncPolicy() == SyncPolicy.NOOP);
		final Object item = input.getItem(syncSide);
		String content = syncPage.getSynchronizer().getSyncContentAdapter(syncSide).getValue(item);
		// A null value from the content adapter is shown as an empty text.
		if (content == null) {
			content = "";
		}

		textPair.getValue(syncSide).setText(Synchronizer.getFilePathForm(content));
	}

	private class UseButtonListener implements Listener {

		private final SyncPolicy syncPolicy;

		public UseButtonListener(final SyncPolicy syncPolicy) {
			this.syncPolicy = syncPolicy;
		}

		@Override
		public void handleEvent(final Event event) {
			if (input == null) {
				return;
			}
			// Clicking the button whose policy is already active resets the item's policy; any
			// other click sets this button's policy. The check state the click leaves behind is
			// overwritten by the refresh that follows.
			if (input.getSyncPolicy() == syncPolicy) {
				syncPage.resetSyncPolicy(Arrays.asList(input));
			} else {
				syncPage.setSyncPolicy(syncPolicy, Arrays.asList(input));
			}
		}
	}

}
