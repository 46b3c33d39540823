/*
 * Orders BarData by time, earliest first, by converting each bar's time to an Instant and
 * comparing the two, so sorting with it gives ascending time.
 */
package com.rentazo.fa.view.chartfx.comparator;

import com.rentazo.fa.data.chart.BarData;

import java.time.Instant;
import java.util.Comparator;

public class BarDataDateComparator implements Comparator<BarData> {
    @Override
    public int compare(BarData barOne, BarData barTwo) {
        Instant barOneInstant = barOne.getTime().toInstant();
        Instant barTwoInstant = barTwo.getTime().toInstant();
        return barOneInstant.compareTo(barTwoInstant);
    }
}
