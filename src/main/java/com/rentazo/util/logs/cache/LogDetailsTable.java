/*
 * Holds the schema and SQL text for a log details table whose rows are keyed by file name and
 * entry id, plus flags that classify each named query. Each SQL string is stored under a short
 * name in one immutable map, and the getQuery... name accessors return those names rather than
 * SQL. getQuery turns a name into SQL and, unless MetricLogOptions says all types are logged,
 * appends a TYPE IN filter for some names. For the grouped aggregate names, the clause from
 * addOrderBy has to go after that filter, because the filter extends the WHERE clause and GROUP BY
 * must follow it. The predicate methods test a name against small flag maps that group queries by
 * the columns their results carry.
 */
package com.rentazo.util.logs.cache;

import com.google.common.collect.ImmutableMap;
import com.rentazo.log.cache.MetricLogOptions;

/**
 * A class which defines the LOG_DETAILS table.
 */
public class LogDetailsTable {

    /**
     * Throwing here blocks instantiation even through reflection, so every member is used
     * statically.
     */
    private LogDetailsTable() {
        throw new AssertionError();
    }

    public static final String DB_NAME = "logDB";

    public static final String TABLE_NAME = "LOG_DETAILS";
    public static final String ENTRY_ID = "ENTRY_ID";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String TYPE = "TYPE";
    public static final String SUB_TYPE = "SUB_TYPE";
    public static final String TIMESTAMP_LONG = "TIMESTAMP_LONG";
    public static final String SENT_TO_SERVER = "SENT_TO_SERVER";
    public static final String MESSAGE = "MESSAGE";
    public static final String COUNT = "COUNT";
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    private static final String COMMA_SPC = ", ";
    
    /**
     * The primary key is (FILE_NAME, ENTRY_ID), so the same entry id may appear once under each
     * file name. Most of the padding between names and types is only whitespace. MESSAGE uses a
     * case-insensitive text type.
     */
    private static final String CREATE =
    		"create table "+TABLE_NAME+" ("
    		+ ENTRY_ID
    		+ "                   bigint not null,  "
    		+ FILE_NAME
    		+ "   \t\t\t\tVarchar(100) not null,  "
    		+ USER_ID
    		+ "                   Varchar(100),  "
    		+ TYPE
    		+ "                       Varchar(50) not null,  "
    		+ SUB_TYPE
    		+ "                   Varchar(50),  "
            + TIMESTAMP_LONG
    		+ "\t\t\t    bigint not null,  "
    		+ SENT_TO_SERVER
    		+ "             boolean not null,  "
    	    + MESSAGE   + " \t \t\t\t\tVARCHAR_IGNORECASE not null, "
	     	+ " PRIMARY KEY \t \t\t\t(" + FILE_NAME + ", " + ENTRY_ID + ")" + "  ) ";

    public static String getName() {
        return TABLE_NAME;
    }

    /**
     * Returns only the table statement. The indexes come from getCreatePK, which has to run after
     * it because it refers to this table.
     */
    public static String getCreate() {
        return CREATE;
    }
    
    /**
     * The primary key name is listed in INDEXES and INDEX_COLUMNS but has no entry in
     * INDEX_CREATES, because the key is created by the PRIMARY KEY clause inside CREATE.
     */
    private static final String PK_NAME = TABLE_NAME + "_PK";
    private static final String INDEX_1 = TABLE_NAME + "_IDX1";
    private static final String INDEX_2 = TABLE_NAME + "_IDX2";

	
	private static final String CREATE_IDX = "CREATE INDEX ";
	private static final String INDEX_1_STR = CREATE_IDX + INDEX_1 + " ON " + TABLE_NAME + " (" + FILE_NAME + COMMA_SPC + TYPE + COMMA_SPC + SENT_TO_SERVER + "); ";
	private static final String INDEX_2_STR = CREATE_IDX + INDEX_2 + " ON " + TABLE_NAME + " (" + TYPE + "); ";
	/**
	 * Two CREATE INDEX statements joined into one string, each ending in "; ". Whatever runs it
	 * must accept several statements in a single call.
	 */
	private static final String PK_CREATE = INDEX_1_STR + INDEX_2_STR;
	/**
	 * The order is primary key, then the two secondary indexes. getIndexColumns accepts every name
	 * in this array, but getIndexStr accepts only the last two.
	 */
	private static final String[] INDEXES = { PK_NAME, INDEX_1, INDEX_2 };
	private static final String[] PK_COL = {FILE_NAME, ENTRY_ID};
	private static final String[] INDEX_1_COL = {FILE_NAME, TYPE, SENT_TO_SERVER};
	private static final String[] INDEX_2_COL = {TYPE};

