package com.rentazo.fa.view.oe.renderers;

import com.rentazo.util.StringOut;

import java.awt.Graphics;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Renders a settlement date message value (yyyyMMdd) as a short locale date.
 */
public class SettlementDateOETableCellRenderer extends StringOETableCellRenderer {

    public static final SimpleDateFormat msgFormat = new SimpleDateFormat("yyyyMMdd");
    public static final DateFormat displayFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * Draws the cell value as a display date.
     *
     * @param g
     */
    public void drawString(Graphics g) {
        // A null result from getDisplayString is passed on to drawString.
        String cellString = theCellObject.toString();
        if (cellString != null) {
            cellString = getDisplayString(cellString);
        }
        drawString(g, cellString);
    }

    /**
     * @param messageValue the settlement date as a msg value (not a display string)
     * @return the date in the short display format, or null if it can't be formatted
     */
    public static String getDisplayString(String messageValue) {
        String returnValue = null;
        try {
            Date d = msgFormat.parse(messageValue, new ParsePosition(0));
            returnValue = displayFormat.format(d);
        }
        catch (Exception e) {
            StringOut.print("Unable to format settlement date: " + messageValue);
        }
        return returnValue;
    }
}
