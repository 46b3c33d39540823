/*
 * Pairs a row composite with its computed values, one per field and in field order, as an
 * immutable copy. The list view exposes the values, while the row key comes from the composite.
 */
package com.rentazo.fa.data.tm.calculator.column;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.RowComposite;

import java.io.Serializable;
import java.util.List;

public class ComputedRow extends ForwardingList<CalculatorValue> implements Serializable {
    final RowComposite rowComposite;
    final List<CalculatorValue> calculatorValues;

    public ComputedRow(RowComposite rowComposite, List<CalculatorValue> calculatorValues) {
        this.rowComposite = rowComposite;
        // Guava's copyOf rejects null elements, so callers must supply a value for every field.
        this.calculatorValues = ImmutableList.copyOf(calculatorValues);
    }

    @Override
    protected List<CalculatorValue> delegate() {
        return calculatorValues;
    }

    public RowKey getRowKey() {
        return rowComposite.getRowKey();
    }

    public RowComposite getRowComposite() {
        return rowComposite;
    }

}