	public static String getCreatePK() {
	    return PK_CREATE;
	}
	
    /**
     * Must stay equal to the length of COLUMN_LIST and to the number of entries in COLUMN_INDEX
     * (eight).
     */
    private static final int COLUMN_COUNT = 8;

    public static int getColumnCount() {
        return COLUMN_COUNT;
    }

    private static final String[] COLUMN_LIST = {
        ENTRY_ID,
        FILE_NAME, 
        USER_ID,
        TYPE,
        SUB_TYPE,
        TIMESTAMP_LONG,
        SENT_TO_SERVER,
        MESSAGE
    };
    
	/**
	 * Returns the shared array itself, so any change a caller makes to an element is seen by every
	 * later caller.
	 */
	public static String[] getColumnList() {
		return COLUMN_LIST;
	}

    /**
     * Lists the same eight columns in the same order as COLUMN_LIST. The queries flagged in
     * HEADER_QUERY select exactly this list.
     */
    private static final String SELECT_COLUMNS = 
        ENTRY_ID + ", " +
        FILE_NAME + ", " +
        USER_ID + ", " +
        TYPE + ", " +
        SUB_TYPE + ", " +
        TIMESTAMP_LONG + ", " +
        SENT_TO_SERVER + ", " +
        MESSAGE;

    /**
     * The order here fixes the order of the values that follow the INSERT statement's VALUES
     * keyword.
     */
    private static final String INSERT_COLUMNS = 
        ENTRY_ID + ", " +
        FILE_NAME + ", " +
        USER_ID + ", " +
        TYPE + ", " +
        SUB_TYPE + ", " +
        TIMESTAMP_LONG + ", " +
        SENT_TO_SERVER + ", " +
        MESSAGE;

    public static String getSelectColumns() {
        return SELECT_COLUMNS;
    }
    
    public static String getInsertColumns() {
    	return INSERT_COLUMNS;
    }
     
    /**
     * Has no leading space, so every query that gets it appended must end in whitespace. Each
     * query in ADD_GROUP_ORDER_BY ends in a space, and so does the type filter.
     */
    private static final String GROUP_ORDER_BY = "GROUP BY FILE_NAME ORDER BY FILE_NAME";
    
    private static final ImmutableMap<String, String> INDEX_CREATES = ImmutableMap.<String, String>builder()
        .put(INDEX_1, INDEX_1_STR)
        .put(INDEX_2, INDEX_2_STR)
        .build();

    private static final ImmutableMap<String, String[]> INDEX_COLUMNS = ImmutableMap.<String, String[]>builder()
        .put(PK_NAME, PK_COL)
        .put(INDEX_1, INDEX_1_COL)
        .put(INDEX_2, INDEX_2_COL)
        .build();

    /**
     * One-based positions that follow the order of SELECT_COLUMNS and INSERT_COLUMNS. For example,
     * TIMESTAMP_LONG is the sixth name in both lists and maps to 6.
     */
    private static final ImmutableMap<String, Integer> COLUMN_INDEX = ImmutableMap.<String, Integer>builder()
        .put(ENTRY_ID, 1)
        .put(FILE_NAME, 2)
        .put(USER_ID, 3)
        .put(TYPE, 4)
        .put(SUB_TYPE, 5)
        .put(TIMESTAMP_LONG, 6)
        .put(SENT_TO_SERVER, 7)
        .put(MESSAGE, 8)
        .build();

