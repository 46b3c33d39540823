/*
 * Opens a modeless request-for-quote dialog for a symbol, decides whether a symbol qualifies for
 * the feature, and routes server replies to per-request listeners. RFQManager keeps a static map
 * from unique ID to ActionListener. Adding the first entry registers a handler for
 * "OEMessageReceivedEvent" with EventRegistry, and removing the last entry unregisters it.
 * Incoming messages with ID 1630 are matched to a listener by their string field 1091, and only
 * some action codes in field 25 are passed on.
 */
package com.rentazo.fa.view.oe.userspread.rfq;

import com.google.common.base.Strings;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ConcurrentHashMap;

public class RequestForQuoteUtils {

    /**
     * Keyed by unique ID, so a second put with the same ID replaces the earlier listener. Whether
     * this map is empty decides when the event handler is registered and unregistered.
     */
    private static final ConcurrentHashMap<String, ActionListener> requestForQuoteMap = new ConcurrentHashMap<String, ActionListener>();

    /**
     * Nothing happens when either argument is null. The created dialog is neither stored nor
     * returned here.
     */
    public static void handleRequestForQuote(Container parent, SymbolData symbolData) {
        if (parent != null) {
            if (symbolData != null) {
                new RequestForQuoteDialog(parent, "Request For Quote", symbolData, Dialog.ModalityType.MODELESS);
            }
        }
    }

    /**
     * The feature check runs first, so the symbol's exchange is only consulted when the feature
     * flag is on.
     */
    public static boolean isEnabledForRequestForQuote(SymbolData sd) {
        return isFeatureSupported() && sd != null && UserSpreadDataUtils.isUserDefinedSpreadsExchange(sd.getExchangeInt());
    }

    public static boolean isFeatureSupported() {
        return UserData.getMasterUser().isFeatureEnabled(144);
    }

    public static class RFQManager implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

        static RFQManager rfqManager = null;

        /**
         * Creates the single instance lazily on the first call; later calls return that same
         * object.
         */
        public static RFQManager getInstance() {
            if (rfqManager == null) {
                rfqManager = new RFQManager();
            }
            return rfqManager;
        }

        RFQManager() {
        }

        /**
         * Registers only while the map is still empty, meaning just before the first put. Later
         * adds made while entries remain do not register again.
         */
        private void addListener() {
            if (requestForQuoteMap.size() == 0) {
                final OEMessageReceivedListener<?> messageListener = OEMessageReceivedListener.newListener(this, this);
                EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
            }
        }

        /**
         * Called after an entry is removed, so it unregisters only once the last entry has gone.
         */
        private void removeListener() {
            if (requestForQuoteMap.size() == 0) {
                EventRegistry.removeListener("OEMessageReceivedEvent", this);
            }
        }

        /**
         * A null or empty ID or a null listener is ignored. addListener runs before the put, so
         * its size check sees the map as it was before this entry.
         */
        public void addListenerToMap(String uniqueID, ActionListener listener) {
            if (!Strings.isNullOrEmpty(uniqueID)) {
                if (listener != null) {
                    addListener();
                    requestForQuoteMap.put(uniqueID, listener);
                }
            }
        }

        /**
         * removeListener runs even for a null or empty ID, but it acts only if the map is already
         * empty.
         */
        public void removeListenerFromMap(String uniqueID) {
            if (!Strings.isNullOrEmpty(uniqueID)) {
                requestForQuoteMap.remove(uniqueID);
            }
            removeListener();
        }

        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            OEMessage message = event.getMessage();
            if (message != null && message.getID() == 1630) {
                processResponseFromServer(message);
            }
        }

        /**
         * Example: with "R1" registered and a message whose field 1091 is "R1" and field 25 holds
         * 3, the listener receives an ActionEvent. A value such as 2, an unknown ID, or a missing
         * field 25 is dropped silently.
         */
        private void processResponseFromServer(OEMessage message) {
            String uniqueID = message.getString(1091);
            if (!Strings.isNullOrEmpty(uniqueID)) {
                ActionListener listener = requestForQuoteMap.get(uniqueID);
                if (listener != null) {
                    OEField actionField = message.findField(25);
                    if (actionField != null) {
                        // only these action codes are forwarded to the registered listener
                        switch (actionField.getDataAsInt()) {
                        case 1:
                        case 3:
                        case 14:
                            // The message itself is the event source, so the listener can read
                            // further fields from it. The field's text becomes the action command.
                            listener.actionPerformed(new ActionEvent(message, ActionEvent.ACTION_FIRST, actionField.toString()));
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }

    }

}
