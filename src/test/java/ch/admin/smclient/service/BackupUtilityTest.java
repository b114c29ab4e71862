/*
 * Builds a mandant whose folders, configuration files and backup script live in a temporary
 * folder. It then checks that BackupUtility's table, folder and configuration backups restore what
 * they saved, and that a failed table restore leaves the rows alone. start registers the
 * components through ComponentsExample, which also stores one message with one audit; stop puts
 * java.io.tmpdir back and closes the persistence unit.
 */
package ch.admin.smclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.admin.smclient.model.Message;
import ch.admin.smclient.util.ZipTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.persistence.EntityManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the backups and restores with the components joined as ComponentsExample does, the folders
 * and java.io.tmpdir under a test folder.
 */
public class BackupUtilityTest {

	private static final String SEDEX_ID = ComponentsExample.SEDEX_ID;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String javaTmpDir;
	private File backupDir;
	private File interfaceDir;
	private File ablageDir;
	private File tmpDir;
	private File configDir;
	private EntityManager entityManager;
	private BackupUtility backupUtility;

	@Before
	public void start() throws IOException {
		backupDir = folder.newFolder("backup");
		interfaceDir = folder.newFolder("interface");
		write(new File(interfaceDir, "inbox/message.xml"), "message");
		ablageDir = folder.newFolder("ablage");
		write(new File(ablageDir, "filed.xml"), "filed");
		tmpDir = folder.newFolder("tmp");
		// Temporary files are backed up from java.io.tmpdir, so it is pointed into the test
		// folder; the old value is kept for stop.
		javaTmpDir = System.setProperty("java.io.tmpdir", tmpDir.getPath());
		File script = new File(folder.getRoot(), "dump.sh");
		// The script writes its first argument to dumped, which the full-database test reads.
		write(script, "echo \"$1\" > " + new File(folder.getRoot(), "dumped").getPath());

		// each configuration file is named by its key, the repository properties are written over theirs
		configDir = folder.newFolder("conf");
		Properties mandant = new Properties();
		// Each configuration file holds its own key as text, so a restore can be checked by
		// content.
		for (BackupUtility.ConfigKeys key : BackupUtility.ConfigKeys.values()) {
			File file = new File(configDir, key.getValue());
			write(file, key.getValue());
			mandant.setProperty(key.getValue(), file.getPath());
		}
		Properties repository = new Properties();
		repository.setProperty("base.dir.smclient.interface", interfaceDir.getPath());
		repository.setProperty("ablage.base.dir", ablageDir.getPath());
		repository.setProperty("backup.dir", backupDir.getPath());
		repository.setProperty("backup.fulldb.enabled", "true");
		repository.setProperty("backup.batch.location", script.getPath());
		FileOutputStream out = new FileOutputStream(new File(configDir, "repository.location"));
		repository.store(out, null);
		out.close();

		entityManager = ComponentsExample.start(SEDEX_ID, mandant);
		backupUtility = new BackupUtility(SEDEX_ID);
	}

	@After
	public void stop() {
		System.setProperty("java.io.tmpdir", javaTmpDir);
		// Each test opens its own factory in start, so this one is closed here.
		entityManager.getEntityManagerFactory().close();
	}

	private static void write(File file, String content) throws IOException {
		FileUtils.writeStringToFile(file, content, "UTF-8");
	}

	private static String read(File file) throws IOException {
		return FileUtils.readFileToString(file, "UTF-8");
	}

	@Test
	public void restoresTheBackedUpMessagesWithTheirAudits() throws IOException {
		backupUtility.backupTables(SEDEX_ID);
		entityManager.getTransaction().begin();
		// Audits are deleted first because they point at messages.
		entityManager.createQuery("DELETE FROM Audit").executeUpdate();
		entityManager.createQuery("DELETE FROM Message").executeUpdate();

		assertTrue(backupUtility.restoreTables(SEDEX_ID));
		entityManager.getTransaction().commit();
		// Clearing makes the query below read the restored rows, audit trail included, from the
		// database.
		entityManager.clear();
		Message message = (Message) entityManager.createQuery("SELECT m FROM Message m").getSingleResult();
		assertEquals(1, message.getAuditTrail().size());
	}

