/*
 * Holds the fixed description of the SETTINGS table as static constants: its create statement, the
 * ordered column list with positions and type tags, the primary-key columns, and a map of named
 * SQL statements. Callers fetch a statement by key through getQuery and bind each ? in the order
 * its WHERE text lists the columns. They may also ask isHeaderQuery or isCountQuery which result
 * shape a key produces. All maps are Guava ImmutableMaps built once at class initialisation, and
 * the private constructor throws, so the class only serves lookups and keeps no per-call state.
 */
package com.rentazo.settingsdata.cache;

import com.google.common.collect.ImmutableMap;

/*
 * This class wraps the table cache table in a static read only class
 *
 */
public final class SettingsTable {

	/**
	 * Every statement below splices this value into its FROM, DELETE FROM, UPDATE, INSERT INTO or
	 * create table text at class load, so changing it retargets all of them together.
	 */
	public static final String TABLE_NAME = "SETTINGS";
	/**
	 * The column-name constants from here through SETTINGS_COLLECTION go unquoted into the SQL
	 * text, name the columns in CREATE and serve as keys of COLUMN_INDEX and COLUMN_TYPE, so
	 * changing one renames that column everywhere in this class.
	 */
	public static final String AUTH_SERVER = "AUTH_SERVER";
	public static final String DOMAIN_NAME = "DOMAIN_NAME";
	public static final String USER_NAME = "USER_NAME";
	public static final String SETTING_TYPE = "SETTING_TYPE";
	public static final String SETTING_NAME = "SETTING_NAME";
	/**
	 * This column, not SETTING_NAME, is in the primary key and in WHERE_PK, so key lookups and the
	 * BY_SNAME queries match on it, while SETTING_NAME is only selected, grouped or updated.
	 */
	public static final String SETTING_NAME_UPPER = "SETTING_NAME_UPPER";
	/**
	 * VERSION is the last primary-key column, so each version of one setting is its own row. The
	 * VERSION query returns NVL(MAX(VERSION), -1): a setting with rows at versions 0, 1 and 2
	 * yields 2, and one with no rows yields -1.
	 */
	public static final String VERSION = "VERSION";
	public static final String DESC = "DESC_";
	public static final String SIZE = "SIZE_";
	public static final String OWNER_ID = "OWNER_ID";
	public static final String CREATE_LONG = "CREATE_LONG";
	public static final String MODIFY_LONG = "MODIFY_LONG";
	/**
	 * Queries compare this column with the literals 'ACTIVE' or 'DELETED', and every key ending in
	 * _STATUS binds a status value against it.
	 */
	public static final String STATUS = "STATUS";
	/**
	 * This is the only binary column. SELECT_COLUMNS, and so every header query, leaves it out; it
	 * is read alone through the SETTINGS_COLLECTION key and written through MODIFY_SETTING.
	 */
	public static final String SETTINGS_COLLECTION = "SETTINGS_COLLECTION";

	/**
	 * The tabs and runs of spaces inside are only whitespace to the SQL parser. The primary key is
	 * declared inline at the end, over the same six columns, in the same order, as PK_COL.
	 */
	private static final String CREATE = "create table " + SettingsTable.TABLE_NAME + " ("
			+ AUTH_SERVER + "  \t\t\t\tVarchar(100) not null,  "
			+ DOMAIN_NAME + "  \t\t\t\tVarchar(100) not null,  "
			+ USER_NAME + "    \t\t\t\tVarchar(100) not null,  "
			+ SETTING_TYPE + " \t\t\t\tint not null,  "
			+ SETTING_NAME + " \t\t\t\tVarchar(100) not null,  "
			+ SETTING_NAME_UPPER + "         Varchar(100) not null,  "
			+ DESC + "       \t\t\t\tVarchar(200),  "
			+ SIZE + "        \t\t\t\tbigint,  "
			+ OWNER_ID + "    \t\t\t\tVarchar(100),  "
			+ CREATE_LONG + "                bigint not null, "
			+ MODIFY_LONG + "               bigint,  "
			+ VERSION + "                 bigint not null,  "
			+ STATUS + "                   Varchar(10),  "
			+ SETTINGS_COLLECTION + "     \tbinary,  "
			+ " PRIMARY KEY \t \t\t\t(" 
				+ AUTH_SERVER + ", " 
				+ DOMAIN_NAME + ", " 
				+ USER_NAME + ", " 
				+ SETTING_TYPE + ", " 
				+ SETTING_NAME_UPPER + ", " 
				+ VERSION + ")"
				+ "  ) ";

