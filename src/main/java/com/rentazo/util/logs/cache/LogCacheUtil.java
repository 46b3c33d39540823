package com.rentazo.util.logs.cache;

import static com.rentazo.fa.data.log.NStringOutDelegate.NStringOut;

import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.RowData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LogCacheUtil{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	private LogCacheUtil(){
		throw new IllegalStateException("Utility class");
	}
	
	/** Given a date, construct yyyy-MM-dd
	 * @param date java.util.Date
	 * @return String yyyy-MM-dd representation of the date (the part before the first space)
	 */
    private static String getDay(Date date){
    	// CacheUtil.dateToString output must contain a space with the date before it; otherwise
    	// substring(0, -1) throws.
    	return CacheUtil.dateToString(date).substring(0, CacheUtil.dateToString(date).indexOf(' '));
     }
    
    /** Given a date, construct yyyy-MM-dd 00:00:00 and return a Date timestamp
	 * @param date java.util.Date
	 * @return long date timestamp of a date in yyyy-MM-dd 00:00:00 format
	 */
    public static synchronized long getStartDay(Date date){
    	long startTime = 0; 
       	try {
       		// Parsed in the default time zone; on a ParseException the result is 0.
       		Date startDate = dateFormat.parse(getDay(date) + " 00:00:00.000" );    
       		startTime = startDate.getTime();
		} catch (ParseException e) {
			NStringOut.printException(e);
		}
    	
    	return startTime;
     }

    /** Given a date, construct yyyy-MM-dd 23:59:59.999 and return a Date timestamp
	 * @param date java.util.Date
	 * @return long date timestamp of a date in yyyy-MM-dd 23:59:59.999 format
	 */
    public static synchronized long getEndDay(Date date){   	
    	long endTime = 0; 
       	try {
       		// The end is inclusive, so on a 24-hour day getEndDay minus getStartDay is 86,399,999
       		// ms.
       		Date endDate = dateFormat.parse(getDay(date) + " 23:59:59.999" );
       		endTime = endDate.getTime();
		} catch (ParseException e) {
			NStringOut.printException(e);
		}
    	
    	return endTime;
     }
    
    /**
     * Given log rows, construct the list of LogDetailsRows from the rows. 
     * @param results - Rows
     * @return List<LogDetailsRow> A list of LogDetailsRow
     */
    public static List<LogDetailsRow> getLogDetailsRow(List<RowData> results){
		return LogDetailsTableUtil.getLogCacheRow(results);
    }

}
