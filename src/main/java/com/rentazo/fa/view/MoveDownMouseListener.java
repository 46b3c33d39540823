/*
 * Makes holding the mouse on a control repeat the move-down action: one step runs on press, then
 * after 500 ms another every 50 ms until release.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.ClassHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;

public class MoveDownMouseListener extends MouseAdapter
{
    private static final int INITIAL_DELAY = 500;
    private static final int TIME_BETWEEN_STEPS = 50;

    /**
     * Static, so every instance shares one timer; a press on any of them stops the running repeat
     * before starting its own.
     */
    private static Timer stepTimer;
    private AbstractAction action = null;
    private Object source = null;

    public MoveDownMouseListener()
    {

    }

    public void mousePressed(MouseEvent e)
    {
        source = e.getSource();
        // Loaded by name and built with its no-argument constructor; on failure the trace is
        // printed, and with action null nothing runs.
        Class theClass = ClassHandler.getClassFromName("com.rentazo.fa.view.MoveDownAction");
        try
        {
            action = (AbstractAction) theClass.newInstance();
        }
        catch (InstantiationException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e1)
        {
            e1.printStackTrace();
        }
        if (action != null)
        {
            action.actionPerformed(new ActionEvent(source, 0, ""));
            if (stepTimer != null)
            {
                stepTimer.stop();
            }
            // Example: held for 1 s, the press step plus ticks at 500, 550 … 1000 ms give about 12
            // moves.
            stepTimer = new Timer(TIME_BETWEEN_STEPS, new StepAction());
            stepTimer.setInitialDelay(INITIAL_DELAY);
            stepTimer.start();
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        stepTimer.stop();
    }

    class StepAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Each tick reuses the pressed control as the source, so the action finds the same
			// view again.
			if (action != null)
			{
				action.actionPerformed(new ActionEvent(source, 0, ""));
			}
		}
	}
}
