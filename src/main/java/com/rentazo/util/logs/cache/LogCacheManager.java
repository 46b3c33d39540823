/*
 * Keeps a per-user log database through a CacheManager, inserting rows into LOG_DETAILS and
 * sending or exporting them through ClientLogService and LogCacheManagerUtil. Inserts share one
 * long-lived connection, which is replaced and retried once when it is refused or closed; every
 * send, pull or cleanup opens its own connection from the cache manager and closes it afterward.
 * Each counted insert bumps a counter, and the 501st since the last reset, or the first after 30
 * minutes, triggers sendAutomatic, which sends the file's unsent rows and marks them sent. Atomic
 * flags coordinate this: isMetricsNotSending is a guard that one automatic send takes and gives
 * back, and isClientNotClosing stops retries and deletions once dispose begins.
 */
package com.rentazo.util.logs.cache;

import com.rentazo.cache.CacheManager;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.Inserts;
import com.rentazo.cache.table.manager.Queries;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.log.cache.LogType;
import com.rentazo.log.cache.MetricLogOptions;
import com.rentazo.service.clientlog.ClientLogService;
import com.rentazo.util.StringOut;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LogCacheManager 
{
    private final String                      userName;
    /**
     * Set to null by dispose, after which isInMemory reports false.
     */
    private CacheManager                      cm;
    private ClientLogService                  logService;
    /**
     * Created lazily by cleanUpLogs, sendException or sendAutomatic, whichever needs it first, and
     * then reused.
     */
    private LogDetailsUser                    logUser            = null;
    /**
     * Used only for inserts; it is swapped for cm.getNewConn() when an insert reports a refused or
     * closed connection.
     */
    private Connection                        insertConnection;
    /**
     * True while an insert is being retried on a freshly obtained connection; it limits each
     * failure chain to a single retry.
     */
    private final AtomicBoolean               metricCacheConnRecreate = new AtomicBoolean(false);
    /**
     * Cleared by dispose; while false, failed inserts are not retried and sendAutomatic does not
     * delete sent rows.
     */
    private final AtomicBoolean               isClientNotClosing = new AtomicBoolean(true);
    /**
     * Enabled only when a ClientLogService instance existed at construction, and cleared by
     * dispose.
     */
    private final AtomicBoolean               isMetricSendEnabled = new AtomicBoolean(false);
    /**
     * True means no automatic send is running and one may start; sendAutomatic takes it with
     * getAndSet(false). It starts false, so no automatic send runs until
     * setIsMetricsNotSending(true) is called.
     */
    private final AtomicBoolean               isMetricsNotSending = new AtomicBoolean(false);
    /**
     * Starts at construction time, so the time trigger first fires on an insert more than 30
     * minutes after the manager was built.
     */
    private final AtomicLong                  timeSinceLastSent  = new AtomicLong(System.currentTimeMillis());
    private static final String               DATE_STR           = "Date_";
    private static final String               MULTITYPES         = "MultipleTypes";
    private static final int SEND_METRIC_COUNT = 500;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long SEND_METRIC_TIME  = 1000L*60L*30;
    /**
     * Counts inserts since the last send trigger; it only advances while metric sending is
     * enabled, because of the short-circuit in the trigger test.
     */
    private AtomicInteger                     sendMetricCount    = new AtomicInteger(0);
    /**
     * Holds the first 100 characters at most of the last exception message handed to sending. Only
     * the latest one is remembered, so messages A, B, A are each sent.
     */
    private String  previousExceptionSent = null;
    /**
     * Read only for the log line written when a repeated exception is skipped.
     */
    private long previousEntryID = 0;

    public LogCacheManager(String userName)
    {
        this.userName = userName;
        // Whether the cache lives in memory is fixed here from MetricLogOptions.IS_IN_MEMORY; that
        // choice governs type filtering on insert and row deletion after an automatic send.
        cm = new CacheManager("logDB", this.userName, MetricLogOptions.IS_IN_MEMORY);
        // The insert connection is opened at once, so inserts never open a connection themselves.
        insertConnection = getConnection();
        logService = ClientLogService.getInstance();
        // Without a service instance, metric sending stays disabled for the life of this manager.
        if (logService != null) isMetricSendEnabled.set(true);

        StringOut.println("LOG", "LogFileManager created");
    }

    public boolean isMetricSendEnabled()
    {
        return isMetricSendEnabled.get();
    }
    
    public boolean isMetricsNotSending()
    {
        return isMetricsNotSending.get();
    }
    
    public void setIsMetricsNotSending(boolean value)
    {
        isMetricsNotSending.set(value);
    }
    
    public boolean isServiceCreated()
    {
        // Reports false when no service instance was obtained at construction.
        return logService == null ? false : logService.isServiceCreated();
    }
    
    public ClientLogService getService()
    {
        return logService;
    }

    private Connection getConnection()
    {
        return cm.getConnection();
    }

    public void setIsNotClosing(boolean value)
    {
        isClientNotClosing.set(value);
    }
    
    public boolean isNotClosing()
    {
        return isClientNotClosing.get();
    }

    /**
     * A null connection is ignored, and a close failure is printed and swallowed, so callers
     * continue after it.
     */
    private static void closeConnection(Connection conn)
    {
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException se)
            {
                se.printStackTrace();
            }
        }
    }
    
    public void dispose(String fileName)
    {
        // Clearing this first means the final send below does not delete rows, and failed inserts
        // from here on are not retried.
        setIsNotClosing(false);
        if (isMetricSendEnabled() && fileName != null) 
        {
            // The final send must run before the cache manager is closed, because it draws its
            // connection from cm.
            sendAutomatic(fileName);
        }
        // Disabled before closing, so later inserts stop triggering sends and sendException does
        // nothing.
        isMetricSendEnabled.set(false);
        if (cm != null)
        {
            cm.closeConnection();
            cm = null;
        }
    }

    /**
     * Is this log in memory
     * @return true for in memory log, false for not memory
     */
    public boolean isInMemory()
    {
        return cm == null ? false : cm.isInMemory();
    }

    /**
     * Insert log details to the log cache.  In memory gets flitered for type in memory list
     * @param entryID The entry ID for the log
     * @param fileName The fileName that the logs are being stored
     * @param userID The user name for the person running the application
     * @param type The type of metric log
     * @param subType the sub message type
     * @param message the value for the log
     */
    public void insertLogDetails(int entryID, String fileName, String userID, String type, String subType, String message)
    {
        boolean doInsert = true;
        // An in-memory cache keeps only types listed in MetricLogOptions plus EXCEPTION in any
        // letter case. A disk-backed cache inserts every type.
        if (isInMemory() && !MetricLogOptions.getLogTypesStrList().contains(type) && !"EXCEPTION".equalsIgnoreCase(type)) 
        {
            doInsert = false;
        }

        if (doInsert)
        {
            List<ColumnData> columns = LogDetailsTableUtil.getInsertTableData(entryID, fileName, userID, type, subType, message, CacheUtil.getCurrentMillisUTC());
            // Calls the two-argument overload with false, which clears the retry flag and performs
            // a plain insert.
            insertLogDetails(columns, false);
            long currentTime = System.currentTimeMillis();
            
            // getAndAdd returns the value before the increment. With the counter at 499 the test
            // reads 499 and fails, leaving 500; the next insert reads 500 and triggers. The time
            // test is evaluated only when the count test fails.
            if (isMetricSendEnabled() && (sendMetricCount.getAndAdd(1) >= SEND_METRIC_COUNT || ((currentTime - timeSinceLastSent.get()) > SEND_METRIC_TIME)))
            {
                // Both counters are reset before sending, so they restart even when sendAutomatic
                // declines because another send holds the guard.
                timeSinceLastSent.set(currentTime);
                sendMetricCount.set(0);
                sendAutomatic(fileName);
            }
        }
    }

    /**
     * Checks to see if metric should be saved or not
     */
    public static boolean isTypeInsertLogDetails(String type)
    {
        // Uses the same type test as the in-memory filter in insertLogDetails, but ignores whether
        // the cache is in memory.
        return MetricLogOptions.getLogTypesStrList().contains(type) || "EXCEPTION".equalsIgnoreCase(type);
    }

    /**
     * Insert to log cache
     * @param columns the column data
     */
    private void insertLogDetails(List<ColumnData> columns)
    {
        // The insert result codes handled below are -3 for a refused connection, -2 for a case
        // passed to LogCacheManagerUtil, and -1 for a closed database. Any other value, success
        // included, needs no further action.
        int result = Inserts.insertValues(insertConnection, "LOG_DETAILS", columns);

        // Once the client is closing, a failed insert is dropped rather than retried.
        if (isClientNotClosing.get())
        {
            switch (result)
            {
                case -3:
                    NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Connection Refused...Trying to get new connection...");
                    // Only the shared insert connection is replaced; connections opened by send
                    // and pull methods are unaffected.
                    insertConnection = cm.getNewConn();
                    insertLogDetails(columns, true);
                    break;

                case -2:
                    // The -2 case keeps the current connection and leaves recovery to
                    // LogCacheManagerUtil.
                    LogCacheManagerUtil.reInsertLogDetails(columns);
                    break;

                case -1:
                    NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Database is already closed on insert...Trying to get new connection...");
                    insertConnection = cm.getNewConn();
                    insertLogDetails(columns, true);
                    break;
            }
        }
    }

    /**
     * Inserts the values, marking whether the insert is a retry after the connection was recreated
     * 
     * @param columns
     *            The list of column data that should be inserted
     */
    private void insertLogDetails(List<ColumnData> columns, boolean isSecondTime)
    {
        // The flag marks that this insert is a retry on a freshly obtained connection. A plain
        // call clears it before inserting; a retry while the flag is already set clears it and
        // does not insert again.
        if (isSecondTime && !metricCacheConnRecreate.get())
        {
            // Example: a plain insert clears the flag and returns -3. The retry arrives here, sets
            // the flag and inserts again. If that also returns -3, the next retry finds the flag
            // already set, falls to the else branch, clears it and gives up.
            metricCacheConnRecreate.set(true);
            insertLogDetails(columns);
        }
        else
        {
            metricCacheConnRecreate.set(false);
            if (!isSecondTime) insertLogDetails(columns);
        }
    }

    /**
     * Cleans up the logs for the given file
     */
    public void cleanUpLogs(String fileName)
    {
        // Cleanup uses its own connection rather than the insert connection, and it is closed when
        // cleanup returns.
        Connection cleanUpConn = getConnection();
        if (cleanUpConn != null)
        {
            if (logUser == null) logUser = new LogDetailsUser();

            // Receives this manager and the shared LogDetailsUser along with the connection.
            LogCacheCleanup.cleanUpLogs(this, logUser, cleanUpConn, fileName);

            closeConnection(cleanUpConn);
        }
    }

    /**
     * Inserts the file name that is created.
     * @param fileName the fileName to be inserted
     */
    public void insertNewFileName(String fileName)
    {
        List<ColumnData> columns = LogFileTableUtil.getInsertTableData(fileName);
        // The result is not checked, so a failure here gets no retry or reconnection, unlike log
        // detail inserts.
        Inserts.insertValues(insertConnection, "LOG_FILE_NAME", columns);
    }

    /**
     * Sends an exception log to the server, unless it matches the previously sent exception message
     * @param fileName
     *            - fileName the exception was logged in
     * @param message
     *            - the exception message
     * @param entryID
     *            - the entry ID of the exception log
     */
    public void sendException(String fileName, String message, long entryID)
    {
        // A send requires that sending is still enabled and that the service reports it has been
        // created.
        if (isMetricSendEnabled.get() && logService != null && logService.isServiceCreated())
        {
            // The message must be non-null. A 250-character message is cut to its first 100
            // characters for comparison, while a 40-character message is kept whole.
            int length = message.length() < 100 ? message.length() : 100;
            String currentExceptionMsg = message.substring(0, length);
            // Comparison ignores letter case and looks only at the first 100 characters, so two
            // exceptions differing only after that point count as the same.
            if (previousExceptionSent != null && previousExceptionSent.equalsIgnoreCase(currentExceptionMsg))
            {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Exception message in file " + fileName + " with entryID " + entryID + " has not been sent to server. As it is similar to one previously sent with entryID " + previousEntryID);
            }
            else
            {
                // The message is remembered before the send is attempted, so it is suppressed next
                // time even if this send fails.
                previousExceptionSent = currentExceptionMsg;
                previousEntryID = entryID;
                Connection sendConnection = getConnection();
                if (sendConnection != null)
                {
                    if (logUser == null) logUser = new LogDetailsUser();
                    msgSendException(sendConnection, fileName, message, entryID);
                    closeConnection(sendConnection);
                }
            }
        }
    }

    /**
     * Looks up the rows matching the file name and entry ID, and sends them through sendingLog. On
     * success the rows are marked sent. On failure it clears isMetricsNotSending, which blocks
     * sendAutomatic until setIsMetricsNotSending(true) is called, and tells NStringOut to stop
     * metric sending. With no matching rows, nothing is sent and only the timing line is logged.
     */
    private void msgSendException(Connection sendConnection, String fileName, String message, long entryID)
    {
        long startMillis = System.currentTimeMillis();
        String msg = "Auto Exception Send: ";
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "started for " + fileName + " with entryID " + entryID);
        List<ColumnData> cd = LogDetailsTableUtil.getFileEntryIDTableData(fileName, entryID);
        List<RowData> rows = Queries.getResults(sendConnection, "LOG_DETAILS", LogDetailsTableUtil.getQuerySentByException(), cd);
        if (rows.size() > 0)
        {
            boolean isSuccessful = LogCacheManagerUtil.sendingLog(logService, logUser, rows, true);
            if (isSuccessful)
            {
                LogCacheManagerUtil.modifySent(sendConnection, rows);
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "Exception message in file " + fileName + " with entryID " + entryID + " has been sent to server.");
            }
            else 
            {
                // Setting false, not true, leaves the automatic-send guard taken, so sendAutomatic
                // logs "already sending" instead of running.
                isMetricsNotSending.set(false);
                NStringOutDelegate.NStringOut.stopMetricSend(true);
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "Exception message in file " + fileName + " with entryID " + entryID + " has not been sent as error during post process.");
            }
        }

        long millisToLoad = System.currentTimeMillis() - startMillis;
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "completed file " + fileName + " with entryID " + entryID + " in " + millisToLoad + " milliseconds.");

    }
    
    /**
     * Sends all non sent logs for filename, at 1 time
     * @param fileName
     *            - fileName to send
     */
    public void sendAutomatic(String fileName)
    {
        // The message prefix comes from MetricLogOptions, so every line logged by this method
        // starts with it.
        String msg = MetricLogOptions.getAutoFileSentMsg();

        
        // Atomically takes the guard, so two threads cannot both pass. A thread that finds it
        // false logs and returns without sending.
        if (isMetricsNotSending.getAndSet(false))
        {
            if (isMetricSendEnabled.get() && logService != null && logService.isServiceCreated())
            {
                long startMillis = System.currentTimeMillis();
                int rowsSize = 0;
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "started for " + fileName);
                Connection sendConnection = getConnection();
                if (sendConnection != null)
                {
                    List<ColumnData> cd = LogDetailsTableUtil.getFileName(fileName);
                    List<RowData> rows = Queries.getResults(sendConnection, "LOG_DETAILS", LogDetailsTableUtil.getQuerySendByFileName(), cd);
                    if (logUser == null) logUser = new LogDetailsUser();
                    if (rows.size() > 0)
                    {

                        // The whole list of unsent rows for the file goes to the service in one
                        // call.
                        boolean isSuccessful = LogCacheManagerUtil.sendingLogList(logService, logUser, rows);
                        long largestEntryId = 0;
                        rowsSize = rows.size();
                        if (isSuccessful)
                        {
                            rowsSize = rows.size();
                            // modifySent marks the rows sent and returns the largest entry ID
                            // among them, which bounds the deletion below.
                            largestEntryId = LogCacheManagerUtil.modifySent(sendConnection, rows);
                            // Rows are deleted only from an in-memory cache, and only while the
                            // client is not closing, so the final send in dispose keeps them.
                            if (largestEntryId > 0 && isInMemory() && isClientNotClosing.get())
                            {
                                // The row count is read before and after the delete, because the
                                // reported number is their difference.
                                int startCount = LogCacheManagerUtil.getRowCount(sendConnection);
                                LogCacheManagerUtil.deleteByEntryId(sendConnection, largestEntryId);
                                int endCount = LogCacheManagerUtil.getRowCount(sendConnection);
                                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "deleted " + (startCount - endCount) + " log rows with entry Id less than " + largestEntryId + " from file " + fileName);
                            }
                        }
                        else
                        {
                            // This early return skips the guard reset below, so later automatic
                            // sends log "already sending" until setIsMetricsNotSending(true) is
                            // called.
                            NStringOutDelegate.NStringOut.stopMetricSend(true);
                            NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "file not sent as error during post process (stopping auto send).");
                            closeConnection(sendConnection);
                            return;
                        }
                    }
                    closeConnection(sendConnection);
                }
                long millisToLoad = System.currentTimeMillis() - startMillis;
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "completed file " + fileName + " for " + rowsSize + " rows in " + millisToLoad + " milliseconds.");
            }
            // Reached after a success, an empty result, a missing connection or an unavailable
            // service, so the guard is handed back in each of those cases.
            setIsMetricsNotSending(true);
        }
        else 
        {
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, msg + "metrics already sending, did not start sending again.");
        }
    }

    /**
     * Sends the files between a start and end date / time, along with filtering your a sting of the types and sends to a file
     * 
     * @param date
     *            - start date
     * @param date2
     *            - stop date
     * @param types
     *            - list of types to filter on
     */
    public List<String> sendByDateType(Date date, Date date2, List<String> types)
    {
        long startTimer = CacheUtil.getCurrentMillisUTC();
        // Unlike sendByDateRange, both bounds are widened through LogCacheUtil to the start of the
        // first day and the end of the last.
        long startTime = LogCacheUtil.getStartDay(date);
        long endTime = LogCacheUtil.getEndDay(date2);
        List<String> retval = new ArrayList<String>();
        Connection send = getConnection();
        if (send != null)
        {
            String day = CacheUtil.longDateOnlyToString(startTime);
            // The second day label is taken from date2 itself rather than from the widened
            // endTime.
            String day2 = CacheUtil.longDateOnlyToString(CacheUtil.dateToLong(date2));
            // types must be non-empty, because a single-element or empty list reaches get(0). For
            // example, ["A"] gives "..._A", and ["A","B"] gives "..._MultipleTypes".
            String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + day + "_to_" + day2 + "_" + (types.size() > 1 ? MULTITYPES : types.get(0));
            String whereQuery = LogCacheManagerUtil.getTypesInQuery(types);

            // Selects file rows in the widened range, and the where fragment from the types then
            // filters the rows written for each file.
            List<RowData> rowData = getMaxDateFileNames(send, startTime, endTime);
            if (rowData.size() > 0)
            {
                retval = LogCacheManagerUtil.getFileList(send, rowData, file, whereQuery);
                // Only the non-empty path hands the list to sendDebugCache; the empty and
                // no-connection paths just log.
                LogCacheManagerUtil.sendDebugCache(retval, 's');
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to sendByDate rows = " + (CacheUtil.getCurrentMillisUTC() - startTimer));
            }
            else
            {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "sendByDate had no rows to send. ");
            }
            closeConnection(send);
        }
        else
        {
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "sendByDate not completed as no connection to log db was made. ");
        }
        // The list is empty when no connection was obtained or no files fell in the range.
        return retval;
    }

    /**
     * Sends the current file based on the fileName passed in.
     * 
     * @param fileName
     *            - the fileName to send
     */
    public List<String> sendByFileName(String fileName)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection sendConn = getConnection();
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_";
        // No filter fragment is passed, so every row of the named file goes into the output.
        List<RowData> rowData = getMaxByFileName(sendConn, fileName);
        List<String> retval = LogCacheManagerUtil.getFileList(sendConn, rowData, file, "");
        closeConnection(sendConn);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to getCurrentFile rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Send the current file filtering with list of types
     * 
     * @param fileName
     *            - The file name
     * @param types
     *            - The list of types to use in filter
     */
    public List<String> sendCurrentFileByType(String fileName, List<String> types)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection send = getConnection();
        List<RowData> rowData = getMaxByFileName(send, fileName);
        String whereQuery = LogCacheManagerUtil.getTypesInQuery(types);
        // Names the output after the single type, or MultipleTypes when more than one type is
        // given; types must be non-empty.
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + "TYPE_" + (types.size() > 1 ? MULTITYPES : types.get(0));
        List<String> retval = LogCacheManagerUtil.getFileList(send, rowData, file, whereQuery);
        closeConnection(send);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to getCurrentFileType rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Send the current file filtering within the start and stop times provided in the date
     * 
     * @param fileName
     *            - The file name
     * @param date
     *            - The start time to send from
     * @param date2
     *            - The stop time to end
     */
    public List<String> sendCurrentFileByTime(String fileName, Date date, Date date2)
    {
        long startTimer = CacheUtil.getCurrentMillisUTC();
        Connection send = getConnection();
        long startTime = CacheUtil.dateToLong(date);
        long endTime = CacheUtil.dateToLong(date2);

        List<RowData> rowData = getMaxByFileName(send, fileName);

        String startTimeStr = CacheUtil.strTimeFromDate(date);
        String endTimeStr = CacheUtil.strTimeFromDate(date2);

        // SQL BETWEEN includes both ends, so startTime 1000 and endTime 2000 keep rows stamped
        // 1000 through 2000. The bounds are exact instants and are not widened to whole days.
        String whereQuery = " AND TIMESTAMP_LONG BETWEEN " + startTime + " AND " + endTime + " ";
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + "time_" + startTimeStr + "_to_" + endTimeStr;
        List<String> retval = LogCacheManagerUtil.getFileList(send, rowData, file, whereQuery);
        
        closeConnection(send);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to getCurrentFileType rows = " + (CacheUtil.getCurrentMillisUTC() - startTimer));
        return retval;
    }

    /**
     * Send the current file filtering with list of types and filtered with the start and stop times
     * 
     * @param fileName
     *            - The file name
     * @param types
     *            - The list of types to use in filter
     * @param date
     *            - The start time to send from
     * @param date2
     *            - The stop time to end
     */
    public List<String> sendCurrentFileByTimeType(String fileName, List<String> types, Date date, Date date2)
    {
        long startTimer = CacheUtil.getCurrentMillisUTC();
        long startTime = CacheUtil.dateToLong(date);
        long endTime = CacheUtil.dateToLong(date2);

        Connection send = getConnection();
        List<RowData> rowData = getMaxByFileName(send, fileName);

        String startTimeStr = CacheUtil.strTimeFromDate(date);
        String endTimeStr = CacheUtil.strTimeFromDate(date2);

        // The time range and the type filter are joined into one fragment, so a row must satisfy
        // both.
        String whereQuery = " AND TIMESTAMP_LONG BETWEEN " + startTime + " AND " + endTime + " " + LogCacheManagerUtil.getTypesInQuery(types);
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + "CurrentFile_type_" + (types.size() > 1 ? MULTITYPES : types.get(0)) + "_time_" + startTimeStr + "_to_"
                + endTimeStr;
        List<String> retval = LogCacheManagerUtil.getFileList(send, rowData, file, whereQuery);
        closeConnection(send);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to getCurrentFileTypeTime rows = " + (CacheUtil.getCurrentMillisUTC() - startTimer));
        return retval;
    }

    /**
     * Send all the files
     */
    public List<String> sendAll()
    {
        long startTimer = CacheUtil.getCurrentMillisUTC();
        Connection sendAll = getConnection();
        // Covers every file in LOG_DETAILS, with no date, file or type restriction.
        List<RowData> rowData = getMaxFileNames(sendAll);
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + "ALL";
        List<String> retval = LogCacheManagerUtil.getFileList(sendAll, rowData, file, "");
        closeConnection(sendAll);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to getAll rows = " + (CacheUtil.getCurrentMillisUTC() - startTimer));
        return retval;
    }

    /**
     * Send all the files filtered by the types listed
     * 
     * @param types
     *            - The list of types for filtering
     */
    public List<String> sendAllType(List<String> types)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection send = getConnection();
        String whereQuery = LogCacheManagerUtil.getTypesInQuery(types);
        // types must be non-empty because of the get(0) used when one type or none is given.
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + "Type_" + (types.size() > 1 ? MULTITYPES : types.get(0));
        List<RowData> rowData = getMaxFileNames(send);
        List<String> retval = LogCacheManagerUtil.getFileList(send, rowData, file, whereQuery);
        closeConnection(send);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to sendAllType rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Send all the files by date range
     * 
     * @param date1
     *            - The start date
     * @param date2
     *            - The stop date
     */
    public List<String> sendByDateRange(Date date1, Date date2)
    {
        Connection send = getConnection();
        long startTimer = CacheUtil.getCurrentMillisUTC();
        long startTime = CacheUtil.dateToLong(date1);
        long endTime = CacheUtil.dateToLong(date2);

        String startDayStr = CacheUtil.longDateOnlyToString(startTime);
        String endDayStr = CacheUtil.longDateOnlyToString(endTime);

        // When both dates fall on the same day the name reads "Date_<day>_"; otherwise it reads
        // "DateRange_<start>_to_<end>_".
        String fileNameAdd = startDayStr.equals(endDayStr) ? DATE_STR + startDayStr + "_" : "DateRange_" + startDayStr + "_to_" + endDayStr + "_";
        String file = MetricLogOptions.FILE_DIRECTORY + "SendFile_" + fileNameAdd;
        // Unlike sendByDateType, the exact times are used here, so a range within one day only
        // matches files inside that span.
        List<RowData> rowData = getMaxDateFileNames(send, startTime, endTime);
        List<String> retval = LogCacheManagerUtil.getFileList(send, rowData, file, "");
        closeConnection(send);

        LogCacheManagerUtil.sendDebugCache(retval, 's');
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to sendAllRange rows = " + (CacheUtil.getCurrentMillisUTC() - startTimer));
        return retval;
    }

    /**
     * Pulls current file and returns list of files
     * @param fileName the fileName being pulled from
     * @return the list of file names
     */
    public List<String> pullByFileName(String fileName)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection pullFileName = getConnection();
        List<RowData> files = getMaxByFileName(pullFileName, fileName);
        String file = MetricLogOptions.FILE_DIRECTORY + "PullFile_" + "Current";
        // Pull methods exclude the TESTING, DEBUG_DUMP and STATISTICS types and do not pass their
        // list to sendDebugCache.
        List<String> retval = LogCacheManagerUtil.getFileList(pullFileName, files, file, " AND TYPE NOT IN ('TESTING', 'DEBUG_DUMP', 'STATISTICS') ");
        closeConnection(pullFileName);

        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to pull currentFile rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    public List<String> pullAll()
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection pullAll = getConnection();
        List<RowData> files = getMaxFileNames(pullAll);
        String file = MetricLogOptions.FILE_DIRECTORY + "PullFile_" + "All";
        List<String> retval = LogCacheManagerUtil.getFileList(pullAll, files, file, " AND TYPE NOT IN ('TESTING', 'DEBUG_DUMP', 'STATISTICS') ");
        closeConnection(pullAll);

        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to pullAll rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Pull days file names; uses the current UTC date when no date is given
     */
    public List<String> pullByDate(Date date)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection pullByDate = getConnection();
        // With no date given, the cache manager's current UTC date is used, so the pull covers the
        // whole of today.
        if (date == null) date = cm.getNewUTCDate();
        long startDay = LogCacheUtil.getStartDay(date);
        long endDay = LogCacheUtil.getEndDay(date);
        List<RowData> files = getMaxDateFileNames(pullByDate, startDay, endDay);
        String startDayStr = CacheUtil.longDateOnlyToString(startDay);
        String file = MetricLogOptions.FILE_DIRECTORY + "PullFile_" + DATE_STR + startDayStr;
        List<String> retval = LogCacheManagerUtil.getFileList(pullByDate, files, file, " AND TYPE NOT IN ('TESTING', 'DEBUG_DUMP', 'STATISTICS') ");
        closeConnection(pullByDate);

        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to pullDate rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Pulls the current file with where clause of type
     * 
     * @param fileName
     *            The file name
     * @param types
     *            The list of types to add to the where clause
     */
    public List<String> pullCurrentType(String fileName, List<String> types)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        Connection pull = getConnection();
        String whereQuery = LogCacheManagerUtil.getTypesInQuery(types);
        String file = MetricLogOptions.FILE_DIRECTORY + "PullFile_" + "Type_" + (types.size() > 1 ? MULTITYPES : types.get(0));
        List<RowData> rowData = getMaxByFileName(pull, fileName);
        List<String> retval = LogCacheManagerUtil.getFileList(pull, rowData, file, whereQuery);
        closeConnection(pull);

        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to pullCurrentFile rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Pulls todays file with where clause of type
     * 
     * @param types
     *            the types to add to the where clause
     */
    public List<String> pullDayType(List<String> types)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();
        // Today is taken from the cache manager's UTC date, and the range spans that whole day.
        Date date = cm.getNewUTCDate();
        long startDay = LogCacheUtil.getStartDay(date);
        long endDay = LogCacheUtil.getEndDay(date);

        Connection pull = getConnection();
        String startDayStr = CacheUtil.longDateOnlyToString(startDay);
        String whereQuery = LogCacheManagerUtil.getTypesInQuery(types);
        String file = MetricLogOptions.FILE_DIRECTORY + "PullFile_" + DATE_STR + startDayStr + "_Type_" + (types.size() > 1 ? MULTITYPES : types.get(0));
        List<RowData> rowData = getMaxDateFileNames(pull, startDay, endDay);

        List<String> retval = LogCacheManagerUtil.getFileList(pull, rowData, file, whereQuery);
        closeConnection(pull);

        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to pullDayType rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Pulls all files with where clause of type
     * 
     * @param types
     *            the types to add to the where clause
     */
    public List<String> pullAllType(List<String> types)
    {
        long startTime = CacheUtil.getCurrentMillisUTC();

        Connection pull = getConnection();
        // types must be non-empty because of the get(0) used when one type or none is given.
        String file = MetricLogOptions.FILE_DIRECTORY + "PullFile_" + "All_Type_" + (types.size() > 1 ? MULTITYPES : types.get(0));
        String whereQuery = LogCacheManagerUtil.getTypesInQuery(types);
        List<RowData> rowData = getMaxFileNames(pull);
        List<String> retval = LogCacheManagerUtil.getFileList(pull, rowData, file, whereQuery);
        closeConnection(pull);

        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Time to pullAllType rows = " + (CacheUtil.getCurrentMillisUTC() - startTime));
        return retval;
    }

    /**
     * Runs the by-file-name query on LOG_DETAILS; each getFileList call above consumes the rows it
     * returns.
     */
    private static List<RowData> getMaxByFileName(Connection conn, String fileName)
    {
        return Queries.getResults(conn, "LOG_DETAILS", LogDetailsTableUtil.getQueryMaxByFileName(), LogDetailsTableUtil.getFileName(fileName));
    }

    private static List<RowData> getMaxFileNames(Connection conn)
    {
        return Queries.getResults(conn, "LOG_DETAILS", LogDetailsTableUtil.getQueryMaxFileNames());
    }

    /**
     * The third argument to getFileNameDateRange is passed as null; only the two millisecond
     * bounds vary.
     */
    private static List<RowData> getMaxDateFileNames(Connection conn, long date1, long date2)
    {
        return Queries.getResults(conn, "LOG_DETAILS", LogDetailsTableUtil.getQueryMaxByFileDateRange(),
                LogDetailsTableUtil.getFileNameDateRange(date1, date2, null));
    }
}
