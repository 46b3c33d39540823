package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class AllocateEditAction extends ViewAction
{
    private static final long serialVersionUID = 3079818740931288765L;

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // The toolbar bundle keeps one action for every A&B window, so the frame is found from the
        // event's own source, not from the first window's.
        ILFrame parent = getRootILFrame(e.getSource());
        // Other frame types, or a frame with no main view, leave the action doing nothing.
        if (parent instanceof ABCMainFrame)
        {
            ABCView view = ((ABCMainFrame)parent).getMainView();
            if (view != null)
            {
                view.editAllocationAccounts();
                // Focus is set after editing starts.
                view.setInitialFocus();
            }
        }
    }

}
