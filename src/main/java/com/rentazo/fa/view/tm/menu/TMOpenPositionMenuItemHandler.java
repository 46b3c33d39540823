/*
 * Closes open positions from a Trade Manager table's context menu. actionPerformed picks a branch
 * from the clicked menu item, either a custom action stored on it or its text. Each branch gathers
 * order messages from the selected or all table rows and keeps those whose field 26 is non-zero.
 * It then fills in currency, account and option fields and builds a NewOrderVerifier per symbol.
 * Messages are checked against the close destination setting, then passed to ClosePositionUtil2,
 * ClosePositionUtil or a close dialog. Messages from separate lists are matched by the string
 * value of field 24585, never by object identity.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ClosePositionCustomAction;
import com.rentazo.fa.data.oe.ClosePositionUtil;
import com.rentazo.fa.data.oe.CurrencySymbolItem;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.field.AccountCalculator;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.util.TMCurrencySymbolItem;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ClosePositionUtil2;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEClosePositionDialog;
import com.rentazo.fa.view.oe.OEOpenPositionsView;
import com.rentazo.fa.view.oe.preferences.OEClosePositionCustomActionUtil;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.menu.action.TMClosePositionDialog;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * One instance serves one TMTable as the listener for its close-position menu items. Its only
 * mutable state is the percent labels and values, which outside code can set.
 */
public class TMOpenPositionMenuItemHandler implements ActionListener {
    /**
     * Strings from this bundle are used only for the prompt and answer lines written to StringOut
     * after each confirmation.
     */
    private final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private final String YES_STR = resources.getResourceString("Yes_Str");
    private final String NO_STR = resources.getResourceString("No_Str");

    /**
     * Warning texts shown when a branch ends up with no open positions to close.
     */
    private final ResourceHandler TRADE_MANAGER_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private final String NO_OPEN_POS_SELECTED = TRADE_MANAGER_STRINGS
            .getResourceString("tm.close.positions.none.selected");
    private final String NO_OPEN_POS_TITLE = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.open.title");
    private final String NO_OPEN_POS_TO_CLOSE = TRADE_MANAGER_STRINGS
            .getResourceString("tm.close.positions.no.open.to.close");
    private final String NO_OPEN_LONG_POS = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.long.open");
    private final String NO_OPEN_LONG_POS_TITLE = TRADE_MANAGER_STRINGS
            .getResourceString("tm.close.positions.no.long.open.title");
    private final String NO_OPEN_SHORT_POS = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.short.open");
    private final String NO_OPEN_SHORT_POS_TITLE = TRADE_MANAGER_STRINGS
            .getResourceString("tm.close.positions.no.shrot.open.title");

    /**
     * CONFIRM_CLOSE_ALL_TITLE is the title of every confirmation dialog in this class, including
     * the selected-rows and custom-action prompts.
     */
    private final String CONFIRM_CLOSE_ALL = OrderEntryStrings.resourceHandler.getString("message.confirm.close.all");
    private final String CONFIRM_CLOSE_ALL_SHORT = OrderEntryStrings.resourceHandler
            .getString("message.confirm.close.all.short");
    private final String CONFIRM_CLOSE_ALL_LONG = OrderEntryStrings.resourceHandler
            .getString("message.confirm.close.all.long");
    private final String CONFIRM_CLOSE_ALL_TITLE = OrderEntryStrings.resourceHandler
            .getString("message.confirm.close.all.title");
    private final String CONFIRM_CLOSE_SELECTED = OrderEntryStrings.resourceHandler
            .getString("message.confirm.close.selected");
    // menu labels
    public final String CLOSE_POS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.close.positions");
    /**
     * actionPerformed compares each menu item's text to these labels with equals. A menu item
     * reaches a branch only if its text is exactly one of these strings.
     */
    public final String CLOSE_POS__MKT = OrderEntryStrings.resourceHandler.getString("menu.label.close.position");
    public final String BUY_SHORT_POS_MKT = OrderEntryStrings.resourceHandler.getString("menu.label.close.short");
    public final String SELL_LONG_POS_MKT = OrderEntryStrings.resourceHandler.getString("menu.label.close.long");
    public final String CLOSE_MENU_PART = OrderEntryStrings.resourceHandler.getString("menu.label.close");
    public final String CLOSE_PERCENT_PART = OrderEntryStrings.resourceHandler.getString("menu.label.close.percent.amount");
    public final String ClOSE_ALL_POS_MKT = OrderEntryStrings.resourceHandler
            .getString("menu.label.close.all.positions");

