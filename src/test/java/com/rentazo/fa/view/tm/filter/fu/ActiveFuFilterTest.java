/*
 * Builds one-row trees that carry only an order status and a leaves count, and checks what
 * ActiveFuFilter.apply returns for each. The same 500 leaves give true with a pending status and
 * false with a rejected one, so the status alone decides between the two rows.
 */
package com.rentazo.fa.view.tm.filter.fu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The Trade Manager's "Show only" Active filter keeps the rows that still have leaves to work and
 * hides the finished ones.
 */
class ActiveFuFilterTest
{
    /**
     * Both values are keyed by the filter's own field ids, so the filter reads exactly what the
     * test passed in; the row key names the rejected field and a fixed id.
     */
    private static TreeTableRow row(String status, int leaves)
    {
        RowKey key = RowKey.detailsBuilder().id("T1").field(FuFilter.REJECTED_FID).build();
        return new TreeTableRow(key, ColumnFormat.empty(),
                Map.of(FuFilter.REJECTED_FID, CalculatorValues.stringValue(FuFilter.REJECTED_FID, status),
                        FuFilter.ACTIVE_FID, CalculatorValues.integerValue(FuFilter.ACTIVE_FID, leaves)),
                new DefaultRowComposite(key, key.getKeyDomain()));
    }

    @Test
    void aRejectedRowIsNotActive()
    {
        ActiveFuFilter active = new ActiveFuFilter();
        assertTrue(active.apply(row(OrderStatus.ORDER_STATUS.PENDING.getKeyName(), 500)), "a working row with leaves is hidden");
        assertFalse(active.apply(row(OrderStatus.ORDER_STATUS.REJECTED.getKeyName(), 500)), "a rejected row is shown as active");
    }
}
