/*
 * Asks the spread builder to save its default layout, once the base class has resolved a builder
 * from the event source; otherwise nothing happens.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import java.awt.event.ActionEvent;

public class SaveDefaultLayoutAction extends UserSpreadAction
{
    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    protected void doAction()
    {
        if(spreadBuilder != null)
        {
            //Overriding doAction so no need to call super
            spreadBuilder.doActionSaveDefaultLayout();
        }
    }
}
