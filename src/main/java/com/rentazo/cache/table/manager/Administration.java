package com.rentazo.cache.table.manager;

import com.rentazo.cache.CacheConstants;
import com.rentazo.log.cache.LogType;
import com.rentazo.util.StringOut;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for all Administration functions, to ensure cache db table
 * structure
 *
 */
public final class Administration {

    /**
     * One statement slot shared by every method. Each call overwrites it, and closeStatement
     * closes whichever was prepared last.
     */
    private static PreparedStatement stmt = null;
    private static ResultSet rs = null;
    private static final String TBL_SCHEMA = "PUBLIC";
    private static final String STOP_LOGIN = "stopping login until fixed...";
    /**
     * Matches on index name or constraint name, so keys created as constraints are found too. The
     * name is therefore bound to both the second and third parameters.
     */
    private static final String FIND_INDEX_COLNAMES = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME = ? AND (INDEX_NAME = ? OR CONSTRAINT_NAME = ?)";

    private Administration() {
        throw new AssertionError();
    }

    /**
     * Loops through the tables checking if the tables exist.
     * If not, create table and then create associated indexes.If the table
     * exists, verify the table structure. If not correct, drop and recreate the
     * table with correct structure, otherwise verify the indexes.
     *
     * @param conn the db connection
     * @param dbName used to determine what tables to verify
     */
    public static void verifyTables(Connection conn, String dbName) {
        // Order matters: stray tables go first. Then each listed table is created if absent,
        // rebuilt if its columns differ, or otherwise has its indexes checked. Rebuilding drops
        // the table, so its rows are lost.
        String[] tableList = CacheConstants.getDbTableList(dbName);
        verifyCacheTableInList(conn, tableList);
        for (String tableName : tableList) {
            if (isTableInCache(conn, tableName) == false) {
                createTable(conn, tableName);
                createAllIndexes(conn, tableName);
            } else if (isCorrectTableStructure(conn, tableName) == false) {
                dropTable(conn, tableName);
                createTable(conn, tableName);
                createAllIndexes(conn, tableName);
            } else {
                dropCreateIndexes(conn, tableName);
            }
        }
    }

