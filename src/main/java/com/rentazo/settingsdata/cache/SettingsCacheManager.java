/*
 * Stores and reads versioned settings blobs in the SETTINGS table of a database reached through a
 * CacheManager. Each row is keyed by setting type, setting name, user, auth server, domain and
 * version, and carries a status. Two long-lived connections are shared: queryConn for reads and
 * modifyConn for writes, while the pruning and bulk-load methods open their own connection and
 * close it before returning. Saves read the latest stored version first and then either insert a
 * row at a new version after changing the status of the previous one, or update an active row in
 * place when the caller pins an existing version. Several reads pass their result to retryQuery,
 * which can reconnect both shared connections and allow one rerun.
 */
package com.rentazo.settingsdata.cache;

import com.rentazo.cache.CacheManager;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.Inserts;
import com.rentazo.cache.table.manager.Queries;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Row keys come from SettingsTableUtil, built from type, name, user, auth server and domain, with
 * a version and an optional status added where a single row or a status filter is wanted.
 */
public class SettingsCacheManager
{

    /**
     * Supplies every connection and the UTC dates, and is closed last in closeConnection, after
     * both held connections.
     */
    private final CacheManager cm;
    /**
     * Replaced by resetConnections and by the insert recovery in insertIntoTable, so code outside
     * this class should not keep a reference to it.
     */
    private Connection queryConn;
    /**
     * Used for inserts, status changes, in-place updates and deletes; the insert recovery takes
     * its replacement from cm.getNewConn() rather than getConnection().
     */
    private Connection modifyConn;

    /**
     * -1 means no version known or requested, 1 is the first stored version, saves add 1 to the
     * latest, and -200 asks saveInitialSettingsCollection to move past the stored version. The
     * unpinned save treats any stored value from -200 to -1 as having no real version.
     */
    private static final long VERSION_MISSING = -1L;
    private static final long START_VERSION = 1L;
    private static final long VERSION_INCREMENT = 1L;
    private static final long RESET_VERSION = -200L;
    /**
     * Only returned by getModify and getDelete; nothing else in this class reads them.
     */
    private static final String MODIFY_SETTING = "MODIFY";
    private static final String DELETE_SETTING = "DELETE";

    private static final String SETTINGS_TABLE = "SETTINGS";
    /**
     * STATUS_ACTIVE filters header lookups and pinned saves, while STATUS_DELETED is compared with
     * a row's STATUS column when a pinned version is saved again.
     */
    private static final String STATUS_ACTIVE = "ACTIVE";
    private static final String STATUS_DELETED = "DELETED";
    /**
     * StringOut messages use this category with the CACHE_MSG prefix; blob-read messages go to
     * LogFile2 instead.
     */
    private static final String LOG_CATEGORY = "SETTINGS_DATA";

    private static final String CACHE_MSG = "Cache: ";

    /**
     * Starts true and is cleared only by the userName constructor when the pool is null; nothing
     * here sets it back.
     */
    private AtomicBoolean cacheIsValid = new AtomicBoolean(true);
    /**
     * Counts consecutive failed reads seen by retryQuery; resetConnections raises it, and a
     * successful checked query clears it.
     */
    private int resetTime = 0;

    /**
     * Connects at once without checking the pool, so cacheIsValid stays true.
     */
    public SettingsCacheManager()
    {
        this.cm = new CacheManager("settingsDB");
        setConnections();
    }

    public SettingsCacheManager(String userName)
    {
        this.cm = new CacheManager("settingsDB", userName, false);
        // With no pool both connections stay null, and the methods here would hand those nulls
        // straight to Queries, so getCacheIsValid is how callers can detect this state.
        if (this.cm.isConnPoolNull())
        {
            this.cacheIsValid.set(false);
            this.queryConn = null;
            this.modifyConn = null;
        }
        else
        { setConnections(); }
    }

    public boolean getCacheIsValid()
    {
        return this.cacheIsValid.get();
    }

    private void setConnections()
    {
        // Two separate connections from the same manager, taken query first and then modify.
        this.queryConn = getConnection();
        this.modifyConn = getConnection();
    }

