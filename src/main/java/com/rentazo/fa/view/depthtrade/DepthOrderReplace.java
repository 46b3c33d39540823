/*
 * Changes the price of an existing order placed from a depth-trading view. replaceOrder first
 * checks that the order carries fields 26 and 22. If the order belongs to a scaled dependent
 * group, it shifts the whole group by the price difference and opens the group's editor. Otherwise
 * ChangeOrderMessageProvider builds a change message from a deep copy of the order, and that
 * message goes to OEServerConnection.sendMessage with a DepthTradingChangeOrderVerifier. The
 * verifier reads price, size, leaves and trade type from the change message when it is built, then
 * runs confirmation, password, price, currency, notional and user checks in a fixed short-circuit
 * order.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.DepthTradeOverideHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.futures.FuturesSpreadVerifier;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Holds only the ticket view it works for; every replace request comes through replaceOrder, and
 * the nested classes keep no state between calls.
 */
public class DepthOrderReplace
{
    /**
     * Shared resource bundle; the three strings below are read once at class load and used only
     * when the confirm dialog's prompt and answer are logged.
     */
    protected static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    // resources
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    /**
     * Used to update replace legs, to show the completed-order message, to find the parent frame
     * and, as a Container, to parent the verifier's dialogs.
     */
    private DepthTicketView view;

    public DepthOrderReplace(DepthTicketView view)
    {
        this.view = view;
    }

