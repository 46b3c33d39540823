/*
 * Runs one order message through a fixed chain of checks and confirmation prompts before it is
 * sent, stopping at the first check that fails or is declined, and builds the HTML and plain-text
 * order summaries those prompts display. isValid passes the message, symbol data and price texts
 * captured at construction to newOrderVerify and turns any throwable into a failed verification.
 * Errors and prompts go through one shared observer, a popup observer by default; several declined
 * prompts stop the order only under a PopupOEMessageObserver. Flags, target and overrides must be
 * set before isValid, and a passing order may be cached for the next duplicate check.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldUtil;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.ClosePositionVerifyObserver;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageDuplicateVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.DepthTradeOverideHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.brokerRules.view.BrokerRulesConfirmPanel;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.BrokerConfirmOrderDialog;
import com.rentazo.fa.view.action.CustomBrokerConfirmOrderDialog;
import com.rentazo.fa.view.action.CustomSingleConfirmOrderDialog;
import com.rentazo.fa.view.action.SendMessageCommand;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.TMOrderConfirmDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.ExposedQuantityUnavailableException;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.SharesOverfillValidator;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.validation.GlobalMessageReporter;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.SecurityPrefsVerifyUSDValue;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Helper to perform Order Entry verification prior to sending an order.
 */
public class NewOrderVerifier implements OEMessageVerifier {

    /**
     * Used wherever an absent account, target id, ref id or unit has to become text instead of
     * null, so string concatenation never prints the word null.
     */
    private final static String EMPTY_STRING = "";

    /**
     * Separators used to assemble the broker-rules violation text in checkBrokerRules: DSPACE
     * follows the destination and the restriction phrase, COMMA plus SPACE sits between account
     * names, and NEWL separates the blocks of the message.
     */
    private static final String DSPACE = "  ";
    private static final char SPACE = ' ';
    private static final char COMMA = ',';
    private static final char NEWL = '\n';
    private static final int newMonthCharacterIndex = 12;

    /**
     * Both bundles are resolved once at class initialization, and the static string constants
     * below are read from them at that moment, so later changes to the bundles are not seen by
     * this class.
     */
    private static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Appended to the restricted-symbol error in checkRestricted only when the brand bundle
     * returned a non-null value for this key.
     */
    private static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
    /**
     * Text and title of the duplicate-order warning that checkOverrideDuplicate shows when the new
     * order matches the last order sent.
     */
    private static final String message = theStringBundle.getString("OEMDV_Message");
    private static final String title = theStringBundle.getString("OEMDV_Title");
    /**
     * A fixed literal rather than a bundle string; checkRequireVerifyNonTargetOrder shows it as a
     * yes/no warning when the account does not require targets but the settings ask to confirm
     * targetless orders.
     */
    private static final String NO_TARGET_VERIFICATION_STRING = "You are not trading against a target.\nDo you want to continue?";
    /**
     * Prefixes for the log lines that record what the user was asked and what they answered,
     * written after the broker-rules dialog and after each pass of the single-order confirmation.
     */
    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");

    /**
     * ORDER_OVERFILLED_STRING and MUST_BE_CORRECTED_STRING wrap the overfill count in
     * checkForOverfills, YES_STR and NO_STR log the answer in verifyOrder, and PUT_STRING and
     * CALL_STRING label options in getCallPut.
     */
    private static final String ORDER_OVERFILLED_STRING = theStringBundle.getString("ORDER_OVERFILLED_STRING");
    private static final String MUST_BE_CORRECTED_STRING = theStringBundle.getString("MUST_BE_CORRECTED_STRING");
    private static final String YES_STR = theStringBundle.getString("Yes_Str");
    private static final String NO_STR = theStringBundle.getString("No_Str");
    private static final String PUT_STRING = theStringBundle.getString("SNAD_PUT");
    private static final String CALL_STRING = theStringBundle.getString("SNAD_CALL");

    /**
     * Order context fixed at construction; isValid hands these same values to newOrderVerify on
     * every call, so a verifier is bound to one symbol and one pair of price texts.
     */
    private final SymbolData symbolData;
    private final OrderEntryDefaults defaults;
    private final String limitPriceText;
    private final String stopPriceText;

    /**
     * The order under verification, replaced by addOrderMessage. isValid passes it to
     * newOrderVerify, and checkOverrideDuplicate reads its multi-order, bundle and option-strategy
     * flags directly from this field.
     */
    private OEMessage newOrder = null;

    /**
     * Receives every error and confirmation request raised during verification. It is never null
     * after construction or setObserver, because both fall back to a new PopupOEMessageObserver,
     * and its concrete type decides whether many declined prompts stop the order.
     */
    private OEMessageVerifyObserver observer;
    /**
     * Named helper objects supplied by callers; only the entry stored under the key
     * SendMessageCommand.COMMAND_KEY is read, by isMessageCacheRequired. Weak keys let an entry be
     * dropped once nothing else references its key.
     */
    private final transient WeakHashMap<String, Object> helpers;

    /**
     * When true, the portfolio overfill check in newOrderVerify is skipped and the flag is handed
     * to the hard-to-borrow handler.
     */
    private boolean batchOrder;

    /**
     * Each validated flag lets a caller mark a side-specific requirement check as already handled
     * so newOrderVerify skips it; longQuantityThresholdValidated is also set by
     * checkLongQtyThresholdHandled itself once that check passes or its feature is off.
     */
    private boolean buysValidated = false;
    private boolean sellsValidated = false;
    private boolean buyCoversValidated = false;
    private boolean sellShortsValidated = false;
    private boolean longQuantityThresholdValidated = false;

    /**
     * Target the order trades against, used by the overfill, broker-rules and target-price checks.
     * When null, newOrderVerify and checkForOverfills try to resolve it from the portfolio target
     * id carried in the message.
     */
    private NTarget selectedTarget;

    /**
     * When true, newOrderVerify skips the interactive alt-id check and checkRequireVerify skips
     * the whole final confirmation, including its mandatory ref-id check.
     */
    private boolean suppressConfirm = false;

    /**
     * Caller-supplied switches: depth-trading ticket mode, the duplicate-order override, and the
     * object passed on to the OEConfirmPane requirement checks. Null means none of these apply.
     */
    private NewOrderVerifierOverrides overrides; // default = null

    /**
     * ctor
     */
    public NewOrderVerifier(OrderMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults, String limitPriceText, String stopPriceText) {
        // Verification works on the message returned by toOEMessage; the price texts are kept
        // exactly as the caller formatted them, and checkRequireVerify rebuilds them from the
        // message only when they are null or empty.
        newOrder = orderMessage.toOEMessage();
        this.defaults = defaults;
        this.limitPriceText = limitPriceText;
        this.stopPriceText = stopPriceText;
        this.symbolData = symbolData;
        // Starting with a popup observer makes errors visible even when setObserver is never
        // called.
        observer = new PopupOEMessageObserver();
        helpers = new WeakHashMap<>();
    }

    /**
     * The overrides object is stored as given and may be replaced, or cleared with null, any time
     * before isValid runs.
     */
    public void addOverrides(NewOrderVerifierOverrides overRides) {
        this.overrides = overRides;
    }

    /**
     * Supplying a target here skips the portfolio-id lookup in newOrderVerify and is what enables
     * the order-price-versus-target prompt.
     */
    public void setSelectedTarget(NTarget selectedTarget) { this.selectedTarget = selectedTarget; }

    @Override
    public boolean isValid() {
        try {
            // The last focused container becomes the parent for every message and prompt raised
            // during this run.
            Container activeWindow = ViewUtil.getLastFocusedContainer();
            return newOrderVerify(selectedTarget, activeWindow, newOrder, symbolData, defaults, limitPriceText, stopPriceText, overrides);
        }
        catch (Throwable ex) {
            // Any throwable, including errors and class-cast failures from unexpected field types,
            // is logged with a dump of the message and reported to the user, and the order is then
            // treated as invalid instead of the exception propagating.
            StringOut.println("Throwable " + ex.getClass().getName() + " raised in sending order: " + newOrder.toString(1));
            StringOut.printException(ex);
            notifyMessage(ViewUtil.getLastFocusedContainer(), "Order Failed Verification: " + symbolData.getDisplaySymbolString());
        }
        return false;
    }

    /**
     * @return true if customer field configuration looks OK
     */
    public boolean customerFieldConfigurationCheck(Container parentComponent, int tradeType, SymbolData symbolData,
                                                   String destStr, CustomerFieldCompanyID companyName) {
        boolean valid = true;
        // CustomerFieldUtil returns null when the destination, company and trade type combination
        // is acceptable, and otherwise the error text, which is shown as-is under a fixed title
        // through the observer.
        String error = CustomerFieldUtil.checkCustomerFieldConfigValid(destStr, companyName, tradeType);
        if (error != null) {
            String titleString = "Customer Field Configuration Check Failed";
            notifyMessage(observer, parentComponent, error, titleString);
            valid = false;
        }
        return valid;
    }

    public boolean checkRestricted(Container parentComponent, int tradeType, SymbolData symbolData, String destStr, CustomerFieldCompanyID companyName) {
        boolean retBool = true;
        // Only when OEDataUtil reports the symbol as restricted for this trade type, destination
        // and company is an error built: a localized pattern receives the security id in its first
        // placeholder, the brand's extra text is appended when present, and false is returned.
        if (OEDataUtil.isRestricted(tradeType, symbolData, destStr, companyName)) {
            StringBuffer errorBuff = new StringBuffer();
            Object[] parameters = new Object[1];
            parameters[0] = symbolData.getSecurityID();
            String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
            errorBuff.append(MessageFormat.format(errorString, parameters));
            if (RESTRICTED_ADDITIONAL_INFO != null) {
                errorBuff.append(RESTRICTED_ADDITIONAL_INFO);
            }
            String errorStr = errorBuff.toString();
            String titleString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.title");

            notifyMessage(observer, parentComponent, errorStr, titleString);

            retBool = false;
        }
        return retBool;
    }

    /**
     * Asks the user to confirm a stop order whose stop price is on the wrong side of the market.
     */
    public boolean checkStop(int tradeType, int orderType, double stopPrice, SymbolData symbolData) {

        boolean returnValue = true;
        // The market price stays 0 when attribute 116 is missing or is not a PriceAD; then
        // buy-side stops with a non-negative price pass and sell-side stops priced above zero fall
        // through to the prompt.
        double marketPrice = 0.0D;

        if (symbolData != null) {
            SymbolAttributeData sad = symbolData.getAttribute(116);

            if (sad instanceof PriceAD) {
                marketPrice = ((PriceAD) sad).getDoubleValue();
            }

            // Only order types 2 and 3, which getDisplayPrice renders as stop orders, are
            // examined. Trade types 1, 4 and 99 need the stop at or above the market price, types
            // 2, 3, 5 and 6 at or below it, and every other combination passes. Example: trade
            // type 1 with a stop of 9.50 against a market of 10.00 fails the test and triggers the
            // prompt.
            switch (orderType) {
                case 2:
                case 3:
                    switch (tradeType) {
                        case 1:
                        case 4:
                        case 99:
                            returnValue = stopPrice >= marketPrice;
                            break;
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                            returnValue = stopPrice <= marketPrice;
                            break;
                        default:
                            returnValue = true;
                    }
                    break;
                default:
                    returnValue = true;

            }


            // A wrong-side stop is not rejected outright; the user is asked in an OK/Cancel prompt
            // and the returned answer decides, whatever type the observer is.
            if (!returnValue) {
                // This check parents its prompt on the active window rather than on the container
                // the other checks receive.
                Window activeWidow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                returnValue = notifyConfirm(activeWidow, OrderEntryStrings.resourceHandler.getString("message.user.error.wrong.side"), OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.OK_CANCEL_OPTION);
            }


            return returnValue;
        } else {
            // Without symbol data no comparison is possible, so the order passes and only a log
            // line records it.
            StringOut.println("NewOrderVerifier.checkStop() received null SymbolData");
            return returnValue;
        }
    }


    public static String getDisplayPrice(int orderType, String limitPriceText, String stopPriceText) {
        String priceStr = "0";


        // Order types 0 and 4 show their type name, 2 shows 'Stop <stop>, MKT', 3 shows 'Stop
        // <stop>, Limit <limit>', and any other type shows the limit text alone. Example: type 3
        // with stop text 10.5 and limit text 10.6 gives 'Stop 10.5, Limit 10.6'.
        switch (orderType) {
            case 0:
            case 4:
                priceStr = "" + OEFieldOrderType.mapOrderTypeName(orderType);
                break;
            case 2:
                priceStr = "Stop " + stopPriceText + ", " + "MKT";
                break;
            case 3:
                priceStr = "Stop " + stopPriceText + ", " + "Limit " + limitPriceText;
                break;
            default:
                priceStr = "" + limitPriceText;
                break;
        }


        return priceStr;
    }

    private void notifyMessage(Container parentComponent, String errorStr) {
        // Message type 0 is used as the default for errors reported without an explicit type.
        notifyMessage(parentComponent, errorStr, 0);
    }

    private void notifyMessage(Container parentComponent, String errorStr, int jmsgType) {
        // Every instance-level error uses the informational title and goes to this verifier's
        // observer.
        String titleString = OrderEntryStrings.resourceHandler.getString("message.title.informational");
        notifyMessage(observer, parentComponent, errorStr, titleString, jmsgType);
    }

    public static void showNoAccountMessage(OEMessageVerifyObserver observer, Container parentComponent) {
        // Static so code without a verifier instance can report a missing account through its own
        // observer; a null observer gets a popup instead.
        String titleString = OrderEntryStrings.resourceHandler.getString("message.title.informational");
        String errorStr = "No account found.";
        notifyMessage(observer, parentComponent, errorStr, titleString);
    }

    /**
     * notify message to observer or popup (if observer nonexistent)
     */
    public static void notifyMessage(OEMessageVerifyObserver observer, Container parentComponent, String errorStr, String titleString) {
        notifyMessage(observer, parentComponent, errorStr, titleString, 0);
    }

    /**
     * notify message to observer or popup (if observer nonexistent)
     */
    private static void notifyMessage(OEMessageVerifyObserver observer, Container parentComponent, String errorStr, String titleString, int jmsgType) {
        // A null observer is replaced by a throwaway popup, so the message is never dropped
        // silently.
        if (observer == null) {
            observer = new PopupOEMessageObserver();
        }
        // The parent is set before the error is added so the error is tied to the component
        // current for this call.
        observer.setParentComponent(parentComponent);
        observer.addError(errorStr, titleString, jmsgType);
        // At debug level 1 or higher the error text is also echoed to the log.
        if (OEDebug.debug >= 1) {
            StringOut.println(errorStr);
        }
    }

    private boolean notifyConfirm(Component parentComponent, Object message, String titleString, int options) {
        // Prompts without an explicit type are shown as questions.
        return notifyConfirm(parentComponent, message, titleString, options, JOptionPane.QUESTION_MESSAGE);
    }

    private boolean notifyConfirm(Component parentComponent, Object message, String titleString, int options, int type) {
        // The observer's answer is returned directly; what a false answer means depends on the
        // observer, which is why many callers check its type before failing the order.
        observer.setParentComponent(parentComponent);
        return observer.addConfirm(message, titleString, options, type, null);
    }

    private boolean validateOwner(Component parentComponent, Object message) {
        // Asks the observer to verify the user; checkRequirePass is the only caller.
        observer.setParentComponent(parentComponent);
        return observer.addVerifyUser(message);
    }


    /**
     * Read once per instance, when the verifier is built. When true, checkRequireVerify fails an
     * order whose reference id is null, and verifyOrder shows a mandatory note and refuses
     * confirmation when the message had no field 104 before the dialog.
     */
    boolean isRefIDMandatory = OERefIDsData.isRefIDMandatory();


