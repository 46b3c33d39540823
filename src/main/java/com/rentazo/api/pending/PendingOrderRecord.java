package com.rentazo.api.pending;

import com.rentazo.api.BaseOrderRecord;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * A pending (working) order as the order server reports it.
 */
public class PendingOrderRecord extends BaseOrderRecord {

    public PendingOrderRecord(OEMessage message) {
        super(message);
    }
}
