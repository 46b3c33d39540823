/*
 * Handles every action event by constructing a new OEEditAccountsDialog on the applet's main
 * window container.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.applet.AllApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OEEditAccountsActionListener implements ActionListener
{
    public OEEditAccountsActionListener()
    {
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The instance is not kept, so each event builds a fresh dialog.
        new OEEditAccountsDialog(AllApplet.getMainWindowContainer());
    }
}
