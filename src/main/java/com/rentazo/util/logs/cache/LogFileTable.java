/*
 * Holds the schema and SQL text for a LOG_FILE_NAME table in a database named logDB, which keeps
 * one row per log file: its name, a millisecond timestamp, whether automatic sending finished, and
 * the highest entry id. Queries live in one map keyed by short names. Callers first get a key from
 * one of the getQuery... accessors, then resolve it to SQL through getQuery(String). isCountQuery
 * and isFileName tell the caller how to read the result set for that key. Column positions and
 * type tags sit in parallel maps so parameters and results can be handled by column name.
 */
package com.rentazo.util.logs.cache;

import com.google.common.collect.ImmutableMap;

public class LogFileTable {
	public static final String DB_NAME = "logDB";

	public static final String TABLE_NAME = "LOG_FILE_NAME";
	
	public static final String FILE_NAME = "FILE_NAME";
	
	public static final String TIMESTAMP_LONG = "TIMESTAMP_LONG";
	
	public static final String AUTO_SENT_COMPLETE = "AUTO_SENT_COMPLETE";
	
	public static final String MAX_ENTRY_ID = "MAX_ENTRY_ID";
	
    /**
     * DDL for the table; FILE_NAME is the primary key, so the database rejects a second row with
     * the same file name.
     */
    private static final String CREATE = "create table LOG_FILE_NAME (" +
    		"FILE_NAME   \t\t\t\tVarchar(100) not null, " +
    		" TIMESTAMP_LONG\t\t\t    bigint not null, " +
    		" AUTO_SENT_COMPLETE         boolean not null, " +
    		" MAX_ENTRY_ID\t\t\t    bigint not null, " +
    		" PRIMARY KEY\t\t\t    (FILE_NAME) " +
    		" ) ";
    
    private static final String PK_NAME = "LOG_FILE_NAME_PK";
    
    private static final String INDEX_1 = "LOG_FILE_NAME_IDX1";
    
    private static final String INDEX_2 = "LOG_FILE_NAME_IDX2";
    
    private static final String CREATE_IDX = "CREATE INDEX ";
    
    private static final String COMMA_SPC = ", ";
    
    /**
     * Each index statement ends with "; ", so PK_CREATE below is two statements in one string, and
     * a caller has to split it or run it as a script.
     */
    private static final String INDEX_1_STR = 
			CREATE_IDX + INDEX_1 + " ON " + TABLE_NAME + " ("+ TIMESTAMP_LONG + "); ";
    
    private static final String INDEX_2_STR = 
			CREATE_IDX + INDEX_2 + " ON " + TABLE_NAME + " ("+ AUTO_SENT_COMPLETE + "); ";
    
    /**
     * Holds only the two CREATE INDEX statements; the primary key itself comes from CREATE.
     */
    private static final String PK_CREATE = INDEX_1_STR + INDEX_2_STR;
    
    /**
     * PK_NAME is listed here and in INDEX_COLUMNS but has no entry in INDEX_CREATES, so
     * getIndexStr(PK_NAME) returns null.
     */
    private static final String[] INDEXES = {PK_NAME, INDEX_1, INDEX_2};

    private static final String[] PK_COL = {FILE_NAME};
    
    private static final String[] INDEX_1_COL = {TIMESTAMP_LONG};
    
    private static final String[] INDEX_2_COL = {AUTO_SENT_COMPLETE};
    
    private static final int COLUMN_COUNT = 4;
    
    private static final int INSERT_COUNT = 4;
    
    private static final String[] COLUMN_LIST = {FILE_NAME,  TIMESTAMP_LONG, AUTO_SENT_COMPLETE, MAX_ENTRY_ID};
    
    /**
     * SELECT_COLUMNS and INSERT_COLUMNS both give "FILE_NAME, TIMESTAMP_LONG, AUTO_SENT_COMPLETE,
     * MAX_ENTRY_ID", the same order as COLUMN_LIST, COLUMN_INDEX and the insert values built by
     * the util class.
     */
    private static final String SELECT_COLUMNS = FILE_NAME +
		    COMMA_SPC + TIMESTAMP_LONG +
	    	COMMA_SPC + AUTO_SENT_COMPLETE +
	    	COMMA_SPC + MAX_ENTRY_ID;
    
    private static final String INSERT_COLUMNS = FILE_NAME +
    	COMMA_SPC + TIMESTAMP_LONG +
    	COMMA_SPC + AUTO_SENT_COMPLETE +
    	COMMA_SPC + MAX_ENTRY_ID;
    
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
     * One-based positions in that same column order, as JDBC numbers result columns and
     * parameters.
     */
    private static final ImmutableMap<String, Integer> COLUMN_INDEX = ImmutableMap.<String, Integer>builder()
    		.put(FILE_NAME, 1)
    		.put(TIMESTAMP_LONG, 2)
    		.put(AUTO_SENT_COMPLETE, 3)
    		.put(MAX_ENTRY_ID, 4)
            .build();
    
