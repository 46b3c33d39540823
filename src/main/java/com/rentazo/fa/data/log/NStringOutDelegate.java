package com.rentazo.fa.data.log;

import com.google.common.base.Strings;
import com.rentazo.connection.RetrieveDebugAdapter;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.RetrieveDebugFile;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEKeepAliveAction;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.log.cache.LogType;
import com.rentazo.log.cache.LogType.LogEvent;
import com.rentazo.log.cache.MetricExceptionThread;
import com.rentazo.log.cache.MetricLogThread;
import com.rentazo.service.clientlog.ClientLogService;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import com.rentazo.util.logs.UserBasedLogFileCleanup;
import com.rentazo.util.logs.cache.LogCacheManager;
import com.rentazo.util.logs.cache.LogCacheManagerUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes StringOut output to the debug, dump and OE writer threads, to one user-based file thread,
 * or to slf4j, and mirrors events to the static metric log thread. The metric state, baseFileName
 * and pushCount are static and shared by all instances.
 */
public class NStringOutDelegate implements ClientStringOutDelegate {
	/**
	 * This property can be set when start up to prefix the beginning of the file
	 * names.
	 */
	public static final String LOG_PRE_PREFIX_KEY = "logFilePrePrefix";

	/** The line separator string. */
	public final static String LINE_SEPERATOR = System.getProperty("line.separator", "\n");
	/** The pre-prefix property value. */
	private final static String LOG_PRE_PREFIX_PROP = System.getProperty(LOG_PRE_PREFIX_KEY, "");
	/** The prefix for debug log file. */
	private final static String LOG_FILE_PREFIX = LOG_PRE_PREFIX_PROP + "debug";
	/** The prefix for dump log file. */
	private final static String DUMP_FILE_PREFIX = LOG_PRE_PREFIX_PROP + "dump";
	/** The prefix for OE dump log file. */
	private final static String OE_FILE_PREFIX = LOG_PRE_PREFIX_PROP + "oe";
	/** The log file print format string for debug log file. */
	private final static String LOG_FILE_CREATE_MSG = "\n-------\n{0} log file:\n{1} {2} at: {3} \n-------\n";
	/** Just a literal that used in the above format string. */
	private final static String CREATED = "created";
	/** Just a literal that used in the above format string. */
	private final static String OPENED = "opened";
	/** The log file close message format string. */
	private final static String LOG_FILE_CLOSE_MSG = "\n-------\n{0}\n{1} at: {2} \n-------\n";
	/** System property that overrides the debug log file name. */
	private final static String LOG_FILE_PROP = System.getProperty("logFileName", "");
	/** Same as the LOG_FILE_PROP, but for dump log file */
	private final static String DUMP_FILE_PROP = System.getProperty("dumpFileName", "");
	/** Same as the LOG_FILE_PROP, but for OE dump log file */
	private final static String OE_FILE_PROP = System.getProperty("oeFileName", "");
	/** The default log file name. */
	private final static String LOG_FILE_DEFAULT = LOG_FILE_PREFIX + ".log";
	/** The default dump log file name. */
	private final static String DUMP_FILE_DEFAULT = DUMP_FILE_PREFIX + ".log";
	/** The default OE dump log file name. */
	private final static String OE_FILE_DEFAULT = OE_FILE_PREFIX + ".log";
	/** Whether the debug file is pushed to the server on an AIOOB exception. */
	private final static boolean PUSH_AIOOE = Boolean.getBoolean("pushAIOOE");
	/** Indicates if session is a test user. Metric logging is skipped if so. */
	private final static boolean IS_TEST_USER = Boolean.getBoolean("isTestUser");
	/** The date format string. */
	private static final String DATE_FMT_STR = "MMddyyyy_HHmmssSS";
	/** The date format instance. */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FMT_STR);
	/** Object used in synchronization of printing. */
	private final Object writerLock = new Object();
	/** The logger used by the delegate. */
	private final Logger log = LoggerFactory.getLogger("com.rentazo.client.stringOut");
	/** Warning message used when the delegate receives a null string. */
	private static final String BLANK_WARNING = "Warning: StringOut received a NULL String.  Please correct the calling method below so that it produces meaningful log information.  If output consists of multiple lines with blank separators, please consider using StringBuilder instead."
			+ LINE_SEPERATOR;
	/** Maximum number of times the debug file is pushed to the server. */
	private static final int MAX_PUSH = 2;
	/** The amount of time in seconds, to delay before pushing debug file. */
	private static final int DELAY_SECONDS = 5;
	/** The base file name for file logger. */
	private static String baseFileName;
	/** Indicates if application should log. */
	private boolean logging = true;
	private static Timer fileNameChangeTimer = null;
	/** Used to write to the log file. */
	private PrintWriter logWriter = null;
	/** Used to write to the dump log file. */
	private PrintWriter dumpWriter = null;
	/** Used to write to the OE dump log file. */
	private PrintWriter oeWriter = null;
	/** The name of the log file. */
	private String logFileName = LOG_FILE_DEFAULT;
	/** The name of the dump log file. */
	private String dumpFileName = DUMP_FILE_DEFAULT;
	/** The name of the OE dump log file. */
	private String oeFileName = OE_FILE_DEFAULT;
	/** Value of the isSlf4j system property. */
	private String isSlf4jString = "";
	/** Thread that writes the log file. */
	private DefaultLogThread logWriterThread = null;
	/** Thread that writes the dump log file. */
	private DumpLogThread dumpWriterThread = null;
	/** Thread that writes the OE dump log file. */
	private OELogThread oeWriterThread = null;
	/**
	 * When set, this thread receives every event; see getLogThread.
	 */
	private FileLoggerThread fileLoggerWriteThread = null;
	/** Thread that records metric log entries. */
	private static MetricLogThread metricLogThread = null;
	/**
	 * Static and shared by all delegates; metricLogManager is created only by the
	 * finishMetricLogSetup thread.
	 */
	private static MetricExceptionThread metricExceptionThread = null;
	private static LogCacheManager metricLogManager = null;
	private static GregorianCalendar metricLogStartTime = new GregorianCalendar();
	/** Indicates if events are also passed to the metric log thread. */
	protected AtomicBoolean isMetricLogging = new AtomicBoolean(true);
	/** Indicates if appending to existing file. */
	private boolean shouldAppendToExistingFile = false;
	/** Indicates if events are logged through slf4j instead of the log files. */
	private boolean isSlf4j = false;
	/** Adapter used to push the debug file to the server. */
	private final RetrieveDebugAdapter retrieveDebugAdapter = RetrieveDebugFile.getInstance();
	/** Executor used to schedule pushing the debug log to the server. */
	private ScheduledExecutorService relockExecutor;
	/** Object that fires after some delay, to push debug file to the server. */
	private ScheduledFuture<?> relockFutureTask;
	/** Keep track of the number of times debug file is push to server. */
	private static int pushCount = 0;

	/**
	 * baseFileName is static and set by the first delegate only, so every delegate and
	 * getLogFileName share one timestamp. isSlf4j is true only when the isSlf4j property equals
	 * "true", ignoring case.
	 */
	public NStringOutDelegate() {
		if (baseFileName == null) {
			baseFileName = getBaseFileName();
		}
		isSlf4jString = System.getProperty("isSlf4j");
		if (isSlf4jString != null) {
			isSlf4j = Boolean.getBoolean("isSlf4j");
		}
		// Only logFile decides the branch. When it is set, dumpFile and oeFile are kept as read,
		// including null.
		logFileName = System.getProperty("logFile");
		dumpFileName = System.getProperty("dumpFile");
		oeFileName = System.getProperty("oeFile");
		if ((logFileName != null) && (logFileName.trim().length() > 0)) {
			logging = true;
		} else {
			logFileName = LOG_FILE_DEFAULT;
			dumpFileName = DUMP_FILE_DEFAULT;
			oeFileName = OE_FILE_DEFAULT;
			// For an install4j launch outside the SDK, System.err is sent into the debug log
			// stream, which getPrintWriter opens here, and System.out is wrapped in a new
			// PrintStream over itself.
			if (isLaunchedApplication() && !Util.isVersionSDK() && (getPrintWriter() != null)) {
				PrintStream printStream = new PrintStream(((NPrintWriter) getPrintWriter()).getOutputStream());
				PrintStream printStream2 = new PrintStream(System.out);
				System.setErr(printStream);
				System.setOut(printStream2);
			}
		}

		// Writer and metric threads start in both branches; the executor for debug pushes is created last.
		startBothThreads();
		relockExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * The pattern is the debug version, "_", then MMddyyyy_HHmmssSS. SS is milliseconds with at
	 * least two digits, so 7 ms gives "07" and 425 ms gives "425". dateFormat is a per-instance
	 * SimpleDateFormat and must not be used by two threads at once.
	 */
	private String getBaseFileName() {
		String dateString = dateFormat.format(new Date());
		String debugVersion = Util.getDebugVersionString();
		return new StringBuilder(debugVersion).append("_").append(dateString).toString();
	}

	/** Starts the threads that write to the log files and the metric log thread. */
	private void startBothThreads() {
		startWriterThread();
		startMetricLogThread();

	}

	/** Stops then start thread again to rename log file. */
	private void resetFileNames() {
		String oldBaseFileName = baseFileName;
		baseFileName = getBaseFileName();
		println(LogEvent.LOG, "Scheduled Reset File Name: new=" + baseFileName);
		stopWriterThread();
		startWriterThread();
		println(LogEvent.LOG, "Scheduled Reset File Name: old=" + oldBaseFileName);
	}

	/** Creates three object instances to start (existing) thread classes. */
	private void startWriterThread() {
		logWriterThread = new DefaultLogThread();
		logWriterThread.setDaemon(true);
		logWriterThread.start();

		dumpWriterThread = new DumpLogThread();
		dumpWriterThread.setDaemon(true);
		dumpWriterThread.start();

		oeWriterThread = new OELogThread();
		oeWriterThread.setDaemon(true);
		oeWriterThread.start();
	}

	/** Stop threads from logging. */
	private void stopWriterThread() {
		if (logWriterThread != null) {
			logWriterThread.close();
			logWriterThread = null;
		}
		if (dumpWriterThread != null) {
			dumpWriterThread.close();
			dumpWriterThread = null;
		}
		if (oeWriterThread != null) {
			oeWriterThread.close();
			oeWriterThread = null;
		}
		closeFileWriters();
	}

	/** Close PrintWriters for the prefix log, dump and oe files. */
	private void closeFileWriters() {
		if (logWriter != null) {
			logWriter.close();
			logWriter = null;
		}
		if (dumpWriter != null) {
			dumpWriter.close();
			dumpWriter = null;
		}
		if (oeWriter != null) {
			oeWriter.close();
			oeWriter = null;
		}
	}

	/**
	 * Starts the metric log thread and the metric exception thread, unless this
	 * is an SDK version or a test user.
	 */
	private void startMetricLogThread() {
		// The metric threads are static, so they start once per JVM however many delegates exist,
		// and a second call only logs. Any earlier exception thread is closed before the new one
		// is given the log thread's file name.
		if (!Util.isVersionSDK() && !IS_TEST_USER) {
			if (metricLogThread == null) {
				metricLogThread = new MetricLogThread();
				metricLogThread.setDaemon(true);
				metricLogThread.start();
				closeMetricExceptionThread();
				metricExceptionThread = new MetricExceptionThread(metricLogThread.getFileName());
				metricExceptionThread.setDaemon(true);
				metricExceptionThread.start();
				finishMetricLogSetup();
			} else {
				println(LogEvent.LOG, "MetricLogThread already created.");
			}
		} else {
			/** Not using log cache thread in SDK/other test versions. */
			isMetricLogging.set(false);
			println(LogEvent.LOG, "MetricLogThread is SDK/Test Version, so did not create.");
		}
	}

	/**
	 * After the metric log thread is started in startMetricLogThread(), waits for the master user, creates the
	 * metricLogManager and either stops metric logging or starts sending and cleanup.
	 */
	@SuppressWarnings("SleepWhileInLoop")
	private void finishMetricLogSetup() {
		// The thread polls for the master user every 5 s with no limit, ignoring interrupts. It
		// then waits up to 15000 ms (300 polls of 50 ms) for ClientLogService and goes on even if
		// the service never initialises. metricLogManager stays null until this thread creates it.
		if (!Util.isVersionSDK() && !IS_TEST_USER) {
			println("LOG", "Starting thread finishMetricLogSetup");
			new Thread() {
				@Override
				public void run() {
					setName("finishMetricLogSetup");

					while (UserData.getMasterUser() == null) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException ex) {
						}
					}
					int elapsed = 0;
					while (!ClientLogService.isServiceInitialized() && (elapsed < 15000)) {
						try {
							Thread.sleep(50);
							elapsed += 50;
						} catch (InterruptedException ex) {
						}
					}

					metricLogManager = new LogCacheManager(UserData.getMasterUser().getUserID());
					metricLogThread.setLogCacheManager(metricLogManager);
					metricExceptionThread.setLogCacheManager(metricLogManager);
					// With sending disabled and an in-memory manager, metric logging is stopped
					// entirely. Otherwise sending is set up and, for on-disk managers, old logs
					// are cleaned up.
					if (!metricLogManager.isMetricSendEnabled() && metricLogManager.isInMemory()) {
						stopMetricLogThread();
					} else {
						sendToServerPeriodically();
						cleanUpMetricLogs();
					}
				}

			}.start();
		} else {
			stopMetricLogThread();
			println(LogEvent.LOG, "MetricLogThread is SDK Version or Test, so did not finish creations.");
		}
	}

	/**
	 * Requires the metric exception thread to exist; it is null on SDK or test builds and after
	 * the metric threads are closed.
	 */
	public void sendException(String lines[]) {
		metricExceptionThread.sendException(lines);
	}

	/**
	 * Stops the threads that write the items from cache to the database and turns off isMetricSending.
	 * <p/>
	 * Values that are closed are the both threads and the logCacheManager
	 */
	public void stopMetricSend(boolean isStopForError) {
		if (metricLogManager != null && metricLogManager.isInMemory()) {
			isMetricLogging.set(false);
			metricLogManager.setIsNotClosing(true);
			closeMetricLogThread(isStopForError);
			disposeMetricLogManager();
		}
	}

	public boolean isMetricSending() {
		return (metricLogManager != null && metricLogManager.isInMemory());
	}

	private void closeMetricExceptionThread() {
		if (metricExceptionThread != null) {
			metricExceptionThread.close();
			metricExceptionThread = null;
		}
	}

	private void closeMetricLogThread(boolean isStopForError) {
		closeMetricExceptionThread();
		if (metricLogThread != null) {
			println("LogCacheThread is closing.");
			metricLogThread.close(isStopForError);
			metricLogThread = null;
		}
	}

	/**
	 * startMetricLogThread builds new threads only when metricLogThread is null, that is, after a
	 * stop has cleared it.
	 */
	public void reStartMetricSending() {
		if (!isMetricSending()) {
			isMetricLogging.set(true);
			startMetricLogThread();
		}
	}

	public void sendMetrics() {
		if (isMetricSending()) {
			metricLogManager.sendAutomatic(metricLogThread.getFileName());
		}
	}

	private void disposeMetricLogManager() {
		if (metricLogManager != null) {
			metricLogManager.dispose(null);
			metricLogManager = null;
		}
	}

	/**
	 * Does nothing until finishMetricLogSetup has created a manager. stopMetricSend may already
	 * have closed and disposed everything; the null-guarded calls that follow then do nothing.
	 */
	private void stopMetricLogThread() {
		if (metricLogManager != null) {
			stopMetricSend(false);
			isMetricLogging.set(false);
			closeMetricLogThread(false);
			disposeMetricLogManager();
		}
	}

	/**
	 * Requires metricLogManager to be set. It runs on the calling thread and can block it for up
	 * to 60000 ms of requested sleep in 3 ms steps (20000 sleeps). elapsed counts requested time,
	 * so the real wait can be longer. Log options are set afterwards whether or not UserData
	 * allowed it in time.
	 */
	@SuppressWarnings("SleepWhileInLoop")
	private void sendToServerPeriodically() {
		if ((metricLogThread != null) && metricLogManager.isMetricSendEnabled() && metricLogManager.isServiceCreated()) {
			// Wait up to a minute until the log options can be set.
			int elapsed = 0;
			while (!UserData.isCanSetLogOptions() && elapsed < 60000) {
				try {
					Thread.sleep(3);
					elapsed += 3;
				} catch (InterruptedException ex) {
					NStringOut.debug(ex.getMessage());
				}
			}
			LogCacheManagerUtil.setLogOptions();
			metricLogManager.setIsMetricsNotSending(true);
		}
	}

	/**
	 * Only for an on-disk manager. Cleanup runs on its own thread so the caller is not blocked,
	 * and it reads metricLogThread only when it runs.
	 */
	private void cleanUpMetricLogs() {
		if (metricLogManager != null && (!metricLogManager.isInMemory())) {
			new Thread() {
				@Override
				public void run() {
					setName("MetricLogCleanUpThread");
					metricLogManager.cleanUpLogs(metricLogThread.getFileName());
				}
			}.start();
		}
	}

	/**
	 * Creates a new SimpleDateFormat for each thread. SimpleDateFormat is not
	 * thread safe.
	 */
	private static ThreadLocal<SimpleDateFormat> timeFormatterPerThread = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			// Gives, for example, "09:05:07::042 UTC"; the zone text follows the default time
			// zone.
			return new SimpleDateFormat("HH:mm:ss::SSS zzz");
		}

	};

	/**
	 * Gets a custom stack trace with the time it was trapped.
	 */
	static String _getStackTrace() {
		Date dateStringCreator = new Date();
		dateStringCreator.setTime(System.currentTimeMillis());
		String dateTimeString = timeFormatterPerThread.get().format(dateStringCreator);
		StringBuilder buffer = new StringBuilder();
		buffer.append(" [trapped: " + dateTimeString + "] ");

		final StackTraceElement[] stackTraceElement = new Throwable().getStackTrace();
		buffer.append(LINE_SEPERATOR);
		buffer.append("Stack Trace");
		buffer.append(LINE_SEPERATOR);
		// Starting at 2 leaves out frame 0, which is _getStackTrace itself, and frame 1, its
		// direct caller.
		for (int i = 2; i < stackTraceElement.length; i++) {
			buffer.append("\tat ");
			buffer.append(stackTraceElement[i]);
			buffer.append(LINE_SEPERATOR);
		}
		return buffer.toString();
	}

	@Override
	public String getLogFile() {
		return logFileName;
	}

	public String getDumpFile() {
		return dumpFileName;
	}

	public String getOeFile() {
		return oeFileName;
	}

	/**
	 * @see DATE_FMT_STR above
	 * @return String the date format string
	 */
	public static String getDateFormatStr() {
		return DATE_FMT_STR;
	}

	/**
	 * Sets the log to one file for each user (user id and domain in file name), redirects System.out and
	 * System.err to it and deletes old user based log files.
	 */
	public void setUserBasedLogging(String userId, String domain) {
		stopWriterThread();
		setSystemOuts();
		startUserBasedLogging(userId, domain);
		String message = MessageFormat.format(LOG_FILE_CLOSE_MSG, "User Based Logging Closing Default file:", logFileName, new Date());
		printEvent(LogEvent.LOG, message);
		UserBasedLogFileCleanup.deleteFiles(userId, domain);
	}

	private void startUserBasedLogging(String userId, String domain) {
		fileLoggerWriteThread = new FileLoggerThread(userId, domain);
		fileLoggerWriteThread.setDaemon(true);
		fileLoggerWriteThread.start();
	}

	private void stopUserBasedLogging() {
		if (fileLoggerWriteThread != null) {
			fileLoggerWriteThread.close();
			fileLoggerWriteThread = null;
		}
	}

	/**
	 * System.out and System.err share one stream. Its buffer is emitted as a USER_BASED_LOGGING
	 * event at each '\n', newline included; text after the last newline stays buffered.
	 */
	private void setSystemOuts() {

		PrintStream ps = new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			@Override
			public void write(int b) throws IOException {
				this.bytes.write(b);
				if (b == '\n') {
					printEvent(
							LogEvent.USER_BASED_LOGGING,
							"[SysOut] " + this.bytes.toString());
					this.bytes.reset();
				}

			}
		});

		System.setOut(ps);
		System.setErr(ps);

	}

	@Override
	public void println(String type, String outString) {
		printEvent(LogEvent.of(type), outString);
	}

	@Override
	public void println(String type, String category, String outString) {
		printEvent(LogEvent.of(type), category, outString);
	}

	@Override
	public void println(LogType.LogEvent logEvent, String outString) {
		printEvent(logEvent, outString);
	}

	@Override
	public void println(String outString) {
		printEvent(LogEvent.NONE, outString);
	}

	/**
	 * Logs a window event.
	 */
	@Override
	public void printWindow(final String message) {
		printEvent(LogEvent.WINDOW, message);
	}

	/**
	 * This is the info station of the logger.
	 */
	@Override
	public void printInfo(final String message) {
		printEvent(LogEvent.INFO, message);
	}

	/**
	 * This is for warnings
	 */
	@Override
	public void printWarning(final String message) {
		printEvent(LogEvent.WARN, message);
	}

	@Override
	public void printError(final String message) {
		printEvent(LogEvent.ERROR, message);
	}

	@Override
	public void printQA(final String message) {
		printEvent(LogEvent.QA, "<<QA>> " + message);
	}

	@Override
	public void printCustomMetric(final String subType, final String message) {
		printEvent(LogEvent.CUSTOM, subType, message);
	}

	/**
	 * Converts to a log string.
	 */
	private String getEventString(String eventString) {
		final String timeString = getDateTimeString();
		String logString = "[" + timeString + "] " + eventString;
		return logString + LINE_SEPERATOR;
	}

	/**
	 * Builds the blank warning with the current stack trace.
	 */
	private String getNullEventString() {
		return Arrays.stream(Thread.currentThread()
				.getStackTrace())
				.map(e -> e.toString() + LINE_SEPERATOR)
				.collect(Collectors.joining("\tat ", BLANK_WARNING, ""));
	}

	/**
	 * Return appropriate thread to use in printing log event.
	 */
	private LogThread getLogThread(LogEvent logEvent) {
		if (fileLoggerWriteThread != null) {
			return fileLoggerWriteThread;
		} else {
			switch (logEvent) {
				case DEBUG_DUMP:
					return dumpWriterThread;
				case OE_SENT:
				case OE_RECEIVE:
					return oeWriterThread;
				default:
					return logWriterThread;
			}
		}
	}

	private void printEvent(LogType.LogEvent logEvent, String eventString) {
		printEvent(logEvent, null, eventString);
	}

	/**
	 * A null eventString is replaced by BLANK_WARNING plus the current stack, so the
	 * requireNonNull below never throws. The catch only sees NullPointerExceptions raised while
	 * dispatching, and those are logged as EXCEPTION events through this same method. With isSlf4j
	 * set, only the text goes to slf4j at debug level; the category, the event type and the metric
	 * log are not used.
	 */
	private void printEvent(LogType.LogEvent logEvent, String category, String eventString) {
		if (eventString == null) {
			eventString = getNullEventString();
		}
		try {

			//noinspection ResultOfMethodCallIgnored
			Objects.requireNonNull(eventString);
			// Set by -DisSlf4j=true, events are not passed to the metric log
			if (isSlf4j) {
				log.debug(eventString);
			} else {
				String lineString = getEventString(eventString);
				// A null thread drops the file line, but the metric insert below still happens.
				LogThread logThread = getLogThread(logEvent);
				if (logThread != null) {
					logThread.addString(lineString);
				}
				// The metric log gets the raw eventString, without the timestamp and line
				// separator added for the file thread.
				if (isMetricLogging.get() && (metricLogThread != null)) {
					metricLogThread.insert(logEvent.getType(), category, eventString);
				}
			}
		} catch (NullPointerException e) {
			privatePrintException(e);
		}
	}

	/**
	 * Pushes only with -DpushAIOOE=true and fewer than MAX_PUSH (2) completed pushes. pushCount is
	 * static, so the cap holds per JVM, not per delegate, and it rises only when the scheduled
	 * task runs.
	 */
	void schedulePushDebugFile() {
		if (retrieveDebugAdapter != null) {
			if ((pushCount < MAX_PUSH) && PUSH_AIOOE) {
				_pushDebugFile(DELAY_SECONDS);
			}
		}
	}

	/**
	 * At most one push is pending. A call while the task waits or runs is logged and dropped;
	 * otherwise the push runs on relockExecutor after delayInSeconds.
	 */
	private void _pushDebugFile(int delayInSeconds) {
		if ((relockFutureTask != null) && !relockFutureTask.isDone()) {
			println("_pushDebugFile: task is running");
		} else if (!relockExecutor.isShutdown()) {
			relockFutureTask = relockExecutor.schedule(() -> {
				println("_pushDebugFile: pushing debug log to server.");
				retrieveDebugAdapter.processMessage(1, "AIOOB_Exception.");
				pushCount++;

			}, delayInSeconds, TimeUnit.SECONDS);
		}
	}

	/**
	 * Converts to a log string. Use the timeFormatterPerThread per thread to support
	 * multiple threads speed up.
	 */
	private String getDateTimeString() {
		Date dateStringCreator = new Date();
		dateStringCreator.setTime(System.currentTimeMillis());
		return timeFormatterPerThread.get().format(dateStringCreator);
	}

	/**
	 * With create false, the current writer is returned as is, possibly null.
	 */
	@Override
	public PrintWriter getPrintWriter(boolean create) {
		if (create) {
			return getPrintWriter();
		} else {
			return logWriter;
		}
	}

	/**
	 * Opens the default log file when none is set. The writer must be an NPrintWriter; a writer of
	 * another type installed through setPrintWriter causes a ClassCastException.
	 */
	public PrintStream getLogPrintStream() {
		boolean create = (logWriter == null);
		return ((NPrintWriter) getPrintWriter(create)).getPrintStream();
	}

	@Override
	public PrintWriter getDumpPrintWriter() {
		if (dumpWriter == null) {
			setDumpPrintWriter(getDefaultDumpPrintWriter());
		}
		return dumpWriter;
	}

	public PrintWriter getOEPrintWriter() {
		if (oeWriter == null) {
			setOEPrintWriter(getDefaultOEPrintWriter());
		}
		return oeWriter;
	}

	@Override
	public PrintWriter getPrintWriter() {
		if (logWriter == null) {
			setPrintWriter(getDefaultPrintWriter());
		}
		return logWriter;
	}

	@Override
	public void setPrintWriter(PrintWriter writer) {
		synchronized (writerLock) {
			logWriter = writer;
		}
	}

	public void setDumpPrintWriter(PrintWriter writer) {
		synchronized (writerLock) {
			dumpWriter = writer;
		}
	}

	public void setOEPrintWriter(PrintWriter writer) {
		synchronized (writerLock) {
			oeWriter = writer;
		}
	}

	/**
	 * Returns the system log file in the directory given by
	 * {@link HomeDirectoryUtil#findLogDirectory()}, using overrideName if it is set.
	 */
	public static File getSystemLogFile(String prefixName, String overrideName) {
		String fileName = overrideName;
		if (Strings.isNullOrEmpty(fileName)) {
			fileName = getLogFileName(prefixName);
		}
		File logDir = HomeDirectoryUtil.findLogDirectory();
		return new File(logDir, fileName);
	}

	/**
	 * Gets the log file name.
	 *
	 * @param prefix the log file name prefix to use
	 * @return the log file name
	 */
	public static String getLogFileName(String prefix) {
		return new StringBuilder(prefix).append("_").append(baseFileName).append(".txt").toString();
	}

	private boolean isLaunchedApplication() {
		return Boolean.getBoolean("exe4j.isInstall4j");
	}

	/**
	 * The file is named only by the logFileName property or the default pattern. The resolved
	 * absolute path replaces logFileName, including a value read from the logFile property.
	 * shouldAppendToExistingFile picks append and "opened" versus truncate and "created". If
	 * opening fails, the trace is printed and null is returned, because the only caller runs this
	 * while logWriter is null.
	 */
	private PrintWriter getDefaultPrintWriter() {
		try {
			File logFile = getSystemLogFile(LOG_FILE_PREFIX, LOG_FILE_PROP);
			logFileName = logFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(logFile, shouldAppendToExistingFile);
			logWriter = NPrintWriter.getNPrintWriter(fos);
			String mode = CREATED;
			if (shouldAppendToExistingFile) {
				mode = OPENED;
			}
			String message = MessageFormat.format(LOG_FILE_CREATE_MSG, "Default", logFileName, mode, new Date());
			// The file then starts with a blank line, "-------", "Default log file:", then the
			// path, mode and date line.
			logWriter.println("\n" + message);
			if (isMetricLogging.get() && (metricLogThread != null)) {
				metricLogThread.insert("LOG", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return logWriter;
	}

	/**
	 * Same steps as getDefaultPrintWriter, using the dumpFileName property or the dump prefix.
	 */
	private PrintWriter getDefaultDumpPrintWriter() {
		try {
			File dumpFile = getSystemLogFile(DUMP_FILE_PREFIX, DUMP_FILE_PROP);
			dumpFileName = dumpFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(dumpFileName, shouldAppendToExistingFile);
			dumpWriter = NPrintWriter.getNPrintWriter(fos);
			String mode = CREATED;
			if (shouldAppendToExistingFile) {
				mode = OPENED;
			}
			String dumpMessage = MessageFormat.format(LOG_FILE_CREATE_MSG, "Dump", dumpFileName, mode, new Date());
			dumpWriter.println("\n" + dumpMessage);
			if (isMetricLogging.get() && (metricLogThread != null)) {
				metricLogThread.insert("LOG", dumpMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dumpWriter;
	}

	/**
	 * Same steps as getDefaultPrintWriter, using the oeFileName property or the oe prefix.
	 */
	private PrintWriter getDefaultOEPrintWriter() {
		try {
			File oeFile = getSystemLogFile(OE_FILE_PREFIX, OE_FILE_PROP);
			oeFileName = oeFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(oeFileName, shouldAppendToExistingFile);
			oeWriter = NPrintWriter.getNPrintWriter(fos);
			String mode = CREATED;
			if (shouldAppendToExistingFile) {
				mode = OPENED;
			}
			String oeMessage = MessageFormat.format(LOG_FILE_CREATE_MSG, "OE", oeFileName, mode, new Date());
			oeWriter.println("\n" + oeMessage);
			if (isMetricLogging.get() && (metricLogThread != null)) {
				metricLogThread.insert("LOG", oeMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oeWriter;
	}

	@Override
	public void printException(Throwable throwable) {
		privatePrintException(throwable);
	}

	/**
	 * In this class, logging gates only exception output. With it off, the trace goes to
	 * System.err, which may itself be redirected into the log.
	 */
	private void privatePrintException(Throwable throwable) {
		if (throwable instanceof ArrayIndexOutOfBoundsException) {
			schedulePushDebugFile();
		}
		if (throwable != null && logging) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			println(LogEvent.EXCEPTION, "*************** ex=" + throwable);
			println(LogEvent.EXCEPTION, sw.toString());
		} else if (throwable != null) {
			throwable.printStackTrace();
		}
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	@Override
	public boolean isShouldAppendToExistingFile() {
		return shouldAppendToExistingFile;
	}

	@Override
	public void setShouldAppendToExistingFile(boolean shouldAppendToExistingFile) {
		this.shouldAppendToExistingFile = shouldAppendToExistingFile;
	}

	// ==================================================
	// = Methods For Trace Log
	// ==================================================

	/**
	 * Describes one element of a stack trace: line, class, method and source file.
	 *
	 * @param elements StackTraceElement array representing the stack trace
	 * @param elementIndex index of the element to describe
	 * @return String description of the element, empty if the index is out of range
	 */
	private String getStackTraceElement(StackTraceElement[] elements, int elementIndex) {
		StringBuilder buffer = new StringBuilder();
		if (elementIndex < elements.length) {
			StackTraceElement element = elements[elementIndex];
			buffer.append("line=");
			buffer.append(element.getLineNumber());
			buffer.append("\t,");
			buffer.append(element.getClassName());
			buffer.append(".");
			buffer.append(element.getMethodName());
			buffer.append(",source=");
			buffer.append(element.getFileName());
		}
		return buffer.toString();
	}

	private String getTrace() {
		final StackTraceElement[] es = getStackTraceElements();
		// Describes element 3 of getStackTraceElements(); an array of 3 or fewer elements gives an
		// empty string.
		return getStackTraceElement(es, 3);
	}

	@Override
	public void trace(int debugLevel, String message) {
		println(debugLevel, message);
		println(debugLevel, getTrace());
	}

	public void trace(LogEvent logEvent, String eventString) {
		println(logEvent, eventString);
		println(logEvent, getTrace());
	}

	@Override
	public void trace(String userName, String message) {
		println(userName, message);
		println(userName, getTrace());
	}

	@Override
	public void trace(String message) {
		println(LogEvent.STACK_TRACE, message);
		println(LogEvent.STACK_TRACE, getTrace());
	}

	// ==================================================
	// = Methods For Simple Dump Log
	// ==================================================

	/**
	 * This will read off the current log file and return its contents.
	 *
	 * @return String the log file's contents
	 */
	@Override
	public String dumpLog() {
		StringBuilder sbuf = new StringBuilder();
		File theLogFile = new File(getLogFile());
		if (theLogFile.exists()) {
			sbuf.append("-------------Log file at: " + theLogFile.getPath() + "\n");
			synchronized (logWriter != null ? logWriter : writerLock) {
				try {

					try (BufferedReader br = new BufferedReader(new FileReader(theLogFile))) {
						String line = null;
						while ((line = br.readLine()) != null) {
							sbuf.append(line + "\n");
						}
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
			sbuf.append("-------------End Log file at: " + theLogFile.getPath() + "\n");
		}
		if (isMetricLogging.get() && (metricLogThread != null)) {
			metricLogThread.insert("LOG", "Log file dumped to string");
			metricLogThread.insert("LOG", sbuf.toString());
		}
		return sbuf.toString();
	}

	/**
	 * Closes the log files.
	 */
	@Override
	public void close() {
		stopWriterThread();
		stopMetricLogThread();
		stopUserBasedLogging();
		relockExecutor.shutdown();
	}

	/**
	 * @param eventString dump msg
	 */
	public void dump(String eventString) {
		println(LogEvent.DEBUG_DUMP, eventString);
	}

	/**
	 * Requires a master user with a current server connection. The last event is one CSV line: the
	 * tag, the quoted date, user, domain, mdRouter, the three flags, the settings count, the MD,
	 * settings and total millis, and the launcher version. totalLoginMillis is end minus begin,
	 * e.g. 4500 - 1000 = 3500.
	 */
	@SuppressWarnings("MagicNumber")
	public void printLoginFile() {
		String dateStr = dateFormat.format(new Date());
		DataSource masterUser = UserDataImpl.getMasterUser();
		String user = masterUser.getUserID();
		String domain = masterUser.getDomain();
		String mdRouter = masterUser.getCurrentServerConnection().getIpAddress();
		boolean uses2017 = masterUser.getUses2017Tables();
		boolean is2017FirstTime = masterUser.getIs2017LoadFirstTime();
		boolean isSSFirstTime = masterUser.getIsLoadFirstTime();
		long settingsCount = masterUser.getSettingLoadCount();
		long mdMillis = masterUser.getMDLoginTimeMillis();
		long sdMillis = masterUser.getSettingsDataTimeMillis();
		long totalLoginMillis = masterUser.getLoginEndMillis() - masterUser.getLoginBeginMillis();
		String launcherVersion = UserDataImpl.getLauncherReleaseVersion();
		printEvent(LogEvent.LOGIN, "date=" + dateStr);
		printEvent(LogEvent.LOGIN, "User=" + user);
		printEvent(LogEvent.LOGIN, "Domain=" + domain);
		printEvent(LogEvent.LOGIN, "mdRouter=" + mdRouter);
		printEvent(LogEvent.LOGIN, "Using2017Tables=" + uses2017);
		printEvent(LogEvent.LOGIN, "Is2017FirstTime=" + is2017FirstTime);
		printEvent(LogEvent.LOGIN, "IsSettingServerFirstTime=" + isSSFirstTime);
		printEvent(LogEvent.LOGIN, "SettingsCount=" + settingsCount);
		printEvent(LogEvent.LOGIN, "TimeToGetMDLoginMillis=" + mdMillis);
		printEvent(LogEvent.LOGIN, "TimeToGetSettingsDataMillis=" + sdMillis);
		printEvent(LogEvent.LOGIN, "TotalLoginMillis=" + totalLoginMillis);
		printEvent(LogEvent.LOGIN, "LauncherVersion=" + launcherVersion);
		printEvent(LogEvent.LOGIN, LOGIN_INFO_SUMMARY_TAG + ",\"" + dateStr + "\"," + user + "," + domain + "," + mdRouter + "," + uses2017 + "," + is2017FirstTime
				+ "," + isSSFirstTime + "," + settingsCount + "," + mdMillis + "," + sdMillis + "," + totalLoginMillis + "," + launcherVersion);
	}

	public static final String LOGIN_INFO_SUMMARY_TAG = "LoginInfoSummary";

	/**
	 * A Wrapper class to expose NStringOutDelegate extended capabilities.
	 */
	public static class NStringOut extends StringOut {

		static {
			// Loading NStringOut installs an NStringOutDelegate as StringOut's delegate unless one
			// is already set, which starts the writer threads.
			if (!(delegate instanceof NStringOutDelegate)) {
				StringOut.setDelegate(new NStringOutDelegate());
			}
		}

		private NStringOut() {
			// cannot be instantiated.
			throw new IllegalArgumentException("Cannot be instantiated.");
		}

		/**
		 * If the delegate is later replaced with another type, every call through here throws
		 * ClassCastException.
		 */
		private static NStringOutDelegate delegate() {
			return (NStringOutDelegate) delegate;
		}

		public static PrintWriter getPrintWriter() {
			return delegate().getPrintWriter();
		}

		public static PrintWriter getDumpPrintWriter() {
			return delegate().getDumpPrintWriter();
		}

		public static PrintWriter getOEPrintWriter() {
			return delegate().getOEPrintWriter();
		}

		public static void println(LogEvent logEvent, String eventString) {
			delegate().printEvent(logEvent, eventString);
		}

		public static void println(LogEvent logEvent, String category, String outString) {
			delegate().printEvent(logEvent, category, outString);
		}

		public static void println(String logType, String category, String outString) {
			delegate().println(logType, category, outString);
		}

		public static void printWindow(String eventString) {
			delegate().printWindow(eventString);
		}

		public static void printInfo(String message) {
			delegate().printInfo(message);
		}

		public static void printWarning(String message) {
			delegate().printWarning(message);
		}

		public static void printError(String message) {
			delegate().printError(message);
		}

		public static void printQA(String message) {
			delegate().printQA(message);
		}

		public static void printCustomMetric(String subType, String message) {
			delegate().printCustomMetric(subType, message);
		}

		public static void stackTrace(LogEvent logEvent, String eventString) {
			delegate().trace(logEvent, eventString);
		}

		public static void dump(String eventString) {
			delegate().dump(eventString);
		}

		public static void printLoginFile() {
			delegate().printLoginFile();
		}

		/**
		 * @see NStringOutDelegate#setUserBasedLogging(String, String)
		 */
		public static void setUserBasedLogging(String userId, String domain) {
			delegate().setUserBasedLogging(userId, domain);
		}

		/**
		 * Written only when OEDebug.debug is at least 1.
		 */
		public static void debug(String eventString) {
			if (OEDebug.debug >= 1) {
				delegate().println(LogEvent.DEBUG, eventString);
			}
		}

		public static void printReceive(final OrderMessage orderMessage) {
			printReceive(null, orderMessage);
		}

		/**
		 * Nothing is printed for a null message or when OEDebug.debug is 0 or less. Id 54 goes to
		 * OEKeepAliveAction instead of the OE log. Other ids must pass isPrintId, a filter that
		 * printSent and printMessage do not apply.
		 */
		public static void printReceive(final String header, final OrderMessage orderMessage) {
			if (orderMessage == null) {
				return;
			}
			if (OEDebug.debug <= 0) {
				return;
			}
			if (orderMessage.getID() == 54) {
				OEKeepAliveAction.printKeepAliveReceived(orderMessage);
			} else {
				if (isPrintId(orderMessage.getID())) {
					StringBuilder out = new StringBuilder();
					if (header != null) {
						out.append(header).append(" : ");
					}
					out.append(LogEvent.OE_RECEIVE.getPrefix()).append(orderMessage.toString(OEDebug.debug));
					println(LogEvent.OE_RECEIVE, out.toString());
				}
			}
		}

		public static void printSent(final OrderMessage orderMessage) {
			printSent(null, orderMessage);
		}

		public static void printSent(final String header, final OrderMessage orderMessage) {
			if (orderMessage == null) {
				return;
			}
			if (OEDebug.debug <= 0) {
				return;
			}
			if (orderMessage.getID() == 54) {
				OEKeepAliveAction.printKeepAliveSent(orderMessage);
			} else {
				StringBuilder out = new StringBuilder();
				if (header != null) {
					out.append(header).append(" : ");
				}
				out.append(LogEvent.OE_SENT.getPrefix()).append(orderMessage.toString(OEDebug.debug));
				println(LogEvent.OE_SENT, out.toString());
			}
		}

		public static void printMessage(final String header, final OrderMessage orderMessage) {
			if (orderMessage == null) {
				return;
			}
			if (OEDebug.debug <= 0) {
				return;
			}
			if (orderMessage.getID() == 54) {
				OEKeepAliveAction.printKeepAliveSent(orderMessage);
			} else {
				StringBuilder out = new StringBuilder();
				if (header != null) {
					out.append(header).append(" : ");
				}
				out.append(LogEvent.MESSAGE.getPrefix()).append(orderMessage.toString(OEDebug.debug));
				println(LogEvent.MESSAGE, out.toString());
			}
		}

		/**
		 * Ids 0xA000 to 0xA0FF print only when OEDebug.debug is above 2, except 0xA006, which
		 * always prints. Id 249 also needs debug above 2, since its 0xA006 test cannot match.
		 * 0x1500, 0x1600 and 0x370A never print, and every other id always does. With debug 1:
		 * 0xA006 gives true, 0xA001 gives false and 249 gives false.
		 */
		static boolean isPrintId(int id) {
			if ((id >= 0x00A000) && (id <= 0x00a0FF)) {
				return (OEDebug.debug > 2) || (id == 0xA006);
			} else if (id == 249) {
				return (OEDebug.debug > 2) || (id == 0xA006);
			} else {
				switch (id) {
					default:
						return true;
					case 0x1500:
					case 0x1600:
					case 0x370A:
						return false;
				}
			}
		}

		/**
		 * Stops the metric log thread.
		 */
		public static void stopLogCacheThread() {
			delegate().stopMetricLogThread();
		}

		public static void sendToServerPeriodically() {
			delegate().sendToServerPeriodically();
		}

		public static void cleanUpCacheLogs() {
			delegate().cleanUpMetricLogs();
		}

		public static void stopMetricSend(boolean isStopForError) {
			delegate().stopMetricSend(isStopForError);
		}

		public static boolean isMetricSending() {
			return delegate().isMetricSending();
		}

		public static void reStartMetricSending() {
			delegate().reStartMetricSending();
		}

		public static void sendMetrics() {
			delegate().sendMetrics();
		}

		public static void sendException(String lines[]) {
			delegate().sendException(lines);
		}

	} // NStringOut

	/**
	 * Static access to the metric log cache.
	 */
	public static class CacheLogger {
		private CacheLogger() {
			throw new AssertionError();
		}

		public static List<String> sendByDateType(Date date, Date date2, List<String> types) {
			return metricLogManager.sendByDateType(date, date2, types);
		}

		public static List<String> sendByDateRange(Date date, Date date2) {
			return metricLogManager.sendByDateRange(date, date2);
		}

		public static List<String> pullByFileName() {
			return metricLogManager.pullByFileName(metricLogThread.getFileName());
		}

		public static List<String> pullingLogDataByDate() {
			return metricLogManager.pullByDate(null);
		}

		public static List<String> pullCurrentType(List<String> type) {
			return metricLogManager.pullCurrentType(metricLogThread.getFileName(), type);
		}

		public static List<String> pullDayType(List<String> type) {
			return metricLogManager.pullDayType(type);
		}

		public static List<String> pullingAllLogData() {
			return metricLogManager.pullAll();
		}

		public static List<String> pullAllType(List<String> type) {
			return metricLogManager.pullAllType(type);
		}

		public static List<String> sendCurrentFile() {
			return metricLogManager.sendByFileName(metricLogThread.getFileName());
		}

		public static List<String> sendCurrentFileByType(List<String> type) {
			return metricLogManager.sendCurrentFileByType(metricLogThread.getFileName(), type);
		}

		public static List<String> sendCurrentFileByTime(Date date, Date date2) {
			return metricLogManager.sendCurrentFileByTime(metricLogThread.getFileName(), date, date2);
		}

		public static List<String> sendCurrentFileByTimeType(List<String> type, Date date, Date date2) {
			return metricLogManager.sendCurrentFileByTimeType(metricLogThread.getFileName(), type, date, date2);
		}

		public static List<String> sendAll() {
			return metricLogManager.sendAll();
		}

		public static List<String> sendAllType(List<String> type) {
			return metricLogManager.sendAllType(type);
		}

		/**
		 * Set when NStringOutDelegate is loaded and never reset in this class, so it is not the
		 * start time of the metric thread.
		 */
		public static GregorianCalendar getStartTime() {
			return metricLogStartTime;
		}
	}

}
