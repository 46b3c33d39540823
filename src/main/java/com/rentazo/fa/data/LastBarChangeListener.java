package com.rentazo.fa.data;

import com.rentazo.fa.data.chart.BarCollection;

/**
 * Told when the last bar of a bar collection changed: a tick updated it, or a new bar started.
 */
public interface LastBarChangeListener
{
    /**
     * @param barCollection the collection whose last bar changed
     * @param isNewBar true when a new bar was added, false when the last bar was updated
     */
    void lastBarChanged(BarCollection barCollection, boolean isNewBar);
}
