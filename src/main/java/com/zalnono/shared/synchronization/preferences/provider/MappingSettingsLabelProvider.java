package com.zalnono.shared.synchronization.preferences.provider;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a saved configuration by its key.
 */
public class MappingSettingsLabelProvider extends LabelProvider {
}
