/*
 * A view action whose actionPerformed takes no action.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class FxTicketAction extends ViewAction {

    public void actionPerformed(ActionEvent e) {

    }
}
