/*
 * Event sent when custom ticket settings change; it carries one flag telling whether the selected
 * target ticket changed.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import java.util.EventObject;

public class CustomTicketSettingsEvent extends EventObject {

    public static final String EVENT_STRING = "CUSTOM_TICKET_SETTINGS_EVENT";

    /**
     * Public field, also reached through the accessors; it stays false unless set.
     */
    public boolean selectedTargetTicketChanged = false;

    public CustomTicketSettingsEvent(final Object source) {
        super(source);
    }

    public boolean isSelectedTargetTicketChanged() {
        return selectedTargetTicketChanged;
    }

    public void setSelectedTargetTicketChanged(final boolean selectedTargetTicketChanged) {
        this.selectedTargetTicketChanged = selectedTargetTicketChanged;
    }

}
