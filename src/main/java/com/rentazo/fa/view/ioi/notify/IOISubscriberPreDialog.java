/*
 * Waits for symbol data on the IOI's symbol and, once it arrives, runs a broker action for the
 * message. The constructor subscribes a listener on the master user's portfolio and does nothing
 * when the message has no symbol. On a symbol-data event, the listener fills an IOIBrokerAction
 * with the message, the pending orders and extra attributes, copies the symbol data into the order
 * attributes, then calls handleTrigger with a FinishTriggeredEvent that carries the parent frame.
 * It then unregisters itself.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.IOIBrokerAction;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.BrokerConfirmOrderPanel;

import java.awt.Container;
import java.util.Collection;

public class IOISubscriberPreDialog {

    public IOISubscriberPreDialog(Container parent, IOIMessage ioiMsg, Collection<OrderMessage> pendingData) {
        String symbolStr = ioiMsg.getSymbol();
        if (symbolStr != null) {
            // The raw symbol is turned into the portfolio's subscribe string before the
            // subscription is registered.
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolStr);
            myNSymbolChangedListener listener = null;
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
            listener = new myNSymbolChangedListener(parent, ioiMsg, pendingData);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
        }
    }

    private class myNSymbolChangedListener implements NSymbolChangedListener {

        private final Container parent;
        private final IOIMessage ioiMsg;
        private final Collection<OrderMessage> pendingData;
        /**
         * One action per listener, filled in place when the event arrives.
         */
        private final IOIBrokerAction action = new IOIBrokerAction();

        public myNSymbolChangedListener(Container parent, IOIMessage ioiMsg,
                                        Collection<OrderMessage> pendingData) {
            this.parent = parent;
            this.ioiMsg = ioiMsg;
            this.pendingData = pendingData;

        }

        public int getChangeTypeMask() {
            // symbol data changes
            return 1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Events without bit 1 are ignored and leave the listener registered.
            if ((event.getType() & 1) != 0) {
                SymbolData symbolData = event.getSymbolData();
                // Null symbol data skips the action but still reaches the removal below.
                if (symbolData != null) {
                    action.setIOIMessage(ioiMsg);
                    action.setPendingData(pendingData);
                    action.setAdditionalAttributes(createAdditionalAttributes());
                    OrderAttributes attributes = (OrderAttributes) action.getAttributes();
                    BrokerConfirmOrderPanel.setAttrsFromSymbolData(attributes, symbolData, 1);
                    // the last step is to run the broker action
                    ILFrame parentFrame = ViewUtil.getILFrame(parent);
                    FinishTriggeredEvent ftEvent = new FinishTriggeredEvent();
                    // key for the source frame of the trigger
                    ftEvent.put(65334, parentFrame);
                    TriggerReceivedEvent trEvent = new TriggerReceivedEvent(parent, ftEvent);
                    action.handleTrigger(trEvent);
                }
                // Reached for every bit-1 event, with or without data, so the listener handles at
                // most one such event.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
        }

        /**
         * Copies message field 620 into attribute 617, and field 663 into attribute 663. If field
         * 620 is missing, attribute 617 is an empty string. If field 663 is missing, attribute 663
         * is left out entirely, even for an actionable message. For example, field 663 holding "N"
         * gives "Y" when isActionable is true and "N" otherwise.
         */
        private PluginAttributes createAdditionalAttributes() {
            OrderAttributes additionalAttributes = new OrderAttributes();
            // id is reused for the actionable value below, after attribute 617 has already been
            // built.
            String id = "";
            IOIField idField = ioiMsg.getField(620);
            if (idField != null) {
                id = idField.getData().toString();
            }
            StringAttribute idAttribute = new StringAttribute(617, id);
            additionalAttributes.put(Integer.valueOf(idAttribute.getID()), idAttribute);

            // actionable
            IOIField actionableFlagField = ioiMsg.getField(663);
            if (actionableFlagField != null) {
                id = actionableFlagField.getData().toString();
                if (ioiMsg.isActionable()) {
                    id = "Y";
                }
                StringAttribute actionableFlagAttribute = new StringAttribute(663, id);
                additionalAttributes.put(Integer.valueOf(actionableFlagAttribute.getID()), actionableFlagAttribute);
            }
            return additionalAttributes;
        }
    }
}
