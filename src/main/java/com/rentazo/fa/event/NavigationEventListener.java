package com.rentazo.fa.event;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.launchbar.MenuFeature;

import java.util.EventObject;

/**
 * Opens the window a navigation hot key names. Unless the hot key asks for a new window, a window
 * of that kind that is already showing is brought to the front instead. Windows opened here load
 * their saved default layout (MainFrame.loadDefaultLayout checks for this listener as the source).
 */
public class NavigationEventListener extends EREventListener
{

    public NavigationEventListener(Object target)
    {
        super(target);
    }

    @Override
    public void doEvent(EventObject event)
    {
        if (event instanceof NavigationEvent)
        {
            final NavigationEvent navigationEvent = (NavigationEvent) event;
            InvokeSwing.now(() -> navigate(navigationEvent));
        }
    }

    private void navigate(NavigationEvent event)
    {
        String windowName = event.getWindowName();
        if (windowName == null)
        {
            return;
        }
        if (!event.isOpenNewWindow())
        {
            MainFrame showing = findShowingFrame(windowName);
            if (showing != null)
            {
                showing.setVisible(true);
                showing.toFront();
                showing.requestFocus();
                return;
            }
        }
        WindowManager.getInstance().launchWindow(windowName, new OpenWindowEvent(this, windowName));
    }

    /**
     * @return a showing window of the menu feature named (by long name or layout ID), or null
     */
    private static MainFrame findShowingFrame(String windowName)
    {
        MenuFeature feature = MenuFeatureData.getMenuFeatureByLongName(windowName);
        if (feature == null)
        {
            feature = MenuFeatureData.getMenuFeatureByLayoutID(windowName);
        }
        if (feature == null)
        {
            return null;
        }
        String layoutID = feature.getLayoutID();
        for (MainFrame frame : WindowManager.getInstance().getShowing())
        {
            if (frame.isVisible() && layoutID.equals(frame.getLayoutID()))
            {
                return frame;
            }
        }
        return null;
    }
}
