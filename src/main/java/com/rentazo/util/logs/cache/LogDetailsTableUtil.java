/*
 * Translates between log-detail records and the generic cache-table form used by CacheUtil. Static
 * builders turn plain values into lists of named ColumnData for inserts, lookups, ranges and
 * deletes. The readers turn JDBC result sets back into RowData lists or LogDetailsRow objects.
 * Table metadata and SQL text come from LogDetailsTable, which the accessors here forward to
 * unchanged. getResultSet picks a reader by asking LogDetailsTable what kind of query produced the
 * results. The only shared state is a pair of static date formatters, used only inside one
 * synchronized method.
 */
package com.rentazo.util.logs.cache;

import com.google.common.collect.ImmutableMap;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.log.cache.LogType;
import com.rentazo.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LogDetailsTableUtil {

    /**
     * Private and always throwing, so the class cannot be instantiated even through reflection;
     * every member is static.
     */
    private LogDetailsTableUtil()
    {
        throw new AssertionError();
    }
   
    /**
     * Every accessor from here through getIndexStr returns LogDetailsTable's answer unchanged, so
     * schema, column and index details are defined there and not here.
     */
    public static String getName() {
        return LogDetailsTable.getName();
    }
    
    public static String getCreate() {
        return LogDetailsTable.getCreate();
    }
    
    public static String getCreatePK() {
        return LogDetailsTable.getCreatePK();
    }
    
    public static int getColumnCount() {
        return LogDetailsTable.getColumnCount();
    }
    
    public static int getInsertCount() {
        return LogDetailsTable.getInsertCount();
    }
    
    public static String[] getColumnList() {
        return LogDetailsTable.getColumnList();
    }
    
    public static int getColumnIndex(String columnName) {
        return LogDetailsTable.getColumnIndex(columnName);
    }
    
    public static String getColumnType(String columnName) {
        return LogDetailsTable.getColumnType(columnName);
    }

    public static String getQuery(String query) {
        return LogDetailsTable.getQuery(query);
    }

    public static String getAddOrderBy(String query) {
        return LogDetailsTable.addOrderBy(query);
    }

    public static String getTypeAdd() {
        return LogDetailsTable.getTypeAdd();
    }
    
    public static ImmutableMap<String, String> getQuery() {
        return LogDetailsTable.getQuery();
    }

    public static String[] getIndexList() {
        return LogDetailsTable.getIndexList();
    } 
    
    public static String[] getIndexColumns(String indexName) {
        return LogDetailsTable.getIndexColumns(indexName);
    }
    
    public static String getIndexStr(String indexName) {
        return LogDetailsTable.getIndexStr(indexName);
    }
    

    /**
     * Single-entry lookup on FILE_NAME; like the other builders in this class, it returns a new
     * mutable list on each call.
     */
    public static List<ColumnData> getFileName(String fileName) {
        List<ColumnData> retval = new ArrayList<ColumnData>();
        retval.add(new ColumnData("FILE_NAME", fileName));
        return retval;
    }

    /**
     * builds the lookup data for a timestamp value
     * @param timeStamp
     * @return
     */
    public static List<ColumnData> getTimeStamp(long timeStamp) {
        // The time is stored as its decimal string, e.g. 1500 becomes "1500", which is the same
        // form getInsertTableData writes to TIMESTAMP_LONG.
        List<ColumnData> retval = new ArrayList<ColumnData>();
        retval.add(new ColumnData("TIMESTAMP_LONG", String.valueOf(timeStamp)));
        return retval;
    }

    /**
     * Key for a single entry: the file name first, then the entry ID as a decimal string.
     */
    public static List<ColumnData> getFileEntryIDTableData(String fileName, long entryID)
    {
        List<ColumnData> tableData = new ArrayList<ColumnData>();

        tableData.add(new ColumnData("FILE_NAME", fileName));
        tableData.add(new ColumnData("ENTRY_ID", String.valueOf(entryID)));
        
        return tableData;
    }
    public static List<ColumnData> getEntryIDTableData(long entryID)
    {
        List<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("ENTRY_ID", String.valueOf(entryID)));
        return tableData;
    }
    /**
     * MIN and MAX are added as separate named entries in that order; nothing here checks that min
     * is not greater than max.
     */
    public static List<ColumnData> getRangeTableData(String fileName, long min, long max) {
        List<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("FILE_NAME", fileName));
        tableData.add(new ColumnData("MIN", String.valueOf(min)));
        tableData.add(new ColumnData("MAX", String.valueOf(max)));
        return tableData;
    }
    /**
     * The file name is tagged NO and each requested type PART_OF_IN, the same tagging the other
     * type filters here use. An empty list leaves only the file-name entry, and a null list throws
     * from the for-each loop.
     */
    public static List<ColumnData> getFileNameType(String fileName, List<String> types)
    {
        List<ColumnData> retval = new ArrayList<ColumnData>();
        retval.add(new ColumnData("FILE_NAME", fileName, "NO"));
        for(String type : types)
        {
            retval.add(new ColumnData("TYPE", type, "PART_OF_IN"));
        }
         
        return retval;
    }
    
    /**
     * Flattens the rows into FILE_NAME entries tagged PART_OF_IN, taking every column's value
     * whatever its column name. Two rows of one column each yield two entries, and an empty list
     * yields an empty result.
     */
    public static List<ColumnData> getFileName(List<RowData> fileNames)
    {
        List<ColumnData> retval = new ArrayList<ColumnData>();
        for(RowData fileNameRow : fileNames)
        {
            for(ColumnData column : fileNameRow.getRow())
            {
                retval.add(new ColumnData("FILE_NAME", column.getColumnData(), "PART_OF_IN"));
            }
        }
        return retval;
    }
    
    /**
     * Both bounds go in under the same TIMESTAMP_LONG name, dateTime1 first and then dateTime2, so
     * their position is the only thing that tells them apart. A null fileName drops the file
     * filter, but both dates must be non-null.
     */
    public static List<ColumnData> getDateTimeRangeLookup(Date dateTime1, Date dateTime2, String fileName)
    {
        List<ColumnData> tableData = new ArrayList<ColumnData>(); 
        if(fileName != null)
        {
            tableData.add(new ColumnData(getColumnFileName(), fileName));
        }
        tableData.add(new ColumnData("TIMESTAMP_LONG", Long.toString(dateTime1.getTime())));
        tableData.add(new ColumnData("TIMESTAMP_LONG", Long.toString(dateTime2.getTime())));
        return tableData;
    }
    
    /**
     * Combines a file-name filter with the type list from getExcludeTypes, so the lookup covers
     * every registered log type except the three that method skips.
     */
    public static List<ColumnData> getFileNameExcludeTypes(String fileName)
    {
        List<ColumnData> retval = new ArrayList<ColumnData>();
        retval.add(new ColumnData(getColumnFileName(), fileName, "NO"));
        for(ColumnData cd : getExcludeTypes())
        {
            retval.add(cd);
        }
       
        return retval;
    }
    /**
     * Shared formatters: SimpleDateFormat keeps internal state and is not thread-safe, which is
     * why the method that uses them is synchronized.
     */
    private final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyyyy");
    private final static SimpleDateFormat timeZoneFormat = new SimpleDateFormat("zzz");
    
    /**
     * Builds two FILE_NAME bounds for a day range, plus optional TYPE filters. Each bound is made
     * of the debug version string, an underscore, the day as MMddyyyy, a fixed digit block and the
     * time-zone abbreviation. The start day gets the all-zero block and the end day the other
     * fixed block.
     */
    public static synchronized List<ColumnData> getFileNameDateRange(long startDay, long endDay, List<String> types)
    {
        List<ColumnData> retval = new ArrayList<ColumnData>();
        
        String day1 = simpleDateFormat.format(new Date(startDay)).toString();
        String day2 = simpleDateFormat.format(new Date(endDay)).toString();
        // The zone comes from startDay alone and is used in both names. The raw long is passed in,
        // and DateFormat accepts it as milliseconds.
        String timeZone = timeZoneFormat.format(startDay);
        String fileName1 = Util.getDebugVersionString() + "_"+day1 + "_000000000_" + timeZone;
        String fileName2 = Util.getDebugVersionString() + "_"+day2 + "_239999999_" + timeZone;
        
        retval.add(new ColumnData(getColumnFileName(), fileName1, "NO"));
        retval.add(new ColumnData(getColumnFileName(), fileName2, "NO"));
        // Null types means no type filter, and an empty list has the same effect.
        if(types != null)
        {
            for(String type : types)
            {
                retval.add(new ColumnData("TYPE", type, "PART_OF_IN"));
            }
        }
       
        return retval;
    }
    
    /**
     * The cutoff is the current local time moved back by the given number of calendar days, e.g.
     * days = 7 gives the same clock time a week earlier. 0 gives now, and a negative value gives a
     * time in the future. The cutoff is logged and then returned as a single TIMESTAMP_LONG entry.
     */
    public static List<ColumnData> getDaysToDelete(int days)
    {
        List<ColumnData> tableData = new ArrayList<ColumnData>(); 
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        long timeInMillis = cal.getTimeInMillis();
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Log Cache Cleanup: removing log rows older than " + cal.getTime().toString());
        tableData.add(new ColumnData("TIMESTAMP_LONG", String.valueOf(timeInMillis)));
        return tableData;
    }

    /**
     * The result follows the set's iteration order. If the set holds only the three skipped names,
     * the list comes back empty.
     */
    private static List<ColumnData> getExcludeTypes() {
        Set<String> strSet = LogType.getLogTypes();
        // The set is copied to an array for indexed access; the loop bound uses the set's size,
        // which equals the array length.
        String []strArray= strSet.toArray(new String[0]);
        List<ColumnData> tableData = new ArrayList<ColumnData>();
        for(int i = 0; i < strSet.size(); i++)
        {
            if(!strArray[i].equals("TESTING") && !strArray[i].equals("DEBUG_DUMP") && !strArray[i].equals("STATISTICS"))
            {
                tableData.add(new ColumnData("TYPE", strArray[i], "PART_OF_IN"));
            }
        }
            
        return tableData;
    }
    
    /**
     * Builds every column for a new row, with SENT_TO_SERVER fixed to "false" so each fresh entry
     * starts as unsent. entryID is an int here, but getRows reads it back with getLong.
     */
    public static List<ColumnData> getInsertTableData(int entryID, String fileName, String userID, String type, String subType, String message, long millis) {
        List<ColumnData> tableData = new ArrayList<ColumnData>();
        
        tableData.add(new ColumnData("ENTRY_ID", String.valueOf(entryID)));
        tableData.add(new ColumnData("FILE_NAME", fileName));
        tableData.add(new ColumnData("USER_ID", userID));
        tableData.add(new ColumnData("TYPE", type));
        tableData.add(new ColumnData("SUB_TYPE", subType));
        tableData.add(new ColumnData("TIMESTAMP_LONG", String.valueOf(millis)));
        tableData.add(new ColumnData("SENT_TO_SERVER", Boolean.toString(false)));
        tableData.add(new ColumnData("MESSAGE", message));
        
        return tableData;
    }
    
    /**
     * Rebuilds LogDetailsRow objects by matching column names. Unrecognised names are ignored, and
     * a setter runs only for columns present in the row. ENTRY_ID must parse as an int and
     * TIMESTAMP_LONG as a long, or a NumberFormatException escapes. SENT_TO_SERVER becomes true
     * only for the text "true", in any letter case.
     */
    public static List<LogDetailsRow> getLogCacheRow(List<RowData> queryParames) {
        List<LogDetailsRow> retval = new ArrayList<LogDetailsRow>();
        for(RowData row : queryParames) {
            LogDetailsRow lcr = new LogDetailsRow();

            for(ColumnData column : row.getRow()) {
                switch(column.getColumnName()) {
                case "ENTRY_ID":
                    lcr.setEntryID(Integer.valueOf(column.getColumnData()).intValue());
                    break;
                case "FILE_NAME":
                    lcr.setFileName(column.getColumnData());
                    break;
                case "USER_ID":
                    lcr.setUserID(column.getColumnData());
                    break;
                case "TYPE":
                    lcr.setType(column.getColumnData());
                    break;
                case "SUB_TYPE":
                    lcr.setSubType(column.getColumnData());
                    break;
                case "TIMESTAMP_LONG":
                    lcr.setTimeStampLong(Long.valueOf(column.getColumnData()));
                    break;
                case "SENT_TO_SERVER":
                    lcr.setSentToServer(Boolean.valueOf(column.getColumnData()));
                    break;
                case "MESSAGE":
                    lcr.setMessage(column.getColumnData());
                    break;
                default:
                    break;
                }
            }
            retval.add(lcr);
        }
        return retval;
    }
    
    /**
     * The checks run in this order and the first match wins, so a query that passes more than one
     * test goes to the earliest reader. Anything unmatched falls through to CacheUtil's generic
     * reader, with getColumnType called on the query text.
     */
    public static List<RowData> getResultSet(String query, ResultSet resultSet) {
        if(LogDetailsTable.isHeaderQuery(query)) {
            return getHeaderResultSet(resultSet);
        }
        else if(LogDetailsTable.isCountQuery(query)) {
            return CacheUtil.getCountResultSet(resultSet, query);
        }
        else if(LogDetailsTable.isFileNameMax(query)) {
            return getMaxFileNameResultSet(resultSet);
        }
        else if(LogDetailsTable.isFileNameMinMaxCount(query)) {
            return getMinMaxCountFileNameResultSet(resultSet);
        }
        else if(LogDetailsTable.isFileName(query)) {
            return getFileNameResultSet(resultSet); 
        }
        else {
            return CacheUtil.getResultSet(query,getColumnType(query), resultSet);
        }
        
    }
    
    /**
     * Reads full rows into string columns. On success the result set is closed here. If a
     * SQLException occurs partway, the rows read so far are returned, the exception is only
     * printed, and this method does not close the result set.
     */
    public static List<RowData> getHeaderResultSet(ResultSet resultSet) {
        List<RowData> retval = new ArrayList<RowData>();
        try{
            while(resultSet.next()) {
                List<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("ENTRY_ID", Long.toString(resultSet.getInt("ENTRY_ID"))));
                column.add(new ColumnData("FILE_NAME", resultSet.getString("FILE_NAME")));
                column.add(new ColumnData("USER_ID", resultSet.getString("USER_ID")));
                column.add(new ColumnData("TYPE", resultSet.getString("TYPE")));
                column.add(new ColumnData("SUB_TYPE", resultSet.getString("SUB_TYPE")));
                column.add(new ColumnData("TIMESTAMP_LONG", Long.toString(resultSet.getLong("TIMESTAMP_LONG"))));
                column.add(new ColumnData("SENT_TO_SERVER", Boolean.toString(resultSet.getBoolean("SENT_TO_SERVER"))));
                // MESSAGE is read as raw bytes and decoded with the platform default charset.
                column.add(new ColumnData("MESSAGE", new String(resultSet.getBytes("MESSAGE"))));
                retval.add(new RowData(column));
            }
            if(!resultSet.isClosed())
                resultSet.close();
        }
        catch(SQLException se) {
            // This one error-code and SQL-state pair gets an extra log line before the same print
            // that any other SQL error gets; in neither case is the exception rethrown.
            if (((se.getErrorCode() == 20000) && "22018".equals(se.getSQLState()))) {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG,"LogFileDetailsTableUtil.getHeaderResultSet fix rows...");
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getHeaderResultSet");
            }
            else {
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getHeaderResultSet");
            }

        }
        return retval;
    }


    /**
     * Reads FILE_NAME and MAX pairs, with the same closing and error handling as
     * getHeaderResultSet.
     */
    public static List<RowData> getMaxFileNameResultSet(ResultSet resultSet) {
        List<RowData> retval = new ArrayList<RowData>();
        try{
            while(resultSet.next()) {
                List<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("FILE_NAME", resultSet.getString("FILE_NAME")));
                column.add(new ColumnData("MAX", Long.toString(resultSet.getLong("MAX"))));
                retval.add(new RowData(column));
            }
            if(!resultSet.isClosed())
                resultSet.close();
        }
        catch(SQLException se) {
            if (((se.getErrorCode() == 20000) && "22018".equals(se.getSQLState()))) {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG,"LogFileDetailsTableUtil.getMaxFileNameResultSet fix rows...");
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getMaxFileNameResultSet");
            }
            else {
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getMaxFileNameResultSet");
            }

        }
        return retval;
    }
    
    /**
     * Same pattern for FILE_NAME with MAX, MIN and COUNT; in each row MAX is added before MIN.
     */
    public static List<RowData> getMinMaxCountFileNameResultSet(ResultSet resultSet) {
        List<RowData> retval = new ArrayList<RowData>();
        try{
            while(resultSet.next()) {
                List<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("FILE_NAME", resultSet.getString("FILE_NAME")));
                column.add(new ColumnData("MAX", Long.toString(resultSet.getLong("MAX"))));
                column.add(new ColumnData("MIN", Long.toString(resultSet.getLong("MIN"))));
                column.add(new ColumnData("COUNT", Long.toString(resultSet.getLong("COUNT"))));
                retval.add(new RowData(column));
            }
            if(!resultSet.isClosed())
                resultSet.close();
        }
        catch(SQLException se) {
            if (((se.getErrorCode() == 20000) && "22018".equals(se.getSQLState()))) {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG,"LogFileDetailsTableUtil.getMinMaxCountFileNameResultSet fix rows...");
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getMinMaxCountFileNameResultSet");
            }
            else {
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getMinMaxCountFileNameResultSet");
            }

        }
        return retval;
    }

    /**
     * Same pattern for FILE_NAME and ENTRY_ID; here ENTRY_ID is read with getLong, whereas
     * getHeaderResultSet uses getInt.
     */
    public static List<RowData> getFileNameResultSet(ResultSet resultSet) {
        List<RowData> retval = new ArrayList<RowData>();
        try{
            while(resultSet.next()) {
                ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("FILE_NAME", resultSet.getString("FILE_NAME")));
                column.add(new ColumnData("ENTRY_ID", Long.toString(resultSet.getLong("ENTRY_ID"))));
                retval.add(new RowData(column));
            }
            if(!resultSet.isClosed())
                resultSet.close();
        }
        catch(SQLException se) {
            if (((se.getErrorCode() == 20000) && "22018".equals(se.getSQLState()))) {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG,"LogFileDetailsTableUtil.getFileNameResultSet fix rows...");
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getFileNameResultSet");
            }
            else {
                CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getFileNameResultSet");
            }

        }
        return retval;
    }


    public static List<ColumnData> getTypeLookup(String type) {
        List<ColumnData> tableData = new ArrayList<ColumnData>(); 
        tableData.add(new ColumnData("TYPE", type));
        return tableData;
    }
    
    /**
     * Reads rows straight into LogDetailsRow objects. Unlike the RowData readers, it leaves the
     * result set open for the caller to close. On a SQLException it prints the error and returns
     * the rows read before it.
     */
    public static List<LogDetailsRow> getRows(ResultSet rs)
    {
        List<LogDetailsRow> retval = new ArrayList<LogDetailsRow>();
        try{
            while(rs.next()) {
                LogDetailsRow lcr = new LogDetailsRow();

                lcr.setEntryID(rs.getLong("ENTRY_ID"));
                lcr.setFileName(rs.getString("FILE_NAME"));
                lcr.setUserID(rs.getString("USER_ID"));
                lcr.setType(rs.getString("TYPE"));
                lcr.setSubType(rs.getString("SUB_TYPE"));
                lcr.setTimeStampLong(rs.getLong("TIMESTAMP_LONG"));
                lcr.setSentToServer(rs.getBoolean("SENT_TO_SERVER"));
                lcr.setMessage(new String(rs.getBytes("MESSAGE")));
                retval.add(lcr);
            }
        }
        catch(SQLException se) {
            CacheUtil.printSQLException(se, "LogDetailsTableUtil.getRows");
        }
        return retval;
    }
    
    /**
     * Each query accessor from here through getQueryDeleteByEntryId returns LogDetailsTable's SQL
     * unchanged.
     */
    public static String getQueryRecordExist() {

        return LogDetailsTable.getQueryRecordExist();

    }

    public static String getQueryRowCount() {

        return LogDetailsTable.getQueryRowCount();

    }

    public static String getQueryAll() {

        return LogDetailsTable.getQueryAll();

    }

    public static String getQueryRangeByFileName() {

        return LogDetailsTable.getQueryRangeByFileName();

    }

    public static String getQuerySendByFileName() {

        return LogDetailsTable.getQuerySendByFileName();

    }

    public static String getQuerySendByTimeStamp() {

        return LogDetailsTable.getQuerySendByTimeStamp();

    }

    public static String getQuerySentByException() {

        return LogDetailsTable.getQuerySentByException();

    }

    public static String getQueryRangeByFalseSent() {

        return LogDetailsTable.getQueryRangeByFalseSent();

    }

    public static String getQueryMaxByFileName() {

        return LogDetailsTable.getQueryMaxByFileName();

    }

    public static String getQueryMaxFileNames() {

        return LogDetailsTable.getQueryMaxFileNames();

    }
    
    public static String getQueryRangeByTimestamps() {

        return LogDetailsTable.getQueryRangeByTimestamps();

    }
    
    public static String getQueryMaxByFileDateRange() {

        return LogDetailsTable.getQueryMaxByFileDateRange();

    }

    public static String getQueryFilesByEntryIdToDel() {

        return LogDetailsTable.getQueryFilesByEntryIdToDel();

    }

    public static String getQueryModifySent() {

        return LogDetailsTable.getQueryModifySent();

    }

    public static String getQueryModifySentRange() {

        return LogDetailsTable.getQueryModifySentRange();

    }

    public static String getQueryDeleteAll() {

        return LogDetailsTable.getQueryDeleteAll();

    }

    public static String getQueryDeleteByFilenameEntryId() {

        return LogDetailsTable.getQueryDeleteByFilenameEntryId();

    }

    public static String getQueryDeleteByEntryId() {

        return LogDetailsTable.getQueryDeleteByEntryId();

    }

    /**
     * getColumnFileName returns the same literal FILE_NAME that the builders above also write
     * directly.
     */
    public static String getColumnFileName() {
        return "FILE_NAME";
    }
    
    public static String getColumnEntryID() {
        return "ENTRY_ID";
    }
    

}
