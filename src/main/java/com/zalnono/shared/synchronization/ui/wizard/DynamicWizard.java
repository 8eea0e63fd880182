package com.zalnono.shared.synchronization.ui.wizard;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * IWizard whose page list can grow and shrink while the dialog is open, unlike the fixed list of
 * the JFace Wizard class.
 */
public abstract class DynamicWizard implements IWizard {
	/**
	 * The wizard pages, for <code>getPreviousPage</code> and
	 * <code>getNextPage</code>. Pages can be added and removed at any time.
	 */
	private final List<IWizardPage> pages = new LinkedList<>();

	/**
	 * The wizard container, or <code>null</code> if not yet set.
	 *
	 * @see #setContainer
	 */
	private IWizardContainer container;

	/**
	 * The dialog settings, or <code>null</code> if none.
	 *
	 * @see #setDialogSettings
	 * @see #getDialogSettings
	 */
	private IDialogSettings dialogSettings;

	/**
	 * Descriptor for the default image for this wizard
	 * (that is, the image used when there is no image for a particular wizard
	 * page).
	 * The default value names an image from JFace's standard registry.
	 */
	private ImageDescriptor defaultImageDescriptor = JFaceResources.getImageRegistry()
	.getDescriptor("org.eclipse.jface.wizard.Wizard.pageImage");

	/**
	 * The image for this wizard, or <code>null</code> if there is none.
	 *
	 * @see #setDefaultPageImageDescriptor(ImageDescriptor)
	 * @see #getDefaultPageImage()
	 */
	private Image defaultImage;

	/**
	 * The window title string (initially <code>null</code>).
	 *
	 * @see #setWindowTitle
	 * @see #getWindowTitle()
	 */
	private String windowTitle;

	/**
	 * The help availability state (initially <code>false</code>).
	 *
	 * @see #setHelpAvailable
	 * @see #isHelpAvailable()
	 */
	private boolean isHelpAvailable;

	/**
	 * The forced previous and next button needs (initially <code>false</code>).
	 *
	 * @see #setForcePreviousAndNextButtons(boolean)
	 * @see #needsPreviousAndNextButtons()
	 */
	private boolean needsPreviousAndNextButtons;

	/**
	 * The progress monitor state (initially <code>false</code>).
	 *
	 * @see #setNeedsProgressMonitor
	 * @see #needsProgressMonitor()
	 */
	private boolean needsProgressMonitor;

	private RGB titleBarColor;

	private Composite pageContainer;

	public void addPageAfter(IWizardPage newPage, IWizardPage page) {
		final int indexOf = pages.indexOf(page);
		// Unknown anchor pages are ignored silently.
		if (indexOf < 0) return;
		addPage(indexOf + 1, newPage);
	}

	public void addPage(final int i, final IWizardPage page) {
		// Indices outside 0 to size are ignored rather than throwing; size itself appends.
		if (i < 0 || i > pages.size()) return;
		pages.add(i, page);
		page.setWizard(this);
		// Controls are created right away only once createPageControls has supplied the container;
		// earlier pages are built there.
		initPage(page);
	}

	public void addPage(final IWizardPage page) {
		addPage(pages.size(), page);
	}

	public void addPagesAfter(final IWizardPage page, final List<IWizardPage> syncProviderPages) {
		// An unknown anchor page makes the whole batch a no-op.
		int indexOf = pages.indexOf(page);
		if (indexOf < 0) return;
		addPages(indexOf + 1, syncProviderPages);
	}

	public void addPages(final List<IWizardPage> syncProviderPages) {
		addPages(pages.size(), syncProviderPages);
	}

	public void addPages(final int ix, final List<IWizardPage> syncProviderPages) {
		int i = ix;
		for (final IWizardPage page : syncProviderPages) {
			addPage(i, page);
			// Each insert shifts the next slot, so the list keeps its order: pages A,B at index 2
			// land at 2 and 3.
			i++;
		}
	}

	/**
	 * Empty because pages are added dynamically rather than at dialog creation.
	 */
	@Override
	public void addPages() {
	}

	public void removePages(final List<IWizardPage> participantPages) {
		for (final IWizardPage page : participantPages) {
			removePage(page);
		}
	}

	public void removePage(final IWizardPage page) {
		// Pages not in the wizard are skipped, so removing twice does nothing.
		if (pages.remove(page)) {
			page.dispose();
			// The control is disposed too, where the page has created it.
			if (page.getControl() != null) {
				page.getControl().dispose();
			}
		}
	}

	@Override
	public IWizardPage getPage(final String pageName) {
		for (final IWizardPage page : pages) {
			// Requires a non-null pageName; duplicate names return the first match.
			if (!pageName.equals(page.getName())) continue;
			return page;
		}
		return null;
	}

	public IWizardPage getPage(final int pageIndex) {
		// Out of range indices return null, which is how the first and last pages get no
		// neighbour.
		if (pageIndex >= 0 && pageIndex < pages.size()) return pages.get(pageIndex);
		return null;
	}

	@Override
	public IWizardPage[] getPages() {
		return pages.toArray(new IWizardPage[pages.size()]);
	}

