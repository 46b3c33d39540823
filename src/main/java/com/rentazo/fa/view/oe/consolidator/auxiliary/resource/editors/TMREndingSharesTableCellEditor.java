/*
 * Extends the size-increment spinner editor so the spinner's range depends on the row's side.
 * isShort treats a row whose integer attribute at a fixed key holds 2 or 3 as short.
 * getTableCellEditorComponent lets the parent build the spinner and looks up the row's node
 * through the table. It then clamps the cell's integer value and installs matching bounds before
 * setting the spinner value.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioInitialTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.util.Util;

import java.awt.Component;

import javax.swing.JTable;

public class TMREndingSharesTableCellEditor extends TMRSizeIncrementTableCellEditor {
    public TMREndingSharesTableCellEditor(final String fieldID) {
        super(fieldID);
    }

    @Override
    protected boolean isShort(final SingleOrderAction action) {
        // A null action, or a missing or non-integer attribute, counts as not short.
        boolean returnValue = false;
        if (action != null) {
            final PluginAttributes attributes = action.getAttributes();
            final Object obj = attributes.get(61738);
            if (obj instanceof IntegerAttribute) {
                int side = ((IntegerAttribute) obj).getInteger();
                returnValue = side == 3 || side == 2;
            }
        }
        return returnValue;
    }

    @Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

        final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        if (comp instanceof SizeIncrementEditor) {
            final SizeIncrementEditor spinner = (SizeIncrementEditor) comp;
            SingleOrderAction node = null;
            // Only these two table types supply a node; with any other table the node stays null
            // and the range stays unbounded.
            if (table instanceof RebalanceTable) {
                node = ((RebalanceTable) table).getRowData(row);
            } else if (table instanceof PortfolioInitialTable) {
                node = ((PortfolioInitialTable) table).getRowData(row);
            }

            int intValue = getIntValueFromObject(value);
            final boolean isShort = isShort(node);

            int min = Integer.MIN_VALUE;
            int max = Integer.MAX_VALUE;

            boolean inWizard = false;
            // Wizard tables skip the clamping entirely.
            inWizard = table instanceof RebalanceTable && ((RebalanceTable) table).isTmWizardTable();

            // Example: a short row holding 150 is clamped to 0, with a maximum of 0; a long row
            // holding -20 becomes 0, with a minimum of 0.
            if (node != null && !inWizard) {
                if (node != null && isShort) {
                    max = 0;
                    if (intValue > max) {
                        intValue = max;
                    }
                } else {
                    min = 0;
                    if (intValue < min) {
                        intValue = min;
                    }
                }
            }
            // Debug output limited to the first two rows in two fixed columns.
            if ((row == 0 || row == 1) && (column == 18 || column == 19)) {
                Util.debug("min=" + min + ", max=" + max + ", intVal=" + intValue + ", value=" + value);
            }

            // The clamped value already lies inside these bounds when it is set on the spinner.
            setMinimum(min);
            setMaximum(max);
            spinner.setValue(Integer.valueOf(intValue));

        } else {
            System.out.println("\n  TMREndingSharesTableCellEditor.getTableCellEditorComponent: Is this ever the case?");
        }
        return comp;
    }
}
