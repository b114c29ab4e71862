/*
 * Log implementation that sends every level to System.out through the Seam Interpolator, plus the
 * stack trace of any throwable given. One flag switches all levels on or off together; the
 * no-argument constructor turns it on.
 */
package ch.admin.smclient.service;

import org.jboss.seam.core.Interpolator;
import org.jboss.seam.log.Log;

/**
 * Simple Log implementation that prints the interpolated message to the console
 * and the stack trace of a passed throwable, as long as console logging is enabled.
 */

public class SeamLog implements Log {

    /**
     * Read on each call, so changing it takes effect at once for every level.
     */
    private boolean logToConsole;
	
	public SeamLog() {
		this(true);
	}
	
	public SeamLog(boolean logToConsole) {
		this.logToConsole = logToConsole;
	}
	
	/**
	 * All twelve level methods delegate here. The message is cast to String, so any other type
	 * throws a ClassCastException even when logging is on.
	 */
	protected void log(Object object, Throwable t, Object... params) {
		if (logToConsole) {
			System.out.println(Interpolator.instance().interpolate((String) object, params));
			// Throwable.printStackTrace writes to standard error, so the trace and the message end
			// up on different streams.
			printStackTrace(t);
		}
	}
	
	/**
	 * A null throwable, as the level methods without a throwable pass, prints nothing.
	 */
	private void printStackTrace(Throwable t) {
		if (null != t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void debug(Object object, Object... params) {
		log(object, null, params);
	}

	@Override
	public void debug(Object object, Throwable t, Object... params) {
		log(object, t, params);
	}

	@Override
	public void error(Object object, Object... params) {
		log(object, null, params);
	}

	@Override
	public void error(Object object, Throwable t, Object... params) {
		log(object, t, params);
	}

	@Override
	public void fatal(Object object, Object... params) {
		log(object, null, params);
	}

	@Override
	public void fatal(Object object, Throwable t, Object... params) {
		log(object, t, params);
	}

	@Override
	public void info(Object object, Object... params) {
		log(object, null, params);
	}

	@Override
	public void info(Object object, Throwable t, Object... params) {
		log(object, t, params);
	}

	@Override
	public void trace(Object object, Object... params) {
		log(object, null, params);
	}

	@Override
	public void trace(Object object, Throwable t, Object... params) {
		log(object, t, params);
	}

	@Override
	public void warn(Object object, Object... params) {
		log(object, null, params);
	}

	@Override
	public void warn(Object object, Throwable t, Object... params) {
		log(object, t, params);
	}

	/**
	 * Every isXxxEnabled method returns the same flag, so no single level can be switched on or
	 * off apart from the others.
	 */
	@Override
	public boolean isDebugEnabled() {
		return logToConsole;
	}

	@Override
	public boolean isErrorEnabled() {
		return logToConsole;
	}

	@Override
	public boolean isFatalEnabled() {
		return logToConsole;
	}

	@Override
	public boolean isInfoEnabled() {
		return logToConsole;
	}

	@Override
	public boolean isTraceEnabled() {
		return logToConsole;
	}

	@Override
	public boolean isWarnEnabled() {
		return logToConsole;
	}

	/**
	 * Gives public read access to the same flag that the protected getter and the enabled checks
	 * return.
	 */
	public boolean isPrintMessage() {
		return logToConsole;
	}

	protected boolean isLogToConsole() {
		return logToConsole;
	}

	/**
	 * Protected, so only subclasses and classes in this package can switch output on or off after
	 * construction.
	 */
	protected void setLogToConsole(boolean logToConsole) {
		this.logToConsole = logToConsole;
	}

}
