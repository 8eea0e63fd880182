/*
 * Label provider for viewers listing sync adapters: an adapter shows its own name and icon, while
 * any other element falls back to the default text and gets no image.
 */
package com.zalnono.shared.synchronization.ui.provider;

import com.zalnono.shared.synchronization.model.SyncAdapter;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a sync adapter by its name and icon.
 */
public class SyncProviderLabelProvider extends LabelProvider {

	@Override
	public String getText(final Object element) {
		return element instanceof SyncAdapter ? ((SyncAdapter) element).getName() : super.getText(element);
	}

	@Override
	public Image getImage(final Object element) {
		return element instanceof SyncAdapter ? ((SyncAdapter) element).getIcon() : null;
	}
}
