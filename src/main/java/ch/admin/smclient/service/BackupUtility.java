/*
 * Backs up and restores one mandant's data. It covers the Message rows with their audit trails
 * through Java serialization, the directories named by BakupKeys and matching temp files as
 * numbered zips, and the ConfigKeys files inside a given zip. A full database dump can also run
 * through an external script. Collaborators come from the Seam component registry, and the
 * constructor resolves every path once, so backup and restore meet at the same backupDir. Zip
 * names pair backup and restore by index, so both depend on the BakupKeys order.
 */
package ch.admin.smclient.service;

import ch.admin.smclient.model.Audit;
import ch.admin.smclient.model.Message;
import ch.admin.smclient.util.ZipTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.jboss.seam.Component;
import org.jboss.seam.annotations.AutoCreate;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.log.Log;
import org.jboss.seam.log.Logging;

/**
 * Utility class to backup files 
 *
 *
 */
@Name("backupUtility")
@AutoCreate
public class BackupUtility {

	/**
	 * Name for backup of send-process
	 */
	public static final String SEND_PROCESS_NAME = "send-process"; 
	public static final String RECIVE_PROCESS_NAME = "receive"; 
	/**
	 * Folder prefix for configuration files inside the zip, expected again under the temp dir
	 * after extraction.
	 */
	public static final String CONFIG_DIR = "configuration_filesA";
	
	public static final String NAME_PREFIX_F = "smClient";
	public static final String NAME_PREFIX_CONF = NAME_PREFIX_F + "_conf";
	
	public static final String FILENAME_MESSAGES = "messages.db"; 
	public static final String FILE_BACKUP = "filesBackup"; 
	
	Log log;
	
	EntityManager entityManager;
	
	/**
	 * One directory per BakupKeys value in enum order; the position in this list is the number in
	 * the smClient zip name.
	 */
	private List<File> toBackups;
	
	/**
	 * backupLocation loaded from properties 
	 */
	private String backupDir;
	
	/**
	 * determine if the full database backup is enabled
	 */
	private boolean isbackupFullDBEnabled;
	
	PropertyRepository propertyRepository;
	
	/**
	 * batch to dump the database
	 */
	private String backupBatchLocation;

	/**
	 * Load properties from the repositories and initialize 
	 * @param sedexId
	 */
	public BackupUtility(String sedexId) {
		// init resolves propertyRepository and entityManager; the constructor itself uses only the
		// directory and file repositories, which are fetched with create set to true.
		init();
		log = Logging.getLog(getClass());
		DirectoryRepository directoryRepository = getDirectoryRepository();
		
		toBackups = new ArrayList<File>(BakupKeys.values().length);  
		for (BakupKeys key : BakupKeys.values())
		{	
			// If the lookup returned null, new File would throw NullPointerException and
			// construction would fail.
			toBackups.add(new File(directoryRepository
				.getFileRepositoryProperty(sedexId, key.getLocationKey())));
		}
		FileRepository fileRepository = getFileRepository();
		backupDir = fileRepository.getBackupDirectory(sedexId);
		isbackupFullDBEnabled = fileRepository.isbackupFullDBEnabled(sedexId);
		backupBatchLocation = fileRepository.getBackupBatchLocation(sedexId);
	}
	
	void init() {
		propertyRepository = (PropertyRepository) Component.getInstance("propertyRepository");
		entityManager = (EntityManager) Component.getInstance("entityManager");
	}
	
	FileRepository getFileRepository() {
		return (FileRepository)Component.getInstance("fileRepository",true);
	}
	
	DirectoryRepository getDirectoryRepository() {
		return (DirectoryRepository)Component.getInstance("directoryRepository",true);
	}
	
