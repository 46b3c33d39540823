/*
 * Builds and runs the text-entry control for one algorithm parameter, choosing the editor from the
 * parameter's type: a price-offset editor for price parameters in template mode, a bounded integer
 * field, a length-limited string field, or a bounded number field for percentages and decimals,
 * with a plain string field as the fallback. initComponent builds the editor lazily, once, and
 * getFieldComponent triggers it, so it must run before setControlValue, getControlValue,
 * setFieldComponentEnabled or initActions, which use the built editor. setControlValue and
 * getControlValue convert between field text and typed values. Percentages are held as fractions
 * but shown multiplied by 100, and lastNonNullValue keeps the most recent non-null value seen on
 * either path.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDecimalT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterIntegerT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPercentageT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlTextFieldT;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.fa.view.common.ui.DecimalFormatBounded;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Holds exactly one editor once built: either templatePrice alone, or component together with
 * exactly one of integerField, stringField, percentField or decimalField. The non-null typed field
 * acts as the tag that every read, write and data-type method branches on.
 */
public class FXCompTextField extends FXComponent {
    private static final int DEFAULT_COLUMNS = 8;
    private static final int DEFAULT_COLUMNS_STRING = 8;
    /**
     * Grouped display pattern with at least two and at most six fraction digits; the number-field
     * builders then override the digit counts explicitly.
     */
    private static final String DEFAULT_DISPLAY_PATTERN = "###,##0.00####";
    /**
     * Pattern with no fraction digits, used for percentages and for decimals whose precision is
     * zero; fraction digits are still set afterwards.
     */
    private static final String DEFAULT_PERCENT_PATTERN = "###,##0";

    /**
     * Bounds used when a decimal or percentage parameter gives none; -Double.MAX_VALUE is the most
     * negative finite double, unlike Double.MIN_VALUE, which is the smallest positive one.
     */
    private double minimumDouble = -Double.MAX_VALUE;
    private double maximumDouble = Double.MAX_VALUE;

    /**
     * Replaced by each number-field builder, so it ends up as the formatter of whichever number
     * field was built last.
     */
    private DecimalFormat formatter = new DecimalFormat(DEFAULT_DISPLAY_PATTERN);

    private ControlTextFieldT control;
    private JTextComponent component = null;
    private MyTextField stringField = null;
    private NVIntegerField integerField = null;
    private NumberField decimalField = null;
    private NumberField percentField = null;
    private PriceOffsetConfigure templatePrice = null;

    /**
     * Set by setControlValue both before clearing and after writing, so clearing the field still
     * leaves the previous value readable through getLastNotNullControlValue.
     */
    private Object lastNonNullValue = null;

    public FXCompTextField(final ControlTextFieldT control) {
        super(control);

        this.control = control;
    }

    /**
     * Removes the string field's focus listener before dropping the references, so the inner field
     * no longer calls back into a disposed control.
     */
    public void dispose() {
        super.dispose();

        if (stringField != null) {
            stringField.dispose();
        }

        control = null;
        component = null;
        stringField = null;
        integerField = null;
        templatePrice = null;
    }

    public String getInitValue() {
        return control.getInitValue();
    }

    /**
     * Does not call initComponent, so for a non-template parameter it returns null until the
     * editor has been built.
     */
    public JComponent getFocusComponent() {
        if (templatePrice != null) {
            return templatePrice;
        }

        return component;
    }

    public JComponent getFieldComponent() {
        initComponent();

        if (templatePrice != null) {
            return templatePrice;
        } else {
            return component;
        }
    }

