package com.rentazo.cache.table.manager;

import com.rentazo.cache.CacheConstants;
import com.rentazo.log.cache.LogType.LogEvent;
import com.rentazo.util.StringOut;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the named queries of the cache tables. The select names a statement of the table (see
 * CacheQueryUtil.getSQLStatement); the parameters fill its placeholders in order, with the
 * table's column types. Parameters marked PART_OF_IN are gathered by column into
 * "column IN (?, ...)" conditions added to the statement. A SELECT gives its rows, read by the
 * table's own reader; any other statement gives one row holding the number of rows it changed.
 */
public final class Queries {

    private Queries() {
    }

    public static List<RowData> getResults(Connection conn, String tableName, String select) {
        return getResults(conn, tableName, select, null, null);
    }

    public static List<RowData> getResults(Connection conn, String tableName, String select, List<ColumnData> parameters) {
        return getResults(conn, tableName, select, parameters, null);
    }

    /**
     * @param binaryData bound first, before the parameters, for statements that set a binary column
     */
    public static List<RowData> getResults(Connection conn, String tableName, String select, List<ColumnData> parameters,
            byte[] binaryData) {
        String sql = CacheQueryUtil.getSQLStatement(tableName, select);
        boolean isSelect = (sql != null) && sql.trim().toUpperCase().startsWith("SELECT");
        return getResults(conn, tableName, select, parameters, binaryData, isSelect);
    }

