// Stand-in for the maker's logging bundle: writes to the platform log (System.err outside OSGi).
package com.zalnono.shared.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class Logger {

	private static final String ID = "com.zalnono.shared"; //$NON-NLS-1$

	private Logger() {
	}

	public static void error(String message) {
		log(new Status(IStatus.ERROR, ID, message));
	}

	public static void error(Throwable t) {
		log(new Status(IStatus.ERROR, ID, String.valueOf(t.getMessage()), t));
	}

	public static void debug(String message) {
		log(new Status(IStatus.INFO, ID, message));
	}

	private static void log(IStatus status) {
		Bundle bundle = FrameworkUtil.getBundle(Logger.class);
		if (bundle != null) {
			Platform.getLog(bundle).log(status);
			return;
		}
		System.err.println(status);
		if (status.getException() != null) {
			status.getException().printStackTrace();
		}
	}
}
