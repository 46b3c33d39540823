/*
 * Number field whose getDouble(int) scales values typed with a decimal point by 100 for every
 * price type except 6.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.NumberField;

public class OffsetNumberField extends NumberField {
    public OffsetNumberField(String inValue) {
        super(inValue);
    }

    public OffsetNumberField(int columns) {
        super(columns);
    }

    public OffsetNumberField() {
    }

    /**
     * Unless priceType is 6, a value typed with a decimal point is scaled by 100.
     *
     * @return value
     */
    public double getDouble(int priceType) {
        double amount = getDouble();
        if (priceType != 6) {
            String text = getText();
            int dotIndex = text.indexOf('.');
            if (dotIndex != -1) {
                amount *= 100;
            }
        }
        return amount;
    }

    public double getDouble() {
        return super.getDouble();
    }
}
