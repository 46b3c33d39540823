/*
 * Action labelled "Strategy Templates" that passes the click to its builder's strategy-template
 * handler.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class StrategyTemplatesAction extends UserSpreadAction
{
    public StrategyTemplatesAction(UserSpreadBuilder aSpreadBuilder)
    {
        super(aSpreadBuilder);

        putValue(Action.NAME, "Strategy Templates");
    }

    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    protected void doAction()
    {
        // A null builder from the constructor can still be filled from an NTBMenuItem source; with
        // none, the click is ignored.
        if(spreadBuilder != null)
        {
            spreadBuilder.doActionStrategyTemplates();
        }
    }
}