	@Test
	public void restoreTablesReplacesTheRowsThatExist() throws IOException {
		backupUtility.backupTables(SEDEX_ID);
		entityManager.getTransaction().begin();
		assertTrue(backupUtility.restoreTables(SEDEX_ID));
		entityManager.getTransaction().commit();
		// There is still one of each, so restoring over existing rows does not duplicate them.
		assertEquals(1L, ComponentsExample.count(entityManager, "Message"));
		assertEquals(1L, ComponentsExample.count(entityManager, "Audit"));
	}

	@Test
	public void restoreTablesKeepsTheRowsWhenTheBackupCannotBeRead() throws IOException {
		backupUtility.backupTables(SEDEX_ID);
		// written while the program held a class that it no longer holds
		File backup = new File(backupDir, BackupUtility.FILENAME_MESSAGES);
		// ISO-8859-1 maps every byte to one char and back, so the serialized file survives the
		// rewrite. Removed has as many letters as Message, so only the class lookup fails.
		String content = FileUtils.readFileToString(backup, "ISO-8859-1");
		FileUtils.writeStringToFile(backup, content.replace(Message.class.getName(), "ch.admin.smclient.model.Removed"), "ISO-8859-1");
		entityManager.getTransaction().begin();
		assertFalse(backupUtility.restoreTables(SEDEX_ID));
		entityManager.getTransaction().commit();
		// The failed restore left the stored message in place.
		assertEquals(1L, ComponentsExample.count(entityManager, "Message"));
	}

	@Test
	public void fullDatabaseBackupRunsTheDumpScript() throws IOException {
		backupUtility.backupTables(SEDEX_ID);
		// trim drops the newline that echo adds.
		assertEquals("backup", read(new File(folder.getRoot(), "dumped")).trim());
	}

	@Test
	public void restoresTheBackedUpFolders() throws IOException {
		// Only the files named like send-process-... and receive-... are expected back; other.xml
		// is not.
		write(new File(tmpDir, "send-process-1.xml"), "send");
		write(new File(tmpDir, "receive-2.xml"), "receive");
		write(new File(tmpDir, "other.xml"), "other");
		backupUtility.backupFiles(SEDEX_ID);
		// The interface folder is deleted rather than emptied, so the restore must recreate it.
		FileUtils.deleteDirectory(interfaceDir);
		FileUtils.cleanDirectory(ablageDir);
		FileUtils.cleanDirectory(tmpDir);

		assertTrue(backupUtility.restoreFiles(SEDEX_ID));
		assertEquals("message", read(new File(interfaceDir, "inbox/message.xml")));
		assertEquals("filed", read(new File(ablageDir, "filed.xml")));
		assertEquals("send", read(new File(tmpDir, "send-process-1.xml")));
		assertEquals("receive", read(new File(tmpDir, "receive-2.xml")));
		assertFalse(new File(tmpDir, "other.xml").exists());
	}

	@Test
	public void restoresTheBackedUpConfiguration() throws IOException {
		File kept = new File(folder.getRoot(), "kept.txt");
		write(kept, "kept");
		File zip = new File(backupDir, BackupUtility.NAME_PREFIX_CONF + ".zip");
		// With the trailing separator, the entry is named kept.txt.
		ZipTool.createZipFile(zip, Arrays.asList(kept), folder.getRoot().getPath() + File.separator);
		backupUtility.backupConf(SEDEX_ID, zip);
		write(new File(configDir, "rules.location"), "changed");

		backupUtility.restoreConfig(SEDEX_ID, zip);
		// The restored file again holds its key, not the changed text.
		assertEquals("rules.location", read(new File(configDir, "rules.location")));
		ZipFile zipFile = new ZipFile(zip);
		// Entries that the zip held before backupConf are kept.
		assertNotNull(zipFile.getEntry("kept.txt"));
		zipFile.close();
	}
}
