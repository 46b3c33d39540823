package com.rentazo.fa.view;

import com.rentazo.util.StringOut;

import javafx.application.Platform;

/**
 * Runs work on the JavaFX application thread, the thread that may touch scene graph nodes.
 */
public final class InvokePlatform
{
    private InvokePlatform()
    {
    }

    /**
     * Runs the runnable at once when called on the JavaFX thread, else queues it there.
     */
    public static void now(Runnable runnable)
    {
        if (Platform.isFxApplicationThread())
            runSafely(runnable);
        else
            Platform.runLater(() -> runSafely(runnable));
    }

    private static void runSafely(Runnable runnable)
    {
        try
        {
            runnable.run();
        }
        catch (RuntimeException e)
        {
            StringOut.printException(e);
        }
    }
}
