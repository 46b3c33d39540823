/*
 * Draws a localized restriction message in place of the raw cell code, picking the bundle key from
 * the first character of the cell value.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Graphics;

/**
 * Simple custom renderer. Displays the restriction text for the codes "0", "1" or "2".
 */
public class SSXRestrictionCellRenderer extends StringOETableCellRenderer {

    protected final static ResourceHandler theStringBundle =
      ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public void drawString(Graphics g) {
        String cellString = getCellText();
        drawString(g, cellString);
    }

    String getCellText() {
        String cellText = "";
        // theCellObject must be non-null here, because its string form is read directly.
        String code = theCellObject.toString();

        if (code.length() > 0) {
            // Only the first character counts, so "10" shows the code 1 text. An empty value, or
            // any first character other than 0, 1 or 2, draws an empty string.
            switch (code.charAt(0)) {
                case '0':
                    cellText = theStringBundle.getResourceString("FB_SSX_Restriction_Code_0");
                    break;
                case '1':
                    cellText = theStringBundle.getResourceString("FB_SSX_Restriction_Code_1");
                    break;
                case '2':
                    cellText = theStringBundle.getResourceString("FB_SSX_Restriction_Code_2");
                    break;
            }
        }
        return cellText;
    }
}
