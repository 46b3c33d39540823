package com.rentazo.fa.data.tm.composite;

import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;

/**
 * The composite of a rollup row: every target, order and synthetic head under the row's key.
 */
public class SummaryRowComposite extends DefaultRowComposite {

    public SummaryRowComposite(RowKey rowKey, UpdateType updateType, Iterable<TargetCalculatorProvider> targets,
            Iterable<OrderCalculatorProvider> orders, Iterable<OrderCalculatorProvider> synthetics) {
        super(rowKey, RowKey.KeyDomain.SUMMARY, updateType, targets, orders, synthetics);
    }
}