	/**
	 * PK_COL is registered under this name in INDEX_COLUMNS, and the name is listed in INDEXES.
	 */
	private static final String PK_NAME = "SETTINGS_PK";
	/**
	 * This must list the same columns in the same order as the PRIMARY KEY clause in CREATE.
	 * getIndexColumns returns this array itself, so a caller that writes into it changes what
	 * every later caller sees.
	 */
	private static final String [] PK_COL = new String [] {
			AUTH_SERVER,
			DOMAIN_NAME,
			USER_NAME,
			SETTING_TYPE,
			SETTING_NAME_UPPER,
			VERSION
	};
	private static final String PK_CREATE = "";
	private static final String [] INDEXES = new String [] {
		PK_NAME
	};
	
	/**
	 * This equals the length of COLUMN_LIST and the largest value in COLUMN_INDEX. Adding a column
	 * means updating all three, plus COLUMN_TYPE and CREATE.
	 */
	private static final int COLUMN_COUNT = 14;
	/**
	 * This class only returns this value. The HAVING COUNT(*) >= 3 in OVER_TWENTY_FIVE is a
	 * separate literal, so changing one leaves the other as it is.
	 */
	private static final int ROWS_KEEPING = 3;
	
	/**
	 * The builder adds no entries, so getIndexStr returns null for every index name, PK_NAME
	 * included.
	 */
	private static final ImmutableMap<String, String> INDEX_CREATES 
		= ImmutableMap.<String, String>builder().build();

	private static final ImmutableMap<String, String []> INDEX_COLUMNS 
		= ImmutableMap.<String, String []>builder()
		.put(PK_NAME, PK_COL)
		.build();

	/**
	 * Positions start at 1 and follow COLUMN_LIST order: DESC maps to 7 and SETTINGS_COLLECTION to
	 * 14.
	 */
	private static final ImmutableMap<String,Integer> COLUMN_INDEX
		= ImmutableMap.<String,Integer>builder()
		.put(AUTH_SERVER,1)
		.put(DOMAIN_NAME,2)
		.put(USER_NAME,3)
		.put(SETTING_TYPE,4)
		.put(SETTING_NAME,5)
		.put(SETTING_NAME_UPPER,6)
		.put(DESC,7)
		.put(SIZE,8)
		.put(OWNER_ID,9)
		.put(CREATE_LONG,10)
		.put(MODIFY_LONG,11)
		.put(VERSION,12)
		.put(STATUS,13)
		.put(SETTINGS_COLLECTION,14)
		.build();

	/**
	 * Each column name maps to a tag: str, int, long or bin. One extra key, VERSION_ACTIVE, is the
	 * alias the VERSION_ACTIVE query gives its result (VERSION plus _ACTIVE), so reading that
	 * result column by name still finds the long tag.
	 */
	private static final ImmutableMap<String,String> COLUMN_TYPE
		= ImmutableMap.<String,String>builder()
		.put(AUTH_SERVER,"str")
		.put(DOMAIN_NAME,"str")
		.put(USER_NAME,"str")
		.put(SETTING_TYPE,"int")
		.put(SETTING_NAME,"str")
		.put(SETTING_NAME_UPPER,"str")
		.put(DESC,"str")
		.put(SIZE,"long")
		.put(OWNER_ID,"str")
		.put(CREATE_LONG,"long")
		.put(MODIFY_LONG,"long")
		.put(VERSION,"long")
		.put("VERSION_ACTIVE","long")
		.put(STATUS,"str")
		.put(SETTINGS_COLLECTION,"bin")
		.build();
	
	/**
	 * This is the table's column order, matching CREATE and COLUMN_INDEX. getColumnList hands out
	 * this array itself rather than a copy.
	 */
	private static final String [] COLUMN_LIST = new String [] {
		AUTH_SERVER,
		DOMAIN_NAME,
		USER_NAME,
		SETTING_TYPE,
		SETTING_NAME,
		SETTING_NAME_UPPER,
		DESC,
		SIZE,
		OWNER_ID,
		CREATE_LONG,
		MODIFY_LONG,
		VERSION,
		STATUS,
		SETTINGS_COLLECTION
	};

