/*
 * Draws the non-empty values of six string fields of the row's message, IDs 596 to 601, joined by
 * a comma and a space. drawString reads them from the table model's row message and builds the
 * text with getInstructionString. The text is drawn black when the cell has focus and is editable,
 * otherwise in the foreground color. It is placed either right-aligned with a 2-pixel margin or at
 * x = 2.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Color;
import java.awt.Graphics;

public class OATSInstructionsOETableCellRenderer extends OETableCellRenderer {
    
    //
    // Draws a string of all instruction
    //
    
    @Override
    public void drawString (final Graphics g) {
        String cellString = "";
        final Object obj = tableModel.getRowMessage(row);

        // Rows without an OEMessage keep the empty string, so nothing visible is drawn.
        if (obj != null && obj instanceof OEMessage) {
            final String instField1 = ((OEMessage) obj).getString(596);
            final String instField2 = ((OEMessage) obj).getString(597);
            final String instField3 = ((OEMessage) obj).getString(598);
            final String instField4 = ((OEMessage) obj).getString(599);
            final String instField5 = ((OEMessage) obj).getString(600);
            final String instField6 = ((OEMessage) obj).getString(601);

            cellString = getInstructionString(instField1, instField2, instField3, instField4, instField5, instField6);
        }

        if (cellString != null) {
            final int yPosition = getDrawStringYPos();

            if (hasFocus && isEditable) {
                g.setColor (Color.black);
            } else {
                g.setColor (colors.fgColor);
            }

            // Right alignment example: a cell 100 wide and text 60 wide place the text at x = 38.
            if (isRightJustify()) {
                final int cellRectWidth = getWidth();
                final int stringWidth = fontMetrics.stringWidth (cellString);
                g.drawString (cellString, (cellRectWidth - stringWidth - 2), yPosition);
            } else {
                g.drawString (cellString, 2, yPosition);
            }
        }
    }

    //
    // Return a string of instruction separated by commas and a space
    //

    public String getInstructionString(final String inst1,
                                       final String inst2,
                                       final String inst3,
                                       final String inst4,
                                       final String inst5,
                                       final String inst6) {
        // Null and empty values are skipped, and the separator goes only between values that are
        // kept; for example ("A", null, "", "B", null, "C") gives "A, B, C", and all empty gives
        // "".
        final StringBuilder instructionStringBuilder = new StringBuilder();

        if (inst1 != null && inst1.length() > 0) {
            instructionStringBuilder.append(inst1);
        }
        
        if (inst2 != null && inst2.length() > 0) {
            // The separator is added only once something is already in the builder, so the result
            // never starts with a comma.
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(inst2);
        }
        
        if (inst3 != null && inst3.length() > 0) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(inst3);
        }
        
        if (inst4 != null && inst4.length() > 0) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(inst4);
        }
        
        if (inst5 != null && inst5.length() > 0) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(inst5);
        }

        if (inst6 != null && inst6.length() > 0) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(inst6);
        }

        return instructionStringBuilder.toString();
    }
}