    /**
     * Type tags by column. QUERY reuses column names as keys for its single-column selects, so
     * looking up such a query key here gives the type of its one result column; for example,
     * MAX_ENTRY_ID gives "long".
     */
    private static final ImmutableMap<String, String> COLUMN_TYPE = ImmutableMap.<String, String>builder()
    		.put(FILE_NAME, "str")
    		.put(TIMESTAMP_LONG, "long")
    		.put(AUTO_SENT_COMPLETE, "boolean")
    		.put(MAX_ENTRY_ID, "long")
            .build();
    
    /***************************************************************SPECIFIC QUERY STRINGS******************************************************************************************/
    private static final String RECORD_EXIST = "RECORD_EXIST";
    /**
     * Query keys. The map below also uses the four column-name constants as keys, and every key
     * must stay distinct because ImmutableMap's builder throws on a duplicate key at build time.
     */
    private static final String ROW_COUNT = "ROW_COUNT";
    private static final String ALL = "ALL";
    private static final String FILE_NAME_BY_RANGE = "FILE_NAME_BY_RANGE";
    private static final String FILE_NAME_BY_TIME_TO_DEL = "FILE_NAME_BY_TIME";
    private static final String FILE_NAME_NOT_SENT = "FILE_NAME_NOT_SENT";
    private static final String INSERT = "INSERT";
    private static final String MODIFY_SENT = "MODIFY_SENT";
    private static final String MODIFY_MAX = "MODIFY_MAX";
    private static final String DELETE_ALL = "DELETE_ALL";
    private static final String DELETE_BY_FILE_NAME = "DELETE_BY_FILE_NAME";
    private static final String TRUNCATE = "TRUNCATE";
    
    private static final String SELECT = "SELECT ";
    /**
     * Yields "SELECT COUNT(*) COUNT ", which names the count column COUNT.
     */
    private static final String SELECT_CNT = SELECT + "COUNT(*) " + "COUNT ";
    private static final String DELETE_FROM = "DELETE FROM ";
    private static final String FROM = " FROM ";
    private static final String WHERE = " WHERE ";
    private static final String WHERE_FILE_NAME = WHERE + FILE_NAME + " = ?";
    private static final String MAX = "MAX";
    
    /**
     * The caller fills the ? placeholders by position. The FILE_NAME key picks the file whose
     * TIMESTAMP_LONG equals the table maximum, so it returns several rows on a tie and none on an
     * empty table. FILE_NAME_NOT_SENT leaves out the file name passed in. INSERT ends after
     * VALUES, so the caller appends the value list.
     */
    private static final ImmutableMap<String, String> QUERY = ImmutableMap.<String, String>builder()
        .put(RECORD_EXIST, SELECT_CNT + FROM + TABLE_NAME + WHERE_FILE_NAME)
        .put(ROW_COUNT, SELECT_CNT + FROM + TABLE_NAME )
        .put(ALL, SELECT + SELECT_COLUMNS + FROM + TABLE_NAME )
        .put(AUTO_SENT_COMPLETE, SELECT + AUTO_SENT_COMPLETE + FROM + TABLE_NAME + WHERE_FILE_NAME)
        .put(TIMESTAMP_LONG, SELECT + TIMESTAMP_LONG + FROM + TABLE_NAME + WHERE_FILE_NAME)
        .put(FILE_NAME, SELECT + FILE_NAME + FROM + TABLE_NAME + WHERE + TIMESTAMP_LONG + 
        		" in" + "(SELECT " + " " + MAX + "(" + TIMESTAMP_LONG + ") " + FROM + TABLE_NAME + ")" )
        .put(MAX_ENTRY_ID, SELECT + MAX_ENTRY_ID + FROM + TABLE_NAME + WHERE_FILE_NAME)
     	.put(FILE_NAME_BY_RANGE, SELECT + FILE_NAME + FROM + TABLE_NAME + WHERE + TIMESTAMP_LONG + " BETWEEN ? AND ?")
     	.put(FILE_NAME_BY_TIME_TO_DEL, SELECT + FILE_NAME + FROM + TABLE_NAME + WHERE + TIMESTAMP_LONG + " < ?")
     	.put(FILE_NAME_NOT_SENT, SELECT + FILE_NAME + FROM + TABLE_NAME + WHERE + AUTO_SENT_COMPLETE +  " = false AND " + FILE_NAME + " != ?")
        .put(INSERT, "INSERT INTO " + TABLE_NAME + " (" + INSERT_COLUMNS + ") VALUES ")
        .put(MODIFY_SENT, "UPDATE " + TABLE_NAME + " SET " + AUTO_SENT_COMPLETE + " = true " + WHERE_FILE_NAME)
        .put(MODIFY_MAX, "UPDATE " + TABLE_NAME + " SET " + MAX_ENTRY_ID + " = ? " + WHERE_FILE_NAME)
        .put(DELETE_ALL, DELETE_FROM + TABLE_NAME)
        .put(DELETE_BY_FILE_NAME, DELETE_FROM + TABLE_NAME + WHERE_FILE_NAME)
        .put(TRUNCATE, "TRUNCATE TABLE " + TABLE_NAME)
       .build();
    /**
     * Keys whose results are read as a row count rather than as columns.
     */
    private static final ImmutableMap<String, Boolean> COUNT_QUERY = ImmutableMap.<String, Boolean>builder()
            .put(RECORD_EXIST, true)
            .put(ROW_COUNT, true)
            .build();
    /**
     * Keys whose results are read by the util class as a list of FILE_NAME values.
     */
    private static final ImmutableMap<String, Boolean> FILES_BY_NAME = ImmutableMap.<String, Boolean>builder()
            .put(FILE_NAME_BY_RANGE, true)
            .put(FILE_NAME_BY_TIME_TO_DEL, true)
            .put(FILE_NAME_NOT_SENT, true)
            .build();
 
