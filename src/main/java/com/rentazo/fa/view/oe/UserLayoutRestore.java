/*
 * Opens the layout-restore window when an action fires, and prints a message instead if the window
 * cannot be built.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.qw.MyLayoutRestoreHTMLBaseFrame;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UserLayoutRestore implements ActionListener {
  public void actionPerformed(ActionEvent e) {
	          MainFrame myFrame = buildFrame();

    if (myFrame != null) {
        myFrame.setVisible(true);
    	} else {
    	StringOut.println("Unable to open Layout Restore.");
    	}
    }

    public MainFrame buildFrame()
    {
	MainFrame retval = null;
	try {
		// Any exception from the constructor is printed and null is returned, which makes
		// actionPerformed report the failure.
		retval = new MyLayoutRestoreHTMLBaseFrame();
	} catch (Exception ex) {
		StringOut.println(ex.getLocalizedMessage());
	}
	return retval;
    }

}
