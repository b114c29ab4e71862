// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.contexts;

public class Contexts {

	private static final Context APPLICATION_CONTEXT = new Context();

	/**
	 * Never null, unlike Seam.
	 */
	public static Context getApplicationContext() {
		return APPLICATION_CONTEXT;
	}
}
