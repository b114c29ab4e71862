// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AutoCreate {
}
