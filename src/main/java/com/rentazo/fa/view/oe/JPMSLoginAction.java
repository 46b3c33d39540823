/*
 * Swing action named by the given title; performing it calls the JPMSAnalyticsHelper login with no
 * other state involved.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.oe.helpers.JPMSAnalyticsHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class JPMSLoginAction extends AbstractAction {

    public JPMSLoginAction(String title) {
        this.putValue(NAME, title);
    }

    public void actionPerformed(ActionEvent e) {
        JPMSAnalyticsHelper.loginToJPMSAnalytics();
    }
}
