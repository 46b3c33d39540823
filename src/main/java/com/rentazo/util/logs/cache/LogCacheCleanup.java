package com.rentazo.util.logs.cache;

import static com.rentazo.fa.data.log.NStringOutDelegate.NStringOut;
import static com.rentazo.log.cache.LogType.LogEvent;

import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.Queries;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.log.cache.MetricLogOptions;
import com.rentazo.service.clientlog.ClientLogService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * LogCacheCleanup - sends missed logs and deletes logs from the database older
 * than x days; time is based on record writing time
 * 
 */
public class LogCacheCleanup{

    private static final String MSG = "Log Cache Cleanup: ";	//prefix for messages
	private static final String MILLIS = " milliseconds";		//suffix for messages
	
	private LogCacheCleanup(){throw new AssertionError();}	//do not allow instantiation 
	
	/**
	 * cleanUpLogs - starts clean up by first looking for missed logs, sends
	 * them, then deletes logs older than x days
	 * 
	 * @param logCacheManager - instance of LogCacheManager
	 * @param logUser - instance of LogDetailsUser
	 * @param cleanUpConn - connection to a cache database
	 * @param fileName - log file name
     */
    public static void cleanUpLogs(LogCacheManager logCacheManager, LogDetailsUser logUser, Connection cleanUpConn, String fileName) {
    	long startMillis = System.currentTimeMillis();
    	NStringOut.println(LogEvent.LOG, MSG + "Starting...");
    	
		//only send when metric sending is enabled and the service exists
		if(logCacheManager.isMetricSendEnabled() && logCacheManager.isServiceCreated()){
			sendMissedLogs(logCacheManager.getService(),logUser,cleanUpConn,fileName);
		}
		
    	// Old rows are removed even when sending was skipped or failed, so records older than the
    	// cutoff can be deleted without ever being sent.
    	removeOldRows(cleanUpConn);    	
    	
    	NStringOut.println(LogEvent.LOG, MSG + "Completed...CleanUp took " + 
    			String.valueOf(System.currentTimeMillis() - startMillis) + MILLIS);	    	
    }
    
    /**
     * sendMissedLogs - checks for files that have records not sent to server
     * and sends those records 
     * 
     * @param service - instance of ClientLogService
     * @param logUser - instance of LogDetailsUser
     * @param conn - connection to a cache database
     * @param fileName - log file name
     */
    private static void sendMissedLogs(ClientLogService service, LogDetailsUser logUser, Connection conn, String fileName){
		long getMissedMillis = System.currentTimeMillis();
		int rowsSent = 0;
		
		/*
		 * Get file names with records that have not been sent to server yet
		 */   			
		List<ColumnData> columns = LogFileTableUtil.getFileName(fileName); 
		List<RowData> filesToSend = Queries.getResults(conn,"LOG_FILE_NAME",
		       LogFileTableUtil.getQueryNotSent(), columns); 
   			      
		// Each file row starts again as successful, so a failed send only stops the remaining
		// columns of that same row.
		for(RowData row: filesToSend){
			boolean isSuccessful = true;
			
			for(ColumnData column: row.getRow()){
				// After a send fails, the next column logs the failure and leaves the row; the
				// unsent records stay marked unsent for a later cleanup.
				if(isSuccessful) {
					long sendMissedMillis = System.currentTimeMillis();
					List<ColumnData> cd = new ArrayList<ColumnData>();
					cd.add(column);
						
					/*
					 * Get log details/records with same file name
					 */    
					List<RowData> rows = Queries.getResults(conn,"LOG_DETAILS",
	   						LogDetailsTableUtil.getQuerySendByFileName(), cd);
						
					// A file with no matching detail rows sends nothing, keeps isSuccessful true
					// and is not stamped in the file table.
					if(rows.size() > 0) {
						isSuccessful = LogCacheManagerUtil.sendingLogList(service, logUser, rows);
						if(isSuccessful) {
							// Records are marked sent only after sendingLogList reports success,
							// and the file table is stamped only after that.
							LogCacheManagerUtil.modifySent(conn,rows); 
							rowsSent = rowsSent + rows.size();
							
							//stamp the file table that the records were sent
							updateAutoSent(conn,cd);
						
							NStringOut.println(LogEvent.LOG, MSG + "file " + column.getColumnData() +
									" had rows sent/modified = " + rows.size() + " in " + 
									String.valueOf(System.currentTimeMillis() - sendMissedMillis) + MILLIS);
						}
					}
				}
				else {
					NStringOut.println(LogEvent.LOG, MSG + "files not sent as error during post process.");
					break;
				}
			}
		}
		NStringOut.println(LogEvent.LOG, MSG + "total rows sent/modified = " + rowsSent 
				+ " in " + String.valueOf(System.currentTimeMillis() - getMissedMillis) + MILLIS);		
    }
    
