/*
 * Event that carries a progress snapshot from a sender to its listeners; the progress is stored as
 * a plain Object, so receivers cast it back to Progress.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.Progress;

import java.util.EventObject;

class ProgressEvent extends EventObject
{

    protected Object progress;

    /**
     * Creates a new ProgressEvent object.
     */
    public ProgressEvent(Object inSource, Progress progress)
    {
        super(inSource);
        setProgress(progress);
    }

    public void setProgress(Object progress)
    {
        this.progress = progress;
    }

    public Object getProgress()
    {
        return this.progress;
    }
}
