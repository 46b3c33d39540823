/*
 * Producer side of a progress display. Each method stores a status code and values in one shared
 * Progress object. It then posts that object, wrapped in a ProgressEvent, to the EventRegistry
 * under the task name, where the ProgressListener built in the constructor turns it into popup
 * changes. The constructor posts status 2 with progress 0, which opens the popup. close() posts
 * status 3 and drops the listener reference, so any call after close() posts nothing.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.Progress;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressMonitor
{
    ProgressListener progressListener;
    /**
     * The same Progress instance is attached to every event, so a listener that reads it later
     * sees its current fields.
     */
    Progress progress = new Progress();
    protected String taskName;
    Logger log;

    /**
     * Creates a new ProgressMonitor object.
     */
    public ProgressMonitor(JFrame parentFrame, String taskName, int taskMax)
    {
        log = LoggerFactory.getLogger("progressMonitor");
        this.taskName = taskName;

        if (progressListener == null)
        {
            progressListener = new ProgressListener(parentFrame, this, taskName);
            EventRegistry.addListener(taskName, progressListener);
        }

        progress.setMaximum(taskMax);
        progress.setStatus(2);
        progress.setProgress(0);
        fireProgressEvent();

        log.debug("started, task name= " + taskName);
    }

    public void setProgress(int p)
    {
        progress.setStatus(1);
        progress.setProgress(p);
        fireProgressEvent();

        log.debug("progress set to" + p);
    }

    /**
     * set the progress bar value to indeterminate (cycles back on itself)
     **/
    public void setIndeterminate()
    {
        progress.setStatus(4);
        fireProgressEvent();
        log.debug("progress set to indeterminate");
    }

    /**
     * set the progress bar value to determinate
     **/
    public void setDeterminate()
    {
        progress.setStatus(5);
        fireProgressEvent();
        log.debug("progress set to determinate");
    }

    /**
     * set the progress text
     **/
    public void setText(String text)
    {
        progress.setStatus(6);
        progress.setLabel(text);
        fireProgressEvent();
        log.debug("progress text set to " + text);
    }

    /**
     * increments by 1
     **/
    public void incrementProgress()
    {
        incrementProgress(1);
    }

    /**
     * increment the progress by the specified amount
     *
     * @param byCount amount to add
     **/
    public void incrementProgress(int byCount)
    {
        progress.setStatus(1);
        // Adds to the stored value: at 3, incrementProgress(2) posts 5 with status 1; the value is
        // not limited to the maximum.
        progress.setProgress(progress.getProgress() + byCount);
        fireProgressEvent();
        log.debug("progress incremented");
    }

    /**
     * called when processing is completed
     **/
    public void close()
    {
        progress.setStatus(3);
        fireProgressEvent();
        progressListener = null;
        log.debug("progress complete (task= " + taskName + ")");
    }

    /**
     * post an event on the event registry
     **/
    private void fireProgressEvent()
    {
        // Posting needs the listener reference, which is null after close().
        if ((progressListener != null) && (progress != null))
        {
            ProgressEvent progressEvent = new ProgressEvent(progressListener, progress);
            EventRegistry.postEvent(taskName, progressEvent);
        }
    }
}