	/**
	 * backup tables to file, can be restored using restoreTables method
	 * @param sedexId
	 * @throws IOException
	 */
	public void backupTables(String sedexId) throws IOException {
		log.info("i-0410 | Saving messages to {0} for mandant {1}", backupDir, sedexId);
		// Only this mandant's messages are selected; audits travel inside each message's audit
		// trail rather than through a separate query.
		Query query = entityManager.createQuery("SELECT message FROM Message message WHERE message.mandant.id = :sedexId");
		query.setParameter("sedexId", sedexId);
		List<Message> messages = query.getResultList();
		for (Message msg : messages) {
			// The loop only logs, but it calls getAuditTrail().size() on every message before the
			// list is serialized.
			log.debug("Message {0} Audit {1}", msg.getId(), msg.getAuditTrail().size());
		}
		log.debug("Total {0}", messages.size());
		// Overwrites backupDir/messages.db, the path restoreTables reads back.
		serializeObject(backupDir + File.separator + FILENAME_MESSAGES, messages);
		// The dump runs only after the serialized file was written, and its failure surfaces as
		// IOException from this method.
		if (isbackupFullDBEnabled) {
			log.debug("Full DB backup is enabled");
			backupDB(sedexId);
		}
	}
	

	public void backupFiles(String sedexId) throws IOException {
		log.debug("Start backup smclient directories");
		log.debug("location not set, read from properties {0}", backupDir);
		
		try {	
			int i = 0;
			for (File toBackup : toBackups) {
				List<File> filesToAdd = new ArrayList<File>();
				log.debug("Adding {0} for backup task", toBackup);
				// adding all files in the toBackup folder
				filesToAdd.addAll(FileUtils.listFiles(toBackup, null, true));
				// The directory at index i goes to smClient<i>.zip, so the first BakupKeys
				// directory goes to smClient0.zip; its absolute path plus a separator is passed as
				// the base for entry names.
				File backup = new File(backupDir + File.separator + NAME_PREFIX_F + i + ".zip");
				log.debug("Save in {0}", backup);
				ZipTool.createZipFile(backup, filesToAdd, toBackup.getAbsolutePath() + File.separator);
				i++;
			}
			
			// backup send-process and receive under tmp
			File tmpDir = new File(System.getProperty("java.io.tmpdir"));
			// Matches file names starting with send-process or receive; TrueFileFilter makes
			// listFiles descend into every subdirectory of the temp dir.
			WildcardFileFilter filter = new WildcardFileFilter(new String[] {SEND_PROCESS_NAME + "*",RECIVE_PROCESS_NAME + "*"});
			// After the loop, i equals the number of BakupKeys, so with two keys this is
			// smClient2.zip; restoreFiles looks for the same index.
			File backup = new File(backupDir + File.separator + NAME_PREFIX_F +i + ".zip");
			log.debug("Save in {0}", backup);
			List<File> filesToAdd = new ArrayList<File>();
			filesToAdd.addAll(FileUtils.listFiles(tmpDir, filter, TrueFileFilter.INSTANCE));
			// No zip is written when nothing matches, which is why restoreFiles checks that this
			// file exists.
			if (filesToAdd.size() > 0) {
				ZipTool.createZipFile(backup, filesToAdd, tmpDir.getAbsoluteFile() + File.separator);
			}

			log.info("i-0411 | backup smclient files done");
				
		} catch(Exception ex) {
			log.error("e-0410 | Can't backup files", ex);
			// Any failure is logged, then rethrown wrapped so callers see a single IOException
			// type; zips written before the failure remain on disk.
			throw new IOException(ex);
		}
	}
	

