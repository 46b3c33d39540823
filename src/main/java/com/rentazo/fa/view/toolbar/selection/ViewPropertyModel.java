package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.event.CycleEventManager;

/**
 * ViewPropertyModel holds the most recent cycle window event
 */
public abstract class ViewPropertyModel extends AbstractPropertyModel
{
    /**
     * Subclasses assign this field. The getter is final and returns it as stored.
     */
    protected CycleEventManager.CycleWindowEvent lastCycleEvent;

    public final CycleEventManager.CycleWindowEvent getLastCycleEvent()
    {
        return lastCycleEvent;
    }
}