	/**
	 * The order is the same as COLUMN_LIST but stops at STATUS, so the 13 selected columns take
	 * result positions 1 to 13, matching COLUMN_INDEX, and SETTINGS_COLLECTION is never fetched
	 * with them.
	 */
	private static final String SELECT_COLUMNS = AUTH_SERVER + ", "
		+ DOMAIN_NAME +", "
		+ USER_NAME +", "
		+ SETTING_TYPE +", "
		+ SETTING_NAME+", "
		+ SETTING_NAME_UPPER+", "
		+ DESC + ", "
		+ SIZE+", "
		+ OWNER_ID + ", "
		+ CREATE_LONG + ", "
		+ MODIFY_LONG + ", "
		+ VERSION + ", "
		+ STATUS ;

	/**
	 * The COUNT alias names the result column of every count built from this prefix, as it also
	 * does in the grouped count queries that spell the alias out themselves.
	 */
	private static final String SELECT_COUNT = "SELECT COUNT(*) COUNT FROM ";
	private static final String SELECT = "SELECT ";
	private static final String FROM = " FROM ";
	private static final String WHERE_AUTH_DOMAIN = " WHERE " + AUTH_SERVER + " = ? AND " + DOMAIN_NAME + " = ? ";
	private static final String WHERE_AUTH_DOMAIN_USER = " WHERE " + AUTH_SERVER + " = ? AND " + DOMAIN_NAME + " = ? AND "+ USER_NAME +" = ?";
	/**
	 * This binds auth server, domain, user and then the setting type, which is an int column.
	 * Queries append further conditions after it, so their parameters follow these four.
	 */
	private static final String WHERE_AUTH_DOMAIN_USER_TYPES = " WHERE " + AUTH_SERVER + " = ? AND " + DOMAIN_NAME + " = ? AND "+ USER_NAME +" = ? AND " + SETTING_TYPE+ " = ?";
	/**
	 * This binds the six primary-key values in key order: auth server, domain, user, setting type,
	 * upper-case setting name, version. Statements that put other parameters first, such as the
	 * SET values of an UPDATE, bind those before these six.
	 */
	private static final String WHERE_PK = " WHERE "
			+ AUTH_SERVER + " = ? AND " 
			+ DOMAIN_NAME + " = ? AND " 
			+ USER_NAME + " = ? AND " 
			+ SETTING_TYPE + " = ? AND " 
			+ SETTING_NAME_UPPER + " = ? AND "
			+ VERSION + " = ?";
	/**
	 * This clause comes after a WHERE clause, so the status is the last parameter of a statement
	 * ending with it: HEADER_STATUS binds the six key values and then the status as the seventh.
	 */
	private static final String AND_STATUS = " AND " + STATUS + " = ?";
	private static final String DELETE_FROM = "DELETE FROM ";
	private static final String ORDER_BY = "";
	
