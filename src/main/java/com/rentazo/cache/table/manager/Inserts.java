package com.rentazo.cache.table.manager;

import com.rentazo.log.cache.LogType.LogEvent;
import com.rentazo.util.StringOut;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.h2.api.ErrorCode;

/**
 * Inserts rows into the cache tables. The table's INSERT statement (CacheQueryUtil.getInsert)
 * ends in VALUES; one placeholder per column is added, and the columns are bound in list order
 * with the table's column types, followed by the binary data when there is some.
 */
public final class Inserts {

    private Inserts() {
    }

    /**
     * @return the number of rows inserted; -1 when the database is closed, -2 for a duplicate
     *         primary key, -3 when the connection is broken or refused, 0 for any other failure
     *         (or no connection)
     */
    public static int insertValues(Connection conn, String tableName, List<ColumnData> columns) {
        return insertValues(conn, tableName, columns, null);
    }

    /**
     * @param binaryData the value of the table's last (binary) column, or null when it has none
     * @see #insertValues(Connection, String, List)
     */
    public static int insertValues(Connection conn, String tableName, List<ColumnData> columns, byte[] binaryData) {
        String insert = CacheQueryUtil.getInsert(tableName);
        if (conn == null || insert == null || columns == null) {
            return 0;
        }
        int count = columns.size() + ((binaryData != null) ? 1 : 0);
        StringBuilder sql = new StringBuilder(insert).append('(');
        for (int i = 0; i < count; i++) {
            sql.append((i == 0) ? "?" : ", ?");
        }
        sql.append(')');

        try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            CacheUtil.getPreparedStatement(ps, tableName, columns, 1);
            if (binaryData != null) {
                ps.setBytes(count, binaryData);
            }
            return ps.executeUpdate();
        } catch (SQLException se) {
            switch (se.getErrorCode()) {
                case ErrorCode.DATABASE_IS_CLOSED:
                    return -1;
                case ErrorCode.DUPLICATE_KEY_1:
                    return -2;
                case ErrorCode.CONNECTION_BROKEN_1:
                    return -3;
                default:
                    CacheUtil.printSQLException(se, "Inserts.insertValues " + tableName);
                    return 0;
            }
        } catch (RuntimeException e) {
            StringOut.println(LogEvent.CACHE_DB.toString(), "Inserts.insertValues " + tableName + " failed: " + e);
            StringOut.printException(e);
            return 0;
        }
    }
}
