/*
 * Turns a trading-status symbol attribute into localized text for display. The raw value comes
 * from AbstractSymbolADCalculator's component calculation, and only its first character is matched
 * against a fixed set of codes. Each code maps to a string loaded once from the IdeaLinkBundle
 * resources when the class initializes. Unknown codes and empty values display as the empty
 * string.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * Does a decoding of the trade status symbol attribute
 */
public class TradeStatusSymbolADCalculator
        extends AbstractSymbolADCalculator
{
    /**
     * Shared resource handler; the constants below are resolved through it once, during class
     * initialization, and are not reread on each call.
     */
    protected static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);

    /**
     * Each constant holds the text for one status code, keyed by the code character at the end of
     * its resource key; the switch below picks among them.
     */
    static final String TS_CODE_1 = STRINGS.getResourceString("FB_TradingStatus_Code_1");
    static final String TS_CODE_2 = STRINGS.getResourceString("FB_TradingStatus_Code_2");
    static final String TS_CODE_3 = STRINGS.getResourceString("FB_TradingStatus_Code_3");
    static final String TS_CODE_4 = STRINGS.getResourceString("FB_TradingStatus_Code_4");
    static final String TS_CODE_5 = STRINGS.getResourceString("FB_TradingStatus_Code_5");
    static final String TS_CODE_6 = STRINGS.getResourceString("FB_TradingStatus_Code_6");
    static final String TS_CODE_H = STRINGS.getResourceString("FB_TradingStatus_Code_H");

    static final String TS_CODE_Q = STRINGS.getResourceString("FB_TradingStatus_Code_Q");

    static final String TS_CODE_T = STRINGS.getResourceString("FB_TradingStatus_Code_T");
    static final String TS_CODE_EXCL = STRINGS.getResourceString("FB_TradingStatus_Code_!");
    static final String TS_CODE_AT = STRINGS.getResourceString("FB_TradingStatus_Code_@");
    static final String TS_CODE_POUND = STRINGS.getResourceString("FB_TradingStatus_Code_#");

    static final String TS_CODE_TILD = STRINGS.getResourceString("FB_TradingStatus_Code_~");
    static final String TS_CODE_P = STRINGS.getResourceString("FB_TradingStatus_Code_P");

    /**
     * Attribute id reported by getSymbolAttributeID.
     */
    final int sad;

    public TradeStatusSymbolADCalculator(final int sad)
    {
        this.sad = sad;
    }

    /**
     * Returns the decoded trade status from the given provider
     */
    @Override
    public CalculatorValue calculateComponentValue(
            final TMField fid,
            final CalculatorProvider calculatorProvider)
    {
        // get from super class
        CalculatorValue value = super.calculateComponentValue(fid, calculatorProvider);

        // Starts empty, so an empty raw value, or a first character without a case below, displays
        // as empty text.
        String cellText = "";

        String code = value.getDisplayString();
        if (code.length() > 0) {
            // Only the first character counts: raw values "T" and "T2" both map to TS_CODE_T,
            // while "X" maps to empty text.
            switch (code.charAt(0)) {
            case '1':
                cellText = TS_CODE_1;
                break;
            case '2':
                cellText = TS_CODE_2;
                break;
            case 'T':
                cellText = TS_CODE_T;
                break;
            case '3':
                cellText = TS_CODE_3;
                break;
            case '4':
                cellText = TS_CODE_4;
                break;
            case '5':
                cellText = TS_CODE_5;
                break;
            case '6':
                cellText = TS_CODE_6;
                break;
            case '!':
                cellText = TS_CODE_EXCL;
                break;
            case '@':
                cellText = TS_CODE_AT;
                break;
            case '#':
                cellText = TS_CODE_POUND;
                break;
            case '~':
                cellText = TS_CODE_TILD;
                break;
            case 'H':
                cellText = TS_CODE_H;
                break;
            case 'Q':
                cellText = TS_CODE_Q;
                break;
            case 'P':
                cellText = TS_CODE_P;
                break;
            }
        }

        // A new value is built on the superclass value's field rather than on fid, carrying the
        // decoded text in place of the raw code.
        value = CalculatorValues.valueOf(value.getField(), cellText);

        return value;
    }

    @Override
    public int getSymbolAttributeID()
    {
        return sad;
    }
}