	/**
	 * Keys are matched as exact strings through getQuery. CHANGED_ACTIVE binds auth server,
	 * domain, user, then the lower and upper MODIFY_LONG bounds, which BETWEEN treats as
	 * inclusive. CHANGED_REMOVED binds those five twice, ten in all: once for its DELETED rows and
	 * again for the NOT IN subquery, which drops any upper-case name with an ACTIVE row in the
	 * range. REMOVED does the same without the range, six in all. The AUTH_SERVER and DOMAIN_NAME
	 * keys leave their own column out of the filter and take five values.
	 */
	private static final ImmutableMap<String,String> QUERY
		= ImmutableMap.<String,String>builder()
		.put("RECORD_EXIST", 
			SELECT_COUNT
			+ SettingsTable.TABLE_NAME
			+ WHERE_PK)
		.put("RECORD_EXIST_STATUS", 
				SELECT_COUNT
				+ SettingsTable.TABLE_NAME
				+ WHERE_PK
				+ AND_STATUS)
		.put("HEADER_COUNT", 
				SELECT_COUNT + SettingsTable.TABLE_NAME
				+ WHERE_AUTH_DOMAIN + " AND " + USER_NAME + " = ?"
				)
		.put("ACTIVE_HEADER_COUNT", 
				SELECT_COUNT + SettingsTable.TABLE_NAME
				+ WHERE_AUTH_DOMAIN + " AND " + USER_NAME + " = ?"
				+ " AND STATUS = 'ACTIVE'"
			)
		.put("ROW_COUNT", SELECT_COUNT+SettingsTable.TABLE_NAME)
		.put("HDR_TYPE_COUNT", 
				SELECT + "COUNT(*) COUNT, " + STATUS
				+ FROM + SettingsTable.TABLE_NAME
				+ WHERE_AUTH_DOMAIN_USER_TYPES+ AND_STATUS
				+ " GROUP BY STATUS"
				)
		.put("HDR_TYPE_STATUS_COUNT", 
				SELECT_COUNT
				+ SettingsTable.TABLE_NAME
				+ WHERE_AUTH_DOMAIN_USER_TYPES+ AND_STATUS
		)
		.put("ALL_USER_COUNTS",
				SELECT + "count(*) COUNT, "
				+ AUTH_SERVER + ", "
				+ DOMAIN_NAME + ", "
				+ USER_NAME +", "
				+ STATUS 
				+ FROM + SettingsTable.TABLE_NAME
				+ " GROUP BY "
				+ AUTH_SERVER + ", "
				+ DOMAIN_NAME + ", "
				+ USER_NAME +", "
				+ STATUS 
				+ " "
				)
		.put("ALL_USER_STATUS_COUNTS",
						SELECT + "count(*) COUNT, "
						+ AUTH_SERVER + ", "
						+ DOMAIN_NAME + ", "
						+ USER_NAME 
						+ FROM + SettingsTable.TABLE_NAME
						+ " WHERE " + STATUS + " = ? GROUP BY "
						+ AUTH_SERVER + ", "
						+ DOMAIN_NAME + ", "
						+ USER_NAME 
						+ " "
				)
		.put("COUNT_DOMAIN",
				SELECT_COUNT 
				+ SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN 
			)
		.put("COUNT_DOMAIN_STATUS",
				SELECT_COUNT 
				+ SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN + AND_STATUS
			)
		.put("COUNT_USER",SELECT + "count(*) COUNT, STATUS"
				+ FROM + SettingsTable.TABLE_NAME 
				+ " WHERE "
				+ USER_NAME + " = ?"
				+ " GROUP BY STATUS" 
				)
		.put("COUNT_USER_STATUS",
				SELECT_COUNT 
				+ SettingsTable.TABLE_NAME 
				+ " WHERE " + USER_NAME + " = ?"
				+ AND_STATUS)
		.put("OVER_TWENTY_FIVE", 
				SELECT + "COUNT(*) COUNT, "
				+ "AUTH_SERVER, "+ DOMAIN_NAME +", "+ USER_NAME +", "
				+ SETTING_TYPE + ", "
				+ SETTING_NAME 
				+ FROM +SettingsTable.TABLE_NAME
				+ " WHERE " + STATUS + " = 'DELETED'"
				+ " AND AUTH_SERVER = ? AND " + DOMAIN_NAME +" = ? AND " + USER_NAME +" = ?"
				+ " GROUP BY AUTH_SERVER, "+ DOMAIN_NAME +", "+ USER_NAME +", "
				+ SETTING_TYPE + ", "
				+ SETTING_NAME
				+ " HAVING COUNT(*) >= 3"
				)
		.put("AUTH_SERVER","SELECT " + AUTH_SERVER 
				+ FROM + SettingsTable.TABLE_NAME 
				+ " WHERE "
				+ DOMAIN_NAME + " = ? AND "
				+ USER_NAME + " = ? AND "
				+ SETTING_TYPE + " = ? AND "
				+ SETTING_NAME_UPPER + " = ? AND "
				+ VERSION + " = ?"
				)
		.put("DOMAIN_NAME","SELECT " + DOMAIN_NAME 
				+ FROM + SettingsTable.TABLE_NAME 
				+ " WHERE "
				+ AUTH_SERVER + " = ? AND "
				+ USER_NAME + " = ? AND "
				+ SETTING_TYPE + " = ? AND "
				+ SETTING_NAME_UPPER + " = ? AND "
				+ VERSION + " = ?"
				)
		.put("OWNER_ID","SELECT " + OWNER_ID 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
				)
		.put("USER_NAME","SELECT " + USER_NAME 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK
				)
		.put(DESC,
				SELECT + DESC 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
				)
		.put(SIZE,
				SELECT + SIZE 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
			)
		.put("CREATE_LONG",
				SELECT + CREATE_LONG 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
			)
		.put("MODIFY_LONG",
				SELECT + MODIFY_LONG 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
			)
		.put("VERSION",
				SELECT + 
				"NVL(MAX(" + VERSION + "), -1) " + VERSION  
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN_USER_TYPES + " AND " + SETTING_NAME_UPPER + " = ?"
				)
		.put("VERSION_ACTIVE",
				SELECT + 
				"NVL(MAX(" + VERSION + "), -1) " + VERSION + "_ACTIVE"
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN_USER_TYPES + " AND " + SETTING_NAME_UPPER + " = ? AND "+STATUS+" = 'ACTIVE'"
				)
		.put("STATUS",
				SELECT + STATUS  
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
				)
		.put("SETTINGS_COLLECTION",
				SELECT + SETTINGS_COLLECTION
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
			)
		.put("SETTING_TYPE",
				SELECT + SETTING_TYPE
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
			)
		.put("SETTING_NAME",
				SELECT + SETTING_NAME
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_PK 
			)
		.put("SETTING_NAME_UPPER",
				SELECT + SETTING_NAME_UPPER
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN_USER_TYPES + " AND " + VERSION + " = ?"
			)
		.put("ALL",
				SELECT + SELECT_COLUMNS + FROM + SettingsTable.TABLE_NAME
				)
		.put("HEADER", SELECT 
				+ SELECT_COLUMNS
				+ FROM + TABLE_NAME
				+ WHERE_PK
				)
		.put("HEADER_STATUS", SELECT 
				+ SELECT_COLUMNS
				+ FROM + TABLE_NAME
				+ WHERE_PK + AND_STATUS
			)
		.put("BY_DOMAIN",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN 
			)
		.put("BY_DOMAIN_STATUS",
			SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN + AND_STATUS
		)
		.put("BY_USER",
			SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + USER_NAME + " = ?"
		)
		.put("BY_USER_STATUS",
			SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + USER_NAME + " = ?  AND " + STATUS + " = ?"
		)
		.put("BY_DOMAIN_USER",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER 
			)
		.put("BY_DOMAIN_USER_STATUS",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER + " AND " +STATUS + " = ?"
			)
		.put("BY_USER_DOMAIN_TYPE",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER_TYPES
			)
		.put("BY_USER_DOMAIN_TYPE_STATUS",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER_TYPES + AND_STATUS
			)
		.put("NAME_BY_DOMAIN_USER_TYPE",SELECT 
			+ SETTING_NAME
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER_TYPES 
			)
		.put("NAME_BY_DOMAIN_USER_TYPE_STATUS",SELECT 
			+ SETTING_NAME
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER_TYPES + AND_STATUS 
			)
		.put("NAME_VERSION_BY_DOMAIN_USER_TYPE",
			SELECT 
			+ SETTING_NAME+ ", " + VERSION
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER_TYPES
			)
		.put("NAME_VERSION_BY_DOMAIN_USER_TYPE_STATUS",SELECT 
			+ SETTING_NAME+ ", " + VERSION
			+ FROM + TABLE_NAME
			+ WHERE_AUTH_DOMAIN_USER_TYPES + AND_STATUS
			)
		.put("CHANGED_REMOVED",
			SELECT  
			+ AUTH_SERVER + ", " + DOMAIN_NAME + ", " + USER_NAME + ", " + SETTING_TYPE + ", " + SETTING_NAME
			+ ", " + "MAX(" + VERSION + ")" +" VERSION"  + ", " + MODIFY_LONG
			+ FROM + SettingsTable.TABLE_NAME 
			+ " WHERE " + AUTH_SERVER + " = ? AND "
			+ DOMAIN_NAME + " = ? AND "
			+ USER_NAME + " = ? AND "
			+ MODIFY_LONG + " BETWEEN ? AND ? AND " + STATUS + " = 'DELETED'"
			+ " AND " + SETTING_NAME_UPPER + " NOT IN("
				+ SELECT + SETTING_NAME_UPPER + FROM + TABLE_NAME + " WHERE "
				+ AUTH_SERVER + " = ? AND "
				+ DOMAIN_NAME + " = ? AND "
				+ USER_NAME + " = ? AND "
				+ MODIFY_LONG + " BETWEEN ? AND ? AND " + STATUS + " = 'ACTIVE'"
			+ ")"
			+ " GROUP BY " + AUTH_SERVER + ", "+ DOMAIN_NAME + ", "+ USER_NAME +", " 
			+ SETTING_TYPE + ", "
			+ SETTING_NAME  + ", "
			+ MODIFY_LONG 
			+ " HAVING MAX(" + VERSION + ")"
			)
		.put("REMOVED",
			SELECT 
			+ AUTH_SERVER + ", " + DOMAIN_NAME + ", " + USER_NAME + ", " + SETTING_TYPE + ", " + SETTING_NAME
			+ ", " + "MAX(" + VERSION + ")" +" VERSION"
			+ FROM + SettingsTable.TABLE_NAME 
			+ " WHERE " + AUTH_SERVER + " = ? AND "
			+ DOMAIN_NAME + " = ? "
			+ " AND " + USER_NAME + " = ? AND "
			+ STATUS + " = 'DELETED' "
			+ " AND " + SETTING_NAME_UPPER + " NOT IN("
				+ SELECT + SETTING_NAME_UPPER + FROM + TABLE_NAME + " WHERE "
				+ AUTH_SERVER + " = ? AND "
				+ DOMAIN_NAME + " = ? AND "
				+ USER_NAME + " = ? AND "
				+ STATUS + " = 'ACTIVE'"
			+ ")"
			+ " GROUP BY " + AUTH_SERVER + ", "+ DOMAIN_NAME +", "+ USER_NAME +", " 
			+ SETTING_TYPE 
			+ ",  "  + SETTING_NAME + ""
			+ " HAVING MAX(" + VERSION + ")"
			)
		.put("CHANGED_ACTIVE",
			SELECT 
			+ AUTH_SERVER + ", " + DOMAIN_NAME + ", " + USER_NAME + ", " + SETTING_TYPE + ", " + SETTING_NAME
			+ ", " + "MAX(" + VERSION + ")" +" VERSION"  + ", " + MODIFY_LONG
			+ FROM + SettingsTable.TABLE_NAME 
			+ " WHERE " + AUTH_SERVER + " = ? AND "
			+ DOMAIN_NAME + " = ? AND "
			+ USER_NAME + " = ? AND "
			+ MODIFY_LONG + " BETWEEN ? AND ? AND " + STATUS + " = 'ACTIVE'"
			+ " GROUP BY " + AUTH_SERVER + ", "+ DOMAIN_NAME +", "+ USER_NAME +", " 
			+ SETTING_TYPE + ", "
			+ SETTING_NAME  + ", "
			+ MODIFY_LONG 
			+ " HAVING MAX(" + VERSION + ")"
			)
		.put("BY_TYPE",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + SETTING_TYPE + " = ?"
			)
		.put("BY_TYPE_STATUS",SELECT 
				+ SELECT_COLUMNS
				+ FROM + TABLE_NAME
				+ " WHERE " + SETTING_TYPE + " = ?" + " AND " + STATUS + " = ?"
			)
		.put("BY_SNAME",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + SETTING_NAME_UPPER + " = ?"
			)
		.put("BY_SNAME_STATUS",
			SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + SETTING_NAME_UPPER + " = ?"
			+ " AND " + STATUS + " = ?"
		)
		.put("BY_TYPE_SNAME",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + SETTING_TYPE + " = ? AND " + SETTING_NAME_UPPER + " = ?"
			)
		.put("BY_TYPE_SNAME_STATUS",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + SETTING_TYPE + " = ? AND " + SETTING_NAME_UPPER + " = ?  AND " +STATUS + " = ?"
			)
		.put("BY_SNAME_USER_DOMAIN",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + AUTH_SERVER + " = ? AND " + DOMAIN_NAME + " = ? AND " + USER_NAME + " = ? AND " + SETTING_NAME_UPPER + " = ?"
			)
		.put("BY_SNAME_USER_DOMAIN_STATUS",SELECT 
			+ SELECT_COLUMNS
			+ FROM + TABLE_NAME
			+ " WHERE " + AUTH_SERVER + " = ? AND " + DOMAIN_NAME + " = ? AND " + USER_NAME + " = ? AND " + SETTING_NAME_UPPER + " = ?  AND " + STATUS + " = ?"
			)
		.put("USER_COUNTS",
				SELECT + "COUNT(*) COUNT, "
				+ DOMAIN_NAME + ", "
				+ USER_NAME +", "
				+ SETTING_TYPE + ", "
				+ STATUS 
				+ FROM + SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN_USER
				+ " GROUP BY "
				+ DOMAIN_NAME + ", "
				+ USER_NAME +", "
				+ SETTING_TYPE + ", "
				+ STATUS 
				)
		.put("MODIFY_SETTING",
				"UPDATE " + SettingsTable.TABLE_NAME + " SET "
				+ SETTINGS_COLLECTION + " = ?, "
				+ SETTING_NAME + " = ?, "
				+ SIZE +" = ?, "
				+ DESC + " = ?, "
				+ MODIFY_LONG + " = ? "
				+ WHERE_PK 
		)
		.put("MODIFY_STATUS",
				"UPDATE " + SettingsTable.TABLE_NAME + " SET "
				+ STATUS + " = ?, "
				+ MODIFY_LONG + " = ? "
				+ WHERE_PK
		)
		.put("INSERT",
				"INSERT INTO " 
				+ SettingsTable.TABLE_NAME
				+ " SORTED VALUES "
				)
		.put("DELETE_ALL", DELETE_FROM + SettingsTable.TABLE_NAME)
		.put("DELETE_BY_DOMAIN", DELETE_FROM + SettingsTable.TABLE_NAME + WHERE_AUTH_DOMAIN)
		.put("DELETE_BY_USER", DELETE_FROM + SettingsTable.TABLE_NAME + " WHERE " + USER_NAME + " = ?")
		.put("DELETE_BY_DOMAIN_USER", DELETE_FROM + SettingsTable.TABLE_NAME + WHERE_AUTH_DOMAIN_USER )
		.put("DELETE_BY_PK", DELETE_FROM + SettingsTable.TABLE_NAME + WHERE_PK)
		.put("DELETE_OLDER", DELETE_FROM + SettingsTable.TABLE_NAME 
				+ WHERE_AUTH_DOMAIN_USER_TYPES + " and " 
				+ SETTING_NAME_UPPER + " = ? AND " 
				+ VERSION + " < ?")
		.put("DELETE_BY_SETTING_TYPE", DELETE_FROM + SettingsTable.TABLE_NAME
				+ " WHERE " + SETTING_TYPE + " = ?")
		.put("DELETE_BY_SETTING_NAME", DELETE_FROM + SettingsTable.TABLE_NAME
				+ " WHERE " + SETTING_NAME_UPPER + " = ?")
		.put("DELETE_BY_SETTING_TYPE_NAME", DELETE_FROM + SettingsTable.TABLE_NAME
				+ " WHERE " 
						+ SETTING_TYPE + " = ?" 
						+ " and "
						+ SETTING_NAME_UPPER + " = ?"
				)
		.build();
		
