// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.log;

public interface Log {

	void debug(Object object, Object... params);

	void debug(Object object, Throwable t, Object... params);

	void error(Object object, Object... params);

	void error(Object object, Throwable t, Object... params);

	void fatal(Object object, Object... params);

	void fatal(Object object, Throwable t, Object... params);

	void info(Object object, Object... params);

	void info(Object object, Throwable t, Object... params);

	void trace(Object object, Object... params);

	void trace(Object object, Throwable t, Object... params);

	void warn(Object object, Object... params);

	void warn(Object object, Throwable t, Object... params);

	boolean isDebugEnabled();

	boolean isErrorEnabled();

	boolean isFatalEnabled();

	boolean isInfoEnabled();

	boolean isTraceEnabled();

	boolean isWarnEnabled();
}
