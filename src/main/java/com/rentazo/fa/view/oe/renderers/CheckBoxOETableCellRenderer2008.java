package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.AccountPlusViewType;
import com.rentazo.fa.view.oe.SideColors;
import com.rentazo.fa.view.oe.TableAccessor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the simple select column (61728) as a check box showing the cell's own boolean, in the
 * side colour of the row's order. The check box is built once per renderer from the account view
 * type of the first table it renders.
 */
public class CheckBoxOETableCellRenderer2008 extends DefaultTableCellRenderer {

    private OETableCheckBox checkBox;

    public Component getTableCellRendererComponent(JTable table, Object inValue, boolean isSelected, boolean hasFocus, int inRow, int inColumn) {
        if (checkBox == null) {
            checkBox = new OETableCheckBox(new SideColors(AccountPlusViewType.findAccountPlusViewType(table)));
        }
        checkBox.setIsRowSelected(isSelected);
        // A missing field is an unchecked box.
        checkBox.setSelected(inValue instanceof OEFieldBoolean && ((OEFieldBoolean) inValue).getBoolean());

        if (table.getModel() instanceof TableAccessor) {
            Object message = ((TableAccessor) table.getModel()).getRowMessage(inRow);
            if (message instanceof OEMessage) {
                checkBox.updateCellColor((OEMessage) message);
            }
        }
        return checkBox;
    }
}
