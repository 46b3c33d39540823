package com.rentazo.util;

import java.util.Comparator;

/**
 * ExchangeNameComparator is an implementation of java.util.Comparator.
 * Exchanges are compared by their exhange names alphabetically, ignoring
 * case.
 */
public class ExchangeNameComparator implements Comparator<Object> {

    /**
     * Both arguments must be ExchangeCode objects with non-null names. Names that differ only in
     * case compare as 0.
     */
    public int compare(Object one, Object two) {
        String ionec = ((ExchangeCode) one).getExchangeName();
        String itwoc = ((ExchangeCode) two).getExchangeName();
        int val;

        val = ionec.compareToIgnoreCase(itwoc);
        return val;
    }
}
