package com.rentazo.fa.view.oe.options;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Options order entry ticket. It picks a layout style from the window type or a custom ticket,
 * then builds and wires all fields in init.
 */
public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate {

    private static final Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");

    private CellConstraints cell = new CellConstraints();

    private OptionTicketToolBar optionsToolBar;
    private final JLabel symbolLabel = new MinJLabel(OptionsStrings.SYMBOL_LABEL);
    private final JLabel monthLabel = new MinJLabel(OptionsStrings.MONTH_LABEL);
    /**
     * The two trailing spaces widen the strike label's column.
     */
    private final JLabel strikeLabel = new MinJLabel(OptionsStrings.STRIKE_LABEL + "  ");
    private final JLabel callPutLabel = new MinJLabel(OptionsStrings.CALL_PUT_LABEL);
    private final JLabel equityPosLabel = new MinJLabel(OptionsStrings.EQUITY_POS_LABEL);
    private final JLabel positionLabel = new MinJLabel(OptionsStrings.POSITION_LABEL);
    private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);

    private final JLabel exDestLabel = new MinJLabel(OptionsStrings.EXDEST_LABEL);

    private final JLabel expireLabel = new MinJLabel(OptionsStrings.EXPIRE_LABEL);
    private final JLabel sizeLabel = new MinJLabel(OptionsStrings.SIZE_LABEL);
    private final JLabel orderTypeLabel = new MinJLabel(OptionsStrings.ORDER_TYPE_LABEL);
    private final JLabel limitPriceLabel = new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);

    private final JLabel limitPriceLabelBuy = new MinJLabel(OptionsStrings.BUY_LIMIT_LABEL);

    private final JLabel limitPriceLabelSell = new MinJLabel(OptionsStrings.SELL_LIMIT_LABEL);

    private final JLabel stopLimitLabel = new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);
    private final JLabel fillLabel = new MinJLabel(OptionsStrings.FILL_LABEL);

    private final JLabel comdtyRiskLabel = new MinJLabel("Commodity Risk");

    /**
     * The leading space separates each quote label from the control before it.
     */
    private final JLabel lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL);
    private final JLabel bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL);
    private final JLabel askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL);
    private final JLabel midPriceLabel = new LAFFocusLabel(" Mid");

    /**
     * The text is a single space rather than empty, so each button takes a text line's height
     * before any price is shown.
     */
    private final PriceButton lastPriceButton = new PriceButton(" ");
    private final PriceButton bidPriceButton = new PriceButton(" ");
    private final PriceButton askPriceButton = new PriceButton(" ");
    private final PriceButton midPriceButton = new PriceButton(" ");

    private final OESymbolTextField symbolField = new OESymbolTextField();
    private final SymbolDescField symbolDescLabel = new SymbolDescField();

    private final CallPutToggleButton callPutButton = new CallPutToggleButton();
    private final JRadioButton callRadio = new JRadioButton(OptionsStrings.CALL_LABEL, true);
    private final JRadioButton putRadio = new JRadioButton(OptionsStrings.PUT_LABEL);

    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<TradeTypeToggleButton>();
    protected ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();
    /**
     * The int pairs the toggle with a trade button: 1 with buy, 2 with sell. The quick trade
     * buttons below use the same pairing, and their last argument is 0 for open and 1 for close.
     */
    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING,
            1, buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING,
            2, sellButton);
    protected final QuickTradeButton buyOpenButton = new QuickTradeButton(1, buyButton, 0);
    protected final QuickTradeButton buyCloseButton = new QuickTradeButton(1, buyButton, 1);
    protected final QuickTradeButton sellOpenButton = new QuickTradeButton(2, sellButton, 0);
    protected final QuickTradeButton sellCloseButton = new QuickTradeButton(2, sellButton, 1);

    /**
     * This field and the two combos below are final but not assigned here. Every constructor must
     * assign them before calling init, which uses all three.
     */
    final QuickTradeComboBox sidePositionCombo;

    private final JComboBox expMonthCombo;
    private final NJComboBox strikePriceCombo;

    private boolean initializing; // prevents a few actions before we finish init

    private void init() {
        if (oeLog.isDebugEnabled()) {
            oeLog.debug("OptionsTicket created");
        }
        // The flag stays set until the end of init, so the listeners attached by addListeners and
        // the defaults pushed by updateDefaults both run while it is still true.
        initializing = true;

        // the layout style is based on the window style
        if (windowStyle == WindowStyle.STANDALONE) {
            style = Style.BUY_SELL_PLAIN_BUTTONS;
        } else {
            style = Style.CALL_PUT_RADIO_BUTTONS;
        }

        // but override the style if a custom ticket is being used
        if (customTicket != null && this.wizardCustomTicket) {
            style = Style.CUSTOM;
        }

        // change the layout style constant to the String value used by defaults
        String styleStr = "styleA";
        if (style == Style.BUY_SELL_PLAIN_BUTTONS) {
            styleStr = "styleA";
        } else if (style == Style.BUY_SELL_PLAIN_BUTTONS_REVERSED) {
            styleStr = "styleC";
        } else if (style == Style.CALL_PUT_RADIO_BUTTONS) {
            styleStr = "styleB";
        } else if (style == Style.CUSTOM) {
            styleStr = "styleCustom";
        }

        // Load the default property settings into the ticket
        OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();// copy so we can
        // add style

        globalDefaults.setProperty(null, "oe.view.optionsLayoutStyle", styleStr);
        // The ticket key is written only for a custom layout. Because of the check above, that
        // also means wizardCustomTicket was true.
        if (Style.CUSTOM.equals(style) && customTicket != null) {
            // a custom layout so the style is the key of the ticket
            globalDefaults.setProperty(null, "oe.view.options.customTicketKey", customTicket
                    .getTicketKey());
        }
        // The current font goes into the cloned defaults before setDefaults, so the ticket starts
        // with it.
        globalDefaults.setFont(getCurrentFont());
        setDefaults(globalDefaults);
        super.initUrgencyFields();
        // Eight columns set the symbol field's preferred width. The 20x20 minimum lets the layout
        // shrink it well below that.
        this.symbolField.setColumns(8);
        this.symbolField.setMinimumSize(new Dimension(20, 20));
        this.symbolField.setSelectAllOnFocusGained(true);
        this.symbolField.setSuppressAutoClearTarget(true);
        // Up to 15 rows show before the popup scrolls.
        this.expMonthCombo.setMaximumRowCount(15);
        this.strikePriceCombo.setMaximumRowCount(15);

        // The prototype value sets the combo width from this one string instead of measuring every
        // expiration item. Widths stay stable as the item list changes.
        expMonthCombo.setPrototypeDisplayValue("25MAY09 ");
        initComboMinimumSize(expMonthCombo);
        initComboMinimumSize(strikePriceCombo);

        this.symbolField.setName("ticket.options.field.underlier");
        this.expMonthCombo.setName("field.expiration");
        this.strikePriceCombo.setName("field.strike.price");

        callPutButton.setText(OptionsStrings.CALL_LABEL);
        NSwingUtils.setMargin(this.putRadio, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.callRadio, new Insets(0, 0, 0, 0));
        this.putRadio.setBorder(BorderFactory.createEmptyBorder());
        this.callRadio.setBorder(BorderFactory.createEmptyBorder());
        callRadio.setName("radio.button.call");
        putRadio.setName("radio.button.put");
        buyRadio.setName("radio.button.buy");
        sellRadio.setName("radio.button.sell");

        // Local groups are enough. Each radio's model keeps its group, making call/put and
        // buy/sell mutually exclusive.
        ButtonGroup CPGroup = new ButtonGroup();
        CPGroup.add(this.callRadio);
        CPGroup.add(this.putRadio);

        setSellButtonColor(this.sellButton);
        setBuyButtonColor(this.buyButton);
        setBuyButtonColor(this.buySellButton);
        tradeTypeButtons.add(sellButton);
        tradeTypeButtons.add(buyButton);
        tradeTypeButtons.add(buySellButton);
        NSwingUtils.setMargin(this.buyRadio, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.sellRadio, new Insets(0, 0, 0, 0));
        this.buyRadio.setBorder(BorderFactory.createEmptyBorder());
        this.sellRadio.setBorder(BorderFactory.createEmptyBorder());

        ButtonGroup BSGroup = new ButtonGroup();
        BSGroup.add(this.buyRadio);
        BSGroup.add(this.sellRadio);

        tradeTypeToggleButtonGroup.add(buyToggle);
        tradeTypeToggleButtonGroup.add(sellToggle);
        tradeTypeToggleButtons.add(buyToggle);
        tradeTypeToggleButtons.add(sellToggle);
        // Runs after both toggles are in the group and list.
        updateQuickTradeButtonsColor();
        buyButton.setName("button.buy");
        sellButton.setName("button.sell");
        buySellButton.setName("button.buy.sell");
        callPutButton.setName("button.callput");
        sellOpenButton.setName("button.sell.open");
        sellCloseButton.setName("button.sell.close");
        buyOpenButton.setName("button.buy.open");
        buyCloseButton.setName("button.buy.close");
        callRadio.setName("radio.call");
        putRadio.setName("radio.put");
        sidePositionCombo.setName("side.position.combo");
        buyToggle.setName("toggle.button.buy");
        sellToggle.setName("toggle.button.sell");
        sizeField.setName("field.size");
        limitPriceField.setName("field.limit.price");
        limitPriceFieldBuy.setName("field.buy.limit.price");
        limitPriceFieldSell.setName("field.sell.limit.price");
        stopPriceField.setName("field.stop.price");
        fillCombo.setName("field.fill");
        destinationCombo.setName("field.destination");
        exDestCombo.setName("field.exdest");
        orderTypeCombo.setName("field.order.type");
        expireCombo.setName("field.expire");
        equityPosCombo.setName("field.equity.position");
        positionCombo.setName("field.position");
        lastPriceButton.setName("button.last.price");
        bidPriceButton.setName("button.bid.price");
        askPriceButton.setName("button.ask.price");
        midPriceButton.setName("button.mid.price");
        jcbHeld.setName("checkbox.held");

        comdtyRiskCombo.setDefaultValue();
        comdtyRiskCombo.setName("field.combobox.comdtyRisk");

        // limit the length of the memo and custom text fields
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(15);
        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);

        initComboMinimumSize(subAccountCombo);
        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

        memoTextField.setName("field.memo.text");
        customText1.setName("field.custom.text1");
        customText2.setName("field.custom.text2");
        customText3.setName("field.custom.text3");
        subAccountCombo.setName("field.combobox.subAccount");

        // With market data disabled, no listener is added, so clicking a price button does
        // nothing.
        if (!UserData.getMasterUser().isMarketDataDisabled()) {
            // Use the same listener for all of the price buttons.
            PriceButtonActionListener listener = new PriceButtonActionListener();
            lastPriceButton.addActionListener(listener);
            bidPriceButton.addActionListener(listener);
            askPriceButton.addActionListener(listener);
            midPriceButton.addActionListener(listener);
        }

        // getStrikeSymbolData() is read on each click, not when the grid is built. Spinner updates
        // therefore use whichever option is selected at that moment.
        sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.OPTIONS) {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode,
                    SizeButtonGrid.IntegerOrStringWrapper quantity, boolean isRightClick) {

                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity,
                        isRightClick, getStrikeSymbolData());

                // return focus to the size spinner.
                sizeField.requestFocusInWindow();
            }
        };

        // Two rows by three columns gives six quantity buttons.
        sizeButtonGrid.setGridSize(2, 3);
        sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesOptions);

        this.symbolDescLabel.setText("(symbol description)");

        // Order size defaults to one contract.
        sizeField.setValue(Integer.valueOf(1));
        sizeField.setColumns(6);
        limitPriceField.setColumns(6);
        limitPriceFieldBuy.setColumns(6);

        limitPriceFieldSell.setColumns(6);

        limitPriceField.setAllowEditOnMarket();
        limitPriceFieldBuy.setIsBuyLimitPriceField();
        limitPriceFieldSell.setIsSellLimitPriceField();
        limitPriceField.setLenientParse(false);
        limitPriceFieldBuy.setLenientParse(false);
        limitPriceFieldSell.setLenientParse(false);
        stopPriceField.setLenientParse(false);
        stopPriceField.setColumns(6);
        initCheckBox(displaySizeCheckBox);
        // Display size starts unchecked and disabled. Its field allows an empty value, starts as
        // null, and steps by 100 per spinner click.
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);
        displaySizeField.setAllowEmptyValue(true);
        displaySizeField.setValue((Double) null);
        displaySizeField.setIncrement(100);
        displaySizeField.setColumns(6);
        displaySizeCheckBox.setName("checkbox.displaySize");
        displaySizeField.setName("field.displaySize");
        initSpinner(sizeField);
        initSpinner(displaySizeField);
        initSpinner(limitPriceField);
        initSpinner(limitPriceFieldBuy);
        initSpinner(limitPriceFieldSell);
        initSpinner(stopPriceField);

        equityPosCombo.addItem(OptionsStrings.COVER_FULL_LABEL);
        equityPosCombo.addItem(OptionsStrings.UNCOVER_FULL_LABEL);
        // Defaults are the first item of each combo: cover full here, the blank position below,
        // and partial fill for the fill combo.
        equityPosCombo.setSelectedIndex(0);

        positionCombo.addItem(OptionsStrings.POS_BLANK_LABEL);
        positionCombo.addItem(OptionsStrings.OPEN_LABEL);
        positionCombo.addItem(OptionsStrings.CLOSE_LABEL);
        positionCombo.setSelectedIndex(0);

        fillCombo.addItem(OptionsStrings.PART_LABEL);
        fillCombo.addItem(OptionsStrings.AON_LABEL);
        fillCombo.setSelectedIndex(0);

        exDestCombo.setMaximumRowCount(15);

        exDestCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
        orderTypeCombo.setPrototypeDisplayValue("XXXXXXX");
        fillCombo.setPrototypeDisplayValue("XXXXXX");
        expireCombo.setPrototypeDisplayValue("XXXXXX");

        initSpinnerMinimumSize(sizeField);

        initSpinnerMinimumSize(displaySizeField);

        initSpinnerMinimumSize(limitPriceField);

        initSpinnerMinimumSize(limitPriceFieldBuy);

        initSpinnerMinimumSize(limitPriceFieldSell);

        initSpinnerMinimumSize(stopPriceField);
        initComboMinimumSize(equityPosCombo);
        initComboMinimumSize(positionCombo);
        initComboMinimumSize(destinationCombo);
        initComboMinimumSize(exDestCombo);
        initComboMinimumSize(expireCombo);
        initComboMinimumSize(orderTypeCombo);
        initComboMinimumSize(fillCombo);
        initComboMinimumSize(comdtyRiskCombo);

        symbolLabel.setLabelFor(symbolField);
        monthLabel.setLabelFor(expMonthCombo);
        strikeLabel.setLabelFor(strikePriceCombo);
        callPutLabel.setLabelFor(callPutButton);
        positionLabel.setLabelFor(positionCombo);
        destLabel.setLabelFor(destinationCombo);
        exDestLabel.setLabelFor(exDestCombo);
        expireLabel.setLabelFor(expireCombo);
        equityPosLabel.setLabelFor(equityPosCombo);
        sizeLabel.setLabelFor(sizeField);
        orderTypeLabel.setLabelFor(orderTypeCombo);
        limitPriceLabel.setLabelFor(limitPriceField);
        limitPriceLabelBuy.setLabelFor(limitPriceFieldBuy);
        limitPriceLabelSell.setLabelFor(limitPriceFieldSell);
        stopLimitLabel.setLabelFor(stopPriceField);
        fillLabel.setLabelFor(fillCombo);
        comdtyRiskLabel.setLabelFor(comdtyRiskCombo);
        lastPriceLabel.setLabelFor(lastPriceButton);
        bidPriceLabel.setLabelFor(bidPriceButton);
        askPriceLabel.setLabelFor(askPriceButton);
        midPriceLabel.setLabelFor(midPriceButton);

        optionsToolBar = new OptionTicketToolBar(this, 0, true, true,
                launchedByClickTrading());
        // The toolbar is also kept in the inherited toolBar field.
        toolBar = optionsToolBar;
        // For a wizard custom ticket, the toolbar is still created and wired but not shown.
        if (wizardCustomTicket)
            optionsToolBar.setVisible(false);
        optionsToolBar.setMyViewPropertyModel(ocDataModel);

        // the confirm panel is created before the style sets the layout
        initConfirmPanel();
        setStyle(style, true);

            FormLayout layout = new FormLayout("fill:default:grow",
                    "pref, pref, pref, pref, pref");
            JPanel contentPanel = new JPanel(layout);

            // Row 1 holds the main style panel, row 2 the confirm panel, row 3 algo parameters and
            // row 4 the DR panel, all in one growing column.
            contentPanel.add(new NCollapsiblePanel(mainStylePanel), cell.xy(1, 1));

            contentPanel.add(new NCollapsiblePanel(confirmPanel, true), cell.xy(1, 2));

            contentPanel.add(algoStrategyParametersPanel, cell.xy(1, 3));
            contentPanel.add(getDRInstance().getDRPanel(), cell.xy(1, 4));
            // The ticket itself is a single cell that grows in both directions around
            // contentPanel.
            setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
            add(contentPanel, cell.xy(1, 1));
            initComponentListeners();

        // Destinations are loaded before listeners are added, so the initial load does not go
        // through them.
        reloadDestinations(true);
        initFont(getCurrentFont());

        addListeners();
        updateDefaults(getDefaults(), false);
        setConfirmVisible(isConfirmShowing);
        symbolField.setToolBar(optionsToolBar);
        // link button of the side toolbar
        symbolField.setLinkButton(optionsToolBar.getLinkButton());

        // Cleared only after defaults, listeners and confirm visibility are in place. An exception
        // earlier in init leaves the flag set.
        initializing = false;
        // Runs after initializing is cleared, so any handler that checks the flag treats this
        // change as a normal one.
        this.jcbHeld.setHeld(false);
    }

    public OCDataStateModel getOCDataStateModel() {
        return ocDataModel;
    }

    /**
     * Colors are read from OEColorDefaults on every call, so a later call picks up current
     * settings.
     */
    private void setBuyButtonColor(JButton button) {
        button.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.BACKGROUND));
        button.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.FOREGROUND));
    }

    private void setSellButtonColor(JButton button) {
        button.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.BACKGROUND));
        button.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.FOREGROUND));
    }

    private Color getBuyColor() {
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.BACKGROUND);
    }

    private Color getSellColor() {
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.BACKGROUND);
    }

    /**
     * Strips the spinner editor's default border and sets padding of 2 pixels top and bottom and 1
     * left and right. Editors that are neither a DefaultEditor nor a JTextField are left
     * unchanged.
     */
    private void initSpinner(JSpinner spinner) {
        JComponent comp = spinner.getEditor();
        if (comp instanceof JSpinner.DefaultEditor)
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        if (comp instanceof JTextField) {
            ((JTextField) comp).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
        }
    }

    @Override
    public void initFont(Font newFont) {
        super.initFont(newFont);
        // With a null font, the confirm label keeps its previous font.
        if (newFont != null) {
            // OR-ing BOLD into the current style keeps italic. For example, ITALIC (2) | BOLD (1)
            // gives 3, bold italic.
            fConfirmFont = newFont.deriveFont(newFont.getStyle() | Font.BOLD);
            confirmLabel.setFont(fConfirmFont);
        }
    }

    @Override
    public void changeFont(Font newFont) {
        super.changeFont(newFont);
        if (newFont != null) {
            fConfirmFont = newFont.deriveFont(newFont.getStyle() | Font.BOLD);
            confirmLabel.setFont(fConfirmFont);
        }
    }
}
