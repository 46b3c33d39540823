package com.rentazo.fa.data.chart;

/**
 * Told when the studies of a chart's order must be computed again, e.g. after a fill.
 */
public interface StudiesUpdatedTrigger
{
    void fireStudiesUpdated();
}
