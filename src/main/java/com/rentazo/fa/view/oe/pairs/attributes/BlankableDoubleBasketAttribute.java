/*
 * Edits a basket value as text in a JTextField whose AGFloatDocument limits what can be typed, and
 * lets that value be blank. Typed text reaches the stored value only when focus is lost, through
 * the parent's setValue, so this class's empty-value filter is skipped on that path. Stored values
 * stay strings; getValue parses them to Double on each read, and only validate enforces the
 * minimum and maximum. allowEmpty governs focus handling, while allowEmptyFix, once set, takes
 * over the filtering in setValue and setValueQuietly.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.util.StringOut;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JTextField;

public class BlankableDoubleBasketAttribute extends PairsBasketAttribute {
    private static final String EMPTY = "";
    private double minimumValue = -9.999999999999E08;
    private double maximumValue = 9.999999999999E08;
    private JTextField field;
    private boolean allowEmpty = true;
    /**
     * Null until setAllowEmptyFix is called; from then on it, not allowEmpty, decides which empty
     * values the setters drop.
     */
    private Boolean allowEmptyFix = null;

    /**
     * Holds the typing rules; decimal places and the negative sign are delegated to it.
     */
    AGFloatDocument doc = new AGFloatDocument("");

    public BlankableDoubleBasketAttribute(Integer ticketId,
            String name) {
        this(ticketId, name, false);
    }
    public BlankableDoubleBasketAttribute(Integer ticketId,
            String name, boolean allowNegative) {
        super(ticketId, name);

        doc.setParameterAllowed(false);
        doc.setAllowNegative(allowNegative);

        field = new JTextField();
        field.setDocument(doc);
        field.setColumns(10);
        field.setHorizontalAlignment(JTextField.TRAILING);
        field.setName("pairs.basket.attr.numberfield.double." + name.toLowerCase().replace(" ", ""));

        setComponent(field);

        field.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                boolean isEmpty = field.getText().trim().isEmpty();

                //set blank on the OE value
                if (isEmpty && allowEmpty) {
                    // Stores the blank directly, bypassing this class's setValue, which can drop
                    // an empty value.
                    BlankableDoubleBasketAttribute.super.setValue("");
                }

                //re-set the text back to the current value
                else if (isEmpty && !allowEmpty) {
                    // Empty text is not accepted here, so the field is refilled from the current
                    // value; a null value shows as empty text.
                    field.setText(Objects.toString(getValue(), EMPTY));
                }
                else {
                    // The raw text is stored as is; parsing to Double happens later in getValue.
                    BlankableDoubleBasketAttribute.super.setValue(field.getText());
                }
            }
        });
    }

    @Override
    public Object getValue() {
        Object value = super.getValue();
        if (value == null) {
            return null;
        } else if (value.toString().isEmpty()) { // empty
            return "";
        }
        Double d = 0.0;
        try {
            // A stored "12.5" comes back as the Double 12.5; text that fails to parse is logged
            // and read as null.
            d = Double.parseDouble(value.toString());
            return d;
        } catch(NumberFormatException nfe) {
            StringOut.println("Unable to convert " + value.toString() + " to Double ", nfe);
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        // when allowEmptyFix is set, it alone decides whether empty values are ignored
        if (allowEmptyFix != null) {
            if (allowEmptyFix == false && (value == null || value.toString().isEmpty())) {
                return;
            }
        }
        else if (!allowEmpty && value == null || (value != null && value.toString().isEmpty())) {
            return;
        }

        // A null that got past the filter is stored and shown as an empty string.
        value = (value == null) ? EMPTY : value;

        field.setText(value.toString());
        super.setValue(value);
    }

    @Override
    public void setValueQuietly(Object value) {
        // when allowEmptyFix is set, it alone decides whether empty values are ignored
        if (allowEmptyFix != null) {
            if (allowEmptyFix == false && (value == null || value.toString().isEmpty())) {
                return;
            }
        }
        else if (!allowEmpty && value == null || (value != null && value.toString().isEmpty())) {
            return;
        }

        // Same filtering and null handling as setValue, ending in the parent's quiet setter.
        value = (value == null) ? EMPTY : value;

        field.setText(value.toString());
        super.setValueQuietly(value);
    }

    public int getDecimalPlaces() {
        return doc.getDecimalPlaces();
    }

    public void setDecimalPlaces(int decimalPlaces) {
        doc.setDecimalPlaces(decimalPlaces);
    }

    public void setRange(double minimumValue, double maximumValue) {
        this.setMinimumValue(minimumValue);
        this.setMaximumValue(maximumValue);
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
    /** Sets the visible columns, or width, of the component */
    public void setColumnsDisplayed(int columns) {
        field.setColumns(columns);
    }

    @Override
    public void validate() throws IllegalStateException {
        super.validate();

        Double value = toDoubleValue(getValue());
        if (value != null) {
            double num = value;
            // The pattern comes from the resource bundle and is filled with the attribute name,
            // the number and the bound it broke; for example 5.0 under a minimum of 10.0 throws.
            if (num < getMinimumValue()) {
                String pattern = IdeaLinkBundleFactory.getString("PAIRS_MinimumValueError");
                String error = MessageFormat.format(pattern, getName(), num, getMinimumValue());
                throw new IllegalStateException(error);
            }
            if (num > getMaximumValue()) {
                String pattern = IdeaLinkBundleFactory.getString("PAIRS_MaximumValueError");
                String error = MessageFormat.format(pattern, getName(), num, getMaximumValue());
                throw new IllegalStateException(error);
            }
        }
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    /**
     * Sets allowEmpty too, so focus handling follows the same rule; a later setAllowEmpty changes
     * focus handling only, since allowEmptyFix stays set.
     */
    public void setAllowEmptyFix(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
        this.allowEmptyFix = allowEmpty;
    }

    public boolean isAllowNegative() {
        return doc.isAllowNegative();
    }

    public void setAllowNegative(boolean allowNegative) {
        doc.setAllowNegative(allowNegative);
    }

    public void resetTextField() {
        // Shows the parsed value, so text "1.50" is redisplayed as "1.5"; a null value clears the
        // field.
        field.setText(Objects.toString(getValue(), EMPTY));
    }
}
