package com.rentazo.util.logs.cache;

import com.google.common.base.Strings;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.Queries;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.fa.data.RetrieveDebugFile;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.log.cache.MetricLogOptions;
import com.rentazo.service.clientlog.ClientLogEntry;
import com.rentazo.service.clientlog.ClientLogService;
import com.rentazo.util.StringOut;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * class contains utility for sending log messages
 */
public class LogCacheManagerUtil
{
    /**
     * Both column names are resolved once at class load and are used in the WHERE clauses of both
     * export methods.
     */
    private static final String FILE_NAME = LogDetailsTableUtil.getColumnFileName();

    private static final String ENTRY_ID = LogDetailsTableUtil.getColumnEntryID();
    /**
     * Batch size for sendingLogList.
     */
    private static final int SEND_ROWS = 99;
    /**
     * Constructor because it's a utility class
     */
    private LogCacheManagerUtil()
    {
        //cannot instantiate a utility class.  Use methods statically ie: LogCacheManagerUtil.Methodname
        throw new IllegalStateException("Utility class");
    }
    /**
     * method to select the correct type of message for logging
     * @param type current type provided
     * @param message to select type from
     * @return type of message
     */
    public static String getCorrectType(String type, String message)
    {
        // Only a null, empty or "NOT_PROVIDED" type is reclassified. Any other type is returned as
        // given. message must be non-null in that case.
        String retval = type;
        if (Strings.isNullOrEmpty(retval)
                || retval.equalsIgnoreCase("NOT_PROVIDED"))
        {
            // The first match wins. For example a message starting "Disposed" that also contains
            // "SYMBOL" becomes WINDOW. Only the SYMBOL and SUBSCRIPTION checks ignore case.
            if (message.startsWith("Disposed") || message.startsWith("Disposing"))
                retval = "WINDOW";
            else if (message.startsWith("@@Dump@@"))
                retval = "DEBUG_DUMP";
            else if (message.startsWith("Avg Queue Time="))
                retval = "STATISTICS";
            else if (message.contains("{OE_")
                    || message.startsWith("oe_")
                    || message.startsWith("put POS_"))
                retval = "OE_MSG";
            else if (message.contains("<<QA>>"))
                retval = "QA";
            else if (message.contains("USER VERIFICATION"))
                retval = "USER_VERIFICATION";
            else if (message.contains("*** WARNING:")
                    || message.startsWith("Warn:"))
                retval = "WARNING";
            else if ((message.startsWith("+*+lafDefaults:")
                    || message.startsWith("LAF CSS Warning:")
                    || message.startsWith("NPopupMenu - setFont")
                    || message.startsWith(" TODO - remove | getMenuFont()")))
                retval = "LOOK_AND_FEEL";
            else if (message.contains("System Information"))
                retval = "SYSTEM_INFORMATION";
            else if (message.startsWith("java."))
                retval = "EXCEPTION";
            else if (message.startsWith("Info"))
                retval = "INFO";
            else if (message.toUpperCase().contains("SYMBOL"))
                retval = "SYMBOL";
            else if (message.toUpperCase().contains("SUBSCRIPTION"))
                retval = "SUBSCRIPTION";
            else
                retval = "NOT_PROVIDED";
        }
        return retval;
    }
    /**
     * method to select and pull the sub_Type from the message
     * @param type type of message
     * @param msg string of msg
     * @return sub_Type parsed from msg or N/A if not parsable
     */
    public static String getSubType(String type, String msg)
    {
        // "N/A" stays when no branch matches. type and msg must be non-null.
        String retval = "N/A";
        if (type.equals("INFO"))
        {
            // Takes the text between the first '[' and the first ']', then cuts it at the first
            // '-'. For example "Info[Login-0930] ok" gives "Login". The message is expected to
            // hold a ']' after the '['.
            if (msg.startsWith("Info["))
            {
                //if time comes in with log separate that out
                retval = msg.substring(msg.indexOf('[') + 1, msg.indexOf(']'));
                if (retval.contains("-"))
                    retval = retval.substring(0, retval.indexOf('-'));//remove time that comes with log
            }
            else if (msg.startsWith("Info <"))
                retval = msg.substring(msg.indexOf('<') + 1, msg.indexOf('>'));
            else if (msg.contains("Analytics"))
                retval = "Analytics";
            else if (msg.contains("Service"))
                retval = "Service";
            else if (msg.contains("QuerySupervisor"))
                retval = "QuerySupervisor";
            else if (msg.contains("AWTMetrics"))
                retval = "AWTMetrics";
            else if (msg.contains("AccountService"))
                retval = "AccountService";
        }
        else if (type.equals("OE_MSG"))
        {
            // "Sent".toLowerCase() is "sent", so these three checks are case-sensitive on
            // lowercase text. For example "order sent" gives "Sent", and "put POS_1" matches the
            // lowercase "put" prefix that getCorrectType sorts into OE_MSG.
            if (msg.contains("Sent".toLowerCase()))
            {
                retval = "Sent";
            }
            else if (msg.contains("Receive".toLowerCase()))
            {
                retval = "Receive";
            }
            else if (msg.startsWith("Put".toLowerCase()))
            {
                retval = "Put";
            }
        }
        else if (type.equals("LOOK_AND_FEEL"))
        {
            if (msg.startsWith("Selected Theme : "))
                retval = "Selected_Theme";
            else
                retval = "Other";
        }
        else if (type.equals("QA"))
        {
            Integer start;
            Integer end;

            // Drops everything up to the first space and expects at least one space. For example
            // "<<QA>> Clicked: <Basket 1>" leaves "Clicked: <Basket 1>", and the result is
            // "Clicked: Basket".
            String msgWithOutQA = msg.substring(msg.indexOf(' ')).trim();

            if (msgWithOutQA.contains("<<SpyName"))
            {
                retval = "SpyName: " + msgWithOutQA.substring(0, msgWithOutQA.indexOf("<<")).trim();
            }
            else if (msgWithOutQA.contains(":"))
            {
                retval = msgWithOutQA.substring(0, msgWithOutQA.indexOf(':')).trim();

                start = msgWithOutQA.indexOf("<") + 1;
                end = msgWithOutQA.indexOf(">");

                // start is indexOf("<") + 1, so start > 0 means a '<' exists. end > -1 means a '>'
                // exists.
                if (start > 0 && end > -1)
                {
                    String window = msgWithOutQA.substring(start, end);
                    //get basket string
                    if (window.startsWith("Legacy Basket"))
                        retval = retval.concat(": Basket Legacy");
                    else if (window.startsWith("Basket"))
                        retval = retval.concat(": Basket");
                    else if (window.contains("--"))
                    {
                        window = window.substring(0, window.indexOf("--"));
                        // replaceAll runs on the whole concatenated result, so every '<' and '-'
                        // is stripped from the action part too. For example "Open: <Chart--main>"
                        // gives "Open: Chart".
                        retval = retval.concat(": " + window).replaceAll("<", "").replaceAll("-", "").trim();
                    }
                    else if (msgWithOutQA.contains("NeoLogonFrame"))
                    {
                        retval = retval.concat(": NeoLogonFrame");
                    }
                    else if (window.contains("["))
                    {
                        window = window.substring(0, window.indexOf("[")).replaceAll("<", "").replaceAll("-", "").trim();
                        retval = retval.concat(": " + window);
                    }
                    else
                        retval = retval.concat(": " + window).replaceAll("<", "").replaceAll("-", "").trim();
                }
            }
            else
                retval = "N/A";
        }
        else if (type.equals("SETTINGS_DATA"))
        {
            // Every prefix here gives "AuthServer", as does a message ending in "First time load".
            // Only "Cache: " gives "SettingsServer".
            if (msg.startsWith("requestSettingsListHeaders") || msg.startsWith("2017 AuthServer Load review")
                    || msg.startsWith("Requesting settings type") || msg.contains("properties for settingType")
                    || msg.startsWith("in processGetLayoutBody()") || msg.startsWith("Pulled layout body from")
                    || msg.startsWith("Sending layout") || msg.startsWith("Deleting setting"))
                retval = "AuthServer";
            else if (msg.startsWith("requestSettingsListHeaders"))
                retval = "AuthServer";
            else if (msg.startsWith("Requesting settings type") || msg.startsWith("properties for settingType"))
                retval = "AuthServer";
            else if (msg.startsWith("in processGetLayoutBody()")
                    || msg.startsWith("Pulled layout body from"))
                retval = "AuthServer";
            else if (msg.startsWith("Sending layout"))
                retval = "AuthServer";
            else if (msg.startsWith("Deleting setting") || msg.endsWith("First time load"))
                retval = "AuthServer";
            else if (msg.startsWith("Cache: "))
                retval = "SettingsServer";
        }
        else if (type.equals("MESSAGE"))
        {
            // Checked in order, so a message containing both "request" and "response" gives
            // "Request".
            if (msg.toLowerCase().contains("request"))
                retval = "Request";
            else if (msg.toLowerCase().contains("response"))
                retval = "Response";
            else if (msg.toLowerCase().contains("sending"))
                retval = "Sending";
        }
        else if (type.equals("LOG"))
        {
            if (msg.contains("***RDF***"))
                retval = "RDF";
            else if (msg.startsWith("Log Cache Cleanup"))
                retval = "Log Cache Cleanup";
            else if (msg.startsWith("Auto File Send"))
                retval = "Auto File Send";
            else if (msg.startsWith("Scheduled Reset File Name"))
                retval = "Scheduled Reset File Name";
        }
        else if (type.equals("CONFIGURATION"))
        {
            if (msg.startsWith("GUID Service Error"))
                retval = "GUID Service Error";
        }
        else if (type.equals("WINDOW"))
        {
            // With no '@', indexOf returns -1 and the +1 makes it 0, so the whole message is kept
            // (still subject to the 50-character cap).
            if (msg.toUpperCase().startsWith("DISPOSE FRAME") || msg.toUpperCase().startsWith("CREATED FRAME"))
                retval = msg.substring(msg.indexOf("@") + 1);
            else if (msg.toUpperCase().startsWith("DISPOSED") || msg.toUpperCase().startsWith("DISPOSING"))
                retval = "DISPOSING_FRAME";
            else if (msg.startsWith("windowtype setting"))
                retval = "WindowType";
            else {
                int endIndex = msg.indexOf(':');
                // A colon at position 0 is skipped, so an empty sub-type is never produced here.
                if (endIndex > 0) {
                    retval = msg.substring(0, endIndex);
                }
            }
        }
        else if (type.equals("STATISTICS"))
        {
            if (msg.startsWith("<trace_route>") || msg.toUpperCase().contains("TRACE ROUTE"))
                retval = "Trace Route";
            else if (msg.startsWith("<processes>"))
                retval = "Processes";
            else if (msg.startsWith("Passed Connection") || msg.startsWith("host: ") || msg.startsWith("Error setting up socket connection:"))
                retval = "IPAddressesTest";
            else if (msg.startsWith("** Memory **"))
                retval = "Memory";
            else if (msg.contains("="))
                retval = msg.substring(0, msg.indexOf('=')).trim();
            else if (msg.contains(":"))
                retval = msg.substring(0, msg.indexOf(':')).trim();
            else
                retval = msg;
        }
        else if (type.equals("LOGIN"))
        {
            if (msg.startsWith("LoginInfoSummary"))
                retval = "LoginInfoSummary";
            else if (msg.contains("="))
                retval = msg.substring(0, msg.indexOf('=')).trim();
            else
                retval = msg;
        }
        else if (msg.startsWith("PairsTicket") || msg.startsWith("Pairs Ticket"))
        {
            // Reached only when the type matched none of the branches above, whatever that type
            // is.
            retval = "PairsTicket";
        }
        // The cap applies to every branch, so long whole-message fallbacks from STATISTICS, LOGIN
        // or WINDOW become "N/A".
        if (retval.length() > 50)
            retval = "N/A";//message provided is too long and is not a sub type
        return retval;
    }
    /**
     * method to parse the list and send files with specified row limits
     * @param conn connection to QueryLog.db
     * @param rows from parsed select statement
     * @param query to use when exporting data
     */
    public static void csvAutoSendFile(Connection conn, List<RowData> rows, String query)
    {
        // Each row carries FILE_NAME, MIN, MAX and COUNT of ENTRY_ID. A missing column stays 0,
        // and a non-numeric value makes Long.parseLong throw NumberFormatException. Every numbered
        // file name is collected and sent with code 'a'.
        List<String> fileList = new ArrayList<>();
        int rowCount = 0;
        int fileCount = 1;
        int totalRowCount = 0;
        int rowLimit = MetricLogOptions.CSV_ROW_LIMIT;

        // Base name is directory + "AutoSendFile_" + user + "_v" + version + "_" + date. Each file
        // then adds "_No_N.txt".
        String outFileName = MetricLogOptions.FILE_DIRECTORY + "AutoSendFile_" + getMDUserID() + "_v" + MetricLogOptions.VERSION + "_" + MetricLogOptions.FILE_DATE_STR;
        String listFileName = outFileName + "_No_" + fileCount + ".txt";
        fileList.add(listFileName);
        boolean isAppendFile = false;
        boolean firstTime = true;

        for (RowData row : rows)
        {
            String queryFileName = "";
            long max = 0;
            long startValue = 0;
            long count = 0;
            for (ColumnData column : row.getRow())
            {
                switch (column.getColumnName())
                {
                    //get each column's specific data
                    case "FILE_NAME":
                        queryFileName = column.getColumnData();
                        break;
                    case "MAX":
                        max = Long.parseLong(column.getColumnData());
                        break;
                    case "MIN":
                        startValue = Long.parseLong(column.getColumnData());
                        break;
                    case "COUNT":
                        count = Long.parseLong(column.getColumnData());
                        break;
                }
            }

            long endValue;
            // Picks the first inclusive ENTRY_ID upper bound. With a limit of 1000: COUNT 300 and
            // MAX 5300 gives 5300 (one query). COUNT 2500 and MIN 4000 gives 5000. MIN 200 gives
            // 1000.
            if (count < rowLimit)
                //if the row count between max and min is less than the rowLimit, pulls all rows and adds all to that 1 file
                endValue = max;
            else if (startValue > rowLimit)
                //if startValue in the database file is greater than rowLimit give a place to query up to
                endValue = Math.min(startValue + rowLimit, max);
            else
                //default use all to grab the rowLimit in the defined rows
                endValue = rowLimit;

            while (endValue <= max)
            {
                // BETWEEN is inclusive on both ends, which is why the next chunk starts at
                // endValue + 1.
                String select = "SELECT ENTRY_ID, FILE_NAME, USER_ID MD_USER_ID, TYPE, SUB_TYPE, TIMESTAMP_LONG, UTF8TOSTRING(MESSAGE) MESSAGE FROM LOG_DETAILS  WHERE " + FILE_NAME + " = '" + queryFileName + "' AND " + ENTRY_ID + " BETWEEN " + startValue + " AND " + endValue;
                String where = "";
                if (query != null)
                {
                    where += query;
                }
                if (!MetricLogOptions.getIsAllTypes())
                    where += LogDetailsTableUtil.getTypeAdd();
                String orderBy = " ORDER BY FILE_NAME, ENTRY_ID";
                //checks if the total array of files and rows are greater than 1 file and if so splits into multiple files
                if ((totalRowCount < rowLimit && totalRowCount + count < rowLimit) || firstTime)
                {
                    if (!firstTime && !isAppendFile)
                    {
                        isAppendFile = true;
                    }
                    else if (firstTime)
                        firstTime = false;

                }
                else
                {
                    fileCount++;
                    isAppendFile = false;
                    listFileName = outFileName + "_No_" + fileCount + ".txt";
                    //gets set to 0 if query starts at 0 or the total rows left between the range of num queried
                    if (count >= 0)
                        count -= totalRowCount;
                    //if file was split up, keeps track of the number of rows already used for the last
                    totalRowCount = 0;

                    fileList.add(listFileName);
                }


                // A return of -1 is left out of the running total.
                rowCount = Queries.getCSVOutput(conn, listFileName, select, where, orderBy, isAppendFile);
                if (rowCount != -1)
                    totalRowCount += rowCount;

                startValue = endValue + 1;
                endValue += rowLimit;
                //ensures last select adds all the data, if it finds that the files has not ended and there are fewer than the limit then sends whatever is left to the file
                if ((endValue >= max) && (startValue <= max))
                    endValue = (int) max;
            }
        }
        //sends the debugCache with the file listings
        sendDebugCache(fileList, 'a');
    }
    /**
     * method to get a list of files to send based on the row limit
     * @param conn connection to the QueryLog.db
     * @param rows results of the select statement
     * @param saveFileName path where files will be saved too
     * @param whereQuery query with user set limits
     * @return list is files created using the row limit
     */
    public static List<String> getFileList(Connection conn, List<RowData> rows, String saveFileName, String whereQuery)
    {
        // Started once, so each logged time is counted from the start of the method, not from the
        // start of that file.
        long startFilePullTime = CacheUtil.getCurrentMillisUTC();
        int rowLimit = MetricLogOptions.CSV_ROW_LIMIT;
        List<String> retval = new ArrayList<>();
        int rowCount = 0;
        int totalRowCount = 0;
        String fileName = null;
        for (RowData row : rows)
        {
            fileName = null;
            long max = 0;
            long startValue = 0;
            for (ColumnData column : row.getRow())
            {
                switch (column.getColumnName())
                {
                    //get each column's specific data
                    case "FILE_NAME":
                        fileName = column.getColumnData();
                        break;
                    case "MAX":
                        max = Long.parseLong(column.getColumnData());
                        break;
                }
            }
            //gets the rows left in the file that was started
            long endValue;
            // Only MAX is read. Ranges always start at ENTRY_ID 0.
            if (max < rowLimit)
                //if the row count between max and min is less than the rowLimit, pulls all rows and adds all to that 1 file
                endValue = max;
            else
                //else just add up to the rowLimit
                endValue = rowLimit;

            int fileCount = 1;
            String file = saveFileName + "_" + fileName + "_No_" + fileCount + ".txt";

            boolean firstTime = true;
            boolean isAppendFile = false;
            totalRowCount = 0;
            startValue = 0;
            // startValue is 0 only on the first pass, so at least one query runs per file.
            while ((endValue <= max) || (startValue == 0))
            {
                String select = "SELECT CONCAT(FORMATDATETIME( DATEADD('SECOND', (TIMESTAMP_LONG/1000), DATE '1970-01-01'), 'yyyy-MM-dd HH:mm:ss'), ' GMT') DATE_TIME, USER_ID MD_USER_ID, TYPE, SUB_TYPE, UTF8TOSTRING(MESSAGE) MESSAGE FROM LOG_DETAILS  WHERE " + FILE_NAME + " = '" + fileName + "' AND " + ENTRY_ID + " BETWEEN " + startValue + " AND " + endValue;
                String orderBy = " ORDER BY FILE_NAME, ENTRY_ID";
                //checks if the total array of files and rows are greater than 1 file and if so splits into multiple files
                if (totalRowCount >= rowLimit && !firstTime)
                {
                    fileCount++;
                    isAppendFile = false;
                    file = saveFileName + "_" + fileName + "_No_" + fileCount + ".txt";
                    totalRowCount = 0;
                    retval.add(file);
                }
                else if (!firstTime && !isAppendFile)
                {
                    isAppendFile = true;
                }
                else if (firstTime)
                    firstTime = false;
                rowCount = Queries.getCSVOutput(conn, file, select, whereQuery, orderBy, isAppendFile);
                totalRowCount += rowCount;
                startValue = endValue + 1;
                endValue += rowLimit;
                //ensures last select addes all the data, if it finds that the files has not ended and there are fewer than the limit then sends whatever is left to the file
                if ((endValue >= max) && (startValue <= max))
                    endValue = (int) max;
                if (!retval.contains(file))
                    retval.add(file);
            }
            StringOut.println("LOG", "Time to get data for file " + fileName + " = " + (CacheUtil.getCurrentMillisUTC() - startFilePullTime));
        }
        return retval;
    }
    /**
     * method to modify the range sent to the log server, sets the is_Sent to true for successful sends of messages
     * @param conn connection to the QueryLog.db
     * @param rows to select message ranges
     * @param msg from parent method
     * @return number of rows updated
     */
    public static int modifyRangeSent(Connection conn, List<RowData> rows, String msg)
    {
        // Marks each file's MIN..MAX range as sent and returns the total rows updated. startMillis
        // is set once, so logged times are cumulative. msg is followed directly by "completed" and
        // needs its own trailing space.
        int retval = 0;
        String fileNameStr;
        long startMillis = System.currentTimeMillis();

        for (RowData row : rows)
        {
            long max = 0;
            long min = 0;
            long startValue = 0;
            int updated = 0;
            fileNameStr = "";

            for (ColumnData column : row.getRow())
            {
                switch (column.getColumnName())
                {
                    case "FILE_NAME":
                        fileNameStr = column.getColumnData();
                        break;
                    case "MAX":
                        max = Long.parseLong(column.getColumnData());
                        break;
                    case "MIN":
                        startValue = Long.parseLong(column.getColumnData());
                        min = startValue;
                        break;
                }
            }
            List<ColumnData> columns = LogDetailsTableUtil.getRangeTableData(fileNameStr, min, max);
            updated += CacheUtil.getInt(Queries.getResults(conn, "LOG_DETAILS",
                    LogDetailsTableUtil.getQueryModifySentRange(), columns, null));

            retval += updated;
            StringOut.println("LOG", msg + "completed updating file " + fileNameStr + " for " + updated + " rows to true in " + (System.currentTimeMillis() - startMillis) + " milliseconds.");
        }
        return retval;
    }
    /**
     * method to set up list of files and then send to debugCache, uses 1 file and 1 message
     * @param conn connection to QueryLog.db
     * @param fileName of what file to query
     * @param entryID to pull and send
     */
    public static void csvSendException(Connection conn, String fileName, long entryID)
    {
        List<String> fileList = new ArrayList<>();
        // ':', '-' and '.' become '_' so the timestamp can sit in a file name.
        String dateTime = CacheUtil.longDateToString(System.currentTimeMillis()).replace(":", "_").replace("-", "_").replace(".", "_");
        String file = MetricLogOptions.FILE_DIRECTORY + "ExceptionFile_" + getMDUserID() + "_v" + MetricLogOptions.VERSION + "_" + dateTime + ".txt";
        fileList.add(file);
        //query structure
        String select = "SELECT ENTRY_ID, FILE_NAME, USER_ID MD_USER_ID, TYPE, SUB_TYPE, TIMESTAMP_LONG, UTF8TOSTRING(MESSAGE) MESSAGE FROM LOG_DETAILS  WHERE " + LogDetailsTableUtil.getColumnFileName() + " = '" + fileName + "' AND " + LogDetailsTableUtil.getColumnEntryID() + " = " + entryID;
        // Writes the single matching row, then marks it sent before the send with code 'e' is
        // requested.
        Queries.getCSVOutput(conn, file, select, "", "", false);
        //modify the sent row
        modifyRangeSent(conn, fileName, entryID);
        sendDebugCache(fileList, 'e');
    }
    /**
     * method to modified the sent boolean field for originally sent day/filename files
     * @param conn connect to the QueryLog.db
     * @param rows to set files sent to true as priority
     * @return entry_ID largest
     */
    public static long modifySent(Connection conn, List<RowData> rows)
    {
        // Returns the largest ENTRY_ID seen, or 0 for an empty list. ENTRY_ID is parsed with
        // Integer.valueOf, so values beyond int range throw NumberFormatException. Each row marks
        // one file and entry as sent.
        long retval = 0;

        for (RowData row : rows)
        {
            String fileName = null;
            long entryID = -1;
            for (ColumnData column : row.getRow())
            {
                String columnName = column.getColumnName();
                if (columnName.equalsIgnoreCase("FILE_NAME"))
                {
                    fileName = column.getColumnData();
                }
                else if (columnName.equalsIgnoreCase("ENTRY_ID"))
                {
                    entryID = Integer.valueOf(column.getColumnData());
                    if (entryID > retval)
                    {
                        retval = entryID;
                    }
                }
                else if ((fileName != null) && (entryID > -1))
                    break;
            }
            modifyRangeSent(conn, fileName, entryID);
        }

        return retval;
    }
    /**
     * method to modify the file entry ID table data
     * @param conn connection to the QueryLog.db
     * @param fileName file to query
     * @param entryID to select and send
     * @return number of rows that will be modified
     */
    private static int modifyRangeSent(Connection conn, String fileName, long entryID)
    {
        List<ColumnData> columns = LogDetailsTableUtil.getFileEntryIDTableData(fileName, entryID);
        return CacheUtil.getInt(Queries.getResults(conn, "LOG_DETAILS",
                LogDetailsTableUtil.getQueryModifySent(), columns));
    }
    /**
     * method to send the debugCache list of files
     * @param files list of files to send
     * @param isAutoSend character code that selects the message ID to send with
     */
    public static void sendDebugCache(List<String> files, char isAutoSend)
    {
        // Code mapping: 'a' is -1, 'e' is -2, 'l' is -3, 's' is 0, and any other character is 1.
        int msgID = -1;
        switch (isAutoSend)
        {
            case 'a':
                msgID = -1;
                break;
            case 'l':
                msgID = -3;
                break;
            case 's':
                msgID = 0;
                break;
            case 'e':
                msgID = -2;
                break;
            default:
                msgID = 1;
        }
        RetrieveDebugFile retrieveDebugAdapter = new RetrieveDebugFile();
        if (retrieveDebugAdapter != null)
            retrieveDebugAdapter.sendDebugCache(files, getMDUserID(), UserData.getMasterUser().getDomain(), msgID);
    }
    /**
     * method to send debugCache log file listing
     * @param file to send log message
     */
    public static void sendDebugCache(String file)
    {
        RetrieveDebugFile retrieveDebugAdapter = new RetrieveDebugFile();
        if (retrieveDebugAdapter != null)
            retrieveDebugAdapter.sendDebugCache(file);
    }
    /**
     * method to set up query limit for sql query provided on LogOptionsUI
     * @param types provided by user to determine what kind of logs to pull
     * @return setup for sending to query
     */
    public static String getTypesInQuery(List<String> types)
    {
        // For example ["INFO", "QA"] gives " AND TYPE IN ('INFO', 'QA')". The leading " AND" lets
        // it follow an existing condition. An empty list gives " AND TYPE IN ()".
        StringBuilder retval = new StringBuilder(" AND TYPE IN (");
        int cnt = 1;
        int rowCnt = types.size();
        for (String type : types)
        {
            retval.append("'" + type + "'");
            if (cnt < rowCnt)
                retval.append(", ");
            cnt++;
        }
        retval.append(")");

        return retval.toString();
    }
    /**
     * method to log the original log details when an insert to the QueryLog.db cache had a primary key violation
     * @param columns from scrapped result set from exception
     */
    public static void reInsertLogDetails(List<ColumnData> columns)
    {
        // Only logs the original values and inserts nothing. Missing columns stay 0 or null.
        int entryID = 0;
        String type = null;
        String subType = null;
        long timestamp = 0;
        String message = null;
        String newMsg = null;

        for (ColumnData column : columns)
        {
            switch (column.getColumnName())
            {
                case "ENTRY_ID":
                    entryID = Integer.valueOf(column.getColumnData());
                    break;
                case "TYPE":
                    type = column.getColumnData();
                    break;
                case "SUB_TYPE":
                    subType = column.getColumnData();
                    break;
                case "TIMESTAMP_LONG":
                    timestamp = Long.valueOf(column.getColumnData());
                    break;
                case "MESSAGE":
                    message = column.getColumnData();
                    break;
            }
        }
        newMsg = "Original insert had primary key violation, re-inserting with new entryID: \nOriginalEntryID = " + entryID + "; Origianl timestampLong = " + timestamp + "; \nOrigianl Type = " + type + "; Original subType = " + subType + "; \nOrigianl message = " + message;
        StringOut.println("LOG", newMsg);
    }
    /**
     * method to find the md_User id related to the log file to ensure correct logging structure
     * @return user ID
     */
    public static String getMDUserID()
    {
        // Requires the master user to be set. The ID is used in file names and debug cache sends.
        return UserData.getMasterUser().getUserID();
    }
    /**
     * method to fill the logDetailsRow used during send method
     * @param logService logService being used, allows info to be put in the log
     * @param logUser determines user domain and user name
     * @param rows list of data to send to the client
     * @param isException whether the entries are sent as exceptions
     * @return true if sending was successful
     */
    public static boolean sendingLog(ClientLogService logService, LogDetailsUser logUser, List<RowData> rows, boolean isException)
    {
        // Stops at the first failed send. It returns true for an empty list, and also when an
        // exception is thrown before any send fails.
        boolean successfulSend = true;

        try
        {
            List<LogDetailsRow> row = LogDetailsTableUtil.getLogCacheRow(rows);
            for (LogDetailsRow rowData : row)
            {
                //setup each log entry
                ClientLogEntry entry = new ClientLogEntry(logUser, rowData);
                successfulSend = logService.send(entry, isException);
                if (!successfulSend)
                    break;
            }
        }
        catch (Exception e)
        {
            NStringOutDelegate.NStringOut.printException(e);
        }
        return successfulSend;
    }
    /**
     * method to send to String messages to the log just like sendLog(), except sets up a list to send to the log, very limited use and only for text based messages
     * @param logService logService being used, allows info to be put in the log
     * @param logUser determines user domain and user name
     * @param rows list of data to send to the client
     * @return true if the sending was successful
     */
    public static boolean sendingLogList(ClientLogService logService, LogDetailsUser logUser, List<RowData> rows)
    {
        boolean successfulSend = true;

        try
        {
            List<LogDetailsRow> row = LogDetailsTableUtil.getLogCacheRow(rows);
            List<ClientLogEntry> logEntryList = new ArrayList<>();

            //setup a list of logs to send and send them every SEND_ROWS messages
            int count = 0;
            // Sends in batches of SEND_ROWS (99). A failed batch stops the loop and skips the
            // final send. The final send runs even when nothing is left, for example with exactly
            // 99 rows or none.
            for (LogDetailsRow rowData : row)
            {
                ClientLogEntry entry = new ClientLogEntry(logUser, rowData);
                logEntryList.add(entry);
                count++;

                if (count% SEND_ROWS  == 0)
                {
                    successfulSend = logService.sendList(logEntryList);
                    if (successfulSend)
                    {
                        logEntryList.clear();
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            //send remaining list
            if (successfulSend)
            {
                successfulSend = logService.sendList(logEntryList);
            }
        }
        catch (Exception e)
        {
            NStringOutDelegate.NStringOut.printException(e);
        }

        return successfulSend;
    }
    /**
     * method to parse a string into a null terminated byte array
     *
     * @param inString String to be converted
     * @return byte array from the parsed string
     */
    public static byte[] getNullTerminatedByteArray(String inString)
    {
        // One extra byte is left at Java's default 0 to act as the terminator. Each char keeps
        // only its low 8 bits.
        byte[] byteArray = new byte[inString.length() + 1];

        for (int i = 0; i < inString.length(); ++i)
        {
            byteArray[i] = (byte) inString.charAt(i);
        }
        return byteArray;
    }

    public static void deleteByEntryId(Connection sendConnection, long entryID)
    {
        // Deletes the LOG_DETAILS rows with this entry ID.
        List<ColumnData> deleteRow = LogDetailsTableUtil.getEntryIDTableData(entryID);
        Queries.getResults(sendConnection, "LOG_DETAILS", LogDetailsTableUtil.getQueryDeleteByEntryId(), deleteRow, null, false);
    }

    public static int getRowCount(Connection sendConnection)
    {
        return Queries.getRowCount(sendConnection, "LOG_DETAILS");
    }

    public static void setLogOptions()
    {
        // With no master user or no settings collection 0, both defaults apply.
        if (UserData.getMasterUser() == null)
        {
            setLogOptionDefaults();
            return;
        }
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection == null)
        {
            setLogOptionDefaults();
            return;
        }
        // Each missing setting falls back to its default on its own, after the other one is
        // applied.
        boolean isIntervalDefault = false;
        SettingsData interval = settingsCollection.get("MetricLoggingTime");
        if (interval != null)
            MetricLogOptions.setSendTime(interval.getInt("value", 0));
        else
            isIntervalDefault = true;
        boolean isTypeDefault = false;
        SettingsData types = settingsCollection.get("MetricLoggingType");
        if (types != null)
        {
            String typesStr = types.get("value", null);

            if (typesStr == null)
                NStringOutDelegate.NStringOut.println(MetricLogOptions.getAutoFileSentMsg() + " no settings using default types");
            else
                NStringOutDelegate.NStringOut.println(MetricLogOptions.getAutoFileSentMsg() + " using settings for types: " + typesStr);
            // A null value is passed on as-is, the same as the default types.
            MetricLogOptions.setLogTypes(typesStr);
        }
        else
            isTypeDefault = true;
        if (isIntervalDefault || isTypeDefault)
            setLogOptionDefaults(isIntervalDefault, isTypeDefault);
    }

    private static void setLogOptionDefaults()
    {
        setLogOptionDefaults(true, true);
    }

    private static void setLogOptionDefaults(boolean isIntervalDefault, boolean isTypeDefault)
    {
        // The defaults are a send time of 0 and null log types.
        if (isIntervalDefault)
            MetricLogOptions.setSendTime(0);
        if (isTypeDefault)
        {
            NStringOutDelegate.NStringOut.println(MetricLogOptions.getAutoFileSentMsg() + " no settings using default types");
            MetricLogOptions.setLogTypes(null);
        }
    }
}
