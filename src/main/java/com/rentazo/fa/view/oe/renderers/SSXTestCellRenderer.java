/*
 * Draws the SSX test label when the cell code starts with 1 or 2, and nothing otherwise.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.awt.Graphics;

public class SSXTestCellRenderer extends StringOETableCellRenderer {

    /**
     * Draws the test field text for the cell code.
     *
     * @param g
     */
    public void drawString(Graphics g) {
        String cellString = getCellText();
        drawString(g, cellString);
    }

    String getCellText() {
        String cellText = "";
        String code = theCellObject.toString();

        if (code.length() > 0) {
            char ch = code.charAt(0);

            // For example, "2" or "15" yields the label, while "0" or an empty code leaves the
            // text empty.
            if ((ch == '1') || (ch == '2')) {
                cellText = OrderEntryStrings.SSX_TEST_FIELD_STRING;
            }
        }
        return cellText;
    }
}
