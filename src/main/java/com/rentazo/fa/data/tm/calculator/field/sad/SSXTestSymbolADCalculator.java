/*
 * Maps the inherited attribute value to a short marker. A first character of '1' or '2' gives "S",
 * and '0', any other character or an empty string gives "". The raw value comes from
 * AbstractSymbolADCalculator.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class SSXTestSymbolADCalculator extends AbstractSymbolADCalculator {

    /**
     * Code 0 and unknown codes both end up as an empty cell.
     */
    static final String SSX_CODE_0 = "";
    static final String SSX_CODE_1 = "S";
    static final String SSX_CODE_2 = "S";

    final int sad;

    public SSXTestSymbolADCalculator(final int sad) {
        this.sad = sad;
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {

        CalculatorValue value = super.calculateComponentValue(fid, calculatorProvider);
        String cellText = "";
        // Only the first character is read. For example, "2" gives "S" and "9" gives "".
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
        // The value is rebuilt on the original value's field, holding only the marker text.
        value = CalculatorValues.valueOf(value.getField(), cellText);

        return value;
    }

    @Override
    public int getSymbolAttributeID() {
        return sad;
    }

}
