/*
 * Finds the target view from the event and resets it to its default size; does nothing when no
 * view is found.
 */
package com.rentazo.fa.view.basemetals;

import java.awt.event.ActionEvent;

public class BMTicketActionDefaultSize extends BMTicketAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        initView(e);
        if( ticketView != null ) {
            this.ticketView.setDefaultSize();
        }
    }
}
