/*
 * Creates LOG_DETAILS in an in-memory H2 database and inserts three entries of file f1, timed at
 * 1000, 1500 and 9000 ms. It then runs the range-by-timestamps query over the window 1000 to 2000
 * ms through Queries.getResults.
 */
package com.rentazo.util.logs.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.cache.table.manager.Queries;
import com.rentazo.cache.table.manager.RowData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The LOG_DETAILS statements, run on an in-memory database.
 */
class LogDetailsTableTest
{
    @Test
    void theRangeByTimestampsQueryCountsEachFilesEntriesInTheWindow() throws Exception
    {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:logDetailsRange"); Statement st = conn.createStatement())
        {
            st.execute(LogDetailsTable.getCreate());
            st.execute("INSERT INTO LOG_DETAILS VALUES (1, 'f1', 'u', 'LOG', '', 1000, false, 'a'), (2, 'f1', 'u', 'LOG', '', 1500, false, 'b'),"
                    + " (3, 'f1', 'u', 'LOG', '', 9000, false, 'c')");

            List<RowData> rows = Queries.getResults(conn, LogDetailsTable.TABLE_NAME, LogDetailsTableUtil.getQueryRangeByTimestamps(),
                    LogDetailsTableUtil.getDateTimeRangeLookup(new Date(1000), new Date(2000), null));

            assertEquals(1, rows.size(), "one row for the one file with entries in the window");
            // The expected row starts with f1 and counts 2 entries, those at 1000 and 1500; the
            // entry at 9000 lies outside the window.
            assertEquals("[f1, 2, 1, 2]", rows.get(0).getRow().stream().map(c -> c.getColumnData()).toList().toString());
        }
    }
}
