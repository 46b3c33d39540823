/*
 * Resets the selected users' data on the Settings Server, leaving local settings unchanged. After
 * checking the selection and getting confirmation, a new thread calls
 * DataController.resetRemoteSettings for each user. IOExceptions are collected, so one failure
 * does not stop the rest, and a single result dialog reports them.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.DataController;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataVMOptions;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Set/reset the selected users' settings data in the Settings Server.
 */
public class SDAdminTabSetToSS extends SDAdminTabPanelWithNoLeftSide
{
    public SDAdminTabSetToSS(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc)
    {
        super(sdcTabs, tabText, panelTitle, desc);
    }

    /**
     * Returns early when no users are selected or the answer is not Yes, and runs the per-user
     * work on a new thread.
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
        String msg = "<html>Are you sure you want to SET/RESET the Settings Data in the Settings Server?<br>"
                + listStr + "</html>";

        int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION)
        {
            return;
        }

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
     * Each user keeps going after a failure; only IOExceptions are caught and recorded.
     */
    private void doSaveOnAnotherThread(List<SettingsDataContainer> sdcList)
    {
        ArrayList<String> errMsgList = new ArrayList<>();

        // Only set/reset the settings in the Settings Server, don't change local settings.
        StatusComponent statusComp = this.sdcTabs.getStatusComponent();
        for (SettingsDataContainer sdc : sdcList)
        {
            String ssServer = sdc.getSSServerName();
            int port = sdc.getSSPort();

            // A container with no server, either null or the literal text "null", falls back to
            // the server IP and port from the VM options, replacing both values together.
            if (ssServer == null || ssServer.equals("null") )
            {
                ssServer = SettingsDataVMOptions.getSettingsServerIP();
                port = SettingsDataVMOptions.getSettingsServerPort();
            }

            statusComp.setStatusLater("Set/Reset Settings Data for " + sdc.getDisplayName() );

            try
            {
                DataController.resetRemoteSettings( sdc.getUser(), sdc.getDomain(), ssServer, port);
            }
            catch (IOException ex)
            {
                LogFile2.printStackTrace(ex);
                errMsgList.add( ex.toString() );
            }
        }

        // Any caught exception makes the dialog say "Error(s)"; otherwise it says "Success".
        String dlgMsg = ( errMsgList.isEmpty() ) ? "Success" : "Error(s)";
        dlgMsg = "Set/Reset Settings Data on Settings Server: " + dlgMsg;

        SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, errMsgList, this.sdcTabs.getStatusComponent() );
    }
}
