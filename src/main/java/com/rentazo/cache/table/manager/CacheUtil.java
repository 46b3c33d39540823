/*
 * Converts between dates, epoch milliseconds and text using fixed UTC patterns, and turns JDBC
 * results into lists of RowData made of ColumnData name and text pairs, then back into
 * PreparedStatement parameters. The single-value readers take the first column of the first row
 * and parse its text. Binding and reading both choose a JDBC setter or getter by a column-type
 * name such as int, dateTime or str, with the bind side looking the type up through
 * CacheQueryUtil. Failures can be carried as one row whose first column name starts with
 * SQL_ERROR:, which querySucceeded detects, and SQL exceptions are logged with their whole chain
 * rather than rethrown.
 */
package com.rentazo.cache.table.manager;

import com.rentazo.log.cache.LogType.LogEvent;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class CacheUtil {
	/**
	 * Position of the first row and the first column in the single-value readers, and also the 0
	 * case in getRowsDeletedMsg.
	 */
	private static final int INDEX_ZERO = 0;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; formatting and
	 * parsing both use UTC, so text converts back to the same instant whatever the machine's zone.
	 */
	private static final ThreadLocal<DateFormat> utcDate24HourFormat = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf;
		}
	};

	/**
	 * Package-visible and not final, every full date-time conversion below reads the formatter
	 * through this field, so reassigning it changes the pattern for all of them at once.
	 */
	static ThreadLocal<DateFormat> dateFormat = utcDate24HourFormat;

	private static final ThreadLocal<DateFormat> utcDate = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf;
		}
	};

	/**
	 * Read by the date-only conversions, which drop the time of day.
	 */
	static ThreadLocal<DateFormat> dateOnlyFormat = utcDate;

	/**
	 * A single instance shared by all threads and set to the default zone, unlike the UTC formats
	 * above; z appends the zone name, and use must be locked, as strTimeFromDate does.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH_mm_z");

	private CacheUtil() {
		throw new AssertionError();
	}

	/**
	 * Formats in UTC and parses the text back, so the result is the millisecond count that the
	 * formatted text denotes.
	 */
	public static long dateToLong(Date date) {
		return dateStringToLong(dateFormat.get().format(date));
	}

	public static String strTimeFromDate(Date date) {
		synchronized (timeFormat) {
			return timeFormat.format(date).toString();
		}
	}

	public static String longDateToString(long millis) {
		return dateFormat.get().format(new Date(millis)); // java.util.Date
															// value
	}

	/**
	 * Only the UTC calendar day is kept, so any two millisecond values within the same UTC day
	 * give the same text.
	 */
	public static String longDateOnlyToString(long millis) {
		return dateOnlyFormat.get().format(new Date(millis)); // java.util.Date
																// value
	}

	public static String dateToString(Date date) {
		return dateFormat.get().format(date); // java.util.Date value
	}

	public static String dateOnlyToString(Date date) {
		return dateOnlyFormat.get().format(date);
	}

	public static long dateStringToLong(String dateStr) {
		return stringToDate(dateStr).getTime();
	}

	/**
	 * A parse failure is logged and null is returned, so getDateTime returns null for text that
	 * does not match the full date-time pattern.
	 */
	public static Date stringToDate(String date) {
		Date retval = null;
		try {
			retval = dateFormat.get().parse(date);
		} catch (ParseException e) {
			StringOut.println(LogEvent.CACHE_DB.toString(),
					"Not able to parse string to a date");
			StringOut.printException(e);
		}

		return retval;
	}

	public static Date longToDate(long millis) {
		return new Date(millis);
	}

	/**
	 * Date holds an absolute instant, so no zone is involved here; UTC applies only when the value
	 * is formatted.
	 */
	public static Date getCurrentDateUTC() {
		return new Date();
	}

	public static long getCurrentMillisUTC() {
		return getCurrentDateUTC().getTime();
	}

	public static String getCurrentUTCString() {
		return longDateToString(getCurrentDateUTC().getTime());
	}

	/**
	 * Each single-value reader below has this shape: an empty list or a null first row returns the
	 * default, and otherwise the first column's text is parsed; here the text must match the full
	 * date-time pattern.
	 */
	public static Date getDateTime(List<RowData> rowCollection) {
		Date retval = null;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = stringToDate(cc.get(INDEX_ZERO).getColumnData());
			}
		}

		return retval;
	}

	public static BigInteger getBigInt(List<RowData> rowCollection) {
		BigInteger retval = null;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = BigInteger.valueOf(Long.parseLong(cc
						.get(INDEX_ZERO).getColumnData()));
			}
		}

		return retval;
	}

	public static short getShort(List<RowData> rowCollection) {
		// -1 is returned for an empty collection, so it is not distinguishable from a stored value
		// of -1.
		short retval = -1;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = Short
						.parseShort((cc.get(INDEX_ZERO).getColumnData()));
			}
		}

		return retval;
	}

	public static int getInt(List<RowData> rowCollection) {
		int retval = -1;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = Integer.parseInt((cc.get(INDEX_ZERO).getColumnData()));
			}
		}

		return retval;
	}

	public static String getString(List<RowData> rowCollection) {
		String retval = null;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = cc.get(INDEX_ZERO).getColumnData();
			}
		}

		return retval;
	}

	public static long getLong(List<RowData> rowCollection) {
		long retval = -1;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = Long
						.parseLong((cc.get(INDEX_ZERO).getColumnData()));
			}
		}

		return retval;
	}

	public static boolean getBoolean(List<RowData> rowCollection) {
		boolean retval = false;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				// Boolean.valueOf gives true only for the text true in any case, so any other
				// text, null included, gives false.
				retval = Boolean.valueOf((cc.get(INDEX_ZERO)
						.getColumnData()));
			}
		}

		return retval;
	}

	public static double getfloat(List<RowData> rowCollection) {
		// -1 is returned for an empty collection; the text is parsed as a double.
		double retval = -1;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = Double.parseDouble((cc.get(INDEX_ZERO)
						.getColumnData()));
			}
		}

		return retval;
	}

	public static BigDecimal getBigDecimal(List<RowData> rowCollection) {
		BigDecimal retval = new BigDecimal(-1);

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				// The text goes through Long.parseLong, so only whole numbers parse, and text such
				// as 1.5 throws NumberFormatException.
				retval = BigDecimal.valueOf(Long.parseLong(cc
						.get(INDEX_ZERO).getColumnData()));
			}
		}

		return retval;
	}

	public static Time getTime(List<RowData> rowCollection) {
		Time retval = null;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				// Time.valueOf needs hh:mm:ss text, and java.sql.Date.valueOf in getDate needs
				// year-month-day text, which are the forms getResultSet stores for time and date
				// columns.
				retval = Time.valueOf(cc.get(INDEX_ZERO).getColumnData());
			}
		}

		return retval;
	}

	public static Date getDate(List<RowData> rowCollection) {
		Date retval = null;

		if (!rowCollection.isEmpty()) {
			RowData rc = rowCollection.get(INDEX_ZERO);

			if (rc != null) {
				List<ColumnData> cc = rc.getRow();
				retval = java.sql.Date.valueOf(cc.get(INDEX_ZERO)
						.getColumnData());
			}
		}

		return retval;
	}

	private static void getRowsDeletedMsg(int rows, String table) {
		switch (rows) {
			// -1 is what getInt returns for an empty collection, so it is reported the same way as
			// zero rows; any other count, e.g. 3, logs "3 rows have been deleted in" followed by
			// the table.
			case -1:
			case INDEX_ZERO: {
				StringOut.println(LogEvent.CACHE_DB.toString(),
						"Row(s) did not exist in " + table);
			}
				break;
			default: {
				StringOut.println(LogEvent.CACHE_DB.toString(), rows
						+ " rows have been deleted in " + table);
			}
				break;
		}
	}

	public static int getRowsDeleted(List<RowData> rowCollection, String table) {
		int numberOfRows = getInt(rowCollection);

		getRowsDeletedMsg(numberOfRows, table);

		return numberOfRows;
	}

	/**
	 * Builds one ColumnData per row, named select and holding the text of column select read
	 * according to colType, with a null colType read as int. The result set is consumed and closed
	 * here, and after an SQLException the rows read so far are returned once it is logged.
	 */
	public static List<RowData> getResultSet(String select, String colType,
			ResultSet resultSet) {
		List<RowData> retval = new ArrayList<RowData>();

		try {
			while (resultSet.next()) {
				List<ColumnData> cd = new ArrayList<ColumnData>();

				if (colType == null) {
					cd.add(new ColumnData(select, Integer.toString(resultSet
							.getInt(select))));
				} else {
					switch (colType) {
						case "int": {
							cd.add(new ColumnData(select, Integer
									.toString(resultSet.getInt(select))));
						}
							break;
						case "dateTime": {
							// Written through Timestamp.valueOf, so the stored wall time is read
							// back in the local zone, with three digits of milliseconds.
							java.sql.Timestamp ts = resultSet.getTimestamp(select);
							// A SQL NULL becomes the text "null" through the string concatenation;
							// otherwise a new default-zone formatter per row writes the timestamp
							// as yyyy-MM-dd HH:mm:ss.SSS.
							cd.add(new ColumnData(select, ts == null ? ""
									+ ts : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(ts)));
						}
							break;
						case "long": {
							cd.add(new ColumnData(select, Long
									.toString(resultSet.getLong(select))));
						}
							break;
						case "real": {
							cd.add(new ColumnData(select, Float
									.toString(resultSet.getFloat(select))));
						}
							break;
						case "time": {
							cd.add(new ColumnData(select, resultSet
									.getTime(select).toString()));

						}
							break;
						case "date": {
							cd.add(new ColumnData(select, resultSet
									.getDate(select).toString()));
						}
							break;
						case "bit": {
							// bit columns are not read; the row gets a ColumnData whose data is
							// null, and tiny below does the same.
							cd.add(new ColumnData(select, null));
						}
							break;
						case "num":
						case "dec": {
							cd.add(new ColumnData(select, resultSet
									.getBigDecimal(select).toString()));
						}
							break;
						case "tiny": {
							cd.add(new ColumnData(select, null));
						}
							break;
						case "short": {
							cd.add(new ColumnData(select, Short
									.toString(resultSet.getShort(select))));
						}
							break;
						case "boolean": {
							cd.add(new ColumnData(select, Boolean
									.toString(resultSet.getBoolean(select))));
						}
							break;
						case "str": {
							cd.add(new ColumnData(select, resultSet
									.getString(select)));
						}
							break;
						// An unrecognised colType adds no column, so that row becomes an empty
						// RowData.
						default:
							break;
					}
				}

				retval.add(new RowData(cd));
			}

			if (resultSet.isClosed() == false) {
				resultSet.close();
			}
		} catch (SQLException se) {
			printSQLException(se, "CacheUtil.getResultSet");
		}

		return retval;
	}

	/**
	 * True only when every column of every row holds exactly the text 1; an empty list passes, a
	 * null list fails, and a column with null data throws NullPointerException on the equals call.
	 */
	public static boolean getModifyResult(List<RowData> resultSet) {
		if (resultSet == null) {
			return false;
		}

		for (RowData row : resultSet) {
			for (ColumnData cd : row.getRow()) {
				if (!cd.getColumnData().equals("1")) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean isInsertCompleted(int resultSet, String tableName) {
		boolean retval = true;

		// An update count of 0 or any negative value is logged as an insert error and reported as
		// failure.
		if(resultSet < 1) {
			StringOut.println(LogEvent.CACHE_DB.toString(), "ERROR inserting into table " + tableName);
			retval = false;
		}

		return retval;
	}

	/**
	 * Copies each header column's name and data and attaches the type that CacheQueryUtil reports
	 * for that column in table, which is null for an unknown table.
	 */
	public static List<ColumnData> getTableData(List<ColumnData> header,
			String table) {
		List<ColumnData> retval = new ArrayList<ColumnData>();

		for (ColumnData headValue : header) {
			retval.add(new ColumnData(headValue.getColumnName(), headValue
					.getColumnData(), CacheQueryUtil.getColumnType(table,
					headValue.getColumnName())));
		}

		return retval;
	}

	/**
	 * Binds the parameters in list order to placeholders index, index+1 and so on; for example,
	 * three parameters starting at index 2 fill placeholders 2, 3 and 4, and the same statement
	 * object is returned. A type with no case leaves its placeholder unbound but still advances
	 * index, and the first SQLException stops the binding and is logged.
	 */
	public static PreparedStatement getPreparedStatement(PreparedStatement ps,
			String tableName, List<ColumnData> parameters, int index) {
		PreparedStatement retval = ps;

		try {
			List<ColumnData> parameterList = getTableData(parameters,
					tableName);
			for (ColumnData sp : parameterList) {

				switch (sp.getColumnType()) {
				case "int": {
					retval.setInt(index, Integer.parseInt(sp.getColumnData()));
				}
					break;
				case "dateTime": {
					retval.setTimestamp(index,
							java.sql.Timestamp.valueOf(sp.getColumnData()));
				}
					break;
				case "long": {
					retval.setLong(index, Long.parseLong(sp.getColumnData()));
				}
					break;
				case "real": {
					retval.setFloat(index, Float.parseFloat(sp.getColumnData()));
				}
					break;
				case "time": {
					// ps and retval refer to the same statement, so this binds the same as the
					// other cases.
					ps.setTime(index,
							java.sql.Time.valueOf(sp.getColumnData()));
				}
					break;
				case "date": {
					retval.setDate(index,
							java.sql.Date.valueOf(sp.getColumnData()));
				}
					break;
				case "bit": {
					retval.setBoolean(index,
							Boolean.valueOf(sp.getColumnData()));
				}
					break;
				case "num":
				case "dec": {
					retval.setBigDecimal(index, new BigDecimal(sp
							.getColumnData()));
				}
					break;
				case "tiny": {
					byte byteValue = Byte.parseByte(sp.getColumnData());
					retval.setByte(index, byteValue);
				}
					break;
				case "bin": {
					// String.getBytes with no argument encodes the text in the platform default
					// charset.
					retval.setBytes(index, sp.getColumnData().getBytes());
				}
					break;
				case "short": {
					retval.setShort(index,
							Short.parseShort(sp.getColumnData()));
				}
					break;
				case "boolean": {
					retval.setBoolean(index,
							Boolean.valueOf(sp.getColumnData()));
				}
					break;
				case "str": {
					retval.setString(index, sp.getColumnData());
				}
					break;
				default:
					break;
				}

				index++;
			}
		} catch (SQLException se) {
			printSQLException(se, "CacheUtil.getPreparedStatement");
		}

		return retval;
	}

	/**
	 * Reads the column aliased COUNT on each row and stores its text under the name select.
	 */
	public static List<RowData> getCountResultSet(ResultSet resultSet,
			String select) {
		List<RowData> retval = new ArrayList<RowData>();

		try {
			while (resultSet.next()) {
				List<ColumnData> cd = new ArrayList<ColumnData>();

				cd.add(new ColumnData(select, Integer.toString(resultSet
						.getInt("COUNT"))));

				retval.add(new RowData(cd));
			}

			if (resultSet.isClosed() == false) {
				resultSet.close();
			}
		} catch (SQLException se) {
			// This error code together with SQLState 22018 gets an extra log line before the same
			// exception logging as every other case.
			if (se.getErrorCode() == 20000 && "22018".equals(se.getSQLState())) {
				StringOut.println(LogEvent.CACHE_DB.toString(), "fix rows...");
				printSQLException(se, "CacheUtil.getCountResultSet");
			} else {
				printSQLException(se, "CacheUtil.getCountResultSet");
			}
		}

		return retval;
	}

	/**
	 * Counts the rows of information_schema.sessions on this connection and returns the last count
	 * read, 0 for a null connection, and -1 when the query fails. Closing the statement through
	 * try-with-resources also closes its result set.
	 */
	public static int isMultipleLogins(Connection conn) {
		int retval = 0;

		if (conn != null) {
			final String sql = "select count(*) COUNT from information_schema.sessions";

			try (PreparedStatement pstmnt = conn.prepareStatement(sql)) {
				ResultSet rs = pstmnt.executeQuery();
				while (rs.next()) {
					retval = rs.getInt("COUNT");
					StringOut.println(LogEvent.CACHE_DB.toString(),
							"Number of logins (" + conn.toString() + "): "
									+ retval);
				}
			} catch (SQLException se) {
				printSQLException(se, "CacheUtil.isMultipleLogins");
				retval = -1;
			} catch (ClassCastException cce) {
				retval = -1;
			}
		}

		return retval;
	}

	public static void printSQLException(SQLException e, String classMethod) {
		// Walks the getNextException chain so each chained exception is logged, not only the
		// first.
		StringOut.println(LogEvent.CACHE_DB.toString(), "SQL Error in "
				+ classMethod);

		while (e != null) {
			StringOut.println(LogEvent.CACHE_DB.toString(),
					"----- SQLException -----");
			StringOut.println(LogEvent.CACHE_DB.toString(), "  SQL State:  "
					+ e.getSQLState());
			StringOut.println(LogEvent.CACHE_DB.toString(), "  Error Code: "
					+ e.getErrorCode());
			StringOut.println(LogEvent.CACHE_DB.toString(), "  Message:    "
					+ e.getMessage());
			e = e.getNextException();
		}
	}

	public static void printSQLException(SQLException e) {
		// The same chain logging as above, without the line naming where the error happened.
		while (e != null) {
			StringOut.println(LogEvent.CACHE_DB.toString(),
					"----- SQLException -----");
			StringOut.println(LogEvent.CACHE_DB.toString(), "  SQL State:  "
					+ e.getSQLState());
			StringOut.println(LogEvent.CACHE_DB.toString(), "  Error Code: "
					+ e.getErrorCode());
			StringOut.println(LogEvent.CACHE_DB.toString(), "  Message:    "
					+ e.getMessage());
			e = e.getNextException();
		}
	}

	/**
	 * Codes -1 to -4 each produce one column named with the SQL_ERROR: prefix and the error kind,
	 * with the code as its data; any other code yields one row with no columns, which
	 * querySucceeded treats as success.
	 */
	public static List<RowData> setErredRow(int errorType) {
		List<RowData> retval = new ArrayList<RowData>();
		List<ColumnData> columnData = new ArrayList<ColumnData>();

		switch (errorType) {
			case -1: {
				columnData.add(new ColumnData("SQL_ERROR: GENERIC", String.valueOf(errorType)));
			}
				break;
			case -2: {
				columnData.add(new ColumnData("SQL_ERROR: DATABASE_CLOSED", String.valueOf(errorType)));
			}
				break;
			case -3: {
				columnData.add(new ColumnData("SQL_ERROR: CONNECTION_BROKEN", String.valueOf(errorType)));
			}
				break;
			case -4: {
				columnData.add(new ColumnData("SQL_ERROR: NULL_POINTER_ERROR", String.valueOf(errorType)));
			}
				break;
			default:
				break;
		}

		retval.add(new RowData(columnData));

		return retval;
	}

	public static boolean querySucceeded(List<RowData> rowCollection) {
		boolean retval = true;

		try {
			RowData row1 = rowCollection.get(INDEX_ZERO);
			ColumnData column1 = row1.getRow().get(INDEX_ZERO);

			// The prefix checked here is the one setErredRow writes, so only rows built by it, or
			// named the same way, count as failures.
			if (column1.getColumnName().startsWith("SQL_ERROR:")) {
				retval = false;
			}
		} catch (IndexOutOfBoundsException e) {
			// no rows or columns: not an error row
		}

		return retval;
	}

	/**
	 * Returns a new mutable ArrayList in array order, so later changes to the list leave the array
	 * as it was.
	 */
	public static List<String> stringArrayToList(String[] strings) {
		List<String> retval = new ArrayList<String>();

		for (String string : strings) {
			retval.add(string);
		}

		return retval;
	}

}
