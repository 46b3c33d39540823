/*
 * Converts alert activity into log entries by flattening each AlertCustomDataItem or
 * AlertMessageEvent into a table of display values keyed by names such as General.Time and
 * Symbol.Ticker. The table is wrapped in an AlertLogEvent with the related symbol data and posted
 * to EventRegistry under the AlertLogEvent name. For fired messages the full Alert is looked up by
 * its source id in the AlertCollection singleton, and its type, criteria and symbol fill the table
 * only when that lookup finds one.
 */
package com.rentazo.fa.data.alert.actor;

import akka.actor.UntypedAbstractActor;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertCustomDataItem;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.alert.AlertLogEvent;
import com.rentazo.fa.event.alert.AlertMessageEvent;

import java.util.Date;
import java.util.Hashtable;

public class AlertPostLogActor extends UntypedAbstractActor {

    public void onReceive(Object message) throws Exception {
        if (message instanceof AlertCustomDataItem) {
            AlertCustomDataItem alert = (AlertCustomDataItem) message;

            // Hashtable rejects null values, so absent symbol data and the message text are stored
            // as empty strings.
            Hashtable<String, Object> logValues = new Hashtable<String, Object>();
            SymbolData sd = alert == null ? null : alert.getSymbolData();
            if (sd != null) {
                logValues.put("Symbol.Ticker", sd.getRentazoSymbol());
            }
            logValues.put("General.Symbol", sd != null ? sd : "");
            logValues.put("General.Type", alert.getAlertData().getAlertTypeString());
            logValues.put("General.Time", alert.getTimeString());
            logValues.put("General.Criteria", alert.getCriteriaString());
            logValues.put("General.Message", "");

            // A new AlertMessageEvent with an empty message is built here, so this branch also
            // hands listeners a message event alongside the values.
            AlertLogEvent alertLogEvent = new AlertLogEvent(logValues, new AlertMessageEvent(alert, "", null), sd);
            EventRegistry.postEvent("AlertLogEvent", alertLogEvent);
        } else if (message instanceof AlertMessageEvent) {
            AlertMessageEvent alertEvent = (AlertMessageEvent) message;

            Alert alert = AlertCollection.instance().getAlertById(alertEvent.getAlertSourceId());
            Hashtable<String, Object> logValues = new Hashtable<String, Object>();
            if (alert != null) {
                logValues.put("General.Criteria", alert.getFirstLineOfExpression());
            }
            Date time = alertEvent.getTimestamp();
            logValues.put("General.Time", time);

            if (alert != null) {
                logValues.put("General.Type", getAlertTypeDisplayString(alert));
            }

            AlertFireMessage fireMessage = (AlertFireMessage) alertEvent.getAlert();
            String msg = fireMessage.getAlertNote();
            // The optional note becomes a prefix: note Check with display text Price above 10
            // gives Check : Price above 10, while a null or empty note adds nothing.
            msg = msg != null && !msg.isEmpty() ? msg + " : " : "";
            logValues.put("General.Message", msg + fireMessage.getDisplayMessage());

            // When the alert has no symbol data of its own, the symbol string on the event is used
            // to build one; if neither exists, both symbol entries are empty strings.
            if (alert != null) {
                SymbolData symbolData = alert.getSymbolData();
                if (symbolData == null) {
                    String symbol = ((AlertMessageEvent) message).getSymbol();
                    if (symbol != null) {
                        symbolData = SymbolDataFactory.newInstance(symbol);
                    }
                }

                logValues.put("Symbol.Ticker", symbolData != null ? symbolData.getRentazoSymbol() : "");
                logValues.put("General.Symbol", symbolData != null ? symbolData : "");
            }

            // The symbol passed to the log event comes from the alert alone, so symbol data built
            // from the event string above appears only in the table.
            SymbolData sd = alert == null ? null : alert.getSymbolData();
            AlertLogEvent alertLogEvent = new AlertLogEvent(logValues, alertEvent, sd);
            EventRegistry.postEvent("AlertLogEvent", alertLogEvent);
        }
    }

    /**
     * Picks the label for the log's Type value from the alert's numeric type. Type 1 checks high,
     * low, volume and block in that order and the first match wins, 2 uses the title of the
     * alert's AlertOnType, and 3 gives Trendline. Any other value, or a type-1 alert that matches
     * none, yields an empty string.
     */
    private static String getAlertTypeDisplayString(Alert alert) {
        String alertTypeStr = "";
        int alertType = alert.getType();

        if (alertType == 1) {
            if (BasicAlertUtil.isHighAlert(alert)) {
                alertTypeStr = "High";
            } else if (BasicAlertUtil.isLowAlert(alert)) {
                alertTypeStr = "Low";
            } else if (BasicAlertUtil.isVolumeAlert(alert)) {
                alertTypeStr = "Volume";
            } else if (BasicAlertUtil.isBlockAlert(alert)) {
                alertTypeStr = "Block";
            }
        } else if (alertType == 2) {
            AlertOnType type = alert.getAlertOnType();
            alertTypeStr = type.getTitle();
        } else if (alertType == 3) {
            alertTypeStr = "Trendline";
        }
        return alertTypeStr;
    }
}
