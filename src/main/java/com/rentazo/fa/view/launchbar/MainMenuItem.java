/*
 * A Swing menu item that also listens for actions and stores a command string through
 * setActionListener. actionPerformed only checks that this string is non-null and non-empty.
 */
package com.rentazo.fa.view.launchbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class MainMenuItem
   extends JMenuItem
   implements ActionListener {
  protected String actionCommand;

  public MainMenuItem(String iName) {
    super(iName);
  }

  public void setActionListener(String actionCommand) {
    this.actionCommand = actionCommand;
  }

  public void actionPerformed(ActionEvent evt) {
    if (this.actionCommand != null && this.actionCommand.length() > 0) {
    }
  }
}
