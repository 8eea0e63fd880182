/*
 * Fills a menu with one push item per stored sync setting, and only while a SynchronizeView is the
 * active part of the active workbench page. Choosing an item asks that view for a new
 * SynchronizeWizard and loads the setting named by the item into it. The wizard opens in a dialog
 * that has a help control, and if the dialog ends with OK the view gets a new tab for the wizard's
 * synchronizer. isDynamic returns true, so fill runs each time the menu is shown and the items
 * match the settings stored at that moment.
 */
package com.zalnono.shared.synchronization.ui.view;

import com.zalnono.shared.synchronization.handler.OpenSynchronizationWizard;
import com.zalnono.shared.synchronization.preferences.SyncSettingsMgr;
import com.zalnono.shared.synchronization.ui.wizard.SynchronizeWizard;
import com.zalnono.shared.ui.utils.help.HelpUtil;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SyncSettingsContributionItem extends ContributionItem {
	public SyncSettingsContributionItem() {
		super();
	}
	
	public SyncSettingsContributionItem(String id){
		super(id);
	}
	
	/**
	 * Dynamic, so the menu is filled anew each time it is shown.
	 */
	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void fill(Menu menu, int index) {
		SynchronizeView view = getView();
		// When another part is active, nothing is added and the menu shows no setting items.
		if (view == null) return;
		// One item per stored key from the given index on, in the order getKeys returns them; the
		// key doubles as the label and as the setting to load.
		for (String key : SyncSettingsMgr.INSTANCE.getSyncSettings().getKeys()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH, index++);
			item.setText(key);
			item.addListener(SWT.Selection, new OpenWizardListener(view, key));
		}		
	}
	
	private SynchronizeView getView() {
		// Only the active part of the active page counts, so a SynchronizeView that is open but
		// not active yields null.
		IWorkbenchPage p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (p == null) return null;
		IWorkbenchPart part = p.getActivePart();
		if (part instanceof SynchronizeView) return (SynchronizeView) part;
		return null;
	}
	
	/**
	 * Keeps the view and key captured when the menu was filled, so a later selection acts on that
	 * view whatever part is active by then.
	 */
	private static class OpenWizardListener implements Listener {
		final SynchronizeView view;
		private final String key;
		
		public OpenWizardListener(SynchronizeView view, String key) {
			this.view = view;
			this.key = key;
		}
		
		@Override
		public void handleEvent(Event event) {
			SynchronizeWizard wizard = view.createWizard();
			wizard.loadSetting(key);
			// The anonymous subclass puts in a help control from HelpUtil for the wizard's help
			// resource; setHelpAvailable(true) below makes the dialog show it.
			WizardDialog dlg = new WizardDialog(Display.getDefault().getActiveShell(), wizard) {
				protected Control createHelpControl(Composite parent) {
					return HelpUtil.createHelpControl(parent, OpenSynchronizationWizard.HELP_RESOURCE);
				}
			};
			dlg.setHelpAvailable(true);
			// open blocks until the dialog closes; on Cancel no tab is created.
			if (dlg.open() == Window.OK)
				view.createTab(wizard.getSynchronizer());
		}		
	}
}