    /**
     * Guarded by both null checks, so only the first call builds anything and later calls,
     * including those from getFieldComponent, do nothing.
     */
    public void initComponent() {
        if (component == null && templatePrice == null) {
            ParameterT parameter = getParameter();
            if (parameter != null) {
                if (isTemplate() && parameter instanceof ParameterPriceT) {
                    int includeOtherMask = 11;

                    templatePrice = new PriceOffsetConfigure(includeOtherMask);
                } else if (parameter instanceof ParameterIntegerT) {
                    Integer min = ((ParameterIntegerT)parameter).getMinValue();
                    Integer max = ((ParameterIntegerT)parameter).getMaxValue();
                    integerField = initIntegerField(min, max);
                    component = integerField;
                } else if (parameter instanceof ParameterStringT) {
                    stringField = new MyTextField(DEFAULT_COLUMNS_STRING);
                    Integer maxlen = ((ParameterStringT)parameter).getMaxLength();
                    if (maxlen != null) {
                        stringField.setMaxChars(maxlen);
                    }

                    component = stringField;
                } else if (parameter instanceof ParameterPercentageT) {
                    // Percentages default to the range 0 to 1 as fractions. They are scaled by 100
                    // below so that the field works in whole percent; for example, a maximum of
                    // 0.25 becomes 25.
                    Double min = 0.0;
                    Double max = 1.0;
                    Integer precision;

                    Double percent = ((ParameterPercentageT)parameter).getMinValue();
                    if (percent != null) {
                        min = percent;
                    }

                    percent = ((ParameterPercentageT)parameter).getMaxValue();
                    if (percent != null) {
                        max = percent;
                    }

                    // The precision may be null; initPercentageField then substitutes 10 fraction
                    // digits.
                    precision = ((ParameterPercentageT)parameter).getPrecision();

                    min *= 100.0;
                    max *= 100.0;

                    percentField = initPercentageField(min, max, precision);
                    component = percentField;
                } else if (parameter instanceof ParameterDecimalT) {
                    Double min = ((ParameterDecimalT)parameter).getMinValue();
                    Double max = ((ParameterDecimalT)parameter).getMaxValue();
                    Integer precision = ((ParameterDecimalT)parameter).getPrecision();
                    Integer minPrecision = ((ParameterDecimalT)parameter).getMinPrecision();

                    decimalField = initDecimalField(min, max, precision, minPrecision);
                    component = decimalField;
                }
            }

            // Fallback used when there is no parameter or its type matched none of the branches
            // above, so that a component always exists outside template mode.
            if ((component == null) && (templatePrice == null)) {
                stringField = new MyTextField(DEFAULT_COLUMNS);
                component = stringField;
            }

            applyBaseSettings(component);
            setEnabled(true);

            // The initial value is loaded last, after the editor exists and its base settings are
            // applied.
            initComponentValue();
        }
    }

    /**
     * Missing bounds widen to the full int range, so a parameter without limits accepts any int.
     */
    private NVIntegerField initIntegerField(Integer min, Integer max) {
        NVIntegerField field = new NVIntegerField();
        if (min == null) {
            min = Integer.MIN_VALUE;
        }
        if (max == null) {
            max = Integer.MAX_VALUE;
        }
        field.setMinValue(min.intValue());
        field.setMaxValue(max.intValue());
        field.setHorizontalAlignment(JTextField.TRAILING);
        field.setColumns(DEFAULT_COLUMNS);
        return field;
    }

    /**
     * Defaults are the full double range, at most 10 and at least 2 fraction digits, with the
     * minimum clamped to the maximum. For example, precision 0 with no minimum precision gives min
     * 2 > max 0, so min becomes 0 and the no-fraction pattern is chosen.
     */
    private NumberField initDecimalField(Double min, Double max, Integer maxDecimalPlaces, Integer minDecimalPlaces) {
        //Convert null values to min/max/precision defaults:
        if (min == null) {
            min = new Double(minimumDouble);
        }

        if (max == null) {
            max = new Double(maximumDouble);
        }

        if (maxDecimalPlaces == null) {
            maxDecimalPlaces = new Integer(10);
        }

        if (minDecimalPlaces == null) {
            minDecimalPlaces = new Integer(2);
        }

        if (minDecimalPlaces.intValue() > maxDecimalPlaces.intValue()) {  //Sanity test
            minDecimalPlaces = maxDecimalPlaces;
        }

        //Create the new Number Field:
        if ((minDecimalPlaces.intValue() == 0) && (maxDecimalPlaces.intValue() == 0)) {
            //Format with no fraction digits:
            formatter = new DecimalFormatBounded(DEFAULT_PERCENT_PATTERN, min.doubleValue(), max.doubleValue(), true);
        } else {
            formatter = new DecimalFormatBounded(DEFAULT_DISPLAY_PATTERN, min.doubleValue(), max.doubleValue(), true);
        }
        // The explicit digit counts set here override whatever the chosen pattern implied.
        formatter.setMinimumFractionDigits(minDecimalPlaces.intValue());
        formatter.setMaximumFractionDigits(maxDecimalPlaces.intValue());

        NumberField field = new NumberField(formatter);
        field.setColumns(DEFAULT_COLUMNS);
        field.setHorizontalAlignment(JTextField.TRAILING);
        return field;
    }

