package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;

/**
 * This attribute descriptor is for the option greek... intrisic value.
 */
public class IntrinsicValueAD extends DoubleAD {

    public IntrinsicValueAD() {
        super();
    }

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {
        // default value of this field = 0.00
        double returnValue = 0.00;

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();

        // if the parent instrument is null or not an OPTION, then... this
        // field doesn't even make sense on lowly equities, so return the default value
        if ((symbolData == null) || (!symbolData.isOption())) {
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

        // so long as the option data is not null... go ahead and get the
        // underlier symbol data for this option.
        if (optionData != null) {
            SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();
            if (underlierSymbolData != null) {
                // the last price of the underlier
                PriceAD lastPriceAD = (PriceAD) underlierSymbolData.getAttribute(116);
                // Read before the last price check, but used only when the last price AD exists.
                double strikePrice = optionData.getStrikePrice();

                // Without a last price AD on the underlier, the value stays at 0.
                if (lastPriceAD != null) {
                    double lastPrice = lastPriceAD.getDoubleValue();

                    // Strike 50 with a last price of 55 gives 5.0 for a call and 0.0 for a put.
                    if (optionData.isCall()) {
                        // call: underlier price - strike price
                        returnValue = Math.max(0.0, lastPrice - strikePrice);
                    } else {
                        // put: strike price - underlier price
                        returnValue = Math.max(0.0, strikePrice - lastPrice);
                    }
                }
            }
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
                // No infinite or NaN check is made here; the value goes straight to the base
                // formatting.
                returnString = super.toString();
            } else {
                returnString = "n/a";
            }
        }

        return returnString;
    }

}