	/**
	 * isHeaderQuery answers from this map alone, matching keys exactly. Every listed key that also
	 * appears in QUERY selects SELECT_COLUMNS, the 13 columns without the binary collection.
	 */
	private static final ImmutableMap<String,Boolean> HEADER_QUERY
		= ImmutableMap.<String,Boolean>builder()
		.put("ALL",Boolean.TRUE)
		.put("HEADER",Boolean.TRUE)
		.put("HEADER_ACTIVE",Boolean.TRUE)
		.put("HEADER_STATUS",Boolean.TRUE)
		.put("BY_NAME",Boolean.TRUE)
		.put("BY_DOMAIN",Boolean.TRUE)
		.put("BY_DOMAIN_STATUS",Boolean.TRUE)
		.put("BY_DOMAIN_USER",Boolean.TRUE)
		.put("BY_DOMAIN_USER_STATUS",Boolean.TRUE)
		.put("BY_USER_DOMAIN_TYPE",Boolean.TRUE)
		.put("BY_USER_DOMAIN_TYPE_STATUS",Boolean.TRUE)
		.put("BY_TYPE",Boolean.TRUE)
		.put("BY_TYPE_STATUS",Boolean.TRUE)
		.put("BY_SNAME",Boolean.TRUE)
		.put("BY_SNAME_STATUS",Boolean.TRUE)
		.put("BY_USER",Boolean.TRUE)
		.put("BY_USER_STATUS",Boolean.TRUE)
		.put("BY_TYPE_SNAME",Boolean.TRUE)
		.put("BY_TYPE_SNAME_STATUS",Boolean.TRUE)
		.put("BY_SNAME_USER_DOMAIN",Boolean.TRUE)
		.put("BY_SNAME_USER_DOMAIN_STATUS",Boolean.TRUE)
		.build();
	
