package com.rentazo.fa.view.action;

import java.util.EventObject;

/**
 * Posted as "ActionButtonListPanelChangedEvent" when an action button panel or its setup changes.
 * The event type tells what changed: 1 the panel's menu, 2 its buttons (one was added or
 * changed), 3 a toolbar was removed.
 */
public class ActionButtonListPanelChangedEvent extends EventObject {

    public static final int MENU_CHANGED = 1;
    public static final int BUTTONS_CHANGED = 2;
    public static final int TOOLBAR_REMOVED = 3;

    private final int eventType;

    public ActionButtonListPanelChangedEvent(Object source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
