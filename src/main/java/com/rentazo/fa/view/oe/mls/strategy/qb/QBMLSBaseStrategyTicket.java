/*
 * Provides an order ticket for a multi-leg spread routed to the QB-MLS destination. It builds the
 * widgets for quantity, side, target price and algo parameters, and the hidden and visible basket
 * and leg attributes that become order fields. setSpread loads a spread into the leg rows. The
 * size spinner scales each leg's Qty by its ratio, and valueChanged sends every attribute change
 * through the fieldInteractions list, with the stack guarding against re-entrant derivations.
 * setOrders, legCreatedFromMessage and setOrdersIsCompleted rebuild the ticket from existing
 * orders for change or resend, and creatingMessageFromLeg and parentMessageCreated stamp shared
 * identifiers on outgoing messages.
 */
package com.rentazo.fa.view.oe.mls.strategy.qb;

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
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSDestProvider;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.PriceIncrementEditor;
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
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.attributes.BlankableDoubleBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DefaultPairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoublePrecisionBasketAttribute;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base ticket shared by the QB-MLS strategies; isLeggerStrategy switches on the extra Legger algo
 * attributes, the algo field panel and the Benchmark/DurationType interactions. init reads
 * ticketView's toolbar, so setTicketView must run before init, and getTopPanel/getBottomPanel must
 * run before updateStates or setSpread touch the widgets they create.
 */
public class QBMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener, QBMLSConstants {
    //widgets
    private SizeButtonGrid sizeButtonGrid;
    /**
     * Spinner holding the spread-level quantity; its change listener drives
     * handleOrderSizeChanged, which rewrites every leg's Qty from the ratios.
     */
    private SpinnerSkin.StyledSizeSpinner sizeField;
    private JRadioButton buyRadio;
    private JRadioButton sellRadio;
    private ButtonGroup buySellButtonGroup;
    /**
     * Single send button whose text and colours follow the selected side radio; it calls
     * MLSTicketView.sendOrders when clicked.
     */
    private NColoredButton buySellButton;
    /**
     * When selected, the size grid and size spinner are disabled and each leg's Qty becomes
     * editable, with the spread size then derived back from the leg quantities.
     */
    private JCheckBox enableLegQtysCheckBox;
    private NLabel lblSpreadName;
    private NLabel lblWarningText;

    /**
     * Spread quantity sent on the order; handleOrderSizeChanged sets it quietly from the size
     * spinner, and setOrders reads the same field id back to restore the spinner.
     */
    private SpinnerBasketAttribute orderQtyAttr;
    private PairsAttribute suppressHeadQtyAttribute;
    private PairsAttribute tradeTypeAttribute;
    private PairsAttribute legCountAttribute;
    private PairsAttribute groupIdAttr;
    //must be a non final since we don't have the information when setting it up
    protected boolean isLegQtyEditable = false;
    /**
     * True while leg quantities are being written from the spread size, so the Qty interaction
     * does not rebuild the size from those same writes and loop back.
     */
    private boolean isSizeChangeInProgress = false;
    protected DoublePrecisionBasketAttribute targetPriceAttr;
    private JLabel priceLabel;
    protected SpinnerSkin.StyledPriceSpinner priceField;
    /**
     * Set by strategies that show the Target Price spinner; when false the price panel is never
     * built and the price-related branches are skipped.
     */
    protected boolean showPrice = false;
    /**
     * Marked true once a price has been pushed into the price spinner by setPrice or when existing
     * orders are loaded.
     */
    protected boolean isPriceInitialized = false;
    /**
     * Adds the calculator button next to the price spinner in getTopPanel; only meaningful when
     * showPrice is also set.
     */
    protected boolean showCalculatorButton = false;
    private JButton updatePriceButton = new JButton();
    private JButton calculatorButton = new JButton();
    private TimeBasketAttribute startTimeAttr;
    private TimeBasketAttribute endTimeAttr;
    private NLabel durationTip;
    private ComboBoxBasketAttribute durationTypeAttr;
    private BlankableDoubleBasketAttribute durationAttr;
    private ComboBoxBasketAttribute benchmarkAttr;
    private JCheckBox pausePriceCheckbox;
    private JLabel pausePriceLabel;
    private SpinnerBasketAttribute pausePriceAttr;
    private JLabel mustCompleteLabel;
    private CheckBoxBasketAttribute mustCompleteAttr;
    private SpinnerBasketAttribute maxClipPercentAttr;
    private SpinnerBasketAttribute legRiskToleranceAttr;
    private ComboBoxBasketAttribute flattenModeAttr;
    private StringLegAttribute subAcctNameAttribute;
    private StringLegAttribute memoAttribute;
    private StringLegAttribute customText1Attribute;
    private StringLegAttribute customText2Attribute;
    private StringLegAttribute customText3Attribute;
    /**
     * Follows bit value 2 of the selected account's misc flags; when true, sub-account lists
     * exclude the blank entry and isTicketValid requires a SubAccount on every leg.
     */
    private boolean isSubAccountRequired = false;
    /**
     * Limits the "no SubAccounts defined" warning to one dialog for the ticket's lifetime, however
     * many times the account changes.
     */
    private boolean subAccountWarningWasShown = false;
    /**
     * Holds the sub-accounts available for both the current account and the QB-MLS destination,
     * with parallel arrays of display names, memos and custom texts that are indexed together.
     */
    private SubAccountInfo subAccountInfo = new SubAccountInfo();
    /**
     * Leg RefID column; its popup help is filled from the RefID list and, when RefIDs are
     * configured per account, refreshed on account change.
     */
    private StringLegAttribute refIDDisplayNameAttribute;
    //data
    private static final String BID_PRICE = "Bid";
    private static final String ASK_PRICE = "Ask";
    private static final String BID_SIZE = "BSize";
    private static final String ASK_SIZE = "ASize";

    /**
     * Set once existing orders have been loaded (setOrders or the change-order completion),
     * signalling subclasses that the in-the-money calculation may run.
     */
    protected boolean isInTheMoneyCalcReady = false;
    protected boolean showActivationRule = false;
    protected ActivationRulePanel rulePanel;
    /**
     * Hidden leg-independent price filled by strategy code; updatePriceFromInTheMoney copies it
     * into the price spinner when it is a real number.
     */
    protected PairsAttribute inTheMoneyPriceAttribute;
    protected StringBasketAttribute baseCcyAttr;
    protected StringBasketAttribute numDecimalsAttr;
    //targets fields
    private static final String TARGET = "Target";
    private static final String TARGET_SIZE = "TgtQty";
    private static final String TARGET_LEAVES = "TgtLvsQty";
    private static final String TARGET_PRICE = "TgtPx";
    private static final String TARGET_REF_ID = "TgtRefID";
    private MLSTargetSummaryPanel targetSummaryPanel;
    private MLSTargetManager targetManager = null;
    /**
     * Target legs found while legs are rebuilt from existing orders in target mode;
     * setOrdersIsCompleted hands them to a new MLSTargetManager on a change ticket.
     */
    private List<MLSTargetLegData> replaceTargetLegs = new ArrayList<>();
    protected MultiLegSpread spread;
    /**
     * Generated once in init and sent uppercased in field 842 on the parent and on every new leg
     * message, so all orders from this ticket share one identifier.
     */
    private String mlsUniqueID;
    protected PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
    protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();
    /**
     * Attributes currently being processed by valueChanged; a size of 1 means the change came from
     * outside, larger sizes mean it was derived by another interaction.
     */
    private Stack<PairsAttribute> stack = new Stack<>();
    protected List<FieldInteraction> fieldInteractions = new ArrayList<>();
    private ActionListener acctListener;
    /**
     * Largest and smallest leg ratio; setSpread and handleLegQtyChanged recompute both, and
     * handleOrderSizeChanged uses maxRatio to decide whether the send button can be enabled.
     */
    protected Double maxRatio = 0.0;
    protected Double minRatio = Double.MAX_VALUE;
    private boolean isMktValueUdateInProgress = false;
    private SettingsData loadedLayout;
    /**
     * Copies of the orders passed to setOrders; resend completion does nothing beyond a new
     * GroupID while this is empty.
     */
    private List<OEMessage> messages = Lists.newArrayList();
    /**
     * Flipped once by cleanup; market data callbacks and leg handlers check it so events arriving
     * after disposal are ignored.
     */
    private AtomicBoolean baseTicketDisposed = new AtomicBoolean(false);

    /**
     * The subclass test decides which algo attributes are created, which panel is shown below the
     * legs, and which field interactions are registered.
     */
    public boolean isLeggerStrategy() {
        return this instanceof QBMLSLeggerStrategyTicket;
    }

    public boolean isBuySpread() {
        return buyRadio.isSelected();
    }

    /**
     * Builds widgets first, then attributes, then listeners, so no listener fires before the
     * attributes it writes exist; returns true when setup is complete.
     */
    @Override
    public boolean init() {
        // The ID is taken before any message can be created, since both parent and leg messages
        // carry it.
        mlsUniqueID = getUniqueID();
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        //widget for spread name
        lblSpreadName = new NLabel();
        // Spread name in bold at 1.4 times the normal font size, filled by setSpread.
        lblSpreadName.setFontStylePct(Font.BOLD, 1.4);
        lblSpreadName.setForeground(LAFSettings.getReadOnlyLabelColor());

        //warning
        lblWarningText = new NLabel();
        // Warning line under the spread name; showWarning writes into it and setSpread clears it
        // when a new spread is loaded.
        lblWarningText.setFontStylePct(Font.BOLD, 1.4);
        lblWarningText.setForeground(Color.RED);
        lblWarningText.setBackground(Color.DARK_GRAY);

        //widget for size buttons
        sizeButtonGrid = initSizeButtonGrid();

        //widget for order size field
        sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 5);
        // Range 0 to 10,000,000 in steps of 1 matches the leg Qty attribute limits and the bounds
        // the size button grid passes when a button is clicked.
        sizeField.setMinimum(0.0);
        sizeField.setMaximum(10000000.0);
        sizeField.setIncrement(1.0);

        //enter leg quantities individually
        enableLegQtysCheckBox = new JCheckBox("Enter leg quantities individually", false);

