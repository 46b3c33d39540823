/*
 * Collects diagnostic files from the local log directory, or from the cache logger when that is
 * active, zips them into archives in the log directory and uploads each archive through the master
 * user's current server connection. processMessage is the entry point and allows one request at a
 * time, guarded by an AtomicBoolean on the single shared instance. On the file path,
 * getDebugFileList sorts files into categories, orders them newest first by creation time, filters
 * them by request level and puts configuration files in front. findZipAndSendFiles then splits the
 * list by size or by day, names each archive and passes it to zipAndSend.
 */
package com.rentazo.fa.data;

import com.rentazo.connection.RetrieveDebugAdapter;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.metrics.SystemMetrics;
import com.rentazo.log.cache.LogType;
import com.rentazo.log.cache.MetricLogOptions;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RetrieveDebugFile implements com.rentazo.connection.RetrieveDebugAdapter
{
	/**
	 * The request levels: 1 sends the newest file of each category, 2 sends files created today,
	 * and 3 sends all files, grouped by creation day. Any other value still scans the directory,
	 * but no archive is built.
	 */
	public static final int					MESSAGE_1			= 1;
	public static final int					MESSAGE_2			= 2;
	public static final int					MESSAGE_3			= 3;
	/**
	 * getDebugFileList matches these name prefixes only against dated .txt files, to choose a
	 * category.
	 */
	public static final String				DEBUG_PREFIX		= "debug_";
	public static final String				DUMP_PREFIX			= "dump_";
	public static final String				OE_PREFIX			= "oe_";

	/**
	 * Default archive name prefix. processCacheMessage also compares its argument to this value,
	 * to tell a plain level request from one that carries a '|'-delimited search string.
	 */
	private static final String				DEBUG_FILES			= "debugfiles.";
	
	private static final String				ZIP					= ".zip";
	/**
	 * Timestamp for the request time, embedded in every archive name built by createDebugFileName.
	 */
	private static final String				DATE_FORMAT_STR		= "yyyy.MM.dd_HH.mm.ss.SS";
	private static final String				SHORT_DATE_FORMAT_STR	= "yyyy.MM.dd";
	/**
	 * Expected date suffix just before ".txt". isDateFormatNull uses the pattern's own length (17
	 * characters) to find where that suffix starts.
	 */
	private static final String				DEBUG_FILE_DATE_FORMAT	= "MMddyyyy_HHmmssSS";

	private static final String				SDK_STRING			= "SDK";
	private static final String				DWNDEBUG_PREFIX		= "dwndebug_";
	private static final String				TXT_EXTENSION		= ".txt";
	private static final String				LOG_EXTENSION		= ".log";
	private static final String				DB_EXTENSION		= ".db";

	private static final String				CREATION_TIME_ATTRIBUTE=	"basic:creationTime";
	// Guards against overlapping retrieve requests
	private AtomicBoolean	requestInProcess	= new AtomicBoolean(false);
	/**
	 * 15 × 1024³ bytes (15 GiB) is larger than an int can hold, so the product is formed in
	 * BigInteger rather than in int arithmetic.
	 */
	private static final BigInteger			MAX_FILE_SIZE		= BigInteger.valueOf(15).multiply(BigInteger.valueOf(1024 * 1024 * 1024));

	/**
	 * A search string that starts with NOT_TYPES switches getTypeList to exclusion mode. Any other
	 * string is read as a list of types to include.
	 */
	private static final String				TYPES				= "TYPES=";
	private static final String				NOT_TYPES			= "NOT_TYPES=";


	@Override
	public void processMessage(final int messageID)
	{
		// Uses the default archive prefix, which also selects the level-only behaviour in
		// processCacheMessage.
		processMessage(messageID, DEBUG_FILES);
	}

	@Override
	public void processMessage(final int messageID, final String fileNamePrefix)
	{
		// For the SAC brand, returns before the start banner, so such a request leaves only this
		// one log line.
		if(CompanyBrand.isSAC())
		{
			printLine("Pull file feature NOT supported for SAC");
			return;
		}
		// Get userName and domain before the request is processed
		String userID = UserData.getMasterUser().getUserID();
		String domain = UserData.getMasterUser().getDomain();

		// The start banner is printed before the lock attempt, so a discarded request still logs
		// start and end banners around its rejection message.
		printStartStopMsg(true);
		// Only the caller that flips the flag from false to true does any work. The finally block
		// clears it even when zipping, reading or sending throws a RuntimeException. In that case
		// the exception propagates and the end banner is not printed.
		if(requestInProcess.compareAndSet(false, true))
		{
			try
			{

			// Logs a snapshot of process statistics under the STATISTICS tag before any file is
			// gathered.
			StringOut.println("STATISTICS", new SystemMetrics().getProcessString()); 

			// Any non-zero value sends the request down the cache logger path, and the log
			// directory is not scanned.
			if(MetricLogOptions.IS_CACHE_LOGGING != 0)
			{
				/*
				 * If Cache Logger is active, overrides normal find zip and send behavior with new
				 * cache searching behavior
				 */
				processCacheMessage(messageID, fileNamePrefix, userID, domain);
			}
			else
				findZipAndSendFiles(messageID, fileNamePrefix, userID, domain);// Normal find zip and send behavior
			}
			finally
			{
			requestInProcess.set(false);
			}
		}
		else
		{
			printLine("Previous Retrieve Debug File request is in process, this request will be discarded.");
		}

		printStartStopMsg(false);
	}

	/**
	 * Builds the file list once, then splits it by level. count numbers the archives from 1 across
	 * every chunk of the request.
	 */
	private void findZipAndSendFiles(final int messageID, String fileNamePrefix, String userID, String domain)
	{
		List<File> foundFileList;
		String debugFileName = null;
		List<List<File>> fileListOfFileList = null;
		int count = 1;

		foundFileList = getDebugFileList(messageID);

		switch(messageID)
		{
			case MESSAGE_1:
				// Level 1 always goes out as a single archive, however large. The -1 placeholders
				// and the empty date are ignored by the level-1 name format.
				debugFileName = createDebugFileName(fileNamePrefix, userID, domain, messageID, -1, -1, "");
				zipAndSend(foundFileList, debugFileName);
				break;
			case MESSAGE_2:
				// Level 2 splits the list into size-limited chunks. Three chunks, for example, are
				// named _L2_1of3, _L2_2of3 and _L2_3of3.
				fileListOfFileList = chunkUpFileList(foundFileList);
				for(List<File> fileList1 : fileListOfFileList)
				{
					debugFileName = createDebugFileName(fileNamePrefix, userID, domain, messageID, count++, fileListOfFileList.size(), "");
					zipAndSend(fileList1, debugFileName);
				}
				break;
			case MESSAGE_3:
				List<List<File>> fileListFileListDate = getDateFileList(foundFileList);
				// Level 3 makes two passes so that every name carries the true total. The first
				// pass only counts chunks. For example, two day groups that split into 1 and 2
				// chunks give 1of3, 2of3 and 3of3.
				int totalCount = 0;

				// Get total number of chunks sub lists of files to send
				for(List<File> fileList1 : fileListFileListDate)
				{
					fileListOfFileList = chunkUpFileList(fileList1);
					totalCount += fileListOfFileList.size();
				}

				for(List<File> fileList1 : fileListFileListDate)
				{
					// Divide up the list of files to debug to smaller amounts <= 15 GB
					fileListOfFileList = chunkUpFileList(fileList1);

					for(List<File> fileList2 : fileListOfFileList)
					{
						String fileListDate = getFileListDateString(fileList2);

						debugFileName = createDebugFileName(fileNamePrefix, userID, domain, messageID, count++, totalCount, fileListDate);
						zipAndSend(fileList2, debugFileName);
					}
				}
				break;
		}
	}

	/**
	 * The list must not be empty, because iterator().next() would throw. Neither chunkUpFileList
	 * nor getDateFileList produces empty sub-lists. The date is the creation day of the first file
	 * in the chunk. For the first level-3 group, that file is one of the prepended configuration
	 * files.
	 */
	private String getFileListDateString(List<File> fileList)
	{
		String dateString = "";

		File file = fileList.iterator().next();

		// A missing file leaves the date string empty
		if(file.exists())
		{
			FileTime fileCreationtime = getFileCreationTime(file);
			Date fileDate = new Date(fileCreationtime.toMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(SHORT_DATE_FORMAT_STR);
			dateString = dateFormat.format(fileDate);
		}
		return dateString;
	}

	/**
	 * Every call formats the current time, so chunks of one request can carry different
	 * timestamps. For example, level 2, chunk 1 of 3, user "u" and domain "d" give
	 * "debugfiles.u_d_<time>_L2_1of3.zip". A level outside 1–3 yields an empty name.
	 */
	private String createDebugFileName(String fileNamePrefix, String userID, String domain, final int messageID, int count, int total, String fileListDate)
	{
		Date nowDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STR);
		String dateString = dateFormat.format(nowDate);
		String debugFileName = "";

		switch(messageID)
		{
			case MESSAGE_1:
				debugFileName = fileNamePrefix + userID + "_" + domain + "_" + dateString + "_L" + messageID + ZIP;
				break;
			case MESSAGE_2:
				debugFileName = fileNamePrefix + userID + "_" + domain + "_" + dateString + "_L" + messageID + "_" + count + "of" + total + ZIP;
				break;
			case MESSAGE_3:
				debugFileName = fileNamePrefix + userID + "_" + domain + "_" + dateString + "_L" + messageID + "_" + count + "of" + total + "_" + fileListDate + ZIP;
				break;
		}

		return debugFileName;
	}

	/**
	 * Writes the archive into the log directory, reads it back whole into memory, then uploads it.
	 * A failure in zipping or reading throws before anything is sent.
	 */
	private void zipAndSend(List<File> listFiles, String debugFileName)
	{
		printLine("Debug File Name: " + debugFileName);

		zipDebugFiles(debugFileName, listFiles);

		byte[] fileBytes = getBytesFromZipFile(debugFileName);

		sendDebugFilesToServer(debugFileName, fileBytes);
	}

	/**
	 * Sends a file that already exists in the log directory, under its given name, without
	 * zipping. The name is resolved against the log directory by getBytesFromZipFile.
	 */
	private void send(String debugFileName)
	{
		//Get file bytes.
		byte[] fileBytes = getBytesFromFile(debugFileName);
		//Send to the server.
		sendDebugFilesToServer(debugFileName, fileBytes);
	}

	/**
	 * Keeps the input order and drops .txt and .db files. getDateFileList uses the result to seed
	 * its first group.
	 */
	private List<File> getNonTextFiles(final List<File> fileList)
	{
		List<File> dateList = new ArrayList<File>();

		// Copy over files that are neither .txt nor .db, so they come first in the list
		for(File file: fileList)
		{
			String fileName = file.getName();
			if(!fileName.endsWith(TXT_EXTENSION) && !fileName.endsWith(DB_EXTENSION))
				dateList.add(file);
		}

		return dateList;
	}

	/**
	 * The input is expected newest first, so .txt files from the same day sit next to each other.
	 * All non-text files go into the first group. Each .txt file then starts a new group whenever
	 * its creation day differs from the previous .txt file's day. For example, .txt files from
	 * days A, A, B give [non-text…, A, A] and [B]. .db files never appear in any group.
	 */
	private List<List<File>> getDateFileList(final List<File> fileList)
	{
		List<List<File>> dateFileList = new ArrayList<List<File>>();
		List<File> dateList = new ArrayList<File>();
		Date fileDate, lastFileDate;
		File lastFile = null, file;

		dateList.addAll(getNonTextFiles(fileList));

		for(int i = 0; i < fileList.size(); i++)
		{
			file = fileList.get(i);
			String fileName = file.getName();

			if(fileName.endsWith(TXT_EXTENSION))
			{
				// The first .txt file joins the non-text group whatever its day.
				if(lastFile == null)
				{
					dateList.add(file);
					lastFile = file;
				}
				else
				{
					// Group consecutive .txt files created on the same day as the previous file
					FileTime fileCreationtime = getFileCreationTime(file);
					fileDate = new Date(fileCreationtime.toMillis());

					FileTime lastFileCreationTime = getFileCreationTime(lastFile);
					lastFileDate = new Date(lastFileCreationTime.toMillis());

					if(isSameDay(fileDate, lastFileDate))
					{
						dateList.add(file);
						lastFile = file;
					}
					else
					{
						if(!dateList.isEmpty())
							dateFileList.add(dateList);

						dateList = new ArrayList<File>();
						dateList.add(file);

						lastFile = file;
					}
				}
			}
		}

		// With no files at all, the result is empty and level 3 sends nothing.
		if(!dateList.isEmpty())
		{
			// Add the last list of files to the dateFile list
			dateFileList.add(dateList);
		}

		return dateFileList;
	}

	/**
	 * Packs files greedily, in list order. When adding a file would push the running total past
	 * MAX_FILE_SIZE, the current chunk is closed and a new one starts with that file. For example,
	 * sizes of 10, 4 and 3 GiB give [10, 4] and [3]. A single file over the limit ends up alone in
	 * its own chunk. An empty input gives an empty result.
	 */
	private List<List<File>> chunkUpFileList(List<File> fileList)
	{
		List<List<File>> fileListChunk = new ArrayList<List<File>>();
		List<File> fileListPart = new ArrayList<File>();
		long totalLength = 0;

		for(File file : fileList)
		{
			totalLength += file.length();

			// Limit the total size of the files in each chunk to MAX_FILE_SIZE
			if(BigInteger.valueOf(totalLength).compareTo(MAX_FILE_SIZE) <= 0)
			{
				fileListPart.add(file);
			}
			else
			{
				// Last file exceeds limit, so send the rest of the files up
				if(!fileListPart.isEmpty())
				{
					fileListChunk.add(fileListPart);
				}
				// The running total restarts at the size of the file that opened the new chunk.
				totalLength = file.length();
				fileListPart = new ArrayList<File>();
				fileListPart.add(file);
			}
		}

		// Add the last list of files to the chunk list
		if(!fileListPart.isEmpty())
		{
			fileListChunk.add(fileListPart);
		}

		return fileListChunk;
	}

	/**
	 * Returns true when the name has no parseable date suffix. Parsing starts at a fixed offset:
	 * the name length minus 17 for the pattern and 4 for ".txt". A 30-character name is therefore
	 * parsed from index 9. Names shorter than 21 characters count as undated.
	 */
	private boolean isDateFormatNull(final String fileName)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(DEBUG_FILE_DATE_FORMAT);

		int startIdx = fileName.length() - DEBUG_FILE_DATE_FORMAT.length() - TXT_EXTENSION.length();
		if(startIdx < 0)
			return true;

		// parse with a ParsePosition returns null on failure instead of throwing, and it does not
		// require the rest of the string to be consumed.
		Date date = dateFormat.parse(fileName, new ParsePosition(startIdx));

		return (date == null);
	}

	/**
	 * Logging only. The sizes are the category counts before any level filtering.
	 */
	private void printFilesWanted(int messageID, int debugSize, int dumpSize, int oeSize, int dwndebugSize, int otherSize)
	{
		printLine("Request #" + messageID);

		switch(messageID)
		{
			case MESSAGE_1:
				printLine("Find the most current 'debug_*' file.");
				printLine("Find the most current 'dump_*' file.");
				printLine("Find the most current 'oe_*' file.");
				printLine("Find the most current 'dwndebug_*' file.");
				printLine("Find the most current other_ file.");
				break;
			case MESSAGE_2:
				printLine("Finding all of Today's 'debug_*' files.");
				printLine("Finding all of Today's 'dump_*' files.");
				printLine("Finding all of Today's 'oe_*' files.");
				printLine("Finding all of Today's 'dwndebug_*' files.");
				printLine("Finding all of Today's other files.");
				break;
			case MESSAGE_3:
				printLine("Finding all 'debug_*' files.");
				printLine("Finding all 'dump_*' files.");
				printLine("Finding all 'oe_*' files.");
				printLine("Finding all 'dwndebug_*' files.");
				printLine("Finding all other files.");
				break;
		}

		String found = "Found  ";
		printLine(found + debugSize + " 'debug_*' files.");
		printLine(found + dumpSize + " 'dump_*' files.");
		printLine(found + oeSize + " 'oe_*' files.");
		printLine(found + dwndebugSize + " 'dwndebug_*' files.");
		printLine(found + otherSize + " other files.");
	}

	/**
	 * Expects fileList sorted newest first. Level 1 takes the first file and stops, so an empty
	 * category contributes nothing. Level 2 keeps files whose creation day is today in the default
	 * time zone. Level 3 keeps every file. Any other level logs each file and keeps none.
	 */
	private List<File> getFoundFileList(final int messageID, final List<File> fileList)
	{
		List<File> foundFileList = new ArrayList<File>();
		boolean isToday = false;
		File file;
		Calendar calendar;

		for(int index = 0; index < fileList.size(); index++)
		{
			file = fileList.get(index);
			FileTime creationTime = getFileCreationTime(file);

			printLine((index + 1) + " " + file + " " + creationTime);

			calendar = null;
			switch(messageID)
			{
				case MESSAGE_1:
					// Get the first in the sorted list and break
					foundFileList.add(file);
					calendar = Calendar.getInstance();
					calendar.setTime(new Date(creationTime.toMillis()));

					// Calendar.MONTH counts from zero, hence the +1 for a human-readable month.
					printLine("Level 1: Most Current file:  " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/"
							+ calendar.get(Calendar.YEAR));
					break;
				case MESSAGE_2:
					// Add all files created today
					isToday = isToday(new Date(creationTime.toMillis()));

					if(isToday)
					{
						foundFileList.add(file);

						calendar = Calendar.getInstance();
						calendar.setTime(new Date(creationTime.toMillis()));

						printLine("Level 2: All files from Today: " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/"
								+ calendar.get(Calendar.YEAR));
					}
					break;
				case MESSAGE_3:
					// Get all files
					foundFileList.add(file);
					calendar = Calendar.getInstance();
					calendar.setTime(new Date(creationTime.toMillis()));

					printLine("Level 3: All files: " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/"
							+ calendar.get(Calendar.YEAR));
					break;
			}

			if(messageID == MESSAGE_1)
				break;
		}

		return foundFileList;
	}

	/**
	 * Each file is inserted at index 0, so the final order is the reverse of the add order:
	 * batch.log, dclient, rentazo vmoptions, version.xml, startup.properties.
	 */
	private List<File> getAdditionalFiles()
	{
		List<File> foundFileList = new ArrayList<File>();
		File file;

		// Get the startup.properties every time
		file = new File(HomeDirectoryUtil.findStartupDirectory(), "startup.properties");
		addFileToList(foundFileList, file);


		if(CompanyBrand.isSAC())
		{
			// A bare relative name resolves against the process's working directory, not an
			// application directory.
			file = new File("version.xml");
			addFileToList(foundFileList, file);
		}
		else
		{
			file = new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), "version.xml");
			addFileToList(foundFileList, file);
		}

		// Add any vm options that are set
		addFileToList(foundFileList, "rentazo.exe.vmoptions");
		// These vmoptions names are also relative, so they are looked up in the working directory.
		addFileToList(foundFileList, "dclient.exe.vmoptions");

		// Copy the batch.log if necessary
		addFileToList(foundFileList, System.getProperty("java.io.tmpdir") + "batch.log");

		return foundFileList;
	}
	// add file at start of list if exists
	private static void addFileToList(final List<File> fileList, final String filename)
	{
		File file = new File(filename);
		addFileToList(fileList, file);
	}
	// add file at start of list if exists
	private static void addFileToList(final List<File> fileList, final File file)
	{
		// A missing file is only reported: it is logged and a stack trace goes to standard error,
		// and the list is left unchanged.
		if(file.exists())
		{
			// Inserting at index 0 reverses the order of addition. The class Javadoc above relies
			// on this.
			fileList.add(0, file);
			printLine(file.getAbsolutePath());
		}
		else
		{
			printLine("The file doesn't exist on the client: " + file);

			// Log the stack trace for debugging
			new Throwable().printStackTrace();
		}
	}

	/**
	 * The caller's category lists are sorted in place, newest first, so "first" in
	 * getFoundFileList means newest. After filtering, the merged list is sorted again across
	 * categories. The configuration files are then placed ahead of it, at every level, including
	 * level 1's single archive.
	 */
	private List<File> getFinalizedList(final int messageID, final List<File> debugList, final List<File> dumpList, final List<File> oeList, final List<File> dwndebugList, final List<File> otherList)
	{
		List<File> foundFileList = new ArrayList<File>();
		List<File> file;

		// Sort the files from highest to lowest creation time
		Collections.sort(debugList, new FileComparator());
		Collections.sort(oeList, new FileComparator());
		Collections.sort(dumpList, new FileComparator());
		Collections.sort(dwndebugList, new FileComparator());
		Collections.sort(otherList, new FileComparator());

		printFilesWanted(messageID, debugList.size(), dumpList.size(), oeList.size(), dwndebugList.size(), otherList.size());

		foundFileList.addAll(getFoundFileList(messageID, debugList));
		foundFileList.addAll(getFoundFileList(messageID, dumpList));
		foundFileList.addAll(getFoundFileList(messageID, oeList));
		foundFileList.addAll(getFoundFileList(messageID, dwndebugList));
		foundFileList.addAll(getFoundFileList(messageID, otherList));

		// Re-sort the files from highest to lowest date and time
		Collections.sort(foundFileList, new FileComparator());

		// Get and add the addition files (startup.properties & version.xml need to be first in the final list)
		file = getAdditionalFiles();
		if(!file.isEmpty())
			foundFileList.addAll(0, file);

		return foundFileList;
	}

	/**
	 * Scans only the top level of the log directory; isFile skips subdirectories. listFiles
	 * returns null when the directory can't be read, so the directory must exist.
	 */
	private List<File> getDebugFileList(final int messageID)
	{
		List<File> foundFileList = new ArrayList<File>();
		List<File> debugFileList = new ArrayList<File>();
		List<File> oeFileList = new ArrayList<File>();
		List<File> dumpFileList = new ArrayList<File>();
		List<File> dwndebugFileList = new ArrayList<File>();
		List<File> otherFileList = new ArrayList<File>();

		File file;
		File logDir = HomeDirectoryUtil.findLogDirectory();

		File listOfFiles[] = logDir.listFiles();
		for(int i = 0; i < listOfFiles.length; i++)
		{
			if(listOfFiles[i].isFile())
			{
				String fileName = listOfFiles[i].getName();
				file = listOfFiles[i];

				if(file.exists())
				{
					// .txt files with a date suffix are sorted by prefix. Undated .txt files go to
					// "other". SDK logs count as debug files. Every remaining file except .db and
					// .zip goes to "other". Skipping .zip keeps earlier archives, which this class
					// writes into the same directory, out of new ones.
					if(fileName.endsWith(TXT_EXTENSION))
					{
						// .txt files with the date in the format MMddyyyy_HHmmssSS appended are sorted by prefix
						if(!isDateFormatNull(fileName))
						{
							if(fileName.startsWith(DEBUG_PREFIX))
								debugFileList.add(file);
							else if(fileName.startsWith(OE_PREFIX))
								oeFileList.add(file);
							else if(fileName.startsWith(DUMP_PREFIX))
								dumpFileList.add(file);
							else if(fileName.startsWith(DWNDEBUG_PREFIX))
								dwndebugFileList.add(file);
							else
								otherFileList.add(file);
						}
						else
						{
							// Collect all the other .txt files
							otherFileList.add(file);
						}
					}
					else if(isSDKFile(fileName))
					{
						debugFileList.add(file);
					}
					else if(!fileName.endsWith(DB_EXTENSION) && !fileName.endsWith(ZIP))
					{
						// Collect all the other non-.txt files
						otherFileList.add(file);
					}
				}
			}
		}

		foundFileList.addAll(getFinalizedList(messageID, debugFileList, dumpFileList, oeFileList, dwndebugFileList, otherFileList));

		return foundFileList;
	}

	/**
	 * Both checks are case-sensitive. The method is reached only for names that don't end in .txt.
	 */
	private boolean isSDKFile(final String fileName)
	{
		// The SDK file's names have the word 'SDK' embedded in them along
		// with the ".log" at the end.
		return fileName.contains(SDK_STRING) && fileName.endsWith(LOG_EXTENSION);
	}

	private void printStartStopMsg(boolean isStart)
	{

		if(isStart)
		{
			printLine("*********************************");
			printLine("Begin Retrieve Debug Files");
			printLine("Retrieve Debug Files requestInProcess: " + requestInProcess.get());
			printLine("Request Start Time: " + new Date().toString());
		}
		else
		{
			printLine("Request End Time: " + new Date().toString());
			printLine("End Retrieve Debug Files");
			printLine("***********************************");
		}
	}

	/**
	 * Every line goes to the LOG channel with a fixed marker, so one request's trace can be
	 * filtered out of the shared log.
	 */
	private static void printLine(String lineText)
	{
		StringOut.println("LOG", "***RDF*** " + lineText);
	}

	/**
	 * Creates the archive in the log directory, or overwrites one of the same name, and copies
	 * each existing file into it through a 1,000,000-byte buffer. Files missing at this point get
	 * no entry. Entries use base names only, so two files with the same name make ZipOutputStream
	 * throw a ZipException on the duplicate entry.
	 */
	private void zipDebugFiles(String debugFileName, List<File> fileList)
	{
		try
		{
			byte[] buf = new byte[1000000];
			File logDir = HomeDirectoryUtil.findLogDirectory();

			File zipFile = new File(logDir, debugFileName);
			printLine("Zip file created: " + zipFile.getName());
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
			{
			printLine("Number of files in zip file: " + fileList.size());

			// Show files to be zipped to the debug log
			for(int count = 0; count < fileList.size(); count++)
			{
				File file = fileList.get(count);
				printLine((count + 1) + ": " + file.getName());
			}

			for(File file : fileList)
			{
				if(file.exists())
				{
						printLine("Start Compressing... " + file.getName());
						try (FileInputStream in = new FileInputStream(file))
						{

						// Add ZIP entry to output stream.
						out.putNextEntry(new ZipEntry(file.getName()));

						int len;
						// Transfer bytes from the file to the ZIP file
						while((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
							// Logs once per buffer read, so large files produce many lines.
							printLine("Compressing... " + len);
						}

						out.closeEntry();
						}
						printLine("Finished Compressing... " + file.getName());
				}
			}
			// Closing here finishes the archive before the "closed" line is logged. The later
			// close from try-with-resources has no further effect on an already closed stream.
			out.close();
			printLine("Zip file finished and closed: " + zipFile.getName());
			}
		}
		catch(Exception e)
		{
			// Any failure is logged, then rethrown unchecked. It passes through zipAndSend and
			// processMessage, after the finally block there has cleared the request flag.
			StringOut.printException(e);
			throw new RuntimeException(e);
		}
	}

	private byte[] getBytesFromFile(String debugFileName)
	{
		return getBytesFromZipFile(debugFileName);
	}

	/**
	 * Reads the whole file into a single array, so the archive must fit in memory. An I/O failure
	 * is logged and rethrown unchecked.
	 */
	private byte[] getBytesFromZipFile(String debugFileName)
	{
		File logDir = HomeDirectoryUtil.findLogDirectory();
		File file = new File(logDir,debugFileName);
		// Read the whole file
		byte[] fileBytes;

		try
		{
			fileBytes = Files.readAllBytes(file.toPath());
		}
		catch (IOException e) {
			StringOut.printException(e);
			throw new RuntimeException(e);
		}
		return fileBytes;
	}

	private void sendDebugFilesToServer(String debugFileName, byte[] fileBytes)
	{
		printLine("Debug file name: " + debugFileName);
		printLine("Debug file size: " + fileBytes.length);

		// The connection is looked up afresh for each archive, so a change of the master user's
		// connection mid-request is picked up by the following sends.
		NServerConnection serverConnection = UserData.getMasterUser().getCurrentServerConnection();

		printLine("Begin time sending to server: " + new Date().toString());
		serverConnection.sendDebugFiles(debugFileName, fileBytes);

		printLine("End time sending to server: " + new Date().toString());
	}

	/**
	 * The holder class is initialized only on the first call. The JVM runs class initialization
	 * once and thread-safely, so every caller shares one instance and its request flag.
	 */
	public static RetrieveDebugAdapter getInstance()
	{
		return LazyInitializationHolder.instance;
	}

	private static final class LazyInitializationHolder
	{
		private static RetrieveDebugFile instance = new RetrieveDebugFile();
	}
	
	private boolean isToday(Date date)
	{
		// "Today" follows the default time zone, as does the creation date it is compared with.
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	private boolean isSameDay(final Date date1, final Date date2)
	{
		if(date1 == null || date2 == null)
		{
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	/**
	 * Two dates match only when era, year and day of year all agree. For example, the last day of
	 * one year and the first day of the next differ by year even though they are one day apart.
	 */
	private boolean isSameDay(Calendar cal1, Calendar cal2)
	{
		if(cal1 == null || cal2 == null)
		{
			throw new IllegalArgumentException("The dates must not be null");
		}
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	// Custom comparator to sort files, using file creation date value rather than time stamp in file name
	private class FileComparator implements Comparator<File>
	{
		@Override
		public int compare(File file1, File file2)
		{
			FileTime creationTime1 = getFileCreationTime(file1);
			FileTime creationTime2 = getFileCreationTime(file2);

			// The arguments are swapped, so the sort order is descending: newest first.
			return creationTime2.compareTo(creationTime1);
		}
	}

	/**
	 * Reads the basic creation time without following symbolic links. When the attribute can't be
	 * read, the current time is used instead. Such a file then sorts as newest and counts as
	 * created today.
	 */
	private FileTime getFileCreationTime(File file)
	{
		FileTime creationTime = null;
		try
		{
			creationTime = (FileTime)Files.getAttribute(Paths.get(file.toURI()), CREATION_TIME_ATTRIBUTE, LinkOption.NOFOLLOW_LINKS);
		}
		catch (IOException ioException)
		{
			// In the case this is not supported then just use the current time
			creationTime = FileTime.fromMillis(new Date().getTime());
		}
		return creationTime;
	}
	
	/**
	 * A search string equal to the default prefix maps the level straight onto a cache logger
	 * pull. Anything else is parsed as a delimited message. An unknown level leaves an empty list,
	 * and sendDebugCache then sends nothing. A null result from the cache logger is skipped.
	 */
	private void processCacheMessage(int messageID, String searchCriteria, String userID, String domain)
	{
		List<String> files = new ArrayList<String>();
		
		
		if (searchCriteria.equals(DEBUG_FILES))
		{
			switch (messageID)
			{
				case (MESSAGE_1):
					files = NStringOutDelegate.CacheLogger.pullByFileName();
					break;
				case MESSAGE_2:
					files = NStringOutDelegate.CacheLogger.pullingLogDataByDate();
					break;
				case MESSAGE_3:
					files = NStringOutDelegate.CacheLogger.pullingAllLogData();
					break;

			}
		}
		else
		{
			files = processCacheAdditionalMessage(messageID, searchCriteria);
		}
		
		if (files != null)
			sendDebugCache(files, userID, domain, messageID);
	}

	/**
	 * The third '|' field of the message selects the log types. If that field is empty, nothing is
	 * pulled and an empty list is returned.
	 */
	private List<String> processCacheAdditionalMessage(int messageID, String secondaryMessage)
	{
		List<String> retval = new ArrayList<String>();
		String searchCriteria = parseSearchCriteria(secondaryMessage);
		
		if (searchCriteria != null && !searchCriteria.isEmpty())
		{
			// Init arrays to be used in querying Cache Logger
			ArrayList<String> types = getFilesByTypeTime(searchCriteria);			

			switch (messageID)
			{
				case MESSAGE_1:
					retval = NStringOutDelegate.CacheLogger.pullCurrentType(types);
					break;
				case MESSAGE_2:
					retval = NStringOutDelegate.CacheLogger.pullDayType(types);
					break;
				case MESSAGE_3:
					retval = NStringOutDelegate.CacheLogger.pullAllType(types);
					break;
			}
		}
		else
		{
			StringOut.println("LOG","Not valid search criteria, No files pulled...");
		}
		
		return retval;
	}
	/*
	 * Retrieves the type list. When excluding, returns all known log types not named in the
	 * list; otherwise returns the comma separated types after the '='.
	 */
	private ArrayList<String> getTypeList(String typeList, boolean isExcluding)
	{
		ArrayList<String> typesStrArray = new ArrayList<String>();
		if (isExcluding)
		{
			// String set of all the types of logs that can be made
			Set<String> strSet = LogType.getLogTypes();
			// Set to array for convience sake
			String[] strArray = strSet.toArray(new String[0]);
			// Exclusion is a substring test on the whole uppercased string, prefix included. A
			// known type that appears anywhere in it, even inside another word, is therefore
			// excluded, while a type name containing lowercase letters can never match and is
			// always kept.
			for (String type : strArray)
			{
				/*Check to see if the typeslist contains the string, if not add it ot typeslist*/
				 
				if(!typeList.toUpperCase().contains(type))
				{
					typesStrArray.add(type);
				}

			}

		}
		else
		{
			try
			{
				// Takes the text after the first '=', or the whole string when there is none
				// (indexOf gives -1, plus 1 is 0). It then splits on commas without trimming, so
				// "TYPES=A,B" gives A and B, but "A, B" keeps the space before B.
				String[] typeListArray = typeList.substring(typeList.indexOf('=') + 1)
						.split(",");
				for (String type : typeListArray)
					typesStrArray.add(type.toUpperCase());
			}
			catch (Exception e)
			{
				typesStrArray.add(typeList.toUpperCase());
			}
		}
		return typesStrArray;
	}
	
	private ArrayList<String> getFilesByTypeTime(String messageStr)
	{
		// The string arrives already uppercased from parseSearchCriteria. Uppercasing again keeps
		// the prefix test case-insensitive for any other caller.
		boolean isExcluding = messageStr.toUpperCase().startsWith(NOT_TYPES);
		return getTypeList(messageStr, isExcluding);
	}
	
	// Small parse to extract the string from: userid|usertype|String|agstring|messageid|timeouttime
	private String parseSearchCriteria(String searchCriteria)
	{
		// Walks the fields between '|' characters and keeps the third one, uppercased and trimmed.
		// Empty fields still advance the count, so "|Operator|TYPES=ALL" yields "TYPES=ALL". A
		// string with no '|' yields "".
		String delimiter = "|";
		String token = null;		
		int startIndex = 0, delimeterIndex;
		int delimeterCount = 0;
		String retval = "";
		
		delimeterIndex = searchCriteria.indexOf(delimiter);
		// Only parse the additional string if it's a valid 'actual' string
		if(delimeterIndex != -1)
		{
			while(delimeterIndex != -1)
			{
				token = null;

					// Start index and delimeter index will match only if a delimeter is at the character spot
					// zero, for example "|Operator|TYPES=ALL" userid, usertype is non-existent, thus indexes match
					if(startIndex != delimeterIndex)
					{
						token = searchCriteria.substring(startIndex, delimeterIndex).intern();
					}
						
					startIndex = delimeterIndex + 1;
					delimeterIndex = searchCriteria.indexOf(delimiter, startIndex);
					// 3rd delimeted string is type and time
					if(token != null && delimeterCount == 2)
					{
						retval = token;
					}
					
					delimeterCount++;

					// Treats the end of the string as a final delimiter, so a last field with no
					// trailing '|' is still read. A trailing '|' leaves startIndex at the length
					// and ends the loop.
					if(delimeterIndex == -1 && startIndex < searchCriteria.length())
						delimeterIndex = searchCriteria.length();					
			}
		}	
		return retval.toUpperCase().trim();
	}

	/**
	 * Uploads one existing file from the log directory by name, without zipping it.
	 */
	public void sendDebugCache(String file)
	{
		send(file);		
	}
	
	/**
	 * Sends at most 10 paths per archive. The total is the number of files divided by 10, rounded
	 * up, and at least 1. For 23 files, 23/10 = 2 plus 1 for the remainder gives 3, with archives
	 * sent after files 10, 20 and 23. All archives share one timestamp. The list is cleared after
	 * each send, because zipAndSend has finished with it by then.
	 */
	public void sendDebugCache(List<String> files, String userID, String domain, int msgID)
	{
		Date nowDate = new Date();
		List<File> debugFileList = new ArrayList<File>();
		File file;
		String debugFileName;
		int count = 1;
		int total = (files.size() / 10);
		int fileCount = 1;
		
		if (files.size() % 10 > 0 || total == 0)
			total++;					
		
		for(String filePath : files)
		{
			file = new File(filePath);
			debugFileList.add(file);				
			// Cap files to 10 files per zip to send
			if (fileCount % 10 == 0 || fileCount == files.size())
			{
				debugFileName = createCacheDebugFileName(nowDate, userID, domain, msgID, count, total);
				zipAndSend(debugFileList, debugFileName);					
				debugFileList.clear();
				count++;
			}
			fileCount++;
		}
	}
	
	/**
	 * Zero and negative IDs choose fixed prefixes. Levels 1–3, and any other positive ID, give
	 * "PullFile_". Only -1 uses a date without time. For example, the second of three archives is
	 * "PullFile_u_d_<MMddyyyy_HHmmssSS>_2of3.zip".
	 */
	private String createCacheDebugFileName(Date nowDate, String userID, String domain, final int messageID, int count, int total)
	{
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(SHORT_DATE_FORMAT_STR);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DEBUG_FILE_DATE_FORMAT);
		String dateString = null;
		String debugFileName = "";
		
		switch (messageID)
		{
			case -1:
				debugFileName = "AutoSendFile_";
				dateString = dateOnlyFormat.format(nowDate);
				break;
			case -2:
				debugFileName = "ExceptionFile_";
				dateString = dateFormat.format(nowDate);
				break;
			case -3:
				debugFileName = "LogFile_";
				dateString = dateFormat.format(nowDate);
				break;
			case 0:
				debugFileName = "SendFile_";
				dateString = dateFormat.format(nowDate);
				break;
			default:
				debugFileName = "PullFile_";
				dateString = dateFormat.format(nowDate);
				break;	
		}
		debugFileName = debugFileName + userID + "_"+ domain + "_"+ dateString + "_" + count + "of" + total + ZIP; 
							
		
		return debugFileName;
	}
}