    /**
     * All four percent labels start as the same text, CLOSE_MENU_PART followed by
     * CLOSE_PERCENT_PART. They are public and not final, so their text can be replaced after
     * construction. In the else-if chain the first label that equals the item text wins.
     */
    public String CLOSE_PERCENT1_MENU = CLOSE_MENU_PART + CLOSE_PERCENT_PART;
    public String CLOSE_PERCENT2_MENU = CLOSE_MENU_PART + CLOSE_PERCENT_PART;
    public String CLOSE_PERCENT3_MENU = CLOSE_MENU_PART + CLOSE_PERCENT_PART;
    public String CLOSE_PERCENT4_MENU = CLOSE_MENU_PART + CLOSE_PERCENT_PART;

    /**
     * These are the percentages handed to verifyCurrencyLimitsPercent and
     * ClosePositionUtil.closePosition in the matching percent branch. No code here assigns them,
     * so each stays 0 until outside code sets it.
     */
    public int percent1;
    public int percent2;
    public int percent3;
    public int percent4;

    /**
     * Used as the default symbol value and as the last two arguments of every NewOrderVerifier
     * built here.
     */
    private final String EMPTY_STRING = "";

    /**
     * Every handler method reads its rows from this table. The table also supplies the parent
     * component for the dialogs.
     */
    private TMTable table = null;

