/*
 * Finds the target view from the event and reloads it; does nothing when none is found.
 */
package com.rentazo.fa.view.basemetals;

import java.awt.event.ActionEvent;

public class BMTicketActionReload extends BMTicketAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        initView(e);
        if( ticketView != null ) {
            this.ticketView.reloadView();
        }
    }
}
