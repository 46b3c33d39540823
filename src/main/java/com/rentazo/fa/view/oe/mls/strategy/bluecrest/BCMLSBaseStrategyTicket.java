package com.rentazo.fa.view.oe.mls.strategy.bluecrest;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldSymbol;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest.BCMLSConstants;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.CollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSPrefsPanel;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.MultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.DefaultPairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoublePrecisionBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.FractionalPriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to per-leg market data, to spread manager change events and to FX rate lookups, and
 * builds the whole ticket UI; subclasses can change behaviour through isYieldTicket, showPrice,
 * showActivationRule and setInTheMoneyDisplay.
 */
public class BCMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener,
															BCMLSConstants, FxRateSubscriber.Listener
{
    /**
     * Provider id passed to the yield collection, both to test whether a leg symbol has yield data
     * and to fetch its CTD bond.
     */
    private static final int YIELD_PROVIDER_ID = 196;

    /**
     * Exchange ids that make getRegion return EMEA whatever ExchangeCode reports for them.
     */
    private static final int[] EMEA_EXEMPTION_EXCHANGES = new int[] {24, 80, 277, 279, 340, 342, 344};

    /**
     * Leg column names; updateMarketDataAttributes fills these columns from symbol attributes, and
     * loadLayout anchors the yield columns to the two price columns.
     */
    private static final String BID_PRICE = "Bid";
    private static final String ASK_PRICE = "Ask";
    private static final String BID_SIZE = "BSize";
    private static final String ASK_SIZE = "ASize";

    /**
     * Yield columns, which are added as leg attributes only on a yield ticket.
     */
    private static final String BID_YIELD = "Bid Yield";
    private static final String ASK_YIELD = "Ask Yield";
    private static final String CTD_BOND = "CTD Bond";


    /**
     * Position values written by updateBuySellButton: the setup value goes with a buy (trade type
     * 1) and the unwind value with a sell (trade type 2).
     */
    private static final String POSITION_SETUP = "1";
    private static final String POSITION_UNWIND = "2";

    // attributes
    private PairsAttribute legCountAttribute;
    private PairsAttribute nameAttr;
    private PairsAttribute baseCcyAttr;
    private PairsAttribute regionAttr;
    /**
     * Parent limit price attribute; the price spinner's change listener copies its value here, and
     * setOrders reads this attribute's oe id to restore the price.
     */
    protected PairsBasketAttribute spreadPriceAttr;

    /**
     * Hidden parent attribute under oe id 847; this class registers it but never assigns a value
     * to it.
     */
    protected PairsAttribute inTheMoneyPriceAttribute;

    // interactive components
    private SizeButtonGrid sizeButtonGrid;
    /**
     * Spread quantity spinner, bounded 0 to 10,000,000 in steps of 1; each change runs
     * handleOrderSizeChanged, which rewrites every leg's Qty from it.
     */
    private SpinnerSkin.StyledSizeSpinner sizeField;
    /**
     * When ticked, leg quantities are edited directly, the spread spinner and size grid are
     * disabled, and SuppressHeadQtys is sent as Y.
     */
    private JCheckBox enableLegQtysCheckBox;
    private JRadioButton buyRadio;
    private JRadioButton sellRadio;
    private ButtonGroup buySellButtonGroup;
    private NColoredButton buySellButton;

    private NLabel lblSpreadName;
    private NLabel lblWarningText;

    private SpinnerBasketAttribute orderQtyAttr;
    private PairsAttribute suppressHeadQtyAttribute;

    private PairsAttribute tradeTypeAttribute;

    protected PairsAttribute positionAttr;

    private final boolean isLegQtyEditable = true;
    /**
     * True only while handleOrderSizeChanged is writing leg quantities, so handleLegQtyChanged
     * ignores the Qty changes that this writing causes.
     */
    private boolean isSizeChangeInProgress = false;

    private SpinnerSkin.StyledPriceSpinner priceField;
    protected boolean showPrice = true;
    /**
     * Set by setOrders when the ticket is loaded from existing orders.
     */
    protected boolean isPriceInitialized = false;

    // optional UI Components
    private StringLegAttribute subAcctNameAttribute;
    private StringLegAttribute memoAttribute;
    private StringLegAttribute customText1Attribute;
    private StringLegAttribute customText2Attribute;
    private StringLegAttribute customText3Attribute;

    private boolean isSubAccountRequired = false;
    /**
     * Limits the "no SubAccounts defined" dialog to one showing per ticket.
     */
    private boolean subAccountWarningWasShown = false;
    /**
     * Holds the eligible sub-accounts and the arrays of display names, memos and custom texts that
     * the code reads with a shared index; initSubAccounts rebuilds it.
     */
    private SubAccountInfo subAccountInfo = new SubAccountInfo();

    private StringLegAttribute refIDDisplayNameAttribute;

    /**
     * Set true once the ticket has been loaded from orders, in setOrders or
     * doEditOrdersIsCompleted.
     */
    protected boolean isInTheMoneyCalcReady = false;

    protected boolean showActivationRule = true;
    protected ActivationRulePanel rulePanel;
    /**
     * Throttling values for the in-the-money calculation; within this class only
     * isInTheMoneyCalcThrottled is assigned, and it becomes true when a spread has more than 10
     * legs.
     */
    protected static final long IN_THE_MONEY_THROTTLE_THRESHOLD = 500;
    protected long lastInTheMoneyUpdateTime = 0;
    protected boolean isInTheMoneyCalcThrottled = false;

    /**
     * Set by getFxRateValues once it starts loading FX rates for a spread.
     */
    protected boolean isFxInitialized = false;

    // column names
    private static final String TARGET = "Target";
    private static final String TARGET_SIZE = "TgtQty";
    private static final String TARGET_LEAVES = "TgtLvsQty";
    private static final String TARGET_PRICE = "TgtPx";
    private static final String TARGET_REF_ID = "TgtRefID";

    // Target UI components
    private MLSTargetSummaryPanel targetSummaryPanel;

    // Validates order sizes against the targets
    private MLSTargetManager targetManager = null;
    /**
     * Target leg data gathered from replaced orders in legCreatedFromMessage; it is handed to a
     * new MLSTargetManager when editing completes.
     */
    private List<MLSTargetLegData> replaceTargetLegs = new ArrayList<MLSTargetLegData>();

    protected MultiLegSpread spread;

    /**
     * Spread-level id generated once in init; it is sent upper-cased under field 842 on the parent
     * and the leg messages of new orders.
     */
    private String mlsUniqueID;

    private PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
    private PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();

    /**
     * Attributes whose change is being processed, outermost first; its size tells a field
     * interaction whether a change came straight from the user (size 1) or was caused by handling
     * another change.
     */
    private Stack<PairsAttribute> stack = new Stack<PairsAttribute>();

    /**
     * Reactions that valueChanged runs for matching attributes; cleanup sets the list to null.
     */
    private List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();
    private ActionListener acctListener;
    /**
     * Largest and smallest Qty Ratio across the legs, recomputed in setSpread and
     * handleLegQtyChanged; maxRatio times the spread quantity decides whether the send button is
     * enabled.
     */
    private Double maxRatio = 0.0;
    private Double minRatio = Double.MAX_VALUE;
    /**
     * True while market data is being written into the leg attributes.
     */
    private boolean isMktValueUdateInProgress = false;

    protected boolean quoteBidAskSize = false;

    /**
     * Copies of the orders handed to setOrders; doResendOrdersIsCompleted stops early when this
     * list is empty.
     */
    private List<OEMessage> messages = Lists.newArrayList();


    /**
     * True for a BCMLSYieldDifferenceStrategyTicket instance, including any subclass of it; this
     * adds the yield columns, forces an FX rate of 1.0 on each child order and makes the FX rate
     * column read-only.
     */
    protected boolean isYieldTicket()
    {
        return this instanceof BCMLSYieldDifferenceStrategyTicket;
    }

    /**
     * Reports the side from the radio buttons, not from the leg sides, which are inverted
     * separately.
     */
    protected boolean isBuySpread()
    {
        return buyRadio.isSelected();
    }

    /**
     * One-time initialization performed before loading order or quote.
     * Create UI components used on ticket.
     */
    @Override
    public boolean init()
    {
        // Taken once per ticket; unlike the value in nameAttr it is not renewed after an order is
        // sent.
        mlsUniqueID = getUniqueID();
        Insets zeroInsets = new Insets(0, 0, 0, 0);

        lblSpreadName = new NLabel();
        lblSpreadName.setFontStylePct(Font.BOLD, 1.4);
        lblSpreadName.setForeground(LAFSettings.getReadOnlyLabelColor());

        lblWarningText = new NLabel();
        lblWarningText.setFontStylePct(Font.BOLD, 1.4);
        lblWarningText.setForeground(Color.RED);
        lblWarningText.setBackground(java.awt.Color.DARK_GRAY);

        sizeButtonGrid = initSizeButtonGrid();

        // Five columns wide and bounded to the same 0 to 10,000,000 range that the size grid
        // passes on each click.
        sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 5);
        sizeField.setMinimum(0.0);
        sizeField.setMaximum(10000000.0);
        sizeField.setIncrement(1.0);

        enableLegQtysCheckBox = new JCheckBox("Enter leg quantities individually", false);

        priceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 10, false, true);
        buyRadio = new JRadioButton(BUY_STRING, true);
        sellRadio = new JRadioButton(SELL_STRING);
        NSwingUtils.setMargin(sellRadio, zeroInsets);
        NSwingUtils.setMargin(buyRadio, zeroInsets);
        buySellButtonGroup = new ButtonGroup();
        buySellButtonGroup.add(buyRadio);
        buySellButtonGroup.add(sellRadio);

        // Anonymous button that turns any font it is given into bold at 1.5 times the size, e.g. a
        // 12-point font becomes 18-point bold.
        buySellButton = new NColoredButton(BUY_STRING.toUpperCase())
        {
            @Override
            public void setFont(Font theFont)
            {
                float newSize = (float)(theFont.getSize() * 1.5);
                Font newFont = theFont.deriveFont(theFont.getStyle() | Font.BOLD, newSize);
                super.setFont(newFont);
            }
        };
        buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
        buySellButton.setPaintDisabledGray(true);

        // Minimum, default and maximum buy/sell counts are all pinned to 1, and the default basket
        // panel is replaced by the panels from getBasketPanel.
        setMinBuySellCount(1);
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);
        setUseDefaultBasketPanel(false);

        // Attributes must exist before the listeners below can fire, because updateBuySellButton
        // and handleOrderSizeChanged write into tradeTypeAttribute, positionAttr, orderQtyAttr and
        // the Qty column.
        addParentAttributes();
        addLegAttributes();
        dependencyCheck();

        // Registers for per-leg market data; cleanup removes this registration when the GUI was
        // initialized.
        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        // Only the SELECTED event reacts, so a side switch runs updateBuySellButton once rather
        // than also for the button being deselected.
        buyRadio.addItemListener((e) ->
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
                updateBuySellButton();
        });

        sellRadio.addItemListener((e) ->
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
                updateBuySellButton();
        });

        // The buy radio was created selected, so this call fires no event; the explicit call then
        // sets the button text, colours and trade type for the first time.
        buyRadio.setSelected(true);
        updateBuySellButton();

        // Sending is delegated to the ticket view, which must be an MLSTicketView.
        buySellButton.addActionListener((e) -> ((MLSTicketView)ticketView).sendOrders());

        sizeField.addChangeListener((e) -> handleOrderSizeChanged());

        enableLegQtysCheckBox.addItemListener((e) -> handleEnableLegQtysChanged());
        defineFieldInteractions();

        // Kept in a field so that cleanup can detach it from the account combo box.
        acctListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // invoked when account or sub-account is changed
                accountChangedCheckSubAccountItems();
            }
        };

        ticketView.getToolBar().getAccountComboBox().addActionListener(acctListener);

        // Ref ids and sub-accounts fill refIDDisplayNameAttribute and subAcctNameAttribute, so
        // they load after addLegAttributes; sub-accounts start as not required until an account
        // change says otherwise.
        initRefIds();
        initSubAccounts(isSubAccountRequired);

        initExpire();
        // Subscribes to spread change events, which stateChanged handles.
        MultiLegSpreadMgr.addChangeListener(this);

        return true;
    }

    /**
     * Add parent attributes to initialize ticket
     */
    private void addParentAttributes()
    {
        // Order Qty
        orderQtyAttr = new SpinnerBasketAttribute(getTicketId(), "Order Qty", SpinnerBasketAttribute.Flavor.SIZE);
        // Spread quantity sent under oe id 250; setOrders reads the same id back as the original
        // spread quantity.
        orderQtyAttr.defaultValue(1);
        orderQtyAttr.setOeId(250);
        addBasketAttribute(orderQtyAttr);

        // Starts as null, so a ticket carries no spread limit until the price spinner changes.
        spreadPriceAttr = new DoublePrecisionBasketAttribute(getTicketId(), "Spread Limit");
        spreadPriceAttr.setOeId(getFixIdForTitle("Spread Limit"));
        spreadPriceAttr.transform(dxform);
        spreadPriceAttr.defaultValue(null);
        addBasketAttribute(spreadPriceAttr);

        // required hidden SST fields for this strategy
        PairsAttribute apiVersion = new PairsAttribute(getTicketId(), "Product Version");
        apiVersion.oeId(getFixIdForTitle("Product Version"));
        apiVersion.defaultValue("1.0");
        addHiddenAttribute(apiVersion);

        PairsAttribute emsName = new PairsAttribute(getTicketId(), "OMS/EMS Name");
        emsName.oeId(getFixIdForTitle("OMS/EMS Name"));
        emsName.defaultValue("EXAMPLE_EMS");
        addHiddenAttribute(emsName);

        PairsAttribute emsVersion = new PairsAttribute(getTicketId(), "OMS/EMS Version");
        emsVersion.oeId(getFixIdForTitle("OMS/EMS Version"));
        emsVersion.defaultValue(Util.getVersionString());
        addHiddenAttribute(emsVersion);

        PairsAttribute spreadFormulaAttr = new PairsAttribute(getTicketId(), "Spread Formula");
        spreadFormulaAttr.oeId(getFixIdForTitle("Spread Formula"));
        spreadFormulaAttr.defaultValue("Yield Difference");
        addHiddenAttribute(spreadFormulaAttr);

        // add fix tag not already in section db
        tradeTypeAttribute = new PairsAttribute(getTicketId(), "TRADE_TYPE");
        tradeTypeAttribute.oeId(844);
        tradeTypeAttribute.transform(ixform);
        addHiddenAttribute(tradeTypeAttribute);

        // Hidden and read-only; its oe id is registered with the view as the mode field.
        positionAttr = new PairsAttribute(getTicketId(), "Position");
        positionAttr.oeId(getFixIdForTitle("Position"));
        positionAttr.setEditable(false);
        addHiddenAttribute(positionAttr);

        ticketView.setModeOeId(positionAttr.getOeId());

        // Starts at 2 and is replaced with the real leg count by setSpread.
        legCountAttribute = new PairsAttribute(getTicketId(), "Total Num Orders");
        legCountAttribute.oeId(getFixIdForTitle("Total Num Orders"));
        legCountAttribute.defaultValue("2");
        addHiddenAttribute(legCountAttribute);

        // Gets a fresh unique id here, after each sent order, and when a resend completes.
        nameAttr = new PairsAttribute(getTicketId(), "Name");
        nameAttr.oeId(getFixIdForTitle("MLS ID"));
        nameAttr.setValue(AutoBorrowUtil.getUniqueLocateId());
        nameAttr.setEditable(false);
        addHiddenAttribute(nameAttr);

        // Has no oe id here; setSpread fills it with the spread's Base_Ccy.
        baseCcyAttr = new PairsAttribute(getTicketId(), "Base_Ccy");
        addHiddenAttribute(baseCcyAttr);

        regionAttr = new PairsAttribute(getTicketId(), "MLS Region");
        regionAttr.oeId(getFixIdForTitle("MLS Region"));
        addHiddenAttribute(regionAttr);

        // Sent as N by default and as Y while legs are edited individually.
        suppressHeadQtyAttribute = new PairsAttribute(getTicketId(), "SuppressHeadQtys");
        suppressHeadQtyAttribute.oeId(846);
        suppressHeadQtyAttribute.defaultValue("N");
        addHiddenAttribute(suppressHeadQtyAttribute);

        inTheMoneyPriceAttribute = new PairsAttribute(getTicketId(), "IN_THE_MONEY_PRICE");
        inTheMoneyPriceAttribute.oeId(847);
        inTheMoneyPriceAttribute.transform(dxform);
        addHiddenAttribute(inTheMoneyPriceAttribute);
    }

    /**
     * Defines the leg grid columns; Qty is inserted at position 1, the others are appended in the
     * order below, and the yield columns appear only on a yield ticket.
     */
    private void addLegAttributes()
    {
        // Shares
        SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, "Qty");
        sharesAttribute.oeId(22);
        sharesAttribute.defaultValue(1);
        sharesAttribute.setMinimumValue(0);
        sharesAttribute.setMaximumValue(10000000);
        insertLegAttribute(1, sharesAttribute);

        // Leg Ratio
        DoubleLegAttribute orderRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "Qty Ratio");
        orderRatioAttribute.defaultValue(1.0);
        orderRatioAttribute.setDecimalPlaces(4);
        orderRatioAttribute.setOeId(841);
        orderRatioAttribute.transform(dxform);
        orderRatioAttribute.setEditable(false);
        addLegAttribute(orderRatioAttribute);

        // Leg Price Ratio
        DoubleLegAttribute priceMultiAttribute = new DoubleLegAttribute(getTicketId(), null, "Price Ratio", true, false);
        priceMultiAttribute.oeId(getFixIdForTitle("Price Ratio"));
        priceMultiAttribute.defaultValue(1.0);
        priceMultiAttribute.setDecimalPlaces(8);
        priceMultiAttribute.setMinDecimalPlaces(2);
        priceMultiAttribute.transform(dxform);
        priceMultiAttribute.setEditable(false);
        addLegAttribute(priceMultiAttribute);

        // Leg FX Rate
        DoubleLegAttribute fxRateAttribute = new DoubleLegAttribute(getTicketId(), null, "FxRate", false, false);
        fxRateAttribute.setDisplayLabel("FX Rate");
        fxRateAttribute.defaultValue(1.0);
        fxRateAttribute.setDecimalPlaces(5);
        fxRateAttribute.transform(dxform);
        fxRateAttribute.setEditable(!isYieldTicket());
        addLegAttribute(fxRateAttribute);

        // Shown as Pay Up Ticks, at least 0 and 1 by default; a blank cell is allowed only while
        // the cell is not editable.
        IntegerLegAttribute legOutTicksAttribute = new IntegerLegAttribute(getTicketId(), null, "Leg Out Ticks");
        legOutTicksAttribute.oeId(getFixIdForTitle("Leg Out Ticks"));
        legOutTicksAttribute.setDisplayLabel("Pay Up Ticks");
        legOutTicksAttribute.defaultValue(1);
        legOutTicksAttribute.setMinimumValue(0);
        legOutTicksAttribute.setAllowBlank(false);
        legOutTicksAttribute.setAllowBlankWhenNotEditable(true);
        legOutTicksAttribute.transform(ixform);
        addLegAttribute(legOutTicksAttribute);

        // The transformer maps the display choices in MANAGE_LEGGINGS to MANAGE_LEGGING_OE_VALUES
        // when sending; the column is read-only and setSpread replaces the default with the
        // spread's setting.
        StringLegAttribute leggingAttribute = new StringLegAttribute(getTicketId(), null, "Manage Legging");
        leggingAttribute.oeId(getFixIdForTitle("Manage Legging"));
        leggingAttribute.transform(new PairsAttribute.StringTransformer(MANAGE_LEGGINGS, MANAGE_LEGGING_OE_VALUES));
        leggingAttribute.setPopupHelp(MANAGE_LEGGINGS);
        leggingAttribute.defaultValue("Aggress Immediately");
        leggingAttribute.setEditable(false);
        addLegAttribute(leggingAttribute);

        // Read-only market data columns, filled by updateMarketDataAttributes.
        FractionalPriceLegAttribute bidPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, BID_PRICE);
        bidPriceAttribute.defaultValue("");
        bidPriceAttribute.oeId(65398);
        bidPriceAttribute.setEditable(false);
        addLegAttribute(bidPriceAttribute);

        FractionalPriceLegAttribute askPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, ASK_PRICE);
        askPriceAttribute.defaultValue("");
        askPriceAttribute.oeId(65399);
        askPriceAttribute.setEditable(false);
        addLegAttribute(askPriceAttribute);

        FractionalPriceLegAttribute bidSizeAttribute = new FractionalPriceLegAttribute(getTicketId(), null, BID_SIZE);
        bidSizeAttribute.defaultValue("");
        bidSizeAttribute.oeId(45175);
        bidSizeAttribute.setEditable(false);
        addLegAttribute(bidSizeAttribute);

        FractionalPriceLegAttribute askSizeAttribute = new FractionalPriceLegAttribute(getTicketId(), null, ASK_SIZE);
        askSizeAttribute.defaultValue("");
        askSizeAttribute.oeId(45176);
        askSizeAttribute.setEditable(false);
        addLegAttribute(askSizeAttribute);

        if (isYieldTicket())
        {
            StringLegAttribute bidYieldAttribute = new StringLegAttribute(getTicketId(), null, BID_YIELD);
            bidYieldAttribute.defaultValue("");
            bidYieldAttribute.setEditable(false);
            addLegAttribute(bidYieldAttribute);

            StringLegAttribute askYieldAttribute = new StringLegAttribute(getTicketId(), null, ASK_YIELD);
            askYieldAttribute.defaultValue("");
            askYieldAttribute.setEditable(false);
            addLegAttribute(askYieldAttribute);

            StringLegAttribute cdtBondAttribute = new StringLegAttribute(getTicketId(), null, CTD_BOND);
            cdtBondAttribute.defaultValue("");
            cdtBondAttribute.setEditable(false);
            addLegAttribute(cdtBondAttribute);
        }

        StringLegAttribute ccyAttribute = new StringLegAttribute(getTicketId(), null, "Ccy");
        ccyAttribute.defaultValue("USD");
        ccyAttribute.setEditable(false);
        addLegAttribute(ccyAttribute);

        // RefID, sub-account and custom text columns are editable only when the ticket is not
        // replacing an order.
        refIDDisplayNameAttribute = new StringLegAttribute(getTicketId(), null, "RefID");
        refIDDisplayNameAttribute.oeId(104);
        refIDDisplayNameAttribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(refIDDisplayNameAttribute);

        // Initialize optional custom fields
        subAcctNameAttribute = new StringLegAttribute(getTicketId(), null, "SubAccount");
        subAcctNameAttribute.oeId(61768);
        subAcctNameAttribute.setAllowPopupHelpItemsOnly(true);
        subAcctNameAttribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(subAcctNameAttribute);

        memoAttribute = new StringLegAttribute(getTicketId(), null, "Memo");
        memoAttribute.oeId(883);
        memoAttribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(memoAttribute);

        customText1Attribute = new StringLegAttribute(getTicketId(), null, "CustText1");
        customText1Attribute.oeId(1318);
        customText1Attribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(customText1Attribute);

        customText2Attribute = new StringLegAttribute(getTicketId(), null, "CustText2");
        customText2Attribute.oeId(1319);
        customText2Attribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(customText2Attribute);

        customText3Attribute = new StringLegAttribute(getTicketId(), null, "CustText3");
        customText3Attribute.oeId(1563);
        customText3Attribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(customText3Attribute);

    }

    /**
     * Spreads the spread quantity over the legs: each leg Qty is its ratio times the quantity,
     * rounded half up and at least 1, e.g. quantity 5 with ratios 2 and 3 gives 10 and 15.
     */
    private void handleOrderSizeChanged()
    {
        isSizeChangeInProgress = true;
        Object sizeValue = sizeField.getValue();

        if (sizeValue instanceof Number)
        {
            if (getModel() == null)
                return;

            BigDecimal bdSize = MultiLegEntity.getBigDecimal(sizeValue.toString());
            boolean disableSend = false;
            for (int i=0; i < getModel(false).getLegs().size(); i++)
            {
                PairsAttribute attr = getAttr(i, "Qty");
                BigDecimal ratio = MultiLegEntity.getBigDecimal(getAttr(i, "Qty Ratio").getValue().toString());
                // E.g. ratio 0.5 and quantity 3 give 1.5, which rounds half up to 2.
                BigDecimal legQty = (ratio.multiply(bdSize)).setScale(0, RoundingMode.HALF_UP);
                // A result of 0 or less falls back to the ratio itself and then to at least 1,
                // e.g. quantity 0 with ratio 3 gives a leg Qty of 3.
                if (legQty.compareTo(BigDecimal.ZERO) < 1)
                    legQty = ratio;

                legQty = legQty.max(BigDecimal.ONE);
                attr.setValue(legQty.intValue());

                // In target mode each leg size is checked against its target; a failing leg shows
                // its error message and disables sending.
                if (((MLSTicketView)ticketView).isTargetMode())
                {
                    MLSTargetLegData legData = targetSummaryPanel.getTargetLegData(i);
                    if (legData != null && targetManager != null)
                    {
                        boolean isLegValid = targetManager.validateOrderSizeTargetSize(legQty.intValue(), legData);
                        targetSummaryPanel.targetLegErrorLabel[i].setText((isLegValid ? "" : legData.getErrorMessage()));
                        if (!isLegValid)
                            disableSend = true;
                    }
                }
            }

            // Send is enabled only when the quantity times the largest ratio rounds to at least 1
            // and no target check failed, e.g. quantity 0 gives 0 and disables the button.
            int size = bdSize.multiply(MultiLegEntity.getBigDecimal(maxRatio.doubleValue())).setScale(0, RoundingMode.HALF_UP).intValue();
            // The parent Order Qty follows the spinner as a BigDecimal.
            orderQtyAttr.setValueQuietly(bdSize);
            buySellButton.setEnabled((size > 0 && !disableSend));
        }
        isSizeChangeInProgress = false;
    }


    /**
     * Switches between entry by spread quantity and entry per leg; a leg still at 0 takes the
     * spinner quantity when that is positive, e.g. spinner 5 gives a zero leg a Qty of 5.
     */
    private void handleEnableLegQtysChanged()
    {
        boolean editLegQty = enableLegQtysCheckBox.isSelected();
        sizeButtonGrid.setEnabled(!editLegQty);
        sizeField.setEnabled(!editLegQty);

        for (PairsLeg leg : getModel(false).getLegs())
        {
            PairsAttribute sharesAttr = leg.getLegAttribute("Qty");
            if (sharesAttr.getIntegerValue() == 0)
            {
                Long qty = ((Number) sizeField.getValue()).longValue();
                if (qty > 0)
                    sharesAttr.setValue(qty.intValue());
            }

            sharesAttr.setEditable(editLegQty);
        }

        suppressHeadQtyAttribute.setValue((editLegQty ? "Y" : "N"));
    }

    /**
     * Builds the quick-size buttons in a 2 by 3 grid from the futures defaults, replacing a
     * default by the saved MLS preference with the same index wherever one exists.
     */
    private SizeButtonGrid initSizeButtonGrid()
    {
        SizeButtonGrid sizeGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES)
        {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, SizeButtonGrid.IntegerOrStringWrapper quantity, boolean isRightClick)
            {
                // A click updates sizeField within 0 to 10,000,000 using the spread's synthetic
                // symbol data, so getSpread() must return a spread by the time a button is
                // clicked.
                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick,
                        getSpread().getSyntheticSymbolData(),
                        0, 10000000);
                sizeField.requestFocusInWindow();
            }
        };

        sizeGrid.setGridSize(2, 3);
        SizeButtonGrid.IntegerOrStringWrapper[] buttonValues = new SizeButtonGrid.IntegerOrStringWrapper[SizeButtonGrid.defaultQuantitiesFutures.length];

        for (int i=0; i < SizeButtonGrid.defaultQuantitiesFutures.length; i++)
        {
            buttonValues[i] = sizeGrid.new IntegerOrStringWrapper(SizeButtonGrid.defaultQuantitiesFutures[i]);
        }

        // Now we need to go through allowing the user to change size buttons (same as for futures)
        for (int i=0; i < MLSPrefsPanel.keys.length; i++)
        {
            String v = MLSPrefsPanel.getPreference(MLSPrefsPanel.keys[i]);
            if (v != null)
            {
                SizeButtonGrid.IntegerOrStringWrapper buttonText = sizeGrid.new IntegerOrStringWrapper(v);
                buttonValues[i] = buttonText;
            }
        }

        sizeGrid.setQuantityValues(buttonValues);
        return sizeGrid;
    }
    /**
     * When the user changes the account, check whether the new account requires a sub-account
     * and reload the sub-accounts available on the legs.
     */
    void accountChangedCheckSubAccountItems()
    {
        if (ticketView == null)
            return;

        StringOut.println("Account changed - checking if SubAccount required");

        boolean prevReq = isSubAccountRequired;
        boolean nowReq = prevReq;
        OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();

        if (acct == null)
            nowReq = false;
        else
        {
            // Get the account info
            try
            {
                int flag = acct.getAccountMiscFlags();
                nowReq = ((flag & 2) == 2);
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        // A changed requirement reloads the sub-account lists; an unchanged one reloads the leg
        // popups and defaults only when a spread is loaded, the account has sub-accounts
        // configured and the ticket is not replacing an order.
        if (prevReq != nowReq)
        {
            // sub-account requirement changed, reload the sub-accounts
            isSubAccountRequired = nowReq;
            initSubAccounts(nowReq);
        }
        else if (acct != null )
        {
            if (spread != null && OESubAccountsData.hasSubAccountsByAccountConfigured(acct))
            {
                if (ticketView != null && ! ticketView.isReplaceMode())
                    initSubAccounts(isSubAccountRequired, true);
            }
        }
    }

    /**
     * A new PairsModel is built each time a view is attached, replacing any earlier model.
     */
    @Override
    public void setTicketView(MultiLegTicket ticketView)
    {
        this.ticketView = ticketView;
        setModel(new PairsModel(getTicketId(), false, this));
    }

    /**
     * Locks side and symbol on every leg; Qty is made editable first and then
     * handleEnableLegQtysChanged sets its final editability from the checkbox.
     */
    @Override
    public void postInit()
    {
        for (PairsLeg leg : getModel(false).getLegs())
        {
            leg.getLegAttribute("Side").setEditable(false);
            leg.getLegAttribute(SymbolLegAttribute.NAME).setEditable(false);
            leg.getLegAttribute("Qty").setEditable(true);
        }
        handleEnableLegQtysChanged();

        // we need the horizontal scrollbar because of all the columns
        useHorizontalScrollbar();

        setInTheMoneyDisplay();
    }

    /**
     * In target mode the side radios, the account and ref id combos and every leg RefID are
     * locked, since loadTargets fills RefID from the targets.
     */
    @Override
    public void postInitTarget()
    {
        buyRadio.setEnabled(false);
        sellRadio.setEnabled(false);
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);
        for (PairsLeg leg : getModel(false).getLegs())
        {
            leg.getLegAttribute("RefID").setEditable(false);
        }
    }


    private String getUniqueID()
    {
        return AutoBorrowUtil.getUniqueLocateId();
    }

    /**
     * Detaches listeners and releases the target manager before the base cleanup;
     * fieldInteractions becomes null, so no attribute change should be handled after cleanup.
     */
    @Override
    public void cleanup()
    {
        if (isGUIInitialized())
        {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
            MultiLegSpreadMgr.removeChangeListener(this);
        }
        if (ticketView != null)
            ticketView.getToolBar().getAccountComboBox().removeActionListener(acctListener);

        if (fieldInteractions != null)
        {
            fieldInteractions.clear();
            fieldInteractions = null;
        }
        if(targetManager!=null)
        {
        	targetManager.dispose();
        	targetManager = null;
        }
        super.cleanup();
    }

    /**
     * Selects the radio matching the mode, e.g. SELL or TARGET_SELL selects Sell when it is not
     * already selected, which runs updateBuySellButton through the item listener; then the mode
     * mappings and postInit run, plus postInitTarget for the target modes.
     */
    @Override
    public void switchMode(Mode newMode)
    {
        setCurrentMode(newMode);
        if (!(newMode == Mode.BUY || newMode == Mode.TARGET_BUY)
            || buyRadio.isSelected())
        {
            if ((newMode == Mode.SELL || newMode == Mode.TARGET_SELL) && !sellRadio.isSelected())
                sellRadio.setSelected(true);
        }
        else
        {
            buyRadio.setSelected(true);
        }

        newMode.assignMappings(this);
        postInit();
        if (newMode == Mode.TARGET_BUY || newMode == Mode.TARGET_SELL)
		{
			postInitTarget();
		}
    }

    /**
     * Returns the custom top and bottom panels; any other orientation gets null.
     */
    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation)
    {
        if (basketOrientation.equals(BasketOrientation.TOP))
        {
            return getTopPanel();
        }
        else if (basketOrientation.equals(BasketOrientation.BOTTOM))
        {
            return getBottomPanel();
        }
        return null;
    }

    /**
     * Lays out the size grid, quantity spinner, optional price spinner and side controls in one
     * row, with the spread name and warning text to the right.
     */
    private JPanel getTopPanel()
    {
        CellConstraints cc = new CellConstraints();
        JPanel symbolPanel = new JPanel(new FormLayout("3dlu, default, 3dlu:grow", "5dlu, center:pref:grow, 10dlu, center:pref:grow"));
        symbolPanel.add(lblSpreadName, cc.xy(2, 2));
        symbolPanel.add(lblWarningText, cc.xy(2, 4));

        JPanel sizeFieldPanel = new JPanel(new FormLayout("default, 5dlu, default", "3dlu, default, 2dlu, default, 3dlu"));
        sizeFieldPanel.add(new JLabel("Quantity", JLabel.CENTER), cc.xy(1, 2));
        sizeFieldPanel.add(sizeField, cc.xy(1, 4));
        sizeFieldPanel.add(enableLegQtysCheckBox, cc.xy(3, 4, "C,C"));

        JPanel priceFieldPanel = new JPanel(new FormLayout("default, 2dlu, default", "3dlu, default, 2dlu, default, 3dlu"));
        if (showPrice)
        {
            priceFieldPanel.add(new JLabel("Price", JLabel.CENTER), cc.xy(1, 2));
            priceFieldPanel.add(priceField, cc.xy(1, 4));
            // Each price change becomes the spread limit and refreshes the in-the-money display;
            // this listener exists only when the price is shown.
            priceField.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    spreadPriceAttr.setValue(priceField.getValue());
                    setInTheMoneyDisplay();
                }
            });
        }
        // While the radios are hidden the panel still reserves the width of both radios but only 5
        // pixels of height, so the row width does not change.
        JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref"))
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension pref = super.getPreferredSize();
                if (!sellRadio.isVisible())
                {
                    // keep the width of both radio buttons while they are hidden
                    pref.width += sellRadio.getPreferredSize().width;
                    pref.width += buyRadio.getPreferredSize().width;
                    pref.height = 5;
                }
                return pref;
            }
        };
        buySellRadioPanel.add(buyRadio, cc.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cc.xy(4, 1));

        JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cc.xy(1, 2));

        JPanel sidePanel = new JPanel(new BorderLayout());
        sidePanel.add(buySellRadioPanel, BorderLayout.NORTH);
        sidePanel.add(buySellButtonPanel, BorderLayout.CENTER);

        FormLayout fieldsLayout = new FormLayout("2dlu, default, 5dlu, default", "center:default:grow");
        JPanel fieldsPanel = new JPanel(fieldsLayout);
        fieldsPanel.add(sizeButtonGrid, cc.xy(2, 1));
        fieldsPanel.add(sizeFieldPanel, cc.xy(4, 1));

        // Columns are appended as needed: with a price the side panel lands in column 8 (grid 2,
        // quantity 4, price 6), without one in column 6; a growing 5dlu column closes the row.
        if (showPrice)
        {
            fieldsLayout.appendColumn(ColumnSpec.decode("5dlu"));
            fieldsLayout.appendColumn(ColumnSpec.decode("default"));
            int column = fieldsLayout.getColumnCount();
            fieldsPanel.add(priceFieldPanel, cc.xy(column, 1));
        }
        fieldsLayout.appendColumn(ColumnSpec.decode("8dlu"));
        fieldsLayout.appendColumn(ColumnSpec.decode("default"));
        int column = fieldsLayout.getColumnCount();
        fieldsPanel.add(sidePanel, cc.xy(column, 1));
        fieldsLayout.appendColumn(ColumnSpec.decode("5dlu:grow"));

        FormLayout layout = new FormLayout("5dlu, left:default, 40dlu, left:default:grow", "2dlu, top:default:grow, 3dlu");
        JPanel panel = new JPanel(layout);
        panel.add(fieldsPanel, "2,2");
        panel.add(symbolPanel, "4,2");
        return panel;
    }

    /**
     * Stacks the expiry fields, the collapsible activation rule and, in target mode, the target
     * summary in rows 2, 4 and 6.
     */
    private JPanel getBottomPanel()
    {
        CellConstraints cc = new CellConstraints();

        JPanel mainPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu", "1dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu:grow"));

        mainPanel.add(getOrderAlgoFieldsPanel(), cc.xy(2, 2));

        if (showActivationRule)
        {
            CollapsiblePanel cp3 = new CollapsiblePanel("Activation Rule", true, 2);
            cp3.setContent(getActivationRulePanel());
            mainPanel.add(cp3, cc.xy(2, 4));
        }
        if(((MLSTicketView)ticketView).isTargetMode())
		{
			int legCount = ((MLSTicketView)ticketView).getTargetCount();
			// getMLSTargetsPanel returns the inner panel, so its enclosing scroll pane is looked
			// up and added instead.
			targetSummaryPanel = getMLSTargetsPanel(legCount);
			mainPanel.add(SwingUtilities.getAncestorOfClass(JScrollPane.class, targetSummaryPanel), cc.xy(2, 6));
		}
        return mainPanel;
    }

    /**
     * Places the expiry label, fields and GTD label from expiresTIFManager in rows 3 and 5; row 1
     * stays empty.
     */
    private JPanel getOrderAlgoFieldsPanel()
    {
        CellConstraints cc = new CellConstraints();
        JPanel c1Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 1dlu, fill:default"));
        c1Panel.add(expiresTIFManager.getExpiresLabel(), cc.xy(1, 3));
        c1Panel.add(expiresTIFManager.getExpiresFields(), cc.xy(3, 3));
        c1Panel.add(expiresTIFManager.getExpireGTDLabel(), cc.xyw(1, 5, 3, CellConstraints.RIGHT, CellConstraints.TOP));

        JPanel panel = new JPanel(new FormLayout("10dlu, default, 5dlu:grow", "3dlu, fill:default, 3dlu:grow"));
        panel.add(c1Panel, cc.xy(2, 2));
        return panel;
    }

    /**
     * Falls back to the attribute name when no display label is set.
     */
    private String getDisplayLabel(PairsAttribute attr)
    {
        String label = attr.getDisplayLabel();
        if (label == null)
            label = attr.getName();
        return label;
    }

    /**
     * Wraps rulePanel, which this class does not create, in a panel fixed at 400 by 65 scaled
     * units for both preferred and minimum size; rulePanel must be assigned before the bottom
     * panel is built while showActivationRule is true.
     */
    private JComponent getActivationRulePanel()
    {
        rulePanel.setResultDecimals(4);
        rulePanel.setShowIcon(false);
        JPanel panel = new JPanel(new BorderLayout())
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension dim = super.getPreferredSize();
                dim.width = ScaleUtil.deriveSize(400);
                dim.height = ScaleUtil.deriveSize(65);
                return dim;
            }

            @Override
            public Dimension getMinimumSize()
            {
                return getPreferredSize();
            }
        };
        panel.add(rulePanel);
        return panel;
    }

    /**
     * Copies a spread into the ticket: parent attributes, leg attributes for each leg, the ratio
     * bounds and the price tick; a null spread only clears the spread and the ratio bounds.
     */
    private void setSpread(MultiLegSpread spread)
    {
        this.spread = spread;
        // Ratio bounds start from their extremes so the leg loop can narrow them, e.g. leg ratios
        // 1 and 3 leave minRatio 1 and maxRatio 3.
        maxRatio = 0.0;
        minRatio = Double.MAX_VALUE;
        if (spread != null)
        {
            priceField.setSymbolData(spread.getSyntheticSymbolData());
            legCountAttribute.setValue(String.valueOf(spread.getLegCount()));
            baseCcyAttr.setValue(spread.getAttribute("Base_Ccy"));
            // A null region falls back to the default configured for the MLS Region title.
            String regionStr = getRegion(spread);
            if (regionStr == null)
                regionStr = getDefaultForTitle("MLS Region");
            regionAttr.setValue(regionStr);

            lblSpreadName.setText(spread.getName());
            lblWarningText.setText("");

            for (int leg = 0; leg < spread.getLegCount(); leg++)
            {
                SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);

                String sideStr = spread.getAttribute(leg, "Side").toString();
                // Any side text other than BUY is taken as a sell.
                PairsLeg.Side side = (sideStr.compareTo("BUY") == 0 ? PairsLeg.Side.BUY : PairsLeg.Side.SELL);
                SideLegAttribute sideAttr = (SideLegAttribute)getAttr(leg, "Side");
                // A leg without a Side attribute is not in the model yet and is added; otherwise
                // its side is overwritten with the spread's.
                if (sideAttr == null )
                    getModel().addLeg(side, leg);
                else
                    getAttr(leg, "Side").setValue(spread.getAttribute(leg, "Side"));

                Number ratio = (Number)spread.getAttribute(leg, "Ratio");
                // A missing ratio counts as 1.0.
                if (ratio == null)
                    ratio = 1.0;
                maxRatio = Math.max(maxRatio, ratio.doubleValue());
                minRatio = Math.min(minRatio, ratio.doubleValue());
                getAttr(leg, "Qty Ratio").setValue(ratio);

                getAttr(leg, "Price Ratio").setValue(spread.getAttribute(leg, "Price Ratio"));

                getAttr(leg, SymbolLegAttribute.NAME).setValue(spread.getSymbolSubscribeString(leg));
                getAttr(leg, "Ccy").setValue(spread.getAttribute(leg, "Ccy"));
                getAttr(leg, "SubAccount").setValue(spread.getAttribute(leg, "Sub_Acct"));
                loadRefIdFromSpread(spread, leg, legSymbolData);

                getAttr(leg, "Manage Legging").setValue(spread.getAttribute("Manage Legging"));
                Object legOutTicks = spread.getAttribute("Leg Out Ticks");
                // Leg out ticks default to 1 when the spread has none.
                getAttr(leg, "Leg Out Ticks").setValue((legOutTicks == null ? Integer.valueOf(1) : legOutTicks));
            }
            // Resetting the spinner to 0 runs handleOrderSizeChanged, which sets each leg to
            // max(ratio, 1) and disables sending, e.g. ratio 3 gives Qty 3.
            sizeField.setValue(0);

            fireLegsChanged();

            // An expired spread cannot be sent.
            if (spread.getSyntheticSymbolData().isExpired())
                buySellButton.setEnabled(false);

            // A tick size turns off automatic step sizing and becomes the price spinner increment;
            // a value that does not parse as a double is logged and ignored.
            Object tickObject = spread.getAttribute("Tick_Size");
            if (tickObject != null)
            {
                try
                {
                    Double d = Double.valueOf(tickObject.toString());
                    priceField.setCalculateStepSize(false);
                    priceField.setIncrement(d);
                }
                catch (Exception ex)
                {
                    Log.err(this, "Error converting tick size: " + tickObject + " to double", ex);
                }
            }
            clearSelectedRows();

            // Spreads with more than 10 legs mark the in-the-money calculation as throttled.
            isInTheMoneyCalcThrottled = spread.getLegCount() > 10;
        }
    }

    @Override
    public MultiLegSpread getSpread()
    {
        return spread;
    }

    /**
     * Empty here; it is called after price, market data, attribute and side changes, so an
     * override receives each of those events.
     */
    protected void setInTheMoneyDisplay()
    {
    }

    /**
     * Loads a price into the spinner, using the spread's tick increment as the step; ignored when
     * the price is not shown.
     */
    protected void setPrice(Double price, MultiLegSpread spread)
    {
        if (showPrice)
        {
            priceField.setSymbolData(spread.getSyntheticSymbolData());
            priceField.setCalculateStepSize(false);
            priceField.setIncrement(spread.getTickIncrement().doubleValue());
            priceField.setValue(price);
        }

    }

    /**
     * Copies bid and ask price and size from fixed symbol attribute ids into the leg columns and
     * fires an update for each; yield values follow only on a yield ticket for symbols the yield
     * collection knows under YIELD_PROVIDER_ID, and columns missing from the leg are skipped.
     */
    private void updateMarketDataAttributes(PairsLeg leg, SymbolData symbolData)
    {
        PriceAD price = null;
        LongAD size = null;
        MLSYieldAD yield = null;

        PairsAttribute attribute = leg.getLegAttribute(BID_PRICE);
        if (attribute != null)
        {
            price = (PriceAD)symbolData.getAttribute(35);
            attribute.setValue(price);
            fireLegAttributeUpdated(leg.getLegNum(), BID_PRICE);
        }

        attribute = leg.getLegAttribute(ASK_PRICE);
        if (attribute != null)
        {
            price = (PriceAD)symbolData.getAttribute(34);
            attribute.setValue(price);
            fireLegAttributeUpdated(leg.getLegNum(), ASK_PRICE);
        }

        attribute = leg.getLegAttribute(BID_SIZE);
        if (attribute != null)
        {
            size = (LongAD)symbolData.getAttribute(112);
            attribute.setValue(size);
            fireLegAttributeUpdated(leg.getLegNum(), BID_SIZE);
        }

        attribute = leg.getLegAttribute(ASK_SIZE);
        if (attribute != null)
        {
            size = (LongAD)symbolData.getAttribute(103);
            attribute.setValue(size);
            fireLegAttributeUpdated(leg.getLegNum(), ASK_SIZE);
        }

        if (isYieldTicket() && MLSYieldCollection.getSingleton().isYieldSymbol(YIELD_PROVIDER_ID, symbolData))
        {
            attribute = leg.getLegAttribute(BID_YIELD);
            if (attribute != null)
            {
                yield = (MLSYieldAD)symbolData.getAttribute(4157);
                attribute.setValue(yield);
                fireLegAttributeUpdated(leg.getLegNum(), BID_YIELD);
            }

            attribute = leg.getLegAttribute(ASK_YIELD);
            if (attribute != null)
            {
                yield = (MLSYieldAD)symbolData.getAttribute(4158);
                attribute.setValue(yield);
                fireLegAttributeUpdated(leg.getLegNum(), ASK_YIELD);
            }
        }
    }

    /**
     * Defers the update through InvokeLater keyed on the leg and skips it while no model exists;
     * errors are logged rather than passed on.
     */
    @Override
    public void mktDataChanged(PairsLeg leg, SymbolData symbolData)
    {
        if (getModel(false) != null)
        {
            new InvokeLater(leg)
            {
                @Override
                public void run()
                {
                    try
                    {
                        isMktValueUdateInProgress = true;
                        updateMarketDataAttributes(leg, symbolData);
                        setInTheMoneyDisplay();
                        isMktValueUdateInProgress = false;

                    }
                    catch (Exception ex)
                    {
                        Log.err(this, "Error calculating based on market data, " + ex);
                    }
                }
            }.invoke();
        }
    }

    /**
     * Runs every field interaction matching the changed attribute, passing the leg for leg
     * attributes; a failing interaction is logged with the attribute stack and does not stop the
     * others.
     */
    @Override
    public void valueChanged(PairsAttribute attr)
    {
        // The push here and the pop at the end bracket the handling, so changes made by an
        // interaction see a stack deeper than 1.
        stack.push(attr);
        try
        {
            PairsLeg leg = null;
            if (attr instanceof PairsLegAttribute)
            {
                leg = ((PairsLegAttribute) attr).getLeg();
            }
            for (FieldInteraction fi : fieldInteractions)
            {
                if (fi.isMatch(attr))
                {
                    try
                    {
                        Log.ui(this, "FieldInteraction: %s, attr: %s", fi, attr);
                        fi.setDerivedValues(attr, leg);
                    }
                    catch (Exception e)
                    {
                        Log.err(this, "Exception deriving values based on attribute change");
                        Log.err(this, "Attribute stack: " + stack);
                        Log.err(this, "FieldInteraction: " + fi, e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.err(this, "Exception deriving values based on attribute change");
            Log.err(this, "Attribute stack: " + stack, e);
        }

        // The in-the-money display refreshes after every attribute change, whether or not an
        // interaction matched.
        setInTheMoneyDisplay();
        stack.pop();
    }

    /**
     * Registers three leg reactions: for symbol changes, sub-account changes and quantity changes.
     */
    private void defineFieldInteractions()
    {
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME)
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // Only a symbol set directly, not one set while handling another change, refreshes
                // the leg's builder, sub-account and CTD bond.
                if (stack.size() == 1)
                    handleLegSymbolUpdated(attr, leg);
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "SubAccount")
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // A sub-account matching a known display name, ignoring case, copies that entry's
                // memo and three custom texts onto the leg; the first match wins and an unknown
                // name changes nothing.
                String subAcct = attr.getValue() == null ? "" : attr.getValue().toString();
                if (subAccountInfo.subAcctDisplayNames != null)
                {
                    for (int i=0; i < subAccountInfo.subAcctDisplayNames.length; i++)
                    {
                        if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i]))
                        {
                            getAttr(leg.getLegNum(), "Memo").setValue(subAccountInfo.memos[i]);
                            getAttr(leg.getLegNum(), "CustText1").setValue(subAccountInfo.custom1s[i]);
                            getAttr(leg.getLegNum(), "CustText2").setValue(subAccountInfo.custom2s[i]);
                            getAttr(leg.getLegNum(), "CustText3").setValue(subAccountInfo.custom3s[i]);
                            return;
                        }
                    }
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Qty")
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                handleLegQtyChanged(attr, leg);
            }
        });
    }

    /**
     * Futures spread, futures multi-leg and inter-commodity symbols get a FuturesSpreadUtil
     * builder stored in spreadLegBuilders under their subscribe string; then the leg's sub-account
     * default and CTD bond are refreshed.
     */
    private void handleLegSymbolUpdated(PairsAttribute attr, PairsLeg leg)
    {
        SymbolData sd = ((SymbolLegAttribute) attr).getSymbolData();
        if (sd != null && (sd.isFutureSpread() || sd.isFutureMultiLeg() || sd.isInterCommoditySpread()))
        {
            Log.oe(this, "created spread leg builder for " + sd.getSubscribedSymbolString());
            spreadLegBuilders.put(sd.getSubscribedSymbolString(), new FuturesSpreadUtil.Builder(sd));
        }

        updateSubAccountOrDefault(sd, leg);
        updateCTDBond(sd, leg);
    }



    /**
     * Rebuilds the ratios from leg quantities the user typed: the spread quantity becomes their
     * greatest common divisor and each ratio the quantity divided by it, e.g. 200 and 300 give
     * spread quantity 100 and ratios 2 and 3.
     */
    private void handleLegQtyChanged(PairsAttribute attr, PairsLeg leg)
    {
        // Skipped while handleOrderSizeChanged is writing quantities and for nested changes, so
        // the two handlers do not feed each other.
        if (!isSizeChangeInProgress)
        {
            if (stack.size() == 1)
            {
                int gcd =  PairsAttribute.toIntegerValue((getModel(false).getLeg(0).getLegAttribute("Qty").getValue()));
                for (int x=1; x < getModel(false).getLegs().size(); x++)
                {
                    int qty = PairsAttribute.toIntegerValue((getModel(false).getLeg(x).getLegAttribute("Qty").getValue()));
                    gcd = OptionStrategyUtils.getGreatestCommonDenominator(gcd, qty);
                }

                minRatio = Double.MAX_VALUE;
                maxRatio = 0.0;
                int maxQty = 0;
                for (int x=0; x < getModel(false).getLegs().size(); x++)
                {
                    int qty = PairsAttribute.toIntegerValue((getModel(false).getLeg(x).getLegAttribute("Qty").getValue()));
                    // The divisor is kept at least 1 and the ratio at least 1, so a leg with Qty 0
                    // still gets ratio 1.
                    int ratio = Math.max(qty/Math.max(gcd, 1), 1);
                    minRatio = Math.min(minRatio, ratio);
                    maxRatio = Math.max(maxRatio, ratio);
                    getModel(false).getLeg(x).getLegAttribute("Qty Ratio").setValue(ratio);
                    maxQty = Math.max(maxQty, qty);
                }

                // Setting the spinner runs handleOrderSizeChanged, which writes back ratio times
                // quantity, e.g. 2 x 100 and 3 x 100, the same values the user entered.
                sizeField.setValue(Double.valueOf(gcd));
            }
        }
    }

    /**
     * True only when the view is an MLSTicketView reporting a resend.
     */
    private boolean isResend()
    {
        return ((ticketView instanceof MLSTicketView) && (((MLSTicketView)ticketView).isResend()));
    }

    /**
     * On a yield ticket, shows the CTD bond of the leg's yield symbol when the yield collection
     * has one.
     */
    private void updateCTDBond(SymbolData sd, PairsLeg leg)
    {
        if (isYieldTicket() && sd != null)
        {
            MLSYieldSymbol yieldSymbol = MLSYieldCollection.getSingleton().getYieldSymbol(YIELD_PROVIDER_ID, sd);
            if (yieldSymbol != null)
            {
                PairsAttribute attribute = leg.getLegAttribute(CTD_BOND);
                if (attribute != null)
                {
                    attribute.setValue(yieldSymbol.getCTDBond());
                    fireLegAttributeUpdated(leg.getLegNum(), CTD_BOND);
                }
            }
        }
    }

    /**
     * Gives the next order a new MLS ID value; mlsUniqueID keeps the value it got in init.
     */
    @Override
    public void orderSent()
    {
        nameAttr.setValue(getUniqueID());
    }

    /**
     * Add MLS specific field IDs and values to each leg:
     * MLS unique id, synthetic symbol name, leg number and MLS spread object.
     */
    @Override
    public void creatingMessageFromLeg(List<PairsLegAttribute> attributes)
    {

        // leg number of this leg, starting from 1
        int legNum = (attributes.get(0)).getLeg().getLegNum() + 1;

        // Fields 842 and 843 and the spread payload are added only to new orders; replace orders
        // get only the sequence number.
        if (!ticketView.isReplaceMode())
        {
            // add MLS unique id and synthetic symbol name for leg
            StringLegAttribute multilegIDAttribute = new StringLegAttribute(getTicketId(), null, "szOE_PAIRS_CUSTOM02");
            multilegIDAttribute.oeId(842);
            multilegIDAttribute.setValueQuietly(mlsUniqueID.toUpperCase());
            attributes.add(multilegIDAttribute);

            StringLegAttribute syntheticSymbolAttribute = new StringLegAttribute(getTicketId(), null, "szOE_PAIRS_CUSTOM03");
            syntheticSymbolAttribute.oeId(843);
            syntheticSymbolAttribute.setValueQuietly(getSyntheticSymbolName());
            attributes.add(syntheticSymbolAttribute);
        }

        // The sequence number is 1-based, e.g. the leg at index 0 sends 1.
        IntegerLegAttribute legNumAttr = new IntegerLegAttribute(getTicketId(), attributes.get(0).getLeg(), "Seq No.");
        legNumAttr.oeId(getFixIdForTitle("Seq No."));
        legNumAttr.transform(ixform);
        legNumAttr.setValueQuietly(legNum);
        attributes.add(legNumAttr);

        if (!ticketView.isReplaceMode())
        {
            // add spread as byte array field to leg
            DefaultPairsLegAttribute spreadAttribute = new DefaultPairsLegAttribute(getTicketId(), null, "Spread");
            spreadAttribute.oeId(462);
            // The compressed spread goes under oe id 462, which setOrders later decompresses to
            // rebuild the spread from these orders.
            byte[] b = spread.compress();
            spreadAttribute.setValueQuietly(b);
            attributes.add(spreadAttribute);
        }

        // Finds the SubAccount attribute: an empty display name is cleared, otherwise the internal
        // name for that display name is added under oe id 1327.
        for (PairsLegAttribute attr : attributes)
        {
            if (attr.getName().compareTo("SubAccount") != 0)
                continue;

            if (attr.getValue() != null)
            {
                String subAccountDisplayName = attr.getStringValue();
                if (subAccountDisplayName.isEmpty())
                    attr.setValueQuietly(null);
                else
                {
                    String name = subAccountInfo.getSubAccountName(subAccountDisplayName);
                    StringLegAttribute itemNameAttribute = new StringLegAttribute(getTicketId(), null, "SubAccountItemName");
                    itemNameAttribute.oeId(1327);
                    itemNameAttribute.setValueQuietly(name);
                    attributes.add(itemNameAttribute);
                }
            }
            // The loop stops right after the first SubAccount, so the list is not iterated again
            // after an attribute was added to it.
            break;
        }
    }

    /**
     * Set order type, spread price and MLS ids on the parent message.
     */
    @Override
    public void parentMessageCreated(OEMessage message)
    {
        // Order type 0 and field 61 at 0.0 are set either way; the spread price goes as text in
        // field 360 only when one is entered.
        super.parentMessageCreated(message);

        Double spreadPriceDbl = getSpreadPrice();
        // add spread price to the parent message
        if (spreadPriceDbl != null)
        {
            message.replaceField(new OEFieldOrderType(0));
            message.replaceField(new OEFieldDouble(61, 0.0));
            message.replaceField(new OEFieldString(360, spreadPriceDbl.toString()));
        }
        else
        {
            message.replaceField(new OEFieldOrderType(0));
            message.replaceField(new OEFieldDouble(61, 0.0));
        }

        // The ids are added only to new orders, as on the leg messages.
        if (!ticketView.isReplaceMode())
        {
            OEField field = new OEFieldString(842, mlsUniqueID.toUpperCase());
            message.replaceField(field);
            field = new OEFieldString(843, getSyntheticSymbolName());
            message.replaceField(field);
        }
    }

    /**
     * Resets each child order to order type 0 with field 61 at 0.0 and sets its FX rate in field
     * 423: 1.0 on a yield ticket, otherwise the leg's FxRate column.
     */
    @Override
    public void messageCreatedFromLeg(OEMessage legMessage)
    {
        super.messageCreatedFromLeg(legMessage);

        // reset order type and limit price 0.0 on the leg
        legMessage.replaceField(new OEFieldOrderType(0));
        legMessage.replaceField(new OEFieldDouble(61, 0.0));

        if (isYieldTicket())
        {
            // yield spreads always send an FX rate of 1.0
            String fxRateStr = PairsAttribute.toStringValue(1.0);
            legMessage.replaceField(new OEFieldString(423, fxRateStr));
        }
        else
        {
            // transfer the FX rate from the leg attribute to the child order
            Long legNo = legMessage.getLongValue(682);
            if (legNo != null)
            {
                int legIndex = (int)(legNo - 1);
                String fxRate = getAttrStringValue(legIndex, "FxRate");
                if (fxRate != null)
                {
                    legMessage.replaceField(new OEFieldString(423, fxRate));
                }
            }
        }
    }

    /**
     * Returns null when the leg has no attribute of that name.
     */
    private String getAttrStringValue(int legIndex, String attrName)
    {
        String value = null;
        PairsAttribute attr = getAttr(legIndex, attrName);
        if (attr != null)
        {
            value = attr.getStringValue();
        }
        return value;
    }

    /**
     * A spinner value that is missing or NaN counts as no price and yields null.
     */
    private Double getSpreadPrice()
    {
        Double valueDbl = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
        if (valueDbl == null || valueDbl.isNaN())
            valueDbl = null;
        return valueDbl;
    }

    /**
     * validate non-pairs specific parent attributes.
     * add errors if invalid
     *
     * @param dlgTitle
     * @param dlgText
     * @return number of errors
     */
    int validateStrategyParentAttributes(StringBuilder dlgTitle, StringBuilder dlgText)
    {
        int errorCount = 0;

        // An unreadable spread price adds one error text and counts as one error; dlgTitle is left
        // unchanged.
        Double valueDbl = MLSDestProvider.toDoubleValue(priceField.getValue(), null);
        if (valueDbl == null || valueDbl.isNaN())
        {
            dlgText.append("Unable to verify Spread Price - please reenter" + "<br/>");
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Opens the ticket without target legs.
     */
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe)
    {
        openTicketEvent(data, mpe, null);
    }

    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs)
    {
        // The mode is BUY unless the event is SELL, TARGET_BUY or TARGET_SELL; the spread is
        // loaded before switchMode so postInit and the side inversion act on its legs, and targets
        // load last onto the summary panel.
        MultiLegSpread spread = (MultiLegSpread)mpe.getSource();
        Log.put(this, 4L, "opening ticket for spread:" + spread.toString());
        Mode mode = Mode.BUY;
        if (mpe.typeEquals(SyntheticSymbolEvent.Type.SELL))
            mode = Mode.SELL;
        else if (mpe.typeEquals(SyntheticSymbolEvent.Type.TARGET_BUY))
            mode = Mode.TARGET_BUY;
        else if (mpe.typeEquals(SyntheticSymbolEvent.Type.TARGET_SELL))
			mode = Mode.TARGET_SELL;
        setSpread(spread);
        switchMode(mode);
        loadTargets(targetLegs);
    }


    /**
     * Flips every leg's side; updateBuySellButton calls it outside replace mode and setOrders
     * calls it for a sell order.
     */
    private void invertLegSides()
    {
        if (spread == null)
            return;
        for (int i = 0; i < spread.getLegCount(); ++i)
        {
            getModel(false).getLeg(i).invertSide();
        }
    }

    /**
     * Expiry choices are initialised for the GEL-RV destination.
     */
    private void initExpire()
    {
        expiresTIFManager.initExpire("GEL-RV");
    }

    /**
     * Sets the Qty Ratio of otherQtyLeg to its Qty divided by mainQtyLeg's Qty, e.g. 300 and 100
     * give 3.0.
     */
    private void calculateRatios()
    {
        int mainShares = getAttr(mainQtyLeg, "Qty").getIntegerValue();
        int otherShares = getAttr(otherQtyLeg, "Qty").getIntegerValue();
        double ratio = ((double)otherShares / (double)mainShares);
        getAttr(otherQtyLeg, "Qty Ratio").setValue(ratio);
    }

    /**
     * Checks every leg, then asks about invalid alt ids and odd lots, either of which can stop at
     * once, and finally shows all counted errors in one dialog.
     */
    @Override
    public boolean isTicketValid()
    {
        StringBuilder dlgTitle = new StringBuilder();
        StringBuilder dlgText = new StringBuilder();
        StringBuilder roundLotWarnings = new StringBuilder();

        int errorCount = 0;
        String name;
        ArrayList<String> altIdErrList = new ArrayList<String>();
        ArrayList<Integer> customTextMissing = new ArrayList<Integer>();

        for (PairsLeg leg : getModel().getLegs())
        {
            int qty = getAttr(leg.getLegNum(), "Qty").getIntegerValue();

            // Check for odd lots
            SymbolData legData = leg.getSymbolData();

            // The odd lot check runs only when the settings require it, and a round lot size of 0
            // is skipped; e.g. quantity 150 with round lot 100 leaves 50 and adds a warning row.
            if (OESettingsData.requireVerifyOddLotOrder() && legData != null)
            {
                SymbolAttributeData roundLotSize = legData.getAttribute(2352);

                if (roundLotSize != null)
                {
                    if (((Long)roundLotSize.getValue()) != 0)
                    {
                        if (qty % ((Long)roundLotSize.getValue()) != 0)
                        {
                            String message = "<TR><TH align=left>Leg Symbol<br></TH><TD>" + legData.getDisplaySymbolString() +
                                    " </TD></TR><TR><TH align=left>Order Quantity<br></TH><TD>" + qty +
                                    " </TD></TR><TR><TH align=left>Round Lot Size<br></TH><TD>" + roundLotSize +
                                    " </TD></TR><TD></TD>";

                            roundLotWarnings.append(message);
                        }
                    }
                }
            }

            // A zero Qty or a zero Qty Ratio is an error for the leg, reported with its 1-based
            // number.
            if (qty == 0)
            {
                dlgTitle.append("Qty");
                dlgText.append("Leg: " + (leg.getLegNum() + 1) + ": " + "Qty" + "  is required<br />");
                errorCount++;
            }

            double r = getAttr(leg.getLegNum(), "Qty Ratio").getDoubleValue();
            if (r == 0.0)
            {
                name = "Qty Ratio";
                dlgTitle.append(name);
                dlgText.append("Leg: " + (leg.getLegNum() + 1) + ": " + name + "  is required<br />");
                errorCount++;
            }

            // check valid AltIDs
            String err = AltIdVerifier.getAltIdValidationMessageString(this, leg.getSymbolData());
            if (err != null)
                altIdErrList.add(err);

            // With sub-accounts required, a blank value is an error, and a value outside the
            // eligible display names is an error only if no sub-account with that name exists at
            // all.
            if (isSubAccountRequired)
            {
                // the account requires sub-accounts; check that we have a valid sub-account
                String subAcct = getAttr(leg.getLegNum(), "SubAccount").getStringValue();
                if (subAcct != null && ! subAcct.isEmpty())
                {
                    // check against the valid sub-account display names
                    boolean found = false;
                    for (int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++)
                    {
                        if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i]))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        // to be extra sure check if there is a sub-account with this display name
                        // and if so, allow it
                        if (!OESubAccountsData.isSubAccountExist(subAcct))
                        {
                            dlgTitle.append("Sub Account");
                            dlgText.append("Leg: " + (leg.getLegNum() + 1) + ": <b>" + subAcct + "</b> is not a valid Sub-Account<br />");
                            errorCount++;
                        }
                    }
                }
                else
                {
                    dlgTitle.append("Sub Account");
                    dlgText.append("Leg: " + (leg.getLegNum() + 1) + ": Sub-Account is required<br />");
                    errorCount++;
                }
            }

            // validate custom text when the user feature requires it
            if (UserData.getMasterUser().isFeatureEnabled(115))
            {
                // With user feature 115 enabled, legs lacking CustText1 are collected and reported
                // as a single error listing their 1-based numbers.
                String customText = getAttr(leg.getLegNum(), "CustText1").getStringValue();
                if (customText == null || customText.isEmpty())
                {
                    customTextMissing.add(leg.getLegNum() + 1);
                }
            }
        }

        if (customTextMissing.size() > 0)
        {
            dlgTitle.append("Custom Text 1");
            dlgText.append("Leg: " + customTextMissing.toString() + ": CustText1 is required when sending orders from this ticket.<br />");
            errorCount++;
        }

        // The alt id and odd lot prompts come before the error dialog, so a user who declines
        // either one sees no error list.
        if (altIdErrList.size() > 0)
        {
            boolean okToContinue = AltIdVerifier.continueWithInvalidAltIds(this, altIdErrList);
            if (!okToContinue)
                return false;
        }

        if (roundLotWarnings.length() > 0)
        {
            roundLotWarnings.insert(0, "<html><TABLE border=\"0\"");
            roundLotWarnings.insert(0,"Order Quantity is an Odd Lot Quantity" + "\n");
            roundLotWarnings.append("</TABLE></html>");
            roundLotWarnings.append("\n" + "Continue with this order?");
            int okToContinue = JOptionPane.showConfirmDialog(this,
                    roundLotWarnings,
                    "Verify Warnings",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            if(okToContinue != JOptionPane.YES_OPTION)
                return false;
        }

        // validate additional attributes at parent strategy level
        errorCount+= validateStrategyParentAttributes(dlgTitle, dlgText);

        // Errors from the legs and from the parent price are shown together, and any error blocks
        // the ticket.
        if (errorCount > 0)
        {
            notifyInvalid(errorCount, dlgTitle.toString(), dlgText.toString());
            return false;
        }

        return true;
    }


    /**
     * Uses the title only for a single error and "Entries" otherwise; more than 10 errors go into
     * a 300 by 200 scroll pane.
     */
    private void notifyInvalid(int errorCount, String title, String errorText)
    {
        String str = "<html><body>" + errorText + "</body></html>";
        JComponent comp = new JLabel(str);
        if (errorCount > 10)
        {
            comp = new JScrollPane(comp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            comp.setPreferredSize(new Dimension(300, 200));
        }
        JOptionPane.showMessageDialog(this, comp, "Invalid " + (errorCount == 1 ? title : "Entries"), JOptionPane.ERROR_MESSAGE);
    }



    @Override
    public void setCurrentMode(Mode newMode)
    {
        super.setCurrentMode(newMode);
    }

    /**
     * Rebuilds the ticket from existing orders, taking the spread, quantity, side, price and
     * expiry from the first message only; any failure is logged and shown in an error dialog.
     */
    @Override
    public void setOrders(Collection<OEMessage> messages)
    {
        if (messages != null)
        {

            this.messages = Lists.newArrayList();
            // store original messages passed
            for (OEMessage message : messages)
            {
                if (message != null)
                {
                    this.messages.add(message.copy());
                }
            }
        }

        try
        {
            isPriceInitialized = true;

            OEMessage firstMsg = messages.iterator().next();
            OEField f = firstMsg.findField(462);
            byte[] b = f.getData();
            // The spread comes from the compressed bytes under oe id 462, as written by
            // creatingMessageFromLeg.
            MultiLegSpread spread = MultiLegSpread.decompress(b);
            spread.associateHandler(true);
            setSpread(spread);

            // Oe id 250 is the spread Order Qty; without it the spread quantity is the leg shares
            // over the Qty Ratio in field 841, e.g. 300 shares at ratio 3 give 100.
            OEField originalQtyF = firstMsg.findField(250);
            if (originalQtyF != null)
            {
                int originalQty = originalQtyF.getDataAsInt();
                sizeField.setValue(originalQty);
            }
            else
            {
                int legQty = firstMsg.getNumShares();
                String ratioStr = firstMsg.getString(841);
                Double ratio = Double.valueOf(ratioStr);
                Double spreadQty = legQty/ratio;
                sizeField.setValue(spreadQty);
            }

            // Trade type 1 restores buy, and 2 restores sell with the leg sides inverted; any
            // other value is only logged.
            OEField ttypeField =  firstMsg.findField(tradeTypeAttribute.getOeId());
            if (ttypeField.toString().compareTo("1") == 0)
                buyRadio.setSelected(true);
            else if (ttypeField.toString().compareTo("2") == 0)
            {
                sellRadio.setSelected(true);
                invertLegSides();
            }
            else
                StringOut.println("MLS ticket opened with unsupported mode: " + ttypeField.toString());

            updateBuySellButton();

            // replace mode
            if (ticketView.getMode() == 1)
            {
                // Mode 1 is replace: the button reads Change and the side cannot be switched.
                buySellButton.setText("Change");
                buyRadio.setEnabled(false);
                sellRadio.setEnabled(false);
            }

            if (showPrice)
            {
                OEField priceF = firstMsg.findField(spreadPriceAttr.getOeId());
                priceField.setCalculateStepSize(false);
                // The stored price text is parsed with the default locale's number format before
                // it is loaded.
                Double d = DecimalFormat.getInstance().parse(priceF.getDataAsString()).doubleValue();
                setPrice(d, spread);
            }

            isInTheMoneyCalcReady = true;

            expiresTIFManager.loadFromOEMessage(firstMsg);
        }
        catch (Exception ex)
        {
            String errMsg = "Sorry, an error has occurred.\r\nThe ticket can't be populated with the given order data.\r\n\r\n" + ex.toString();
            Log.err(this, errMsg, ex);
            JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Copies sub-account, memo, custom texts, FX rate and, in target mode, target leg data from
     * each order into its leg; absent fields leave the leg unchanged.
     */
    @Override
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message)
    {
        super.legCreatedFromMessage(leg, message);

        OEField subAcctField = message.getOEField(1327);
        OEField memoField = message.getOEField(883);
        OEField custText1Field = message.getOEField(1318);
        OEField custText2Field = message.getOEField(1319);
        OEField custText3Field = message.getOEField(1563);

        if (subAcctField != null)
        {
            leg.getLegAttribute("SubAccount").setValue(subAcctField.getDataAsString());
        }

        if (memoField != null)
        {
            leg.getLegAttribute("Memo").setValue(memoField.getDataAsString());
        }

        if (custText1Field != null)
        {
            leg.getLegAttribute("CustText1").setValue(custText1Field.getDataAsString());
        }

        if (custText2Field != null)
        {
            leg.getLegAttribute("CustText2").setValue(custText2Field.getDataAsString());
        }

        if (custText3Field != null)
        {
            leg.getLegAttribute("CustText3").setValue(custText3Field.getDataAsString());
        }

        OEField orderFxRate = message.getOEField(423);
        if (orderFxRate != null)
        {
            leg.getLegAttribute("FxRate").setValue(orderFxRate.getDataAsString());
        }
        if(((MLSTicketView)ticketView).isTargetMode())
		{
			// Only orders carrying a target id under 36903 add target leg data, which
			// setOrdersIsCompleted later hands to a target manager.
			Long targetId = message.getLongValue(36903);

			if (targetId != null)
			{
				MLSTargetLegData targetData = new MLSTargetLegData(leg.getLegNum(), message);
				replaceTargetLegs.add(targetData);
			}
		}
    }

    /**
     * Finishes loading by mode: 1 completes an edit and builds a target manager from the collected
     * target legs, 0 completes a resend, and other modes do nothing.
     */
    @Override
    public void setOrdersIsCompleted()
    {
        // 1 = replace mode, 0 = new order
        if (ticketView.getMode() == 1)
        {
            doEditOrdersIsCompleted();
			if(!replaceTargetLegs.isEmpty())
			{
				targetManager = new MLSTargetManager((MLSTicketView)ticketView, replaceTargetLegs);
			}
        }
        else if (ticketView.getMode() == 0)
        {
            doResendOrdersIsCompleted();
        }
    }

    /**
     * A resend gives nameAttr a new unique id and, when messages were loaded and a spread exists,
     * sets the spread name as the synthetic symbol name; an exception is printed and rethrown.
     */
    private void doResendOrdersIsCompleted()
    {
        String uniqueLocateID = AutoBorrowUtil.getUniqueLocateId();
        nameAttr.setValue(uniqueLocateID);
        if (messages.isEmpty())
        {
            return;
        }
        try
        {
            if (spread != null)
                setSyntheticSymbolName(spread.getName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Locks what an order change may not alter: the account and ref id combos, basket attributes
     * without edit-on-modify, and leg attributes that are neither edit-on-modify nor listed below.
     */
    private void doEditOrdersIsCompleted()
    {
        PairsModel m = getModel(false);

        //Disable Account and available refids so editing is not allowed.
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);
        for (PairsBasketAttribute a : m.getBasketAttributes())
        {
            a.getComponent().setEnabled(a.isEditOnModify());
        }

        // Names are wrapped in ! on both sides so only whole names match, e.g. CustText is not
        // found in !CustText1!.
        String delim = "!";
        String allowedToEditAttrs = delim + "SubAccount" + delim +
                "Memo" + delim +
                "CustText1" + delim +
                "CustText2" + delim +
                "CustText3" + delim;

        for (int i = 0; i < m.getLegs().size(); i++)
        {
            PairsLeg leg = m.getLeg(i);
            for (PairsLegAttribute attr : leg.getLegAttributes())
            {
                boolean editOnChangeOrder = (attr.isEditOnModify()
                        || ((allowedToEditAttrs.indexOf(delim + attr.getName() + delim) != -1)));
                if (!editOnChangeOrder)
                    attr.setEditable(false);
            }
        }
        isInTheMoneyCalcReady = true;
    }

    /**
     * Returns EMEA when any leg's exchange is in EMEA_EXEMPTION_EXCHANGES or is known with a
     * region other than Americas, otherwise NA; legs without symbol data or with a non-positive
     * exchange id do not count.
     */
    private String getRegion(MultiLegSpread spread)
    {
        boolean forceEMEA = false;
        for (int i = 0; i < spread.getLegCount(); i++)
        {
            int exchInt = (spread.getSubscribedSymbolData(i) != null) ? spread.getSubscribedSymbolData(i).getExchangeInt() : -1;
            if (exchInt > 0)
            {
                if(IntStream.of(EMEA_EXEMPTION_EXCHANGES).anyMatch(ex -> ex == exchInt))
                {
                    forceEMEA = true;
                }
                else
                {
                    ExchangeCode exchange = ExchangeCode.getExchangeCode(exchInt);
                    // known exchanges outside the Americas force the EMEA region
                    if (exchange != null && !"Americas".equalsIgnoreCase(exchange.getExchangeRegion()))
                    {
                        forceEMEA = true;
                    }
                }
            }
        }

        return forceEMEA ? "EMEA" : "NA";
    }

    /**
     * Makes the button text, colours and trade type match the selected radio; outside replace mode
     * it also sets trade type and position and flips every leg side, so with a spread loaded each
     * change of selection inverts the legs once.
     */
    private void updateBuySellButton()
    {
        if (buyRadio.isSelected())
        {
            buySellButton.setText(BUY_STRING.toUpperCase());
            setBuyButtonColor(buySellButton);
            if (!ticketView.isReplaceMode())
            {
                tradeTypeAttribute.setValue("1");
                positionAttr.setValue(POSITION_SETUP);
            }
        }
        else if (sellRadio.isSelected())
        {
            buySellButton.setText(SELL_STRING.toUpperCase());
            setSellButtonColor(buySellButton);
            if (!ticketView.isReplaceMode())
            {
                tradeTypeAttribute.setValue("2");
                positionAttr.setValue(POSITION_UNWIND);
            }
        }

        if (!ticketView.isReplaceMode())
            invertLegSides();

        setRenderedButtonsColor();
        setInTheMoneyDisplay();
    }


    private void setBuyButtonColor(JButton button)
    {
        setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(
                OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }

    private void setSellButtonColor(JButton button)
    {
        setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(
                OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }

    private void setButtonColor(JButton button, Color fgColor, Color bgColor)
    {
        button.setForeground(fgColor);
        button.setBackground(bgColor);
    }

    /**
     * Tints the spinner buttons with the background colour of the current side.
     */
    private void setRenderedButtonsColor()
    {
        Color bgColor = getBuySellColor();
        sizeField.setButtonColor(bgColor);
        priceField.setButtonColor(bgColor);
    }

    private Color getBuySellColor()
    {
        Color buttonColor = null;
        if (sellRadio.isSelected())
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        else
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        return buttonColor;
    }

    /**
     * Ignored in replace mode and for sources other than SyntheticSymbolEvent; a modify of the
     * spread loaded here, matched by uuid, only tells the user to reopen the ticket, and the
     * ticket keeps its current spread.
     */
    @Override
    public void stateChanged(ChangeEvent evt)
    {
        super.stateChanged(evt);
        if (ticketView.getMode() == 1 || ! (evt.getSource() instanceof SyntheticSymbolEvent))
            return;

        SyntheticSymbolEvent sse = (SyntheticSymbolEvent)evt.getSource();
        if (sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML))
        {
            if (spread != null && spread.getUuid().compareTo(sse.getSyntheticSymbol().getUuid()) == 0)
            {
                JOptionPane.showMessageDialog(this, "To apply changes to spread, close and re-open ticket");
            }
        }
    }

    private void dependencyCheck()
    {
    }

    /**
     * Logs an error with a stack trace when the oe id found for a title differs from the expected
     * one.
     */
    private void dependencyCheck(String title, int expectedOeId)
    {
        int oeId = getFixIdForTitle(title);
        if (oeId != expectedOeId)
        {
            Log.err(this, "Dependency check failed, broker algo param: " + title
                    + ", oe id: " + oeId + " does not match expected oe id value of " + expectedOeId);
            Log.err(this, "Expected values are hard-coded in SynthetheticSymbolMgr", new Exception());
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
    }

    /**
     * On a yield ticket the yield columns are anchored to the price columns (Ask Yield to Ask, Bid
     * Yield to Bid); no alternative column names are given.
     */
    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        HashMap<String, String> altColNamesMap = new HashMap<String, String>();
        HashMap<String, String> anchoredColsMap = null;

        if (isYieldTicket())
        {
            anchoredColsMap = new HashMap<String, String>();
            anchoredColsMap.put(ASK_YIELD, ASK_PRICE);
            anchoredColsMap.put(BID_YIELD, BID_PRICE);
        }

        super.loadLayout(name, layout, altColNamesMap, anchoredColsMap);
    }


    @Override
    public void setExecutable(boolean b)
    {
        buySellButton.setEnabled(b);
    }

    @Override
    public void showWarning(String warning)
    {
        lblWarningText.setText(warning);
    }


    /**
     * No leg column is treated as a leg limit field.
     */
    @Override
    public boolean isLegLimitField(String name)
    {
        return false;
    }

    /**
     * The RefID popup lists every ref id, including those read from file.
     */
    private void initRefIds()
    {
        String[] refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
        refIDDisplayNameAttribute.setPopupHelp(refIDArray);
    }

    /**
     * Uses the spread's trimmed Ref_ID for the leg or, when that is blank, the trimmed default id
     * for the leg symbol if one exists; otherwise the column stays blank.
     */
    private void loadRefIdFromSpread(MultiLegSpread spread, int legIndex, SymbolData legSymbolData)
    {
        PairsAttribute attr = getAttr(legIndex, "RefID");
        if (attr != null)
        {
            Object attrObj = spread.getAttribute(legIndex, "Ref_ID");
            String refID = (attrObj == null ? "" : attrObj.toString());
            refID = refID.trim();  // spacetrim the MLS ref id
            attr.setValue(refID);
            if (refID.isEmpty())
            {
                if (legSymbolData != null)
                {
                    refID = OERefIDsData.getDefaultID(legSymbolData);
                    if (refID != null)
                        refID = refID.trim();  // spacetrim the MLS ref id
                }
                if (refID != null && ! refID.isEmpty())
                    attr.setValue(refID);
            }
        }
    }


    /**
     * This will select a sub-account to be used for the leg
     * From this priority order:
     *
     *    1. Sub-account configured in spread
     *    2. Mapped sub-account for the currently selected account
     *    3. Mapped sub-account for this MLS destination
     *    4. Sub-Account mapped to the SymbolData's exchange
     *
     * @param sd
     * @param leg
     */
    private void updateSubAccountOrDefault(SymbolData sd, PairsLeg leg)
    {
        // No default is applied while replacing or resending.
        if (ticketView.getMode() == 1 || this.isResend())
            return;

        // Nothing is chosen when no eligible sub-accounts are listed.
        if (subAccountInfo.subAcctDisplayNames != null && subAccountInfo.subAcctDisplayNames.length > 0)
        {
            SubAccount subAcct = null;
            Object value = spread.getAttribute(leg.getLegNum(), "Sub_Acct");
            String subAcctStr = value == null ? "" : value.toString();
            subAcct = OESubAccountsData.getSubAccountByDisplayName(subAcctStr);
            if (subAcct != null && subAcct.getDisplayName().length() > 0)
            {
                // the saved value is a valid sub-account
                Log.ui(this, "Using SubAccount saved from spreads settings: %s", subAcctStr);
            }
            else
            {
                // The account override is checked before the destination override, and either one
                // takes precedence over the exchange default.
                if (subAccountInfo.subAccountByAccounts != null && subAccountInfo.subAccountByAccounts.isOverrideExchangeDefaultSubAccount())
                {
                    // override the mapped default sub-account
                    OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
                    subAcct = OESubAccountsData.getAcctDefaultSubAccount(acct);
                    Log.ui(this, "Using SubAccount defaults for Account: %s", acct.getDisplayName());
                }
                else if (subAccountInfo.subAccountDestinations != null && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount())
                {
                    // override with the default for the destination
                    subAcct = OESubAccountsData.getDestDefaultSubAccount("GEL-RV");
                    Log.ui(this, "Using SubAccount defaults for MLS destination: %s", "GEL-RV");
                }
                else if (sd != null)
                {
                    // update Sub_Acct with the exchange mapped for the symbol
                    OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
                    OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(exchangeId);

                    subAcctStr = CustomDefaultsUtil.getStringProperty(sd, defaults, defaultSet, "oe.default.subAccount");
                    if (subAcctStr != null)
                    {
                        subAcct = OESubAccountsData.getSubAccountByName(subAcctStr);
                        Log.ui(this, "Using SubAccount defaults for leg symbol exchange: %s", exchangeId);
                    }
                }
            }

            // A chosen sub-account is applied only when it is among the eligible ones; its
            // non-null memo and custom texts are copied onto the leg as well.
            if (subAcct != null)
            {
                // check that the sub-account is available for this destination, if not we will leave the sub-account blank
                if (subAccountInfo.isAvailableSubAccount(subAcct.getDisplayName()))
                {
                    getAttr(leg.getLegNum(), "SubAccount").setValue(subAcct.getDisplayName());

                    // also set all the custom fields mapped to the sub-account
                    if (subAcct.getMemo() != null)
                        getAttr(leg.getLegNum(), "Memo").setValue(subAcct.getMemo());

                    if (subAcct.getCustomText1() != null)
                        getAttr(leg.getLegNum(), "CustText1").setValue(subAcct.getCustomText1());
                    if (subAcct.getCustomText2() != null)
                        getAttr(leg.getLegNum(), "CustText2").setValue(subAcct.getCustomText2());
                    if (subAcct.getCustomText3() != null)
                        getAttr(leg.getLegNum(), "CustText3").setValue(subAcct.getCustomText3());

                    Log.ui(this, "SubAccount: %s, memo: %s, text1: %s, text2: %s", subAcct.getDisplayName(), subAcct.getMemo(), subAcct.getCustomText1(), subAcct.getCustomText2());
                }
                else
                {
                    StringOut.println("Error - SubAccount configured in spread is not available: " + subAcct.getDisplayName());
                }
            }
        }
    }

    /**
     * Init the data structures to keep track of the sub-accounts that are available for MLS and worked
     * into the UI.
     * @param isSubAccountRequired
     */
    private void initSubAccounts(boolean isSubAccountRequired)
    {
        initSubAccounts(isSubAccountRequired, false);
    }

    /**
     * Eligible sub-accounts are those in both the selected account's list and the GEL-RV
     * destination's list, using the lists without blank when sub-accounts are required and the
     * WithBlank lists otherwise; errors are logged.
     */
    private void initSubAccounts(boolean isSubAccountRequired, boolean reloadLegCombos)
    {
        try
        {
            OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
            // get the sub-accounts for this accounts
            subAccountInfo.subAccountByAccounts = OESubAccountsData.getSubAccountByAccount(acct);
            List<SubAccount> subAccountsAcct = isSubAccountRequired ? OESubAccountsData.getSubAccountList(acct, true) : OESubAccountsData.getSubAccountListWithBlank(acct, true );
            // get the sub-accounts for this destination
            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination("GEL-RV");
            List<SubAccount> subAccountsDest = isSubAccountRequired ?  OESubAccountsData.getSubAccountList("GEL-RV") : OESubAccountsData.getSubAccountListWithBlank("GEL-RV");

            //the eligible sub-accounts are the intersection
            subAccountInfo.subAccounts = subAccountsAcct.stream().filter(subAccountsDest::contains).collect(Collectors.toList());
            subAccountInfo.initArrays();

           // Shown once per ticket, later on the Swing event queue, when sub-accounts are required
           // but none are eligible.
           if (isSubAccountRequired && subAccountInfo.subAccounts.isEmpty() && !subAccountWarningWasShown)
            {
                subAccountWarningWasShown = true;
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "SubAccount required on order but no SubAccounts defined"));
            }

           // With reloadLegCombos each leg gets the new list and a default, the account's default
           // sub-account replaced by the spread's Sub_Acct when that is in the list; otherwise
           // only the shared SubAccount popup is updated.
           if (reloadLegCombos)
           {
               for (int leg=0; leg < spread.getLegCount(); leg++)
               {
                   PairsAttribute pa = getAttr(leg, "SubAccount");
                   ((StringLegAttribute)pa).setPopupHelp(subAccountInfo.subAcctDisplayNames);

                   // default to the account's sub-account, or the spread's when it is available
                   SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount(acct);
                   String defaultSubAcctName = acctSubAccount != null ? acctSubAccount.getDisplayName() : "";

                   Object value = spread.getAttribute(leg, "Sub_Acct");
                   if (value instanceof String && value.toString().trim().length() > 0)
                   {
                       if (Arrays.asList(subAccountInfo.subAcctDisplayNames).contains(value))
                           defaultSubAcctName = value.toString().trim();
                   }

                   pa.setValue(defaultSubAcctName);
               }
           }
           else
               subAcctNameAttribute.setPopupHelp(subAccountInfo.subAcctDisplayNames);

        }
        catch(Exception ex)
        {
            Log.err(this, "Error getting sub-accounts", ex);
        }
    }

    /**
     * Assigns target leg i to spread leg i, setting its RefID and summary row, so targetLegs needs
     * at least as many entries as the spread has legs; does nothing without a summary panel,
     * targets or a spread.
     */
    private void loadTargets(List<MLSTargetLegData> targetLegs)
	{
		if(targetSummaryPanel!= null && targetLegs!=null)
		{
			if(spread!=null)
			{
				for(int i = 0; i < spread.getLegCount(); i++)
				{
					MLSTargetLegData targetLeg = targetLegs.get(i);
					NTarget target = targetLeg.getLegTarget();
					getAttr(i, "RefID").setValue(target.getUserRefID());
					targetSummaryPanel.loadTargetInfo(targetLeg, false);
				}

				// A target manager is created only when there are target legs.
				if(targetLegs.size() > 0)
					targetManager = new MLSTargetManager((MLSTicketView)ticketView, targetLegs);
			}
		}
	}

    /**
     * Refreshes one target row, revalidates that leg's Qty against it and re-evaluates the send
     * button.
     */
    @Override
    public void updateTarget(MLSTargetLegData legData)
	{
		targetSummaryPanel.loadTargetInfo(legData, true);
		int legSize = getAttr(legData.getLegIndex(), "Qty").getIntegerValue();
		boolean isLegValid = targetManager.validateOrderSizeTargetSize(legSize, legData);
		targetSummaryPanel.targetLegErrorLabel[legData.getLegIndex()].setText((isLegValid ? "" : legData.getErrorMessage()));
		checkEnableSend();

	}

    @Override
    public MLSTargetLegData getTargetLegData(int legIndex)
	{
		return targetSummaryPanel.getTargetLegData(legIndex);
	}

    /**
     * Send is enabled only when every target row's error label is blank.
     */
    private void checkEnableSend()
	{
		boolean enable = true;
		for(int i = 0; i < targetSummaryPanel.getTargetCount(); i++ )
		{
			if(!Util.isEmpty(targetSummaryPanel.targetLegErrorLabel[i].getText(), true))
			{
				enable = false;
				break;
			}
		}
		buySellButton.setEnabled(enable);
	}

    /**
     * Builds the summary inside a scroll pane without horizontal scrolling; the panel itself is
     * returned, and the caller reaches the scroll pane through it.
     */
    private MLSTargetSummaryPanel getMLSTargetsPanel(int targetNum)
	{
		MLSTargetSummaryPanel targetsPanel = new MLSTargetSummaryPanel(targetNum);
		JScrollPane scrollpane = new JScrollPane(targetsPanel);
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollpane.setBorder(BorderFactory.createEmptyBorder());
		return targetsPanel;
	}

    /**
     * Shows one row per target with side, symbol, quantity, leaves, price, ref id and an error
     * label, and keeps each row's leg data by leg index.
     */
    private class MLSTargetSummaryPanel extends JPanel
	{

		private List<MLSTargetLegData> legDatas = new ArrayList<MLSTargetLegData>();
		private int targetCount = 0;
		private JLabel[] targetLegSideField;
		private JLabel[] targetLegSymbolField;
		private JLabel[] targetLegSizeField;
		private JLabel[] targetLegLeavesField;
		private JLabel[] targetLegPriceField;
		private JLabel[] targetLegRefIdField;
		private JLabel[] targetLegErrorLabel;

	private MLSTargetSummaryPanel(int targetCount)
	{
		this.targetCount = targetCount;
		initComponents();
	}


	private void initComponents()
	{
		int row = 0;
		checkLegDataListSize(targetCount);
		targetLegSideField = new JLabel[targetCount];
		targetLegSymbolField = new JLabel[targetCount];
		targetLegSizeField = new JLabel[targetCount];
		targetLegLeavesField = new JLabel[targetCount];
		targetLegPriceField = new JLabel[targetCount];
		targetLegRefIdField = new JLabel[targetCount];
		targetLegErrorLabel = new JLabel[targetCount];

		// There are 27 columns: labels and values sit in the even columns 2 to 26, column 4 is
		// left empty, and the error label takes the growing column 26.
		FormLayout layout = new FormLayout("5dlu, default, 4dlu, default, 1dlu, default, 4dlu, default, 4dlu, default, 1dlu, " +
										   	"fill:[10dlu,default], 4dlu, default, 1dlu, fill:[5dlu,default], 4dlu, default, 1dlu," +
										   	" fill:[10dlu,default], 4dlu, default, 1dlu, default, 5dlu, fill:default:grow, 5dlu",
		"5px");
		setLayout(layout);
		CellConstraints cell = new CellConstraints();
		for(int i = 0; i < targetCount; i++)
		{
			// Rows start with a 5px spacer, so target i lands in row i + 2; a closing 5px row
			// follows the loop.
			layout.appendRow(RowSpec.decode("default"));
			row=layout.getRowCount();

			JLabel targetLeg = new JLabel("Target "+(i+1));
			JLabel targetLegSizeLabel = new JLabel(TARGET_SIZE +":");
			JLabel targetLegLeavesLabel = new JLabel(TARGET_LEAVES+":");
			JLabel targetLegPriceLabel = new JLabel(TARGET_PRICE+":");
			JLabel targetLegRefIdLabel = new JLabel(TARGET_REF_ID+":");

			targetLegSideField[i] = new JLabel();
			targetLegSymbolField[i] = new JLabel();
			targetLegSizeField[i] = new JLabel();
			targetLegLeavesField[i] = new JLabel();
			targetLegPriceField[i] = new JLabel();
			targetLegRefIdField[i] = new JLabel();
			targetLegErrorLabel[i] = new JLabel();

			targetLegErrorLabel[i].setForeground(Color.MAGENTA);
			targetLegSideField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
			targetLegSymbolField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
			targetLegSizeField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
			targetLegLeavesField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
			targetLegPriceField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
			targetLegRefIdField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
			NSwingUtils.setOpaque(targetLegSideField[i], true);
			int insetLR = ScaleUtil.deriveSize(3);
			targetLegSideField[i].setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));

			add(targetLeg, cell.xy(2, row));
			add(targetLegSideField[i], cell.xy(6, row));
			add(targetLegSymbolField[i], cell.xy(8, row));
			add(targetLegSizeLabel, cell.xy(10, row));
			add(targetLegSizeField[i], cell.xy(12, row));
			add(targetLegLeavesLabel, cell.xy(14, row));
			add(targetLegLeavesField[i], cell.xy(16, row));
			add(targetLegPriceLabel, cell.xy(18, row));
			add(targetLegPriceField[i], cell.xy(20, row));
			add(targetLegRefIdLabel, cell.xy(22, row));
			add(targetLegRefIdField[i], cell.xy(24, row));
			add(targetLegErrorLabel[i], cell.xy(26, row));
		}
		layout.appendRow(RowSpec.decode("5px"));
	}

		/**
		 * Load target information for a leg into the row
		 * indicated by the leg index.
		 * @param legData
		 * @param isUpdate is true if already loaded target information is being updated
		 */
		private void loadTargetInfo(MLSTargetLegData legData, boolean isUpdate)
		{
			int legIndex = legData.getLegIndex();
			// The list is padded with nulls first so that set works for any leg index.
			checkLegDataListSize(legIndex + 1);
			legDatas.set(legIndex, legData);

			NTarget target = legData.getLegTarget();
			if(target!=null)
			{
				targetLegSideField[legIndex].setText(target.getSideString());
				targetLegSymbolField[legIndex].setText(target.toString());
				targetLegSizeField[legIndex].setText(Integer.toString(target.getOrderQty()));
				targetLegLeavesField[legIndex].setText(Integer.toString(target.getLeavesQuantity()));
				targetLegSideField[legIndex].setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(target.getSide()));
				targetLegSideField[legIndex].setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(target.getSide()));

				double price = target.getPrice();
				// A price within 0.000000005 of zero is shown as MKT; otherwise it is formatted
				// from the symbol's price bases, or left blank when the symbol data is missing or
				// temporary.
				boolean targetIsMKT = (price > -.000000005 && price < .000000005);
				String priceStr = "MKT";
				if(!targetIsMKT)
				{
					SymbolData symbolData = target.getSymbolData();
					if(symbolData != null && !target.isTmpSymbolData())
					{
						priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price,
								symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
					}
					else
					{
						priceStr = "   ";
					}
				}
				targetLegPriceField[legIndex].setText(priceStr);
				targetLegRefIdField[legIndex].setText(target.getUserRefID());

			}
			validate();
		}

		/**
		 * Pads with nulls until the list holds at least sizeNeeded entries, e.g. size 1 and need 3
		 * add two nulls.
		 */
		private void checkLegDataListSize(int sizeNeeded)
		{
			while (legDatas.size() < sizeNeeded)
				legDatas.add(null);
		}

		private MLSTargetLegData getTargetLegData(int legIndex)
		{
			// Returns null for an index past the end of the list.
			return legIndex < legDatas.size() ? legDatas.get(legIndex) : null;
		}

		private int getTargetCount()
		{
			return targetCount;
		}
	}


    /**
     * Fills each leg's FxRate from the spread's FX_Rate setting; nothing happens without a spread
     * or in replace mode.
     */
    protected void getFxRateValues(MultiLegSpread spread)
    {
        if (spread == null)
            return;

        // no FX rate lookup in replace mode
        if (ticketView != null && ticketView.getMode() == 1)
            return;

        isFxInitialized = true;
        StringOut.println("Initializing FX rates for: " + spread.getName());

        String baseCcy = (String)spread.getAttribute("Base_Ccy");

        for (int legIndex = 0; legIndex < spread.getLegCount(); legIndex++)
        {
            Object fxSetting = spread.getAttribute(legIndex, "FX_Rate");

            // A missing setting means Last+.
            if (fxSetting == null)
            {
                fxSetting = "Last+";
            }


            // A Double is a fixed rate and is applied at once; any value that is neither Double
            // nor String is skipped.
            if (fxSetting instanceof Double)
            {
                Optional<BigDecimal> googleOptional = Optional.of(MultiLegEntity.getFxRateBigDecimal((Double)fxSetting));
                handleRate(legIndex, googleOptional);
                continue;
            }

            if (!(fxSetting instanceof String))
            {
                continue;
            }

            String fxValueStr = (String) fxSetting;

            boolean isPCloseOrLastPlus = fxValueStr.equalsIgnoreCase("PClose") || fxValueStr.equalsIgnoreCase("Last+");
            // Any other text is parsed as a fixed rate and applied at once.
            if (!isPCloseOrLastPlus)
            {
                Optional<BigDecimal> googleOptional = Optional.of(MultiLegEntity.getFxRateBigDecimal(fxValueStr));
                handleRate(legIndex, googleOptional);
                continue;
            }

            // subscribe to the previous close or last price of the FX rate; handleRate is called back with the result
            String legCcy = (String) spread.getAttribute(legIndex, "Ccy");

            // PClose subscribes to field 121 and Last+ to field 202 for the rate from the leg
            // currency to the base currency; the subscriber reports back through handleRate.
            int fieldId = fxValueStr.equalsIgnoreCase("PClose") ? 121 : 202;

            new FxRateSubscriber(fieldId, legIndex, legCcy, baseCcy, this);

        }
    }

    /**
     * Writes a delivered rate into the leg's FxRate column; an absent rate is only logged.
     */
    @Override
    public void handleRate(int legIndex, Optional<BigDecimal> googleOptional)
    {

        if (googleOptional.isPresent())
        {
            PairsAttribute attr = getAttr(legIndex, "FxRate");
            if (attr != null)
                attr.setValue(googleOptional.get().doubleValue());
        }
        else
        {
            StringOut.println("ccy rate for leg: %d: not available", legIndex);
        }
    }


}
