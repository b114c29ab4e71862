// Stand-in for JBoss Seam 2, which no registry here serves: only what this project calls.
package org.jboss.seam.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.seam.core.Interpolator;

public class Logging {

	public static Log getLog(Class<?> clazz) {
		// Always uses java.util.logging, while Seam picks log4j when it is present, and builds a
		// new wrapper on each call.
		return new JdkLog(Logger.getLogger(clazz.getName()));
	}

	/**
	 * Writes the interpolated messages through java.util.logging.
	 */
	private static class JdkLog implements Log {

		private final Logger logger;

		JdkLog(Logger logger) {
			this.logger = logger;
		}

		private void log(Level level, Object object, Throwable t, Object... params) {
			// Interpolates the message even when the level is disabled, whereas Seam checks the
			// level before interpolating; the text that gets logged is the same.
			logger.log(level, Interpolator.instance().interpolate(String.valueOf(object), params), t);
		}

		public void debug(Object object, Object... params) {
			log(Level.FINE, object, null, params);
		}

		public void debug(Object object, Throwable t, Object... params) {
			log(Level.FINE, object, t, params);
		}

		public void error(Object object, Object... params) {
			log(Level.SEVERE, object, null, params);
		}

		public void error(Object object, Throwable t, Object... params) {
			log(Level.SEVERE, object, t, params);
		}

		public void fatal(Object object, Object... params) {
			log(Level.SEVERE, object, null, params);
		}

		public void fatal(Object object, Throwable t, Object... params) {
			log(Level.SEVERE, object, t, params);
		}

		public void info(Object object, Object... params) {
			log(Level.INFO, object, null, params);
		}

		public void info(Object object, Throwable t, Object... params) {
			log(Level.INFO, object, t, params);
		}

		public void trace(Object object, Object... params) {
			log(Level.FINER, object, null, params);
		}

		public void trace(Object object, Throwable t, Object... params) {
			log(Level.FINER, object, t, params);
		}

		public void warn(Object object, Object... params) {
			log(Level.WARNING, object, null, params);
		}

		public void warn(Object object, Throwable t, Object... params) {
			log(Level.WARNING, object, t, params);
		}

		public boolean isDebugEnabled() {
			return logger.isLoggable(Level.FINE);
		}

		public boolean isErrorEnabled() {
			return logger.isLoggable(Level.SEVERE);
		}

		public boolean isFatalEnabled() {
			return logger.isLoggable(Level.SEVERE);
		}

		public boolean isInfoEnabled() {
			return logger.isLoggable(Level.INFO);
		}

		public boolean isTraceEnabled() {
			return logger.isLoggable(Level.FINER);
		}

		public boolean isWarnEnabled() {
			return logger.isLoggable(Level.WARNING);
		}
	}
}
