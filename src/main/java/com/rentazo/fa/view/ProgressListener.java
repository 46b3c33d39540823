/*
 * Turns progress events posted under a task name into changes on its own ProgressFrame. doEvent
 * reads the Progress attached to each event and switches on its status. Status 1 sets range and
 * value, and status 2 centres and shows the popup with the current value. Status 3 hides the
 * popup, unregisters this listener from the EventRegistry and disposes the frame. Statuses 4 and 5
 * centre and show it and make the bar indeterminate or determinate, and status 6 changes the
 * caption. After status 3 the frame reference is null, so every later event is ignored, as are
 * other status values and events without progress.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.Progress;

import java.awt.Container;
import java.awt.Window;
import java.util.EventObject;

import javax.swing.FocusManager;
import javax.swing.JFrame;

class ProgressListener extends EREventListener
{
    /**
     * Created in the constructor and set to null by status 3; each branch checks it before use.
     */
    protected ProgressFrame pFrame;
    protected String taskName;

    /**
     * Creates a new ProgressListener object.
     */
    public ProgressListener(JFrame parentFrame, Object inTarget, String taskName)
    {
        super(inTarget);
        this.taskName = taskName;
        pFrame = new ProgressFrame(parentFrame, taskName);
    }

    /**
     * Events from the registry arrive as EventObject; anything but a ProgressEvent fails the cast
     * with a ClassCastException.
     */
    public void doEvent(EventObject e)
    {
        doEvent((ProgressEvent) e);
    }

    /**
     * find the nearest showing window, starting from the active one.
     */
    public Container getLastFocusedContainer()
    {
        Window activeWindow = null;
        activeWindow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

        // Walks up the owner chain to the first window that is showing; returns null when there is
        // no active window or none of its owners is showing.
        while ((activeWindow != null) && !activeWindow.isShowing())
        {
            activeWindow = activeWindow.getOwner();
        }

        return activeWindow;
    }

    public void doEvent(ProgressEvent e)
    {
        Object obj = e.getProgress();

        if (obj != null)
        {
            Progress progress = (Progress) obj;
            Container parent;

            switch (progress.getStatus())
            {
                case 1:

                    if (pFrame != null)
                    {
                        // setProgress also shows the popup if it is hidden.
                        pFrame.setMaximum(progress.getMaximum());
                        pFrame.setProgress(progress.getProgress());
                    }

                    break;

                case 2:

                    if (pFrame != null)
                    {
                        // center the progress bar over the parent owner frame
                        parent = getLastFocusedContainer();
                        ViewUtil.centerOnParent(parent, pFrame);
                        pFrame.setVisible(true);
                        pFrame.setProgress(progress.getProgress());
                    }

                    break;

                case 3:

                    if (pFrame != null)
                    {
                        pFrame.setVisible(false);
                        EventRegistry.removeListener(taskName, getTarget());
                        pFrame.dispose();
                        pFrame = null;
                    }

                    break;

                case 4:

                    if (pFrame != null)
                    {
                        parent = getLastFocusedContainer();
                        ViewUtil.centerOnParent(parent, pFrame);
                        pFrame.setVisible(true);
                        pFrame.setIndeterminate(true);
                    }

                    break;

                case 5:

                    if (pFrame != null)
                    {
                        parent = getLastFocusedContainer();
                        ViewUtil.centerOnParent(parent, pFrame);
                        pFrame.setVisible(true);
                        pFrame.setIndeterminate(false);
                    }

                    break;

                case 6:

                    if (pFrame != null)
                    {
                        pFrame.setText(progress.getLabel());
                    }

                    break;
            }
        }
    }
}
