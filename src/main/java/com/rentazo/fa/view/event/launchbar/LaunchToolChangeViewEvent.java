package com.rentazo.fa.view.event.launchbar;

import java.util.EventObject;

/**
 * Message event sent to the LaunchToolbar to indicate that a Property has been modified which might affect the
 * visibility/display of one or more tools on the Toolbar
 */
public class LaunchToolChangeViewEvent extends EventObject {

    public static final String EVENT_STRING = "LaunchToolChangeViewEvent";

    /**
     * @param inSource
     *            the object sending the event
     */
    public LaunchToolChangeViewEvent(Object inSource) {
        // Carries only the source, so receivers must re-read the changed properties themselves.
        super(inSource);
    }
}