	/**
	 * isCountQuery answers from this map alone, matching keys exactly. HDR_TYPE_COUNT,
	 * ALL_USER_COUNTS, COUNT_USER and USER_COUNTS group their counts, so they can return several
	 * rows, or none, rather than the single row an ungrouped COUNT(*) gives.
	 */
	private static final ImmutableMap<String,Boolean> COUNT_QUERY
		= ImmutableMap.<String,Boolean>builder()
		.put("RECORD_EXIST",Boolean.TRUE)
		.put("RECORD_EXIST_STATUS",Boolean.TRUE)
		.put("HEADER_COUNT",Boolean.TRUE)
		.put("ACTIVE_HEADER_COUNT",Boolean.TRUE)
		.put("HDR_TYPE_COUNT",Boolean.TRUE)
		.put("ROW_COUNT",Boolean.TRUE)
		.put("ALL_USER_COUNTS",Boolean.TRUE)
		.put("COUNT_DOMAIN",Boolean.TRUE)
		.put("COUNT_USER",Boolean.TRUE)
		.put("USER_COUNTS",Boolean.TRUE)
		.build();
	
	/**
	 * The constructor throws even when reached through reflection, so no instance can exist and
	 * every member is used statically.
	 */
	private SettingsTable() {throw new AssertionError();}
	
