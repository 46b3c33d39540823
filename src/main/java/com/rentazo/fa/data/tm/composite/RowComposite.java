package com.rentazo.fa.data.tm.composite;

import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.row.RowKey;

import java.util.Optional;

/**
 * The composite of one row of a view, with the key of the row and what changed in it.
 */
public interface RowComposite extends Composite {

    RowKey getRowKey();

    UpdateType getUpdateType();

    /**
     * @return how many targets, orders and synthetic heads the row holds
     */
    default int getSize() {
        return getTargets().size() + getOrders().size() + getSynthetics().size();
    }

    /**
     * @return the text of the field of the first target or order whose message has it
     */
    default Optional<String> getOEFieldString(int fieldId) {
        return getOEField(fieldId).map(Object::toString);
    }
}
