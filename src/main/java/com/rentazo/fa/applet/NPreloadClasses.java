package com.rentazo.fa.applet;

import com.rentazo.util.StringOut;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the classes of the largest windows on a background thread once the default layout is
 * loaded, so opening one of them later does not wait for its classes to be read. The classes are
 * loaded, not initialized; the work is done once per run.
 */
public class NPreloadClasses
{
    private static final AtomicBoolean loaded = new AtomicBoolean(false);

    private static final String[] PRELOAD_CLASS_NAMES = {
            "com.rentazo.fa.view.oe.OrderEntryView",
            "com.rentazo.fa.view.oe.OEParentFrame",
            "com.rentazo.fa.view.oe.OEAccountTabbedFrame",
            "com.rentazo.fa.view.oe.OEPositionsFrame",
            "com.rentazo.fa.view.oe.OEOrderTrackingFrame",
            "com.rentazo.fa.view.oe.OEExecutionTrackingParentFrame",
            "com.rentazo.fa.view.oe.basket.BasketFrame",
            "com.rentazo.fa.view.oe.nbasket.NBasketFrame",
            "com.rentazo.fa.view.mm.MMParentView",
            "com.rentazo.fa.view.chart.ChartParentFrame",
            "com.rentazo.fa.view.qw.QWLiteParentFrameNew",
    };

    public void doLoad()
    {
        if (!loaded.compareAndSet(false, true))
        {
            return;
        }

        Thread thread = new Thread(this::loadClasses, "NPreloadClasses");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void loadClasses()
    {
        long startMillis = System.currentTimeMillis();
        ClassLoader loader = NPreloadClasses.class.getClassLoader();
        int count = 0;
        for (String className : PRELOAD_CLASS_NAMES)
        {
            try
            {
                Class.forName(className, false, loader);
                count++;
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                StringOut.println("Preload of " + className + " failed: " + e);
            }
        }
        StringOut.println("Preloaded " + count + " classes in " + (System.currentTimeMillis() - startMillis) + " ms");
    }
}
