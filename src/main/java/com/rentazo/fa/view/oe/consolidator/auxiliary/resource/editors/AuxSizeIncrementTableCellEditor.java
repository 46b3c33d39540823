/*
 * Size-increment cell editor that starts editing on a single click. For cells whose model value is
 * a SingleOrderActionValue, it sets the minimum to 0 before the base class builds the editor
 * component, and it gives that component the table's font. Any other cell gets the base editor
 * unchanged.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.view.SizeIncrementTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class AuxSizeIncrementTableCellEditor extends SizeIncrementTableCellEditor {

    public AuxSizeIncrementTableCellEditor(){
        super();
        setClickCountToStart(1);
    }

    @Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {

        TableModel model = table.getModel();

        // The type test uses the model's stored cell rather than the value argument.
        Object cell = model.getValueAt(row, column);
        // only order action cells get a zero minimum and the table font
        if (!(cell instanceof SingleOrderActionValue))
        {

            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        } else
        {

            // Set before the super call so the component it returns already uses the zero minimum.
            // Nothing resets it, so later edits with this editor keep the minimum at 0.
            setMinimum(0);
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if (comp != null)
            {
                // Gives the editor the same font as the table text.
                comp.setFont(table.getFont());

            }

            return comp;
        }
    }

}