    /**
     * This is called when the user wants to change the order price for an existing order
     *
     * @param orderMessage the original order that will be replaced
     * @param symbolData the symbolData associated with the new order
     * @param price the new order price
     * @return true if the order get sent otherwise false
     */
    public boolean replaceOrder(OEMessage orderMessage,
                                SymbolData symbolData,
                                double price)
    {
        // The order must carry field 26, logged here as the side, and field 22, logged as the
        // size; without either, nothing is built or sent and the method returns false.
        if (orderMessage.findField(26) == null)
        {
            StringOut.println("no side found");
            return false;
        }

        if (orderMessage.findField(22) == null)
        {
            StringOut.println("no size found");
            return false;
        }

        // The provider deletes fields from the message it is given and appends what is left, so it
        // works on this copy to keep the caller's orderMessage unchanged.
        OEMessage copyOrigMessage = orderMessage.deepCopy();

        boolean sent = false;
        // Field 253 is the key used to look up a dependent group; orders with no group take the
        // single change-message path below.
        String mainOrderID = orderMessage.getString(253);
        // check to see if it is part of a MultiAction
        DependentOrder depOrder =
                DependentOrderManager.getOrderManager().getDependentOrderFromMainID(mainOrderID);
        if (depOrder != null)
        {
            StringOut.println("Modifying order \"" + mainOrderID + "\" " +
                    "that is part of group:" + depOrder.getGroupID());
            MultiAction action = depOrder.getMultiAction();
            // Only scaled groups are handled; a group member whose action is any other MultiAction
            // falls through with sent still false.
            if (action instanceof ScaledOrderAction)
            {
                ScaledOrderAction scaledAction = (ScaledOrderAction)action;
                // put the current symbol data in the action so that edit window
                // will show up for the current symbol data and not the old symbol data
                updateSymbolData(scaledAction, symbolData);
                updateCallingParentFrame(scaledAction);              
                // The group is moved by the difference between prices, not to an absolute price:
                // with an old field 61 of 10.50 and a new price of 10.75, the offset 0.25 is
                // passed for the group. Without field 61 nothing changes and false is returned.
                OEField priceField = orderMessage.findField(61);
                if (priceField != null)
                {
                    double oldPrice = priceField.getDataAsDouble();
                    double priceOffset = price - oldPrice;
                    // offset all the orders in the scaled action
                    scaledAction.modifyPrice(priceOffset, mainOrderID,
                            symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                    // The group path counts as sent once the editor is opened; no message is sent
                    // from here directly.
                    scaledAction.edit();
                    sent = true;
                }
            }
        }
        else
        {
            // A null result means building failed (the provider logs the exception), and the
            // method returns false.
            OEMessage changeMessage = ChangeOrderMessageProvider.createChangeOrderMessage(copyOrigMessage, symbolData, price);
            if (changeMessage != null)
            {
                int messageType = changeMessage.getID();
                // Type 56 is the shape built only for MLS child orders, so legs are updated only
                // for the ordinary change message.
                boolean updateLegs = messageType != 56 && 
                                        !OEMessageUtil.isMLSChildOrder(copyOrigMessage);
                if (updateLegs) {
                    view.updateReplaceOrderMessage(changeMessage);
                }

                // Field 37 of the original is read as remaining leaves; an order with 0 or fewer
                // is refused with a message. If the field is absent or not a long field, the check
                // is skipped.
                OEField field = orderMessage.findField(37);
                if (field instanceof OEFieldLong)
                {
                    int currentLeaves = ((OEFieldLong)field).getInteger();
                    if (currentLeaves <= 0)
                    {
                        view.showInfoMessage("Order has completed (0 leaves) - cannot modify price");
                        return false;
                    }
                }

                printDebugOEMessage("Depth Change Order Message", changeMessage);
                StringOut.println("depth trading sending replace order: " + changeMessage.toString(1));


                // The verifier snapshots its values from changeMessage, so it must be built after
                // the legs and price are final; the boolean from sendMessage becomes the result.
                DepthTradingChangeOrderVerifier verifier = new DepthTradingChangeOrderVerifier(view, changeMessage, symbolData);
                sent = OEServerConnection.sendMessage(changeMessage, verifier);
            }
        }

        return sent;
    }

    /**
     * Builds the outgoing change message from a copy of the original order, in one of two shapes.
     */
    private static class ChangeOrderMessageProvider {

        /**
         * MLS child orders get a short type 56 message with a fixed set of copied fields. Other
         * orders have several fields removed from the copy, get a type 23 message with an explicit
         * field list and the new price, and then take on the rest of the copy. Any exception,
         * including one thrown from setSymbolFields, is logged and turned into null.
         */
        private static OEMessage createChangeOrderMessage(OEMessage copyOrigMessage, SymbolData symbolData, double price) {
            try {
                OEMessage message = null;

                wasOrderTypeMarket(copyOrigMessage);

                if (OEMessageUtil.isMLSChildOrder(copyOrigMessage)) {
                    // The new message is created with the original's field 60, which the verifier
                    // later reads as the account number.
                    message = DataOEMessageFactory.createOEMessage(56, copyOrigMessage.findField(60));
                    // required fields
                    message.replaceField(new OEFieldAction(9));
                    message.replaceField(copyOrigMessage.findField(49));
                    message.replaceField(copyOrigMessage.findField(17));
                    message.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
                    setSymbolFields(copyOrigMessage, message, symbolData);
                    message.replaceField(copyOrigMessage.findField(24));
                    message.replaceField(copyOrigMessage.findField(60));
                    message.replaceField(copyOrigMessage.findField(145));
                    message.replaceField(copyOrigMessage.findField(87));
                    message.replaceField(copyOrigMessage.findField(495));

                    // order type and price fields
                    setOrderTypeAndPriceInfo(copyOrigMessage, message, symbolData, price);
                } else
                {
                    // These fields are removed from the copy so the final append does not carry
                    // them into the new message.
                    copyOrigMessage.deleteAllField(1507);
                    copyOrigMessage.deleteAllField(1516);
                    copyOrigMessage.deleteAllField(25);
                    copyOrigMessage.deleteAllField(174);
                    copyOrigMessage.deleteAllField(238);
                    copyOrigMessage.deleteAllField(143);
                    copyOrigMessage.deleteAllField(301);
                    copyOrigMessage.deleteAllField(65360);
                    copyOrigMessage.deleteAllField(112);

                    // Same creation key as the MLS branch, but type 23; every field listed below
                    // is taken from the stripped copy except the symbol and price fields.
                    message = DataOEMessageFactory.createOEMessage(23, copyOrigMessage.findField(60));
                    // required fields
                    message.replaceField(new OEFieldAction(9));
                    message.replaceField(copyOrigMessage.findField(49));
                    message.replaceField(copyOrigMessage.findField(17));
                    message.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
                    // Symbology comes from the current symbolData, not from the original, so the
                    // replace reflects the symbol now shown in the view.
                    setSymbolFields(copyOrigMessage, message, symbolData);

                    message.replaceField(copyOrigMessage.findField(26));
                    message.replaceField(copyOrigMessage.findField(167));
                    message.replaceField(copyOrigMessage.findField(384));
                    message.replaceField(copyOrigMessage.findField(826));
                    message.replaceField(copyOrigMessage.findField(24));
                    message.replaceField(copyOrigMessage.findField(60));
                    message.replaceField(copyOrigMessage.findField(145));
                    message.replaceField(copyOrigMessage.findField(87));
                    message.replaceField(copyOrigMessage.findField(495));

                    message.replaceField(copyOrigMessage.findField(22));
                    message.replaceField(copyOrigMessage.findField(105));
                    message.replaceField(copyOrigMessage.findField(31));
                    message.replaceField(copyOrigMessage.findField(65256));
                    message.replaceField(copyOrigMessage.findField(111));
                    message.replaceField(copyOrigMessage.findField(42));
                    message.replaceField(copyOrigMessage.findField(885));
                    message.replaceField(copyOrigMessage.findField(888));
                    message.replaceField(copyOrigMessage.findField(106));
                    message.replaceField(copyOrigMessage.findField(1244));
                    message.replaceField(copyOrigMessage.findField(173));
                    message.replaceField(copyOrigMessage.findField(1241));
                    message.replaceField(copyOrigMessage.findField(1327));
                    message.replaceField(copyOrigMessage.findField(883));
                    message.replaceField(copyOrigMessage.findField(1320));
                    message.replaceField(copyOrigMessage.findField(1318));
                    message.replaceField(copyOrigMessage.findField(1319));
                    message.replaceField(copyOrigMessage.findField(1563));
                    message.replaceField(copyOrigMessage.findField(713));
                    message.replaceField(copyOrigMessage.findField(892));
                    message.replaceField(copyOrigMessage.findField(30));
                    message.replaceField(copyOrigMessage.findField(104));
                    message.replaceField(copyOrigMessage.findField(691));


                    // order type and price fields
                    setOrderTypeAndPriceInfo(copyOrigMessage, message, symbolData, price);

                    // append the remaining original fields to the new order message
                    message.append(copyOrigMessage, false);
                }

                return message;
            } catch (Exception ex) {
                StringOut.printException(ex);
                return null;
            }
        }

        /**
         * Returns true for order types 0, 4 and 255, the same set that setOrderTypeAndPriceInfo
         * turns into type 1.
         */
        private static boolean wasOrderTypeMarket(OEMessage message) {
            int orderType = message.getOrderType();
            switch (orderType) {
                case 0:
                case 4:
                case 255:
                    return true;
                default:
                    return false;
            }

        }

        /**
         * Clears field 571 and rebuilds symbology from symbolData, copies fields 19, 350 and 29
         * from the original, then adds values derived from symbolData.
         */
        private static void setSymbolFields(OEMessage origMessage, OEMessage message, SymbolData symbolData) {
            message.deleteAllField(571);
            OEUtil.appendSymbology(symbolData, message);
            message.replaceField(origMessage.findField(19));
            message.replaceField(origMessage.findField(350));
            message.replaceField(origMessage.findField(29));

            // symbol data
            OEUtil.addCurrentPrice(message, symbolData);
            OEUtil.addCurrency(message, symbolData);
            OEUtil.addInstrumentType(message, symbolData);
            OEUtil.addSecurityType(message, symbolData);
            OEUtil.addFuturesMaturityDay(message, symbolData);
            OEUtil.addCMEMultiplier(message, symbolData);

            // Contract size and tick value are added only for symbols that SymbolDataUtil reports
            // as supporting them.
            if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData))
            {
                OEUtil.addContractSize(message, symbolData);
                OEUtil.addTickValue(message, symbolData);
            }
            message.replaceField(new OEFieldLong(1201, symbolData.getVolAve20()));
            // Attribute 116 must be a PriceAD; if it is missing or of another type, the exception
            // ends the build through the caller's catch and the result is null.
            PriceAD currPriceAD = (PriceAD) symbolData.getAttribute(116);
            double currPrice = currPriceAD.getDoubleValue();
            // Field 1202 holds the tick increment that applies at the current price, not at the
            // new order price.
            message.replaceField(new OEFieldDouble(1202, symbolData.getTickIncrement(currPrice)));
            message.replaceField(origMessage.findField(348));
            message.replaceField(origMessage.findField(440));
            message.replaceField(origMessage.findField(441));
        }

