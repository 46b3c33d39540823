/*
 * Menu action that logs out of order entry by calling OEAuthenticator.logoff on each event.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.helpers.OEAuthenticator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Log out of order entry.</p>
 */
public class OrderServerLogoff implements ActionListener {
    public void actionPerformed(ActionEvent e) {
        OEAuthenticator.logoff();
    }

}
