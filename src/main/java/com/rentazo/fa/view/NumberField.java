/*
 * A formatted text field for numbers, backed by a DecimalFormat. Its typed getters commit the
 * current text, read the parsed Number and return 0 when parsing fails, and string forms of these
 * values are offered for saving. Every setText call notifies a list of value-changed listeners
 * that is created on first use.
 */
package com.rentazo.fa.view;

import com.rentazo.util.StringOut;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;

public class NumberField
extends JFormattedTextField
{
    /**
     * Stays null until the first listener is added; remove and notify both allow for null.
     */
    private List<NFValueChangedListener> listeners;


    public NumberField(DecimalFormat decimalFormat)
    {
        super(decimalFormat);
    }


    public NumberField(String inValue)
    {
        super(new DecimalFormat());
        setText(inValue);
    }


    public NumberField(int columns)
    {
        super(new DecimalFormat());
        setColumns(columns);
    }


    public NumberField()
    {
        super(new DecimalFormat());
    }


    /**
     * Listeners are notified on every setText, including the call from the String constructor.
     */
    public void setText(String s)
    {
        super.setText(s);
        notifyChangedListeners();
    }


    public String getPersistantIntString()
    {
        int currentInt = getInt();
        return (Integer.toString(currentInt));
    }


    /**
     * commitEdit parses the text into the value; on a ParseException the raw value is logged and 0
     * is returned, and intValue truncates, so 3.7 gives 3.
     */
    public int getInt()
    {
        int returnInt = 0;
        try
        {
            commitEdit();
            Object value = getValue();
            returnInt = ((Number)value).intValue();
        }
        catch(ParseException e)
        {
            StringOut.println("NumberField - Error parsing: ]" + getValue() + "[");
        }

        return (returnInt);
    }


    public String getPersistantLongString()
    {
        long currentValue = getLong();
        return (Long.toString(currentValue));
    }


    /**
     * Works like getInt, but longValue keeps values beyond the int range.
     */
    public long getLong()
    {
        long returnValue = 0;
        try
        {
            commitEdit();
            Object value = getValue();
            returnValue = ((Number)value).longValue();
        }
        catch(ParseException e)
        {
            StringOut.println("NumberField - Error parsing: ]" + getValue() + "[");
        }

        return (returnValue);
    }


    public String getPersistantDoubleString()
    {
        double currentDouble = getDouble();
        return (Double.toString(currentDouble));
    }


    public double getDouble()
    {
        double returnDouble = 0;

        try
        {
            String str = getText();

            // Only a lone "." is cut short here, giving 0.0 without a commit; an empty string
            // still goes on to commitEdit.
            if(str.length() <= 1)
            {
                // a lone decimal point is not a valid value, so return zero
                // without trying to commit it.
                if(str.equals("."))
                {
                    return returnDouble;
                }
            }

            commitEdit();
            Object value = getValue();
            returnDouble = ((Number)value).doubleValue();
        }
        catch(ParseException e)
        {
            // unparsable text yields zero
        }

        return (returnDouble);
    }


    /**
     * The override does nothing, so JFormattedTextField's default error feedback for an invalid
     * edit is not given.
     */
    protected void invalidEdit()
    {
        // no notification required.
    }


    public void addChangedListener(NFValueChangedListener listener)
    {
        if(listeners == null)
        {
            listeners = new ArrayList<NFValueChangedListener>();
        }

        listeners.add(listener);
    }


    public void removeChangedListener(NFValueChangedListener listener)
    {
        if(listeners != null)
        {
            listeners.remove(listener);
        }
    }


    protected void notifyChangedListeners()
    {
        if(listeners != null)
        {
            // Listeners are called in the order they were added; one that was added twice is
            // called twice.
            for(int i = 0; i < listeners.size(); i++)
            {
                NFValueChangedListener listener = listeners.get(i);

                listener.valueChanged();
            }
        }
    }
}
