package com.rentazo.fa.data.oe.basket;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Attribute holding a whole number. A null value means the cell is empty; getIntValue then gives
 * 0.
 */
public class IntegerOEBAD extends NumberOEBAD {
    /**
     * Parses typed text in the default locale; it reads only a leading number, so "1x" gives 1.
     * The basket import's parser threads share it (subclasses parse with it too), so each parse
     * takes its turn.
     */
    protected static final NumberFormat formatter = new DecimalFormat() {
        @Override
        public synchronized Number parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    protected Integer value;

    public IntegerOEBAD() {
    }

    public IntegerOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * Orders by number; an empty value sorts before a set one. Objects of other types compare
     * equal.
     */
    @Override
    public int compareTo(Object o) {
        int compareValue = 0;
        if (o instanceof IntegerOEBAD) {
            Integer otherValue = (Integer) ((IntegerOEBAD) o).getValue();
            Integer thisValue = (Integer) getValue();
            if ((thisValue != null) && (otherValue != null)) {
                compareValue = thisValue.compareTo(otherValue);
            } else if (thisValue != null) {
                compareValue = 1;
            } else if (otherValue != null) {
                compareValue = -1;
            }
        }
        return compareValue;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public int getIntValue() {
        int intValue = 0;
        if (value != null) {
            intValue = value.intValue();
        }
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.value = Integer.valueOf(intValue);
    }

    /**
     * Adds to the current number; an empty value counts as 0.
     */
    public void add(int amount) {
        setIntValue(getIntValue() + amount);
    }

    @Override
    public double getDoubleValue() {
        return getIntValue();
    }

    public void setValue(Integer value) {
        if (value == null) {
            this.value = null;
        } else {
            setIntValue(value.intValue());
        }
    }

    public void setValue(int value) {
        setIntValue(value);
    }

    /**
     * Integers and other numbers are stored (other numbers truncated), text is parsed, and null
     * empties the value. Other types are ignored.
     */
    @Override
    public void setValue(Object value) {
        if (value == null) {
            setValue((Integer) null);
        } else if (value instanceof Integer) {
            setValue((Integer) value);
        } else if (value instanceof Number) {
            setIntValue(((Number) value).intValue());
        } else if (value instanceof String) {
            setValue((String) value);
        }
    }

    /**
     * Empty text empties the value; text that is not a number leaves it unchanged.
     */
    @Override
    public void setValue(String value) {
        if ((value == null) || (value.trim().length() == 0)) {
            setValue((Integer) null);
        } else {
            try {
                Number number = formatter.parse(value.trim());
                setIntValue(number.intValue());
            } catch (Exception e) {
                // not a number: keep the current value
            }
        }
    }

    /**
     * Layouts hold plain digits, whatever the display locale.
     */
    @Override
    public String getLayoutString() {
        return (value == null) ? null : Integer.toString(value.intValue());
    }

    @Override
    public void setLayoutValue(String value) {
        try {
            setIntValue(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            setValue(value);
        }
    }

    /**
     * The number as plain digits, "" when empty.
     */
    @Override
    public String toString() {
        return (value == null) ? "" : Integer.toString(value.intValue());
    }
}
