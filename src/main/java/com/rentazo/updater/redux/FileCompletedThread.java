/*
 * Blocks until its latch reaches zero, then settles the outcome of the whole update. If every
 * container is valid or only removes files, downloads are moved into staging, an updated version
 * file is staged, and remove and rename lists are filled; otherwise every temporary file is queued
 * for removal. Both lists go to ScriptFileGenerator, and the resulting script name reaches the
 * completion listener after the updater is cleaned up.
 */
package com.rentazo.updater.redux;

import com.rentazo.updater.listeners.UpdateCompletedListener;
import com.rentazo.updater.util.FileUtil;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.SystemUtil;
import com.rentazo.updater.util.XMLUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCompletedThread implements Runnable {

	Updater updater;
	CountDownLatch latch;
	Map<String, String> filesToRename;
	List<String> filesToRemove;
	Hashtable<String, FileContainer> dataHash;
	UpdateCompletedListener completeListener;
	private Logger log = LoggerFactory.getLogger(getClass());

	public FileCompletedThread(Updater updater, CountDownLatch latch,
			List<String> filesToRemove, Map<String, String> filesToRename,
			Hashtable<String, FileContainer> dataHash,
			UpdateCompletedListener completeListener) {
		this.updater = updater;
		this.latch = latch;
		this.filesToRename = filesToRename;
		this.filesToRemove = filesToRemove;
		this.dataHash = dataHash;
		this.completeListener = completeListener;
	}

	public void run() {
		try {
			latch.await();
			Collection<FileContainer> files = dataHash.values();
			boolean allFilesValid = true;
			for (FileContainer fc : files) {
				// A container that failed but carries a remove list is not counted as a failure.
				if (!fc.isValid() && fc.getRemoveList().isEmpty()) {
					allFilesValid = false;
					break;
				}
			}
			Path stagedVersionFile = null;
			if (allFilesValid) {
				moveFilesFromDownloadingToStaging();
				stagedVersionFile = XMLUtil.stageAnUpdatedVersionFile(
						updater.productName, files);

				for (FileContainer fileContainer : files) {
					if (fileContainer.isValid()) {
						// Remove-only containers contribute just their removals; others remove
						// their replace items and rename temporary to resolved, e.g. app.jar.dld
						// to app.jar.
						if (fileContainer.getRemoveList().size() > 0
								&& fileContainer.getReplaceList().size() <= 0) {
							filesToRemove.addAll(fileContainer.getRemoveList());
						} else {
							filesToRemove
									.addAll(fileContainer.getReplaceList());
							filesToRename.put(
									fileContainer.getTemporaryFileName(),
									fileContainer.getResolvedFileName());
						}
					} else if (!fileContainer.getRemoveList().isEmpty()) {
						filesToRemove.addAll(fileContainer.getRemoveList());
					}
					// JVM containers, renamed "jre" by AssembleThread, also queue removal of the
					// resolved target and the rename of jre.dld onto it; repeating an identical
					// put leaves the map unchanged.
					if (fileContainer.isJVM()) {
						filesToRemove.add(fileContainer.getResolvedFileName());
						filesToRename.put(
								fileContainer.getTemporaryFileName(),
								fileContainer.getResolvedFileName());
					}
				}
			} else {
				for (FileContainer fileContainer : files) {
					filesToRemove.add(fileContainer.getTemporaryFileName());
				}
			}

			// stagedVersionFile is still null here when validation failed.
			String batchFile = ScriptFileGenerator
					.createProductCommandsForScriptFile(updater.productName,
							filesToRename, filesToRemove, stagedVersionFile,
							new FileUtil());

			updater.cleanup();
			completeListener.updateComplete(batchFile, updater.productName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Staging is emptied first so only this run's downloads end up there; the downloading
	 * directory is deleted after the copy.
	 */
	private void moveFilesFromDownloadingToStaging() throws IOException {
		SystemUtil.removeOldScriptFile();

		FileUtils.deleteDirectory(HomeDirectoryUtil.findStagingDirectory(
				updater.productName).toFile());
		Path downloadDirectory = HomeDirectoryUtil
				.findDownloadingDirectory(updater.productName);
		Path stagingDirectory = HomeDirectoryUtil
				.findStagingDirectory(updater.productName);
		if (downloadDirectory.toFile().exists()) {
			FileUtils.copyDirectory(downloadDirectory.toFile(), stagingDirectory.toFile());
		}
		FileUtils.deleteDirectory(HomeDirectoryUtil.findDownloadingDirectory(
				updater.productName).toFile());
	}
}
