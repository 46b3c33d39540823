package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OCGreekOptions;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;

/**
 * Current Volatilty is a field that displays the volatility of an option together with the type of volatility
 * taken from the greek options used to compute it.
 */
public class CurrentVolatiltyAD extends DoubleAD {
    /**
     * Separator between the percentage value and the volatility type letter in toString.
     */
    private static final String SPACE = " ";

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

        // if the parent instrument is null or not an OPTION, then... this field doesn't even make sense on lowly equities, so
        // return the default value
        if ((null != symbolData) && symbolData.isOption()) {

        } else {
            // A missing parent or one that is not isOption keeps the field at 0. This checks
            // isOption, not the isAnyOption test the greek fields use.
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

        // so long as the option data is not null... go ahead and get the
        // current volatility..
        if (null != optionData) {
            // The stored value is a fraction and is scaled to a percentage below; 0.25 becomes
            // 25.0.
            returnValue = optionData.getCurrentVolatility();
            // The volatility is displayed as a percentage.
            returnValue *= 100.0;
        }

        return returnValue;
    }

    @Override
    public String toString() {
        // Stays empty when there is no parent instrument. Only a parent that is present gets a
        // value or "n/a".
        String returnString = "";

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();

        if (null != symbolData) {
            if (symbolData.isOption()) {
                double dValue = getDoubleValue();
                if ((Double.isInfinite(dValue)) || (Double.isNaN(dValue))) {
                    // An infinite or NaN volatility shows as "n/a" with no type suffix appended.
                    returnString = "n/a";
                } else {
                    // This is the 'value' for the Current Volatility AD...
                    String valueString = NumberFormatUtil.roundDoubleToDollarDisplay(dValue);
                    // Concantenate this value and the 'volatility type' together.
                    returnString = valueString + SPACE + getVolatilityTypeString();
                }
            } else {
                returnString = "n/a";
            }
        }

        return returnString;
    }

    // The volatility type that is appended to the volatility.
    // The default type is "I" for implied.
    protected String getVolatilityTypeString() {
        // This default is returned when the parent, the option data AD, the option data or its
        // greek options are missing.
        String volatilityTypeString = "I";

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();
        if ((null == symbolData) || (!symbolData.isOption())) {
            return volatilityTypeString;
        }

        // get the Option Data Attribute Descriptor, if any, from this
        // instrument.
        OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (null == optionsAD) {
            return volatilityTypeString;
        }

        // get the data for the Option Data Attribute Descriptor...
        OptionData optionData = (OptionData) optionsAD.getValue();
        // get the option greek options from the Option Data that was used to
        // compute this option data..
        if (null != optionData) {
            OCGreekOptions greekOptions = optionData.findGreekOptions();
            if (null != greekOptions) {
                // The greek options' own type string replaces the default whenever greek options
                // are found.
                volatilityTypeString = greekOptions.getVolatilityTypeString();
            }
        }

        return volatilityTypeString;
    }

}