    /**
     * The bounds arrive already scaled to whole percent. A null or negative precision becomes 10.
     * The minimum fraction digits are fixed at 0, so with precision 2 the value 12.5 is shown as
     * "12.5" without a trailing zero.
     */
    private NumberField initPercentageField(Double min, Double max, Integer maxDecimalPlaces) {
        //Convert null values to min/max/precision defaults:
        if (min == null) {
            min = new Double(minimumDouble);
        }

        if (max == null) {
            max = new Double(maximumDouble);
        }

        if ((maxDecimalPlaces == null) || (maxDecimalPlaces.intValue() < 0)) {
            maxDecimalPlaces = new Integer(10);
        }

        //Create the new Number Field:
        formatter = new DecimalFormatBounded(DEFAULT_PERCENT_PATTERN, min.doubleValue(), max.doubleValue(), true);

        formatter.setMinimumFractionDigits(0);

        formatter.setMaximumFractionDigits(maxDecimalPlaces.intValue());

        NumberField field = new NumberField(formatter);
        field.setColumns(DEFAULT_COLUMNS);
        field.setHorizontalAlignment(JTextField.TRAILING);
        return field;
    }

    /**
     * The superclass converts the parameter's init value into a control value, which is then
     * written through the normal setControlValue path.
     */
    private void initComponentValue() {
        Object value = super.getInitComponentValue(getInitValue());
        setControlValue(value);
    }

    /**
     * Requires initComponent to have run, because outside template mode it dereferences component
     * directly.
     */
    protected void setFieldComponentEnabled(boolean enable) {
        if (templatePrice != null) {
            templatePrice.setEnabled(enable);
        } else {
            component.setEnabled(enable);
        }
    }

    /**
     * Normalizes the value first, saves the current value before a null write, clears the field,
     * then writes by editor type. Percentages are multiplied by 100 (0.15 shows as 15). A price
     * value such as "Underlier.X" loses its prefix and is resolved against the underlier's symbol
     * data instead of the order symbol's. The value is then read back through getControlValue,
     * which commits the edit.
     */
    public void setControlValue(Object value) {
        value = checkNullValueString(value);

        if (value == null) {
            Object currentValue = getControlValue();
            if (currentValue != null) {
                lastNonNullValue = currentValue;
            }
        }

        if (templatePrice != null) {
            templatePrice.setValue(value);
        } else {
            // Clearing first means a null value, or one that converts to null, leaves the field
            // empty instead of keeping old text.
            component.setText("");
            if (value != null) {
                if (integerField != null) {
                    Integer intValue = FXAlgoUtil.toIntegerValue(value);
                    integerField.setValue(intValue);
                } else if (percentField != null) {
                    Double doubleValue = FXAlgoUtil.toDoubleValue(value);
                    if (doubleValue == null) {
                        percentField.setText("");
                    } else {
                        doubleValue *= 100.0;
                        percentField.setValue(doubleValue);
                    }
                } else if (decimalField != null) {
                    Double doubleValue = null;
                    ParameterT parameter = getParameter();
                    if (parameter instanceof ParameterPriceT) {
                        SymbolData sd = getSymbolData();
                        if (value != null) {
                            String str = value.toString();
                            if (str.startsWith("Underlier.")) // price taken from the underlier symbol
                            {
                                value = str.substring("Underlier.".length());
                                sd = getUnderlierSymbolData();
                            }
                        }
                        doubleValue = FXAlgoUtil.toPriceValue(value, sd);
                    } else {
                        doubleValue = FXAlgoUtil.toDoubleValue(value);
                    }
                    if (doubleValue == null) {
                        decimalField.setText("");
                    } else {
                        decimalField.setValue(doubleValue);
                    }
                } else {
                    String stringValue = FXAlgoUtil.toStringValue(value);
                    stringField.setText(stringValue);
                }
            }
        }

        //Store off the newly set from setControlValue:
        Object currentValue = getControlValue();
        if (currentValue != null) {
            lastNonNullValue = currentValue;
        }
    }

