/*
 * Defines a two-leg pairs order ticket whose spread is the ratio of one leg's price to the
 * other's, along with the monitored-pair calculations for that same ratio. init builds hidden,
 * per-leg and basket attributes, and the panel builders lay them out. Every attribute change flows
 * through valueChanged, which runs the matching FieldInteraction entries in order to keep order
 * quantity, per-leg shares, ratios, clip limits and trade values consistent, then redraws the
 * in-the-money formula. A shared stack of the attributes being processed lets nested changes see
 * which field started the chain, so they avoid recomputing it. For monitored pairs,
 * calculateSyntheticSymbolDataAttributes derives setup and unwind ratios from the two legs' prices
 * minus the stored spread limit, and getValueForColumn reads those results back for display.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.RatioLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Ticket strategy that init also registers as the market-data listener for its own ticket; cleanup
 * removes that registration only when the GUI was initialized.
 */
public class JPMPAIRSRATIOStrategy extends AbstractMultiLegStrategy implements PairsMktDataListener {
	/**
	 * Shared resource handler for the pairs bundle; init passes it to
	 * ToolBarButton.createToolbarButton when building the refresh button.
	 */
	protected static ResourceHandler pairsBundle = ResourceManager.getResourceHandler(PairsBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * MessageFormat patterns for the formula panel: the price spec prints a bare price with two
     * decimals, and the term spec prints a symbol with its price in parentheses, e.g. (AAA @
     * 12.50).
     */
    public static final String ITM_PRICE_SPEC = "{0, number, #.00}";
    public static final String ITM_TERM_SPEC = "({0} @ {1, number, #.00})";
    public static final String ITM_LIMIT = "Limit";
    public static final String INPUT_ERROR = "Input Error";
    public static final String VALUE_REQUIRED_FOR = "A value is required for ";

    /**
     * Titles passed to getFixIdForTitle and getDefaultForTitle to look up each attribute's message
     * id and default; several of them also serve as the on-screen label.
     */
    protected static final String EIE_PRODUCT_VERSION = "Product Version";
    protected static final String EIE_EMS_NAME = "OMS/EMS Name";
    protected static final String EIE_EMS_VERSION = "OMS/EMS Version";
    protected static final String EIE_PAIRID = "PairID";
    protected static final String EIE_SEQ_NO = "Pairs List Seq No.";
    protected static final String EIE_NUM_ORDERS = "Total Num Orders";
    protected static final String EIE_POSITION = "Position";
    protected static final String EIE_SPREAD_LIMIT = "Spread Limit";
    protected static final String EIE_MAX_CLIP_SHARES = "Max Clip Shares";
    protected static final String EIE_MIN_CLIP_SHARES = "Min Clip Shares";
    protected static final String EIE_EXEC_STYLE = "Execution Style";
    protected static final String EIE_MAX_VOL = "Max Percentage of Volume";
    protected static final String EIE_LEAD_LEG = "Leading Leg";
    protected static final String EIE_MANAGE_LEGGING = "Manage Legging";
    protected static final String EIE_CCY_NEUTRAL = "Currency Neutral";
    protected static final String EIE_START_TIME = "Start Time";
    protected static final String EIE_END_TIME = "End Time";

    /**
     * Fragments of the HTML status text: the prefix ends with color= and each state string begins
     * with a colour and the closing bracket, so prefix + state + suffix forms one complete bold
     * font tag.
     */
    protected static final String ITM_PREFIX = "<html><body><b><font size=+1 color=";
    protected static final String ITM_SUFFIX = "</font></b></body></html>";
    protected static final String ITM_SPREAD = " = ";
    protected static final String ITM_IN_THE_MONEY = "green>In the Money";
    protected static final String ITM_OUT_OF_THE_MONEY = "gray>Out of the Money";

    /**
     * addToPanel appends LABEL_SUFFIX to every label it creates.
     */
    protected static final String LABEL_SUFFIX = ": ";
    protected static final String LABEL_PCT = " (%)" + LABEL_SUFFIX;
    protected static final String LABEL_DOLLARS = " ($)" + LABEL_SUFFIX;

    protected static final String SHARES = "Shares";
    protected static final String ORDER_RATIO = "Order Ratio";
    protected static final String LIMIT_PRICE = "Limit Price";
    protected static final String TRADE_AMOUNT = "Value";
    protected static final String NAME = "Pair ID";
    protected static final String ORDER_QTY = "Order Qty";

    protected static final String START_TIME = "Start Time";
    protected static final String END_TIME = "End Time";

    protected static final String MAX_VOL = "Max Pct Vol";

    protected static final String YES = "Yes";
    protected static final String NO = "No";

    protected static final String AGGRESSIVE = "Aggressive"; // 1
    protected static final String LEAD_PASSIVE = "Lead Passive"; // 2

    protected static final String MOST_DIFFICULT = "Most Difficult"; // 1
    protected static final String BUY = "Buy"; // 3
    protected static final String SELL = "Sell"; // 2
    protected static final String BOTH = "Both"; // 4

    protected static final String AGGRESS_IMMEDIATELY = "Aggress Immediately"; // 1
    protected static final String STOP_LOSS = "Stop Loss / Time Limit"; // 2

    /**
     * Display options and the values sent in the order message are paired by index, so each pair
     * of arrays must keep the same length and order; for example lead leg Buy sits at index 2 and
     * is sent as 3, matching the numbers noted beside the constants.
     */
    protected static final String[] EXEC_STYLE_OPTIONS = { AGGRESSIVE, LEAD_PASSIVE };
    protected static final String[] EXEC_STYLE_OE_VALUES = { "1", "2" };
    protected static final String[] LEAD_LEG_OPTIONS = { MOST_DIFFICULT, SELL, BUY, BOTH };
    protected static final String[] LEAD_LEG_OE_VALUES = { "1", "2", "3", "4" };
    protected static final String[] MANAGE_LEGGING_OPTIONS = { AGGRESS_IMMEDIATELY, STOP_LOSS };
    protected static final String[] MANAGE_LEGGING_OE_VALUES = { "1", "2" };
    protected static final String[] CCY_NEUTRAL_OPTIONS = { YES, NO };
    protected static final String[] CCY_NEUTRAL_OE_VALUES = { "Y", "N" };

    /**
     * Assigned only in getBottomPanel; setInTheMoneyDisplay writes the formula and in-the-money
     * state to it, so the bottom panel must exist before that method runs.
     */
    protected ActivationRulePanel rulePanel;

    /**
     * Hidden attribute carrying the current mode name; switchMode keeps it in step with the mode,
     * and init hands its message id to the ticket view.
     */
    protected PairsAttribute positionAttr;

    protected PairsBasketAttribute nameAttr;
    protected SpinnerBasketAttribute orderQtyAttr;
    protected PairsBasketAttribute spreadLimitAttr;
    protected SpinnerBasketAttribute maxClipSharesAttr, minClipSharesAttr;
    protected ComboBoxBasketAttribute execStyleAttr;
    protected SpinnerBasketAttribute pctVolAttr;
    protected ComboBoxBasketAttribute leadLegAttr;
    protected ComboBoxBasketAttribute manageLeggingAttr;
    protected ComboBoxBasketAttribute ccyNeutralAttr;
    protected TimeBasketAttribute startTimeAttr;
    protected TimeBasketAttribute endTimeAttr;
    protected ToolBarButton btnSuggestLimitPrice;

    /**
     * Value transformers shared by every attribute that sends a double or an integer as text.
     */
    protected PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
    protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();

    /**
     * Attributes whose changes are currently being processed, innermost on top; valueChanged
     * pushes on entry and pops on exit, so a nested change can see the attributes that triggered
     * it.
     */
    Stack<PairsAttribute> stack = new Stack<PairsAttribute>();

    /**
     * Interactions run in insertion order on each change; cleanup clears this list and releases
     * it.
     */
    List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();

    /**
     * Read once in init: the end time attribute is created only when this is true, so it must be
     * set before init runs.
     */
    protected boolean useEndTime = true;
    /**
     * Decides in init whether the per-leg limit price can be edited.
     */
    protected boolean enableLimitPrices = true;
    protected boolean setSharesBasedOnMktValue = false;
    protected boolean isMktValueUdateInProgress = false;

    /**
     * When true, calculateLimitPrices prints each setup and unwind computation to standard output.
     */
    protected boolean showCalcs = false;

    protected static final int INIT_MIN_SHARES = 10;
    /**
     * A null default leaves both clip share spinners empty until a value is entered.
     */
    protected static final String INIT_CLIP = null;

    @Override
    public boolean init() {
        // Starts in setup mode and pins the buy/sell count to one by giving min, default and max
        // the same value; the default basket panel is replaced by the panels that getBasketPanel
        // returns.
        setCurrentMode(Mode.SETUP);
        setMinBuySellCount(1);
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);
        setUseDefaultBasketPanel(false);

        // Hidden attributes go out with the order but are not shown; their message ids come from
        // the title lookup.
        PairsAttribute apiVersion = new PairsAttribute(getTicketId(), EIE_PRODUCT_VERSION);
        apiVersion.oeId(getFixIdForTitle(EIE_PRODUCT_VERSION));
        apiVersion.defaultValue("1.0");
        addHiddenAttribute(apiVersion);

        PairsAttribute emsName = new PairsAttribute(getTicketId(), EIE_EMS_NAME);
        emsName.oeId(getFixIdForTitle(EIE_EMS_NAME));
        emsName.defaultValue("EXAMPLE_EMS");
        addHiddenAttribute(emsName);

        PairsAttribute emsVersion = new PairsAttribute(getTicketId(), EIE_EMS_VERSION);
        emsVersion.oeId(getFixIdForTitle(EIE_EMS_VERSION));
        emsVersion.defaultValue(Util.getVersionString());
        addHiddenAttribute(emsVersion);

        // Sent as 2, matching the two legs that the rest of the ticket works with.
        PairsAttribute legCount = new PairsAttribute(getTicketId(), EIE_NUM_ORDERS);
        legCount.oeId(getFixIdForTitle(EIE_NUM_ORDERS));
        legCount.defaultValue(2);
        legCount.transform(ixform);
        addHiddenAttribute(legCount);

        positionAttr = new PairsAttribute(getTicketId(), EIE_POSITION);
        positionAttr.oeId(getFixIdForTitle(EIE_POSITION));
        positionAttr.defaultValue(Mode.SETUP.toString());
        addHiddenAttribute(positionAttr);
        // Gives the ticket view the message id of the hidden mode attribute.
        ticketView.setModeOeId(positionAttr.getOeId());

        // Per-leg attributes use fixed message ids instead of the title lookup.
        SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, SHARES);
        sharesAttribute.oeId(22);
        sharesAttribute.defaultValue(10);
        addLegAttribute(sharesAttribute);

