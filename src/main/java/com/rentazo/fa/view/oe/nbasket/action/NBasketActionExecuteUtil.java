/*
 * Runs the checks and dialogs a basket goes through before its orders are sent: a buy/sell summary
 * for the send prompt, alt-id and odd-lot checks, a per-order confirmation dialog with market
 * value and an SSX reason picker, and dialogs that answer basket verification events. Every member
 * is static, and callers pass a BasketEntryList, or an event carrying one, plus a parent component
 * for the dialogs. The handle* methods show a dialog and write the user's answer back onto the
 * event's BasketEntryList as a numeric response, so that list is the state these methods share
 * with whatever reads the responses. verifyOrder moves onto the event dispatch thread, builds the
 * confirmation panel from message, market-value and reason sections, and repeats the dialog until
 * the reason is accepted or the user declines.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.google.common.collect.ImmutableMap;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketHTBEvent;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketOddLotSizeWarningRow;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketVerificationEvent;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.nbasket.NBasketCurrencyLimitDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketFirstNoticeDateDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketHTBDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketInvalidSellDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketNeoHTBDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketNotionalLimitDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketOddLotWarningDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketRestrictedDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketRestrictedShortingDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketSacHTBDialog;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class NBasketActionExecuteUtil {
    /**
     * Loaded during static initialisation. It must stay declared above the four resource strings
     * further down, because static fields initialise in textual order and those strings read from
     * it.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String OPTION_STR = "Option";
    private static final String FUTURE_STR = "Future";
    private static final String SPREAD_STR = "Spread";
    private static final String STOCK_STR = "Stock";
    private static final String OTHER_STR = "Other";
    /**
     * Indentation plus the {0} order-count slot, prefixed to every MSG_STRING template.
     */
    private static final String CONFIRM_SPACES = "      {0}  ";
    /**
     * One line template per category, keyed by the same strings as the count maps; {0} takes the
     * number of orders and {1} the summed size. For example, 3 stock orders totalling 1500 give "
     * 3  Stock orders with  1,500  shares" in a locale that groups thousands with commas.
     */
    private static final ImmutableMap<String, String> MSG_STRING = ImmutableMap.<String, String>builder().put(OPTION_STR, CONFIRM_SPACES + "Option orders with  {1}  contracts\n")
            .put(FUTURE_STR, CONFIRM_SPACES + "Future orders with  {1}  contracts\n").put(SPREAD_STR, CONFIRM_SPACES + "Spread orders with quantity  {1}\n")
            .put(STOCK_STR, CONFIRM_SPACES + "Stock orders with  {1}  shares\n").put(OTHER_STR, CONFIRM_SPACES + "Other orders with quantity  {1}\n").build();
    /**
     * {0} takes the buy section and {1} the sell section; either may be an empty string.
     */
    private static final String CONFIRM_MESSAGE = "The basket has the following orders: \n{0}{1}";
    /**
     * Same layout as CONFIRM_MESSAGE, with the multiplier in {0} and the buy and sell sections
     * moved to {1} and {2}.
     */
    private static final String CONFIRM_MSG_WITH_MULTIPLIER = "Your order size multiplier is:   {0}   \n\n" + "The basket has the following orders: \n{1}{2}";

    /**
     * Seeds all five category keys with zeroed counters. addOrderCount and getOrderCountString
     * rely on the key existing and would throw NullPointerException on any other key.
     */
    private static HashMap createOrderCntMap() {
        HashMap<String, OrderCounts> hashTbl = new HashMap<>();
        hashTbl.put(OPTION_STR, new OrderCounts());
        hashTbl.put(FUTURE_STR, new OrderCounts());
        hashTbl.put(SPREAD_STR, new OrderCounts());
        hashTbl.put(STOCK_STR, new OrderCounts());
        hashTbl.put(OTHER_STR, new OrderCounts());
        return hashTbl;
    }

    private static final String SEND_QUESTION = "\nDo you want to Send the basket?  \n  ";

    // Add the following at the end of the message at time of Send Basket
    private static final String INVALID_LINES = "\n{0}  basket entry lines had invalid symbols and won''t be sent.\n";

    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");
    private static final String YES_STR = theStringBundle.getString("Yes_Str");
    private static final String NO_STR = theStringBundle.getString("No_Str");
    /**
     * A single static instance shared by every panel builder in this class; each xy call
     * repositions it just before it is passed to add.
     */
    private static CellConstraints cell = new CellConstraints();

    /**
     * Throws even when reached through reflection, so no instance ever exists.
     */
    private NBasketActionExecuteUtil() {
        throw new AssertionError();
    } // To prevent object instantiation.

    /**
     * Adds one order of orderSize to the counter for orderType. orderType must be one of the five
     * keys seeded by createOrderCntMap.
     */
    private static void addOrderCount(HashMap<String, OrderCounts> map, String orderType, int orderSize) {
        OrderCounts temp = map.get(orderType);
        temp.addOrderSize(orderSize);
        map.put(orderType, temp);

    }

    /**
     * build message after SEND BASKET is pushed ie. buys/sells of order types,
     * etc...
     * 
     * @param entryList given basket entry list
     * @param dmultiplier order size multiplier
     * @param entryListSize entry list size
     * @return String built summary buy sell message for all entries in the list
     */
    public static String getBasketSummaryMsg(BasketEntryList entryList, double dmultiplier, int entryListSize) {
        // Buys and sells are tallied in separate maps, so the same category can show in both
        // sections.
        HashMap<String, OrderCounts> buyHashTbl = createOrderCntMap();
        HashMap<String, OrderCounts> sellHashTbl = createOrderCntMap();
        String buyMsg = null;
        String sellMsg = null;
        Iterator<BasketEntry> iterator = entryList.iterator();
        while (iterator.hasNext()) {
            BasketEntry entry = iterator.next();
            // Entries whose symbol data comes back null are left out of every tally, although they
            // still count toward entryList.size() below.
            SymbolData symbolData = entry.getSymbolDataBlocking();
            if (symbolData != null) {
                // The cast requires the attribute to be an IntegerOEBAD; otherwise a
                // ClassCastException ends the summary.
                IntegerOEBAD orderSizeAttr = (IntegerOEBAD) entry.findOrCreateAttribute(BasketConstants.BLOTTER_ORDER_SIZE);
                int orderSize = orderSizeAttr.getIntValue();
                // Any side that isBuyType rejects is counted as a sell.
                boolean isBuy = OEFieldTradeType.isBuyType(entry.getBasketOrderSideOE());

                // The checks run in this order, so an entry that matches several predicates lands
                // in the first one: options, then futures or LME, then spread or multi-leg, then
                // stock, and everything else in Other.
                if (symbolData.isAnyOption()) {
                    if (isBuy) {
                        addOrderCount(buyHashTbl, OPTION_STR, orderSize);
                    } else {
                        addOrderCount(sellHashTbl, OPTION_STR, orderSize);
                    }
                } else if (symbolData.isFuture() || symbolData.isLME()) {
                    if (isBuy) {
                        addOrderCount(buyHashTbl, FUTURE_STR, orderSize);
                    } else {
                        addOrderCount(sellHashTbl, FUTURE_STR, orderSize);
                    }
                } else if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                    if (isBuy) {
                        addOrderCount(buyHashTbl, SPREAD_STR, orderSize);
                    } else {
                        addOrderCount(sellHashTbl, SPREAD_STR, orderSize);
                    }

                } else if (symbolData.isStock()) {
                    if (isBuy) {
                        addOrderCount(buyHashTbl, STOCK_STR, orderSize);
                    } else {
                        addOrderCount(sellHashTbl, STOCK_STR, orderSize);
                    }
                } else {
                    if (isBuy) {
                        addOrderCount(buyHashTbl, OTHER_STR, orderSize);
                    } else {
                        addOrderCount(sellHashTbl, OTHER_STR, orderSize);
                    }
                }
            }
             
        } 
        // Each side is built on its own, and a side with no orders yields "" so its header is
        // dropped.
        sellMsg = getSummaryMessage(sellHashTbl, false);
        buyMsg = getSummaryMessage(buyHashTbl, true);

        String msg;
        // Exact comparison: a multiplier of 1 uses the short template. A multiplier of 2.0 adds
        // the line "Your order size multiplier is:   2   ", because MessageFormat prints a whole
        // double without decimals.
        if (dmultiplier == 1) {
            msg = MessageFormat.format(CONFIRM_MESSAGE, buyMsg, sellMsg);
        } else {
            msg = MessageFormat.format(CONFIRM_MSG_WITH_MULTIPLIER, dmultiplier, buyMsg, sellMsg);
        }
        // entryListSize is the count the caller had before lines were dropped. For example, 10
        // passed with 8 entries left appends a note that 2 lines won't be sent. INVALID_LINES
        // doubles the apostrophe because MessageFormat treats a single quote as a quoting
        // character, and the doubled quote prints as one.
        if (entryListSize > entryList.size()) {
            int sizeDifference = entryListSize - entryList.size();
            msg += MessageFormat.format(INVALID_LINES, sizeDifference);
        }
        // The send question always comes last, after any invalid-line note.
        msg += SEND_QUESTION;

        return msg;
    }

    /**
     * A category with zero orders returns "" so it adds no line.
     */
    private static String getOrderCountString(HashMap<String, OrderCounts> map, String orderType) {
        OrderCounts temp = map.get(orderType);
        int totalOrderCnt = temp.getTotalOrders();
        if (totalOrderCnt > 0) {
            return MessageFormat.format(MSG_STRING.get(orderType), totalOrderCnt, temp.getOrderSize());
        }
        return "";
    }

    /**
     * Lines always appear as Stock, Future, Option, Spread, Other, whatever order the entries came
     * in. The "Buys:" or "Sells:" header is added only when at least one line exists.
     */
    private static String getSummaryMessage(HashMap<String, OrderCounts> map, boolean isBuy) {
        StringBuilder msgBody = new StringBuilder();

        msgBody.append(getOrderCountString(map, STOCK_STR));
        msgBody.append(getOrderCountString(map, FUTURE_STR));
        msgBody.append(getOrderCountString(map, OPTION_STR));
        msgBody.append(getOrderCountString(map, SPREAD_STR));
        msgBody.append(getOrderCountString(map, OTHER_STR));

        if (msgBody.length() > 0) {
            return isBuy ? "\nBuys:\n" + msgBody : "\nSells:\n" + msgBody.toString();
        } else {
            return "";
        }
    }

    /**
     * A null or empty list returns true without any dialog. Otherwise AltIdVerifier checks each
     * entry's symbol and the failure messages are collected. When the setting forbids sending on
     * missing alt ids, failing entries are also taken out of entryList, the same list the caller
     * later sends. One dialog lists every error and its answer becomes the result.
     */
    public static boolean verifyAltIds(Container parent, BasketEntryList entryList) {
        boolean okToContinue = true;

        if (entryList != null && entryList.size() > 0) {
            boolean dontAllow = AltIdVerifier.dontAllowSendOnMissingAltIds();
            Iterator<BasketEntry> iter = entryList.iterator();
            List<String> errList = new ArrayList<>();
            while (iter.hasNext()) {

                BasketEntry entry = iter.next();
                String err = AltIdVerifier.getAltIdValidationMessageString(parent, entry.getSymbolDataBlocking());

                if (err != null) {
                    errList.add(err);
                    if (dontAllow) {
                        entryList.removeEntry(entry); // don't send the non-validated BasketEntry if AltID header requires it
                    }
                }

            }

            String prompt;
            String title;
            String errorMsg;

            if (!errList.isEmpty()) {
                // Wording and title follow dontAllow. The prompt ends with a break followed by a
                // non-breaking space.
                prompt = dontAllow ? "<br>You cannot continue.<br>\u00a0" : "<br>Continue with the orders that can be sent?<br>\u00a0";
                title = dontAllow ? "AltID Errors" : "Verify Warnings";
                errorMsg = "There are AltID errors.";
                okToContinue = AltIdVerifier.getOKFromShownDialog(title, parent, errorMsg, errList, null, null, prompt, false, dontAllow);
            }
            // This runs after the dialog, so even an OK answer returns false once every entry was
            // removed, for example when the only entry failed while dontAllow was set.
            if (entryList.size() == 0) {
                okToContinue = false;
            }

        }
        return okToContinue;
    }

    /* odd lots algorithm - called as a pre order warning before execution of ALL basket orders are sent.
     */
    public static boolean verifyOddLotOrders(Container parent, BasketEntryList basketEntryList) {
        // Entries with a zero ORDER_SIZE or no symbol data are skipped without a warning, as are
        // symbols whose attribute 2352 is missing or zero.
        List<BasketOddLotSizeWarningRow> oddLotBasketEntries = new ArrayList<>();
        // rowNumber advances for every entry, skipped ones included, so a warning row carries the
        // entry's 1-based position in the list; the third entry is row 3.
        int rowNumber = 1;

        // verify that the entry orders are not 0 size and that the line items
        // have round lot data for comparison.
        List<BasketEntry> basketList = basketEntryList.getEntryList();
        for (BasketEntry basketEntry : basketList) {
            SymbolData symbolData = basketEntry.getSymbolDataBlocking();
            double size = basketEntry.getAttributeDoubleValue(BasketConstants.ORDER_SIZE);
            if ((size != 0) && (symbolData != null)) {
                SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
                // verify that the round lot size is meaningful.
                if ((roundLotSize != null) && (!(((Long) roundLotSize.getValue()).longValue() == 0))) {
                    // Remainder of the size over the value of attribute 2352. Size 150 over 100
                    // leaves 50 and adds a row, while 200 over 100 leaves 0 and adds none. The
                    // Long casts require that attribute's value to be a Long.
                    double sizeMod = (size % (((Long) roundLotSize.getValue()).longValue())); // compute a potential odd lot value
                    if (sizeMod != 0) {
                        // Attribute 2351 goes into the row exactly as read, null included.
                        SymbolAttributeData tradeLotSize = symbolData.getAttribute(2351);
                        BasketOddLotSizeWarningRow tableRow = new BasketOddLotSizeWarningRow(rowNumber, symbolData.getDisplaySymbolString(), size,
                                (((Long) roundLotSize.getValue()).doubleValue()), tradeLotSize);
                        oddLotBasketEntries.add(tableRow);
                    }
                }
            }
            rowNumber++;
        }

        // The list of warning rows decides the result; an empty list means true without any
        // dialog.
        return validateOddLotResults(oddLotBasketEntries, parent);
    }

    /**
     * The result is the dialog's OK state, read immediately after the dialog is constructed;
     * anything other than OK returns false.
     */
    private static boolean validateOddLotResults(List<BasketOddLotSizeWarningRow> oddLotBasketEntries, Container parent) {
        boolean retval = true;
        if (!oddLotBasketEntries.isEmpty()) {
            NBasketOddLotWarningDialog dialog = new NBasketOddLotWarningDialog(parent, oddLotBasketEntries);
            if (!dialog.getOkButtonClicked()) {
                retval = false;
            }
        }
        return retval;
    }

    /**
     * Per-category tally. orderSize sums the sizes and totalOrders counts the calls, each
     * addOrderSize adding exactly one order. Sizes 100 and 300 give orderSize 400 and totalOrders
     * 2.
     */
    static class OrderCounts {
        /**
         * A plain int sum, which wraps past Integer.MAX_VALUE.
         */
        int orderSize = 0;
        int totalOrders = 0;

        public OrderCounts() {

        }

        private int getOrderSize() {
            return orderSize;
        }

        private int getTotalOrders() {
            return totalOrders;
        }

        private void addOrderSize(int value) {
            orderSize += value;
            addTotalOrders();
        }

        private void addTotalOrders() {
            addTotalOrders(1);
        }

        private void addTotalOrders(int value) {
            totalOrders += value;
        }
    }

    /**
     * For every entry whose pending message has trade type 3 or 6, removes field 384 when it is
     * present but holds an empty string, so the message no longer carries it. Entries without a
     * pending message and other trade types are left unchanged.
     */
    public static void validateShorts(BasketEntryList listToBeExecuted) {
        Iterator<BasketEntry> iterator = listToBeExecuted.iterator();
        while (iterator.hasNext()) {
            BasketEntry basketEntry = iterator.next();
            OEMessage message = basketEntry.getOeMessageToBeExecuted();
            if (message != null) {
                int tradeType = message.getTradeType();
                if ((tradeType == 3) || (tradeType == 6)) {
                    OEFieldString overrideField = (OEFieldString) message.findField(384);
                    if (overrideField != null) {
                        if (overrideField.getString().length() <= 0) {
                            message.deleteField(384);
                        }
                    }
                }
            }
        }

    }

    /**
     * Clears the pending message of entries with trade type 3 or 6, leaving those entries with
     * nothing to execute. Entries of other types keep their messages.
     */
    public static void cancelShorts(BasketEntryList listToBeExecuted) {
        Iterator<BasketEntry> iterator = listToBeExecuted.iterator();
        while (iterator.hasNext()) {
            BasketEntry basketEntry = iterator.next();
            OEMessage message = basketEntry.getOeMessageToBeExecuted();
            if (message != null) {
                int tradeType = message.getTradeType();
                if ((tradeType == 3) || (tradeType == 6)) {
                    basketEntry.setOeMessageToBeExecuted(null);
                }
            }
        }
    }

    /**
     * Returns the account's field-895 values, looked up through the integer in field 60. The
     * result is an empty vector when field 60 is absent or the account collection doesn't know the
     * account. These values become the combo items, and collectSSXInfo writes the chosen one back
     * as field 895.
     */
    private static Vector<OEField> getSSXReason(OEMessage orderMessage) {
        Vector<OEField> ssxReasons = new Vector();
        OEFieldLong accountNumberField = orderMessage.getLong(60);
        if (accountNumberField != null) {
            int accountNumber = accountNumberField.getInteger();
            OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            if (acc != null) {
                ssxReasons = acc.findFieldsVector(895);
            }
        }
        return ssxReasons;
    }

    /**
     * A non-editable JComboBox ignores setSelectedItem for objects not in its model. The combo is
     * made editable just long enough to select the prompt string, which is not one of the account
     * reasons, and then locked so the user can only pick from the list. The prototype value fixes
     * the combo's width.
     */
    private static JComboBox createSSXComboBox(OEMessage orderMessage) {
        Collection<OEField> ssxReasons = getSSXReason(orderMessage);
        NJComboBox combo = new NJComboBox(ssxReasons.toArray());
        combo.setPrototypeDisplayValue("Select Reason mm");
        combo.setEditable(true);
        combo.setSelectedItem(OrderEntryStrings.SSX_PROMPT_SELECT_REASON); // set the combo to scroll to this object
        combo.setEditable(false);
        return combo;
    }

    /**
     * The layout starts with one row, and two more are appended, so getRowCount returns 3. The
     * label goes into column 1 and the combo into column 3 of that third row, with column 2 as a
     * 5dlu gap and row 1 left empty.
     */
    private static JPanel createSSXReasonPanel(JComboBox ssxReasonCombo) {

        FormLayout layout = new FormLayout("right:default, 5dlu, left:pref", "default"); // columns, rows
        JPanel ssxReasonPanel = new JPanel(layout);

        JLabel jlSSXReason = new JLabel(OrderEntryStrings.SSX_STRING + " Reason");

        layout.appendRow(RowSpec.decode("5dlu"));
        layout.appendRow(RowSpec.decode("default"));

        int row = layout.getRowCount();

        ssxReasonPanel.add(jlSSXReason, cell.xy(1, row));
        ssxReasonPanel.add(ssxReasonCombo, cell.xy(3, row));
        return ssxReasonPanel;
    }

    /**
     * When symbol data is known, a market value is shown only for stock or future symbols. Without
     * symbol data it is shown for every order except option and future-option orders. Otherwise
     * null is returned, and createMainPanel then leaves that row empty.
     */
    private static JPanel createMarketValuePanel(SymbolData symbolData, OEMessage orderMessage) {
        JPanel mktValuePanel = null;
        boolean doMktValue = true;
        if (symbolData != null) {
            doMktValue = (symbolData.isStock() || symbolData.isFuture());
        } else {
            if ((orderMessage.isOption()) || (orderMessage.isFutureOption())) {
                doMktValue = false;
            }
        }

        if (doMktValue) { // can't do market value for options -- do it for stocks and futures
            NLabel mktValueLabel = new NLabel("Market Value:");
            mktValueLabel.setFontBold();
            JLabel tradeValueField = new JLabel(" ");
            JLabel prefValueField = new JLabel(" ");
            // The outer growing 0dlu columns centre the content. The trade value sits beside the
            // label in row 2, and the preferred-currency value sits directly below it in row 3,
            // starting blank until a conversion fills it.
            mktValuePanel = new JPanel(new FormLayout("0dlu:grow, default, 8dlu, [50dlu,default], 0dlu:grow", "6dlu, default, default, 3dlu"));
            mktValuePanel.add(mktValueLabel, cell.xy(2, 2));
            mktValuePanel.add(tradeValueField, cell.xy(4, 2));
            mktValuePanel.add(prefValueField, cell.xy(4, 3));

            StringOut.println("verifyOrder: start market value calculator");
            MarketValueCalculator marketValueCalculator = new MarketValueCalculator();
            // The trade value is filled before this returns; the preferred value may arrive later
            // through a currency callback.
            marketValueCalculator.calculateValue(symbolData, orderMessage, tradeValueField, prefValueField);
        }
        return mktValuePanel;
    }

    /**
     * Checks option, then future, then future option, and treats everything else as stock. Each
     * verifier appends the HTML shown to the user to msgBuffer and a text form, which
     * createOrderVerifier logs, to plainTextBuilder. Only the option path receives oeDefaults.
     */
    private static void buildMainConfirmHTMLmessage(StringBuilder msgBuffer, StringBuilder plainTextBuilder, SymbolData symbolData, OEMessage orderMessage, String displayPrice,
            OrderEntryDefaults oeDefaults) {

        if (orderMessage.isOption()) {
            StringOut.println("verifyOrder: build option message");
            NewOrderVerifier.getOptionVerifyMessage(msgBuffer, plainTextBuilder, symbolData, orderMessage, displayPrice, oeDefaults);
        } else if (orderMessage.isFuture()) {
            StringOut.println("verifyOrder: build future message");
            NewOrderVerifier.getFuturesVerifyMessage(msgBuffer, plainTextBuilder, symbolData, orderMessage, displayPrice);
        } else if (orderMessage.isFutureOption()) {
            StringOut.println("verifyOrder: build future option message");
            NewOrderVerifier.getFutureOptionVerifyMessage(msgBuffer, plainTextBuilder, symbolData, orderMessage, displayPrice);
        } else {
            StringOut.println("verifyOrder: build message");
            NewOrderVerifier.getStockVerifyMessage(msgBuffer, plainTextBuilder, symbolData, orderMessage, displayPrice);
        }

    }

    /**
     * Rows are a zero gap, the message in row 2, market value in row 3 (left empty when the panel
     * is null), the SSX reason in row 4, and a 5dlu bottom gap; the 25dlu last column is a right
     * margin.
     */
    private static JPanel createMainPanel(JPanel ssxReasonPanel, JPanel mktValuePanel, HTMLMessagePane jtpMessage) {
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:pref:grow, 25dlu", "0dlu, pref, pref, pref, 5dlu"));
        StringOut.println("verifyOrder: mainPanel add jtp message");
        mainPanel.add(jtpMessage, cell.xy(2, 2));

        if (mktValuePanel != null) {
            StringOut.println("verifyOrder: mainPanel add mkt value");
            mainPanel.add(mktValuePanel, cell.xy(2, 3));
        }

        StringOut.println("verifyOrder: mainPanel add extra panel");
        mainPanel.add(ssxReasonPanel, cell.xy(2, 4));
        StringOut.println("verifyOrder: present to user");
        return mainPanel;
    }

    /**
     * Shows the order confirmation on the event dispatch thread and waits for the answer.
     *
     * @return whether the user confirmed the order
     */
    public static boolean verifyOrder(final SymbolData symbolData, final OEMessage orderMessage, final String displayPrice, final OrderEntryDefaults oeDefaults,
            final Component parentComp) {
        // The AtomicBoolean carries the answer out of the Runnable, which can only capture
        // effectively final locals, and hands it from the event dispatch thread back to the
        // calling thread.
        AtomicBoolean result = new AtomicBoolean(false);
        boolean handled = false;
        try {
            // invokeAndWait blocks the caller until the whole dialog loop ends. It throws an Error
            // when called on the event dispatch thread itself, so callers must be on another
            // thread.
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    result.set(createOrderVerifier(symbolData, orderMessage, displayPrice, oeDefaults, parentComp));

                }
            });

            handled = result.get();

        } catch (InterruptedException e) {
            StringOut.printException(e);

            // Restores the interrupt flag the caught exception cleared; the order then counts as
            // not confirmed.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            StringOut.printException(e);

        }
        return handled;
    }

    /**
     * Runs on the event dispatch thread through verifyOrder. It builds the reason combo and panel
     * first, then the market value panel, then the message text and pane, applies the font, and
     * assembles the main panel that every pass of the loop shows again.
     */
    private static boolean createOrderVerifier(final SymbolData symbolData, final OEMessage orderMessage, final String displayPrice, final OrderEntryDefaults oeDefaults,
            final Component parentComp) {

        String plainText = "";

        boolean collectSSXInfo = true;
        Font font = getFont();

        JComboBox ssxReasonCombo = createSSXComboBox(orderMessage);
        JPanel ssxReasonPanel = createSSXReasonPanel(ssxReasonCombo);

        StringOut.println("verifyOrder: initialize market value panel");

        JPanel mktValuePanel = createMarketValuePanel(symbolData, orderMessage);

        StringBuilder msgBuffer = new StringBuilder();
        StringBuilder plainTextBuilder = new StringBuilder();
        buildMainConfirmHTMLmessage(msgBuffer, plainTextBuilder, symbolData, orderMessage, displayPrice, oeDefaults);
        plainText = plainTextBuilder.toString();

        StringOut.println("verifyOrder: build HTML pane");

        HTMLMessagePane jtpMessage = new HTMLMessagePane(font);

        StringOut.println("verifyOrder: add msg");
        jtpMessage.setText(msgBuffer.toString());

        StringOut.println("verifyOrder: set font");
        // Any Throwable while applying the font is only logged, so the confirmation dialog is
        // still built and shown.
        try {
            View.changeFontStatic(ssxReasonPanel, font);
            View.changeFontStatic(mktValuePanel, font);
            StringOut.println("verifyOrder: done set font");
        } catch (Throwable ex) {
            StringOut.println("Throwable " + ex.getClass().getName() + " exception in setting font View.changeFontStatic() ");
            StringOut.printException(ex);
        }

        StringOut.println("verifyOrder: mainPanel(layout)");
        JPanel mainPanel = createMainPanel(ssxReasonPanel, mktValuePanel, jtpMessage);

        // The plainText message is logged for every receipt of user verification

        // loop until the SSX reason is resolved or the user declines
        StringOut.println("verifyOrder: present to user");
        boolean confirmed = false;
        // The same mainPanel is shown on every pass, so the combo keeps its last choice, and every
        // pass logs the plain text and the answer. Declining ends the loop and returns false.
        // Confirming hands the selected text to collectSSXInfo, which returns false only once a
        // reason has been accepted and written to the order. Confirming with the prompt still
        // selected shows an error and opens the dialog again.
        do {
            confirmed = notifyConfirm(parentComp, mainPanel);

            StringOut.println(USER_VERIFICATION_PROMPT + plainText);

            StringOut.println(USER_VERIFICATION_RESPONSE + (confirmed ? YES_STR : NO_STR));
            if ((ssxReasonCombo != null) && (confirmed)) {
                // The selected item is either one of the account's OEField values or the prompt
                // string, and its toString is what gets compared and stored.
                String ssxReason = ssxReasonCombo.getSelectedItem().toString();
                collectSSXInfo = collectSSXInfo((Container) parentComp, orderMessage, ssxReason, symbolData);
            } else if (!confirmed) {
                collectSSXInfo = false;
            }
        } while (collectSSXInfo);
        return confirmed;

    }

    /**
     * Uses the look-and-feel confirm font when set; otherwise it uses the default font resized to
     * ScaleUtil.deriveSize(14).
     */
    private static Font getFont() {
        Font font = LAFSettings.getConfirmFont(); // TODO: consider to remove this and use getTableFont
        if (font == null) {
            font = FontList.getDefaultFont().deriveFont((float) (ScaleUtil.deriveSize(14)));
        }
        return font;
    }

    /**
     * Returns true to ask again. A null or empty reason returns true without a message. The prompt
     * itself shows an error and returns true. A reason containing the above-NBB text is accepted
     * only while SymbolDataUtil.isSSXRestrictionTestInEffect holds for the symbol, and otherwise
     * shows an error and returns true. Any other reason replaces field 895 on the order and
     * returns false.
     */
    private static boolean collectSSXInfo(Container parent, OEMessage order, String ssxReason, SymbolData symbolData) {
        boolean collectSSXInfo = true;
        if ((ssxReason != null) && (ssxReason.length() > 0)) {
            collectSSXInfo = false; // ok, populated so give up looping
            if (!ssxReason.equals(OrderEntryStrings.SSX_PROMPT_SELECT_REASON)) {
                if (ssxReason.contains(OrderEntryStrings.SSX_PROMPT_SELECT_REASON_ABOVE_NBB)) {
                    if (SymbolDataUtil.isSSXRestrictionTestInEffect(symbolData)) {
                        order.replaceField(new OEFieldString(895, ssxReason)); // exit
                    } else {

                        collectSSXInfo = true; // loop again
                        String message = OrderEntryStrings.resourceHandler.getString("prompt.ssx.above.nbb.error");
                        notifyMessage(parent, message);
                    }
                } else {
                    order.replaceField(new OEFieldString(895, ssxReason)); // exit
                }
            } else {
                collectSSXInfo = true; // user selected the first item -- use it as a prompt
                String message = OrderEntryStrings.resourceHandler.getString("prompt.ssx.select.error");
                notifyMessage(parent, message);
            }
        }
        return collectSSXInfo;
    }

    /**
     * A new popup observer is used per call; its addConfirm result is the user's yes or no.
     */
    private static boolean notifyConfirm(Component parentComponent, Object message) {
        OEMessageVerifyObserver observer = new PopupOEMessageObserver();
        observer.setParentComponent(parentComponent);
        return observer.addConfirm(message, OrderEntryStrings.CONFIRM_ORDER, 0, 3, null);
    }

    /**
     * Shows errorStr in a popup with the informational title, and also echoes it to the log only
     * while OEDebug.debug is at least 1.
     */
    private static void notifyMessage(Container parentComponent, String errorStr) {
        OEMessageVerifyObserver observer = new PopupOEMessageObserver();
        String titleString = OrderEntryStrings.resourceHandler.getString("message.title.informational");

        observer.setParentComponent(parentComponent);
        observer.addError(errorStr, titleString, 0);
        if (OEDebug.debug >= 1) {
            StringOut.println(errorStr);
        }
    }
    
    /*
     * Computes the order's market value in the trading currency and, when needed,
     * in the preferred currency.
     */
    private static class MarketValueCalculator {
        /**
         * Kept as a field because the currency listener fills this label after calculateValue has
         * returned.
         */
        private JLabel prefValueField;
        private DecimalFormat valueFormat = new DecimalFormat("#,##0.00");
        /**
         * These fields are overwritten on every calculateValue call; createMarketValuePanel uses a
         * fresh calculator for each order.
         */
        private String prefCurrencyName = null;
        private Currency prefCurrency = null;
        private String prefCurrencyUnit = "";
        private String tradingCurrencyName = null;
        private Currency tradingCurrency = null;
        private String tradingCurrencyUnit = "";
        private double tradingCurrencyValue = 0.0;

        public MarketValueCalculator() {

        }

        /**
         * Resolves the preferred and trading currencies, shows the value in the trading currency
         * at once, and then may request a price conversion whose listener fills the
         * preferred-currency label.
         */
        public void calculateValue(SymbolData symbolData, OrderMessage order, JLabel tradeValueField, JLabel prefValueField) {
            this.prefValueField = prefValueField;

            // preferred currency is the user's/system preference (not per symbol)
            prefCurrencyName = getPreferredCurrency();
            prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);
            prefCurrencyUnit = "";
            // The unit stays "" when the currency is unknown or its ID is "none_key", so the label
            // then shows empty parentheses.
            if ((prefCurrency != null) && (!("none_key".equals(prefCurrency.getID())))) {
                prefCurrencyUnit = prefCurrency.getName();
            }

            // first get the currency from the order if it exists, if not use the symbol currency
            // THEN use that to get the currency object
            tradingCurrencyName = getTradingCurrency(order, symbolData);
            // convert the strings to currency object
            tradingCurrency = Currencies.getCurrencyByName(tradingCurrencyName);
            tradingCurrencyUnit = "";
            if ((tradingCurrency != null) && (!("none_key".equals(tradingCurrency.getID())))) {
                tradingCurrencyUnit = tradingCurrency.getName();
            }

            // get the order price and size
            final double price = getOrderPrice(order);
            final double size = getOrderSize(order);

            // The basic value is price times size; 25.5 × 200 gives 5100, shown as "5,100.00".
            tradingCurrencyValue = price * size;

            // For futures-related symbols the value is ticks times tick value times size. Price
            // 100.25 with increment 0.25 is 401 ticks, and × 12.5 × 2 gives 10025. A zero
            // increment or tick value keeps price × size and also avoids dividing by zero.
            boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(symbolData);
            if (isFutureInstrumentType) {
                double tickValue = OEUtil.getTickValue(symbolData);
                double tickIncrement = symbolData.getTickIncrement(price);
                if ((tickIncrement != 0) && (tickValue != 0)) {
                    tradingCurrencyValue = (price / tickIncrement) * tickValue * size;
                }
            }

            // set the trading currency value
            tradeValueField.setText(getMktValueString(tradingCurrencyValue, tradingCurrencyUnit));
            tradeValueField.invalidate(); // the panel needs to redistribute the layout information

            // TODO refactor to a valueformatter method
            final boolean convertCurrency = OEFieldPrice.doConvertCurrency() && (prefCurrency != null) && (tradingCurrency != null) &&
                    (tradingCurrency.compareTo(prefCurrency) != 0) && (!("none_key".equals(tradingCurrency.getID())));

            // Conversion happens only when the system setting allows it, both currencies resolved,
            // they differ, and the trading currency's ID isn't "none_key".
            if (convertCurrency) {
                try {
                    // Copied into a final local so the listener sees the unit as it was when the
                    // request was made.
                    final String prefUnit = prefCurrencyUnit;
                    // Only the unit price is converted; the listener multiplies the converted
                    // price by size itself.
                    Currencies.convertCurrency(price, symbolData.getSubscribedSymbolString(), tradingCurrencyName, prefCurrencyName, true, new Currencies.FxRateListener() {
                        @Override
                        public void handleFxRateEvent(Currencies.FxRateEvent event) {
                            boolean fxRateSupported = false;
                            double adjPrice = price;

                            // An error keeps adjPrice equal to price. Whatever the earlier check
                            // set, the flag ends up true only when adjPrice differs from price.
                            // Price 10 converted to 8 with size 100 shows 800, while an error or
                            // an unchanged price leaves the preferred label blank.
                            if (event.getError() == 0) {
                                adjPrice = event.getConvertedPrice();
                                if ((adjPrice != price) || price == 0) {
                                    fxRateSupported = true;
                                }
                            }
                            double prefValue = 0;
                            if (adjPrice == price) {
                                fxRateSupported = false;
                            } else {
                                fxRateSupported = true;
                                prefValue = adjPrice * size;
                            }

                            if ((convertCurrency) && fxRateSupported) {
                                setPrefValues(prefValue, prefUnit);
                            }
                        }
                    });

                } catch (Exception e) {
                    StringOut.printException(e);

                }
            }
        }

        /*
         * Shows the value in the preferred currency on the event dispatch thread.
         */
        private void setPrefValues(final double value, final String currencyUnit) {
            // invokeLater moves the label update onto the event dispatch thread whatever thread
            // the listener runs on. The parent is repainted so the new text appears in the
            // already-visible dialog.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    prefValueField.setText(getMktValueString(value, currencyUnit));
                    prefValueField.invalidate();
                    if (prefValueField.getParent() != null) {
                        prefValueField.getParent().repaint();
                    }
                }

            });
        }

        /**
         * 1234.5 with a unit gives "1,234.50  (unit)"; if formatting throws, a single space is
         * returned and the exception is logged.
         */
        private String getMktValueString(double value, String currencyUnit) {
            String str = " ";
            try {
                str = valueFormat.format(value) + "  (" + currencyUnit + ")";
            } catch (Exception e) {
                str = " ";
                StringOut.printException(e);
            }
            return str;
        }

        /**
         * Field 348 of the order wins; the symbol's attribute 258 is used only when the order is
         * null or lacks that field.
         */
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

        /**
         * Returns the attribute's formatted string in upper case, or null when the symbol, the
         * attribute or its string is missing.
         */
        private String getSymbolCurrencyName(SymbolData symbolData) {
            String currency = null;
            if (symbolData != null) {
                SymbolAttributeData sad = symbolData.getAttribute(258);// get symbol currency
                if (sad != null) {
                    String formattedString = sad.getFormattedString();
                    if (formattedString != null) {
                        currency = formattedString.toUpperCase();
                    }

                }
            }
            return currency;
        }

        private String getPreferredCurrency() {
            return OEFieldPrice.getSystemCurrency();
        }

        /**
         * Reads field 61 as the price, and returns 0 when the order or the field is absent, which
         * makes the market value 0.
         */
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

        /**
         * A non-null order must carry field 22 as an OEFieldLong, since the result of findField is
         * cast and used directly; a null order gives size 0.
         */
        private int getOrderSize(OrderMessage order) {
            int size = 0;
            if (order != null) {
                size = ((OEFieldLong) order.findField(22)).getInteger();
            }
            return size;
        }

    }

    /**
     * Stores 0 as the invalid-sell response when the dialog is accepted and 1 otherwise.
     */
    public static void handleInvalidSellOrders(BasketInvalidSellOrderEvent event, Container container) {
        int invalidSellResponse = 1;
        NBasketInvalidSellDialog dialog = new NBasketInvalidSellDialog(container, event.getList());
        if (dialog.getOkButtonClicked()) {
            invalidSellResponse = 0;
        }
        event.getBasketEntryList().setInvalidSellResponse(invalidSellResponse);
    }

    /**
     * Same pattern as the invalid-sell handler: 0 on OK, 1 otherwise, stored as the restricted
     * response.
     */
    public static void handleRestrictedOrders(BasketRestrictedOrderEvent event, Container container) {
        int restrictedResponse = 1;
        NBasketRestrictedDialog dialog = new NBasketRestrictedDialog(container, event.getList());
        if (dialog.getOkButtonClicked()) {
            restrictedResponse = 0;
        }
        event.getBasketEntryList().setRestrictedResponse(restrictedResponse);
    }

    /**
     * Verification handlers use different codes from the two above: 2 when the dialog is accepted
     * and 1 otherwise.
     */
    public static void handleNotionalLimitExceeded(BasketVerificationEvent event, Container container) {
        int response = 1;
        NBasketNotionalLimitDialog dialog = new NBasketNotionalLimitDialog(container, event.getErrorRows());
        if (dialog.getOkButtonClicked()) {
            response = 2;
        }
        event.getBasketEntryList().setVerificationResponse(response);
    }

    /**
     * Same 2-or-1 verification response as the notional limit handler, driven by the currency
     * limit dialog.
     */
    public static void handleCurrencyLimitProblems(BasketVerificationEvent event, Container container) {
        int invalidResponse = 1;
        NBasketCurrencyLimitDialog dialog = new NBasketCurrencyLimitDialog(container, event.getErrorRows());
        if (dialog.getOkButtonClicked()) {
            invalidResponse = 2;
        }
        event.getBasketEntryList().setVerificationResponse(invalidResponse);
    }

    /**
     * Same 2-or-1 verification response, driven by the first notice date dialog.
     */
    public static void handleFirstNoticeDate(BasketVerificationEvent event, Container container) {
        int response = 1;
        NBasketFirstNoticeDateDialog dialog = new NBasketFirstNoticeDateDialog(container, event.getErrorRows());
        if (dialog.getOkButtonClicked()) {
            response = 2;
        }
        event.getBasketEntryList().setVerificationResponse(response);
    }

    /**
     * The response stays 2 when no password is required or the user is verified. It becomes 1 only
     * when verification was not resolved and the observer's resolved result is non-zero.
     */
    public static void handleRequirePassword(BasketVerificationEvent event, Container container) {
        int response = 2;
        boolean resolved;
        OEMessageVerifyObserver observer = new PopupOEMessageObserver();
        if (OESettingsData.requirePass()) {
            resolved = validateOwner(observer, container, "User Authorization is Required.");
            if (!resolved && observer instanceof PopupOEMessageObserver) {
                int result = ((PopupOEMessageObserver) observer).getResolvedResult();
                if (result != 0) {
                    response = 1;
                }
            }
        }
        event.getBasketEntryList().setVerificationResponse(response);
    }

    /**
     * Attaches the parent component and returns addVerifyUser's answer.
     */
    private static boolean validateOwner(OEMessageVerifyObserver observer, Component parentComponent, Object message) {
        observer.setParentComponent(parentComponent);
        // will show password dialog when owner verify is required
        return observer.addVerifyUser(message);
    }

    /**
     * Two stages. First, a non-null remove list gets the restricted shorting dialog: cancelling
     * sets htbResponse to 1 and records (1, null), while OK records (0, removeList). With no
     * remove list, (0, null) is recorded. setHTBNoShortResponse is called exactly once on each
     * path.
     */
    public static void handleHTBEvent(BasketHTBEvent event, Container container) {
        int htbResponse = 0;
        if (event.getRemoveList() != null) {
            NBasketRestrictedShortingDialog dialog = new NBasketRestrictedShortingDialog(container, event.getRemoveList());
            if (!dialog.getOkButtonClicked()) {
                htbResponse = 1;
                event.getBasketEntryList().setHTBNoShortResponse(1, null);
            } else {
                event.getBasketEntryList().setHTBNoShortResponse(htbResponse, event.getRemoveList());
            }
        } else {
            event.getBasketEntryList().setHTBNoShortResponse(0, null);
        }
        // The second stage is skipped once the first dialog was cancelled, and also when neither
        // an HTB nor an ETB list is present.
        if (htbResponse != 1 && (event.getHTBList() != null || event.getETBList() != null)) {
            NBasketHTBDialog dialog = null;

            if (CompanyBrand.isSAC()) {
                // Boolean.valueOf returns true only for "true", ignoring case; a missing property
                // or any other text gives false.
                boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall"));

                if (event.getHTBList() != null) {
                    dialog = new NBasketSacHTBDialog(container, event.getHTBList(), null, false);
                }
                // short locate all is enabled and the HTB dialog, if shown, was accepted
                if (shortLocateAll && (dialog == null || dialog.getOkButtonClicked())) {
                    // This second dialog replaces the first in dialog, so its OK state and list
                    // decide the response; it runs when no HTB dialog was needed or the first one
                    // was accepted.
                    dialog = new NBasketSacHTBDialog(container, event.getHTBList(), event.getETBList(), true);
                }
            } else {
                // Other brands always show a single dialog built from the HTB list.
                dialog = new NBasketNeoHTBDialog(container, event.getHTBList());
            }

            // If no dialog was shown, which can happen in the isSAC branch, the response is 1.
            if ((dialog != null) && dialog.getOkButtonClicked()) {
                htbResponse = 0;
            } else {
                htbResponse = 1;
            }

            if (dialog != null) {
                event.getBasketEntryList().setHTBResponse(htbResponse, dialog.getHTBList());
            } else {
                event.getBasketEntryList().setHTBResponse(htbResponse, null);
            }
        } else if (htbResponse != 1) {
            event.getBasketEntryList().setHTBResponse(0, null);
        } else {
            event.getBasketEntryList().setHTBResponse(1, null);
        }
    }

}
