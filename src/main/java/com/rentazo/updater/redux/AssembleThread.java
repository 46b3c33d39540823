/*
 * Runs on its own thread once a FileContainer holds every block: writes the blocks in index order
 * to a file in the product's downloading directory, then compares that file's MD5 with the one the
 * server reported. On a match for a JVM tar archive it extracts the archive and renames the
 * container to "jre". A mismatch or any exception marks the container invalid, and cleanup runs
 * last in every case, releasing the container's completion latch.
 */
package com.rentazo.updater.redux;

import com.rentazo.updater.util.ArchiveUtil;
import com.rentazo.updater.util.FileUtil;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.SystemUtil;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssembleThread implements Runnable {

	private Logger log = LoggerFactory.getLogger(getClass());

	private FileContainer fc;

	public AssembleThread(FileContainer fc) {
		this.fc = fc;
	}

	public void run() {
		try {
			log.info(fc.getBytesReceived() + " bytes received for "
					+ fc.getFileName());
			log.info("Assembling the pieces of " + fc.getFileName());

			Path file = null;
			// Non-install files go to downloading/<name>.dld; the name with environment variables
			// resolved is used only when it differs from the raw name ignoring case, so a name
			// that resolution leaves unchanged keeps its original spelling.
			if (!fc.isInstall()) {
				String resolvedName = SystemUtil
						.resolveEnvironmentVariables(fc.getFileName());
				Path stagingPath = HomeDirectoryUtil
						.findDownloadingDirectory(fc.getProductName());
				if (fc.getFileName().equalsIgnoreCase(resolvedName)) {
					file = stagingPath.resolve(fc.getFileName()
							+ FileContainer.PENDING_EXT);
				} else {
					file = stagingPath.resolve(resolvedName
							+ FileContainer.PENDING_EXT);
				}

			} else { // install file
				file = HomeDirectoryUtil.findDownloadingDirectory(
						fc.getProductName()).resolve(fc.getFileName());
				// Install files are written without the pending extension, and the container's
				// name becomes that absolute path, which later log lines and name getters then
				// use.
				fc.setFileName(file.toAbsolutePath().toString()); // fix
				// name
			}
			log.debug("File: " + file.toAbsolutePath().toString());

			Files.createDirectories(file.getParent());
			// TRUNCATE_EXISTING keeps bytes from an earlier, longer attempt from trailing the new
			// content.
			try (FileChannel channel = FileChannel.open(file,
					StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING,
					StandardOpenOption.WRITE)) {
			// Blocks are numbered 1..totalBlocks; a missing block is only logged and skipped,
			// leaving it to the MD5 comparison below.
			for (int index = 1; index <= fc.getTotalBlocks(); index++) {
				byte[] data = fc.getBlock(index);
				if (data != null) {
					ByteBuffer buf = ByteBuffer.wrap(data);
					channel.write(buf);
					log.debug(fc.getFileName() + " index: " + index
							+ " data.length: " + data.length);
				} else {
					log.warn("No data for block " + index
							+ ". Can't reassemble file " + fc.getFileName());
				}
			}
			}
			log.debug("After write " + fc.getFileName() + " size is "
					+ Files.size(file));

			byte[] srcMD5 = fc.getMd5();
			byte[] dstMD5 = FileUtil.calculateMD5(file.toFile());
			boolean md5Match = Arrays.equals(srcMD5, dstMD5);

			log.info("MD5 for " + fc.getFileName());
			log.warn("src " + FileUtil.toByteString(srcMD5));
			log.warn("dst " + FileUtil.toByteString(dstMD5));

			if (md5Match) {
				log.debug("MD5s match for " + fc.getFileName());
				// For a JVM tar archive the .dld name is recorded for replacement,
				// ArchiveUtil.extractTar is given downloading/jre.dld and downloading/<name>.dld,
				// and the name becomes "jre" so the temporary and resolved names turn into jre.dld
				// and jre.
				if (fc.getMimeType() != null
						&& fc.getMimeType().equalsIgnoreCase("tar")
						&& fc.isJVM()) {
					fc.addReplaceItem(fc.getFileName()
							+ FileContainer.PENDING_EXT);
					String stagingFileName = HomeDirectoryUtil
							.findDownloadingDirectory(fc.getProductName())
							.resolve("jre").toString();
					String downloadingName = HomeDirectoryUtil
							.findDownloadingDirectory(fc.getProductName())
							.resolve(fc.getFileName()).toString();
					// file.jre => jre.dld, remove file.jre

					// If its a jre .tar file, then replace the file.jre file
					// and extract the jvm folder
					ArchiveUtil.extractTar(stagingFileName
							+ FileContainer.PENDING_EXT, downloadingName
							+ FileContainer.PENDING_EXT);
					fc.setFileName("jre");
				}
			} else if (fc.getRemoveList().isEmpty()) {
				fc.setIsValid(false);
				log.warn("MD5 does not match for " + fc.getFileName());
				file.toFile().deleteOnExit();
			}
		} catch (Exception e) {
			fc.setIsValid(false);
			log.error(e.getLocalizedMessage(), e);
		}
		fc.cleanup();
	}
}
