/*
 * Renders the option type of an option parent as a display string, or returns its numeric code.
 * getValue and getOptionType both read the code first from the OptionData held in attribute 3868
 * and fall back to the IntegerAD in attribute 1590. findOptionTypeString maps codes 0 to 8 onto
 * the string constants. cleanup detaches this object as a refresh listener from that OptionData,
 * while dataRefreshed does nothing.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * StringAD for the option type of an option symbol.
 */
public class OptionTypeAD extends StringAD implements OptionDataRefreshListener {
	
    /**
     * Display strings for codes 0 through 8 in findOptionTypeString's switch; reordering the cases
     * there changes which code shows which label.
     */
    public static final String STANDARD_STRING = "Standard";
    public static final String WEEKLY_STRING = "Weekly";
    public static final String QUARTERLY_STRING = "Quarterly";
    public static final String BINARY_STRING = "Binary";
    public static final String MULTIPLE_STRING = "Multiple";
    public static final String VARIANCE_STRIPS_STRING = "Variance";
    public static final String OTHER_STRING = "Other";
    public static final String MINI_STRING = "Mini";
    public static final String JUMBO_STRING = "Jumbo";

    @Override
    public Object getValue() {
        // The value is never cached and is recomputed on each read; a missing or non-option parent
        // yields the empty string.
        String optionTypeString = ""; //$NON-NLS-1$

        SymbolData symbolData = getParent();
        if (symbolData != null && symbolData.isOption()) {
            // Get OptionData from symbol data
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                OptionData optionData = (OptionData) optionDataAD.getValue();
                if (optionData != null) {
                    int optionType = optionData.getOptionType();
                    optionTypeString = findOptionTypeString(optionType);
                }
            }
            // The fallback also fires when OptionData carries a code outside 0 to 8, since that
            // maps to the empty string too. For example, code 9 falls through to attribute 1590.
            if (optionTypeString.length() == 0) {
                // Fallback to the option type IntegerAD.
                IntegerAD integerAD = (IntegerAD) symbolData.getAttribute(1590);
                if (null != integerAD) {
                    int optionType = integerAD.getIntValue();
                    optionTypeString = findOptionTypeString(optionType);
                }
            }
        }
        return optionTypeString;
    }
    
    public int getOptionType() {
        // -1 means not found; callers get it when the parent is missing, is not an option, or
        // neither attribute is present.
        int optionType = -1;
        SymbolData symbolData = getParent();
        if (symbolData != null && symbolData.isOption()) {
            // Get OptionData from symbol data
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                OptionData optionData = (OptionData) optionDataAD.getValue();
                if (optionData != null) {
                    optionType = optionData.getOptionType();
                }
            }
            // Unlike getValue, an unmapped code from OptionData such as 9 is returned as is,
            // because only -1 triggers the fallback.
            if (optionType == -1) {
                // Fallback to the option type IntegerAD.
                IntegerAD integerAD = (IntegerAD) symbolData.getAttribute(1590);
                if (null != integerAD) {
                    optionType = integerAD.getIntValue();
                }
            }
        }
        return optionType;
    }

    public static String findOptionTypeString(int optionType) {
    	// Any code without a case, including -1, yields the empty string.
    	String optionTypeString = ""; //$NON-NLS-1$
    	
    	switch (optionType) {
        case 0:
            optionTypeString = STANDARD_STRING;
            break;
        case 1:
            optionTypeString = WEEKLY_STRING;
            break;
        case 2:
            optionTypeString = QUARTERLY_STRING;
            break;
        case 3:
            optionTypeString = BINARY_STRING;
            break;
        case 4:
            optionTypeString = MULTIPLE_STRING;
            break;
        case 5:
            optionTypeString = VARIANCE_STRIPS_STRING;
            break;
        case 6:
            optionTypeString = OTHER_STRING;
            break;
        case 7:
            optionTypeString = MINI_STRING;
            break;
        case 8:
            optionTypeString = JUMBO_STRING;
            break;
        }
        
        return optionTypeString;
    }
    
    public String toString() {
        String optionTypeString;
        SymbolData symbolData = getParent();
        // No parent gives the empty string, a non-option parent gives n/a, and only an option
        // parent uses the inherited rendering.
        if(symbolData != null) {
            if(symbolData.isOption()) {
                optionTypeString = super.toString();
            } else {
                optionTypeString = "n/a";
            }
        } else {
            optionTypeString = "";
        }
        return optionTypeString;
    }
    
    @Override
    public void dataRefreshed(OptionData optionData) {
        // not used
    }
    
    /**
     * Removes the listener registration from the parent's current OptionData; it has no effect
     * when the parent or that data is absent.
     */
    public void cleanup() {
        SymbolData symbolData = getParent();
        if (symbolData != null) {
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                OptionData optionData = (OptionData) optionDataAD.getValue();
                if (optionData != null) {
                    optionData.removeOptionDataRefreshListener(this);
                }
            }
        }
    }
}