        // order price
        private static void setOrderTypeAndPriceInfo(OEMessage origMessage, OEMessage message, SymbolData symbolData, double price)
        {
            message.replaceField(origMessage.findField(27));
            message.deleteAllField(61);
            message.deleteAllField(63);

            // LOOK AT THE OLD ORDER TYPE TO DETERMINE PRICE SETTINGS
            int orderType = origMessage.getOrderType();
            // For example, a type 3 order with field 61 at 20.00 and field 63 at 19.50, changed to
            // 19.25, keeps 61 at 20.00 and gets 63 at 19.25. A type 2 order gets 19.25 in both
            // fields.
            switch (orderType) {
                case 0:
                case 4:
                case 255:
                    message.replaceField(new OEFieldDouble(61, price));
                    // special rule to turn market order into a limit order
                    // for depth trading
                    message.replaceField(new OEFieldOrderType(1));
                    break;

                case 1:
                    // single limit
                    message.replaceField(new OEFieldDouble(61, price));
                    break;

                case 2:
                    // limit stop
                    message.replaceField(new OEFieldDouble(61, price));
                    message.replaceField(new OEFieldDouble(63, price));
                    break;

                case 3:
                    message.replaceField(origMessage.findField(61));
                    message.replaceField(new OEFieldDouble(63, price));
                    break;

                default:
                    // single limit
                    message.replaceField(new OEFieldDouble(61, price));
                    break;
            }
        }
    }

    // changes symbol data to currently selected view.
    private void updateSymbolData(MultiOrderAction multiAction, SymbolData symbolData)
    {
        assert multiAction != null : "parameter 'multiAction' may not be null";
        assert symbolData != null : "parameter 'symbolData' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        // remove stale symbol data object
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, symbolData);
        for (NeoAction subAction : multiAction.getActions())
        {
            subAction.getAttributes().put(65335, symbolData);
        }
    }

    /**
     * Prefers the view's own parent frame and falls back to looking one up from this object. If
     * neither is found, any frame already stored under key 65334 is left as it is.
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction) {
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = view.getParentILFrame();
        if (ilFrame == null) {
            ilFrame = View.getParentILFrame(this);
        }
        if (ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }

    }

    /**
     * Verifies a change message before it is sent. The constructor captures the values shown and
     * checked; isValid then runs each check in order, and a failing check stops the later ones and
     * their dialogs.
     */
    private static class DepthTradingChangeOrderVerifier implements OEMessageVerifier
    {
        Container parent;
        OEMessage oeMessage;
        SymbolData symbolData;

        private OrderEntryDefaults defaults;

        /**
         * Set by checkConfirmChange for spread symbols, so that checkPrice does not ask about the
         * price a second time.
         */
        private boolean alreadyVerified = false;
        private boolean isFutureSpread = false;

        /**
         * Left at these defaults when the matching field is missing or of another type; price
         * stays 0 and displayPrice stays null if no double price field is found.
         */
        private int leaves = 0;
        private int tradeType = 0;
        private int orderType = 0;
        private int size = 0;
        private double price = 0.;
        private String displayPrice = null;
        private String priceTypeStr = null;


        public DepthTradingChangeOrderVerifier(Container parent, OEMessage oeMessage, SymbolData symbolData)
        {
            this.parent = parent;
            this.oeMessage = oeMessage;
            this.symbolData = symbolData;
            defaults = OESettingsData.getDefaults();

            // Spread and multi-leg symbols are confirmed through FuturesSpreadVerifier instead of
            // the plain dialog.
            if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
            {
                isFutureSpread = true;
            }

            // retrieve price
            OEField field;
            orderType = oeMessage.getOrderType();
            // Types 3 and 2 show and check field 63, labelled "stop price"; all other types use
            // field 61, labelled "price". This matches the fields setOrderTypeAndPriceInfo fills
            // for each type.
            if (orderType == 3 || orderType == 2)
            {
                field = oeMessage.findField(63);
                priceTypeStr = "stop price";
            }
            else
            {
                field = oeMessage.findField(61);
                priceTypeStr = "price";
            }

            if (field instanceof OEFieldDouble)
            {
                price = ((OEFieldDouble) field).getDouble();
                // Formats the price using the symbol's server and display price bases, so the
                // dialog shows the same form the view shows.
                displayPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
            }

            // retrieve size
            field = oeMessage.findField(22);
            if (field instanceof OEFieldLong)
            {
                size = ((OEFieldLong) field).getInteger();
            }

            // retrieve leaves
            leaves = size;
            field = oeMessage.findField(37);
            if (field instanceof OEFieldLong)
            {
                leaves = ((OEFieldLong) field).getInteger();
            }

            // retrieve trade type
            OEField tradeTypeField = oeMessage.findField(26);
            if (tradeTypeField instanceof OEFieldTradeType)
            {
                tradeType = ((OEFieldTradeType) tradeTypeField).getInteger();
            }
        }

        // return true if the message passes all verifications, otherwise false
        @Override
        public boolean isValid()
        {
            // The user verifier is built here but runs last; the order matters because
            // checkConfirmChange sets alreadyVerified before checkPrice reads it.
            OEMessageVerifier userVerifier =
                    new OEMessageUserVerifier(parent, oeMessage, 9);
            return checkConfirmChange() &&
                    checkPasswordRequired() &&
                    checkPrice() &&
                    checkSize() &&
                    checkCurrencyLimits() &&
                    checkNotionalLimits() &&
                    userVerifier.isValid();
        }

        /**
         * Asks for confirmation only when the depth-trade override requires change verification
         * for this symbol and action 9; otherwise it passes.
         */
        private boolean checkConfirmChange()
        {
            boolean valid = true;
            if (DepthTradeOverideHelper.requireChangeOrderVerify(symbolData, 9))
            {
                if (isFutureSpread)
                {
                    if (!confirmFutureSpreadChangeOrder())
                    {
                        valid = false;
                    }
                    // Marked even when the spread dialog is declined; in that case isValid stops
                    // anyway, so the flag matters only after an accepted spread confirmation.
                    alreadyVerified = true;
                }
                else
                {
                    if (!confirmChangeOrder())
                    {
                        valid = false;
                    }
                }
            }

            return valid;
        }

        private boolean confirmFutureSpreadChangeOrder()
        {
            FuturesSpreadVerifier verifier = new FuturesSpreadVerifier(parent, symbolData, oeMessage, true);
            return verifier.isValid();
        }

        /**
         * Builds matching HTML and plain-text descriptions of the change and shows a Yes/No
         * dialog. It expects fields 24, 60 and 87 to be present with the cast types; otherwise the
         * cast or call throws out of isValid.
         */
        private boolean confirmChangeOrder()
        {
            String htmlText = "";
            String plainText = "";
            String symbol = NewOrderVerifier.getOrderSymbolDisplayString(oeMessage);
            String account = ((OEFieldString) oeMessage.findField(24)).getString();
            int accountNumber = ((OEFieldLong) oeMessage.findField(60)).getInteger();
            OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            String accountName = "";
            if (acc != null)
            {
                accountName = acc.getDisplayName();
            }

            // The account is shown once when the display name equals it (ignoring case); otherwise
            // as "name (account)", for example "Main (A123)". An unknown account gives an empty
            // name, which shows as " (A123)".
            if (accountName.equalsIgnoreCase(account))
            {
                accountName = account;
            }
            else
            {
                accountName = accountName + " (" + account + ")";
            }

            int accountType = ((OEFieldLong) oeMessage.findField(87)).getInteger();
            String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);
            String ttPlainStr = NewOrderVerifier.getTradeTypeString(oeMessage);
            Font font = LAFSettings.getConfirmFont();
            if (font == null)
            {
                font = new Font("SansSerif", Font.PLAIN, 14);
            }

            JPanel jpPanel1 = new JPanel(new BorderLayout());

            // Groups thousands with commas, so a size of 12500 shows as "12,500".
            DecimalFormat sizeFormat = new DecimalFormat("###,###");
            // Options and futures are described in contracts and "per contract"; all other
            // instruments are described in shares and "per share".
            if (oeMessage.isOption())
            {
                htmlText = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) + " contracts" +
                        " (LvsQty: " + sizeFormat.format(leaves) + ")<br>of <b>" + symbol + "</b><br>" +
                        " at " + priceTypeStr + " <b>" + displayPrice + "</b> per contract <br>on Account : " + accountName + "</html>";
                plainText = ttPlainStr + " " + sizeFormat.format(size) + " contracts (LvsQty: " +
                        sizeFormat.format(leaves) + ") of " + symbol + " at " + priceTypeStr + " " +
                        displayPrice + " per contract on account : " + accountName;
            }
            else if (oeMessage.isFuture())
            {
                htmlText = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) + " contracts" +
                        " (LvsQty: " + sizeFormat.format(leaves) + ") of <b>" + symbol + "</b><br>" +
                        " at " + priceTypeStr + " <b>" + displayPrice + "</b> per contract <br>on Account : " + accountName + "</html>";
                plainText = ttPlainStr + " " + sizeFormat.format(size) + " contracts (LvsQty: " +
                        sizeFormat.format(leaves) + ") of " + symbol + " at " + priceTypeStr + " " +
                        displayPrice + " per contract on account : " + accountName;
            }
            else
            {
                htmlText = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) + " shares" +
                        " (LvsQty: " + sizeFormat.format(leaves) + ") of <b>" + symbol + "</b><br>" +
                        " at " + priceTypeStr + " <b>" + displayPrice + "</b> per share <br>on Account : " + accountName + "</html>";
                plainText = ttPlainStr + " " + sizeFormat.format(size) + " shares (LvsQty: " +
                        sizeFormat.format(leaves) + ") of " + symbol + " at " + priceTypeStr + " " +
                        displayPrice + " per share on account : " + accountName;
            }
            HTMLMessagePane jtpMessage = new HTMLMessagePane();
            jtpMessage.setText(htmlText);
            jpPanel1.add(jtpMessage, BorderLayout.CENTER);

            jtpMessage.setText(htmlText);

            // Closing the dialog returns a value other than YES_OPTION, so it counts as No.
            int retValue = JOptionPane.showConfirmDialog(parent, jpPanel1, "Confirm Change Order", JOptionPane.YES_NO_OPTION);

            // The prompt and the answer are logged in plain text after the dialog closes.
            StringOut.println(USER_VERIFICATION_PROMPT + plainText);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((retValue == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            return retValue == JOptionPane.YES_OPTION;
        }

        /**
         * Only when the settings require a password: a result of -1 shows an error and falls
         * through to the 0 case, and both make the order invalid. Any other result leaves it
         * valid.
         */
        private boolean checkPasswordRequired()
        {
            boolean valid = true;
            if (OESettingsData.requirePass())
            {
                switch (OEViewLogUtil.verifyOwner(parent, "username.password.order.entry.dialog.title"))
                {
                    case -1:
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    case 0:
                        valid = false;
                }
            }

            return valid;
        }

        // either stop price or regular
        private boolean checkPrice()
        {
            if (DepthTradeOverideHelper.requirePriceVerify(symbolData))
            {
                // Skipped only for a spread that was already confirmed in checkConfirmChange; all
                // other symbols get the depth-trading price check when it is required.
                if (!isFutureSpread || (isFutureSpread && !alreadyVerified))
                {
                    if (!OEConfirmPane.verifyPriceDepthTrading(parent, tradeType, symbolData, price, defaults))
                    {
                        return false;
                    }
                }
            }

            // tick verification applies to stocks only
            if (symbolData.isStock())
            {
                if (DepthTradeOverideHelper.requireTickVerify(symbolData))
                {
                    if (!OEConfirmPane.verifyTickDepthTrading(parent, tradeType, symbolData, price, defaults))
                    {
                        return false;
                    }
                }
            }

            // optionally verify the price against the configured target
            if (OESettingsData.requireOrderPriceVerification())
            {
                if (!SpinnerChangeVerifier.verifyPriceAgainstTarget(parent, defaults, oeMessage, price))
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns true for every message, so size never blocks a change.
         */
        private boolean checkSize()
        {
            return true;
        }

        private boolean checkNotionalLimits()
        {
            return OEConfirmPane.confirmNotionalLimit(parent, oeMessage, symbolData, defaults);
        }

        private boolean checkCurrencyLimits()
        {
            // Currency name comes from field 348 and falls back to "NONE" when the field is
            // missing or blank. Without a configured limit for that currency and symbol, the check
            // passes.
            if (OESettingsData.requireVerifyCurrencyLimits(symbolData))
            {
                String currencyName = "NONE";
                if ((OEFieldString) oeMessage.findField(348) != null)
                {
                    currencyName = ((OEFieldString) oeMessage.findField(348)).getDisplayString();
                    if (currencyName == null || currencyName.trim().length() == 0)
                    {
                        currencyName = "NONE";
                    }
                }

                Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
                if (currencyLimit != null)
                {
                    // if a currency limit is defined, check the trade cost against it
                    double tradeCost = OEUtil.computeTradeCost(oeMessage, symbolData);
                    // Only stocks are compared against the limit. A cost of 15000 against a limit
                    // of 10000 opens a confirmation, and declining it rejects the change.
                    if (symbolData.isStock())
                    {
                        if (tradeCost > currencyLimit.longValue())
                        {
                            if (!OEConfirmPane.confirmCurrencyLimit(parent, tradeCost, currencyLimit.longValue(), currencyName))
                            {
                                // currency limit too low
                                return false;
                            }
                        }

                        // A cost of -1 gets its own confirmation that the trade price cannot be
                        // determined; declining it rejects the change.
                        if (tradeCost == -1)
                        {
                            boolean confirmed =
                                    OEConfirmPane.confirmWithMessage(parent,
                                            "Trade price cannot be determined.<BR/>Do you want to continue?",
                                            "Trade price cannot be determined. Do you want to continue?");
                            if (!confirmed)
                            {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }

        /**
         * This verifier always reports a single, non-batch order; the setters below store nothing,
         * and getObserver returns null.
         */
        @Override
        public boolean isBatchOrder()
        {
            return false;
        }

        @Override
        public void setBatchOrder(boolean b)
        {
        }

        @Override
        public void addOrderMessage(OEMessage newOrder)
        {
        }

        @Override
        public void setObserver(OEMessageVerifyObserver observer)
        {
        }

        @Override
        public OEMessageVerifyObserver getObserver()
        {
            return null;
        }
    }
   private static void printDebugOEMessage(String title, OEMessage message)
   {
   }

}