        //widget for price field
        priceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 10, false, true);
        //accept empty value and parse the spinner text strictly
        if (isLeggerStrategy()) {
            // Only the Legger strategy lets the price be blank, matching its Benchmark choices
            // where the target price is disabled.
            priceField.setLenientParse(false);
            priceField.setAllowEmptyValue(true);
        }

        //buy/sell radios
        buyRadio = new JRadioButton(BUY_STRING, true);
        // Buy is selected at construction; the group created below makes the two radios exclusive.
        sellRadio = new JRadioButton(SELL_STRING);

        NSwingUtils.setMargin(sellRadio, zeroInsets);
        NSwingUtils.setMargin(buyRadio, zeroInsets);
        buySellButtonGroup = new ButtonGroup();
        buySellButtonGroup.add(buyRadio);
        buySellButtonGroup.add(sellRadio);

        //button to send order
        buySellButton = new NColoredButton(BUY_STRING.toUpperCase())
                        {
                        // Every font set on the button is enlarged and bolded; a 12 point font
                        // becomes an 18 point bold font.
                        @Override
                        public void setFont(Font font) {
                            float newSize = (float)(font.getSize() * 1.5);
                            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
                            super.setFont(newFont);
                        }

                        };

        buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
        buySellButton.setPaintDisabledGray(true);
        //need at least one leg to send
        setMinBuySellCount(1);
        // Minimum, default and maximum buy/sell counts are all 1.
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);

        // The default basket panel is replaced by the panels from getBasketPanel.
        setUseDefaultBasketPanel(false);

        // Hidden trade type sent with the order; updateBuySellButton writes "1" for buy and "2"
        // for sell, and setOrders reads it back to restore the side.
        tradeTypeAttribute = new PairsAttribute(getTicketId(), "TRADE_TYPE");
        tradeTypeAttribute.oeId(844);
        tradeTypeAttribute.transform(ixform);
        addHiddenAttribute(tradeTypeAttribute);

        // Defaults to 1 so a freshly opened ticket always carries a spread quantity.
        orderQtyAttr = new SpinnerBasketAttribute(getTicketId(), "Order Qty", SpinnerBasketAttribute.Flavor.SIZE);
        orderQtyAttr.defaultValue(1);
        orderQtyAttr.setOeId(250);
        addBasketAttribute(orderQtyAttr);

        // Basket attributes are added before leg attributes; subclasses extend both through the
        // ForStrategy hooks these methods call.
        addAlgoAttributes();
        addLegAttributes();

        // Registers for leg market data so mktDataChanged refreshes the bid/ask columns; cleanup
        // removes this registration.
        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        // Only the SELECTED event is handled, since switching sides also fires a DESELECTED event
        // on the other radio and handling both would update twice.
        buyRadio.addItemListener(e -> {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                updateBuySellButton();
                handleOrderSideChanged();
            }
        });

        sellRadio.addItemListener(e -> {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                updateBuySellButton();
                handleOrderSideChanged();
            }
        });
        // buyRadio is already selected, so this fires no item event; updateBuySellButton is
        // therefore called directly to set the button text, colours and trade type.
        buyRadio.setSelected(true);
        updateBuySellButton();

        // The cast assumes this ticket is always hosted in an MLSTicketView.
        buySellButton.addActionListener(e -> ((MLSTicketView) ticketView).sendOrders());

        // Every spinner change, including programmatic resets such as setSpread's, rewrites the
        // leg quantities.
        sizeField.addChangeListener(e -> handleOrderSizeChanged());

        enableLegQtysCheckBox.addItemListener(e -> handleEnableLegQtysChanged());

        // Field interactions are defined after the attributes exist because they look attributes
        // up by name when they run.
        defineFieldInteractions();

        // An account change first re-evaluates whether sub-accounts are required, then rebuilds
        // the RefID choices for the new account.
        acctListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                accountChangedCheckSubAccountItems();
                accountChangedInitRefIDByAccount();
            }
        };
        // The listener is kept in a field so cleanup can remove it from the toolbar combo.
        ticketView.getToolBar().getAccountComboBox().addActionListener(acctListener);

        // Seeds the RefID and SubAccount popup lists for the account selected at startup.
        initRefIds();
        initSubAccounts(isSubAccountRequired);

        // Expiry fields are set up for the QB-MLS destination, and spread changes made elsewhere
        // reach stateChanged through the MultiLegSpreadMgr registration.
        expiresTIFManager.initExpire("QB-MLS");
        MultiLegSpreadMgr.addChangeListener(this);
        return true;
    }

    /**
     * Hook run after the side radio changes and the button is updated; empty here.
     */
    protected void handleOrderSideChanged() {

    }

    /**
     * Creates the parent-level algo attributes shared by all QB-MLS strategies, then calls the
     * strategy hook, then adds time and duration attributes.
     */
    protected void addAlgoAttributes() {
        // Sent as "N" while the spread quantity drives the legs and switched to "Y" by
        // handleEnableLegQtysChanged when legs are sized individually.
        suppressHeadQtyAttribute = new PairsAttribute(getTicketId(), "SuppressHeadQtys");
        suppressHeadQtyAttribute.oeId(846);
        suppressHeadQtyAttribute.defaultValue("N");
        addHiddenAttribute(suppressHeadQtyAttribute);

        // Unique group identifier, not editable; doResendOrdersIsCompleted assigns a fresh one so
        // a resend does not reuse the earlier group.
        groupIdAttr = new PairsAttribute(getTicketId(), "GroupID");
        groupIdAttr.oeId(getFixIdForTitle("GroupID"));
        groupIdAttr.setValue(getUniqueID());
        groupIdAttr.setEditable(false);
        addHiddenAttribute(groupIdAttr);

        // Defaults to "2" and is overwritten by setSpread with the real leg count.
        legCountAttribute = new PairsAttribute(getTicketId(), "LegCount");
        legCountAttribute.oeId(getFixIdForTitle("LegCount"));
        legCountAttribute.defaultValue("2");
        addHiddenAttribute(legCountAttribute);

        // Starts with no value; the price spinner's listener copies each spinner change into it.
        targetPriceAttr = new DoublePrecisionBasketAttribute(getTicketId(), "TargetPx");
        targetPriceAttr.setOeId(getFixIdForTitle("TargetPx"));
        targetPriceAttr.transform(dxform);
        targetPriceAttr.defaultValue(null);
        addBasketAttribute(targetPriceAttr);

        addAlgoAttributesForStrategy();

        // Start defaults to "NOW"; like the other time and duration attributes it cannot be edited
        // on a change order and is also sent on every leg message.
        startTimeAttr = new TimeBasketAttribute(getTicketId(), "Start Time", "NOW", getExtraInfoEntry("StartTime"));
        startTimeAttr.defaultValue("NOW");
        startTimeAttr.oeId(getFixIdForTitle("StartTime"));
        startTimeAttr.setCanEditOnModify(false);
        startTimeAttr.setAllowBlank(true);
        startTimeAttr.setSendHeadAttrInLegMessage(true);
        addBasketAttribute(startTimeAttr);

        // End defaults to "CLOSE", which the transform mapping pairs with an empty string; a blank
        // end is allowed.
        endTimeAttr = new TimeBasketAttribute(getTicketId(), "End Time", null, getExtraInfoEntry("EndTime"));
        endTimeAttr.addTransformMapping("CLOSE", "");
        endTimeAttr.addStringConstant("");
        endTimeAttr.defaultValue("CLOSE");
        endTimeAttr.oeId(getFixIdForTitle("EndTime"));
        endTimeAttr.setCanEditOnModify(false);
        endTimeAttr.setAllowBlank(true);
        endTimeAttr.setSendHeadAttrInLegMessage(true);
        addBasketAttribute(endTimeAttr);

        // The blank " " entry means no duration type; DurationTransformer and
        // validateStartAndEndTimes both treat " " as "none chosen".
        durationTypeAttr = new ComboBoxBasketAttribute(getTicketId(), "DurationType", DURATION_DISPLAY_VALUES);
        durationTypeAttr.setOeValues(DURATION_OE_VALUES);
        durationTypeAttr.setValue(" ");
        durationTypeAttr.setEnabledForMessage(true);
        durationTypeAttr.setSendHeadAttrInLegMessage(true);
        durationTypeAttr.setCanEditOnModify(false);
        addBasketAttribute(durationTypeAttr);

        // Duration in minutes, limited to 0..1440 (24 * 60); DurationTransformer encodes it
        // together with the chosen duration type.
        durationAttr = new BlankableDoubleBasketAttribute(getTicketId(), "Duration");
        durationAttr.oeId(getFixIdForTitle("Duration"));
        durationAttr.setAllowEmptyFix(true);
        durationAttr.defaultValue("");
        durationAttr.setColumnsDisplayed(4);
        durationAttr.setDecimalPlaces(2);
        durationAttr.setRange(0.0, 24 * 60);
        durationAttr.transform(new DurationTransformer());
        durationAttr.setSendHeadAttrInLegMessage(true);
        durationAttr.setCanEditOnModify(false);
        // A loaded order without this field sets the attribute to null rather than leaving the
        // previous value.
        durationAttr.setLoadNullAttrValueIfMissingOEFieldInMessage(true);

        addBasketAttribute(durationAttr);
    }

    /**
     * Adds the Legger-only parent attributes; for other strategies nothing is added and the algo
     * field panel is left blank.
     */
    protected void addAlgoAttributesForStrategy() {
        //add only for Legger strategies
        if (isLeggerStrategy()) {
            // Max Clip is entered as a whole percent from 1 to 100 and sent as a fraction, so 25
            // is sent as "0.25".
            boolean allowBlank = true;
            maxClipPercentAttr = new SpinnerBasketAttribute(getTicketId(), "MaxClip", SpinnerBasketAttribute.Flavor.PERCENT, false,
                            allowBlank);
            maxClipPercentAttr.setAllowsBlankFix(allowBlank);
            maxClipPercentAttr.setDecimalPlaces(0, 0);
            maxClipPercentAttr.setMinPercent(1);
            maxClipPercentAttr.setMaxPercent(100);
            maxClipPercentAttr.defaultValue("");
            maxClipPercentAttr.oeId(getFixIdForTitle("MaxClip"));
            maxClipPercentAttr.addValueTransformer(new PercentAsDecimalTransformer(2));
            maxClipPercentAttr.setDisplayLabel("Max Clip %");
            maxClipPercentAttr.setSendHeadAttrInLegMessage(true);
            maxClipPercentAttr.setCanEditOnModify(true);
            maxClipPercentAttr.setLoadNullAttrValueIfMissingOEFieldInMessage(true);
            addBasketAttribute(maxClipPercentAttr);

            allowBlank = true;
            // Leg Risk Tolerance is a whole percent from 0 to 100, sent as a fraction in the same
            // way as Max Clip.
            legRiskToleranceAttr = new SpinnerBasketAttribute(getTicketId(), "LegRiskTolerance", SpinnerBasketAttribute.Flavor.PERCENT,
                            false, allowBlank);
            legRiskToleranceAttr.setAllowsBlankFix(allowBlank);
            legRiskToleranceAttr.setDecimalPlaces(0, 0);
            legRiskToleranceAttr.setMinPercent(0);
            legRiskToleranceAttr.setMaxPercent(100);
            legRiskToleranceAttr.defaultValue("");
            legRiskToleranceAttr.oeId(getFixIdForTitle("LegRiskTolerance"));
            legRiskToleranceAttr.addValueTransformer(new PercentAsDecimalTransformer(2));
            legRiskToleranceAttr.setDisplayLabel("Leg Risk Tolerance %");
            legRiskToleranceAttr.setSendHeadAttrInLegMessage(true);
            legRiskToleranceAttr.setCanEditOnModify(true);
            legRiskToleranceAttr.setLoadNullAttrValueIfMissingOEFieldInMessage(true);
            addBasketAttribute(legRiskToleranceAttr);

            // Benchmark defaults to "Target Price"; updateStates uses its value to enable the
            // price, pause price and must complete controls.
            benchmarkAttr = new ComboBoxBasketAttribute(getTicketId(), "Benchmark", BENCHMARK_DISPLAY_VALUES);
            benchmarkAttr.setValue("Target Price");
            benchmarkAttr.oeId(getFixIdForTitle("Benchmark"));
            benchmarkAttr.setSendHeadAttrInLegMessage(true);
            benchmarkAttr.setCanEditOnModify(false);
            addBasketAttribute(benchmarkAttr);

            if (isChangeTicket()) {//make it editable on modify for change orders
                // Legger Actions exists only on change tickets; FlattenValueTransformer sends only
                // "Flatten" or "Hit Target" and nothing for the blank entry.
                flattenModeAttr = new ComboBoxBasketAttribute(getTicketId(), "Flatten", FLATTEN_DISPLAY_VALUES);
                flattenModeAttr.setValue(" ");
                flattenModeAttr.setDisplayLabel("Legger Actions");
                flattenModeAttr.oeId(getFixIdForTitle("FlattenIndicator"));
                flattenModeAttr.addValueTransformer(new FlattenValueTransformer());
                flattenModeAttr.setSendHeadAttrInLegMessage(true);
                flattenModeAttr.setEditable(true);
                flattenModeAttr.setCanEditOnModify(true);
                addBasketAttribute(flattenModeAttr);
            }
            allowBlank = true;
            // Pause price accepts up to 9 decimals; its transformer ticks the pause checkbox
            // whenever a value is loaded from an order.
            pausePriceAttr = new SpinnerBasketAttribute(getTicketId(), "PausePrice", SpinnerBasketAttribute.Flavor.PRICE, true, allowBlank);
            pausePriceAttr.setAllowsBlankFix(allowBlank);
            pausePriceAttr.setDecimalPlaces(0, 9);
            pausePriceAttr.defaultValue(null);
            pausePriceAttr.oeId(getFixIdForTitle("PausePrice"));
            pausePriceAttr.addValueTransformer(new PausePriceTransformer());
            pausePriceAttr.setDisplayLabel("Pause Price");
            pausePriceAttr.setSendHeadAttrInLegMessage(true);
            pausePriceAttr.setCanEditOnModify(true);
            pausePriceAttr.setLoadNullAttrValueIfMissingOEFieldInMessage(true);
            addBasketAttribute(pausePriceAttr);

            // Checked sends "1", unchecked sends "0".
            String[] mustCompleteValues = new String[] {"1", "0"};
            mustCompleteAttr = new CheckBoxBasketAttribute(getTicketId(), "MustComplete", mustCompleteValues);
            mustCompleteAttr.setDisplayLabel("Must Complete");

            // The checkbox's own text is cleared because a separate mustCompleteLabel is shown
            // beside it.
            JComponent comp = mustCompleteAttr.getComponent();
            if (comp instanceof JCheckBox) {
                ((JCheckBox) comp).setText(null);
            }
            mustCompleteAttr.setSelected(false);
            mustCompleteAttr.oeId(getFixIdForTitleQuietly("MustComplete"));
            mustCompleteAttr.setSendHeadAttrInLegMessage(true);
            mustCompleteAttr.setCanEditOnModify(true);
            addBasketAttribute(mustCompleteAttr);

            //add in-the-money attribute
            inTheMoneyPriceAttribute = new PairsAttribute(getTicketId(), "IN_THE_MONEY_PRICE");
            // Hidden price fed by strategy code; updatePriceFromInTheMoney copies it into the
            // price spinner.
            inTheMoneyPriceAttribute.oeId(847);
            inTheMoneyPriceAttribute.transform(dxform);
            addHiddenAttribute(inTheMoneyPriceAttribute);

            // Base currency and decimals are display-only: not editable and excluded from the
            // message, filled from the spread in setSpread.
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
     * Creates the per-leg columns in display order: ratio, Qty, strategy columns, market data,
     * currency, then RefID and sub-account text fields.
     */
    protected void addLegAttributes() {
        // Ratio is read-only with 4 decimals; it comes from the spread or from
        // handleLegQtyChanged.
        DoubleLegAttribute orderRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "Qty Ratio");
        orderRatioAttribute.setDisplayLabel("Ratio");
        orderRatioAttribute.defaultValue(1.0);
        orderRatioAttribute.setDecimalPlaces(4);
        orderRatioAttribute.setOeId(841);
        orderRatioAttribute.transform(dxform);
        orderRatioAttribute.setEditable(false);
        addLegAttribute(orderRatioAttribute);

        // Leg quantity bounded 0..10,000,000, the same range as the spread size spinner.
        SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, "Qty");
        sharesAttribute.oeId(22);
        sharesAttribute.defaultValue(1);
        sharesAttribute.setMinimumValue(0L);
        sharesAttribute.setMaximumValue(10000000L);
        addLegAttribute(sharesAttribute);

        // Strategy-specific leg columns go between Qty and the market data columns.
        addLegAttributesForStrategy();

        // The four market data columns are read-only and start blank until
        // updateMarketDataAttributes fills them.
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

        // Defaults to "USD" until setSpread copies the leg's Ccy from the spread.
        StringLegAttribute ccyAttribute = new StringLegAttribute(getTicketId(), null, "Ccy");
        ccyAttribute.defaultValue("USD");
        ccyAttribute.setEditable(false);
        addLegAttribute(ccyAttribute);

        // RefID and the sub-account/memo/custom text columns are editable only outside replace
        // mode.
        refIDDisplayNameAttribute = new StringLegAttribute(this.getTicketId(), null, "RefID");
        refIDDisplayNameAttribute.oeId(104);
        refIDDisplayNameAttribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(refIDDisplayNameAttribute);

        subAcctNameAttribute = new StringLegAttribute(this.getTicketId(), null, "SubAccount");
        subAcctNameAttribute.oeId(61768);
        // Only values from the popup list are accepted, so the SubAccount must be one of the
        // loaded display names.
        subAcctNameAttribute.setAllowPopupHelpItemsOnly(true);
        subAcctNameAttribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(subAcctNameAttribute);

        memoAttribute = new StringLegAttribute(this.getTicketId(), null, "Memo");
        memoAttribute.oeId(883);
        memoAttribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(memoAttribute);

        customText1Attribute = new StringLegAttribute(this.getTicketId(), null, "CustText1");
        customText1Attribute.oeId(1318);
        customText1Attribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(customText1Attribute);

        customText2Attribute = new StringLegAttribute(this.getTicketId(), null, "CustText2");
        customText2Attribute.oeId(1319);
        customText2Attribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(customText2Attribute);

        customText3Attribute = new StringLegAttribute(this.getTicketId(), null, "CustText3");
        customText3Attribute.oeId(1563);
        customText3Attribute.setEditable(!ticketView.isReplaceMode());
        addLegAttribute(customText3Attribute);
    }

    /**
     * Hook for subclasses to add leg columns; empty here.
     */
    protected void addLegAttributesForStrategy() {
    }

    /**
     * Reads the spinner as an integer; checkEnableSend treats 0 as "nothing to send".
     */
    protected int getTicketOrderSize() {
        return sizeField.getInteger();
    }

    /**
     * Rewrites each leg Qty as ratio times spread size, rounded half up and never below 1. Size 5
     * with ratio 2 gives 10; size 1 with ratio 0.3 rounds to 0, falls back to the ratio and is
     * raised to 1.
     */
    protected void handleOrderSizeChanged() {
        // Set before the leg writes so the Qty interaction sees them as size-driven and does not
        // recompute the spread size.
        isSizeChangeInProgress = true;
            // Non-numeric spinner values skip the recalculation entirely.
            Object sizeValue = sizeField.getValue();
            if (sizeValue instanceof Number) {
                if (getModel() == null)
                    return;
                // Spread size as a BigDecimal so the ratio product rounds predictably.
                BigDecimal bdSize = MultiLegEntity.getBigDecimal(sizeValue.toString());
                boolean disableSend = false;
                // One pass per leg; in target mode each leg is also checked against its target
                // size.
                for (int i = 0; i < getModel(false).getLegs().size(); i++) {
                    PairsAttribute attr = getAttr(i, "Qty");
                    BigDecimal ratio = MultiLegEntity
                                    .getBigDecimal(getAttr(i, "Qty Ratio").getValue().toString());
                    // HALF_UP rounding: ratio 1.5 times size 3 is 4.5, which becomes 5.
                    BigDecimal legQty = ratio.multiply(bdSize).setScale(0, RoundingMode.HALF_UP);
                    // A product of zero or less falls back to the ratio itself before the minimum
                    // of 1 is applied.
                    if (legQty.compareTo(BigDecimal.ZERO) < 1) {
                        legQty = ratio;
                    }
                    // Every leg gets at least 1, even when the spread size is 0.
                    legQty = legQty.max(BigDecimal.ONE);
                    attr.setValue(legQty.intValue());
                    //check if attr size qty >= target size
                    if (((MLSTicketView) ticketView).isTargetMode()) {
                        // A leg whose quantity fails the target size check shows the error text
                        // and disables sending; a passing leg clears its error.
                        MLSTargetLegData legData = targetSummaryPanel.getTargetLegData(i);
                        if (legData != null && targetManager != null) {
                            boolean isLegValid = targetManager.validateOrderSizeTargetSize(legQty.intValue(), legData);
                            targetSummaryPanel.targetLegErrorLabel[i].setText((isLegValid) ? "" : legData.getErrorMessage());
                            if (isLegValid == false) {
                                disableSend = true;
                            }
                        }
                    }
                }
                // Send needs size times maxRatio to round above 0; size 0 gives 0, so the button
                // is disabled although each leg shows 1.
                int size = bdSize.multiply(MultiLegEntity.getBigDecimal(maxRatio.doubleValue())).setScale(0, RoundingMode.HALF_UP).intValue();
                orderQtyAttr.setValueQuietly(bdSize);
                // The spread quantity attribute is updated quietly, and sending also requires that
                // no target leg failed validation.
                buySellButton.setEnabled(size > 0 && disableSend == false);
            }
        isSizeChangeInProgress = false;
    }

    /**
     * Toggles between spread-size entry and per-leg quantity entry, then updates the head-quantity
     * flag and the send button.
     */
    private void handleEnableLegQtysChanged() {
        // Size grid and size spinner are disabled exactly while per-leg entry is on.
        boolean editLegQty = enableLegQtysCheckBox.isSelected();
        sizeButtonGrid.setEnabled(!editLegQty);
        sizeField.setEnabled(!editLegQty);

        // Legs seeded from the size must not rebuild the size through the Qty interaction.
        isSizeChangeInProgress = true;
        for (PairsLeg leg : getModel(false).getLegs()) {
            PairsAttribute sharesAttr = leg.getLegAttribute("Qty");
            //set the initial value of the leg
            if(sharesAttr.getIntegerValue() == 0) {
                // A leg still at 0 is seeded with the spread size, but only when that size is
                // positive.
                Long qty = ((Number) sizeField.getValue()).longValue();
                if(qty > 0) {
                    sharesAttr.setValue(qty.intValue());
                }
            }
            sharesAttr.setEditable(editLegQty);
        }
        isSizeChangeInProgress = false;

        // "Y" while legs are sized individually, "N" while the spread size drives them.
        suppressHeadQtyAttribute.setValue(editLegQty ? "Y" : "N");
        checkEnableSend();
    }

    /**
     * Builds the 2 x 3 size button grid with the default futures quantities, replacing button i
     * with preference i where MLSPrefsPanel has one stored.
     */
    private SizeButtonGrid initSizeButtonGrid() {
        // Clicks go through updateSizeSpinnerValue with the spread's synthetic symbol data, so a
        // spread must be loaded before the grid is used.
        SizeButtonGrid sizeGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES) {

            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick)
                            {
                // New values are bounded 0..10,000,000, the same range as the spinner itself.
                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick,
                                getSpread().getSyntheticSymbolData(), // OESymbolData
                                0, // minValue (new value must be greater than or
                                   // equal to this value)
                                10000000 // maxValue (new value must be less than
                                         // or equal to this value)
                                );
                sizeField.requestFocusInWindow();
            }
        };

        // 2 rows by 3 columns of quantity buttons.
        sizeGrid.setGridSize(2, 3);
        SizeButtonGrid.IntegerOrStringWrapper[] buttonValues = new SizeButtonGrid.IntegerOrStringWrapper[SizeButtonGrid.defaultQuantitiesFutures.length];
        for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length; i++) {
            buttonValues[i] = sizeGrid.new IntegerOrStringWrapper(SizeButtonGrid.defaultQuantitiesFutures[i]);
        }
        // Preference keys line up by position with the buttons; a null preference keeps the
        // default quantity for that button.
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
     * When RefIDs are configured per account and the ticket is not in replace mode, rebuilds each
     * leg's RefID choices for the selected account and picks that leg's value.
     */
    private void accountChangedInitRefIDByAccount()
    {
        // Without a loaded spread there are no legs to refresh.
        if (spread != null && OERefIDsData.hasRefIdByAccount() && ticketView != null &&
            !ticketView.isReplaceMode())
        {
            // The account and its RefID list are read again for each leg; an empty or missing list
            // falls back to all RefIDs including those from file.
            for (int leg = 0; leg < spread.getLegCount(); leg++) {
                PairsAttribute pa = getAttr(leg, "RefID");
                OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
                String[] refIDArray = OERefIDsData.getRefIdByAccount(acct);
                if (refIDArray == null || refIDArray.length <= 0) {
                    refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
                }
                ArrayList<String> list = new ArrayList<String>(refIDArray.length);
                for (String refId: refIDArray) {
                    // A leading "*" is replaced and the result trimmed, so " *DESK1 " becomes
                    // "DESK1".
                    if (refId.trim().startsWith("*")) {
                        list.add(refId.replaceFirst("\\*", " ").trim());
                    }
                    else {
                        list.add(refId.trim());
                    }
                }

                ((StringLegAttribute)pa).setPopupHelp(list.toArray(new String[list.size()]));

                // The account default is used unless the spread's own Ref_ID is non-blank and
                // present in the rebuilt list.
                String defaultRefID = OERefIDsData.getDefaultIDorEmpty(acct);
                Object value = spread.getAttribute(leg, "Ref_ID");
                // list.contains compares the untrimmed spread value, so a value with surrounding
                // spaces does not match.
                if (value instanceof String && value.toString().trim().length() > 0 && list.contains(value)) {
                    defaultRefID = value.toString().trim();
                }
                pa.setValue(defaultRefID);
            }
        }
    }

    /**
     * Recomputes whether sub-accounts are required for the newly selected account and reloads the
     * sub-account lists when that requirement changes.
     */
    private void accountChangedCheckSubAccountItems()
    {
        if (ticketView == null) {
            return;
        }
        // Logs each account change before checking the sub-account requirement.
        StringOut.println("Account changed - checking if SubAccount required");
        boolean prevReq = isSubAccountRequired;
        boolean nowReq = prevReq;
        OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
        if (acct == null) {
            nowReq = false;
        }
        else
        {
            try
            {
                // An exception while reading the flags is printed and the previous requirement is
                // kept.
                int flag = acct.getAccountMiscFlags();
                // Bit value 2 of the misc flags marks the account as needing a sub-account; flags
                // 3 (binary 11) require one, flags 1 do not.
                nowReq = (flag & 2) == 2;
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        // Only a change in the requirement rebuilds the lists without leg reload; otherwise the
        // leg combos are refreshed when sub-accounts are configured per account.
        if (prevReq != nowReq) {
            isSubAccountRequired = nowReq;
            initSubAccounts(nowReq);
        }
        else {
            //refresh values of SubAccount combos
            if (acct != null && spread != null && OESubAccountsData.hasSubAccountsByAccountConfigured(acct) &&
                ticketView != null && !ticketView.isReplaceMode())
            {
                // The second argument reloads each leg's SubAccount popup and value, which needs a
                // loaded spread.
                initSubAccounts(isSubAccountRequired, true);
            }
        }
    }

    /**
     * Stores the view and creates a fresh PairsModel, so any legs from an earlier model are
     * dropped.
     */
    @Override
    public void setTicketView(MultiLegTicket ticketView) {
        this.ticketView = ticketView;
        // The model is bound to this ticket, which receives its attribute changes through
        // valueChanged.
        setModel(new PairsModel(getTicketId(), false, this));
    }

    /**
     * Locks each leg's side and symbol, applies the per-leg quantity state, and refreshes the
     * in-the-money display.
     */
    @Override
    public void postInit() {
        // Runs over the legs created by setSpread, so it must follow it.
        for (PairsLeg leg : getModel(false).getLegs()) {
            leg.getLegAttribute("Side").setEditable(false);
            leg.getLegAttribute(SymbolLegAttribute.NAME).setEditable(false);
            leg.getLegAttribute("Qty").setEditable(isLegQtyEditable);
        }
        // Reapplies the checkbox state to every Qty, which supersedes the isLegQtyEditable value
        // set in the loop above.
        handleEnableLegQtysChanged(); //this will set some edit values to false
        useHorizontalScrollbar();
        setInTheMoneyDisplay();
    }

    /**
     * Locks side and RefID choices on a target ticket, since the targets supply them.
     */
    @Override
    public void postInitTarget() {
        // disable the buy/sell block and the account/RefID selection for targets
        buyRadio.setEnabled(false);
        // The toolbar account and RefID combos are disabled along with the radios.
        sellRadio.setEnabled(false);
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);

        for (PairsLeg leg : getModel(false).getLegs()) {
            leg.getLegAttribute("RefID").setEditable(false);
        }

    }

    /**
     * Same unique-ID source for the ticket ID and for every GroupID.
     */
    private String getUniqueID() {
        return AutoBorrowUtil.getUniqueLocateId();
    }

    /**
     * Releases listeners and target resources once; compareAndSet makes repeated calls do nothing
     * after the first.
     */
    @Override
    public void cleanup() {
        if(baseTicketDisposed.compareAndSet(false, true)) {
            // Listener registrations are removed only if the GUI was initialized, since init is
            // where they are added.
            if (isGUIInitialized()) {
                PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
                MultiLegSpreadMgr.removeChangeListener(this);
            }
            // Removes the account listener added in init from the toolbar combo.
            if (ticketView != null) {
                ticketView.getToolBar().getAccountComboBox().removeActionListener(acctListener);
            }
            if (fieldInteractions != null) {
                fieldInteractions.clear();
                fieldInteractions = null;
            }
            if (targetManager != null) {
                targetManager.dispose();
                targetManager = null;
            }
            super.cleanup();
        }
    }

    /**
     * Applies a new mode: sets it, selects the matching radio, assigns mappings, reruns postInit,
     * and for target modes locks the target-driven fields last.
     */
    @Override
    public void switchMode(Mode newMode) {
        setCurrentMode(newMode);
        // The radio is changed only when needed; selecting it fires the item listener, which
        // updates the button and leg sides.
        if ((newMode == Mode.BUY || newMode == Mode.TARGET_BUY) && !buyRadio.isSelected()) {
            buyRadio.setSelected(true);
        } else if ((newMode == Mode.SELL || newMode == Mode.TARGET_SELL) && !sellRadio.isSelected()) {
            sellRadio.setSelected(true);
        }

        // Mappings are assigned before postInit so postInit sees the mode's attribute setup.
        newMode.assignMappings(this);

        postInit();

        // Target locking runs after postInit so the RefID columns stay disabled once postInit has
        // finished.
        if (newMode == Mode.TARGET_BUY || newMode == Mode.TARGET_SELL) {
            postInitTarget();
        }
    }

    /**
     * Returns the top panel for TOP, the bottom panel for BOTTOM, and null for any other
     * orientation.
     */
    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation) {
        if (basketOrientation.equals(BasketOrientation.TOP)) {
            return getTopPanel();
        } else if (basketOrientation.equals(BasketOrientation.BOTTOM)) {
            return getBottomPanel();
        }
        return null;
    }

    /**
     * Lays out size grid, size spinner, optional price spinner and side controls in a row, with
     * the spread name and warning to the right.
     */
    private JPanel getTopPanel() {
        CellConstraints cc = new CellConstraints();
        
        // Name on row 2 and warning on row 4 of column 2, separated by 10dlu.
        JPanel symbolPanel = new JPanel(new FormLayout("3dlu, default, 3dlu:grow", "5dlu, center:pref:grow, 10dlu, center:pref:grow"));
        symbolPanel.add(lblSpreadName, cc.xy(2, 2));
        symbolPanel.add(lblWarningText, cc.xy(2, 4));

        JPanel sizeFieldPanel = new JPanel(new FormLayout("default, 3dlu, default", "3dlu, default, 2dlu, fill:default, 3dlu"));
        sizeFieldPanel.add(new JLabel("Quantity", JLabel.CENTER), cc.xy(1, 2));
        sizeFieldPanel.add(sizeField, cc.xy(1, 4));
        // The per-leg quantity checkbox appears only for strategies that set isLegQtyEditable.
        if (isLegQtyEditable) {
            sizeFieldPanel.add(enableLegQtysCheckBox, cc.xy(3, 4, "C,C"));
        }
        
        JPanel priceFieldPanel = null;
        // The price block and its buttons exist only when showPrice is set.
        if (showPrice) {
            updatePriceButton.setFocusable(false);
            updatePriceButton.setToolTipText("Update spread Price from calculated Activation Rule");
            updatePriceButton.setIcon(getButtonIcon("images/SVG/gcycle" + ".svg"));

            calculatorButton.setFocusable(false);
            calculatorButton.setToolTipText("Open MLS Calculator");
            calculatorButton.setIcon(getButtonIcon("images/SVG/gcalc" + ".svg"));

            // Three columns hold spinner and update button; two more are added for the calculator
            // button.
            String columnsSpec = showCalculatorButton ? "default, 0dlu, default, 0dlu, default" : "default, 0dlu, default"; 
            priceFieldPanel = new JPanel(new FormLayout(columnsSpec, "3dlu, default, 2dlu, default, 3dlu"));

            priceLabel = new JLabel("Target Price", JLabel.CENTER);
            priceFieldPanel.add(priceLabel, cc.xy(1, 2));
            priceFieldPanel.add(priceField, cc.xy(1, 4));
            // The first listener keeps targetPriceAttr equal to the spinner and refreshes the
            // in-the-money display.
            priceField.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    targetPriceAttr.setValue(priceField.getValue());
                    setInTheMoneyDisplay();

                }
            });
            // The update-from-activation-rule button is offered only on new orders, not change
            // tickets.
            if (!isChangeTicket()) {
                priceFieldPanel.add(updatePriceButton, cc.xy(3, 4, "C,C"));
                updatePriceButton.addActionListener(e -> updatePriceFromInTheMoney());
            }

            if (showCalculatorButton) {
                priceFieldPanel.add(calculatorButton, cc.xy(5, 4, "C,C"));
                calculatorButton.addActionListener(e -> openCalculatorDialog());
            }

            // A second listener refreshes the in-the-money display again on each change.
            priceField.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    setInTheMoneyDisplay();

                }
            });
        }

        // When the sell radio is hidden, the preferred width grows by both radio widths and the
        // height collapses to 5 pixels.
        JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                if (!sellRadio.isVisible()) {
                    pref.width += sellRadio.getPreferredSize().width + buyRadio.getPreferredSize().width;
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

        // Columns grow as blocks are appended: grid at 2 and size at 4; with price, price lands at
        // 6 and the side panel at 8; without it the side panel lands at 6.
        FormLayout fieldsLayout = new FormLayout("2dlu, default, 5dlu, default", //
            "center:default:grow");
        JPanel fieldsPanel = new JPanel(fieldsLayout);
        fieldsPanel.add(sizeButtonGrid, cc.xy(2, 1));
        fieldsPanel.add(sizeFieldPanel, cc.xy(4, 1));

        // A 5dlu gap plus a default column, and the price panel goes in the new last column.
        if (showPrice) {
            fieldsLayout.appendColumn(ColumnSpec.decode("5dlu"));
            fieldsLayout.appendColumn(ColumnSpec.decode("default"));
            int column = fieldsLayout.getColumnCount();
            fieldsPanel.add(priceFieldPanel, cc.xy(column, 1));
        }

        // An 8dlu gap, then the side panel in the new last column.
        fieldsLayout.appendColumn(ColumnSpec.decode("8dlu"));
        fieldsLayout.appendColumn(ColumnSpec.decode("default"));
        int column = fieldsLayout.getColumnCount();
        fieldsPanel.add(sidePanel, cc.xy(column, 1));

        // A trailing growing gap takes up spare width.
        fieldsLayout.appendColumn(ColumnSpec.decode("5dlu:grow"));

        // top panel
        FormLayout layout = new FormLayout("5dlu, left:default, 40dlu, left:default:grow", //
            "2dlu, top:default:grow, 3dlu");
        // Fields block on the left, spread name and warning block on the right after a 40dlu gap.
        JPanel panel = new JPanel(layout);
        panel.add(fieldsPanel, "2, 2");
        panel.add(symbolPanel, "4, 2");
        return panel;
    }

    /**
     * Stacks the algo fields, an optional collapsible activation rule panel, and in target mode
     * the target summary.
     */
    private JPanel getBottomPanel() {
        CellConstraints cc = new CellConstraints();

        // Rows 2, 4 and 6 hold the three optional sections.
        JPanel panel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu", "4dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 4dlu:grow"));

        panel.add(getOrderAlgoFieldsPanel(), cc.xy(2, 2));


        // The activation rule is shown only when the strategy enables it and has supplied a rule
        // panel.
        if (showActivationRule && rulePanel != null) {
            CollapsiblePanel cp3 = new CollapsiblePanel("Activation Rule", true, 2);
            cp3.setContent(getActivationRulePanel());
            panel.add(cp3, cc.xy(2, 4));
        }
        
        // In target mode the summary panel is created here, so target methods that use
        // targetSummaryPanel depend on this having run.
        if (((MLSTicketView) ticketView).isTargetMode()) {

            int legCount = ((MLSTicketView) ticketView).getTargetCount();
            targetSummaryPanel = getMLSTargetsPanel(legCount);
            // getMLSTargetsPanel wraps the summary in a JScrollPane, which is recovered here as
            // the ancestor and added instead of the bare panel.
            panel.add(SwingUtilities.getAncestorOfClass(JScrollPane.class, targetSummaryPanel), cc.xy(2, 6));
        }

        return panel;
    }

    /**
     * Builds four columns of Legger algo fields; this also creates the pause price checkbox, the
     * pause and must complete labels and the duration tip that updateStates and setSpread later
     * use.
     */
    private JPanel getOrderAlgoFieldsPanel() {
        CellConstraints cc = new CellConstraints();
        // Non-Legger strategies get an empty panel.
        if (!isLeggerStrategy()) {
            return new JPanel();//blank panel
        }

        // Column 1: Max Clip, Leg Risk Tolerance and, on change tickets, Legger Actions.
        JPanel c1Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:[40dlu,default]", "default, 2dlu, default, 2dlu, default, 1px:grow"));

        String tooltip = "(range 1 to 100)";
        JLabel maxClipLabel = new JLabel(getDisplayLabel(maxClipPercentAttr));
        maxClipLabel.setToolTipText(tooltip);
        maxClipPercentAttr.getComponent().setToolTipText(tooltip);
        c1Panel.add(maxClipLabel, cc.xy(1, 1));
        c1Panel.add(maxClipPercentAttr.getComponent(), cc.xy(3, 1));

        JLabel legRiskToleranceLabel = new JLabel(getDisplayLabel(legRiskToleranceAttr));
        String tooltip1 = "(range 0 to 100)";
        legRiskToleranceLabel.setToolTipText(tooltip1);
        legRiskToleranceAttr.getComponent().setToolTipText(tooltip1);
        c1Panel.add(legRiskToleranceLabel, cc.xy(1, 3));
        c1Panel.add(legRiskToleranceAttr.getComponent(), cc.xy(3, 3));
        if (isChangeTicket()) {
            c1Panel.add(new JLabel(getDisplayLabel(flattenModeAttr)), cc.xy(1, 5));
            c1Panel.add(flattenModeAttr.getComponent(), cc.xy(3, 5));
        }

        // Toggling the checkbox reruns updateStates, which enables the pause price field only
        // while the box is ticked and the benchmark is Arrival.
        pausePriceCheckbox = new JCheckBox();
        pausePriceCheckbox.addActionListener(e -> updateStates());

        pausePriceLabel = new JLabel("Pause Price");
        mustCompleteLabel = new JLabel(getDisplayLabel(mustCompleteAttr));
        JPanel pausePriceFieldPanel = new JPanel(new FormLayout("default, 0px, fill:default:grow", //
                        "fill:default:grow"));

        pausePriceFieldPanel.add(pausePriceCheckbox, cc.xy(1, 1));
        pausePriceFieldPanel.add(pausePriceAttr.getComponent(), cc.xy(3, 1));

        JPanel c2Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 2dlu, fill:default, 1px:grow"));
        c2Panel.add(new JLabel(getDisplayLabel(benchmarkAttr)), cc.xy(1, 1));
        c2Panel.add(benchmarkAttr.getComponent(), cc.xy(3, 1));
        c2Panel.add(pausePriceLabel, cc.xy(1, 3));
        c2Panel.add(pausePriceFieldPanel, cc.xy(3, 3));
        c2Panel.add(mustCompleteLabel, cc.xy(1, 5));
        c2Panel.add(mustCompleteAttr.getComponent(), cc.xy(3, 5));

        durationTip = new NLabel("minutes (10min 15sec is 10.25)");
        durationTip.setFontSizeAdjustPct(0.8);

        JPanel durationPanel = new JPanel(new FormLayout("fill:default:grow, 1dlu, fill:default", //
                        "fill:default"));
        durationPanel.add(durationTypeAttr.getComponent(), cc.xy(1, 1));
        durationPanel.add(durationAttr.getComponent(), cc.xy(3, 1));

        // The "-OR-" label marks End Time and Duration as alternatives.
        NLabel orLabel = new NLabel("-OR-");
        orLabel.setFontSizeAdjustPct(0.8);

        JPanel c3Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 2dlu, fill:default, 0px, fill:default, 1px:grow"));
        c3Panel.add(new JLabel(getDisplayLabel(startTimeAttr)), cc.xy(1, 1));
        c3Panel.add(startTimeAttr.getComponent(), cc.xy(3, 1));
        c3Panel.add(new JLabel(getDisplayLabel(endTimeAttr)), cc.xy(1, 3));
        c3Panel.add(endTimeAttr.getComponent(), cc.xy(3, 3));
        // Spans rows 3 to 5 of column 1, placing "-OR-" between the End Time and Duration rows.
        c3Panel.add(orLabel, cc.xywh(1, 3, 1, 3, "C,C"));
        c3Panel.add(new JLabel("Duration "), cc.xy(1, 5));
        c3Panel.add(durationPanel, cc.xy(3, 5));
        c3Panel.add(durationTip, cc.xyw(1, 7, 3, "R,T"));

        JLabel baseCcyLabel = new JLabel(getDisplayLabel(baseCcyAttr));
        JLabel numDecimalsLabel = new JLabel(getDisplayLabel(numDecimalsAttr));
        baseCcyLabel.setForeground(LAFSettings.getLabelFgColorDisabled());
        numDecimalsLabel.setForeground(LAFSettings.getLabelFgColorDisabled());

        JPanel expireFieldPanel = new JPanel(new FormLayout("fill:[45dlu,default]", //
                        "fill:default"));
        expireFieldPanel.add(expiresTIFManager.getExpiresFields(), cc.xy(1, 1));

        JPanel c4Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 2dlu, fill:default, 1dlu, fill:default, 1px:grow"));
        c4Panel.add(baseCcyLabel, cc.xy(1, 1));
        c4Panel.add(baseCcyAttr.getComponent(), cc.xy(3, 1));
        c4Panel.add(numDecimalsLabel, cc.xy(1, 3));
        c4Panel.add(numDecimalsAttr.getComponent(), cc.xy(3, 3));
        c4Panel.add(expiresTIFManager.getExpiresLabel(), cc.xy(1, 5));
        c4Panel.add(expireFieldPanel, cc.xy(3, 5, CellConstraints.LEFT, CellConstraints.FILL));
        c4Panel.add(expiresTIFManager.getExpireGTDLabel(), cc.xyw(1, 7, 3, CellConstraints.RIGHT, CellConstraints.TOP));

        // The four columns separated by 10dlu gaps, with spare width at the right edge.
        JPanel panel = new JPanel(new FormLayout("10dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, 5dlu:grow", "3dlu, fill:default, 3dlu:grow"));

        panel.add(c1Panel, cc.xy(2, 2));
        panel.add(c2Panel, cc.xy(4, 2));
        panel.add(c3Panel, cc.xy(6, 2));
        panel.add(c4Panel, cc.xy(8, 2));

        return panel;
    }

    /**
     * Falls back to the attribute name when no display label was set.
     */
    private String getDisplayLabel(final PairsAttribute attr) {
        String label = attr.getDisplayLabel();
        if (label == null) {
            label = attr.getName();
        }
        return label;
    }

    /**
     * Wraps the activation rule panel with a fixed scaled width of 400 and 4 result decimals, no
     * icon.
     */
    private JComponent getActivationRulePanel() {
        rulePanel.setResultDecimals(4);
        rulePanel.setShowIcon(false);
        //to avoid showing scroll bars we need to set preferred width
        JPanel panel = new JPanel(new BorderLayout()) {
            // Preferred width is forced to 400 scaled; the minimum equals the preferred size so
            // the layout never shrinks it.
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width = ScaleUtil.deriveSize(400);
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
     * Enables or disables the Legger controls from the benchmark, pause checkbox and duration
     * type; non-Legger tickets do nothing.
     */
    void updateStates() {
        boolean enabled = true;
        if (isLeggerStrategy()) {
            String benchmark = getBenchmark();
            // Arrival enables pause price and must complete; the pause price field is enabled and
            // sent only if its checkbox is also ticked.
            enabled = "Arrival".equalsIgnoreCase(benchmark);
            pausePriceLabel.setEnabled(enabled);
            pausePriceCheckbox.setEnabled(enabled);
            pausePriceAttr.getComponent().setEnabled(pausePriceCheckbox.isSelected() && enabled);
            pausePriceAttr.setEnabledForMessage(pausePriceCheckbox.isSelected() && enabled);

            enabled = "Arrival".equalsIgnoreCase(benchmark);
            mustCompleteLabel.setEnabled(enabled);
            mustCompleteAttr.getComponent().setEnabled(enabled);
            mustCompleteAttr.setEnabledForMessage(enabled);

            // Target Price enables the price spinner and sends targetPriceAttr; any other
            // benchmark disables both.
            enabled = "Target Price".equalsIgnoreCase(benchmark);
            // wasEnabled tells a switch to Target Price apart from a repeat of it.
            boolean wasEnabled = priceField.isEnabled();
            if (enabled && !wasEnabled && !isChangeTicket()) {
                // initialize the price when changed to Target Price
                boolean priceUpdated = updatePriceFromInTheMoney();
                // The user is alerted only when the in-the-money price actually changed the
                // spinner.
                if (priceUpdated) {
                    priceField.showPriceSetToDefaultAlert("Price initialized after Benchmark changed to Target Price");
                }
            }
            priceLabel.setEnabled(enabled);
            priceField.setEnabled(enabled);
            targetPriceAttr.setEnabledForMessage(enabled);

            // The duration number and tip are enabled only for "From Start Time".
            String durationType = durationTypeAttr.getStringValue();
            enabled = "From Start Time".equalsIgnoreCase(durationType);
            durationAttr.getComponent().setEnabled(enabled);
            durationTip.setEnabled(enabled);
        }
    }

    /**
     * Loads a spread: resets ratios, fills basket and Legger fields, creates or updates the legs,
     * resets the size to 0, then applies default times and duration.
     */
    public void setSpread(MultiLegSpread spread) {
        this.spread = spread;
        // Ratios are reset so the leg loop below sets fresh extremes from this spread.
        maxRatio = 0.0;
        minRatio = Double.MAX_VALUE;

        isChangeTicket();
        if (spread != null) {
            if (showPrice) {
                priceField.setSymbolData(spread.getSyntheticSymbolData());
            }
            // LegCount is sent as the number of legs in this spread.
            legCountAttribute.setValue(String.valueOf(spread.getLegCount()));
            lblSpreadName.setText(spread.getName());
            lblWarningText.setText("");

            //load the legger strategy fields from the spread
            if (isLeggerStrategy()) {
                // Each Legger field is reset to blank first so a value from a previous spread does
                // not linger.
                if (maxClipPercentAttr != null) {
                    maxClipPercentAttr.setValue(""); // reset the value
                    Object obj = spread.getAttribute("MaxClip");
                    if (obj != null) {
                        // A zero Max Clip from the spread is treated as no value.
                        Integer value = QBMLSDestProvider.toIntegerValue(obj, null);
                        if (value != null && value != 0.0) {
                            maxClipPercentAttr.setValue(value);
                        }
                    }
                }
                // Stored as a fraction and shown as a rounded whole percent.
                if (legRiskToleranceAttr != null) {
                    legRiskToleranceAttr.setValue(""); // reset the value
                    Object obj = spread.getAttribute("LegRiskTolerance");
                    if (obj != null) {
                        Double value = QBMLSDestProvider.toDoubleValue(obj, null);
                        if (value != null && value >= 0) {
                            // convert the fraction to a rounded percentage
                            double valuePctDbl = value * 100 + 0.5;
                            // Adding 0.5 and truncating rounds to the nearest percent: 0.256 gives
                            // 26.1 and then 26.
                            int valuePctInt = (int) valuePctDbl;
                            legRiskToleranceAttr.setValue(valuePctInt);
                        }
                    }
                }
                // The pause spinner uses the spread's symbol data, strict parsing and, when
                // available, the spread's tick size as its step.
                if (pausePriceAttr != null) {
                    PriceIncrementEditor pausePriceSpinner = (PriceIncrementEditor) pausePriceAttr.getComponent();
                    pausePriceSpinner.setSymbolData(spread.getSyntheticSymbolData());
                    pausePriceSpinner.setLenientParse(false);
                    // An explicit tick size replaces the computed step size.
                    Double tickSize = QBMLSDestProvider.getAttrTickSize(spread, null);
                    if (tickSize != null) {
                        pausePriceSpinner.setCalculateStepSize(false);
                        pausePriceSpinner.setIncrement(tickSize);
                    }
                     pausePriceAttr.setValue(""); // reset the value
                    pausePriceCheckbox.setSelected(false);
                    // A non-zero PausePrice fills the field and ticks the checkbox; zero or
                    // missing leaves both cleared.
                    Object obj = spread.getAttribute("PausePrice");
                    if (obj != null) {
                        Double value = QBMLSDestProvider.toDoubleValue(obj, null);
                        if (value != null && isZero(value) == false) {
                            pausePriceAttr.setValue(value);
                            pausePriceCheckbox.setSelected(true);
                        }
                    }
                }

                // MustComplete defaults to unchecked when missing.
                if (mustCompleteAttr != null) {
                    Boolean value = false; // default to false
                    Object obj = spread.getAttribute("MustComplete");
                    if (obj != null) {
                        // "0" and "1" map directly; anything else goes through Boolean.valueOf, so
                        // "true" checks the box and "yes" does not.
                        if ("0".equals(obj)) {
                            value = false;
                        } else if ("1".equals(obj)) {
                            value = true;
                        } else {
                            // Boolean.valueOf is case-insensitive, so "TRUE" also checks the box.
                            value = Boolean.valueOf(obj.toString());
                        }
                    }
                    mustCompleteAttr.setSelected(value);
                }

                // Benchmark is normalised case-insensitively to one of three names; unknown or
                // non-string values give "Target Price".
                if (benchmarkAttr != null) {
                    //value = Target Price by default
                    String value = "Target Price";
                    Object obj = spread.getAttribute("Benchmark");
                    if (obj instanceof String) {
                        String benchmarkName = (String) obj;
                        if ("Target Price".equalsIgnoreCase(benchmarkName)) {
                            value = "Target Price";
                        } else if ("Arrival".equalsIgnoreCase(benchmarkName)) {
                            value = "Arrival";
                        } else if ("TWAP".equalsIgnoreCase(benchmarkName)) {
                            value = "TWAP";
                        }
                    }
                    benchmarkAttr.setValue(value);
                }

                // Legger Actions always returns to the blank entry when a spread is loaded.
                if (flattenModeAttr != null) {
                    // reset the flatten mode
                    flattenModeAttr.setValue(" ");
                }

               
            }

            // Base currency and decimals are copied from the spread when present.
            if (baseCcyAttr != null) {
                Object obj = spread.getAttribute("Base_Ccy");
                if (obj != null) {
                    baseCcyAttr.setValue(obj);                    
                }                
            }
            
            if (numDecimalsAttr != null) {
                Object obj = spread.getAttribute("Decimals");
                if (obj != null) {
                    numDecimalsAttr.setValue(obj);
                }                
            }

            // Non-null tick sizes become the price spinner's fixed step.
            Double tickSize = QBMLSDestProvider.getAttrTickSize(spread, null);
            if (tickSize != null) {
                priceField.setCalculateStepSize(false);
                priceField.setIncrement(tickSize);
            }
            
            // Per leg: side, symbol, ratio, currency, sub-account and RefID from the spread, then
            // the strategy hook.
            for (int leg = 0; leg < spread.getLegCount(); leg++) {
                SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);

                String sideStr = spread.getAttribute(leg, "Side").toString();

                // Any side other than "BUY", in any case, is a sell.
                PairsLeg.Side side = sideStr.equalsIgnoreCase("BUY") ? PairsLeg.Side.BUY : PairsLeg.Side.SELL;
                //don't reset sides if leg already there because structure didn't change
                SideLegAttribute sideAttr = (SideLegAttribute) getAttr(leg, "Side");
                // A missing Side column means the leg row does not exist yet and is added with the
                // spread's side.
                if (sideAttr == null) {
                    getModel().addLeg(side, leg);
                } else {
                    getAttr(leg, "Side").setValue(spread.getAttribute(leg, "Side"));
                }
                
                getAttr(leg, SymbolLegAttribute.NAME).setValue(spread.getSymbolSubscribeString(leg));

                // Ratio feeds both the read-only ratio column and the min/max ratio extremes.
                Number ratio = (Number) spread.getAttribute(leg, "Ratio");
                //in fact this case should never happen but still handle it by setting ratio to 1
                if (ratio == null) {
                    ratio = 1.0;
                }
                // With ratios 1, 3 and 2, maxRatio ends at 3 and minRatio at 1.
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

                // Uses the spread's trimmed Ref_ID; if blank, falls back to the default RefID for
                // the leg's symbol, and leaves it blank if none.
                attr = getAttr(leg, "RefID");
                if (attr != null) {
                    Object attrObj = spread.getAttribute(leg, "Ref_ID");
                    String refID = (attrObj == null) ? "" : attrObj.toString();
                    refID = refID.trim();
                    attr.setValue(refID);
                    // Blank RefIDs are first written as "" so a previous spread's value is cleared
                    // before the default is tried.
                    if (refID.isEmpty()) {
                        if (legSymbolData != null) {
                            refID = OERefIDsData.getDefaultID(legSymbolData);
                            if (refID != null) {
                                refID = refID.trim();
                            }
                        }
                        if (refID != null && refID.isEmpty() == false) {
                            attr.setValue(refID);
                        }
                    }
                }
                // Strategy hook for loading extra leg columns from the spread.
                setLegAttributesForStrategy(spread, leg);
            }

            // reset the size field, then change it's value. This acts to "refresh"
            // the
            // values with the updated ratio factor
            sizeField.setValue(Integer.valueOf(0));
            // Tells listeners the leg structure changed after the size reset.
            fireLegsChanged();

            // Start and end times are applied only when the spread supplies defaults, leaving
            // current values otherwise.
            Object startTime = spread.getAttribute("Default_Start_Time");
            if (startTime != null) {
                startTimeAttr.setValue(startTime.toString());
            }

            Object endTime = spread.getAttribute("Default_End_Time");
            if (endTime != null) {
                endTimeAttr.setValue(endTime == null ? null : endTime.toString());
            }

            // Duration goes through DurationTransformer, which also sets the duration type from
            // the stored value.
            Object duration = spread.getAttribute("Duration");
            durationAttr.setValueFromOE(duration, true);

            clearSelectedRows();
        }
    }

    /**
     * Hook to load strategy-specific leg attributes from the spread; empty here.
     */
    protected void setLegAttributesForStrategy(MultiLegSpread spread, int legIndex) {
    }

    @Override
    public MultiLegSpread getSpread() {
        return spread;
    }

    /**
     * Hook for strategies to recompute the in-the-money price; called after side, price, market
     * data and attribute changes.
     */
    public void setInTheMoneyDisplay() {

    }

    /**
     * Copies the hidden in-the-money price into the price spinner and returns true only if the
     * spinner value changed.
     */
    protected boolean updatePriceFromInTheMoney() {
        boolean priceUpdated = false;
        setInTheMoneyDisplay();
        if (showPrice) {
            Double price = inTheMoneyPriceAttribute.getDoubleValue();
            // Null or NaN prices leave the spinner untouched and return false.
            if (price != null && !price.isNaN()) {
                Object value = priceField.getValue();
                // Equal values are not rewritten, so the spinner fires no change event.
                priceUpdated = !price.equals(value);
                if (priceUpdated) {
                    priceField.setValue(price);
                }
            }
        }
        return priceUpdated;
    }

    protected void openCalculatorDialog() {

    }

    /**
     * Applies the spread's symbol data and tick increment to the price spinner before setting the
     * price, and marks the price as initialized.
     */
    protected void setPrice(Double price, MultiLegSpread spread) {
        if (showPrice) {
            priceField.setSymbolData(spread.getSyntheticSymbolData());
            priceField.setCalculateStepSize(false);
            priceField.setIncrement(spread.getTickIncrement().doubleValue());
            priceField.setValue(price);
            isPriceInitialized = true;
        }
    }

    /**
     * Copies four market data attributes of the leg's symbol into the bid/ask columns, firing an
     * update for each column the leg has.
     */
    private void updateMarketDataAttributes(PairsLeg leg, SymbolData symbolData) {
        PriceAD price = null;
        LongAD size = null;
        // Columns the leg lacks are skipped without reading the symbol attribute.
        PairsAttribute attribute = leg.getLegAttribute(BID_PRICE);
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
     * Queues the column refresh through InvokeLater, skipping it once the ticket is disposed.
     */
    @Override
    public void mktDataChanged(final PairsLeg leg, final SymbolData symbolData) {
        // Checked before queueing and again when the work runs, because cleanup can happen in
        // between.
        if(baseTicketDisposed.get()) {
            return;
        }

        // No model means no legs to update.
        if (getModel(false) != null) {
            new InvokeLater(leg) {

                @Override
                public void run() {
                    if(baseTicketDisposed.get()) {
                        return;
                    }

                    // Errors during the refresh are printed rather than thrown so later updates
                    // still run.
                    try {
                        QBMLSBaseStrategyTicket.this.isMktValueUdateInProgress = true;
                        updateMarketDataAttributes(leg, symbolData);
                        setInTheMoneyDisplay();
                        QBMLSBaseStrategyTicket.this.isMktValueUdateInProgress = false;
                    } catch (Exception ex) {
                        StringOut.println("QB-MLS Error calculating based on market data, " + ex);
                    }
                }

            }.invoke();
        }
    }

    //implementation of PairsValueChangeListener
    @Override
    public void valueChanged(PairsAttribute attr) {
        // Runs every field interaction matching the changed attribute, pushing it on the stack so
        // nested changes can be told apart from direct ones, then refreshes the in-the-money
        // display.
        if (baseTicketDisposed.get()) {
            return;
        }
        // The stack depth is 1 for a direct change; writes made by an interaction arrive here
        // again with a deeper stack.
        stack.push(attr);
        try {
            PairsLeg leg = null;
            if (attr instanceof PairsLegAttribute) {
                leg = ((PairsLegAttribute) attr).getLeg();
            }

            // A failure in one interaction is logged with the attribute stack and the remaining
            // interactions still run.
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

        // The stack entry is popped after the display refresh.
        setInTheMoneyDisplay();
        stack.pop();
    }

    /**
     * Registers the reactions to attribute changes: symbol, Qty and SubAccount for all strategies,
     * plus Benchmark and DurationType for Legger.
     */
    public void defineFieldInteractions() {
        // Symbol changes are acted on only when they are direct (stack depth 1), not when derived
        // from another change.
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                if (stack.size() == 1) {
                    handleLegSymbolUpdated(attr, leg);
                }
            }
        });

        // Leg Qty edits rebuild ratios and size only while per-leg entry is on.
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Qty") {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                if (enableLegQtysCheckBox.isSelected()) {
                    handleLegQtyChanged(attr, leg);
                }
            }
        });

        // Choosing a SubAccount fills that leg's memo and three custom texts from the entry whose
        // display name matches case-insensitively; no match leaves them unchanged.
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "SubAccount") {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                // A null value becomes "", which matches only an empty display name.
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

        // Legger tickets recompute control states whenever Benchmark or DurationType changes.
        if (isLeggerStrategy()) {
            fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "Benchmark") {
                @Override
                public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                    updateStates();
                }
            });

            fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "DurationType") {
                @Override
                public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                    updateStates();
                }
            });

        }
    }

    /**
     * Creates a futures spread leg builder for spread or multi-leg symbols, then applies the
     * default sub-account for the leg.
     */
    protected void handleLegSymbolUpdated(final PairsAttribute attr, final PairsLeg leg) {
        if (baseTicketDisposed.get()) {
            return;
        }

        // Spread builders are keyed by the subscribed symbol string, so a repeated symbol replaces
        // its earlier builder.
        SymbolData sd = ((SymbolLegAttribute) attr).getSymbolData();
        if (sd != null && (sd.isFutureSpread() || sd.isFutureMultiLeg() || sd.isInterCommoditySpread())) {
            Log.oe(this, "created spread leg builder for " + sd.getSubscribedSymbolString());
            spreadLegBuilders.put(sd.getSubscribedSymbolString(), new FuturesSpreadUtil.Builder(sd));
        }

        // The sub-account default is applied whether or not a builder was created.
        updateSubAccountOrDefault(sd, leg);

    }

    /**
     * Derives ratios and the spread size from the leg quantities: the GCD of all Qty values
     * becomes the size and each Qty divided by it becomes that leg's ratio.
     */
    protected void handleLegQtyChanged(final PairsAttribute attr, PairsLeg leg) {
        if (baseTicketDisposed.get()) {
            return;
        }

        // Skipped while the size spinner is writing the legs and for changes derived from other
        // interactions.
        if (!isSizeChangeInProgress && stack.size() == 1) {
            //Work out common denominator and ratio of all legs
            //Work out the order size for the already modified leg.
            //If the leg's ratio is higher than all others then it is the order size.
            //Otherwise calculate the minimum value of the order size so that the
            //legs of lower ratio are greater than 0 and then use that as the
            //new order size.
            int gcd = PairsAttribute.toIntegerValue(getModel(false).getLeg(0).getLegAttribute("Qty").getValue());
            // Legs with Qty 4 and 6 give a GCD of 2.
            for (int x = 1; x < getModel(false).getLegs().size(); x++) {
                int qty = PairsAttribute.toIntegerValue(getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
                gcd = OptionStrategyUtils.getGreatestCommonDenominator(gcd, qty);
            }
            // Extremes are reset and rebuilt from the new ratios.
            minRatio = Double.MAX_VALUE;
            maxRatio = 0.0;

            int maxQty = 0;
            for (int x = 0; x < getModel(false).getLegs().size(); x++) {
                int qty = PairsAttribute.toIntegerValue(getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
                // The ratio is at least 1 and the divisor at least 1, so Qty 4 and 6 with GCD 2
                // give ratios 2 and 3.
                int ratio = Math.max((qty / Math.max(gcd, 1)), 1);
                minRatio = Math.min(minRatio, ratio);
                maxRatio = Math.max(maxRatio, ratio);

                // Writing the ratios updates the read-only ratio column for each leg.
                getModel(false).getLeg(x).getLegAttribute("Qty Ratio").setValue(ratio);
                maxQty = Math.max(maxQty, qty);
            }

            Log.put(this, 4L, "leg: " + leg.getLegNum() + " shares changed to: " + attr.getValue() + ", min ratio: " + minRatio + ", max ratio: " + maxRatio + " GCD: " + gcd);

            int size = PairsAttribute.toIntegerValue(getModel(false).getLeg(leg.getRowIndex()).getLegAttribute("Qty").getValue());
            MultiLegEntity.getBigDecimal(size);
            size = Double.valueOf(Math.max(maxRatio.doubleValue(), minRatio.doubleValue())).intValue();
            // Setting the size to the GCD runs handleOrderSizeChanged, which writes ratio times
            // size back: 2 x 2 = 4 and 3 x 2 = 6, the same quantities.
            sizeField.setValue(Double.valueOf(gcd));
        }
    }

    /**
     * True only when hosted in an MLSTicketView that reports a resend.
     */
    protected boolean isResend() {
        return (ticketView instanceof MLSTicketView) && ((MLSTicketView) ticketView).isResend();
    }

    /**
     * A view mode of 1 marks a change ticket; other modes, or no view, count as new.
     */
    protected boolean isChangeTicket() {
        if (ticketView != null && ticketView.getMode() == 1) {
            return true;
        }
        return false;
    }

    protected boolean isNewOrder() {
        return !isChangeTicket();
    }

    /**
     * True for the two target modes set through switchMode.
     */
    protected boolean isTargetTicket() {
        Mode mode = getCurrentMode();
        return mode == Mode.TARGET_BUY || mode == Mode.TARGET_SELL;
    }

    @Override
    public void orderSent() {
    }

    /**
     * Adds the shared identifiers and compressed spread to each outgoing leg message outside
     * replace mode, and turns the SubAccount display name into the sub-account item name.
     */
    @Override
    public void creatingMessageFromLeg(List<PairsLegAttribute> attributes) {
        int legNum = attributes.get(0).getLeg().getLegNum() + 1;
        // Field 842 carries the ticket's unique ID and 843 the synthetic symbol name, matching
        // parentMessageCreated.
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

        // Field 462 carries the compressed spread; setOrders decompresses the same field to
        // rebuild the ticket.
        if (!ticketView.isReplaceMode()) {
            DefaultPairsLegAttribute spreadAttribute = new DefaultPairsLegAttribute(getTicketId(), null, "Spread");
            spreadAttribute.oeId(462);
            byte[] spreadBytes = spread.compress();
            spreadAttribute.setValueQuietly(spreadBytes);
            attributes.add(spreadAttribute);
        }

        // Only the first SubAccount attribute is processed.
        for (PairsLegAttribute attr : attributes) {
            if (attr.getName().compareTo("SubAccount") == 0) {
                if (attr.getValue() != null) {
                    String subAccountDisplayName = attr.getStringValue();
                    // An empty display name is sent as null.
                    if (subAccountDisplayName.isEmpty()) {
                        attr.setValueQuietly(null);
                    }
                    else {
                        // The item name attribute uses field 1327, which legCreatedFromMessage
                        // reads back into the SubAccount column.
                        String name = subAccountInfo.getSubAccountName(subAccountDisplayName);
                        StringLegAttribute itemNameAttribute = new StringLegAttribute(getTicketId(), null, "SubAccountItemName");
                        itemNameAttribute.oeId(1327);
                        itemNameAttribute.setValueQuietly(name);
                        attributes.add(itemNameAttribute);
                    }
                }
                // Leaving right after the add also keeps the enhanced loop from advancing over the
                // list it just changed.
                break;
            }
        }


    }

    /**
     * Adds the same 842 unique ID and 843 synthetic symbol name to the parent message outside
     * replace mode.
     */
    @Override
    public void parentMessageCreated(OEMessage message) {
        if (!ticketView.isReplaceMode()) {
            OEField field = new OEFieldString(842, mlsUniqueID.toUpperCase());
            message.replaceField(field);
            field = new OEFieldString(843, getSyntheticSymbolName());
            message.replaceField(field);
        }
    }

    /**
     * Opens with no target legs.
     */
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe) {
        openTicketEvent(data, mpe, null);
    }

    /**
     * Maps the event type to a mode, loads a copy of the spread, switches mode, then loads any
     * target legs.
     */
    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs) {
        MultiLegSpread spread = (MultiLegSpread) mpe.getSource();
        Log.put(this, 4L, "opening ticket for spread:" + spread.toString());
        // BUY is the default for any event type not matched below.
        Mode mode = Mode.BUY;
        if (mpe.typeEquals(SyntheticSymbolEvent.Type.SELL)) {
            mode = Mode.SELL;
        }
        else if (mpe.typeEquals(SyntheticSymbolEvent.Type.TARGET_BUY)) {
            mode = Mode.TARGET_BUY;
        }
        else if (mpe.typeEquals(SyntheticSymbolEvent.Type.TARGET_SELL)) {
            mode = Mode.TARGET_SELL;
        }

        // The ticket keeps the result of spread.copy(); a null spread gives a null copy.
        MultiLegSpread copy = null;
        if (spread != null) {
            copy = spread.copy();
        }
        // The spread must be loaded before switchMode, since postInit works over the legs it
        // creates.
        setSpread(copy);
        switchMode(mode);

        // Targets are loaded last, once the target panel and legs exist.
        loadTargets(targetLegs);

        // Non-Legger tickets check the send button state here.
        if (!isLeggerStrategy()) {
            checkEnableSend();
        }
    }

    /**
     * Flips each leg's side; updateBuySellButton calls this on every side change outside replace
     * mode.
     */
    private void invertLegSides() {
        if (spread == null) {
            return;
        }

        for (int i = 0; i < spread.getLegCount(); i++) {
            getModel(false).getLeg(i).invertSide();
        }
    }

    /**
     * Seeds the RefID popup with every RefID, including those from file.
     */
    private void initRefIds() {
        String[] refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
        refIDDisplayNameAttribute.setPopupHelp(refIDArray);
    }

    /**
     * Collects every validation error across legs and parent fields and shows one dialog; returns
     * false on any error or if the user declines invalid alternate IDs.
     */
    @Override
    public boolean isTicketValid() {
        StringBuilder dlgTitle = new StringBuilder();
        StringBuilder dlgText = new StringBuilder();
        // Each failed rule adds its title, an HTML line and 1 to the count; the title is shown
        // only when exactly one error occurred.
        int errorCount = 0;

        ArrayList<String> altIdErrList = new ArrayList<String>();
        ArrayList<Integer> customTextMissing = new ArrayList<Integer>();

        // Legs are numbered from 1 in messages.
        for (PairsLeg leg : getModel().getLegs()) {
            int legIndex = leg.getLegNum();
            int legNum = leg.getLegNum() + 1;

            SymbolData legSymbolData = leg.getSymbolData();

            // check add'l validations
            int legQty = getAttr(legIndex, "Qty").getIntegerValue();
            // Zero Qty or zero ratio on a leg is an error.
            if (legQty == 0) {
                dlgTitle.append("Qty");
                dlgText.append("Leg " + legNum + ": " + "Qty" + "  is required<br/>");
                errorCount++;
            }

            double legQtyRatio = getAttr(legIndex, "Qty Ratio").getDoubleValue();
            if (legQtyRatio == 0.0) {
                dlgTitle.append("Ratio");
                dlgText.append("Leg " + legNum + ": " + "Ratio" + "  is required<br/>");
                errorCount++;
            }

            // Alternate ID problems are gathered separately and confirmed with the user after the
            // loop.
            String err = AltIdVerifier.getAltIdValidationMessageString(this, legSymbolData);
            if (err != null) {
                altIdErrList.add(err);
            }

            // A required SubAccount must be non-empty and either in the loaded display names or a
            // known sub-account.
            if (isSubAccountRequired) {
                String subAcct = getAttrStringValue(legIndex, "SubAccount");
                if (subAcct == null || subAcct.isEmpty()) {
                    dlgTitle.append("SubAccount");
                    dlgText.append("Leg " + legNum + ": " + "SubAccount" + " is required<br/>");
                    errorCount++;
                }
                else {
                    boolean found = false;
                    for (int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++) {
                        if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i])) {
                            found = true;
                            break;
                        }
                    }
                    // A name missing from the loaded list is still accepted if OESubAccountsData
                    // knows it.
                    if (!found) {
                        // Now it only accepts valid Sub-Accounts
                        if (OESubAccountsData.isSubAccountExist(subAcct) == false) {
                            dlgTitle.append("SubAccount");
                            dlgText.append("Leg " + legNum + ": " + "<b>" + subAcct + "</b> is not a valid " + "SubAccount" + "<br/>");
                            errorCount++;
                        }
                    }
                }
            }

            // When feature 115 is enabled, each leg missing CustText1 is listed and reported once
            // as a single error.
            if (UserData.getMasterUser().isFeatureEnabled(115)) {
                // Custom Text 1 field is required on the order ticket
                String customText = getAttrStringValue(legIndex, "CustText1");
                if (customText == null || customText.isEmpty()) {
                    customTextMissing.add(legNum);
                }
            }

            // Strategy-specific leg checks add to the same count.
            errorCount += validateStrategyLegAttributes(legIndex, dlgTitle, dlgText);

        }

        // Missing custom text is reported together, for example "Leg [1, 3]: CustText1 is
        // required".
        if (customTextMissing.size() > 0) {
            dlgTitle.append("Custom Text 1");
            dlgText.append("Leg " + customTextMissing.toString() + ": CustText1 is required when sending orders from this ticket.<br/>");
            errorCount++;
        }

        // Declining to continue returns false without showing the other errors.
        if (altIdErrList.size() > 0) {
            boolean okToContinue = AltIdVerifier.continueWithInvalidAltIds(this, altIdErrList);
            if (!okToContinue) {
                return false;
            }
        }

        // Time and parent checks run after the leg checks.
        errorCount += validateStartAndEndTimes(dlgTitle, dlgText);
        errorCount += validateStrategyParentAttributes(dlgTitle, dlgText);

        // One Qty error gives the title "Invalid Qty"; two or more errors give "Invalid Entries".
        if (errorCount > 0) {
            notifyInvalid(errorCount, dlgTitle.toString(), dlgText.toString());
            return false;
        }

        return true;
    }

    /**
     * Hook for strategies to check parent attributes, returning the number of errors added.
     */
    int validateStrategyParentAttributes(StringBuilder dlgTitle, StringBuilder dlgText) {
        return 0;
    }

    /**
     * Hook for strategies to check one leg, returning the number of errors added.
     */
    int validateStrategyLegAttributes(int legIndex, StringBuilder dlgTitle, StringBuilder dlgText) {
        return 0;
    }

    /**
     * Returns null if the leg has no attribute by that name.
     */
    public String getAttrStringValue(final int legIndex, final String attrName) {
        String value = null;
        PairsAttribute attr = getAttr(legIndex, attrName);
        if (attr != null) {
            value = attr.getStringValue();
        }
        return value;
    }

    /**
     * Checks that an end time is in the future and after the start, that an end time is not
     * combined with a duration type, and that either an end time or a duration is present.
     */
    private int validateStartAndEndTimes(StringBuilder dlgTitle, StringBuilder dlgText) {
        int errorCount = 0;

        Long startTimestamp = getStartTimestampOrNull();
        Long endTimestamp = getEndTimestampOrNull();

        // Only Date values take part; "NOW" or a blank time produces a null timestamp and skips
        // these checks.
        long now = Calendar.getInstance().getTimeInMillis();
        if (endTimestamp != null && endTimestamp < now) {
            dlgTitle.append("End Time");
            dlgText.append("The End Time cannot be in the past.<br />");
            errorCount++;
        }
        // An end equal to the start is also rejected.
        if (startTimestamp != null && endTimestamp != null && startTimestamp >= endTimestamp) {
            dlgTitle.append("End Time");
            dlgText.append("The End Time must be later than the Start Time.<br />");
            errorCount++;
        }

        // With an end time, any duration type other than blank is an error; with "Exchange Close"
        // chosen the message names Exchange Close.
        if (endTimestamp != null) {
            Object durationType = durationTypeAttr.getValue();
            if ("Exchange Close".equals(durationType)) {
                dlgTitle.append("End Time / Duration");
                dlgText.append("Cannot use both End Time and Duration [Exchange Close].<br />");
                errorCount++;
            } else if ("Exchange Settle".equals(durationType)) {
                dlgTitle.append("End Time / Duration");
                dlgText.append("Cannot use both End Time and Duration [Exchange Settle].<br />");
                errorCount++;
            } else if ("From Start Time".equals(durationType)) {
                dlgTitle.append("End Time / Duration");
                dlgText.append("Cannot use both End Time and Duration [From Start Time].<br />");
                errorCount++;
            }
        } else {
                        // Without an end time, "From Start Time" needs a duration, and a blank
                        // type needs a duration too.
                        Object durationType = durationTypeAttr.getValue();
            if ("From Start Time".equals(durationType)) {
                Object duration = durationAttr.getOEValue();
                if (duration == null) {
                    dlgTitle.append("Duration");
                    dlgText.append("Missing Duration value.<br />");
                    errorCount++;
                }
            } else if (durationType == null || " ".equals(durationType)) {
                Object duration = durationAttr.getOEValue();
                if (duration == null) {
                    dlgTitle.append("End Time / Duration");
                    dlgText.append("Missing End Time or Duration.<br />");
                    errorCount++;
                }
            }
        }
        return errorCount;
    }

    /**
     * Returns the start as epoch milliseconds only when the attribute holds a Date.
     */
    private Long getStartTimestampOrNull() {
        Long timestamp = null;
        Object value = startTimeAttr.getValue();
        if (value instanceof Date) {
            timestamp = ((Date)value).getTime();
        }
        return timestamp;
    }

    private Long getEndTimestampOrNull() {
        Long timestamp = null;
        Object value = endTimeAttr.getValue();
        if (value instanceof Date) {
            timestamp = ((Date)value).getTime();
        }
        return timestamp;
    }

    /**
     * Shows the errors in an HTML label inside an error dialog.
     */
    private void notifyInvalid(int errorCount, String title, String errorText) {
        String html = "<html><body>" + errorText + "</body></html>";
        JComponent comp = new JLabel(html);
        // More than 10 errors are shown in a 300 x 200 scroll pane.
        if (errorCount > 10) {
            comp = new JScrollPane(comp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            comp.setPreferredSize(new Dimension(300, 200));
        }
        // The singular title is used only for exactly one error.
        JOptionPane.showMessageDialog(this, comp, "Invalid " + (errorCount == 1 ? title : "Entries"), JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void setCurrentMode(Mode newMode) {
        super.setCurrentMode(newMode);
    }

    /**
     * Rebuilds the ticket from existing orders: spread from field 462, size, side, Change
     * labelling and price, then defers updateStates; any failure shows an error dialog.
     */
    @Override
    public void setOrders(Collection<OEMessage> messages) {
        // Keeps copies of the non-null messages for resend completion.
        if (messages != null) {
            this.messages = Lists.newArrayList();
            for (OEMessage message : messages) {
                if (message != null) {
                    this.messages.add(message.copy());
                }
            }
        }

        // The first message of the passed collection is read; an empty or null collection ends in
        // the catch and its error dialog.
        try {
            isPriceInitialized = true;
            OEMessage firstMsg = messages.iterator().next();
            OEField field = firstMsg.findField(462);
            byte[] dataBytes = field.getData();
            // The spread is decompressed from the bytes written by creatingMessageFromLeg.
            MultiLegSpread spread = MultiLegSpread.decompress(dataBytes);

            spread.associateHandler(true);
            setSpread(spread);

            // Field 250 is the spread quantity sent by orderQtyAttr; when present it sets the
            // spinner directly.
            OEField originalQtyField = firstMsg.findField(250);
            if (originalQtyField != null) {
                int originalQty = originalQtyField.getDataAsInt();
                sizeField.setValue(Integer.valueOf(originalQty));
            }
            else {
                // Otherwise the size is the leg's shares divided by its ratio from field 841: 10
                // shares at ratio 2 give 5.0.
                int legQty = firstMsg.getNumShares();
                String ratioStr = firstMsg.getString(841);
                Double ratio = Double.valueOf(ratioStr);
                Double spreadQty = legQty / ratio;

                sizeField.setValue(spreadQty);
            }
            // Trade type "2" selects sell and inverts the leg sides; any value other than "1" or
            // "2" selects buy and is logged; "1" or a missing field selects buy.
            OEField ttypeField = firstMsg.findField(tradeTypeAttribute.getOeId());
            if (ttypeField != null && !ttypeField.toString().equalsIgnoreCase("1")) {
                if (ttypeField.toString().equalsIgnoreCase("2")) {
                    sellRadio.setSelected(true);
                    invertLegSides();
                } else
                    // trade type not matching
                {
                    buyRadio.setSelected(true);
                    StringOut.println("MLS ticket opened with unsupported trade type: " + ttypeField.toString());
                }
            } 
            else
                // buy or missing trade type
            {
                buyRadio.setSelected(true);
            }
            
            updateBuySellButton();

            // On a change ticket the button reads "Change" and the side cannot be switched.
            if (ticketView.getMode() == 1) {
                buySellButton.setText("Change");
                buyRadio.setEnabled(false);
                sellRadio.setEnabled(false);

            }

            // The price comes from the target price field if present, otherwise field 360 parsed
            // with the default-locale DecimalFormat, otherwise field 61 as a double.
            if (showPrice) {
                //check if Algo Strategy sent price by targetPriceAttr
                OEField priceF = firstMsg.findField(targetPriceAttr.getOeId());
                if (priceF == null) {//or use a regular Limit Price field
                    priceF = firstMsg.findField(360);
                }
                if (priceF != null) {
                    priceField.setCalculateStepSize(false);
                    Double dbl = DecimalFormat.getInstance().parse(priceF.getDataAsString()).doubleValue();
                    setPrice(dbl, spread);
                } else {
                    //fall back to the double price field
                    OEFieldDouble priceOEField = (OEFieldDouble) firstMsg.findField(61);
                    if (priceOEField != null) {
                        setPrice(priceOEField.getDouble(), spread);
                    }
                }
            }

            // Loaded orders make the in-the-money calculation ready.
            isInTheMoneyCalcReady = true;

            expiresTIFManager.loadFromOEMessage(firstMsg);
            // updateStates is deferred so it runs after the caller finishes populating the ticket.
            SwingUtilities.invokeLater(() -> updateStates());

        } catch (Exception ex) {
            // The error text includes the exception and is both logged and shown.
            String errMsg = "Sorry, an error has occurred.\r\nThe ticket cannot be populated with the given order data.\r\n\r\n" + ex.toString();
            Log.err(this, errMsg, ex);
            JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void messageCreatedFromLeg(OEMessage message) {
    }

    /**
     * Copies sub-account item name, memo, custom texts and FX rate from the order into the rebuilt
     * leg, and in target mode collects the leg's target data.
     */
    @Override
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {
        super.legCreatedFromMessage(leg, message);
        // Field 1327 is the sub-account item name added in creatingMessageFromLeg.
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

        // Field 423 goes into an FxRate leg attribute.
        OEField orderFxRate = message.getOEField(423);
        if (orderFxRate != null) {
            leg.getLegAttribute("FxRate").setValue(orderFxRate.getDataAsString());
        }

        //load the Target Message from OE
        if (((MLSTicketView) ticketView).isTargetMode()) {
            // Only messages carrying field 36903 become target legs.
            Long targetId = message.getLongValue(36903);
            if (targetId != null) {
                MLSTargetLegData targetData = new MLSTargetLegData(leg.getLegNum(), message);
                replaceTargetLegs.add(targetData);
            }
        }
    }

    /**
     * After orders are loaded: mode 1 applies change-order locking and builds a target manager if
     * target legs were found; mode 0 runs resend completion.
     */
    @Override
    public void setOrdersIsCompleted() {
        if (ticketView.getMode() == 1) {
            doEditOrdersIsCompleted();

            if (!replaceTargetLegs.isEmpty()) {
                targetManager = new MLSTargetManager((MLSTicketView) ticketView, replaceTargetLegs);
            }
        } else if (ticketView.getMode() == 0) {
            doResendOrdersIsCompleted();
        }

    }

    /**
     * Gives the resend a new GroupID, then restores the synthetic symbol name and adjusts stale
     * times; exceptions are printed and rethrown.
     */
    private void doResendOrdersIsCompleted() {
        // The new GroupID is assigned even when there are no stored messages.
        groupIdAttr.setValue(getUniqueID());
        if (messages.isEmpty()) {
            return;
        }

        try {
            if (spread != null) {
                setSyntheticSymbolName(spread.getName());
            }

            doResendTimeValidation();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Locks a change ticket: account and RefID combos off, basket fields enabled only if editable
     * on modify, and leg fields editable only if allowed.
     */
    private void doEditOrdersIsCompleted() {
        PairsModel model = getModel(false);

        // Account and RefID cannot change on an existing order.
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);

        // enable only the basket attributes that can be edited on modify
        for (PairsBasketAttribute attr : model.getBasketAttributes()) {
            // Each basket field's component is enabled by its own edit-on-modify flag.
            attr.getComponent().setEnabled(attr.isEditOnModify());
        }

        // leg attributes editable on a change order: those editable on modify plus the listed ones
        String delim = "!";
        // Names are wrapped in "!" so matches are whole names: "!Memo!" matches, while a name like
        // "Mem" would not.
        String allowedToEditAttrs = delim + "SubAccount" + delim + "Memo" + delim + "CustText1" + delim + "CustText2" + delim + "CustText3" + delim;

        for (int i = 0; i < model.getLegs().size(); i++) {
            PairsLeg leg = model.getLeg(i);
            for (PairsLegAttribute attr : leg.getLegAttributes()) {
                // Attributes that fail both tests are made read-only; others keep their current
                // state.
                boolean editOnChangeOrder = attr.isEditOnModify() || (allowedToEditAttrs.indexOf(delim + attr.getName() + delim) != -1);
                if (!editOnChangeOrder) {
                    attr.setEditable(false);
                }
            }
        }

        isInTheMoneyCalcReady = true;
    }

    /**
     * Adjusts times copied from the earlier order so the resend is still valid.
     */
    private void doResendTimeValidation() {
        //if end before now then clear end
        //if start before now then start now
        //if start is not before end then start now and clear end
        Long startTimestamp = getStartTimestampOrNull();
        // "NOW" and blank values are not Dates, so they are left alone.
        Long endTimestamp = getEndTimestampOrNull();

        long now = Calendar.getInstance().getTimeInMillis();
        if (endTimestamp != null && endTimestamp < now) {
            endTimeAttr.setValue("");
        }
        if (startTimestamp != null && startTimestamp < now) {
            startTimeAttr.setValue("NOW");
        }
        // Any chosen duration type clears the end time, because an end time cannot be combined
        // with a duration.
        Object durationType = durationTypeAttr.getValue();
        // Only with a blank duration type are start and end compared again after the adjustments
        // above.
        if (" ".equals(durationType) == false) {
            endTimeAttr.setValue("");
        } else {
            startTimestamp = getStartTimestampOrNull();
            endTimestamp = getEndTimestampOrNull();
            if (startTimestamp != null && endTimestamp != null && startTimestamp >= endTimestamp) {
                startTimeAttr.setValue("NOW");
                endTimeAttr.setValue("");
            }
        }
    }

    /**
     * Sets the button text and colours for the selected side, writes the trade type outside
     * replace mode, flips every leg's side, and recolours the spinner buttons.
     */
    private void updateBuySellButton() {
        if (sellRadio.isSelected()) {
            buySellButton.setText(SELL_STRING.toUpperCase());
            setSellButtonColor(buySellButton);
            // Trade type is left as loaded in replace mode.
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("2"); // sell
            }
        } else if (buyRadio.isSelected()) {
            buySellButton.setText(BUY_STRING.toUpperCase());
            setBuyButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("1"); // buy
            }
        }
        // Every call flips all leg sides, so each side change mirrors the spread's legs.
        if (!ticketView.isReplaceMode()) {
            invertLegSides();
        }

        setRenderedButtonsColor();
        setInTheMoneyDisplay();
    }

    private static void setBuyButtonColor(final JButton button) {
        setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }

    private static void setSellButtonColor(final JButton button) {
        setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }

    private static void setButtonColor(final JButton button, final Color fgColor, final Color bgColor) {
        button.setForeground(fgColor);
        button.setBackground(bgColor);
    }

    /**
     * The size and price spinner buttons take the background colour of the selected side.
     */
    private void setRenderedButtonsColor() {
        Color bgColor = getBuySellColor();
        sizeField.setButtonColor(bgColor);
        priceField.setButtonColor(bgColor);
    }

    /**
     * Sell colour when sell is selected, buy colour otherwise.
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

    //implementation of ChangeListener
    @Override
    public void stateChanged(ChangeEvent evt) {
        // For tickets that are not change tickets, a modification of the loaded spread (same UUID)
        // elsewhere prompts the user to reopen the ticket.
        super.stateChanged(evt);

        if (ticketView.getMode() != 1 && evt.getSource() instanceof SyntheticSymbolEvent) {
            SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
            if (sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
                // Only the spread loaded in this ticket, matched by UUID, triggers the message.
                if (spread != null && spread.getUuid().compareTo(sse.getSyntheticSymbol().getUuid()) == 0) {
                    JOptionPane.showMessageDialog(this, "To apply changes to spread, close and re-open ticket");
                }
                return;
            }
        }
    }

    /**
     * Current benchmark name; updateStates compares it case-insensitively.
     */
    String getBenchmark() {
        return benchmarkAttr.getStringValue();
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
    }

    /**
     * Keeps the loaded layout after the base class applies it.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);

        loadedLayout = layout;
    }

    /**
     * Enables or disables only the send button.
     */
    @Override
    public void setExecutable(boolean b) {
        buySellButton.setEnabled(b);
    }

    @Override
    public void showWarning(String warning) {
        lblWarningText.setText(warning);
    }

    private SymbolData getLegSymbolData(int legIndex) {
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
     * Picks a sub-account for a leg in order: the spread's saved one, then the account default,
     * then the QB-MLS destination default, then the leg exchange default, and applies it only if
     * available.
     */
    private void updateSubAccountOrDefault(SymbolData sd, PairsLeg leg) {
        // Change and resend tickets keep the sub-account from the order.
        if (ticketView.getMode() == 1 || isResend()) {
            return;
        }

        // Nothing is chosen when no sub-accounts are loaded.
        if (subAccountInfo.subAcctDisplayNames != null && subAccountInfo.subAcctDisplayNames.length > 0) {
            Object value = spread.getAttribute(leg.getLegNum(), "Sub_Acct");
            String subAcctStr = (value == null) ? "" : value.toString();

            // use the sub account that has been set from Spread Settings if there is one
            boolean isSubAcctValid = false;
            // The spread's value counts only if it resolves to a sub-account with a non-empty
            // display name.
            SubAccount subAcct = OESubAccountsData.getSubAccountByDisplayName(subAcctStr);
            if (subAcct != null) {
                if (subAcct.getDisplayName().length() > 0) {
                    isSubAcctValid = true;
                    Log.ui(this, "Using SubAccount saved from spreads settings: %s", subAcctStr);
                }
            }

            // Fallbacks are tried only when the spread had no valid sub-account, and only the
            // first matching rule is used.
            if(!isSubAcctValid) {
                // Use the default SubAccount configured for Account
                if(subAccountInfo.subAccountByAccounts != null && subAccountInfo.subAccountByAccounts.isOverrideExchangeDefaultSubAccount()) {
                    // The account default applies when the account-level settings override
                    // exchange defaults.
                    OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
                    subAcct = OESubAccountsData.getAcctDefaultSubAccount(acct);
                    isSubAcctValid = (subAcct != null);
                    Log.ui(this, "Using SubAccount defaults for Account: %s", acct.getDisplayName());
                } else if (subAccountInfo.subAccountDestinations != null && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount()) {
                    String destination = "QB-MLS";
                    subAcct = OESubAccountsData.getDestDefaultSubAccount(destination);
                    isSubAcctValid = (subAcct != null);
                    Log.ui(this, "Using SubAccount defaults for MLS destination: %s", destination);
                } else if (sd != null) {
                    // Use default SubAccount configured for the leg symbol exchange
                    OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    // The exchange default is read from the order entry defaults for the leg
                    // symbol's exchange set.
                    String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
                    OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(exchangeId);
                    subAcctStr = CustomDefaultsUtil.getStringProperty(sd, defaults, defaultSet, "oe.default.subAccount");
                    isSubAcctValid = (subAcctStr != null);
                    if (isSubAcctValid == true) {
                        subAcct = OESubAccountsData.getSubAccountByName(subAcctStr);
                        Log.ui(this, "Using SubAccount defaults for leg symbol exchange: %s", exchangeId);
                    }
                }
            }

            //Now set values on the leg
            if (subAcct != null) {
                // A candidate outside the current account/destination list is reported and not
                // applied.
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

    /**
     * Loads sub-account lists without reloading leg combos.
     */
    private void initSubAccounts(boolean isSubAccountRequired) {
        initSubAccounts(isSubAccountRequired, false);
    }

    /**
     * Builds the sub-account list as those available to both the account and the QB-MLS
     * destination, blank excluded when required, then updates popups and optionally leg values.
     */
    private void initSubAccounts(boolean isSubAccountRequired, boolean reloadLegCombos) {
        OEMessageAccount acct = null;
        try {
            acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
            subAccountInfo.subAccountByAccounts = OESubAccountsData.getSubAccountByAccount(acct);

            // When required, the account and destination lists omit the blank entry.
            List<SubAccount> subAccountsAcct = isSubAccountRequired ? OESubAccountsData.getSubAccountList(acct, true) : OESubAccountsData.getSubAccountListWithBlank(acct, true);
            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination("QB-MLS");
            List<SubAccount> subAccountsDest = isSubAccountRequired ? OESubAccountsData.getSubAccountList("QB-MLS") : OESubAccountsData.getSubAccountListWithBlank("QB-MLS");
            // keep only the sub-accounts available both for the account and for the destination
            subAccountInfo.subAccounts = subAccountsAcct.stream().filter(subAccountsDest::contains).collect(Collectors.toList());
            // Rebuilds the parallel display-name, memo and custom-text arrays from the new list.
            subAccountInfo.initArrays();

            // An empty required list triggers a single deferred warning dialog for the ticket.
            if (isSubAccountRequired && subAccountInfo.subAccounts.isEmpty() && !subAccountWarningWasShown) {
                subAccountWarningWasShown = true;
                //show the warning asynchronously
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "SubAccount required on order but no SubAccounts defined"));
            }

            // Leg reload needs a loaded spread; each leg gets the popup list and a value, either
            // the spread's Sub_Acct if it is in the list or the account default.
            if (reloadLegCombos) {
                for (int leg = 0; leg < spread.getLegCount(); leg++) {
                    PairsAttribute pa = getAttr(leg, "SubAccount");
                    ((StringLegAttribute) pa).setPopupHelp(subAccountInfo.subAcctDisplayNames);

                    // With no account default the leg value becomes "".
                    SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount(acct);
                    String defaultSubAcctName = (acctSubAccount != null) ? acctSubAccount.getDisplayName() : "";

                    Object value = spread.getAttribute(leg, "Sub_Acct");
                    if (value instanceof String && value.toString().trim().length() > 0 && Arrays.asList(subAccountInfo.subAcctDisplayNames).contains(value)) {
                        defaultSubAcctName = value.toString().trim();
                    }
                    pa.setValue(defaultSubAcctName);
                }
            }
            else {
                // Without reload, only the SubAccount column's popup list is updated.
                subAcctNameAttribute.setPopupHelp(subAccountInfo.subAcctDisplayNames);
            }
        } catch (Exception ex) {
            Log.err(this, "Error getting sub-accounts", ex);
        }
    }

    /**
     * Fills RefIDs and summary rows from the target legs, creates the target manager, and hides
     * the update price button.
     */
    private void loadTargets(List<MLSTargetLegData> targetLegs) {
        // Needs the summary panel, the targets and a spread; the list must have at least one entry
        // per spread leg.
        if (targetSummaryPanel != null && targetLegs != null && spread != null) {
            for (int i = 0; i < spread.getLegCount(); i++) {
                // Target i is paired with spread leg i.
                MLSTargetLegData targetLeg = targetLegs.get(i);
                NTarget target = targetLeg.getLegTarget();
                getAttr(i, "RefID").setValue(target.getUserRefID());
                targetSummaryPanel.loadTargetInfo(targetLeg, false);
            }

            // A manager is created only when targets were passed.
            if (targetLegs.size() > 0) {
                targetManager = new MLSTargetManager((MLSTicketView) ticketView, targetLegs);
            }
            updatePriceButton.setVisible(false);
        }
    }

    /**
     * Reloads one target's summary row, rechecks that leg's Qty against it, shows or clears the
     * error, and updates the send button.
     */
    @Override
    public void updateTarget(MLSTargetLegData legData) {
        targetSummaryPanel.loadTargetInfo(legData, true);
        // The leg at the target's index supplies the size checked.
        int legSize = getAttr(legData.getLegIndex(), "Qty").getIntegerValue();
        boolean isLegValid = targetManager.validateOrderSizeTargetSize(legSize, legData);
        targetSummaryPanel.targetLegErrorLabel[legData.getLegIndex()].setText((isLegValid) ? "" : legData.getErrorMessage());
        checkEnableSend();
    }

    /**
     * Returns null for an index beyond the loaded targets.
     */
    @Override
    public MLSTargetLegData getTargetLegData(int legIndex) {
        return targetSummaryPanel.getTargetLegData(legIndex);
    }

    /**
     * In target mode any leg error text blocks sending; with per-leg entry on only that matters,
     * otherwise the spread size must also be positive.
     */
    protected void checkEnableSend() {
        boolean enable = true;
        // A whitespace-only error text counts as no error.
        if (((MLSTicketView) ticketView).isTargetMode()) {
            for (int i = 0; i < targetSummaryPanel.getTargetCount(); i++) {
                if (Util.isEmpty(targetSummaryPanel.targetLegErrorLabel[i].getText(), true) == false) {
                    enable = false;
                    break;
                }
            }
        }

        // With spread-size entry a size of 0 disables sending even with no target errors.
        if (isLegQtyEditable && enableLegQtysCheckBox.isSelected()) {
            buySellButton.setEnabled(enable);
        } else {
            int size = getTicketOrderSize();
            buySellButton.setEnabled(size > 0 && enable);
        }
    }

    /**
     * Creates the summary panel inside a scroll pane with vertical scrolling only and no border,
     * and returns the panel; callers reach the scroll pane as its ancestor.
     */
    private MLSTargetSummaryPanel getMLSTargetsPanel(int targetNum) {
        MLSTargetSummaryPanel targetsPanel = new MLSTargetSummaryPanel(targetNum);
        JScrollPane scrollpane = new JScrollPane(targetsPanel);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());
        return targetsPanel;
    }

    /**
     * Read-only grid with one row per target: side, symbol, target qty, leaves qty, price, RefID
     * and an error label.
     */
    private static class MLSTargetSummaryPanel extends JPanel {

        /**
         * Target data by leg index, padded with nulls so any index up to the target count can be
         * set.
         */
        private List<MLSTargetLegData> legDatas = new ArrayList<MLSTargetLegData>();
        private int targetCount = 0;
        private JLabel[] targetLegSideField;
        private JLabel[] targetLegSymbolField;
        private JLabel[] targetLegSizeField;
        private JLabel[] targetLegLeavesField;
        private JLabel[] targetLegPriceField;
        private JLabel[] targetLegRefIdField;
        private JLabel[] targetLegErrorLabel;

        private MLSTargetSummaryPanel(int targetCount) {
            this.targetCount = targetCount;
            initComponents();
        }

        /**
         * Creates the label arrays and one layout row per target between 5 pixel top and bottom
         * rows.
         */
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
            // Target label in column 2, side 6, symbol 8, then label/value pairs at 10/12, 14/16,
            // 18/20, 22/24, and the error label at 26.
            FormLayout layout = new FormLayout("5dlu, default, 4dlu, default, 1dlu, default, 4dlu, default, 4dlu, default, 1dlu, fill:[10dlu,default], 4dlu, default, 1dlu, fill:[5dlu,default], 4dlu, default, 1dlu, fill:[10dlu,default], 4dlu, default, 1dlu, default, 5dlu, fill:default:grow, 5dlu",
                    "5px");
            setLayout(layout);
            CellConstraints cell = new CellConstraints();
            // Each target appends a row and places its labels on it.
            for (int i = 0; i < targetCount; i++) {
                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();
                JLabel targetLeg = new JLabel("Target " + (i + 1));
                JLabel targetLegSizeLabel = new JLabel("TgtQty:");
                JLabel targetLegLeavesLabel = new JLabel("TgtLvsQty:");
                JLabel targetLegPriceLabel = new JLabel("TgtPx:");
                JLabel targetLegRefIdLabel = new JLabel("TgtRefID:");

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
            // Closing 5 pixel row after the last target.
            layout.appendRow(RowSpec.decode("5px"));
        }

        /**
         * Stores the target data and fills that row's labels; side colours follow the target's
         * side, and isUpdate is not used.
         */
        private void loadTargetInfo(MLSTargetLegData legData, boolean isUpdate) {
            int legIndex = legData.getLegIndex();
            // Padding the list first lets set work for any index.
            checkLegDataListSize(legIndex + 1);
            legDatas.set(legIndex, legData);
            NTarget target = legData.getLegTarget();
            if (target != null) {
                targetLegSideField[legIndex].setText(target.getSideString());
                targetLegSymbolField[legIndex].setText(target.toString());
                targetLegSizeField[legIndex].setText(Integer.toString(target.getOrderQty()));
                targetLegLeavesField[legIndex].setText(Integer.toString(target.getLeavesQuantity()));
                targetLegSideField[legIndex].setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(target.getSide()));
                targetLegSideField[legIndex].setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(target.getSide()));
                double price = target.getPrice();
                // A price within 0.000000005 of zero is shown as "MKT".
                final boolean targetIsMKT = (price > -0.000000005 && price < 0.000000005);
                String priceStr = "MKT";
                if (targetIsMKT == false) {
                    SymbolData symbolData = target.getSymbolData();
                    // A non-market price is formatted only with real symbol data; temporary or
                    // missing symbol data shows blanks.
                    if (symbolData != null && target.isTmpSymbolData() == false) {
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
         * Appends nulls until the list has at least sizeNeeded entries.
         */
        private void checkLegDataListSize(int sizeNeeded) {
            while (legDatas.size() < sizeNeeded) {
                legDatas.add(null);
            }
        }

        /**
         * Indexes past the end return null.
         */
        private MLSTargetLegData getTargetLegData(int legIndex) {
            return (legIndex < legDatas.size()) ? legDatas.get(legIndex) : null;
        }

        private int getTargetCount() {
            return targetCount;
        }
    }

    /**
     * Ticks the pause price checkbox whenever a non-null pause price is loaded, and clears it for
     * null.
     */
    private class PausePriceTransformer extends PairsAttribute.DoubleToStringValueTransformer {
        @Override
        public Object getAttributeValue(Object oeValue) {
            Object attrValue = super.getAttributeValue(oeValue);
            pausePriceCheckbox.setSelected(attrValue != null);
            return attrValue;
        }

        @Override
        public Object getOEValue(Object value) {
            return super.getOEValue(value);
        }
    }

    /**
     * Converts whole percents in the ticket to fractions for the order and back, rounding to the
     * given precision.
     */
    class PercentAsDecimalTransformer extends PairsValueTransformer {
        int precision = 2;
        boolean enableAdjust = true;

        public PercentAsDecimalTransformer(int precision) {
            this.precision = precision;
        }

        public PercentAsDecimalTransformer(int precision, boolean enableAdjust) {
            this.precision = precision;
            this.enableAdjust = enableAdjust;
        }

        /**
         * OE to ticket: 0.015 times 100 gives 1.5, then rounding to 2 decimals keeps 1.5.
         */
        @Override
        public Object getAttributeValue(Object value) { //OE --> Attribute
            Double valueDbl = QBMLSDestProvider.toDoubleValue(value);
            if (valueDbl != null) {
                if (enableAdjust) {
                    valueDbl = valueDbl * 100.0; // Ex: 0.01 OE currency --> 1% in
                                                 // GUI
                }
                valueDbl = QBMLSDestProvider.roundValue(valueDbl, precision);
            }
            return valueDbl;
        }

        /**
         * Ticket to OE: 25 divided by 100 gives 0.25, formatted as "0.25"; null or NaN gives null.
         */
        @Override
        public Object getOEValue(Object value) { //Attribute --> OE
            Double valueDbl = QBMLSDestProvider.toDoubleValue(value);
            if (valueDbl != null) {
                if (enableAdjust) {
                    valueDbl = valueDbl / 100.0; // Ex: 1% in GUI --> 0.01 OE
                                                 // currency
                }
                valueDbl = QBMLSDestProvider.roundValue(valueDbl, precision);
            }
            if (valueDbl != null && !valueDbl.isNaN()) {
                String formatted = NumberFormatUtil.roundDoubleTo(valueDbl.doubleValue(), precision);
                return formatted;
            }
            return null;
        }
    }

    /**
     * Encodes the duration type and minutes into one OE value: "-99" for Exchange Close, "-78" for
     * Exchange Settle, a positive number for From Start Time, and null for none.
     */
    private class DurationTransformer extends PairsValueTransformer {
        int precision = 8;

        /**
         * Decodes the OE value, setting the duration type as a side effect and returning the
         * minutes only for From Start Time.
         */
        @Override
        public Object getAttributeValue(Object oeValue) { //OE --> Attribute

            // A missing value means no duration type.
            if (oeValue == null) {
                durationTypeAttr.setValue(" ");
                return null;
            }

            Double valueDbl = null;
            if (oeValue instanceof String) {
                // "-99" and "-78" set the exchange type and return no minutes; "10.25" sets From
                // Start Time and returns 10.25; "0" or unparseable text sets the blank type.
                if ("-99".equals(oeValue)) {
                    durationTypeAttr.setValue("Exchange Close");
                } else if ("-78".equals(oeValue)) {
                    durationTypeAttr.setValue("Exchange Settle");
                } else {
                    valueDbl = QBMLSDestProvider.toDoubleValue(oeValue);
                    if (valueDbl == null) {
                        durationTypeAttr.setValue(" ");
                        valueDbl = null;
                    } else {
                        valueDbl = QBMLSDestProvider.roundValue(valueDbl, precision);
                        if (isZero(valueDbl)) {
                            durationTypeAttr.setValue(" ");
                            valueDbl = null;
                        } else {
                            durationTypeAttr.setValue("From Start Time");
                        }
                    }
                }
            } else if (oeValue instanceof Double) {
                // Doubles follow the same mapping: -99.0 and -78.0 set the exchange types, 0.0 the
                // blank type, anything else From Start Time.
                double inDouble = (Double) oeValue;

                if (isDoubleEQ(inDouble, -99.0)) {
                    durationTypeAttr.setValue("Exchange Close");
                } else if (isDoubleEQ(inDouble, -78.0)) {
                    durationTypeAttr.setValue("Exchange Settle");
                } else if (isZero(inDouble)) {
                    durationTypeAttr.setValue(" ");
                } else {
                    durationTypeAttr.setValue("From Start Time");
                    valueDbl = QBMLSDestProvider.roundValue(inDouble, precision);
                }
            }
            return valueDbl;
        }

        /**
         * Encodes from the current duration type: blank gives null, Exchange Close "-99", Exchange
         * Settle "-78", otherwise the minutes as text.
         */
        @Override
        public Object getOEValue(Object value) { //Attribute --> OE
            Double valueDbl = null;
            String durationType = (String) durationTypeAttr.getValue();
            if (durationType == null) {
                return null;
            }

            // Type comparisons ignore case.
            if (" ".equalsIgnoreCase(durationType)) {
                return null;
            } else if ("Exchange Close".equalsIgnoreCase(durationType)) {
                return "-99";
            } else if ("Exchange Settle".equalsIgnoreCase(durationType)) {
                return "-78";
            }
            valueDbl = QBMLSDestProvider.toDoubleValue(value);
            if (valueDbl != null) {
                valueDbl = QBMLSDestProvider.roundValue(valueDbl, precision);
                // Zero minutes is sent as no value, so From Start Time with 0 produces null.
                if (valueDbl != null && isZero(valueDbl)) {
                    valueDbl = null;
                }
            }
            return valueDbl == null ? null : valueDbl.toString();
        }
    }

    /**
     * Sends only "Flatten" or "Hit Target", trimmed and case-insensitive; anything else, including
     * the blank entry, is null.
     */
    private class FlattenValueTransformer extends PairsValueTransformer {
        @Override
        public Object getOEValue(Object value) {
            String retValue = null;
            if (value instanceof String) {
                String trimmed = value.toString().trim();

                if ("Flatten".equalsIgnoreCase(trimmed))
                    retValue = "Flatten";
                if ("Hit Target".equalsIgnoreCase(trimmed))
                    retValue = "Hit Target";
            }

            return retValue;
        }

        /**
         * Loading always shows the blank entry, so an action is never carried over from an order.
         */
        @Override
        public Object getAttributeValue(Object value) {
            String retValue = " ";
            return retValue;
        }
    }

    /**
     * Returns 0 for a null symbol, otherwise the double value of the same price attribute shown in
     * the Bid column.
     */
    public static double getBidPrice(SymbolData sd) {
        double bidVal = 0;
        if (sd != null) {
            bidVal = ((PriceAD) sd.getAttribute(35)).getDoubleValue();
        }
        return bidVal;
    }

    /**
     * Returns 0 for a null symbol, otherwise the double value of the same price attribute shown in
     * the Ask column.
     */
    public static double getAskPrice(SymbolData sd) {
        double askVal = 0;
        if (sd != null) {
            askVal = ((PriceAD) sd.getAttribute(34)).getDoubleValue();
        }
        return askVal;
    }

    /**
     * Absolute values under 0.000000001 count as zero.
     */
    public static boolean isZero(double value) {
        return Math.abs(value) < 0.000000001;
    }

    /**
     * Differences up to and including 0.000000001 count as equal, so -99.0000000005 matches -99.
     */
    public static boolean isDoubleEQ(double a, double b) {
        return Math.abs(a - b) <= 0.000000001;
    }

    /**
     * Loads an SVG icon from the resources folder at the toolbar icon height.
     */
    public static Icon getButtonIcon(String imageName){
        return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imageName, LAFSettings.getToolBarIconHeight());
    }



}
