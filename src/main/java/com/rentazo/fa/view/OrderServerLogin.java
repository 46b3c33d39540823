/*
 * Menu action that starts order entry login through OEAuthenticator.synchronousLogin, passing
 * 15000 as given. The dialog parent is the frame of the source's ILFrame or, failing that, the
 * applet main window container. A user cancel is reported through Util.reportException; any other
 * exception is only printed.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p/>
 * Log in to order entry.</p>
 */
public class OrderServerLogin implements ActionListener {
    public void actionPerformed(ActionEvent e) {
        // Clears the main menu popup's open flag before the login runs.
        MainMenuPopup.setWasOpen(false);
        oeServerLogin(e);
    }


    private void oeServerLogin(ActionEvent e) {
        try {
            Container parent = null;

            Object source = e.getSource();

            // Events whose source is not a Component start no login.
            if( source instanceof Component ) {

                ILFrame frame = View.getParentILFrame( source );
                if ( frame != null ) {
                    parent = View.getParentILFrame( source ).getFrame();
                }

                if( parent == null ) {
                    parent = AllApplet.getMainWindowContainer();
                }

                OEAuthenticator.synchronousLogin(parent, 15000);
            }

        } catch (OEUserCancelException oeuce) {
            Util.reportException(oeuce);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
