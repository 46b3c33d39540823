package com.rentazo.fa.textField;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A text field for a number in a given format. The value is read from the text as it is typed,
 * so it can be taken before the edit is committed.
 */
public class NumericTextField extends JFormattedTextField
{
    private DecimalFormat format;

    /**
     * A field for whole numbers.
     */
    public NumericTextField()
    {
        this(0, new DecimalFormat("0"));
    }

    public NumericTextField(int columns, DecimalFormat format)
    {
        setColumns(columns);
        setFormat(format);
    }

    /**
     * Shows and reads the value in the format from now on.
     */
    public void setFormat(DecimalFormat format)
    {
        this.format = format;
        setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(format)));
    }

    /**
     * @throws ParseException when the text is empty or not a number in the format
     */
    public int getIntValue() throws ParseException
    {
        return parseText().intValue();
    }

    /**
     * @throws ParseException when the text is empty or not a number in the format
     */
    public double getDoubleValue() throws ParseException
    {
        return parseText().doubleValue();
    }

    /**
     * Empties the field.
     */
    public void clear()
    {
        setValue(null);
        setText("");
    }

    private Number parseText() throws ParseException
    {
        String text = getText().trim();
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text, position);
        if (number == null || position.getIndex() != text.length())
        {
            throw new ParseException("Not a number: " + text, position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
        }
        return number;
    }
}
