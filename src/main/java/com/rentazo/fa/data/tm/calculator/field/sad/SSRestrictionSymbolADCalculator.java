/*
 * Replaces the inherited attribute value with localised text. The first character of the inherited
 * display string, '0', '1' or '2', selects one of three resource strings, and anything else
 * becomes an empty string. The value comes from AbstractSymbolADCalculator, so a missing attribute
 * ends here as "".
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

public class SSRestrictionSymbolADCalculator extends AbstractSymbolADCalculator {

    protected static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);

    /**
     * Loaded from the resource bundle once, when the class initialises.
     */
    static final String SSX_CODE_0 = STRINGS.getResourceString("FB_SSX_Restriction_Code_0");
    static final String SSX_CODE_1 = STRINGS.getResourceString("FB_SSX_Restriction_Code_1");
    static final String SSX_CODE_2 = STRINGS.getResourceString("FB_SSX_Restriction_Code_2");

    final int sad;

    public SSRestrictionSymbolADCalculator(final int sad) {
        this.sad = sad;
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {

        CalculatorValue value = super.calculateComponentValue(fid, calculatorProvider);
        String cellText = "";
        // Only the first character counts. For example, "1" and "12" both map to SSX_CODE_1, and
        // "7" maps to "".
        final String code = value.getDisplayString();
        if (code.length() > 0) {
            switch (code.charAt(0)) {
                case '0':
                    cellText = SSX_CODE_0;
                    break;
                case '1':
                    cellText = SSX_CODE_1;
                    break;
                case '2':
                    cellText = SSX_CODE_2;
                    break;
            }
        }
        // The value is rebuilt on the original value's field, holding only the mapped text.
        value = CalculatorValues.valueOf(value.getField(), cellText);
        return value;
    }

    @Override
    public int getSymbolAttributeID() {
        return sad;
    }

}
