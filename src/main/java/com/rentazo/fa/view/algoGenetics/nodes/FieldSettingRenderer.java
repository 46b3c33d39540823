/*
 * Renders the settings table of a DestNode by cutting each string value down to the part after its
 * first colon. In that remainder the fixed-value marker is removed, colons become ", " and
 * semicolons become spaces. For example "k:a:b;c" is shown as "a, b c", while a value with no
 * colon, or one whose first colon is at index 0, is shown unchanged. Rows 5 and 6 are greyed out,
 * with "0.00" in column 1, whenever the node's matching allow flag is false.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.DestNodeData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class FieldSettingRenderer extends DefaultTableCellRenderer {
    /**
     * The node whose allowDisplayPriceEdit and allowStopPriceEdit flags decide how rows 5 and 6
     * are drawn.
     */
    private final DestNode node;

    FieldSettingRenderer(DestNode node) {
        this.node = node;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // DefaultTableCellRenderer hands back the same component for every cell, so any colour set
        // here stays on it until it is set again.
        final Component c = super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        // Format display of order settings
        if ((c instanceof JLabel) && (value instanceof String)) {
            String dispSetting = (String)value;
            final int idx = dispSetting.indexOf(":");
            if (idx > 0) {
                dispSetting = dispSetting.substring(idx + 1);
                dispSetting = dispSetting.replaceAll(DestNodeData.SETTING_FIXED_VALUE + ":", "");
                dispSetting = dispSetting.replaceAll(":", ", ");
                dispSetting = dispSetting.replaceAll(";", " ");
            }
            ((JLabel)c).setText(dispSetting);
        }
        if (row == 5) { // display price row
            if (!node.allowDisplayPriceEdit) {
                c.setBackground(Color.LIGHT_GRAY);
                if (column == 1) { // also reset setting column to 0.00
                    ((JLabel)c).setText("0.00");
                }
            } else {
                c.setBackground(Color.WHITE);
                c.setForeground(Color.BLACK);
            }
        } else if (row == 6) { // stop price row
            if (!node.allowStopPriceEdit) {
                setBackground(Color.LIGHT_GRAY);
                if (column == 1) { // also reset setting column to 0.00
                    ((JLabel)c).setText("0.00");
                }
            } else {
                c.setBackground(Color.WHITE);
                c.setForeground(Color.BLACK);
            }
        } else {
            // Colours are restored on every other row because the shared component would otherwise
            // keep the grey from an earlier price row.
            c.setBackground(Color.WHITE);
            c.setForeground(Color.BLACK);
        }
        return c;
    }
}