    private Connection getConnection()
    {
        return this.cm.getConnection();
    }

    private void resetConnections()
    {
        // close skips nulls, so this also works after the constructor left both connections null;
        // every call counts toward the retry limit.
        close(this.queryConn);
        close(this.modifyConn);
        setConnections();
        this.resetTime++;
    }

    // Reconnects after a failed query; a retry is allowed only while fewer than three resets in a row have happened.
    private boolean retryQuery(List<RowData> rows)
    {
        // Example: failures raise resetTime to 1 and then 2, each returning true; a third failure
        // in a row raises it to 3 and returns false.
        boolean retval = false;
        if(!CacheUtil.querySucceeded(rows))
        {
            // The reconnect happens even on the failure that reaches the limit, so later calls
            // start on fresh connections although this query is not rerun.
            resetConnections();
            if(this.resetTime < 3)
            { retval = true; }
        }
        else
        {
            // Clearing the counter on success means a later failure is again allowed a rerun.
            if(this.resetTime != 0)
            { this.resetTime = 0; }
        }
        return retval;
    }

    public void closeConnection()
    {
        // cacheIsValid is left unchanged here.
        close(this.queryConn);
        close(this.modifyConn);
        this.cm.closeConnection();
    }

    private void close(Connection conn)
    {
        // A SQLException is printed and swallowed, so a failure closing one connection never stops
        // the other from being closed.
        try
        {
            if (conn != null)
            { conn.close(); }
        }
        catch (SQLException se)
        { se.printStackTrace(); }
    }

    public Date getNewUTCDate()
    {
        return this.cm.getNewUTCDate();
    }

    public String getModify()
    {
        return MODIFY_SETTING;
    }

    public String getDelete()
    {
        return DELETE_SETTING;
    }

    /**
     * These accessors expose the sentinel versions so that callers can pass them back in as the
     * version argument.
     */
    public long getMissingValue()
    {
        return VERSION_MISSING;
    }

    public long getResetVersion()
    {
        return RESET_VERSION;
    }

    public long getStartVersion()
    {
        return START_VERSION;
    }

    public byte[] getSettingsCollection(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        // Only -1 is resolved to the latest stored version; any other value, -200 included, is
        // used as given to read the blob on queryConn.
        if(version == VERSION_MISSING)
        { version = getVersion(sType, sName, userName, authServer, domainName); }
        return getSettingsCollection(sType, sName, userName, authServer, domainName, version, this.queryConn);
    }

    public String getDisplayPropertyName(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        // Reads the SETTING_NAME column of one exact version, with no retry.
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        return CacheUtil.getString(Queries.getResults(this.queryConn, SETTINGS_TABLE, "SETTING_NAME", pkData));
    }

    /**
     * The result depends on the requested and the stored version. With nothing stored, -1 or -200
     * inserts at 1 and returns 1, and 7 inserts at 7 and returns 7. With 3 stored: 5 gives a save
     * pinned to 5, -200 gives an unpinned save returning 4, 2 returns 3 without writing, and 3
     * returns 3 without writing. The -200 test comes before the less-than test so that a reset
     * moves to a new version rather than just returning the stored one.
     */
    public long saveInitialSettingsCollection(int sType, String sName, byte[] uncompressedData, String userName, String authServer, String domainName, long version)
    {
        long retval = version;
        long currentVersion = getVersion(sType, sName, userName, authServer, domainName);
        if (currentVersion == VERSION_MISSING)
        {
            // Both sentinels mean the caller brings no usable version, so storage starts at
            // START_VERSION.
            if ((version == VERSION_MISSING) || (version == RESET_VERSION))
            {
                insertIntoTable(sType, sName, null, uncompressedData, userName, authServer, domainName, START_VERSION);
                retval = START_VERSION;
            }
            else
            { insertIntoTable(sType, sName, null, uncompressedData, userName, authServer, domainName, version); }
        }
        else if (version > currentVersion)
        { retval = saveSettingsCollection(sType, sName, null, uncompressedData, userName, authServer, domainName, version, true); }
        else if (version == RESET_VERSION)
        { retval = saveSettingsCollection(sType, sName, null, uncompressedData, userName, authServer, domainName, version, false); }
        else if (version < currentVersion)
        { retval = currentVersion; }
        return retval;
    }

