/*
 * Renders order-side integers in a list as buy or sell text, painting the text itself in the
 * look-and-feel text colour.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SideListCellRenderer extends JLabel implements ListCellRenderer {

    public SideListCellRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        // The value must be a non-null Integer; anything else fails this cast or unboxing.
        final int side = ((Integer) value).intValue();
        // 1 is buy, 2 is sell
        switch (side) {
            case 1:
                setText(OrderEntryStrings.BUY_STRING);
                break;
            case 2:
                setText(OrderEntryStrings.SELL_STRING);
                break;
            // Unknown sides show blank text.
            default:
                setText("");
        }
        // One label is reused for every cell, and the selection and focus flags are ignored.
        return this;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final FontMetrics metrics = g.getFontMetrics();
        g.setColor(LAFSettings.getTextFgColor());
        g.drawString(getText(), 1, metrics.getAscent());
    }
}
