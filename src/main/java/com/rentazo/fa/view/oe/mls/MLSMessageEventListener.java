/*
 * Registers a single shared instance for OE message and OMS position events. For MLS messages
 * whose text starts with "Legged" and whose field 25 is 6 or 65113, it posts an indented server
 * message naming the spread and order, provided the account is found and that order's warning is
 * not suppressed. After posting, it suppresses the warning for that order ID, so later matching
 * messages for the same order post nothing. uninstallListener unregisters both events once and
 * then nulls the listener.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * Message listener for incoming MLS order messages; posts a server message
 * when a spread order reports that it has legged.
 * <p>
 * Use {@link #getInstance()} to obtain the shared instance.
 */
public class MLSMessageEventListener
        implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private static final String LEGGED_OUT_DLG_TITLE = "Legged Out";

    public static String LEGGED_UP_TEXT_PREFIX = "Legged";


    /**
     * Created during field initialization, before the constructor registers it. Registration
     * therefore runs once, when getInstance first loads the holder.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> mlsMessageListener = OEMessageReceivedListener.newListener(this, this);


    // Initialization On Demand Holder pattern
    private static final class LazyInitializationHolder {
        private static final MLSMessageEventListener mlsMessageEventListener =  new MLSMessageEventListener();
    }

    public static MLSMessageEventListener getInstance(){
        return LazyInitializationHolder.mlsMessageEventListener;
    }

    private MLSMessageEventListener() {
        EventRegistry.addListener("OEMessageReceivedEvent", mlsMessageListener);
        EventRegistry.addListener("OMSPositionMessageReceivedEvent", mlsMessageListener);
    }

    public void uninstallListener() {
        if (mlsMessageListener != null) {
            EventRegistry.removeListener("OEMessageReceivedEvent", mlsMessageListener);
            EventRegistry.removeListener("OMSPositionMessageReceivedEvent", mlsMessageListener);
            mlsMessageListener = null;
        }
    }


    @Override
    public void handleMessage(final OEMessageReceivedEvent event) {
            OEMessage message = event.getMessage();
            if (message.isMLS()) {
                Long action = message.getLongValue(25);
                String text = message.getString(45);
                // Example: text "Legged out" with field 25 at 65113 qualifies, while "Filled" with
                // field 25 at 6 does not.
                if (text != null && text.startsWith(LEGGED_UP_TEXT_PREFIX) && (action == 6 || action == 65113)) {
                    String orderID = message.getString(17);
                    long acct = message.getLongValue(60);
                    OEServerConnection.getAccountCollection().findAccount(acct);
                    if ((OEServerConnection.getAccountCollection().findAccount(acct) != null) && !WarningsMLSAction.isWarningSuppressed(WarningsMLSAction.WarningType.LEGGED_OUT, orderID)) {
                        String spreadName = message.getString(1348);
                        // indent every line of the text
                        text = "\t" +text.replace("\n", "\n\t");
                        OEServerConnectionImpl.postServerMessageEvent(8, 40,
                                "Spread: " + spreadName + ":\r\n\r\n" + text + "\r\n\r\n (Order ID: " + orderID + ")", false);
                        // Example: "A\nB" is posted as "\tA\n\tB". Recording the order ID only
                        // after posting lets the first matching message through.
                        WarningsMLSAction.suppressWarning(WarningsMLSAction.WarningType.LEGGED_OUT, orderID);
                    }
                }
            }
        }

}
