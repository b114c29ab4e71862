// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jboss.seam.ScopeType;

@Retention(RetentionPolicy.RUNTIME)
public @interface Scope {
	ScopeType value();
}
