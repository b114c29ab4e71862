/*
 * Static helpers for zip files. createZipFile writes a zip with paths relative to a base folder,
 * extractZip writes the entries back below a folder, and addFilesToZip opens a zip as a file
 * system to add files to it in place.
 */
package ch.admin.smclient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Creates, extends and extracts zip files.
 */
public class ZipTool {

	/**
	 * A new empty folder under java.io.tmpdir.
	 */
	public static File createTempDir(String prefix) throws IOException {
		// Without a parent folder, createTempDirectory uses java.io.tmpdir, which
		// BackupUtilityTest redirects to its own folder.
		return Files.createTempDirectory(prefix).toFile();
	}

	/**
	 * Extracts every entry of the zip into dir, creating the folders on the way.
	 */
	public static void extractZip(File zip, File dir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Creates missing parent folders, so a file whose folder has no entry of its
					// own is still written.
					FileUtils.copyInputStreamToFile(zipFile.getInputStream(entry), file);
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Writes a new zip holding each file under its path less basePath, so that extracting it into
	 * basePath puts the files back.
	 */
	public static void createZipFile(File zip, List<File> files, String basePath) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (File file : files) {
				// basePath must be a prefix of the absolute path, separator included: /m/ and
				// /m/attachments/a.pdf give attachments/a.pdf.
				String name = file.getAbsolutePath().substring(basePath.length());
				out.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
				FileUtils.copyFile(file, out);
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Stores each file as dirInZip + its name in the zip, creating the zip if needed. The entries
	 * the zip holds stay; one of the same name is replaced only when overwrite is set.
	 */
	public static void addFilesToZip(File zip, String dirInZip, boolean overwrite, File... files) throws IOException {
		// create=true makes the zip when the file does not exist yet.
		FileSystem zipFileSystem = FileSystems.newFileSystem(zip.toPath(), Collections.singletonMap("create", "true"));
		try {
			for (File file : files) {
				Path target = zipFileSystem.getPath(dirInZip.replace(File.separatorChar, '/') + file.getName());
				Files.createDirectories(target.getParent());
				if (overwrite || Files.notExists(target)) {
					Files.copy(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} finally {
			// The changes are written to the zip file when the file system closes.
			zipFileSystem.close();
		}
	}
}
