package com.rentazo.fa.data.oe.fileblackbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

/**
 * File order processing ("file black box"): watches a directory for dropped order files and sends
 * their orders, through a FileOrderProcessorThread while processing is on.
 *
 * The settings (directory, file prefix, polling interval, confirmation, algo time zone, stale
 * file handling and whether processing is on) are kept in the startup file
 * FileOrderProcessor.properties of the startup directory, so processing can start again at the
 * next login. The first processor created is the main one, which the preferences edit and whose
 * settings {@link #saveStartupProperties()} writes.
 */
public class FileOrderProcessor
{
    public static final String STARTUP_FILE_NAME = "FileOrderProcessor.properties";

    public static final String PROCESSING_ON_KEY = "processingOn";
    public static final String PATH_KEY = "path";
    public static final String FILE_PREFIX_KEY = "filePrefix";
    public static final String POLLING_INTERVAL_KEY = "pollingInterval";
    public static final String DO_CONFIRM_KEY = "doConfirm";
    public static final String ALGO_PARAMS_LOCAL_TIME_KEY = "algoParamsInLocalTime";
    public static final String STALE_FILE_ACTION_KEY = "staleFileAction";
    public static final String STALE_FILE_SELECTION_ACTION_KEY = "staleFileSelectionAction";
    public static final String SKIP_STALE_FILES_MINUTES_KEY = "skipStaleFilesMinutes";

    private static FileOrderProcessor mainFileOrderProcessor;

    private File fileOrdersDirectory;
    private String filePrefix;
    private int sleepTime = 500;
    private boolean doConfirm = true;
    private boolean algoParamsInLocalTime;
    private StaleFileAction staleFileAction = StaleFileAction.PROCESS;
    private StaleFileAction staleFileSelectionAction = StaleFileAction.CONFIRM;
    private int skipStaleFilesMinutes = 12 * 60;
    private boolean processingOn;

    private FileOrderProcessorThread processorThread;

    /**
     * A processor with the saved settings (processing is not started). The first one made becomes
     * the main processor.
     */
    public FileOrderProcessor()
    {
        loadSettings(getStartupProperties());
        synchronized (FileOrderProcessor.class)
        {
            if (mainFileOrderProcessor == null)
                mainFileOrderProcessor = this;
        }
    }

    /** The main processor, or null before one was made. */
    public static synchronized FileOrderProcessor getMainFileOrderProcessor()
    {
        return mainFileOrderProcessor;
    }

