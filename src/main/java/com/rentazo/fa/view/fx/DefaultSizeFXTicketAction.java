/*
 * On action, runs initView and then resets the ticket view to its default size, but only if that
 * view is non-null.
 */
package com.rentazo.fa.view.fx;

import java.awt.event.ActionEvent;

public class DefaultSizeFXTicketAction extends FxTicketAction {
    
    @Override
    public void actionPerformed( ActionEvent e )
    {
        initView(e);
        if(fxTicketLiteViewNew != null ){
        	fxTicketLiteViewNew.setDefaultSize();
        }
    }
}
