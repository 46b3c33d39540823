package com.rentazo.fa.view.oe.futures;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 * Order ticket view for futures. Construction sets defaults and view style, builds the components,
 * lays them out, then attaches listeners and picks the toolbar and button colours.
 */
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate
{

    /**
     * Selectable ticket layouts. The preference key is stored under "oe.view.futures.viewStyle";
     * the second value is the style name reported as the order source ticket style.
     */
    public enum ViewStyle
    {
        STYLEA("styleA", "Style A"),
        STYLEB("styleB", "Style B"),
        STYLEC("styleC", "Style C"),
        CUSTOM("styleCustom", "Custom");

        private final String preferenceKey;
        private final String orderSourceTicketStyle;

        ViewStyle(String preferenceKey, String orderSourceTicketStyle)
        {
            this.preferenceKey = preferenceKey;
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle()
        {
            return orderSourceTicketStyle;
        }

        public String getPreferenceKey()
        {
            return preferenceKey;
        }

        /**
         * Matches ignoring case. Returns null for a null or unknown key, so callers must handle
         * null.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey)
        {
            if (null != prefKey)
            {
                ViewStyle[] all = values();
                for (ViewStyle item : all)
                {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
                    {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    public static final ViewStyle DEFAULT_FUTURES_VIEW_STYLE = ViewStyle.STYLEA;

    /**
     * FormLayout row spec for component rows; replaced with "d" on Mac before setViewStyle reads
     * it.
     */
    private String compRowSpec = "fill:p";
    private final CellConstraints cell = new CellConstraints();

    // input
    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();

    protected final JTextField memoTextField = new JTextField();

    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");

    protected final SpinnerSkin.StyledSizeSpinner sizeField =
            SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField =
            SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final PriceButton bidButton = new PriceButton("B", false);
    protected final PriceButton askButton = new PriceButton("A", false);
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);
    private final PriceButton askPriceButton = new PriceButton(" ", true);
    private final PriceButton midPriceButton = new PriceButton(" ", true);

    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase())
    {
        @Override
        public void setFont(Font font)
        {
            // Every font set on this button, including look-and-feel updates, is made bold and 1.5
            // times larger, e.g. 12 pt becomes 18 pt bold.
            float newSize = (float) (font.getSize() * 1.5);
            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
            super.setFont(newFont);
        }
    };

    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);

    protected FuturesTicketToolBar futuresToolBar;

    protected JPanel changeViewButtonBar = null;

    protected LMEMetalsTicketBar metalsToolBar = new LMEMetalsTicketBar();

    protected LMEMetalsLookUpButton metalsLookupButton = new LMEMetalsLookUpButton();

    private final JPanel mainStylePanel = new JPanel();

    private boolean isChangeTicket = false;

    private boolean initializing = true;
    private boolean colorRenderedButtons = true;
    protected boolean origShowToolbar = false;
    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;

    private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);

    private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

    private KeyListener enterSendsOrderKeyListener = null;

    private boolean bFuturesSpread = false;
    private List<String> spreadLegSymbols = new ArrayList<String>();
    private HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();
    private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();

    private SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

    public FuturesTicket(MainFrame parentFrame)
    {
        this(parentFrame, DEFAULT_FUTURES_VIEW_STYLE, null, false, true);
    }

    public FuturesTicket(MainFrame parentFrame, boolean isChangeTicket)
    {
        this(parentFrame, DEFAULT_FUTURES_VIEW_STYLE, null, isChangeTicket, true);
    }

    public FuturesTicket(MainFrame parentFrame, ViewStyle viewStyle, OECustomTicket ticket,
            boolean isChangeTicket, boolean showToolbar)
    {
        // Coloured buttons stay off during construction; doInit turns them on only for a plain
        // FuturesTicket that was not launched by click trading.
        setColorRenderedButtons(false);
        this.isChangeTicket = isChangeTicket;
        this.viewStyle = viewStyle;
        this.mainFrame = parentFrame;
        this.origShowToolbar = showToolbar;
        customTicket = ticket;
        if (customTicket != null)
        {
            wizardCustomTicket = true;
        }
        // initLockPanelCallback runs only after the whole ticket, including subclass parts, is
        // built.
        constructorInit();
        initLockPanelCallback();
    }

    public void constructorInit()
    {
        doInit();
    }

    /**
     * Order matters: initPrivate builds the components that initSubclass may change, the font is
     * applied to all of them, and listeners are attached last, so values set during setup are in
     * place before any listener exists.
     */
    public void doInit()
    {
        initPrivate();
        initSubclass();
        initFont(getCurrentFont());
        addListeners();

        // This runs after initPrivate, so origShowToolbar sets the final toolbar visibility, also
        // for change tickets.
        if (futuresToolBar != null)
        {
            futuresToolBar.setVisible(origShowToolbar);
        }
        setInitialFocus();

        initializing = false;
        // Exact class check, so subclasses never get coloured rendered buttons from here.
        if (this.getClass() == FuturesTicket.class && !launchedByClickTrading())
        {
            setColorRenderedButtons(true);
            setRenderedButtonsColor();
        }
        // Runs after setup so the metals bar reflects the click-trading flag and change-ticket
        // state.
        updateLMEMetalBarState();
        log.info("Futures Ticket created");
    }

    @Override
    public void setLaunchedByClickTrading(boolean isLaunchedByClickTrading)
    {
        super.setLaunchedByClickTrading(isLaunchedByClickTrading);
        // The click-trading flag can change after construction, so the metals bar visibility is
        // recomputed.
        updateLMEMetalBarState();
    }

    private void updateLMEMetalBarState()
    {
        // The metals bar and lookup button are hidden on change tickets and on click-trading
        // tickets.
        boolean show = !launchedByClickTrading() && !isChangeTicket;
        metalsToolBar.getMetalsButtonBar().setVisible(show);
        metalsLookupButton.getMetalsLookupButton().setVisible(show);
    }

    protected void setColorRenderedButtons(boolean colorRenderedButtons)
    {
        this.colorRenderedButtons = colorRenderedButtons;
    }

    @Override
    public boolean isChangeTicket()
    {
        return isChangeTicket;
    }

    /**
     * Subclass initialization
     */
    protected void initSubclass()
    {
    }

    /**
     * Initialize private part of sub-class
     */
    private void initPrivate()
    {
        // The view style and custom ticket key are written into the defaults before setDefaults,
        // so updateDefaults later reads this ticket's style.
        OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
        globalDefaults.setProperty(null, "oe.view.futures.viewStyle", viewStyle.getPreferenceKey());
        // The custom ticket key is stored only for the CUSTOM style with a ticket given; otherwise
        // it is left as it was.
        if (ViewStyle.CUSTOM.equals(viewStyle) && null != customTicket)
        {
            globalDefaults.setProperty(null, "oe.view.futures.customTicketKey", customTicket.getTicketKey());
        }
        globalDefaults.setFont(getCurrentFont());
        setDefaults(globalDefaults);

        // Urgency fields are set up before initComponents configures the rest of the inputs.
        super.initUrgencyFields();
        initComponents();

        // Built after the components, and shared as the common toolBar, so symbolField can be
        // linked to it further down.
        futuresToolBar = new FuturesTicketToolBar(this, 0, true, true, launchedByClickTrading());
        //Initialize common tool bar
        toolBar = futuresToolBar;
        if (isChangeTicket)
        {
            futuresToolBar.setVisible(false);
        }

        // Must be set before setViewStyle, which builds the style panel using compRowSpec.
        if (OSUtil.isMac())
        {
            compRowSpec = "d";
        }
        setViewStyle(viewStyle, true);

        // One grow column. Rows hold the style panel, algo parameters, the DR panel and the UDS
        // target panel.
        setLayout(new FormLayout("fill:default:grow", "pref, pref, pref, default, default"));

        add(new NCollapsiblePanel(mainStylePanel), cell.xy(1, 1));

        add(algoStrategyParametersPanel, cell.xy(1, 2));

        add(getDRInstance().getDRPanel(), cell.xy(1, 3));
        if (isChangeTicket)
        {
            // The base class returns null, so nothing is added unless a subclass supplies a bar.
            changeViewButtonBar = initChangeViewButtonBar();
            if (changeViewButtonBar != null)
            {
                add(new NCollapsiblePanel(changeViewButtonBar), cell.xy(1, 3));
            }
        }
        add(udsTargetPanel, cell.xy(1, 5));

        // Applied after layout so every component exists when defaults are pushed into it.
        updateDefaults(getDefaults(), false);
        updateViewPreferences();
        // Set cycle elements to defaults.
        updateCycleDefaults(true);

        // Needs futuresToolBar, so it has to stay after the toolbar is created.
        symbolField.setToolBar(futuresToolBar);
        symbolField.setLinkButton(futuresToolBar.getLinkButton());

        // Change tickets start with the symbol unlinked
        if (this.isChangeTicket)
        {
            symbolField.getLinkButton().setLinked(0);
        }

        addComponentNames();
    }

    private void addComponentNames()
    {
        // Fixed component names, set once all components exist.
        symbolField.setName("ticket.futures.field.symbol");
        orderTypeCombo.setName("field.combobox.order.type");
        destinationCombo.setName("field.combobox.destination");
        exDestCombo.setName("field.exdest");
        expireCombo.setName("field.combobox.expire");
        memoTextField.setName("field.memo.text");
        displaySizeCheckBox.setName("field.checkbox.display.size");
        sizeField.setName("field.size");
        limitPriceField.setName("field.limit.price");
        buyLimitPriceField.setName("field.buy.limit.price");
        sellLimitPriceField.setName("field.sell.limit.price");
        displaySizeField.setName("field.display.size");
        stopPriceField.setName("field.stop.price");
        buyRadio.setName("button.radio.buy");
        sellRadio.setName("button.radio.sell");
        buySellButton.setName("button.buy.sell");
        buyButton.setName("button.buy");
        sellButton.setName("button.sell");
        buyToggle.setName("button.buy.toggle");
        sellToggle.setName("button.sell.toggle");
        sendButton.setName("button.send");
        bidButton.setName("button.bid");
        askButton.setName("button.ask");
        lastPriceButton.setName("button.last.price");
        bidPriceButton.setName("button.bid.price");
        askPriceButton.setName("button.ask.price");
        midPriceButton.setName("button.mid.price");
        jcbHeld.setName("checkbox.held");
        customText1.setName("field.custom.text1");
        customText2.setName("field.custom.text2");
        customText3.setName("field.custom.text3");
        subAccountCombo.setName("field.combobox.subAccount");
        comdtyRiskCombo.setName("field.combobox.comdtyRisk");
    }

    /**
     * Hook for subclasses; null means no change-view bar.
     */
    protected JPanel initChangeViewButtonBar()
    {
        return null;
    }

    /**
     * Initialize components
     */
    private void initComponents()
    {
        initCancelButtons();

        symbolField.setColumns(11);
        // Small minimum size lets the symbol field shrink in narrow layouts.
        symbolField.setMinimumSize(new Dimension(20, 20));
        // The symbol is applied when focus leaves the field as well, not only on Enter.
        symbolField.setFireOnLostFocus(true);
        symbolField.setSelectAllOnFocusGained(true);

        symbolDescLabel.setText(symbolLabel.getText());

        // Clicks on the size grid update the size field and move focus to it
        sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES)
        {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode,
                    SizeButtonGrid.IntegerOrStringWrapper quantity, boolean isRightClick)
            {
                // Size changes are resolved against the current symbol data; focus then moves to
                // the size field.
                super.updateSizeSpinnerValue(FuturesTicket.this.sizeField, isClearButton, isReplaceSizeClickMode,
                        quantity, isRightClick, FuturesTicket.this.getSymbolData());
                FuturesTicket.this.sizeField.requestFocusInWindow();
            }
        };
        // Two rows of three, i.e. six quantity buttons filled from the futures defaults.
        sizeButtonGrid.setGridSize(2, 3);
        sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesFutures);

        initSpinner(sizeField);
        // Order size starts at 1 and display size at 0.
        sizeField.setValue(1);
        sizeLeavesFields.setColumns(6);
        sizeLeavesFields.setIncrement(1.0);

        sizeField.initIncDecClickListener();

        initSpinner(limitPriceField);
        limitPriceField.setColumns(7);
        limitPriceField.setValue(0.0);
        limitPriceField.setIncrement(0.01);
        // Only the plain limit price field stays editable for market orders.
        limitPriceField.setAllowEditOnMarket(true);

        initSpinner(buyLimitPriceField);
        buyLimitPriceField.setColumns(7);
        buyLimitPriceField.setValue(0.0);
        buyLimitPriceField.setIncrement(0.01);
        buyLimitPriceField.setIsBuyLimitPriceField();

        initSpinner(sellLimitPriceField);
        sellLimitPriceField.setColumns(7);
        sellLimitPriceField.setValue(0.0);
        sellLimitPriceField.setIncrement(0.01);
        sellLimitPriceField.setIsSellLimitPriceField();

        // Increment/decrement listeners are attached after each spinner's value and step are set.
        limitPriceField.initIncDecClickListener();
        buyLimitPriceField.initIncDecClickListener();
        sellLimitPriceField.initIncDecClickListener();

        // Strict parsing on all four price fields; the size spinners keep their own parsing.
        limitPriceField.setLenientParse(false);
        buyLimitPriceField.setLenientParse(false);
        sellLimitPriceField.setLenientParse(false);
        stopPriceField.setLenientParse(false);

        // Prototype values fix the combo widths whatever the contents; e.g. eight characters for
        // order type.
        orderTypeCombo.setPrototypeDisplayValue("XXXXXXXX");
        orderTypeCombo.setMaximumRowCount(15);
        ListCellRenderer origRenderer = orderTypeCombo.getRenderer();
        // Wraps the existing renderer rather than replacing it, so its base rendering stays.
        orderTypeCombo.setRenderer(new OrderTypeComboRenderer(origRenderer));

        // Destination starts disabled.
        destinationCombo.setEnabled(false);

        exDestCombo.setPrototypeDisplayValue("XXXXXXXXXX");
        exDestCombo.setMaximumRowCount(15);
        expireCombo.setPrototypeDisplayValue("XXXXXXX");
        // Slightly smaller font than the rest of the ticket, at least 9 points
        expireGTDLabel = new JLabel()
        {
            @Override
            public void setFont(Font font)
            {
                // About 90 % of the ticket font, rounded, at least 9 pt but never larger than the
                // given font. E.g. 12 pt gives 11 pt (10.8 + 0.5 = 11.3); 8 pt would give 9 but is
                // capped back to 8.
                int size = (int) (font.getSize() * 0.9 + 0.5);
                if (size < 9)
                {
                    size = 9;
                }
                if (size > font.getSize())
                {
                    size = font.getSize();
                }

                font = font.deriveFont((float) size);
                super.setFont(font);
            }
        };
        expireGTDLabel.setText("");
        expireGTDLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
        expireGTDLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

        // Length limits: memo 120 characters, custom text 1 and 2 31 each, custom text 3 127.
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(10);
        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);

        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

        initCheckBox(displaySizeCheckBox);
        // The display size option starts unchecked and disabled.
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);

        initSpinner(displaySizeField);
        displaySizeField.setColumns(6);
        displaySizeField.setValue(0);
        displaySizeField.setIncrement(1.0);
        displaySizeField.initIncDecClickListener();

        initSpinner(stopPriceField);
        stopPriceField.setColumns(7);
        stopPriceField.setValue(0.0);
        stopPriceField.setIncrement(0.01);
        stopPriceField.initIncDecClickListener();

        // The group makes buy and sell mutually exclusive; buy starts selected. Both radios are
        // left out of keyboard focus traversal.
        ButtonGroup group = new ButtonGroup();
        group.add(buyRadio);
        group.add(sellRadio);
        buyRadio.setMargin(new Insets(0, 0, 0, 0));
        buyRadio.setBorder(BorderFactory.createEmptyBorder());
        buyRadio.setIconTextGap(2);
        sellRadio.setMargin(new Insets(0, 0, 0, 0));
        sellRadio.setBorder(BorderFactory.createEmptyBorder());
        sellRadio.setIconTextGap(2);
        buyRadio.setFocusable(false);
        sellRadio.setFocusable(false);

        // Shared margin for the trade type and toggle buttons.
        Insets buttonMargin = new Insets(1, 2, 1, 3);

        tradeTypeButtons.add(buyButton);
        tradeTypeButtons.add(sellButton);

        buyButton.setMargin(buttonMargin);
        sellButton.setMargin(buttonMargin);
        setBuyButtonColor(buyButton);
        setSellButtonColor(sellButton);
        buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
        buySellButton.setPaintDisabledGray(true);

        sidePlusPriceButtons.add(buyAskButton);
        sidePlusPriceButtons.add(buyBidButton);
        sidePlusPriceButtons.add(buyMktButton);
        sidePlusPriceButtons.add(sellAskButton);
        sidePlusPriceButtons.add(sellBidButton);
        sidePlusPriceButtons.add(sellMktButton);

        // Toggle button Group
        tradeTypeToggleButtonGroup.add(buyToggle);
        tradeTypeToggleButtonGroup.add(sellToggle);
        tradeTypeToggleButtons.add(buyToggle);
        tradeTypeToggleButtons.add(sellToggle);

        buyToggle.setMargin(buttonMargin);
        sellToggle.setMargin(buttonMargin);

        // Colors for toggle buttons
        setBuyButtonColor(buyToggle);
        setSellButtonColor(sellToggle);

        // Disabled send button is painted grey.
        sendButton.setPaintDisabledGray(true);

        comdtyRiskCombo.setDefaultValue();

        sizeLeavesFields.init();

        // Minimum sizes keep spinners, labels and combos from collapsing when the panel is narrow.
        initSpinnerMinimumSize(limitPriceField);
        initSpinnerMinimumSize(buyLimitPriceField);
        initSpinnerMinimumSize(sellLimitPriceField);
        initSpinnerMinimumSize(stopPriceField);
        initSpinnerMinimumSize(displaySizeField);

        initLabelMinimumSize(sizeLabel);
        initLabelMinimumSize(limitPriceLabel);
        initLabelMinimumSize(buyLimitPriceLabel);
        initLabelMinimumSize(sellLimitPriceLabel);
        initLabelMinimumSize(orderTypeLabel);
        initLabelMinimumSize(destinationLabel);
        initLabelMinimumSize(exDestLabel);
        initLabelMinimumSize(expireLabel);
        initLabelMinimumSize(displaySizeLabel);
        initLabelMinimumSize(stopPriceLabel);
        initLabelMinimumSize(memoLabel);
        initLabelMinimumSize(customText1Label);
        initLabelMinimumSize(customText2Label);
        initLabelMinimumSize(customText3Label);
        initLabelMinimumSize(subAccountLabel);
        initLabelMinimumSize(comdtyRiskLabel);

        initComboMinimumSize(orderTypeCombo);
        initComboMinimumSize(destinationCombo);
        initComboMinimumSize(exDestCombo);
        initComboMinimumSize(expireCombo);
        initComboMinimumSize(subAccountCombo);
        initComboMinimumSize(comdtyRiskCombo);

        // Labels point at their components, so a label's mnemonic moves focus to its field and
        // accessibility tools can pair them.
        symbolLabel.setLabelFor(symbolField);
        sizeLabel.setLabelFor(sizeField);
        limitPriceLabel.setLabelFor(limitPriceField);
        buyLimitPriceLabel.setLabelFor(buyLimitPriceField);
        sellLimitPriceLabel.setLabelFor(sellLimitPriceField);
        orderTypeLabel.setLabelFor(orderTypeCombo);
        destinationLabel.setLabelFor(destinationCombo);
        exDestLabel.setLabelFor(exDestCombo);
        expireLabel.setLabelFor(expireCombo);
        memoLabel.setLabelFor(memoTextField);
        displaySizeLabel.setLabelFor(displaySizeField);
        stopPriceLabel.setLabelFor(stopPriceField);
        lastPriceLabel.setLabelFor(lastPriceButton);
        bidPriceLabel.setLabelFor(bidPriceButton);
        askPriceLabel.setLabelFor(askPriceButton);
        midPriceLabel.setLabelFor(midPriceButton);
        customText1Label.setLabelFor(customText1);
        customText2Label.setLabelFor(customText2);
        customText3Label.setLabelFor(customText3);
        subAccountLabel.setLabelFor(subAccountCombo);
        displaySizeCheckBox.setLabelFor(displaySizeField);
        comdtyRiskLabel.setLabelFor(comdtyRiskCombo);
        jcbHeld.setHeld(false);
    }

}
