package com.rentazo.event;

import java.util.EventObject;

/**
 * A message for the system status window and its listeners, posted under "ServerMessage": its
 * ID (8 for an ordinary status text), the service it concerns, its severity (10 low, 20 medium,
 * 30 high, 40 critical), the text, and optionally a modifier and the resource it is about (a
 * destination, an order). A critical message is shown in a dialog when showDialog (or
 * showDialogOnlyForAll) is set, else in the alert popup with its alert popup text.
 */
public class ServerMessageEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int messageID;
    private final int serviceType;
    private final int messageSeverity;
    private String message;
    private final int messageModifier;
    private final transient Object affectedResource;
    private boolean showDialog = false;
    private boolean showDialogOnlyForAll = false;
    private String alertPopupMessage;

    public ServerMessageEvent(Object source, int messageID, int serviceType, int messageSeverity, String message) {
        this(source, messageID, serviceType, messageSeverity, message, 0, null);
    }

    public ServerMessageEvent(Object source, int messageID, int serviceType, int messageSeverity, String message,
            int messageModifier, Object affectedResource) {
        super(source);
        this.messageID = messageID;
        this.serviceType = serviceType;
        this.messageSeverity = messageSeverity;
        this.message = message;
        this.messageModifier = messageModifier;
        this.affectedResource = affectedResource;
    }

    public int getMessageID() {
        return messageID;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getMessageSeverity() {
        return messageSeverity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean isShowDialogOnlyForAll() {
        return showDialogOnlyForAll;
    }

    public void setShowDialogOnlyForAll(boolean showDialogOnlyForAll) {
        this.showDialogOnlyForAll = showDialogOnlyForAll;
    }

    /**
     * @return the text for the alert popup; the message itself when none was set
     */
    public String getAlertPopupMessage() {
        return (alertPopupMessage != null) ? alertPopupMessage : message;
    }

    public void setAlertPopUpMessage(String alertPopupMessage) {
        this.alertPopupMessage = alertPopupMessage;
    }

    public int getMessageModifier() {
        return messageModifier;
    }

    public Object getAffectedResource() {
        return affectedResource;
    }

    @Override
    public String toString() {
        return "ServerMessageEvent[id=" + messageID + ", service=" + serviceType + ", severity=" + messageSeverity
                + ", modifier=" + messageModifier + ", message=" + message + "]";
    }
}
