/*
 * Example subscriber: constructing it registers an inner subscriber with the shared
 * WindowEventBus, which prints the frame's layout ID and the numeric AWT ID of each window event.
 */
package com.rentazo.fa.view.eventbus;

import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.util.StringOut;

import java.awt.event.WindowEvent;

public class WindowEventBusSampleListener {

    public WindowEventBusSampleListener() {
        registerListeners();
    }

    private void registerListeners() {
        WindowEventBus.getInstance().register(new WindowEventSubscriber());
    }

    class WindowEventSubscriber {
        /**
         * Guava calls this for every NeoWindowEvent posted after registration.
         */
        @Subscribe
        public void handleWindowEvent(NeoWindowEvent event) {
            MainFrame frame = event.getFrame();
            WindowEvent windowEvent = event.getWindowEvent();

            StringOut.println("WindowEventBusSampleListener Frame : " + frame.getLayoutID() + " event : "
                    + windowEvent.getID());
        }
    }
}
