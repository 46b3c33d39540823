/*
 * Stores algo parameters as a string attribute, with every string setter routed through the
 * case-preserving setter of StringOEBAD.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;

/**
 * The algo parameters order basket attribute data holder
 */
public class AlgoParametersOEBAD extends StringOEBAD {

    public AlgoParametersOEBAD() {
        super();
    }

    public AlgoParametersOEBAD(OEBasketAttributeDataID type) {
        super(type);
    }

    public AlgoParametersOEBAD(OEBasketAttributeDataID type, OrderAttributes attributes) {
        super(type);
        setValue(attributes);
    }


    /**
     * Overrides the parent's string setter so parameter text set through setValue(String) also
     * keeps its case.
     */
    public void setValue(String value) {
        super.setValuePreserveCase(value);
    }

    public String getParametersString() {
        // The cast requires the stored value to be a String or null.
        return (String) super.getValue();
    }

    public void setParametersString(String inParameters) {
        super.setValuePreserveCase(inParameters);
    }

    public String toString() {
        return "Algo Parameters: " + getParametersString();
    }
}
