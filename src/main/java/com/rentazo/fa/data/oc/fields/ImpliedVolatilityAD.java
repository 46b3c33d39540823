package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;

/**
 * The implied volitilty option greek.
 */
public class ImpliedVolatilityAD extends DoubleAD {
    public ImpliedVolatilityAD() {
        super();
    }

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {
        // default value of this field is '0' as in 0%...
        double returnValue = 0.00;

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();

        // if the parent instrument is null or not an OPTION, then... this
        // field doesn't even make sense on lowly equities, so return the default value
        if ((symbolData == null) || (!symbolData.isOption())) {
            // Checks isOption, unlike the greek fields, which accept isAnyOption.
            return returnValue;
        }

        // get the Option Data Attribute Descriptor, if any, from this
        // instrument.
        OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);

        if (optionsAD == null) {
            return returnValue;
        }

        // get the data for the Option Data Attribute Descriptor...
        OptionData optionData = (OptionData) optionsAD.getValue();

        if (optionData != null) {
            // Returned as stored, with no percentage scaling, unlike the current volatility field.
            returnValue = optionData.getCurrentImpliedVolatility();
        }

        return returnValue;
    }

    public String toString() {
        // Stays empty when there is no parent instrument.
        String returnString = "";

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();
        if (symbolData != null) {
            if (symbolData.isOption()) {
                // An infinite or NaN value becomes "n/a". Any other value goes through the dollar
                // rounding display.
                double dvalue = getDoubleValue();
                if ((Double.isInfinite(dvalue))
                        || (Double.isNaN(dvalue))) {
                    returnString = "n/a";
                } else {
                    returnString = NumberFormatUtil.roundDoubleToDollarDisplay(dvalue);
                }
            } else {
                returnString = "n/a";
            }
        }

        return returnString;
    }

}
