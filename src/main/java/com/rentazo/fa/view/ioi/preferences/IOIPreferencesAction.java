/*
 * Opens the IOI preferences dialog for the IOI view that triggered the action. The view is found
 * through the source's parent: a toolbar button's toolbar, or a menu item directly. After the
 * settings dialog closes, the chosen values are copied to the view only if OK was clicked, and
 * then the search is reapplied. Focus is returned to the view whether OK or Cancel was clicked.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.ioi.IOIView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Displays IOI Preferences dialog.
 */
public class IOIPreferencesAction extends ViewAction {
    /**
     * Invoked when an action occurs.
     *
     * @param e action event
     */
    public void actionPerformed(ActionEvent e) {
        // Stays null for any other event source, or when the parent is not an IOIView, and then
        // nothing is shown.
        IOIView ioiView = null;

        Object source = e.getSource();

        if (source instanceof ToolBarButton) {
            ToolBarButton toolBarButton = (ToolBarButton) source;
            ToolBar toolBar = toolBarButton.getParentToolBar();

            // A button that is not attached to a toolbar yields no view.
            if (toolBar != null) {
                View parentView = toolBar.getParentView();

                if (parentView instanceof IOIView) {
                    ioiView = (IOIView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();

            if (parentView instanceof IOIView) {
                ioiView = (IOIView) parentView;
            }
        }

        if (ioiView != null) {
            IOIPreferencesDialog ioiPreferencesDialog = new IOIPreferencesDialog(ioiView);
            // The SettingsDialog hosts the preferences panel and is parented to the view's frame
            // window.
            SettingsDialog aDialog = new SettingsDialog(ioiView.getParentILFrame().getJFrame(), ioiView, ioiPreferencesDialog);

            // show modal dialog and wait for input
            aDialog.setVisible(true);

            // ok btn clicked?
            if (ioiPreferencesDialog.getOkButtonClicked()) {
                // set new settings
                ioiView.setFont(ioiPreferencesDialog.getSelectedFont());
                // Message types come from the watch panel inside the dialog.
                ioiView.setMsgTypes(ioiPreferencesDialog.getMsgTypes());
                ioiView.setShowSectors(ioiPreferencesDialog.getShowSectors());
                ioiView.setShowBrokers(ioiPreferencesDialog.getShowBrokers());
                // Each selection is passed together with its display-all flag, so the view gets
                // both the chosen items and whether to ignore them.
                ioiView.setSelectedSectors(ioiPreferencesDialog.getSelectedSectors(), ioiPreferencesDialog.getDisplayAllSectors());
                ioiView.setSelectedBrokers(ioiPreferencesDialog.getSelectedBrokers(), ioiPreferencesDialog.getDisplayAllBrokers());
                ioiView.setSelectedExchanges(ioiPreferencesDialog.getSelectedExchanges(), ioiPreferencesDialog.getDisplayAllExchanges());
                ioiView.setUnresolvedTrade(ioiPreferencesDialog.isUnresolvedTrade());
                // The group list passed here is the watch panel's IOIGroupList, with its active
                // and stored entries.
                ioiView.setPreferredSymbolSAC(ioiPreferencesDialog.getPreferredSymbolSAC());
                ioiView.setGroupList(ioiPreferencesDialog.getSelectGroups());
                // Runs after every setter, so the search is rebuilt once using all the new
                // settings.
                ioiView.applySearchChanges();
            }

            // Runs for both OK and Cancel.
            ioiView.setInitialFocus();
        }
    }

}
