/*
 * Installs a fully downloaded update for one product once the download threads are done. run waits
 * on the shared latch and requires every FileContainer in dataHash to be valid. If the product has
 * a current execution path, moveFiles unpacks the install zip into the staging folder, and then a
 * Windows batch script is built that copies staging over the install folder. A progress dialog may
 * be shown around this work, and any failure shows an error dialog. completeListener always gets
 * the script text (null when none was built) and the product name.
 */
package com.rentazo.updater.redux;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.updater.launcher.LauncherUtil;
import com.rentazo.updater.listeners.UpdateCompletedListener;
import com.rentazo.updater.util.FileUtil;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.SystemUtil;
import com.rentazo.updater.util.XMLUtil;
import com.rentazo.updater.view.UpdaterFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullInstallThread implements Runnable
{
	private static Logger log = LoggerFactory.getLogger(FullInstallThread.class);
	private static final String UNINSTALL_EXE = "uninstall.exe";
	private static final String FILES_TO_KEEP_FILENAME = "filestokeep.txt";
	private Updater			updater;
	private CountDownLatch	latch;
	private Map<String, String> filesToRename;
	private List<String> filesToRemove;
	private Hashtable<String, FileContainer> dataHash;
	private UpdateCompletedListener completeListener;
	private UpdaterFrame parent;
	/**
	 * Stays null unless script generation runs, and is passed to completeListener either way.
	 */
	private String batchContent = null;
	/**
	 * Only when true is the progress dialog shown during the install.
	 */
	private boolean checkNow;

	public FullInstallThread(UpdaterFrame parent, Updater updater, CountDownLatch latch, List<String> filesToRemove,
			final Map<String, String> filesToRename, Hashtable<String, FileContainer> dataHash,
			UpdateCompletedListener completeListener, boolean checkNow)
	{
		this.updater = updater;
		this.latch = latch;
		this.filesToRename = filesToRename;
		this.filesToRemove = filesToRemove;
		this.dataHash = dataHash;
		this.completeListener = completeListener;
		this.parent = parent;
		this.checkNow = checkNow;
	}

	@Override
    public void run()
	{
		try
		{
			// Blocks until the latch reaches zero, so the validity checks below see each
			// container's final state.
			latch.await();

			Collection<FileContainer> files = dataHash.values();
			boolean filesOK = true;

			// One invalid container skips the whole install; an empty dataHash counts as valid.
			for (FileContainer fc : files)
			{
				if (!fc.isValid())
				{
					filesOK = false;
					break;
				}
			}

			if (filesOK)
			{
				Path downloadingFolder = HomeDirectoryUtil.findDownloadingDirectory(updater.productName);

				ProgressManager progressManager = null;

				if (checkNow)
				{
					progressManager = new ProgressManager();
					progressManager.startProgress(this.parent);
				}

				FileContainer installFC = null;

				// Takes the first container flagged as the install package; installFC stays null
				// if none is flagged.
				for (FileContainer fc : files)
				{
					if (fc.isInstall())
					{
						installFC = fc;
						break;
					}
				}

				try
				{
				// Staging and the script happen only when a current execution path exists;
				// otherwise batchContent stays null, but cleanup still runs.
				if (SystemUtil.getExecutionPath(updater.productName) != null)
				{
					StringWriter writer = new StringWriter();
					PrintWriter output = new PrintWriter(writer, true);

					FileUtil fileUtil = new FileUtil();
					moveFiles(updater.productName, downloadingFolder, fileUtil, installFC);
					// Must follow moveFiles, because the generated commands copy from the staging
					// folder that moveFiles fills.
					batchContent = generateProductCommandsForScriptFile(updater.productName, installFC, writer, output);

				}

				updater.cleanup();
				}
				finally
				{
				// Runs in finally so the dialog closes even when moveFiles throws; the exception
				// then reaches the outer catch.
				if (progressManager != null)
				{
					progressManager.dispose();
				}
				}
			}
			else
			{
				log.error("Will not process the full install downloaded file.  There were files marked as invalid");
				log.debug("Showing error dialog to user. There was a problem installing the new version.");
				JOptionPane.showMessageDialog(parent,
						"<html>There was a problem installing the new version.  I<br>will try again next time you run Rentazo.</html>",
						"Update Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception e)
		{
			// Catches everything, including the UncheckedIOException from _moveFiles, and shows
			// the same dialog as the invalid-file branch.
			log.error(e.getMessage(), e);
			log.debug("Showing error dialog to user. There was a problem installing the new version.");
			JOptionPane.showMessageDialog(parent,
					"<html>There was a problem installing the new version.  I<br>will try again next time you run Rentazo.</html>",
					"Update Error", JOptionPane.ERROR_MESSAGE);
		}

		// Reached on every path, so the listener is told even after a failure, with batchContent
		// still null.
		completeListener.updateComplete(batchContent, updater.productName);
	}

	/**
	 * Chooses by the os.name prefix: "Windows 10" gets the batch commands, while "Linux" gets an
	 * empty string.
	 */
	String generateProductCommandsForScriptFile(String productName, FileContainer installFC, StringWriter writer, PrintWriter output)
			throws IOException
	{
		String osName = System.getProperty("os.name");

		if (osName.startsWith("Windows"))
		{
			return generateProductCommandsForBatchFile(productName, installFC, writer, output);
		}

		//Non-windows operating systems get no script commands
		return "";
	}

	/**
	 * Writes bash commands that delete the current release folder, move staged files into it and
	 * delete leftover zips from the update folder. Spaces are escaped with a backslash, and
	 * Matcher.quoteReplacement is needed because a backslash is special in a replacement string;
	 * for example "/home/a b" becomes "/home/a\ b". The !(*Service.exe) pattern is a bash extended
	 * glob, so the shell must support it.
	 */
	String generateProductCommandsForShellScript(String productName, Path updateFolder, FileContainer installFC, StringWriter writer,
			PrintWriter output, FileUtil fileUtil) throws IOException
	{
		Path stagedRentazoFolder = HomeDirectoryUtil.findStagingDirectory(productName);
		Path uuidUpdateRentazoFolder = HomeDirectoryUtil.findUUIDUpdateDirectory();
		Path currentReleaseFolder = SystemUtil.getExecutionPath(productName);
		String stagedRentazoString = stagedRentazoFolder.toString().replaceAll(" ", Matcher.quoteReplacement("\\ "));
		String updateRentazoString = uuidUpdateRentazoFolder.toString().replaceAll(" ", Matcher.quoteReplacement("\\ "));
		String currentReleaseString = currentReleaseFolder.toString().replaceAll(" ", Matcher.quoteReplacement("\\ "));

		output.println("rm -rf " + currentReleaseString);
		output.println("mv " + stagedRentazoString + "/!(*Service.exe) " + currentReleaseString);
		output.println("rm -f " + updateRentazoString + "/*.zip");
		output.println("");
		writer.flush();
		writer.close();
		return writer.toString();
	}

	String generateProductCommandsForBatchFile(String productName, FileContainer installFC, StringWriter writer, PrintWriter output)
			throws IOException
	{
		// With no install container nothing is written and the writer's current contents are
		// returned, which is empty when called from run.
		if (installFC != null)
		{
			//declare rentazoDir for productName
			Path rentazoDir = SystemUtil.getExecutionPath(productName);
			Path stagedRentazoFolder = HomeDirectoryUtil.findStagingDirectory(productName);
			String tmpProductLoc = ".";
			String RENTAZO_PATH_STR = rentazoDir.toAbsolutePath().toString();
			String INSTALL_PATH_STR = RENTAZO_PATH_STR;

			// For "release" the install target is the parent of the execution folder and the
			// staged paths gain a "release" segment. For example, an execution path C:\X\release
			// installs into C:\X, and robocopy of staging then recreates C:\X\release. Other
			// products use "." and copy straight into their own folder.
			if (productName.equals("release"))
			{
				INSTALL_PATH_STR = rentazoDir.getParent().toAbsolutePath().toString();
				tmpProductLoc = productName;
			}

			//Backup .install4j that is hidden
			output.println("xcopy /I /E /Y /K /R \"" + RENTAZO_PATH_STR + File.separator + ".install4j\" " + "\"" + stagedRentazoFolder + File.separator
					+ tmpProductLoc + File.separator + ".install4j\"");
			// The echo only prints text; nothing on this line tests the errorlevel.
			output.println("echo if xcopy's errorlevel NEQ 0 then goto exit. otherwise, continue...");
			//Remove "older" or existing rentazo directory
			output.println("del /f /q /s \"" + RENTAZO_PATH_STR + "\"");
			//Remove all the remaining folders, including hidden ones
			output.println("@For /D %%I in (\"" + RENTAZO_PATH_STR + File.separator + "*.*\") DO rd /s /q \"%%I\"");

			//This option copies the staged folder to the install location
			//excluding any *Service.exe file
			output.println("robocopy \"" + stagedRentazoFolder + "\" \"" + INSTALL_PATH_STR + "\" /E /NJH /NJS /NFL /NP /NS /NC /XF *Service.exe");

			// Each generated line must come before the del and rd lines below, which wipe the
			// install folder it backs up.
			Properties sysProps = System.getProperties();

			// Based on OS, rebuild iconcache file(s) using the proper method
			log.info("Check for win-os-name to refresh icon images...");
			log.info("This is implemented ONLY for win OS 7/8/8.1/10. Please update the code for newer OS's as needed...");
			log.info("os.name: {}", sysProps.getProperty("os.name"));

			// Exact, case-insensitive matches only; an os.name such as "Windows 11" matches
			// neither branch and gets no icon commands.
			if (sysProps.getProperty("os.name").equalsIgnoreCase("Windows 7"))
			{
				// On Windows 7, explorer is stopped, the iconcache files are deleted while it is
				// down, and explorer is then restarted.
				output.println("taskkill /IM explorer.exe /F");
				//need to remove in %localappdata% directory
				output.println("DEL %localappdata%\\iconcache* /A");
				//restart explorer.exe
				output.println("start explorer.exe");
				log.info("ReBuild iconcache file(s) in %localappdata% directory");
			}
			else if (sysProps.getProperty("os.name").equalsIgnoreCase("Windows 10")
					|| sysProps.getProperty("os.name").equalsIgnoreCase("Windows 8.1")
					|| sysProps.getProperty("os.name").equalsIgnoreCase("Windows 8"))
			{
				//option to rebuild iconcache on win8/8.1/10
				output.println("ie4uinit.exe -show");
				//location for iconcache files
				log.info("ReBuild iconcache file(s) in %localappdata%\\Microsoft\\Windows\\Explorer directory");
			}
		}
		else
		{
			log.debug("Could not find the cached installer");

		}

		// Closing a StringWriter has no effect, so toString still returns the whole script.
		writer.flush();
		writer.close();

		return writer.toString();
	}

	/**
	 * Retries a failed move up to 5 more times, waiting 2 s before each try (about 10 s in all).
	 * If every try fails, an UncheckedIOException is thrown so the caller stops.
	 */
	void _moveFiles(FileUtil fileUtil, Path newProductFolder, Path stagedProductFolder)
	{
    	try {
				fileUtil.move(newProductFolder, stagedProductFolder, StandardCopyOption.REPLACE_EXISTING);

			} catch (IOException ioe1) {
				String eMessage = ioe1.toString(); 
				int attempts = 5;
				boolean success = false;
				
				while(!success && attempts > 0) {
					log.debug(eMessage);
					log.debug("problem moving files, will try again (" +String.valueOf(attempts)+ ")");
					//wait 2 seconds before trying again
					try
					{
						// wait needs fileUtil's monitor; without it wait throws
						// IllegalMonitorStateException. Here it serves as a 2 s pause.
						synchronized (fileUtil)
						{
							fileUtil.wait(2000);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					try {
						//try again..
						fileUtil.move(newProductFolder, stagedProductFolder, StandardCopyOption.REPLACE_EXISTING);
						//no exception thrown ..success!!!
						success = true;
						
						log.debug("file move successful");
						
					} catch (IOException ioee) {
						// attempts only drops on a failed retry, so at most one first try plus
						// five retries happen before the throw.
						--attempts;
						eMessage = ioee.toString();
						if (attempts == 0) {
							throw new UncheckedIOException(ioee);
						}
					}
				}
    		}    		
    }

	/**
	 * Order: clear old staging, unzip into downloading/<product>, move its "rentazo" folder to
	 * staging, copy kept user files from the current install, rewrite version files, then delete
	 * the download folder.
	 */
	void moveFiles(String productName, Path downloadingFolder, FileUtil fileUtil, FileContainer installFC) throws IOException
	{
		// Removes the previous script file before new staging begins.
		SystemUtil.removeOldScriptFile();

		// The zip must hold a top-level "rentazo" folder; this resolves to
		// downloading/<product>/rentazo.
		Path newProductFolder = downloadingFolder.resolve(productName + File.separator + "rentazo");
		Path sourceZip = Paths.get(installFC.getResolvedFileName());
		Path currentProductDirectory = SystemUtil.getExecutionPath(productName);// current Rentazo.exe file location "currentExeFolder" 
		Path stagedProductFolder = HomeDirectoryUtil.findStagingDirectory(productName);

		log.debug("file stagedRentazoFolder: {}", stagedProductFolder);

		// Clears a leftover staging folder so files from an earlier run don't mix with the new
		// unpack.
		if (fileUtil.exists(stagedProductFolder))
		{
			log.debug("{} already exists. Removing it before copying new folder", currentProductDirectory.toAbsolutePath());
			
			fileUtil.folderDelete(stagedProductFolder);
			
		}

		log.debug("Before unzipping... downloadingFolder: {}", downloadingFolder);

		Path updf = downloadingFolder.resolve(productName);

		// The zip unpacks into downloading/<product>, which makes its top-level "rentazo" folder
		// the newProductFolder moved next.
		fileUtil.unZip2(sourceZip, updf);

		log.debug("Moving folders...");
		log.debug("from: {}", newProductFolder);
		log.debug("  to: {}", stagedProductFolder);

		// May throw UncheckedIOException after all retries, which stops this method and reaches
		// run's catch.
		_moveFiles(fileUtil, newProductFolder, stagedProductFolder);

		// Only used as a log format; it stays null for products other than "release".
		String debugCopy = null;

		// save the "default" directory from the deployed Rentazo
		// skip the default directory for the other products in the UUID folder
		String tmpProductLoc = ".";

		// Only "release" keeps its "default" folder and uses a "release" subfolder in staging, for
		// example staging/release/default.
		if (productName.equals("release"))
		{
			tmpProductLoc = productName;

			// get the default directory from the currentExeFolder
			Path defaultFolderSource = currentProductDirectory.resolve("default");
			Path stagedDefaultFolderDest = stagedProductFolder.resolve("release" + File.separator + "default");

			debugCopy = "Copy: {} >> {}";
			log.debug(debugCopy, defaultFolderSource.toAbsolutePath(), stagedDefaultFolderDest);

			try
			{
				Files.createDirectories(stagedDefaultFolderDest);
				fileUtil.copyFolder(defaultFolderSource, stagedDefaultFolderDest, StandardCopyOption.REPLACE_EXISTING);
			}
			catch (NoSuchFileException fnfe)
			{
				// A missing default folder is logged and skipped, and the install continues.
				log.error("y-No such file: {}", fnfe.getMessage());
			}
		}

		log.debug("Processing filestokeep.txt file");

		Path sourceFileNamesToKeepPath = null;
		List<String> fileNameList = null;

		// Each line is a path relative to the current install and is copied to the same relative
		// path in staging. A failed copy is logged and the rest of the list is still copied.
		try
		{
			//filestokeep.txt is read relative to the working directory
			sourceFileNamesToKeepPath = Paths.get(FILES_TO_KEEP_FILENAME);
			fileNameList = fileUtil.readAllLines(sourceFileNamesToKeepPath);

			for (String fileNameToKeep : fileNameList)
			{
				// Trimming drops surrounding spaces and a trailing carriage return so the line
				// resolves as a clean relative path.
				fileNameToKeep = fileNameToKeep.trim();

				//find the filename given the current release folder
				Path source = currentProductDirectory.resolve(fileNameToKeep);
				// For example, "config/a.xml" under "release" copies to
				// staging/release/config/a.xml; other products copy to staging/config/a.xml.
				Path dest = stagedProductFolder.resolve(tmpProductLoc + File.separator + fileNameToKeep);

				log.debug(debugCopy, source, dest);

				try
				{
					fileUtil.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
				}
				catch (IOException ioe)
				{
					log.error("x-No such file: {}", ioe.getMessage());
				}
			}
		}
		catch (IOException ioe)
		{
			// If the list can't be read, no kept files are copied, but the install continues.
			log.error("x-No such file: {}", ioe.getMessage());
		}

		// The list file itself is copied into staging too; its path was set before reading, so it
		// is non-null even when reading failed.
		Path dest = stagedProductFolder.resolve(tmpProductLoc + File.separator + FILES_TO_KEEP_FILENAME);
		log.debug(debugCopy, sourceFileNamesToKeepPath.toAbsolutePath(), dest);

		try
		{
			fileUtil.copy(sourceFileNamesToKeepPath, dest, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (NoSuchFileException fnfe)
		{
			// Only a missing file is tolerated here; other IOExceptions propagate to run.
			log.error("y-No such file: {}", fnfe.getMessage());
		}

		// get the version.xml file path
		Path versionFile = SystemUtil.getCurrentVersionFile(productName);

		//remove version.xml file for product, as it's supposed to be created later
		fileUtil.deleteIfExists(versionFile);

		log.info("version.xml file deleted -path: {}", versionFile);

		Path srcUninstallPath = currentProductDirectory.resolve(UNINSTALL_EXE);
		Path dstUninstallPath = stagedProductFolder.resolve(tmpProductLoc + File.separator + UNINSTALL_EXE);

		log.debug(debugCopy, srcUninstallPath.toAbsolutePath(), dstUninstallPath.toAbsolutePath());

		//Copy uninstall.exe only for release
		if (productName.equals("release"))
		{
			// No catch surrounds this copy, so a missing uninstall.exe ends moveFiles with an
			// IOException.
			fileUtil.copy(srcUninstallPath, dstUninstallPath, StandardCopyOption.REPLACE_EXISTING);
		}

		//create file for the version location - destination versionFilePath
		Path versionFilePath = productName.equals("release") ? HomeDirectoryUtil.getStagedReleaseVersionFile() : HomeDirectoryUtil
				.getStagedVersionFile(productName);

		XMLUtil.createDefaultVersionFileForStagedUpdates(productName, false, versionFilePath);

		// removes the download folder
		FileUtils.deleteDirectory(downloadingFolder.toFile());
	}

	/**
	 * Creates and disposes the dialog through invokeAndWait, so the dialog field is only touched
	 * on the event thread, and the caller resumes only after the dialog is shown or removed.
	 */
	private static class ProgressManager
	{
		ProgressDialog	dialog	= null;

		ProgressManager()
		{

		}

		public void startProgress(final UpdaterFrame parent)
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Switches the whole application's look and feel before building the
							// dialog; a failure is ignored and the current look is kept.
							UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
						}
						catch (Exception e1)
						{
						}

						dialog = new ProgressDialog(parent);

						try
						{
							// A SecurityException is ignored and the dialog is still shown, just
							// not kept on top.
							dialog.setAlwaysOnTop(true);
						}
						catch (SecurityException e)
						{
						}

						// The dialog is non-modal, so setVisible returns at once and invokeAndWait
						// can finish.
						dialog.setVisible(true);
					}
				});
			}
			catch (Exception e)
			{
				log.error("start progress dialog", e);
			}
		}

		public void dispose()
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						// The null check turns a second dispose, or a dispose after a failed
						// start, into a no-op.
						if (dialog != null)
						{
							dialog.dispose();
							dialog = null;
						}
					}
				});
			}
			catch (Exception e)
			{
				log.error("dispose progress dialog", e);
			}
		}

		/**
		 * An undecorated dialog with a black 2-pixel border that shows a label above an
		 * indeterminate progress bar. Sizes go through LauncherUtil.deriveSize.
		 */
		private class ProgressDialog extends JDialog
		{
			private int	indent2	= LauncherUtil.deriveSize(2);
			private int	indent1	= LauncherUtil.deriveSize(1);

			ProgressDialog(UpdaterFrame parent)
			{
				super(parent, false);

				getRootPane().setBorder(new MatteBorder(2, 2, 2, 2, Color.BLACK));

				JProgressBar progressBar = new JProgressBar();
				progressBar.setIndeterminate(true);
				progressBar.setBorderPainted(false);
				progressBar.setStringPainted(false);
				JPanel progressBarPanel = new JPanel(new BorderLayout(0, 0));
				progressBarPanel.add(progressBar, BorderLayout.CENTER);
				progressBarPanel.setPreferredSize(new Dimension(LauncherUtil.deriveSize(160), LauncherUtil.deriveSize(16)));
				progressBarPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createMatteBorder(1, 1, 1, 1, LauncherUtil.BORDER_COLOR),
						BorderFactory.createEmptyBorder(indent1, indent2, indent1, indent2)));
				Color bgColor = LauncherUtil.PRODUCT_PANEL_BG;
				Color fgColor = LauncherUtil.LABEL_FG;
				progressBar.setForeground(LauncherUtil.NEW_BG);
				progressBar.setBackground(bgColor);
				progressBarPanel.setBackground(bgColor);

				JLabel label = new JLabel("Preparing to install...");
				label.setFont(LauncherUtil.getBaseFont());
				label.setForeground(fgColor);

				// Three columns, with 20dlu margins around a growing centered column, and five
				// rows; the label sits at column 2 row 2 and the bar at column 2 row 4.
				JPanel panel = new JPanel(new FormLayout("20dlu, center:default:grow, 20dlu", "10dlu, default, 10dlu, default, 15dlu"));
				panel.add(label, "2,2");
				panel.add(progressBarPanel, "2,4");
				panel.setBackground(LauncherUtil.LAUNCHER_BG);

				setLayout(new BorderLayout());
				add(panel);
				setUndecorated(true);
				pack();

				setLocationRelativeTo(parent);
			}

			@Override
			public void dispose()
			{
				super.dispose();
			}
		}
	}

	/**
	 * Shows the dialog with no parent for about 10 seconds and then disposes it; a null parent
	 * makes setLocationRelativeTo center it on the screen.
	 */
	public static void main(String[] args)
	{
		ProgressManager progress = new ProgressManager();
		progress.startProgress(null);

		for (int x = 0; x < 10; x++)
		{
			try
			{
				System.out.println("Doing stuff");
				Thread.sleep(1000);
			}
			catch (Exception e)
			{

			}
		}

		progress.dispose();
	}
}
