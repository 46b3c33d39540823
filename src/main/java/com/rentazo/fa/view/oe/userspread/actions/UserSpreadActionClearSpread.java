/*
 * Action labelled "Clear" that asks the spread builder to clear the spread being built. The
 * builder may come from the constructor or, if that was null, from an NTBMenuItem event source;
 * without one nothing happens.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UserSpreadActionClearSpread extends UserSpreadAction
{
    public UserSpreadActionClearSpread(UserSpreadBuilder aSpreadBuilder)
    {
        super(aSpreadBuilder);

        putValue(Action.NAME, "Clear");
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
            spreadBuilder.doActionClearSpread();
        }
    }
}
