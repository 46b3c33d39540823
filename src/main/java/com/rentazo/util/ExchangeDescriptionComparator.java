package com.rentazo.util;

import java.util.Comparator;

/**
 * ExchangeDescriptionComparator is an implementation of java.util.Comparator.
 * Exchanges are compared by their exhange descriptions alphabetically, ignoring
 * case.
 */
public class ExchangeDescriptionComparator implements Comparator<Object> {

    /**
     * Both arguments must be ExchangeCode objects with non-null descriptions. Descriptions that
     * differ only in case compare as 0.
     */
    public int compare(Object one, Object two) {
        String ionec = ((ExchangeCode) one).getExchangeDescription();
        String itwoc = ((ExchangeCode) two).getExchangeDescription();
        int val;

        val = ionec.compareToIgnoreCase(itwoc);
        return val;
    }
}
