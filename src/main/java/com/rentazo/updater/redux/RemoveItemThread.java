/*
 * Makes an empty "<name>.dld" placeholder for a non-install container in its product's downloading
 * folder and marks it for deletion when the JVM exits. Any failure marks the container invalid,
 * and cleanup runs after success or failure.
 */
package com.rentazo.updater.redux;

import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.SystemUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveItemThread implements Runnable
{
	private Logger log = LoggerFactory.getLogger(getClass());
	private FileContainer fc;

	public RemoveItemThread(FileContainer fc)
	{
		this.fc = fc;
	}

	@Override
    public void run()
	{
		try
		{
			log.info(fc.getBytesReceived() + " bytes received for " + fc.getFileName());
			log.info("Assembling the pieces of " + fc.getFileName());

			Path file = null;

			if (!fc.isInstall())
			{
				String resolvedName = SystemUtil.resolveEnvironmentVariables(fc.getFileName());
				Path stagingPath = HomeDirectoryUtil.findDownloadingDirectory(fc.getProductName());

				// The comparison ignores case. If resolving environment variables changed nothing,
				// the raw name is used; otherwise the resolved name is used.
				if (fc.getFileName().equalsIgnoreCase(resolvedName))
				{
					file = stagingPath.resolve(fc.getFileName() + ".dld");
				}
				else
				{
					file = stagingPath.resolve(resolvedName + ".dld");
				}
			}

			log.debug("File: " + file.toAbsolutePath().toString());

			Files.createDirectories(file.getParent());
			// Fails with FileAlreadyExistsException if the placeholder exists, which the catch
			// turns into an invalid container.
			Files.createFile(file.toAbsolutePath());

			log.debug("After write " + fc.getFileName() + " place holder ");
			file.toFile().deleteOnExit();
		}
		catch (Exception e)
		{
			fc.setIsValid(false);
			log.error(e.getLocalizedMessage(), e);
		}

		fc.cleanup();
	}
}
