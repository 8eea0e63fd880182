/*
 * Builds a registry of synchronization adapters once, when the singleton is created, from the
 * contributions to one extension point, keyed by each contribution's name. A contribution needs a
 * name, a loadable icon, and element and page provider classes that can be created and have the
 * right interfaces. One lacking any of these is logged and skipped. Lookups go by name, and the
 * read-only collection lists adapters in name order.
 */
package com.zalnono.shared.synchronization.model;

import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.ui.wizard.ISyncPageProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SyncAdapterMgr {

	public static final SyncAdapterMgr INSTANCE = new SyncAdapterMgr();

	private static final String CONFIGURATION_ID = "com.zalnono.shared.synchronization.syncprovider";

	private static final String ATTRIBUTE_NAME = "name";

	private static final String ATTRIBUTE_ELEMENTPROVIDER = "elementprovider";
	private static final String ATTRIBUTE_PAGEPROVIDER = "pageprovider";

	private static final String ATTRIBUTE_ICON = "icon";

	/**
	 * A sorted map, so the collection view below iterates adapters alphabetically by name.
	 */
	private final Map<String, SyncAdapter> extPoints = new TreeMap<String, SyncAdapter>();

	/**
	 * A live unmodifiable view of the map's values. It reflects changes to the map, but callers
	 * cannot change the map through it.
	 */
	private final Collection<SyncAdapter> extPointsRO = Collections.unmodifiableCollection(extPoints.values());

	private SyncAdapterMgr() {
		init();
	}

	public Collection<SyncAdapter> getSyncAdapters() {
		return extPointsRO;
	}

	/**
	 * Returns null for an unknown id; ids are the adapter names.
	 */
	public SyncAdapter getSyncAdapter(String id) {
		return extPoints.get(id);
	}

	private void init() {
		extPoints.clear();
		final IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(CONFIGURATION_ID);
		String name;
		Image icon;
		for (final IConfigurationElement element : config) {
			name = getName(element);
			if (name == null) {
				Logger.error("Missing Name for Synchronization Adapter " + element.getName());
				continue;
			}
			// The icon is created before the providers are checked, so each later skip has to
			// dispose it to release the SWT image.
			icon = getImageIcon(element);
			if (icon == null) {
				Logger.error("Missing Icon for Synchronization Adapter " + name);
				continue;
			}
			final ISyncContentAdapter elementProvider = getNewElementProvider(element);
			if (elementProvider == null) {
				Logger.error("Missing Element Provider for Synchronization Adapter " + name);
				icon.dispose();
				continue;
			}

			final ISyncPageProvider pageProvider = getNewPageProvider(element);
			if (pageProvider == null) {
				Logger.error("Missing Page Provider for Synchronization Adapter " + name);
				icon.dispose();
				continue;
			}

			// A second contribution with the same name replaces the first, whose icon is then
			// disposed because the map no longer holds it.
			final SyncAdapter replaced = extPoints.put(name, new SyncAdapter(name, icon, elementProvider, pageProvider));
			if (replaced != null) {
				replaced.getIcon().dispose();
			}
		}
	}

	private String getName(final IConfigurationElement element) {
		return element.getAttribute(ATTRIBUTE_NAME);
	}

	private ISyncContentAdapter getNewElementProvider(final IConfigurationElement element) {
		final Object objElementProvider;
		try {
			// Instantiates the class named by this attribute. A failure is swallowed and reported
			// as null, which init logs as a missing provider.
			objElementProvider = element.createExecutableExtension(ATTRIBUTE_ELEMENTPROVIDER);
		}
		catch (CoreException e) {
			return null;
		}

		// An object of the wrong type counts as missing.
		if (!(objElementProvider instanceof ISyncContentAdapter)) {
			return null;
		}
		return (ISyncContentAdapter) objElementProvider;
	}

	private ISyncPageProvider getNewPageProvider(final IConfigurationElement element) {
		final Object objPageProvider;
		try {
			objPageProvider = element.createExecutableExtension(ATTRIBUTE_PAGEPROVIDER);
		}
		catch (CoreException e) {
			return null;
		}

		if (!(objPageProvider instanceof ISyncPageProvider)) {
			return null;
		}
		return (ISyncPageProvider) objPageProvider;
	}

	private Image getImageIcon(final IConfigurationElement element) {
		final String namespaceId = element.getNamespaceIdentifier();
		final String iconPath = element.getAttribute(ATTRIBUTE_ICON);
		if (iconPath == null) {
			return null;
		}
		// Resolves the path inside the bundle that made the contribution, not inside this plug-in.
		final ImageDescriptor iconDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(namespaceId, iconPath);

		if (iconDescriptor == null) {
			return null;
		}
		// Creates a new SWT Image for each adapter; it lives as long as this singleton, unless its
		// contribution is skipped or replaced.
		return iconDescriptor.createImage();
	}
}