    public TMOpenPositionMenuItemHandler(TMTable table) {
        this.table = table;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // These two locals are overwritten for each message a branch accepts. They keep only the
        // last value.
        NewOrderVerifier verifier = null;
        SymbolData symbolData = null;

        // Verifiers are keyed by symbol. Two open positions in the same symbol leave one entry:
        // with messages A then B for one symbol, only B's verifier stays.
        HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
        Component tableComponent = table.getComponent();

        // Dialogs are parented to the enclosing SplitTMPanel's component when the table sits
        // inside one, and to the table's parent view otherwise.
        Component component = TMPanel.findSplitTMPanel(tableComponent).map((SplitTMPanel p) -> p.getComponent())
                .orElse(table.getParentView());

        // The cast means this listener must only be registered on JMenuItem sources; any other
        // source throws ClassCastException.
        JMenuItem menuItem = (JMenuItem) e.getSource();

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

        // A custom action is stored as a client property keyed by the simple class name. When
        // present it takes precedence over every text match below.
        ClosePositionCustomAction customAction = (ClosePositionCustomAction) menuItem
                .getClientProperty(ClosePositionCustomAction.class.getSimpleName());
        if (customAction != null) {
            closeSelectedPositionsWithCustomAction(customAction, component, oeDefaults);
        } else if (menuItem.getText().equals(CLOSE_POS_MENU)) {
            // This branch asks no yes/no question here. It gathers the open positions and opens
            // TMClosePositionDialog through closePositions.
            Iterable<TreeTableNode> selected = table.getSelectedNodes();
            List<OEMessage> selectedMsgs = Lists.newArrayList();
            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();

            for (TreeTableNode node : selected) {
                Iterable<OrderCalculatorProvider> iterator = node.getOrders();
                for (OrderCalculatorProvider ocp : iterator) {
                    OEMessage msg = ocp.getOrderMessage().toOEMessage();
                    String symbol = EMPTY_STRING;
                    // Only a message with a non-zero field 26 is kept. Other rows are skipped
                    // without a warning.
                    if (msg != null && isOpenPositionMessage(msg)) {
                        symbol = msg.getSymbol();
                        symbolData = ocp.getSymbolData();
                        verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                        verifiers.put(symbol, verifier);
                        selectedMsgs.add(msg);
                        // Each accepted message is enriched in place before anything is sent:
                        // currency map entry, account field 60, then option fields.
                        addCurrencySymbol(msg, symbolData, currencySymbols);
                        addAccountNumber(msg);
                        OEUtil.addOptionFields(msg, symbolData);
                    }
                }
            }
            // verifyClosePositionsDestination may prune selectedMsgs. The dialog only opens when
            // at least one message is left or nothing was pruned.
            if (verifyClosePositionsDestination(selectedMsgs)) {
                closePositions(selectedMsgs, verifiers, oeDefaults, currencySymbols);
            }
        } else if (menuItem.getText().equals(CLOSE_POS__MKT)) {

            // At first this holds every non-null message of the selected rows. Non-open ones are
            // removed further down.
            List<OEMessage> selectedSymbols = getSelectedMessages(table);

            // The user is asked before the list is filtered, so the prompt does not depend on how
            // many positions actually qualify.
            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_SELECTED, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            // The prompt and the Yes or No answer are written to StringOut whatever the answer
            // was.
            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_SELECTED);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            // Remove any messages except open positions that will be closed and verify their quantity
            OEOpenPositionsView.verifyCurrencyLimits(selectedSymbols, 100, component);

            // The map is filled in the row walk below and handed to ClosePositionUtil2 along with
            // the verifiers.
            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();

            if ((response == JOptionPane.YES_OPTION) && !selectedSymbols.isEmpty()) {
                // All table rows are walked, not just the selection, and each message is matched
                // against selectedSymbols by field 24585. Symbol data comes from the row's first
                // symbol, falling back to SymbolGroup.EMPTY_SYMBOL.
                List<TreeTableNode> allRows = table.getAllNodes();

                for (TreeTableNode rowNode : allRows) {
                    Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();

                    for (OrderCalculatorProvider ocp : iterator) {
                        OEMessage msg = ocp.getOrderMessage().toOEMessage();
                        String symbol = EMPTY_STRING;
                        if (msg != null && listContainsMessage(selectedSymbols, msg)) {
                            if (isOpenPositionMessage(msg)) {
                                symbol = msg.getSymbol();
                                symbolData = rowNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
                                verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                                verifiers.put(symbol, verifier);

                                // The fields are added to the instance held in selectedSymbols,
                                // found by field 24585, because that list is what gets closed.
                                OEMessage selected = getMessageFromList(selectedSymbols, msg);
                                addCurrencySymbol(selected, symbolData, currencySymbols);
                                addAccountNumber(selected);
                                OEUtil.addOptionFields(selected, symbolData);
                            } else {
                                // A selected message with a zero or missing field 26 is dropped
                                // from the list here.
                                removeMessageFromList(selectedSymbols, msg);
                            }
                        }
                    }
                }

                // The list can be empty after the removals above, in which case only the warning
                // is shown.
                if (!selectedSymbols.isEmpty()) {
                    if (verifyClosePositionsDestination(selectedSymbols)) {
                        // The same 100 given to verifyCurrencyLimits is passed here too.
                        ClosePositionUtil2.closeAllPositions(selectedSymbols, 100, currencySymbols, verifiers);
                    }
                } else {
                    JOptionPane.showMessageDialog(component, NO_OPEN_POS_SELECTED, NO_OPEN_POS_TITLE,
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (menuItem.getText().equals(BUY_SHORT_POS_MKT)) {

            // This branch acts on every row in the table, whatever is selected.
            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_ALL_SHORT, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_ALL_SHORT);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                // Each row message goes into the list, including ones that are not open. The
                // trade-type filter and limit check below then narrow it.
                List<OEMessage> rowMessages = getAllRowMessages(table);
                // This ensures that only closing messages are remaining.
                OEOpenPositionsView.keepOnlySpecificTradeTypes(rowMessages, new Integer[] { 2, 3, 5, 6 });
                // Remove any messages except open positions that will be closed and verify their quantity
                OEOpenPositionsView.verifyCurrencyLimits(rowMessages, 100, component);

                // An empty list at this point means no row passed the trade-type and limit
                // filters.
                if (!rowMessages.isEmpty()) {
                    List<TreeTableNode> allNodes = table.getAllNodes();
                    if (!verifiers.isEmpty()) {
                        verifiers.clear();
                    }
                    for (TreeTableNode rowNode : allNodes) {
                        Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();

                        for (OrderCalculatorProvider ocp : iterator) {
                            OEMessage msg = ocp.getOrderMessage().toOEMessage();
                            // A message is enriched only if it is open and still in rowMessages
                            // after the filtering. The enriched copy is the one in rowMessages,
                            // looked up by ID.
                            if (msg != null && isOpenPositionMessage(msg) && listContainsMessage(rowMessages, msg)) {
                                String symbol = msg.getSymbol();
                                symbolData = ocp.getSymbolData();
                                verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                                verifiers.put(symbol, verifier);
                                OEMessage selected = getMessageFromList(rowMessages, msg);
                                addCurrencySymbol(selected, symbolData, currencySymbols);
                                addAccountNumber(selected);
                                OEUtil.addOptionFields(selected, symbolData);
                            }
                        }
                    }
                    if (verifyClosePositionsDestination(rowMessages)) {
                        // Runs only if the destination check leaves something to close or pruned
                        // nothing.
                        ClosePositionUtil2.closeShortPositions(rowMessages, 100, currencySymbols, verifiers);
                    }
                } else {
                    JOptionPane.showMessageDialog(component, NO_OPEN_SHORT_POS, NO_OPEN_SHORT_POS_TITLE,
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (menuItem.getText().equals(SELL_LONG_POS_MKT)) {
            // Same flow as the short branch, but it uses the long trade-type codes and ends in
            // ClosePositionUtil2.closeLongPositions.
            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_ALL_LONG, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_ALL_LONG);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                final List<OEMessage> rowMessages = getAllRowMessages(table);
                // This ensures that only closing messages are remaining.
                OEOpenPositionsView.keepOnlySpecificTradeTypes(rowMessages, new Integer[] { 1, 99, 4 });
                // Remove any messages except open positions that will be closed and verify their quantity
                OEOpenPositionsView.verifyCurrencyLimits(rowMessages, 100, component);

                if (!rowMessages.isEmpty()) {
                    List<TreeTableNode> rows = table.getAllNodes();
                    if (!verifiers.isEmpty()) {
                        verifiers.clear();
                    }
                    for (TreeTableNode rowNode : rows) {
                        Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                        for (OrderCalculatorProvider ocp : iterator) {
                            OEMessage msg = ocp.getOrderMessage().toOEMessage();
                            if (msg != null && isOpenPositionMessage(msg) && listContainsMessage(rowMessages, msg)) {
                                String symbol = msg.getSymbol();
                                symbolData = ocp.getSymbolData();
                                verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                                verifiers.put(symbol, verifier);
                                OEMessage selected = getMessageFromList(rowMessages, msg);
                                addCurrencySymbol(selected, symbolData, currencySymbols);
                                addAccountNumber(selected);
                                OEUtil.addOptionFields(selected, symbolData);
                            }
                        }
                    }
                    if (verifyClosePositionsDestination(rowMessages)) {
                        // rowMessages here has already been filtered by trade type, by currency
                        // limits and by destination.
                        ClosePositionUtil2.closeLongPositions(rowMessages, 100, currencySymbols, verifiers);
                    }
                } else {
                    JOptionPane.showMessageDialog(component, NO_OPEN_LONG_POS, NO_OPEN_LONG_POS_TITLE,
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (menuItem.getText().equals(ClOSE_ALL_POS_MKT)) {
            // Close-all applies no trade-type filter. Instead it removes each matched message that
            // is not open, in the row walk below.
            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_ALL, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_ALL);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                // Each non-null message from every row starts in the list.
                List<OEMessage> rowMessages = getAllRowMessages(table);
                // Remove any messages except open positions that will be closed and verify their quantity
                OEOpenPositionsView.verifyCurrencyLimits(rowMessages, 100, component);

                if (!rowMessages.isEmpty()) {
                    Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                    List<TreeTableNode> rows = table.getAllNodes();
                    if (!verifiers.isEmpty()) {
                        verifiers.clear();
                    }
                    for (TreeTableNode rowNode : rows) {
                        Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                        for (OrderCalculatorProvider ocp : iterator) {
                            OEMessage msg = ocp.getOrderMessage().toOEMessage();
                            if (msg != null && listContainsMessage(rowMessages, msg)) {
                                if (isOpenPositionMessage(msg)) {
                                    String symbol = msg.getSymbol();
                                    symbolData = ocp.getSymbolData();
                                    verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING,
                                            EMPTY_STRING);
                                    verifiers.put(symbol, verifier);
                                    OEMessage selected = getMessageFromList(rowMessages, msg);
                                    addCurrencySymbol(selected, symbolData, currencySymbols);
                                    addAccountNumber(selected);
                                    OEUtil.addOptionFields(selected, symbolData);
                                } else {
                                    removeMessageFromList(rowMessages, msg);
                                }
                            }
                        }
                    }
                    // This second emptiness check is needed because the row walk can remove every
                    // message that passed the first check.
                    if (!rowMessages.isEmpty()) {
                        if (verifyClosePositionsDestination(rowMessages)) {
                            ClosePositionUtil2.closeAllPositions(rowMessages, 100, currencySymbols, verifiers);
                        }
                    } else {
                        JOptionPane.showMessageDialog(component, NO_OPEN_POS_TO_CLOSE, NO_OPEN_POS_TITLE,
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        } else if (menuItem.getText().equals(CLOSE_PERCENT1_MENU)) {
            // The selection is read before the dialog opens, so rows selected while the prompt is
            // showing are not used.
            Iterable<TreeTableNode> selected = table.getSelectedNodes();

            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_SELECTED, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_SELECTED);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                for (TreeTableNode rowNode : selected) {
                    Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                    for (OrderCalculatorProvider ocp : iterator) {
                        OEMessage msg = ocp.getOrderMessage().toOEMessage();
                        // Here the open-position test runs before the limit check. The first open
                        // message that passes the check ends the handler either way.
                        if (msg != null && isOpenPositionMessage(msg)
                                && OEOpenPositionsView.verifyCurrencyLimitsPercent(msg, percent1, component)) {
                            // Each message gets its own currency map. The verifier is passed
                            // directly rather than through the shared verifiers map.
                            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                            symbolData = ocp.getSymbolData();
                            verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING,
                                    EMPTY_STRING);
                            addCurrencySymbol(msg, symbolData, currencySymbols);
                            addAccountNumber(msg);
                            OEUtil.addOptionFields(msg, symbolData);
                            // The single message is wrapped in a list because the destination
                            // check takes a list. If that check removes the message, nothing is
                            // closed, but the return below still ends the handler.
                            if (verifyClosePositionsDestination(Lists.newArrayList(msg))) {
                                ClosePositionUtil.closePosition(msg, percent1, currencySymbols, verifier);
                            }
                            return;
                        }
                    }
                }
            }
        } else if (menuItem.getText().equals(CLOSE_PERCENT2_MENU)) {
            // Same flow as the percent1 branch, but it uses percent2 for both the limit check and
            // the close.
            Iterable<TreeTableNode> selected = table.getSelectedNodes();

            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_SELECTED, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_SELECTED);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                for (TreeTableNode rowNode : selected) {
                    Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                    for (OrderCalculatorProvider ocp : iterator) {
                        OEMessage msg = ocp.getOrderMessage().toOEMessage();
                        // Because of the && order, verifyCurrencyLimitsPercent runs only for open
                        // messages. A failed limit check moves on to the next message instead of
                        // ending the handler.
                        if (msg != null && isOpenPositionMessage(msg)
                                && OEOpenPositionsView.verifyCurrencyLimitsPercent(msg, percent2, component)) {
                            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                            symbolData = ocp.getSymbolData();
                            verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                            addCurrencySymbol(msg, symbolData, currencySymbols);
                            addAccountNumber(msg);
                            OEUtil.addOptionFields(msg, symbolData);
                            if (verifyClosePositionsDestination(Lists.newArrayList(msg))) {
                                ClosePositionUtil.closePosition(msg, percent2, currencySymbols, verifier);
                            }
                            // With three open, passing rows selected, only the first in selection
                            // order is acted on.
                            return;
                        }
                    }
                }
            }
        } else if (menuItem.getText().equals(CLOSE_PERCENT3_MENU)) {
            // Same flow as the percent1 branch, using percent3.
            Iterable<TreeTableNode> selected = table.getSelectedNodes();

            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_SELECTED, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_SELECTED);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                for (TreeTableNode rowNode : selected) {
                    Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                    for (OrderCalculatorProvider ocp : iterator) {
                        OEMessage msg = ocp.getOrderMessage().toOEMessage();
                        if (msg != null && isOpenPositionMessage(msg)
                                && OEOpenPositionsView.verifyCurrencyLimitsPercent(msg, percent3, component)) {
                            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                            symbolData = ocp.getSymbolData();
                            verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                            addCurrencySymbol(msg, symbolData, currencySymbols);
                            addAccountNumber(msg);
                            OEUtil.addOptionFields(msg, symbolData);
                            if (verifyClosePositionsDestination(Lists.newArrayList(msg))) {
                                ClosePositionUtil.closePosition(msg, percent3, currencySymbols, verifier);
                            }
                            return;
                        }
                    }
                }
            }
        } else if (menuItem.getText().equals(CLOSE_PERCENT4_MENU)) {
            // Same flow as the percent1 branch, using percent4.
            Iterable<TreeTableNode> selected = table.getSelectedNodes();

            int response = JOptionPane.showConfirmDialog(component, CONFIRM_CLOSE_SELECTED, CONFIRM_CLOSE_ALL_TITLE,
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_SELECTED);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (response == JOptionPane.YES_OPTION) {
                for (TreeTableNode rowNode : selected) {
                    Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                    for (OrderCalculatorProvider ocp : iterator) {
                        OEMessage msg = ocp.getOrderMessage().toOEMessage();
                        if (msg != null && isOpenPositionMessage(msg)
                                && OEOpenPositionsView.verifyCurrencyLimitsPercent(msg, percent4, component)) {
                            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();
                            symbolData = ocp.getSymbolData();
                            verifier = new NewOrderVerifier(msg, symbolData, oeDefaults, EMPTY_STRING, EMPTY_STRING);
                            addCurrencySymbol(msg, symbolData, currencySymbols);
                            addAccountNumber(msg);
                            OEUtil.addOptionFields(msg, symbolData);
                            if (verifyClosePositionsDestination(Lists.newArrayList(msg))) {
                                ClosePositionUtil.closePosition(msg, percent4, currencySymbols, verifier);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the selected rows' open positions with a custom action after a yes/no prompt.
     * Messages are filtered and enriched as in the CLOSE_POS__MKT branch. The custom action's own
     * validity check replaces the destination check, and the verifiers map is local to this call.
     */
    private void closeSelectedPositionsWithCustomAction(ClosePositionCustomAction action, Component parentComponent,
            OrderEntryDefaults oeDefaults) {
        List<OEMessage> messageList = getSelectedMessages(table);

        // The spaced, multi-line text is shown in the dialog. The single-line promptPlain version
        // goes to the StringOut log, both ending with the action's display name.
        final String prompt = "\n     Close the selected positions using the       \n     custom close position action?       \n\n          "
                + action.getDisplayName() + "\n  ";
        final String promptPlain = "Close the selected positions using the custom close position action?  "
                + action.getDisplayName();
        int response = JOptionPane.showConfirmDialog(parentComponent, prompt, CONFIRM_CLOSE_ALL_TITLE,
                JOptionPane.YES_NO_OPTION);

        StringOut.println(USER_VERIFICATION_PROMPT + promptPlain);
        StringOut.println(USER_VERIFICATION_RESPONSE + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

        if (response == JOptionPane.YES_OPTION) {
            SymbolData symbolData = null;

            HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();

            // Remove any messages except open positions that will be closed and verify their quantity
            OEOpenPositionsView.verifyCurrencyLimits(messageList, 100, parentComponent);

            Map<String, CurrencySymbolItem> currencySymbols = Maps.newHashMap();

            // Repeats the answer test already made above, together with the emptiness check on the
            // filtered list.
            if ((response == JOptionPane.YES_OPTION) && !messageList.isEmpty()) {
                List<TreeTableNode> allRows = table.getAllNodes();

                for (TreeTableNode rowNode : allRows) {
                    Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();

                    for (OrderCalculatorProvider ocp : iterator) {
                        OEMessage msg = ocp.getOrderMessage().toOEMessage();
                        String symbol = EMPTY_STRING;
                        if (msg != null && listContainsMessage(messageList, msg)) {
                            if (isOpenPositionMessage(msg)) {
                                symbol = msg.getSymbol();
                                // Symbol data is taken from the row's first symbol, or
                                // SymbolGroup.EMPTY_SYMBOL if the row has none.
                                symbolData = rowNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
                                NewOrderVerifier verifier = new NewOrderVerifier(msg, symbolData, oeDefaults,
                                        EMPTY_STRING, EMPTY_STRING);
                                verifiers.put(symbol, verifier);

                                OEMessage selected = getMessageFromList(messageList, msg);
                                addCurrencySymbol(selected, symbolData, currencySymbols);
                                addAccountNumber(selected);
                                OEUtil.addOptionFields(selected, symbolData);
                            } else {
                                // Selected messages that are not open positions are removed by ID
                                // before the validity check.
                                removeMessageFromList(messageList, msg);
                            }
                        }
                    }
                }

                if (!messageList.isEmpty()) {
                    // OEClosePositionCustomActionUtil decides whether these messages may be closed
                    // with this action, instead of verifyClosePositionsDestination.
                    if (OEClosePositionCustomActionUtil.verifyClosePositionsValid(parentComponent, messageList, action)) {
                        // This overload gets the action itself and no 100 argument.
                        ClosePositionUtil2.closeAllPositions(messageList, currencySymbols, verifiers, action);
                    }
                } else {
                    JOptionPane.showMessageDialog(parentComponent, NO_OPEN_POS_SELECTED, NO_OPEN_POS_TITLE,
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Reads field 26 as an OEFieldLong. A missing field or a value of 0 gives false, and any other
     * value, negative included, gives true: with a value of 2 the switch takes the default case
     * and returns true. A field 26 of another type throws ClassCastException.
     */
    public boolean isOpenPositionMessage(OEMessage msg) {
        boolean isOpen = false;
        OEFieldLong posSide = (OEFieldLong) msg.findField(26);
        if (posSide != null) {
            int side = posSide.getInteger();
            switch (side) {
            case 0:
                isOpen = false;
                break;
            default:
                isOpen = true;
                break;
            }
        }

        return isOpen;
    }

    /**
     * Returns each non-null message of the selected rows in row and order order, without
     * filtering. Callers filter and prune it afterwards.
     */
    public List<OEMessage> getSelectedMessages(TMTable table) {
        List<OEMessage> selectedMsgs = Lists.newArrayList();

        Iterable<TreeTableNode> selectedNodes = table.getSelectedNodes();
        for (TreeTableNode rowNode : selectedNodes) {
            Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
            for (OrderCalculatorProvider ocp : iterator) {
                OEMessage msg = ocp.getOrderMessage().toOEMessage();

                if (msg != null) {
                    selectedMsgs.add(msg);
                }
            }
        }
        return selectedMsgs;
    }

    /**
     * Matching is by the string value of field 24585. If compareMsg has no such field the result
     * is false, and list entries without one are skipped.
     */
    public boolean listContainsMessage(List<OEMessage> msgs, OEMessage compareMsg) {
        OEFieldString msgID = (OEFieldString) compareMsg.findField(24585);
        if (msgID != null) {
            for (OEMessage msg : msgs) {
                OEFieldString compareID = (OEFieldString) msg.findField(24585);
                if (compareID != null && compareID.toString().equals(msgID.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list is ignored. Only the first entry whose field 24585 text equals that of remove is
     * taken out, so with duplicate IDs one copy stays.
     */
    public void removeMessageFromList(List<OEMessage> msgs, OEMessage remove) {
        if (msgs == null) {
            return;
        }

        OEFieldString msgID = (OEFieldString) remove.findField(24585);
        if (msgID != null) {
            for (OEMessage msg : msgs) {
                OEFieldString compareID = (OEFieldString) msg.findField(24585);
                if (compareID != null && compareID.toString().equals(msgID.toString())) {
                    // Returning right after the remove keeps the for-each from touching its
                    // iterator again after the list changed, which would otherwise throw
                    // ConcurrentModificationException.
                    msgs.remove(msg);
                    return;
                }
            }
        }
    }

    /**
     * Collects each non-null message from every row of the table, not only the selection. The
     * close-all, short and long branches each start from this list.
     */
    public List<OEMessage> getAllRowMessages(TMTable table) {
        List<OEMessage> allMsgs = Lists.newArrayList();
        List<TreeTableNode> allNodes = table.getAllNodes();
        for (TreeTableNode rowNode : allNodes) {
            Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
            for (OrderCalculatorProvider ocp : iterator) {
                OEMessage msg = ocp.getOrderMessage().toOEMessage();
                if (msg != null) {
                    allMsgs.add(msg);
                }
            }
        }
        return allMsgs;
    }

    /**
     * Field 60 is replaced only when the looked-up account number is positive. A result of 0 or
     * below leaves the message unchanged.
     */
    public void addAccountNumber(OEMessage msg) {
        int accountNumber = AccountCalculator.accountNumberByNumberOrName(msg);
        if (accountNumber > 0) {
            msg.replaceField(new OEFieldLong(60, accountNumber));
        }
    }

    /**
     * Returns the list's own instance with the same field 24585 text, or null. The callers only
     * reach this after listContainsMessage returned true, so they always get an instance back.
     */
    public OEMessage getMessageFromList(List<OEMessage> selected, OEMessage compare) {
        OEFieldString msgID = (OEFieldString) compare.findField(24585);
        if (msgID != null) {
            for (OEMessage msg : selected) {
                OEFieldString compareID = (OEFieldString) msg.findField(24585);
                if (compareID != null && compareID.toString().equals(msgID.toString())) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * Looks up each message's symbol in the master user's portfolio and reads its
     * close-destination setting. Every message whose setting is "none", in any case, is queued for
     * removal. Messages whose symbol is not in the portfolio, or that have no setting, pass.
     */
    public boolean verifyClosePositionsDestination(List<OEMessage> selectedMessages) {
        StringBuffer errorBuff = new StringBuffer();
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

        List<String> exchanges = Lists.newArrayList();
        List<OEMessage> toRemove = Lists.newArrayList();

        // Example: three messages, two of them on the same order default set whose destination is
        // "none". Both are removed, one error paragraph is built, and the result is true because
        // one message remains.
        for (OEMessage message : selectedMessages) {
            String fullSymbol = OEUtil.getFullSymbol(message);
            SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(fullSymbol);

            if (symbolData != null) {
                String destStr = oeDefaults.getProperty(symbolData.getSubscribedSymbolString(),
                        "oe.default.close.positions.destination");
                if (destStr != null) {
                    if (destStr.toLowerCase().equals("none")) {
                        toRemove.add(message);
                        String exch = oeDefaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString()).toString();
                        // The exchanges list makes each distinct order default set add only one
                        // paragraph, however many of its messages are removed.
                        if (!exchanges.contains(exch)) {
                            Object[] params = { exch };
                            final String errorString = OrderEntryStrings.resourceHandler
                                    .getString("message.error.destination.not.setup.body");
                            errorBuff.append(MessageFormat.format(errorString, params));
                            exchanges.add(exch);
                        }
                    }
                }
            }
        }

        // The caller's list is changed in place. The caller then works on the pruned list after
        // one warning dialog.
        if (errorBuff.length() > 0) {
            selectedMessages.removeAll(toRemove);

            errorBuff.append(OrderEntryStrings.resourceHandler.getString("message.error.destination.not.setup.trailer"));
            Component component = TMPanel.findSplitTMPanel(table.getComponent())
                    .map((SplitTMPanel p) -> p.getComponent()).orElse(table.getParentView());
            JOptionPane.showMessageDialog(component, errorBuff.toString(),
                    OrderEntryStrings.resourceHandler.getString("message.close.title"), JOptionPane.WARNING_MESSAGE);
            // False only when every message was removed. With no removals the method returns true
            // without showing anything.
            return !selectedMessages.isEmpty();
        }
        return true;
    }

    /**
     * A null list opens nothing. Otherwise a modal TMClosePositionDialog gets this handler, the
     * table and the prepared messages, verifiers and currency map.
     */
    public void closePositions(List<OEMessage> sourceMessages, HashMap<String, OEMessageVerifier> verifiers,
            OrderEntryDefaults oeDefaults, Map<String, CurrencySymbolItem> currencySymbols) {

        if (sourceMessages != null) {
            OEClosePositionDialog closePosDialog = new TMClosePositionDialog(table.getComponent(), this, true,
                    oeDefaults, table, sourceMessages, verifiers, currencySymbols);
            closePosDialog.setVisible(true);
        }
    }

    /**
     * Reads the currency name from field 348 and looks up its forex symbol against the default
     * currency. It then stores a TMCurrencySymbolItem carrying symbolData under that key.
     */
    public void addCurrencySymbol(OEMessage msg, SymbolData symbolData,
            Map<String, CurrencySymbolItem> currencySymbols) {
        OEField currencyF = msg.findField(348);
        String currencyName = currencyF.getDataAsString();
        Currency currency = Currencies.getCurrencyByName(currencyName);
        String currencySymbolStr = currency.getForexSymbol(Currencies.getDefaultCurrencyName());

        CurrencySymbolItem csi = new TMCurrencySymbolItem();
        ((TMCurrencySymbolItem) csi).setSymbolData(symbolData);
        // The map is keyed by forex symbol, so two messages in the same currency share one entry,
        // and the later message's symbolData replaces the earlier one.
        currencySymbols.put(currencySymbolStr, csi);
    }
}
