/*
 * Action labelled "Create Strategy" that asks the spread view to create a spread. Its constructors
 * match the base class's, so the view may be given directly, taken from a builder, or found
 * through a frame or the event source at click time.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadView;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UserSpreadActionCreateSpread extends UserSpreadAction
{
    public UserSpreadActionCreateSpread()
    {
        init();
    }

    public UserSpreadActionCreateSpread(UserSpreadBuilder aSpreadBuilder)
    {
        super(aSpreadBuilder);
        init();
    }

    public UserSpreadActionCreateSpread(UserSpreadView aSpreadView)
    {
        super(aSpreadView);
        init();
    }

    public UserSpreadActionCreateSpread(UserSpreadFrame aSpreadFrame)
    {
        super(aSpreadFrame);
        init();
    }

    private void init()
    {
        putValue(Action.NAME, "Create Strategy");
    }

    public void actionPerformed(ActionEvent aEvent)
    {
        super.actionPerformed(aEvent);
    }

    /**
     * Only the view is used here; a builder or frame serves just to reach it.
     */
    protected void doAction()
    {
        if(spreadView != null)
        {
            spreadView.doActionCreateSpread();
        }
    }
}