    /** The saved settings, read from the startup file (empty when there is none). */
    public static Properties getStartupProperties()
    {
        Properties properties = new Properties();
        File file = getStartupFile();
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                properties.load(in);
            } catch (IOException e)
            {
                StringOut.printException(e);
            }
        }
        return properties;
    }

    /** Writes the main processor's settings to the startup file. */
    public static void saveStartupProperties()
    {
        FileOrderProcessor processor = getMainFileOrderProcessor();
        if (processor == null)
            return;
        Properties properties = processor.toProperties();
        try (OutputStream out = new FileOutputStream(getStartupFile()))
        {
            properties.store(out, "File Order Processing");
        } catch (IOException e)
        {
            StringOut.printException(e);
        }
    }

    private static File getStartupFile()
    {
        return new File(HomeDirectoryUtil.findStartupDirectory(), STARTUP_FILE_NAME);
    }

    private void loadSettings(Properties properties)
    {
        String path = properties.getProperty(PATH_KEY);
        if (path != null && path.trim().length() > 0)
            fileOrdersDirectory = new File(path.trim());
        setFilePrefix(properties.getProperty(FILE_PREFIX_KEY));
        sleepTime = parseInt(properties.getProperty(POLLING_INTERVAL_KEY), sleepTime);
        doConfirm = parseBoolean(properties.getProperty(DO_CONFIRM_KEY), doConfirm);
        algoParamsInLocalTime = parseBoolean(properties.getProperty(ALGO_PARAMS_LOCAL_TIME_KEY), algoParamsInLocalTime);
        staleFileAction = parseAction(properties.getProperty(STALE_FILE_ACTION_KEY), staleFileAction);
        staleFileSelectionAction = parseAction(properties.getProperty(STALE_FILE_SELECTION_ACTION_KEY), staleFileSelectionAction);
        skipStaleFilesMinutes = parseInt(properties.getProperty(SKIP_STALE_FILES_MINUTES_KEY), skipStaleFilesMinutes);
    }

    private synchronized Properties toProperties()
    {
        Properties properties = new Properties();
        properties.setProperty(PROCESSING_ON_KEY, Boolean.toString(processingOn));
        if (fileOrdersDirectory != null)
            properties.setProperty(PATH_KEY, fileOrdersDirectory.getPath());
        if (filePrefix != null)
            properties.setProperty(FILE_PREFIX_KEY, filePrefix);
        properties.setProperty(POLLING_INTERVAL_KEY, Integer.toString(sleepTime));
        properties.setProperty(DO_CONFIRM_KEY, Boolean.toString(doConfirm));
        properties.setProperty(ALGO_PARAMS_LOCAL_TIME_KEY, Boolean.toString(algoParamsInLocalTime));
        properties.setProperty(STALE_FILE_ACTION_KEY, staleFileAction.name());
        properties.setProperty(STALE_FILE_SELECTION_ACTION_KEY, staleFileSelectionAction.name());
        properties.setProperty(SKIP_STALE_FILES_MINUTES_KEY, Integer.toString(skipStaleFilesMinutes));
        return properties;
    }

    private static int parseInt(String value, int defaultValue)
    {
        if (value == null)
            return defaultValue;
        try
        {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private static boolean parseBoolean(String value, boolean defaultValue)
    {
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static StaleFileAction parseAction(String value, StaleFileAction defaultValue)
    {
        if (value == null)
            return defaultValue;
        try
        {
            return StaleFileAction.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException e)
        {
            return defaultValue;
        }
    }

    /**
     * Starts watching the directory, unless processing already runs. Nothing starts without a
     * directory.
     */
    public synchronized void start()
    {
        if (isProcessing())
            return;
        if (fileOrdersDirectory == null)
        {
            StringOut.println("File Order Process: no directory set, processing not started");
            return;
        }
        try
        {
            FileOrderProcessorThread thread = new FileOrderProcessorThread(fileOrdersDirectory);
            applySettings(thread);
            thread.setDaemon(true);
            processorThread = thread;
            thread.start();
            StringOut.println("File Order Process: started on " + fileOrdersDirectory);
        } catch (Exception e)
        {
            processorThread = null;
            StringOut.printException(e);
        }
    }

    /** Stops watching; a file being processed is finished first. */
    public synchronized void stop()
    {
        if (processorThread != null)
        {
            processorThread.flushAndStop();
            processorThread = null;
            StringOut.println("File Order Process: stopped");
        }
    }

    /** True while a processing thread runs. */
    public synchronized boolean isProcessing()
    {
        return processorThread != null && processorThread.isAlive();
    }

    /**
     * Turns processing on or off, starting or stopping it when that changes whether it runs.
     */
    public synchronized void setProcessingOn(boolean processingOn)
    {
        this.processingOn = processingOn;
        if (processingOn && !isProcessing())
            start();
        else if (!processingOn && isProcessing())
            stop();
    }

    public synchronized boolean isProcessingOn()
    {
        return processingOn;
    }

    private void applySettings(FileOrderProcessorThread thread)
    {
        thread.setSleepTime(sleepTime);
        thread.setFilePrefix(filePrefix);
        thread.setDoConfirm(doConfirm);
        thread.setAlgoParamsInLocalTime(algoParamsInLocalTime);
        thread.setStaleFileAction(staleFileAction);
        thread.setSkipStaleFilesMinutes(skipStaleFilesMinutes);
    }

    public synchronized File getFileOrdersDirectory()
    {
        return fileOrdersDirectory;
    }

    /** A new directory is watched at once when processing runs. */
    public synchronized void setFileOrdersDirectory(File fileOrdersDirectory)
    {
        boolean changed = fileOrdersDirectory == null ? this.fileOrdersDirectory != null
                : !fileOrdersDirectory.equals(this.fileOrdersDirectory);
        this.fileOrdersDirectory = fileOrdersDirectory;
        if (changed && processorThread != null)
        {
            if (fileOrdersDirectory == null)
                stop();
            else
                processorThread.setFileOrdersDirectory(fileOrdersDirectory);
        }
    }

    public synchronized String getFilePrefix()
    {
        return filePrefix;
    }

    /** A blank prefix is kept as none (every file is taken). */
    public synchronized void setFilePrefix(String filePrefix)
    {
        String prefix = filePrefix == null ? null : filePrefix.trim();
        this.filePrefix = prefix == null || prefix.isEmpty() ? null : prefix;
        if (processorThread != null)
            processorThread.setFilePrefix(this.filePrefix);
    }

    /** The polling interval in milliseconds. */
    public synchronized int getSleepTime()
    {
        return sleepTime;
    }

    public synchronized void setSleepTime(int sleepTime)
    {
        this.sleepTime = sleepTime;
        if (processorThread != null)
            processorThread.setSleepTime(sleepTime);
    }

    public synchronized boolean isDoConfirm()
    {
        return doConfirm;
    }

    public synchronized void setDoConfirm(boolean doConfirm)
    {
        this.doConfirm = doConfirm;
        if (processorThread != null)
            processorThread.setDoConfirm(doConfirm);
    }

    public synchronized boolean isAlgoParamsInLocalTime()
    {
        return algoParamsInLocalTime;
    }

    public synchronized void setAlgoParamsInLocalTime(boolean algoParamsInLocalTime)
    {
        this.algoParamsInLocalTime = algoParamsInLocalTime;
        if (processorThread != null)
            processorThread.setAlgoParamsInLocalTime(algoParamsInLocalTime);
    }

    public synchronized StaleFileAction getStaleFileAction()
    {
        return staleFileAction;
    }

    /** Null is taken as PROCESS. */
    public synchronized void setStaleFileAction(StaleFileAction staleFileAction)
    {
        this.staleFileAction = staleFileAction != null ? staleFileAction : StaleFileAction.PROCESS;
        if (processorThread != null)
            processorThread.setStaleFileAction(this.staleFileAction);
    }

    /** What to do with a stale file the user picks to process: CONFIRM or SKIP. */
    public synchronized StaleFileAction getStaleFileSelectionAction()
    {
        return staleFileSelectionAction;
    }

    /** Anything but CONFIRM is taken as SKIP. */
    public synchronized void setStaleFileSelectionAction(StaleFileAction staleFileSelectionAction)
    {
        this.staleFileSelectionAction = staleFileSelectionAction == StaleFileAction.CONFIRM ? StaleFileAction.CONFIRM
                : StaleFileAction.SKIP;
    }

    /** The age in minutes beyond which a file is stale. */
    public synchronized int getSkipStaleFilesMinutes()
    {
        return skipStaleFilesMinutes;
    }

    public synchronized void setSkipStaleFilesMinutes(int skipStaleFilesMinutes)
    {
        this.skipStaleFilesMinutes = skipStaleFilesMinutes;
        if (processorThread != null)
            processorThread.setSkipStaleFilesMinutes(skipStaleFilesMinutes);
    }
}
