/*
 * Renders table cells that hold country codes as flag icons. For each cell it asks the TMRenderer
 * base for its usual component and copies that component's font, alignment, colours and border
 * onto a new JLabel. It then fills the label from the cell's ColumnValue: the MULTIPLE marker is
 * shown as text, and any other string code is looked up in FlagImageCache and shown as an icon
 * when an image exists. A static factory exposes the constructor as a Function of the table.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * render country codes by their corresponding flags
 */
public class CountryFlagTMRenderer extends TMRenderer {

    public CountryFlagTMRenderer(TMTable tmTable) {
        super(tmTable);
    }
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A fresh label is built on every call, so no text or icon from a previous cell carries
        // over; the base component serves only as a style source.
        final JLabel label = new JLabel();
        final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (comp instanceof JLabel) {
            label.setFont(comp.getFont());
            label.setHorizontalAlignment(((JLabel)comp).getHorizontalAlignment());
            label.setBackground(comp.getBackground());
            label.setForeground(comp.getForeground());
            // A JLabel paints no background unless it is opaque, so without this the copied
            // selection background would not show.
            label.setOpaque(true);
        }
        if (value instanceof ColumnValue) {
            final ColumnValue entryFormat = (ColumnValue) value;
            final CalculatorValue entryValue = entryFormat.getCalculatorValue();
            if (entryValue != null) {
                Object rawValue = entryValue.getRawValue();
                if (rawValue instanceof String) {
                    String countryCode = (String) rawValue;
                    // The match ignores case, but the label shows the constant's own spelling.
                    if (countryCode.equalsIgnoreCase(StringCalculatorValue.MULTIPLE)) {
                        label.setText(StringCalculatorValue.MULTIPLE);
                    } else {
                        BufferedImage flagImage = FlagImageCache.instance().getImage(countryCode);
                        // Codes with no cached image leave the cell blank rather than falling back
                        // to the code as text.
                        if (flagImage!=null) {
                            label.setIcon(new ImageIcon(flagImage));
                        }
                    }
                }
            }
        }
        if (comp instanceof JComponent) {
            label.setBorder(((JComponent)comp).getBorder());
        }
        return label;
    }

    public static Function<TMTable, CountryFlagTMRenderer> countryFlagRenderer = (displayProvider) -> new CountryFlagTMRenderer(displayProvider);
}