    /**
     * Also covers the MIN and MAX aggregate aliases as long, but not COUNT, so
     * getColumnType(COUNT) returns null.
     */
    private static final ImmutableMap<String, String> COLUMN_TYPE = ImmutableMap.<String, String>builder()
        .put(ENTRY_ID, "long")
        .put(FILE_NAME, "str")
        .put(USER_ID, "str")
        .put(TYPE, "str")
        .put(SUB_TYPE, "str")
        .put(TIMESTAMP_LONG, "long")
        .put(SENT_TO_SERVER, "boolean")
        .put(MESSAGE, "str")
        .put(MIN, "long")
        .put(MAX, "long")
        .build();

	/**
	 * The Integer is unboxed on return, so a name missing from COLUMN_INDEX throws
	 * NullPointerException instead of returning a value.
	 */
	public static int getColumnIndex(String columnName) {
	    return COLUMN_INDEX.get(columnName);
	}
	
	public static String getColumnType(String columnName) {
		return COLUMN_TYPE.get(columnName);
	}
	
    private static final String RECORD_EXIST = "RECORD_EXIST";
    private static final String ROW_COUNT = "ROW_COUNT";
    private static final String ALL = "ALL";

    private static final String RANGE_BY_FILE_NAME = "RANGE_BY_FILE_NAME";
    private static final String SEND_BY_FILE_NAME = "SEND_BY_FILE_NAME";
    private static final String SEND_BY_TIMESTAMP = "SEND_BY_TIMESTAMP";
    private static final String SEND_BY_EXCEPTION = "SEND_BY_EXCEPTION";   
    private static final String RANGE_BY_FALSE_SENT = "RANGE_BY_FALSE_SENT";
    private static final String MAX_BY_FILE_NAME = "MAX_BY_FILE_NAME";
    private static final String MAX_FILE_NAMES = "MAX_FILE_NAMES";

    private static final String RANGE_BY_TIMESTAMPS = "RANGE_BY_TIMESTAMPS";
    private static final String MAX_BY_FILE_DATE_RANGE = "MAX_BY_FILE_DATE_RANGE";
    private static final String FILES_BY_ENTRY_ID_TO_DEL = "FILES_BY_ENTRY_ID_TO_DEL";
    
    private static final String INSERT = "INSERT";
    private static final String MODIFY_SENT = "MODIFY_SENT";
    private static final String MODIFY_SENT_RANGE = "MODIFY_SENT_RANGE";

    private static final String DELETE_ALL = "DELETE_ALL";
    private static final String DELETE_BY_FILE_NAME = "DELETE_BY_FILE_NAME";
    private static final String DELETE_BY_FILENAME_ENTRY_ID = "DELETE_BY_FILENAME_ENTRY_ID";
    private static final String DELETE_BY_ENTRY_ID = "DELETE_BY_ENTRY_ID";
    
    private static final String SELECT = "SELECT ";
    private static final String SELECT_CNT = "SELECT COUNT(*) COUNT ";
    private static final String DELETE_FROM = "DELETE FROM ";
    private static final String FROM = " FROM ";
    private static final String WHERE = " WHERE ";
    /**
     * Both placeholders are bound in this order: file name first, entry id second.
     */
    private static final String WHERE_FILE_ENTRY = " WHERE FILE_NAME = ? AND ENTRY_ID = ? ";

