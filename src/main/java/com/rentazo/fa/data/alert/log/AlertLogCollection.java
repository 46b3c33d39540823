package com.rentazo.fa.data.alert.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import com.rentazo.fa.data.alert.AlertField;

/**
 * The rows of the alert log, newest first, and the alert fields the log shows as its columns.
 * The rows are kept in a Vector, so a row index past the end gives an
 * ArrayIndexOutOfBoundsException.
 */
public final class AlertLogCollection extends Vector<AlertLogEntry>
{
    private static final long serialVersionUID = 1L;

    private static final AlertLogCollection INSTANCE = new AlertLogCollection();

    private volatile List<AlertField> columns = Collections.emptyList();

    private AlertLogCollection()
    {
    }

    public static AlertLogCollection instance()
    {
        return INSTANCE;
    }

    /**
     * @return the fields the log shows, in column order
     */
    public List<AlertField> getColumns()
    {
        return columns;
    }

    public void setColumns(List<AlertField> fields)
    {
        columns = Collections.unmodifiableList(new ArrayList<AlertField>(fields));
    }
}
