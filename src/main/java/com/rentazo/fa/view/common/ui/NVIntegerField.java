/*
 * A Swing text field that holds a whole number within an inclusive range, or one of a set of word
 * constants matched without regard to case. Every insertion passes through IntegerFieldDocument.
 * It rejects characters that cannot form a number or the start of a constant, and it cuts input
 * longer than the printed bounds. On focus gain the text is saved in origText. On focus loss or
 * Enter, commitEdit checks the text and either clamps an out-of-range number to a bound that was
 * set or restores the saved text. Action listeners are notified only when the committed text
 * differs from the saved one.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.util.Util;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>
 * The NVIntegerField is a User Interface component that can be used for
 * integer values.
 * </p>
 * <p>
 * Example 1: create an integer with range -1 to 1,234,567.<br>
 * <code>
 * NVIntegerField quantity = new NVIntegerField();<br>
 * quantity.setRange(-1, 1234567);
 * </code>
 * </p>
 * <p>
 * Example 2: create an integer with special constants<br>
 * <code>
 * NVIntegerField quantity = new NVIntegerField();<br>
 * quantity.setMinValue(0);<br>
 * quantity.addStringConstant("ALL");
 * </code>
 * </p>
 * 
 */

public class NVIntegerField extends JTextField
{

    /**
     * Inclusive bounds, together with minValue below. A bound still at its Integer extreme counts
     * as unset, both in validation and in the tooltip.
     */
    private int       maxValue        = Integer.MAX_VALUE;
    private int       minValue        = Integer.MIN_VALUE;
    private List<String> stringConstants = new ArrayList<>();

    /**
     * Text restored when a commit fails. It is set on focus gain and after each successful commit.
     * validateValue overwrites it with the violated bound, so a failed commit shows the clamped
     * value instead.
     */
    private String      origText = null;

    public NVIntegerField()
    {
        super();

        // The document filters every insertion, including text set through setText, so it must be
        // installed before any text is set.
        try {
            setDocument(new NVIntegerField.IntegerFieldDocument());
        }
        catch (Exception e) {
            // null op
        }

        this.setColumns(6);
        // Focus drives the commit cycle: gaining focus records origText, and losing it commits.
        this.addFocusListener(new FieldFocusListener());
    }

    public NVIntegerField( int value )
    {
        this();
        setText(Integer.toString(value));
    }

    public NVIntegerField( int min, int max )
    {
        // Bounds are set after this(), so the document's sign and width checks use them for later
        // typing. No tooltip is built here, unlike in setRange.
        this();
        setMaxValue(max);
        setMinValue(min);
    }

    public NVIntegerField( int value, int min, int max )
    {
        this();
        setMaxValue(max);
        setMinValue(min);
        // The initial text is filtered with the bounds just set. For example, -5 is rejected and
        // leaves the field empty when min is 0 or more.
        setText(Integer.toString(value));
    }

    public void addStringConstant( String str )
    {
        // Constants are stored in upper case, and every lookup uppercases the text, so matching
        // ignores case. A null argument throws here.
        this.stringConstants.add(str.toUpperCase());
        initToolTip();
    }

    public void clearStringConstants()
    {
        this.stringConstants.clear();
        initToolTip();
    }

    public void setRange( int min, int max )
    {
        setMaxValue(max);
        setMinValue(min);
        initToolTip();
    }

    /**
     * Builds a comma-separated hint. It shows the range as "min - max" when either bound is set,
     * then each distinct constant. For example, range -1 to 1234567 plus "ALL" gives "-1 -
     * 1234567,  ALL". With no bounds and no constants the text is empty.
     */
    public void initToolTip()
    {
        ArrayList<String> examples = new ArrayList<String>();

        if (maxValue != Integer.MAX_VALUE || minValue != Integer.MIN_VALUE) {
            examples.add("" + this.minValue + " - " + this.maxValue);
        }

        for (String str : stringConstants) {
            if (!examples.contains(str)) {
                examples.add(str);
            }
        }

        StringBuffer tooltip = new StringBuffer();

        for (String example : examples) {
            if (tooltip.length() > 0) {
                tooltip.append(",  ");
            }

            tooltip.append(example);
        }

        this.setToolTipText((tooltip.toString()));
    }

