/*
 * Shows order alerts: the summary is the title plus the fired alert's display symbol, the message
 * is its display message, and the additional text comes from the event. It supplies no note, edit
 * panel or button panel, and its button hooks do nothing.
 */
package com.rentazo.fa.view.alert.popup;

import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.event.alert.AlertMessageEvent;

import javax.swing.JPanel;

public class FadeAlertPanelOrder extends FadeAlertPanel<AlertMessageEvent> {
    private static final String TITLE = "Order Alert";

    public FadeAlertPanelOrder(boolean flashModeAllowed) {
        super(TITLE, flashModeAllowed);
        initLayoutNow();
    }

    protected String getAlertSummary(AlertMessageEvent event) {
        // The event is not checked for null, which holds because setAlert calls this hook only
        // with a non-null alert. For example, the symbol "ABC" gives "Order Alert: ABC", while a
        // null or empty symbol, or an alert that is not an AlertFireMessage, leaves just "Order
        // Alert".
        String display = TITLE;

        Object alert = event.getAlert();
        if(alert instanceof AlertFireMessage) {
            AlertFireMessage message = (AlertFireMessage)alert;
            String symbol = message.getDisplaySymbol();
            if((symbol != null) && (symbol.length() > 0)) {
                display += ": " + symbol;
            }
        }
        return display;
    }

    protected String getAlertNote(AlertMessageEvent event) {
        // setAlert passes this null directly to the note label.
        return null;
    }

    protected String getAlertMessage(AlertMessageEvent event) {
        // Stays null for anything other than an AlertFireMessage, so the message panel shows an
        // empty wrapping area.
        String alertMessage = null;

        Object alert = event.getAlert();
        if(alert instanceof AlertFireMessage) {
            AlertFireMessage fireMessage = (AlertFireMessage)alert;
            alertMessage = fireMessage.getDisplayMessage();
        }
        return alertMessage;
    }

    protected String getAlertAdditionalInfo(AlertMessageEvent event) {
        String additionalInfo = null;
        if (event != null) {
            additionalInfo = event.getAdditionalMessage();
        }
        return additionalInfo;
    }


    protected JPanel getAlertEditPanel() {
        return null;
    }


    protected JPanel getButtonPanel() {
        return null;
    }


    protected void editAlert() {
    }


    protected void cycleSymbol() {
    }
}
