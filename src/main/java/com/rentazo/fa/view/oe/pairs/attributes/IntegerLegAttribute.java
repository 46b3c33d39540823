/*
 * A leg attribute that holds a whole-number value as a Long, edited through an AGIntegerDocument.
 * Values are converted by toLongValue on both set and get. validate checks the stored value
 * against inclusive minimum and maximum bounds and throws an IllegalStateException with a
 * localized message. Blank input can be refused, under separate rules for editable and
 * non-editable states, and getCopy carries the bounds and blank rules over to a new instance.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.algoGenetics.documents.AGIntegerDocument;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

import java.text.MessageFormat;

import javax.swing.JTextField;

public class IntegerLegAttribute extends PairsLegAttribute {

    private long minimumValue = Long.MIN_VALUE;
    private long maximumValue = Long.MAX_VALUE;
    /**
     * The constructor replaces this document with a new one and installs that one in the editor,
     * so later uses of doc act on the installed instance.
     */
    AGIntegerDocument doc = new AGIntegerDocument();
    boolean allowBlank = true;
    boolean allowBlankWhenNotEditable = false;

    public IntegerLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
        doc = new AGIntegerDocument();
        getRenditor().getDefaultEditorComponent().setDocument(doc);
        // Negatives are allowed by default, to match the Long.MIN_VALUE minimum; setMinimumValue
        // changes this.
        doc.setAllowNegative(true);
    }

    public PairsLegAttribute getCopy() {
        IntegerLegAttribute copy = new IntegerLegAttribute(this.getTicketId(), this.getLeg(), this.getName());
        return copyTo(copy);
    }

    protected IntegerLegAttribute copyTo(IntegerLegAttribute copy) {
        // Copies the base state first, then the integer settings; setMinimumValue also updates the
        // copy's document.
        super.copyTo(copy);
        copy.setMinimumValue(this.getMinimumValue());
        copy.setMaximumValue(this.getMaximumValue());
        copy.setAllowBlank(this.allowBlank);
        copy.setAllowBlankWhenNotEditable(this.allowBlankWhenNotEditable);
        return copy;
    }

    public long getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(long minimumValue) {
        this.minimumValue = minimumValue;
        // A minimum of 0 turns negatives off in the document, and a minimum of -5 turns them on.
        doc.setAllowNegative(minimumValue < 0);
    }

    public long getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(long maximumValue) {
        this.maximumValue = maximumValue;
    }

    public void validate() throws IllegalStateException {
        super.validate();

        Long value = toLongValue(getValue());

        // A null value passes without a range check. Both bounds are inclusive: with a range of 1
        // to 10, the value 10 passes, while 11 throws with the arguments name, 11 and 10.
        if (value != null) {
            long num = value;

            if (num < getMinimumValue()) {
                String pattern = IdeaLinkBundleFactory.getString("PAIRS_MinimumValueError");
                String error = MessageFormat.format(pattern, new Object[]{getName(), num, getMinimumValue()});
                throw new IllegalStateException(error);
            }

            if (num > getMaximumValue()) {
                String pattern = IdeaLinkBundleFactory.getString("PAIRS_MaximumValueError");
                String error = MessageFormat.format(pattern, new Object[]{getName(), num, getMaximumValue()});
                throw new IllegalStateException(error);
            }

        }
    }

    public final Long getLongValue() {
        return toLongValue(getValue());
    }

    public Object getValue() {
        return toLongValue(super.getValue());
    }

    public void setValue(Object value) {
        if (value == null || value.toString().isEmpty()) {
            // A non-editable attribute takes a blank only if allowBlankWhenNotEditable is set, and
            // an editable one only if allowBlank is set. A refused blank is ignored, and the
            // previous value stays.
            if (!isEditable() && !allowBlankWhenNotEditable) {
                return;
            } else if (isEditable() && !allowBlank) {
                return;
            }
        }

        super.setValue(toLongValue(value));
    }

    public void setValueQuietly(Object value) {
        // Applies the same blank rules as setValue, on the quiet path.
        if (value == null || value.toString().isEmpty()) {
            if (!isEditable() && !allowBlankWhenNotEditable) {
                return;
            } else if (isEditable() && !allowBlank) {
                return;
            }
        }

        super.setValueQuietly(toLongValue(value));
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public boolean isAllowBlankWhenNotEditable() {
        return allowBlankWhenNotEditable;
    }

    public void setAllowBlankWhenNotEditable(boolean allowBlankWhenNotEditable) {
        this.allowBlankWhenNotEditable = allowBlankWhenNotEditable;
    }
}
