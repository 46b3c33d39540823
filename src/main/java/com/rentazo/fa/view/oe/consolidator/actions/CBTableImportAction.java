/*
 * Toolbar or menu action that finds the owning trade manager view from the event source, then has
 * that view import data and restore its initial focus.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CBTableImportAction extends AbstractAction {
    /** The serial version UID. */
    private static final long serialVersionUID = 3274839061922462302L;

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        TradeManagerView cbView = null;

        Object source = e.getSource();
        // Two source kinds are handled: a toolbar button, whose view is reached through its parent
        // toolbar, and a menu item, which holds its parent view directly. Any other source, a null
        // toolbar, or a view of another type leaves cbView null, and the action does nothing.
        if (source instanceof ToolBarButton) {
            ToolBarButton tbButton = (ToolBarButton) source;
            ToolBar tbToolBar = tbButton.getParentToolBar();
            if (tbToolBar != null) {
                View parentView = tbToolBar.getParentView();
                if (parentView instanceof TradeManagerView) {
                    cbView = (TradeManagerView) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof TradeManagerView) {
                cbView = (TradeManagerView) parentView;
            }
        }

        if (cbView != null) {
            // Initial focus is restored only after the import call returns.
            cbView.importData();
            cbView.setInitialFocus();
        }
    }
}
