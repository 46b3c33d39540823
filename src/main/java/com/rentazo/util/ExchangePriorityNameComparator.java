package com.rentazo.util;

import java.util.Comparator;

/**
 * ExchangePriorityNameComparator is an implementation of java.util.Comparator.
 * Exchanges are compared by their sort priority in descending order, then by
 * their exhange descriptions alphabetically, ignoring case.
 */
public class ExchangePriorityNameComparator implements Comparator<Object> {

    public int compare(Object one, Object two) {
        String onedesc = ((ExchangeCode) one).getExchangeDescription();
        String twodesc = ((ExchangeCode) two).getExchangeDescription();
        int val;

        int onepri = ((ExchangeCode) one).getSortPriority();
        int twopri = ((ExchangeCode) two).getSortPriority();

        // Equal priorities fall back to the case-insensitive description order.
        if (onepri == twopri) {
            val = onedesc.compareToIgnoreCase(twodesc);
        } else {
            // The reversed subtraction puts the higher priority first: priorities 5 and 2 give 2 -
            // 5 = -3.
            val = twopri - onepri;
        }

        return val;
    }
}
