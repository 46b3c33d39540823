package com.rentazo.fa.view.filter;

import com.rentazo.fa.view.ColorScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the reverse filter table: cells take the view's colour scheme (its "FG" and
 * "BG" colours, and "HILITE" behind selected rows) and the table font set on the renderer.
 */
public class ReverseFilterCellRenderer extends DefaultTableCellRenderer {

    private ColorScheme colorScheme;
    private Font cellFont;

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        cellFont = font;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (cellFont != null) {
            c.setFont(cellFont);
        }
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
        return c;
    }
}