        RatioLegAttribute orderRatioAttribute = new RatioLegAttribute(getTicketId(), null, ORDER_RATIO);
        orderRatioAttribute.oeId(841);
        orderRatioAttribute.transform(dxform);
        orderRatioAttribute.defaultValue(1);
        addLegAttribute(orderRatioAttribute);

        // Limit price starts as the market text, and the LIMIT_PRICE interaction puts it back
        // whenever the entry is cleared or set to zero.
        PriceLegAttribute priceLimitAttribute = new PriceLegAttribute(getTicketId(), null, LIMIT_PRICE);
        priceLimitAttribute.oeId(61);
        priceLimitAttribute.defaultValue(PriceIncrementEditor.MARKET_TEXT);
        priceLimitAttribute.setDecimalPlaces(2);
        priceLimitAttribute.setEditable(enableLimitPrices);
        addLegAttribute(priceLimitAttribute);

        // The trade value is derived by setTradeAmount from shares and the leg's bid or ask, so it
        // is read-only and has no message id.
        DoubleLegAttribute tradeAmountAttribute = new DoubleLegAttribute(getTicketId(), null, TRADE_AMOUNT);
        tradeAmountAttribute.setDecimalPlaces(2);
        tradeAmountAttribute.transform(new PairsAttribute.DoubleToStringValueTransformer());
        tradeAmountAttribute.setEditable(false);
        addLegAttribute(tradeAmountAttribute);

        // The pair id is generated here and regenerated by orderSent after each send, so
        // consecutive orders from one ticket carry different ids; the field is read-only.
        nameAttr = new StringBasketAttribute(getTicketId(), NAME, 15);
        nameAttr.oeId(getFixIdForTitle(EIE_PAIRID));
        nameAttr.setValue(getUniqueID());
        nameAttr.setEditable(false);
        addBasketAttribute(nameAttr);

        // Order quantity is the basket-level size, which the ORDER_QTY interaction spreads to each
        // leg's shares by that leg's ratio; it has no message id of its own.
        orderQtyAttr = new SpinnerBasketAttribute(getTicketId(), ORDER_QTY, SpinnerBasketAttribute.Flavor.SIZE);
        orderQtyAttr.defaultValue(10);
        addBasketAttribute(orderQtyAttr);

