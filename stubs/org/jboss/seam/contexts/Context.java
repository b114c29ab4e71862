// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.contexts;

import java.util.Map;
import java.util.HashMap;

/**
 * Seam's Context is an interface.
 */
public class Context {

	private final Map<String, Object> components = new HashMap<String, Object>();

	public Object get(String name) {
		return components.get(name);
	}

	public void set(String name, Object value) {
		components.put(name, value);
	}
}