    /**
     * Blank or whitespace-only text returns null. The number fields call commitEdit before
     * reading, so typed text is parsed; on failure the trace is printed and null is returned.
     * Percentages are divided by 100, so "15" yields 0.15. The integer field is read without
     * committing.
     */
    public Object getControlValue() {
        if (templatePrice != null) {
            return templatePrice.getValue();
        }

        Object value = null;

        String str = component.getText();
        if (str != null) {
            str = str.trim();
            if (str.length() == 0) {
                str = null;
            }
        }

        if (str != null) {
            if (integerField != null) {
                value = FXAlgoUtil.toIntegerValue(integerField.getValue());
            } else if (percentField != null) {
                try {
                    // Pushes the typed text into the field's value before reading it. On a parse
                    // failure the exception is printed and no value is returned.
                    percentField.commitEdit();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }

                Double dblValue = FXAlgoUtil.toDoubleValue(percentField.getValue());
                if (dblValue != null) {
                    dblValue /= 100.0;
                }

                value = dblValue;
            } else if (decimalField != null) {
                try {
                    decimalField.commitEdit();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }

                value = FXAlgoUtil.toDoubleValue(decimalField.getValue());
            } else {
                // String values are trimmed before conversion.
                value = FXAlgoUtil.toStringValue(stringField.getTextTrim());
            }
        }

        return value;
    }

    /**
     * Same conversions as getControlValue but without calling commitEdit, so text typed since the
     * last commit is not parsed and no ParseException path exists.
     */
    public Object getControlValueNoCommit() {
        if (templatePrice != null) {
            return templatePrice.getValue();
        }

        Object value = null;

        String str = component.getText();
        if (str != null) {
            str = str.trim();
            if (str.length() == 0) {
                str = null;
            }
        }

        if (str != null) {
            if (integerField != null) {
                value = FXAlgoUtil.toIntegerValue(integerField.getValue());
            } else if (percentField != null) {
                Double dblValue = FXAlgoUtil.toDoubleValue(percentField.getValue());
                if (dblValue != null) {
                    dblValue /= 100.0;
                }

                value = dblValue;
            } else if (decimalField != null) {
                value = FXAlgoUtil.toDoubleValue(decimalField.getValue());
            } else {
                value = FXAlgoUtil.toStringValue(stringField.getTextTrim());
            }
        }

        return value;
    }

    /**
     * Returns the raw trimmed text rather than a converted value, or null when blank. For the
     * template price editor the text stays null, so this returns null.
     */
    public String toDisplayValue() {
        String text = null;

        if (component != null) {
            text = component.getText();
        } else if (templatePrice != null) {
        }

        if (text != null) {
            text = text.trim();
        }

        if ((text == null) || (text.length() == 0)) {
            return null;
        }

        return text;
    }

    /**
     * Returns the last non-Null value set into and returned from the control value.
     *
     * @return the last non-null control value, or null if none was stored
     */
    public Object getLastNotNullControlValue() {
        return lastNonNullValue;
    }

