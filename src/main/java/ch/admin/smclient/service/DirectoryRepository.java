/*
 * Resolves per-mandant settings in two steps: the mandant's stored properties give the path of a
 * properties file, which is read from disk on every call with no caching. The repository file
 * supplies plain values and the stylesheet folder. The message handler file maps a message version
 * to a stylesheet file name.
 */
package ch.admin.smclient.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.jboss.seam.Component;
import org.jboss.seam.annotations.AutoCreate;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.log.Log;

/**
 * Finds the mandant's folders and files through the properties files that its configuration
 * names.
 */
@Name("directoryRepository")
@AutoCreate
public class DirectoryRepository {

	/**
	 * These keys are looked up in the mandant's stored properties, and each value is the path of a
	 * properties file.
	 */
	private static final String REPOSITORY_LOCATION = "repository.location";
	private static final String MESSAGE_HANDLER_LOCATION = "message-handler.location";
	/**
	 * Read from the repository file, not from the stored properties.
	 */
	private static final String FOP_XSLT_DIR = "fop.xslt.dir";

	@Logger
	Log log;

	/**
	 * Stays null in standalone use until it is set from outside, and loadProperties needs it.
	 */
	PropertyRepository propertyRepository;

	/**
	 * Standalone (the zip2pdf program) the propertyRepository is set by hand, otherwise it is the
	 * Seam component.
	 */
	public DirectoryRepository(boolean standalone) {
		if (!standalone) {
			propertyRepository = (PropertyRepository) Component.getInstance("propertyRepository");
		}
	}

	public String getFileRepositoryProperty(String sedexId, String key) {
		return loadProperties(sedexId, REPOSITORY_LOCATION).getProperty(key);
	}

	/**
	 * The stylesheet that the message handler configuration names for the message version, in the
	 * locale's folder under fop.xslt.dir.
	 */
	public File getFopXslt(String sedexId, String version, String locale) {
		String xslt = loadProperties(sedexId, MESSAGE_HANDLER_LOCATION).getProperty(version);
		// Example: fop.xslt.dir=/xslt, locale de and a version mapped to letter.xsl give
		// /xslt/de/letter.xsl.
		File location = new File(new File(getFileRepositoryProperty(sedexId, FOP_XSLT_DIR), locale), xslt);
		log.debug("getFopXslt(): stylesheet {0}", location);
		return location;
	}

	private Properties loadProperties(String sedexId, String locationKey) {
		String location = propertyRepository.findByMandant(sedexId).getProperty(locationKey);
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(location);
			properties.load(in);
		} catch (IOException e) {
			// Wrapped as an unchecked exception so that callers declare no IOException.
			throw new UncheckedIOException("could not read " + location, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return properties;
	}
}