    /**
     * @param isSelect whether the statement returns rows (true) or changes them (false)
     */
    public static List<RowData> getResults(Connection conn, String tableName, String select, List<ColumnData> parameters,
            byte[] binaryData, boolean isSelect) {
        String sql = CacheQueryUtil.getSQLStatement(tableName, select);
        if (conn == null || sql == null) {
            if (sql == null) {
                StringOut.println(LogEvent.CACHE_DB.toString(), "Queries: no statement " + select + " for " + tableName);
            }
            return new ArrayList<>();
        }
        List<ColumnData> plain = new ArrayList<>();
        Map<String, List<ColumnData>> inLists = new LinkedHashMap<>();
        if (parameters != null) {
            for (ColumnData parameter : parameters) {
                if (CacheConstants.PART_OF_IN.equals(parameter.getColumnType())) {
                    inLists.computeIfAbsent(parameter.getColumnName(), k -> new ArrayList<>()).add(parameter);
                } else {
                    plain.add(parameter);
                }
            }
        }
        StringBuilder statement = new StringBuilder(sql);
        boolean hasWhere = sql.toUpperCase().contains(" WHERE ");
        for (Map.Entry<String, List<ColumnData>> in : inLists.entrySet()) {
            statement.append(hasWhere ? " AND " : " WHERE ").append(in.getKey()).append(" IN (");
            for (int i = 0; i < in.getValue().size(); i++) {
                statement.append((i == 0) ? "?" : ", ?");
            }
            statement.append(") ");
            hasWhere = true;
        }
        statement.append(' ').append(CacheQueryUtil.getOrderByStatement(tableName, select));

        try (PreparedStatement ps = conn.prepareStatement(statement.toString())) {
            int index = 1;
            if (binaryData != null) {
                ps.setBytes(index++, binaryData);
            }
            CacheUtil.getPreparedStatement(ps, tableName, plain, index);
            index += plain.size();
            for (List<ColumnData> values : inLists.values()) {
                CacheUtil.getPreparedStatement(ps, tableName, values, index);
                index += values.size();
            }
            if (isSelect) {
                try (ResultSet resultSet = ps.executeQuery()) {
                    List<RowData> rows = CacheQueryUtil.getResult(tableName, select, resultSet);
                    return (rows != null) ? rows : new ArrayList<>();
                }
            }
            int changed = ps.executeUpdate();
            List<ColumnData> result = new ArrayList<>();
            result.add(new ColumnData(select, Integer.toString(changed)));
            List<RowData> rows = new ArrayList<>();
            rows.add(new RowData(result));
            return rows;
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "Queries.getResults " + tableName + " " + select);
        } catch (RuntimeException e) {
            StringOut.println(LogEvent.CACHE_DB.toString(), "Queries.getResults " + tableName + " " + select + " failed: " + e);
            StringOut.printException(e);
        }
        return new ArrayList<>();
    }

    /**
     * @return the count the table's counting statement gives for the parameters
     */
    private static int getCount(Connection conn, String tableName, String select, List<ColumnData> parameters) {
        List<RowData> rows = getResults(conn, tableName, select, parameters, null, true);
        if (!rows.isEmpty() && !rows.get(0).getRow().isEmpty()) {
            try {
                return Integer.parseInt(rows.get(0).getRow().get(0).getColumnData());
            } catch (NumberFormatException e) {
                StringOut.printException(e);
            }
        }
        return 0;
    }

    /**
     * @return whether a row with these key values exists (the table's RECORD_EXIST statement)
     */
    public static boolean isExist(Connection conn, String tableName, List<ColumnData> parameters) {
        return getCount(conn, tableName, "RECORD_EXIST", parameters) > 0;
    }

    /**
     * @return whether a row with these key values and status exists (RECORD_EXIST_STATUS)
     */
    public static boolean isExistStatus(Connection conn, String tableName, List<ColumnData> parameters) {
        return getCount(conn, tableName, "RECORD_EXIST_STATUS", parameters) > 0;
    }

    /**
     * @return the number of rows in the table (its ROW_COUNT statement)
     */
    public static int getRowCount(Connection conn, String tableName) {
        return getCount(conn, tableName, "ROW_COUNT", Collections.emptyList());
    }

    /**
     * @return the binary value of the first column of the first row the statement finds, or null
     */
    public static byte[] getBlobResults(Connection conn, String tableName, String select, List<ColumnData> parameters) {
        String sql = CacheQueryUtil.getSQLStatement(tableName, select);
        if (conn == null || sql == null) {
            return null;
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            CacheUtil.getPreparedStatement(ps, tableName, (parameters != null) ? parameters : Collections.emptyList(), 1);
            try (ResultSet resultSet = ps.executeQuery()) {
                return resultSet.next() ? resultSet.getBytes(1) : null;
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "Queries.getBlobResults " + tableName + " " + select);
        }
        return null;
    }

    /**
     * Writes the rows of select + where + orderBy to a CSV file: a header line of column names
     * (unless appending), then one quoted line per row.
     *
     * @return the number of rows written, or -1 when the query or the file failed
     */
    public static int getCSVOutput(Connection conn, String fileName, String select, String where, String orderBy,
            boolean isAppendFile) {
        if (conn == null) {
            return -1;
        }
        String sql = select + ((where != null) ? where : "") + " " + ((orderBy != null) ? orderBy : "");
        int rowCount = 0;
        try (Statement statement = conn.createStatement();
                ResultSet resultSet = statement.executeQuery(sql);
                Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, isAppendFile),
                        StandardCharsets.UTF_8))) {
            ResultSetMetaData meta = resultSet.getMetaData();
            int columns = meta.getColumnCount();
            if (!isAppendFile) {
                for (int i = 1; i <= columns; i++) {
                    writer.write((i > 1 ? "," : "") + quote(meta.getColumnLabel(i)));
                }
                writer.write(System.lineSeparator());
            }
            while (resultSet.next()) {
                for (int i = 1; i <= columns; i++) {
                    writer.write((i > 1 ? "," : "") + quote(resultSet.getString(i)));
                }
                writer.write(System.lineSeparator());
                rowCount++;
            }
        } catch (SQLException se) {
            CacheUtil.printSQLException(se, "Queries.getCSVOutput " + fileName);
            return -1;
        } catch (IOException e) {
            StringOut.println(LogEvent.CACHE_DB.toString(), "Queries.getCSVOutput could not write " + fileName + ": " + e);
            return -1;
        }
        return rowCount;
    }

    private static String quote(String value) {
        if (value == null) {
            return "";
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
