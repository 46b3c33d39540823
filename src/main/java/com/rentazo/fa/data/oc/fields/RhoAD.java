package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * The rho option greek: the change of the option's value for a one point change of the interest rate.
 */
public class RhoAD extends DoubleAD implements OptionDataRefreshListener {

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {
        double returnValue = 0.0;

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();

        // A null parent, or one that is not any kind of option, yields 0.
        if (!isSupportedOptionType(symbolData)) {
            return returnValue;
        }

        // If the option data is not ready, this yields 0 without reading the option data AD.
        if (!OptionDataAD.checkOptionDataReady(symbolData)) {
            return returnValue;
        }

        // get the Option Data Attribute Descriptor, if any, from this
        // instrument.
        OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (optionsAD != null) {
            // get the data for the Option Data Attribute Descriptor...
            OptionData optionData = (OptionData) optionsAD.getValue();

            if (optionData != null) {
                // Returned as soon as option data exists. Every other path falls through to 0.
                returnValue = optionData.getCurrentRho();
                return returnValue;
            }

        }

        return returnValue;
    }

    public String toString() {
        String returnString = "";

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();
        if (symbolData != null) {
            if (symbolData.isOption()) {
                // An option parent that fails isAnyOption leaves the string empty, not "n/a".
                if (isSupportedOptionType(symbolData)) {
                    double dValue = getDoubleValue();
                    if ((Double.isInfinite(dValue))
                            || (Double.isNaN(dValue))) {
                        // An infinite or NaN rho is shown as "n/a" instead of being formatted.
                        returnString = "n/a";
                    } else {
                        returnString = super.toString();
                    }
                }
            } else {
                returnString = "n/a";
            }
        }

        return returnString;
    }

    /**
     * True only for a non-null parent that reports isAnyOption.
     */
    private boolean isSupportedOptionType(SymbolData sd) {
        if (sd != null) {
            if (sd.isAnyOption()) {
                return true;
            }
        }
        return false;
    }
    public void dataRefreshed(OptionData refreshOptionData) {
        // Unsubscribe the refreshed option data if it is no longer used by any AD.
        OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
        if (ocPortfolio != null) {
            // Passes this AD so the portfolio can drop refreshed data no AD still uses. Skipped
            // when there is no "OCPortfolio" subscriber.
            ocPortfolio.unsubscribeOrphanOptionData(refreshOptionData,
                    this);
        }
    }
}