        // Obtained from getSpreadLimitAttribute, which subclasses can override; its message id is
        // assigned here for whichever attribute comes back.
        spreadLimitAttr = getSpreadLimitAttribute();
        spreadLimitAttr.oeId(getFixIdForTitle(EIE_SPREAD_LIMIT));
        addBasketAttribute(spreadLimitAttr);

        maxClipSharesAttr = new SpinnerBasketAttribute(getTicketId(), EIE_MAX_CLIP_SHARES,
                SpinnerBasketAttribute.Flavor.INTEGER, false, true);
        // Both clip spinners start empty with a range of 1 to 10; the ORDER_QTY and max clip
        // interactions later move the upper bounds to follow the order quantity and the max clip.
        maxClipSharesAttr.defaultValue(INIT_CLIP);
        maxClipSharesAttr.setMin(1);
        maxClipSharesAttr.setMax(10);
        maxClipSharesAttr.oeId(getFixIdForTitle(EIE_MAX_CLIP_SHARES));
        maxClipSharesAttr.transform(ixform);
        addBasketAttribute(maxClipSharesAttr);

        minClipSharesAttr = new SpinnerBasketAttribute(getTicketId(), EIE_MIN_CLIP_SHARES,
                SpinnerBasketAttribute.Flavor.INTEGER, false, true);
        minClipSharesAttr.defaultValue(INIT_CLIP);
        minClipSharesAttr.setMin(1);
        minClipSharesAttr.setMax(10);
        minClipSharesAttr.oeId(getFixIdForTitle(EIE_MIN_CLIP_SHARES));
        minClipSharesAttr.transform(ixform);
        addBasketAttribute(minClipSharesAttr);

        execStyleAttr = new ComboBoxBasketAttribute(getTicketId(), EIE_EXEC_STYLE, EXEC_STYLE_OPTIONS);
        execStyleAttr.setOeValues(EXEC_STYLE_OE_VALUES);
        execStyleAttr.defaultValue(getDefaultForTitle(EIE_EXEC_STYLE));
        execStyleAttr.oeId(getFixIdForTitle(EIE_EXEC_STYLE));
        addBasketAttribute(execStyleAttr);

        // Percentage spinner with a floor of 1 and no default value.
        pctVolAttr = new SpinnerBasketAttribute(getTicketId(), MAX_VOL, SpinnerBasketAttribute.Flavor.PERCENT);
        pctVolAttr.oeId(getFixIdForTitle(EIE_MAX_VOL));
        pctVolAttr.setMinPercent(1);
        pctVolAttr.transform(ixform);
        addBasketAttribute(pctVolAttr);

        leadLegAttr = new ComboBoxBasketAttribute(getTicketId(), EIE_LEAD_LEG, LEAD_LEG_OPTIONS);
        leadLegAttr.setOeValues(LEAD_LEG_OE_VALUES);
        leadLegAttr.defaultValue(getDefaultForTitle(EIE_LEAD_LEG));
        leadLegAttr.oeId(getFixIdForTitle(EIE_LEAD_LEG));
        addBasketAttribute(leadLegAttr);

        manageLeggingAttr = new ComboBoxBasketAttribute(getTicketId(), EIE_MANAGE_LEGGING, MANAGE_LEGGING_OPTIONS);
        manageLeggingAttr.defaultValue(getDefaultForTitle(EIE_MANAGE_LEGGING));
        manageLeggingAttr.setOeValues(MANAGE_LEGGING_OE_VALUES);
        manageLeggingAttr.oeId(getFixIdForTitle(EIE_MANAGE_LEGGING));
        addBasketAttribute(manageLeggingAttr);

        ccyNeutralAttr = new ComboBoxBasketAttribute(getTicketId(), EIE_CCY_NEUTRAL, CCY_NEUTRAL_OPTIONS);
        ccyNeutralAttr.setOeValues(CCY_NEUTRAL_OE_VALUES);
        ccyNeutralAttr.defaultValue(getDefaultForTitle(EIE_CCY_NEUTRAL));
        ccyNeutralAttr.oeId(getFixIdForTitle(EIE_CCY_NEUTRAL));
        addBasketAttribute(ccyNeutralAttr);

        // Start time defaults to NOW; each time attribute is given the extra-info entry for its
        // title.
        startTimeAttr = new TimeBasketAttribute(getTicketId(), START_TIME, "NOW", getExtraInfoEntry(EIE_START_TIME));
        startTimeAttr.defaultValue("NOW");
        startTimeAttr.oeId(getFixIdForTitle(EIE_START_TIME));
        addBasketAttribute(startTimeAttr);

        if (useEndTime) {
            endTimeAttr = new TimeBasketAttribute(getTicketId(), END_TIME, null, getExtraInfoEntry(EIE_END_TIME));
            endTimeAttr.oeId(getFixIdForTitle(EIE_END_TIME));
            addBasketAttribute(endTimeAttr);
        }

