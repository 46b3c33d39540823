package com.rentazo.fa.data.timesales;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.ts.TSCalculator;
import com.rentazo.fa.data.ts.TSPeriodCalcData;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The spreads of the Time & Quotes period fields count only the rows that show both a bid and
 * an ask.
 */
class TimeAndQuotesSpreadTest {

    /**
     * The time and sales table leaves a side it has no price for at Double.MIN_VALUE: a quote
     * whose ask has not come yet has no spread.
     */
    @Test
    void quoteWithoutAskHasNoSpread() {
        TSPeriodCalcData bidOnly = new TSPeriodCalcData(100, false, Double.NaN, 0, 11.42, Double.MIN_VALUE);
        TSPeriodCalcData quote = new TSPeriodCalcData(101, false, Double.NaN, 0, 11.42, 11.45);
        TSCalculator smallest = TSCalculator.getCorrectCalculator(TSCalculator.SMALLEST_SPREAD);
        TSCalculator average = TSCalculator.getCorrectCalculator(TSCalculator.AVG_SPREAD);
        smallest.setNewPeriodData(Arrays.asList(quote, bidOnly));
        average.setNewPeriodData(Arrays.asList(quote, bidOnly));
        assertEquals(0.03, smallest.getValue(), 1e-9);
        assertEquals(0.03, average.getValue(), 1e-9);
    }
}