	public boolean restoreTables(String sedexId) throws IOException {
		try {	
			// return flag
			boolean successfull = true;
	
			log.debug("location not set, read from properties {0}", backupDir);
			log.debug("Restore messages from {0} for mandant {1}", backupDir, sedexId);
			// The file is read before any deletion, so a missing or unreadable messages.db returns
			// false without touching the tables.
			List<Message> messages = (List<Message>)readSerializedObject(backupDir + File.separator + FILENAME_MESSAGES);
			
			Query query = entityManager.createQuery("SELECT COUNT(*) FROM Message message WHERE message.mandant.id = :sedexId");
			query.setParameter("sedexId", sedexId);
			
			// JPQL COUNT yields a Long, hence the cast; the deletes run only when rows for this
			// mandant exist.
			if (((Long)query.getSingleResult()) != 0) {
				// audits first: each refers to its message
				Query queryTruncate = entityManager.createQuery("DELETE FROM Audit a WHERE a.mandant.id = :sedexId");
				queryTruncate.setParameter("sedexId", sedexId);
				queryTruncate.executeUpdate();
				
				queryTruncate = entityManager.createQuery("DELETE FROM Message m WHERE m.mandant.id = :sedexId");
				queryTruncate.setParameter("sedexId", sedexId);
				queryTruncate.executeUpdate();
				log.warn("w-0410 | Some records already exist in the tables, were cleaned before restore");
			}
	
			for (Message msg : messages) {
				try {
					// Clearing the id lets persist create a new row with a fresh id; each audit is
					// cleared the same way below.
					msg.setId(null);
					log.debug("Message {0} Audit {1}", msg.getId(), msg.getAuditTrail().size());
					// need to create id's
					entityManager.persist(msg);
					for (Audit audit : msg.getAuditTrail()) {
						// need to create id's
						audit.setId(null);
						log.debug("saving audit info {0}", audit);
						entityManager.persist(audit);
					}				
				} catch(Exception ex) {
					log.error("e-0412 | Unable to restore TABLES from files {0} in DB", ex);
					// A failed message marks the result false, but the loop continues with the
					// rest, so a partial restore is possible.
					successfull = false;
				}
			}
			log.info("i-0413 | Restored messages from {0}", backupDir);
			return successfull;				
		} catch(Exception ex) {
			log.error("e-0413 | Can't restore tables from backup because: {0} ", ex, ex.getMessage());
			// Errors are reported only through the return value; this method does not rethrow
			// despite its throws clause.
			return false;
		}
	}
	

	public boolean restoreFiles(String sedexId) throws IOException {
		try {
			// return flag
			boolean successfull = true;
			
			String zipLocation = backupDir;
			log.debug("location not set, read from properties {0}", zipLocation);
	
			int i = 0;
			// The zip index follows toBackups order exactly as in backupFiles, so smClient0.zip
			// unpacks into the first configured directory.
			for (File destination : toBackups) {
				try {
					File backup = new File(zipLocation + File.separator + NAME_PREFIX_F + i + ".zip");
					log.debug("restoring {0} to {1}", backup, destination);
					if (!destination.exists()) {
						log.debug("Target directory {0} not exist, creating", destination.getAbsolutePath());
						destination.mkdirs();
					}
					log.debug("Unpack {0} into {1}", backup, destination);
					ZipTool.extractZip(backup, destination);
				} catch(Exception ex) {
					// A missing or broken zip for one directory only marks the result false; later
					// directories are still restored.
					log.error("e-0414 | Can't restore files from backup", ex);
					successfull = false;
				}
				i++;
			}
			File backup = new File(zipLocation + File.separator + NAME_PREFIX_F + i + ".zip");
			// The temp-file zip is optional because backupFiles writes it only when matching files
			// existed.
			if (backup.exists()) {
				File tmpDir = new File(System.getProperty("java.io.tmpdir"));
				log.debug("Unpack {0} into {1}", backup, tmpDir);
				ZipTool.extractZip(backup, tmpDir);
			}
			
			log.info("i-0414 | Restored files from backup");
			return successfull;				
		} catch(Exception ex) {
			log.error("e-0411 | Can't restore files from backup because: {0} ", ex, ex.getMessage());
			return false;
		}
	}
	
	public void backupConf(String sedexId, File zipBackup) throws IOException {
		log.debug("Adding configuration files in {0} for mandant {1}", zipBackup, sedexId);
		List<File> configFiles = new ArrayList<File>();
		for (ConfigKeys key : ConfigKeys.values())
		{	
			// Each key's property value for this mandant is taken as a file path, and that file is
			// zipped under CONFIG_DIR.
			File configFile = new File(propertyRepository.findByName(sedexId, key.getValue()).getValue());
			log.debug("Add config file {0} to {1}", configFile, zipBackup);
			configFiles.add(configFile);
		}
		if (configFiles.size() > 0) {
			File[] toAdd = new File[configFiles.size()];
			configFiles.toArray(toAdd);
			ZipTool.addFilesToZip(zipBackup, CONFIG_DIR + File.separator, false, toAdd);
		}
	}
	
