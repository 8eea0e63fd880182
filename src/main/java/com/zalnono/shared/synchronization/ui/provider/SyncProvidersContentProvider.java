package com.zalnono.shared.synchronization.ui.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Lists the elements of the input collection of sync adapters.
 */
public class SyncProvidersContentProvider extends ArrayContentProvider {
}
