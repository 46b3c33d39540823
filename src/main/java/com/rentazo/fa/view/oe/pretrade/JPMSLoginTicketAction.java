/*
 * A view action that, whenever it fires, calls JPMSAnalyticsHelper.loginToJPMSAnalytics and
 * ignores the event's source and contents.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.helpers.JPMSAnalyticsHelper;

import java.awt.event.ActionEvent;

public class JPMSLoginTicketAction extends ViewAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        JPMSAnalyticsHelper.loginToJPMSAnalytics();
    }
}
