// Stand-in for the maker's UI utility bundle: images read from a bundle's files.
package com.zalnono.shared.ui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

public final class ImageBuilder {

	private ImageBuilder() {
	}

	/** The image of the file at path in the bundle; the missing image when there is none. */
	public static Image newImage(String bundleId, String path) {
		return getImageDescriptor(bundleId, path).createImage();
	}

	public static ImageDescriptor getImageDescriptor(String bundleId, String path) {
		return ResourceLocator.imageDescriptorFromBundle(bundleId, path)
				.orElse(ImageDescriptor.getMissingImageDescriptor());
	}
}
