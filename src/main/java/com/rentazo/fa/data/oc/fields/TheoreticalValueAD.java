package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;

/**
 * This is the option theoretical value attribute descriptor..
 */
public class TheoreticalValueAD extends DoubleAD {

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {
        // default value of this field
        double returnValue = 0.00;

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();
        // if the parent instrument is null or not an OPTION, then... this field doesn't even make sense on lowly equities, so
        // return the default value
        if ((null != symbolData) && symbolData.isOption()) {

        } else {
            // A missing parent or one that is not isOption keeps the field at 0.
            return returnValue;
        }

        // get the Option Data Attribute Descriptor, if any, from this
        // instrument.
        OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (null == optionsAD) {
            return returnValue;
        }

        // get the data for the Option Data Attribute Descriptor...
        OptionData optionData = (OptionData) optionsAD.getValue();

        if (null != optionData) {
            // The theoretical value is returned unscaled. Missing option data leaves it at 0.
            returnValue = optionData.getCurrentTheoreticalValue();
        }

        return returnValue;
    }

    public String toString() {
        // Stays empty when there is no parent instrument.
        String returnString = "";
        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();

        if (null != symbolData) {
            if (symbolData.isOption()) {
                // No infinite or NaN check is made; the value goes straight to the base
                // formatting.
                returnString = super.toString();
            } else {
                returnString = "n/a";
            }
        }

        return returnString;
    }

}
