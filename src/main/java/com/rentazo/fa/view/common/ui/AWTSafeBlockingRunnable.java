package com.rentazo.fa.view.common.ui;

import com.rentazo.util.StringOut;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * A means of invoking a UI blocking wait in an EDT safe manner
 *
 * The Java UI system does not provide any means of offering an EDT safe blocking wait on a separate
 * non-EDT thread that will be unblocked when the work is finished.  There is, however, a means of
 * offering a shallow AWT safe blocking form similar to Qt's exec mechanism.  This helper class allows
 * work to be done on a separate thread while wait blocking is still done on the EDT using the
 * SecondaryLoop mechanism.
 */
public abstract class AWTSafeBlockingRunnable implements Runnable
{
    private AtomicBoolean isComplete=new AtomicBoolean(false);
    private AWTSafeBlocker awtSafeWait=null;

    /**
     * Starts the invocation of the run method.  If called from the UI thread, the work is done on a
     * separate thread while the EDT is blocked in a secondary loop; otherwise it runs on the calling thread.
     */
    public void start()
    {
        // Cleared on each start and set again once run has returned.
        isComplete.set(false);
        if (SwingUtilities.isEventDispatchThread())
        {
            startEDTSafe();
        }
        else
        {
            run();
            isComplete.set(true);
        }
    }

    private void startEDTSafe()
    {
        awtSafeWait = new AWTSafeBlocker();
        final AtomicReference<Exception> failure=new AtomicReference<Exception>();
        // The worker polls every 10 ms until block has been called, so release is not reached
        // before the EDT has begun to block.
        Thread thread=new Thread(new Runnable(){
            @Override
            public void run()
            {
                while(!awtSafeWait.isBlockCalled())
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (Exception ex)
                    {
                        //ignore
                    }
                // Exceptions from run are caught so release always follows, and are rethrown on
                // the EDT. Without this, the EDT would stay inside the secondary loop.
                try
                {
                    AWTSafeBlockingRunnable.this.run();
                    isComplete.set(true);
                }catch(Exception ex)
                {
                    failure.set(ex);
                }
                awtSafeWait.release();
            }  
        });
        thread.start();
        // enter keeps dispatching events while the EDT waits, and returns after the worker calls
        // exit.
        awtSafeWait.block();
        Exception ex=failure.get();
        if (ex instanceof RuntimeException)
            throw (RuntimeException)ex;
        else if (ex!=null)
            throw new RuntimeException(ex);
    } 


    private static class AWTSafeBlocker
    {
        SecondaryLoop loop;
        AtomicBoolean blockCalled=new AtomicBoolean(false);

        public AWTSafeBlocker()
        {
            Toolkit tk = Toolkit.getDefaultToolkit();
            EventQueue eq = tk.getSystemEventQueue();
            loop = eq.createSecondaryLoop();
        }
        
        public boolean isBlockCalled()
        {
            return blockCalled.get();
        }

        public boolean block()
        {
            blockCalled.set(true);
            // If the loop cannot be entered, the failure is logged and the caller continues
            // without waiting.
            if (!loop.enter())
            {
                StringOut.println("Unable to create a secondary AWT loop for blocking");
                return false;
            }
            return true;
        }

        public void release()
        {
            if (loop != null)
            {
                loop.exit();
            }
        }
    }
    
}
