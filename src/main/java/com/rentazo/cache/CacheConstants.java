package com.rentazo.cache;

import com.google.common.collect.ImmutableMap;
import com.rentazo.settingsdata.cache.SettingsDB;
import com.rentazo.util.logs.cache.LogDB;

import java.io.File;

/**
 * Utility lookups keyed by SETTINGS_DB or LOG_DB. Every map is built once, when the class loads,
 * from SettingsDB and LogDB.
 */
public final class CacheConstants {

	/*
	 * Column type names and the SQL / Java types they correspond to.
     * type: str, String, abstractString
        Max/min length: is optional

    type: int, Integer
        Max/min value: is optional

    type: date, time, dateTime

    type: booleana, Boolean
        Value list:  that correspond 0 and 1 in a DBMS that hasn't boolean such as oracle

    type: clob
    type: blob

    The following are the Java types (J-type and J-Class) used for the other column types:
    
    Corresponds to "short":
    	short 	TINYINT, SMALLINT 	Integer

	Corresponds to "long":  	
		long 	BIGINT 	Long

    Corresponds to "tiny":  	
        byte 	TINYINT 	Integer

     Corresponds to "number": 	
		double 	DOUBLE, REAL  	Double

	Corresponds to "decimal":
    	BigDecimal 	DECIMAL  	java.math.BigDecimal
    	   
    Corresponds to "real":
		float 	DOUBLE, REAL 	Float 
    Corresponds to "bit":
		boolean 	BIT(1) (new in MySQL-5.0), TINYINT(1) (old), BOOLEAN (see next row) 	Boolean
	Corresponds to "numeric":
		boolean 	BOOLEAN (instead of TINYINT(1) since MySQL-4.1) 	Boolean
	Corresponds to "date":
		java.sql.Date 	DATE 	java.sql.Date
	Corresponds to "time":
		java.sql.Time 	TIME 	java.sql.Time
	Corresponds to "date/time":
		java.sql.Timestamp 	TIMESTAMP  	java.sql.Timestamp
	Corresponds to "longblob":
		byte[] 	BINARY, VARBINARY, LONGVARBINARY 	byte[]
	Corresponds to "longstring/char":
		String 	CHAR, VARCHAR, LONGVARCHAR  	String

	Corresponds to "blog":
		java.sql.Blob 	BINARY, VARBINARY, LONGVARBINARY 	java.sql.Blob

    Corresponds to "clog":
		java.sql.Clob 	CHAR, VARCHAR, LONGVARCHAR  	java.sql.Clob */

	public static final String COL_TYPE_STR = "str";
	public static final String COL_TYPE_INT = "int";
	public static final String COL_TYPE_BLOB = "blob";
	public static final String COL_TYPE_CLOB = "clob";
	public static final String COL_TYPE_TIMEDATE = "dateTime";
	
	public static final String COL_TYPE_LONG = "long";
	public static final String COL_TYPE_SHORT = "short";
	public static final String COL_TYPE_BIT = "bit";
	public static final String COL_TYPE_DECIMAL = "dec";
	
	public static final String COL_TYPE_NUM = "num";
	public static final String COL_TYPE_TINY = "tiny"; 
	public static final String COL_TYPE_BINARY = "bin";  
	public static final String COL_TYPE_FLOAT = "float"; 
	public static final String COL_TYPE_DATE = "date";
	public static final String COL_TYPE_TIME = "time"; 
	
	public static final String COL_TYPE_REAL = "real";
	public static final String COL_TYPE_BOOLEAN = "boolean";
	
	public static final String PART_OF_IN = "PART_OF_IN";
	public static final String COMMA_SPACE = ", ";
	
	public static final String SETTINGS_DB = "settingsDB";
	public static final String LOG_DB = "logDB";
	
	
	/**
	 * Guava's ImmutableMap rejects null values and duplicate keys at build(). A null from any of
	 * these getters makes class initialization fail, so no lookup works.
	 */
	private static final ImmutableMap<String,String> PROP_FILE_NAME = new ImmutableMap.Builder<String,String>()
			.put(SETTINGS_DB, SettingsDB.getPropertiesFile())
			.put(LOG_DB, LogDB.getPropertiesFile())
			.build();
	
	private static final ImmutableMap<String,String[]> TABLE_LIST = new ImmutableMap.Builder<String,String[]>()
			.put(SETTINGS_DB, SettingsDB.getTableList())
			.put(LOG_DB, LogDB.getTableList())
			.build();	
	
	private static final ImmutableMap<String,Boolean> ENCRYPTED = new ImmutableMap.Builder<String,Boolean>()
			.put(SETTINGS_DB, SettingsDB.isEncrypted())
			.put(LOG_DB, LogDB.isEncrypted())
			.build();		
	
	private static final ImmutableMap<String,String> PARAMETERS = new ImmutableMap.Builder<String,String>()
			.put(SETTINGS_DB, SettingsDB.getParameters())
			.put(LOG_DB, LogDB.getParameters())
			.build();			

	/**
	 * Only LOG_DB has in-memory parameters. For SETTINGS_DB, getInMemoryParameters returns null.
	 */
	private static final ImmutableMap<String,String> PARAMETERS_IN_MEMORY = new ImmutableMap.Builder<String,String>()
			.put(LOG_DB, LogDB.getInMemoryParameters())
			.build();			
	
	private static final ImmutableMap<String,File> DB_LOCATION = new ImmutableMap.Builder<String,File>()
			.put(SETTINGS_DB, SettingsDB.getDbLocal())
			.put(LOG_DB, LogDB.getDbLocal())
			.build();			
	

	/**
	 * Throws so that the class cannot be created, even through reflection.
	 */
	private CacheConstants() {
	    throw new IllegalStateException("Utility class");
	}	
	
	/**
	 * Returns null for any name that is not a key. The same holds for the other String and array
	 * lookups below.
	 */
	public static String getPropFileName(String dbName) {		
		return PROP_FILE_NAME.get(dbName);
	}
	

	/**
	 * Returns the array held in the map, not a copy. A caller that changes its elements changes
	 * them for every later caller.
	 */
	public static String[] getDbTableList(String dbName) {		
		return TABLE_LIST.get(dbName);
	}
	

	/**
	 * An unknown name counts as not encrypted. It never yields null.
	 */
	public static boolean isEncypted(String dbName) {
		final Boolean isEncrypted = ENCRYPTED.get(dbName);
		return isEncrypted != null ? isEncrypted.booleanValue() : false;
	}	

	
	public static String getParameters(String dbName) {		
		return PARAMETERS.get(dbName);
	}

	
	public static String getInMemoryParameters(String dbName) {		
		return PARAMETERS_IN_MEMORY.get(dbName);
	}
	
	
	/**
	 * Null for an unknown name. CacheH2.getConnectPath then falls back to the home cache
	 * directory.
	 */
	public static File getDbLocation(String dbName) {
		final File fileLocation = DB_LOCATION.get(dbName);
		return fileLocation != null ? fileLocation :  null;
	}

	
}
