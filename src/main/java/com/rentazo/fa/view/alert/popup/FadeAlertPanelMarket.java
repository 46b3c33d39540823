/*
 * Shows market data alerts. The summary, note and message come from AlertPopupMessageFactory, the
 * additional text from the event, and the message colour from a colour scheme shared by every
 * instance. Up and down colours follow either the fired alert's comparison condition or the custom
 * data item's high/low flag. It supplies no edit panel or button panel, so those areas stay
 * hidden.
 */
package com.rentazo.fa.view.alert.popup;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCustomDataItem;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;

import java.awt.Color;

import javax.swing.JPanel;

public class FadeAlertPanelMarket extends FadeAlertPanel<AlertMessageEvent> {
    private static final String TITLE = "Market Data Alert";

    /**
     * Static, so one scheme serves every instance; setColorScheme keeps the current scheme when
     * given null.
     */
    static private ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();

    public FadeAlertPanelMarket(boolean flashModeAllowed) {
        super(TITLE, flashModeAllowed);
        // Called after super returns, once the whole object has been built, as the base class
        // expects.
        initLayoutNow();
    }

    public static void setColorScheme(ColorScheme newColorScheme) {
        if(newColorScheme != null) {
            colorScheme = newColorScheme;
        }
    }

    protected String getAlertSummary(AlertMessageEvent event) {
        return AlertPopupMessageFactory.getSummaryString(event);
    }

    protected String getAlertNote(AlertMessageEvent event) {
        return AlertPopupMessageFactory.getNoteString(event);
    }

    protected String getAlertMessage(AlertMessageEvent event) {
        return AlertPopupMessageFactory.getMessageString(event);
    }

    protected String getAlertAdditionalInfo(AlertMessageEvent event) {
        String additionalInfo = null;
        if (event != null) {
            additionalInfo = event.getAdditionalMessage();
        }
        return additionalInfo;
    }

    @Override
    protected Color getMessageColor(AlertMessageEvent event) {
        Color messageColor = null;

        Object alert = event != null ? event.getAlert() : null;
        if (alert instanceof AlertFireMessage && colorScheme != null) {
            AlertFireMessage fireMessage = (AlertFireMessage) alert;
            Alert fireAlert = fireMessage.getAlert();
            if (fireAlert != null) {
                String leftField = fireAlert.getExpressionImpl().getCustomFieldLeft();
                // The field name and the conditions are compared ignoring case.
                if (leftField != null && leftField.equalsIgnoreCase("Symbol.Trade")) {
                    String condition = fireAlert.getExpressionImpl().getCondition();
                    if (condition.equalsIgnoreCase(">=") || condition.equalsIgnoreCase(">")) {
                        messageColor = colorScheme.getColor("UP");
                    } else if (condition.equalsIgnoreCase("<=") || condition.equalsIgnoreCase("<")) {
                        messageColor = colorScheme.getColor("DOWN");
                    }
                }

            }
        } else if (alert instanceof AlertCustomDataItem && colorScheme != null) {
            AlertCustomDataItem customAlert = (AlertCustomDataItem) alert;
            if (customAlert.getAlertData().isHighAlert()) {
                messageColor = colorScheme.getColor("UP");
            } else if (customAlert.getAlertData().isLowAlert()) {
                messageColor = colorScheme.getColor("DOWN");
            }
        }
        if (messageColor == null) {
            messageColor = super.getMessageColor(event);
        }
        return messageColor;
    }

    /**
     * Returning null leaves the edit area hidden.
     */
    protected JPanel getAlertEditPanel() {
        return null;
    }


    /**
     * Returning null keeps the button row, including the edit and cycle buttons, hidden.
     */
    protected JPanel getButtonPanel() {
        return null;
    }


    protected void editAlert() {
    }


    protected void cycleSymbol() {
    }
}
