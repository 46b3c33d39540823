package com.rentazo.fa.idle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the idle and active notices (from the IdleListener's timer, or the user's own choice in
 * the tray menu) to every registered SystemIdleListener.
 */
public class SystemIdleHandler
{
    private static final SystemIdleHandler instance = new SystemIdleHandler();

    private final List<SystemIdleListener> listeners = new CopyOnWriteArrayList<>();

    private SystemIdleHandler()
    {
    }

    public static SystemIdleHandler instance()
    {
        return instance;
    }

    public void addListener(SystemIdleListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(SystemIdleListener listener)
    {
        listeners.remove(listener);
    }

    public void fireSystemIdle()
    {
        for (SystemIdleListener listener : listeners)
        {
            listener.fireSystemIdle();
        }
    }

    public void fireSystemActive()
    {
        for (SystemIdleListener listener : listeners)
        {
            listener.fireSystemActive();
        }
    }
}
