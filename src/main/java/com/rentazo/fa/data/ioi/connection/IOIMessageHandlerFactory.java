package com.rentazo.fa.data.ioi.connection;

import java.util.ArrayList;
import java.util.List;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

/**
 * Gives the IOI handler in use. IOIs come through the order entry server
 * ({@link NeoIOIMessageHandler}); a user entitled to a separate IOI server (feature 51) gets the
 * handler class the "IOIHandler" system property names, when one is set, and the order server's
 * otherwise.
 */
public final class IOIMessageHandlerFactory
{
    public static final String HANDLER_PROPERTY = "IOIHandler";
    private static final int SEPARATE_SERVER_FEATURE = 51;

    private static NeoIOIMessageHandler neoHandler;
    private static IOIMessageHandler configuredHandler;
    private static final List<Object> waitingForConnection = new ArrayList<Object>();

    private IOIMessageHandlerFactory()
    {
    }

    /**
     * @param separateServer true when the user is entitled to a separate IOI server
     * @return the handler, made on first use
     */
    public static synchronized IOIMessageHandler getHandler(boolean separateServer)
    {
        if (separateServer)
        {
            IOIMessageHandler configured = getConfiguredHandler();
            if (configured != null)
            {
                return configured;
            }
        }
        if (neoHandler == null)
        {
            neoHandler = new NeoIOIMessageHandler();
        }
        return neoHandler;
    }

    private static IOIMessageHandler getConfiguredHandler()
    {
        if (configuredHandler == null)
        {
            String className = System.getProperty(HANDLER_PROPERTY);
            if (className != null && !className.trim().isEmpty())
            {
                try
                {
                    Object handler = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                    if (handler instanceof IOIMessageHandler)
                    {
                        configuredHandler = (IOIMessageHandler) handler;
                    }
                    else
                    {
                        StringOut.println("IOI handler " + className + " is not an IOIMessageHandler");
                    }
                }
                catch (Exception e)
                {
                    StringOut.println("Cannot make IOI handler " + className + ": " + e);
                }
            }
        }
        return configuredHandler;
    }

    private static boolean isSeparateServer()
    {
        DataSource user = UserData.getMasterUser();
        return user != null && user.isFeatureEnabled(Integer.valueOf(SEPARATE_SERVER_FEATURE));
    }

    /**
     * Registers an object to be notified (notifyAll) once the IOI handler is connected. The caller
     * holds the object's monitor and waits on it while this returns true.
     *
     * @return true when the handler is not connected yet and the object was registered; false
     *         when it is connected
     */
    public static synchronized boolean addNotifyOnConnectionObject(Object lock)
    {
        IOIMessageHandler handler = getHandler(isSeparateServer());
        if (handler.isConnected())
        {
            return false;
        }
        if (lock != null && !waitingForConnection.contains(lock))
        {
            waitingForConnection.add(lock);
        }
        return true;
    }

    /** Wakes the objects waiting for the connection; called when the handler connects. */
    static void notifyConnected()
    {
        List<Object> waiting;
        synchronized (IOIMessageHandlerFactory.class)
        {
            waiting = new ArrayList<Object>(waitingForConnection);
            waitingForConnection.clear();
        }
        for (Object lock : waiting)
        {
            synchronized (lock)
            {
                lock.notifyAll();
            }
        }
    }

    /** Closes the handlers; the next getHandler makes new ones. */
    public static synchronized void closeHandler()
    {
        if (neoHandler != null)
        {
            neoHandler.close();
            neoHandler = null;
        }
        if (configuredHandler != null)
        {
            configuredHandler.close();
            configuredHandler = null;
        }
    }
}
