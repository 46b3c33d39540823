/*
 * Builds the Swing order ticket shared by the GS MLS basket, roll and spreader strategy
 * subclasses, turning a loaded MultiLegSpread into leg rows, order-level attributes and outgoing
 * order messages. init creates the controls and attributes and wires the listeners; setSpread or
 * setOrders then fills the model, and switchMode with postInit decides which fields may be edited.
 * The global quantity spinner and the per-leg Qty cells feed each other through the leg ratios,
 * guarded by isSizeChangeInProgress and the attribute stack so that one change does not loop back
 * into the other. On send, creatingMessageFromLeg and parentMessageCreated attach the shared
 * multi-leg id, the synthetic symbol name and the compressed spread, which setOrders later decodes
 * to rebuild the ticket. isTicketValid gathers per-leg, time and strategy errors into one dialog
 * before anything is sent.
 */
package com.rentazo.fa.view.oe.mls.strategy.gs;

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
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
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
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs.GSMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs.GSMLSDestProvider;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.CollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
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
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DefaultPairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.FractionalPriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.CustomDefaultsUtil;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base ticket for the GS MLS strategies (basket, roll and spreader).
 */
public class GSMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener,
        GSMLSConstants {
    /**
     * Passed to the start, end, duration, target rate and should-complete attributes through
     * setSendHeadAttrInLegMessage, so each of those head values is also flagged for the leg
     * messages.
     */
    private final boolean SEND_HEAD_ATTRS_IN_LEGS = true;
    private SizeButtonGrid sizeButtonGrid;
    /**
     * Whole-spread quantity, bounded 0 to 10,000,000 in init; each leg's Qty is this value times
     * the leg's Qty Ratio, unless leg quantities are being entered individually.
     */
    private SpinnerSkin.StyledSizeSpinner sizeField;
    private JRadioButton buyRadio;
    private JRadioButton sellRadio;
    private ButtonGroup buySellButtonGroup;
    private NColoredButton buySellButton;
    private JCheckBox enableLegQtysCheckBox;
    private NLabel lblSpreadName;
    private NLabel lblWarningText;
    private SpinnerBasketAttribute orderQtyAttr;
    private PairsAttribute suppressHeadQtyAttribute;
    private PairsAttribute tradeTypeAttribute;

    /*
     * When enableLegQtysCheckBox is false, individual leg qty spinners are read-only, and updating the global size field updates the leg sizes.
     * When enableLegQtysCheckBox is true, leg size spinners are editable.
     */
    protected boolean isLegQtyEditable = false;
    /**
     * Set while handleOrderSizeChanged writes leg Qty values, so handleLegQtyChanged ignores those
     * writes instead of recomputing ratios and the size field from them.
     */
    private boolean isSizeChangeInProgress = false;
    protected SpinnerSkin.StyledPriceSpinner priceField;
    /**
     * When true, getTopPanel adds the price spinner and, outside change tickets, the update-price
     * button; setPrice, setSpread and updatePriceFromInTheMoney touch the price field only in that
     * case.
     */
    protected boolean showPrice = false;
    /**
     * Set by setOrders and setPrice once a price has been loaded into the ticket.
     */
    protected boolean isPriceInitialized = false;
    private JButton updatePriceButton = new JButton();
    private SpinnerBasketAttribute targetRateAttr;        //basket strategy only
    private CheckBoxBasketAttribute shouldCompleteAttr; //basket strategy only
    private TimeBasketAttribute startTimeAttr;
    private TimeBasketAttribute endTimeAttr;
    private GSDurationAttribute durationAttr;
    private StringLegAttribute subAcctNameAttribute;
    private StringLegAttribute memoAttribute;
    private StringLegAttribute customText1Attribute;
    private StringLegAttribute customText2Attribute;
    private StringLegAttribute customText3Attribute;
    /**
     * Starts false and is recomputed from the selected account whenever the account changes; when
     * true, isTicketValid demands a listed or existing SubAccount on every leg and initSubAccounts
     * loads lists without the blank choice.
     */
    private boolean isSubAccountRequired = false;
    /**
     * Keeps the "no SubAccounts defined" notice to at most one showing per ticket.
     */
    private boolean subAccountWarningWasShown = false;
    /**
     * Current SubAccount choices with their display names, memos and custom texts, rebuilt by
     * initSubAccounts; the SubAccount field interaction, ticket validation and leg message
     * building all read it.
     */
    private SubAccountInfo subAccountInfo = new SubAccountInfo();
    private StringLegAttribute refIDDisplayNameAttribute;
    /**
     * Names of the read-only market data leg columns; updateMarketDataAttributes looks the leg
     * attributes up by these names.
     */
    private static final String BID_PRICE = "Bid";
    private static final String ASK_PRICE = "Ask";
    private static final String BID_SIZE = "BSize";
    private static final String ASK_SIZE = "ASize";
    /**
     * Set once setOrders or the change-order completion step has loaded the orders.
     */
    protected boolean isInTheMoneyCalcReady = false;
    protected boolean showActivationRule = false;
    protected ActivationRulePanel rulePanel;
    protected PairsAttribute inTheMoneyPriceAttribute;
    protected StringBasketAttribute baseCcyAttr;        //disabled basket attribute for Spreader
    protected StringBasketAttribute numDecimalsAttr;    //disabled basket attribute for Spreader
    private static final String TARGET = "Target";
    private static final String TARGET_SIZE = "TgtQty";
    private static final String TARGET_LEAVES = "TgtLvsQty";
    private static final String TARGET_PRICE = "TgtPx";
    private static final String TARGET_REF_ID = "TgtRefID";
    private MLSTargetSummaryPanel targetSummaryPanel;
    private MLSTargetManager targetManager = null;        //only non-null when targets are loaded
    /**
     * Filled by legCreatedFromMessage for target-mode messages that carry a target id, and turned
     * into a target manager by setOrdersIsCompleted on a change ticket.
     */
    private List<MLSTargetLegData> replaceTargetLegs = new ArrayList<MLSTargetLegData>();
    protected MultiLegSpread spread;
    private String mlsUniqueID;         //assigned at init and sent with each order
    protected PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
    protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();
    /**
     * Attributes whose change is being handled by valueChanged, innermost on top; a size of 1
     * means the change came from outside any field interaction, which the symbol and Qty
     * interactions require before reacting.
     */
    private Stack<PairsAttribute> stack = new Stack();
    protected List<FieldInteraction> fieldInteractions = new ArrayList();
    private ActionListener acctListener;
    /**
     * Largest and smallest leg Qty Ratio, reset in setSpread and recomputed there and in
     * handleLegQtyChanged; handleOrderSizeChanged multiplies the size by maxRatio to decide
     * whether Send may be enabled. Starting the minimum at Double.MAX_VALUE and the maximum at 0
     * lets the first leg set both.
     */
    protected Double maxRatio = 0d;
    protected Double minRatio = Double.MAX_VALUE;
    private static final String SPREAD_LIMIT_PRICE = "Price";
    /**
     * Raised for the span of each market data update posted by mktDataChanged.
     */
    private boolean isMktValueUdateInProgress = false;
    /**
     * Layout last passed to loadLayout, kept after the superclass has applied it.
     */
    private SettingsData loadedLayout;
    /**
     * Copies of the non-null orders given to setOrders; while it is empty the resend completion
     * step does nothing.
     */
    private List<OEMessage> messages = Lists.newArrayList();

    /**
     * Strategy behaviour throughout the ticket branches on these instanceof tests of the concrete
     * subclass rather than on a stored flag.
     */
    public boolean isBasketStrategy() {
        return this instanceof GSMLSBasketStrategyTicket;
    }

    public boolean isRollStrategy() {
        return this instanceof GSMLSRollStrategyTicket;
    }

    public boolean isSpreaderStrategy() {
        return this instanceof GSMLSSpreaderStrategyTicket;
    }

    /**
     * Returns true if the state of the buy radio button is "selected"
     *
     * @return
     */
    public boolean isBuySpread() {
        return buyRadio.isSelected();
    }

    /**
     * Builds every control and attribute before wiring listeners, because the item and change
     * listeners call methods that read those fields. ticketView must already be set through
     * setTicketView, since leg attributes and the account listener read it. The multi-leg id is
     * fixed here once and reused for every leg and parent message this ticket sends. The
     * spreader's price field parses strictly and accepts an empty value. Market data, account and
     * spread manager listeners are registered here and removed again in cleanup. The method always
     * returns true.
     */
    @Override
    public boolean init() {
        mlsUniqueID = getUniqueID();

        Insets zeroInsets = new Insets(0, 0, 0, 0);

        lblSpreadName = new NLabel();
        lblSpreadName.setFontStylePct(Font.BOLD, 1.4);
        lblSpreadName.setForeground(LAFSettings.getReadOnlyLabelColor());

        lblWarningText = new NLabel();
        lblWarningText.setFontStylePct(Font.BOLD, 1.4);
        lblWarningText.setForeground(Color.RED);
        lblWarningText.setBackground(Color.DARK_GRAY);

        sizeButtonGrid = initSizeButtonGrid();
        sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 5);
        sizeField.setMinimum(Double.valueOf(0));
        sizeField.setMaximum(Double.valueOf(10000000));
        sizeField.setIncrement(Double.valueOf(1));
        enableLegQtysCheckBox = new JCheckBox("Enter leg quantities individually", false);
        priceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 10, false, true);
        if (this.isSpreaderStrategy()) {
            priceField.setLenientParse(false);
            priceField.setAllowEmptyValue(true);
        }

        buyRadio = new JRadioButton(GSMLSConstants.BUY_STRING, true);
        sellRadio = new JRadioButton(GSMLSConstants.SELL_STRING);
        NSwingUtils.setMargin(sellRadio, zeroInsets);
        NSwingUtils.setMargin(buyRadio, zeroInsets);

        buySellButtonGroup = new ButtonGroup();
        buySellButtonGroup.add(buyRadio);
        buySellButtonGroup.add(sellRadio);

        // make a slightly bolder, larger version of the font for the buy/sell button
        buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
            @Override
            public void setFont(Font font) {
                // Every font handed to the button is made bold and 1.5 times larger, so a 12 point
                // look-and-feel font is shown as 18 point bold.
                float newSize = (float) (font.getSize() * 1.5);
                Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
                super.setFont(newFont);
            }
        };
        buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
        buySellButton.setPaintDisabledGray(true);

        // Limits the ticket to exactly one buy/sell entry: minimum, default and maximum are all 1.
        setMinBuySellCount(1);
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);

        // We don't support the default basket logic for tickets
        setUseDefaultBasketPanel(false);

        // Hidden trade type sent under field 844; updateBuySellButton stores "1" for buy and "2"
        // for sell, and setOrders reads the same field back to restore the side.
        tradeTypeAttribute = new PairsAttribute(getTicketId(), "TRADE_TYPE");
        tradeTypeAttribute.oeId(844);
        tradeTypeAttribute.transform(ixform);
        this.addHiddenAttribute(tradeTypeAttribute);

        // Whole-spread order quantity sent under field 250; handleOrderSizeChanged keeps it in
        // step with the size spinner without firing change events, and setOrders restores the
        // spinner from field 250.
        orderQtyAttr = new SpinnerBasketAttribute(getTicketId(), "Order Qty", SpinnerBasketAttribute.Flavor.SIZE);
        orderQtyAttr.defaultValue(1);
        orderQtyAttr.setOeId(250);
        addBasketAttribute(orderQtyAttr);

        // Algo and leg attributes are created before the market data listener is added and before
        // defineFieldInteractions, whose interactions look these attributes up by name.
        addAlgoAttributes();
        addLegAttributes();
        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        buyRadio.addItemListener(
                e -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        updateBuySellButton();
                    }
                }
        );

        sellRadio.addItemListener(
                e -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        updateBuySellButton();
                    }
                }
        );
        // The buy radio is already selected from construction, so selecting it again fires no item
        // event; the explicit updateBuySellButton call sets the initial button text, colors and
        // trade type. No spread is loaded yet, so its leg inversion has nothing to flip.
        buyRadio.setSelected(true);
        updateBuySellButton();

        buySellButton.addActionListener(
                e -> {
                    ((MLSTicketView) ticketView).sendOrders();
                }
        );

        // Every size spinner change, whether from typing, the size grid or code such as
        // handleLegQtyChanged, recomputes the leg quantities.
        sizeField.addChangeListener(
                e -> {
                    handleOrderSizeChanged();
                }
        );

        enableLegQtysCheckBox.addItemListener(
                e -> {
                    // Turn on/off each leg size attribute when clicked
                    handleEnableLegQtysChanged();
                }
        );

        defineFieldInteractions();

        // re-check SubAccounts and RefIDs when the account changes
        acctListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accountChangedCheckSubAccountItems();
                accountChangedInitRefIDByAccount();
            }
        };
        // The account listener first rechecks whether SubAccounts are required and then rebuilds
        // the RefID lists; it is kept in a field so cleanup can detach it from the combo box.
        ticketView.getToolBar().getAccountComboBox().addActionListener(acctListener);
        // Initial choices use the account selected in the toolbar at this point;
        // isSubAccountRequired is still false here, so the blank-allowing SubAccount lists are
        // loaded until an account change says otherwise.
        initRefIds();
        initSubAccounts(isSubAccountRequired);
        expiresTIFManager.initExpire("GS-MLS");

        MultiLegSpreadMgr.addChangeListener(this);

        return true;
    }

    /**
     * Creates the hidden suppress flag, then the strategy-specific attributes, then start, end and
     * duration. Start defaults to NOW and end to CLOSE, which the end attribute maps to an empty
     * string. All three time attributes stay editable on modify, and their field ids are looked up
     * by title through getFixIdForTitle.
     */
    protected void addAlgoAttributes() {
        // Hidden suppress head qty flag, set from the leg qty edit checkbox
        suppressHeadQtyAttribute = new PairsAttribute(getTicketId(), "SuppressHeadQtys");
        // Sent under field 846; handleEnableLegQtysChanged sets it to Y while leg quantities are
        // entered individually and to N otherwise.
        suppressHeadQtyAttribute.oeId(846);
        suppressHeadQtyAttribute.defaultValue("N");
        this.addHiddenAttribute(suppressHeadQtyAttribute);

        addAlgoAttributesForStrategy();

        startTimeAttr = new TimeBasketAttribute(getTicketId(), "Start Time", "NOW", getExtraInfoEntry("Start Time"));
        startTimeAttr.defaultValue("NOW");
        startTimeAttr.oeId(getFixIdForTitle("Start Time"));
        startTimeAttr.setCanEditOnModify(true);
        startTimeAttr.setAllowBlank(true);
        startTimeAttr.setSendHeadAttrInLegMessage(SEND_HEAD_ATTRS_IN_LEGS);
        addBasketAttribute(startTimeAttr);

        endTimeAttr = new TimeBasketAttribute(getTicketId(), "End Time", null, getExtraInfoEntry("End Time"));
        endTimeAttr.addTransformMapping("CLOSE", "");
        endTimeAttr.addStringConstant("");
        endTimeAttr.defaultValue("CLOSE");
        endTimeAttr.oeId(getFixIdForTitle("End Time"));
        endTimeAttr.setCanEditOnModify(true);
        endTimeAttr.setAllowBlank(true);
        endTimeAttr.setSendHeadAttrInLegMessage(SEND_HEAD_ATTRS_IN_LEGS);
        addBasketAttribute(endTimeAttr);

        durationAttr = new GSDurationAttribute(getTicketId(), "Duration", null, getExtraInfoEntry("Duration"));
        durationAttr.setValue(null);
        durationAttr.oeId(getFixIdForTitle("Duration"));
        durationAttr.setCanEditOnModify(true);
        durationAttr.setSendHeadAttrInLegMessage(SEND_HEAD_ATTRS_IN_LEGS);
        addBasketAttribute(durationAttr);
    }

    /**
     * called each time a strategy ticket is created
     */
    protected void addAlgoAttributesForStrategy() {
        // Basket adds a target participation rate that is blank by default and limited to two
        // decimals, plus a ShouldComplete checkbox with the values True and False that starts
        // unchecked; both are editable on modify.
        if (isBasketStrategy()) {
            //headorder attributes
            boolean allowBlank = true;
            targetRateAttr = new SpinnerBasketAttribute(getTicketId(), "TargetParticipationRate",
                    SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, allowBlank);
            targetRateAttr.setDecimalPlaces(0, 2);
            targetRateAttr.defaultValue("");
            targetRateAttr.oeId(getFixIdForTitle("TargetParticipationRate"));
            targetRateAttr.addValueTransformer(dxform);
            targetRateAttr.setDisplayLabel("Target Participation Rate");
            targetRateAttr.setSendHeadAttrInLegMessage(SEND_HEAD_ATTRS_IN_LEGS);
            targetRateAttr.setCanEditOnModify(true);
            addBasketAttribute(targetRateAttr);

            String[] shouldCompleteValues = {"True", "False"};
            shouldCompleteAttr = new CheckBoxBasketAttribute(getTicketId(), "ShouldComplete", shouldCompleteValues);
            JComponent comp = shouldCompleteAttr.getComponent();
            // The checkbox's own text is removed because getOrderAlgoFieldsPanel places a separate
            // Should Complete label beside it.
            if (comp instanceof JCheckBox) {
                ((JCheckBox) comp).setText(null);
            }
            shouldCompleteAttr.setSelected(false);
            shouldCompleteAttr.oeId(getFixIdForTitleQuietly("ShouldComplete"));
            shouldCompleteAttr.setCanEditOnModify(true);
            shouldCompleteAttr.setSendHeadAttrInLegMessage(SEND_HEAD_ATTRS_IN_LEGS);
            addBasketAttribute(shouldCompleteAttr);

        }
        if (isRollStrategy()) {
            //None for now
        }
        // Spreader gets a hidden IN_THE_MONEY_PRICE sent under 847, which
        // updatePriceFromInTheMoney copies into the price spinner, and two read-only display
        // attributes filled from the spread's Base_Ccy and Decimals that are left out of the
        // messages.
        if (isSpreaderStrategy()) {
            inTheMoneyPriceAttribute = new PairsAttribute(getTicketId(), "IN_THE_MONEY_PRICE");
            inTheMoneyPriceAttribute.oeId(847);
            inTheMoneyPriceAttribute.transform(dxform);
            this.addHiddenAttribute(inTheMoneyPriceAttribute);

            baseCcyAttr = new StringBasketAttribute(getTicketId(), "Base_Ccy", 4);
            baseCcyAttr.setDisplayLabel("Base Ccy");
            baseCcyAttr.setEnabledForMessage(false);
            baseCcyAttr.setEditable(false);
            addBasketAttribute(baseCcyAttr);

            numDecimalsAttr = new StringBasketAttribute(getTicketId(), "Decimals", 2);
            numDecimalsAttr.setDisplayLabel("No. Decimals");
            numDecimalsAttr.setEnabledForMessage(false);
            numDecimalsAttr.setEditable(false);
            addBasketAttribute(numDecimalsAttr);

        }
    }

    /**
     * Leg attributes are added in a fixed order: ratio, Qty, strategy-specific ones, the four
     * market data values, currency, then RefID, SubAccount, memo and the three custom texts. Those
     * last six are read-only when the ticket is opened in replace mode.
     */
    protected void addLegAttributes() {
        // Qty Ratio is read-only and shown as Qty Mult with four decimals; setSpread fills it from
        // the spread, handleLegQtyChanged rederives it from the leg quantities, and it is sent
        // under 841.
        DoubleLegAttribute orderRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "Qty Ratio");
        orderRatioAttribute.setDisplayLabel("Qty Mult");
        orderRatioAttribute.defaultValue(1.0);
        orderRatioAttribute.setDecimalPlaces(4);
        orderRatioAttribute.setOeId(841);
        orderRatioAttribute.transform(dxform);
        orderRatioAttribute.setEditable(false);
        addLegAttribute(orderRatioAttribute);

        // Per-leg quantity sent under field 22, bounded like the size spinner to 0 through
        // 10,000,000.
        SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, "Qty");
        sharesAttribute.oeId(22);
        sharesAttribute.defaultValue(1);
        sharesAttribute.setMinimumValue(0);
        sharesAttribute.setMaximumValue(10000000);
        addLegAttribute(sharesAttribute);

        addLegAttributesForStrategy();

        // The four market data columns start blank and are read-only; updateMarketDataAttributes
        // fills them as leg quotes arrive.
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

        StringLegAttribute ccyAttribute = new StringLegAttribute(getTicketId(), null, "Ccy");
        ccyAttribute.defaultValue("USD");
        ccyAttribute.setEditable(false);
        addLegAttribute(ccyAttribute);

        refIDDisplayNameAttribute = new StringLegAttribute(getTicketId(), null, "RefID");
        refIDDisplayNameAttribute.oeId(104);
        refIDDisplayNameAttribute.setEditable(!ticketView.isReplaceMode()); //not allowed to change refID during replace
        addLegAttribute(refIDDisplayNameAttribute);

        subAcctNameAttribute = new StringLegAttribute(getTicketId(), null, "SubAccount");
        subAcctNameAttribute.oeId(61768);
        subAcctNameAttribute.setAllowPopupHelpItemsOnly(true); //cannot type free text SubAccount
        subAcctNameAttribute.setEditable(!ticketView.isReplaceMode()); //not allowed to change subAccount during replace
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
     * Hook for subclasses to add their own leg attributes between Qty and the market data columns;
     * the base adds none.
     */
    protected void addLegAttributesForStrategy() {
    }

    /**
     * Whole-spread quantity as an integer from the size spinner; checkEnableSend requires it to be
     * positive unless leg quantities are entered individually.
     */
    protected int getTicketOrderSize() {
        return sizeField.getInteger();
    }

    /**
     * Writes every leg Qty from the size spinner and the leg ratios, then stores the size in
     * orderQtyAttr without firing events and sets the Send state. In target mode each leg quantity
     * is also checked against its target and that leg's error label updated. The in-progress flag
     * keeps the Qty writes from feeding back into handleLegQtyChanged.
     */
    protected void handleOrderSizeChanged() {
        isSizeChangeInProgress = true;

        // Calculate Qtys for each leg based on the current leg ratios and the new size field value
        Object sizeValue = sizeField.getValue();
        if (sizeValue instanceof Number) {
            if (getModel() == null) {
                return; // nothing loaded yet
            }
            BigDecimal bdSize = MultiLegEntity.getBigDecimal(sizeValue.toString());
            boolean disableSend = false;
            for (int i = 0; i < getModel(false).getLegs().size(); i++) {
                PairsAttribute attr = getAttr(i, "Qty");
                BigDecimal ratio = MultiLegEntity.getBigDecimal(getAttr(i, "Qty Ratio").getValue().toString());
                // Leg Qty is ratio times size rounded half up; a result of zero or less falls back
                // to the ratio and is then raised to at least 1. Size 3 with ratio 2 gives 6; size
                // 1 with ratio 0.3 rounds to 0, falls back to 0.3 and ends as 1.
                BigDecimal legQty = ratio.multiply(bdSize).setScale(0, RoundingMode.HALF_UP);
                if (legQty.compareTo(BigDecimal.ZERO) < 1) {
                    legQty = ratio;
                }
                legQty = legQty.max(BigDecimal.ONE);
                attr.setValue(legQty.intValue());

                if (((MLSTicketView) ticketView).isTargetMode()) {
                    MLSTargetLegData legData = targetSummaryPanel.getTargetLegData(i);

                    if (legData != null && targetManager != null) {
                        boolean isLegValid = targetManager.validateOrderSizeTargetSize(legQty.intValue(), legData);
                        targetSummaryPanel.targetLegErrorLabel[i].setText(isLegValid ? "" : legData.getErrorMessage());
                        if (!isLegValid) {
                            disableSend = true;
                        }
                    }
                }
            }

            // Send button is enabled only if the order size is greater than zero
            int size = (bdSize.multiply(MultiLegEntity.getBigDecimal(maxRatio.doubleValue()))).setScale(0, RoundingMode.HALF_UP).intValue();
            orderQtyAttr.setValueQuietly(bdSize);
            // Send needs size times maxRatio to round above 0, so size 0 disables it even though
            // every leg keeps a Qty of at least 1; size 1 with maxRatio 0.4 also rounds to 0 and
            // disables it. Any failed target check disables it too.
            buySellButton.setEnabled((size > 0) && !disableSend);
        }

        isSizeChangeInProgress = false;
    }

    /**
     * Toggles between size-driven and per-leg quantity entry: the size grid and spinner are
     * disabled while leg quantities are editable. A leg whose Qty is 0 is seeded with the spinner
     * value when that is positive, so switching modes does not leave an empty leg while a size
     * exists. The hidden suppress flag follows the checkbox and Send is re-evaluated.
     */
    private void handleEnableLegQtysChanged() {
        boolean editLegQty = enableLegQtysCheckBox.isSelected();
        sizeButtonGrid.setEnabled(!editLegQty);
        sizeField.setEnabled(!editLegQty);
        for (PairsLeg leg : getModel(false).getLegs()) {
            PairsAttribute sharesAttr = leg.getLegAttribute("Qty");
            if (sharesAttr.getIntegerValue() == 0) {
                Long qty = ((Number) sizeField.getValue()).longValue();
                if (qty > 0) {
                    sharesAttr.setValue(qty.intValue());
                }
            }
            sharesAttr.setEditable(editLegQty);
        }
        suppressHeadQtyAttribute.setValue(editLegQty ? "Y" : "N");
        checkEnableSend();
    }

    /**
     * Grid buttons fill the size spinner, clamped to 0 through 10,000,000 and using the loaded
     * spread's synthetic symbol data, so a spread must be loaded before the grid is clicked.
     */
    private SizeButtonGrid initSizeButtonGrid() {
        SizeButtonGrid sizeGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES) {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick) {
                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSpread().getSyntheticSymbolData(), 0, 10000000);
                sizeField.requestFocusInWindow();
            }
        };
        sizeGrid.setGridSize(2, 3);

        // Assign the values of the size grid buttons according to the user's preferences, if set.
        SizeButtonGrid.IntegerOrStringWrapper[] buttonValues = new SizeButtonGrid.IntegerOrStringWrapper[SizeButtonGrid.defaultQuantitiesFutures.length];
        for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length; i++) {
            buttonValues[i] = sizeGrid.new IntegerOrStringWrapper(SizeButtonGrid.defaultQuantitiesFutures[i]);
        }
        // Button i starts with the default futures quantity and is overridden by the saved MLS
        // preference under keys[i] when one exists; the loop indexes buttonValues by preference
        // key, so there can be no more preference keys than default quantities.
        for (int i = 0; i < MLSPrefsPanel.keys.length; i++) {
            String v = MLSPrefsPanel.getPreference(MLSPrefsPanel.keys[i]);
            if (v != null) {
                SizeButtonGrid.IntegerOrStringWrapper buttonText = sizeGrid.new IntegerOrStringWrapper(v);
                buttonValues[i] = buttonText;
            }
        }
        sizeGrid.setQuantityValues(buttonValues);

        return sizeGrid;
    }

    /**
     * Called when order account field changes.
     * Account is a direct attribute of the ticket (based on current toolbar value), but refId is a per leg attribute.
     * Account change can affect available choices for refId if account uses refId-by-account mapping.
     * <p/>
     * Updates each leg's refId choices from the per-account mapping and presets the spread's refId,
     * or the account default if the spread has none.
     */
    private void accountChangedInitRefIDByAccount() {
        // Runs only when a spread is loaded, a by-account RefID mapping exists and the ticket is
        // not replacing an order, since RefID is locked in replace mode.
        if ((spread != null) && OERefIDsData.hasRefIdByAccount() && (ticketView != null) && !ticketView.isReplaceMode()) {
            for (int leg = 0; leg < spread.getLegCount(); leg++) {
                // Update the popup help for the leg RefID
                PairsAttribute pa = getAttr(leg, "RefID");
                OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
                String[] refIDArray = OERefIDsData.getRefIdByAccount(acct);
                // If there is no by-account mapping, fall back to all refIDs
                if ((refIDArray == null) || (refIDArray.length <= 0)) {
                    refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
                }
                // Strip the leading '*' from linked refIDs
                ArrayList<String> list = new ArrayList<String>(refIDArray.length);
                // A linked entry such as "*ABC" becomes " ABC" once its first asterisk is replaced
                // and then "ABC" after trimming; other entries are only trimmed.
                for (String refId : refIDArray) {
                    if (refId.trim().startsWith("*")) {
                        list.add(refId.replaceFirst("\\*", " ").trim());
                    } else {
                        list.add(refId.trim());
                    }
                }
                ((StringLegAttribute) pa).setPopupHelp(list.toArray(new String[list.size()])); // refIds filtered list
                // Check for legs which originally had a refId value and attempt to preset it
                String defaultRefID = OERefIDsData.getDefaultIDorEmpty(acct);
                // The spread's saved Ref_ID wins over the account default only if it is a
                // non-blank string present in the filtered list; otherwise the default, possibly
                // empty, overwrites the leg's RefID.
                Object value = spread.getAttribute(leg, "Ref_ID");
                if ((value instanceof String) && (value.toString().trim().length() > 0) && list.contains(value)) {
                    defaultRefID = value.toString().trim();
                }
                pa.setValue(defaultRefID); // use either the spread's refId or the default refId
            }
        }
    }


    /**
     * Called when order account field changes.
     * Account is a direct attribute of the ticket (based on current toolbar value), but subAccount is a per leg attribute.
     * Checks if the account requires SubAccounts and (re)initializes the SubAccount choices when that changes,
     * or reloads the legs' SubAccount choices when the account has by-account SubAccounts configured.
     */
    private void accountChangedCheckSubAccountItems() {
        if (ticketView == null) {
            return;
        }
        StringOut.println("Account changed - checking if SubAccount required");
        // Requirement comes from bit value 2 of the account's misc flags; no account means not
        // required, and a failure reading the flags keeps the previous setting.
        boolean prevReq = isSubAccountRequired;
        boolean nowReq = prevReq;

        OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
        if (acct == null) {
            nowReq = false;
        } else {
            try {
                // check if SubAccount required on order
                int flag = acct.getAccountMiscFlags();
                nowReq = ((flag & 2) == 2);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
        // A change in requirement rebuilds the choices with or without the blank entry; with an
        // unchanged requirement, accounts that have by-account SubAccounts still reload every
        // leg's choices and defaults, except in replace mode.
        if (prevReq != nowReq) {
            // if changed from non-SubAccount to SubAccount or from SubAccount to non-SubAccount, (re)initialize the arrays for the SubAcct attributes
            isSubAccountRequired = nowReq;
            initSubAccounts(nowReq);
        } else if ((acct != null) && (spread != null) && OESubAccountsData.hasSubAccountsByAccountConfigured(acct)
                && (ticketView != null) && !ticketView.isReplaceMode()) {
            // account changed
            initSubAccounts(isSubAccountRequired, true);
        }
    }

    /**
     * Sets the ticket view and creates the model.
     *
     * @param ticketView
     */
    @Override
    public void setTicketView(MultiLegTicket ticketView) {
        // The ticket view has to be set before init, which reads it when creating leg attributes
        // and wiring the account listener; each call also creates a fresh PairsModel for this
        // ticket id.
        this.ticketView = ticketView;
        setModel(new PairsModel(getTicketId(), false, this));
    }

    /**
     * Sets which leg attributes are editable once the legs exist.
     */
    @Override
    public void postInit() {
        // Side and symbol come from the spread and stay read-only. Qty is first set from
        // isLegQtyEditable, but handleEnableLegQtysChanged then sets it to the checkbox state,
        // which is what remains.
        for (PairsLeg leg : getModel(false).getLegs()) {
            leg.getLegAttribute("Side").setEditable(false);
            leg.getLegAttribute(SymbolLegAttribute.NAME).setEditable(false);
            leg.getLegAttribute("Qty").setEditable(isLegQtyEditable);
        }
        handleEnableLegQtysChanged();
        useHorizontalScrollbar();

        setInTheMoneyDisplay();
    }

    @Override
    public void postInitTarget() {
        // target ticket modifications to make things read only
        buyRadio.setEnabled(false);
        // Target tickets lock the side, the account, the parent RefID and every leg RefID;
        // loadTargets fills the leg RefIDs from the targets.
        sellRadio.setEnabled(false);
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);
        for (PairsLeg leg : getModel(false).getLegs()) {
            leg.getLegAttribute("RefID").setEditable(false);
        }
    }

    /**
     * Returns a unique id for the multi-leg order.
     *
     * @return
     */
    private String getUniqueID() {
        // Value comes from AutoBorrowUtil.getUniqueLocateId; init stores it as mlsUniqueID for all
        // messages of this ticket.
        return AutoBorrowUtil.getUniqueLocateId();
    }

    @Override
    public void cleanup() {
        // Listener removal for market data and spread changes happens only when the GUI was
        // initialized, matching where init registered them. Field interactions are cleared and
        // dropped, and the target manager is disposed before the superclass cleanup.
        if (isGUIInitialized()) {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
            MultiLegSpreadMgr.removeChangeListener(this);
        }
        if (ticketView != null) {
            ticketView.getToolBar().getAccountComboBox().removeActionListener(acctListener);
        }
        if (this.fieldInteractions != null) {
            this.fieldInteractions.clear();
            this.fieldInteractions = null;
        }
        if (this.targetManager != null) {
            this.targetManager.dispose();
            this.targetManager = null;
        }
        super.cleanup();
    }

    /**
     * This is invoked when the strategy ticket is created or changed to a new mode.
     */
    @Override
    public void switchMode(Mode newMode) {
        // Radio selection fires the item listener, which updates the button, trade type and leg
        // sides; a radio is only selected when not already selected, so a matching side causes no
        // flip. Mappings are then applied and postInit reruns, followed by the target locks for
        // the two target modes.
        Log.ui(this, "mode switch " + newMode);
        setCurrentMode(newMode);

        // Make sure the buy/sell radio buttons' state matches the mode.
        if (newMode == Mode.BUY || newMode == Mode.TARGET_BUY) {
            if (!buyRadio.isSelected()) {
                buyRadio.setSelected(true);
            }
        } else if (newMode == Mode.SELL || newMode == Mode.TARGET_SELL) {
            if (!sellRadio.isSelected()) {
                sellRadio.setSelected(true);
            }
        }

        // Configure the controls based on the new mode
        newMode.assignMappings(this);
        postInit();

        if (newMode == Mode.TARGET_BUY || newMode == Mode.TARGET_SELL) {
            postInitTarget();
        }
    }

    /**
     * Returns the basket panel for the given orientation.
     */
    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation) {
        // Only TOP and BOTTOM have panels; any other orientation returns null.
        if (basketOrientation.equals(BasketOrientation.TOP)) {
            return getTopPanel();
        } else if (basketOrientation.equals(BasketOrientation.BOTTOM)) {
            return getBottomPanel();
        }
        return null;
    }

    /**
     * This panel contains the size grid, quantity spinner, optional price spinner, buy/sell radio buttons and button, and spread name label.
     */
    private JPanel getTopPanel() {
        CellConstraints cc = new CellConstraints();

        JPanel symbolPanel = new JPanel(new FormLayout(
                "3dlu, default, 3dlu:grow",
                "5dlu, center:pref:grow, 10dlu, center:pref:grow"));
        symbolPanel.add(lblSpreadName, cc.xy(2, 2));
        symbolPanel.add(lblWarningText, cc.xy(2, 4));

        JPanel sizeFieldPanel = new JPanel(new FormLayout(
                "default, 3dlu, default",
                "3dlu, default, 2dlu, fill:default, 3dlu"));
        sizeFieldPanel.add(new JLabel("Quantity", SwingConstants.CENTER), cc.xy(1, 2));
        sizeFieldPanel.add(sizeField, cc.xy(1, 4));
        if (isLegQtyEditable) {
            sizeFieldPanel.add(enableLegQtysCheckBox, cc.xy(3, 4, "C,C"));
        }

        JPanel priceFieldPanel = null;
        if (showPrice) {
            updatePriceButton.setFocusable(false);
            updatePriceButton.setToolTipText("Update spread Price from calculated Activation Rule");
            updatePriceButton.setIcon(getButtonIcon("images/SVG/gcycle.svg"));

            priceFieldPanel = new JPanel(new FormLayout(
                    "default, 0dlu, default",
                    "3dlu, default, 2dlu, default, 3dlu"));
            priceFieldPanel.add(new JLabel("Price", SwingConstants.CENTER), cc.xy(1, 2));
            priceFieldPanel.add(priceField, cc.xy(1, 4));
            // The update-price button and its listener are added only for new orders, not change
            // tickets; every price change refreshes the in-the-money display.
            if (!isChangeTicket()) {
                priceFieldPanel.add(updatePriceButton, cc.xy(3, 4, "C,C"));
                updatePriceButton.addActionListener(e -> updatePriceFromInTheMoney());
            }
            priceField.addChangeListener(
                    new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            setInTheMoneyDisplay();
                        }
                    }
            );
        }

        // When the sell radio is hidden the panel reports room for both radio buttons in width but
        // only 5 pixels of height, keeping the column width while collapsing the row.
        JPanel buySellRadioPanel = new JPanel(
                new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                if (!sellRadio.isVisible()) {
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
        // Columns are appended after the size panel's column 4: with a price panel the gap and
        // panel take columns 5 and 6 and the side panel lands at 8; without it the side panel
        // lands at 6. A growing 5dlu column always closes the row.
        int column;
        if (showPrice) {
            fieldsLayout.appendColumn(ColumnSpec.decode("5dlu"));
            fieldsLayout.appendColumn(ColumnSpec.decode("default"));
            column = fieldsLayout.getColumnCount();
            fieldsPanel.add(priceFieldPanel, cc.xy(column, 1));
        }
        fieldsLayout.appendColumn(ColumnSpec.decode("8dlu"));
        fieldsLayout.appendColumn(ColumnSpec.decode("default"));
        column = fieldsLayout.getColumnCount();
        fieldsPanel.add(sidePanel, cc.xy(column, 1));
        fieldsLayout.appendColumn(ColumnSpec.decode("5dlu:grow"));

        FormLayout layout = new FormLayout(
                "5dlu, left:default, 40dlu, left:default:grow",
                "2dlu, top:default:grow, 3dlu");
        JPanel panel = new JPanel(layout);
        panel.add(fieldsPanel, "2,2");
        panel.add(symbolPanel, "4,2");

        return panel;
    }

    /**
     * This panel contains the order and algo fields, the optional activation rule, and the targets summary in target mode.
     */
    private JPanel getBottomPanel() {
        CellConstraints cc = new CellConstraints();

        // Row 2 holds the order and algo fields, row 4 the optional activation rule and row 6 the
        // target summary; rows without content stay empty.
        JPanel panel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu",
                "4dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 4dlu:grow"));

        panel.add(getOrderAlgoFieldsPanel(), cc.xy(2, 2));

        if (showActivationRule) {
            if (rulePanel != null) {
                CollapsiblePanel cp3 = new CollapsiblePanel("Activation Rule", true, 2);
                cp3.setContent(getActivationRulePanel());
                panel.add(cp3, cc.xy(2, 4));
            }
        }

        if (((MLSTicketView) ticketView).isTargetMode()) {
            int legCount = ((MLSTicketView) ticketView).getTargetCount();
            targetSummaryPanel = getMLSTargetsPanel(legCount);
            // getMLSTargetsPanel returns the summary panel already placed in a scroll pane, so its
            // scroll pane ancestor is what gets added; the panel itself is kept in
            // targetSummaryPanel, and loadTargets does nothing until this has run.
            panel.add(SwingUtilities.getAncestorOfClass(JScrollPane.class, targetSummaryPanel), cc.xy(2, 6));
        }

        return panel;
    }

    /**
     * Contains four sub-panels, ordered left to right:
     * C1: Expires
     * C2: strategy-specific basket attributes
     * C3: Start Time, End Time
     * C4: Duration
     */
    private JPanel getOrderAlgoFieldsPanel() {
        CellConstraints cc = new CellConstraints();

        JPanel c1Panel = new JPanel(new FormLayout(
                "right:default, 2dlu, fill:[40dlu,default]",
                "default, 1dlu, default, 1px:grow"));
        c1Panel.add(expiresTIFManager.getExpiresLabel(), cc.xy(1, 1));
        c1Panel.add(expiresTIFManager.getExpiresFields(), cc.xy(3, 1));
        c1Panel.add(expiresTIFManager.getExpireGTDLabel(), cc.xyw(1, 3, 3, CellConstraints.RIGHT, CellConstraints.TOP));

        JPanel c2Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:[40dlu,default]", "fill:default, 2dlu, fill:default, 1px:grow")); //add more row if multiple attrs
        // Roll keeps an empty second-column panel; basket shows the participation rate and
        // should-complete fields; spreader swaps in a panel with the read-only currency and
        // decimals in the disabled label color. Any other subclass gets an empty BorderLayout
        // panel.
        if (!isRollStrategy()) {
            if (isBasketStrategy()) {
                String tooltip = "(range 0.01 to 100.00)";
                JLabel targetRateLabel = new JLabel(getDisplayLabel(targetRateAttr));
                // Required marker uses the shared icon when available and otherwise a leading
                // asterisk in the label text.
                if (AlgoStrategyView.REQUIRED_IMAGE_ICON != null) {
                    Icon labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
                    targetRateLabel.setIcon(labelIcon);
                    targetRateLabel.setIconTextGap(2);
                } else {
                    targetRateLabel.setText("*" + targetRateLabel.getText());
                }
                targetRateLabel.setToolTipText(tooltip);
                targetRateAttr.getComponent().setToolTipText(tooltip);
                c2Panel.add(targetRateLabel, cc.xy(1, 1));
                c2Panel.add(targetRateAttr.getComponent(), cc.xy(3, 1));

                c2Panel.add(new JLabel("Should Complete"), cc.xy(1, 3));
                c2Panel.add(shouldCompleteAttr.getComponent(), cc.xy(3, 3));
            } else if (isSpreaderStrategy()) {
                c2Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 1px:grow"));

                JLabel baseCcyLabel = new JLabel(getDisplayLabel(baseCcyAttr));
                JLabel numDecimalsLabel = new JLabel(getDisplayLabel(numDecimalsAttr));
                baseCcyLabel.setForeground(LAFSettings.getLabelFgColorDisabled());
                numDecimalsLabel.setForeground(LAFSettings.getLabelFgColorDisabled());
                c2Panel.add(baseCcyLabel, cc.xy(1, 1));
                c2Panel.add(baseCcyAttr.getComponent(), cc.xy(3, 1));
                c2Panel.add(numDecimalsLabel, cc.xy(1, 3));
                c2Panel.add(numDecimalsAttr.getComponent(), cc.xy(3, 3));
            } else {
                c2Panel.setLayout(new BorderLayout());
            }
        }

        //Column 3 contains start, end
        JPanel c3Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 1px:grow")); //add more row if multiple attrs
        c3Panel.add(new JLabel(getDisplayLabel(startTimeAttr)), cc.xy(1, 1));
        c3Panel.add(startTimeAttr.getComponent(), cc.xy(3, 1));
        c3Panel.add(new JLabel(getDisplayLabel(endTimeAttr)), cc.xy(1, 3));
        c3Panel.add(endTimeAttr.getComponent(), cc.xy(3, 3));

        JPanel c4Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 1px, default, 1px:grow")); //add more row if multiple attrs
        c4Panel.add(new JLabel(getDisplayLabel(durationAttr)), cc.xy(1, 1));
        c4Panel.add(durationAttr.getFieldsPanel(), cc.xy(3, 1));
        c4Panel.add(durationAttr.getFieldLabelsPanel(), cc.xy(3, 3));

        JPanel panel = new JPanel(new FormLayout("10dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, 5dlu:grow", "3dlu, fill:default, 3dlu:grow"));
        panel.add(c1Panel, cc.xy(2, 2));
        panel.add(c2Panel, cc.xy(4, 2));
        panel.add(c3Panel, cc.xy(6, 2));
        panel.add(c4Panel, cc.xy(8, 2));

        return panel;
    }

    /**
     * Return basket attr display label, or name if no display label
     *
     * @param attr
     * @return
     */
    private String getDisplayLabel(PairsAttribute attr) {
        String label = attr.getDisplayLabel();
        if (label == null) {
            label = attr.getName();
        }
        return label;
    }

    /**
     * This panel displays the calculation of the activation rule.
     */
    private JComponent getActivationRulePanel() {
        //Set display fields
        rulePanel.setResultDecimals(4);
        rulePanel.setShowIcon(false);

        // Fixed preferred size of 400 by 65 scaled units, also used as the minimum, so the
        // collapsible section neither shrinks nor grows with the rule content; getBottomPanel only
        // calls this when rulePanel exists.
        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width = ScaleUtil.deriveSize(400);
                dim.height = ScaleUtil.deriveSize(65);
                return dim;
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };

        panel.add(rulePanel);

        return panel;
    }

    /**
     * Loads the spread into the ticket, filling the basket and leg attributes from the spread's attributes.
     *
     * @param spread
     */
    public void setSpread(MultiLegSpread spread) {
        this.spread = spread;

        // Ratios are reset so the leg loop recomputes them from this spread alone; with a null
        // spread they stay reset and nothing else changes.
        maxRatio = 0d;
        minRatio = Double.MAX_VALUE;

        if (spread != null) {
            if (showPrice) {
                priceField.setSymbolData(spread.getSyntheticSymbolData());
            }

            lblSpreadName.setText(spread.getName());
            lblWarningText.setText("");

            Object obj;
            if (targetRateAttr != null) {
                obj = spread.getAttribute("TargetParticipationRate");
                if (obj != null) {
                    targetRateAttr.setValue(obj.toString());
                }
            }

            if (shouldCompleteAttr != null) {
                obj = spread.getAttribute("ShouldComplete");
                if (obj != null) {
                    Boolean value = Boolean.valueOf(obj.toString());	//boolean is gotten as a string
                    shouldCompleteAttr.setSelected(value);
                }
            }

            if (baseCcyAttr != null) {
                obj = spread.getAttribute("Base_Ccy");
                if (obj != null) {
                    baseCcyAttr.setValue(obj);
                }
            }

            if (numDecimalsAttr != null) {
                obj = spread.getAttribute("Decimals");
                if (obj != null) {
                    numDecimalsAttr.setValue(obj);
                }
            }

            // Route the attributes to each leg of the UI accordingly
            for (int leg = 0; leg < spread.getLegCount(); leg++) {
                SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);
                String sideStr = spread.getAttribute(leg, "Side").toString();
                // Any side other than BUY, compared ignoring case, is treated as SELL; legs
                // missing from the model are added with that side, while existing legs get the
                // spread's side value written directly.
                PairsLeg.Side side = sideStr.equalsIgnoreCase("BUY") ? PairsLeg.Side.BUY : PairsLeg.Side.SELL;
                SideLegAttribute sideAttr = (SideLegAttribute) getAttr(leg, "Side");
                if (sideAttr == null) {
                    getModel().addLeg(side, leg);
                } else {
                    getAttr(leg, "Side").setValue(spread.getAttribute(leg, "Side"));
                }
                getAttr(leg, SymbolLegAttribute.NAME).setValue(spread.getSymbolSubscribeString(leg));

                // A missing leg ratio counts as 1, both for the Qty Ratio column and for maxRatio
                // and minRatio.
                Number ratio = (Number) spread.getAttribute(leg, "Ratio");
                if (ratio == null) {
                    ratio = 1d;
                }

                maxRatio = Math.max(maxRatio, ratio.doubleValue());
                minRatio = Math.min(minRatio, ratio.doubleValue());

                PairsAttribute attr = getAttr(leg, "Qty Ratio");
                if (attr != null) {
                    attr.setValue(ratio);
                }

                attr = getAttr(leg, "Ccy");
                if (attr != null) {
                    attr.setValue(spread.getAttribute(leg, "Ccy"));
                }

                attr = getAttr(leg, "SubAccount");
                if (attr != null) {
                    attr.setValue(spread.getAttribute(leg, "Sub_Acct"));
                }

                attr = getAttr(leg, "RefID");
                if (attr != null) {
                    // A blank saved Ref_ID clears the leg's RefID and then tries the default for
                    // the leg symbol; the field stays empty when no default is configured.
                    Object attrObj = spread.getAttribute(leg, "Ref_ID");
                    String refID = (attrObj == null) ? "" : attrObj.toString();
                    refID = refID.trim();
                    attr.setValue(refID);

                    if (refID.isEmpty()) {
                        if (legSymbolData != null) {
                            refID = OERefIDsData.getDefaultID(legSymbolData);
                            if (refID != null) {
                                refID = refID.trim();
                            }
                        }
                        // Don't retain a refId if there isn't a default configured
                        if ((refID != null) && !refID.isEmpty()) {
                            attr.setValue(refID);
                        }
                    }
                }
                setLegAttributesForStrategy(spread, leg);
            }

            // Reset the order size
            sizeField.setValue(0);
            // Legs are announced after the size was reset to 0, which leaves Send disabled until a
            // positive size is entered, since handleOrderSizeChanged needs size times maxRatio
            // above 0.
            fireLegsChanged();

            // Spreader uses the spread's tick size as the price step when one is known, instead of
            // letting the spinner calculate its own step.
            if (isSpreaderStrategy()) {
                // when tick size is known, use it as the price increment
                Double tickSize = GSMLSDestProvider.getAttrTickSize(spread, null);
                if (tickSize != null) {
                    priceField.setCalculateStepSize(false);
                    priceField.setIncrement(tickSize);
                    Log.put(this, 4L, "price increment set to: " + tickSize);
                }
            }

            // Spread-level defaults for start, end and duration override the attribute defaults
            // from addAlgoAttributes only when present.
            obj = spread.getAttribute("Default_Start_Time");
            if (obj != null) {
                startTimeAttr.setValue(obj.toString());
                Log.put(this, 4L, "start time set to: " + obj.toString());
            }
            obj = spread.getAttribute("Default_End_Time");
            if (obj != null) {
                endTimeAttr.setValue(obj == null ? null : obj.toString());
                Log.put(this, 4L, "end time set to: " + obj);
            }
            obj = spread.getAttribute("Duration");
            if (obj != null) {
                durationAttr.setValue(obj == null ? null : obj.toString());
                Log.put(this, 4L, "duration set to: " + obj);
            }

            // Any leg row selection left from earlier use is cleared after loading.
            clearSelectedRows();
        }
    }

    /**
     * Subclass hook run for each leg after the common attributes have been set from the spread.
     */
    protected void setLegAttributesForStrategy(MultiLegSpread spread, int legIndex) {
    }

    @Override
    public MultiLegSpread getSpread() {
        return spread;
    }

    // Subclassed by Spreader to update display from price attribute
    public void setInTheMoneyDisplay() {
    }

    /**
     * Refreshes the in-the-money display first so the hidden price attribute is current, then
     * copies that price into the price spinner; returns false when prices are hidden or the value
     * is null or NaN.
     */
    protected boolean updatePriceFromInTheMoney() {
        boolean priceUpdated = false;
        setInTheMoneyDisplay();
        if (showPrice) {
            Double price = inTheMoneyPriceAttribute.getDoubleValue();
            if ((price != null) && !price.isNaN()) {
                priceUpdated = true;
                priceField.setValue(price);
            }
        }
        return priceUpdated;
    }

    /**
     * Sets the step from the spread's tick increment before the value so the spinner works in
     * ticks, and marks the price as initialized; ignored when the price field is hidden.
     */
    protected void setPrice(final Double price, final MultiLegSpread spread) {
        if (showPrice) {
            priceField.setSymbolData(spread.getSyntheticSymbolData());
            priceField.setCalculateStepSize(false);
            priceField.setIncrement(spread.getTickIncrement().doubleValue());
            priceField.setValue(price);
            isPriceInitialized = true;
        }
    }

    /**
     * Update the Bid, Ask, BSize and ASize values on the leg data
     *
     * @param leg
     * @param symbolData
     */
    private void updateMarketDataAttributes(PairsLeg leg, SymbolData symbolData) {
        // Each column present on the leg gets the symbol data attribute with the id used for it
        // here (35, 34, 112 and 103 in column order), followed by a per-column update event;
        // absent columns are skipped.
        PriceAD price;
        LongAD size;
        PairsAttribute attribute;

        attribute = leg.getLegAttribute(BID_PRICE);
        if (attribute != null) {
            price = (PriceAD) symbolData.getAttribute(35);
            attribute.setValue(price);
            fireLegAttributeUpdated(leg.getLegNum(), BID_PRICE);
        }
        attribute = leg.getLegAttribute(ASK_PRICE);
        if (attribute != null) {
            price = (PriceAD) symbolData.getAttribute(34);
            attribute.setValue(price);
            fireLegAttributeUpdated(leg.getLegNum(), ASK_PRICE);
        }
        attribute = leg.getLegAttribute(BID_SIZE);
        if (attribute != null) {
            size = (LongAD) symbolData.getAttribute(112);
            attribute.setValue(size);
            fireLegAttributeUpdated(leg.getLegNum(), BID_SIZE);
        }
        attribute = leg.getLegAttribute(ASK_SIZE);
        if (attribute != null) {
            size = (LongAD) symbolData.getAttribute(103);
            attribute.setValue(size);
            fireLegAttributeUpdated(leg.getLegNum(), ASK_SIZE);
        }
    }

    /**
     * Called when leg market data changes; updates the bid, ask and sizes on the leg.
     *
     * @param leg
     * @param symbolData
     */
    @Override
    public void mktDataChanged(final PairsLeg leg, final SymbolData symbolData) {
        // During initialization we can get mkt data changes
        if (getModel(false) != null) {
            // Updates are posted through InvokeLater and skipped entirely until the model exists,
            // since market data can arrive during initialization.
            new InvokeLater(leg) {
                @Override
                public void run() {
                    try {
                        isMktValueUdateInProgress = true;
                        updateMarketDataAttributes(leg, symbolData);
                        setInTheMoneyDisplay();
                        isMktValueUdateInProgress = false;
                    } catch (Exception ex) {
                        Log.err(this, "Error calculating based on market data, " + ex);
                    }
                }
            }.invoke();
        }
    }

    /**
     * Pushes the attribute so interactions can see how deeply changes are nested; an exception in
     * one interaction is logged with the stack and the rest still run. After the catch blocks the
     * in-the-money display is refreshed and the attribute popped, keeping the stack balanced.
     */
    @Override
    public void valueChanged(PairsAttribute attr) {
        stack.push(attr);
        PairsLeg leg;
        try {
            leg = null;
            if (attr instanceof PairsLegAttribute) {
                leg = ((PairsLegAttribute) attr).getLeg();
            }

            // for each field interaction for the given attribute, update the derived values.
            for (FieldInteraction fi : fieldInteractions) {
                if (fi.isMatch(attr)) {
                    try {
                        Log.ui(this, "FieldInteraction: %s, attr: %s", fi, attr);
                        fi.setDerivedValues(attr, leg);
                    } catch (Exception e) {
                        Log.err(this, "Exception deriving values based on attribute change");
                        Log.err(this, "Attribute stack: " + stack);
                        Log.err(this, "FieldInteraction: " + fi, e);
                    }
                }
            }
        } catch (Exception e) {
            Log.err(this, "Exception deriving values based on attribute change");
            Log.err(this, "Attribute stack: " + stack, e);
        }
        setInTheMoneyDisplay();
        stack.pop();
        return;
    }

    public void defineFieldInteractions() {
        // Interactions match on the named leg attribute and run from valueChanged in the order
        // added here.
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // Only a symbol change made directly, not one caused by another interaction,
                // creates spread leg builders and applies SubAccount defaults.
                if (stack.size() == 1) {
                    handleLegSymbolUpdated(attr, leg);
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "SubAccount") {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // Picking a SubAccount copies the memo and custom texts at the same index, matched
                // case-insensitively on display name, so the arrays in subAccountInfo are read as
                // parallel lists; an unknown or empty value leaves those fields unchanged.
                String subAcct = attr.getValue() == null ? "" : attr.getValue().toString();
                if (subAccountInfo.subAcctDisplayNames != null) {
                    for (int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++) {
                        if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i])) {
                            getAttr(leg.getLegNum(), "Memo").setValue(subAccountInfo.memos[i]);
                            getAttr(leg.getLegNum(), "CustText1").setValue(subAccountInfo.custom1s[i]);
                            getAttr(leg.getLegNum(), "CustText2").setValue(subAccountInfo.custom2s[i]);
                            getAttr(leg.getLegNum(), "CustText3").setValue(subAccountInfo.custom3s[i]);
                            break;
                        }
                    }
                }
            }
        });

        // Qty field interactions needed only for basket and roll strategies
        if (isBasketStrategy() || isRollStrategy()) {
            fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Qty") {
                @Override
                public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                    // Update leg ratios and order size
                    handleLegQtyChanged(attr, leg);
                }
            });
        }
    }

    /**
     * Creates a spread leg builder for spread symbols and sets the leg's SubAccount.
     *
     * @param attr
     * @param leg
     */
    protected void handleLegSymbolUpdated(PairsAttribute attr, PairsLeg leg) {
        SymbolData sd = ((SymbolLegAttribute) attr).getSymbolData();

        // Create a spread leg builder for futures spread, multi-leg or inter-commodity symbols
        if (sd != null) {
            // Builders are keyed by the subscribed symbol string, so a later update for the same
            // symbol replaces the earlier builder.
            if (sd.isFutureSpread() || sd.isFutureMultiLeg() || sd.isInterCommoditySpread()) {
                Log.oe(this, "created spread leg builder for " + sd.getSubscribedSymbolString());
                spreadLegBuilders.put(sd.getSubscribedSymbolString(), new FuturesSpreadUtil.Builder(sd));
            }
        }

        updateSubAccountOrDefault(sd, leg);
    }

    /*
     * Called when the quantity is edited in the leg details table.
     * This updates the leg ratios and the ticket order size based on the GCD of all leg qtys.
     */
    protected void handleLegQtyChanged(PairsAttribute attr, PairsLeg leg) {
        if (isSizeChangeInProgress) {
            // Ignore leg qty changes made while the order size is being applied to the legs
            return;
        }
        // Only direct edits recompute: the GCD of all leg quantities becomes the size and each
        // leg's ratio is its Qty divided by that GCD. Quantities 4 and 6 give GCD 2, ratios 2 and
        // 3 and size 2, which handleOrderSizeChanged maps back to 4 and 6.
        if (stack.size() == 1) {
            int gcd = PairsAttribute.toIntegerValue(getModel(false).getLeg(0).getLegAttribute("Qty").getValue());
            for (int x = 1; x < getModel(false).getLegs().size(); x++) {
                int qty = PairsAttribute.toIntegerValue(getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
                gcd = OptionStrategyUtils.getGreatestCommonDenominator(gcd, qty);
            }
            //gcd is now the greatest common denominator of all the shares

            minRatio = Double.MAX_VALUE;
            maxRatio = 0d;
            // recalc the ratios and find the maxQty
            int maxQty = 0;
            for (int x = 0; x < getModel(false).getLegs().size(); x++) {
                int qty = PairsAttribute.toIntegerValue(getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
                // Dividing by at least 1 avoids a zero divisor, and a ratio never drops below 1,
                // so a leg with Qty 0 still gets ratio 1.
                int ratio = Math.max(qty / Math.max(gcd, 1), 1);
                minRatio = Math.min(minRatio, ratio);
                maxRatio = Math.max(maxRatio, ratio);
                getModel(false).getLeg(x).getLegAttribute("Qty Ratio").setValue(ratio);
                maxQty = Math.max(maxQty, qty);
            }

            Log.put(this, 4L, "leg: " + leg.getLegNum() + " shares changed to: " + attr.getValue() + ", min ratio: " + minRatio + ", max ratio: " + maxRatio + " GCD: " + gcd);
            int size = PairsAttribute.toIntegerValue(getModel(false).getLeg(leg.getRowIndex()).getLegAttribute("Qty").getValue());
            BigDecimal headShares = MultiLegEntity.getBigDecimal(size);

            size = Double.valueOf(Math.max(maxRatio, minRatio)).intValue();
            // The size change runs the size listener, whose Qty writes are ignored here because
            // isSizeChangeInProgress is set during them.
            sizeField.setValue(Double.valueOf(gcd)); // our minimum common denominator
        }
    }

    protected boolean isResend() {
        // True only for an MLS ticket view reporting a resend; updateSubAccountOrDefault then
        // keeps the order's SubAccount values.
        return ticketView instanceof MLSTicketView && ((MLSTicketView) ticketView).isResend();
    }

    protected boolean isChangeTicket() {
        // Mode 1 of the ticket view is the change-order mode, also tested directly in setOrders,
        // setOrdersIsCompleted, stateChanged and updateSubAccountOrDefault.
        if (ticketView != null && ticketView.getMode() == 1) {
            return true;
        }
        return false;
    }

    protected boolean isNewOrder() {
        return !isChangeTicket();
    }

    protected boolean isTargetTicket() {
        // Uses the mode set through switchMode rather than the view's target flag.
        Mode mode = getCurrentMode();
        return (mode == Mode.TARGET_BUY || mode == Mode.TARGET_SELL);
    }

    @Override
    public void orderSent() {
    }

    /*
     * Constructs the extra entries to the leg messages.
     */
    @Override
    public void creatingMessageFromLeg(List<PairsLegAttribute> attributes) {
        // New orders get the shared multi-leg id in upper case under 842 and the synthetic symbol
        // name under 843, matching the parent message, plus the compressed spread under 462 that
        // setOrders decodes to rebuild the ticket; replace orders get none of these.
        int legNum = attributes.get(0).getLeg().getLegNum() + 1;
        if (!ticketView.isReplaceMode()) {
            StringLegAttribute multilegIDAttribute = new StringLegAttribute(getTicketId(), null, "szOE_PAIRS_CUSTOM02");
            multilegIDAttribute.oeId(842);
            multilegIDAttribute.setValueQuietly(mlsUniqueID.toUpperCase());
            attributes.add(multilegIDAttribute);

            StringLegAttribute syntheticSymbolAttribute = new StringLegAttribute(getTicketId(), null, "szOE_PAIRS_CUSTOM03");
            syntheticSymbolAttribute.oeId(843);
            syntheticSymbolAttribute.setValueQuietly(getSyntheticSymbolName());
            attributes.add(syntheticSymbolAttribute);
        }

        // Attach the compressed spread so the ticket can be rebuilt from the orders
        if (!ticketView.isReplaceMode()) {
            DefaultPairsLegAttribute spreadAttribute = new DefaultPairsLegAttribute(getTicketId(), null, "Spread");
            spreadAttribute.oeId(462);
            byte[] b = spread.compress();
            spreadAttribute.setValueQuietly(b);
            attributes.add(spreadAttribute);
        }

        // Only the first SubAccount attribute is handled: an empty value is cleared to null,
        // otherwise its underlying name is added under 1327. Adding to the list inside the
        // for-each works only because the loop breaks right after; a fail-fast iterator such as
        // ArrayList's would throw on the next step.
        for (PairsLegAttribute attr : attributes) {
            if (attr.getName().compareTo("SubAccount") == 0) {
                // an empty SubAccount is cleared; otherwise add the SubAccount name to the message
                if (attr.getValue() != null) {
                    String subAccountDisplayName = attr.getStringValue();
                    if (subAccountDisplayName.isEmpty()) {
                        attr.setValueQuietly(null);
                    } else {
                        String name = subAccountInfo.getSubAccountName(subAccountDisplayName);
                        StringLegAttribute itemNameAttribute = new StringLegAttribute(getTicketId(), null, "SubAccountItemName");
                        itemNameAttribute.oeId(1327);
                        itemNameAttribute.setValueQuietly(name);
                        attributes.add(itemNameAttribute);
                    }
                }
                break;
            }
        }
    }

    /*
     * Adds the multi-leg id and synthetic symbol name to the parent message.
     */
    @Override
    public void parentMessageCreated(OEMessage message) {
        if (!ticketView.isReplaceMode()) {
            // replaceField keeps a single copy of each field on the parent, carrying the same
            // values as the leg attributes.
            OEField field = new OEFieldString(842, mlsUniqueID.toUpperCase());
            message.replaceField(field);

            field = new OEFieldString(843, getSyntheticSymbolName());
            message.replaceField(field);
        }
    }

    /**
     * Opens the ticket for the spread carried by the event, in the mode given by the event type.
     *
     * @param data
     * @param mpe
     */
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe) {
        openTicketEvent(data, mpe, null);
    }

    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs) {
        // Event type picks the mode, defaulting to BUY. The ticket loads spread.copy() rather than
        // the event's own object, then switches mode, which applies the side, then loads targets,
        // which needs the target summary built in target mode. Spreader tickets skip the final
        // Send check.
        MultiLegSpread spread = (MultiLegSpread) mpe.getSource();
        Log.put(this, 4L, "opening ticket for spread:" + spread.toString());
        Mode mode = Mode.BUY;
        if (mpe.typeEquals(SyntheticSymbolEvent.Type.SELL)) {
            mode = Mode.SELL;
        } else if (mpe.typeEquals(SyntheticSymbolEvent.Type.TARGET_BUY)) {
            mode = Mode.TARGET_BUY;
        } else if (mpe.typeEquals(SyntheticSymbolEvent.Type.TARGET_SELL)) {
            mode = Mode.TARGET_SELL;
        }

        MultiLegSpread copy = null;
        if (spread != null) {
            copy = spread.copy();
        }
        setSpread(copy);
        switchMode(mode);
        loadTargets(targetLegs);

        if (!isSpreaderStrategy()) {
            checkEnableSend();
        }
    }

    /**
     * Flips every loaded leg between buy and sell; updateBuySellButton calls it on each side
     * change outside replace mode, and setOrders calls it for sell orders.
     */
    private void invertLegSides() {
        if (spread == null) {
            return; //nothing loaded yet
        }
        for (int i = 0; i < spread.getLegCount(); i++) {
            getModel(false).getLeg(i).invertSide();
        }
    }

    /**
     * Retrieves all of the possible <code>RefID</code>s from the <code>OERefIDSData</code>, and the OERefIDsData file, and sets them as the choices
     * on the combo-box cell editor of the Array based ID attribute.
     */
    private void initRefIds() {
        String[] refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
        refIDDisplayNameAttribute.setPopupHelp(refIDArray);
    }

    /**
     * Validate all leg fields and show error messages if any of them are missing or invalid.
     */
    @Override
    public boolean isTicketValid() {
        // Every problem is collected before reporting so one dialog lists them all; dlgTitle only
        // matters when exactly one error exists, which is why names are appended without
        // separators.
        StringBuilder dlgTitle = new StringBuilder();
        StringBuilder dlgText = new StringBuilder();
        int errorCount = 0;
        int legQty;
        double legQtyRatio;
        String subAcct;
        String customText;

        ArrayList<String> altIdErrList = new ArrayList<String>();
        ArrayList<Integer> customTextMissing = new ArrayList<Integer>();
        for (PairsLeg leg : getModel().getLegs()) {
            int legIndex = leg.getLegNum();
            int legNum = leg.getLegNum() + 1;
            SymbolData legSymbolData = leg.getSymbolData();

            // Check for each required, non-blank field and append message to the dialog on error
            legQty = getAttr(legIndex, "Qty").getIntegerValue();
            // A Qty or ratio of 0 counts as missing.
            if (legQty == 0) {
                dlgTitle.append("Qty");
                dlgText.append("Leg " + legNum + ": " + "Qty" + "  is required<br/>");
                errorCount++;
            }
            legQtyRatio = getAttr(legIndex, "Qty Ratio").getDoubleValue();
            if (legQtyRatio == 0) {
                dlgTitle.append("Qty Ratio");
                dlgText.append("Leg " + legNum + ": " + "Qty Ratio" + "  is required<br/>");
                errorCount++;
            }

            // check Alt_ID if this symbol has ISINs available.  Aggregate alt-ID errors if applicable
            String err = AltIdVerifier.getAltIdValidationMessageString(this, legSymbolData);
            // Alt ID problems are gathered across legs and offered to the user once after the
            // loop; declining returns false before any other error is shown.
            if (err != null) {
                altIdErrList.add(err);
            }

            // When SubAccounts are required, a blank value is an error and a non-blank one must
            // match a listed display name case-insensitively or name an existing SubAccount.
            if (isSubAccountRequired) {
                // check for subAccount errors
                subAcct = getAttrStringValue(legIndex, "SubAccount");
                if ((subAcct != null) && !subAcct.isEmpty()) {
                    // check if the value is selected from list
                    boolean found = false;
                    for (int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++) {
                        if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i])) {
                            found = true;
                            break;
                        }
                    }
                    // if value not found in list, check if it is an existing SubAccount
                    if (!found && !OESubAccountsData.isSubAccountExist(subAcct)) {
                        // invalid value has been entered
                        dlgTitle.append("SubAccount");
                        dlgText.append("Leg " + legNum + ": <b>" + subAcct + "</b> is not a valid " + "SubAccount" + "<br/>");
                        errorCount++;
                    }
                } else {
                    dlgTitle.append("SubAccount");
                    dlgText.append("Leg " + legNum + ": " + "SubAccount" + " is required<br/>");
                    errorCount++;
                }
            }

            // With feature 115 enabled, legs lacking CustText1 are gathered and reported as one
            // error listing their numbers, such as [1, 3].
            if (UserData.getMasterUser().isFeatureEnabled(115)) {
                customText = getAttrStringValue(legIndex, "CustText1");
                if ((customText == null) || customText.isEmpty()) {
                    customTextMissing.add(legNum);
                }
            }

            errorCount += validateStrategyLegAttributes(legIndex, dlgTitle, dlgText);
        }

        if (customTextMissing.size() > 0) {
            dlgTitle.append("Custom Text 1");
            dlgText.append("Leg " + customTextMissing.toString() + ": CustText1 is required when sending orders from this ticket.<br/>");
            errorCount++;
        }

        if (altIdErrList.size() > 0) {
            boolean okToContinue = AltIdVerifier.continueWithInvalidAltIds(this, altIdErrList);
            if (!okToContinue) {
                return false;
            }
        }

        // Time checks and the strategy parent hook run after the leg checks and may each add
        // several errors.
        errorCount += validateStartAndEndTimes(dlgTitle, dlgText);
        errorCount += validateStrategyParentAttributes(dlgTitle, dlgText);

        // show message box
        if (errorCount > 0) {
            notifyInvalid(errorCount, dlgTitle.toString(), dlgText.toString());
            return false;
        }
        return true;
    }

    /**
     * Hooks return how many errors they appended to the builders; the base adds none.
     */
    int validateStrategyParentAttributes(StringBuilder dlgTitle, StringBuilder dlgText) {
        return 0;
    }

    int validateStrategyLegAttributes(int legIndex, StringBuilder dlgTitle, StringBuilder dlgText) {
        return 0;
    }

    /**
     * Get String attribute value for the leg
     *
     * @param legIndex
     * @param attrName
     * @return
     */
    public String getAttrStringValue(int legIndex, String attrName) {
        // Returns null when the leg has no attribute of that name.
        String value = null;
        PairsAttribute attr = getAttr(legIndex, attrName);
        if (attr != null) {
            value = attr.getStringValue();
        }
        return value;
    }

    /**
     * Each rule adds one error: an end in the past, a start after the end, and an end time
     * together with a positive duration. Values that are not Dates, such as NOW or CLOSE, skip the
     * time comparisons.
     */
    private int validateStartAndEndTimes(StringBuilder dlgTitle, StringBuilder dlgText) {
        int errorCount = 0;

        Long startTimestamp = getStartTimestampOrNull();
        Long endTimestamp = getEndTimestampOrNull();
        Long durationTimestamp = getDurationOrNull();
        long now = Calendar.getInstance().getTimeInMillis();

        if ((endTimestamp != null) && (endTimestamp < now)) {
            dlgTitle.append("End Time");
            dlgText.append("The End Time cannot be in the past.<br />");
            errorCount++;
        }

        if ((startTimestamp != null) && (endTimestamp != null) && (startTimestamp > endTimestamp)) {
            dlgTitle.append("End Time");
            dlgText.append("The End Time must be later than the Start Time.<br />");
            errorCount++;
        }

        if ((endTimestamp != null) && (durationTimestamp != null)) {
            dlgTitle.append("End Time / Duration");
            dlgText.append("Cannot use both End Time and Duration.<br />");
            errorCount++;
        }

        return errorCount;
    }

    /**
     * Return start time timestamp field if it exists and is not empty.
     */
    private Long getStartTimestampOrNull() {
        // Only a Date value yields a timestamp; strings and null give null.
        Long timestamp = null;
        Object value = startTimeAttr.getValue();
        if (value instanceof Date) {
            timestamp = ((Date) value).getTime();
        }
        return timestamp;
    }

    /**
     * Return end time timestamp field if it exists and is not empty.
     */
    private Long getEndTimestampOrNull() {
        Long timestamp = null;
        Object value = endTimeAttr.getValue();
        if (value instanceof Date) {
            timestamp = ((Date) value).getTime();
        }
        return timestamp;
    }

    /**
     * A duration of 0 or less is treated as none.
     */
    private Long getDurationOrNull() {
        Long timestamp = null;
        long value = durationAttr.getValueAsLongTimestamp();
        if (value > 0L) {
            timestamp = value;
        }
        return timestamp;
    }

    /**
     * Used to show the invalid fields.
     *
     * @param errorCount
     * @param title
     * @param errorText
     */
    private void notifyInvalid(int errorCount, final String title, String errorText) {
        // More than 10 errors go in a 300 by 200 scroll pane with a vertical bar; the dialog title
        // names the field for a single error and reads Invalid Entries otherwise.
        String str = "<html><body>" + errorText + "</body></html>";

        JComponent comp = new JLabel(str);
        if (errorCount > 10) {
            comp = new JScrollPane(comp, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            comp.setPreferredSize(new Dimension(300, 200));
        }

        JOptionPane.showMessageDialog(this, comp, "Invalid " + (errorCount == 1 ? title : "Entries"), JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void setCurrentMode(Mode newMode) {
        super.setCurrentMode(newMode);
    }

    /**
     * Populates the ticket from the given order messages.
     *
     * @param messages
     */
    @Override
    public void setOrders(Collection<OEMessage> messages) {
        // Keeps copies of the non-null messages for the resend step. The first message must carry
        // the compressed spread under 462, written by creatingMessageFromLeg; decoding it reloads
        // the ticket through setSpread. Any failure shows one error dialog and leaves the ticket
        // partly filled.
        if (messages != null) {
            this.messages = Lists.newArrayList();
            for (OEMessage message : messages) {
                if (message != null) {
                    this.messages.add(message.copy());
                }
            }
        }

        try {
            this.isPriceInitialized = true;
            // Get the first OEMessage
            OEMessage firstMsg = messages.iterator().next();
            OEField field = firstMsg.findField(462);
            byte[] dataBytes = field.getData();
            MultiLegSpread spread = MultiLegSpread.decompress(dataBytes);
            spread.associateHandler(true);
            setSpread(spread);

            // Quantity comes from field 250 when present; otherwise it is the leg shares divided
            // by the ratio under 841, so 6 shares with ratio 3 give a size of 2.0.
            OEField originalQtyField = firstMsg.findField(250);
            if (originalQtyField != null) {
                // if original quantity is there, then get the value
                int originalQty = originalQtyField.getDataAsInt();
                sizeField.setValue(originalQty);
            } else {
                // otherwise derive the spread qty from the leg qty and ratio
                int legQty = firstMsg.getNumShares();
                String ratioStr = firstMsg.getString(841);
                Double ratio = Double.valueOf(ratioStr);
                Double spreadQty = (double) legQty / ratio;
                sizeField.setValue(spreadQty);
            }

            // Trade type 1 or a missing field means buy, 2 means sell with leg sides inverted, and
            // any other value falls back to buy with a log line.
            OEField ttypeField = firstMsg.findField(tradeTypeAttribute.getOeId());
            if (ttypeField == null || ttypeField.toString().equalsIgnoreCase("1")) {
                buyRadio.setSelected(true);
            } else if (ttypeField.toString().equalsIgnoreCase("2")) {
                sellRadio.setSelected(true);
                invertLegSides();
            } else {
                buyRadio.setSelected(true);
                StringOut.println("MLS ticket opened with unsupported trade type: " + ttypeField.toString());
            }
            updateBuySellButton();

            // On a change ticket the button reads Change and the side can no longer be switched.
            if (ticketView.getMode() == 1) {
                buySellButton.setText("Change");
                buyRadio.setEnabled(false);
                sellRadio.setEnabled(false);
            }

            // Price is restored from field 61 only when the price is shown.
            if (showPrice) {
                OEFieldDouble priceOEField = (OEFieldDouble) firstMsg.findField(61);
                if (priceOEField != null) {
                    setPrice(priceOEField.getDouble(), spread);
                }
            }
            this.isInTheMoneyCalcReady = true;

            this.expiresTIFManager.loadFromOEMessage(firstMsg);
        } catch (Exception ex) {
            String errMsg = "Sorry, an error has occurred.\r\nThe ticket cannot be populated with the given order data.\r\n\r\n" + ex.toString();
            Log.err(this, errMsg, ex);
            JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void messageCreatedFromLeg(OEMessage message) {
    }

    /**
     * Use this to fill the leg attributes from the the message.
     *
     * @param leg
     * @param message
     */
    @Override
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {
        // Restores the per-leg SubAccount, memo and custom texts from the same field ids the leg
        // attributes send; 1327 holds the SubAccount name added in creatingMessageFromLeg. Field
        // 423 fills an FxRate attribute.
        super.legCreatedFromMessage(leg, message);

        OEField subAcctField = message.getOEField(1327);
        OEField memoField = message.getOEField(883);
        OEField custText1Field = message.getOEField(1318);
        OEField custText2Field = message.getOEField(1319);
        OEField custText3Field = message.getOEField(1563);

        if (subAcctField != null) {
            leg.getLegAttribute("SubAccount").setValue(subAcctField.getDataAsString());
        }
        if (memoField != null) {
            leg.getLegAttribute("Memo").setValue(memoField.getDataAsString());
        }
        if (custText1Field != null) {
            leg.getLegAttribute("CustText1").setValue(custText1Field.getDataAsString());
        }
        if (custText2Field != null) {
            leg.getLegAttribute("CustText2").setValue(custText2Field.getDataAsString());
        }
        if (custText3Field != null) {
            leg.getLegAttribute("CustText3").setValue(custText3Field.getDataAsString());
        }

        OEField orderFxRate = message.getOEField(423);
        if (orderFxRate != null) {
            leg.getLegAttribute("FxRate").setValue(orderFxRate.getDataAsString());
        }

        // In target mode, messages with a value under 36903 become target leg data for the change
        // ticket's target manager.
        if (((MLSTicketView) ticketView).isTargetMode()) {
            Long targetId = message.getLongValue(36903);
            if (targetId != null) {
                MLSTargetLegData targetData = new MLSTargetLegData(leg.getLegNum(), message);
                replaceTargetLegs.add(targetData);
            }
        }
    }

    /**
     * If a modification of the order, disables the account and RefID selection and the fields
     * that cannot be changed on modify; if a resend, validates the start and end times.
     */
    @Override
    public void setOrdersIsCompleted() {
        // Mode 1 locks fields and builds a target manager from any collected target legs; mode 0
        // revalidates times for a resend; other modes do nothing.
        if (ticketView.getMode() == 1) {
            doEditOrdersIsCompleted();
            if (!replaceTargetLegs.isEmpty()) {
                targetManager = new MLSTargetManager((MLSTicketView) ticketView, replaceTargetLegs);
            }
        } else if (ticketView.getMode() == 0) {
            doResendOrdersIsCompleted();
        }

    }

    private void doResendOrdersIsCompleted() {
        // Does nothing without stored messages; otherwise restores the synthetic symbol name from
        // the spread and resets start and end times that have passed, printing and rethrowing any
        // exception.
        if (messages.isEmpty()) {
            return;
        }
        try {
            if (this.spread != null) {
                setSyntheticSymbolName(this.spread.getName());
            }
            doTimeValidation();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void doEditOrdersIsCompleted() {
        PairsModel model = getModel(false);
        ticketView.getToolBar().getAccountComboBox().setEnabled(false); //not allowed to change account on modify
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false); //not allowed to change RefID (parent) on modify

        //disable any Enabled attributes in top basket panel, except the attributes defined to enable on modify
        for (PairsBasketAttribute attr : model.getBasketAttributes()) {
            // Basket fields stay enabled only when flagged editable on modify.
            attr.getComponent().setEnabled(attr.isEditOnModify());
        }

        //disable any editable leg attributes, except those editable on modify and the SubAccount, memo and custom text fields
        String delim = "!";
        String allowedToEditAttrs = "!SubAccount!Memo!CustText1!CustText2!CustText3!";
        for (int i = 0; i < model.getLegs().size(); i++) {
            PairsLeg leg = model.getLeg(i);
            for (PairsLegAttribute attr : leg.getLegAttributes()) {
                // Names are wrapped in the delimiter before searching, so "!Memo!" matches, while
                // a name such as "CustText" cannot match inside "!CustText1!".
                boolean editOnChangeOrder = (attr.isEditOnModify() || (allowedToEditAttrs.indexOf(delim + attr.getName() + delim) != -1));
                if (!editOnChangeOrder) {
                    attr.setEditable(false);
                }
            }
        }

        this.isInTheMoneyCalcReady = true;
    }


    /**
     * Compares the start and end times with the current time, and resets them when they have passed.
     */
    private void doTimeValidation() {
        updateTime(true);
        updateTime(false);
    }

    /**
     * Update either the start time or end time values to ensure it is not before the current time.
     * This is accomplished by comparing the value and validating against non-date strings, such as "NOW", or "CLOSE",
     * and then handling the dates in the case that the current time passed the date option.
     *
     * @param isStartTime
     */
    private void updateTime(boolean isStartTime) {
        // A start of NOW or an end of CLOSE is left alone; a Date already passed becomes NOW for
        // the start and an empty string for the end, the value CLOSE is mapped to.
        TimeBasketAttribute timeAttribute = isStartTime ? startTimeAttr : endTimeAttr;
        String validNonDate = isStartTime ? "NOW" : "CLOSE";
        Object object = timeAttribute.getValue();
        if (object instanceof String && validNonDate.equals(object)) {
            return;
        }
        if (object instanceof Date) {
            Date gDate = (Date) object;
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            if (date.after(gDate)) {
                timeAttribute.setValue(isStartTime ? "NOW" : "");
            }
        }
    }

    private void updateBuySellButton() {
        // Sets the button text, colors and trade type from whichever radio is selected, leaving
        // the trade type alone in replace mode. Outside replace mode each call also flips every
        // leg's side, so it has to run once per real side change; spinner button colors and the
        // in-the-money display follow.
        if (sellRadio.isSelected()) {
            buySellButton.setText(GSMLSConstants.SELL_STRING.toUpperCase());
            setSellButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("2");
            }
        } else if (buyRadio.isSelected()) {
            buySellButton.setText(GSMLSConstants.BUY_STRING.toUpperCase());
            setBuyButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("1");
            }
        }
        if (!ticketView.isReplaceMode()) {
            invertLegSides();
        }
        setRenderedButtonsColor();
        setInTheMoneyDisplay();
    }

    private static void setBuyButtonColor(JButton button) {
        setButtonColor(button,
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND)),
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }

    private static void setSellButtonColor(JButton button) {
        setButtonColor(button,
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND)),
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }

    private static void setButtonColor(JButton button, Color fgColor, Color bgColor) {
        button.setForeground(fgColor);
        button.setBackground(bgColor);
    }

    /**
     * Spinner arrow buttons take the background color of the current side.
     */
    private void setRenderedButtonsColor() {
        Color bgColor = getBuySellColor();
        sizeField.setButtonColor(bgColor);
        priceField.setButtonColor(bgColor);
    }

    /**
     * Any state other than sell, including neither radio selected, uses the buy color.
     */
    private Color getBuySellColor() {
        Color buttonColor = null;
        if (sellRadio.isSelected()) {
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        } else {
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        }
        return buttonColor;
    }

    /* Called on spread change events; tells the user when the spread used in this ticket was modified.
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        // Change tickets ignore spread edits; otherwise an edit of the spread with this ticket's
        // UUID only produces a notice, because the ticket works on a copy loaded when it opened.
        super.stateChanged(evt);
        if (ticketView.getMode() != 1) {
            if (evt.getSource() instanceof SyntheticSymbolEvent) {
                SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
                if (sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) ||
                        sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
                    if (spread != null && spread.getUuid().compareTo(sse.getSyntheticSymbol().getUuid()) == 0) {
                        JOptionPane.showMessageDialog(this, "To apply changes to spread, close and re-open ticket");
                    }
                }
            }
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        // Stores the layout after the superclass has applied it.
        loadedLayout = layout;
    }

    @Override
    public void setExecutable(boolean b) {
        // Sets Send directly, without the size and target checks that checkEnableSend applies.
        buySellButton.setEnabled(b);
    }

    @Override
    public void showWarning(String warning) {
        // Shows the text in red beneath the spread name; setSpread clears it.
        lblWarningText.setText(warning);
    }


    private SymbolData getLegSymbolData(int legIndex) {
        // Returns null when no model or no leg exists at the index.
        SymbolData sd = null;
        if (getModel() != null) {
            PairsLeg leg = getModel().getLeg(legIndex);
            if (leg != null) {
                sd = leg.getSymbolData();
            }
        }
        return sd;
    }

    /**
     * If the ticket is an edit (modify) or resend, just use the order values.
     * Otherwise, first look at the spread saved value, then the account and destination defaults,
     * then the OrderDefaultSet element.
     *
     * @param sd
     * @param leg
     */
    private void updateSubAccountOrDefault(SymbolData sd, PairsLeg leg) {
        // Change tickets and resends keep the order's values. Otherwise, when SubAccount choices
        // exist, the source is tried in order: the spread's saved leg SubAccount, the account
        // default when by-account settings override exchange defaults, the GS-MLS destination
        // default under the same condition, and finally the oe.default.subAccount property for the
        // leg's exchange.
        if ((ticketView.getMode() == 1) || isResend()) {
            return;
        }

        if ((subAccountInfo.subAcctDisplayNames != null) && (subAccountInfo.subAcctDisplayNames.length > 0)) {
            Object value = spread.getAttribute(leg.getLegNum(), "Sub_Acct");
            String subAcctStr = value == null ? "" : value.toString();
            SubAccount subAcct = OESubAccountsData.getSubAccountByDisplayName(subAcctStr);
            if ((subAcct != null) && (subAcct.getDisplayName().length() > 0)) {
                Log.ui(this, "Using SubAccount saved from spreads settings: %s", subAcctStr);
            } else if ((subAccountInfo.subAccountByAccounts != null) && subAccountInfo.subAccountByAccounts.isOverrideExchangeDefaultSubAccount()) {
                OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
                subAcct = OESubAccountsData.getAcctDefaultSubAccount(acct);
                Log.ui(this, "Using SubAccount defaults for Account: %s", acct.getDisplayName());
            } else if ((subAccountInfo.subAccountDestinations != null) && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount()) {
                // check for a destination sub account default
                subAcct = OESubAccountsData.getDestDefaultSubAccount("GS-MLS");
                Log.ui(this, "Using SubAccount defaults for MLS destination: %s", "GS-MLS");
            } else if (sd != null) {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
                OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(exchangeId);
                subAcctStr = CustomDefaultsUtil.getStringProperty(sd, defaults, defaultSet, "oe.default.subAccount");
                if (subAcctStr != null) {
                    subAcct = OESubAccountsData.getSubAccountByName(subAcctStr);
                    Log.ui(this, "Using SubAccount defaults for leg symbol exchange: %s", exchangeId);
                }
            }
            // The chosen SubAccount is applied, with its non-null memo and custom texts, only if
            // it is among the current choices; otherwise a message is printed and the leg is left
            // unchanged.
            if (subAcct != null) {
                if (subAccountInfo.isAvailableSubAccount(subAcct.getDisplayName())) {
                    getAttr(leg.getLegNum(), "SubAccount").setValue(subAcct.getDisplayName());

                    if (subAcct.getMemo() != null) {
                        getAttr(leg.getLegNum(), "Memo").setValue(subAcct.getMemo());
                    }
                    if (subAcct.getCustomText1() != null) {
                        getAttr(leg.getLegNum(), "CustText1").setValue(subAcct.getCustomText1());
                    }
                    if (subAcct.getCustomText2() != null) {
                        getAttr(leg.getLegNum(), "CustText2").setValue(subAcct.getCustomText2());
                    }
                    if (subAcct.getCustomText3() != null) {
                        getAttr(leg.getLegNum(), "CustText3").setValue(subAcct.getCustomText3());
                    }
                    Log.ui(this, "SubAccount: %s, memo: %s, text1: %s, text2: %s", subAcct.getDisplayName(), subAcct.getMemo(), subAcct.getCustomText1(), subAcct.getCustomText2());
                } else {
                    StringOut.println("Error - SubAccount configured in spread is not available: " + subAcct.getDisplayName());
                }
            }
        }
    }

    private void initSubAccounts(boolean isSubAccountRequired) {
        // Loads choices without resetting each leg's value.
        initSubAccounts(isSubAccountRequired, false);
    }

    /**
     * Init the list of valid SubAccounts for the current Account.  Update each leg attribute array to only allow these values.
     *
     * @param isSubAccountRequired
     * @param reloadLegCombos
     */
    private void initSubAccounts(boolean isSubAccountRequired, boolean reloadLegCombos) {
        try {
            OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
            subAccountInfo.subAccountByAccounts = OESubAccountsData.getSubAccountByAccount(acct);
            List<SubAccount> subAccountsAcct;
            if (isSubAccountRequired) {
                subAccountsAcct = OESubAccountsData.getSubAccountList(acct, true);
            } else {
                subAccountsAcct = OESubAccountsData.getSubAccountListWithBlank(acct, true);
            }

            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination("GS-MLS");
            List<SubAccount> subAccountsDest;
            if (isSubAccountRequired) {
                subAccountsDest = OESubAccountsData.getSubAccountList("GS-MLS");
            } else {
                subAccountsDest = OESubAccountsData.getSubAccountListWithBlank("GS-MLS");
            }

            // Choices are the account's SubAccounts that also appear in the GS-MLS destination
            // list, kept in account order; both lists include the blank entry only when
            // SubAccounts are not required.
            subAccountInfo.subAccounts = subAccountsAcct.stream().filter(subAccountsDest::contains).collect(Collectors.toList());
            //init the String[] and fills the values for each SubAccount attribute
            subAccountInfo.initArrays();

            // An empty list while required warns once per ticket, shown later on the event thread.
            if (isSubAccountRequired && subAccountInfo.subAccounts.isEmpty() && !subAccountWarningWasShown) {
                subAccountWarningWasShown = true;
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "SubAccount required on order but no SubAccounts defined"));
            }

            // Reloading sets each leg's choices and value: the spread's saved SubAccount if it is
            // a non-blank listed name, otherwise the account default or empty. Without reloading,
            // only the SubAccount attribute's choices change.
            if (reloadLegCombos) {
                for (int leg = 0; leg < spread.getLegCount(); leg++) {
                    PairsAttribute pa = getAttr(leg, "SubAccount");
                    ((StringLegAttribute) pa).setPopupHelp(subAccountInfo.subAcctDisplayNames);
                    SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount(acct);
                    String defaultSubAcctName = acctSubAccount != null ? acctSubAccount.getDisplayName() : "";
                    Object value = spread.getAttribute(leg, "Sub_Acct"); // Reloaded spread may contain leg SubAccounts
                    if ((value instanceof String) && (value.toString().trim().length() > 0) && Arrays.asList(subAccountInfo.subAcctDisplayNames).contains(value)) {
                        defaultSubAcctName = value.toString().trim();
                    }
                    pa.setValue(defaultSubAcctName);
                }
            } else {
                // set the SubAccount choices
                subAcctNameAttribute.setPopupHelp(subAccountInfo.subAcctDisplayNames);
            }
        } catch (Exception ex) {
            Log.err(this, "Error getting sub-accounts", ex);
        }
    }

    /**
     * Populates the target rows so the given targets are displayed in the ticket.
     *
     * @param targetLegs
     */
    private void loadTargets(List<MLSTargetLegData> targetLegs) {
        // Needs the target summary panel, the targets and a spread, and targetLegs must hold an
        // entry for every spread leg. Each leg's RefID is taken from its target, a target manager
        // is created when any targets exist, and the update-price button is hidden.
        if ((targetSummaryPanel != null) && (targetLegs != null) && (spread != null)) {
            for (int i = 0; i < spread.getLegCount(); i++) {
                MLSTargetLegData targetLeg = targetLegs.get(i);
                NTarget target = targetLeg.getLegTarget();
                getAttr(i, "RefID").setValue(target.getUserRefID());
                targetSummaryPanel.loadTargetInfo(targetLeg, false);
            }
            if (targetLegs.size() > 0) {
                targetManager = new MLSTargetManager((MLSTicketView) ticketView, targetLegs);
            }

            updatePriceButton.setVisible(false);
        }
    }

    /**
     * Called when target data is loaded. Updates the labels of the legs in the ticket.
     *
     * @param legData
     */
    @Override
    public void updateTarget(MLSTargetLegData legData) {
        // Refreshes the summary row, validates the leg's current Qty against the target, shows or
        // clears that row's error and re-evaluates Send.
        targetSummaryPanel.loadTargetInfo(legData, true);
        int legSize = getAttr(legData.getLegIndex(), "Qty").getIntegerValue();
        boolean isLegValid = targetManager.validateOrderSizeTargetSize(legSize, legData);
        targetSummaryPanel.targetLegErrorLabel[legData.getLegIndex()].setText(isLegValid ? "" : legData.getErrorMessage());
        checkEnableSend();
    }

    @Override
    public MLSTargetLegData getTargetLegData(int legIndex) {
        return targetSummaryPanel.getTargetLegData(legIndex);
    }

    /**
     * Enable/disable send button based on all legs entered quantities and target settings (if applicable)
     */
    protected void checkEnableSend() {
        // Any non-blank target error label disables Send in target mode. With per-leg quantity
        // entry active the size is ignored; otherwise the size must be positive.
        boolean enable = true;

        if (((MLSTicketView) ticketView).isTargetMode()) {
            for (int i = 0; i < targetSummaryPanel.getTargetCount(); i++) {
                if (!Util.isEmpty(targetSummaryPanel.targetLegErrorLabel[i].getText(), true)) {
                    enable = false;
                    break;
                }
            }
        }
        if (isLegQtyEditable && enableLegQtysCheckBox.isSelected()) {
            buySellButton.setEnabled(enable);
        } else {
            int size = getTicketOrderSize();
            buySellButton.setEnabled((size > 0) && enable);
        }
    }

    /**
     * Wraps the panel in a borderless, vertical-only scroll pane and returns the inner panel;
     * callers reach the scroll pane as its ancestor.
     */
    private MLSTargetSummaryPanel getMLSTargetsPanel(int targetNum) {
        MLSTargetSummaryPanel targetsPanel = new MLSTargetSummaryPanel(targetNum);
        JScrollPane scrollpane = new JScrollPane(targetsPanel);
        scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());
        return targetsPanel;
    }

    /**
     * Displays the list of Targets.
     */
    private static class MLSTargetSummaryPanel extends JPanel {
        /**
         * Target data by leg index, padded with nulls so any index can be set; getTargetLegData
         * returns null for unfilled or out-of-range indexes.
         */
        private List<MLSTargetLegData> legDatas = new ArrayList<MLSTargetLegData>();
        /**
         * Number of rows and length of every label array, fixed at construction.
         */
        private int targetCount = 0;
        private JLabel[] targetLegSideField;
        private JLabel[] targetLegSymbolField;
        private JLabel[] targetLegSizeField;
        private JLabel[] targetLegLeavesField;
        private JLabel[] targetLegPriceField;
        private JLabel[] targetLegRefIdField;
        /**
         * Error text per row; checkEnableSend treats any non-blank text as blocking Send, and the
         * outer ticket reads and writes this array directly.
         */
        private JLabel[] targetLegErrorLabel;

        private MLSTargetSummaryPanel(int targetCount) {
            this.targetCount = targetCount;
            initComponents();
        }

        private void initComponents() {
            int row = 0;
            checkLegDataListSize(targetCount);

            targetLegSideField = new JLabel[targetCount];
            targetLegSymbolField = new JLabel[targetCount];
            targetLegSizeField = new JLabel[targetCount];
            targetLegLeavesField = new JLabel[targetCount];
            targetLegPriceField = new JLabel[targetCount];
            targetLegRefIdField = new JLabel[targetCount];
            targetLegErrorLabel = new JLabel[targetCount];

            // Column 2 holds the target title, 6 the side, 8 the symbol, then label and value
            // pairs at 10/12, 14/16, 18/20 and 22/24, and the error text in growing column 26;
            // each target appends one row between 5 pixel padding rows.
            FormLayout layout = new FormLayout(
                    "5dlu, default, 4dlu, default, 1dlu, default, 4dlu, default, 4dlu, default, 1dlu, fill:[10dlu,default], 4dlu, default, 1dlu, fill:[5dlu,default], 4dlu, default, 1dlu, fill:[10dlu,default], 4dlu, default, 1dlu, default, 5dlu, fill:default:grow, 5dlu",
                    "5px");
            setLayout(layout);

            CellConstraints cell = new CellConstraints();
            for (int i = 0; i < targetCount; i++) {
                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();

                // Add the row of target info
                JLabel targetLeg = new JLabel("Target " + (i + 1));
                JLabel targetLegSizeLabel = new JLabel(TARGET_SIZE + ":");
                JLabel targetLegLeavesLabel = new JLabel(TARGET_LEAVES + ":");
                JLabel targetLegPriceLabel = new JLabel(TARGET_PRICE + ":");
                JLabel targetLegRefIdLabel = new JLabel(TARGET_REF_ID + ":");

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
                // Side label is opaque with scaled horizontal padding so its side colors fill a
                // visible block.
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

        private void loadTargetInfo(MLSTargetLegData legData, boolean isUpdate) {
            // Stores the data at its leg index, padding the list first, and fills that row only
            // when the data has a target.
            int legIndex = legData.getLegIndex();
            checkLegDataListSize(legIndex + 1);
            legDatas.set(legIndex, legData);

            NTarget target = legData.getLegTarget();
            if (target != null) {
                targetLegSideField[legIndex].setText(target.getSideString());
                targetLegSymbolField[legIndex].setText(target.toString());
                targetLegSizeField[legIndex].setText(Integer.toString(target.getOrderQty()));
                targetLegLeavesField[legIndex].setText(Integer.toString(target.getLeavesQuantity()));

                // Set colors based on the order side
                targetLegSideField[legIndex].setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(target.getSide()));
                targetLegSideField[legIndex].setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(target.getSide()));

                double price = target.getPrice();
                // A price within 0.000000005 of zero is shown as MKT; otherwise it is formatted
                // with the symbol's price bases, or shown as three spaces when the symbol data is
                // missing or temporary.
                boolean targetIsMKT = ((price > -0.000000005) && (price < 0.000000005));
                String priceStr = "MKT";
                if (!targetIsMKT) {
                    SymbolData symbolData = target.getSymbolData();
                    if ((symbolData != null) && !target.isTmpSymbolData()) {
                        priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                    } else {
                        priceStr = "   ";
                    }
                }
                targetLegPriceField[legIndex].setText(priceStr);
                targetLegRefIdField[legIndex].setText(target.getUserRefID());
            }
            validate();
        }

        /**
         * Pads with nulls up to sizeNeeded; for example an empty list and leg index 3 need four
         * entries.
         */
        private void checkLegDataListSize(int sizeNeeded) {
            while (legDatas.size() < sizeNeeded) {
                legDatas.add(null); // fill out list so entries can be set by leg index
            }
        }

        private MLSTargetLegData getTargetLegData(int legIndex) {
            return (legIndex < legDatas.size()) ? legDatas.get(legIndex) : null;
        }

        private int getTargetCount() {
            return targetCount;
        }
    }

    /**
     * Returns 0.0 for a null symbol; the value comes from symbol attribute 35, the same id that
     * fills the Bid column.
     */
    public static double getBidPrice(SymbolData sd) {
        double bidVal = 0.0;
        if (sd != null) {
            bidVal = ((PriceAD) sd.getAttribute(35)).getDoubleValue();
        }
        return bidVal;
    }

    /**
     * Returns 0.0 for a null symbol; the value comes from symbol attribute 34, the same id that
     * fills the Ask column.
     */
    public static double getAskPrice(SymbolData sd) {
        double askVal = 0.0;
        if (sd != null) {
            askVal = ((PriceAD) sd.getAttribute(34)).getDoubleValue();
        }
        return askVal;
    }

    /**
     * Returns true if the <code>value</code> is zero (plus or minus 0.000000001)
     *
     * @param value
     * @return true if the value is zero
     */
    public static boolean isZero(double value) {
        // For example 5e-10 counts as zero and 2e-9 does not.
        return Math.abs(value) < 0.000000001;
    }

    /**
     * Loads an SVG icon from the application's resource folder, sized to the toolbar icon height.
     */
    public static Icon getButtonIcon(String imageName) {
        return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imageName, LAFSettings.getToolBarIconHeight());
    }
}
