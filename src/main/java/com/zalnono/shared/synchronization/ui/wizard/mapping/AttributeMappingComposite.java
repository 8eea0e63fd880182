/*
 * Empty SWT composite with no style bits, constructible only from its own package.
 */
package com.zalnono.shared.synchronization.ui.wizard.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class AttributeMappingComposite extends Composite {

	AttributeMappingComposite(Composite parent) {
		super(parent, SWT.NONE);
	}

}
