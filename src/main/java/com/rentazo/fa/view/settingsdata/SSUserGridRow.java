/*
 * One row of three labels in an even 1×3 grid with a 5-pixel margin, optionally bold.
 * setGridValues fills it from an array of exactly three strings, or blanks every cell for any
 * other input.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SSUserGridRow extends JPanel
{
    private final NLabel col0 = new NLabel();
    private final NLabel col1 = new NLabel();
    private final NLabel col2 = new NLabel();

    public SSUserGridRow(boolean setBold) {
        super(new GridLayout(1, 3));
        setBorder(new EmptyBorder(5, 5, 5, 5));
        if (setBold) {
            col0.setFontBold();
            col1.setFontBold();
            col2.setFontBold();
        }
        add(col0);
        add(col1);
        add(col2);
    }

    public void setGridValues(String[] textA) {
        // Logs only the first element, or "NIL" for a null or empty array.
        String msg = (textA == null) || (textA.length == 0) ? "hdrNameA=NIL" : "hdrNameA=" + textA[0];
        LogFile2.println(msg);
        // Cells are set only for an array of exactly three strings; anything else sets each cell
        // to a single space.
        if ((textA != null) && (textA.length == 3)) {
            col0.setText(textA[0]);
            col1.setText(textA[1]);
            col2.setText(textA[2]);
        } else {
            col0.setText(" ");
            col1.setText(" ");
            col2.setText(" ");
        }
    }

    /**
     * Passes the font to the three labels only and does not call super, so the panel's own font is
     * left unchanged.
     */
    @Override
    public void setFont(Font font) {
        // called by the JPanel constructor before the labels exist
        if (col0 != null) {
            col0.setFont(font);
            col1.setFont(font);
            col2.setFont(font);
        }
    }

}
