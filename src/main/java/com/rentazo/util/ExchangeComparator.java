package com.rentazo.util;

import java.util.Comparator;

/**
 * ExchangeComparator is an implementation of java.util.Comparator. Exchanges are
 * compaired by their exhange codes in descending order.
 */

public class ExchangeComparator implements Comparator<Object> {

    /**
     * Casts both arguments to ExchangeCode, so any other type throws ClassCastException. Higher
     * codes sort first, so 7 comes before 3.
     */
    public int compare(Object one, Object two) {
        int ionec = ((ExchangeCode) one).getExchangeCodeInt();
        int itwoc = ((ExchangeCode) two).getExchangeCodeInt();
        int val;

        if (ionec > itwoc) {
            val = -1;
        } else if (ionec < itwoc) {
            val = 1;
        } else {
            val = 0;
        }
        return val;
    }
}
