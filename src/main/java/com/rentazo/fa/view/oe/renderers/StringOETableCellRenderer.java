/*
 * Draws a cell's text straight onto a Graphics, using the display string for OEField cell objects
 * and toString for anything else. The color switches to the background color when the cell has
 * focus and is editable. On tables that supply formatting hints, the x position follows the
 * column's alignment hint, falling back to the column default.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEField;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class StringOETableCellRenderer extends OETableCellRenderer
{
	private static final long serialVersionUID = 8062781464133644511L;

    public void drawString(Graphics g)
    {
        // theCellObject must be non-null here, since toString runs before the type check.
        String cellString = theCellObject.toString();

        //If the cell object is OEField then get cell string by calling the getDisplayString.
        //Some StringOETableCellRenderer classes override the drawString method but call super.drawString() where the
        //theCellObject can be an OEField.
        if(theCellObject instanceof OEField)
        {
            OEField field = (OEField)theCellObject;
            cellString = field.getDisplayString();
        }

        drawString(g, cellString);
    }

    public void drawString(Graphics g, String cellString)
    {
		// A null string draws nothing.
		if (cellString != null)
        {
			if (hasFocus && isEditable)
                g.setColor(colors.bgColor);
            else
                g.setColor(colors.fgColor);

            // A left inset of 2 is used when the table gives no formatting hints.
            int xPos = 2;
            int yPosition = getDrawStringYPos();
            if (theTable instanceof FormattingHintable)
            {
                AlignmentHint hint =
                    getDefaultAlignmentHint(column, (FormattingHintable) theTable);
                // Column formatting hints, when present, override the default alignment hint.
                if (getFormattingHints(column, (FormattingHintable) theTable) != null)
                {
                    if (getFormattingHints(column, (FormattingHintable) theTable) != null)
                    {
                        FieldFormattingHints hints =
                            getFormattingHints(column, (FormattingHintable) theTable);
                        hint = hints.getAligmentHint();
                    }
                }
                // The measured pixel width of the text feeds the alignment calculation, so the
                // offset matches the real width of the string.
                Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g);
                int cellWidth = (int) cellStringMessageBounds.getWidth();
                xPos = getAlignmentXPos(hint, (Graphics2D) g, fontMetrics, cellWidth, 0);
            }
            g.drawString(cellString, xPos, yPosition);
        }
    }
}
