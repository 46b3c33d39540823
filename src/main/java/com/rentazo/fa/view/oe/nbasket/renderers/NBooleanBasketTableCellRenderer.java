/*
 * Draws basket table cells holding boolean attributes as a centered checkbox whose colors come
 * from the row's selection state or from a color key supplied by the basket table model. Each call
 * stores its arguments in fields and lets the superclass configure itself as a label. It then
 * recolors and ticks the one shared checkbox, which is returned in place of the label.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.basket.BooleanOEBAD;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class NBooleanBasketTableCellRenderer
        extends DefaultTableCellRenderer
{
    private JTable theTable;
    private boolean isSelected;
    private boolean isEditable;
    private boolean hasFocus;
    private int row;
    private int column;
    private Object value;
    private Font tableFont;
    private FontMetrics fontMetrics;
    private int fontHeight;

    private JCheckBox checkBox = new JCheckBox();

    public NBooleanBasketTableCellRenderer()
    {
        super();

        setBorder(new EmptyBorder(0, 0, 0, 0));
        checkBox.setBackground(Color.white);
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);
        checkBox.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus,
                                                   int inRow, int inColumn)
    {
        theTable = inTable;
        isSelected = inIsSelected;
        hasFocus = inHasFocus;
        row = inRow;
        column = inColumn;
        value = inValue;

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // The cast assumes the table's model is an NBasketTableModel; any other model throws
        // ClassCastException.
        NBasketTableModel model = (NBasketTableModel) theTable.getModel();
        Color bgColor = null;
        Color fgColor = null;
        // Selection colors apply only when the cell is selected but not focused; a focused
        // selected cell falls through to the color-key lookup.
        if (isSelected && !hasFocus)
        {
            bgColor = LAFSettings.getSelectedTextBgColor();
            fgColor = LAFSettings.getSelectedTextFgColor();
        }
        else
        {
            String key = model.getColorKeyStringAt(row, column);
            if (key != null && key.length() > 0)
            {
                bgColor = OEColorDefaults.getColor(key);
                // The foreground is read from the same key with ".foreground" appended, so a key k
                // reads k + ".foreground".
                fgColor = OEColorDefaults.getColor(key + "." + "foreground");
            }
        }

        // Only a missing background triggers the white-on-black-text fallback; if a background was
        // found but its foreground lookup returned null, the foreground stays null.
        if (bgColor == null)
        {
            bgColor = Color.white;
            fgColor = Color.black;
        }

        checkBox.setBackground(bgColor);
        checkBox.setForeground(fgColor);

        // Any value that is not a BooleanOEBAD, including null, renders unticked.
        boolean booleanValue = false;
        if (value instanceof BooleanOEBAD)
        {
            booleanValue = ((BooleanOEBAD)value).getBooleanValue();
        }

        checkBox.setSelected(booleanValue);

        return checkBox;
    }
}
