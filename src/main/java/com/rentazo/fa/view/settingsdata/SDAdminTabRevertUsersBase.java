/*
 * Provides the shared save flow for tabs that revert the selected users' settings. Subclasses
 * supply only doRevert. adminTabSave checks that users are selected, asks for confirmation, and
 * then reverts each user on a new thread while showing progress. Messages from all users are
 * combined into one result dialog.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class SDAdminTabRevertUsersBase extends SDAdminTabPanelWithNoLeftSide
{
    public SDAdminTabRevertUsersBase(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc)
    {
        super(sdcTabs, tabText, panelTitle, desc);
    }

    /**
     * Revert the settings of the given user; returns the resulting messages, or null.
     */
    protected abstract List<String> doRevert(SettingsDataContainer sdc);

    /**
     * Returns early when no users are selected or the answer is not Yes; otherwise the work runs
     * off the event thread so the UI stays responsive.
     */
    @Override
    public void adminTabSave()
    {
        List<SettingsDataContainer> sdcList = getSettingsDataContainerList();
        if (sdcList.isEmpty())
        {
            String msg = "There are no users selected.";
            LogFile2.println(msg);
            JOptionPane.showMessageDialog(this, msg);
            return;
        }

        String listStr = SettingsDataUtils.getStringFromList(sdcList);
        String msg = "<html>Are you sure you want to REVERT the settings of the following user(s)?<br>"
                + listStr + "</html>";

        int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION)
        {
            return;
        }

        // Shows a wait cursor for the run, then restores the default cursor and schedules the
        // status line to clear.
        new Thread( () ->
        {
            setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
            doSaveOnAnotherThread(sdcList);
            setCursor( Cursor.getDefaultCursor() );
            this.sdcTabs.getStatusComponent().clearStatusLater();
        }
        ).start();
    }


    /**
     * Reverts users in list order and updates the status line per user; a null from doRevert
     * contributes no messages.
     */
    private void doSaveOnAnotherThread(List<SettingsDataContainer> sdcList)
    {
        StatusComponent statusComp = this.sdcTabs.getStatusComponent();
        ArrayList<String> errorList = new ArrayList<>();
        for (SettingsDataContainer sdc : sdcList)
        {
            statusComp.setStatusLater("Reverting " + sdc.getDisplayName() );

            List<String> errMsgList = doRevert(sdc);
            if (errMsgList != null)
            {
                errorList.addAll(errMsgList);
            }
        }

        // Success is reported when there are no messages or when any message contains "Success",
        // e.g. [Success] or ["Success", "x failed"] both give "Success", while ["x failed"] gives
        // "Error(s)".
        String dlgMsg = ( errorList.isEmpty() || errorList.toString().contains("Success") ) ? "Success" : "Error(s)";
        dlgMsg = "'Revert' of data: " + dlgMsg;

        SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, errorList, this.sdcTabs.getStatusComponent() );
    }

}