        // Refresh button that fills the spread limit from current quotes; it stays disabled until
        // setInTheMoneyDisplay finds prices on both legs.
        btnSuggestLimitPrice = (ToolBarButton) ToolBarButton.createToolbarButton(pairsBundle, null, "refresh",
                null);
        btnSuggestLimitPrice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                suggestLimitPrice();
            }
        });
        btnSuggestLimitPrice.setEnabled(false);

        // Interactions have to be registered before any change reaches valueChanged, or that
        // change derives nothing.
        defineFieldInteractions();

        // listen for changes in market data
        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        return true;
    }

    @Override
    public void postInit() {
        // Runs after the model exists and again from switchMode. The sell leg's short-sell value
        // defaults to NO. The main leg's ratio is locked because calculateRatios only ever writes
        // the other leg's ratio, which leaves the main leg as the base.
        getModel(false).getSellLeg().getLegAttribute(ShortSellLegAttribute.NAME).defaultValue(ShortSellLegAttribute.NO);
        getModel(false).getLeg(mainQtyLeg).getLegAttribute(ORDER_RATIO).setEditable(false);
        // Redraws the formula so it reflects the current mode and prices.
        setInTheMoneyDisplay();
    }

    protected String getUniqueID() {
        // Fresh id from AutoBorrowUtil; it supplies the initial pair id and the new id after each
        // sent order.
        return AutoBorrowUtil.getUniqueLocateId();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The listener is removed only when the GUI was initialized; the interaction list is then
        // cleared and released.
        if (isGUIInitialized()) {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
        }

        if (fieldInteractions != null) {
            fieldInteractions.clear();
            fieldInteractions = null;
        }

        super.cleanup();
    }

    @Override public void switchMode(Mode newMode) {
        Log.ui(this, "mode switch " + newMode);
        // The mode is set before the position attribute changes, so anything reacting to that
        // change sees the new mode. invert and the mode's mappings follow, and postInit reapplies
        // leg defaults and redraws the formula with the new comparison.
        setCurrentMode(newMode);
        positionAttr.setValue(newMode.toString());
        invert(false, true);
        newMode.assignMappings(this);
        postInit();
    }

    protected PairsBasketAttribute getSpreadLimitAttribute() {
        // Price-flavoured spinner whose value is sent as text through the shared double
        // transformer; overriding this method changes the spread limit control that init uses.
        SpinnerBasketAttribute attr = new SpinnerBasketAttribute(getTicketId(), EIE_SPREAD_LIMIT,
                SpinnerBasketAttribute.Flavor.PRICE, true);
        attr.setDecimalPlaces(0, 2);
        attr.transform(dxform);
        return attr;
    }

    @Override public JComponent getBasketPanel(BasketOrientation basketOrientation) {
        // The top orientation gives the pair id and order quantity row, and the bottom gives the
        // parameter panels; any other orientation gets no panel.
        if (basketOrientation.equals(BasketOrientation.TOP)) {
            return getTopPanel();
        } else if (basketOrientation.equals(BasketOrientation.BOTTOM)) {
            return getBottomPanel();
        } else
            return null;
    }

    protected JPanel getTopPanel() {
        CellConstraints cc = new CellConstraints();
        // One row: the pair id label in column 2 with its field in 4, and the order quantity label
        // in 6 with its field in 8; the leading grow column pushes both to the right.
        JPanel panel = new JPanel(new FormLayout("2dlu:grow, default, 2dlu, default, 5dlu, default, 2dlu, default, 2dlu", "2dlu, default, 2dlu"));
        addToPanel(panel, cc, nameAttr, 2, 2);
        addToPanel(panel, cc, orderQtyAttr, 2, 6);
        panel.setBorder(ViewUtil.getTitleBorder(""));
        return panel;
    }

    /**
     * Shared by the sub-panel builders below. Each row is filled at its default height but kept
     * between 20 and 25 pixels. The specs add 3dlu margins and 2dlu gaps between rows, and the
     * last margin grows.
     */
    CellConstraints cc = new CellConstraints();
    String rowSpec = "fill:[20px,default,25px]";
    String oneRowSpec = "3dlu, " + rowSpec + ", 3dlu:grow";
    String twoRowsSpec = "3dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 3dlu:grow";
    String threeRowsSpec = "3dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 3dlu:grow";

    protected JPanel getBottomPanel() {
        CellConstraints cc = new CellConstraints();
        // Places the sub-panels on a grid: spread limit, clip shares, execution and trading
        // horizon across the first row, legging below spread limit, and the rule panel spanning
        // columns 4 to 8 of the second row.
        JPanel mainPanel = new JPanel(new FormLayout("2dlu:grow, fill:default, 2dlu:grow, fill:default, 2dlu:grow, fill:default, 2dlu:grow, " +
                "fill:default, 2dlu:grow", "1dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu:grow"));
        // X, Y
        mainPanel.add(getSpreadLimitPanelPanel(), cc.xy(2, 2));
        mainPanel.add(getClipSharesPanel(), cc.xy(4, 2));
        mainPanel.add(getExecutionPanel(), cc.xy(6, 2));
        mainPanel.add(getLeggingPanel(), cc.xy(2, 4));
        mainPanel.add(getTradingHorizonPanel(), cc.xy(8, 2));

        // This is the only place rulePanel is created, and setInTheMoneyDisplay depends on it.
        rulePanel = new ActivationRulePanel(ActivationRulePanel.Layout.HTML_BASED);
        mainPanel.add(rulePanel, cc.xyw(4, 4, 5));
        return mainPanel;
    }

    protected JPanel getSpreadLimitPanelPanel() {
        JPanel panel = new JPanel(
                new FormLayout("2dlu, left:[125px,default], 2dlu, fill:default, 1dlu, default, 2dlu:grow", oneRowSpec));
        addToPanel(panel, cc, spreadLimitAttr, 2, 2);
        // The suggest button sits in column 6, to the right of the spread limit spinner.
        panel.add(btnSuggestLimitPrice, cc.xy(6, 2));
        return panel;
    }

    protected JPanel getClipSharesPanel() {
        JPanel panel = new JPanel(new FormLayout("2dlu, default, 2dlu, [80px,default], 2dlu, 2dlu:grow", twoRowsSpec));
        // Max clip goes on row 2 and min clip on row 4, each with its label in column 2 and its
        // spinner in column 4.
        addToPanel(panel, cc, maxClipSharesAttr, 2, 2);
        addToPanel(panel, cc, minClipSharesAttr, 4, 2);
        return panel;
    }

    protected JPanel getExecutionPanel() {
        JPanel panel = new JPanel(new FormLayout("2dlu, default, 2dlu, fill:default, 2dlu, 2dlu:grow", twoRowsSpec));
        addToPanel(panel, cc, execStyleAttr, 2, 2);
        addToPanel(panel, cc, pctVolAttr, 4, 2);
        return panel;
    }

    protected JPanel getLeggingPanel() {
        JPanel panel = new JPanel(
                new FormLayout("2dlu, left:[125px,default], 2dlu, fill:default, 2dlu, 2dlu:grow", threeRowsSpec));
        // Three stacked rows hold lead leg, legging management and currency neutral.
        addToPanel(panel, cc, leadLegAttr, 2, 2);
        addToPanel(panel, cc, manageLeggingAttr, 4, 2);
        addToPanel(panel, cc, ccyNeutralAttr, 6, 2);
        return panel;
    }

    protected JPanel getTradingHorizonPanel() {
        JPanel panel = new JPanel(new FormLayout("2dlu, default, 2dlu, fill:default, 2dlu, 2dlu:grow", twoRowsSpec));
        // Start time goes on row 2 and end time on row 4.
        addToPanel(panel, cc, startTimeAttr, 2, 2);
        addToPanel(panel, cc, endTimeAttr, 4, 2);
        return panel;
    }

    protected void addToPanel(JPanel panel, CellConstraints cc, PairsBasketAttribute attribute, int row, int col) {
        // Labels the attribute with its own name.
        addToPanel(panel, cc, attribute.getName(), attribute, row, col);
    }

    protected void addToPanel(JPanel panel, CellConstraints cc, String label, PairsBasketAttribute attribute, int row,
            int col) {
        // The label is right-aligned in column col, and the attribute's component goes two columns
        // further right, skipping the gap column; note the argument order is row, then col.
        panel.add(new JLabel(label + LABEL_SUFFIX), cc.xy(col, row, CellConstraints.RIGHT, CellConstraints.CENTER));
        panel.add(attribute.getComponent(), cc.xy(col + 2, row));
    }

    public void setInTheMoneyDisplay() {
        // Counts how many legs have a price and builds the HTML formula for the rule panel: the
        // other leg's price over the main leg's price, compared with the spread limit. With both
        // prices it also decides whether the pair is in the money; with fewer it clears that state
        // and the status text.
        int symbolCount = 0;
        String termADesc = "Sell";
        String termBDesc = "Buy";
        // Setup reads Sell / Buy ≥ limit; unwind swaps the labels and changes the comparison to ≤.
        String comp = " &ge; ";
        if (getCurrentMode().equals(Mode.UNWIND)) {
            termADesc = "Buy";
            termBDesc = "Sell";
            comp = " &le; ";
        }
        // The other leg is the numerator and the main leg the denominator.
        PairsLeg leg1 = getModel(false).getLeg(otherQtyLeg);
        Double price1 = PairsUtils.getPrice(leg1);
        if (!price1.isNaN())
            symbolCount++;
        PairsLeg leg2 = getModel(false).getLeg(mainQtyLeg);
        Double price2 = PairsUtils.getPrice(leg2);
        if (!price2.isNaN())
            symbolCount++;
        Double limit = spreadLimitAttr.getDoubleValue();
        // A missing or NaN spread limit is both shown and compared as 0.
        if (limit == null || limit.isNaN()) {
            limit = 0d;
        }
        String termA = price1.isNaN() ? termADesc : MessageFormat.format(ITM_TERM_SPEC, leg1.getSymbolData()
                .getDisplaySymbolString(), price1);
        String termB = price2.isNaN() ? termBDesc : MessageFormat.format(ITM_TERM_SPEC, leg2.getSymbolData()
                .getDisplaySymbolString(), price2);
        // The panel has three rows: the symbolic formula, the formula with symbols and prices, and
        // bare prices with the computed ratio. A leg without a price keeps its Sell or Buy label.
        String formula = termADesc + " / " + termBDesc;
        String intermediateResult = termA + " / " + termB;
        String intermediateResult2 = "";
        String termA2 = price1.isNaN() ? termADesc : MessageFormat.format(ITM_PRICE_SPEC, price1);
        String termB2 = price2.isNaN() ? termBDesc : MessageFormat.format(ITM_PRICE_SPEC, price2);
        intermediateResult2 = termA2 + " / " + termB2 + ITM_SPREAD;
        // The ratio is computed only when both prices exist, so with one price the third row shows
        // 0.00. Example: other leg 50 and main leg 25 give 2.00.
        Double result = 0d;
        if (symbolCount == 2) {
            result = Util.round(price1 / price2, 2);
        }
        switch (symbolCount) {
        case 0:
            rulePanel.setFormulaText(MessageFormat
                    .format(
                            "<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}</table></body></html>",
                            formula, comp, ITM_LIMIT));
            rulePanel.setInTheMoney(null);
            setTicketStatusText("");
            break;
        case 1:
            rulePanel
                    .setFormulaText(MessageFormat
                            .format(
                                    "<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}<tr><td align=\"right\">{4}<td>{1}<td>{3}<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}</table></body></html>",
                                    formula, comp, ITM_LIMIT, limit, intermediateResult, intermediateResult2,
                                    result));
            rulePanel.setInTheMoney(null);
            setTicketStatusText("");
            break;
        case 2:
            rulePanel
                    .setFormulaText(MessageFormat
                            .format(
                                    "<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}<tr><td align=\"right\">{4}<td>{1}<td>{3}<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}</table></body></html>",
                                    formula, comp, ITM_LIMIT, limit, intermediateResult, intermediateResult2,
                                    result));
            // Example in setup with a limit of 1.5: a ratio of 2.00 is at or above it, so the pair
            // is in the money, while in unwind the same numbers are out of the money. Any other
            // mode yields false.
            boolean inTheMoney = (getCurrentMode().equals(Mode.SETUP) && result >= limit)
                    || (getCurrentMode().equals(Mode.UNWIND) && result <= limit);
            rulePanel.setInTheMoney(inTheMoney);
            setTicketStatusText(ITM_PREFIX + (inTheMoney ? ITM_IN_THE_MONEY : ITM_OUT_OF_THE_MONEY)
                    + ITM_SUFFIX);
            break;
        }
        // Suggesting a limit needs quotes for both legs.
        btnSuggestLimitPrice.setEnabled(symbolCount == 2);
    }

    public void setTradeAmount(PairsLeg leg) {
        // Computes the leg's notional from its shares, read as a Long, and its bid or ask via
        // PairsUtils. Nothing happens when shares are unset, and a NaN result keeps the previous
        // trade value.
        PairsAttribute sharesAttr = leg.getLegAttribute(SHARES);
        if (sharesAttr != null && sharesAttr.getValue() != null) {
            double notional = PairsUtils.getNotional(getModel(false), PairsUtils.getBidOrAsk(leg), (Long) sharesAttr
                    .getValue());
            if (!Double.isNaN(notional)) {
                PairsAttribute notionalAttr = leg.getLegAttribute(TRADE_AMOUNT);
                notionalAttr.setValue(notional);
            }
        }
    }

    @Override
    public void mktDataChanged(PairsLeg leg, SymbolData symbolData) {
    }

    @Override
    public void valueChanged(PairsAttribute attr) {
        // Entry point for every attribute change. Each matching interaction runs in list order
        // with the attribute's leg, which is null for basket attributes; then the formula is
        // redrawn and the stack popped.
        stack.push(attr);
        // The logged size shows how deeply this change is nested.
        Log.ui(this, stack.size() + " Stack push: " + attr);
        try {
            PairsLeg leg = null;
            if (attr instanceof PairsLegAttribute)
                leg = ((PairsLegAttribute) attr).getLeg();
            for (FieldInteraction i : fieldInteractions) {
                if (i.isMatch(attr))
                    i.setDerivedValues(attr, leg);
            }
        } catch (Exception e) {
            // An exception in any interaction skips the interactions after it, but the redraw and
            // pop below still run, which keeps the stack balanced.
            Log.err(this, "Exception deriving values based on field change", e);
        }

        setInTheMoneyDisplay();
        stack.pop();
    }

    public void defineFieldInteractions() {
        // Registers the rules that derive one field from another. Several rules match the same
        // attribute and run in this order. setValue calls inside them may come back through
        // valueChanged, and the stack checks stop those nested calls from recomputing the field
        // that started the chain.
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // On a symbol change, the trade value is recomputed from the new symbol's price.
                setTradeAmount(leg);// values changed
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // When the main leg's symbol changes and order quantity is empty, the quantity is
                // seeded from the initial size default for that symbol's type, with 100 as the
                // fallback; an existing quantity is left alone.
                if (leg.getLegNum() == mainQtyLeg) {
                    if (attr.getValue() instanceof SymbolData) {
                        if (getAttr(ORDER_QTY).getValue() == null) {
                            SymbolData sd = (SymbolData) attr.getValue();
                            Integer qty = CustomDefaultsUtil.getIntProperty(sd, OESettingsData.getDefaults(),
                                    OrderEntryDefaults.getKeyBySymbolDataType(sd),
                                    "oe.default.initialSize", 100);
                            getAttr(ORDER_QTY).setValue(qty);
                        }
                    }
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, ORDER_QTY) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // On an order quantity change, each leg's shares become ratio times quantity,
                // truncated; e.g. quantity 100 with ratios 1 and 0.333 gives 100 and 33 shares.
                // The main leg is skipped when its shares are on the stack, meaning this quantity
                // change was itself derived from the main leg's shares.
                Integer qty = attr.getIntegerValue();
                if (!stack.contains(getAttr(mainQtyLeg, SHARES))) {
                    Double r = getAttr(mainQtyLeg, ORDER_RATIO).getDoubleValue();
                    getAttr(mainQtyLeg, SHARES).setValue((int) (r * qty));
                }
                Double r = getAttr(otherQtyLeg, ORDER_RATIO).getDoubleValue();
                getAttr(otherQtyLeg, SHARES).setValue((int) (r * qty));

                // From here on the quantity is at least 1, so the clip bounds stay positive.
                qty = Math.max(1, qty);

                // With no max clip yet, both clip ranges top out at the quantity. Otherwise a max
                // clip above the new quantity is cut down to it: quantity 50 with max clip 80 sets
                // max clip to 50 and both bounds to 50. Quantity 200 with max clip 80 keeps the
                // value, raises its bound to 200 and caps min clip at 80.
                if (maxClipSharesAttr.getIntegerValue() == null) {
                    maxClipSharesAttr.setMax(qty);
                    minClipSharesAttr.setMax(qty);
                } else {
                    int currentMaxValue = maxClipSharesAttr.getIntegerValue();
                    if (qty < currentMaxValue) {
                        currentMaxValue = qty;
                        maxClipSharesAttr.setValue(qty);
                    }
                    maxClipSharesAttr.setMax(qty);
                    minClipSharesAttr.setMax(currentMaxValue);
                }

            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SHARES) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // On a shares change, that leg's trade value is refreshed.
                setTradeAmount(leg);
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SHARES) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                if (leg.getLegNum() == mainQtyLeg) { // main leg?
                    // Main leg shares become the order quantity. The other leg's shares are set to
                    // r2 / r1 × quantity, rounded half up with a floor of 1; e.g. ratios 1 and 0.5
                    // with 101 shares give 51. Ratios are then recomputed unless the main leg's
                    // ratio is on the stack.
                    getAttr(ORDER_QTY).setValue(attr.getIntegerValue());
                    Double qty = getAttr(ORDER_QTY).getDoubleValue();
                    Double r1 = getAttr(mainQtyLeg, ORDER_RATIO).getDoubleValue();
                    Double r2 = getAttr(otherQtyLeg, ORDER_RATIO).getDoubleValue();
                    Integer shares = (int) (r2 / r1 * qty + 0.5);
                    shares = Math.max(1, shares);
                    Log.ui(this, "calculating other shares, ratio * qty = %s * %s = %s", qty, r2, shares);
                    getAttr(otherQtyLeg, SHARES).setValue(shares);

                    if (!stack.contains(getAttr(leg.getLegNum(), ORDER_RATIO)))
                        calculateRatios();
                } else {
                    // is main leg on the stack, we might be looping thru calculateRatios
                    if (!stack.contains(getAttr(mainQtyLeg, SHARES))) {
                        // A zero on the other leg is replaced with 1 through setValueQuietly, so
                        // the ratio computed next is not zero.
                        if (attr.getIntegerValue() == 0)
                            attr.setValueQuietly(1L);
                        calculateRatios();
                    }
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, ORDER_RATIO) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // Acts only when the ratio is the outermost change (stack size 1), i.e. typed in
                // rather than written by calculateRatios. That leg's shares become quantity ×
                // ratio, rounded half up and at least 1, e.g. 200 × 0.25 = 50. Ratios are then
                // recomputed from the rounded shares.
                if (stack.size() == 1) {
                    Double qty = getAttr(ORDER_QTY).getDoubleValue();
                    Double r = getAttr(leg.getLegNum(), ORDER_RATIO).getDoubleValue();
                    Integer shares = (int) (qty * r + 0.5);
                    shares = Math.max(1, shares);
                    Log.ui(this, "ratio entered, deriving shares: qty * ratio = %s * %s = %s shares", qty, r, shares);
                    getAttr(leg.getLegNum(), SHARES).setValue(shares);
                    calculateRatios();
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, EIE_MAX_CLIP_SHARES) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // When max clip is cleared, min clip may range up to the order quantity. Otherwise
                // min clip is lowered to max clip if it is above it (min 40 with max 30 gives 30),
                // and its range is capped at max clip.
                if (maxClipSharesAttr.isNullOrEmpty()) {
                    minClipSharesAttr.setMax(getAttr(ORDER_QTY).getIntegerValue());
                } else {
                    if (!minClipSharesAttr.isNullOrEmpty() && minClipSharesAttr.getIntegerValue() > maxClipSharesAttr
                            .getIntegerValue()) {
                        minClipSharesAttr.setValue(maxClipSharesAttr.getIntegerValue());
                    }
                    minClipSharesAttr.setMax(maxClipSharesAttr.getIntegerValue());
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, LIMIT_PRICE) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // A cleared or zero limit price reverts to the market text; the null check comes
                // first, so the string and double reads never see a null value.
                if (attr.getValue() == null || attr.getStringValue().isEmpty() || attr.getDoubleValue().doubleValue() == 0d) {
                    attr.setValue(PriceIncrementEditor.MARKET_TEXT);
                }
            }
        });

    }

    @Override
    public void orderSent() {
        nameAttr.setValue(getUniqueID());
    }

    @Override public void creatingMessageFromLeg(List<PairsLegAttribute> attributes) {
        // Appends a sequence attribute to a leg's outgoing attributes, numbered from 1 (leg 0
        // sends 1); the leg is taken from the first attribute, so the list must not be empty.
        int legNum = attributes.get(0).getLeg().getLegNum();
        IntegerLegAttribute legNumAttr = new IntegerLegAttribute(getTicketId(), attributes.get(0).getLeg(),
                EIE_SEQ_NO);
        legNumAttr.oeId(getFixIdForTitle(EIE_SEQ_NO));
        legNumAttr.transform(ixform);
        legNumAttr.setValue(legNum + 1);
        attributes.add(legNumAttr);
        Log.ui(this, "Add sequence number to leg #" + legNum + " message (tag " + getFixIdForTitle(EIE_SEQ_NO) + ")");
    }

    @Override
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {
        // Legs rebuilt from any other order type keep whatever limit price they already have.
        int otype = message.getOrderType();
        // order type 0 is a market order
        if (otype == 0) {
            leg.getLegAttribute(LIMIT_PRICE).setValue(PriceIncrementEditor.MARKET_TEXT);
        }
    }

    /**
     * The monitored pair associated with this GUI has been opened from the dashboard, fill in the GUI
     * with the leg configuration and set initial value of the ticket name to match the monitored pair name
     */
    @Override
    public void openTicketEvent(SyntheticSymbolEvent mpe) {
        Log.ui(this, "open ticket event: " + mpe);
        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
        setSyntheticSymbolName(mPair.getName());
        // Legs 0 and 1 and the spread limit are filled from the pair before its name is copied to
        // the ticket.
        fill(mPair, 0, 1);
        // set ticket name to match monitored pair name
        PairsAttribute basketNameAttr = getAttr(NAME);
        basketNameAttr.setValue(mPair.getName());
    }

    /**
     * Fill a MonitoredPair into the ticket
     *
     * @param mPair
     * @param leg1
     * @param leg2
     */
    public void fill(MonitoredPair mPair, int leg1, int leg2) {
        // Set leg1 and leg2 symbols from monitored pair
        setSymbol(leg1, mPair);
        setSymbol(leg2, mPair);
        // The pair's spread limit column value is copied into the ticket's spread limit.
        getAttr(EIE_SPREAD_LIMIT).setValue(mPair.getValueForColumn(EIE_SPREAD_LIMIT));
    }

    private void calculateRatios() {
        // Sets the other leg's ratio to other shares over main shares, rounded to four places, and
        // leaves the main leg's ratio untouched; e.g. 51 and 101 shares give 0.505, since 51 / 101
        // ≈ 0.50495. The ints are widened to double before dividing, so the fraction is kept.
        int mainShares = getAttr(mainQtyLeg, SHARES).getIntegerValue();
        int otherShares = getAttr(otherQtyLeg, SHARES).getIntegerValue();
        double ratio = Util.strictRound((double) otherShares / (double) mainShares, 4);
        Log.ui(this, "calculating ratio from shares, ratio = %d / %d = %s", mainShares, otherShares, ratio);
        getAttr(otherQtyLeg, ORDER_RATIO).setValue(ratio);
    }

    @Override
    public boolean isTicketValid() {
        // Only the spread limit is required; a missing or blank value shows an error dialog and
        // marks the ticket invalid.
        String error = null;
        if (spreadLimitAttr.getValue() == null || spreadLimitAttr.getValue().toString().isEmpty())
            error = VALUE_REQUIRED_FOR + EIE_SPREAD_LIMIT;
        if (error != null) {
            JOptionPane.showMessageDialog(this, error, INPUT_ERROR, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Create a Monitored Pair using the current parameters in the Pairs GUI
     *
     * @return
     */
    @Override
    public SyntheticSymbol createSyntheticSymbol() {
        // The pair starts with a spread limit of 0.0, which is then replaced by the ticket's value
        // when one is set. Any exception is logged, and the partly filled pair is still returned.
        MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();
        try {
            initializeSyntheticSymbol(mPair); // set basic default values
            if (getModel(false).getBasketAttribute(EIE_SPREAD_LIMIT).getValue() != null) {
                mPair.putAttribute(EIE_SPREAD_LIMIT, getModel(false).getBasketAttribute(EIE_SPREAD_LIMIT)
                        .getValue().toString());
            }
        } catch (Exception e) {
            Log.err(this, "Error creating monitored pair from ticket", e);
        }
        return mPair;

    }

    @Override public String[] getSyntheticSymbolAttributeNames() {
        // Spread limit is the only per-pair attribute exposed as a column.
        String[] columns = { EIE_SPREAD_LIMIT };
        return columns;
    }

    /**
     * Get all the synthetic symbol attributes and legAttibutes that need to be persisted
     *
     * @param basketAttrNames names of basket attributes
     * @param legAttrNames names of leg attributes (order will be in the order of the legs)
     */
    @Override public void getSyntheticSymbolAttributeNames(List<String> basketAttrNames, List<String> legAttrNames) {
    }

    /**
     * Set up default attribute values for the monitored pair
     *
     * @param ssym The sym to initialize attributes for
     */
    @Override
    public void initializeSyntheticSymbol(SyntheticSymbol ssym) {
        MonitoredPair mPair = (MonitoredPair) ssym;
        // Stored as text, matching what createSyntheticSymbol and validateValueForColumn put in.
        mPair.putAttribute(EIE_SPREAD_LIMIT, "0.0");
    }

    /**
     * Actions to take on mpair after it's been configured and before it's added to the pair service
     *
     * @param syntheticSymbol
     */
    @Override
    public void fixupSyntheticSymbol(SyntheticSymbol syntheticSymbol) {
    }

    /**
     * Return a value for a column for a monitored pair
     *
     * @param ssym The sym to return value for
     *
     * @param columnName the name of the column requested
     *
     * @return the value
     */
    @Override
    public Object getValueForColumn(SyntheticSymbol ssym, String columnName) {
        // Setup aliases read id 3899 and unwind aliases read id 3900, the same ids that
        // calculateSyntheticSymbolDataAttributes writes; without synthetic data, these names fall
        // through to the superclass.
        MonitoredPair mPair = (MonitoredPair) ssym;
        // looking up instantaneous values for calculated setup and unwind
        if ((columnName.equals("CurSetup") || columnName.equals("Cur Setup") || columnName.equals("Bid"))
                && mPair.getSyntheticSymbolData() != null) {
            SymbolData syntheticSymbolData = mPair.getSyntheticSymbolData();
            return syntheticSymbolData.getAttribute(3899);
        } else if ((columnName.equals("CurUnwind") || columnName.equals("Cur Unwind") || columnName.equals("Ask"))
                && mPair.getSyntheticSymbolData() != null) {
            SymbolData syntheticSymbolData = mPair.getSyntheticSymbolData();
            return syntheticSymbolData.getAttribute(3900);
        }

        if (columnName.equals("Description")) {
            // The description summarises the stored spread limit, or is empty when none is set.
            Object spreadLimit = mPair.getAttribute(EIE_SPREAD_LIMIT);
            if (spreadLimit != null)
                return "Spread Limit = " + spreadLimit.toString();
            else
                return "";
        }

        return super.getValueForColumn(mPair, columnName);
    }

    /**
     * validate input for a column of monitored pair. IllegalArgumentException should be thrown if the
     * value is not valid.
     *
     * @param ssym The sym to validate value for
     *
     * @param value the value to be validated
     *
     * @param columnName the name of the column requested
     *
     * @return the validated value, possibly converted to another type
     * @throw IllegalArgumentException
     */
    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName)
            throws IllegalArgumentException {
        // Only non-null spread limit values are checked. A blank becomes 0, text rejected by
        // Double.parseDouble raises IllegalArgumentException, and a valid number is returned in
        // its original form rather than parsed. Values for other columns pass through unchanged.
        if (value != null && EIE_SPREAD_LIMIT.equals(columnName))
            if (value.toString().trim().length() == 0)
                return "0";
            else
                try {
                    Double.parseDouble(value.toString());
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Expecting a number.");
                }
        return value;
    }

    /**
     * Calculate SymbolData calculated attributes (setup, unwind, bid and ask) from SymbolData components
     *
     * @param ssym The sym to calculate attributes for
     *
     * @return true if values have changed, false if not
     */
    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
        MonitoredPair mPair = (MonitoredPair) ssym;
        // The offset defaults to 0 when the pair has no spread limit, while an unparsable limit
        // returns false without touching the stored values.
        double[] params = new double[1];
        Object mPairAtt = mPair.getAttribute(EIE_SPREAD_LIMIT);
        if (mPairAtt != null) {
            try {
                params[0] = Double.parseDouble(mPairAtt.toString());
            } catch (Exception e) {
                return false;
            }
        }

        double[] prices = calculateLimitPrices(mPair.getSubscribedSymbolData1(), mPair.getSubscribedSymbolData2(),
                params, true);
        // Null prices mean a leg's data is missing, so nothing is updated.
        if (prices == null)
            return false;
        // Only the setup and unwind writes decide the return value; the two later writes copy the
        // same prices without affecting it.
        boolean setupChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3899,
                prices[0]);
        boolean unwindChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3900,
                prices[1]);

        // override bid and ask for the gui
        setPriceADValue(mPair.getSyntheticSymbolData(), 35, prices[0]);
        setPriceADValue(mPair.getSyntheticSymbolData(), 34, prices[1]);

        return setupChanged || unwindChanged;
    }

    public double[] calculateLimitPrices(SymbolData sym1, SymbolData sym2, double[] params,
            boolean switchSymbolsForUnwind) {
        // Returns setup in slot 0 and unwind in slot 1, each a price ratio minus params[0], or
        // null when either symbol is missing.
        if (sym1 != null && sym2 != null) {
            PriceAD buy = (PriceAD) sym1.getAttribute(34);
            PriceAD sell = (PriceAD) sym2.getAttribute(35);
            double[] results = new double[2];
            // Setup is sym2's attribute 35 over sym1's attribute 34, e.g. 100 / 50 − 0.5 = 1.5. A
            // zero price gives Infinity or NaN rather than an exception, because the division is
            // on doubles.
            results[0] = sell.getDoubleValue() / buy.getDoubleValue() - params[0];
            if (showCalcs)
                System.out.println("ratio setup: (" + sell.getDoubleValue() + " / " + buy.getDoubleValue() + ") - "
                        + params[0] + " = " + results[0]);

            // With switching, unwind is sym2's 34 over sym1's 35, e.g. 101 / 49 − 0.5 ≈ 1.56;
            // without it, the setup prices are reused inverted, giving sym1's 34 over sym2's 35.
            if (switchSymbolsForUnwind) {
                buy = (PriceAD) sym2.getAttribute(34);
                sell = (PriceAD) sym1.getAttribute(35);
            }
            results[1] = buy.getDoubleValue() / sell.getDoubleValue() - params[0];
            if (showCalcs)
                System.out.println("ratio unwind: (" + buy.getDoubleValue() + " / " + sell.getDoubleValue() + ") - "
                        + params[0] + " = " + results[1]);
            return results;
        }
        return null;
    }

    public void suggestLimitPrice() {
        // Sets the spread limit to the current ratio with a zero offset, rounded to two places,
        // using legs 0 and 1 directly; nothing happens unless both legs have symbol data.
        SymbolData sym1 = getModel(false).getLeg(0).getSymbolData();
        SymbolData sym2 = getModel(false).getLeg(1).getSymbolData();
        if (sym1 != null & sym2 != null) {
            double[] params = new double[1];
            params[0] = 0;
            Double price = 0d;
            // Setup takes slot 0 of (leg 0, leg 1), which is leg 1's 35 over leg 0's 34, e.g. 80 /
            // 40 = 2.00. Unwind passes the legs reversed and takes slot 1, which with switching is
            // leg 0's 34 over leg 1's 35.
            if (getCurrentMode().equals(Mode.SETUP)) {
                double[] prices = calculateLimitPrices(sym1, sym2, params, true);
                price = prices[0];
            } else {
                double[] prices = calculateLimitPrices(sym2, sym1, params, true);
                price = prices[1];
            }
            spreadLimitAttr.setValue(Util.round(price, 2));
        }
    }

    @Override public String getBidPriceRule() {
        // Expression strings for the synthetic bid and ask, each a leg 2 price over a leg 1 price:
        // the bid pairs leg 2's bid with leg 1's ask, and the ask pairs leg 2's ask with leg 1's
        // bid.
        return "Symbol.Leg2.Bid / Symbol.Leg1.Ask";
    }

    @Override public String getAskPriceRule() {
        return "Symbol.Leg2.Ask / Symbol.Leg1.Bid";
    }

    @Override public String getBidPriceRuleDisplay() {
        // The same pairings, rendered as a label built from the leg symbols.
        return "Symbol.Leg2.Symbol + \" Bid / \" + Symbol.Leg1.Symbol + \" Ask\"";
    }

    @Override public String getAskPriceRuleDisplay() {
        return "Symbol.Leg2.Symbol + \" Ask / \" + Symbol.Leg1.Symbol + \" Bid\"";
    }
}
