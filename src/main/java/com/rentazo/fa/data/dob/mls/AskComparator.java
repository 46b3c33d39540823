/*
 * Orders montage entries by ascending price for the ask side, comparing BigDecimal values built
 * from each entry's double price; LegData.getAsks sorts its copied ask entries with the shared
 * INSTANCE.
 */
package com.rentazo.fa.data.dob.mls;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;

import java.math.BigDecimal;
import java.util.Comparator;

public class AskComparator implements Comparator<MontageEntry> {

    /**
     * Single shared instance, since the constructor is private and the comparator holds no state.
     */
    static final Comparator<MontageEntry> INSTANCE = new AskComparator();

    private AskComparator() {

    }

    @Override
    public int compare(MontageEntry o1, MontageEntry o2) {
        BigDecimal left = MultiLegEntity.getBigDecimal(o1.getPriceDoubleValue()), right = MultiLegEntity
                .getBigDecimal(o2.getPriceDoubleValue());
        return left.compareTo(right);
    }
}