    /**
     * Passes a null description to the main save.
     */
    public long saveSettingsCollection(int sType, String sName, byte[] uncompressedData, String userName, String authServer, String domainName, long version,
            boolean useSentVersion)
    {
        return saveSettingsCollection(sType, sName, null, uncompressedData, userName, authServer, domainName, version, useSentVersion);
    }

    public long saveSettingsCollection(int sType, String sName, byte[] uncompressedData, String userName, String authServer, String domainName)
    {
        // In the unpinned path the version argument only seeds pkData and retval, and that path
        // ignores pkData and overwrites retval.
        return saveSettingsCollection(sType, sName, null, uncompressedData, userName, authServer, domainName, VERSION_MISSING, false);
    }

    public long saveSettingsCollection(int sType, String sName, String sDesc, byte[] uncompressedData, String userName, String authServer, String domainName, long version,
            boolean useSentVersion)
    {
        // Read before any write; the unpinned path builds the next version from it, and the pinned
        // path uses it to choose between a plain insert and a version change.
        long currentVersion = getVersion(sType, sName, userName, authServer, domainName);
        long newVersion = START_VERSION;
        long retval = version;
        // Has no status, so it finds a row at the requested version whatever its status.
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        if (useSentVersion)
        {
            // In the pinned path the new row must carry exactly the caller's version.
            newVersion = version;
            List<ColumnData> pkDataActive = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, STATUS_ACTIVE);
            // The branches below depend on whether an ACTIVE row already exists at that exact
            // version.
            if (!isExistStatus(SETTINGS_TABLE, pkDataActive))
            {
                
                // With no active row there are three cases: a row at this version exists in
                // another status; no such row but some version is stored, so
                // modifySettingsCollection moves from the stored version to the requested one; or
                // nothing is stored, so a plain insert with sDesc is made at the requested
                // version.
                if (isExist(SETTINGS_TABLE, pkData))
                {
                    // This STATUS read uses queryConn and has no retry.
                    String status = CacheUtil.getString(Queries.getResults(this.queryConn, SETTINGS_TABLE, "STATUS", pkData, null));
                    // For a DELETED row the status is set through MODIFY_STATUS with the flag
                    // true, the same flag modifySettingsCollection uses to re-mark a version after
                    // a failed insert. No new data is written here, and retval stays the requested
                    // version; any other status leads to no write.
                    if (status.equals(STATUS_DELETED))
                    {
                        List<ColumnData> updateData = SettingsTableUtil.getModifyStatus(sType, sName, userName, authServer, domainName, version, true);
                        Queries.getResults(this.modifyConn, SETTINGS_TABLE, "MODIFY_STATUS", updateData, null);
                    }
                }
                else if (currentVersion > VERSION_MISSING)
                { retval = modifySettingsCollection(sType, sName, userName, authServer, domainName, currentVersion, newVersion, uncompressedData); }
                else
                { insertIntoTable(sType, sName, sDesc, uncompressedData, userName, authServer, domainName, version); }
            }
            else
            {
                // Reading the length means the data must not be null on this branch.
                long size = uncompressedData.length;
                // When both are -1, newVersion is also -1, so newVersion + 1 passes 0.
                // modifySettingsCollection then skips the status change, because current is -1,
                // and inserts at 0, returning 0 on success or -1 on failure.
                if ((version == VERSION_MISSING) && (currentVersion == VERSION_MISSING))
                { retval = modifySettingsCollection(sType, sName, userName, authServer, domainName, currentVersion, newVersion + 1, uncompressedData); }
                else
                {
                    // Otherwise the active row is rewritten in place through MODIFY_SETTING with
                    // the new size, description and blob; the version does not change and retval
                    // stays the requested one.
                    List<ColumnData> updateData = SettingsTableUtil.getUpdateData(size, sDesc, sType, sName, userName, authServer, domainName, version);
                    Queries.getResults(this.modifyConn, SETTINGS_TABLE, "MODIFY_SETTING", updateData, uncompressedData);
                }
            }
        }
        else
        {
            // Examples: a stored 4 gives 5; a stored -1 or -200 gives 1.
            if ((currentVersion >= RESET_VERSION) && (currentVersion <= VERSION_MISSING))
            { newVersion = START_VERSION; }
            else
            { newVersion = currentVersion + VERSION_INCREMENT; }
            // retval becomes newVersion only if the insert succeeds; otherwise it is the stored
            // version.
            retval = modifySettingsCollection(sType, sName, userName, authServer, domainName, currentVersion, newVersion, uncompressedData);
        }
        return retval;
    }

    private boolean insertIntoTable(int sType, String sName, String sDesc, byte[] uncompressedData, String userName, String authServer, String domainName, long version)
    {
        // The size column is taken from the data length, so the data must not be null.
        long size = uncompressedData.length;
        List<ColumnData> rowData = SettingsTableUtil.getInsertTableData(sType, sName, sDesc, userName, authServer, domainName, size, version);
        return insertIntoTable(rowData, uncompressedData);
    }

    private boolean insertIntoTable(List<ColumnData> rowData, byte[] uncompressedData)
    {
        // Codes -1 and -3 get exactly one recovery attempt: both connections are closed and
        // reopened, then the insert is repeated once. Code -2 is only logged, and any other code
        // goes on unchanged.
        int result = Inserts.insertValues(this.modifyConn, SETTINGS_TABLE, rowData, uncompressedData);
        switch (result)
        {
        case -1:
            StringOut.println(LOG_CATEGORY, CACHE_MSG + "Database is already closed on insert...Trying to get new connection...");
            close(this.modifyConn);
            close(this.queryConn);
            // queryConn is also replaced, so reads after a recovered insert use a new connection;
            // resetTime is not touched by this path.
            this.modifyConn = this.cm.getNewConn();
            this.queryConn = getConnection();
            result = Inserts.insertValues(this.modifyConn, SETTINGS_TABLE, rowData, uncompressedData);
            break;
        case -2:
            StringOut.println(LOG_CATEGORY, CACHE_MSG + "PrimaryKeyViolation for: " + rowData.toString());
            break;
        case -3:
            StringOut.println(LOG_CATEGORY, CACHE_MSG + "Connection Refused...Trying to get new connection...");
            close(this.modifyConn);
            close(this.queryConn);
            this.modifyConn = this.cm.getNewConn();
            this.queryConn = getConnection();
            result = Inserts.insertValues(this.modifyConn, SETTINGS_TABLE, rowData, uncompressedData);
            break;
        }
        // The final code, whether first or from the single rerun, is turned into a boolean here;
        // for example, a -2 reaches it unchanged.
        return CacheUtil.isInsertCompleted(result, SETTINGS_TABLE);
    }

    /**
     * Moves the latest version from currentVersion to newVersion. It returns newVersion when the
     * insert succeeds, and otherwise currentVersion, which is -1 when nothing was stored.
     */
    private long modifySettingsCollection(int sType, String sName, String userName, String authServer, String domainName, long currentVersion, long newVersion, byte[] uncompressedData)
    {
        long retval = currentVersion;
        // Only an existing version has its status changed, with the flag false, before the new row
        // goes in.
        if (currentVersion > VERSION_MISSING)
        {
            List<ColumnData> updateData = SettingsTableUtil.getModifyStatus(sType, sName, userName, authServer, domainName, currentVersion, false);
            List<RowData> resultSet = Queries.getResults(this.modifyConn, SETTINGS_TABLE, "MODIFY_STATUS", updateData, null);
            // A failed status change is logged, but the insert is still attempted.
            if (!CacheUtil.getModifyResult(resultSet))
            { StringOut.println(LOG_CATEGORY, CACHE_MSG + "ERROR Saving to SettingsCache the following setting was NOT modified: " + userName + "/" + domainName + "/" + sType + "/" + sName); }
        }
        // With null data only the status change is made, and currentVersion is returned.
        if (uncompressedData != null)
        {
            if (insertIntoTable(sType, sName, null, uncompressedData, userName, authServer, domainName, newVersion))
            { retval = newVersion; }
            else if (currentVersion > VERSION_MISSING)
            {
                // Repeats the status call with true in place of false, reversing the flag set
                // before the failed insert.
                List<ColumnData> restoreData = SettingsTableUtil.getModifyStatus(sType, sName, userName, authServer, domainName, currentVersion, true);
                Queries.getResults(this.modifyConn, SETTINGS_TABLE, "MODIFY_STATUS", restoreData, null);
            }
        }
        return retval;
    }

    public int removeOldSettings(String userName, String authServer, String domainName)
    {
        long startMillis = System.currentTimeMillis();
        int retval = 0;
        // A dedicated connection is closed before return, but getVersion inside deleteSettings
        // still uses queryConn and its retry.
        Connection removeConn = getConnection();
        List<ColumnData> pkData = SettingsTableUtil.getUserDomainData(userName, authServer, domainName, null);
        // An empty result skips deleting, and the method returns 0.
        List<RowData> rowsToDelete = Queries.getResults(removeConn, SETTINGS_TABLE, "OVER_TWENTY_FIVE", pkData, null);
        if (!rowsToDelete.isEmpty())
        { retval += deleteSettings(removeConn, rowsToDelete); }
        close(removeConn);
        long millisToLoad = System.currentTimeMillis() - startMillis;
        // Logs the count of deleted rows together with the elapsed milliseconds.
        StringOut.println(LOG_CATEGORY, CACHE_MSG + "millis to remove " + retval + " older rows in SettingsCache = " + millisToLoad);
        return retval;
    }

    private int deleteSettings(Connection removeConn, List<RowData> rowsToDelete)
    {
        int retval = 0;
        // For each returned row, a header is built by SettingsTableUtil.deleteOlderSetting, and
        // the latest stored version minus this keep count becomes the version in the DELETE_OLDER
        // key. The per-row counts from CacheUtil.getInt are summed.
        int versionsKeeping = SettingsTableUtil.getRowsKeeping();
        for (RowData rowData : rowsToDelete)
        {
            SettingsCacheHeader hdr = SettingsTableUtil.deleteOlderSetting(rowData);
            String domainName = hdr.getDomainName();
            String userName = hdr.getUserName();
            String sName = hdr.getPropertyName();
            String authServer = hdr.getAuthServer();
            int sType = hdr.getSettingType();

            // Example: if the latest is 30 and the keep count were 25, version 5 is sent. The
            // latest is read again for every row, so two rows for one setting compute the same
            // boundary.
            long version = getVersion(sType, sName, userName, authServer, domainName) - versionsKeeping;
            List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
            retval += CacheUtil.getInt(Queries.getResults(removeConn, SETTINGS_TABLE, "DELETE_OLDER", pkData, null));
        }
        return retval;
    }

    public SettingsCacheHeader[] getHeaderData()
    {
        // The ALL query is given no key.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "ALL", null, null);
        return SettingsCacheUtil.getHeaderArray(values);
    }

    public SettingsCacheHeader getHeaderData(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        // Returns the header of one exact version.
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "HEADER", pkData, null);
        return SettingsCacheUtil.getHeader(values);
    }

    public SettingsCacheHeader[] getHeaderData(int sType, String userName, String authServer, String domainName)
    {
        // Returns the active headers of one type for a user and domain.
        List<ColumnData> pkData = SettingsTableUtil.getNameByDomainUserTypeData(sType, userName, authServer, domainName, STATUS_ACTIVE);
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "NAME_BY_DOMAIN_USER_TYPE_STATUS", pkData, null);
        return SettingsCacheUtil.getHeaderArray(values);
    }

    public SettingsCacheHeader[] getHeaderData(String userName, String authServer, String domainName)
    {
        // Returns the active headers across all types for a user and domain.
        List<ColumnData> pkData = SettingsTableUtil.getUserDomainData(userName, authServer, domainName, STATUS_ACTIVE);
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "BY_DOMAIN_USER_STATUS", pkData, null);
        return SettingsCacheUtil.getHeaderArray(values);
    }

    public SettingsCacheHeader[] getHeaderData(String userName, String authServer, String domainName, long fromDate, long toDate, boolean isDeletedList)
    {
        // isDeletedList both selects the query name and is passed to getChangedData, whose last
        // flag is false here.
        List<ColumnData> pkData = SettingsTableUtil.getChangedData(userName, authServer, domainName, fromDate, toDate, isDeletedList, false);
        String query = isDeletedList ? "CHANGED_REMOVED" : "CHANGED_ACTIVE";
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, query, pkData, null);
        return SettingsCacheUtil.getHeaderArray(values);
    }

    public SettingsCacheHeader[] getDeletedSettingsData(String userName, String authServer, String domainName)
    {
        // Both dates are -1 and the last flag is true, unlike the date-range variant above.
        List<ColumnData> pkData = SettingsTableUtil.getChangedData(userName, authServer, domainName, -1L, -1L, true, true);
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "REMOVED", pkData, null);
        return SettingsCacheUtil.getHeaderArray(values);
    }

    public boolean isExist(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        // Matches the exact version whatever its status.
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        return isExist(SETTINGS_TABLE, pkData);
    }

    boolean isExist(String tableName, List<ColumnData> tableData)
    {
        // Both package-level checks run on queryConn with no retry.
        return Queries.isExist(this.queryConn, tableName, tableData);
    }

    boolean isExistStatus(String tableName, List<ColumnData> tableData)
    {
        return Queries.isExistStatus(this.queryConn, tableName, tableData);
    }

    public int getRowCount()
    {
        // Counts all rows, with no retry.
        return Queries.getRowCount(this.queryConn, SETTINGS_TABLE);
    }

    public String getStatus(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        // Follows the retry pattern: query, ask retryQuery, and rerun at most once on the fresh
        // connection.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "STATUS", pkData, null);
        if(retryQuery(values))
        { values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "STATUS", pkData, null); }
        return CacheUtil.getString(values);
    }

    public long getActiveVersion(int sType, String sName, String userName, String authServer, String domainName)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName);
        // Uses the same key as getVersion but the VERSION_ACTIVE query name.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE,"VERSION_ACTIVE", pkData, null);
        if(retryQuery(values))
        { values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "VERSION_ACTIVE", pkData, null); }
        return CacheUtil.getLong(values);
    }

    /**
     * Returns the latest stored version. Saves compare it with VERSION_MISSING to tell whether
     * anything is stored, and getSettingsCollection with -1, getSize and the five-argument
     * deleteByPrimaryKey use it as the target version.
     */
    public long getVersion(int sType, String sName, String userName, String authServer, String domainName)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName);
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "VERSION", pkData, null);
        if(retryQuery(values))
        { values =  Queries.getResults(this.queryConn, SETTINGS_TABLE, "VERSION", pkData, null); }
        return CacheUtil.getLong(values);
    }

    public long getCreateLong(int stype, String sname, String userName, String authServer, String domainName, long version)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(stype, sname, userName, authServer, domainName, version, null);
        // Reads the CREATE_LONG column of one exact version, with a retry.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "CREATE_LONG", pkData, null);
        if(retryQuery(values))
        { values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "CREATE_LONG", pkData, null); }
        return CacheUtil.getLong(values);
    }

    public long getSize(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        // Reads the SIZE_ column, with a retry.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "SIZE_", pkData, null);
        if(retryQuery(values))
        { values =  Queries.getResults(this.queryConn, SETTINGS_TABLE, "SIZE_", pkData, null); }
        return CacheUtil.getLong(values);
    }

    public long getSize(int sType, String sName, String userName, String authServer, String domainName)
    {
        // Runs two queries, each with its own chance of one rerun.
        long version = getVersion(sType, sName, userName, authServer, domainName);
        return getSize(sType, sName, userName, authServer, domainName, version);
    }

    public String getDesc(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        // Unlike the neighbouring getters, this has no retry.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "DESC_", pkData, null);
        return CacheUtil.getString(values);
    }

    public String getOwnerID(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        // Reads the OWNER_ID column, with a retry.
        List<RowData> values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "OWNER_ID", pkData, null);
        if(retryQuery(values))
        { values = Queries.getResults(this.queryConn, SETTINGS_TABLE, "OWNER_ID", pkData, null); }
        return CacheUtil.getString(values);
    }

    public SettingsCollection[] getSettingsCollectionFromCacheHeaders(String userName, String authServer, String domainName)
    {
        SettingsCollection[] retval = null;
        // Only delegates, so it returns null in the same case as the method it calls.
        retval = getSettingsCollectionByDomainUserName(userName, authServer, domainName);
        return retval;
    }

    public List<RowData> getUserCounts(String userName, String authServer, String domainName)
    {
        List<ColumnData> pkData = SettingsTableUtil.getUserDomainData(userName, authServer, domainName, null);
        // Returns the raw rows, rerun at most once.
        List<RowData> retval = Queries.getResults(this.queryConn, SETTINGS_TABLE, "USER_COUNTS", pkData, null);
        if(retryQuery(retval))
        { retval = Queries.getResults(this.queryConn, SETTINGS_TABLE, "USER_COUNTS", pkData, null); }
        return retval;
    }

    public int getUserCount(String userName, String authServer, String domainName)
    {
        List<ColumnData> pkData = SettingsTableUtil.getUserDomainData(userName, authServer, domainName, null);
        // Neither count query has a retry.
        return CacheUtil.getInt(Queries.getResults(this.queryConn, SETTINGS_TABLE, "HEADER_COUNT", pkData, null));
    }

    public int getActiveUserCount(String userName, String authServer, String domainName)
    {
        List<ColumnData> pkData = SettingsTableUtil.getUserDomainData(userName, authServer, domainName, null);
        return CacheUtil.getInt(Queries.getResults(this.queryConn, SETTINGS_TABLE, "ACTIVE_HEADER_COUNT", pkData, null));
    }

    public int deleteAllRows()
    {
        // Runs on modifyConn with no key; CacheUtil.getRowsDeleted turns the result into a count.
        List<RowData> values = Queries.getResults(this.modifyConn, SETTINGS_TABLE, "DELETE_ALL", null, null);
        return CacheUtil.getRowsDeleted(values, SETTINGS_TABLE);
    }

    public int deleteByDomainUser(String userName, String authServer, String domainName)
    {
        List<ColumnData> pkData = SettingsTableUtil.getUserDomainData(userName, authServer, domainName, null);
        // Deletes every row for a user and domain, regardless of type, version or status.
        return CacheUtil.getRowsDeleted(Queries.getResults(this.modifyConn, SETTINGS_TABLE, "DELETE_BY_DOMAIN_USER", pkData, null), SETTINGS_TABLE);
    }

    public long deleteByPrimaryKey(int sType, String sName, String userName, String authServer, String domainName, long version)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        return CacheUtil.getRowsDeleted(Queries.getResults(this.modifyConn, SETTINGS_TABLE, "DELETE_BY_PK", pkData, null), SETTINGS_TABLE);
    }

    public long deleteByPrimaryKey(int sType, String sName, String userName, String authServer, String domainName)
    {
        // Deletes only the latest stored version.
        long version = getVersion(sType, sName, userName, authServer, domainName);
        return deleteByPrimaryKey(sType, sName, userName, authServer, domainName, version);
    }

    public long deleteByPrimaryKey(SettingsCacheHeader hdr)
    {
        // Takes every key part, version included, from the header.
        return deleteByPrimaryKey(hdr.getSettingType(), hdr.getPropertyName(), hdr.getUserName(), hdr.getAuthServer(), hdr.getDomainName(), hdr.getVersion());
    }

    /**
     * Builds the SettingsData, sets its user and parses the blob into properties. Any exception is
     * logged and the method is called once more with isRetry true; updated is always true, so
     * isRetry alone stops a second retry, and a second failure returns null.
     */
    private SettingsData getSettingsData(int sType, String sName, String userName, String authServer, String domain,
            long version, boolean isRetry, Connection conn)
    {
        try
        {
            SettingsData retval = new SettingsData(sType, sName, true);
            byte[] bytes = getSettingsCollection(sType, sName, userName, authServer, domain, version, conn);
            retval.setUserID(userName);
            retval.setProperties(SettingsData.createProperties(bytes));
            return retval;
        }
        catch (Exception e)
        {
            StringOut.println(LOG_CATEGORY, "Cache: Cache had bad properties for (repulling from server): " + sType + " : " + sName);
            StringOut.printException(e);
            boolean updated = true;
            if (!isRetry && updated)
            { return getSettingsData(sType, sName, userName, authServer, domain, version, true, conn); }
            else
            { return null; }
        }
    }

    private byte[] getSettingsCollection(int sType, String sName, String userName, String authServer, String domainName, long version, Connection connection)
    {
        List<ColumnData> pkData = SettingsTableUtil.getPKTableData(sType, sName, userName, authServer, domainName, version, null);
        byte[] retval = null;
        try
        {
            // A null blob and a thrown exception both end in a logged message and a null result.
            retval = Queries.getBlobResults(connection, SETTINGS_TABLE, "SETTINGS_COLLECTION", pkData);
            if (retval != null)
            { return retval; }
            else
            {
                LogFile2.println("blob for " + sType + ":" + sName + "is a null value...");
                return null;
            }
        }
        catch (Exception e)
        {
            LogFile2.println("erred getting blob for " + sType + ":" + sName);
            LogFile2.printException(e);
        }
        return retval;
    }

    public SettingsCollection[] getSettingsCollectionByDomainUserName(String userName, String authServer, String domainName)
    {
        // One SettingsCollection per type index, prepared by SettingsDataUtil before any query
        // runs.
        SettingsCollection[] retval = new SettingsCollection[SettingsDataConstants.SETTINGS_TYPE_COUNT];
        SettingsDataUtil.initializeSettingsCollectionArray(retval, domainName, userName);
        // Every header query and blob read shares this connection, which is closed before return.
        Connection getAllConnection = getConnection();
        boolean headerDataExist = false;
        for (int ii = 0; ii < SettingsDataConstants.SETTINGS_TYPE_COUNT; ii++)
        {
            List<ColumnData> parameters = SettingsTableUtil.getNameByDomainUserTypeData(ii, userName, authServer, domainName, STATUS_ACTIVE);
            // Lists name and version of the active rows of type ii; a type with no rows keeps its
            // initialised collection.
            List<RowData> headerData = Queries.getResults(getAllConnection, SETTINGS_TABLE, "NAME_VERSION_BY_DOMAIN_USER_TYPE_STATUS", parameters, null);
            if (!headerData.isEmpty())
            {
                headerDataExist = true;
                for (RowData rc : headerData)
                {
                    String sName = null;
                    long version = 0;
                    // Columns are matched by name and others are ignored; the version is parsed
                    // with Long.valueOf, so a non-numeric value throws NumberFormatException out
                    // of this method.
                    for (ColumnData c : rc.getRow())
                    {
                        if (c.getColumnName().equals("SETTING_NAME"))
                        { sName = c.getColumnData(); }
                        if (c.getColumnName().equals("VERSION"))
                        { version = Long.valueOf(c.getColumnData()); }
                    }
                    // Rows with an empty name are skipped.
                    if (!sName.isEmpty())
                    {
                        SettingsData sd = getSettingsData(ii, sName, userName, authServer, domainName, version, false, getAllConnection);
                        // Settings whose load failed twice come back null and are left out.
                        if (sd != null)
                        { retval[ii].add(sd); }
                    }
                }
            }
        }
        close(getAllConnection);
        // Returns null only when no type had any header rows. If rows existed but every load
        // failed, the array is still returned with its initialised collections.
        if(!headerDataExist)
        { return null; }
        else
        { return retval; }
    }

}
