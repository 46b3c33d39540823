package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import java.awt.Color;
import java.awt.Font;
import java.util.EnumSet;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract order ticket view that owns the entry widgets and keeps their state in step with a
 * saved layout and with the ticket defaults. Subclasses supply the layout, the toolbar and the
 * connection state.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface,
        PretradeAlertListener,
        QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {

    protected final Logger log = LoggerFactory.getLogger("oe.ticket.create");

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected SizeButtonGrid sizeButtonGrid = null;
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);

    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);

    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

    protected final PriceButton jbLast = new PriceButton(" ", "price.button.last");
    protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");
    protected final PriceButton jbAsk = new PriceButton(" ", "price.button.ask");

    protected final JComboBox jcbPegging = new JComboBox();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);

    protected final OETermComboBox jcbExpire = new OETermComboBox(this);

    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);

    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);
    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

    protected final JTextField memoTextField = new JTextField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();

    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    protected final JToggleButton jtbAccountType = new NColoredToggleButton();
    protected final JToggleButton jtbPart = new NColoredToggleButton();

    protected HeldCheckBox jcbHeld = new HeldCheckBox();

    // add to create target opened tickets field
    protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    /**
     * These flags, not the buttons' isVisible(), are what saveLayout and getViewPreferences write
     * for sell short, SSX and buy cover. So the stored choice survives while a button is hidden
     * for any other reason.
     */
    private boolean showSellShort = true;
    private boolean showBuyCover = true;
    private boolean showSSX = true;

    protected boolean expertMode = false;       // for more <-> less

    /**
     * Applies a saved layout. Account, symbol, destination, order type, time in force, restriction
     * and account type are loaded only for a fresh, non-change ticket, and all but the account
     * only while connected. Button visibility, expert mode, font and broker fields are applied
     * every time.
     */
    public void loadLayout(final String layoutName, final SettingsData layoutData, final boolean resend) {
        log.debug("Loading layout= " + layoutName);

        super.loadLayout(layoutName, layoutData);

        String d = null; // hold value from settings
        int intValue = 0;

        // A resend or a change ticket keeps its own order values, so the layout must not overwrite
        // them.
        if (!resend && !isChangeTicket()) {
            // onetime loading preference
            // first get account name

            d = layoutData.get(layoutName + ACCOUNT_NAME);

            // The account is applied before the symbol and destination, and even when not
            // connected.
            setAccountIfPresent(d);

            if (isConnected()) {
                d = layoutData.get(layoutName + SYMBOL_ID);
                // A stored symbol is skipped when the layout disallows it or the ticket was
                // launched by click trading.
                if (d != null && layoutData.isLoadSymbol() && !launchedByClickTrading()) {
                    // no exchange prompt while the symbol is set from the layout
                    jtfSymbol.enablePromptForExchange(false);
                    getSymbolTextField().setText(d, false);
                    jtfSymbol.enablePromptForExchange(true);
                }

                // The link state is read only while connected, and is applied only when a toolbar
                // exists.
                intValue = getLinkedValue(layoutName, layoutData);
                log.debug(layoutName + ", linked= " + intValue);

                if (getToolBar() != null) {
                    getToolBar().getLinkButton().setLinked(intValue);
                }

                d = layoutData.get(layoutName + DESTINATION);
                if (d != null) {
                    jcbDestination.setSelectedItem(d);
                }

                d = layoutData.get(layoutName + ORDERTYPE_ID);
                if (d != null) {
                    jcbOrderType.setSelectedItem(d);
                }

                d = layoutData.get(layoutName + TIME_IN_FORCE);
                if (d != null) {
                    jcbExpire.setSelectedItem(d);
                }

                d = layoutData.get(layoutName + RESTRICTION);
                if (d != null) {
                    setAON(d);
                }

                d = layoutData.get(layoutName + ACCOUNT_TYPE);
                if (d != null) {
                    setAccountType(d);
                }
            }
        }

        // Defaults to false when absent. The defaults are updated only when a toolbar exists.
        boolean booleanValue = layoutData.getBoolean(layoutName + "oe.key.refrence.id.display", false);
        final OEToolBar oeToolBar = getToolBar();

        if (oeToolBar != null) {
            getDefaults().setProperty(null, "oe.key.refrence.id.display", Boolean.toString(booleanValue));
            oeToolBar.setVisibleRefID(booleanValue);
        }

        // trade types whose buttons are shown
        final EnumSet<TradeType> supportedTradeTypes = EnumSet.noneOf(TradeType.class);
        // Cancel buttons
        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showCancelLast", true);
        // The defaults record the button's actual visibility after the call, not the raw stored
        // value.
        jbCancelLast.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showCancelLast", Boolean.toString(jbCancelLast.isVisible()));

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showCancelSymbol", true);
        jbCancelSymbol.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showCancelSymbol", Boolean.toString(jbCancelSymbol.isVisible()));

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showCancelAll", true);
        jbCancelAll.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showCancelAll", Boolean.toString(jbCancelAll.isVisible()));

        // -- show trade type buttons
        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showBuy", true);
        jbBuy.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showBuy", Boolean.toString(jbBuy.isVisible()));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.BUY);
        }

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showSell", true);
        jbSell.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showSell", Boolean.toString(jbSell.isVisible()));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.SELL);
        }

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showSellShort", true);
        // Keep the flag, the button and the defaults together. saveLayout writes the flag.
        showSellShort = booleanValue;
        jbSellShort.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showSellShort", Boolean.toString(showSellShort));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.SELL_SHORT);
        }

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showSSX", true);
        showSSX = booleanValue;
        jbSSX.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showSSX", Boolean.toString(showSSX));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.SELL_SHORT_EXEMPT);
        }

        // This key has no "show" prefix. saveLayout and getViewPreferences use the same spelling,
        // so all three must change together.
        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.buyCover", true);
        showBuyCover = booleanValue;
        jbBuyCover.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.buyCover", Boolean.toString(showBuyCover));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.BUY_COVER);
        }

        // The combo offers only the trade types whose buttons are enabled above. If every button
        // is off, it gets an empty set.
        jcbTradeType.showTradeTypes(supportedTradeTypes, false);

        if (sizeButtonGrid != null) {
            sizeButtonGrid.loadLayout(layoutName, layoutData, getDefaults(), "oe.view.stock.qtyPadValue");
        }

        // With no stored value, the current expertMode is kept. Boolean.valueOf gives false for
        // anything other than "true", ignoring case.
        d = layoutData.get(layoutName + EXPAND_ID);
        if (d != null) {
            expertMode = Boolean.valueOf(d).booleanValue();

            viewMore(expertMode);

            // update the expert button here
            if (expertMode && getToolBar() != null) {
                OEToolBar oetb = getToolBar();
                if (oetb.newExpertButton != null) {
                    oetb.newExpertButton.setSelected(expertMode);

                    oetb.getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
                }
            }
        }

        // -- font of the entire ticket
        Font font = layoutData.getFont(layoutName, this.getCurrentFont());
        // setCurrentFont may hand back a different font. The returned one is what the defaults and
        // initFont receive.
        font = setCurrentFont(font);
        getDefaults().setFont(font);
        initFont(font);

        //
        //  View broker-specific fields
        //
        boolean brokerFieldsExpanded = layoutData.getBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(brokerFieldsExpanded);


        // The compliance plugin state is loaded last, after the standard fields are set.
        loadLayoutPMSCompliancePlugin(layoutName, layoutData);

    }

    @Override
    public void saveLayout(final String layoutName, final SettingsData layoutData) {
        super.saveLayout(layoutName, layoutData);

        log.debug("Saving layout= " + layoutName);

        if (isConnected()) {
            String async = getSubscribedSymbolString();
            if (async != null) {
                layoutData.put(layoutName + SYMBOL_ID, async);
            }

            Object obj = jcbOrderType.getSelectedItem();
            // Saved as the display string, which loadLayout passes back to setSelectedItem.
            if (obj instanceof OEFieldOrderType) {
                OEFieldOrderType otypeF = (OEFieldOrderType) obj;
                layoutData.put(layoutName + ORDERTYPE_ID, otypeF.getDisplayString());
            }

            async = (String) jcbExpire.getSelectedItem();
            if (async != null) {
                layoutData.put(layoutName + TIME_IN_FORCE, async);
            }

            obj = jcbDestination.getSelectedItem();
            // A destination object is stored by its destination name. A plain string item is
            // stored as is, and any other item is not saved.
            if (obj instanceof OEFieldDestination) {
                OEFieldDestination destF = (OEFieldDestination) obj;
                layoutData.put(layoutName + DESTINATION, destF.getDestination());
            } else if (obj instanceof String) {
                layoutData.put(layoutName + DESTINATION, (String) jcbDestination.getSelectedItem());
            }

            // Written even when the text is empty. loadLayout then calls setAON with that text.
            layoutData.put(layoutName + RESTRICTION, jtbPart.getText());

            // account type is a toggle button text
            async = jtbAccountType.getText();
            if (async != null) {
                layoutData.put(layoutName + ACCOUNT_TYPE, async);
            }

            OEMessageAccount acct = getAccountInfo();
            if (acct != null) {
                String accountName = acct.getDisplayName();
                // A missing or empty account name leaves any previously stored name in place.
                if (accountName != null && accountName.length() > 0) {
                    layoutData.put(layoutName + ACCOUNT_NAME, accountName);
                }
            }
        }
        boolean booleanValue = jbCancelLast.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showCancelLast", booleanValue);
        booleanValue = jbCancelSymbol.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showCancelSymbol", booleanValue);
        booleanValue = jbCancelAll.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showCancelAll", booleanValue);

        // -- save the trade type buttons
        booleanValue = jbBuy.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showBuy", booleanValue);
        booleanValue = jbSell.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showSell", booleanValue);
        // The flags are written rather than the buttons' visibility, as in loadLayout.
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showSellShort", showSellShort);
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showSSX", showSSX);
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.buyCover", showBuyCover);

        if (sizeButtonGrid != null) {
            sizeButtonGrid.saveLayout(layoutName, layoutData);
        }

        // -- save font
        layoutData.putFont(layoutName, this.getCurrentFont());

        // -- Expert Mode
        layoutData.put(layoutName + EXPAND_ID, String.valueOf(expertMode));
        layoutData.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());

        saveLayoutPMSCompliancePlugin(layoutName, layoutData);
    }

    @Override
    public void getViewPreferences(final OrderEntryDefaults prefs, final boolean changed) {
        final OrderEntryDefaults localDefaults = getDefaults();

        prefs.setProperty(null, "oe.view.viewType", localDefaults.getProperty(null, "oe.view.viewType", OEViewMorph.STANDARD.toString()));
        prefs.setProperty(null, "oe.view.customTicketKey", localDefaults.getProperty(null, "oe.view.customTicketKey", "[none]"));
        prefs.setProperty(null, "oe.view.autotab", localDefaults.getProperty(null, "oe.view.autotab", "false"));
        prefs.setProperty(null, "oe.view.splitbutton", localDefaults.getProperty(null, "oe.view.splitbutton", "false"));
        prefs.setProperty(null, "oe.key.changeOrder.enabled", localDefaults.getProperty(null, "oe.key.changeOrder.enabled", "false"));

        // -- save cancel button status
        boolean b = jbCancelLast.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showCancelLast", b);

        b = jbCancelSymbol.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showCancelSymbol", b);

        b = jbCancelAll.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showCancelAll", b);

        // -- save trade type buttons visible or not
        b = jbBuy.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showBuy", b);
        b = jbSell.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showSell", b);
        prefs.setBooleanProperty(null, "oe.view.showSellShort", showSellShort);
        prefs.setBooleanProperty(null, "oe.view.showSSX", showSSX);
        prefs.setBooleanProperty(null, "oe.view.buyCover", showBuyCover);


        super.getViewPreferences(prefs, changed);
    }

    /**
     * The codes match those passed to the TradeTypeButton constructors: 1 buy, 2 sell, 3 sell
     * short, 6 SSX, 99 buy cover. Any other code returns null.
     */
    private static Color getTradeTypeBGColor(int tradeType) {
        Color bg = null;
        switch (tradeType) {
            case 1:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 2:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 3:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 6:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 99:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
        }
        return bg;
    }

    /**
     * No field is treated as locked here. Everything clearAllFields resets is cleared.
     */
    public void clearUnlockedFields() {
        clearAllFields();
    }

    /**
     * Empties the destination-dependent choice lists. The special handling update is called with
     * false, whereas clearAllFields passes true.
     */
    public void clearDestinationRelatedFields() {

        jcbSubDestination.removeAllItems();
        jcbOrderType.removeAllItems();
        jcbExpire.removeAllItems();
        jcbPegging.removeAllItems();
        updateSpecialHandlingInstructions(null, false);
    }

    /**
     * Resets the ticket to empty. The destination goes to the none entry, numeric fields to 0.0,
     * and the price buttons back to the blank label they were built with.
     */
    protected void clearAllFields() {
        jtfSymbol.setText("");

        jtfSize.setValue(0.0);
        sizeLeavesFields.clearAllFields();

        jtfLimitPrice.setValue(0.0);
        jtfLimitPriceBuy.setValue(0.0);
        jtfLimitPriceSell.setValue(0.0);

        jtfStopPrice.setValue(0.0);

        jcbDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);

        jcbHeld.setHeld(false);

        createTargetField.clearTicketField();

        complianceOverrideCheckBox.setSelected(false);

        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        memoTextField.setText("");

        // Index -1 leaves the combo with no selection.
        subAccountCombo.setSelectedIndex(-1);

        updateSpecialHandlingInstructions(null, true);

        jbLast.setPrice(0.0d, " ");
        jbBid.setPrice(0.0d, " ");
        jbAsk.setPrice(0.0d, " ");

        // Run after all fields are reset so the side buttons reflect the cleared state.
        updateSideButtons();

        // Only this full clear drops the reference id.
        clearRefId();
    }


    /**
     * Unlike clearAllFields, this keeps the destination and skips the special handling and
     * reference id updates. It also zeroes the peg offset and deselects expire, sub-destination
     * and pegging.
     */
    protected void clearJaneStreetFields() {
        jtfSymbol.setText("");

        jbLast.setPrice(0.0d, " ");
        jbBid.setPrice(0.0d, " ");
        jbAsk.setPrice(0.0d, " ");

        jtfSize.setValue(0.0);
        sizeLeavesFields.clearAllFields();

        jtfLimitPrice.setValue(0.0);
        jtfLimitPriceBuy.setValue(0.0);
        jtfLimitPriceSell.setValue(0.0);

        jtfStopPrice.setValue(0.0);

        jtfPegOffset.setValue(0.0);

        jcbExpire.setSelectedIndex(-1);
        jcbSubDestination.setSelectedIndex(-1);
        jcbPegging.setSelectedIndex(-1);

        jcbHeld.setHeld(false);

        createTargetField.clearTicketField();

        complianceOverrideCheckBox.setSelected(false);

        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        memoTextField.setText("");

        subAccountCombo.setSelectedIndex(-1);

        updateSideButtons();
    }

}