	@Override
	public IWizardPage getStartingPage() {
		if (pages.size() < 1) return null;
		return pages.get(0);
	}

	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		final int indexOf = pages.indexOf(page);
		if (indexOf < 0) return null;
		// Pages not in the list have no next page.
		return getPage(indexOf + 1);
	}

	@Override
	public IWizardPage getPreviousPage(final IWizardPage page) {
		final int indexOf = pages.indexOf(page);
		if (indexOf < 0) return null;
		return getPage(indexOf - 1);
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	@Override
	public boolean canFinish() {
		// Every page must be complete, including pages of the current adapter; an empty wizard can
		// finish.
		for (final IWizardPage page : pages) {
			if (!page.isPageComplete()) return false;
		}
		return true;
	}

	@Override
	public void createPageControls(final Composite pageContainer) {
		this.pageContainer = pageContainer;
		for (final IWizardPage page : pages) {
			initPage(page);
		}
	}

	private void initPage(final IWizardPage page) {
		// Without a container yet the page is built later in createPageControls.
		if (pageContainer == null) return;
		page.createControl(pageContainer);
		// Fails fast when a page's createControl did not set its control.
		Assert.isNotNull(page.getControl());
		// Relayout so pages added while the dialog is open are sized.
		pageContainer.layout();
	}

	@Override
	public void dispose() {
		for (final IWizardPage page : pages) {
			page.dispose();
		}
		pages.clear();
		// The image is only destroyed if it was created, keeping the resource manager's reference
		// count balanced.
		if (defaultImage != null) {
			JFaceResources.getResources().destroyImage(defaultImageDescriptor);
			defaultImage = null;
		}
	}

	/**
	 * Returns the default page image. The same image is used for all
	 * pages belonging to this wizard. Subclasses may override.
	 */
	@Override
	public Image getDefaultPageImage() {
		if (defaultImage == null) {
			// Created lazily on first use and shared by all pages until dispose.
			defaultImage = JFaceResources.getResources().createImageWithDefault(
					defaultImageDescriptor);
		}
		return defaultImage;
	}

	/**
	 * Sets the descriptor of the default image for this wizard
	 * (that is, the image used for all wizard pages that don't supply their own image).
	 *
	 * @param imageDescriptor The Descriptor image to set
	 */
	public void setDefaultPageImageDescriptor(ImageDescriptor imageDescriptor) {
		// Changing the descriptor after the image is created leaves the old image in use, and
		// dispose would then destroy against the new descriptor.
		this.defaultImageDescriptor = imageDescriptor;
	}

	/**
	 * Returns the dialog settings set by <code>setDialogSettings</code>,
	 * or <code>null</code> if none.
	 */
	@Override
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	/**
	 * Sets the dialog settings for this wizard.
	 *
	 * @see #getDialogSettings
	 */
	public void setDialogSettings(IDialogSettings settings) {
		dialogSettings = settings;
	}

	public void setTitleBarColor(RGB color) {
		this.titleBarColor = color;
	}

	public RGB getTitleBarColor() {
		return titleBarColor;
	}

	public void setWindowTitle(String newTitle) {
		this.windowTitle = newTitle;
		if (container != null) container.updateWindowTitle();
	}

	/**
	 * The <code>Wizard</code> implementation of this <code>IWizard</code>
	 * method returns the wizard title. Subclasses may reimplement.
	 */
	@Override
	public String getWindowTitle() {
		return windowTitle;
	}

	@Override
	public boolean isHelpAvailable() {
		return isHelpAvailable;
	}

	/**
	 * Sets or clears the help availability state of this wizard.
	 *
	 * @param b <code>true</code> if help is available, and <code>false</code> otherwise
	 */
	public void setHelpAvailable(boolean b) {
		isHelpAvailable = b;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#needsPreviousAndNextButtons()
	 */
	@Override
	public boolean needsPreviousAndNextButtons() {
		// Navigation buttons appear whenever there is more than one page, even without the forced
		// flag.
		return needsPreviousAndNextButtons || pages.size() > 1;
	}

	/**
	 * Sets or clears the forced state of needing both previous and next buttons.
	 *
	 * @param b <code>true</code> if previous and next buttons needed, and <code>false</code> otherwise
	 */
	public void setForcePreviousAndNextButtons(boolean b) {
		needsPreviousAndNextButtons = b;
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		container = wizardContainer;

	}

	/**
	 * Returns the container for the wizard. The container is in charge of
	 * the hosting window or dialog. The container is not available until
	 * the wizard is added to a container, which is typically done by the wizard's
	 * <code>WizardDialog</code>.
	 *
	 * @return the wizard container, or <code>null</code> if none has been set yet
	 * @see IWizardContainer
	 */
	public IWizardContainer getContainer() {
		return container;
	}

	/**
	 * Sets the <code>needsProgressMonitor</code> flag to the given value.
	 *
	 * @see #needsProgressMonitor()
	 */
	public void setNeedsProgressMonitor(boolean b) {
		needsProgressMonitor = b;
	}

	@Override
	public boolean needsProgressMonitor() {
		return needsProgressMonitor;
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 * <p>
	 * The default implementation of this method returns <code>true</code>
	 * to allow the wizard to be canceled.
	 * </p>
	 */
	@Override
	public boolean performCancel() {
		return true;
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	abstract public boolean performFinish();

	/**
	 * Returns the shell for the wizard, or <code>null</code> if not
	 * yet known.  This is retrieved from the container since the container
	 * controls the dialog.
	 *
	 * @return The shell for the wizard; <code>null</code> if not yet known.
	 */
	public Shell getShell() {
		// Null before the wizard is placed in a container.
		return container == null ? null : container.getShell();
	}

}
