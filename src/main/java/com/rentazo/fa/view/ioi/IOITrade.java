/*
 * Turns an IOI message into a pre-filled order on the opposite side and hands it to a broker
 * action. The static doTrade checks that the message can be traded, finds the enclosing View and
 * logs in synchronously. It then starts an instance, whose doTrade registers a symbol-change
 * listener with the master user's portfolio for the symbol in field 623. When that listener sees a
 * matching change, it unregisters itself and calls finishTrade, which copies message fields into
 * order attributes and fires a finish trigger at the action. The static predicates and finishTrade
 * share mapBrokerToDestination, so a message judged tradeable maps to a non-empty destination.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPluginFactory;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;

/**
 * Convenience class for handling IOI trade action.
 * 
 */
public class IOITrade {
    private static final ResourceHandler resourceBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.view.ioi.IOIBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Trade-type value from the bundle; isMessageTradeable rejects any message whose string field
     * 618 equals it.
     */
    private static final String TRADE_AD = resourceBundle.getResourceString("IOI_Advertise_Type");

    private View view;
    private IOIMessage tradeMessage;
    private SymbolData symbolData;
    /**
     * One listener per instance, so the portfolio can match it when the callback removes it.
     */
    private NewSymbolChangedListener symbolChangedListener = new NewSymbolChangedListener();

    private static final Integer PARENT_FRAME_INTEGER = 65334;
    private static final String NAME_KEY = "TradeIOI";
    private static final String EMPTY_STR = "";
    /**
     * Static, so every IOITrade instance shares it; finishTrade overwrites it on each call, while
     * mapBrokerToDestination and isMessageTradeable use locals of the same name.
     */
    private static String destination = EMPTY_STR;

    /**
     * Creates a new IOITrade object.
     * 
     * @param v
     *            The view the trade was started from, may be null.
     * @param trade
     *            The IOI message to trade.
     */
    public IOITrade(View v, IOIMessage trade) {
        view = v;
        tradeMessage = trade;
    }