    /**
     * Query names map to SQL. Each column name also works as a key that reads that single column
     * for one (file name, entry id) row. The exceptions are ENTRY_ID, which lists every entry id
     * of a file, and FILE_NAME, which returns the file names of rows sharing the greatest
     * timestamp. ROWNUM caps FILES_BY_ENTRY_ID_TO_DEL at 100000 rows. INSERT ends after VALUES, so
     * the caller supplies the value list. DELETE_BY_ENTRY_ID removes rows below the bound across
     * all files. The aggregate range and max queries have no GROUP BY here; addOrderBy supplies
     * it.
     */
    private static final ImmutableMap<String, String> QUERY = ImmutableMap.<String, String>builder()
        .put(RECORD_EXIST, SELECT_CNT + FROM + TABLE_NAME + WHERE_FILE_ENTRY)
        .put(ROW_COUNT, SELECT_CNT + FROM + TABLE_NAME)
        .put(ALL, SELECT + SELECT_COLUMNS + FROM + TABLE_NAME)
        .put(RANGE_BY_FILE_NAME, SELECT + FILE_NAME + COMMA_SPC + "MIN(" + ENTRY_ID + ") " + MIN + COMMA_SPC
                         + "MAX(" + ENTRY_ID + ") " + MAX + COMMA_SPC + "COUNT(" + ENTRY_ID + ")" + " COUNT FROM " + TABLE_NAME 
                         + " WHERE " + FILE_NAME  + " = ? AND " + SENT_TO_SERVER + " = false ")
        .put(RANGE_BY_FALSE_SENT, SELECT + FILE_NAME + COMMA_SPC + "MIN(" + ENTRY_ID + ") " + MIN + COMMA_SPC
                         + "MAX(" + ENTRY_ID + ") " + MAX + COMMA_SPC + "COUNT(" + ENTRY_ID + ")" + " COUNT FROM " + TABLE_NAME 
                         + " WHERE " + SENT_TO_SERVER + " = false ")
        .put(RANGE_BY_TIMESTAMPS, SELECT + FILE_NAME + COMMA_SPC + "MIN(" + ENTRY_ID + ") " + MIN + COMMA_SPC
                         + "MAX(" + ENTRY_ID + ") " + MAX + COMMA_SPC + "COUNT(" + ENTRY_ID + ")" + " COUNT FROM " + TABLE_NAME 
                         + WHERE + TIMESTAMP_LONG  + " BETWEEN ? AND ? ")
        .put(MAX_BY_FILE_NAME, SELECT + FILE_NAME + COMMA_SPC + "MAX(" + ENTRY_ID + ") " + MAX + FROM + TABLE_NAME 
                         + WHERE + FILE_NAME  + " = ? ")
        .put(MAX_FILE_NAMES, SELECT + FILE_NAME + COMMA_SPC + "MAX(" + ENTRY_ID + ") " + MAX + FROM + TABLE_NAME + " ")
        .put(MAX_BY_FILE_DATE_RANGE, SELECT + FILE_NAME + COMMA_SPC + "MAX(" + ENTRY_ID + ") " + MAX + FROM + TABLE_NAME 
                         + WHERE + FILE_NAME  + " BETWEEN ? AND ? ")
        .put(SEND_BY_FILE_NAME, SELECT + SELECT_COLUMNS + FROM + TABLE_NAME 
                         + WHERE + FILE_NAME  + " = ? AND " + SENT_TO_SERVER + " = false")
        .put(SEND_BY_TIMESTAMP, SELECT + SELECT_COLUMNS + FROM + TABLE_NAME 
                         + WHERE + TIMESTAMP_LONG  + " < ? AND " + SENT_TO_SERVER + " = false")
        .put(SEND_BY_EXCEPTION, SELECT + SELECT_COLUMNS + FROM + TABLE_NAME 
                         + WHERE + FILE_NAME  + " = ? AND " + ENTRY_ID + " = ?")
        .put(MESSAGE, "SELECT UTF8TOSTRING(" + MESSAGE + ") " + MESSAGE + FROM + TABLE_NAME 
                          + WHERE_FILE_ENTRY)
        .put(SENT_TO_SERVER, SELECT + SENT_TO_SERVER + FROM + TABLE_NAME
                         + WHERE_FILE_ENTRY)
        .put(TIMESTAMP_LONG, SELECT + TIMESTAMP_LONG + FROM + TABLE_NAME
                         + WHERE_FILE_ENTRY)
        .put(USER_ID, SELECT + USER_ID + FROM + TABLE_NAME
                         + WHERE_FILE_ENTRY)
        .put(TYPE, SELECT + TYPE + FROM + TABLE_NAME
                         + WHERE_FILE_ENTRY)
        .put(SUB_TYPE, SELECT + SUB_TYPE + FROM + TABLE_NAME
                         + WHERE_FILE_ENTRY)
        .put(ENTRY_ID, SELECT + ENTRY_ID + FROM + TABLE_NAME 
                          + WHERE + FILE_NAME +  "= ?")
        .put(FILE_NAME, SELECT + FILE_NAME + FROM + TABLE_NAME 
                          + WHERE + TIMESTAMP_LONG +  " in(SELECT  MAX("+ TIMESTAMP_LONG+")  FROM "+TABLE_NAME+")")               
        .put(FILES_BY_ENTRY_ID_TO_DEL, SELECT +  FILE_NAME + COMMA_SPC + ENTRY_ID + FROM + TABLE_NAME 
                          + WHERE + FILE_NAME +  " = ? AND ROWNUM <= 100000")
        .put(INSERT, "INSERT INTO " + TABLE_NAME + " (" + INSERT_COLUMNS + ") VALUES ")
        .put(MODIFY_SENT, "UPDATE " + TABLE_NAME + " SET " + SENT_TO_SERVER + " = true " 
                          + WHERE + FILE_NAME +  " = ? AND " + ENTRY_ID + " = ? ")
        .put(MODIFY_SENT_RANGE, "UPDATE " + TABLE_NAME + " SET " + SENT_TO_SERVER + " = true " 
                          + WHERE + FILE_NAME +  " = ? AND " + ENTRY_ID + " BETWEEN ? AND ? AND " + SENT_TO_SERVER + "= false ")
        .put(DELETE_ALL, DELETE_FROM + TABLE_NAME)
        .put(DELETE_BY_FILE_NAME, DELETE_FROM + TABLE_NAME + WHERE + FILE_NAME +  " = ?")
        .put(DELETE_BY_FILENAME_ENTRY_ID, DELETE_FROM + TABLE_NAME + WHERE_FILE_ENTRY)
        .put(DELETE_BY_ENTRY_ID, DELETE_FROM + TABLE_NAME + WHERE + ENTRY_ID + " < ?")
        .build();