	public void restoreConfig(String sedexId, File zipBackup) throws IOException {
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		// The whole zip is extracted into the temp dir, then each config file is taken from
		// CONFIG_DIR by its file name alone.
		ZipTool.extractZip(zipBackup, tempDir);
		
		for (ConfigKeys key : ConfigKeys.values())
		{	
			File configFile = new File(propertyRepository.findByName(sedexId, key.getValue()).getValue());
			String name = tempDir + File.separator + CONFIG_DIR + File.separator + configFile.getName();
			log.debug("Found config file {0}", name);
			if (configFile.exists()) {
				log.debug("File {0} already exist, overwriting", configFile);
				// The existing file is removed first because FileUtils.moveFile does not overwrite
				// a target; if the extracted file is absent, moveFile throws and later keys are
				// not restored.
				FileUtils.deleteQuietly(configFile);
			}
			FileUtils.moveFile(new File(name), configFile);
		}		
	}
	
	public void backupDB(String sedexId) throws IOException {
		try {
			String[] batch = null;
			// On Windows the script runs through cmd /C, elsewhere through /bin/sh; both pass the
			// single argument backup.
			if(System.getProperty("os.name").indexOf("Windows") != -1) {
				// call the dump bat file
				batch = new String[] {"cmd", "/C", backupBatchLocation, "backup"};
			} else {
				batch = new String[] {"/bin/sh", backupBatchLocation, "backup"};
			}
			log.debug("Backup database using {0}", Arrays.asList(batch));
			// inheritIO sends the script's output to this JVM's streams, and waitFor blocks until
			// the dump finishes.
			Process run = new ProcessBuilder(batch).inheritIO().start();
			run.waitFor();
			log.info("i-415 | Database dump finished {0}", run.exitValue());
			if (run.exitValue() != 0) {
				// This IOException is caught just below and wrapped again, so callers get it as
				// the cause of another IOException.
				throw new IOException("exit value " + run.exitValue());
			}
		} catch(Exception ex) {
			log.error("e-0415 | Unable to dump database {0}", ex);
			throw new IOException(ex);
		}
	}	

	
	public Object readSerializedObject(String fileName) throws IOException {
		FileInputStream fInp = null;
		ObjectInputStream oInp = null;
		Object result = null;
		try {
			fInp = new FileInputStream(fileName);
			oInp = new ObjectInputStream(fInp);
			// Returns the single object the file holds; the caller casts it to the expected type.
			result = oInp.readObject();
		} catch (ClassNotFoundException ex) {
			// A class missing from the classpath is reported as IOException, so callers handle one
			// exception type.
			throw new IOException(ex);
		} finally {
			IOUtils.closeQuietly(oInp);
			IOUtils.closeQuietly(fInp);
		}
		return result;
	}

	public void serializeObject(String filename, Object obj) throws IOException {
		ObjectOutputStream oOut = null;
		try {
			// Creates or truncates the file; the buffered stream is flushed when it is closed in
			// finally.
			oOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
			oOut.writeObject(obj);
		} finally {
			IOUtils.closeQuietly(oOut);
		}
	}
	
	/**
	 * Property names looked up per mandant to locate configuration files; enum order fixes the
	 * order in which they are zipped and restored.
	 */
	public static enum ConfigKeys {

		CONFIG("config.location"),
		HADNLER("message-handler.location"),
		RULES("rules.location"),
		REPO("repository.location"),
		FORM("formservice.location");

		private final String key;

		private ConfigKeys(String key) {
			this.key = key;
		}

		public String getValue() {
			return this.key;
		}
	}
	
	/**
	 * Property names of the directories to back up; enum order sets the numeric suffix of each
	 * backup zip, so reordering or inserting a value breaks restoring older backups.
	 */
	public static enum BakupKeys {

		SM_CLIENT_BASE_DIR("base.dir.smclient.interface"),
		ABLAGE_BASE_DIR("ablage.base.dir");

		private final String key;

		private BakupKeys(String key) {
			this.key = key;
		}

		public String getLocationKey() {
			return this.key;
		}
	}	
	
}
