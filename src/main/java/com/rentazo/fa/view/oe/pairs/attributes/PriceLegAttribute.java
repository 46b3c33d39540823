package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.table.PriceRenditor;

import java.text.MessageFormat;

/**
 * A leg price holds either a number or one of the market / "CLO" strings. Numbers must lie between
 * the minimum and maximum, and both bounds are inclusive.
 */
public class PriceLegAttribute extends PairsLegAttribute {

    /**
     * The default range is plus or minus 9.999999999999E08.
     */
    private double minimumValue = -9.999999999999E08, maximumValue = 9.999999999999E08;
    private int decimalPlaces = 4;
    
    /**
     * Every PriceLegAttribute shares this one renditor. Decimal places and the MKT/MOC switch set
     * on any instance therefore apply to all of them.
     */
    private static final PriceRenditor renditor;

    static {
        renditor = new PriceRenditor();
    }

    public PriceLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
        // This replaces the initial 4 decimal places with 2.
        setDecimalPlaces(2);
        setRenditor(renditor);
        renditor.setDecimalPlaces(2);
    }

    public PairsLegAttribute getCopy() {
        PriceLegAttribute copy = new PriceLegAttribute(getTicketId(), getLeg(), getName());
        copy.setDecimalPlaces(this.decimalPlaces);
        copy.setMinimumValue(this.minimumValue);
        copy.setMaximumValue(this.maximumValue);
        return super.copyTo(copy);
    }

    protected DoubleLegAttribute copyTo(DoubleLegAttribute copy) {
        super.copyTo(copy);
        copy.setMinimumValue(getMinimumValue());
        copy.setMaximumValue(getMaximumValue());
        copy.setDecimalPlaces(getDecimalPlaces());
        return copy;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        renditor.setDecimalPlaces(decimalPlaces);
        this.decimalPlaces = decimalPlaces;
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    /**
     * Throws IllegalStateException with a localized message naming the attribute, the value and
     * the bound it broke. A value that converts to null skips the range check.
     */
    public void validate() throws IllegalStateException {
        // validate existence
        super.validate();

        // if market or MOC then skip rest of validation
        if (isMKTorMOC(getValue())) return;

        // value can be valid but out of range
        Double value = toDoubleValue(getValue());
        if (value != null) {
            double num = value;
            if (num < getMinimumValue()) {
                String pattern = IdeaLinkBundleFactory.getString("PAIRS_MinimumValueError");
                String error = MessageFormat.format(pattern, getName(), num, getMinimumValue());
                throw new IllegalStateException(error);
            } else if (num > getMaximumValue()) {
                String pattern = IdeaLinkBundleFactory.getString("PAIRS_MaximumValueError");
                String error = MessageFormat.format(pattern, getName(), num, getMaximumValue());
                throw new IllegalStateException(error);
            }
        }
    }

    /**
     * If MKT or MOC are set, then return 0.0
     */
    public Double getDoubleValue() {
        // The raw stored value is checked, so market or "CLO" yields 0.0 rather than a string.
        Object value = super.getValue();
        if (isMKTorMOC(value)) {
            return 0.0;
        } else {
            return toDoubleValue(getValue());
        }
    }

    // MKT and MOC are returned as they are, anything else as a double
    public Object getValue() {
        Object value = super.getValue();
        if (!isMKTorMOC(value)) {
            value = toDoubleValue(value);
        }

        return value;
    }

    // setting string value will cause it to be parsed as double
    public void setValue(Object value) {
        if (!isMKTorMOC(value)) {
            value = toDoubleValue(value);
        }

        super.setValue(value);
    }

    // setting string value will cause it to be parsed as double
    public void setValueQuietly(Object value) {
        if (!isMKTorMOC(value)) {
            value = toDoubleValue(value);
        }

        super.setValueQuietly(value);
    }

    /**
     * Only a String equal to the market text or to "CLO" counts. Any other type, including null,
     * gives false.
     */
    public static boolean isMKTorMOC(Object value) {
        if (value instanceof String) {
            String s = (String)value;
            if (s.equals(PriceIncrementEditor.MARKET_TEXT) || s.equals("CLO")) {
                return true;
            }
        }

        return false;
    }

    public OEField getOEField() {
        OEField f = super.getOEField();
        if (f instanceof OEFieldDouble) {
            return f;
        } else if (f instanceof OEFieldString) {
            // a string field is only sent for a plain price converted by a
            // double to string transformer, never for MKT / MOC
            if (!isMKTorMOC(getValue())
                && (getValueTransformer() != null)
                && (getValueTransformer() instanceof PairsAttribute.DoubleToStringValueTransformer)) return f;
        }

        // Any other field type, or no field at all, is not sent.
        return null;
    }

    public boolean isAllowMKTorMOC() {
        return renditor.isAllowMKTorMOC();
    }
    /*
     * set this to true to enable the user to set a value of either MKT or MOC as a price
     */
    public void setAllowMKTorMOC(boolean allowMKTorMOC) {
        renditor.setAllowMKTorMOC(allowMKTorMOC);
    }

}