    /**
     * @return true if valid new order, false if not
     */
    private boolean newOrderVerify(NTarget selectedTarget, Container parentComponent, OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults, String limitPriceText, String stopPriceText, Object overRides) {

        // A sentinel 'none' in field 106 is stripped first, so the Wheel strategy check below sees
        // such a value as missing rather than present.
        clearInvalidExDest(orderMessage);

        // Field 42 must exist; without it the user is told the destination is missing and
        // verification stops.
        OEField dest = orderMessage.findField(42);


        if (dest == null) {
            notifyMessage(parentComponent, "Destination is missing");
            return false;
        }
        String symbolStr = orderMessage.getSymbol();

        if (symbolData == null) {
            notifyMessage(parentComponent, "Missing symbol data for " + symbolStr);
            return false;
        }

        // Trade type 0 counts as no trade type at all and stops verification.
        int tradeType = orderMessage.getTradeType();

        if (tradeType == 0) {
            notifyMessage(parentComponent, "No trade type for " + symbolStr);
            return false;
        }

        int size = 0;
        int orderType;

        /*
         * shares/size
         */
        OEFieldLong sharesF = orderMessage.getLong(22);
        // Field 22 supplies the size used by the overfill, threshold, size-prompt and currency
        // checks further down; if it is absent the order fails here.
        if (sharesF != null) {
            size = sharesF.getInteger();
        } else {
            notifyMessage(parentComponent, "No size found for " + symbolStr);
            return false;
        }

        /*
         * get account
         */
        OEMessageAccount messageAccount = null;
        // The account field 60 is optional, but when present it must resolve to a known account. A
        // field of another type throws a ClassCastException, which isValid turns into a failed
        // verification. The resolved account is kept for the no-target check later.
        OEFieldLong accNumberField = (OEFieldLong) orderMessage.findField(60);
        if (accNumberField != null) {
            int accountNumber = accNumberField.getInteger();
            messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            if (messageAccount == null) {
                showNoAccountMessage(observer, parentComponent);
                return false;
            }
        }

        // Validates Strategy here.
        if (OEMessage.isWheelNewOrder(orderMessage)) {
            // Wheel orders must carry field 106; because clearInvalidExDest already ran, a 'none'
            // value counts as missing here.
            OEField exDest = (orderMessage.findField(106));

            if(exDest==null){
                notifyMessage(parentComponent, "Missing required Wheel Broker Strategy for order " + symbolStr);
                return false;
            }
        }




        /*
         * DOUBLE - PRICE
         */

        double price = 0;

        // The price in field 61 is required; the price base in field 350 is optional and only
        // affects how display prices are formatted and what the target-price prompt receives.
        OEFieldDouble priceField = orderMessage.getDouble(61);
        OEFieldLong priceBase = orderMessage.getLong(350);

        if (priceField != null) {
            price = priceField.getDouble();
        } else {
            notifyMessage(parentComponent, "No price found for " + symbolStr);
            return false;
        }


        /*
         * ORDER TYPE
         */
        orderType = 35;
        // The order type must be present in field 27; a value of another type throws and isValid
        // reports the failure.
        OEFieldLong orderTypeF = (OEFieldLong) orderMessage.findField(27);
        if (orderTypeF != null) {
            orderType = orderTypeF.getInteger();
        } else {
            notifyMessage(parentComponent, "No order type for " + symbolStr);
            return false;
        }


        /*
         * Stop Price
         */
        OEFieldDouble stopPriceF = (OEFieldDouble) orderMessage.findField(63);

        // The stop price is optional and stays 0.0 when field 63 is absent; checkStop then
        // compares 0.0 against the market for stop order types.
        double stopPrice = 0.0;

        if (stopPriceF != null) {
            stopPrice = stopPriceF.getDouble();
        }


        boolean okToContinue = true;

        // Orders confirmed from a TMOrderConfirmDialog skip the alt-id check entirely. Under a
        // ClosePositionVerifyObserver the alt-id problem is only recorded as a message and the
        // order continues, while any other observer runs the interactive check unless confirmation
        // is suppressed.
        if (!(parentComponent instanceof TMOrderConfirmDialog)) { // bypass check if coming from TM

            if (observer instanceof ClosePositionVerifyObserver) {
                OEValidationMessage vmsg = AltIdVerifier.getAltIdValidationMessage(parentComponent, symbolData);
                if (vmsg != null) {
                    notifyMessage(parentComponent, vmsg.getMessage().toString(), vmsg.getType());
                }

            } else {
                if (!this.isSuppressConfirm()) {
                    okToContinue = AltIdVerifier.checkAltId(parentComponent, symbolData);
                    if (!okToContinue) {
                        return false;
                    }
                }
            }

        }


        // Decided once from the message; the overfill gate, the currency-limit check and the
        // forced final verification all reuse this value.
        boolean isPortfolioTarget = TargetUtil.hasPortfolioTargetId(orderMessage);

        /*
         * Check for overfill
         */
        if (isPortfolioTarget && !batchOrder) {

            // A target supplied through setSelectedTarget takes priority; otherwise the portfolio
            // target id in the message is resolved. The resolved target is held in this method's
            // parameter for the rest of the call, where the broker-rules and target-price checks
            // use it.
            if (selectedTarget == null && isPortfolioTarget) {
                OEFieldLong targetIdField = TargetUtil.getPortfolioTargetId(orderMessage);
                if (targetIdField != null) {
                    long targetId = targetIdField.getLongInteger();
                    selectedTarget = PortfolioQueryCallback.getNTarget(targetId, orderMessage, "NewOrderVerifier newOrderVerify");
                }
            }

            // checkForOverfills repeats the lookup itself when the target is still null, and skips
            // validation if none can be found.
            okToContinue = checkForOverfills(selectedTarget, parentComponent, orderMessage, size, isPortfolioTarget);
            if (!okToContinue) {
                return false;
            }
        }

        /*
         * Check Broker Rules
         */
        okToContinue = checkBrokerRules(selectedTarget, parentComponent, orderMessage);
        // Broker rules run for every order, portfolio target or not; the target is needed only to
        // find its allocation accounts.
        if (!okToContinue) {
            return false;
        }


        // ---------------------------------
        // STOP  CHECK COVERS SELL SHORT ETC
        // ---------------------------------
        int originalTradeType = orderMessage.getTradeType();


        // ---------------------------
        // CHECK CUSTOMER FIELD CONFIG
        // ---------------------------
        if (!customerFieldConfigurationCheck(parentComponent, tradeType, symbolData, orderMessage.getDestination(), OEUtil.getCompanyName(orderMessage))) {
            return false;
        }


        // -----------------
        // CHECK RESTRICTION
        // -----------------
        if (!checkRestricted(parentComponent, orderMessage.getTradeType(), symbolData, orderMessage.getDestination(), OEUtil.getCompanyName(orderMessage))) {
            return false;
        }


        // Field 87 must be present as an OEFieldLong, or the cast or dereference throws and
        // isValid reports failure. Its value is only used for logging here.
        int accountType = ((OEFieldLong) orderMessage.findField(87)).getInteger();
        // logAggregationGroupInfo returns the account display name. An empty name, for example
        // when field 60 is absent, skips the whole remaining chain and fails the order at the else
        // branch below.
        String acctName = logAggregationGroupInfo(orderMessage, symbolData, size, tradeType, accountType);

        if (!(acctName == null || acctName.isEmpty())) {

            // ----------
            // SELL SHORT
            // ----------
            okToContinue = checkSellShort(parentComponent, orderMessage, symbolData, tradeType, size);
            if (!okToContinue) {
                return false;
            }


            // ----------
            // TRADE TYPE
            // ----------
            tradeType = orderMessage.getTradeType();
            // The trade type is re-read from the message because the previous step may have
            // changed it; checkTradeType re-runs the configuration and restriction checks only
            // when it has become 3.
            okToContinue = checkTradeType(parentComponent, orderMessage, symbolData, originalTradeType);
            if (!okToContinue) {
                return false;
            }

            /*
             * Check sellshorts
             */
            if (!sellShortsValidated && !SymbolDataUtil.isFuturesRelated(symbolData)) {
                // Skipped when the caller marked sell shorts as validated or when the symbol is
                // futures-related.
                if (!OEConfirmPane.sellShortRequirementsHandled(parentComponent, orderMessage, symbolData, size, tradeType, orderMessage.getDestination(), true, overrides)) {
                    return false;
                }
            }

            // ----------
            // TRADE TYPE
            // ----------
            tradeType = orderMessage.getTradeType();
            // Repeated because the sell-short requirement handling may also change the trade type
            // on the message.
            okToContinue = checkTradeType(parentComponent, orderMessage, symbolData, originalTradeType);
            if (!okToContinue) {
                return false;
            }


            // **************************************************************
            // **********************************************************BUYs*
            // **************************************************************

            if (!buysValidated) {
                // The buy and buy-cover requirement checks run only when master-user feature 59 is
                // enabled and the matching validated flag is still false.
                if (UserData.getMasterUser().isFeatureEnabled(59)) {
                    if (!OEConfirmPane.buyRequirementsHandled(parentComponent, orderMessage, symbolData, size, tradeType, orderMessage.getDestination(), true, overrides)) {
                        return false;
                    }
                }
            }


            // **************************************************************
            // ****************************************************BUY COVERs*
            // **************************************************************
            if (!buyCoversValidated) {
                if (UserData.getMasterUser().isFeatureEnabled(59)) {
                    if (!OEConfirmPane.buyCoverRequirementsHandled(parentComponent, orderMessage, symbolData, size, tradeType, orderMessage.getDestination(), true, overrides)) {
                        return false;
                    }
                }
            }


            // **********************************
            // Long Quantity Threshold for order
            // **********************************
            okToContinue = checkLongQtyThresholdHandled(parentComponent, orderMessage, symbolData, size);
            // The long-quantity check is remembered once passed, so a second isValid call on the
            // same verifier does not repeat it.
            if (!okToContinue) {
                return false;
            }


            // ***********************************
            // CHECK STOP ORDER SIDE AND PRICE
            // ***********************************

            okToContinue = checkStop(tradeType, orderType, stopPrice, symbolData);
            // checkStop uses the trade type as re-read after the trade-type checks, so a converted
            // order is tested with its new side.
            if (!okToContinue) {
                return false;
            }

            // **********************
            // CHECK HARD TO BORROW
            // **********************

            okToContinue = checkHardToBarrow(parentComponent, orderMessage, symbolData, tradeType);
            // The hard-to-borrow handler receives the current trade type and batch flag; its
            // refusal stops the order under any observer.
            if (!okToContinue) {
                return false;
            }

            // ********************************************
            // now CHECK IF SELL SHORT REQUIREMENTS HANDLED
            // ********************************************

            okToContinue = checkShortRequirementsHandled(parentComponent, orderMessage, symbolData, tradeType, size);
            // Sell-short requirements are checked again here through a different OEConfirmPane
            // entry point, with the size re-read from the message.
            if (!okToContinue) {
                return false;
            }

            // ********************************************
            // now CHECK IF THERE SHOULD BE A FINAL VERIFY
            // ********************************************

            boolean showAnyway = isPortfolioTarget && AltIdVerifier.usingAltIdVmParams();
            // With a portfolio target and alt-id VM parameters in use, the final confirmation is
            // shown even when the settings would not require it.
            okToContinue = checkRequireVerify(parentComponent, orderMessage, symbolData, defaults, limitPriceText, stopPriceText, tradeType, priceField, priceBase, orderType, stopPriceF, showAnyway);
            if (!okToContinue) {
                return false;
            }

            // ********************************************
            // now CHECK IF THERE SHOULD BE A USER PASSWORD
            // ********************************************

            okToContinue = checkRequirePass(parentComponent);
            // The password or owner check follows the final confirmation, so the user confirms the
            // order before authorizing it.
            if (!okToContinue) {
                return false;
            }

            // ********************************************
            // now CHECK IF THERE SHOULD BE arbitrary outbound price verification
            // ********************************************

            okToContinue = checkRequireOutboundPriceVerification(parentComponent, orderMessage, symbolData, defaults, tradeType, price, orderType);

            // The outbound price prompt skips market order types 0 and 4, liquidity-sliced orders
            // and unchanged prices on action-9 messages.
            if (!okToContinue) {
                return false;
            }

            // The tick prompt follows the price prompt; both skip order type 0 and
            // liquidity-sliced orders, and both choose between depth-trading and normal settings
            // the same way.
            okToContinue = checkRequireTickIncrementVerification(parentComponent, orderMessage, symbolData, defaults, tradeType, price, orderType);

            if (!okToContinue) {
                return false;
            }


            // Size prompts apply unless the action field is 9 and the size in field 22 equals the
            // one in field 61774; see requireSizeVerify.
            if (requireSizeVerify(orderMessage)) {
                //check if need to confirm size
                if (useDepthTradingOverrides()) {
                    // Depth-trading overrides replace the normal size setting only for
                    // depth-trading tickets that actually have overrides.
                    if (DepthTradeOverideHelper.requireSizeVerify(symbolData)) {
                        boolean confirmed = OEConfirmPane.verifySizeDepthTrading(parentComponent, symbolData, size, defaults);
                        // A declined size prompt stops the order only under a popup observer;
                        // other observers let it continue.
                        if (!confirmed) {
                            if (observer instanceof PopupOEMessageObserver) {
                                return false;
                            }
                        }
                    }
                } else {
                    if (OESettingsData.requireSizeVerify(symbolData)) {
                        boolean confirmed = OEConfirmPane.verifySize(parentComponent, symbolData, size, defaults);
                        if (!confirmed) {
                            if (observer instanceof PopupOEMessageObserver) {
                                return false;
                            }
                        }
                    }
                }

                // The odd-lot prompt is independent of the size prompt and may follow it for the
                // same order.
                if (OESettingsData.requireVerifyOddLotOrder()) {

                    boolean confirmed = OEConfirmPane.verifyOddLot(parentComponent, symbolData, size, defaults, false);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            return false;
                        }
                    }
                }

            }
            // end check if need to confirm size


            // ********************************************
            // CHECK if there's a need to check dup orders
            // ********************************************

            okToContinue = checkOverrideDuplicate(parentComponent, orderMessage);
            // Runs after the size prompts, so an order can be confirmed as to size and still be
            // caught as a duplicate of the last order sent.
            if (!okToContinue) {
                return false;
            }


            // ********************************************
            // CHECK IF REQUIRE VERIFY NON TARGET ORDERS
            // ********************************************

            okToContinue = checkRequireVerifyNonTargetOrder(parentComponent, orderMessage, messageAccount, symbolStr);
            // Uses the account resolved at the start; with no account field the reject rule cannot
            // apply and only the confirmation setting matters.
            if (!okToContinue) {
                return false;
            }

            // ************************************************************
            // CHECK IF REQUIRE VERIFY ORDER LIMIT RELATIVE TO TARGET PRICE
            // ************************************************************

            okToContinue = checkRequireOrderPriceVerification(selectedTarget, parentComponent, tradeType, price, priceBase, orderType);
            // Uses the possibly looked-up target from above; without a target this check passes.
            if (!okToContinue) {
                return false;
            }


            // ************************************
            // CHECK IF REQUIRE CURRENCY LIMITS ARE BEING EXCEEDED
            // ************************************

            okToContinue = checkRequireVerifyCurrencyLimits(parentComponent, orderMessage, symbolData, tradeType, size, isPortfolioTarget);
            // The currency check receives the size read at the start, not a re-read one.
            if (!okToContinue) {
                return false;
            }

            // The first notice date check goes through FirstNoticeDatePopup with this verifier's
            // observer and defaults.
            okToContinue = checkPastFirstNoticeDate(parentComponent, symbolData);
            if (!okToContinue) {
                return false;
            }