    /**
     * Only starts the trade: the order is built later, in finishTrade, once the portfolio reports
     * the symbol. If field 623 is absent, the symbol is the empty string.
     */
    public void doTrade() {
        String symbol = EMPTY_STR;
        IOIField field = tradeMessage.getField(623);
        if (field != null) {
            symbol = field.getData().toString();
        }

        SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
        // The SymbolData returned here is kept only until the callback replaces it with the
        // event's data, which finishTrade then reads.
        symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo,
                symbolChangedListener);

    }

    /**
     * Runs from the listener callback and needs symbolData to be set, since it reads the symbol
     * and exchange from it. Each field falls back to a default when it is absent or does not
     * parse, so a sparse message still yields an order.
     */
    private void finishTrade() {
        // construct order attributes
        OrderAttributes attributes = new OrderAttributes();
        OrderAttributes additionalAttributes = new OrderAttributes();

        // Uses the originating view's frame, or the main window when the trade was started without
        // a view.
        ILFrame parentFrame = null;
        if (view != null) {
            parentFrame = view.getParentILFrame();
        } else {
            parentFrame = AllApplet.getMainWindow();
        }

        attributes.put(PARENT_FRAME_INTEGER, parentFrame);
        attributes.put(Integer.valueOf(65335), symbolData);

        StringAttribute symbolAttribute = new StringAttribute(19, symbolData.getRentazoSymbol());
        attributes.put(Integer.valueOf(symbolAttribute.getID()), symbolAttribute);

        // Switch the side
        int side = 1;
        // The IOI side is inverted: "1" becomes 2, and any other number becomes 1. A missing or
        // unparsable value defaults to 1 and so becomes 2; for example, "2" gives 1 and "abc"
        // gives 2.
        IOIField sideField = tradeMessage.getField(619);
        if (sideField != null) {
            try {
                side = Integer.valueOf(sideField.getData().toString());
            } catch (NumberFormatException ex) {
                side = 1;
            }
        }
        IntegerAttribute sideAttribute = new IntegerAttribute(26,
                side == 1 ? 2 : 1); // switch the side
        attributes.put(Integer.valueOf(sideAttribute.getID()), sideAttribute);

        // Quantity defaults to 0 when field 638 is missing or not an integer, for example "1.5".
        int quantity = 0;
        IOIField quantityField = tradeMessage.getField(638);
        if (quantityField != null) {
            try {
                quantity = Integer.valueOf(quantityField.getData().toString());
            } catch (NumberFormatException ex) {
                quantity = 0;
            }
        }
        IntegerAttribute sizeAttribute = new IntegerAttribute(22, quantity);
        attributes.put(Integer.valueOf(sizeAttribute.getID()), sizeAttribute);

        // The price never goes out as zero or negative: "0", "-5", a missing field or "n/a" all
        // become 1e-09, while "12.5" stays 12.5.
        double zeroPrice = 1e-09;
        double price = zeroPrice;
        IOIField priceField = tradeMessage.getField(624);
        if (priceField != null) {
            try {
                price = Double.valueOf(priceField.getData().toString());
                if (price <= 0.0d) {
                    price = zeroPrice;
                }
            } catch (NumberFormatException ex) {
                price = zeroPrice;
            }
        }
        DoubleAttribute priceAttribute = new DoubleAttribute(61, price);
        attributes.put(Integer.valueOf(priceAttribute.getID()), priceAttribute);

        String broker = EMPTY_STR;
        IOIField brokerField = tradeMessage.getField(625);
        if (brokerField != null) {
            broker = brokerField.getData().toString();
        }

        // An unknown broker or missing destination table gives an empty destination rather than
        // null.
        destination = mapBrokerToDestination(broker);

        StringAttribute destinationAttribute = new StringAttribute(42, destination);
        attributes.put(Integer.valueOf(destinationAttribute.getID()), destinationAttribute);

        String accountName = EMPTY_STR;

        // The account chain is exchange of the symbol, then the defaults property
        // "oe.account.name" for that exchange's set, then the display name, then the account
        // collection, then the account name. Any break leaves the name empty.
        int exchange = symbolData.getExchangeInt();
        OrderEntryDefaults props = OESettingsData.getDefaults();
        String accountDisplayName = props.getProperty(OrderEntryDefaults.getSecurityAndExchangeSetID(exchange),
                "oe.account.name");
        OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            OEMessageAccount account = collection.getAccountByDisplayName(accountDisplayName);
            // A null account from the lookup also lands in this catch, so the account name stays
            // empty.
            try {
                accountName = account.getAccountName();
            } catch (Exception ex) {
                // just leave it blank
            }
        }
        StringAttribute accountAttribute = new StringAttribute(24, accountName);
        attributes.put(Integer.valueOf(accountAttribute.getID()), accountAttribute);

        // The message id and actionable flag go into additionalAttributes, not the main order
        // attributes.
        String id = EMPTY_STR;
        IOIField idField = tradeMessage.getField(620);
        if (idField != null) {
            id = idField.getData().toString();
        }
        StringAttribute idAttribute = new StringAttribute(617, id);
        additionalAttributes.put(Integer.valueOf(idAttribute.getID()), idAttribute);

        // The flag is forwarded only when field 663 exists: it is "Y" whenever the message reports
        // itself actionable, otherwise the field's own value.
        IOIField actionableFlagField = tradeMessage.getField(663);
        if (actionableFlagField != null) {
            id = actionableFlagField.getData().toString();
            // The 'Y' and 'N' values indicate whether the IOI is actionable
            if (tradeMessage.isActionable()) {
                id = "Y"; //$NON-NLS-1$
            }
            StringAttribute actionableFlagAttribute = new StringAttribute(663, id);
            additionalAttributes.put(Integer.valueOf(actionableFlagAttribute.getID()), actionableFlagAttribute);
        }

        // The action is created, triggered once with the parent frame, and disposed within this
        // call.
        BrokerAction action = NeoPluginFactory.createBrokerAction(NAME_KEY, NAME_KEY, attributes, additionalAttributes);
        FinishTriggeredEvent finishTrigger = new FinishTriggeredEvent();
        finishTrigger.put(PARENT_FRAME_INTEGER, parentFrame);

        TriggerReceivedEvent event = new TriggerReceivedEvent(this, finishTrigger);
        action.handleTrigger(event);
        action.dispose();
    }

    /**
     * map IOI broker qualifier to order destination
     */
    public static String mapBrokerToDestination(String broker) {
        // Returns an empty string, never null, both when no destination table is available and
        // when the broker has no mapping.
        String destination = EMPTY_STR;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            destination = destinations.getIOIBrokerDestName(broker);
        }

        if (destination == null) {
            destination = EMPTY_STR;
        }

        return destination;
    }

    /**
     * Inner class, so the callback writes the enclosing instance's symbolData and calls its
     * finishTrade.
     */
    class NewSymbolChangedListener implements NSymbolChangedListener {
        public NewSymbolChangedListener() {
        }

        @Override
        public int getChangeTypeMask() {
            // Asks only for change type 1, the same bit symbolChanged tests.
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

            int changeType = event.getType();
            symbolData = event.getSymbolData();
            // The listener removes itself before the check, so it fires at most once even when the
            // change does not match and no trade follows.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);

            if (((changeType & 1) > 0)
                    && symbolData.getSymbologyInfo().equals(symbologyInfo)) {
                finishTrade();
            }
        }
    }

    /**
     * Messages with unresolved symbols are allowed here. No trade starts if the login fails or is
     * refused.
     */
    public static void doTrade(Component source, IOIMessage tradeMessage) {
        if (isMessageTradeable(true, tradeMessage)) {
            // show login screen, if needed
            View parentView = getParentView(source);
            boolean loggedIn = OEAuthenticator.synchronousLogin(parentView);
            if (loggedIn) {
                IOITrade ioiTrade = new IOITrade(parentView, tradeMessage);
                ioiTrade.doTrade();
            }
        }
    }

    /**
     * Climbs the AWT parent chain from comp itself and returns the first View found. It returns
     * null for a null comp or when no ancestor is a View.
     */
    public static View getParentView(Component comp) {

        if (comp instanceof View) {
            return (View) comp;
        }

        Component c = comp;
        while (c != null) {

            if (c instanceof View) {
                return (View) c;
            }
            c = c.getParent();
        }
        return null;

    }

    /**
     * A message counts as cancelled only when field 622 is present and equals "C".
     */
    public static boolean isMessageCancelled(IOIMessage message) {
        boolean isCancelled = false;
        IOIField field = message.getField(622);
        if (field != null) {
            isCancelled = field.getData().equals("C");
        }

        return isCancelled;
    }

    /**
     * Indicates if the message is tradeable. Tradeability is determined by these conditions<br>
     * 1. can translate to a valid Destination.<br>
     * 2. message is not disabled.<br>
     * 
     * @param allowUnresolved
     *            include messages with unresolved symbol
     * 
     * @param tradeMessage
     * 
     * @return true if the message is tradeable
     */

    public static boolean isMessageTradeable(boolean allowUnresolved, IOIMessage tradeMessage) {
        // Starts true and each check can only clear it. For example, a resolved message whose
        // broker maps to a destination and that is not cancelled stays true.
        boolean messageTradeable = true;

        if (!allowUnresolved) {
            messageTradeable = tradeMessage.getSubscribeError() != 4352;
        }

        IOIField field = tradeMessage.getField(618);
        if (field != null && field.getDataType() == IOIField.DataType.STRING) {
            IOIFieldString tradeType = (IOIFieldString) field;
            messageTradeable = messageTradeable && !tradeType.getData().equals(TRADE_AD);
        }

        String broker = EMPTY_STR;
        IOIField brokerField = tradeMessage.getField(625);
        if (brokerField != null) {
            broker = brokerField.getData().toString();
        }

        String destination = mapBrokerToDestination(broker);

        messageTradeable = messageTradeable && (destination.length() > 0) && !isMessageCancelled(tradeMessage);

        return messageTradeable;
    }

    /**
     * Disabled means subscribe error 4352 or cancelled. Unlike isMessageTradeable, this ignores
     * the allowUnresolved setting, the trade type and the destination.
     */
    public static boolean isMessageDisabled(IOIMessage message) {

        boolean isDisabled = (message.getSubscribeError() == 4352);
        if (!isDisabled) {
            IOIField field = message.getField(622);
            if (field != null) {
                isDisabled = field.getData().equals("C");
            }
        }

        return isDisabled;
    }

}
