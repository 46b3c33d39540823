package com.rentazo.fa.view.event.launchbar;

import java.util.EventObject;

/**
 * Message event sent to the LaunchToolbar to indicate that a MainMenuPopup has been closed
 */
public class MainMenuPopupCloseEvent extends EventObject {

    public static final String EVENT_STRING = "MainMenuPopupCloseEvent";

    /**
     * @param inSource
     *            the object sending the event
     */
    public MainMenuPopupCloseEvent(Object inSource) {
        // Carries only the source; EventObject rejects a null source.
        super(inSource);
    }
}
