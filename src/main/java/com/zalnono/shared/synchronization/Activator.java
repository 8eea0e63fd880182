package com.zalnono.shared.synchronization;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zalnono.shared.synchronization"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// The bundle context is stored before the instance so getContext() is valid by the time
		// getDefault() returns this plug-in.
		Activator.context = bundleContext;
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Only the context is cleared on stop; getDefault() keeps returning the last instance, so
		// callers cannot use it to tell whether the plug-in is running.
		Activator.context = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Resolves the path inside this bundle only; images in other bundles need their own
		// plug-in ID.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
