/*
 * Watches one orders directory and turns each dropped file into a basket. run polls the directory,
 * keeps regular files whose names start with an optional prefix (case-insensitive) and hands them
 * one by one to processFile in listing order. processFile checks file age against the stale-file
 * action and makes sure there is an OE connection. It then renames the file into the processing
 * directory, parses it with one CSV parser shared by every instance, calls sendOrders, moves the
 * file to finished or failed, and writes a per-file log beside the general log. sendOrders
 * validates a copy of the blotter, builds one slice over all entries and either executes it or
 * only saves the basket, depending on doConfirm. While a slice runs, this object receives its
 * callbacks and reposts each one as a BlackBoxEvent.
 */
package com.rentazo.fa.data.oe.fileblackbox;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.BasketExecutionError;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.BasketHTBEvent;
import com.rentazo.fa.data.oe.basket.BasketHTBListener;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderListener;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderListener;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.data.oe.basket.BasketVerificationEvent;
import com.rentazo.fa.data.oe.basket.BasketVerificationListeners;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.oe.basket.BlackBoxEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.basket.FileOrderProcessorStringBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class reads files of order and sends them
 */
public class FileOrderProcessorThread extends Thread implements BasketInvalidSellOrderListener, BasketHTBListener,
        BasketRestrictedOrderListener, BasketVerificationListeners {

    /**
     * Holds the text resources for the message prefixes below; they are read once when the class
     * is initialized.
     */
    private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(FileOrderProcessorStringBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Each prefix is followed by a space and the file name when logged, e.g. FILE_BUSY + " " +
     * "orders.csv".
     */
    private static final String UNKNOWN_FILE_FORMAT = stringBundle.getString("FOPT_UnknownFileFormat"); //$NON-NLS-1$
    private static final String FILE_BUSY = stringBundle.getString("FOPT_FileBusy"); //$NON-NLS-1$
    private static final String EXCEPTION_FILE = stringBundle.getString("FOPT_Exception"); //$NON-NLS-1$
    private static final String UNABLE_TO_MOVE_FILE = stringBundle.getString("FOPT_CantMove"); //$NON-NLS-1$
    private static final String EXECUTION_FAILED = stringBundle.getString("FOPT_ExecutionFailed"); //$NON-NLS-1$
    private static final String SLICE_FAILED = stringBundle.getString("FOPT_SliceFailed"); //$NON-NLS-1$
    private static final String ROW_NUM = stringBundle.getString("FOPT_RowNum"); //$NON-NLS-1$
    private static final String NOTHING_TO_EXECUTE = stringBundle.getString("FOPT_NothingToExecute"); //$NON-NLS-1$

    /**
     * Written at the end of processFile into both the per-file log and the general log, chosen by
     * the outcome of sendOrders.
     */
    private static final String SUCCESS_STRING = stringBundle.getString("FOPT_SuccessStr"); //$NON-NLS-1$
    private static final String FAILED_STRING = stringBundle.getString("FOPT_FailedStr"); //$NON-NLS-1$

    /**
     * Log lines end with CR LF regardless of platform.
     */
    private static final String NEW_LINE = "\r\n"; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Name of the single slice that sendOrders creates over the whole blotter.
     */
    private static final String DEFAULT_SLICE_NAME = "all"; //$NON-NLS-1$
    /**
     * Subdirectories created under the orders directory by createWorkingDirectories. Processed
     * files move from processing to finished or failed, and stale files go to skipped.
     */
    private static final String FAILED_FILES_DIR_NAME = "failed"; //$NON-NLS-1$
    private static final String SKIPPED_FILES_DIR_NAME = "skipped"; //$NON-NLS-1$
    private static final String WORKING_FILES_DIR_NAME = "processing"; //$NON-NLS-1$
    private static final String FINISHED_DIR_NAME = "finished"; //$NON-NLS-1$
    private static final String LOG_DIR_NAME = "logs"; //$NON-NLS-1$
    /**
     * Shared log for all files; each processed file also gets its own log, named after the file
     * plus a time suffix plus LOG_EXT_NAME.
     */
    private static final String LOG_FILE_NAME = "log.txt"; //$NON-NLS-1$
    private static final String LOG_EXT_NAME = ".txt"; //$NON-NLS-1$
    /**
     * Strategy code passed to both validation and slice execution.
     */
    private static final String DEFAULT_STRATEGY_CODE = "AE"; //$NON-NLS-1$

    private static final String WARNING_TITLE = "Basket File Order Processing"; //$NON-NLS-1$

    /**
     * Created lazily by getCsvFileOrderParser and static, so state it carries between calls is
     * shared by every instance. That state includes the custom basket name and the option resolve
     * errors.
     */
    private static CSVFileOrderParser csvFileOrderParser;
    /**
     * Caches the user feature flag read once by isNewBasketEnabled; the second flag records
     * whether this one has been filled.
     */
    private static final AtomicBoolean isNewBasket = new AtomicBoolean(false);
    private static final AtomicBoolean isNewBasketInitialized = new AtomicBoolean(false);

    /**
     * Set by flushAndStop to end the run loop after its current pass; volatile because another
     * thread writes it.
     */
    private volatile boolean stopping = false;
    /**
     * True until run starts and again after run exits. flushAndStop closes the general log itself
     * only while this is true; otherwise run closes it on the way out.
     */
    private volatile boolean stopped = true;
    /**
     * When true (the default), sendOrders only saves the basket and asks the UI to open it. When
     * false, it executes the slice immediately.
     */
    private boolean doConfirm = true;
    /**
     * Pushed into the CSV parser before every parse, and also at setter time if the parser already
     * exists.
     */
    private boolean algoParamsInLocalTime = false;

    /**
     * Milliseconds passed to Thread.sleep between polls; it is 0 until setSleepTime is called. A
     * negative value makes sleep throw IllegalArgumentException, which the outer catch in run
     * prints.
     */
    private int sleepTime;
    /**
     * Root being watched; the other directories are its children and are rebuilt whenever it is
     * set.
     */
    private File fileOrdersDirectory;
    private File workingDirectory;
    private File logDirectory;
    private File generalLogFile;
    private File finishedDirectory;
    private File failedDirectory;
    private File skippedDirectory;

    /**
     * Writer for the general log, opened in append mode by createWorkingDirectories; null if the
     * file could not be opened.
     */
    private FileWriter logWriter;

    /**
     * Null means every regular file is processed; otherwise it is compared case-insensitively with
     * the start of each name.
     */
    private String filePrefix;

    /** Action taken when an out-of-date file is encountered */
    private StaleFileAction staleFileAction = StaleFileAction.PROCESS;

    /** Configurable age threshold in minutes; files older than this are stale (default 12 hours = 720 minutes) */
    private int skipStaleFilesMinutes = 720;

    /**
     * Supplies the creation and modification times for the age check and can be replaced within
     * the package. The static default it refers to is initialized with the class, before any
     * instance exists.
     */
    private FileAttributesReader fileAttributesReader = DEFAULT_FILE_ATTRIBUTES_READER;

    /**
     * The default asks NIO for basic attributes; an IOException from it sends
     * calculateFileAgeMinutes to the File.lastModified fallback.
     */
    private static final FileAttributesReader DEFAULT_FILE_ATTRIBUTES_READER = path -> Files.readAttributes(path, BasicFileAttributes.class);

    /**
     * The thread is named after the class, and the directory tree and general log exist before
     * start is called.
     */
    public FileOrderProcessorThread(File fileOrdersDirectory) throws Exception {
        super(FileOrderProcessorThread.class.getSimpleName());
        this.setFileOrdersDirectory(fileOrdersDirectory);
        this.createWorkingDirectories();
    }

    /**
     * Only requests a stop. If run is not executing, the log is closed here; if it is, the loop
     * finishes its current pass and sleep, and run closes the log, so a pass in progress keeps its
     * writer.
     */
    public void flushAndStop() {
        stopping = true;
        if (stopped) {
            closeLogFile(logWriter);
            logWriter = null;
        }
    }

    @Override
    public void run() {
        // Cleared first so a concurrent flushAndStop leaves closing the log to this method.
        stopped = false;
        while (!stopping) {
            try {
                if (fileOrdersDirectory != null && fileOrdersDirectory.exists()) {
                    // listFiles returns null on an I/O error or when the path is no longer a
                    // directory; the pass is then skipped.
                    File[] filesAndDirs = fileOrdersDirectory.listFiles();
                    if (filesAndDirs != null) {
                        // Lowercased once per pass. For prefix "Buy", "buy_01.csv" and
                        // "BUYlist.txt" both pass, but "list_buy.csv" does not.
                        String prefixLowercase = null;
                        if (filePrefix != null) {
                            prefixLowercase = filePrefix.toLowerCase();
                        }
                        ArrayList<File> fileList = new ArrayList<>();
                        for (File file : filesAndDirs) {
                            // Subdirectories such as processing and finished are not files, so
                            // files already moved into them are not picked up again.
                            if (file.isFile()) {
                                if (prefixLowercase != null) {
                                    String name = file.getName();
                                    if (name != null && name.toLowerCase().startsWith(prefixLowercase)) {
                                        fileList.add(file);
                                    }
                                } else {
                                    fileList.add(file);
                                }
                            }
                        }
                        if (!fileList.isEmpty()) {
                            int size = fileList.size();
                            StringOut.println("File Order Process: --------------------------- BEGIN QUEING of " //$NON-NLS-1$
                                    + size + " files:\n   " + fileList); //$NON-NLS-1$
                            // Files are handled one after another on this thread, so a login
                            // prompt, stale-file dialog or slow execution delays every later file
                            // in the list.
                            for (File file : fileList) {
                                processFile(file);
                            }
                            StringOut.println("File Order Process: --------------------------- END QUEING of the " //$NON-NLS-1$
                                    + size + " files."); //$NON-NLS-1$
                        }
                    }
                }
                // An interrupt only cuts the current sleep short; the loop keeps running until
                // stopping is set.
                try {
                    sleep(sleepTime);
                } catch (InterruptedException ignore) {
                }
            } catch (Exception e) {
                // Any exception from a pass is printed, and the loop continues with the next poll.
                e.printStackTrace();
            }
        }
        // Reached only after stopping is set. stopped is raised last so that flushAndStop, seeing
        // it, knows the log is already closed.
        closeLogFile(logWriter);
        logWriter = null;
        stopped = true;
    }

    /**
     * Takes one file through the stale check, the connection check, the move to processing,
     * parsing, sending and the final move. After the stale step, the file keeps its base name with
     * one millisecond suffix at every stage, which ties the moved file to its per-file log.
     */
    private void processFile(final File inOrderFile) {
        // --- Stale file check ---
        if (isStaleFile(inOrderFile)) {
            // With CONFIRM, a declined or failed dialog moves the file to skipped without a server
            // message, and a confirmed file falls through to normal processing. Any other action
            // that reaches here moves the file and posts a server message.
            if (staleFileAction == StaleFileAction.CONFIRM) {
                if (!confirmStaleProcessing(inOrderFile)) {
                    moveStaleFile(inOrderFile, false);
                    return;
                }
            } else {
                moveStaleFile(inOrderFile, true);
                return;
            }
        }

        // Checked after the stale step, so a stale file is moved even without a connection. A file
        // found while disconnected is left untouched in the orders directory and tried again on
        // the next pass.
        if (!isConnected()) {
            StringOut.println("[FileOrderProcessing] New File Found, User not logged into OE, prompting them to do so"); //$NON-NLS-1$
            ServerMessageEvent errorMessage = new ServerMessageEvent(new Object(), 8,
                    17, 40, "New file found for File Order Processing, no OE Connection present, prompting for login"); //$NON-NLS-1$
            EventRegistry.postEvent("ServerMessage", errorMessage); //$NON-NLS-1$
            // Ask the user to log in to OE
            try {
                // Login failures are swallowed; the re-check below decides whether to go on.
                OEAuthenticator.synchronousLogin(null, 15000);
            } catch (Exception ignored) {
            }
            if (!isConnected()) {
                return;
            }
        }
        // Variable to hold the success/failure of the process
        boolean success = false;
        FileWriter currentLogWriter = null;

        String fileName = inOrderFile.getName();
        // One timestamp is shared by the processing, finished or failed, and per-file log names.
        // E.g. "orders.csv" with suffix 1234 becomes "orders.csv1234", and its log
        // "orders.csv1234.txt".
        long currentTimeExtension = System.currentTimeMillis();
        BasketData basketData;

        File newOrderFile = new File(workingDirectory, fileName + currentTimeExtension);
        File logFile = new File(logDirectory, fileName + currentTimeExtension + LOG_EXT_NAME);
        // Opened before the rename, so even a busy file gets a per-file log. It is null if the log
        // cannot be created; writes to it then throw inside logMessage and are only printed.
        currentLogWriter = createLogFile(logFile);

        // The rename claims the file. If it fails, success stays false, the final move of the
        // processing file fails as well, and the original stays in the orders directory for the
        // next pass.
        if (inOrderFile.renameTo(newOrderFile)) {
            try {
                // Always returns the shared CSV parser. The local-time flag is pushed each time
                // because every instance uses that same parser.
                OrderParser parser = findOrderParser(fileName);
                if (parser != null) {
                    if (parser instanceof CSVFileOrderParser) {
                        ((CSVFileOrderParser) parser).setAlgoParamsInLocalTime(algoParamsInLocalTime);
                    }
                    basketData = parser.parseFile(newOrderFile);
                    if (basketData == null) {
                        // A null result becomes an IOException with no message, which
                        // processThrownIOException reports with the generic invalid-data dialog.
                        throw new IOException();
                    }
                    // Read and cleared right after parsing so a name taken from this file cannot
                    // carry over to the next file the shared parser reads.
                    String customBasketName = getCsvFileOrderParser().getCustomBasketName();
                    getCsvFileOrderParser().clearCustomBasketName();
                    success = sendOrders(basketData, fileName, currentLogWriter, customBasketName);
                }
                // Also reached when sendOrders returned false, so the per-file log then records
                // the unknown-format line even though the file parsed.
                if (!success) {
                    logMessage(currentLogWriter, UNKNOWN_FILE_FORMAT + SPACE + fileName);
                }
            } catch (IOException ioe) {
                // Parse errors are reported by a dialog, and the method returns here, before the
                // outcome logging and the final move below.
                processThrownIOException(ioe, fileName);
                closeLogFile(currentLogWriter);
                return;
            } catch (Exception ex) {
                // Other exceptions go to the general log only; success stays false, so the file
                // ends in failed.
                logMessage(EXCEPTION_FILE + SPACE + ex.toString() + SPACE + fileName);
                StringOut.printException(ex);
            }
        } else {
            logMessage(FILE_BUSY + SPACE + fileName);
        }

        File finishedOrderFile;
        // Outcome lines go to both logs so the general log keeps one result line per file.
        if (success) {
            finishedOrderFile = new File(finishedDirectory, fileName + currentTimeExtension);
            logMessage(currentLogWriter, SUCCESS_STRING + SPACE + fileName);
            logMessage(SUCCESS_STRING + SPACE + fileName);
        } else {
            finishedOrderFile = new File(failedDirectory, fileName + currentTimeExtension);
            logMessage(currentLogWriter, FAILED_STRING + SPACE + fileName);
            logMessage(FAILED_STRING + SPACE + fileName);
        }
        // If the move fails, it is logged under the processing name and the file remains in the
        // processing directory.
        if (!newOrderFile.renameTo(finishedOrderFile)) {
            logMessage(UNABLE_TO_MOVE_FILE + SPACE + newOrderFile.getName());
        }
        closeLogFile(currentLogWriter);
    }

    /**
     * Maps the message of a parser IOException to a user dialog. Matching ignores case, and a null
     * or unrecognized message gets the generic invalid-data dialog. invokeLater keeps this worker
     * from waiting for the user to close it.
     */
    private void processThrownIOException(IOException ioe, final String fileName) {
        String message = ioe.getMessage();
        if ("NO_HEADER_LINES".equalsIgnoreCase(message)) { //$NON-NLS-1$
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                    "File has no header row in dropped file:  " //$NON-NLS-1$
                            + fileName + "\nFile Order Processing does not support a missing header row.", //$NON-NLS-1$
                    WARNING_TITLE, JOptionPane.WARNING_MESSAGE));
        } else if ("EMPTY_FILE".equalsIgnoreCase(message)) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                    "File is empty in dropped file:  " //$NON-NLS-1$
                            + fileName + "\nFile Order Processing does not support an empty file.", //$NON-NLS-1$
                    WARNING_TITLE, JOptionPane.WARNING_MESSAGE));
        } else if ("NO_DATA_LINES".equalsIgnoreCase(message)) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                    "File only has a header row in dropped file:  " //$NON-NLS-1$
                            + fileName + "\nFile Order Processing does not support files with no data rows.", //$NON-NLS-1$
                    WARNING_TITLE, JOptionPane.WARNING_MESSAGE));
        } else if ("HAS_OPTIONS_LINES".equalsIgnoreCase(message)) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                    "Invalid Option Data in dropped file:  " //$NON-NLS-1$
                            + fileName
                            + "\n\nFile Order Processing does not currently support specifying an Option \nusing underlier, expire date, strike price, and call/put fields.", //$NON-NLS-1$
                    WARNING_TITLE, JOptionPane.WARNING_MESSAGE));
        } else {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Invalid Data in dropped file:  " //$NON-NLS-1$
                    + fileName + "\n\n", WARNING_TITLE, JOptionPane.WARNING_MESSAGE)); //$NON-NLS-1$
        }
    }

    /**
     * Polled twice by processFile: once before the login prompt and once after it.
     */
    public boolean isConnected() {
        return OEServerConnection.authenticationStatus() == 1;
    }

    /**
     * Called by the slice's entry list only while sendOrders has this object registered. The event
     * is wrapped and reposted for the UI, as in the other handlers below.
     */
    @Override
    public void handleInvalidSellOrders(BasketInvalidSellOrderEvent event) {
        EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.INVALID_SELL_ORDERS, event)); //$NON-NLS-1$
    }

    @Override
    public void handleHTBEvent(BasketHTBEvent event) {
        EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.HTB_SYMBOLS, event)); //$NON-NLS-1$
    }

    /**
     * Returns false instead of throwing when validation raises BasketExecutionException. The
     * errors are folded into the shared parser's option resolve errors, so sendOrders reads every
     * problem from one place.
     */
    private boolean validateEntryList(BasketEntryList entryList, String basketName) {
        // Validate the entry list for execution
        boolean isValidList = true;
        try {
            entryList.validateForExecution(basketName, DEFAULT_STRATEGY_CODE, true);
        } catch (BasketExecutionException e) {
            isValidList = false;
            // Record the validation errors as the parser's option resolve errors
            BasketExecutionException optionResolvers = getCsvFileOrderParser().getOptionResolveErrors();
            // If parsing already left errors, the new order errors are appended to that list, so
            // the report can hold both parse and validation rows.
            if (optionResolvers == null) {
                getCsvFileOrderParser().setOptionResolveErrors(e);
            } else {
                // Merge the validation errors into the existing errors and store them back in the parser
                optionResolvers.getOrderErrors().addAll(e.getOrderErrors());
                getCsvFileOrderParser().setOptionResolveErrors(optionResolvers);
            }
        }
        return isValidList;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own copy for formatting the
     * wave ID time.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm");
        }
    };

    /**
     * Returns true when orders were executed with no rows left unexecuted, or, with doConfirm set,
     * when the basket was saved for the user. The validation branch returns false, and so does an
     * exception raised before success is set.
     */
    private boolean sendOrders(BasketData basketData, String fileName, FileWriter fileWriter, String customBasketName) {

        boolean useCustomBasketName = false;
        if (customBasketName != null && !customBasketName.isEmpty()) {
            useCustomBasketName = true;
        }
        String basketName = useCustomBasketName ? customBasketName : fileName;
        /**
         * Remove extension from file name to use for the basket, since file names can have
         * periods, using last index of only
         */
        int index = basketName.lastIndexOf('.');
        // Only the last dot counts: "orders.csv" gives "orders", "a.b.csv" gives "a.b", and
        // "noext" stays as is.
        if (index != -1) {
            basketName = basketName.substring(0, index);
        }
        BasketEntryList entryList = null;
        BasketEntryList blotterList = null;
        boolean success = false;

        try {
            // A single slice taking 100 percent of the blotter.
            double percentage[] = {100.0};
            BasketEntryTreeNode blotterNode = basketData.getRootNode().getBlotter();
            blotterList = blotterNode.getEntryList();
            // Validation runs on this duplicate, while the slice below is built from the original
            // blotter list.
            entryList = blotterList.createDuplicateList(isNewBasketEnabled());

            boolean isValidEntryList = validateEntryList(entryList, basketName);
            // On validation failure the basket is still saved and opened, and the merged errors
            // are shown. Both lists are cleaned up here because this branch returns before the
            // common cleanup.
            if (!isValidEntryList) {
                BasketExecutionException e = getCsvFileOrderParser().getOptionResolveErrors();
                logMessage(SLICE_FAILED + SPACE + fileName);
                logBasketExecutionException(fileWriter, e, fileName);
                SettingsData basketLayout = saveBasket(basketData, basketName);
                // Send event to present Errors to user
                EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.SHOW_ERROR_LOG, e)); //$NON-NLS-1$
                // Send event to open already saved basket
                EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.OPEN_BASKET, basketLayout)); //$NON-NLS-1$
                blotterList.cleanup();
                entryList.cleanup();
                return false;
            }
            // Create slices for the blotter list as a one slice
            SliceBasketEntryTreeNode nodes[] = basketData.createSlices(DEFAULT_SLICE_NAME, 1, 1.0, percentage, true,
                    blotterList, null, false);
            // This object receives the slice's callbacks only between these registrations and the
            // matching removals after execution.
            nodes[0].getEntryList().addBasketRestrictedOrderListener(this);
            nodes[0].getEntryList().addBasketInvalidSellOrderListener(this);
            nodes[0].getEntryList().addBasketVerificationListener(this);
            nodes[0].getEntryList().addBasketHTBListener(this);
            if (!doConfirm) {
                // Filled by executeSlice with the rows it did not execute; any entry makes the run
                // count as failed.
                HashMap<Integer, BasketExecutionError> notExecutedRows = new HashMap<Integer, BasketExecutionError>();
                // This string is used to distinguish orders between waves
                String executionWaveID;
                // E.g. custom name "Morning" at 09:15 gives "Morning: 09:15"; without a custom
                // name, a generated GUID is used instead.
                if (useCustomBasketName) {
                    // Custom basket names get a wave ID made of the basket name and the current time
                    executionWaveID = basketName + ": " + DATE_FORMAT.get().format(new Date());
                } else {
                    // Otherwise use a unique ID
                    executionWaveID = Util.generateGUID();
                }
                try {
                    // Passes doConfirm, which is false on this branch.
                    nodes[0].executeSlice(nodes[0].getEntryList(), notExecutedRows, executionWaveID, basketName,
                            DEFAULT_STRATEGY_CODE, isNewBasketEnabled(), doConfirm, true);
                    if (notExecutedRows.size() > 0) {
                        logMessage(NOTHING_TO_EXECUTE + SPACE + fileName);
                    } else {
                        success = true;
                        BasketSettingsData basketLayout = saveBasket(basketData, basketName);
                        // Save and clear data from layout immediately after sending orders
                        BasketStore.getMainStore().save(basketLayout);
                        basketLayout.clearFromMemory();
                    }
                } catch (BasketExecutionException e) {
                    // Execution errors are written row by row to the per-file log and shown to the
                    // user; success stays false.
                    logMessage(EXECUTION_FAILED + SPACE + fileName);
                    logBasketExecutionException(fileWriter, e, fileName);
                    // Send event to present Errors to user for log record
                    EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.SHOW_ERROR_LOG, e)); //$NON-NLS-1$
                }
            } else {
                // In confirm mode nothing is executed here; success only means the basket was
                // saved and the UI was asked to open it.
                success = true;
                SettingsData basketLayout = saveBasket(basketData, basketName);
                // Send event to open already saved basket
                EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.OPEN_BASKET, basketLayout)); //$NON-NLS-1$
            }
            nodes[0].getEntryList().removeBasketHTBListener(this);
            nodes[0].getEntryList().removeBasketInvalidSellOrderListener(this);
            nodes[0].getEntryList().removeBasketVerificationListener(this);
            nodes[0].getEntryList().removeBasketRestrictedOrderListener(this);
            // Clean up data structures
            nodes[0].getEntryList().cleanup();
            // The slice list, blotter list, duplicate list and basket data are released here on
            // both the execute and the confirm paths.
            blotterList.cleanup();
            entryList.cleanup();
            basketData.cleanup();
        } catch (Exception e) {
            // An exception here is printed and logged to the general log with the file name.
            StringOut.printException(e);
            logMessage(EXECUTION_FAILED + SPACE + e.toString() + SPACE + fileName);
        }
        return success;
    }

    /**
     * Creates a layout in the main store named after the basket, lets the basket data write into
     * it, then stores it. The returned layout is what the OPEN_BASKET event and the execute path
     * use.
     */
    private BasketSettingsData saveBasket(BasketData basketData, String basketName) {
        BasketSettingsData layout = BasketStore.getMainStore().createSettingsData(basketName);
        boolean isNewBaskets = isNewBasketEnabled();
        // Name layout
        layout.put("BasketName", basketName);
        basketData.saveBasket(EMPTY_STRING, layout, isNewBaskets);
        BasketStore.getMainStore().save(layout);
        return layout;
    }

    private OrderParser findOrderParser(String fileName) {
        return getCsvFileOrderParser();
    }

    /**
     * mkdir creates one level only, so the parent of the orders directory must already exist.
     */
    private void createWorkingDirectories() {
        if (!fileOrdersDirectory.exists()) {
            fileOrdersDirectory.mkdir();
        }
        workingDirectory = new File(fileOrdersDirectory, WORKING_FILES_DIR_NAME);
        finishedDirectory = new File(fileOrdersDirectory, FINISHED_DIR_NAME);
        logDirectory = new File(fileOrdersDirectory, LOG_DIR_NAME);
        failedDirectory = new File(fileOrdersDirectory, FAILED_FILES_DIR_NAME);
        skippedDirectory = new File(fileOrdersDirectory, SKIPPED_FILES_DIR_NAME);

        if (!workingDirectory.exists()) {
            workingDirectory.mkdir();
        }
        if (!finishedDirectory.exists()) {
            finishedDirectory.mkdir();
        }
        if (!logDirectory.exists()) {
            logDirectory.mkdir();
        }
        generalLogFile = new File(logDirectory, LOG_FILE_NAME);
        // Any writer for a previous root is closed first, so switching roots leaves only the new
        // general log open.
        closeLogFile(logWriter);
        logWriter = createLogFile(generalLogFile);

        if (!failedDirectory.exists()) {
            failedDirectory.mkdir();
        }
        if (!skippedDirectory.exists()) {
            skippedDirectory.mkdir();
        }
    }

    /**
     * Opens in append mode, so earlier entries are kept across runs. Returns null if the file
     * cannot be created or opened, and callers pass that null on to logMessage.
     */
    public FileWriter createLogFile(File logFile) {
        FileWriter returnWriter = null;
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            returnWriter = new FileWriter(logFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnWriter;
    }

    /**
     * Ignores null so callers can pass a writer that failed to open.
     */
    public void closeLogFile(FileWriter logWriter) {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True before the thread runs and after run returns.
     */
    public boolean getStopped() {
        return stopped;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public File getFileOrdersDirectory() {
        return fileOrdersDirectory;
    }

    /**
     * Rebuilds every subdirectory path and reopens the general log under the new root.
     */
    public void setFileOrdersDirectory(File fileOrdersDirectory) {
        this.fileOrdersDirectory = fileOrdersDirectory;
        this.createWorkingDirectories();
    }

    /**
     * @return The prefix used in file names to include files, configured by the user
     */
    public String getFilePrefix() {
        return filePrefix;
    }

    /**
     * Only files with names that start with the given prefix will be processed Passing null or
     * "empty" string indicates that all files should be processed
     */
    public void setFilePrefix(String filePrefix) {
        // E.g. "  buy " is stored as "buy", and "   " becomes null, so every file is processed.
        if (filePrefix != null) {
            filePrefix = filePrefix.trim();
            if (filePrefix.isEmpty()) {
                // Blank is same as none, there really cant be blank file names
                filePrefix = null;
            }
        }
        this.filePrefix = filePrefix;
    }

    public void setDoConfirm(boolean doConfirm) {
        this.doConfirm = doConfirm;
    }

    public void setAlgoParamsInLocalTime(boolean isLocalTime) {
        this.algoParamsInLocalTime = isLocalTime;
        if (csvFileOrderParser != null) {
            csvFileOrderParser.setAlgoParamsInLocalTime(isLocalTime);
        }
    }

    /**
     * @return The action taken when an out-of-date file is encountered
     */
    public StaleFileAction getStaleFileAction() {
        return staleFileAction;
    }

    /**
     * Set the action to take when an out-of-date file is encountered
     */
    public void setStaleFileAction(StaleFileAction staleFileAction) {
        // Null falls back to PROCESS, which turns the age check off.
        this.staleFileAction = staleFileAction != null ? staleFileAction : StaleFileAction.PROCESS;
    }

    /**
     * @return True if out-of-date files are skipped (moved without processing)
     */
    public boolean isSkipStaleFiles() {
        return staleFileAction == StaleFileAction.SKIP;
    }

    /**
     * Enable or disable skipping of out-of-date files by setting the stale file action to SKIP or
     * PROCESS
     */
    public void setSkipStaleFiles(boolean skipStaleFiles) {
        // Passing false sets PROCESS, which also replaces a CONFIRM setting.
        staleFileAction = skipStaleFiles ? StaleFileAction.SKIP : StaleFileAction.PROCESS;
    }

    /**
     * @return The configured age threshold in minutes for out-of-date file detection
     */
    public int getSkipStaleFilesMinutes() {
        return skipStaleFilesMinutes;
    }

    /**
     * Set the age threshold in minutes for out-of-date file detection Files older than this many
     * minutes will be treated as out-of-date (default is 720 minutes = 12 hours)
     */
    public void setSkipStaleFilesMinutes(int skipStaleFilesMinutes) {
        // Zero or a negative value turns age checks off even when the action is not PROCESS,
        // because isStaleFile requires a positive threshold.
        this.skipStaleFilesMinutes = skipStaleFilesMinutes;
    }

    void setFileAttributesReader(FileAttributesReader fileAttributesReader) {
        // Null restores the NIO reader.
        this.fileAttributesReader = fileAttributesReader != null ? fileAttributesReader : DEFAULT_FILE_ATTRIBUTES_READER;
    }

    /**
     * @return True if the file's file-system creation or last-modified timestamp is more than the
     * configured number of minutes in the past (stale-file detection is disabled by default and
     * is enabled by setting a stale file action other than PROCESS). When the NIO file attributes
     * cannot be read, falls back to the file's {@code lastModified} timestamp.
     */
    private boolean isStaleFile(File file) {
        // File attributes are not read at all when the action is PROCESS.
        if (staleFileAction == StaleFileAction.PROCESS) {
            return false;
        }
        long fileAgeMinutes = calculateFileAgeMinutes(file, Instant.now());
        // Strictly greater: with a threshold of 720, a file aged 720 minutes is processed and one
        // aged 721 is stale.
        if (skipStaleFilesMinutes > 0 && fileAgeMinutes > skipStaleFilesMinutes) {
            StringOut.println("File Order Process: Stale file detected (age " + fileAgeMinutes //$NON-NLS-1$
                    + " min > max " + skipStaleFilesMinutes //$NON-NLS-1$
                    + " min, action=" + staleFileAction + "): " + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * Show a confirmation dialog for an out-of-date file that should be processed
     * @return True if the user chose to process the file
     */
    private boolean confirmStaleProcessing(final File file) {
        // Age is recomputed for the message, so it can be a minute more than the value isStaleFile
        // used.
        final long fileAgeMinutes = calculateFileAgeMinutes(file, Instant.now());
        final AtomicBoolean confirmed = new AtomicBoolean(false);
        try {
            // invokeAndWait blocks this worker until the user answers, so no other file is handled
            // meanwhile. If the call fails, confirmed stays false and the file is moved to
            // skipped.
            SwingUtilities.invokeAndWait(() -> {
                int result = JOptionPane.showConfirmDialog(null,
                        "File \"" + file.getName() + "\" is approximately " + fileAgeMinutes //$NON-NLS-1$ //$NON-NLS-2$
                                + " minutes old\n(older than the configured threshold of " //$NON-NLS-1$
                                + skipStaleFilesMinutes + " minutes).\n\nProcess this file anyway?", //$NON-NLS-1$
                        "Out-of-Date File", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                confirmed.set(result == JOptionPane.YES_OPTION);
            });
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return confirmed.get();
    }

    /**
     * Calculate the file age in minutes based on the effective file timestamp. The effective
     * timestamp is the newer of the NIO file-system creation and last-modified times. If the NIO
     * file attributes cannot be read, fall back to the file's {@code lastModified} timestamp.
     */
    long calculateFileAgeMinutes(File file, Instant now) {
        // E.g. creation 09:00, modified 09:30 and now 10:00 give 30 minutes. MINUTES.between
        // truncates, so 29 min 59 s counts as 29, and a timestamp later than now gives a negative
        // age, which is never stale.
        try {
            BasicFileAttributes attrs = fileAttributesReader.readAttributes(file.toPath());
            Instant creation = attrs.creationTime().toInstant();
            Instant lastModified = attrs.lastModifiedTime().toInstant();
            Instant effectiveTime = creation.isAfter(lastModified) ? creation : lastModified;
            return ChronoUnit.MINUTES.between(effectiveTime, now);
        } catch (IOException e) {
            // The fallback also truncates through integer division, e.g. 90,000 ms gives 1.
            // File.lastModified returns 0 for a missing file, which yields a very large age.
            return (now.toEpochMilli() - file.lastModified()) / 60_000L;
        }
    }

    /**
     * @return true if the file should be skipped (too old)
     */
    boolean shouldSkipStaleFile(long fileAgeMinutes) {
        // Same rule as isStaleFile, applied to an age computed by the caller.
        if (staleFileAction == StaleFileAction.PROCESS || skipStaleFilesMinutes <= 0) {
            return false;
        }
        return fileAgeMinutes > skipStaleFilesMinutes;
    }

    /**
     * Move a stale file to the skipped directory without posting a UI event
     */
    void moveStaleFile(File staleFile) {
        // Moves the file without posting the server message.
        moveStaleFile(staleFile, false);
    }

    /**
     * Move a stale file to the skipped directory
     * @param notifySkippedEvent If true, also post a server message event for the skipped file
     */
    void moveStaleFile(File staleFile, boolean notifySkippedEvent) {
        String fileName = staleFile.getName();
        long currentTimeExtension = System.currentTimeMillis();
        // Unlike the processing names, a dot separates name and suffix: "orders.csv" becomes
        // "orders.csv.1234".
        File skippedFile = new File(skippedDirectory, fileName + "." + currentTimeExtension); //$NON-NLS-1$

        // On failure the file stays in the orders directory, so the next pass sees it and runs the
        // stale check again.
        if (!staleFile.renameTo(skippedFile)) {
            logMessage(UNABLE_TO_MOVE_FILE + SPACE + fileName);
        } else {
            logMessage("Skipped stale file: " + fileName); //$NON-NLS-1$
            if (notifySkippedEvent) {
                postStaleFileSkippedEvent(fileName);
            }
        }
    }

    /**
     * Post an informational server message event when a stale file is skipped
     */
    private void postStaleFileSkippedEvent(String fileName) {
        String messageString = "Skipped stale file during File Order Processing: " + fileName; //$NON-NLS-1$
        // The sender is this thread object, unlike the connection message in processFile, which
        // uses a fresh Object.
        ServerMessageEvent event = new ServerMessageEvent(
                this,
                8,
                0,
                30,
                messageString);
        EventRegistry.postEvent("ServerMessage", event); //$NON-NLS-1$
    }

    /**
     * Each order error must be an Object[] holding the row number as an Integer at index 0 and the
     * description as a String at index 1. Any other shape throws ClassCastException, which
     * sendOrders catches.
     */
    private void logBasketExecutionException(FileWriter fileWriter, BasketExecutionException e, String fileName) {
        List<Object> problems = e.getOrderErrors();
        for (Object entry : problems) {
            Object[] data = (Object[]) entry;
            logData(fileWriter, (Integer) data[0], (String) data[1]);
        }
    }

    /**
     * Writes ROW_NUM, the row and the description to the given writer only, not to the general
     * log.
     */
    public void logData(FileWriter fileWriter, int problemRow, String problemDescription) {
        logMessage(fileWriter, ROW_NUM + SPACE + problemRow + SPACE + problemDescription);
    }

    /**
     * Writes to the general log through logWriter, the same writer that run closes when it stops.
     */
    private void logMessage(String message) {
        logMessage(logWriter, message);
    }

    /**
     * Each line is time-stamped, echoed to standard output, written with CR LF and flushed at
     * once, so the file is current after every message. Write errors, including a null writer, are
     * printed and not rethrown.
     */
    private void logMessage(FileWriter fileWriter, String message) {
        try {
            String time = Util.calculateTimeString(System.currentTimeMillis());
            String msg = time + SPACE + message;
            System.out.println(msg);
            fileWriter.write(msg + NEW_LINE);
            fileWriter.flush();
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    @Override
    public void handleRestrictedOrders(BasketRestrictedOrderEvent event) {
        EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.RESTRICTED_ORDERS, event)); //$NON-NLS-1$
    }

    @Override
    public void handleCurrencyLimitProblems(BasketVerificationEvent event) {
        EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.CURRENCY_LIMIT, event)); //$NON-NLS-1$
    }

    @Override
    public void handleNotionalLimitProblems(BasketVerificationEvent event) {
        EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.NOTIONAL_LIMIT, event)); //$NON-NLS-1$
    }

    @Override
    public void handleRequirePassword(BasketVerificationEvent event) {
        // Do nothing since this is a black box process
    }

    @Override
    public void handleFirstNoticeDateProblems(BasketVerificationEvent event) {
        EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.FIRST_NOTICE_DATE, event)); //$NON-NLS-1$
    }

    /**
     * Synchronized on the class, so concurrent instances end up sharing one parser.
     */
    private synchronized static CSVFileOrderParser getCsvFileOrderParser() {
        if (csvFileOrderParser == null) {
            csvFileOrderParser = new CSVFileOrderParser();
        }
        return csvFileOrderParser;
    }

    /**
     * Double-checked: the master user's feature flag is read once and cached for as long as the
     * class stays loaded, so later changes to it are not seen. The initialized flag is set after
     * the value, so a thread that sees it set also sees the value.
     */
    private static boolean isNewBasketEnabled() {
        if (!isNewBasketInitialized.get()) {
            synchronized (FileOrderProcessorThread.class) {
                if (!isNewBasketInitialized.get()) {
                    isNewBasket.set(UserData.getMasterUser().isFeatureEnabled(143));
                    isNewBasketInitialized.set(true);
                }

            }
        }
        return isNewBasket.get();
    }

    /**
     * Reads file attributes for calculateFileAgeMinutes; throwing IOException triggers the
     * lastModified fallback.
     */
    @FunctionalInterface
    interface FileAttributesReader
    {
        BasicFileAttributes readAttributes(Path path) throws IOException;
    }

}