    /**
     * Flags the queries that return all eight columns in SELECT_COLUMNS order.
     */
    private static final ImmutableMap<String, Boolean> HEADER_QUERY = ImmutableMap.<String, Boolean>builder()
        .put(ALL, Boolean.TRUE)
        .put(SEND_BY_FILE_NAME, Boolean.TRUE)
        .put(SEND_BY_TIMESTAMP, Boolean.TRUE)
        .put(SEND_BY_EXCEPTION, Boolean.TRUE)
        .build();
    
    /**
     * Both queries return one value aliased COUNT from COUNT(*).
     */
    private static final ImmutableMap<String, Boolean> COUNT_QUERY = ImmutableMap.<String, Boolean>builder()
        .put(RECORD_EXIST, Boolean.TRUE)
        .put(ROW_COUNT, Boolean.TRUE)
        .build();
    
    /**
     * Queries whose rows hold FILE_NAME and MAX, the highest entry id per file.
     */
    private static final ImmutableMap<String, Boolean> MAX_FILE_NAME = ImmutableMap.<String, Boolean>builder()
        .put(MAX_BY_FILE_NAME, Boolean.TRUE)
        .put(MAX_FILE_NAMES, Boolean.TRUE)
        .put(MAX_BY_FILE_DATE_RANGE, Boolean.TRUE)
        .build();

    /**
     * Queries whose rows hold FILE_NAME, MIN, MAX and COUNT of entry ids.
     */
    private static final ImmutableMap<String, Boolean> MIN_MAX_COUNT_FILE_NAME = ImmutableMap.<String, Boolean>builder()
        .put(RANGE_BY_FILE_NAME, Boolean.TRUE)
        .put(RANGE_BY_FALSE_SENT, Boolean.TRUE)
        .put(RANGE_BY_TIMESTAMPS, Boolean.TRUE)
        .build();
    /**
     * The only member returns (FILE_NAME, ENTRY_ID) pairs, capped at 100000 rows.
     */
    private static final ImmutableMap<String, Boolean> FILES_BY_NAME = ImmutableMap.<String, Boolean>builder()
        .put(FILES_BY_ENTRY_ID_TO_DEL, Boolean.TRUE)
        .build();
     
