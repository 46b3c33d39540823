/*
 * Reloads the FX ticket that fired the event, but only when a ticket view is resolved.
 */
package com.rentazo.fa.view.fx;

import java.awt.event.ActionEvent;

public class ReloadFXTicketAction extends FxTicketAction {

    @Override
    public void actionPerformed(ActionEvent e) {
		initView(e);
        if(this.fxTicketLiteViewNew != null) {
	        this.fxTicketLiteViewNew.reloadView();
        }
    }
}
