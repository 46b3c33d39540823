/*
 * Orders montage entries by descending price for the bid side by comparing the right price against
 * the left; LegData.getBids sorts its copied bid entries with the shared INSTANCE.
 */
package com.rentazo.fa.data.dob.mls;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;

import java.math.BigDecimal;
import java.util.Comparator;

public class BidComparator implements Comparator<MontageEntry> {

    static final Comparator<MontageEntry> INSTANCE = new BidComparator();

    private BidComparator() {

    }

    @Override
    public int compare(MontageEntry o1, MontageEntry o2) {
        BigDecimal left = MultiLegEntity.getBigDecimal(o1.getPriceDoubleValue()), right = MultiLegEntity
                .getBigDecimal(o2.getPriceDoubleValue());
        // Swapped operands give descending order, so the highest bid sorts first.
        return right.compareTo(left);
    }
}
