// Stand-in for a data-source plug-in's wizard pages: the XML file to synchronize and its link modules.
package com.zalnono.shared.synchronization.xml;

import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.ui.wizard.ISyncPageProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * One page with the file path and the comma separated link modules; settings are the path
 * followed by ";module" for each link module.
 */
public class XmlPageProvider implements ISyncPageProvider {

	@Override
	public List<IWizardPage> createPages() {
		return new ArrayList<>(List.of(new XmlFilePage()));
	}

	@Override
	public Object getData(List<IWizardPage> pages) {
		return ((XmlFilePage) pages.get(0)).getData();
	}

	@Override
	public String serialize(List<IWizardPage> pages) {
		XmlFilePage page = (XmlFilePage) pages.get(0);
		StringBuilder sb = new StringBuilder(page.path);
		for (String module : page.getModules()) {
			sb.append(';').append(module);
		}
		return sb.toString();
	}

	@Override
	public void deserialize(List<IWizardPage> pages, String settings) {
		String[] split = settings.split(";"); //$NON-NLS-1$
		((XmlFilePage) pages.get(0)).setInput(split[0], String.join(", ", Arrays.asList(split).subList(1, split.length))); //$NON-NLS-1$
	}

	/** Keeps its input in fields, so it can be read and set before its control exists. */
	static class XmlFilePage extends WizardPage {
		private String path = ""; //$NON-NLS-1$
		private String modules = ""; //$NON-NLS-1$
		private Text pathText;
		private Text modulesText;
		/** The file loaded for path, kept while path is unchanged. */
		private XmlFile data;

		XmlFilePage() {
			super("xmlFile"); //$NON-NLS-1$
			setDescription("Choose the XML file and its link modules (comma separated).");
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(3, false));
			new Label(composite, SWT.NONE).setText("File:");
			pathText = new Text(composite, SWT.BORDER);
			pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			pathText.setText(path);
			pathText.addModifyListener(e -> {
				path = pathText.getText();
				if (isCurrentPage()) {
					getContainer().updateButtons();
				}
			});
			Button browse = new Button(composite, SWT.PUSH);
			browse.setText("Browse...");
			browse.addListener(SWT.Selection, e -> {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.xml", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
				dialog.setFileName(path);
				String selected = dialog.open();
				if (selected != null) {
					pathText.setText(selected);
				}
			});
			new Label(composite, SWT.NONE).setText("Link modules:");
			modulesText = new Text(composite, SWT.BORDER);
			modulesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			modulesText.setText(modules);
			modulesText.addModifyListener(e -> modules = modulesText.getText());
			setControl(composite);
		}

		@Override
		public boolean isPageComplete() {
			return new File(path).isFile();
		}

		void setInput(String path, String modules) {
			this.path = path;
			this.modules = modules;
			if (pathText != null && !pathText.isDisposed()) {
				pathText.setText(path);
				modulesText.setText(modules);
			}
		}

		List<String> getModules() {
			List<String> list = new ArrayList<>();
			for (String module : modules.split(",")) { //$NON-NLS-1$
				if (!module.isBlank()) {
					list.add(module.trim());
				}
			}
			return list;
		}

		/** The loaded file, the same object while the path is unchanged; null when unreadable. */
		XmlFile getData() {
			File file = new File(path).getAbsoluteFile();
			if (data == null || !data.file.equals(file)) {
				try {
					data = new XmlFile(file);
				} catch (ConnectionException e) {
					Logger.error(e);
					data = null;
				}
			}
			return data;
		}
	}
}
