/*
 * Converts between the pairs ticket's display state and order-engine messages for a two-leg order.
 * On the read side, createPairsOrderDataFromOEMessages fills PairsOrderData and the MonitoredPair
 * from either an incoming message list or a target list. loadAlgoValues then loads the algo
 * strategy from the same messages. On the write side, createParentOrderMessage builds the parent
 * order, and createLegOEMessage then builds each leg by copying algo parameter fields from that
 * parent, so the parent has to be finished first. verifyPairsOrder runs PairsOrderVerifier and
 * shows any errors in a dialog.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.google.common.base.Strings;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.ParameterValueFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.pairs.AlgoParameterDataPairsXml;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class PairsUtil {
    /**
     * Static initializers run in textual order, so brandBundle must stay declared above
     * RESTRICTED_ADDITIONAL_INFO, which reads from it during class loading.
     */
    protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
    protected static ResourceHandler ideaBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Throws even when reached through reflection, so no instance can exist and every member is
     * used statically.
     */
    private PairsUtil() {
        throw new IllegalStateException("PairsUtil is a static Utility class");
    }

    /**
     * Checks the master user's feature flag 57 each time it is called; the result is not cached.
     */
    public static boolean isFeatureSupported() {
        return UserData.getMasterUser().isFeatureEnabled(57);
    }

    /**
     * Returns true unconditionally, so any caller's branch for unsupported target trading is never
     * taken.
     */
    public static boolean isTargetTradingSupported() {
        return true;
    }

    /**
     * determines whether the passed in OEMessage (which corresponds to a pair order)
     * indicates that the new pair ticket should be used
     */
    public static boolean useNewPairView(OEMessage oeMessage) {
        // Only the presence of field 1097 matters; its value is not read.
        return oeMessage.containsOEField(1097);
    }

    public static boolean isMarketDataEnabled() {
        return !UserData.getMasterUser().isMarketDataDisabled();
    }

    /**
     * Trims before testing, so whitespace-only input also becomes null: "  ab " gives "ab" and "
     * " gives null.
     */
    public static String nullIfEmpty(String value) {
        if (value != null) {
            value = value.trim();
            if (value.length() == 0) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Never returns null, and non-null input is trimmed the same way as in nullIfEmpty, so " x "
     * gives "x".
     */
    public static String emptyIfNull(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * creates the pairs order data from the data  included in the pairs ticket params
     */
    public static void createPairsOrderDataFromOEMessages(PairsViewParams pairsParams, PairsOrderData pairsOrderData, MonitoredPair mpair) {
        // The view type is copied before branching, so it is set for both message-based and
        // target-based tickets.
        pairsOrderData.setPairViewType(pairsParams.getViewType());
        if (pairsParams.isTargetView()) {
            createPairsOrderDataFromTargets(pairsParams, pairsOrderData, mpair);
        }
        else {
            List<OEMessage> messages = pairsParams.getOEMessageList();
            StringOut.println("PairsTicket - Full OEMessage Received: " + messages.toString());
            // The first message is the header; an empty list throws here. The whole list, header
            // included, then goes to setLegs, where each message's field 682 picks the leg it
            // fills.
            OEMessage headerMsg = messages.get(0);
            setHeader(headerMsg, pairsOrderData, mpair);
            setLegs(messages, pairsOrderData, mpair);
        }
    }

    /**
     * creates the pairs order data from the data  included in the pairs ticket params
     * when in a target view
     */
    public static void createPairsOrderDataFromTargets(PairsViewParams pairsParams, PairsOrderData pairsOrderData, MonitoredPair mPair) {
        List<NTarget> targets = pairsParams.getTargetList();
        // first target is the header target
        NTarget headerTarget = targets.get(0);
        setHeaderDataFromTarget(headerTarget, pairsOrderData, mPair, pairsParams.isTargetUnwind());
        setLegsFromTargets(targets, pairsOrderData, mPair, pairsParams.isTargetUnwind());
    }

    /**
     * Expects pairsOrderData to already hold its algo strategy and change-order flag, since both
     * are read here rather than derived.
     */
    public static void loadAlgoValues(PairsViewParams pairsParams, PairsOrderData pairsOrderData) {
        if (pairsParams.isTargetView()) {
            // for open targets we don't load up any algo parameters
            return;
        }
        List<OEMessage> messages = pairsParams.getOEMessageList();
        OEMessage commonMessage = messages.get(0);
        boolean isChangeOrder = pairsOrderData.isChangeOrder();
        AlgoStrategyPairsXml strategy = pairsOrderData.getAlgoStrategy();
        if (strategy == null) {
            StringOut.println("PairsTicket - missing strategy information, possible user set up issue...");
        }
        else {
            // The header message is loaded with no leg index. The loop then loads every message,
            // header included, a second time for the leg named by its field 682.
            strategy.loadFrom(commonMessage, isChangeOrder);
            for (OEMessage legMessage : messages) {
                // Field 682 holds a one-based leg number, so a value of 2 selects leg index 1.
                int leg = legMessage.getLongValue(682).intValue() - 1;
                strategy.loadFrom(legMessage, isChangeOrder, leg);
            }
            if (isChangeOrder) {
                // For a change order, this overwrites the pair ID that setHeader took from field
                // 684 with the ID carried by the strategy.
                pairsOrderData.setPairID(strategy.getPairCommonID());
            }
        }
    }

    /**
     * copy the common header message data in OE message into the pairs order
     * display data
     */
    private static void setHeader(OEMessage message, PairsOrderData pairsOrderData, MonitoredPair mpair) {
        try {
            // If any step in this block throws, the exception is only logged, and every header
            // field after that step stays unset.
            boolean isSetup = message.getStringValue(841).equalsIgnoreCase("Setup");
            String syntheticSymbol = message.getStringValue(1348);
            pairsOrderData.setIsSetup(isSetup);
            // MPair: set the handler name
            StringOut.println("PairsTicket - Set Header From Message: " + message.toString());
            mpair.setName(syntheticSymbol);
            // The handler is cleared first and re-associated at the end, only after the name,
            // destination and ex-destination have been given their new values.
            mpair.setHandler(null);
            String destination = message.getDestination();
            mpair.setDest(destination);
            // use strategy as exdest for display
            String strategy = message.getStringValue(106);
            if (strategy == null) {
                StringOut.println("PairsTicket - The strategy is null.");
            }
            mpair.setExDest(strategy);
            mpair.associateHandler(true);
            pairsOrderData.setRefID(message.getStringValue(104));
            // Field 684 feeds both the parent ID and the pair ID, so the two start out equal.
            pairsOrderData.setParentID(message.getStringValue(684));
            pairsOrderData.setPairID(message.getStringValue(684));
            // store the synthetic symbol name in the pairs order data
            pairsOrderData.setSyntheticSymbolName(syntheticSymbol);
        }
        catch (Exception e) {
            StringOut.printException(e);
        }

    }


    /**
     * copy the header data of the target into the pairs order
     * display data
     */
    private static void setHeaderDataFromTarget(NTarget target, PairsOrderData pairsOrderData, MonitoredPair mPair, boolean openAsUnwind) {
        try {
            // The setup flag is the inverse of the unwind flag. Only the setup flag and the
            // reference ID are taken from the header target.
            pairsOrderData.setIsSetup(!openAsUnwind);
            pairsOrderData.setRefID(target.getUserRefID());
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * Read the info on the legs from the set of messages and set the appropriate fields in the display data
     */
    private static void setLegs(List<OEMessage> messages, PairsOrderData pairsOrderData, MonitoredPair mPair) {
        // Each message writes the leg picked by its field 682, so if two messages carry the same
        // number, the later one's values win.
        for (OEMessage msg : messages) {
            int leg = msg.getLongValue(682).intValue() - 1;
            // getSide turns a buy whose account field has bit 0x0004 set into side 99, so the leg
            // shows that value rather than the raw side.
            int side = getSide(msg);
            PairsOrderData.PairsLegOrderData legData = pairsOrderData.getPairsLegOrderData(leg);
            String symbolString = msg.getSymbol();
            String symbolSubScribeStr = getSubscribeString(msg);
            mPair.setSymbol(leg, symbolString);
            mPair.setSymbolSubscribeString(leg, symbolSubScribeStr);
            legData.setAccount(getAccountMessage(msg));
            legData.setLegSymbolString(symbolString);
            legData.setLegSubscribeStr(symbolSubScribeStr);
            legData.setLegSide(side);
            int orderType = msg.getOrderType();
            legData.setLegOrderType(orderType);
            legData.setLegSize(msg.getLongValue(22).intValue());
            // A short locate is read only for side 3; other sides keep whatever locate the leg
            // data already had.
            if (side == 3) {
                legData.setLegShortLocate(msg.getStringValue(384));
            }
            legData.setLegOrderId(msg.getStringValue(17));
            legData.setLegOEMessage(msg);
            // For order type 0 no limit price is read, so the leg keeps its previous limit price.
            if (orderType != 0) {
                legData.setLegLimitPrice(msg.getDoubleValue(61));
            }
            legData.setLegRefID(msg.getStringValue(104));
            // The clearing broker is copied only while the feature is on; when it is off, the
            // field is ignored even if present.
            if (FeatureData.useClearingBroker()) {
                legData.setClearingBroker(msg.getStringValue(826));
            }

            // check for settlement type
            legData.setSettlementType(getLegSettlementType(msg));

            pairsOrderData.setPairsLegOrderData(leg, legData);
        }
    }

    /**
     * Read the info on the legs from the set of targets and set the appropriate fields in the display data
     */
    private static void setLegsFromTargets(List<NTarget> targets, PairsOrderData pairsOrderData, MonitoredPair mPair, boolean openAsUnwind) {
        for (NTarget target : targets) {
            int side = target.getSide();
            int leg;
            // Here the leg comes from the side, not from field 682. In a setup, sides 1 and 99 go
            // to leg 0 and all other sides to leg 1; an unwind swaps this, so side 3 lands in leg
            // 0.
            if (openAsUnwind) {
                if (side != 1 && side != 99) {
                    leg = 0;
                }
                else {
                    leg = 1;
                }
            }
            else {
                if (side != 1 && side != 99) {
                    leg = 1;
                }
                else {
                    leg = 0;
                }
            }
            // Unlike setLegs, this loop sets no order ID or leg message and makes no
            // setPairsLegOrderData call.
            OEMessage msg = target.getOEMessage();
            PairsOrderData.PairsLegOrderData legData = pairsOrderData.getPairsLegOrderData(leg);
            String symbolString = msg.getSymbol();
            String symbolSubScribeStr = getSubscribeString(msg);
            mPair.setSymbol(leg, symbolString);
            mPair.setSymbolSubscribeString(leg, symbolSubScribeStr);
            int orderType = msg.getOrderType();
            legData.setLegOrderType(orderType);
            legData.setAccount(getAccountMessage(msg));
            legData.setLegSymbolString(symbolString);
            legData.setLegSubscribeStr(symbolSubScribeStr);
            // Size is the target's leaves quantity, not field 22, so a partly worked target opens
            // with only what remains.
            legData.setLegSize(target.getLeavesQuantity());
            legData.setLegSide(side);
            // The target is stored so that addTargetFields can later copy its rationale, fund and
            // related values onto the outgoing leg order.
            legData.setTarget(target);
            if (side == 3) {
                legData.setLegShortLocate(msg.getStringValue(384));
            }
            if (orderType != 0) {
                legData.setLegLimitPrice(msg.getDoubleValue(61));
            }
            if (FeatureData.useClearingBroker()) {
                legData.setClearingBroker(msg.getStringValue(826));
            }
            // check for settlement type
            legData.setSettlementType(getLegSettlementType(msg));
            legData.setLegRefID(msg.getStringValue(104));
        }
    }

    /**
     * returns the settlement type attribute from the passed in OEMessage, if
     * present. will return null if not set.
     */
    private static SettlementType getLegSettlementType(OEMessage msg) {
        // Returns null when field 1302 is absent. addSettlementTypeToMessage writes the value back
        // to the same field only when it is non-null.
        OEField field = msg.findField(1302);
        if (field != null) {
            int settleTypeVal = field.getDataAsInt();
            return SettlementType.fromValue(settleTypeVal);
        }

        return null;
    }

    public static String getSubscribeString(OEMessage message) {
        String subscribeString = null;
        // A null message returns null. An exchange of 0 (field 29 absent) leaves the portfolio's
        // subscribe symbol unchanged; any other value overrides the exchange code.
        if (message != null) {
            int exchange = 0;
            // The cast assumes field 29 is an OEFieldExchange; a field of another type throws
            // ClassCastException.
            OEFieldExchange exchangeField = (OEFieldExchange) message.findField(29);
            if (exchangeField != null) {
                exchange = exchangeField.getInteger();
            }
            String symbol = message.getSymbol();
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
            SymbologyInfo info = new SymbologyInfo(subscribeSymbol);
            if (exchange != 0) {
                info.setExchangeCode(exchange);
            }
            subscribeString = info.getSubscribedString();
        }
        return subscribeString;
    }


    public static String getSubscribeString(String symbol, int exchange) {
        String subscribeString = null;
        // A null or empty symbol returns null. As in the message overload, exchange 0 means no
        // exchange override.
        if (symbol != null && symbol.length() > 0) {
            String subscribe = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
            SymbologyInfo info = new SymbologyInfo(subscribe);
            if (exchange != 0) {
                info.setExchangeCode(exchange);
            }
            subscribeString = info.getSubscribedString();
        }
        return subscribeString;
    }

    private static int getSide(OEMessage message) {
        int side = message.getSide();
        // a buy with the 0x0004 account type bit is reported as buy cover
        if (side == 1) {
            // With a null account field, side 1 stays 1. With a value of 6 (binary 110), bit
            // 0x0004 is set and 99 is returned; with 2 it is not.
            Long acct = message.getLongValue(87);
            if (acct != null && ((acct.intValue() & 0x0004) == 0x0004)) {
                return 99;
            }
        }
        return side;
    }

    /**
     * get localized message identified by the passed string token
     *
     * @param messageKey the key to the message
     * @return the message, or the key in brackets if none is found
     */
    private static String getResource(String messageKey) {
        String resource = IdeaLinkBundleFactory.getString(messageKey);
        // A missing key shows up as "[key]" text instead of null, so a dialog title is never
        // blank.
        if (resource == null) {
            resource = "[" + messageKey + "]";
        }
        return resource;
    }

    private static void tellUserOrderFailed(PairsTicket ticketView, List<String> messageList) {
        // Nothing is shown for a null or empty list. The HTML wrapper lets the dialog break lines:
        // ["A","B"] becomes "<html>A&nbsp;&nbsp;&nbsp;<br>B&nbsp;&nbsp;&nbsp;<br>&nbsp;</html>".
        if (messageList != null && !messageList.isEmpty()) {
            StringBuilder buffer = new StringBuilder("<html>");
            for (String msg : messageList) {
                buffer.append(msg).append("&nbsp;&nbsp;&nbsp;");
                buffer.append("<br>");
            }
            buffer.append("&nbsp;");
            buffer.append("</html>");
            String message = buffer.toString();
            StringOut.println(message);
            // showMessageDialog is modal, so the calling thread blocks until the user closes the
            // dialog.
            JOptionPane.showMessageDialog(ticketView, message, getResource("PAIRS_PairsOrder"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static boolean verifyPairsOrder(PairsTicket ticketView, OEMessage pairsOrderMessage, PairsOrderData orderData, List<OEFieldMessage> legMessageList) {
        // New orders pass one message and a null replace list; the replace overload below does the
        // opposite.
        return verifyPairsOrder(ticketView, pairsOrderMessage, null, legMessageList, orderData);
    }

    public static boolean verifyPairsOrder(PairsTicket ticketView, List<OEMessage> replaceMessages, PairsOrderData orderData, List<OEFieldMessage> legMessageList) {
        return verifyPairsOrder(ticketView, null, replaceMessages, legMessageList, orderData);
    }

    public static boolean verifyTargetPairsOrder(PairsTicket ticketView, OEMessage pairsOrderMessage, PairsOrderData orderData, List<OEFieldMessage> legMessageList) {
        // Same arguments as the first overload. Whether the order counts as a target comes from
        // the ticket's view type, not from which overload was called.
        return verifyPairsOrder(ticketView, pairsOrderMessage, null, legMessageList, orderData);
    }

    private static boolean verifyPairsOrder(PairsTicket ticketView, OEMessage pairsOrderMessage, List<OEMessage> replaceMessages, List<OEFieldMessage> pairsLegMessageList, PairsOrderData orderData) {
        List<String> errors = new ArrayList<String>();
        boolean isTarget = ticketView.getPairsViewType() == PairsViewType.TARGET_TICKET || ticketView.getPairsViewType() == PairsViewType.TARGET_UNWIND_TICKET;
        PairsOrderVerifier verifier = new PairsOrderVerifier(ticketView, pairsOrderMessage, replaceMessages, pairsLegMessageList, orderData, isTarget);
        boolean valid = verifier.isValid();
        // The dialog appears only for an invalid order, and then only if the verifier gave at
        // least one message. An invalid order with no messages returns false silently.
        if (!valid) {
            List<String> messages = verifier.getValidationMessages();
            if (messages != null && !messages.isEmpty()) {
                errors.addAll(messages);
            }
            tellUserOrderFailed(ticketView, errors);
        }
        return valid;
    }

    /**
     * Given an OEMessage, determines the OEMessageAccount that makes the most sense to use for the Message
     */

    public static OEMessageAccount getAccountMessage(OEMessage message) {
        // Looks up by the account number in field 60 first and falls back to the name in field 24.
        // Returns null when neither finds an account, or when an exception occurs before a match.
        OEMessageAccount accountMessage = null;
        try {
            // A field 60 of a type other than OEFieldLong throws here; the exception is caught
            // below and logged.
            OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);
            if (accountNumberField != null) {
                int accountNumber = accountNumberField.getInteger();
                accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            }
            if (accountMessage == null) {
                String accountName = message.getStringValue(24);
                if (accountName != null) {
                    accountMessage = OEServerConnection.getAccountCollection().getAccountByName(accountName);
                }
            }
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        return accountMessage;
    }

    /**
     * takes an OEMessage with OEFields for shares and returns count of shares.
     * Returns 0 if the shares field isn't present on the message
     *
     * @param message an OEMessage with a shares or order size field
     * @return int shares
     */
    public static int getShares(OEMessage message) {
        // Differs from getQuantity only in the default for a missing field 22: 0 here, -1 there.
        int size = 0;
        OEFieldLong sharesField = message.getLong(22);
        if (sharesField != null) {
            size = sharesField.getInteger();
        }
        return size;
    }

    private static String getSetupUnwindValue(boolean isSetup) {
        // Produces the same "Setup" text that setHeader compares case-insensitively, so the value
        // survives a round trip through field 841.
        return isSetup ? "Setup" : "Unwind";
    }

    private static String getIsSendTwoCancelLines(boolean isSendTwoCancelLines) {
        // Gives the value for field 845: "2" when both leg orders are to be cancelled, otherwise
        // "1".
        return isSendTwoCancelLines ? "2" : "1";
    }

    private static int getSymbolDisplayPriceBase(SymbolData symbolData) {
        // Falls back to 22 only when no symbol data is given.
        int priceBase = 22;
        if (symbolData != null) {
            priceBase = symbolData.getDisplayPriceBase();
        }
        return priceBase;
    }

    /**
     * Get the most recent trade price for a symbol, or 0 if not available
     */
    private static double getLastTradePrice(SymbolData sd) {
        if (sd != null) {
            // Attribute 116 is cast to PriceAD. A missing attribute or missing symbol data yields
            // 0.0, which becomes the price and tick-increment basis for market-type legs.
            PriceAD priceAD = (PriceAD) sd.getAttribute(116);
            if (priceAD != null) {
                return priceAD.getDoubleValue();
            }
        }
        return 0.0;
    }

    /**
     * @param oeMessage OEMessage that contains the traded quantity values
     * @return int trades quantity  of the passed order message
     */
    public static int getTradedCumulativeQuantity(OEMessage oeMessage) {
        // Tries field 438, then field 38, then order size minus leaves, and returns -1 if none
        // gives a value. A field that is not an OEFieldLong counts as absent.
        int completedQty = -1;
        OEField field = oeMessage.findField(438);
        if (field instanceof OEFieldLong) {
            completedQty = ((OEFieldLong) field).getInteger();
        }
        if (completedQty == -1) {
            field = oeMessage.findField(38);
            if (field instanceof OEFieldLong) {
                completedQty = ((OEFieldLong) field).getInteger();
            }
        }
        // Example: fields 438 and 38 absent, field 22 is 1000 and field 37 is 300, giving 700. If
        // field 37 is also absent, leaves equals size and the result is 0.
        if (completedQty == -1) {
            int orderQty = getQuantity(oeMessage);
            int leavesQty = getLeavesQuantity(oeMessage);
            if ((orderQty >= 0) && (leavesQty >= 0)) {
                int calculatedTotal = orderQty - leavesQty;
                // A negative difference, where leaves exceed size, is rejected and the result
                // stays -1.
                if (calculatedTotal >= 0) {
                    completedQty = calculatedTotal;
                }
            }
        }
        return completedQty;
    }

    /**
     * @param oeMessage OEMessage that contains the leaves quantity value
     * @return int leaves quantity of the passed order message
     */
    public static int getLeavesQuantity(OEMessage oeMessage) {
        int shares = -1;
        int leaves = -1;
        OEField field = oeMessage.findField(22);
        if (field instanceof OEFieldLong) {
            shares = ((OEFieldLong) field).getInteger();
        }
        // Leaves default to the order size, so a message without field 37 reports nothing filled.
        // With both fields absent, the result is -1.
        leaves = shares;
        field = oeMessage.findField(37);
        if (field instanceof OEFieldLong) {
            leaves = ((OEFieldLong) field).getInteger();
        }
        return leaves;
    }

    /**
     * @return int -1 or order quantity
     */
    public static int getQuantity(OEMessage oeMessage) {
        // -1 distinguishes a missing field 22 from a real size of zero, and
        // getTradedCumulativeQuantity relies on this in its fallback.
        int result = -1;
        OEFieldLong sharesField = oeMessage.getLong(22);
        if (null != sharesField) {
            result = sharesField.getInteger();
        }
        return result;
    }

    /**
     * add the algo code and name fields
     *
     * @param message        the message to add the strategy and destination code/name info to
     */
    public static void addDestinationAndStrategyFields(PairsOrderData pairsOrderData, OEMessage message) {
        // add destination field if there is a destination, otherwise skip it
        AlgoDestination algoDest = pairsOrderData.getAlgoDestination();
        // With no destination, fields 42, 885 and 888 are all left off. The strategy fields below
        // are handled on their own.
        if (algoDest != null) {
            message.addField(new OEFieldString(42, algoDest.getName()));
            message.addField(new OEFieldString(885, algoDest.getDisplayName()));

            // the user destination is the custom destination name, or the display name otherwise
            String userDest = "";
            if (algoDest.isCustomDestination()) {
                userDest = algoDest.getCustomDestinationName();
            }
            else {
                userDest = algoDest.getDisplayName();
            }
            // A custom destination without a name gives null, and field 888 is then left off.
            // Unlike 42 and 885, field 888 is written with replaceField.
            if (userDest != null) {
                message.replaceField(new OEFieldString(888, userDest));
            }

        }
        // add pair strategy fields from fixAtDl, if present
        AlgoStrategyPairsXml algoStrategy = pairsOrderData.getAlgoStrategy();
        // Field 845 carries the cancel-both-legs choice as "2" or "1" through
        // getIsSendTwoCancelLines.
        if (algoStrategy != null) {
            message.addField(new OEFieldString(106, algoStrategy.getName()));
            message.addField(new OEFieldString(1244, algoStrategy.getDisplayName()));
            message.addField(new OEFieldString(845, getIsSendTwoCancelLines(algoStrategy.isCancelBothLegOrders())));
        }
    }

    /**
     * copies the destination and strategy code/name fields from sourceMessage to message
     */
    public static void addDestinationAndStrategyFields(OEMessage sourceMessage, OEMessage message) {
        // Copies five fields straight from the source; field 845, which the PairsOrderData
        // overload writes, is not among them.
        message.addField(sourceMessage.findField(42));
        message.addField(sourceMessage.findField(885));
        message.addField(sourceMessage.findField(888));
        message.addField(sourceMessage.findField(106));
        message.addField(sourceMessage.findField(1244));
    }

    public static void addAlgoParameters(PairsOrderData data, OEMessage orderMessage) {
        AlgoStrategyPairsXml strategy = data.getAlgoStrategy();
        // Nothing is written when either the message or the strategy is null.
        if (orderMessage != null && strategy != null) {
            strategy.saveTo(orderMessage, null, data.isChangeOrder(), true);
            AlgoParameterDataPairsXml algoData = (AlgoParameterDataPairsXml) strategy.getAlgoParameterData();
            // Pair parent values, the pair ID and the setup flag, are added after the strategy's
            // own save, so they go in second.
            algoData.addPairParentOrderValues(orderMessage, data.getPairID(), data.isSetup());
            // add the fields to support cancel replace here:
            orderMessage.deleteField(351);
            orderMessage.deleteField(1307);
            strategy.addParametersField(orderMessage, 1307);
            strategy.addParametersField(orderMessage, 351);
            // Field 1241 is added only for strategies that do not support replace; otherwise it is
            // not written at all.
            if (!strategy.supportsReplace()) {
                orderMessage.addField(new OEFieldBoolean(1241, true));
            }
        }
    }


    /**
     * copy data from symbol object to leg message
     */
    public static boolean addSymbolFields(OEMessage message, SymbolData symbolData) {
        // Always returns true. symbolData is dereferenced directly at the following line, so a
        // null value throws there at the latest.
        OEUtil.appendSymbology(symbolData, message);
        message.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));
        message.addField(new OEFieldLong(350, getSymbolDisplayPriceBase(symbolData)));
        message.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
        // The tick increment is taken at the last trade price, so without a trade price it is
        // computed at 0.0.
        message.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(getLastTradePrice(symbolData))));
        OEUtil.addCurrentPrice(message, symbolData);
        OEUtil.addCurrency(message, symbolData);
        OEUtil.addInstrumentType(message, symbolData);
        OEUtil.addSecurityType(message, symbolData);
        OEUtil.addFuturesMaturityDay(message, symbolData);
        OEUtil.addCMEMultiplier(message, symbolData);
        // Contract size and tick value are written only for symbols the utility reports as
        // supporting them.
        if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData)) {
            OEUtil.addContractSize(message, symbolData);
            OEUtil.addTickValue(message, symbolData);
        }
        return true;
    }


    /**
     * Copy all of the account related fields to the OEMessage
     */
    public static void addAccountFields(OEMessageAccount acct, OEMessage orderMessage) {
        try {
            orderMessage.addField(new OEFieldString(24, acct.getAccountName()));
            // A failure while adding account fields is logged, and the message keeps whatever
            // fields were added before it.
            orderMessage.addField(new OEFieldLong(60, acct.getAccountNumber()));
            // Account type is always 2 here. For legs, shortFieldsToMessage runs afterwards and
            // replaces it with 4 for sides 3 and 99, so that call must stay after this one.
            orderMessage.addField(new OEFieldAccountType(2));
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * replace the Account Name, Account Number, AccountType fields in
     * orderMessage with the corresponding fields in sourceMessage
     */
    public static void replaceAccountFields(OEMessage sourceMessage, OEMessage orderMessage) {
        // Mirrors addAccountFields: name (24), number (60) and type (2) are taken from the source
        // instead of from an account object.
        orderMessage.replaceField(sourceMessage.findField(24));
        orderMessage.replaceField(sourceMessage.findField(60));
        orderMessage.replaceField(sourceMessage.findField(2));

    }

    public static void addLegAlgoParameters(PairsOrderData orderData, OEMessage parentMessage, OEMessage legMessage, int legIndex) {
        AlgoStrategyPairsXml strategy = orderData.getAlgoStrategy();
        // Returns silently when there is no strategy, no leg message or no algo data, so the leg
        // is sent without algo fields.
        if (strategy == null || legMessage == null) {
            return;
        }
        AlgoParameterDataPairsXml algoData = (AlgoParameterDataPairsXml) strategy.getAlgoParameterData();
        if (algoData == null) {
            return;
        }

        // The leg's existing algo fields are cleared, then every parameter field found on the
        // parent is copied over. The parent must already have passed through addAlgoParameters.
        algoData.deleteAlgoFields(legMessage);
        List<Integer> parameterFields = strategy.getAllParameterFieldIDs();
        for (Integer parameterFieldID : parameterFields) {
            Vector<OEField> xmlField = parentMessage.findFieldsVector(parameterFieldID);
            if (xmlField != null && !xmlField.isEmpty()) {
                legMessage.replaceOEFields(xmlField);
            }
        }
        // add the fields to support cancel replace here:
        legMessage.deleteField(351);
        legMessage.deleteField(1307);
        legMessage.addField(parentMessage.findField(351));
        legMessage.addField(parentMessage.findField(1307));
        // Leg-specific values come last and are filtered by getLegAlgoFields, so they are added on
        // top of the copied parent fields.
        addAlgoLegOrderValues(algoData, orderData, legIndex, legMessage);

    }

    /**
     * Adds the Algo Values to the legMessage
     */
    private static void addAlgoLegOrderValues(AlgoParameterDataPairsXml algoData, PairsOrderData orderData, int legIndex, OEMessage legMessage) {
        List<ParameterValueFixXml> legParameterValues = getLegAlgoFields(algoData.getLegParameterValues(legIndex), orderData, legIndex);
        algoData.addLegOrderValues(legParameterValues, legIndex, orderData.isChangeOrder(), legMessage);
    }


    /**
     * Returns a list of AlgoField data that will apply to this particular leg
     */
    private static List<ParameterValueFixXml> getLegAlgoFields(List<ParameterValueFixXml> legParameterValues, PairsOrderData orderData, int legIndex) {
        // Parameters with no specific leg usage, or with a null ParameterT, are always kept. The
        // others are tested in the order One, Two, Buy, Sell, and the first match adds the
        // parameter once; one that matches none is dropped.
        List<ParameterValueFixXml> retval = new ArrayList<ParameterValueFixXml>();
        for (ParameterValueFixXml legParameter : legParameterValues) {
            ParameterT parameter = legParameter.getParameter();
            if (parameter != null && parameter.isSpecificLegUsage()) {
                // decide whether this parameter applies based on the leg usage and the legIndex
                if (parameter.isLegUsageOne() && legIndex == 0) {
                    retval.add(legParameter);
                }
                else if (parameter.isLegUsageTwo() && legIndex == 1) {
                    retval.add(legParameter);
                }
                else if (parameter.isLegUsageBuy() && orderData.getPairsLegOrderData(legIndex).isLegBuy()) {
                    retval.add(legParameter);
                }
                else if (parameter.isLegUsageSell() && !orderData.getPairsLegOrderData(legIndex).isLegBuy()) {
                    retval.add(legParameter);
                }
            }
            else {
                // always add this one
                retval.add(legParameter);
            }
        }
        return retval;

    }

    /**
     * Adds the algo xml parameters of the given leg to the leg order message,
     * without a parent message
     */
    public static void addLegAlgoParameters(PairsOrderData orderData, OEMessage legMessage, int legIndex) {
        // Unlike the parent-based overload, this clears no fields, copies nothing from a parent,
        // skips fields 351 and 1307, and passes the unfiltered leg values.
        AlgoStrategyPairsXml strategy = orderData.getAlgoStrategy();
        if (strategy == null || legMessage == null) {
            return;
        }
        AlgoParameterDataPairsXml algoData = (AlgoParameterDataPairsXml) strategy.getAlgoParameterData();
        if (algoData == null) {
            return;
        }
        algoData.addLegOrderValues(legIndex, orderData.isChangeOrder(), legMessage);
    }


    public static void shortFieldsToMessage(PairsOrderData.PairsLegOrderData leg, OEMessage legMessage) {
        // The account type defaults to 2. Sides 3 and 99 both switch it to 4, but only side 3 adds
        // the short locate field 384.
        int accountType = 2;
        int side = leg.getLegSide();
        if (side == 3) {
            accountType = 4;
            legMessage.addField(new OEFieldString(384, leg.getLegShortLocate()));
        }
        if (side == 99) {
            accountType = 4;
        }
        // replaceField overrides the type written earlier by addAccountFields instead of adding a
        // second one.
        legMessage.replaceField(new OEFieldAccountType(accountType));
        if (FeatureData.useClearingBroker()) {
            String clrBkr = leg.getClearingBroker();
            if (clrBkr != null) {
                // addFieldIfNotExist keeps any field 826 already on the message, so a clearing
                // broker set earlier is not overwritten.
                legMessage.addFieldIfNotExist(new OEFieldString(826, clrBkr));
            }
        }
    }

    public static void addLegDefaultAttributes(PairsOrderData.PairsLegOrderData leg, OEMessage legMessage) {
        // Field 31 is always written as 0. Size, side and order type come straight from the leg
        // data.
        legMessage.addField(new OEFieldLong(31, 0));
        legMessage.addField(new OEFieldLong(22, leg.getLegSize()));
        legMessage.addField(new OEFieldTradeType(leg.getLegSide()));
        int orderType = leg.getLegOrderType();
        legMessage.addField(new OEFieldOrderType(orderType));
        // For order type 0 the price is the last trade price, which is 0.0 when none is available.
        // Otherwise it is the leg's limit price, so a limit of 25.5 is written as 25.5.
        if (orderType == 0) {
            legMessage.addField(new OEFieldDouble(61, getLastTradePrice(leg.getLegSymbolData())));
        }
        else {
            legMessage.addField(new OEFieldDouble(61, leg.getLegLimitPrice()));
        }
    }

    public static OEMessage createParentOrderMessage(PairsOrderData pairsOrderData) {
        // The parent uses leg 0's account; leg 1's account is not consulted for the header.
        OEMessageAccount acct = pairsOrderData.getPairsLegOrderData(0).getAccount(); // use leg account
        OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, acct);
        try {
            orderMessage.addField(new OEFieldAction(1));
            orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            orderMessage.addField(OESettingsData.getIDNum());
            // The order ID is built from the connection ID and the connection's sequence number.
            orderMessage.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
            orderMessage.addField(new OEFieldString(227, "1"));
            // Gives "pairs", or "pairs,click-trade" for click-trade tickets. addLegFieldsToMessage
            // stamps the legs the same way.
            String orderSource = "pairs";
            PairsViewType pairsViewType = pairsOrderData.getPairViewType();
            // indicate the click trade origin of the order in the orderSource
            if (pairsViewType == PairsViewType.CLICK_TRADE_TICKET) {
                orderSource += ",click-trade";
            }
            OEUtil.appendOrderSource(orderMessage, orderSource);
            addHeaderStuff(pairsOrderData, orderMessage);
        }
        catch (Exception e) {
            // Any exception is logged, and the message is returned with whatever fields were added
            // before the failure.
            StringOut.printException(e);
        }
        return orderMessage;
    }

    private static void addHeaderStuff(PairsOrderData pairsOrderData, OEMessage orderMessage) {
        // Order: account, reference ID, destination and strategy, fixed header fields, then algo
        // parameters last, so the strategy's save sees everything else already present.
        OEMessageAccount acct = pairsOrderData.getPairsLegOrderData(0).getAccount(); // use leg account
        addAccountFields(acct, orderMessage);
        addUserData(pairsOrderData.getRefID(), orderMessage);
        addDestinationAndStrategyFields(pairsOrderData, orderMessage);
        addMiscHeaderFields(pairsOrderData, orderMessage);
        // Add the values from user entered Algo parameters
        addAlgoParameters(pairsOrderData, orderMessage);
    }

    /**
     * if exists then add the user reference id field to the passed in OEMessage
     *
     * @param message OEMessage that the new field will be added to
     */
    public static void addUserData(String refID, OEMessage message) {
        // A null reference ID leaves field 104 off; an empty string is still written.
        if (refID != null) {
            message.addField(new OEFieldString(104, refID));
        }
    }

    public static OEMessage createLegOEMessage(PairsOrderData pairsOrderData, PairsOrderData.PairsLegOrderData pairsLegOrderData, OEMessage parentMessage, int legIndex) {
        // The parent message is needed because addLegAlgoParameters copies its algo fields, so the
        // parent must be complete before this is called.
        OEMessage legMessage = OEMessageFactory.createOrderLeg(legIndex, null);
        addLegFieldsToMessage(pairsOrderData, pairsLegOrderData, legIndex, parentMessage, legMessage);
        addSymbolFields(legMessage, pairsLegOrderData.getLegSymbolData());
        return legMessage;
    }

    public static void addMiscHeaderFields(PairsOrderData pairsOrderData, OEMessage orderMessage) {
        // These header values are constants and are not derived from the legs. Each leg carries
        // its own size, side and order type through addLegDefaultAttributes.
        orderMessage.addField(new OEFieldLong(681, 513));
        orderMessage.addField(new OEFieldLong(22, 1000));
        int parentTradeType = 1;
        orderMessage.addField(new OEFieldTradeType(parentTradeType));
        orderMessage.addField(new OEFieldOrderType(0));
        addSynthethicSymbolToMessage(pairsOrderData, orderMessage);
    }

    public static void addLegFieldsToMessage(PairsOrderData pairsOrderData, PairsOrderData.PairsLegOrderData leg, int legIndex, OEMessage parentMessage, OEMessage legMessage) {
        // Writes the leg number one-based (index 0 becomes 1), matching the minus-one reads in
        // setLegs, loadAlgoValues and setUpdatedValues.
        legMessage.addField(new OEFieldLong(682, legIndex + 1));
        legMessage.addField(new OEFieldLong(681, 513));
        legMessage.addField(new OEFieldString(841, getSetupUnwindValue(pairsOrderData.isSetup())));
        // The pair ID goes into field 842 here, while setHeader reads the incoming pair ID from
        // field 684.
        legMessage.addField(new OEFieldString(842, pairsOrderData.getPairID()));
        addLegRefIDToMessage(leg, legMessage);
        addSynthethicSymbolToMessage(pairsOrderData, legMessage);
        addDestinationAndStrategyFields(pairsOrderData, legMessage);
        addSettlementTypeToMessage(leg, legMessage);
        addTargetFields(leg, legMessage);
        addLegDefaultAttributes(leg, legMessage);
        addLegAlgoParameters(pairsOrderData, parentMessage, legMessage, legIndex);
        // Account fields are added after the algo parameters, and shortFieldsToMessage must follow
        // so that its account type replaces the default 2.
        addAccountFields(leg.getAccount(), legMessage);
        // set the type of trade, account for shorting, and short locate
        shortFieldsToMessage(leg, legMessage);
        String orderSource = "pairs";
        PairsViewType pairsViewType = pairsOrderData.getPairViewType();
        // indicate the click trade origin of the order in the orderSource
        if (pairsViewType == PairsViewType.CLICK_TRADE_TICKET) {
            orderSource += ",click-trade";
        }
        OEUtil.appendOrderSource(legMessage, orderSource);
    }

    private static void addTargetFields(PairsOrderData.PairsLegOrderData leg, OEMessage legMessage) {
        // Legs without a target get none of these fields, and each target value is written only
        // when it is non-empty.
        NTarget legTarget = leg.getTarget();
        if (legTarget != null) {
            String value = legTarget.getTradeRationale();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(1666, value));
            }
            value = legTarget.getPortfolioRefId();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(1672, value));
            }
            value = legTarget.getManager();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(1667, value));
            }
            value = legTarget.getUserStrategy();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(1668, value));
            }
            value = legTarget.getReasonCode();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(1669, value));
            }
            value = legTarget.getFund();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(1670, value));
            }
            value = legTarget.getUrgencyWireValue();
            if (!Strings.isNullOrEmpty(value)) {
                legMessage.addField(new OEFieldString(277, value));
            }
        }
    }

    private static void addSettlementTypeToMessage(PairsOrderData.PairsLegOrderData leg, OEMessage legMessage) {
        SettlementType settleType = leg.getSettlementType();
        if (settleType != null) {
            legMessage.addField(new OEFieldLong(1302, settleType.getValue()));
        }
    }

    private static void addLegRefIDToMessage(PairsOrderData.PairsLegOrderData leg, OEMessage legMessage) {
        String refID = leg.getLegRefID();
        if (refID != null) {
            legMessage.addField(new OEFieldString(104, refID));
        }
    }


    private static void addSynthethicSymbolToMessage(PairsOrderData pairsOrderData, OEMessage oeMessage) {
        // Field 1348 is written only when a synthetic name is known, but field 843 is always
        // written.
        String synthSymbol = pairsOrderData.getSyntheticSymbolName();
        if (synthSymbol != null) {
            oeMessage.addField(new OEFieldString(1348, synthSymbol));
        }
        // the expanded synthetic symbol has the form "&SymbolOne/SymbolTwo"
        oeMessage.addField(new OEFieldString(843, getSyntheticSymbolFromSymbolName(pairsOrderData)));
    }

    /**
     * create the synthetic symbol name from the symbol names
     */
    private static String getSyntheticSymbolFromSymbolName(PairsOrderData pairsOrderData) {
        // Both legs must already have symbol data, or this throws. Symbols X and Y give "&X/Y".
        SymbolData leg1Symbol = pairsOrderData.getPairsLegOrderData(0).getLegSymbolData();
        SymbolData leg2Symbol = pairsOrderData.getPairsLegOrderData(1).getLegSymbolData();
        StringBuilder synthSymbol = new StringBuilder("&").append(leg1Symbol.getRentazoSymbol()).append("/").append(leg2Symbol.getRentazoSymbol());
        return synthSymbol.toString();
    }

    /**
     * sets the side and shortlocate change caused by the trader cycling side
     */
    public static void setUpdatedValues(PairsTicket ticketView, PairsOrderData pairsOrderData, List<OEFieldMessage> orderFieldMessages) {
        for (OEFieldMessage legFieldMessage : orderFieldMessages) {
            OEMessage legMessage = legFieldMessage.getMessage();
            // Field 682 is one-based, so leg number 1 updates index 0.
            int legNo = legMessage.getLongValue(682).intValue();
            int legIndex = legNo - 1;
            PairsOrderData.PairsLegOrderData legData = pairsOrderData.getPairsLegOrderData(legIndex);
            // getSide is used so that a buy sent with account bit 0x0004 is recorded as side 99,
            // the same way setLegs reads it.
            int sentSide = getSide(legMessage);
            String sentLocate = legMessage.getStringValue(384);
            String sentRefID = legMessage.getStringValue(104);
            // The locate and reference ID are overwritten even when the sent message lacks them,
            // which clears any earlier value to whatever getStringValue returns.
            legData.setLegShortLocate(sentLocate);
            legData.setLegSide(sentSide);
            legData.setLegRefID(sentRefID);
            ticketView.updateSideAfterSend(legIndex, sentSide, sentLocate);
        }
    }


    /**
     * Gets the available size for a target (note size can be more than original
     * due to overfill)
     *
     * @param target the target that we want to get the available size for
     * @return the amount of the unused order by this target
     */
    public static long getTargetAvailableSize(NTarget target) {
        // Returns 0 for a null or completed target. Otherwise the result is leaves plus the
        // overfill beyond the target quantity.
        int avail = 0;
        if (target != null && !TargetUtil.isTargetCompleted(target.getOEMessage())) {
            long leaves = target.getLeavesQuantity();
            long originalQty = target.getTargetQuantity();
            // Example: target 1000, shares with overfill 1200 and leaves 0 give 200 available. The
            // sum is cast to int before being widened back to long.
            long overfill = target.getSharesWithOverfill() - originalQty;
            avail = (int) (overfill + leaves);
        }
        return avail;
    }

    public static boolean checkExchange(OEFieldDestination destField, SymbolData symbolData) {
        List<ExchangeCode> exchangeList = AlgoStrategyUtil.getDestinationExchanges(destField);
        // A null or empty exchange list for the destination returns false; otherwise it returns
        // true only if the symbol's exchange number equals one in the list.
        if (exchangeList != null && !exchangeList.isEmpty()) {
            int exchangeInt = symbolData.getExchangeInt();
            for (ExchangeCode exchange : exchangeList) {
                if (exchangeInt == exchange.getExchangeCodeInt()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMultiAccount() {
        // Reads the master user's feature flag 157 on every call.
        return UserData.getMasterUser().isFeatureEnabled(157);
    }

}