	/** 
	 * prevents instantiating of this class 
	 * 
	 */
	
	private LogFileTable(){
		// Construction through reflection fails as well, so the class is used only through its
		// static members.
		throw new AssertionError();
	}
	
	public static String getName(){
		return TABLE_NAME;
	}
	
    public static String getCreate() {
        return CREATE;
     }
    
    public static String getCreatePK() {
        return PK_CREATE;
     }
    
    public static int getColumnCount(){
    	return COLUMN_COUNT;
    }
    
    public static String[] getColumnList(){
    	return COLUMN_LIST;
    }

    public static String getSelectColumns() {
		return SELECT_COLUMNS;
	}

	public static String getInsertColumns() {
		return INSERT_COLUMNS;
	}
	
	/**
	 * An unknown column name gets null from the map, and unboxing that null to int throws
	 * NullPointerException.
	 */
	public static int getColumnIndex(String columnName){
		return COLUMN_INDEX.get(columnName);
	}
	
	public static String getColumnType(String columnName){
		return COLUMN_TYPE.get(columnName);
	}
	
	/**
	 * Returns null for a key not in QUERY.
	 */
	public static String getQuery(String query){
		return QUERY.get(query);
	}
	
	public static int getInsertCount(){
		return INSERT_COUNT;
	}

	public static String[] getIndexList(){
		return INDEXES;
	}

    /**
     * A key missing from COUNT_QUERY yields null, which is turned into false, so any unlisted
     * query is treated as a non-count query.
     */
    public static boolean isCountQuery(String query){
    	Boolean isCount = COUNT_QUERY.get(query);
    	return isCount != null ? isCount : false;
    }
    
    /**
     * The same null-to-false handling applies to FILES_BY_NAME.
     */
    public static boolean isFileName(String query){
    	Boolean isFileMax = FILES_BY_NAME.get(query);
    	return isFileMax != null ? isFileMax : false;
    }

	/**
	 * Exposes the whole key-to-SQL map; ImmutableMap rejects changes.
	 */
	public static ImmutableMap<String, String> getQuery() {
		return QUERY;
	}
	public static String getDBName(){
		return DB_NAME;
	}

	public static String getIndexStr(String indexName){
		return INDEX_CREATES.get(indexName);
	}

	public static String[] getIndexColumns(String indexName){
		return INDEX_COLUMNS.get(indexName);
	}

	public static String getQueryRecordExist(){
		return RECORD_EXIST;
	}

	public static String getQueryRowCount(){
		return ROW_COUNT;
	}

	public static String getQueryAll(){
		return ALL;
	}
	public static String getQueryFileNameByRange(){
		return FILE_NAME_BY_RANGE;
	}
	public static String getQueryFileNameByTime(){
		// The key's value is "FILE_NAME_BY_TIME"; its SQL selects files whose timestamp is below
		// the given cutoff.
		return FILE_NAME_BY_TIME_TO_DEL;
	}
	public static String getQueryNotSent(){
		return FILE_NAME_NOT_SENT;
	}
	
	public static String getDelQueryByFileName(){
		return DELETE_BY_FILE_NAME;
	}

	public static String getQueryModifySent(){
		return MODIFY_SENT;
	}

	public static String getQueryDeleteAll(){
		return DELETE_ALL;
	}
	
	public static String getTruncate(){
		return TRUNCATE;
	}

	/**
	 * Returns the MAX_ENTRY_ID column name, which is also the key of the query that selects that
	 * column for one file.
	 */
	public static String getQueryMaxByFileName(){
		return MAX_ENTRY_ID;
	}
	public static String getQueryModifyMax(){
		return MODIFY_MAX;
	}
}
