/*
 * Action labelled "Add Leg" that asks the spread builder to add a leg; with no builder from the
 * constructor or the base class's lookup, the click does nothing.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UserSpreadActionAddLeg extends UserSpreadAction
{
    public UserSpreadActionAddLeg(UserSpreadBuilder aSpreadBuilder)
    {
        super(aSpreadBuilder);

        putValue(Action.NAME, "Add Leg");
    }

    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    protected void doAction()
    {
        if(spreadBuilder != null)
        {
            spreadBuilder.doActionAddLeg();
        }
    }
}
