/*
 * When a table model changes while the error console is visible, marks the view so the order is
 * validated again; selection changes do nothing.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

public class UpdateErrorConsoleListener extends ConfirmPanelTableModelListener {
    public void tableChanged(TableModelEvent e) {
        if (view != null && view.isErrorConsoleVisible()) {
            view.setReValidateOrder(true);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

    }
}