	/*
	 * getName returns the Name of the table it always should be Settings
	 */
	public static String getName() {
		return TABLE_NAME;
	}
	/*
	 * getCreate returns the table row creation string
	 */
	public static String getCreate() {
		return CREATE;
	}
	/*
	 * getCreatePK returns the table row creation primary key string
	 */
	public static String getCreatePK() {
		return PK_CREATE;
	}
	/*
	 * getColumnCount return the number of columns in the table 
	 */
	public static int getColumnCount() {
		// This returns a fixed 14, kept in step with COLUMN_LIST by hand rather than read from its
		// length.
		return COLUMN_COUNT;
	}
	/*
	 * getColumnList returns a ordered list of columns in the table
	 */
	public static String [] getColumnList() {
		return COLUMN_LIST;
	}
	/*
	 * getIndexlist returns all indexes 
	 */
	public static String [] getIndexList() {
		// The one entry is PK_NAME. Its columns come from getIndexColumns.
		return INDEXES;
	}
	/*
	 * getSelectColumns returns a string with the names of the columns in order
	 * separated by a comma ', ', the settings collection is left out
	 */
	public static String getSelectColumns() {
		return SELECT_COLUMNS;
	}
	/*
	 * getColumnType returns the type of the column name passed in args
	 */
	public static String getColumnType(String columnName) {
		// This returns null for a name not in COLUMN_TYPE. The accepted names are the 14 columns
		// plus VERSION_ACTIVE.
		return COLUMN_TYPE.get(columnName);	
	}
	/*
	 * getColumnIndex returns the index of the column name passed in args
	 */
	public static int getColumnIndex(String columnName) {
		// The Integer from COLUMN_INDEX is unboxed on return, so an unknown column name throws
		// NullPointerException instead of returning a value. STATUS, for example, gives 13.
		return COLUMN_INDEX.get(columnName);	
	}

