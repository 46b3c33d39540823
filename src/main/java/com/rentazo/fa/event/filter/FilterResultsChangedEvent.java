/*
 * Carries a filter's new results and keeps the filter itself as the event source, so listeners
 * read both from this one event.
 */
package com.rentazo.fa.event.filter;

import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterResult;

import java.util.EventObject;
import java.util.List;

/**
 * A filter's results changed; posted as "FilterResultsChangedEvent".
 */
public class FilterResultsChangedEvent extends EventObject
{

    private final List<FilterResult> results;

    public FilterResultsChangedEvent(Filter filter, List<FilterResult> results)
    {
        super(filter);
        this.results = results;
    }

    public Filter getFilter()
    {
        // The constructor only takes a Filter as the source, so this cast holds.
        return (Filter) getSource();
    }

    public List<FilterResult> getResults()
    {
        return results;
    }
}
