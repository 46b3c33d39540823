package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * The lambda option greek.
 */
public class LambdaAD extends DoubleAD implements OptionDataRefreshListener {

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {

        // default return value is 0
        double returnValue = 0.00;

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
                returnValue = optionData.getCurrentLambda();
                return returnValue;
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
                // This checks isOption only, with no infinite or NaN check, unlike gamma, theta
                // and vega.
                returnString = super.toString();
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