	/*
	 * getQuery returns the query string for the value in args
	 */
	public static String getQuery(String query) {
		// This returns null for a key not in QUERY. MODIFY_SETTING binds collection, setting name,
		// size, description and modify time, then the six WHERE_PK values, eleven in all;
		// MODIFY_STATUS binds status and modify time, then the key, eight in all. DELETE_OLDER
		// binds the four type-level values, the upper-case name and a version, and removes only
		// that setting's rows below it. INSERT ends at its values keyword, so the caller must
		// append the value list.
		return QUERY.get(query);	
	}
/*
 * isHeaderQuery returns true if the query is returning a header record
 */
	public static boolean isHeaderQuery(String query) {
		// A key absent from HEADER_QUERY gets null from the map and so yields false, never an
		// exception.
		Boolean isHeader = HEADER_QUERY.get(query);
		return HEADER_QUERY.get(query) != null ? isHeader.booleanValue() : false;	
	}
/*
 * isCountQuery returns true if the query is returning a count
 */
	public static boolean isCountQuery(String query) {
		Boolean isCount = COUNT_QUERY.get(query);
		return isCount != null ? isCount.booleanValue() : false;	
	}
/*
 * getQuery returns the static query strings for all the queries
 */
	public static ImmutableMap<String, String> getQuery() {
		// The map returned here cannot be changed through this reference. Its OVER_TWENTY_FIVE
		// statement binds auth server, domain and user, and returns one row per setting type and
		// name with at least three DELETED rows, carrying that row count as COUNT.
		return QUERY;
	}
/*
 * getIndexStr returns the create index for an index
 */
	public static String getIndexStr(String indexName) {
		return INDEX_CREATES.get(indexName);	
	}
/*
 * getIndexColumns returns the the columns associated with index in order
 */
	public static String [] getIndexColumns(String indexName) {
		// For PK_NAME this returns the shared PK_COL array in key order. Any other name gives
		// null.
		return INDEX_COLUMNS.get(indexName);	
	}

/*
 * getRowsKeeping returns the number of versions of each setting to keep
 */
	public static int getRowsKeeping() {
 		return ROWS_KEEPING;
	}
/*
 * addOrderBy returns the order by clause, which is currently empty
 */

	public static String addOrderBy(String query) {
		// The query argument is never read. Every call returns ORDER_BY, whatever query is passed
		// in.
		return ORDER_BY;
	}

	
}
