/*
 * Finds the target view from the event and asks it to toggle showing the target plugin, if a view
 * was found.
 */
package com.rentazo.fa.view.basemetals;

import java.awt.event.ActionEvent;

public class BMTicketActionTargetPlugin extends BMTicketAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        initView(e);
        if( ticketView != null ) {
            this.ticketView.handleToggleShowTargetPluginAction();
        }
    }

}
