package com.rentazo.fa.data.oe.basket;

/**
 * Attribute holding a yes/no flag, such as whether a price is taken inside the market. Text is
 * read as true for "true", "yes", "y" or "1" in any case.
 */
public class BooleanOEBAD extends OEBasketAttributeData {
    protected boolean booleanValue = false;

    public BooleanOEBAD() {
    }

    public BooleanOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * False sorts before true; objects of other types compare equal.
     */
    @Override
    public int compareTo(Object o) {
        int compareValue = 0;
        if (o instanceof BooleanOEBAD) {
            compareValue = Boolean.compare(booleanValue, ((BooleanOEBAD) o).getBooleanValue());
        }
        return compareValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    @Override
    public Object getValue() {
        return Boolean.valueOf(booleanValue);
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            setBooleanValue(((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            setValue((String) value);
        } else if (value instanceof Number) {
            setBooleanValue(((Number) value).intValue() != 0);
        }
    }

    @Override
    public void setValue(String value) {
        boolean newValue = false;
        if (value != null) {
            String trimmed = value.trim();
            newValue = "true".equalsIgnoreCase(trimmed) || "yes".equalsIgnoreCase(trimmed) || "y".equalsIgnoreCase(trimmed)
                    || "1".equals(trimmed);
        }
        setBooleanValue(newValue);
    }

    @Override
    public String toString() {
        return Boolean.toString(booleanValue);
    }
}
