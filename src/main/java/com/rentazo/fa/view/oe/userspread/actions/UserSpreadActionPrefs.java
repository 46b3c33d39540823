/*
 * Opens a settings dialog over the spread view's preferences and hands them back to the view when
 * the panel reports OK; without a resolved view nothing happens.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oe.userspread.UserSpreadPrefs;
import com.rentazo.fa.view.oe.userspread.UserSpreadPrefsPanel;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class UserSpreadActionPrefs extends UserSpreadAction
{
    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    protected void doAction()
    {
        if(spreadView != null)
        {
            UserSpreadPrefs userSpreadPrefs = spreadView.getUserSpreadPrefs();
            // A view with no preferences yet gets a fresh default set to edit.
            if (userSpreadPrefs == null)
            {
                userSpreadPrefs = new UserSpreadPrefs();
            }


            UserSpreadPrefsPanel prefsPanel = new UserSpreadPrefsPanel(userSpreadPrefs);
            // The dialog's owner is the window that holds the view.
            SettingsDialog aDialog = new SettingsDialog(SwingUtilities.windowForComponent(spreadView), spreadView,  prefsPanel);
            aDialog.setVisible(true);

            // setUserSpreadPrefs is called only when the panel reports OK.
            if (prefsPanel.getOkButtonClicked())
            {
                spreadView.setUserSpreadPrefs(userSpreadPrefs);
            }
        }
    }
}
