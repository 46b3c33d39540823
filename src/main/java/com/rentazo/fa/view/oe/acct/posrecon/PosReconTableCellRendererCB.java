/*
 * Renders the use columns 5 and 9: String values go through the base renderer as text, other
 * values are shown with a single centred checkbox, and both then get the base stripe or reconcile
 * colours.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class PosReconTableCellRendererCB extends PosReconTableCellRendererBase
{
    /**
     * One checkbox instance is reused for every non-String cell.
     */
    private final JCheckBox checkBox = new JCheckBox();

    public PosReconTableCellRendererCB()
    {
        // Opaque, so the background set by fixColorsOfComponent actually shows.
        checkBox.setOpaque(true);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                    final int row, final int column)
    {
        // Any value that is not a String, null included, is drawn with the checkbox.
        final Component comp = value instanceof String ? super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
                        : checkBox;
        if (value instanceof Boolean)
        {
            checkBox.setSelected(((Boolean) value).booleanValue());
        }

        final PosReconTableModel model = (PosReconTableModel) table.getModel();

        PosReconTableCellRendererBase.fixColorsOfComponent(comp, model, row, column);

        return comp;
    }
}
