/*
 * Pairs a table row's order action with the computed value of one of its fields, which is what the
 * rebalance table model returns as a cell value. The field and the value are checked to be
 * non-null at construction, while the action may be null. Both toString and ordering delegate to
 * the wrapped value.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.NullCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;

public final class SingleOrderActionValue implements Comparable<SingleOrderActionValue>
{
    private final SingleOrderAction singleOrderAction;
    private final CalculatorValue calculatorValue;
    private final TMField fid;

    /**
     * Constructor.
     *
     * @param calculatorValue Cannot be null, use a {@link NullCalculatorValue} instead.
     * @param fid must be non-null.
     */
    public SingleOrderActionValue(SingleOrderAction singleOrderACtion,
                                  CalculatorValue calculatorValue,
                                  TMField fid)
            throws IllegalArgumentException
    {
        super();

        if (fid == null)
        {
            throw new IllegalArgumentException(TMField.class.getSimpleName() + " cannot be null.");
        }

        if (calculatorValue == null)
        {
            throw new IllegalArgumentException(CalculatorValue.class.getSimpleName() + " cannot be null for TMField: " + fid.toString() + ".  Use " + NullCalculatorValue.class.getSimpleName() + " instead.");
        }

        this.singleOrderAction = singleOrderACtion;
        this.calculatorValue = calculatorValue;
        this.fid = fid;
    }

    /**
     * The text shown for the cell is the wrapped value's own string form.
     */
    public String toString()
    {
        return calculatorValue.toString();
    }

    public SingleOrderAction getNode()
    {
        return this.singleOrderAction;
    }

    public TMField getFieldID()
    {
        return this.fid;
    }

    public CalculatorValue getCalculatorValue()
    {
        return this.calculatorValue;
    }

    public int compareTo(SingleOrderActionValue anotherFormat)
    {
        int retval = 0;

        // A null argument compares as equal, giving 0 rather than throwing; otherwise the order
        // follows the wrapped values' own compareTo.
        if (anotherFormat != null)
        {
            retval = this.calculatorValue.compareTo(anotherFormat.getCalculatorValue());
        }

        return retval;
    }
}
