package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * A navigation hot key was pressed: open (or bring forward) the window it names. Posted as
 * "NavigationEvent" and handled by {@link NavigationEventListener}.
 */
public class NavigationEvent extends EventObject
{

    private final String windowName;
    private final boolean openNewWindow;

    public NavigationEvent(Object source, String windowName, boolean openNewWindow)
    {
        super(source);
        this.windowName = windowName;
        this.openNewWindow = openNewWindow;
    }

    public String getWindowName()
    {
        return windowName;
    }

    public boolean isOpenNewWindow()
    {
        return openNewWindow;
    }
}
