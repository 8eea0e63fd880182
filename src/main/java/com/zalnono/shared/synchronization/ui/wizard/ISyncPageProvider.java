/*
 * Contract for an adapter's wizard pages: create them, read their data, and save or restore their
 * settings as one string.
 */
package com.zalnono.shared.synchronization.ui.wizard;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public interface ISyncPageProvider {
	List<IWizardPage> createPages();

	Object getData(List<IWizardPage> pages);

	String serialize(List<IWizardPage> pages);

	void deserialize(List<IWizardPage> pages, String settings);
}
