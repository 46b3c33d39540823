package com.rentazo.fa.view.tm.supervisor.debug;

import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Comparator;

/**
 * Orders supervisor debug rows by their message key (field 26931), the key the rows are kept
 * under; rows without one come first.
 */
public class szMsgKeyComparator implements Comparator<OrderMessage> {

    private static final int MSG_KEY_FIELD = 26931;

    @Override
    public int compare(OrderMessage a, OrderMessage b) {
        String keyA = a.getString(MSG_KEY_FIELD);
        String keyB = b.getString(MSG_KEY_FIELD);
        if (keyA == null) {
            return keyB == null ? 0 : -1;
        }
        if (keyB == null) {
            return 1;
        }
        return keyA.compareTo(keyB);
    }
}
