/*
 * Spinner whose preferred height is never less than that of a text field showing "mmmmm" in the
 * spinner's font, and whose minimum size equals its preferred size.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;
import javax.swing.JTextField;

public class NJSpinner extends JSpinner {

    private JTextField tmpField;
    
    /**
     * Keeps a "mmmmm" text field in the same font; its height is the spinner's minimum preferred height.
     */
    @Override
    public void setFont(Font font) {
        // The field is only created on the first setFont call, so getPreferredSize must handle it
        // still being null.
        if (tmpField == null) {
            tmpField = new JTextField("mmmmm");
        }
        tmpField.setFont(font);
        super.setFont(font);
    }
    
    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so layouts cannot shrink the spinner below that height.
        return getPreferredSize();
    }
    
    @Override
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        if (tmpField != null) {
            Dimension pref2 = tmpField.getPreferredSize();
            // Only raises the height; the width stays the spinner's own.
            if (pref.height < pref2.height) {
                pref.height = pref2.height;
            }
        }
        return pref;
    }
}
