package com.rentazo.fa.view.news;

import com.rentazo.fa.view.ColorScheme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell of the headline list: the news view's colour scheme ("FG" and "BG", "HILITE" behind the
 * selected row), with the cell's whole text as its tooltip, since headlines are often cut short.
 */
public class NewsCellRenderer extends DefaultTableCellRenderer {

    private ColorScheme colorScheme;

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (colorScheme != null) {
            Color fg = colorScheme.getColor("FG");
            Color bg = isSelected ? colorScheme.getColor("HILITE") : colorScheme.getColor("BG");
            if (fg != null) {
                c.setForeground(fg);
            }
            if (bg != null) {
                c.setBackground(bg);
            }
        }
        setToolTipText(value == null ? null : value.toString());
        return c;
    }
}
