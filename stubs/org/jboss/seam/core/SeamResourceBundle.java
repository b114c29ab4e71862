// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.core;

import java.util.ResourceBundle;

public class SeamResourceBundle {

	/**
	 * The application's "messages" bundle.
	 */
	public static ResourceBundle getBundle() {
		// Default locale, single bundle only.
		return ResourceBundle.getBundle("messages");
	}
}