    /**
     * Setting a bound alone leaves the tooltip as it was; setRange or initToolTip refreshes it.
     */
    public void setMaxValue( int max )
    {
        maxValue = max;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setMinValue( int min )
    {
        minValue = min;
    }

    public int getMinValue()
    {
        return minValue;
    }

    /**
     * Returns true for empty text, a constant, or a number within the bounds. Parsing as long lets
     * a value past int range compare as too large instead of failing to parse. Example with range
     * 0 to 100: "150" is above the max, so origText becomes "100" and false is returned. With the
     * default max, origText is left alone and the commit restores the previous text. Non-numeric
     * text returns false without touching origText.
     */
    private boolean validateValue()
    {
        String value = getText();

        if (value == null || value.length() == 0) {
            return true;
        }
        String upperString = value.toUpperCase();
        if (stringConstants.contains(upperString)) {
            return true; // ignore range
        }

        try {
            long lvalue = Long.parseLong(value);

            if (lvalue < this.getMinValue()) {
                if (getMinValue() != Integer.MIN_VALUE) {
                    origText = Integer.toString(getMinValue());
                }
                return false;
            }
            else if (lvalue <= this.getMaxValue()) {
                return true;
            }
            else {
                if (getMaxValue() != Integer.MAX_VALUE) {
                    origText = Integer.toString(getMaxValue());
                }
                return false;
            }
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Puts a constant in upper case. If the check fails, it writes origText back (the previous
     * text or the clamped bound), beeps, and returns before origText is updated. On success
     * origText takes the committed text, which fireActionPerformed compares against.
     */
    private void commitEdit()
    {
        String text = getText().toUpperCase();
        if (stringConstants.contains(text)) {
            setText(text);
        } else if (!validateValue()) {
            setText(origText);
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        origText = this.getText();
    }

    @Override
    protected void fireActionPerformed()
    {
        // Snapshot taken before commitEdit rewrites origText. Example: "50" was saved, "150" is
        // typed with max 100, and origText becomes "100", so the texts differ and listeners fire.
        // Enter followed by focus loss fires only once, because the second commit finds the texts
        // equal.
        String lastText = origText;
        this.commitEdit();
        if (!Util.equals(origText, lastText)) {
            
            super.fireActionPerformed();
        }
    }

    private class FieldFocusListener implements FocusListener
    {
        public void focusGained( FocusEvent e )
        {
            // The saved text gives commitEdit something to restore, and selecting all lets typing
            // replace the whole value.
            origText = NVIntegerField.this.getText();
            selectAll();
        }

        public void focusLost( FocusEvent e )
        {
            fireActionPerformed();
        }
    }

    
    @Override
    public void setEditable( boolean flag )
    {
        super.setEditable(flag);
    }

    /**
     * Commits first, so pending typing is validated; this can rewrite the shown text and beep.
     * Then it returns an Integer, the upper-case constant, or null for empty or unparseable text.
     */
    public Object getValue()
    {
        this.commitEdit(); // force to process any text in the field
        String string = getText();

        if (string == null || string.length() == 0) {
            return null;
        }

        try {
            Integer value = Integer.parseInt(string);
            return value;
        }
        catch (Exception e) {
            String upperString = string.toUpperCase();
            if (stringConstants.contains(upperString)) {
                return upperString;
            }
            return null;
        }
    }

    /**
     * Return the integer value, or defaultValue if null.
     * 
     * @param defaultValue
     * @return an integer
     */
    public int getInt( int defaultValue )
    {
        Object value = getValue();
        if (value instanceof Number) {
            // A constant such as "ALL" comes back as a String, so it also yields defaultValue.
            return ((Number) value).intValue();
        }
        return defaultValue;
    }

    /**
     * Constants are shown in upper case, and other strings are passed through Integer.parseInt.
     * Numbers go through intValue, so 3.9 shows as 3. Unparseable strings, other types and null
     * end as empty text. origText is left unchanged.
     */
    public void setValue( Object value )
    {
        String text = "";
        if (value != null)
            try {
                if (value instanceof String) {
                    String str = ((String) value).toUpperCase();

                    if (str.length() > 0) {

                        if (stringConstants.contains(str)) {
                            text = str;
                        }
                        else {
                            Integer num = Integer.parseInt(str);
                            text = num.toString();
                        }
                    }

                }
                else if (value instanceof Number) {
                    Number num = (Number) value;
                    int intValue = num.intValue();
                    text = Integer.toString(intValue);
                }
            }
            catch (NumberFormatException e) {
                // ignore invalid inputs
            }

        this.setText(text);
    }

    /**
     * True when the whole prospective text is the start of some constant, such as "AL" for "ALL".
     * This lets a constant be typed letter by letter. With no constants nothing matches.
     */
    private boolean isConstantPrefix( String text )
    {
        String upper = text.toUpperCase();
        for (String constant : stringConstants) {
            if (constant.startsWith(upper)) {
                return true;
            }
        }
        return false;
    }

    private class IntegerFieldDocument extends PlainDocument
    {
        private final static String positivePattern = "[\\p{javaDigit}]*";
        private final static String negativePattern = "-?[\\p{javaDigit}]*";

        @Override
        public void insertString( int offset, String str, AttributeSet as )
                throws BadLocationException
        {
            if (str == null || str.length() == 0)
                return;

            try {
                String orig = super.getText(0, super.getLength());
                String value = orig.substring(0, offset) + str
                        + orig.substring(offset);

                // A leading minus is allowed only when the minimum is negative. The check runs on
                // the whole prospective text, so a minus in the middle or a second minus is
                // rejected.
                String theMatch = (minValue >= 0) ? positivePattern
                        : negativePattern;
                if (!value.matches(theMatch)) {
                    // Non-numeric text is kept only while it could still become a constant, and it
                    // skips the width limit below.
                    if (isConstantPrefix(value)) {
                        super.insertString(offset, str, as);
                        return;
                    }
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                int origLen = str.length();
                super.insertString(offset, str, as);

                String text = super.getText(0, super.getLength());
                boolean currentIsNegative = false;
                if (text.length() > 0 && text.charAt(0) == '-') {
                    // NOTE: if minValue>=0, then negative sign never allowed
                    currentIsNegative = true;
                }

                String max = Integer.toString(getMaxValue());
                String min = Integer.toString(getMinValue());
                // The width limit in characters comes from the printed bounds. When the range
                // spans zero, the sign of the text picks the bound. For -1 to 1234567, positive
                // input may reach 7 characters ("1234567") but negative input only 2 ("-1").
                int maxFieldLen = Math.max(max.length(), min.length());
                if (minValue < 0 && maxValue >= 0) {
                    if (!currentIsNegative) {
                        maxFieldLen = max.length();
                    }
                    else {
                        maxFieldLen = min.length();
                    }
                }

                // shorten the value if longer than field width
                int currentLen = super.getLength();
                // Extra characters are cut from the end, wherever the insertion was made. The
                // caret then goes just after the inserted text, capped at the new end.
                if (currentLen > maxFieldLen) {
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(maxFieldLen, currentLen - maxFieldLen);
                    int cursorOffs = offset + origLen;
                    if (cursorOffs < maxFieldLen) {
                        setCaretPosition(cursorOffs);
                    }
                    else {
                        setCaretPosition(maxFieldLen);
                    }
                }

            }
            catch (Exception e) {
                // null op
            }
        }
    }

    /**
     * Trims, and turns null into empty text, before the document filter sees it. Then it moves the
     * caret to the end.
     */
    public void setText( String t )
    {
        if (t != null)
            t = t.trim();
        else
            t = "";

        super.setText(t);
        super.setCaretPosition(getDocument().getLength());
    }

    /**
     * Trimmed, so surrounding spaces never affect number or constant matching.
     */
    @Override
    public String getText()
    {
        String str = super.getText();
        if (str != null) {
            str = str.trim();
        }
        return str;
    }
}
