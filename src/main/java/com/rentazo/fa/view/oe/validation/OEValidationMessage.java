/*
 * Holds one validation prompt: its title, text, JOptionPane message and option types and source.
 * For option dialogs it also holds the choices, the initial value and the index that counts as
 * success. Equality and hash code come from a VMComparable key fixed when the message is built, so
 * observers can find and remove matching messages in their lists. Changes to the resolved flag are
 * announced to property change listeners under the name "resolved".
 */
package com.rentazo.fa.view.oe.validation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class OEValidationMessage {
    private String title;
    private Object message;
    private int type;
    private int optionType;
    private boolean resolved;
    private Object source;
    private VMComparable comparable;

    private Object[] options;
    private Object initialValue;
    private int successOption;

    private boolean parent = false;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public OEValidationMessage() {
        // The shorter constructors default to type 1 and option type 0, with no source and no key;
        // the nine-argument form is reached with successOption -1.
        this("", "", 1, 0, null, null);
    }

    public OEValidationMessage(String title) {
        this(title, "", 1, 0, null, null);
    }

    public OEValidationMessage(String title, Object message) {
        this(title, message, 1, 0, null, null);
    }

    public OEValidationMessage(String title, Object message, int type, int optionType, Object source, VMComparable comparable) {
        this(title, message, type, optionType, source, comparable, null, null, -1);
    }

    /**
     * A null comparable is replaced by one built from the message's fields.
     */
    public OEValidationMessage(String title, Object message, int type, int optionType, Object source, VMComparable comparable, Object[] options, Object initialValue, int successOption) {
        this.title = title;
        this.type = type;
        this.message = message;
        this.optionType = optionType;
        this.source = source;
        this.comparable = comparable;
        // The key is built here from the fields already assigned above, so later setMessage or
        // setSource calls do not change equality or hash code.
        if (this.comparable == null) {
            this.comparable = createComparable();
        }
        this.options = options;
        this.initialValue = initialValue;
        this.successOption = successOption;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        boolean oldValue = this.resolved;
        this.resolved = resolved;
        // PropertyChangeSupport fires nothing when the old and new values are equal, so only a
        // real change of the flag reaches listeners.
        support.firePropertyChange("resolved", oldValue, this.resolved);
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getOptionType() {
        return optionType;
    }

    public Object getSource() {
        return source;
    }

    public Object[] getOptions() {
        return options;
    }

    public Object getInitialValue() {
        return initialValue;
    }

    public int getSuccessOption() {
        return successOption;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return message == null ? "No Message Present" : message.toString();
    }

    private final VMComparable createComparable() {
        return new VMComparable(getTitle(), getMessage(), getType(), getOptionType(), getSource());
    }

    private VMComparable getComparable() {
        if (comparable == null) {
            comparable = createComparable();
        }
        return comparable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OEValidationMessage) {
            VMComparable compareTo = ((OEValidationMessage) obj).getComparable();

            VMComparable compareWith = this.getComparable();

            // Two messages are equal when their key strings match exactly; hashCode uses the same
            // key, so equal messages share a hash.
            return compareWith.compareTo(compareTo.getKey()) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        VMComparable comp = getComparable();
        return comp.getKey().hashCode();
    }

    public boolean isConfirmable() {
        // Types 1, 2 and 3 are JOptionPane's information, warning and question message types, the
        // values this class passes on as a dialog's message type.
        switch (getType()) {
            case 1:
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    public boolean isError() {
        // Type 0 is JOptionPane's ERROR_MESSAGE, the type GlobalMessageReporter.message uses.
        if (getType() == 0) {
            return true;
        }
        return false;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

}
