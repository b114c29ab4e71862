/*
 * Reads a mandant's backup folder, full-database-backup switch and backup script path through
 * DirectoryRepository, from the file that repository.location names.
 */
package ch.admin.smclient.service;

import org.jboss.seam.annotations.AutoCreate;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

/**
 * The mandant's backup settings from its repository properties.
 */
@Name("fileRepository")
@AutoCreate
public class FileRepository {

	@In DirectoryRepository directoryRepository;

	public String getBackupDirectory(String sedexId) {
		return directoryRepository.getFileRepositoryProperty(sedexId, "backup.dir");
	}

	public boolean isbackupFullDBEnabled(String sedexId) {
		// Gives false when the key is missing or is anything but "true" in any case.
		return Boolean.parseBoolean(directoryRepository.getFileRepositoryProperty(sedexId, "backup.fulldb.enabled"));
	}

	public String getBackupBatchLocation(String sedexId) {
		return directoryRepository.getFileRepositoryProperty(sedexId, "backup.batch.location");
	}
}
