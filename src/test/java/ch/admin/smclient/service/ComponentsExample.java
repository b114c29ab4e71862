/*
 * Runs a round trip with a properties file that names a mandant's configuration. main stores the
 * example data through start and writes a temporary file. It backs up the tables, folders and
 * configuration, deletes the temporary file, then restores each part and prints the counts and
 * outcomes. start also serves BackupUtilityTest; it wires the components by setting their fields
 * directly, since no container injects them, and registers them where Component.getInstance and
 * Contexts look them up.
 */
package ch.admin.smclient.service;

import ch.admin.smclient.model.Audit;
import ch.admin.smclient.model.Mandant;
import ch.admin.smclient.model.Message;
import ch.admin.smclient.model.ProcessMapping;
import ch.admin.smclient.model.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.apache.commons.io.FileUtils;
import org.jboss.seam.contexts.Context;
import org.jboss.seam.contexts.Contexts;
import org.jboss.seam.log.Logging;

/**
 * Does the Seam container's part: opens the persistence unit, stores a mandant with the properties
 * of the file given as argument, hands the components in and runs the backups and restores.
 */
public class ComponentsExample {

	static final String SEDEX_ID = "1-123-1";

	public static void main(String[] args) throws IOException {
		Properties properties = new Properties();
		// args[0] is a properties file whose keys become the mandant's stored properties, built
		// the same way BackupUtilityTest builds them.
		InputStream in = new FileInputStream(args[0]);
		properties.load(in);
		in.close();
		EntityManager entityManager = start(SEDEX_ID, properties);
		// Named with SEND_PROCESS_NAME so that backupFiles takes it along and the final printout
		// shows whether restoreFiles brings it back.
		File tmpFile = new File(System.getProperty("java.io.tmpdir"), BackupUtility.SEND_PROCESS_NAME + "-example.txt");
		FileUtils.writeStringToFile(tmpFile, "example", "UTF-8");

		File backupDir = new File(((FileRepository) Contexts.getApplicationContext().get("fileRepository")).getBackupDirectory(SEDEX_ID));
		backupDir.mkdirs();
		BackupUtility backupUtility = new BackupUtility(SEDEX_ID);
		backupUtility.backupTables(SEDEX_ID);
		backupUtility.backupFiles(SEDEX_ID);
		File confZip = new File(backupDir, BackupUtility.NAME_PREFIX_CONF + ".zip");
		backupUtility.backupConf(SEDEX_ID, confZip);
		for (File file : backupDir.listFiles()) {
			System.out.println("backup " + file + " " + file.length() + " bytes");
		}
		// Deleted so that its reappearance shows that the restore worked.
		tmpFile.delete();

		// restoreTables runs inside a transaction that the caller opens and commits, as in the
		// tests.
		entityManager.getTransaction().begin();
		System.out.println("restoreTables " + backupUtility.restoreTables(SEDEX_ID));
		entityManager.getTransaction().commit();
		System.out.println(count(entityManager, "Message") + " messages, " + count(entityManager, "Audit") + " audits");
		System.out.println("restoreFiles " + backupUtility.restoreFiles(SEDEX_ID) + ", " + tmpFile + " back: " + tmpFile.exists());
		backupUtility.restoreConfig(SEDEX_ID, confZip);
		System.out.println("restoreConfig put back " + properties.values());
		tmpFile.delete();
	}

	/**
	 * Stores the mandant with its properties, a message with its audit trail and a process mapping,
	 * and puts the components in the application context with their fields set.
	 */
	static EntityManager start(String sedexId, Properties properties) {
		EntityManager entityManager = Persistence.createEntityManagerFactory("smclient").createEntityManager();
		Context application = Contexts.getApplicationContext();
		application.set("entityManager", entityManager);
		PropertyRepository propertyRepository = new PropertyRepository();
		propertyRepository.entityManager = entityManager;
		// Must be registered before the DirectoryRepository below, whose constructor fetches it by
		// this name through Component.getInstance.
		application.set("propertyRepository", propertyRepository);
		DirectoryRepository directoryRepository = new DirectoryRepository(false);
		// @Logger is not processed here, so the log is set by hand.
		directoryRepository.log = Logging.getLog(DirectoryRepository.class);
		application.set("directoryRepository", directoryRepository);
		FileRepository fileRepository = new FileRepository();
		fileRepository.directoryRepository = directoryRepository;
		application.set("fileRepository", fileRepository);
		// Only used to save the mapping and never put in the context.
		ProcessMappingRepository processMappingRepository = new ProcessMappingRepository();
		processMappingRepository.entityManager = entityManager;

		entityManager.getTransaction().begin();
		Mandant mandant = new Mandant();
		mandant.setId(sedexId);
		entityManager.persist(mandant);
		for (String name : properties.stringPropertyNames()) {
			Property property = new Property();
			property.setMandant(mandant);
			property.setName(name);
			property.setValue(properties.getProperty(name));
			entityManager.persist(property);
		}
		Message message = new Message();
		message.setMandant(mandant);
		// Persisted before the mapping so that its generated id can be copied into messageId.
		entityManager.persist(message);
		Audit audit = new Audit();
		audit.setMandant(mandant);
		audit.setMessage(message);
		entityManager.persist(audit);
		ProcessMapping mapping = new ProcessMapping();
		mapping.setMandant(mandant);
		mapping.setProcessId(1L);
		mapping.setMessageId(String.valueOf(message.getId()));
		mapping.setMessageDate(new Date());
		processMappingRepository.save(mapping);
		entityManager.getTransaction().commit();
		// the backups read the messages with their audit trails from the database
		entityManager.clear();
		return entityManager;
	}

	static long count(EntityManager entityManager, String entity) {
		// COUNT yields a Long; entity is joined into the query text, so it must be an entity name.
		return (Long) entityManager.createQuery("SELECT COUNT(e) FROM " + entity + " e").getSingleResult();
	}
}