    /**
     * updateAutoSent - updates the table LOG_FILE_NAME with the max details 
     * ENTRY_ID when missed logs were sent successfully 
     *  
     * @param conn - connection to a cache database
     * @param fileName - file being modified with the max ENTRY_ID
     */
    private static void updateAutoSent(Connection conn, List<ColumnData> fileName) {
    	List<RowData> detailRows = Queries.getResults(conn, "LOG_DETAILS", 
				LogDetailsTableUtil.getQueryMaxByFileName(), fileName);
    	List<RowData> fileRows = Queries.getResults(conn, "LOG_FILE_NAME", 
    			LogFileTableUtil.getQueryMaxByFileName(), fileName);
   
		if(!detailRows.isEmpty() && !fileRows.isEmpty()) {
			// Column 1 of the detail row and column 0 of the file row hold the max ENTRY_ID; a
			// non-numeric value throws NumberFormatException, which is not caught here.
			int detailMax = Integer.valueOf(detailRows.get(0).getRow().get(1).getColumnData());
			int fileMax = Integer.valueOf(fileRows.get(0).getRow().get(0).getColumnData());
			// Equal maxima only mark the file as sent; otherwise the detail max is written, e.g. a
			// detail max of 42 and a file max of 40 store 42.
			if(detailMax == fileMax) {
				Queries.getResults(conn, "LOG_FILE_NAME",
		    			LogFileTableUtil.getQueryModifySent(), fileName);
			}
			else {
	    		List<ColumnData> cd = LogFileTableUtil.getMaxUpdate(fileName.get(0).getColumnData(),detailMax);
	    		Queries.getResults(conn, "LOG_FILE_NAME", 
	    				LogFileTableUtil.getQueryModifyMax(), cd);
			}
		}
		else if(detailRows.isEmpty()){
			Queries.getResults(conn, "LOG_FILE_NAME",
	    			LogFileTableUtil.getQueryModifySent(), fileName);	
		}
    }
    
    /**
     * removeOldRows - removes file names older than the configured age in days
     * together with their records 
     * 
     * @param cleanUp - connection to a cache database
     */
    private static void removeOldRows(Connection cleanUp){
    	long removeOldRowsMillis = System.currentTimeMillis();
    	int totalRowDelete = 0;
    	
    	// The cutoff comes from MetricLogOptions.deleteAgeInDays and is compared against record
    	// writing time, not send time.
    	List<ColumnData> cd = LogDetailsTableUtil.getDaysToDelete(MetricLogOptions.deleteAgeInDays);
   				
		List<RowData> filesToDelete =Queries.getResults(cleanUp,"LOG_FILE_NAME", 
				LogFileTableUtil.getQueryFileNameByTime(),cd);
		
		NStringOut.println(LogEvent.LOG, MSG + "time to get " + filesToDelete.size() +
				" file names for deletion = " + String.valueOf(System.currentTimeMillis() - removeOldRowsMillis) + MILLIS);			
		
		for(RowData row: filesToDelete){
			for(ColumnData column: row.getRow()){
				List<ColumnData> cd2 = new ArrayList<ColumnData>();
				
				cd2.add(column);
					
				NStringOut.println(LogEvent.LOG, MSG + column.getColumnData() + " marked for deletion");
				
				// Details are deleted before their file-name row, so a file-name row is never
				// removed while its details remain.
				totalRowDelete = totalRowDelete + deleteRows(cleanUp,cd2);
						
				Queries.getResults(cleanUp, "LOG_FILE_NAME", 
						LogFileTableUtil.getDelQueryByFileName(),cd2);
			}
		}
							
		NStringOut.println(LogEvent.LOG, MSG + "deleted " + totalRowDelete + " lines in " +
				String.valueOf(System.currentTimeMillis() - removeOldRowsMillis) + MILLIS);						    		
    }

    /** 
     * deleteRows - removes records with a given file name, batch by batch,
     * until the query returns no more records
     * 
     * @param conn - connection to a cache database
     * @param fileToDelete - of file to delete records for
     * 
     * @return int of count of records deleted
     * */
    private static int deleteRows(Connection conn, List<ColumnData> fileToDelete){
		int totalRowDelete = 0;
		long getRemoveMillis = System.currentTimeMillis();
		
		// The loop below ends only when this query returns no rows, so every pass must actually
		// remove the rows it fetched.
		List<RowData> fileRows = Queries.getResults(conn, "LOG_DETAILS",
				LogDetailsTableUtil.getQueryFilesByEntryIdToDel(), fileToDelete, null, false);
		
		NStringOut.println(LogEvent.LOG, MSG + "time to get " + fileRows.size() +
				" for deletion = " + String.valueOf(System.currentTimeMillis() - getRemoveMillis) + MILLIS);			
		
		while(fileRows.size() > 0){
			long startRemoveMillis = System.currentTimeMillis();
			// These reset once per batch, not per row; a row missing FILE_NAME or ENTRY_ID reuses
			// the previous row's value.
			long entryId = 0;
			String fileName = "";
			// The total counts fetched rows, not rows confirmed deleted.
			totalRowDelete = totalRowDelete + fileRows.size();
		
			for(RowData row: fileRows){			
				for(ColumnData column: row.getRow()){			
				  	// Columns other than FILE_NAME and ENTRY_ID are ignored.
				  	switch (column.getColumnName()) {
					case "FILE_NAME":
						 fileName = column.getColumnData();
						 break;
					case "ENTRY_ID":
						 entryId = Long.parseLong(column.getColumnData());
						 break;							 
				  	}
				}
					
				/*
				 * Removes the record with given file name and entry id
				 */ 		
				List<ColumnData> deleteRow = LogDetailsTableUtil.getFileEntryIDTableData(fileName,entryId); 				
				Queries.getResults(conn,"LOG_DETAILS", 
						LogDetailsTableUtil.getQueryDeleteByFilenameEntryId(), deleteRow, null, false);					
			}
			
			NStringOut.println(LogEvent.LOG, MSG + "deleted " + fileRows.size() + " lines = " + 
					String.valueOf(System.currentTimeMillis() - startRemoveMillis) + MILLIS);	
			getRemoveMillis = System.currentTimeMillis();
			fileRows = Queries.getResults(conn, "LOG_DETAILS", 
					LogDetailsTableUtil.getQueryFilesByEntryIdToDel(), fileToDelete, null, false);
			NStringOut.println(LogEvent.LOG, MSG + "time to get " + fileRows.size() +
					" for deletion = " + String.valueOf(System.currentTimeMillis() - getRemoveMillis) + MILLIS);	
		}	

		return totalRowDelete;
		
    }
}
