package com.rentazo.fa.view.depthtrade;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier
{
    private class AccountListener implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Plugins are told about the account change only when account info is available; a
            // null account sends no event.
            OEMessageAccount currentAccount = getAccountInfo();
            if( currentAccount != null )
            {
                notifyPlugins( ClickPadView.this, new AutoPluginActionEvent( parentView, 2, currentAccount ) );
            }
            // The ref ID list is refreshed for the newly selected account.
            if( accountComboBox != null && refidCB != null )
            {
                refidCB.updateDefaultRefIDList( accountComboBox.getSelectedAccount(), true );
            }
            if( accountComboBox != null && subAccountCombo != null )
            {
                // The sub-account list is rebuilt before the account's default sub-account is
                // applied, so the default is picked from the new list.
                populateSubAccountCombo();
                setAcctDefaultSubAccount();
            }
        }
    }

    /**
     * This combo box accepts every strategy display name, so no strategy is hidden from the list.
     */
    private class StrategyComboBox extends AlgoStrategyComboBox
    {
        @Override
        public boolean enableStrategyDisplayName( String strategyDispName )
        {
            return true;
        }
    }

    private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel( this );

    private class SubAccountListener implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Fields that depend on the sub-account are recalculated on every sub-account
            // selection event.
            updateSubAccountDependentFields();
        }
    }

    private Color LEVEL_SIZE_COLOR = new Color( 200, 0, 220 );
    private static final String CANCEL_NO_SYMBOL_ERROR = "Cannot cancel orders - symbol data is missing";
    private static final String CLICKPAD_TITLE = "Depth Trader";
    private static final String MKT_VALUE_LABEL = "Value";
    private static final String MKT_ADV_LABEL = "%ADV";
    private static final String MKT_VOLUME_LABEL = "Volume";
    private static final String MKT_CHANGE_LABEL = "Chg%";
    private static final String MKT_SHARES1M_LABEL = "Size/$1M";

    public enum ViewStyle
    {
        STYLEA( "styleA" ),
        STYLEAOPTIONS( "styleAOptions" ),
        STYLEB( "styleB" ),
        CUSTOM( "styleCustom" );

        private final String preferenceKey;

        ViewStyle( String preferenceKey )
        {
            this.preferenceKey = preferenceKey;
        }

        public String getPreferenceKey()
        {
            return preferenceKey;
        }

        /**
         * The match ignores case, so "STYLEB" and "styleb" both return STYLEB. A null or unknown
         * key returns null, and callers must handle that.
         */
        public static ViewStyle lookupPreferenceKey( String prefKey )
        {
            if( prefKey != null )
            {
                ViewStyle[] all = values();
                for( ViewStyle item : all )
                {
                    if( prefKey.equalsIgnoreCase( item.getPreferenceKey() ) )
                    {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    private static final String SYMBOL_LABEL = OrderEntryStrings.SYMBOL_STRING;
    private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;
    private static final String ORDER_TYPE_KEYPAD = "Order Type Keypad";
    private static final String SIZE_KEYPAD = "Size Keypad";
    private static final String SYMBOL_DESC_LABEL = "Symbol Description";
    private static final String SYMBOL_DESC = "(symbol description)";
    private static final String SIZE_LABEL = "Size";
    private static final String DEST_LABEL = "Destination";
    private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
    private static final String INSTRUCTION_LABEL = OrderEntryStrings.INSTRUCTION_STRING;
    private static final String EXPIRE_LABEL = "Expire";
    private static final String EXPIRE_KEYPAD = "Expire Keypad";
    private static final String MEMO_LABEL = "Memo";
    private static final String DISPLAY_LABEL = "Display";
    private static final String DISPLAY_QTY_LABEL = "Display Qty";
    private static final String DISPLAY_SIZE_TOOLTIP = "Enable/Disable Display Size";
    private static final String CUSTOM_TEXT_1 = "Custom Text 1";
    private static final String CUSTOM_TEXT_2 = "Custom Text 2";
    private static final String CUSTOM_TEXT_3 = "Custom Text 3";
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;
    private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
    private static final String POSITION_FIELD_NAME = "Option Pos (Open/Close)";
    private static final String EQUITY_POSITION_FIELD = "Underlier Pos (Covered/Uncovered)";
    private static final String CLRBKR_FIELD = "ClrBkr";
    private static final String SETTLEMENT_CURRENCY_LABEL = OrderEntryStrings.SETTLEMENT_CURRENCY;
    private static final String SETTLEMENT_TYPE_LABEL = OrderEntryStrings.SETTLEMENT_TYPE;
    public static final ViewStyle DEFAULT_VIEW_STYLE = ViewStyle.STYLEB;
    public static final boolean DEFAULT_MOUSE_INCREMENTS = false;
    private static final int DEFAULT_SIZE = 0;
    private static final int DEFAULT_DISPLAY_SIZE = 0;
    private static final int DEFAULT_SIZE_INCREMENT = 1;
    private static final int SPINNER_WIDTH_COLUMNS = 7;
    private static final String SPACE = " ";
    private static final String EMPTY = "";

    /**
     * This is read once when the view is created; later changes to the user's market data setting
     * are not picked up here.
     */
    private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    /**
     * This is the shared ToolTipManager delay at the moment the view is created. Later changes
     * made to that shared manager do not update this field.
     */
    private final int defaultTooltipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();
    private final CellConstraints cell = new CellConstraints();

	//Symbol and All Config Fields
    private final JLabel symbolLabel = new LAFFocusLabel( SYMBOL_LABEL );
    private final JLabel sizeLabel = new LAFFocusLabel( SIZE_LABEL );
    private final JLabel orderTypeLabel = new LAFFocusLabel( ORDER_TYPE_LABEL );
    private final JLabel orderTypeKeypadLabel = new LAFFocusLabel( ORDER_TYPE_LABEL );
    private final JLabel destinationLabel = new LAFFocusLabel( DEST_LABEL );
    private final JLabel exDestLabel = new LAFFocusLabel( STRATEGY_LABEL );
    private final JLabel expireLabel = new LAFFocusLabel( EXPIRE_LABEL );
    private final JLabel expireKeypadLabel = new LAFFocusLabel(EXPIRE_LABEL );
    private final JLabel memoLabel = new LAFFocusLabel( MEMO_LABEL );
    private final JLabel displaySizeLabel = new LAFFocusLabel( DISPLAY_QTY_LABEL );
    private final JLabel lastPriceLabel = new LAFFocusLabel( SPACE + LAST_LABEL );
    private final JLabel bidPriceLabel = new LAFFocusLabel( SPACE + BID_LABEL );
    private final JLabel askPriceLabel = new LAFFocusLabel( SPACE + ASK_LABEL );

    private final JLabel underlierPosLabel = new LAFFocusLabel( OptionsStrings.EQUITY_POS_LABEL );
    private final JLabel optionPosLabel = new LAFFocusLabel( OptionsStrings.OPTION_POS_LABEL );

    private final JLabel settleCcyLabel = new LAFFocusLabel( SETTLEMENT_CURRENCY_LABEL );
    private final JLabel settleTypeLabel = new LAFFocusLabel( SETTLEMENT_TYPE_LABEL );

	//Fields
    private OESymbolTextField symbolField = new OESymbolTextField();
    private final SymbolDescField symbolDescLabel = new SymbolDescField();
    private SizeButtonGrid sizeButtonGrid = null;
    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox( this );
    private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
    private final ExpiresComponent expiresField = new ExpiresComponent();
    private final JTextField memoTextField = new JTextField();
    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox( DISPLAY_LABEL );
    private AccountComboBox accountComboBox = null;
    private RefIDComboBox refidCB = null;
    private JComboBox clrBkrCB = null;
    private ActiveCurrencyComboBox settleCcyCombo = new ActiveCurrencyComboBox( true );
    private EnumComboBox settleTypeCombo = new EnumComboBox<>( SettlementType.class, true);

	//Number fields
    private final MySizeSpinner sizeField = new MySizeSpinner( SpinnerSkin.Style.NORMAL, SPINNER_WIDTH_COLUMNS );
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner( SpinnerSkin.Style.NORMAL, SPINNER_WIDTH_COLUMNS );

    /**
     * This is final and true, so lot size spinning is always on in this view.
     */
    private final boolean enableLotSizeSpinning = true;
    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
    private boolean suppressOrderSizeTypeUpdate = false;

    LAFOrderColors.SideEnum[] buySides = new LAFOrderColors.SideEnum[]{LAFOrderColors.SideEnum.BUY, LAFOrderColors.SideEnum.BUYCOVER};
    LAFOrderColors.SideEnum[] sellSides = new LAFOrderColors.SideEnum[]{LAFOrderColors.SideEnum.SELL, LAFOrderColors.SideEnum.SELLSHORT};
    private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton( buySides );
    private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton( sellSides );

    private final HeldCheckBox jcbHeld = new HeldCheckBox();
    
    private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields( this, true );

    private final PriceButton lastPriceButton = new PriceButton( SPACE, true );
    private final PriceButton bidPriceButton = new PriceButton( SPACE, true );
    private final PriceButton askPriceButton = new PriceButton( SPACE, true );
    private final PriceButton midPriceButton = new PriceButton( SPACE, true );

    private final JLabel customText1Label = new LAFFocusLabel( CUSTOM_TEXT_1 );
    private final JLabel customText2Label = new LAFFocusLabel( CUSTOM_TEXT_2 );
    private final JLabel customText3Label = new LAFFocusLabel( CUSTOM_TEXT_3 );
    private final JLabel subAccountLabel = new LAFFocusLabel( SUB_ACCOUNT );

    private final JTextField customText1 = new JTextField();
    private final JTextField customText2 = new JTextField();
    private final JTextField customText3 = new JTextField();
    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    // side 1 is buy, side 2 is sell
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();
    protected final SidePlusPriceButton buyMktButton = new SidePlusPriceButton( 1, 0 );
    protected final SidePlusPriceButton sellMktButton = new SidePlusPriceButton( 2, 0 );

    private final JComboBox underlierPosCombo = new JComboBox<>();
    private final JComboBox optionPosCombo = new JComboBox<>();
    private boolean openPosEnabled = true;
    private boolean closePosEnabled = true;

    private DepthTradeToolBar depthToolBar = null;
    private final JPanel mainStylePanel = new JPanel();
    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;
    private NTarget cycledTarget = null;
    private SymbolData targetHasSetDefaultsSymbolData = null;
    /**
     * This is final and false, so isChangeTicket() always returns false for this view.
     */
    private final boolean isChangeTicket = false;
    private boolean initializing = true;
    private boolean exDestIsInstruction = false;
    private boolean inOrderTicketUpdateDestAction = false;

    //View Style and Custom Ticket Fields
    private ViewStyle viewStyle = DEFAULT_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;

    private String initialAccount = null;
    private String symbolSetWhenNotVisible = null;
    
    //Number format fields
    private final String formatPattern = "###,###,###,###";

    private final DecimalFormat dformatter = (DecimalFormat) NumberFormat.getNumberInstance();

	//Listeners
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    private OEServiceChangedListener serviceChangedListener;

    private EREventListener customTicketSettingsListener;

    private DestinationActionListener destinationListener;

    private StrategyListener exDestListener;

    private AccountListener accountListener;

    private SubAccountListener subAccountListener;

    private MessageProvider messageProvider = new MessageProvider();

    private ClickPadView.LoadLayoutCallback loadLayoutCallback = null;

    private boolean bFuturesSpread = false;
    private final List<String> spreadLegSymbols = new ArrayList<String>();
    private final HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();
    private final HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();
    private final SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

    private ClickPadView.OptionDataListener optionDataRefreshListener;
    private OptionData optionData;

    private DepthTicketView parentView = null;
    private DepthOrderHandler depthOrderHandler = null;

    /**
     * Fields are assigned before constructorInit because initPrivate reads parentView,
     * customTicket, wizardCustomTicket and the defaults. Moving these assignments after the init
     * call would build the toolbar and layout from unset values.
     */
    public ClickPadView( final MainFrame _mainFrame, DepthTicketView _parentView, final ViewStyle _viewStyle, final OECustomTicket _customTicket, DepthOrderHandler orderHandler )
    {
        parentView = _parentView;
        viewStyle = _viewStyle;
        mainFrame = _mainFrame;
        depthOrderHandler = orderHandler;

        customTicket = _customTicket;
        if( customTicket != null )
        {
            // Passing any non-null custom ticket marks this as a wizard custom ticket.
            wizardCustomTicket = true;
        }

        // Digits are grouped in thousands with no fraction part, using the default locale's
        // symbols. For example, 1234567 formats as "1,234,567", and 1234.6 rounds to "1,235".
        dformatter.applyPattern( formatPattern );

        constructorInit();
        initLockPanelCallback();
    }
    
    public void constructorInit()
    {
        doInit();
    }

    /**
     * The order matters here. Components and defaults are built first, then the subclass hook
     * runs, then fonts are applied and listeners added. The initializing flag is cleared only
     * after all of that, so it is true for the whole setup.
     */
    public void doInit()
    {
        initPrivate();
        initSubclass();
        initFont( getCurrentFont() );
        addListeners();
        setInitialFocus();
        initializing = false;
    }

    private void addSymbolFieldToToolbar()
    {
        // The label uses the toolbar foreground while it sits in the toolbar. The colour changes
        // even when there is no toolbar to add the field to.
        symbolLabel.setForeground( LAFSettings.getToolBarFgColor() );
        if (depthToolBar != null)
        {
            depthToolBar.addToolbarSymbolField( symbolLabel, symbolField );
        }
    }

    private void removeSymbolFieldFromToolbar()
    {
        // The normal label foreground is restored when the field leaves the toolbar, undoing
        // addSymbolFieldToToolbar.
        symbolLabel.setForeground( LAFSettings.getLabelFgColor() );
        if( depthToolBar != null )
        {
            depthToolBar.removeToolbarSymbolField( symbolLabel, symbolField );
        }
    }

    @Override
    public boolean isChangeTicket()
    {
        return isChangeTicket;
    }

    /**
     * This is an empty hook for subclasses. It runs after initPrivate has built the components and
     * before fonts and listeners are applied.
     */
    protected void initSubclass()
    {
    }

    private void initPrivate()
    {
        // The current font is set on the defaults before they are stored, so the font reaches
        // every component the defaults are applied to.
        final OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
        globalDefaults.setFont( getCurrentFont() );
        setDefaults( globalDefaults );

        // The toolbar is built for the parent ticket when there is one; otherwise it is built for
        // this view.
        depthToolBar = DepthTradeToolBar.buildFor( parentView != null ? parentView : this );
        setToolBar( depthToolBar );

        initComponents();

        if( wizardCustomTicket == true )
        {
            setViewStyle( DEFAULT_VIEW_STYLE, null, true );
        }
        else
        {
            setViewStyle( DEFAULT_VIEW_STYLE, null, true );
        }

        // The layout has one column that stretches to the full width and rows at their preferred
        // height. The collapsible style panel goes in row 1 and the algo parameter panel in row 2.
        final JPanel mainPanelX = new JPanel( new FormLayout( "fill:default:grow", "pref, pref, pref" ) );
        mainPanelX.add( new NCollapsiblePanel( mainStylePanel ), cell.xy( 1, 1 ) );

        mainPanelX.add( algoStrategyParametersPanel, cell.xy( 1, 2 ) );

        setLayout( new BorderLayout() );
        add( new JScrollPane( mainPanelX ) );

        // Defaults and view preferences are applied only after the components exist and are laid
        // out, because they write into those components.
        updateDefaults( getDefaults(), false );
        updateViewPreferences();

        updateCycleDefaults( true );
        // This needs depthToolBar built above; the symbol field takes its toolbar and link button
        // from it.
        symbolField.setToolBar( depthToolBar );
        symbolField.setLinkButton( depthToolBar.getLinkButton() );

        addComponentNames();
        initFont( getCurrentFont() );
    }

    /**
     * These names are what Component.getName() returns for each control. Renaming one changes what
     * any lookup by name will find.
     */
    private void addComponentNames()
    {
        symbolField.setName( "ticket.futures.field.symbol" );
        destinationCombo.setName( "field.combobox.destination" );
        strategyCombo.setName( "field.exdest" );
        memoTextField.setName( "field.memo.text" );
        displaySizeCheckBox.setName( "field.checkbox.display.size" );
        sizeField.setName( "field.size" );
        displaySizeField.setName( "field.display.size" );
        jcbHeld.setName( "checkbox.held" );
        lastPriceButton.setName( "button.last.price" );
        bidPriceButton.setName( "button.bid.price" );
        askPriceButton.setName( "button.ask.price" );
        midPriceButton.setName( "button.mid.price" );
        customText1.setName( "field.custom.text1" );
        customText2.setName( "field.custom.text2" );
        customText3.setName( "field.custom.text3" );
        subAccountCombo.setName( "field.combobox.subAccount" );
        buyTradeTypeToggle.setName( "button.toggleBuySide" );
        sellTradeTypeToggle.setName( "button.toggleSellSide" );
        buyMktButton.setName( "button.buyAtMKT" );
        sellMktButton.setName( "button.sellAtMKT" );
        underlierPosCombo.setName( "field.underlier.position" );
        optionPosCombo.setName( "field.option.position" );
    }
}
