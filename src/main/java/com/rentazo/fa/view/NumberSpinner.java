/*
 * A JSpinner that steps its number from the mouse wheel or from doIncrementSpinner and
 * doDecrementSpinner, and commits the typed text before each step. Every call to the overridden
 * setValue notifies the registered IncrementActionListeners. NeoSpinnerNumberModel keeps the value
 * in the class of its initial value, clamps each step into its bounds and can allow null as an
 * empty value. NeoNumberFormatter parses text for such a model, accepts empty text when allowed
 * and takes its range from the model. commitEditNotEmpty records whether the last commit failed,
 * and getAndResetLastCommitFailed reads and clears that record.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.NumberFormatter;

public class NumberSpinner extends JSpinner {
    protected static final boolean DO_ROUNDING_FIX = false;
    /**
     * Listeners are called in the order they were added, once for each setValue call that goes
     * through this class.
     */
    protected List<IncrementActionListener> listenerVector = new Vector<>();
    protected JSpinner.NumberEditor sizeNumberEditor;

    /**
     * Only commitEditNotEmpty sets this flag; getAndResetLastCommitFailed reads it and clears it.
     */
    private boolean lastCommitFailed = false;

    public NumberSpinner() {
        super();
        addListeners();
    }

    public NumberSpinner(SpinnerModel model) {
        super(model);
        addListeners();
    }

    /**
     * Clears the flag as it reads it, so each failed commit is reported to one caller only.
     */
    public boolean getAndResetLastCommitFailed() {
        boolean last = lastCommitFailed;
        setLastCommitFailed(false);
        return last;
    }

    protected void setLastCommitFailed(boolean failed) {
        lastCommitFailed = failed;
    }

    public void selectAll() {
    }

    /**
     * Sets the width on sizeNumberEditor when it is set, and also on the text field of whatever
     * editor is installed; the two may be the same field.
     */
    public void setColumns(int columns) {
        if (sizeNumberEditor != null) {
            sizeNumberEditor.getTextField().setColumns(columns);
        }
        JComponent comp = getEditor();
        if (comp instanceof JSpinner.DefaultEditor) {
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        }
        if (comp instanceof JTextField) {
            ((JTextField) comp).setColumns(columns);
        }
    }

    /**
     * Looks in this order: sizeNumberEditor's field, then the DefaultEditor's field, then the
     * editor itself if it is a JTextField; returns null if none of these apply.
     */
    public JTextField getTextField() {
        if (sizeNumberEditor != null) {
            return sizeNumberEditor.getTextField();
        }
        JComponent comp = getEditor();
        if (comp instanceof JSpinner.DefaultEditor) {
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        }
        if (comp instanceof JTextField) {
            return (JTextField) comp;
        }
        return null;
    }

    private void addListeners() {
        addMouseWheelListener(new NumberSpinnerMouseWheelListener());
    }

    class NumberSpinnerMouseWheelListener implements MouseWheelListener {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (isEnabled()) {
                // The spinner or its text field must own the focus, so turning the wheel over an
                // unfocused spinner changes nothing.
                boolean hasFocus = hasFocus() || getTextField().hasFocus();
                if (hasFocus) {
                    // commit prices/quantity before stepping
                    try {
                        // Commits the typed text first so the step starts from what the user
                        // typed; text equal to "MKT" in any case is not committed. A
                        // ParseException is printed, and the step then starts from the model's
                        // current value.
                        if (!getTextField().getText().equalsIgnoreCase("MKT")) {
                            commitFieldEdit();
                        }
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    String debug = null;
                    Object value = null;
                    int rotationUnits = e.getWheelRotation();
                    // A negative rotation steps to the next value and a positive one to the
                    // previous value; a rotation of zero leaves value null, so nothing is set.
                    if (rotationUnits < 0) {
                        debug = "MouseWheel scrolled spinner to next value: ";
                        value = getModel().getNextValue();
                    } else if (rotationUnits > 0) {
                        debug = "MouseWheel scrolled spinner to previous value: ";
                        value = getModel().getPreviousValue();
                    }

                    if (value != null) {
                        // Goes through the overridden setValue, so IncrementActionListeners are
                        // notified of wheel steps too.
                        setValue(value);
                        try {
                            // When sizeNumberEditor is null, the exception is caught here and only
                            // the debug prefix is printed.
                            String text = sizeNumberEditor.getTextField().getText();
                            StringOut.println(debug + text);
                        } catch (Exception e2) {
                            StringOut.println(debug);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the text field's document holds no characters, even if the model still has a
     * value.
     */
    public boolean isEmptyText() {
        return getTextField().getDocument().getLength() < 1;
    }

    protected boolean isIncDecOnPlusMinus() {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // Reads a boolean preference, passing false as the default.
        return defaults.getBooleanProperty(null, "preference.defaults.order.incDecSpinnersOnKeyPadAddSub", false);
    }

    public void doIncrementSpinner() {
        doStep(true);
    }

    public void doDecrementSpinner() {
        doStep(false);
    }

    /**
     * Commits the typed text and then asks the model for the neighbouring value, in the same way
     * as the wheel handler.
     */
    private void doStep(boolean isStepUp) {
        if (isEnabled()) {
            String text = null;
            try {
                text = getTextField().getText();
                if (!text.equalsIgnoreCase("MKT")) {
                    commitFieldEdit();
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            Object value = null;
            if (isStepUp) {
                value = getModel().getNextValue();
            } else {
                value = getModel().getPreviousValue();
            }
            // NeoSpinnerNumberModel clamps at a bound instead of returning null. Stepping past the
            // maximum therefore sets the maximum again, and listeners are still notified.
            if (value != null) {
                setValue(value);
            }
        }
    }

    /**
     * Commits through sizeNumberEditor when it is set, otherwise through JSpinner.commitEdit on
     * the installed editor.
     */
    private void commitFieldEdit() throws ParseException {
        if (sizeNumberEditor != null) {
            sizeNumberEditor.commitEdit();
        } else {
            commitEdit();
        }
    }

    public JComponent getTextObject() {
        return getEditor();
    }

    public void addIncrementActionListener(IncrementActionListener listener) {
        listenerVector.add(listener);
    }

    public void removeIncrementActionListener(IncrementActionListener listener) {
        listenerVector.remove(listener);
    }

    /**
     * Builds a new event for each call and passes that same event to every listener.
     */
    protected void fireActionEvent() {
        IncrementEvent actionEvent = new IncrementEvent(this, 2001, "valueChanged");

        for (IncrementActionListener listener : listenerVector) {
            listener.incrementActionPerformed(actionEvent);
        }
    }

    @Override
    public void setValue(Object value) {
        // Listeners are notified after the model is updated, even when the model reports no
        // change.
        super.setValue(value);
        fireActionEvent();
    }

    /**
     * Skips the IncrementActionListeners; change listeners on the model are still run by the
     * model's own setValue.
     */
    public void setValueQuietly(Object value) {
        super.setValue(value);
    }

    /**
     * A sample field that is never shown; under Nimbus its preferred height, in this spinner's
     * font, sets the lowest height this spinner reports.
     */
    JTextField tmpField = new JTextField("ABC");
    public void setFont(Font font) {
        super.setFont(font);
        if (sizeNumberEditor != null) {
            sizeNumberEditor.getTextField().setFont(font);
        }
        // The null guard matters if setFont runs from the JSpinner constructor, because field
        // initializers have not run yet at that point.
        if (tmpField == null) {
            tmpField = new JTextField("ABC");
        }
        tmpField.setFont(font);
    }

    @Override
    public Dimension getPreferredSize() {

        Dimension pref = super.getPreferredSize();

        // Under Nimbus, the height is raised to the sample field's preferred height; the width
        // stays as the superclass computed it.
        if (LookAndFeelUtil.isLookAndFeelNimbus()) {
            if (tmpField == null) {
                tmpField = new JTextField("ABC");
            }
            Dimension pref2 = tmpField.getPreferredSize();

            if (pref2.height > pref.height) {
                pref.height = pref2.height;
            }
        }

        return pref;
    }

    @Override
    public Dimension getMinimumSize() {

        Dimension min = super.getMinimumSize();

        // The same height rule is applied to the minimum size, so layouts that use the minimum
        // size do not shrink the spinner below that height.
        if (LookAndFeelUtil.isLookAndFeelNimbus()) {
            if (tmpField == null) {
                tmpField = new JTextField("ABC");
            }
            Dimension pref2 = tmpField.getPreferredSize();
            if (pref2.height > min.height) {
                min.height = pref2.height;
            }
        }

        return min;
    }

    @Override
    public void commitEdit() throws ParseException {
        super.commitEdit();
    }

    /**
     * Clears the flag, then commits only if the text is non-empty, so empty text never counts as a
     * failure.
     */
    public void commitEditNotEmpty() {
        setLastCommitFailed(false);
        try {
            String testString = getTextField().getText();
            if (testString != null && testString.length() > 0) {
                commitEdit();
            }
        } catch (ParseException e) {
            // A subclass can override isParseExceptionOK to treat a particular ParseException as
            // no failure.
            if (!isParseExceptionOK(e)) {
                setLastCommitFailed(true);
            }
        }
    }

    /**
     * This indicates if the Parse Exception is a false hit.  Default return is false
     * unless this is overwritten in a subclass.
     *
     * @param e the Parse Exception that was thrown
     * @return true if the exception is a false positive, otherwise false
     */
    protected boolean isParseExceptionOK(ParseException e) {
        return false;
    }

    /**
     * A formatter tied to one SpinnerNumberModel; its minimum and maximum are read from that model
     * and written to it.
     */
    public static class NeoNumberFormatter extends NumberFormatter {
        private final SpinnerNumberModel model;
        private boolean allowEmpty = false;

        public NeoNumberFormatter(SpinnerNumberModel model, NumberFormat format, boolean allowEmpty) {
            super(format);
            this.allowEmpty = allowEmpty;
            this.model = model;
            // The model must hold a non-null value when the formatter is built, because that
            // value's class becomes the formatter's value class.
            setValueClass(model.getValue().getClass());
        }

        public void setAllowEmpty(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        public void setFormat(Format format) {
            super.setFormat(format);
        }

        public Object stringToValue(String string) throws ParseException {
            // Empty or null text becomes a null value only when allowEmpty is set; otherwise it
            // goes on to normal parsing.
            if ((string == null || string.length() == 0) && allowEmpty) {
                return null;
            }

            // For Double values, the text is parsed with the NumberFormat and converted to Double.
            // A parse exception is swallowed here, and the superclass parse runs instead.
            if (getValueClass().equals(Double.class)) {
                try {
                    NumberFormat format = (NumberFormat) getFormat();
                    Number value = format.parse(string);
                    Double retValue = null;
                    if (value instanceof Double) {
                        retValue = (Double) value;
                    } else if (value != null) {
                        retValue = value.doubleValue();
                    }

                    // A value is returned early only when the model is a NeoSpinnerNumberModel and
                    // the value is within its bounds. Otherwise super.stringToValue runs its own
                    // range check, so "12.5" against a maximum of 10 ends in a ParseException.
                    if (model instanceof NeoSpinnerNumberModel) {
                        if (((NeoSpinnerNumberModel) model).inRange(retValue)) {
                            return retValue;
                        }
                    }
                } catch (Exception e) {

                }
            }

            return super.stringToValue(string);
        }

        public String valueToString(Object value) throws ParseException {
            return super.valueToString(value);
        }

        /**
         * Writes go straight to the model, so setting a bound here changes the model and fires its
         * change event.
         */
        @Override
        public void setMinimum(Comparable min) {
            model.setMinimum(min);
        }

        @Override
        public Comparable getMinimum() {
            return model.getMinimum();
        }

        @Override
        public void setMaximum(Comparable max) {
            model.setMaximum(max);
        }

        @Override
        public Comparable getMaximum() {
            return model.getMaximum();
        }
    }

    /**
     * Keeps its own value, bounds and step in these fields and overrides the accessors that read
     * them. The superclass no-arg constructor still runs implicitly and sets up state of its own.
     */
    public static class NeoSpinnerNumberModel extends SpinnerNumberModel {
        private Number stepSize;
        private Number value;
        private Comparable minimum;
        private Comparable maximum;
        private boolean allowEmpty = false;
        /**
         * Taken from the constructor's value and never changed; toNumberType converts stepped and
         * clamped results to this class.
         */
        private Class valueClass = null;
        /**
         * Makes the first setValue store the value and fire an event even when it equals the
         * constructor value.
         */
        private boolean firstSetValue = true;

        /**
         * value and stepSize must be non-null, and minimum ≤ value ≤ maximum must hold for any
         * bound that is non-null; otherwise IllegalArgumentException is thrown.
         */
        public NeoSpinnerNumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize, boolean allowEmpty) {
            if (value == null || stepSize == null) {
                throw new IllegalArgumentException("value and stepSize must be non-null at initialization");
            }
            if (((minimum != null) && (minimum.compareTo(value) > 0)) ||
                    ((maximum != null) && (maximum.compareTo(value) < 0))) {
                throw new IllegalArgumentException("(minimum <= value <= maximum) is false");
            }

            this.value = value;
            this.valueClass = value.getClass();
            this.minimum = minimum;
            this.maximum = maximum;
            this.stepSize = stepSize;
            this.allowEmpty = allowEmpty;
        }

        public NeoSpinnerNumberModel(int value, int minimum, int maximum, int stepSize, boolean allowEmpty) {
            this(Integer.valueOf(value), Integer.valueOf(minimum), Integer.valueOf(maximum), Integer.valueOf(stepSize), allowEmpty);
        }

        public NeoSpinnerNumberModel(double value, double minimum, double maximum, double stepSize, boolean allowEmpty) {
            this(Double.valueOf(value), Double.valueOf(minimum), Double.valueOf(maximum), Double.valueOf(stepSize), allowEmpty);
        }

        /**
         * Integer 0 with no bounds and a step of 1, empty not allowed.
         */
        public NeoSpinnerNumberModel() {
            this(Integer.valueOf(0), null, null, Integer.valueOf(1), false);
        }

        public void setAllowEmptyValue(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        public boolean isAllowEmptyValue() {
            return allowEmpty;
        }

        public void setMinimum(Comparable minimum) {
            // Acts only on a real change, with null handled. The current value is then clamped
            // into the new range before listeners are notified.
            if ((minimum == null) ? (this.minimum != null) : !minimum.equals(this.minimum)) {
                this.minimum = minimum;
                value = checkRange(value);
                fireStateChanged();
            }
        }

        public Comparable getMinimum() {
            return minimum;
        }

        public void setMaximum(Comparable maximum) {
            if ((maximum == null) ? (this.maximum != null) : !maximum.equals(this.maximum)) {
                this.maximum = maximum;
                value = checkRange(value);
                fireStateChanged();
            }
        }

        public Comparable getMaximum() {
            return maximum;
        }

        public void setStepSize(Number stepSize) {
            if (stepSize == null) {
                throw new IllegalArgumentException("null stepSize");
            }
            // Setting an equal step does nothing; a different step fires a state change.
            if (!stepSize.equals(this.stepSize)) {
                this.stepSize = stepSize;
                fireStateChanged();
            }
        }

        public Number getStepSize() {
            return stepSize;
        }

        /**
         * Computes value + stepSize × dir, converts it to valueClass and clamps it to the bounds.
         * The result is never null, so stepping at a bound returns that bound.
         */
        private Number incrValue(int dir) {
            Number newValue = null;
            // An empty value steps to 0 in valueClass rather than to ±step; for example, an empty
            // Integer spinner goes to 0 on either direction.
            if (value == null && allowEmpty) {
                double v = 0.0;
                newValue = toNumberType(v);
            } else if (((value instanceof Float) || (value instanceof Double) || (stepSize instanceof Float) || (stepSize instanceof Double))) {
                double v = value.doubleValue() + (stepSize.doubleValue() * dir);
                newValue = toNumberType(v);
            } else {
                // Otherwise long arithmetic is used; for example, value 5, step 2 and dir −1 give
                // 3.
                long v = value.longValue() + (stepSize.longValue() * dir);
                newValue = toNumberType(v);
            }

            // Only bounds that are Numbers are applied; a bound of another Comparable type leaves
            // min or max null, and that side is not clamped.
            Double min = (minimum instanceof Number) ? Double.valueOf(((Number) minimum).doubleValue()) : null;
            Double max = (maximum instanceof Number) ? Double.valueOf(((Number) maximum).doubleValue()) : null;

            // apply maximum first
            if (max != null && maximum != null && maximum.compareTo(newValue) < 0) {
                newValue = toNumberType(max);
            }

            // check minimum
            if (min != null && minimum != null && minimum.compareTo(newValue) > 0) {
                newValue = toNumberType(min);
            }
            return newValue;
        }

        /**
         * Converts the value to valueClass and clamps it into the current bounds with the same
         * maximum-then-minimum order as incrValue; null passes through when empty is allowed.
         */
        private Number checkRange(Number value) {
            if (value == null && allowEmpty) {
                return null;
            }
            Number newValue = null;
            if (((value instanceof Float) || (value instanceof Double))) {
                double v = value.doubleValue();
                newValue = toNumberType(v);
            } else {
                long v = value.longValue();
                newValue = toNumberType(v);
            }

            Double min = (minimum instanceof Number) ? Double.valueOf(((Number) minimum).doubleValue()) : null;
            Double max = (maximum instanceof Number) ? Double.valueOf(((Number) maximum).doubleValue()) : null;

            // apply maximum first
            if (max != null && maximum != null && maximum.compareTo(newValue) < 0) {
                newValue = toNumberType(max);
            }

            // check minimum
            if (min != null && minimum != null && minimum.compareTo(newValue) > 0) {
                newValue = toNumberType(min);
            }
            return newValue;
        }

        /**
         * A null value is in range only when empty is allowed; otherwise both bounds are
         * inclusive, and bounds that are not Numbers are ignored.
         */
        private boolean inRange(Number value) {
            if (value == null) {
                return allowEmpty;
            }
            Number newValue = null;
            if (((value instanceof Float) || (value instanceof Double))) {
                double v = value.doubleValue();
                newValue = toNumberType(v);
            } else {
                long v = value.longValue();
                newValue = toNumberType(v);
            }

            Double min = (minimum instanceof Number) ? Double.valueOf(((Number) minimum).doubleValue()) : null;
            Double max = (maximum instanceof Number) ? Double.valueOf(((Number) maximum).doubleValue()) : null;

            // apply maximum first
            if (max != null && maximum != null && maximum.compareTo(newValue) < 0) {
                return false;
            }

            // check minimum
            if (min != null && minimum != null && minimum.compareTo(newValue) > 0) {
                return false;
            }

            return true;
        }

        /**
         * Converts to valueClass; a Number of any other class is returned unchanged.
         */
        private Number toNumberType(Number num) {
            if (num == null) {
                return null;
            }
            Number newValue = num;
            if (valueClass == Double.class) {
                newValue = num.doubleValue();
            } else if (valueClass == Float.class) {
                newValue = num.floatValue();
            } else if (valueClass == Long.class) {
                newValue = num.longValue();
            } else if (valueClass == Integer.class) {
                newValue = num.intValue();
            } else if (valueClass == Short.class) {
                // Narrowing wraps around: 300 becomes the Byte 44.
                newValue = new Short(num.shortValue());
            } else if (valueClass == Byte.class) {
                newValue = new Byte(num.byteValue());
            }
            return newValue;
        }

        /**
         * Both directions go through incrValue, so neither one returns null at a bound.
         */
        public Object getNextValue() {
            return incrValue(1);
        }

        public Object getPreviousValue() {
            return incrValue(-1);
        }

        public Number getNumber() {
            return value;
        }

        public Object getValue() {
            return value;
        }

        /**
         * null is accepted only when empty is allowed, and any non-Number value throws.
         */
        public void setValue(Object value) {
            if (value == null) {
                if (!allowEmpty) {
                    throw new IllegalArgumentException("illegal value");
                }
            } else {
                if (!(value instanceof Number)) {
                    throw new IllegalArgumentException("illegal value");
                }
            }
            // Values are compared as Doubles, so Integer 5 and Double 5.0 count as equal and cause
            // no event, except on the first call.
            if (Util.notEqual(value == null ? value : Double.valueOf(((Number) value).doubleValue()), this.value == null ? this.value : Double.valueOf(this.value.doubleValue())) || firstSetValue) {
                firstSetValue = false;

                // The object is stored as given, without conversion to valueClass.
                this.value = (Number) value;
                fireStateChanged();
            }
        }

    }

    @Override
    public void paint(Graphics g) {
        // Painting is skipped while the component has zero width or height. After normal painting,
        // ColoredButtonUtil draws the focus decoration.
        int h = getHeight();
        int w = getWidth();
        if (h <= 0 || w <= 0) {
            return;
        }
        super.paint(g);

        ColoredButtonUtil.paintSpinnerFocus(this, g);
    }

}
