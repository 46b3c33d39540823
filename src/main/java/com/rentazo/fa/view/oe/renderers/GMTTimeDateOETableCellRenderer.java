/*
 * Draws date-time fields in their GMT display form and any other cell object as its plain toString
 * text.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldDateTime;

import java.awt.Graphics;

public class GMTTimeDateOETableCellRenderer extends StringOETableCellRenderer {
    @Override
    public void drawString(final Graphics g) {
        String cellString = theCellObject.toString();

        if (theCellObject instanceof OEFieldDateTime) {
            cellString = ((OEFieldDateTime) theCellObject).getGMTTimeDateDisplayString();
        }

        drawString(g, cellString);
    }
}
