/*
 * Clears the main menu popup's open flag, then runs the file black-box setup dialog and saves its
 * settings only when OK was clicked.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.oe.fileblackbox.FileBlackBoxSetupDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FileOrderProcessingActionListener implements ActionListener
{
    public FileOrderProcessingActionListener()
    {
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Mark the main menu popup as closed before showing the dialog
        MainMenuPopup.setWasOpen(false);
        
        doSetup();
    }

    private static void doSetup()
    {
        // The OK state is read right after construction, so the user's choice must be made by the
        // time the constructor returns.
        FileBlackBoxSetupDialog dialog = new FileBlackBoxSetupDialog(AllApplet.getLaunchToolBar().getFrame());
        if (dialog.getOkButtonClicked())
        {
            dialog.save();
        }
    }
}