    /**
     * Every insert, remove or attribute change re-runs updateStateRules. Call this after
     * initComponent, because when component is still null no listener is registered. The template
     * price editor gets no listener here.
     */
    public void initActions() {
        if (component != null) {
            component.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    updateStateRules();
                }

                public void insertUpdate(DocumentEvent e) {
                    updateStateRules();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateStateRules();
                }
            });
        } else if (templatePrice != null) {
        }
    }

    /**
     * JTextField whose document applies case forcing, a live match pattern and a character limit
     * on every edit, and which selects all of its text when it gains focus.
     */
    private class MyTextField extends JTextField implements FocusListener {
        private int maxChars;
        private boolean autoTruncate = true;
        /**
         * Sentinel for no character limit; truncation is skipped when maxChars equals it.
         */
        private static final int DEFAULT_SIZE = -1;
        private String matchPattern = null;
        private Pattern pattern = null;
        private int forceCase = 0;  //0 = No Force, 1= To Upper, 2= To Lower

        private String finalValidatePattern = null;
        private Pattern finalPattern = null;

        public MyTextField() {
            this(null, DEFAULT_COLUMNS);
        }

        public MyTextField(String text) {
            this(text, DEFAULT_COLUMNS);
        }

        public MyTextField(int columns) {
            this(null, columns);
        }

        public MyTextField(int columns, int maxchars) {
            this(null, columns);
            setMaxChars(maxchars);
        }

        public MyTextField(String text, int columns) {
            super(null, columns);
            setText(text);
            setDocument(new LimitLenDocument());
            // Starts with no character limit; the outer class may set a limit afterwards from the
            // parameter's maximum length.
            setMaxChars(DEFAULT_SIZE);
            addFocusListener(this);
        }

        public void dispose() {
            removeFocusListener(this);
        }

        /**
         * The pattern is tested against the whole text after every insert and remove, so it must
         * also match partial input that is still being typed, not only the finished value.
         */
        public void setMatchPattern(String matchPattern) {
            this.matchPattern = matchPattern;
            if (matchPattern == null) {
                pattern = null;
            } else {
                pattern = Pattern.compile(matchPattern);
            }
        }

        public String getMatchPattern() {
            return matchPattern;
        }

        public String getFinalValidatePattern() {
            return finalValidatePattern;
        }

        public void setFinalValidatePattern(String finalValidatePattern) {
            this.finalValidatePattern = finalValidatePattern;

            if (finalValidatePattern == null)
                finalPattern = null;
            else
                finalPattern = Pattern.compile(finalValidatePattern);
        }

        /**
         * The final pattern takes precedence over the live pattern. Empty text always passes, and
         * with neither pattern set any text passes.
         */
        public boolean doFinalValidate() {
            String value = super.getText();
            if ((value != null) && (value.length() > 0)) {
                if (finalPattern != null) {
                    if (!finalPattern.matcher(value).matches()) {
                        return false;
                    }
                } else if (pattern != null) {
                    if (!pattern.matcher(value).matches()) {
                        return false;
                    }
                }
            }

            return true;
        }

        public void setForceUpper() {
            forceCase = 1;
        }

        public void setForceLower() {
            forceCase = 2;
        }

        /**
         * Values below -1 are ignored and the previous limit is kept; for example, setMaxChars(-5)
         * changes nothing.
         */
        public final void setMaxChars(int maxChars) {
            if (maxChars >= DEFAULT_SIZE) {
                this.maxChars = maxChars;
            }
        }

        public int getMaxChars() {
            return maxChars;
        }

        public void setAutoTruncate(boolean inBool) {
            autoTruncate = inBool;
        }

        public boolean isAutoTruncate() {
            return autoTruncate;
        }

        private class LimitLenDocument extends PlainDocument {
            public LimitLenDocument() {
            }

            /**
             * Empty inserts are dropped. Case forcing happens before the pattern test, so the
             * pattern sees the converted text. The candidate text is built by splicing the insert
             * into the current text and rejected with a beep if it does not match. Only after the
             * insert is the length limit enforced.
             */
            public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
                if ((str == null) || (str.length() == 0)) {
                    return;
                }

                if (forceCase == 1) {
                    str = str.toUpperCase();
                } else if (forceCase == 2) {
                    str = str.toLowerCase();
                }

                {
                    int insertLen = str.length();

                    //Test against matching pattern before allowing the Insert
                    String orig = super.getText(0, super.getLength());
                    String value = orig.substring(0, insertOffset) + str + orig.substring(insertOffset);

                    if ((pattern != null) && !pattern.matcher(value).matches()) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }

                    //Insert:
                    super.insertString(insertOffset, str, attr);

                    //Truncate:
                    int maxSize = MyTextField.this.getMaxChars();
                    // Worked example: limit 5, text "abcd", "xyz" pasted at offset 4 gives
                    // "abcdxyz" of length 7. Two characters are removed from offset 5, leaving
                    // "abcdx", and the caret moves to min(4+3, 5) = 5. With auto-truncate off, the
                    // text may exceed the limit.
                    if (maxSize != DEFAULT_SIZE) {
                        int fieldLen = getLength();
                        if ((fieldLen > maxSize) && MyTextField.this.isAutoTruncate()) {
                            Toolkit.getDefaultToolkit().beep();
                            // Calls super.remove so the truncation bypasses the pattern test in
                            // this document's remove override.
                            super.remove(maxSize, fieldLen - maxSize);

                            //Correct the cursor position:
                            int cursorOffs = insertOffset + insertLen;
                            if (cursorOffs < maxSize) {
                                MyTextField.this.setCaretPosition(cursorOffs);
                            } else {
                                MyTextField.this.setCaretPosition(maxSize);
                            }
                        }
                    }
                }
            }

            /**
             * Deletions are also tested against the pattern, so a removal that would leave
             * non-matching text is refused with a beep.
             */
            public void remove(int offs, int len) throws BadLocationException {
                //Test against matching pattern before allowing the Remove
                if (pattern != null) {
                    String orig = super.getText(0, super.getLength());
                    String value = orig.substring(0, offs) + orig.substring(offs + len);
                    if (!pattern.matcher(value).matches()) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }

                //Remove:
                super.remove(offs, len);
            }
        }

        /**
         * Takes the foreground from the current theme when one exists, otherwise black for
         * editable and gray for read-only.
         */
        public void setEditable(boolean flag) {
            super.setEditable(flag);

            //Update foreground from theme colors:
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null) {
                if (flag) {
                    this.setForeground(theme.getTextFgColor());
                } else {
                    this.setForeground(theme.getDisabledTextFgColor());
                }
            } else {
                if (flag) {
                    this.setForeground(Color.BLACK);
                } else {
                    this.setForeground(Color.GRAY);
                }
            }
        }

        /**
         * Moves the caret to the start so the beginning of long text is visible after a
         * programmatic set.
         */
        public void setText(final String t) {
            super.setText(t);
            super.setCaretPosition(0);
        }

        public String getTextTrim() {
            String str = getText();
            if (str != null) {
                str = str.trim();
            }
            return str;
        }

        /**
         * Selecting all on focus lets typing replace the whole current value.
         */
        public void focusGained(FocusEvent e) {
            selectAll();
        }

        public void focusLost(FocusEvent e) {
        }
    }

    //********************************************************
    // AG Methods
    //********************************************************
    @Override
    public AGInputParameter.DataType getAGInputParameterDataType() {
        // Percentages report DOUBLE like decimals because the stored value is a fraction. The
        // string field and the template price editor, which set none of the typed fields, both
        // report TEXT.
        if (integerField != null) {
            return AGInputParameter.DataType.INTEGER;
        } else if (decimalField != null) {
            return AGInputParameter.DataType.DOUBLE;
        } else if (percentField != null) {
            return AGInputParameter.DataType.DOUBLE;
        } else {
            return AGInputParameter.DataType.TEXT;
        }
    }
}
