/*
 * Wizard page that hosts a MappingComposite and counts as complete only while the synchronizer
 * reports a complete mapping. A private subclass of the composite overrides its change hook, so
 * every tree reload re-evaluates completeness. The page also turns the mapping into a string and
 * back through the serializer classes, and falls back to the default mapping when a restored
 * mapping is empty after cleanup. createControl must run before setInput, getSynchronizer,
 * serialize or deserialize, because all of them go through the composite it creates.
 */
package com.zalnono.shared.synchronization.ui.wizard.mapping;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.preferences.MappingDeserializer;
import com.zalnono.shared.synchronization.preferences.MappingSerializer;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MappingPage extends WizardPage {

	private MappingComposite mappingsComp;
	private String defaultLHSKey;
	private String defaultRHSKey;

	protected MappingPage() {
		super("Database Mapping", "Mapping", null);
		setDescription("Please double clik on \"Attributes\" to add at least one mapping!");
	}

	@Override
	public void createControl(Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComp.setLayout(new GridLayout(2, false));

		mappingsComp = createMappingComposite(rootComp);
		mappingsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The default keys are copied into the composite once, here, so they must be set on the
		// page before the control is created.
		mappingsComp.setDefaultLHSKey(getDefaultLHSKey());
		mappingsComp.setDefaultRHSKey(getDefaultRHSKey());
		setControl(rootComp);
		updatePageState();
	}

	public MappingComposite createMappingComposite(Composite rootComp) {
		return new MyMappingComposite(rootComp);
	}

	public boolean setInput(SyncAdapter syncAdapterLHS, Object syncDataLHS,
			SyncAdapter syncAdapterRHS, Object syncDataRHS) {
		return mappingsComp.setInput(syncAdapterLHS, syncDataLHS, syncAdapterRHS, syncDataRHS);
	}

	public Synchronizer getSynchronizer() {
		return mappingsComp.getSynchronizer();
	}

	public String serialize() {
		MappingSerializer serializer = new MappingSerializer(getSynchronizer().getMapping());
		serializer.run();
		return serializer.getResult();
	}

	/**
	 * Fills the existing mapping from the string, drops what cleanup rejects and loads the default
	 * mapping if nothing is left. It then expands the tree and re-checks completeness explicitly,
	 * since cleanupMapping reloads, and so fires the hook, only when it changed something.
	 */
	public void deserialize(String values) {
		MappingDeserializer unserializer = new MappingDeserializer(getSynchronizer().getMapping(), values);
		unserializer.run();
		mappingsComp.cleanupMapping();
		if (getSynchronizer().getMapping().getChildMappings().isEmpty()) {
			mappingsComp.loadDefaultMapping();
		}
		mappingsComp.expandAll();
		updatePageState();
	}

	public void updatePageState() {
		setPageComplete(!getSynchronizer().isMappingIncomplete());
	}

	/**
	 * Cleanup may change the mapping and, through the reload hook, the completeness flag before
	 * that flag is read.
	 */
	public boolean checkMapping() {
		mappingsComp.cleanupMapping();
		return isPageComplete();
	}

	private class MyMappingComposite extends MappingComposite {

		public MyMappingComposite(Composite parent) {
			super(parent);
		}

		@Override
		protected void onMappingChanged() {
			updatePageState();
		}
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
