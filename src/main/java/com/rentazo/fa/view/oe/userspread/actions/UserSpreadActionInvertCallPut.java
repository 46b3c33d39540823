/*
 * Asks the spread builder to invert calls and puts; the caller supplies the label, and with no
 * resolved builder the click is ignored.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UserSpreadActionInvertCallPut extends UserSpreadAction
{
    public UserSpreadActionInvertCallPut(UserSpreadBuilder aSpreadBuilder, String aName)
    {
        super(aSpreadBuilder);

        putValue(Action.NAME, aName);
    }

    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    protected void doAction()
    {
        if(spreadBuilder != null)
        {
            //Overriding doAction so no need to call super
            spreadBuilder.doActionInvertCallPut();
        }
    }
}
