/*
 * Passes calls through to LogFileTable and adds two jobs of its own: building ColumnData lists
 * that carry parameter or insert values as a column name plus a string value, and turning JDBC
 * result sets into RowData lists. Each built list follows the order of the ? placeholders, or of
 * INSERT_COLUMNS, in the matching LogFileTable query, because the caller binds the values in
 * sequence. getResultSet picks a reader for a query key using the table's count and file-name
 * flags.
 */
package com.rentazo.util.logs.cache;

import com.google.common.collect.ImmutableMap;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.log.cache.LogType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogFileTableUtil {

	private LogFileTableUtil(){
		throw new AssertionError();
	}

	public static String getName() {
		return LogFileTable.getName();
	}

	public static String getCreate() {
		return LogFileTable.getCreate();
	}

	public static String getCreatePK() {
		return LogFileTable.getCreatePK();
	}

	public static int getColumnCount() {
		return LogFileTable.getColumnCount();
	}

	public static int getInsertCount() {
		return LogFileTable.getInsertCount();
	}

	public static String[] getColumnList() {
		return LogFileTable.getColumnList();
	}

	public static int getColumnIndex(String columnName) {
		return LogFileTable.getColumnIndex(columnName);
	}

	public static String getColumnType(String columnName) {
		return LogFileTable.getColumnType(columnName);
	}
	
	public static String getQuery(String query){
		return LogFileTable.getQuery(query);
	}


	public static ImmutableMap<String, String> getQuery() {
		return LogFileTable.getQuery();
	}

	public static String[] getIndexList(){return LogFileTable.getIndexList();}
	public static String[] getIndexColumns(String indexName){return LogFileTable.getIndexColumns(indexName);}
	
	public static String getIndexStr(String indexName){return LogFileTable.getIndexStr(indexName);}
	
	public static List<ColumnData> getFileName(String fileName){
		List<ColumnData> retval = new ArrayList<>();
		retval.add(new ColumnData(LogFileTable.FILE_NAME, fileName));
		return retval;
	}
	public static List<ColumnData> getTimeStamp(long timeStamp){
		List<ColumnData> retval = new ArrayList<>();
		retval.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, String.valueOf(timeStamp)));
		return retval;
	}
	
	/**
	 * Yields the file name first, then the lower timestamp bound, then the upper one.
	 */
	public static List<ColumnData> getRangeTableData(String fileName, long min, long max) {
		List<ColumnData> tableData = new ArrayList<>();
		tableData.add(new ColumnData(LogFileTable.FILE_NAME, fileName));
		tableData.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, String.valueOf(min)));
		tableData.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, String.valueOf(max)));
		return tableData;
	}
	/**
	 * Turns every column of every row into a FILE_NAME value tagged "PART_OF_IN". A row with two
	 * columns gives two entries, and an empty input list gives an empty result.
	 */
	public static List<ColumnData> getFileName(List<RowData> fileNames){
		List<ColumnData> retval = new ArrayList<>();
		for(RowData fileNameRow : fileNames){
			for(ColumnData column : fileNameRow.getRow()){
				retval.add(new ColumnData(LogFileTable.FILE_NAME, column.getColumnData(),"PART_OF_IN"));
			}
		}
		return retval;
	}
	
	/**
	 * Puts the value first and the file name second, matching "SET MAX_ENTRY_ID = ? WHERE
	 * FILE_NAME = ?" in the MODIFY_MAX query.
	 */
	public static List<ColumnData> getMaxUpdate(String fileName, int max) {
		List<ColumnData> retval = new ArrayList<>();
		retval.add(new ColumnData(LogFileTable.MAX_ENTRY_ID, String.valueOf(max)));
		retval.add(new ColumnData(LogFileTable.FILE_NAME, fileName));
		return retval;
	}
	
	/**
	 * A null fileName is left out, giving just the two bounds; both dates must be non-null because
	 * getTime is called on each.
	 */
	public static List<ColumnData> getDateTimeRangeLookup(Date dateTime1, Date dateTime2, String fileName) {
		List<ColumnData> tableData = new ArrayList<>();
		if(fileName != null){
			tableData.add(new ColumnData(LogFileTable.FILE_NAME, fileName));
		}
		tableData.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, Long.toString(dateTime1.getTime())));
		tableData.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, Long.toString(dateTime2.getTime())));
		return tableData;
	}

	/**
	 * Subtracts days from the current local time, so days = 7 gives a cutoff exactly seven days
	 * before now at the same time of day, and a negative value moves the cutoff into the future.
	 * The single value fits the "TIMESTAMP_LONG < ?" query.
	 */
	public static List<ColumnData> getDaysToDelete(int days) {
		List<ColumnData> tableData = new ArrayList<>();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		long timeInMillis = cal.getTimeInMillis();
		NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "Log Cache Cleanup: removing log rows older than " + cal.getTime().toString());
		tableData.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, String.valueOf(timeInMillis)));
		return tableData;
	}
	
	/**
	 * A new row starts with the current time, AUTO_SENT_COMPLETE false and MAX_ENTRY_ID 0, in
	 * INSERT_COLUMNS order.
	 */
	public static List<ColumnData> getInsertTableData(String fileName) {
		List<ColumnData> tableData = new ArrayList<>();
		tableData.add(new ColumnData(LogFileTable.FILE_NAME, fileName));
		tableData.add(new ColumnData(LogFileTable.TIMESTAMP_LONG, String.valueOf(System.currentTimeMillis())));
		tableData.add(new ColumnData(LogFileTable.AUTO_SENT_COMPLETE, Boolean.toString(false)));
		tableData.add(new ColumnData(LogFileTable.MAX_ENTRY_ID, "0"));
		return tableData;
	}
	
    /**
     * Count keys and file-name keys each get their own reader. Every other key goes to CacheUtil
     * with the type from getColumnType(query), which is non-null only for keys that are also
     * column names, such as TIMESTAMP_LONG.
     */
    public static List<RowData> getResultSet(String query, ResultSet resultSet){
    	if(LogFileTable.isCountQuery(query)){
    		return CacheUtil.getCountResultSet(resultSet, query);
    	}
    	if(LogFileTable.isFileName(query)){
    		return getFileNameResultSet(resultSet);
    	}
    	return CacheUtil.getResultSet(query, getColumnType(query), resultSet);
    }
    
    /**
     * Each row becomes a one-column RowData holding its FILE_NAME. The result set is closed only
     * after the loop finishes. On SQLException the error is logged and the rows read before it are
     * returned.
     */
    public static List<RowData> getFileNameResultSet(ResultSet resultSet){
    	List<RowData> retval = new ArrayList<>();
    	try {
    		while (resultSet.next()) {
    			ArrayList<ColumnData> column = new ArrayList<>();
    			column.add(new ColumnData(LogFileTable.FILE_NAME, resultSet.getString(LogFileTable.FILE_NAME)));
    			retval.add(new RowData(column));
    		}
    		if(!resultSet.isClosed()){
    			resultSet.close();
    		}
    	} catch (SQLException se){
    		// This one error code and SQL state pair adds an extra log line before the same error
    		// print that every other SQLException gets.
    		if(se.getErrorCode() == 20000 && "22018".equals(se.getSQLState())){
    			NStringOutDelegate.NStringOut.println(LogType.LogEvent.LOG, "LogFileDetailsTableUtil.getFileNameResultSet fix rows...");
    			CacheUtil.printSQLException(se,"LogFileDetailsTableUtil.getFileNameResultSet");
    		} else {
    			CacheUtil.printSQLException(se, "LogFileDetailsTableUtil.getFileNameResultSet");    					
    		}
    	}
    	return retval;
    }

	public static String getQueryRecordExist(){
		return LogFileTable.getQueryRecordExist();
	}
	public static String getQueryRowCount(){
		return LogFileTable.getQueryRowCount();
	}
	public static String getQueryAll(){
		return LogFileTable.getQueryAll();
	}
	public static String getQueryFileNameByRange(){
		return LogFileTable.getQueryFileNameByRange();
	}
	public static String getQueryFileNameByTime(){
		return LogFileTable.getQueryFileNameByTime();
	}
	public static String getDelQueryByFileName(){
		return LogFileTable.getDelQueryByFileName();
	}
	public static String getQueryNotSent(){
		return LogFileTable.getQueryNotSent();
	}
	public static String getQueryModifySent(){
		return LogFileTable.getQueryModifySent();
	}
	public static String getTruncate(){
		return LogFileTable.getTruncate();
	}
	
	public static String getColumnFileName(){
		return LogFileTable.FILE_NAME;
	}
	
	/**
	 * Ignores its argument and always returns an empty string, so no ORDER BY clause is added for
	 * this table.
	 */
	public static String getAddOrderBy(String select){
		return	"";	
	}
	public static String getQueryMaxByFileName(){
		return LogFileTable.getQueryMaxByFileName();
	}
	public static String getQueryModifyMax(){
		return LogFileTable.getQueryModifyMax();
	}

}