	/**
	 * Each of these SELECTs mixes FILE_NAME with aggregates, so each needs GROUP BY FILE_NAME to
	 * run as a grouped query.
	 */
	private static final ImmutableMap<String, Boolean> ADD_GROUP_ORDER_BY = ImmutableMap.<String, Boolean>builder()
        .put(RANGE_BY_FILE_NAME, Boolean.TRUE)
        .put(RANGE_BY_TIMESTAMPS, Boolean.TRUE)
        .put(RANGE_BY_FALSE_SENT, Boolean.TRUE)
        .put(MAX_BY_FILE_NAME, Boolean.TRUE)
        .put(MAX_BY_FILE_DATE_RANGE, Boolean.TRUE)
        .put(MAX_FILE_NAMES, Boolean.TRUE)
        .build();
	
    /**
     * The names that take the type filter in getQuery. The list includes the MODIFY_SENT_RANGE
     * update but leaves out RANGE_BY_TIMESTAMPS and the max queries, which stay unfiltered.
     */
    private static final ImmutableMap<String, Boolean> SELECT_QUERY_TYPES = ImmutableMap.<String, Boolean>builder()
        .put(MODIFY_SENT_RANGE, Boolean.TRUE)
        .put(RANGE_BY_FILE_NAME, Boolean.TRUE)
        .put(RANGE_BY_FALSE_SENT, Boolean.TRUE)
        .put(SEND_BY_FILE_NAME, Boolean.TRUE)
        .put(SEND_BY_TIMESTAMP, Boolean.TRUE)
        .build();
    
    /**
     * Absent names give null from the map, and this maps null to false. The other predicates below
     * use the same pattern.
     */
    private static boolean isAddTypes(String query) {
    	Boolean isCount = SELECT_QUERY_TYPES.get(query);
    	return isCount != null ? isCount.booleanValue() : false;
    }
	
    private static boolean isAddGroupOrderBy(String query) {
    	Boolean isCount = ADD_GROUP_ORDER_BY.get(query);
    	return isCount != null ? isCount.booleanValue() : false;
    }
	
    /**
     * An unknown name returns null, because it is not in SELECT_QUERY_TYPES and gets no filter.
     */
    public static String getQuery(String query) {
        String retval = QUERY.get(query);
        // restrict to the configured log types unless all types are logged
        if (!MetricLogOptions.getIsAllTypes()) {
        	// Example: with a restricted type list, RANGE_BY_FILE_NAME becomes "... SENT_TO_SERVER
        	// = false  AND TYPE IN (...) ". The caller then appends addOrderBy to get "... GROUP
        	// BY FILE_NAME ORDER BY FILE_NAME".
        	if (isAddTypes(query)) {
        		retval += getTypeAdd();
        	}
        }
        return retval;
    }

    /**
     * Takes a query name, not SQL, and returns only the clause to append: GROUP_ORDER_BY for names
     * in ADD_GROUP_ORDER_BY, and an empty string for any other name.
     */
    public static String addOrderBy(String query) {
    	String retval = "";
		if (isAddGroupOrderBy(query)) {
			retval += GROUP_ORDER_BY;
		}
		return retval;
    }
    
    /**
     * The value from MetricLogOptions.getLogTypes is placed inside the parentheses as is, so it
     * must already be a valid SQL value list. The result starts and ends with a space so it can be
     * appended directly.
     */
    public static String getTypeAdd() {
    	return " AND " + TYPE  + " IN (" + MetricLogOptions.getLogTypes() + ") ";
    }
    
	/**
	 * Matches the eight columns of INSERT_COLUMNS.
	 */
	private static final int INSERT_COUNT = 8;

	public static int getInsertCount() {
		return INSERT_COUNT;
	}

    /**
     * Returns the shared INDEXES array itself, not a copy.
     */
    public static String[] getIndexList() {
        return INDEXES;
    }
    
