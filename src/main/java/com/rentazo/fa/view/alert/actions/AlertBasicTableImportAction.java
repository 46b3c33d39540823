/*
 * Imports alerts from a file into the basic alert table of the AlertMainView that owns the toolbar
 * button or menu item that fired the event.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertBasicTable;
import com.rentazo.fa.view.alert.AlertBasicView;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class AlertBasicTableImportAction extends ViewAction {
    public void actionPerformed(ActionEvent e) {
        // Stays null when the source is neither a ToolBarButton nor an NTBMenuItem, or when its
        // parent view is not an AlertMainView, and then the event is ignored.
        AlertBasicView alertBasicView = null;

        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof AlertMainView) {
                    alertBasicView = ((AlertMainView) parentView).getAlertBasicView();
                }
            }
        }
        else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof AlertMainView) {
                alertBasicView = ((AlertMainView) parentView).getAlertBasicView();
            }
        }

        if (alertBasicView != null) {
            // The cast requires the basic view's table to be an AlertBasicTable; importFromFile
            // does the file handling.
            AlertBasicTable table = (AlertBasicTable) alertBasicView.getTable();

            table.importFromFile();
        }
    }
}
