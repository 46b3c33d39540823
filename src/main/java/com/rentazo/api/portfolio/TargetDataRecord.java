package com.rentazo.api.portfolio;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * A portfolio target as the order server reports it. TargetDataRecordModify builds modifies and
 * cancels of it from its message.
 */
public class TargetDataRecord extends BaseMessageRecord {

    public TargetDataRecord(OEMessage message) {
        this.oeMessage = message;
    }
}
