package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * The gamma option greek.
 */
public class GammaAD extends DoubleAD implements OptionDataRefreshListener {

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {
        // default value of this field is '0'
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
        if (optionsAD == null) {
            return returnValue;
        }

        // get the data for the Option Data Attribute Descriptor...
        OptionData optionData = (OptionData) optionsAD.getValue();

        // so long as the option data is not null... go ahead and get the
        // current gamma option greek..
        if (optionData != null) {
            returnValue = optionData.getCurrentGamma();
            return returnValue;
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
                        // An infinite or NaN gamma is shown as "n/a" instead of being formatted.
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

    @Override
    public void dataRefreshed(OptionData refreshOptionData) {
        // Unsubscribe the refreshed option data if it is no longer used by any AD.
        OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
        if (ocPortfolio != null) {
            // Passes this AD along with the refreshed data so the portfolio can drop data no AD
            // still uses. Nothing happens when the master user has no "OCPortfolio" subscriber.
            ocPortfolio.unsubscribeOrphanOptionData(refreshOptionData,
                    this);

        }
    }
}