            // The notional limit check is the last one in the chain; everything after it only
            // concerns caching.
            okToContinue = confirmNotionalLimit(parentComponent, orderMessage, symbolData, defaults);
            if (!okToContinue) {
                return false;
            }


        } else {
            // Reached when no account name was found, which fails the order.
            return false;

        }
        boolean isValid = true;

        // cache last message sent
        if (isMessageCacheRequired()) {
            // Only an order that passed every check is cached; isMessageCacheRequired can turn
            // caching off, in which case the next duplicate check compares against an older order.
            LastOrderSent.setLastOrder(orderMessage);
        }

        return isValid;
    }


    private boolean useDepthTradingOverrides() {
        // True only for a depth-trading ticket whose DepthTradeOverideHelper reports overrides;
        // otherwise OESettingsData drives the size, tick, price and final-verify checks.
        if (overrides != null && overrides.isDepthTradingTicket) {
            return DepthTradeOverideHelper.hasDepthOverrides();
        }
        return false;
    }


    /**
     * Convenience method to clear invalid or sentinel values.
     * Default value (None) appropriate for UI but not for constructing OEMessages.
     */
    private void clearInvalidExDest(OEMessage orderMessage) {
        OEField exDest = orderMessage.getOEField(106);
        if (exDest != null) {
            // Compared case-insensitively, so 'None' or 'NONE' is removed too, and deleteAllField
            // removes every occurrence of field 106, not just the first.
            if (exDest.getDataAsString().equalsIgnoreCase("none")) {
                orderMessage.deleteAllField(106);
            }
        }


    }

    private boolean checkLongQtyThresholdHandled(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, int size) {

        // Once passed, the threshold check is not repeated for later isValid calls on this
        // verifier. When the long-quantity feature is off the flag is set without checking; a
        // failed check returns before the flag is set, so the next call asks again.
        if (!longQuantityThresholdValidated) {
            int tradeType;
            if (AGLongQuantityHelper.isFeatureEnabled()) {
                // The trade type is read from the message rather than passed in, so any conversion
                // made by earlier checks is seen.
                tradeType = orderMessage.getTradeType();

                if (!OEConfirmPane.longQtyThresholdHandled(parentComponent, orderMessage, symbolData, size, tradeType)) {
                    return false;
                }

            }
            longQuantityThresholdValidated = true;
        }

        return true;

    }

    /**
     * Acts only when the trade type on the message changed since verification began and is now 3,
     * which getTradeTypeString labels as sell short. The nested message in field 36897 is given
     * the same trade type, then the configuration and restriction checks are repeated for the new
     * type. Example: an order that started as type 2 and became 3 re-runs both checks; one that
     * was 3 from the start does not.
     */
    private boolean checkTradeType(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, int originalTradeType) {

        int newTradeType = orderMessage.getTradeType();

        if ((newTradeType != originalTradeType) && (newTradeType == 3)) {
            OEFieldMessage targetMessageField = orderMessage.getNestedMessage(36897);
            if (targetMessageField != null) {
                OEMessage targetMessage = targetMessageField.getMessage();
                if (targetMessage != null) {
                    targetMessage.replaceField(new OEFieldTradeType(3));
                    // The updated nested message is written back as bytes through setMessage so
                    // the nested field carries the new trade type.
                    targetMessageField.setMessage(targetMessage.getBytes());
                }
            }
            if (!customerFieldConfigurationCheck(parentComponent, orderMessage.getTradeType(), symbolData, orderMessage.getDestination(), OEUtil.getCompanyName(orderMessage))) {
                return false;
            }
            if (!checkRestricted(parentComponent, orderMessage.getTradeType(), symbolData, orderMessage.getDestination(), OEUtil.getCompanyName(orderMessage))) {
                return false;
            }
        }

        return true;

    }

    private boolean checkSellShort(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, int tradeType, int size) {

        int sellRequirementsHandledReturnValue;
        // Skipped for trade type 3, when sells were already marked validated, or for
        // futures-related symbols. OEConfirmPane returns a code and only 4 lets the order
        // continue; this refusal applies under any observer.
        if ((tradeType != 3) && (!sellsValidated)) {
            if (!SymbolDataUtil.isFuturesRelated(symbolData)) {
                sellRequirementsHandledReturnValue = OEConfirmPane.sellRequirementsHandled(parentComponent, orderMessage, symbolData, size, tradeType, orderMessage.getDestination(), true, overrides);
                if (sellRequirementsHandledReturnValue != 4) {
                    // Code 7 also queues a validation message named 'Split' on the observer before
                    // failing, so the observer can tell this outcome from other refusals.
                    if (sellRequirementsHandledReturnValue == 7) {
                        OEValidationMessage
                                validationMessage = new OEValidationMessage("Split", "Split");
                        observer.add(validationMessage);
                    }
                    return false;
                }
            }
        }

        return true;

    }


    private boolean checkRequireVerifyNonTargetOrder(Container parentComponent, OEMessage orderMessage, OEMessageAccount account, String symbolStr) {
        // Runs when the account rejects targetless orders or the settings ask to confirm them.
        // With both set, a targetless order gets the rejection error, not the prompt.
        boolean reject = isAccountRejectOrdersNoTargets(account);
        boolean verify = OESettingsData.requireVerifyNonTargetOrder();

        if (reject || verify) {
            // A target counts as present if any of fields 36903, 270 or 195 exists on the order
            // itself.
            OEField portfolioTargetID = orderMessage.findField(36903);
            OEField tmsTargetIDString1 = orderMessage.findField(270);
            OEField tmsTargetIDString2 = orderMessage.findField(195);

            if (portfolioTargetID == null && tmsTargetIDString1 == null && tmsTargetIDString2 == null) {
                // check for nested targets (spread orders)
                List<OEFieldMessage> legs = orderMessage.getNestedMessageList(673);
                // Spread orders may carry targets on their legs instead, so the same three fields
                // are looked up on the first nested leg in field 673; other legs are not examined.
                if (legs != null && !legs.isEmpty()) {
                    OEMessage firstLegMessage = legs.get(0).getMessage();
                    portfolioTargetID = firstLegMessage.findField(36903);
                    tmsTargetIDString1 = firstLegMessage.findField(270);
                    tmsTargetIDString2 = firstLegMessage.findField(195);
                }
            }
            if (portfolioTargetID == null && tmsTargetIDString1 == null && tmsTargetIDString2 == null) {
                if (reject) {
                    notifyMessage(parentComponent, "Missing Target for order " + symbolStr + ". The Account requires orders to have a Target.");
                    // Under a non-popup observer the rejection is only recorded and the order goes
                    // on.
                    if (observer instanceof PopupOEMessageObserver) {
                        return false;
                    }
                } else {
                    // confirm
                    boolean confirmed = notifyConfirm(parentComponent, NO_TARGET_VERIFICATION_STRING, "Confirm Order", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private static boolean isAccountRejectOrdersNoTargets(OEMessageAccount accountMessage) {
        boolean reject = false;
        if (accountMessage != null) {
            // If reading the account type throws, the type stays 0 and the account is treated as
            // not rejecting targetless orders.
            int accountType = 0;
            try {
                accountType = accountMessage.getAccountType();
            } catch (Exception e) {
            } // swallow it.
            // Bit 0x40000000 of the account type marks accounts that reject orders without
            // targets. Example: type 0x40000001 gives true, type 0x00000001 gives false.
            reject = ((accountType & 0x40000000) != 0);
        }
        return reject;
    }

    /**
     * CHECK IF there's a need to check dup orders
     */
    private boolean checkOverrideDuplicate(Container parentComponent, OEMessage orderMessage) {
        // The comparison runs only when duplicate verification is required by the settings and the
        // caller has not set the duplicate override.
        boolean overRideDuplicate = overrides != null && overrides.isOverrideDuplicateOrder();
        if (OESettingsData.requireVerifyDuplicateOrder() && !overRideDuplicate) {
            // LastOrderSent is set at the end of a passing newOrderVerify, so until one order has
            // passed there is nothing to compare and the check is skipped.
            OEMessage lastOrder = LastOrderSent.getLastOrder();
            if (lastOrder != null) {
                // check dup orders
                boolean isDuplicate = false;
                // The strategy, multi-order and bundle flags are read from the newOrder field;
                // isValid passes that same object as orderMessage.
                boolean isOptionStrategy = newOrder.isOptionStrategy();
                boolean isMultiOrder = false;
                boolean isBundledOrder = OEMessage.isBundledOrder(newOrder);

                // A missing field 61761 leaves isMultiOrder false.
                Boolean multiOrder = newOrder.getBooleanValue(61761);

                if (multiOrder != null) {
                    isMultiOrder = multiOrder.booleanValue();
                }

                // Option strategies use the spread matcher, multi-orders and bundled orders are
                // never treated as duplicates, and every other order is compared field by field in
                // isMatch.
                if (isOptionStrategy) {
                    isDuplicate = OEMessageDuplicateVerifier.isOptionSpreadMatch(lastOrder, newOrder);
                } else {
                    if (isMultiOrder || isBundledOrder) {
                        isDuplicate = false;
                    } else {

                        isDuplicate = isMatch(lastOrder, newOrder);
                    }
                }

                if (isDuplicate) {
                    // A duplicate is confirmed with a yes/no warning; a No stops the order only
                    // under a popup observer.
                    boolean confirmed = notifyConfirm(parentComponent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * CHECK tick increment verification
     */

    private boolean checkRequireTickIncrementVerification(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults, int tradeType, double price, int orderType) {


        // Skipped for order type 0 and for liquidity-sliced orders; otherwise the depth-trading or
        // the normal setting for the symbol decides whether the tick prompt is shown.
        if (orderType != 0 && !isLiquiditySlicing(orderMessage)) {
            if (useDepthTradingOverrides()) {
                if (DepthTradeOverideHelper.requireTickVerify(symbolData)) {
                    boolean confirmed = OEConfirmPane.verifyTickDepthTrading(parentComponent, tradeType, symbolData, price, defaults);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            return false;
                        }
                    }
                }
            } else {
                if (OESettingsData.requireTickVerify(symbolData)) {
                    boolean confirmed = OEConfirmPane.verifyTick(parentComponent, tradeType, symbolData, price, defaults);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * CHECK arbitrary outbound price verification
     */

    private boolean checkRequireOutboundPriceVerification(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults, int tradeType, double price, int orderType) {
        // Skipped for order types 0 and 4; requirePriceVerify then excludes action-9 messages
        // whose price is unchanged, and liquidity-sliced orders are excluded after that.
        if (orderType != 0 && orderType != 4) {
            if (requirePriceVerify(orderMessage)) {

                if (!isLiquiditySlicing(orderMessage)) {
                    // OK is passed as the initial choice of the two-option prompt, so pressing the
                    // default button accepts the price.
                    Object[] options = {"OK", "Cancel"};
                    Object initialValue = options[0];
                    if (useDepthTradingOverrides()) {
                        if (DepthTradeOverideHelper.requirePriceVerify(symbolData)) {
                            boolean confirmed = OEConfirmPane.verifyPriceDepthTrading(parentComponent, tradeType, symbolData, price, defaults, options, initialValue);
                            if (!confirmed) {
                                if (observer instanceof PopupOEMessageObserver) {
                                    return false;
                                }
                            }
                        }
                    } else {
                        if (OESettingsData.requirePriceVerify(symbolData)) {
                            boolean confirmed = OEConfirmPane.verifyPrice(parentComponent, tradeType, symbolData, price, defaults, options, initialValue);
                            if (!confirmed) {
                                if (observer instanceof PopupOEMessageObserver) {
                                    return false;
                                }
                            }
                        }

                    }
                }
            }
        }
        return true;
    }

    /**
     * CHECK IF THERE SHOULD BE A USER PASSWORD
     */
    private boolean checkRequirePass(Container parentComponent) {
        // A false answer from the owner check is final only under a popup observer, and even then
        // the popup's resolved result is consulted: a resolved OK still lets the order through.
        // Other observers never stop the order here.
        if (OESettingsData.requirePass()) {
            boolean resolved = validateOwner(parentComponent, "User Authorization is Required.");
            if (!resolved) {
                if (observer instanceof PopupOEMessageObserver) {
                    int result = ((PopupOEMessageObserver) observer).getResolvedResult();
                    if (result != JOptionPane.OK_OPTION) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * CHECK IF REQUIRE VERIFY ORDER LIMIT RELATIVE TO TARGET PRICE
     */

    private boolean checkRequireOrderPriceVerification(NTarget selectedTarget, Container parentComponent, int tradeType, double price, OEFieldLong priceBase, int orderType) {
        // Needs both the setting and a target. Buys (1, 99) prompt for a market order when the
        // target has a price, or for a limit order priced above the target; sells and shorts (2,
        // 3) prompt for a market order when the target has a price, or a limit priced below it.
        // Example: a buy limit at 10.20 against a target price of 10.00 prompts.
        if (OESettingsData.requireOrderPriceVerification() && selectedTarget != null) {
            // fields: tradeType, orderType, price, priceBase
            // target
            double targetPrice = selectedTarget.getPrice();
            boolean showConfirmation = false;
            // A target price of exactly 0 counts as a target without a price, which the prompt
            // receives as a market target.
            boolean targetHasPrice = targetPrice != 0;
            // Other trade types and order types leave showConfirmation false and never prompt.
            switch (tradeType) {
                case 1:
                case 99:
                    switch (orderType) {
                        case 0:
                            showConfirmation = targetHasPrice;
                            break;
                        case 1:
                            if (targetHasPrice && price > targetPrice) {
                                showConfirmation = true;
                            }
                            break;
                    }
                    break;
                case 2:
                case 3:
                    switch (orderType) {
                        case 0:
                            showConfirmation = targetHasPrice;
                            break;
                        case 1:
                            if (targetHasPrice && price < targetPrice) {
                                showConfirmation = true;
                            }
                            break;
                    }
                    break;
            }
            if (showConfirmation) {
                int targetOrderType = 0; // market
                if (targetHasPrice) {
                    targetOrderType = 1; // limit
                }

                int priceBaseValueInt = 22; // default price base
                if (priceBase != null) {
                    priceBaseValueInt = priceBase.getInteger();
                }

                // The same price base is passed for both the target price and the order price.
                boolean confirmed = OEConfirmPane.confirmOrderPriceLimit(parentComponent, tradeType, orderType, targetOrderType, targetPrice, price, priceBaseValueInt, priceBaseValueInt);
                if (!confirmed) {
                    if (observer instanceof PopupOEMessageObserver) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * CHECK IF REQUIRE CURRENCY LIMITS ARE BEING EXCEEDED
     */
    private boolean checkRequireVerifyCurrencyLimits(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, int tradeType, int size, boolean isPortfolioTarget) {
        boolean someProblems = false;

        // The check runs only when the currency-limit setting is on for the symbol.
        if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
            OEFieldString currencyField = (OEFieldString) orderMessage.findField(348);
            // A missing, empty or blank currency in field 348 is looked up under the key NONE.
            String currencyName = (currencyField == null) ? "NONE" : currencyField.getDisplayString();
            if (currencyName == null || currencyName.trim().length() == 0) {
                currencyName = "NONE";
            }
            Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
            // When no limit is configured for the currency there is no check at all, including the
            // undetermined-cost prompt below.
            if (currencyLimit != null) {
                double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);
                // Only stocks compare their cost with the limit. Example: a stock order costing
                // 60,000 against a limit of 50,000 prompts; one costing 40,000 does not.
                if (((symbolData.isStock()) && (tradeCost > currencyLimit.longValue()))) {
                    String targetId;
                    if (isPortfolioTarget) {
                        targetId = TargetUtil.getPortfolioTargetIdString(orderMessage);
                    } else {
                        targetId = TargetUtil.getTargetRefId(orderMessage);
                    }
                    if (targetId == null) {
                        targetId = EMPTY_STRING;
                    }
                    String symbol = symbolData.getDisplaySymbolString();
                    // The key joins currency, target id, symbol, size and trade type with '|' and
                    // is handed to OEConfirmPane with the cost and limit.
                    String compareKey = "Confirm Order-Currency Limit Warning: " + currencyName + "|" + targetId + "|" + symbol + "|" + size + "|" + tradeType;
                    boolean confirmed = OEConfirmPane.confirmCurrencyLimit(parentComponent, tradeCost, currencyLimit.longValue(), currencyName, compareKey);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            someProblems = true;
                        }
                    }
                }
                // A cost of -1 gets its own warning with text built by OEConfirmPane; it is
                // skipped when the limit prompt was already declined under a popup observer.
                if (tradeCost == -1 && !someProblems) {
                    StringBuilder plainMessage = new StringBuilder();
                    OEConfirmPane.getConfirmTradeCostNotDeterminedWarning(symbolData, orderMessage, false, null, plainMessage);
                    boolean confirmed = notifyConfirm(parentComponent, plainMessage.toString(), "Confirm Order", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (!confirmed) {
                        if (observer instanceof PopupOEMessageObserver) {
                            someProblems = true;
                        }
                    }
                }
            }
        }

        if (someProblems) {
            return false;
        }
        return true;
    }

    /**
     * Verifies the first notice date of the symbol with the user.
     */
    private boolean checkPastFirstNoticeDate(Container parentComponent, SymbolData symbolData) {
        return FirstNoticeDatePopup.verifyFirstNoticeDate(observer, parentComponent, symbolData, defaults);
    }

    private boolean confirmNotionalLimit(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults) {
        // The global reporter is pointed at this verifier's popup observer while OEConfirmPane
        // runs, so messages it reports go to the same observer, and the previous observer is
        // restored afterwards.
        OEMessageVerificationObserver oldObserver = GlobalMessageReporter.getInstance().getObserver();

        if (observer instanceof PopupOEMessageObserver) {
            GlobalMessageReporter.getInstance().setObserver((PopupOEMessageObserver) observer);
        }
        boolean okToContinue = OEConfirmPane.confirmNotionalLimit(parentComponent, orderMessage, symbolData, defaults);
        // With a non-popup observer the reporter is left untouched and a negative result does not
        // stop the order.
        if (observer instanceof PopupOEMessageObserver) {
            GlobalMessageReporter.getInstance().setObserver(oldObserver);

            if (!okToContinue) {
                return false;
            }
        }
        return true;
    }

    /**
     * NOW CHECK IF SELL SHORT REQUIREMENTS HANDLED, again?
     */
    private boolean checkShortRequirementsHandled(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, int tradeType, int size) {
        // The size is re-read from field 22 in case an earlier check changed it, falling back to
        // the size read at the start of verification.
        int orderSize = size;
        OEFieldLong sharesF = orderMessage.getLong(22);
        if (sharesF != null) {
            orderSize = sharesF.getInteger();
        }
        // This entry point receives the display symbol string and no override object, unlike the
        // sell-short check earlier in the chain.
        if (!OEConfirmPane.shortRequirementsHandled(parentComponent, orderMessage, null, symbolData.getDisplaySymbolString(), orderSize, tradeType, false)) {
            return false;
        }
        return true;
    }

    /**
     * CHECK HARD TO BORROW
     */
    private boolean checkHardToBarrow(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, int tradeType) {
        boolean doHardToBorrow = true;

        // Field 212, when present, must be an OEFieldString or the cast throws; a ModifySeries
        // value turns the check off.
        OEFieldString stringField = (OEFieldString) orderMessage.findField(212);
        if (stringField != null) {
            doHardToBorrow = !(stringField.getDataAsString().equalsIgnoreCase("ModifySeries")); // skip hard to borrow check for ModifySeries
        }

        // The handler also receives the observer and the batch flag; its refusal stops the order
        // under any observer.
        if (doHardToBorrow && !HardToBorrowHandler.hardToBorrowHandled(observer, parentComponent, symbolData, orderMessage, null, tradeType, false, isBatchOrder())) {
            return false;
        }
        return true;
    }

    private boolean checkRequireVerify(Container parentComponent, OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults, String limitPriceText, String stopPriceText, int tradeType, OEFieldDouble priceField, OEFieldLong priceBase, int orderType, OEFieldDouble stopPriceF, boolean showAnyway) {
        // final verification message
        // check order entry style settings depending on action type.

        boolean require = false;
        // The action defaults to 1 when field 25 is absent; it selects which final-verify setting
        // applies for the symbol.
        int action = 1;
        OEFieldLong actionField = orderMessage.getLong(25);
        if (actionField != null) {
            action = actionField.getInteger();
        }

        // showAnyway forces the prompt; otherwise depth-trading overrides or the normal settings
        // decide for this symbol and action.
        if (useDepthTradingOverrides()) {
            require = showAnyway || DepthTradeOverideHelper.requireVerify(symbolData, action);
        } else {
            require = showAnyway || OESettingsData.requireVerify(symbolData, action);
        }

        // Trade type 6 always reaches the prompt through requireSSXReason, where verifyOrder asks
        // for a reason when field 26 is also 6.
        if (require || requireSSXReason(symbolData, tradeType)) {
            // With confirmation suppressed nothing below runs, including the mandatory ref-id
            // check.
            if (!suppressConfirm) {
                // A server price base of -1 is used when there is no symbol data.
                int serverPriceBase = symbolData != null ? symbolData.getServerPriceBase() : -1;
                // An empty limit text is rebuilt from the price field, formatted with the price
                // base when field 350 exists and with the field's own display string otherwise.
                if (limitPriceText == null || limitPriceText.length() <= 0) {
                    if (priceBase != null) {
                        limitPriceText = NumberFormatUtil.roundDoubleToDollarDisplay(priceField.getDouble(), serverPriceBase, priceBase.getInteger());

                    } else {
                        limitPriceText = priceField.getDisplayString();
                    }
                }
                // The stop text is rebuilt the same way, but only when the message has a stop
                // price field.
                if (stopPriceText == null || stopPriceText.length() <= 0) {
                    if (stopPriceF != null) {
                        if (priceBase != null) {
                            stopPriceText = NumberFormatUtil.roundDoubleToDollarDisplay(stopPriceF.getDouble(), serverPriceBase, priceBase.getInteger());
                        } else {
                            stopPriceText = stopPriceF.getDisplayString();
                        }
                    }
                }

                String dispPrice = getDisplayPrice(orderType, limitPriceText, stopPriceText);

                boolean resolved = false;
                // Spread and multi-leg symbols get the leg-by-leg summary; everything else gets
                // the single-instrument dialog.
                if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                    resolved = verifySpreadOrder(parentComponent, orderMessage, dispPrice, symbolData);
                } else {
                    resolved = verifyOrder(symbolData, orderMessage, dispPrice, defaults, parentComponent);
                }

                // A false answer from a popup observer still passes when its resolved result is
                // OK, a close-position observer always fails, and any other observer lets the
                // order continue.
                if (!resolved) {
                    OEMessageVerifyObserver observer = getObserver();

                    if (observer instanceof PopupOEMessageObserver) {
                        int result = ((PopupOEMessageObserver) observer).getResolvedResult();
                        if (result != JOptionPane.OK_OPTION) {
                            return false;
                        }
                    } else if (observer instanceof ClosePositionVerifyObserver) {
                        return false;
                    }
                }


                // IS A REFERENCE ID MANDATORY?
                String refID = orderMessage.getReferenceID();
                // Read after the dialog, which may have written a chosen ref id into field 104.
                if (isRefIDMandatory && refID == null) {
                    notifyMessage(parentComponent, "Missing required field: Ref ID");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return true if passes rule checks
     */
    private boolean checkBrokerRules(NTarget selectedTarget, Container parentComponent, OEMessage orderMessage) {
        // Only active when the startup properties name a restricted-destination file. A
        // confirmation message is built for a missing file, a file that could not be parsed (null
        // map), or a target whose allocation accounts include one restricted from this order's
        // destination; with no problem the message stays null and the order passes.
        if (UserData.getStartupProperties().containsKey("RestrictedDestinationFileName")) {
            // Check restricted destinations
            boolean violationFound = false;
            String brokerRulesConfirmMessage = null;
            String tmViolation = EMPTY_STRING;
            String dest = EMPTY_STRING;
            String restInAAsStr = EMPTY_STRING;
            String accountsStr = EMPTY_STRING;


            if (BrokerRulesConfirmPanel.isFoundRestrictedPropertiesFile()) {
                HashMap<String, List<String>> restrictedDestMap = BrokerRulesConfirmPanel.getRestrictedDestMap();

                // Null == broken rules
                if (restrictedDestMap != null) {
                    if (selectedTarget != null) {//note, tag 802, restricted destinations
                        // construct a map of accounts and allocation percents
                        Vector<OEField> fields = selectedTarget.getOEMessage().findFieldsVector(802);
                        // Allocation entries come from field 802 on the target's message; without
                        // them there is nothing to check.
                        if (fields.size() > 0) {
                            HashMap<String, String> accounts = BrokerRulesConfirmPanel.getAllocationAccounts(fields);
                            if (accounts.size() > 0) {
                                StringBuffer sbAccounts = new StringBuffer();
                                dest = orderMessage.getString(42);
                                StringBuffer violationSB = new StringBuffer();
                                violationSB.append(dest).append(DSPACE);
                                Set<String> keySet = restrictedDestMap.keySet();
                                int count = 0;
                                // Every restricted account that is also allocated and lists this
                                // destination is appended to the account list. Example: allocated
                                // accounts A and B both restricted from destination D give 'A, B'
                                // and a count of 2.
                                for (String account : keySet) {
                                    if (accounts.containsKey(account)) {
                                        // Account was found so check destinations
                                        List<String> dests = restrictedDestMap.get(account);
                                        if (dests.contains(dest)) {
                                            // found a dest, check if it was a repeat
                                            if (violationFound) {
                                                // append COMMA character
                                                sbAccounts.append(COMMA).append(SPACE);
                                            }
                                            sbAccounts.append(account);
                                            violationFound = true;
                                            ++count;
                                        }
                                    }
                                }
                                if (violationFound) {
                                    // A count above 1 selects the plural restriction phrase,
                                    // otherwise the singular one.
                                    if (count > 1) {
                                        violationSB.append(BrokerRulesConfirmPanel.REST_IN_AAs_STR);
                                        restInAAsStr = BrokerRulesConfirmPanel.REST_IN_AAs_STR;
                                    } else {
                                        violationSB.append(BrokerRulesConfirmPanel.REST_IN_AA_STR);
                                        restInAAsStr = BrokerRulesConfirmPanel.REST_IN_AA_STR;
                                    }
                                    violationSB.append(DSPACE);
                                    accountsStr = sbAccounts.toString();
                                    violationSB.append(sbAccounts).append(NEWL).append(NEWL);
                                    // tmViolation is the short form shown through the observer;
                                    // brokerRulesConfirmMessage adds the restriction details and
                                    // the continue question for the custom dialog.
                                    tmViolation = BrokerRulesConfirmPanel.BROKER_RULES_STR + " - " + violationSB.toString();

                                    StringBuffer sb = new StringBuffer();
                                    sb.append(BrokerRulesConfirmPanel.A_AND_R_STR).append(NEWL);
                                    String restrictionInfo = BrokerRulesConfirmPanel.getRestrictionInfo(accounts);
                                    sb.append(restrictionInfo);

                                    sb.append(NEWL).append(NEWL)
                                            .append(BrokerRulesConfirmPanel.CONTINUE_SENDING_STR);

                                    brokerRulesConfirmMessage = sb.toString();
                                }
                            }
                        }
                    }
                } else {
                    // restrictedDestMap == null
                    StringBuffer sb = new StringBuffer(BrokerRulesConfirmPanel.SYNTAX_ERROR_STR);
                    // For a parse error the configured file name is appended after the error
                    // phrase so the user sees which file failed.
                    sb.append(SPACE).append(NEWL).append(UserData.getStartupProperties().getProperty("RestrictedDestinationFileName"));
                    tmViolation = sb.toString();
                    sb.append(NEWL).append(NEWL).append(BrokerRulesConfirmPanel.CONTINUE_SENDING_STR);
                    brokerRulesConfirmMessage = sb.toString();
                }

            } else {
                // restricted properties file was not found
                StringBuffer sb = new StringBuffer(BrokerRulesConfirmPanel.FILE_NOT_FOUND_STR);
                // The same layout is used when the file was not found.
                sb.append(SPACE).append(NEWL).append(UserData.getStartupProperties().getProperty("RestrictedDestinationFileName"));
                tmViolation = sb.toString();
                sb.append(NEWL).append(NEWL).append(BrokerRulesConfirmPanel.CONTINUE_SENDING_STR);
                brokerRulesConfirmMessage = sb.toString();
            }

            // now either show confirmation window (String brokerRulesConfirmMessage) or send order (String brokerRulesConfirmMessage == null)
            if (brokerRulesConfirmMessage != null) {

                // show broker rules confirm window
                if (!(parentComponent instanceof BrokerConfirmOrderDialog) && !(parentComponent instanceof NILFrame)) {

                    // Most parents get the short text through the observer, and a decline stops
                    // the order only under a popup observer. For a BrokerConfirmOrderDialog or
                    // NILFrame parent the else branch shows a JOptionPane directly, bypassing the
                    // observer.
                    boolean confirmed = notifyConfirm(parentComponent, tmViolation, OrderEntryStrings.CONFIRM_ORDER, JOptionPane.YES_NO_OPTION);
                    if (!confirmed && observer instanceof PopupOEMessageObserver) {
                        return false;
                    }
                } else {
                    // get fonts
                    Font plainFont = FontList.getDefaultFont();
                    // Bold red text is used for the destination and the accounts so the violation
                    // stands out from the plain explanation.
                    Font boldFont = FontList.getDefaultFont().deriveFont(Font.BOLD);

                    // build message panel
                    JPanel textPanel = new JPanel(new BorderLayout());
                    // The violation header, destination and accounts are shown only for an actual
                    // violation, not for file problems.
                    if (violationFound) {
                        JLabel violationLabel = new JLabel(BrokerRulesConfirmPanel.VIOLATION_STR);
                        violationLabel.setFont(plainFont);
                        JLabel destLabel = new JLabel("      " + dest);
                        destLabel.setFont(boldFont);
                        destLabel.setForeground(Color.RED);
                        JLabel restLabel = new JLabel(restInAAsStr);
                        restLabel.setFont(plainFont);
                        JLabel accountsLabel = new JLabel(accountsStr);
                        accountsLabel.setFont(boldFont);
                        accountsLabel.setForeground(Color.RED);
                        JPanel violationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                        violationPanel.add(destLabel);
                        violationPanel.add(restLabel);
                        violationPanel.add(accountsLabel);
                        JPanel topPanel = new JPanel(new BorderLayout());
                        topPanel.add(violationLabel, BorderLayout.NORTH);
                        topPanel.add(violationPanel, BorderLayout.CENTER);
                        textPanel.add(topPanel, BorderLayout.NORTH);
                    }
                    JTextArea textArea = new JTextArea();
                    textArea.setFont(plainFont);
                    // The parent must be non-null here, because its background colour is copied
                    // onto the text area.
                    textArea.setBackground(parentComponent.getBackground());
                    textArea.setText(brokerRulesConfirmMessage);
                    textArea.setEditable(false);
                    textPanel.add(textArea);
                    // Anything other than OK, including closing the dialog, fails the order.
                    int option = JOptionPane.showConfirmDialog(parentComponent, textPanel, BrokerRulesConfirmPanel.CONFIRM_TITLE_STR, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    // The prompt and answer are logged in the same form as the single-order
                    // confirmation.
                    StringOut.println(USER_VERIFICATION_PROMPT + brokerRulesConfirmMessage);
                    StringOut.println(USER_VERIFICATION_RESPONSE + (option == JOptionPane.OK_OPTION ? "OK" : "Cancel"));
                    if (option != JOptionPane.OK_OPTION) {
                        return false;
                    }
                }
            }
            // else order still needs to be sent
        }
        return true;
    }

    private boolean checkForOverfills(NTarget selectedTarget, Container parentComponent, OEMessage orderMessage, int size, boolean isPortfolioTarget) {
        // The target is resolved from the message's portfolio target id when none was supplied;
        // without one no overfill check is made.
        if (selectedTarget == null && isPortfolioTarget) {
            OEFieldLong targetIdField = TargetUtil.getPortfolioTargetId(orderMessage);
            if (targetIdField != null) {
                long targetId = targetIdField.getLongInteger();
                selectedTarget = PortfolioQueryCallback.getNTarget(targetId, orderMessage, "NewOrderVerifier checkForOverfills");
            }
        }
        if (selectedTarget != null) {
            SharesOverfillValidator validator = null;
            try {
                // The action defaults to 1, also when field 25 holds something other than an
                // OEFieldAction.
                int action = 1;
                try {
                    OEFieldAction actionField = (OEFieldAction) orderMessage.findField(25);
                    if (actionField != null) {
                        action = actionField.getInteger();
                    }
                } catch (ClassCastException cce) {
                    // keep the default action
                }
                // The previous share count comes from field 36879 and defaults to the new size
                // when that field is absent.
                int previousShares = size;
                OEFieldLong previousSharesField = orderMessage.getLong(36879);
                if (previousSharesField != null) {
                    previousShares = previousSharesField.getInteger();
                }
                validator = new SharesOverfillValidator(selectedTarget.getOEMessage(), previousShares, size, action, orderMessage);
            } catch (ExposedQuantityUnavailableException e) {
                // When the exposed quantity cannot be obtained, the exception's message is shown
                // and the order fails.
                notifyMessage(parentComponent, e.getMessage());
                return false;
            }
            if (validator != null) {
                if (!validator.isValid()) {
                    // The overfill count reported by the validator is placed between the two
                    // localized strings.
                    notifyMessage(parentComponent, ORDER_OVERFILLED_STRING + validator.getOverfill() + " shares.  " + MUST_BE_CORRECTED_STRING);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean requirePriceVerify(OEMessage orderMessage) {
        // Any action other than 9 needs verification. An order with no action field, or with
        // action 9, needs it only when the price in field 61 differs from the one in field 61775,
        // both defaulting to 0. Example: action 9 with price 10.00 and original 10.00 skips the
        // prompt.
        OEFieldAction actionField = (OEFieldAction) orderMessage.findField(25);
        if (actionField != null) {
            int action = actionField.getInteger();
            if (action != 9) {
                return true;
            }
        }
        double originalPrice = 0;
        OEFieldDouble priceField = orderMessage.getDouble(61775);
        if (priceField != null) {
            originalPrice = priceField.getDouble();
        }
        double newPrice = 0;
        priceField = orderMessage.getDouble(61);
        if (priceField != null) {
            newPrice = priceField.getDouble();
        }
        return originalPrice != newPrice;
    }

    private boolean requireSizeVerify(OEMessage orderMessage) {

        // Same rule as requirePriceVerify applied to sizes: action 9, or no action field, needs
        // the prompt only when field 22 differs from field 61774. Example: action 9 with 500 now
        // and 400 originally prompts.
        OEFieldAction actionField = (OEFieldAction) orderMessage.findField(25);
        if (actionField != null) {
            int action = actionField.getInteger();
            if (action != 9) {
                return true;
            }
        }
        int originalSize = 0;
        OEFieldLong sharesField = orderMessage.getLong(61774);
        if (sharesField != null) {
            originalSize = sharesField.getInteger();
        }
        int newSize = 0;
        sharesField = orderMessage.getLong(22);
        if (sharesField != null) {
            newSize = sharesField.getInteger();
        }
        return originalSize != newSize;
    }


    private boolean requireSSXReason(SymbolData symbolData, int tradeType) {
        // True only for trade type 6, which the label tables show as SSX.
        return tradeType == 6;
    }


    public boolean isMatch(OEMessage lastOrder, OEMessage newOrder) {
        // Orders match when symbol (ignoring case), account, order type, size in field 22, trade
        // type and price in field 61 are all equal, each step logging its result. Any exception,
        // such as a missing size or price field, is logged and yields no match.
        boolean isMatch = false;

        try {
            String lastSymbol = lastOrder.getSymbol();
            String newSymbol = newOrder.getSymbol();
            if (lastSymbol.equalsIgnoreCase(newSymbol)) {
                StringOut.println("[DupODVer] symbols match");
                String lastAccount = lastOrder.getString(24);
                String newAccount = newOrder.getString(24);
                boolean accountsEqual = false;
                // Accounts compare by the string field 24 ignoring case; when either string is
                // missing, the numeric ids in field 60 are compared instead, and both must be
                // present.
                if (lastAccount == null || newAccount == null) {
                    OEFieldLong lastAccountIDField = (OEFieldLong) lastOrder.findField(60);
                    OEFieldLong newAccountIDField = (OEFieldLong) newOrder.findField(60);
                    if (lastAccountIDField != null && newAccountIDField != null) {
                        int lastAccountID = lastAccountIDField.getInteger();
                        int newAccountID = newAccountIDField.getInteger();

                        if (lastAccountID == newAccountID) {
                            accountsEqual = true;
                        }
                    }
                }
                if (accountsEqual || (lastAccount != null && lastAccount.equalsIgnoreCase(newOrder.getString(24)))) {
                    StringOut.println("[DupODVer] accounts match");
                    int lastOrderType = lastOrder.getOrderType();
                    int newOrderType = newOrder.getOrderType();
                    if (lastOrderType == newOrderType) {
                        StringOut.println("[DupODVer] order types match");
                        int lastShares = lastOrder.getLong(22).getInteger();
                        int newShares = newOrder.getLong(22).getInteger();
                        if (lastShares == newShares) {
                            StringOut.println("[DupODVer] Quantities match");
                            int lastTradeType = lastOrder.getTradeType();
                            int newTradeType = newOrder.getTradeType();
                            if (lastTradeType == newTradeType) {
                                StringOut.println("[DupODVer] trade types match");
                                double lastPrice = lastOrder.getDouble(61).getDouble();
                                double newPrice = newOrder.getDouble(61).getDouble();
                                // Prices compare with exact double equality, so 10.0 and 10.00
                                // match but 10.001 and 10.0 do not.
                                if (lastPrice == newPrice) {
                                    StringOut.println("[DupODVer] prices match");

                                    isMatch = true;
                                } else {
                                    StringOut.println("[DupODVer] prices don't match");
                                }
                            } else {
                                StringOut.println("[DupODVer] trade types don't match");
                            }
                        } else {
                            StringOut.println("[DupODVer] Quantities don't match");
                        }
                    } else {
                        StringOut.println("[DupODVer] Order types don't match");
                    }
                } else {
                    StringOut.println("[DupODVer] Accounts don't match");
                }
            } else {
                StringOut.println("[DupODVer] Symbols don't match");
            }

        } catch (Exception e) {
            StringOut.printException(e);
        }

        return isMatch;
    }


    public static String getOrderSymbolDisplayString(OEMessage order) {
        String symbologyTypeID = null;
        String symbol = null;

        // The portfolio's default symbology, when set, picks which alternate id is preferred.
        if (UserData.getMasterUser() != null && UserData.getMasterUser().getPortfolio() != null) {
            symbologyTypeID = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
        }


        if (symbologyTypeID != null) {
            // Trade messages look the alternate id up directly; other messages scan their field
            // 571 entries.
            if (order instanceof OETradeMessage) {
                symbol = ((OETradeMessage) order).getAlternateID(symbologyTypeID);
            } else {
                Map<String, String> altIDs = new HashMap<>();
                Vector<OEField> alternateIDs = order.findFieldsVector(571);
                for (OEField field : alternateIDs) {
                    if (field instanceof OEFieldSymbolAltId) {
                        OEFieldSymbolAltId altID = (OEFieldSymbolAltId) field;
                        // Later entries for the same source replace earlier ones.
                        altIDs.put(altID.getSourceID(), altID.getSymbol());
                    }
                }

                symbol = altIDs.get(symbologyTypeID);
            }
        }

        // Without a matching alternate id the symbol comes from field 19, which must then exist; a
        // user-typed symbol in field 787 replaces it with its display string.
        if (symbol == null) {
            symbol = ((OEFieldString) order.findField(19)).getString();
            OEFieldString symbolUserInputField = (OEFieldString) order.findField(787);

            if (symbolUserInputField != null) {
                String symbolUserInput = symbolUserInputField.getString();

                if (symbolUserInput != null) {
                    SymbologyInfo symbologyInfo = new SymbologyInfo(symbolUserInput);
                    symbol = symbologyInfo.getDisplayString();
                }
            }
        }
        return symbol;
    }

    public boolean verifyOrder(SymbolData symbolData, OEMessage order, String displayPrice, OrderEntryDefaults oeDefaults, Component parentComp) {

        // setup for dialog confirm
        String plainText = EMPTY_STRING;

        // SSX reasons offered in the combo box are the field 895 entries of the order's account;
        // with no account or an unknown one the list is empty.
        Vector<OEField> ssxReasons = new Vector<OEField>();
        OEFieldLong accountNumberField = order.getLong(60);

        if (accountNumberField != null) {
            int accountNumber = accountNumberField.getInteger();
            OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);

            if (acc != null) {
                ssxReasons = acc.findFieldsVector(895);
            }
        }
        // The confirm font, or its fallback, is applied to every part of the dialog.
        Font font = getFont();

        RefIDComboBox refIDCombo = null;
        JComboBox ssxReasonCombo = null;

        CellConstraints cell = new CellConstraints();

        StringOut.println("verifyOrder: extraPanel(layout)");

        // add refid stuff
        FormLayout extraLayout = new FormLayout("right:default, 5dlu, left:pref", "default");
        // The extra panel starts with one empty row; each optional section appends a 5dlu gap and
        // a content row, so getRowCount gives the new row's index. Example: after the ref-id rows
        // are appended the count is 3, so the label and combo go into row 3.
        JPanel extraPanel = new JPanel(extraLayout);

        // Ref-id editing needs the allow-edit default to read 'true', a missing property counting
        // as false; a field 104 of a type other than OEFieldString also disables editing.
        Boolean bAllowEditRefID = Boolean.valueOf(oeDefaults.getProperty(null, "oe.key.refrence.id.allow.edit"));
        OEField refIDF = order.findField(104);
        if ((refIDF == null || refIDF instanceof OEFieldString) && bAllowEditRefID) {
            refIDCombo = new RefIDComboBox();
            refIDCombo.setSelectedItem(refIDF == null ? EMPTY_STRING : ((OEFieldString) refIDF).getString());
            // Custom broker and single confirm dialogs preselect the symbol's default ref id when
            // the order has none.
            if (refIDF == null && (parentComp instanceof CustomBrokerConfirmOrderDialog || parentComp instanceof CustomSingleConfirmOrderDialog)) {
                String defaultRefID = OERefIDsData.getDefaultID(symbolData);
                if (defaultRefID != null && !defaultRefID.isEmpty()) {
                    refIDCombo.setSelectedItem(defaultRefID);
                    StringOut.println("verifyOrder: custom single/broker actions default refid request");
                }
            }
            JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);
            StringOut.println("verifyOrder: add refid request");
            extraLayout.appendRow(RowSpec.decode("5dlu"));
            extraLayout.appendRow(RowSpec.decode("default"));
            int row = extraLayout.getRowCount();
            extraPanel.add(jlRefID, cell.xy(1, row));
            extraPanel.add(refIDCombo, cell.xy(3, row));
            // The mandatory note gets its own row spanning all three columns.
            if (isRefIDMandatory) {
                NLabel jlRefIDMandatory = new NLabel("RefID is Mandatory for user");
                jlRefIDMandatory.setFontSizeAdjustPct(0.85);
                jlRefIDMandatory.setForeground(LAFSettings.getReadOnlyLabelColor());
                extraLayout.appendRow(RowSpec.decode("default"));
                row = extraLayout.getRowCount();
                extraPanel.add(jlRefIDMandatory, cell.xyw(1, row, 3, "c,c"));
            }
        }

        // SSX reason collection depends on field 26 being 6; that field must be present, or the
        // read throws.
        boolean collectSSXInfo = isCollectSSXInfo(order);
        if (collectSSXInfo) {
            ssxReasonCombo = createSSXComboBox(ssxReasons);
            JLabel jlSSXReason = new JLabel(OrderEntryStrings.SSX_STRING + " Reason");
            StringOut.println("verifyOrder: add ssxReason request");
            extraLayout.appendRow(RowSpec.decode("5dlu"));
            extraLayout.appendRow(RowSpec.decode("default"));
            int row = extraLayout.getRowCount();
            extraPanel.add(jlSSXReason, cell.xy(1, row));
            extraPanel.add(ssxReasonCombo, cell.xy(3, row));
        }

        // market value
        StringOut.println("verifyOrder: initialize market value panel");
        JPanel mktValuePanel = null;

        // Market value is shown for stocks and futures; without symbol data it is shown unless the
        // order is an option or future option.
        boolean doMktValue = true;
        if (symbolData != null) {
            doMktValue = symbolData.isStock() || symbolData.isFuture();
        } else if (order.isOption() || order.isFutureOption()) {
            doMktValue = false;
        }

        if (doMktValue) {
            NLabel mktValueLabel = new NLabel("Market Value:");
            mktValueLabel.setFontBold();
            JLabel tradeValueField = new JLabel(" ");
            JLabel prefValueField = new JLabel(" ");
            mktValuePanel = new JPanel(new FormLayout("0dlu:grow, default, 8dlu, [50dlu,default], 0dlu:grow", "6dlu, default, default, 3dlu"));
            mktValuePanel.add(mktValueLabel, cell.xy(2, 2));
            mktValuePanel.add(tradeValueField, cell.xy(4, 2));
            mktValuePanel.add(prefValueField, cell.xy(4, 3));

            StringOut.println("verifyOrder: start market value calculator");
            // The calculator fills the trade-value label immediately and may fill the
            // preferred-currency label later, from an FX callback.
            new MarketValueCalculator().calculateValue(symbolData, order, tradeValueField, prefValueField);
        }

        StringBuilder msgBuffer = new StringBuilder();
        StringBuilder plainTextBuilder = new StringBuilder();

        // The builder is chosen by instrument, tested in this order: option, future, future
        // option, and otherwise the stock layout. Each writes HTML into msgBuffer and log text
        // into plainTextBuilder.
        if (order.isOption()) {
            StringOut.println("verifyOrder: build option message");
            getOptionVerifyMessage(msgBuffer, plainTextBuilder, symbolData, order, displayPrice, oeDefaults);
        } else if (order.isFuture()) {
            StringOut.println("verifyOrder: build future message");
            getFuturesVerifyMessage(msgBuffer, plainTextBuilder, symbolData, order, displayPrice);
        } else if (order.isFutureOption()) {
            StringOut.println("verifyOrder: build future option message");
            getFutureOptionVerifyMessage(msgBuffer, plainTextBuilder, symbolData, order, displayPrice);
        } else {
            StringOut.println("verifyOrder: build message");
            getStockVerifyMessage(msgBuffer, plainTextBuilder, symbolData, order, displayPrice);
        }
        plainText = plainTextBuilder.toString();

        // convert to html
        StringOut.println("verifyOrder: build HTML pane");
        HTMLMessagePane jtpMessage = new HTMLMessagePane(font);
        StringOut.println("verifyOrder: add msg");
        jtpMessage.setText(msgBuffer.toString());
        StringOut.println("verifyOrder: set font");


        // Font failures are logged and ignored so the dialog is still shown.
        try {
            View.changeFontStatic(extraPanel, font);
            View.changeFontStatic(mktValuePanel, font);
            StringOut.println("verifyOrder: done set font");


        } catch (Throwable ex) {
            StringOut.println("Throwable " + ex.getClass().getName() + " exception in setting font View.changeFontStatic() ");
            StringOut.printException(ex);
        }

        // add jtp to JPanel, since that's what OEMessageObserver#addConfirm() currently takes

        StringOut.println("verifyOrder: mainPanel(layout)");

        // Row 2 holds the message, row 3 the market value when present, and row 4 the extra panel.
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:pref:grow, 25dlu", "0dlu, pref, pref, pref, 5dlu"));
        StringOut.println("verifyOrder: mainPanel add jtp message");
        mainPanel.add(jtpMessage, cell.xy(2, 2));
        if (mktValuePanel != null) {
            StringOut.println("verifyOrder: mainPanel add mkt value");
            mainPanel.add(mktValuePanel, cell.xy(2, 3));
        }
        StringOut.println("verifyOrder: mainPanel add extra panel");
        mainPanel.add(extraPanel, cell.xy(2, 4));

        StringOut.println("verifyOrder: present to user");

        boolean confirmed = false;
        // The dialog repeats while SSX information is still needed: a Yes with an unusable reason
        // shows an error and asks again, and a No ends the loop.
        do {

            confirmed = notifyConfirm(parentComp, mainPanel, OrderEntryStrings.CONFIRM_ORDER, JOptionPane.YES_NO_OPTION);

            // Prompt and answer are logged unless the call comes from the trade manager confirm
            // path, detected from the call stack.
            if (!isTradeManager()) {
                StringOut.println(USER_VERIFICATION_PROMPT + plainText);
                StringOut.println(USER_VERIFICATION_RESPONSE + (confirmed ? YES_STR : NO_STR));
            }

            // set refid if present
            if (refIDCombo != null) {
                // The chosen ref id is written into field 104 on every pass, even after a No, but
                // only when it is non-blank after trimming.
                String selectedRefID = (String) refIDCombo.getSelectedItem();
                if (selectedRefID != null) {
                    String refID = selectedRefID.trim();
                    if (refID.length() > 0) {
                        order.replaceField(new OEFieldString(104, refID));
                    }
                }
            }

            // set SSX info
            if (ssxReasonCombo != null && confirmed == true) {
                // collectSSXInfo returns true when the reason is missing or invalid, which keeps
                // the loop going.
                String ssxReason = ssxReasonCombo.getSelectedItem().toString();
                collectSSXInfo = collectSSXInfo((Container) parentComp, order, ssxReason);
            } else if (confirmed == false) {
                collectSSXInfo = false;
            }

        } while (collectSSXInfo);

        // refIDF holds field 104 as it was before the dialog was shown.
        if (isRefIDMandatory && refIDF == null) {
            confirmed = false;
        }

        return confirmed;


    }   // end of verifyOrder()


    public static StringBuilder getStockVerifyMessage(StringBuilder htmlBuffer, StringBuilder plainText, SymbolData symbolData, OEMessage order, String displayPrice) {


        // The symbol text comes from the preferred alternate id or field 19; the description comes
        // from attribute 3852 when present.
        String symbol = getOrderSymbolDisplayString(order);

        String symbolDesc = null;

        SymbolAttributeData symbolDescAttr = symbolData.getAttribute(3852);

        if (symbolDescAttr != null) {
            symbolDesc = symbolDescAttr.toString();
        }


        DecimalFormat sizeFormat = new DecimalFormat("###,###");
        // Field 22 must be present; its absence throws.
        int size = ((OEFieldLong) order.findField(22)).getInteger();

        htmlBuffer.append("<html><center><body>");
        htmlBuffer.append("<b>").append(getTradeTypeHtmlString(order)).append("&nbsp;&nbsp;").append(symbol).append("</b><br><br>");

        // Sizes are comma-grouped, and a size of exactly 1 reads 'share'. Example: 1500 shows as
        // 1,500 shares.
        htmlBuffer.append("<b>").append(getTradeTypeString(order)).append(" ").append(sizeFormat.format(size)).append("</b> ").append((size == 1 ? "share" : "shares")).append(" of <b>").append(symbol).append("</b>");

        if (!(symbolDesc == null || symbolDesc.isEmpty())) {
            htmlBuffer.append("<br>" + symbolDesc);
        }

        OEField strategyNameField = order.findField(321);

        // Liquidity-sliced orders, marked in field 321, leave out the price line here and in the
        // plain text.
        if (strategyNameField == null || !"LiquiditySliced".equals(strategyNameField.getDataAsString())) {
            htmlBuffer.append("<br> at <b>").append(displayPrice).append("</b> per share");
        }

        appendDestinationAndStrategy(order, htmlBuffer);

        // getAccountNameString appends the account line to the HTML and also returns the name used
        // in the plain text.
        String accountName = getAccountNameString(order, htmlBuffer);
        appendExpireTIFTime(order, htmlBuffer);

        htmlBuffer.append("</body></html>");

        // The plain text always says 'shares', even for a size of 1.
        if (plainText != null) {
            if (strategyNameField != null && "LiquiditySliced".equals(strategyNameField.getDataAsString())) {
                plainText.append(getTradeTypeString(order) + " " + sizeFormat.format(size) + " shares of " + symbol + " on account: " + accountName);

            } else {
                plainText.append(getTradeTypeString(order) + " " + sizeFormat.format(size) + " shares of " + symbol + " at " + displayPrice + " per share on account: " + accountName);
            }
        }

        return htmlBuffer;
    }


    public static StringBuilder getFuturesVerifyMessage(StringBuilder htmlBuffer, StringBuilder plainText, SymbolData symbolData, OEMessage order, String displayPrice) {


        String symbol = getOrderSymbolDisplayString(order);

        String symbolDesc = null;

        SymbolAttributeData symbolDescAttr = symbolData.getAttribute(3852);

        if (symbolDescAttr != null) {
            symbolDesc = symbolDescAttr.toString();
        }


        DecimalFormat sizeFormat = new DecimalFormat("###,###");
        int size = ((OEFieldLong) order.findField(22)).getInteger();

        htmlBuffer.append("<html><center><body>");
        htmlBuffer.append("<b>").append(getTradeTypeHtmlString(order)).append("&nbsp;&nbsp;").append(symbol).append("</b><br><br>");

        // Same layout as the stock message, counted in contracts and priced per contract.
        htmlBuffer.append("<b>").append(getTradeTypeString(order)).append(" ").append(sizeFormat.format(size)).append("</b> ").append((size == 1 ? "contract" : "contracts")).append(" of <b>").append(symbol).append("</b>");

        if (!(symbolDesc == null || symbolDesc.isEmpty())) {
            htmlBuffer.append("<br>" + symbolDesc);
        }

        OEField strategyNameField = order.findField(321);

        if (strategyNameField == null || !"LiquiditySliced".equals(strategyNameField.getDataAsString())) {
            htmlBuffer.append("<br> at <b>").append(displayPrice).append("</b> per contract");
        }

        appendDestinationAndStrategy(order, htmlBuffer);
        String accountName = getAccountNameString(order, htmlBuffer);
        appendExpireTIFTime(order, htmlBuffer);

        htmlBuffer.append("</body></html>");


        if (plainText != null) {
            if (strategyNameField != null && "LiquiditySliced".equals(strategyNameField.getDataAsString())) {
                plainText.append(getTradeTypeString(order) + " " + sizeFormat.format(size) + " contracts of " + symbol + " on account: " + accountName);

            } else {
                plainText.append(getTradeTypeString(order) + " " + sizeFormat.format(size) + " contracts of " + symbol + " at " + displayPrice + " per contract on account: " + accountName);
            }
        }

        return htmlBuffer;
    }

    public static void getOptionVerifyMessage(StringBuilder htmlBuffer, StringBuilder plainText, SymbolData symbolData, OEMessage order, String displayPrice, OrderEntryDefaults oeDefaults)
    {
        // The account name is looked up without writing it, because the option builder appends its
        // own account line.
        String accountName = getAccountNameString(order, null);
        StringBuilder builder = getOptionVerifyMessage(plainText, symbolData, order, displayPrice, oeDefaults, accountName, false, 0);
        htmlBuffer.append(builder);
    }

    public static StringBuilder getOptionVerifyMessage(StringBuilder plainText, SymbolData symbolData, OEMessage order, String displayPrice, OrderEntryDefaults oeDefaults, String accountName, boolean isChangeOrder, int changeOrderLeavesSize) {
        // A null plain-text builder is replaced with a local one, so callers may pass null.
        if (plainText == null) {
            plainText = new StringBuilder();
        }
        // Three layouts follow: values computed from contract size under a warning, values
        // computed from strike and premium multipliers, or a warning that no values are calculated
        // with only the order parameters listed.
        boolean isMultiDelivery = true;
        boolean haveContractSize = true;
        boolean isBinary = false;
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (optionDataAD != null) {
            OptionData optionData = (OptionData) optionDataAD.getValue();
            if (optionData != null) {
                int optionType = optionData.getOptionType();
                // Option types 3 and 4 count as multi-delivery and type 3 as binary; without
                // option data the option is treated as multi-delivery.
                if ((optionType != 3) && (optionType != 4)) {
                    isMultiDelivery = false;
                }
                if (optionType == 3) {
                    isBinary = true;
                }
            }
        }
        int contractSizeInt = 0;
        Double contractSizeDbl = null;
        int premiumMultiplier = 0;
        int strikeQuantity = 0;
        double strikeMultiplier = 0;

        // Binary options skip every size and multiplier lookup, so all multipliers stay 0.
        if (!isBinary) {
            IntegerAD contractSizeAD = (IntegerAD) symbolData.getAttribute(1795);
            LongAD contractSizeAD64 = (LongAD) symbolData.getAttribute(1796);

            IntegerAD premiumMultiplierAD = (IntegerAD) symbolData.getAttribute(2345);
            IntegerAD strikeQuantityAD = (IntegerAD) symbolData.getAttribute(2344);
            IntegerAD strikeMultiplierAD = (IntegerAD) symbolData.getAttribute(2346);

            // The contract size is read as a double when the symbol marks it so; otherwise the
            // 32-bit attribute is preferred over the 64-bit one, whose value is cast to int. A
            // size of zero or less marks the contract size as unknown.
            if (SymbolDataUtil.isContractSizeDouble(symbolData)) {
                contractSizeDbl = SymbolDataUtil.getContractSizeDouble(symbolData);
            } else {
                int contractSize = 0;
                if (contractSizeAD != null) { // try to get before 64 bit for backward compatibility
                    contractSize = contractSizeAD.getIntValue();
                } else if (contractSizeAD64 != null) {
                    contractSize = (int) contractSizeAD64.getLongValue();
                }
                if (contractSize <= 0) {
                    contractSize = 0; // just to be sure

                    contractSizeInt = contractSize; // just to be sure
                    haveContractSize = false;
                } else {
                    contractSizeInt = contractSize;
                }
            }
            // Multipliers are read only for single-delivery options, and negative values are
            // clamped to 0.
            if (!isMultiDelivery) {
                if (premiumMultiplierAD != null) {
                    premiumMultiplier = premiumMultiplierAD.getIntValue();
                    if (premiumMultiplier < 0) {
                        premiumMultiplier = 0; // just to be sure
                    }
                }
                if (strikeQuantityAD != null) {
                    strikeQuantity = strikeQuantityAD.getIntValue();
                    if (strikeQuantity < 0) {
                        strikeQuantity = 0; // just to be sure
                    }
                }
                if (strikeMultiplierAD != null) {
                    strikeMultiplier = strikeMultiplierAD.getIntValue();
                    if (strikeMultiplier < 0) {
                        strikeMultiplier = 0; // just to be sure
                    }
                }
            }
        }
        DecimalFormat sizeFormat = new DecimalFormat("###,###");

        order.getDestination();


        String symbol = getOrderSymbolDisplayString(order);
        String underlyer = OEUtil.getUnderlyer(order);
        String maturityDay = getMaturityDay(order);
        String callPut = getCallPut(order);
        String strikePrice = getStrikePrice(order);
        // getOptionSymbol drops the last 12 characters of a longer symbol; when the result differs
        // from the underlyer it is shown in parentheses after it.
        String optionSymbol = getOptionSymbol(symbol);
        String optionPosType = getOptionPosType(order);
        String currency = getCurrency(order);
        int numberOfContracts = 0;
        double strikePriceDouble = 0;

        String symbolString = null;
        String symbolStringHeader = null;
        if (Util.notEqual(underlyer, optionSymbol)) {
            symbolString = underlyer + " (" + optionSymbol + ") " + maturityDay + " " + strikePrice + " " + callPut;
            symbolStringHeader = underlyer + "&nbsp;&nbsp;(" + optionSymbol + ")&nbsp;&nbsp;" + maturityDay + "&nbsp;&nbsp;" + strikePrice + "&nbsp;&nbsp;" + callPut;
        } else {
            symbolString = underlyer + " " + maturityDay + " " + strikePrice + " " + callPut;
            symbolStringHeader = underlyer + "&nbsp;&nbsp;" + maturityDay + "&nbsp;&nbsp;" + strikePrice + "&nbsp;&nbsp;" + callPut;
        }
        // Field 22 must be present; the strike price stays 0 when field 379 is absent.
        numberOfContracts = ((OEFieldLong) order.findField(22)).getInteger();
        OEFieldDouble strikePriceField = order.getDouble(379);
        if (strikePriceField != null) {
            strikePriceDouble = strikePriceField.getDouble();
        }
        StringBuilder msgBuffer = new StringBuilder("<html><center>");
        if (isChangeOrder) {
            msgBuffer.append("<b><u>Change Order Confirmation</u></b><br><br>");
        } else {
            msgBuffer.append("<b>").append(getTradeTypeHtmlString(order)).append("&nbsp;&nbsp;").append(symbolStringHeader).append("</b><br><br>");
        }

        // The contract-size path needs a known size, single delivery, not binary, both multipliers
        // below 1 and a non-OPRA option. Example: 2 contracts with strike 50 and contract size 100
        // give a strike value of 10,000 and 200 shares.
        boolean doContractSizeCalc = ((contractSizeDbl != null) || haveContractSize) && !isMultiDelivery && !isBinary && (strikeMultiplier < 1) && (premiumMultiplier < 1) && symbolData.isOptionNonOPRA();

        if (doContractSizeCalc) {
            // An integer contract size is widened so both paths share the double arithmetic below.
            if (contractSizeDbl == null) {
                contractSizeDbl = (double) contractSizeInt;
            }

            // Pence is a special scenario okay to handle this way!

            Currency pence = Currencies.getCurrencyByID("gbx_key");
            // Prices quoted in pence are shown in pounds: the currency label switches and both the
            // strike value and the premium are divided by the pence fixed ratio.
            String penceString = pence.getName();

            double strikeValue = 0;

            String premiumString;


            // Handle Currency instrument.
            if (currency.equalsIgnoreCase(penceString)) {
                // currency comes from field 348 and is empty when that field is absent, so only a
                // pence order takes this branch.
                currency = Currencies.getCurrencyByID("gbp_key").getName(); // GBP
                double fixedRatio = pence.getDependentFixedRatio();

                strikeValue = ((numberOfContracts * strikePriceDouble) * contractSizeDbl) / fixedRatio;
                premiumString = getPremiumString(order, symbolData, numberOfContracts, contractSizeDbl, fixedRatio);
            } else {
                strikeValue = ((numberOfContracts * strikePriceDouble) * contractSizeDbl);
                premiumString = getPremiumString(order, symbolData, numberOfContracts, contractSizeDbl);
            }

            String strikeValueStr = OEFieldDouble.formatDouble(strikeValue);
            DecimalFormat dblFormat = new DecimalFormat("###,###.#");

            // The warning states which contract size was used, since the multipliers were
            // unavailable.
            msgBuffer.append("<font color=\"red\"><b>WARNING</b>: Strike Multiplier and Premium Multiplier are not available" + "<br>" + "The calculations below use Contract Size " + dblFormat.format(contractSizeDbl) + "</font><br><br>");
            msgBuffer.append("<b> ").append(getTradeTypeString(order)).append("</b>");

            if (optionPosType != null && optionPosType.length() > 0) {
                msgBuffer.append(" to ").append("<b>").append(optionPosType).append("</b>");
            }
            msgBuffer.append(" ").append(numberOfContracts);
            msgBuffer.append((numberOfContracts == 1 ? " contract" : " contracts"));


            if (isChangeOrder) {
                msgBuffer.append(" (" + changeOrderLeavesSize + " LvsQty)");
            }

            // Underlying shares are contracts times the double contract size, formatted with one
            // optional decimal.
            double numberSharesDbl = numberOfContracts * contractSizeDbl;
            msgBuffer.append(", eq ").append(dblFormat.format(numberSharesDbl)).append(" shares").append("<br>");
            msgBuffer.append("<b>Strike Value ").append(currency + " ").append(strikeValueStr).append("</b><br>");
            msgBuffer.append("of  ").append(symbolString).append("<br>");
            msgBuffer.append("at <b>").append(displayPrice).append("</b><br>");
            if (premiumString != null) {
                msgBuffer.append("<b>Premium ").append(currency + " ").append(premiumString).append("</b>");
            } else {
                msgBuffer.append("<font color=\"red\">No values available to calculate Premium ").append(currency + " ").append("</font>");
            }
            appendDestinationAndStrategy(order, msgBuffer);
            appendAccount(accountName, msgBuffer);
            appendExpireTIFTime(order, msgBuffer);
            msgBuffer.append("</html>");
        } else if ((!isMultiDelivery) && (!isBinary) && (haveContractSize) && (!(strikeMultiplier < 1)) && (premiumMultiplier >= 1))
        {
            // Strike value is contracts × strike × strike quantity × strike multiplier. Example: 3
            // × 20.0 × 100 × 1 gives 6,000.
            double strikeValue = (numberOfContracts * strikePriceDouble * strikeQuantity) * strikeMultiplier;
            String strikeValueStr = OEFieldDouble.formatDouble(strikeValue);

            // The premium multiplier scales the order or market price inside getPremiumString.
            String premiumString = getPremiumString(order, symbolData, numberOfContracts, premiumMultiplier);


            msgBuffer.append("<b> ").append(getTradeTypeString(order)).append("</b>");

            if (optionPosType != null && optionPosType.length() > 0) {
                msgBuffer.append(" to ").append("<b>").append(optionPosType).append("</b>");
            }

            msgBuffer.append(" ").append(numberOfContracts);
            msgBuffer.append((numberOfContracts == 1 ? " contract" : " contracts"));


            if (isChangeOrder) {
                msgBuffer.append(" (" + changeOrderLeavesSize + " LvsQty)");
            }
            // Underlying shares use the double contract size when available and otherwise the
            // integer one.
            if (contractSizeDbl != null) {
                DecimalFormat dblFormat = new DecimalFormat("###,###.#");
                double numberSharesDbl = numberOfContracts * contractSizeDbl;
                msgBuffer.append(", eq ").append(dblFormat.format(numberSharesDbl)).append(" shares").append("<br>");
            } else {
                int numberShares = numberOfContracts * contractSizeInt;
                msgBuffer.append(", eq ").append(sizeFormat.format(numberShares)).append(" shares").append("<br>");
            }

            msgBuffer.append("<b>Strike Value ").append(currency + " ").append(strikeValueStr).append("</b><br>");
            msgBuffer.append("of  ").append(symbolString).append("<br>");
            msgBuffer.append("at <b>").append(displayPrice).append("</b><br>");


            if (premiumString != null) {
                msgBuffer.append("<b>Premium ").append(currency + " ").append(premiumString).append("</b>");
            } else {
                msgBuffer.append("<font color=\"red\">No values available to calculate Premium ").append(currency + " ").append("</font>");
            }
            appendDestinationAndStrategy(order, msgBuffer);
            appendAccount(accountName, msgBuffer);
            appendExpireTIFTime(order, msgBuffer);
            msgBuffer.append("</html>");


        } else {
            // When both multipliers exist the warning names the missing contract size or the
            // multi-delivery case; otherwise it names the strike multiplier. Binary options land
            // in the latter, since their multipliers stay 0.
            if (!(strikeMultiplier < 1) && (premiumMultiplier >= 1)) {
                if (!haveContractSize) {
                    msgBuffer.append("<font color=\"red\"><b>WARNING</b>: Contract size is unavailable." + "<br>");
                } else {
                    msgBuffer.append("<font color=\"red\"><b>WARNING</b>: This is a Multi-Deliverable Option." + "<br>");
                }
            } else {
                msgBuffer.append("<font color=\"red\"><b>WARNING</b>: Strike multiplier is unavailable." + "<br>");
            }
            msgBuffer.append("Underlying Shares, Strike Value, and Premium Values" + "<br>");
            msgBuffer.append("will <b>NOT</b> be calculated." + "<br>");
            msgBuffer.append("However, if you select 'Yes' then the order" + "<br>");
            msgBuffer.append("will be routed with the following parameters:</font><br><br>");
            msgBuffer.append("<b> ").append(getTradeTypeString(order)).append("</b>");


            if (optionPosType != null && optionPosType.length() > 0) {
                msgBuffer.append(" to ").append("<b>").append(optionPosType).append("</b>");
            }

            msgBuffer.append(" ").append(numberOfContracts);
            msgBuffer.append((numberOfContracts == 1 ? " contract" : " contracts"));
            if (isChangeOrder) {
                msgBuffer.append(" (" + changeOrderLeavesSize + " LvsQty)");
            }
            msgBuffer.append("<br>");
            msgBuffer.append("of  ").append(symbolString).append("<br>");
            msgBuffer.append("at <b>").append(displayPrice).append("</b>");
            appendDestinationAndStrategy(order, msgBuffer);
            appendAccount(accountName, msgBuffer);
            appendExpireTIFTime(order, msgBuffer);
            msgBuffer.append("</html>");
        }
        // The plain text is derived from the finished HTML rather than built separately.
        plainText.append(htmlToPlainText(msgBuffer.toString()));
        return msgBuffer;
    }

    public static StringBuilder getFutureOptionVerifyMessage(StringBuilder htmlBuffer, StringBuilder plainText, SymbolData symbolData, OEMessage order, String displayPrice) {
        return getFutureOptionVerifyMessage(htmlBuffer, plainText, symbolData, order, displayPrice, false, 0);
    }

    public static StringBuilder getFutureOptionVerifyMessage(StringBuilder htmlBuffer, StringBuilder plainText, SymbolData symbolData, OEMessage order, String displayPrice, boolean isChangeOrder, int changeOrderLeavesSize) {

        String symbol = getOrderSymbolDisplayString(order);

        String symbolDesc = null;

        SymbolAttributeData symbolDescAttr = symbolData.getAttribute(3852);

        if (symbolDescAttr != null) {
            symbolDesc = symbolDescAttr.toString();
        }

        DecimalFormat sizeFormat = new DecimalFormat("###,###");
        int size = ((OEFieldLong) order.findField(22)).getInteger();

        htmlBuffer.append("<html><center><body>");
        // A change order replaces the trade-type headline with a fixed heading and shows the
        // leaves quantity after the size.
        if (isChangeOrder) {
            htmlBuffer.append("<b><u>Change Order Confirmation</u></b><br><br>");
        } else {
            htmlBuffer.append("<b>").append(getTradeTypeHtmlString(order)).append("&nbsp;&nbsp;").append(symbol).append("</b><br><br>");
        }
        htmlBuffer.append("<b>").append(getTradeTypeString(order)).append(" ").append(sizeFormat.format(size)).append("</b> ").append((size == 1 ? "contract" : "contracts"));
        if (isChangeOrder) {
            htmlBuffer.append(" (" + changeOrderLeavesSize + " LvsQty)");
        }
        htmlBuffer.append(" of <b>").append(symbol).append("</b>");

        if (!(symbolDesc == null || symbolDesc.isEmpty())) {
            htmlBuffer.append("<br>" + symbolDesc);
        }

        OEField strategyNameField = order.findField(321);

        if (strategyNameField == null || !"LiquiditySliced".equals(strategyNameField.getDataAsString())) {
            htmlBuffer.append("<br> at <b>").append(displayPrice).append("</b> per contract");
        }

        appendDestinationAndStrategy(order, htmlBuffer);
        String accountName = getAccountNameString(order, htmlBuffer);
        appendExpireTIFTime(order, htmlBuffer);

        htmlBuffer.append("</body></html>");
        if (plainText != null) {
            if (strategyNameField != null && "LiquiditySliced".equals(strategyNameField.getDataAsString())) {
                plainText.append(getTradeTypeString(order) + " " + sizeFormat.format(size) + " contracts of " + symbol + " on account: " + accountName);

            } else {
                plainText.append(getTradeTypeString(order) + " " + sizeFormat.format(size) + " contracts of " + symbol + " at " + displayPrice + " per contract on account: " + accountName);
            }
        }
        return htmlBuffer;
    }

    public static String getPremiumString(OEMessage order, SymbolData symbolData, int numContracts, double premiumMultiplier) {
        // A fixed ratio of 0 means the premium is not divided.
        return getPremiumString(order, symbolData, numContracts, premiumMultiplier, 0);
    }

    public static String getPremiumString(OEMessage order, SymbolData symbolData, int numContracts, double premiumMultiplier, double fixedRatio) {
        String premiumString = null;

        // The side from field 26 defaults to 0, which skips both quote fallbacks below.
        long orderSide = 0;
        OEFieldLong orderSideField = (OEFieldLong) order.findField(26);
        if (orderSideField != null) {
            orderSide = orderSideField.getLongInteger();
        }
        int orderType = order.getOrderType();
        double price = 0;
        // Market-type orders price the premium from attribute 116 first, then from the quote
        // attributes depending on the side.
        if (isMarketOrder(orderType)) {
            PriceAD lastPriceAD = (PriceAD) symbolData.getAttribute(116);
            if (lastPriceAD != null) {
                price = lastPriceAD.getDoubleValue();
            }
            if (price == 0) {
                PriceAD bidPriceAD = (PriceAD) symbolData.getAttribute(35);
                PriceAD askPriceAD = (PriceAD) symbolData.getAttribute(34);

                // Side 1 uses the askPriceAD attribute, falling back to bidPriceAD; side 2 uses
                // bidPriceAD, falling back to askPriceAD; any other side keeps 0.
                if (orderSide == 1) {
                    if (askPriceAD != null) {
                        price = askPriceAD.getDoubleValue();
                    }
                    if (price == 0) {
                        if (bidPriceAD != null) {
                            price = bidPriceAD.getDoubleValue();
                        }
                    }
                } else if (orderSide == 2) {
                    if (bidPriceAD != null) {
                        price = bidPriceAD.getDoubleValue();
                    }
                    if (price == 0) {
                        if (askPriceAD != null) {
                            price = askPriceAD.getDoubleValue();
                        }
                    }
                }
            }
        } else {
            Double orderPrice = null;
            // The price field in 61 is used when present; otherwise field 61 is read as a plain
            // double.
            OEFieldPrice orderPriceField = order.getPrice(61);
            if (orderPriceField == null) {
                Double orderPriceDouble = order.getDoubleValue(61);
                if (orderPriceDouble != null) {
                    orderPrice = (double) orderPriceDouble;
                }
            } else {
                price = orderPriceField.getDouble();
            }
            if (orderPrice != null) {
                price = orderPrice;
            }
        }
        // A price of 0 yields null, which callers show as 'No values available'. Example: price
        // 2.50, multiplier 100 and 4 contracts give a premium of 1,000.
        if (price != 0) {
            double premiumPrice = 0.0;
            if (fixedRatio != 0.0) {
                premiumPrice = (price * premiumMultiplier * numContracts) / fixedRatio;
            } else {
                premiumPrice = price * premiumMultiplier * numContracts;
            }
            premiumString = OEFieldDouble.formatDouble(premiumPrice);
        }
        return premiumString;
    }

    private static boolean isMarketOrder(int orderType) {
        boolean isMarketOrder = false;
        // Order types 0, 2, 4 and 9 are priced from market data in getPremiumString; every other
        // type uses its own price.
        switch (orderType) {
            case 0:
            case 2:
            case 4:
            case 9:
                isMarketOrder = true;
                break;
            default:
        }
        return isMarketOrder;
    }

    private static String getOptionPosType(OEMessage order) {
        String optionPosTypeString = EMPTY_STRING;
        OEFieldOptionOpenClosed field = (OEFieldOptionOpenClosed) order.findField(376);
        if (field != null) {
            optionPosTypeString = field.getDisplayString();
        }
        // 'Closed' from field 376 is shown as 'Close' so the line reads 'to Close'.
        if (optionPosTypeString.equalsIgnoreCase("Closed")) {
            optionPosTypeString = "Close"; // not Closed
        }
        return optionPosTypeString;
    }


    private boolean collectSSXInfo(Container parent, OEMessage order, String ssxReason) {
        boolean collectSSXInfo = true;
        // Returns whether the dialog must be shown again; a null or empty reason returns true
        // without a message.
        if (ssxReason != null && ssxReason.length() > 0) {
            collectSSXInfo = false;
            // test for required input
            if (ssxReason.equals(OrderEntryStrings.SSX_PROMPT_SELECT_REASON) == false) {
                // A reason containing SSX_PROMPT_SELECT_REASON_ABOVE_NBB is accepted only while
                // the symbol's SSX restriction test is in effect; otherwise an error is shown and
                // the user is asked again.
                if (ssxReason.contains(OrderEntryStrings.SSX_PROMPT_SELECT_REASON_ABOVE_NBB)) {
                    // should only identify ssx tests if selected ssxReason above NBB
                    if (SymbolDataUtil.isSSXRestrictionTestInEffect(symbolData) == true) {
                        order.replaceField(new OEFieldString(895, ssxReason));
                    } else {
                        collectSSXInfo = true;
                        String message = OrderEntryStrings.resourceHandler.getString("prompt.ssx.above.nbb.error");
                        notifyMessage(parent, message);
                    }
                } else {
                    // Any other real reason is stored in field 895 on the order.
                    order.replaceField(new OEFieldString(895, ssxReason));
                }
            } else {
                // Leaving the prompt text selected counts as no reason: an error is shown and the
                // dialog repeats.
                collectSSXInfo = true;
                String message = OrderEntryStrings.resourceHandler.getString("prompt.ssx.select.error");
                notifyMessage(parent, message);
            }

        }
        return collectSSXInfo;
    }


    private static StringBuilder appendDestinationAndStrategy(OEMessage order, StringBuilder htmlBuffer) {
        String destinationStr = order.getDestinationDisplayName();
        String brkStrategyStr = null;
        // Strategy text comes from field 1244, or from field 106 when 1244 is absent.
        OEField brkStratField = order.findField(1244);
        if (brkStratField != null) {
            brkStrategyStr = brkStratField.getDataAsString();
        }

        if (brkStrategyStr == null) {
            brkStratField = order.findField(106);
            if (brkStratField != null) {
                brkStrategyStr = brkStratField.getDataAsString();
            }
        }

        // Nothing is appended without a destination name. Example: destination ABC with strategy
        // VWAP gives 'Destination: ABC, VWAP'.
        if (!(destinationStr == null || destinationStr.isEmpty())) {
            if (brkStrategyStr != null && !brkStrategyStr.isEmpty()) {
                htmlBuffer.append("<br><br>Destination:&nbsp;&nbsp;<b>").append(destinationStr).append(", ").append(brkStrategyStr).append("</b>");
            } else {
                htmlBuffer.append("<br><br>Destination:&nbsp;&nbsp;<b>").append(destinationStr).append("</b>");
            }
        }

        return htmlBuffer;
    }

    private static String getAccountNameString(OEMessage order, StringBuilder htmlBuffer) {
        String account = null;
        String accountName = EMPTY_STRING;

        // The string account from field 24 is combined with the display name of the numeric
        // account in field 60.
        OEFieldString accountField = (OEFieldString) order.findField(24);
        if (accountField != null) {
            account = ((OEFieldString) order.findField(24)).getString();
        }

        OEFieldLong accountNumberField = order.getLong(60);
        if (accountNumberField != null) {
            int accountNumber = accountNumberField.getInteger();
            OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            if (acc != null) {
                accountName = acc.getDisplayName();
            }
        }

        // if the acct string is null, then set it to the fetched acct name
        if (account == null) {
            // When field 24 is missing the fetched name stands in for it, so only one of them is
            // shown.
            account = accountName;
        }

        // if the fetched acct name is the same as the acct string, don't display the accounts string
        if (accountName.equalsIgnoreCase(account)) {
            // Equal values ignoring case show once; otherwise the result is 'name (account)'.
            // Example: name Main with account 123 gives 'Main (123)', and with no field 60 it
            // gives ' (123)'.
            accountName = account;
        } else {
            accountName += " (" + account + ")";
        }

        if (htmlBuffer != null) {
            appendAccount(accountName, htmlBuffer);
        }
        return accountName;
    }

    private static StringBuilder appendAccount(String accountName, StringBuilder htmlBuffer) {
        if (htmlBuffer != null) {
            htmlBuffer.append("<br>Account:&nbsp;&nbsp;<b>").append(accountName).append("</b>");
        }
        return htmlBuffer;
    }

    private static StringBuilder appendExpireTIFTime(OEMessage order, StringBuilder htmlBuffer) {
        // The TIF line from field 31 is added only when it has display text, and the expire time
        // from field 65256 only under it.
        String expire = OEMessageUtil.getDisplayString(31, order);
        if (htmlBuffer != null && !Strings.isNullOrEmpty(expire)) {
            htmlBuffer.append("<br>Expire (TIF):&nbsp;&nbsp;<b>").append(expire).append("</b>");
            String expireTime = OEMessageUtil.getDisplayString(65256, order);
            if (!Strings.isNullOrEmpty(expireTime)) {
                // A time containing '(' is split so the bracketed part goes on its own line,
                // dropping the character before it. Example: '16:00 (local)' shows '16:00' then
                // '(local)'.
                if (expireTime.indexOf("(") != -1) {
                    String localString = expireTime.substring(expireTime.indexOf("("));
                    expireTime = expireTime.substring(0, expireTime.indexOf("(") - 1);
                    htmlBuffer.append("<br>Expire Time:&nbsp;&nbsp;<b>").append(expireTime).append("<br>").append(localString).append("</b>");
                } else {
                    htmlBuffer.append("<br>Expire Time:&nbsp;&nbsp;<b>").append(expireTime).append("</b>");
                }
            }
        }
        return htmlBuffer;
    }

    private boolean isCollectSSXInfo(OEMessage order) {
        // Field 26 is read directly and must be present, or the read throws.
        int tradeType = ((OEFieldLong) order.findField(26)).getInteger();
        return tradeType == 6;
    }

    private JComboBox createSSXComboBox(Collection<OEField> ssxReasons) {
        // prompt first
        NJComboBox combo = new NJComboBox(ssxReasons.toArray());

        // The prototype value sizes the combo box independently of the reasons it holds.
        combo.setPrototypeDisplayValue("Select Reason mm");
        // Editing is switched on only to select the prompt string, which a non-editable combo
        // would select only if it were in the list, and switched off again so the user must pick
        // from the list.
        combo.setEditable(true);
        combo.setSelectedItem(OrderEntryStrings.SSX_PROMPT_SELECT_REASON);
        combo.setEditable(false);
        return combo;
    }


    public boolean verifySpreadOrder(Component parent, OEMessage order, String price, SymbolData symbolData) {
        // Unlike verifyOrder there is no market value, no SSX loop and no mandatory-ref-id note,
        // and the ref-id default comes from OESettingsData.
        String prompt = getInitiateSpreadOrderString(order, price, symbolData);

        // Non-popup observers receive plain text, so HTML line breaks become spaces.
        if (!(observer instanceof PopupOEMessageObserver)) {
            prompt = prompt.replaceAll("<br>", " "); // replace html br with a space for plain text observers.
        }

        StringBuilder msgBuffer = new StringBuilder().append(prompt);

        JPanel mainPanel = new JPanel();
        BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(layout);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));

        // add refid stuff
        FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default");
        JPanel extraPanel = new JPanel(extraLayout);

        Font font = getFont();

        RefIDComboBox refIDCombo = null;
        Boolean bAllowEditRefID = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id.allow.edit"));
        OEField refIDF = order.findField(104);
        if ((refIDF == null || refIDF instanceof OEFieldString) && bAllowEditRefID) {
            refIDCombo = new RefIDComboBox();
            refIDCombo.setSelectedItem(refIDF == null ? EMPTY_STRING : ((OEFieldString) refIDF).getString());
            JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);
            extraLayout.appendRow(RowSpec.decode("10px"));
            extraLayout.appendRow(RowSpec.decode("default"));
            int row = extraLayout.getRowCount();
            CellConstraints cell = new CellConstraints();
            extraPanel.add(jlRefID, cell.xy(1, row));
            extraPanel.add(refIDCombo, cell.xy(3, row));

            View.changeFontStatic(extraPanel, font);// set font size
        }

        // build HTML pane
        HTMLMessagePane jtpMessage = new HTMLMessagePane(font);
        jtpMessage.setText(msgBuffer.toString());

        mainPanel.add(jtpMessage);
        mainPanel.add(extraPanel);
        // The preferred size is pinned to its computed value before the panel is shown.
        mainPanel.setPreferredSize(mainPanel.getPreferredSize());
        boolean yes = notifyConfirm(parent, mainPanel, OrderEntryStrings.CONFIRM_ORDER, JOptionPane.YES_NO_OPTION);

        // The chosen ref id is written into field 104 whatever the answer, when it is non-blank
        // after trimming.
        if (refIDCombo != null) {
            String refID = ((String) refIDCombo.getSelectedItem()).trim();
            if (refID.length() > 0) {
                order.replaceField(new OEFieldString(104, refID));
            }
        }

        return yes;
    }


    public static String getInitiateSpreadOrderString(OEMessage order, String price, SymbolData symbolData) {
        // Missing size and account fields become 0 and an empty string.
        OEFieldLong sharesField = (OEFieldLong) order.findField(22);
        int shares = sharesField == null ? 0 : sharesField.getInteger();


        OEFieldString accountField = (OEFieldString) order.findField(24);
        String account = accountField == null ? EMPTY_STRING : accountField.getString();

        StringBuilder stringBuilder = new StringBuilder("<html>");
        // Legs come from the nested messages in field 673 when present, otherwise from the
        // spread's symbol data.
        List<OEFieldMessage> messageFieldList = order.getNestedMessageList(673);
        if (messageFieldList != null && !messageFieldList.isEmpty()) {
            buildSpreadLegConfirmInfo(stringBuilder, shares, symbolData, messageFieldList);
        } else {
            // build spread leg info from symbol data.
            buildSpreadLegConfirmInfo(stringBuilder, shares, symbolData, order);
        }

        // The spread price is always prefixed with '$'.
        stringBuilder.append("at a spread price of <b>$").append(price).append("</b><br><br>");

        String destinationStr = order.getDestinationDisplayName();
        String brkStratStr = null;
        OEField brkStratField = order.findField(1244);
        if (brkStratField != null) {
            brkStratStr = brkStratField.getDataAsString();
        }

        if (brkStratStr == null) {
            brkStratField = order.findField(106);
            if (brkStratField != null) {
                brkStratStr = brkStratField.getDataAsString();
            }
        }

        if (!(destinationStr == null || destinationStr.isEmpty())) {
            if (brkStratStr != null && !brkStratStr.isEmpty()) {

                // The destination uses ' : ' between name and strategy, unlike the ', ' in
                // appendDestinationAndStrategy.
                stringBuilder.append("Destination:&nbsp;&nbsp;<b>").append(destinationStr).append(" : ").append(brkStratStr).append("</b><br>");
            } else {
                stringBuilder.append("Destination:&nbsp;&nbsp;<b>").append(destinationStr).append("</b><br>");

            }
        }

        stringBuilder.append("Account:&nbsp;&nbsp;<b>").append(account).append("</b><br>");

        appendExpireTIFTime(order, stringBuilder);

        stringBuilder.append("</html>");

        return stringBuilder.toString();
    }

    private static void buildSpreadLegConfirmInfo(StringBuilder stringBuilder, int orderShares, SymbolData spreadSymbolData, List<OEFieldMessage> messageFieldList) {
        // Both labels are built with account type 1, so the buy label never becomes buy cover
        // here.
        String BUY = getTradeTypeHtmlString(1, 1);
        String SELL = getTradeTypeHtmlString(2, 1);

        for (OEFieldMessage messageField : messageFieldList) {
            OEMessage message = messageField.getMessage();
            if (message != null) {
                OEMessage legMessage = message;
                String legSymbolField = getOrderSymbolDisplayString(legMessage);
                OEFieldLong legSideField = (OEFieldLong) legMessage.findField(26);

                // Legs without a side in field 26 or without a symbol are skipped; side 2 prints
                // the sell label and any other side the buy label.
                if (legSideField != null && (legSymbolField != null)) {
                    long legSide = legSideField.getLongInteger();
                    if (legSide == 2) {
                        stringBuilder.append(SELL);
                    } else {
                        stringBuilder.append(BUY);
                    }
                    int shares = legMessage.getNumShares();

                    // The ratio comes from leg field 674, or from getLegRatioSize when that field
                    // is absent or 0.
                    double legQuantityRatio = 0.0;
                    OEFieldDouble legRatioField = (OEFieldDouble) legMessage.findField(674);
                    if (legRatioField != null) {
                        legQuantityRatio = legRatioField.getDouble();
                    }

                    if (legQuantityRatio == 0.0) {
                        legQuantityRatio = getLegRatioSize(legSymbolField, spreadSymbolData);
                    }

                    // The contract count is the order size times the absolute ratio, rounded.
                    // Example: 5 spreads with ratio -2 give 10 contracts.
                    shares = (int) Math.round(orderShares * Math.abs(legQuantityRatio));

                    stringBuilder.append(" <b>").append(shares).append("</b> contracts of <b>");
                    stringBuilder.append(legSymbolField);
                    stringBuilder.append("</b><br>");
                }
            }
        }
    }

    private static void buildSpreadLegConfirmInfo(StringBuilder stringBuilder, int orderShares, SymbolData spreadSymbolData, OEMessage order) {
        String BUY = getTradeTypeHtmlString(1, 1);
        String SELL = getTradeTypeHtmlString(2, 1);

        FutureSpreadLegsAD spreadAD = null;
        FutureSpreadInfoAD futureSpreadInfoAD = null;
        FutureSpreadRatioAD futureSpreadRatioAD = null;
        String symbol = getOrderSymbolDisplayString(order);
        OEFieldLong sideField = (OEFieldLong) order.findField(26);
        String[] futures = null;
        // Without a symbol nothing is written.
        if (!(symbol == null || symbol.isEmpty())) {
            // The symbol is split into leg names on '-' when it has one, else on '.'. Example:
            // 'AAA-BBB' gives AAA and BBB; a symbol with neither separator gives one element, so
            // the second leg falls back to the full symbol.
            int index = symbol.indexOf("-");
            if (index != -1) {
                futures = symbol.split("-"); // WTI-BRENT

            } else {
                futures = symbol.split("\\."); // CRUDE_PETROL SPREAD.GASOLINE

            }
            Vector<OEField> ratios = order.findFieldsVector(674);
            boolean firstIsBuy = true;
            Number priceNumber;
            double lastTrade = 0;
            boolean doOldStuff = true;
            // With no symbol data, firstIsBuy stays true and the two-leg output below is used.
            if (spreadSymbolData != null) {
                NumberAD lastTradeAD = (NumberAD) spreadSymbolData.getAttribute(116);
                if (lastTradeAD != null) {
                    lastTrade = lastTradeAD.getDoubleValue();
                }
                priceNumber = lastTrade;

                spreadAD = (FutureSpreadLegsAD) spreadSymbolData.getAttribute(4140);
                futureSpreadInfoAD = (FutureSpreadInfoAD) spreadSymbolData.getAttribute(1803);
                futureSpreadRatioAD = (FutureSpreadRatioAD) spreadSymbolData.getAttribute(1811);

                // A FutureSpreadLegsAD (attribute 4140) lists every leg with its own side and
                // size, replacing the two-leg output.
                if (spreadAD != null) {
                    doOldStuff = false;
                    int orderSide = order.getSide();
                    int orderSize = order.getNumShares();
                    List<LegInfo> legInfoList = getLegDescriptions(spreadSymbolData, spreadAD, orderSide, orderSize);
                    for (LegInfo leg : legInfoList) {
                        if (OEFieldTradeType.isSellType(leg.legOrderSide)) {
                            stringBuilder.append(SELL);
                        } else {
                            stringBuilder.append(BUY);
                        }
                        stringBuilder.append(" <b>").append(leg.legOrderSize).append("</b> contracts of <b>").append(leg.legSymbol).append("</b><br>");

                    }
                    stringBuilder.append("<br>"); // leave break after spread legs.
                } else if (futureSpreadInfoAD != null) {
                    doOldStuff = true;

                    // Leg display names come from the legs' symbol data when both are present,
                    // otherwise from the raw leg symbols.
                    SymbolData sd0 = futureSpreadInfoAD.getLegSymbolData(0);
                    SymbolData sd1 = futureSpreadInfoAD.getLegSymbolData(1);

                    String symbol0 = futureSpreadInfoAD.getLeg(0);
                    String symbol1 = futureSpreadInfoAD.getLeg(1);

                    futures = new String[2];

                    if (sd0 != null && sd1 != null) {
                        futures[0] = sd0.getDisplaySymbolString();
                        futures[1] = sd1.getDisplaySymbolString();
                    } else {
                        futures[0] = symbol0;
                        futures[1] = symbol1;
                    }

                    // The first leg is bought unless the spread info marks it as a sell.
                    firstIsBuy = !futureSpreadInfoAD.isSell(symbol0);

                    // sideField must be present here; side 2 flips which leg is bought.
                    if (sideField.getInteger() == 2) {
                        firstIsBuy = !firstIsBuy;
                    }
                } else if (futureSpreadRatioAD != null) {
                    doOldStuff = true;
                    FutureSpreadRatioInfo futureSpreadRatioInfo0 = futureSpreadRatioAD.getValue(0);
                    // The first ratio entry's trade type 1 means the first leg is bought.
                    int firstTradeType = futureSpreadRatioInfo0.getTradeType();

                    firstIsBuy = (firstTradeType == 1);

                    if (sideField.getInteger() == 2) {
                        firstIsBuy = !firstIsBuy;
                    }
                } else {
                    doOldStuff = true;
                    // Without these attributes and with no last trade price, the order side
                    // decides: 1 or 99 buys the first leg. A negative last price sells the first
                    // leg and a positive one buys it.
                    if (priceNumber.doubleValue() == 0) {
                        if (sideField.getInteger() == 1 || sideField.getInteger() == 99) {
                            firstIsBuy = true;
                        } else {
                            firstIsBuy = false;
                        }
                    } else if (priceNumber.doubleValue() < 0) {
                        firstIsBuy = false;
                    } else {
                        firstIsBuy = true;
                    }
                }
            }

            // The two-leg output always gives the second leg the side opposite to the first.
            if (doOldStuff) {
                if (firstIsBuy) {
                    stringBuilder.append(BUY);
                } else {
                    stringBuilder.append(SELL);
                }
                // Leg sizes are the order size times the ratio from field 674, else from
                // FutureSpreadRatioAD, else the order size; the product is truncated, not rounded.
                // Example: ratio 0.5 with 3 spreads gives 1.
                int leg1Ratio = orderShares;

                if (!(ratios.isEmpty()) && (ratios.size() > 0)) {
                    leg1Ratio = (int) (((OEFieldDouble) ratios.get(0)).getDouble() * orderShares); // leg 1 ratio
                } else if (futureSpreadRatioAD != null) {
                    leg1Ratio = (int) (futureSpreadRatioAD.getValue(0).getQuantityRatio() * orderShares);
                }

                stringBuilder.append(" <b>").append(leg1Ratio).append("</b> contracts of <b>");

                stringBuilder.append(futures.length > 0 ? futures[0] : symbol);
                stringBuilder.append("</b><br>");

                if (firstIsBuy) {
                    stringBuilder.append(SELL);
                } else {
                    stringBuilder.append(BUY);
                }

                int leg2Ratio = orderShares;

                if (!(ratios.isEmpty()) && (ratios.size() > 1)) {
                    leg2Ratio = (int) (((OEFieldDouble) ratios.get(1)).getDouble() * orderShares); // leg 2 ratio
                } else if (futureSpreadRatioAD != null) {
                    leg2Ratio = (int) (futureSpreadRatioAD.getValue(1).getQuantityRatio() * orderShares);
                }

                stringBuilder.append(" <b>").append(leg2Ratio).append("</b> contracts of <b>");

                stringBuilder.append(futures.length > 1 ? futures[1] : symbol).append("<br>");
            }
        }
    }

    /**
     * One spread leg as printed: legSide is the leg's own trade type, legOrderSide the side
     * actually shown, and legOrderSize the rounded size.
     */
    private static class LegInfo {

        String legSymbol = null;
        int legSide = 0;
        double legRatio = 1.0;
        int legOrderSide = 0;
        int legOrderSize = 0;
    }


    private static List<LegInfo> getLegDescriptions(SymbolData symbolData, FutureSpreadLegsAD spreadAD, int orderSide, int orderSize) {
        List<LegInfo> returnValues = new ArrayList<LegInfo>();
        if (symbolData != null && spreadAD != null) {
            // When the spread order is a sell type every leg is flipped: legs that are buys become
            // 2 and all others 1; otherwise the leg's own trade type is kept.
            boolean invertLegSide = OEFieldTradeType.isSellType(orderSide); // if spread side is sell, invert the leg sides
            for (int legIndex = 0; legIndex < spreadAD.getLegCount(); legIndex++) {
                LegInfo info = new LegInfo();
                FutureSpreadLegsAD.SpreadLeg leg = spreadAD.getLeg(legIndex);
                info.legSymbol = leg.getSymbol();
                if (leg.getSymbolData() != null) {
                    info.legSymbol = leg.getSymbolData().getDisplaySymbolString();
                }
                info.legRatio = leg.getQuantityRatio();
                // Sizes are the order size times the leg ratio, rounded by Util.strictRound to 0
                // decimals. Example: size 4 with ratio 0.5 gives 2.
                info.legOrderSize = (int) Util.strictRound(orderSize * info.legRatio, 0);
                info.legSide = leg.getTradeType();

                info.legOrderSide = info.legSide;
                if (invertLegSide) {
                    info.legOrderSide = leg.isBuy() ? 2 : 1;
                }
                returnValues.add(info);
            }
        }
        return returnValues;
    }

    private static boolean isTradeManager() {
        // The caller is detected by rendering a new throwable's stack as text and looking for a
        // frame in a consolidator.confirm package; it only decides whether the prompt and answer
        // are logged.
        String stackTrace = Util.makeStringOfThrowable(new Throwable());
        return stackTrace.contains(".consolidator.confirm.");
    }

    @Override
    public OEMessageVerifyObserver getObserver() {
        return this.observer;
    }

    @Override
    public void setObserver(OEMessageVerifyObserver observer) {
        // Null restores a fresh popup observer, keeping the observer non-null.
        this.observer = observer == null ? new PopupOEMessageObserver() : observer;
    }


    private boolean isPriceValid(double price) {
        String priceStr = "" + price;
        int indx = priceStr.indexOf('.');
        if (indx == -1) {
            return true;
        } else {
            String dec = priceStr.substring(indx + 1);
            return dec.length() < 3;
        }
    }

    public void addHelper(String key, Object value) {
        // Keys are compared by equals, so any string equal to 'SendMessageCommand.COMMAND_KEY'
        // controls caching.
        helpers.put(key, value);
    }

    public void removeHelper(Object key) {
        helpers.remove(key);
    }

    private boolean isMessageCacheRequired() {
        // Caching defaults to on; only a SendMessageCommand helper stored under that key can turn
        // it off.
        Object helper = helpers.get("SendMessageCommand.COMMAND_KEY");
        return helper instanceof SendMessageCommand ? ((SendMessageCommand) helper).isCacheLastMessage() : true;
    }

    /**
     * @return the batchOrder
     */
    @Override
    public boolean isBatchOrder() {
        return batchOrder;
    }

    /**
     * @param batchOrder the batchOrder to set
     */
    @Override
    public void setBatchOrder(boolean batchOrder) {
        this.batchOrder = batchOrder;
    }

    private static String getMaturityDay(OEMessage order) {
        // Field 836 is converted to a display date; a missing field or a null conversion result
        // gives an empty string.
        String expString = order.getString(836);
        if (expString != null) {
            expString = OptionData.toExpireDateDisplayString(expString);
        }
        if (expString == null) {
            expString = EMPTY_STRING;
        }
        return expString;
    }

    private static String getCallPut(OEMessage order) {
        String callPut = EMPTY_STRING;
        // Field 378 value 0 gives the put label and any other value the call label; an absent
        // field gives an empty string.
        OEFieldLong putOrCall = order.getLong(378);
        if (putOrCall != null) {
            if (putOrCall.getInteger() == 0) {
                callPut = PUT_STRING;
            } else {
                callPut = CALL_STRING;
            }
        }
        return callPut;
    }

    private static String getStrikePrice(OEMessage order) {
        String strikePrice = EMPTY_STRING;
        OEFieldDouble strikePriceField = order.getDouble(379);
        if (strikePriceField != null) {
            strikePrice = strikePriceField.getDisplayString();
        }
        return strikePrice;
    }

    private static String getCurrency(OEMessage order) {
        String currency = order.getString(348);
        if (currency == null) {
            currency = EMPTY_STRING;
        }
        return currency;
    }

    private static String getOptionSymbol(String symbol) {
        String retval = symbol;
        // Symbols longer than 12 characters lose their last 12; shorter or null ones are returned
        // as is. Example: a 17-character symbol keeps its first 5.
        if (symbol != null && symbol.length() > 12) {
            retval = symbol.substring(0, (symbol.length() - 12));
        }
        return retval;
    }

    public static String getTradeTypeString(OEMessage order) {
        // A null order raises IllegalArgumentException; otherwise the trade type is combined with
        // the account type from field 87.
        Preconditions.checkArgument(order != null, "parameter 'order' may not be null");
        int tradeType = order.getTradeType();
        int accountType = getAccountType(order);
        return getTradeTypeString(tradeType, accountType);
    }

    ;

    public static String getTradeTypeHtmlString(OEMessage order) {
        Preconditions.checkArgument(order != null, "parameter 'order' may not be null");
        int tradeType = order.getTradeType();
        int accountType = getAccountType(order);
        return getTradeTypeHtmlString(tradeType, accountType);
    }

    ;

    private static int getAccountType(OEMessage order) {
        // An absent field 87 means account type 0, which never selects the buy-cover label.
        int atype = 0;
        OEFieldLong tradeTypeField = order.getLong(87);
        if (tradeTypeField != null) {
            atype = tradeTypeField.getInteger();
        }
        return atype;
    }

    ;

    /**
     * Builds the html trade type string with the trade button colors.
     *
     * @return an html formatted string
     */
    public static String getTradeTypeHtmlString(int tradeType, int accountType) {
        String plainStr = "";
        String fgColorString = "000000"; // black fore-ground color default
        String bgColorString = "ffffff"; // white back-ground color default
        // MessageFormat fills {0} and {1} with six-digit hex colours and {2} with the label,
        // padded by non-breaking spaces.
        String ttFormatString = "<font color=\"#{0}\", bgcolor=\"#{1}\">&nbsp;{2}&nbsp;</font>";
        switch (tradeType) {
            case 1:
            case 99:
                // Trade types 1 and 99 use the buy-cover colours and text when the account type is
                // 4; type 4 reuses the buy colours and type 5 the sell colours, each with its own
                // label.
                if (accountType == 4) {
                    fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                    bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    plainStr = OrderEntryStrings.BCOVER_STRING;
                } else {
                    fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                    bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    plainStr = OrderEntryStrings.BUY_STRING;
                }
                break;
            case 2:
                fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                plainStr = OrderEntryStrings.SELL_STRING;
                break;
            case 3:
                fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                plainStr = OrderEntryStrings.SSHORT_STRING;
                break;
            case 4:
                fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                plainStr = OrderEntryStrings.BUYMINUS_STRING;
                break;
            case 5:
                fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                plainStr = OrderEntryStrings.SELLPLUS_STRING;
                break;
            // Case 6 falls into default, which only breaks, so nothing more changes.
            case 6: //FALLTHRU
                fgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bgColorString = getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                plainStr = OrderEntryStrings.SSX_STRING;
            default:
                break;
        }

        // Missing colours, including white ones that getTradeTypeHexColorString returns as null,
        // fall back to black text on white; an unknown trade type gives an empty badge.
        if (fgColorString == null) {
            fgColorString = "000000";
        }
        if (bgColorString == null) {
            bgColorString = "ffffff";
        }
        if (plainStr == null) {
            plainStr = "";
        }
        return MessageFormat.format(ttFormatString, fgColorString, bgColorString, plainStr);
    }

    ;

    /**
     * Converts awt Color to a string of hex digits without the alpha channel.
     *
     * @return a string of hex digits representing the color
     */
    private static String getTradeTypeHexColorString(OEColorDefaults.TRADE_BUTTON tradeType, OEColorDefaults.COLOR_TYPE colorType) {
        Color color = OEColorDefaults.getColor(OEColorDefaults.makeKey(tradeType, colorType));
        if (color != null) {
            // Alpha is forced to ff so toHexString always yields eight digits and substring(2, 8)
            // is the RGB part. Example: pure red gives ffff0000 and so ff0000.
            int rgb = color.getRGB() | 0xff000000;
            // Pure white returns null, which callers replace with their own default.
            if (rgb != 0xffffffff) {
                return Integer.toHexString(rgb).substring(2, 8);
            }
        }
        return null;
    }

    ;

    /**
     * @return the trade type button text
     */
    public static String getTradeTypeString(int tradeType, int accountType) {
        // Same mapping as the HTML badge, without colours; unknown trade types give an empty
        // string.
        String result = EMPTY_STRING;
        switch (tradeType) {
            case 1:
            case 99:
                if (accountType == 4) {
                    result = OrderEntryStrings.BCOVER_STRING;
                } else {
                    result = OrderEntryStrings.BUY_STRING;
                }
                break;
            case 2:
                result = OrderEntryStrings.SELL_STRING;
                break;
            case 3:
                result = OrderEntryStrings.SSHORT_STRING;
                break;
            case 4:
                result = OrderEntryStrings.BUYMINUS_STRING;
                break;
            case 5:
                result = OrderEntryStrings.SELLPLUS_STRING;
                break;
            case 6:
                result = OrderEntryStrings.SSX_STRING;
                break;
        }
        return result;
    }

    ;

    /**
     * @param newOrder the newOrder to set
     */
    @Override
    public void addOrderMessage(OEMessage newOrder) {
        // Replaces both the order isValid verifies and the one the duplicate check reads.
        this.newOrder = newOrder;
    }

    ;

    /**
     * @return the buysValidated
     */
    public boolean isBuysValidated() {
        return buysValidated;
    }

    /**
     * @param buysValidated the buysValidated to set
     */
    public void setBuysValidated(boolean buysValidated) {
        this.buysValidated = buysValidated;
    }

    /**
     * @return the buyCoversValidated
     */
    public boolean isBuyCoversValidated() {
        return buyCoversValidated;
    }

    /**
     * @param buyCoversValidated the buyCoversValidated to set
     */
    public void setBuyCoversValidated(boolean buyCoversValidated) {
        this.buyCoversValidated = buyCoversValidated;
    }

    /**
     * @return the sellsValidated
     */
    public boolean isSellsValidated() {
        return sellsValidated;
    }

    /**
     * @param sellsValidated the sellsValidated to set
     */
    public void setSellsValidated(boolean sellsValidated) {
        this.sellsValidated = sellsValidated;
    }

    /**
     * @return the sellShortsValidated
     */
    public boolean isSellShortsValidated() {
        return sellShortsValidated;
    }

    /**
     * @param sellShortsValidated the sellShortsValidated to set
     */
    public void setSellShortsValidated(boolean sellShortsValidated) {
        this.sellShortsValidated = sellShortsValidated;
    }

    /**
     * @return the suppressConfirm
     */
    public boolean isSuppressConfirm() {
        return suppressConfirm;
    }

    /**
     * @param suppressConfirm the suppressConfirm to set
     */
    public void setSuppressConfirm(boolean suppressConfirm) {
        this.suppressConfirm = suppressConfirm;
    }

    private static boolean isLiquiditySlicing(OrderMessage orderMessage) {
        // The comparison with 'LiquiditySliced' is case-sensitive.
        OEField strategyNameField = orderMessage.findField(321);

        if (strategyNameField != null && "LiquiditySliced".equals(strategyNameField.getDataAsString())) {
            return true;
        }

        return false;
    }

    /**
     * Logs aggregation group info for the order when the feature is enabled.
     *
     * @return the account
     */
    public static String logAggregationGroupInfo(OrderMessage oeMessage, SymbolData symbolData, int totalSellAmount, int tradeType, int accountType) {

        // Field 19 must be present, or this throws.
        String symbol = ((OEFieldString) oeMessage.findField(19)).getString();
        String accountName = EMPTY_STRING;
        // The account name stays empty unless field 60 is an OEFieldLong naming a known account;
        // that name is returned whether or not anything is logged.
        OEField numfield = oeMessage.findField(60);

        if (numfield instanceof OEFieldLong) {
            int accountNumber = ((OEFieldLong) numfield).getInteger();
            OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            if (acc != null) {
                accountName = acc.getDisplayName();
            }
        }

        // Logging happens only when master-user feature 49 is on or the CompanyBrand check passes.
        if (UserData.getMasterUser().isFeatureEnabled(49) || CompanyBrand.isSAC()) {
            String position = "n/a";
            // get live position
            LongAD positionAD = OEConfirmPane.findPositionAD(symbolData, OEUtil.getCompanyName(oeMessage));
            if (positionAD != null) {
                position = positionAD.toString();
            }

            String tradeTypeStr = getTradeTypeString(tradeType, accountType);
            CustomerFieldCompanyID companyName = OEUtil.getCompanyName(oeMessage);
            String aggregationGroup = (companyName == null) ? null : companyName.getAggregationGroup();
            if (aggregationGroup == null) {
                aggregationGroup = "n/a";
            }

            StringOut.println("----------- Start Aggregation Group Logging -----------");
            StringOut.println(tradeTypeStr + " = " + totalSellAmount);
            StringOut.println("Symbol= " + symbol);
            StringOut.println("Account Name= " + accountName);
            StringOut.println("Aggregation Group= " + aggregationGroup);
            StringOut.println("Position= " + position);
            StringOut.println("------------ End Aggregation Group Logging ------------");
        }

        return accountName;
    }


    /**
     * br and p tags become newlines, &nbsp; becomes a space and &emsp; three spaces. Other tags
     * are removed shortest-match, and any remaining entity is removed. Example:
     * "<b>Buy</b>&nbsp;5<br>" gives "Buy 5\n".
     */
    public static String htmlToPlainText(String html) {
        String plain = html;
        //Prepare the plain text
        plain = plain.replace("<br>", "\n");
        // Tags are stripped before the catch-all entity pattern runs, and the two named entities
        // are converted before that pattern could delete them.
        plain = plain.replace("<p>", "\n");

        plain = plain.replaceAll("&nbsp;", " ");
        plain = plain.replaceAll("&emsp;", "   ");
        plain = plain.replaceAll("\\<.*?>", "");
        plain = plain.replaceAll("\\&.*?\\;", "");

        return plain;
    }

    public static double getLegRatioSize(String symbol, SymbolData symbolData) {
        double legRatioSize = 1.0;
        // Anything that is not a futures-related spread or multi-leg symbol, and any plain future
        // spread, keeps a ratio of 1.0.
        if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            if (symbolData.isFutureSpread()) {
                legRatioSize = 1.0;
            } else {
                // The leg is found by symbol in the FutureSpreadLegsAD attribute, retrying with
                // the subscribed symbol string.
                SymbolAttributeData sadLegInfo = symbolData.getAttribute(4140); // try new legs format
                if (sadLegInfo != null) {
                    FutureSpreadLegsAD futureSpreadLegsAD = (FutureSpreadLegsAD) sadLegInfo;
                    FutureSpreadLegsAD.SpreadLeg leg = futureSpreadLegsAD.getLeg(symbol);
                    if (leg != null) {
                        legRatioSize = leg.getQuantityRatio();
                    } else {
                        leg = futureSpreadLegsAD.getLeg(symbolData.getSubscribedSymbolString());
                        if (leg != null) {
                            legRatioSize = leg.getQuantityRatio();
                        }
                    }
                } else // try legacy legs format
                {
                    // The older ratio attribute is searched by symbol only; when nothing is found
                    // the ratio stays 1.0.
                    FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) symbolData.getAttribute(1811);
                    if (futureSpreadRatioAD != null) {
                        FutureSpreadRatioInfo futureSpreadRatio = futureSpreadRatioAD.getLeg(symbol);
                        if (futureSpreadRatio != null) {
                            legRatioSize = futureSpreadRatio.getQuantityRatio();
                        }
                    }
                }
            }
        }
        return legRatioSize;
    }

    private Font getFont() {
        Font font = LAFSettings.getConfirmFont();
        // Without a configured confirm font, the default font at a scaled size of 14 is used.
        if (font == null) {
            // fallback to default font
            font = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
        }
        return font;
    }


    /**
     * Computes the order value in the trading currency at once and, when conversion applies, the
     * value in the system currency later through an FX callback that updates the second label.
     */
    private static class MarketValueCalculator {

        private JLabel prefValueField;

        /**
         * Values are shown with grouping and exactly two decimals.
         */
        private DecimalFormat valueFormat = new DecimalFormat("#,##0.00");

        private String prefCurrencyName = null;
        private Currency prefCurrency = null;
        private String prefCurrencyUnit = EMPTY_STRING;

        private String tradingCurrencyName = null;
        private Currency tradingCurrency = null;
        private String tradingCurrencyUnit = EMPTY_STRING;

        private double tradingCurrencyValue = 0.0;
        private double prefCurrencyValue = 0.0;

        private String tradeCurrencyValueStr = null;
        private String prefCurrencyValueStr = null;

        public MarketValueCalculator() {
        }

        public void calculateValue(SymbolData symbolData, OrderMessage order, JLabel tradeValueField, JLabel prefValueField) {
            this.prefValueField = prefValueField;
            // The preferred currency is the system currency; a currency whose id is none_key gives
            // an empty unit.
            this.prefCurrencyName = getPreferredCurrency();
            this.prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);
            this.prefCurrencyUnit = EMPTY_STRING;
            if (prefCurrency != null && !"none_key".equals(prefCurrency.getID())) {
                prefCurrencyUnit = prefCurrency.getName();
            }

            // The trading currency is field 348, or else attribute 258 of the symbol in upper
            // case.
            this.tradingCurrencyName = getTradingCurrency(order, symbolData);
            this.tradingCurrency = Currencies.getCurrencyByName(tradingCurrencyName);
            this.tradingCurrencyUnit = EMPTY_STRING;
            if (tradingCurrency != null && !"none_key".equals(tradingCurrency.getID())) {
                tradingCurrencyUnit = tradingCurrency.getName();
            }

            double price = getOrderPrice(order);
            double size = OEUtil.getOrderSize(order);
            // The plain value is price × size. Example: 12.50 × 200 gives 2,500.00.
            tradingCurrencyValue = price * size;

            boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(symbolData);

            // Futures-related symbols are valued in ticks: (price / tick increment) × tick value ×
            // size, used only when both tick numbers are non-zero. Example: price 100, increment
            // 0.25, tick value 12.5 and size 2 give 400 × 12.5 × 2 = 10,000.
            if (isFutureInstrumentType) {
                double tickValue = OEUtil.getTickValue(symbolData);
                double tickIncrement = symbolData.getTickIncrement(price);
                if (tickIncrement != 0 && tickValue != 0) {
                    tradingCurrencyValue = ((price / tickIncrement) * tickValue) * size;
                }
            }

            tradeValueField.setText(getMktValueString(tradingCurrencyValue, tradingCurrencyUnit));
            tradeValueField.invalidate();

            boolean convertCurrency =
                    OEFieldPrice.doConvertCurrency() // system allows currency price conversion
                            && (prefCurrency != null) // pref currency is specified
                            && (tradingCurrency != null) // trading currency is specified
                            && (tradingCurrency.compareTo(prefCurrency) != 0) // trading currency is NOT the same as preference currency
                            && !"none_key".equals(tradingCurrency.getID()); // trading currency is specified

            // Conversion is attempted only when the system allows it and the trading and preferred
            // currencies are both known and different; failures are logged.
            if (convertCurrency) {
                try {
                    String prefUnit = prefCurrencyUnit;
                    // The callback uses only effectively final locals and the enclosing instance.
                    Currencies.convertCurrency(price, symbolData.getSubscribedSymbolString(), tradingCurrencyName, prefCurrencyName, true, new Currencies.FxRateListener() {
                        @Override
                        public void handleFxRateEvent(Currencies.FxRateEvent event) {
                            boolean fxRateSupported = false;

                            // The preferred value is shown only when the converted price differs
                            // from the order price; an unchanged price, including a failed event,
                            // shows nothing.
                            double adjPrice = price; // default is trading currency price
                            if (event.getError() == 0) {
                                adjPrice = event.getConvertedPrice();
                                if ((adjPrice != price) || (price == 0)) {
                                    fxRateSupported = true;
                                }
                            }
                            double prefValue = 0d;
                            if (adjPrice == price) {
                                fxRateSupported = false;
                            } else {
                                fxRateSupported = true;
                                prefValue = adjPrice * size;

                                boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(symbolData);

                                if (isFutureInstrumentType) {
                                    double tickValue = OEUtil.getTickValue(symbolData);
                                    // The tick formula is repeated with the converted price, using
                                    // the tick increment of the original price.
                                    double tickIncrement = symbolData.getTickIncrement(price);
                                    if (tickIncrement != 0 && tickValue != 0) {
                                        prefValue = ((adjPrice / tickIncrement) * tickValue) * size;
                                    }
                                }
                            }
                            if (convertCurrency && fxRateSupported) {
                                MarketValueCalculator.this.setPrefValues(prefValue, prefUnit);
                            }
                        }
                    });
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            }
        }

        private void setPrefValues(final double value, final String currencyUnit) {
            prefCurrencyValue = value;
            // The label update is posted to the Swing event thread with invokeLater, so this can
            // be called from the FX callback's thread.
            SwingUtilities.invokeLater(() -> {
                prefValueField.setText(getMktValueString(value, currencyUnit));
                prefValueField.invalidate();
                if (prefValueField.getParent() != null) {
                    prefValueField.getParent().repaint();
                }
            });
        }


        private String getMktValueString(double value, String currencyUnit) {
            String str = " ";
            try {
                // Example: 2500 with unit USD gives '2,500.00  (USD)'; a formatting failure leaves
                // a single space.
                str = valueFormat.format(value) + "  (" + currencyUnit + ")";
            } catch (Exception e) {
                str = " ";
                StringOut.printException(e);
            }
            return str;
        }


        private String getTradingCurrency(OrderMessage order, SymbolData symbolData) {
            String currency = null;
            if (order != null) {
                currency = order.getString(348);
            }
            if (currency == null) {
                currency = getSymbolCurrencyName(symbolData);
            }
            return currency;
        }

        private String getSymbolCurrencyName(SymbolData symbolData) {
            String currency = null;
            if (symbolData != null) {
                SymbolAttributeData sad = symbolData.getAttribute(258);
                if (sad != null) {
                    String formattedString = sad.getFormattedString();
                    if (formattedString != null) {
                        // The formatted attribute is upper-cased so it can be looked up as a
                        // currency name.
                        currency = formattedString.toUpperCase();
                    }
                }
            }
            return currency;
        }

        private String getPreferredCurrency() {
            return OEFieldPrice.getSystemCurrency();
        }

        private double getOrderPrice(OrderMessage order) {
            double price = 0;
            if (order != null) {
                OEFieldDouble priceField = order.getDouble(61);
                if (priceField != null) {
                    price = priceField.getDouble();
                }
            }
            return price;
        }
    }

    public static long getNotionalUSDValue(OEMessage orderMessage, SymbolData orderSymbolData, Component parentComponent) {
        long retval = -1;
        // Returns -1 for null input, for spread or multi-leg symbols, pairs and MLS orders, and
        // when the calculation throws.
        if (orderMessage != null && orderSymbolData != null) {
            if (!(SymbolDataUtil.isSpreadOrMultiLegType(orderSymbolData) || orderMessage.isPairsOrder() || orderMessage.isMLS())) {
                try {
                    SecurityPrefsVerifyUSDValue valueUSDCalculator = new SecurityPrefsVerifyUSDValue();
                    // The value comes from a blocking calculation, so the caller waits for it.
                    retval = valueUSDCalculator.calculateValueUSDBlocking(orderSymbolData, orderMessage);
                    // With the system property testSoftRestrictionsUSDValue set to true, a dialog
                    // shows the calculator's test text, parented on the active window when no
                    // parent is given.
                    if (Boolean.getBoolean("testSoftRestrictionsUSDValue")) {
                        String qaTestText = valueUSDCalculator.getQATestStringValue();

                        Component parent = parentComponent;
                        if (parentComponent == null) {
                            parent = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                        }
                        JOptionPane.showMessageDialog(parent, qaTestText, "vm option -DtestSoftRestrictionsUSDValue=true", JOptionPane.PLAIN_MESSAGE);

                    }

                    valueUSDCalculator.dispose();
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }
            } else {
                StringOut.println("getNotionalUSDValue is not applicable to spread, pairs and other multileg order types");
            }
        }
        return retval;
    }

}
