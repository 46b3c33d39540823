package com.rentazo.fa.event;

import com.rentazo.fa.view.NeboParent;

import java.util.EventObject;

/**
 * A window closed; posted as "ClosedWindowEvent" so the window manager forgets it.
 */
public class ClosedWindowEvent extends EventObject
{

    private final NeboParent neboParent;

    public ClosedWindowEvent(Object source, NeboParent neboParent)
    {
        super(source);
        this.neboParent = neboParent;
    }

    /**
     * @return the window that closed, or null when the closing window isn't one
     */
    public NeboParent getNeboParent()
    {
        return neboParent;
    }
}
