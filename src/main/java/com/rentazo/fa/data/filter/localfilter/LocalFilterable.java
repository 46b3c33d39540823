package com.rentazo.fa.data.filter.localfilter;

/**
 * A view whose symbols a local filter filters; it shows the name of the filter that runs.
 */
public interface LocalFilterable
{

    /**
     * The filters that run changed: their names, empty when none runs.
     */
    void updateFilterStatusName(String name);
}
