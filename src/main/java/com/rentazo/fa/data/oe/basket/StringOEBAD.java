/*
 * Holds a basket attribute's text value, which starts as an empty string, and orders instances by
 * plain String comparison of their values. Text given to setValue(String) is stored in upper case,
 * and setValuePreserveCase stores it unchanged.
 */
package com.rentazo.fa.data.oe.basket;

public class StringOEBAD extends OEBasketAttributeData {
    protected String value = "";
    protected boolean convertToUpper = false;

    public StringOEBAD() {
        super();
    }

    public StringOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public StringOEBAD(OEBasketAttributeDataID iD, boolean convertToUpper) {
        super(iD);

        setConvertToUpper(convertToUpper);
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a StringOEBAD compares as equal, giving 0.
        int compareValue = 0;
        if (o instanceof StringOEBAD) {
            compareValue = ((String) getValue()).compareTo((String) ((StringOEBAD) o).getValue());
        }
        return compareValue;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        String inValue = value;
        // Null is stored as null; otherwise, for example, "abc" is stored as "ABC".
        if (value != null) {
            inValue = inValue.toUpperCase();
        }
        this.value = inValue;
    }

    /**
     * Bypasses the upper-casing in setValue(String), so "abc" stays "abc".
     */
    public void setValuePreserveCase(String value) {
        this.value = value;
    }

    @Override
    public void setValue(Object value) {
        // Non-string input, including null, is ignored and the current value is kept.
        if (value instanceof String) {
            setValue((String) value);
        }
    }

    public boolean isConvertToUpper() {
        return this.convertToUpper;
    }

    public void setConvertToUpper(boolean convertToUpper) {
        this.convertToUpper = convertToUpper;
    }
}
