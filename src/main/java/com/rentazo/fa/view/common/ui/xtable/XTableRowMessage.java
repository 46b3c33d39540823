/*
 * Presents an OEMessage as a read-only table row. Each column's value is looked up in the message
 * by the column's field id and shown as display text. A double field in a column that also names a
 * currency field is formatted as an amount in that row's currency. When the DebugOEMessages system
 * property is true, right-clicking offers a menu item that shows the whole message.
 */
package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.util.OEUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class XTableRowMessage extends XTableRow {

    private OEMessage message;


    public XTableRowMessage(OEMessage msg) {
        message = msg;
    }

    public Object getRowId() { return message.getString(17); }

    public boolean isCellEditable(XTableColumn col) { return false; }

    /**
     * A null message or a missing field gives "". A double field whose currency column holds null
     * falls through to the plain display string.
     */
    public Object getValueAt(XTableColumn col) {

        if (message == null) {
            return "";
        }

        OEField f = message.findField(col.getOeFieldId());
        if (f instanceof OEFieldDouble && col.getCcyOeFieldId() > 0) {
            String ccy = message.getString(col.getCcyOeFieldId());
            if (ccy != null) {
                // format the amount according to the row's currency
                return Ccy.formatAmount(ccy, f.getDataAsDouble());
            }
        } else if (col.getOeFieldId() == 110 && f != null) {
            // Assumes the field found under id 110 is an OEFieldDateTime and uses its own toString
            // rather than getDisplayString.
            return ((OEFieldDateTime) f).toString();
        }

        return f == null ? "" : f.getDisplayString();

    }

    public void setValueAt(Object aValue, XTableColumn col) {}

    public OEMessage getMessage() {
        return message;
    }

    public void setMessage(OEMessage message) {
        this.message = message;
    }

    public JPopupMenu getRightClickMenu(XTableColumn col) {
        String s = System.getProperty("DebugOEMessages");
        // The comparison ignores case, so "true" and "True" both turn on the debug item. An unset
        // property or any other value gives the base-class menu, which is null.
        if ((s != null) && (s.toUpperCase().equals("TRUE"))) {
            JMenuItem item = new JMenuItem("Show OE Message (Debug)");
            item.addActionListener(new ShowMessageActionListener(col));
            JPopupMenu menu = new JPopupMenu();
            menu.add(item);
            return menu;
        }
        return super.getRightClickMenu(col);
    }

    /**
     * An inner, non-static class, so getMessage is read when the item is clicked; a setMessage
     * call made after the menu was built is therefore reflected.
     */
    class ShowMessageActionListener implements ActionListener {
        XTableColumn col;


        public ShowMessageActionListener(XTableColumn col) {
            super();
            this.col = col;
        }


        public void actionPerformed(ActionEvent e) {
            OEUtil.showInDebugDialog(col.getTable(), getMessage());
        }

    }

}
