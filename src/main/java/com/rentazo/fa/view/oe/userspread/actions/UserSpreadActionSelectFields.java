/*
 * Action labelled "Select Fields" that passes the click to the spread view's select-fields
 * handler; the view is found from the event source, and without one nothing happens.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UserSpreadActionSelectFields extends UserSpreadAction
{
    public UserSpreadActionSelectFields()
    {
        putValue(Action.NAME, "Select Fields");
    }

    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    protected void doAction()
    {
        if(spreadView != null)
        {
            spreadView.doActionSelectFields();
        }
    }
}
