package com.rentazo.fa.event.filter.local;

import java.util.EventObject;

/**
 * The rules of a local filter table changed (a filter button was pressed); posted as
 * "FilterButtonEvent".
 */
public class FilterButtonEvent extends EventObject
{

    private final Object table;

    public FilterButtonEvent(Object source, Object table)
    {
        super(source);
        this.table = table;
    }

    /**
     * @return the local filter table whose rules changed
     */
    public Object getTable()
    {
        return table;
    }
}
