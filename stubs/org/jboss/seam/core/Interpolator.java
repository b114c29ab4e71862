// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.core;

public class Interpolator {

	private static final Interpolator INSTANCE = new Interpolator();

	public static Interpolator instance() {
		return INSTANCE;
	}

	/**
	 * Replaces {0}, {1}... by the params; apostrophes and other text stay as they are.
	 */
	public String interpolate(String string, Object... params) {
		// No #{...} EL evaluation, which Seam performs.
		for (int i = 0; i < params.length; i++) {
			string = string.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return string;
	}
}
