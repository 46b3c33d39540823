/*
 * Finds the target view from the event and runs its expand or collapse action when a view was
 * found.
 */
package com.rentazo.fa.view.basemetals;

import java.awt.event.ActionEvent;

public class BMTicketActionExpandCollapse extends BMTicketAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        initView(e);
        if( ticketView != null ) {
            ticketView.expandCollapseAction();
        }
    }
}
