/*
 * Carries a filter's new result list, with the filter as the event source.
 */
package com.rentazo.fa.event.reversefilter;

import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterResult;

import java.util.EventObject;
import java.util.List;

/**
 * A reverse filter's results changed; posted as "ReverseFilterResultsChangedEvent".
 */
public class ReverseFilterResultsChangedEvent extends EventObject
{

    private final List<FilterResult> results;

    public ReverseFilterResultsChangedEvent(Filter filter, List<FilterResult> results)
    {
        super(filter);
        // The list is kept as passed, so changes the sender makes after posting reach listeners
        // too.
        this.results = results;
    }

    public List<FilterResult> getResults()
    {
        return results;
    }
}