    /**
     * Verify the table is already in cache.
     *
     * @param conn the db connection
     * @param tableName to check
     *
     * @return true if in cache, false otherwise
     */
    private static boolean isTableInCache(Connection conn, String tableName) {
        boolean exists = false;
        String stmtStr = "SELECT count(*) COUNT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ?";
        try {
            stmt = conn.prepareStatement(stmtStr);
            stmt.setString(1, tableName);
            stmt.setString(2, TBL_SCHEMA);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Any count above zero means present.
                exists = (rs.getInt("COUNT") == 0 ? false : true);
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "TableAdministration.isTableExist");
        } catch (Exception e) {
        }
        // Any failure leaves exists false, so verifyTables goes on to create the table.
        closeStatement();
        return exists;
    }

    /**
     * Drops any tables currently in cache but missing from the defined list of
     * options.
     *
     * @param conn the db connection
     * @param tableList contains names of tables that belong in cache
     */
    private static void verifyCacheTableInList(Connection conn, String[] tableList) {
        String stmtString = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?";
        String tableName, table;
        boolean dropTable;
        try {
            stmt = conn.prepareStatement(stmtString);
            stmt.setString(1, TBL_SCHEMA);
            rs = stmt.executeQuery();
            while (rs.next()) {
                dropTable = true;
                tableName = rs.getString("TABLE_NAME");
                for (String table1 : tableList) {
                    table = table1;
                    // The comparison is case-sensitive, so listed names must match the
                    // INFORMATION_SCHEMA spelling exactly. An empty list drops every table in
                    // PUBLIC.
                    if (table.equals(tableName)) {
                        dropTable = false;
                        break;
                    }
                }
                if (dropTable == true) {
                    dropTable(conn, tableName);
                }
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "TableAdministration.isTableExist");
        } catch (NullPointerException npe) {
                StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.verifyCacheTableInList has null pointer exception because connection is null..." + STOP_LOGIN);
        }
        closeStatement();
    }

    /**
     * Determines the table structure is correct within cache. This determined
     * by verifying that all column names in cache and respective index are
     * correct.
     *
     * @param conn the db connection
     * @param tableName to check
     *
     * @return true if the column names match, false otherwise.
     */
    private static boolean isCorrectTableStructure(Connection conn, String tableName) {
        boolean correct = true;
        String column;
        String stmtString = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ? ORDER BY ORDINAL_POSITION";
        int columnCount = 0, temp;
        try {
            stmt = conn.prepareStatement(stmtString);
            stmt.setString(1, tableName);
            stmt.setString(2, TBL_SCHEMA);
            rs = stmt.executeQuery();
            while (rs.next()) {
                columnCount++;
                column = rs.getString("COLUMN_NAME");
                // Result order is compared with getColumnIndex, which must be 1-based: the first
                // row has to map to 1, the second to 2, and so on.
                temp = CacheQueryUtil.getColumnIndex(tableName, column);
                if (columnCount != temp) {
                    StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Column in wrong index spot: " + column);
                    correct = false;
                    break;
                }
            }
            if (correct == true) {
                // Catches definitions with columns the table lacks. For example, three matching
                // columns against a defined count of 4 is wrong.
                if (columnCount != CacheQueryUtil.getColumnCount(tableName)) {
                    StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Column in counts don't match for: " + tableName);
                    correct = false;
                }
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "TableAdministration.isTableStructure");
            // A failed query counts as a wrong structure, which makes verifyTables drop and
            // recreate the table.
            correct = false;
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.isCorrectTableStructure has null pointer exception because connection is null..." + STOP_LOGIN);
            correct = false;
        }
        closeStatement();
        return correct;
    }

    /**
     * Called if the table does not exist at all within cache.
     *
     * @param conn the db connection
     * @param tableName to create
     */
    private static void createTable(Connection conn, String tableName) {
        try {
            String createTable = CacheQueryUtil.getCreate(tableName);
            // A table with no create statement is skipped without any log line.
            if (createTable != null) {
                stmt = conn.prepareStatement(createTable);
                stmt.execute();
                // Each DDL step is committed at once, so a later failure does not undo it.
                conn.commit();
                StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Created table " + tableName);
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "TableAdministration.createTable");
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.createTable has null pointer exception because connection is null..." + STOP_LOGIN);
        }
        closeStatement();
    }

    /**
     * Called directly to drop a table if it exists in cache.
     *
     * @param conn the db connection
     * @param tableName to delete
     */
    public static void tableDeletion(Connection conn, String tableName) {
        // Checking first avoids a logged SQL error when the table is absent.
        if (isTableInCache(conn, tableName) == true) {
            dropTable(conn, tableName);
        } else {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Table does not exist will not drop table " + tableName);
        }
    }

    /**
     * Drops a table from cache.
     *
     * @param conn the db connection
     * @param tableName to delete
     */
    private static void dropTable(Connection conn, String tableName) {
        // Identifiers cannot be bound as JDBC parameters, so the name is concatenated as given.
        String stmtStr = "drop table " + tableName;
        try {
            stmt = conn.prepareStatement(stmtStr);
            stmt.execute();
            conn.commit();
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Dropped table " + tableName);
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "TableAdministration.dropTable");
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.dropTable has null pointer exception because connection is null..." + STOP_LOGIN);
        }
        closeStatement();
    }

    /**
     * When an index already exists within cache, the column names can be
     * verified, this checks all respective column names for the index exist in
     * the table and none extra exist.
     *
     * @param conn the db connection
     * @param tableName to verify
     * @param indexName to verify
     * @param columnName the column names associated with the index
     *
     * @return true if all columns exist in the index, false otherwise.
     */
    private static boolean isIndexColumnNamesSame(Connection conn, String tableName, String indexName, List<String> columnName) {
        List<String> indexColumn = new ArrayList<>();
        ResultSet indexRS = null;
        boolean retval = true;
        try {
            stmt = conn.prepareStatement(FIND_INDEX_COLNAMES);
            stmt.setString(1, tableName);
            stmt.setString(2, indexName);
            stmt.setString(3, indexName);
            indexRS = stmt.executeQuery();
            while (indexRS.next()) {
                indexColumn.add(indexRS.getString("COLUMN_NAME"));
            }
        } catch (SQLException e) {
            StringOut.printException(e);
        } finally {
            try {
                if (indexRS != null) {
                    indexRS.close();
                }
            } catch (SQLException e) {
                StringOut.printException(e);
            }
            closeStatement();
        }
        // A failed query leaves the found list empty, which fails the size check unless no columns
        // are expected.
        if (indexColumn.size() == columnName.size()) {
            retval = verifyIndexNames(indexColumn, columnName);
        } else {
            retval = false;
        }
        return retval;
    }

    /**
     * For each column within the index, verify the column exist within the
     * table and every column has a named index.
     *
     * @param indexColumn associated with a table.
     * @param columnName names of the table columns.
     *
     * @return true is all columns are represented within the index, false
     * otherwise.
     */
    private static boolean verifyIndexNames(List<String> indexColumn, List<String> columnName) {
        // Containment is checked both ways and order is ignored, so a composite index with the
        // same columns in a different order passes.
        for (String column : columnName) {
            if (indexColumn.contains(column) == false) {
                return false;
            }
        }
        for (String column : indexColumn) {
            if (columnName.contains(column) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Verifies the columns of every index of the table. If any index is
     * incorrect, the table is dropped and re-created with all of its indexes.
     *
     * @param conn the db connection
     * @param tableName to drop and recreate
     */
    private static void dropCreateIndexes(Connection conn, String tableName) {
        String[] indexes = CacheQueryUtil.getIndexList(tableName);
        boolean isIndexCorrect = true;
        StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Starting index verification for " + tableName);
        // An empty index list checks nothing.
        for (String indexName : indexes) {
            List<String> columns = CacheUtil.stringArrayToList(CacheQueryUtil.getIndexColumnList(tableName,indexName));
            isIndexCorrect = isIndexColumnNamesSame(conn, tableName, indexName,columns);
            if (isIndexCorrect == true) {
                continue;
            }
            long getDropMillis = System.currentTimeMillis();
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Index " + indexName + " invalid, dropping table " + tableName + " and re-creating with correct indexes.");
            // The first bad index rebuilds the whole table, losing its rows. The break stops
            // further checks because the rebuild recreated every index.
            dropTable(conn, tableName);
            createTable(conn, tableName);
            createAllIndexes(conn, tableName);
            StringOut.println(LogType.LogEvent.LOG.toString(),"Table recreation took " + (System.currentTimeMillis() - getDropMillis) + " millis");
            break;
        }
        // Closes the statement left by the last check or rebuild.
        closeStatement();
        StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Completed index verification for " + tableName);
    }

    /**
     * Creates a single index within cache.
     *
     * @param conn the db connection
     * @param tableName to check
     * @param indexName of the index to create
     *
     * @return true if created, false otherwise.
     */
    private static boolean createIndex(Connection conn, String tableName, String indexName) {
        String indexCreateStr = CacheQueryUtil.getIndexCreate(tableName, indexName);
        try {
            // An empty create string executes nothing and still returns true. A null one lands in
            // the NullPointerException branch and returns false.
            if (indexCreateStr.isEmpty() == false) {
                stmt = conn.prepareStatement(indexCreateStr);
                stmt.execute();
                conn.commit();
                StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Created index " + indexName + " for " + tableName);
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "Administration.createIndex");
            return false;
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.createIndex has null pointer exception because connection is null..." + STOP_LOGIN);
            return false;
        }
        closeStatement();
        return true;
    }

    /**
     * Creates the combined index, and the primary key index for a respective
     * table.
     *
     * @param conn the db connection
     * @param tableName to create indexes for.
     *
     * @return true if indeed created, false otherwise.
     */
    private static boolean createAllIndexes(Connection conn, String tableName) {
        // Every index for the table comes from this single statement. An empty string means there
        // is nothing to create.
        String createPK = CacheQueryUtil.getPKCreate(tableName);
        try {
            if (createPK.isEmpty() == false) {
                stmt = conn.prepareStatement(createPK);
                stmt.execute();
                conn.commit();
                StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Created indexes key for " + tableName);
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "Administration.createIndex");
            closeStatement();
            return false;
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.createIndex has null pointer exception because connection is null..." + STOP_LOGIN);
            return false;
        }
        closeStatement();
        return true;
    }

    /**
     * Drops any index of a given name from a table. So it removes the index(es)
     * related to the table.
     *
     * @param conn the db connection
     * @param tableName from which to drop the index(es)
     * @param indexName or constraint to drop.
     *
     * @return true if dropped, otherwise false.
     */
    private static boolean dropIndex(Connection conn, String tableName, String indexName) {
        String stmtStr = "DROP INDEX " + indexName;
        try {
            stmt = conn.prepareStatement(stmtStr);
            stmt.execute();
            conn.commit();
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Dropped index " + indexName + " in table " + tableName);
        } catch (SQLException se) {
            // If DROP INDEX fails, the name is retried as a table constraint, for keys that exist
            // as constraints rather than plain indexes. True is returned if either statement
            // succeeds.
            stmtStr = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + indexName;
            try {
                stmt = conn.prepareStatement(stmtStr);
                stmt.execute();
                conn.commit();
                StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Dropped constraint " + indexName + " in table " + tableName);
            } catch (SQLException e) {
                CacheUtil.printSQLException(se, "Administration.dropIndex");
                return false;
            } catch (NullPointerException npe) {
                StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.dropIndex has null pointer exception because connection is null..." + STOP_LOGIN);
                return false;
            }
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.dropIndex has null pointer exception because connection is null..." + STOP_LOGIN);
            return false;
        }
        closeStatement();
        return true;
    }

    /**
     * Cleans up the prepared state for the connection.
     */
    private static void closeStatement() {
        try {
            // With no statement prepared yet, stmt is null and the NullPointerException is only
            // logged. The field is not reset, so later calls may close the same statement again,
            // which JDBC treats as a no-op.
            stmt.close();
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "Administration.closeStatement");
        } catch (NullPointerException npe) {
            StringOut.println(LogType.LogEvent.CACHE_DB.toString(),"Administration.closeStatement has null pointer exception because connection is null..." + STOP_LOGIN);
        }
    }
}
