// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam;

public enum ScopeType {
	/**
	 * Seam also defines other scopes.
	 */
	APPLICATION
}
