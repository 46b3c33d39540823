/*
 * Routes per-table requests from the cache table manager to one of three table helpers, keyed by
 * the table names SETTINGS, LOG_DETAILS and LOG_FILE_NAME. Create statements, primary keys, column
 * lists and counts, query maps, insert statements and index lists are read once from each helper
 * into immutable maps when the class initialises. Per-column and per-query requests instead go
 * through switch statements that ask the helper on every call. An unknown table name gives null
 * from every lookup except getColumnCount and getColumnIndex, which give 0, and
 * getOrderByStatement, which gives an empty string, so adding a table means adding its name to
 * every map and every switch here.
 */
package com.rentazo.cache.table.manager;

import com.google.common.collect.ImmutableMap;
import com.rentazo.settingsdata.cache.SettingsTableUtil;
import com.rentazo.util.logs.cache.LogDetailsTableUtil;
import com.rentazo.util.logs.cache.LogFileTableUtil;

import java.sql.ResultSet;
import java.util.List;

final class CacheQueryUtil {
	/**
	 * Throwing here keeps the class from being instantiated even through reflection, since all of
	 * its members are static.
	 */
	private CacheQueryUtil() {
		throw new AssertionError();
	}

	/**
	 * Each map is filled during class initialisation, so every helper getter used below runs once
	 * when this class is first touched, and an exception from any of them makes that
	 * initialisation fail.
	 */
	private static final ImmutableMap<String, String> CREATE_STRING = ImmutableMap
			.<String, String>builder()
			.put("SETTINGS", SettingsTableUtil.getCreate())
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getCreate())
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getCreate()).build();

	private static final ImmutableMap<String, String> PRIMARY_KEY_STRING = ImmutableMap
			.<String, String>builder()
			.put("SETTINGS",
					SettingsTableUtil.getCreatePK())
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getCreatePK())
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getCreatePK()).build();

	private static final ImmutableMap<String, String[]> COLUMN_LIST = ImmutableMap
			.<String, String[]>builder()
			.put("SETTINGS",
					SettingsTableUtil.getColumnList())
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getColumnList())
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getColumnList()).build();

	private static final ImmutableMap<String, Integer> COLUMN_COUNT = ImmutableMap
			.<String, Integer>builder()
			.put("SETTINGS",
					SettingsTableUtil.getColumnCount())
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getColumnCount())
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getColumnCount()).build();

	/**
	 * Holds each helper's whole query-name-to-SQL map as one value, while getSQLStatement asks the
	 * helper for a single query on every call.
	 */
	private static final ImmutableMap<String, ImmutableMap<String, String>> QUERY_LIST = ImmutableMap
			.<String, ImmutableMap<String, String>>builder()
			.put("SETTINGS", SettingsTableUtil.getQuery())
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getQuery())
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getQuery()).build();

	/**
	 * Caches each helper's statement stored under the query name INSERT, fetched once at class
	 * load rather than per call.
	 */
	private static final ImmutableMap<String, String> INSERT = ImmutableMap
			.<String, String>builder()
			.put("SETTINGS",
					SettingsTableUtil.getQuery("INSERT"))
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getQuery("INSERT"))
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getQuery("INSERT")).build();
			
	/**
	 * Index names per table; getIndexCreate and getIndexColumnList take these names to fetch each
	 * index's statement and columns.
	 */
	private static final ImmutableMap<String, String[]> INDEX_LIST = ImmutableMap
			.<String, String[]>builder()
			.put("SETTINGS",
					SettingsTableUtil.getIndexList())
			.put("LOG_DETAILS",
					LogDetailsTableUtil.getIndexList())
			.put("LOG_FILE_NAME",
					LogFileTableUtil.getIndexList()).build();
			

	protected static String getCreate(String tableName) {
		return CREATE_STRING.get(tableName);
	}

	protected static String getPKCreate(String tableName) {
		return PRIMARY_KEY_STRING.get(tableName);
	}

	protected static String[] getColumnList(String tableName) {
		return COLUMN_LIST.get(tableName);
	}

	protected static int getColumnCount(String tableName) {
		int retval = 0;
		try {
			// An absent table gives a null Integer, and unboxing it into retval throws
			// NullPointerException, which the catch below turns into 0.
			retval = COLUMN_COUNT.get(tableName);
		} catch(NullPointerException npe) {
			// unknown table
			retval = 0;
		}

		return retval;
	}

	protected static String getInsert(String tableName) {
		return INSERT.get(tableName);
	}

	/**
	 * Returns whatever the helper reports for the column; an unrecognised table leaves the default
	 * 0, so a 0 result does not tell an unknown table apart from a helper answer of 0.
	 */
	protected static int getColumnIndex(String tableName, String columnName) {
		int retval = 0;
		switch (tableName) {
			case "SETTINGS": {
				retval = SettingsTableUtil.getColumnIndex(columnName);
			}
				break;
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getColumnIndex(columnName);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getColumnIndex(columnName);
			}
				break;
			default:
				break;
		}
		return retval;
	}

	/**
	 * select is the query name handed to the helper, the same keys that appear in the map from
	 * getQueryList; a null tableName makes the string switch throw NullPointerException.
	 */
	protected static String getSQLStatement(String tableName, String select) {
		String retval = null;
		switch (tableName) {
			case "SETTINGS": {
				retval = SettingsTableUtil.getQuery(select);
			}
				break;
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getQuery(select);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getQuery(select);
			}
				break;
			default:
				break;
		}

		return retval;
	}

	/**
	 * Starts from an empty string, so an unknown table gives "" rather than null, and appending
	 * that result leaves a statement unchanged.
	 */
	protected static String getOrderByStatement(String tableName, String select) {
		String retval = "";

		switch (tableName) {
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getAddOrderBy(select);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getAddOrderBy(select);
			}
				break;
			case "SETTINGS": {
				retval = SettingsTableUtil.getAddOrderBy(select);
			}
				break;
			default:
				break;
		}

		return retval;
	}

	protected static ImmutableMap<String, String> getQueryList(String tableName) {
		return QUERY_LIST.get(tableName);
	}

	protected static String[] getIndexList(String table) {
		return INDEX_LIST.get(table);
	}

	/**
	 * Hands the open ResultSet to the matching helper to turn into rows; for an unknown table it
	 * returns null and does not read or close the result set.
	 */
	protected static List<RowData> getResult(String tableName, String select,
			ResultSet resultSet) {
		List<RowData> retval;

		switch (tableName) {
			case "SETTINGS": {
				retval = SettingsTableUtil.getResultSet(select, resultSet);
			}
				break;
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getResultSet(select, resultSet);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getResultSet(select, resultSet);
			}
				break;
			default: {
				retval = null;
			}
				break;
		}

		return retval;
	}

	/**
	 * The type names returned here reach CacheUtil.getPreparedStatement through getTableData and
	 * pick the JDBC setter for each parameter.
	 */
	protected static String getColumnType(String table, String columnName) {
		String retval = null;

		switch (table) {
			case "SETTINGS": {
				retval = SettingsTableUtil.getColumnType(columnName);
			}
				break;
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getColumnType(columnName);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getColumnType(columnName);
			}
				break;
			default:
				break;
		}

		return retval;
	}
	
	/**
	 * Asks the helper for the column names of the named index; an unknown table gives null.
	 */
	protected static String[] getIndexColumnList(String tableName, String indexName) {
		String[] retval = null;

		switch (tableName) {
			case "SETTINGS": {
				retval = SettingsTableUtil.getIndexColumns(indexName);
			}
				break;
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getIndexColumns(indexName);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getIndexColumns(indexName);
			}
				break;
			default:
				break;
		}

		return retval;
	} 
	
	/**
	 * Returns the helper's creation statement for indexName, which pairs with the names listed by
	 * getIndexList.
	 */
	protected static String getIndexCreate(String tableName, String indexName) {
		String retval = null;

		switch (tableName) {
			case "SETTINGS": {
				retval = SettingsTableUtil.getIndexStr(indexName);
			}
				break;
			case "LOG_DETAILS": {
				retval = LogDetailsTableUtil.getIndexStr(indexName);
			}
				break;
			case "LOG_FILE_NAME": {
				retval = LogFileTableUtil.getIndexStr(indexName);
			}
				break;
			default:
				break;
		}

		return retval;
	} 

}
