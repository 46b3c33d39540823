package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

/**
 * Runs the keep-alive action at a fixed interval until it is interrupted. The order server
 * connection starts one after each successful login and interrupts it when the connection closes.
 */
public class KeepAliveThread extends Thread
{
    /** the time between two keep-alives, in milliseconds */
    public static final long KEEP_ALIVE_INTERVAL = 30000L;

    private volatile KeepAliveAction keepAliveAction;

    public KeepAliveThread(KeepAliveAction keepAliveAction)
    {
        super("OE Keep Alive");
        setDaemon(true);
        this.keepAliveAction = keepAliveAction;
    }

    public void setKeepAliveAction(KeepAliveAction keepAliveAction)
    {
        this.keepAliveAction = keepAliveAction;
    }

    public KeepAliveAction getKeepAliveAction()
    {
        return keepAliveAction;
    }

    @Override
    public void run()
    {
        try
        {
            while (!isInterrupted())
            {
                Thread.sleep(KEEP_ALIVE_INTERVAL);
                KeepAliveAction action = keepAliveAction;
                if (action != null && action.doKeepAlive())
                {
                    try
                    {
                        action.keepAlive();
                    }
                    catch (RuntimeException e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            // the connection closed
        }
        finally
        {
            KeepAliveAction action = keepAliveAction;
            if (action != null)
            {
                action.doCleanUp();
            }
        }
    }
}
