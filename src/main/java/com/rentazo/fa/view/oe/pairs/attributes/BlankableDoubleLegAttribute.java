package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.common.ui.xtable.BlankableDoubleSpinnerRenditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class BlankableDoubleLegAttribute extends PairsLegAttribute {

    private double initValue = 0;
    private double minValue = -9.9999999999E08;
    private double maxValue = 9.9999999999E08;
    private double stepSize = 0.01;
    private int decimalPlaces = 2;

    private BlankableDoubleSpinnerRenditor renditor;

    public BlankableDoubleLegAttribute(Integer ticketId, PairsLeg leg,
            String name, double initValue, double minValue, double maxValue, double stepSize, int decimalPlaces) {
        super(ticketId, leg, name);
        this.initValue = initValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.decimalPlaces = decimalPlaces;

        renditor = new BlankableDoubleSpinnerRenditor(initValue, minValue, maxValue, stepSize, decimalPlaces);

        //Set the Renditor to be the one for double spinner.  For editors, the component is separate from the renditor
        setRenditor(renditor);
    }

    @Override
    public PairsLegAttribute getCopy() {
        BlankableDoubleLegAttribute copy = new BlankableDoubleLegAttribute(getTicketId(), getLeg(), getName(), initValue, minValue, maxValue, stepSize, decimalPlaces);
        return copyTo(copy);
    }

    /**
     * Adds nothing to the parent copy; it gives getCopy a copyTo typed to this class.
     */
    protected BlankableDoubleLegAttribute copyTo(BlankableDoubleLegAttribute copy) {
        super.copyTo(copy);
        return copy;
    }

    @Override
    public void validate() throws IllegalStateException {
        super.validate();
        this.getDoubleValue(); // throws an exception if it can't convert to a double
    }

    @Override
    public final Double getDoubleValue() {
        return toDoubleValue(super.getValue());
    }

    /** Returns the value converted to a Double */
    @Override
    public Object getValue() {
        return toDoubleValue(super.getValue());
    }

    @Override
    public void setValue(Object value) {
        super.setValue(constrainValue(value));
    }

    @Override
    public void setValueQuietly(Object value) {
        super.setValueQuietly(constrainValue(value));
    }

    /**
     * Clamps to the configured range, e.g. with min 0 and max 100, 150 becomes 100 and -5 becomes
     * 0; a value that does not convert stays null, so the attribute can be blank.
     */
    private Double constrainValue(Object value) {
        Double d = toDoubleValue(value);
        if (d != null) {
            d = (d < minValue) ? minValue : d;
            d = (d > maxValue) ? maxValue : d;
        }
        return d;
    }
}