	public static boolean isHeaderQuery(String query) {
    	Boolean isHeader = HEADER_QUERY.get(query);
    	// Looks the name up a second time, which gives the same result as isHeader, so a missing
    	// name yields false.
    	return HEADER_QUERY.get(query) != null ? isHeader.booleanValue() : false;
    }
	
	public static boolean isCountQuery(String query) {
    	Boolean isCount = COUNT_QUERY.get(query);
    	return isCount != null ? isCount.booleanValue() : false;
    }
	
	public static boolean isFileNameMax(String query) {
    	Boolean isFileMax = MAX_FILE_NAME.get(query);
    	return isFileMax != null ? isFileMax.booleanValue() : false;
    }
	
	public static boolean isFileNameMinMaxCount(String query) {
    	Boolean isFileMax = MIN_MAX_COUNT_FILE_NAME.get(query);
    	return isFileMax != null ? isFileMax.booleanValue() : false;
    }
	
	public static boolean isFileName(String query) {
    	Boolean isFileMax = FILES_BY_NAME.get(query);
    	return isFileMax != null ? isFileMax.booleanValue() : false;
    }
	
	/**
	 * Exposes the full name-to-SQL map without the type filter that getQuery(String) may add.
	 */
	public static ImmutableMap<String, String> getQuery() {
    	return QUERY;
    }
	
	public static String getDBName() {
    	return DB_NAME;
    }
	
	/**
	 * Returns null for PK_NAME and for any name other than the two secondary indexes.
	 */
	public static String getIndexStr(String indexName) {
    	return INDEX_CREATES.get(indexName);
    }
	
	/**
	 * Returns the shared array stored in INDEX_COLUMNS, or null for an unknown name.
	 */
	public static String[] getIndexColumns(String indexName) {
    	return INDEX_COLUMNS.get(indexName);
    }
	
	/**
	 * This and the accessors below return map keys for getQuery and the predicate methods, not SQL
	 * text.
	 */
	public static String getQueryRecordExist() {
    	return RECORD_EXIST;
    }
	
	public static String getQueryRowCount() {
    	return ROW_COUNT;
    }
	
	public static String getQueryAll() {
    	return ALL;
    }
	
	public static String getQueryRangeByFileName() {
    	return RANGE_BY_FILE_NAME;
    }
	
	public static String getQueryRangeByFalseSent() {
    	return RANGE_BY_FALSE_SENT;
    }
	
	public static String getQueryMaxByFileName() {
    	return MAX_BY_FILE_NAME;
    }
	
	public static String getQueryMaxFileNames() {
    	return MAX_FILE_NAMES;
    }
	
	public static String getQueryRangeByTimestamps() {
    	return RANGE_BY_TIMESTAMPS;
    }
	
	public static String getQueryMaxByFileDateRange() {
    	return MAX_BY_FILE_DATE_RANGE;
    }
	
	public static String getQueryFilesByEntryIdToDel() {
    	return FILES_BY_ENTRY_ID_TO_DEL;
    }
	
	public static String getQueryModifySent() {
    	return MODIFY_SENT;
    }
	
	public static String getQueryModifySentRange() {
    	return MODIFY_SENT_RANGE;
    }
	
	public static String getQueryDeleteAll() {
    	return DELETE_ALL;
    }
	
	public static String getQueryDeleteByFilenameEntryId() {
    	return DELETE_BY_FILENAME_ENTRY_ID;
    }
	
	public static String getQueryDeleteByEntryId() {
    	return DELETE_BY_ENTRY_ID;
    }
	
	public static String getQuerySendByFileName() {
    	return SEND_BY_FILE_NAME;
    }
	
	public static String getQuerySendByTimeStamp() {
    	return SEND_BY_TIMESTAMP;
    }
	
	/**
	 * Returns SEND_BY_EXCEPTION, which selects all columns of the one row matching a file name and
	 * entry id.
	 */
	public static String getQuerySentByException() {
    	return SEND_BY_EXCEPTION;
    }

}
