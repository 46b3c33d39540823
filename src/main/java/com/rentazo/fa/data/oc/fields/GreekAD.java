package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * Base attribute descriptor for the option greeks.
 */
public class GreekAD extends DoubleAD implements OptionDataRefreshListener {

    /**
     * Returns null unless the parent is some kind of option. Otherwise returns whatever the option
     * data AD holds, which may itself be null.
     */
    public OptionData getOptionData() {

        OptionData optionData = null;
        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();

        if (!isSupportedOptionType(symbolData)) {
            return optionData;
        }

        // The result of the readiness check is not tested here, so the option data is read whether
        // or not the check passes.
        OptionDataAD.checkOptionDataReady(symbolData);

        // get the Option Data Attribute Descriptor, if any, from this
        // instrument.
        OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);

        if (optionsAD != null) {
            optionData = (OptionData) optionsAD.getValue();
        }

        return optionData;
    }

    /**
     * Get the string representation of this field.
     */
    public String getFormattedString() {
        // Returns the same text as toString, so the empty-string and "n/a" rules apply.
        return toString();
    }

    public String toString() {
        String returnString = "";

        // get the parent instrument of this attribute descriptor...
        SymbolData symbolData = getParent();
        if (symbolData != null) {
            if (isSupportedOptionType(symbolData)) {
                double dValue = getDoubleValue();
                if ((Double.isInfinite(dValue))
                        || (Double.isNaN(dValue))) {
                    returnString = "n/a";
                } else {
                    returnString = super.toString();
                }
            } else {
                returnString = "n/a";
            }
        }

        return returnString;
    }

    /**
     * Package-private. True only for a non-null parent that reports isAnyOption.
     */
    boolean isSupportedOptionType(SymbolData sd) {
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
            // Skipped when the master user has no "OCPortfolio" subscriber.
            ocPortfolio.unsubscribeOrphanOptionData(refreshOptionData,
                    this);
        }
    }
}
