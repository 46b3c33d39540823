package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Splitter;
import com.rentazo.fa.data.metrics.ThreadStat.ThreadColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The columns of a logged thread table, read from its header line: the column titles, separated
 * by two or more spaces as the thread statistics pad them ("ID        %Proc     Time ...").
 */
public class ThreadColumns {

    private static final Splitter COLUMN_SPLITTER = Splitter.on(Pattern.compile("\\s{2,}")).trimResults().omitEmptyStrings();

    private final List<ThreadColumn> columns;

    /**
     * @param columnFormat the header line; titles no column has are kept as unknown columns, so
     *                     the indexes stay those of the line
     */
    public ThreadColumns(String columnFormat) {
        List<String> titles = COLUMN_SPLITTER.splitToList(columnFormat == null ? "" : columnFormat);
        List<ThreadColumn> parsed = new ArrayList<>();
        for (String title : titles) {
            // null for a title no column has
            parsed.add(ThreadColumn.from(title));
        }
        this.columns = Collections.unmodifiableList(parsed);
    }

    /**
     * @return the index of the column in the table's lines, -1 if the table has none
     */
    public int get(ThreadColumn threadColumn) {
        return columns.indexOf(threadColumn);
    }

    /**
     * @return the number of columns of the table
     */
    public int size() {
        return columns.size();
    }

    @Override
    public String toString() {
        return columns.toString();
    }
}
