/*
 * Translates between settings-cache operations and the rows of the settings table. Builder methods
 * turn a setting's key and attributes into ordered ColumnData lists for inserts, updates, status
 * changes and lookups, and parser methods turn a JDBC ResultSet back into RowData lists. Table
 * metadata such as name, DDL, columns, indexes and queries is not held here but forwarded to
 * SettingsTable. Every builder lower-cases AUTH_SERVER, DOMAIN_NAME and USER_NAME and upper-cases
 * SETTING_NAME_UPPER and any status, so written rows and lookup keys are normalized the same way.
 * getResultSet picks a parser from the query name, and each parser reads the whole cursor, closes
 * it and returns the rows collected, logging SQL errors instead of throwing them.
 */
package com.rentazo.settingsdata.cache;

import com.google.common.collect.ImmutableMap;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.util.StringOut;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingsTableUtil
{
    /**
     * Prefix for the extra log line the result-set parsers write when they hit the special-cased
     * SQL error.
     */
    private static final String CACHE_MSG = "Cache: ";
    // Private Constants
    private static final String COUNT = "COUNT";
    /**
     * STATUS value written for live rows by getInsertTableData, and by getModifyStatus when
     * statusActive is true; it is already upper case, like the status filters the lookup builders
     * upper-case.
     */
    private static final String ACTIVE = "ACTIVE";
    /**
     * STATUS value getModifyStatus writes when statusActive is false.
     */
    private static final String DELETED = "DELETED";


    /**
     * Throwing here, not just keeping the constructor private, blocks instantiation even through
     * reflection; every member is static.
     */
    private SettingsTableUtil()
    {
        throw new AssertionError();
    }

    /**
     * This and the metadata getters that follow forward straight to SettingsTable, so callers can
     * use this one class for both table metadata and row data.
     */
    public static String getName()
    {
        return SettingsTable.getName();
    }

    public static String getCreate()
    {
        return SettingsTable.getCreate();
    }

    public static String getCreatePK()
    {
        return SettingsTable.getCreatePK();
    }

    /**
     * Counts number of columns within the table
     * @return - number of columns
     */
    public static int getColumnCount()
    {
        return SettingsTable.getColumnCount();
    }

    public static String[] getColumnList()
    {
        return SettingsTable.getColumnList();
    }

    /**
     * Get index of column by its TableColumnName
     * @param columnName
     * @return index of column
     */
    public static int getColumnIndex(final String columnName)
    {
        return SettingsTable.getColumnIndex(columnName);
    }

    public static String[] getIndexList()
    {
        return SettingsTable.getIndexList();
    }

    /**
     * Gets column type for the given column
     * @param columnName
     * @return
     */
    public static String getColumnType(final String columnName)
    {
        return SettingsTable.getColumnType(columnName);
    }

    public static String getQuery(final String query)
    {
        return SettingsTable.getQuery(query);
    }

    public static ImmutableMap<String, String> getQuery()
    {
        return SettingsTable.getQuery();
    }

    /**
     * Builds the key of one setting row in a fixed order: auth server, domain and user
     * lower-cased, type as decimal text, the upper-cased name passed through setUTF8Characters,
     * then version. The order matters because getUpdateData and getModifyStatus append this list
     * after their own columns.
     */
    public static List<ColumnData> getPKTableData(final int sType,
                                                  final String sName,
                                                  final String userName,
                                                  final String authServer,
                                                  final String domainName,
                                                  final long version,
                                                  final String status)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
        tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
        tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
        tableData.add(new ColumnData("SETTING_TYPE", Integer.toString(sType)));
        tableData.add(new ColumnData("SETTING_NAME_UPPER", setUTF8Characters(sName.toUpperCase())));
        tableData.add(new ColumnData("VERSION", Long.toString(version)));
        // STATUS is appended upper-cased only when status is non-null, giving 7 entries instead of
        // 6; for example status "active" adds a last entry STATUS=ACTIVE.
        if (status != null)
        {
            tableData.add(new ColumnData("STATUS", status.toUpperCase()));
        }
        return tableData;
    }

    /**
     * Same key as the seven-argument overload minus VERSION and STATUS, always five entries, so it
     * identifies a setting by user, type and name alone, whatever its version.
     */
    public static List<ColumnData> getPKTableData(final int sType,
                                                  final String sName,
                                                  final String userName,
                                                  final String authServer,
                                                  final String domainName)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
        tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
        tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
        tableData.add(new ColumnData("SETTING_TYPE", Integer.toString(sType)));
        tableData.add(new ColumnData("SETTING_NAME_UPPER", setUTF8Characters(sName.toUpperCase())));
        return tableData;
    }

    /**
     * Lists the changed columns first (original-case name, size, description and a fresh
     * modification time in UTC milliseconds), then appends the versioned key from getPKTableData,
     * giving 4 + 6 = 10 entries.
     */
    public static List<ColumnData> getUpdateData(final long size,
                                                 final String sDesc,
                                                 final int sType,
                                                 final String sName,
                                                 final String userName,
                                                 final String authServer,
                                                 final String domainName,
                                                 final long version)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        // SETTING_NAME keeps the caller's case while the appended key carries SETTING_NAME_UPPER,
        // so two names that differ only in case produce the same key columns.
        tableData.add(new ColumnData("SETTING_NAME", setUTF8Characters(sName)));
        tableData.add(new ColumnData("SIZE_", Long.toString(size)));
        tableData.add(new ColumnData("DESC_", sDesc));
        tableData.add(new ColumnData("MODIFY_LONG", Long.toString(CacheUtil.getCurrentMillisUTC())));
        // Passing null as the status means no STATUS entry is added to this list.
        tableData.addAll(getPKTableData(sType, sName, userName, authServer, domainName, version, null));

        return tableData;
    }

    /**
     * Builds the parameters for change lookups over one user: the three lower-cased key columns,
     * then the fromDate and toDate bounds as two MODIFY_LONG entries unless isRemovedQuery is set.
     * When isDeleteQuery is true the whole block is appended a second time. Entry counts for
     * (isDeleteQuery, isRemovedQuery): 5 for (false,false), 3 for (false,true), 10 for
     * (true,false) and 6 for (true,true).
     */
    public static List<ColumnData> getChangedData(final String userName,
                                                  final String authServer,
                                                  final String domainName,
                                                  final long fromDate,
                                                  final long toDate,
                                                  final boolean isDeleteQuery,
                                                  final boolean isRemovedQuery)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
        tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
        tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
        if (!isRemovedQuery)
        {
            // Both bounds share the column name MODIFY_LONG, so they are told apart only by
            // position, fromDate first.
            tableData.add(new ColumnData("MODIFY_LONG", Long.toString(fromDate)));
            tableData.add(new ColumnData("MODIFY_LONG", Long.toString(toDate)));
        }
        if (isDeleteQuery)
        {
            // Second copy of the block above, built from the same arguments and the same
            // isRemovedQuery check, so both halves of the list are always identical.
            tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
            tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
            tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
            if (!isRemovedQuery)
            {
                tableData.add(new ColumnData("MODIFY_LONG", Long.toString(fromDate)));
                tableData.add(new ColumnData("MODIFY_LONG", Long.toString(toDate)));
            }
        }
        return tableData;
    }

    /**
     * Lookup key for all settings of one type under one user, without a name: 4 entries, or 5 when
     * status is non-null and appended upper-cased.
     */
    public static List<ColumnData> getNameByDomainUserTypeData(final int sType,
                                                               final String userName,
                                                               final String authServer,
                                                               final String domainName,
                                                               final String status)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
        tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
        tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
        tableData.add(new ColumnData("SETTING_TYPE", Integer.toString(sType)));
        if (status != null)
        {
            tableData.add(new ColumnData("STATUS", status.toUpperCase()));
        }
        return tableData;
    }

    /**
     * Lookup key for every setting of one user regardless of type: the three lower-cased key
     * entries, plus an upper-cased STATUS entry when status is non-null.
     */
    public static List<ColumnData> getUserDomainData(final String userName,
                                                     final String authServer,
                                                     final String domainName,
                                                     final String status)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
        tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
        tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
        if (status != null)
        {
            tableData.add(new ColumnData("STATUS", status.toUpperCase()));
        }
        return tableData;
    }

    /**
     * Describes a status change as a column list: STATUS set from statusActive, MODIFY_LONG
     * stamped with the current UTC milliseconds, then the six-entry versioned key from
     * getPKTableData, 8 entries in all. Because the key includes VERSION, only the row with that
     * exact version is described.
     */
    public static List<ColumnData> getModifyStatus(final int sType,
                                                   final String sName,
                                                   final String userName,
                                                   final String authServer,
                                                   final String domainName,
                                                   final long version,
                                                   final boolean statusActive)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        if (statusActive)
        {
            tableData.add(new ColumnData("STATUS", ACTIVE));
        }
        else
        {
            tableData.add(new ColumnData("STATUS", DELETED));
        }
        tableData.add(new ColumnData("MODIFY_LONG", Long.toString(CacheUtil.getCurrentMillisUTC())));
        tableData.addAll(getPKTableData(sType, sName, userName, authServer, domainName, version, null));
        return tableData;
    }

    /**
     * Creates List<ColumnData> of data for inserting a new setting row
     * @return List<ColumnData> of data
     */
    public static List<ColumnData> getInsertTableData(final int sType,
                                                      final String sName,
                                                      final String sDesc,
                                                      final String userName,
                                                      final String authServer,
                                                      final String domainName,
                                                      final long size,
                                                      final long version)
    {
        final ArrayList<ColumnData> tableData = new ArrayList<ColumnData>();
        // The timestamp is read once so that CREATE_LONG and MODIFY_LONG of a new row are equal;
        // two separate reads could differ by a millisecond.
        final long date = CacheUtil.getCurrentMillisUTC();
        tableData.add(new ColumnData("AUTH_SERVER", authServer.toLowerCase()));
        tableData.add(new ColumnData("DOMAIN_NAME", domainName.toLowerCase()));
        tableData.add(new ColumnData("USER_NAME", userName.toLowerCase()));
        tableData.add(new ColumnData("SETTING_TYPE", Integer.toString(sType)));
        // Both name forms go through setUTF8Characters; SETTING_NAME keeps the caller's case and
        // SETTING_NAME_UPPER holds the form used in keys by getPKTableData.
        tableData.add(new ColumnData("SETTING_NAME", setUTF8Characters(sName)));
        tableData.add(new ColumnData("SETTING_NAME_UPPER", setUTF8Characters(sName.toUpperCase())));
        tableData.add(new ColumnData("DESC_", sDesc));
        tableData.add(new ColumnData("SIZE_", Long.toString(size)));
        // OWNER_ID is listed with a null value, so the list still names all 13 columns that
        // getHeaderResultSet reads back, in the same order.
        tableData.add(new ColumnData("OWNER_ID", null));
        tableData.add(new ColumnData("CREATE_LONG", Long.toString(date)));
        tableData.add(new ColumnData("MODIFY_LONG", Long.toString(date)));
        tableData.add(new ColumnData("VERSION", Long.toString(version)));
        tableData.add(new ColumnData("STATUS", ACTIVE));
        return tableData;
    }

    /**
     * This method parses the result set
     * @param resultSet
     * @return
     */
    public static List<RowData> getResultSet(final String query,
                                             final ResultSet resultSet)
    {
        // Query names are checked in a fixed order: header queries first, then count queries (both
        // decided by SettingsTable), then the exact names below, and finally the generic CacheUtil
        // parser. A name that SettingsTable classes as a header or count query never reaches the
        // named branches, so reordering these checks changes which parser runs.
        if (isHeaderQuery(query))
        {
            return getHeaderResultSet(resultSet);
        }
        else if (isCountQuery(query))
        {
            return CacheUtil.getCountResultSet(resultSet, query);
        }
        else if (query.equals("USER_COUNTS"))
        {
            return getUserCntResultSet(resultSet);
        }
        else if (query.equals("ALL_USER_COUNTS"))
        {
            return getAllUserCntResultSet(resultSet);
        }
        else if (query.equals("NAME_BY_DOMAIN_USER_TYPE") ||
                 query.equals("NAME_BY_DOMAIN_USER_TYPE_STATUS"))
        {
            return getSettingNameResultSet(resultSet);
        }
        else if (query.equals("NAME_VERSION_BY_DOMAIN_USER_TYPE") ||
                 query.equals("NAME_VERSION_BY_DOMAIN_USER_TYPE_STATUS"))
        {
            return getSettingNameVersionResultSet(resultSet);
        }
        else if (query.equals("CHANGED_REMOVED") ||
                 query.equals("CHANGED_ACTIVE") ||
                 query.equals("REMOVED"))
        {
            return getChangedResultSet(resultSet, query);
        }
        else if (query.equals("OVER_TWENTY_FIVE"))
        {
            return getOverTwentyFiveResultSet(resultSet);
        }
        else if (query.equals("SETTINGS_COLLECTION"))
        {
            // SETTINGS_COLLECTION yields an empty list without reading or closing the result set.
            return new ArrayList<RowData>();
        }
        else
        {
            // Fallback for every other query: CacheUtil parses the rows generically, given the
            // column type SettingsTable reports for the query name.
            return CacheUtil.getResultSet(query, getColumnType(query), resultSet);
        }
    }

    /**
     * Decodes if the incoming query is a header query.
     * @param query
     * @return <code>true</code> if incoming query is a header query;
     *         <code>false</code> otherwise
     */
    private static boolean isHeaderQuery(final String query)
    {
        return SettingsTable.isHeaderQuery(query);
    }

    /**
     * Decodes if the incoming query is a count query.
     * @param query
     * @return <code>true</code> if incoming query is a count query;
     *         <code>false</code> otherwise
     */
    private static boolean isCountQuery(final String query)
    {
        return SettingsTable.isCountQuery(query);
    }

    /**
     * Reads a column and re-decodes it: the string is encoded with the platform default charset
     * and those bytes are decoded as UTF-8. With a UTF-8 default charset the result equals the
     * input; with another default, non-ASCII text can change. The fallback returns the raw column
     * value, though every Java platform is required to support UTF-8.
     */
    private static String getUTF8Characters(final String columnName,
                                            final ResultSet resultSet)
                                            throws SQLException
    {
        String settingName = "";
        try
        {
            settingName = new String(resultSet.getString(columnName).getBytes(), "UTF-8");
        }
        catch (final UnsupportedEncodingException uee)
        {
            settingName = resultSet.getString(columnName);
        }
        return settingName;
    }

    /**
     * Same default-charset-to-UTF-8 round trip as getUTF8Characters, applied to names before they
     * are written, so names take the same conversion on the way in and on the way out.
     */
    private static String setUTF8Characters(final String string)
    {
        String settingName = "";
        try
        {
            settingName = new String(string.getBytes(), "UTF-8");
        }
        catch (final UnsupportedEncodingException uee)
        {
            settingName = string;
        }
        return settingName;
    }

    /**
     * Parse the resultset and maps result to RowData
     * @param resultSet
     * @return
     */
    public static List<RowData> getHeaderResultSet(final ResultSet resultSet)
    {
        // Each row becomes 13 ColumnData entries with the same names and order as
        // getInsertTableData. Numeric columns are read as numbers and rendered as decimal text, so
        // a SQL NULL in SIZE_, CREATE_LONG, MODIFY_LONG or VERSION comes back as "0" rather than
        // null.
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("AUTH_SERVER", resultSet.getString("AUTH_SERVER")));
                column.add(new ColumnData("DOMAIN_NAME", resultSet.getString("DOMAIN_NAME")));
                column.add(new ColumnData("USER_NAME", resultSet.getString("USER_NAME")));
                column.add(new ColumnData("SETTING_TYPE", Integer.toString(resultSet.getInt("SETTING_TYPE"))));
                // Both name columns pass through getUTF8Characters, the reading counterpart of the
                // setUTF8Characters conversion applied on insert.
                column.add(new ColumnData("SETTING_NAME", getUTF8Characters("SETTING_NAME", resultSet)));
                column.add(new ColumnData("SETTING_NAME_UPPER", getUTF8Characters("SETTING_NAME_UPPER", resultSet)));
                column.add(new ColumnData("DESC_", resultSet.getString("DESC_")));
                column.add(new ColumnData("SIZE_", Long.toString(resultSet.getLong("SIZE_"))));
                column.add(new ColumnData("OWNER_ID", resultSet.getString("OWNER_ID")));
                column.add(new ColumnData("CREATE_LONG", Long.toString(resultSet.getLong("CREATE_LONG"))));
                column.add(new ColumnData("MODIFY_LONG", Long.toString(resultSet.getLong("MODIFY_LONG"))));
                column.add(new ColumnData("VERSION", Long.toString(resultSet.getLong("VERSION"))));
                column.add(new ColumnData("STATUS", resultSet.getString("STATUS")));
                retval.add(new RowData(column));
            }

            // The parser closes the cursor itself after the last row; callers must not expect to
            // reuse it.
            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // SQL errors are not rethrown: rows read before the failure stay in retval and are
            // returned. Error code 20000 with SQL state 22018 only adds an extra log line before
            // the same printSQLException call every other error gets.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()) )
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getHeaderResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getHeaderResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getHeaderResultSet");
            }
        }
        // An empty list can mean either no rows or a failure on the first read; the return value
        // alone does not tell the two apart.
        return retval;
    }

    /**
     * Parse the resultset for user count and maps result to RowData
     * @param resultSet
     * @return
     */
    public static List<RowData> getUserCntResultSet(final ResultSet resultSet)
    {
        // Each result row becomes six entries in this order: COUNT, the three user key columns,
        // SETTING_TYPE and STATUS.
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("COUNT", Integer.toString(resultSet.getInt("COUNT"))));
                column.add(new ColumnData("AUTH_SERVER", resultSet.getString("AUTH_SERVER")));
                column.add(new ColumnData("DOMAIN_NAME", resultSet.getString("DOMAIN_NAME")));
                column.add(new ColumnData("USER_NAME", resultSet.getString("USER_NAME")));
                column.add(new ColumnData("SETTING_TYPE", Integer.toString(resultSet.getInt("SETTING_TYPE"))));
                column.add(new ColumnData("STATUS", resultSet.getString("STATUS")));
                retval.add(new RowData(column));
            }

            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // Same handling as in getHeaderResultSet: logged, not thrown, and the rows read so far
            // are returned.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()))
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getUserCntResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getUserCntResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getUserCntResultSet");
            }
        }
        return retval;
    }

    /**
     * Parse the resultset for all user count and maps result to RowData
     * @param resultSet
     * @return
     */
    public static List<RowData> getAllUserCntResultSet(final ResultSet resultSet)
    {
        // Like getUserCntResultSet but without SETTING_TYPE, so each row has five entries: COUNT,
        // the user key and STATUS.
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("COUNT", Integer.toString(resultSet.getInt("COUNT"))));
                column.add(new ColumnData("AUTH_SERVER", resultSet.getString("AUTH_SERVER")));
                column.add(new ColumnData("DOMAIN_NAME", resultSet.getString("DOMAIN_NAME")));
                column.add(new ColumnData("USER_NAME", resultSet.getString("USER_NAME")));
                column.add(new ColumnData("STATUS", resultSet.getString("STATUS")));
                retval.add(new RowData(column));
            }

            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // Same logging-only error handling as the other parsers; a partial list is returned on
            // failure.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()))
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getAllUserCntResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getAllUserCntResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getAllUserCntResultSet");
            }
        }
        return retval;
    }

    /**
     * Parse the resultset for over 25 count and maps result to RowData
     * @param resultSet
     * @return
     */
    public static List<RowData> getOverTwentyFiveResultSet(final ResultSet resultSet)
    {
        // Six entries per row: COUNT, the user key, SETTING_TYPE and the converted SETTING_NAME.
        // No filtering happens here; every row the query returns is kept.
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("COUNT", Integer.toString(resultSet.getInt("COUNT"))));
                column.add(new ColumnData("AUTH_SERVER", resultSet.getString("AUTH_SERVER")));
                column.add(new ColumnData("DOMAIN_NAME", resultSet.getString("DOMAIN_NAME")));
                column.add(new ColumnData("USER_NAME", resultSet.getString("USER_NAME")));
                column.add(new ColumnData("SETTING_TYPE", Integer.toString(resultSet.getInt("SETTING_TYPE"))));
                column.add(new ColumnData("SETTING_NAME", getUTF8Characters("SETTING_NAME", resultSet)));
                retval.add(new RowData(column));
            }

            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // Same logging-only error handling as the other parsers; a partial list is returned on
            // failure.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()) )
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getOverTwentyFiveResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getOverTwentyFiveResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getOverTwentyFiveResultSet");
            }
        }
        return retval;
    }


    /**
     * Parse the resultset for setting names and maps result to RowData
     * @param resultSet
     * @return
     */
    public static List<RowData> getSettingNameResultSet(final ResultSet resultSet)
    {
        // One entry per row, SETTING_NAME only; getResultSet routes both NAME_BY_DOMAIN_USER_TYPE
        // queries here.
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("SETTING_NAME", getUTF8Characters("SETTING_NAME", resultSet)));
                retval.add(new RowData(column));
            }

            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // Same logging-only error handling as the other parsers; a partial list is returned on
            // failure.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()))
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getSettingNameResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getSettingNameResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getSettingNameResultSet");
            }
        }
        return retval;
    }


    /**
     * Parse the resultset for setting names with versions and maps result to RowData
     * @param resultSet
     * @return
     */
    public static List<RowData> getSettingNameVersionResultSet(final ResultSet resultSet)
    {
        // Two entries per row, SETTING_NAME then VERSION; VERSION reads as "0" when the column is
        // SQL NULL.
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("SETTING_NAME", getUTF8Characters("SETTING_NAME", resultSet)));
                column.add(new ColumnData("VERSION", Long.toString(resultSet.getLong("VERSION"))));
                retval.add(new RowData(column));
            }

            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // Same logging-only error handling as the other parsers; a partial list is returned on
            // failure.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()))
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getSettingNameVersionResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getSettingNameVersionResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se, "SettingsTableUtil.getSettingNameVersionResultSet");
            }
        }

        return retval;
    }

    /**
     * Serves CHANGED_REMOVED, CHANGED_ACTIVE and REMOVED: six key-and-version entries per row,
     * plus MODIFY_LONG for every query except REMOVED.
     */
    public static List<RowData> getChangedResultSet(final ResultSet resultSet, final String query)
    {
        final ArrayList<RowData> retval = new ArrayList<RowData>();

        try
        {
            while (resultSet.next())
            {
                final ArrayList<ColumnData> column = new ArrayList<ColumnData>();
                column.add(new ColumnData("AUTH_SERVER", resultSet.getString("AUTH_SERVER")));
                column.add(new ColumnData("DOMAIN_NAME", resultSet.getString("DOMAIN_NAME")));
                column.add(new ColumnData("USER_NAME", resultSet.getString("USER_NAME")));
                // SETTING_TYPE is read with getLong here, where the other parsers use getInt; the
                // decimal text is the same for values within int range.
                column.add(new ColumnData("SETTING_TYPE", Long.toString(resultSet.getLong("SETTING_TYPE"))));
                column.add(new ColumnData("SETTING_NAME", getUTF8Characters("SETTING_NAME", resultSet)));
                column.add(new ColumnData("VERSION", Long.toString(resultSet.getLong("VERSION"))));
                // MODIFY_LONG is never read for REMOVED; for the other two queries a result set
                // lacking that column raises SQLException, which ends the loop with a partial
                // list.
                if (!query.equals("REMOVED"))
                {
                    column.add(new ColumnData("MODIFY_LONG", Long.toString(resultSet.getLong("MODIFY_LONG"))));
                }
                retval.add(new RowData(column));
            }

            if (!resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (final SQLException se)
        {
            // Same logging-only error handling as the other parsers; rows already collected are
            // returned.
            if (se.getErrorCode() == 20000 &&
                "22018" .equals(se.getSQLState()))
            {
                StringOut.println("SETTINGS_DATA",
                                  CACHE_MSG + "SettingsTableUtil.getChangedResultSet fix rows...");
                CacheUtil.printSQLException(se,
                                            "SettingsTableUtil.getChangedResultSet");
            }
            else
            {
                CacheUtil.printSQLException(se, "SettingsTableUtil.getChangedResultSet");
            }
        }

        return retval;
    }

    /**
     * Reads the identifying fields of a row into a new SettingsCacheHeader; the method changes no
     * stored data itself. Columns absent from the row leave their field null, or sType at -1, and
     * VERSION, STATUS and other columns are ignored. If a column name repeats, the later value
     * wins. For example, a row from getChangedResultSet supplies all five fields.
     */
    public static SettingsCacheHeader deleteOlderSetting(final RowData rowData)
    {
        String authServer = null;
        String domainName = null;
        String userName = null;
        String sName = null;
        int sType = -1;

        final List<ColumnData> row = rowData.getRow();

        for (final ColumnData colData : row)
        {
            switch (colData.getColumnName())
            {
                case "AUTH_SERVER" :
                    authServer = colData.getColumnData();
                    break;
                case "DOMAIN_NAME" :
                    domainName = colData.getColumnData();
                    break;
                case "USER_NAME" :
                    userName = colData.getColumnData();
                    break;
                case "SETTING_TYPE" :
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // value; a SETTING_TYPE written by getChangedResultSet through Long.toString
                    // parses here only while it fits in an int.
                    sType = Integer.parseInt(colData.getColumnData());
                    break;
                case "SETTING_NAME" :
                    sName = colData.getColumnData();
                    break;
            }
        }

        return new SettingsCacheHeader(authServer, domainName, userName, sType, sName);
    }

    /**
     * Index metadata, the row-retention count and ORDER BY handling below are also forwarded
     * unchanged to SettingsTable.
     */
    public static String[] getIndexColumns(final String indexName)
    {
        return SettingsTable.getIndexColumns(indexName);
    }

    public static String getIndexStr(final String indexName)
    {
        return SettingsTable.getIndexStr(indexName);
    }


    public static int getRowsKeeping()
    {
        return SettingsTable.getRowsKeeping();
    }


    public static String getAddOrderBy(final String query)
    {
        // Returns whatever SettingsTable.addOrderBy produces for the query; no ordering logic
        // lives in this class.
        return SettingsTable.addOrderBy(query);
    }

}
