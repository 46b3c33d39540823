package com.rentazo.fa.view.oe.options;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate {

    private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);

    public enum Style {
        // BUY/SELL plain buttons
        BUY_SELL_PLAIN_BUTTONS("Style A"),

        // CALL/PUT radio button pair
        CALL_PUT_RADIO_BUTTONS("Style B"),

        // BUY/SELL plain buttons (reverse of Style A)
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),

        // Custom layout
        CUSTOM("Custom");

        private final String orderSourceTicketStyle;

        Style(String orderSourceTicketStyle) {
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }
    }

    /**
     * Text field holding the option symbol.
     */
    private final OESymbolTextField symbolField = new OESymbolTextField();


    /**
     * Radio button selecting BUY transaction in CALL_PUT_RADIO_BUTTONS style.
     */
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true /*Selected*/);

    /**
     * Radio button selecting SELL transaction in CALL_PUT_RADIO_BUTTONS style.
     */
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);

    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);

    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

    private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

    /** Whether opening a position is enabled */
    private boolean openPosEnabled = true;

    /** Whether closing a position is enabled */
    private boolean closePosEnabled = true;

    /**
     * ComboBox to allow user to select how long an order will stay 'alive'.
     */
    private final OETermComboBox expireCombo;

    /**
     * ComboBox to allow user to select which order type they'll use, e.g. 'Limit'.
     */
    private final OrderTypeComboBox orderTypeCombo;

    /**
     * Field to allow user to select quantity of an option to trade.
     */
    protected final SpinnerSkin.StyledSizeSpinner sizeField;

    /**
     * Field to allow user to enter a limit (trigger) price at which to trade.
     */
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;

    /* Like limitPriceField, for the buy side */
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;

    /* Like limitPriceField, for the sell side */
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;

    private final JPanel mainStylePanel;

    private JPanel ticketButtonBar;

    private final OrderMktValueFields orderMktValueFields;

    private final CreateTargetTicket createTargetField;

    /**
     * Reference to quote for the current option.
     */
    private SymbolData subscribedOptionSymbolData;

    /**
     * temporarily set during symbol change listener
     */
    private SymbolData tmpOptionSymbolData;

    /**
     * SymbologyInfo for the actual/requested option symbol.
     */
    private SymbologyInfo optionSymbologyInfo;

    /**
     * Flag to use to differentiate a user action and a 'synthetic' action.
     */
    private boolean orderTypeComboIsChanging;

    /**
     * Flag to use to tell whether action listeners should execute code (should execute only when set true).
     */
    private boolean canExecuteActionListeners;

    /**
     * Ticket style.
     */
    private Style style;

    /** The CUSTOM "Style" layout */
    private OECustomTicket customTicket;

    // Whether we came from an OptionsComboView
    private boolean isOptionsComboView;

    /**
     * Flag noting that the underlying option chain has changed; cleared once the new option
     * symbol has been subscribed.
     */
    private boolean isNewOptionChain;

    private boolean cycledByClickTrading;

    /**
     * Flag for when changeOptionSymbol has been called for the subscribed option
     */
    private AtomicBoolean changeOptionSymbolCalled;

    private class OptionSymbolListener implements NSymbolChangedListener {

        public OptionSymbolListener() {
            log.debug("SymbolListener created.");
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // The symbology info and event are packed into a list so the work can be handed to
            // InvokeLater and unpacked in run() in the same order: index 0 is the symbology info
            // and index 1 is the event.
            ArrayList<Object> params = new ArrayList<>();
            params.add(symbologyInfo);
            params.add(event);
            new InvokeLater(params) {
                @Override
                public void run() {
                    List<?> args = (ArrayList<?>) getObject();
                    // Suppress the GTD prompt while applying the change
                    expireCombo.setEnablePromptIfGTD(false);
                    symbolChangedNow((SymbologyInfo) args.get(0), (NSymbolChangedEvent) args.get(1));
                    expireCombo.setEnablePromptIfGTD(true);
                }
            }.invoke();
        }

        protected void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // The current symbology info is read once, so the comparison and the listener removal
            // both use the same value.
            SymbologyInfo currentSymbologyInfo = optionSymbologyInfo;
            // A listener whose symbol no longer matches the ticket's current option removes itself
            // from the portfolio, so events for an earlier option never update this ticket.
            if (!Util.equals(currentSymbologyInfo, symbologyInfo)) {
                // A different option was selected after this subscription was made
                log.debug("option changed since subscription to option.");
                log.debug("    current: " + currentSymbologyInfo + " event: " + symbologyInfo);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
                return;
            }
            // Any non-zero error clears the error fields and returns before
            // subscribedOptionSymbolData is set, so the ticket stays unsubscribed.
            if (event.getError() != 0) {
                StringOut.println("option symbol subscribe error " + event.getError() + " for "
                        + event.getSymbolData().getSubscribedSymbolString());
                clearSymbolSubscribeErrorFields(event.getSymbolData());
                return;
            }
            // This setup runs only for a type 1 event that arrives while no option is subscribed
            // yet, so each new subscription is set up once.
            if (subscribedOptionSymbolData == null && event.getType() == 1) {
                subscribedOptionSymbolData = event.getSymbolData();
                tmpOptionSymbolData = null;
                OptionData optionData = getCurrentOptionData();
                // The option data attribute is added only when the symbol data does not already
                // carry attribute 3868, so repeated setups do not add it twice.
                if (optionData != null && subscribedOptionSymbolData.getAttribute(3868) == null) {
                    optionData.addOptionDataAttribute(subscribedOptionSymbolData);
                }
                changeOptionSymbol();
                notifyPlugins(OptionsTicket.this,
                        new AutoPluginActionEvent(OptionsTicket.this, 6, getSelectedDestination()));
                isNewOptionChain = false;
                // Price increments and the price base are set before the spinner adjust values,
                // which depend on them.
                setPriceIncrementsPriceBase();
                // Deferred defaults are used once and then cleared; later setups fall back to the
                // plain spinner adjust values.
                if (deferredDefaults != null) {
                    setSpinnerAdjustValues(deferredDefaults);
                    deferredDefaults = null;
                } else {
                    setSpinnerAdjustValues();
                }
                notifyOKButton();
                // The flag is set last, so callers of isChangeOptionSymbolCalled see true only
                // after the whole setup has run.
                setChangeOptionSymbolCalled(true);
            }
            // Trade and bid/ask updates need a subscribed option, and they also run for the same
            // event that completed the setup above.
            if (subscribedOptionSymbolData != null && event instanceof NSymbolTradeBidAskChangedEvent) {
                updateOptionSymbolTradeBidAsk(subscribedOptionSymbolData);
                updateQuickTradeButtonsState();
            }
        }

        @Override
        public int getChangeTypeMask() {
            // A mask of -1 has every bit set, so this listener receives every kind of symbol
            // change.
            return -1;
        }
    }

    public void setChangeOptionSymbolCalled(boolean changeOptionSymbolCalled) {
        this.changeOptionSymbolCalled.set(changeOptionSymbolCalled);
    }

    public boolean isChangeOptionSymbolCalled() {
        return changeOptionSymbolCalled.get();
    }

    private void setSymbolTextProgrammatically(SymbolData sd) {
        // A null SymbolData leaves the field set to an empty string.
        String symbolText = "";
        if (sd != null) {
            symbolText = sd.getSubscribedSymbolString();
        }

        // The exchange prompt and this ticket's own text listener are both detached while the text
        // is set, so a programmatic change does not loop back as a user edit; both are reattached
        // afterwards.
        symbolField.enablePromptForExchange(false);
        symbolField.removeSymbolTextFieldChangedListener(this);
        log.debug("Symbol text field set to: " + symbolText);
        symbolField.setText(symbolText, false);
        symbolField.addSymbolTextFieldChangedListener(this);
        symbolField.enablePromptForExchange(true);
    }

    /**
     * Determines if the view elements should respond to the actions during various stages of event rollouts.
     *
     * @return a boolean determining if the actions can be executed.
     */
    private boolean canExecuteActionListeners() {
        return canExecuteActionListeners;
    }

    /**
     * Sets whether the view elements should respond to actions.
     */
    private void setCanExecuteActionListeners(boolean canExecuteActionListeners) {
        log.debug("executeActionListeners? " + canExecuteActionListeners);
        this.canExecuteActionListeners = canExecuteActionListeners;
    }

    /**
     * Determines if the order type combo used to specify order type is
     * currently changing. This provides a mechanism to differentiate
     * 'synthetic' vs 'user driven' changes for <code>ActionListeners</code>
     * working with these combo boxes.
     *
     * @return flag 'true' if the 'orderTypeCombo' is changing.
     */
    private boolean isOrderTypeComboIsChanging() {
        return orderTypeComboIsChanging;
    }

    /**
     * Maintains state that determines if the order type combo is currently
     * undergoing a change (between possible values). This provides a mechanism
     * to differentiate 'synthetic' vs 'user driven' changes when
     * <code>ActionListeners</code> working with the combo boxes.
     *
     * @param orderTypeChanging flag 'true' if the 'orderTypeCombo' is changing.
     */
    private void setOrderTypeComboIsChanging(boolean orderTypeChanging) {
        this.orderTypeComboIsChanging = orderTypeChanging;
    }

    /**
     * Returns flag whether it's the current view to
     * get certain data/values from (Primary in OptionsComboView modes)
     */
    private boolean isCurrentView() {
        // A view that is not visible is never current. When visible, the master view decides, and
        // in an options combo view a ticket with no window is never current, whatever the master
        // view says.
        boolean isCurrentView = isVisible();
        if (isCurrentView) {
            // We are at least visible in the hierarchy (but may not be showing)
            // Now need to see if we are really the current view


            if (masterView != null) {
                OEView view = masterView.getCurrentView();
                if (view == this) {
                    isCurrentView = true;
                } else {
                    // Some other view is the CurrentView
                    isCurrentView = false;
                }
            }

            if (isOptionsComboView) {
                if (SwingUtilities.windowForComponent(this) == null) {
                    // Not in the current hierarchy/window
                    log.debug("#### not in current view");
                    isCurrentView = false;
                }
            }
        }
        return isCurrentView;
    }

    /**
     * Notifies the plugins of the event and then, depending on the event type, updates the
     * market value summary, destination recommendation, account, IOI side, compliance plugin
     * and algo strategy values.
     *
     * @param event An <CODE>AutoPluginActionEvent</CODE> describing the reason
     *              for the execution of the plugin.
     */
    @Override
    protected void notifyPlugins(OEView view, AutoPluginActionEvent event) {
        // The superclass is notified first, then the extra work for each event type follows; a
        // null event gets only the superclass call.
        super.notifyPlugins(view, event);
        if (event != null) {
            int eventType = event.getEventType();
            if (eventType == 1) {
                String sdString = null;
                if (subscribedOptionSymbolData != null) {
                    sdString = subscribedOptionSymbolData.getSubscribedSymbolString();
                }
                // With no subscribed option, the market value fields receive a null symbol string
                // and null symbol data.
                orderMktValueFields.setSymbolData(sdString);
                orderMktValueFields.setTradingCurrency(subscribedOptionSymbolData);
                cycleDestRecommendMessage(eventType);
                cycleAccountMessage();
                cycleIOISide();
                updatePMSComplianceOrderPlugin();

            } else if (eventType == 2) {
                cycleDestRecommendMessage(eventType);
                cycleAccountMessage();
            } else if ((eventType == 5) ||
                    (eventType == 4)) {
                // For event types 4 and 5 the summary is updated before the algo and compliance
                // steps, so an exception in those steps, which is printed and swallowed, does not
                // stop the summary update.
                orderMktValueFields.updateSummary();
                try {
                    if (eventType == 4) {
                        notifyAlgoStrategyQuantity();
                        cycleDestRecommendMessage(eventType);
                        updatePMSComplianceOrderPlugin();
                    }
                    if (eventType == 5) {
                        notifyAlgoStrategyPrice();
                        updatePMSComplianceOrderPlugin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyAlgoStrategyValues() {
        notifyAlgoStrategyOrderType();
        notifyAlgoStrategyQuantity();
        notifyAlgoStrategyPrice();

    }

    private void notifyAlgoStrategyOrderType() {
        OEFieldOrderType orderTypeSelected = getSelectedOrderType();
        if (orderTypeSelected != null) {
            setAlgoStrategyOrderType(orderTypeSelected.getInteger());
        }
    }

    private void notifyAlgoStrategyQuantity() {
        // The cast drops the fraction, for example a size of 10.7 is sent as 10.
        setAlgoStrategyOrderQuantity((int) sizeField.getDouble());
    }

    private void notifyAlgoStrategyPrice() {
        String strPrice = limitPriceField.getText();
        double dblPrice = limitPriceField.getDouble();

        Double price = null;
        // A price field showing "MKT" sends a null price to the algo strategy; any other text
        // sends the value rounded to the display price base.
        if ("MKT".equals(strPrice)) {
            price = null;
        } else {
            price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
        }

        setAlgoStrategyOrderPrice(price);
    }


    @Override
    public void packVertically() {
        super.packVertically();
    }

    /**
     * Upon completion of various fields/selections on the ticket, we get called here to determine if we need to
     * enable/disable the OK button.
     */
    @Override
    public void notifyOKButton() {
        // While a click-trading symbol cycle is pending, the button states are left unchanged.
        if (clickTradingSymbolCycled) {
            // leave the buttons unchanged while a click-trading symbol cycle is pending
            return;
        }

        boolean enable = allowAlgoEnableSendButton();
        // The buy and sell buttons also need their radio buttons to be enabled, while the combined
        // buy/sell button depends only on the algo check.
        buyButton.setEnabled(buyRadio.isEnabled() && enable);
        sellButton.setEnabled(sellRadio.isEnabled() && enable);
        buySellButton.setEnabled(enable);

        updateQuickTradeButtonsState();
    }

    /**
     * @return the field used to set the order size.
     */
    @Override
    public JComponent getOrderSizeComponent() {
        return sizeField;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return limitPriceField;
    }

    private void initSpinnerMinimumSize(JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    private void initComboMinimumSize(JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    private void initCompMinimumSize(JComponent comp, int minWidth) {
        // Minimum height is always 18 pixels; only the width differs, 40 for spinners and 60 for
        // combos.
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }

    /**
     * Label with a fixed minimum width, allowing the field to shrink.
     */
    private static class MinJLabel extends LAFFocusLabel {

        public MinJLabel(String text) {
            super(text);
        }

        @Override
        public Dimension getMinimumSize() {
            Dimension dim = super.getMinimumSize();
            // The minimum width is fixed at 40 whatever the text, and the height comes from the
            // superclass.
            dim.width = 40;
            return dim;
        }
    }

    @Override
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
        JPopupMenu pop = defaultOEPopupMenu;
        if (pop == null) {
            pop = new JPopupMenu();
        }

        JMenuItem copy = new JMenuItem(new CopyOptionSymbolAction());
        copy.setFont(pop.getFont());
        // The separator is added even to a newly created, empty menu.
        pop.addSeparator();
        pop.add(copy);
        return pop;
    }

    private class CopyOptionSymbolAction extends AbstractAction {

        CopyOptionSymbolAction() {
            putValue(NAME, "Copy Option Symbol");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            OptionData option = getSelectedOptionData();
            if (option != null) {
                String optionString = option.getTSymInfo().getSymbol();
                if (!Util.isEmpty(optionString)) {
                    // ",O" is appended unless the symbol already ends with it, checked without
                    // regard to case, or contains "|". For example "ABC" becomes "ABC,O".
                    if (!optionString.toUpperCase().endsWith(",O") && !optionString.contains("|")) {
                        optionString += ",O";
                    }

                    StringSelection ss = new StringSelection(optionString);
                    // The selection serves as both the clipboard contents and its owner.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
                }
            }

        }
    }

    private SymbologyInfo createSymbologyInfo(String symbol) {
        symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        SymbologyInfo info = new SymbologyInfo(symbol);
        info.setCenterCode("");
        return info;
    }

    @Override
    public void clickTradingInitDone() {
        super.clickTradingInitDone();
        super.initCreateTargetField(createTargetField, customTicket);
    }

    @Override
    public void setClickTradingDefaultsDeferred(OEMessage message) {
        // Field 212 picks the focus component. "buySellSend" applies only when that button is
        // showing, "price" picks a price field, and any other text picks the size field. With no
        // field 212 the focus component stays as it was.
        OEFieldString sField = (OEFieldString) message.findField(212);
        if (sField != null) {
            // Set our preferred focus field on HERE
            String focusField = sField.getDataAsString();
            if (focusField.equalsIgnoreCase("buySellSend")) {
                if (buySellButton.isShowing()) {
                    clickTradingFocusComponent = buySellButton;
                }
            } else if (focusField.equalsIgnoreCase("price")) {
                if (isLimitPriceFieldUsed()) {
                    clickTradingFocusComponent = limitPriceField;
                } else {
                    // In split style, have to check buy/sell side
                    int ttype = message.getTradeType();
                    // A trade type of 0 means no side was given, so the buy price field is
                    // preferred over the sell one.
                    if (ttype == 0) {
                        // No side set, just use buy if present
                        if (isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldBuy;
                        } else if (isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldSell;
                        }
                    } else {
                        if (OEFieldTradeType.isBuyType(ttype) && isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldBuy;
                        } else if (OEFieldTradeType.isSellType(ttype) && isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldSell;
                        }
                    }
                }
            } else {
                clickTradingFocusComponent = sizeField;
            }
        }

        clickTradingMessage = message;
        setClickTradingDefaultsDeferred();
    }

    protected void setClickTradingDefaultsDeferred() {
        OEMessage message = clickTradingMessage;
        if (message != null) {
            if (orderTypeCombo != null) {
                // Configure orderType per defaults
                SymbolData sd = getOrderSymbolData();
                // The order type is set only when order symbol data exists; a missing or empty
                // default selects "LMT".
                if (sd != null) {
                    String orderTypeString = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), getOEDefaultSet(sd),
                            "oe.default.orderType");
                    if (orderTypeString != null && !orderTypeString.isEmpty()) {
                        orderTypeCombo.setSelectedItem(orderTypeString);
                    } else {
                        // default not supplied, use limit
                        orderTypeCombo.setSelectedItem("LMT");
                    }
                }
            }

            // If symbol already defined, apply price to fields
            OEField priceField = message.findField(61);
            // A price is applied only when field 61 holds a double. Order types shown as MKT set
            // all three price fields to market and disable them; otherwise the price is applied
            // only while the limit price field is enabled.
            if (priceField instanceof OEFieldDouble) {
                OEFieldOrderType otype = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
                if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
                    limitPriceField.setToMarketPrice();
                    limitPriceFieldBuy.setToMarketPrice();
                    limitPriceFieldSell.setToMarketPrice();
                    limitPriceField.setLimitPriceFieldEnabled(false);
                    limitPriceFieldBuy.setEnabled(false);
                    limitPriceFieldSell.setEnabled(false);
                } else if (limitPriceField.isLimitPriceFieldEnabled()) {
                    double price = ((OEFieldDouble) priceField).getDouble();
                    limitPriceField.setPrice(price);
                    limitPriceFieldBuy.setPrice(price);
                    limitPriceFieldSell.setPrice(price);
                }
            }
            if (overrideClickTradingSize(message)) {

                double size = OEMessageGetFieldIntValue(message, 22);
                // Negative sizes are not applied.
                if (size >= 0.0) {
                    sizeField.setValue(Double.valueOf(size));
                }
            }
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                int iSide = sideField.getInteger();
                // The side field affects only the radio and custom styles: 2 selects sell, 1
                // selects buy, and any other value leaves the selection as it is. The button
                // styles ignore the side.
                if (style == Style.CALL_PUT_RADIO_BUTTONS || style == Style.CUSTOM) {
                    // Radio button style
                    if (iSide == 2) {
                        sellRadio.setSelected(true);
                    } else if (iSide == 1) {
                        buyRadio.setSelected(true);
                    }
                    updateBuySellButton();
                }
            } else {
                // No side given, allow both BUY/SELL
                buyButton.setEnabled(true);
                sellButton.setEnabled(true);
                openPosEnabled = true;
                closePosEnabled = true;
                // Reset given buttons
                updateQuickTradeButtonsState();
            }
            OEFieldString sField = (OEFieldString) message.findField(145);
            if (sField != null) {
                setAccount(sField.getString());
            } else {
                // No account passed, set based on symbol/defaults
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePrefAccount(true /*onCycleDefaultsOrIfEmptyOnly*/);
                    }
                });
            }
            // Use RefID from the message, if given
            OEField refField = message.findField(64789);
            if (refField instanceof OEFieldString) {
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(refField.getDataAsString());
            }
            // The cycled flag is cleared and the title set before the click-trading flags are
            // cleared; the focus check starts last, after the focus component has been chosen
            // above.
            if (isCycledByClickTrading()) {
                setCycledByClickTrading(false);
            }
            // set the ticket title
            setTitle();
            clearClickTradingFlags(1000);

            startClickTradingFocusCheck();
        }
    }

    @Override
    public void revalidateLayoutForClickTrading() {
        // Need to revalidate here so custom sizes will display correctly
        if (ticketButtonBar != null) {
            // The button bar is invalidated before the main panel is validated, so custom sizes
            // are laid out again.
            ticketButtonBar.invalidate();
            if (mainStylePanel != null) {
                mainStylePanel.validate();
                mainStylePanel.repaint();
            }
        }
    }

    private void updatePrefAccount(boolean onCycleDefaultsOrIfEmptyOnly) {

        boolean doUpdateAccount = true;

        OrderEntryDefaults localDefaults = getDefaults();
        // With the flag set, the account is replaced only when none is selected or when
        // "preference.defaults.cycle" is on; that property counts as true when it is not set, and
        // without defaults nothing is replaced.
        if (onCycleDefaultsOrIfEmptyOnly) {
            doUpdateAccount = false;

            OEMessageAccount selectedAccount = getAccountInfo();
            if (selectedAccount == null) {
                // no account selected, set the account
                doUpdateAccount = true;
            } else {
                if (localDefaults != null) {
                    // check if this is from cycling defaults
                    boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                    if (cycleDefaults) {
                        // this is from cycling defaults
                        doUpdateAccount = true;
                    }
                }
            }
        }
        if (doUpdateAccount) {
            // set the account from the defaults for the strike symbol
            SymbolData strikeSymbolData = getStrikeSymbolData();
            // The account comes from the defaults for the strike symbol; an empty value leaves the
            // current account unchanged.
            String key = getOEDefaultsKey(strikeSymbolData);
            String value = CustomDefaultsUtil.getStringProperty(strikeSymbolData, getDefaults(), key, "oe.account.name");
            if (Util.isNotEmpty(value)) {
                setAccount(value);
            }
        }
    }

    protected void disposeParent() {
        if (mainFrame instanceof OEParentFrame) {
            ((OEParentFrame) mainFrame).dispose();
        }
    }

    public void setCycledByClickTrading(boolean cycledByClickTrading) {
        this.cycledByClickTrading = cycledByClickTrading;
    }

    public boolean isCycledByClickTrading() {

        return cycledByClickTrading;
    }

    /**
     * These static fields are shared by every ticket instance.
     */
    private static boolean layoutFieldDefMapInitialized = false;
    private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<>();

    /*
     * Keys for each Style A "field"
     */
    private HashSet<String> styleACKeys;

    /*
     * Keys for each Style B "field"
     */
    private HashSet<String> styleBKeys;
}
