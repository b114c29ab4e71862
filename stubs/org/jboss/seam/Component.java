// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam;

import org.jboss.seam.contexts.Contexts;

/**
 * Answers the component that the application context holds under the name; the caller that plays
 * the container puts every component there.
 */
public class Component {

	public static Object getInstance(String name) {
		return Contexts.getApplicationContext().get(name);
	}

	/**
	 * Ignores create, which in Seam instantiates missing components.
	 */
	public static Object getInstance(String name, boolean create) {
		return getInstance(name);
	}
}
