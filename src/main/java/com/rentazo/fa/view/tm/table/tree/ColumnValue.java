/*
 * Pairs a tree node with its current calculator value for one column.
 * AbstractTreeTableNode.getColumnValue caches one instance per field and swaps the value in place,
 * and sorting compares the wrapped values.
 */
package com.rentazo.fa.view.tm.table.tree;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Objects;

/**
 * Wrapper around a column's calculator value and the tree node it belongs to
 */
public class ColumnValue implements Comparable<ColumnValue> {
    final AbstractTreeTableNode treeTableNode;
    private CalculatorValue calculatorValue;

    public ColumnValue(AbstractTreeTableNode treeTableNode, CalculatorValue calculatorValue) {
        this.treeTableNode = treeTableNode;
        // Goes through the setter so a null value is rejected already at construction.
        setCalculatorValue(calculatorValue);
    }

    public void setCalculatorValue(CalculatorValue calculatorValue) {
        // Throws NullPointerException on null, so getField, toString and compareTo always have a
        // value to read.
        this.calculatorValue = Objects.requireNonNull(calculatorValue);
    }

    public AbstractTreeTableNode getTreeTableNode() {
        return treeTableNode;
    }

    public CalculatorValue getCalculatorValue() {
        return calculatorValue;
    }

    public TMField getField() {
        return calculatorValue.getField();
    }

    @Override
    public String toString() {
        return calculatorValue.toString();
    }

    @Override
    public int compareTo(ColumnValue o) {
        return calculatorValue.compareTo(o.getCalculatorValue());
    }
}
