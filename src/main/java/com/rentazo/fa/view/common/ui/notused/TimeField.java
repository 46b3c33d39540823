/*
 * Wraps a JFormattedTextField masked as hh:mm:ss in a panel and converts between that text and the
 * time-of-day fields of a GregorianCalendar; setDate writes two-digit hours, minutes and seconds,
 * and getDate reads them back at fixed character positions. Gaining focus selects the whole text.
 * The main method shows the field in a frame above a second field masked as hh:mm.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.MaskFormatter;

public class TimeField extends JPanel implements FocusListener
{
    protected static final String COLON_STRING = ":";
    /**
     * Shared static formatter pinned to exactly two integer digits, so 7 formats as "07".
     */
    protected static NumberFormat numberFormat = new DecimalFormat();

    static
    {
        numberFormat.setMaximumIntegerDigits(2);
        numberFormat.setMinimumIntegerDigits(2);
    }

    protected MaskFormatter maskFormatter;
    protected JFormattedTextField formattedText;

    public TimeField()
    {
        try
        {
            // The mask needs six digits with colons fixed at positions 2 and 5; '_' marks digits
            // not yet typed.
            MaskFormatter maskFormatter = new MaskFormatter("##:##:##");
            maskFormatter.setPlaceholderCharacter('_');
            formattedText = new JFormattedTextField(maskFormatter);
            formattedText.addFocusListener(this);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }

        add(formattedText);
    }


    public void setDate(GregorianCalendar date)
    {
        // HOUR_OF_DAY gives 0 to 23, so 2:05:09 pm is written as "14:05:09".
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int min = date.get(Calendar.MINUTE);
        int sec = date.get(Calendar.SECOND);
        String hourString = numberFormat.format(hour);
        String minString = numberFormat.format(min);
        String secString = numberFormat.format(sec);

        String value = hourString + ":" + minString + ":" + secString;
        formattedText.setValue(value);
    }

    public GregorianCalendar getDate()
    {
        GregorianCalendar returnDate = new GregorianCalendar();

        try
        {
            // Reads hh at 0-1, mm at 3-4 and ss at 6-7; on any exception, such as a null value
            // before one is committed, the trace is printed and the calendar is returned as far as
            // it was set, with the current date and any fields not yet set taken from now.
            String value = (String) formattedText.getValue();
            String hourString = value.substring(0, 2);
            String minString = value.substring(3, 5);
            String secString = value.substring(6, 8);

            int hour = Util.parseInt(hourString);
            int min = Util.parseInt(minString);
            int sec = Util.parseInt(secString);

            returnDate.set(Calendar.HOUR_OF_DAY, hour);
            returnDate.set(Calendar.MINUTE, min);
            returnDate.set(Calendar.SECOND, sec);
            // Clears the milliseconds left over from the current time so the result holds exactly
            // the entered seconds.
            returnDate.set(Calendar.MILLISECOND, 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return returnDate;
    }

    public void focusGained(FocusEvent e)
    {
        formattedText.selectAll();
    }

    public void focusLost(FocusEvent e){}

    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch(Exception e)
        {
        }


        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        TimeField timeField = new TimeField();
        timeField.setDate(new GregorianCalendar());
        frame.getContentPane().add(timeField, BorderLayout.NORTH);
        frame.setVisible(true);

        try
        {
            MaskFormatter mf1 = new MaskFormatter("##:##");
            mf1.setPlaceholderCharacter('_');
            JFormattedTextField ftf2 = new JFormattedTextField(mf1);
            frame.getContentPane().add(ftf2, BorderLayout.SOUTH);
        }
        catch(Exception e)
        {
        }
    }
}
