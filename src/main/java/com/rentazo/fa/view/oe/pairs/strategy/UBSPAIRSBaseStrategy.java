/*
 * Builds a two-leg pairs order ticket on the multi-leg strategy framework: it defines the Shares,
 * Value, Ccy and Price columns of each leg, the basket fields for ratio, value currency, balance,
 * execution style, % volume and times, and the hidden pair id, spread type, ratio and constant
 * fields. Every field edit enters valueChanged, which pushes the attribute on a stack and runs
 * each matching FieldInteraction; a stack depth of 1 marks a direct edit, deeper means the change
 * was caused by another interaction. Market data arrives in mktDataChanged and is replayed through
 * updateLeg, which sets the price, optionally converted into the other leg's currency by a rate
 * that setCcyConversion subscribes to, and then derives the quantity or the value according to the
 * link radio buttons. The notional amount, the conversion leg, rate and subscription id, and the
 * per-leg decimals are shared by all these paths, and init has to run before postInit and the
 * panel getters.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.google.common.base.Optional;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.MultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is a base implementation for Pairs strategies: leg and basket fields, linking of quantities and values,
 * and currency conversion of the leg prices.
 */
public abstract class UBSPAIRSBaseStrategy
        extends AbstractMultiLegStrategy
        implements PairsMktDataListener
{

    // First some statics defining the UI labels
    //
    // Extra Info Entry ("EIE") field labels:
    protected static final String EIE_PAIR_ID = "PairID";
    /**
     * Together with EIE_PAIR_ID these titles are handed to getFixIdForTitle in init to find each
     * field's order-entry id, and the two time titles also go to getExtraInfoEntry.
     */
    protected static final String EIE_START_TIME = "Start Time";
    protected static final String EIE_END_TIME = "End Time";
    protected static final String EIE_SPREAD_TYPE = "Spread Type";
    protected static final String EIE_EXEC_STYLE = "Execution Style";
    protected static final String EIE_BALANCE = "Balance Objective";
    protected static final String EIE_LEG_CCY = "Leg Currency";
    protected static final String EIE_PCT_VOL = "% Volume";
    protected static final String EIE_RATIO = "Ratio";
    protected static final String EIE_CONSTANT = "Constant";
    protected static final String EIE_REF_PRICE = "Reference Price";

    /**
     * The prefix ends inside the font tag's color attribute, so ITM_PREFIX + ITM_IN_THE_MONEY +
     * ITM_SUFFIX closes the tag itself and yields a bold, enlarged, green "In the Money" label.
     */
    protected static final String ITM_PREFIX = "<html><body><b><font size=\"+1\" color=";
    protected static final String ITM_SUFFIX = "</font></b></body></html>";
    protected static final String ITM_SPREAD = " = ";
    protected static final String ITM_IN_THE_MONEY = "green>In the Money";
    protected static final String ITM_OUT_OF_THE_MONEY = "gray>Out of the Money";
    protected static final String LABEL_SUFFIX = ": ";

    // leg fields
    protected static final String LEG_QTY = "Shares";
    /**
     * These names are passed to the leg attribute constructors and then serve as lookup keys for
     * getAttr and getLegAttribute, so they have to stay in step with each other.
     */
    protected static final String LEG_AMOUNT = "Value";
    protected static final String LEG_CCY = "Ccy";
    protected static final String LEG_PRICE = "Price";

    // basket fields

    protected static final String NAME = "Pair ID";

    /**
     * LINK_AMOUNT is also the base of the value-link label, which gets the notional appended, for
     * example "Link Values (1,000,000 USD)".
     */
    protected static final String LINK_NONE = "Don't Link";
    protected static final String LINK_QTY = "Link Quantities";
    protected static final String LINK_AMOUNT = "Link Values";
    /**
     * RATIO names the ratio attribute, is used for getAttr(RATIO) and is the key of the ratio
     * FieldInteraction.
     */
    protected static final String RATIO = "B/S Ratio";
    /**
     * VALUE_CCY names the value currency combo and is the key of its FieldInteraction.
     */
    protected static final String VALUE_CCY = "Value Ccy";
    protected static final String INVERT = "Value Ccy";

    /**
     * Titles for the borders of the activation rule and trading parameter panels.
     */
    protected static final String ACTIVATION_RULE = "Activation Rule";
    protected static final String TRADING_PARAMS = "Trading Parameters";
    protected static final String BALANCE = "Balance Objectives";
    protected static final String EXEC_STYLE = "Execution Style";
    protected static final String PCT_VOL = "% Vol";
    protected static final String START_TIME = "Start Time";
    protected static final String END_TIME = "End Time";

    // Valid values:
    protected static final String VALUE_CCY_TRADING = "Trading";
    /**
     * setCcyConversion switches on these exact strings, and "Trading" means no currency
     * conversion.
     */
    protected static final String VALUE_CCY_BUY = "Buy Leg";
    protected static final String VALUE_CCY_SELL = "Sell Leg";
    protected static final String[] VALUE_CCY_UI_VALUES = {VALUE_CCY_TRADING, VALUE_CCY_BUY, VALUE_CCY_SELL};

    /**
     * The UI and OE arrays are given together to balanceAttr and line up by position, so "Cash
     * Neutral" pairs with "C", and the blank entry pairs with a blank.
     */
    protected static final String[] BALANCE_UI_VALUES = {"", "Cash Neutral", "Ordered Quantity",};
    protected static final String[] BALANCE_OE_VALUES = {"", "C", "Q",};

    /**
     * Paired by position like the balance arrays, for example "Pre-emptive" with "TradingStyle:P".
     */
    protected static final String[] EXEC_STYLE_UI_VALUES = {"Reactive", "Pre-emptive", "Vol InLine",};
    protected static final String[] EXEC_STYLE_OE_VALUES = {"TradingStyle:R", "TradingStyle:P", "TradingStyle:I",};


    // And the field variables
    protected PairsBasketAttribute pairIdAttr;
    protected PairsBasketAttribute spreadTypeAttr;
    protected PairsBasketAttribute fixRatioAttr;
    protected PairsBasketAttribute constantAttr;
    protected ComboBoxBasketAttribute balanceAttr;
    protected ComboBoxBasketAttribute execStyleAttr;
    protected SpinnerBasketAttribute pctVolAttr;
    protected TimeBasketAttribute startTimeAttr;
    protected TimeBasketAttribute endTimeAttr;
    /**
     * The selected button sets the link mode: it picks quantity or value derivation in updateLeg,
     * it gates the interactions, and it is written to each leg message in messageCreatedFromLeg.
     */
    JRadioButton rbLinkNone;
    JRadioButton rbLinkQty;
    JRadioButton rbLinkValue;
    /**
     * Starts at 1.0 and is editable only while quantities or values are linked.
     */
    DoubleBasketAttribute ratioAttr;
    protected ComboBoxBasketAttribute valueCcyAttr;
    /**
     * Created in getLegInteractionPanel and removed from the ticket in cleanup.
     */
    JButton btnInvert;
    JButton btnTestFx;

    // column indexes of the 2 columns we interact with
    protected final static int VALUE_COL_IDX = 3;
    /**
     * Positions of the Value and Price columns in the leg table, used with setColumnName and
     * setColumnDecimals; they must match the order the leg attributes are added in init.
     */
    protected final static int PRICE_COL_IDX = 5;

    // Members to track our interactions and the current state of things:
    protected PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
    protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();
    /**
     * Holds the attributes whose valueChanged calls are in progress: size 1 means a direct change,
     * a larger size means an interaction set the value, and contains(ratioAttr) shows that a ratio
     * edit is being processed.
     */
    Stack<PairsAttribute> stack = new Stack<>();
    /**
     * Filled once by defineFieldInteractions during init; for each change every matching entry
     * runs, in list order.
     */
    List<FieldInteraction> fieldInteractions = new ArrayList<>();
    /**
     * Read only in init, so a subclass has to set it to false before init runs to leave out the
     * end-time field.
     */
    protected boolean useEndTime = true;
    protected boolean enableLimitPrices = false;
    protected boolean setSharesBasedOnMktValue = false;
    /**
     * True only while a market-data driven updateLeg runs, so that the Value interaction does not
     * treat recomputed amounts as a newly typed notional.
     */
    protected boolean isMktValueUdateInProgress = false;

    /**
     * The value held fixed while values are linked, in notionalCcy, as typed or taken from
     * notionalAmountLeg; null with leg -1 means no notional.
     */
    protected BigDecimal notionalAmount = null;
    protected String notionalCcy = null;
    protected int notionalAmountLeg = -1;
    /**
     * The leg whose price is multiplied by the FX rate (-1 for none) and the currency it is
     * converted into (null for none); both are reset by each setCcyConversion call.
     */
    int ccyConversionLeg = -1;
    String valueCcy;

    /**
     * Absent until the rate for the current subscription arrives; setCcyConversion resets it to
     * absent.
     */
    Optional<BigDecimal> ccyConversionRate;

    /**
     * Identifies the current rate subscription; rates from earlier subscriptions are ignored.
     */
    int ccyConversionSubscriptionId = 0;

    /**
     * Price scale per leg, indexed by leg number, used for converted prices; setCcy overwrites the
     * default 2 from the symbol's tick size.
     */
    int[] decimals = {2, 2};

    /**
     * Set when a change of value currency needs the notional converted before a rate is known;
     * convertNotionalAmount clears it once it has run.
     */
    boolean isNotionalConversionRequired = false;


    // A Pairs strategy provides its activation rule panel and its spread type:
    protected abstract JPanel getActivationRulePanel();

    /**
     * The returned value is stored in the hidden spread type attribute during init.
     */
    protected abstract String getSpreadType();

    /**
     * Sets up exactly one buy and one sell leg, creates the leg and basket attributes, then the
     * interactions and the link listener, and registers for market data on this ticket id; it
     * always returns true.
     */
    @Override
    public boolean init()
    {
        // Two sides:
        setMinBuySellCount(1);
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);
        setUseDefaultBasketPanel(false);

        // Leg attributes:
        SizeLegAttribute truesharesAttr = new SizeLegAttribute(getTicketId(), null, LEG_QTY);
        truesharesAttr.oeId(22);
        addLegAttribute(truesharesAttr);

        DoubleLegAttribute valueAttr = new DoubleLegAttribute(getTicketId(), null, LEG_AMOUNT, false, false);
        valueAttr.setDecimalPlaces(2);
        valueAttr.transform(new PairsAttribute.DoubleToStringValueTransformer());
        addLegAttribute(valueAttr);

        StringLegAttribute ccyAttr = new StringLegAttribute(getTicketId(), null, LEG_CCY);
        ccyAttr.oeId(getFixIdForTitle(EIE_LEG_CCY));
        // The currency comes from symbol data in setCcy and is not for the user to type.
        ccyAttr.setEditable(false);
        addLegAttribute(ccyAttr);

        DoubleLegAttribute priceAttr = new DoubleLegAttribute(getTicketId(), null, LEG_PRICE, false, false);
        priceAttr.setDecimalPlaces(2);
        priceAttr.transform(new PairsAttribute.DoubleToStringValueTransformer());
        // The price is written by updateLeg from market data, possibly FX converted.
        priceAttr.setEditable(false);
        addLegAttribute(priceAttr);

        // Basket attributes:
        ratioAttr = new DoubleBasketAttribute(getTicketId(), RATIO);
        ratioAttr.oeId(842);
        ratioAttr.setValue(1.0);
        ratioAttr.setEditable(false);
        // Five places match the scale used when the ratio is computed from quantities or inverted.
        ratioAttr.setDecimalPlaces(5);
        ratioAttr.transform(dxform);
        addBasketAttribute(ratioAttr);

        // A change here runs the VALUE_CCY interaction, which rebuilds the currency conversion.
        valueCcyAttr = new ComboBoxBasketAttribute(getTicketId(), VALUE_CCY, VALUE_CCY_UI_VALUES);
        valueCcyAttr.oeId(843);
        addBasketAttribute(valueCcyAttr);

        balanceAttr = new ComboBoxBasketAttribute(getTicketId(), BALANCE, BALANCE_UI_VALUES);
        balanceAttr.oeId(getFixIdForTitle(EIE_BALANCE));
        balanceAttr.setOeValues(BALANCE_OE_VALUES);
        addBasketAttribute(balanceAttr);

        execStyleAttr = new ComboBoxBasketAttribute(getTicketId(), EXEC_STYLE, EXEC_STYLE_UI_VALUES);
        execStyleAttr.oeId(getFixIdForTitle(EIE_EXEC_STYLE));
        execStyleAttr.setOeValues(EXEC_STYLE_OE_VALUES);
        addBasketAttribute(execStyleAttr);

        pctVolAttr = new SpinnerBasketAttribute(getTicketId(), PCT_VOL, SpinnerBasketAttribute.Flavor.PERCENT);
        pctVolAttr.oeId(getFixIdForTitle(EIE_PCT_VOL));
        pctVolAttr.setMinPercent(1);
        pctVolAttr.transform(ixform);
        addBasketAttribute(pctVolAttr);

        pairIdAttr = new StringBasketAttribute(getTicketId(), EIE_PAIR_ID, 15);
        pairIdAttr.oeId(getFixIdForTitle(EIE_PAIR_ID));
        // A new id is generated for each ticket; it is added as a hidden attribute and placed on
        // no panel in this class.
        pairIdAttr.setValue(getUniqueID());
        pairIdAttr.setEditable(false);
        addHiddenAttribute(pairIdAttr);

        spreadTypeAttr = new StringBasketAttribute(getTicketId(), EIE_SPREAD_TYPE, 15);
        spreadTypeAttr.oeId(getFixIdForTitle(EIE_SPREAD_TYPE));
        // push the hidden fields now:
        spreadTypeAttr.setValue(getSpreadType());
        addHiddenAttribute(spreadTypeAttr);

        // The hidden ratio and constant fields get no value in this class.
        fixRatioAttr = new StringBasketAttribute(getTicketId(), EIE_RATIO, 15);
        fixRatioAttr.oeId(getFixIdForTitle(EIE_RATIO));
        addHiddenAttribute(fixRatioAttr);

        constantAttr = new StringBasketAttribute(getTicketId(), EIE_CONSTANT, 15);
        constantAttr.oeId(getFixIdForTitle(EIE_CONSTANT));
        addHiddenAttribute(constantAttr);

        // link type radio buttons
        rbLinkNone = new JRadioButton(LINK_NONE, true);
        rbLinkQty = new JRadioButton(LINK_QTY, true);
        rbLinkValue = new JRadioButton(LINK_AMOUNT, true);
        ratioAttr.setEditable(false);

        // The start time defaults to "NOW"; the extra-info entry is looked up by its title.
        startTimeAttr = new TimeBasketAttribute(getTicketId(), START_TIME, "NOW", getExtraInfoEntry(EIE_START_TIME));
        startTimeAttr.defaultValue("NOW");
        startTimeAttr.oeId(getFixIdForTitle(EIE_START_TIME));
        addBasketAttribute(startTimeAttr);

        // With useEndTime false, endTimeAttr stays null, and getTradingParamsPanel checks for
        // that.
        if (useEndTime)
        {
            endTimeAttr = new TimeBasketAttribute(getTicketId(), END_TIME, "", getExtraInfoEntry(EIE_END_TIME));
            endTimeAttr.setAllowBlank(true);
            endTimeAttr.oeId(getFixIdForTitle(EIE_END_TIME));
            addBasketAttribute(endTimeAttr);
        }

        // Interactions
        defineFieldInteractions();

        // switching the link type:
        ItemListener linkTypeItemListener = new ItemListener()
        {
            // Handles a switch of link mode: value linking freezes the quantities and captures leg
            // 0's current value as the notional, quantity linking clears the notional, locks the
            // values and recomputes leg 1's shares from leg 0, and no linking clears the notional
            // and locks the ratio. Afterwards the editability of both legs is set and the
            // conversion is rebuilt.
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // The button group also sends DESELECTED for the button losing the selection;
                // acting only on SELECTED keeps the work to one run per switch.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    boolean qtyEditable = true;
                    boolean amtEditable = true;
                    String rbLinkValueText = LINK_AMOUNT;

                    if (e.getSource().equals(rbLinkValue))
                    {
                        ratioAttr.setEditable(true);
                        qtyEditable = false;

                        // When the link is switched on, the notional is always taken from leg 0's
                        // current value.
                        notionalAmountLeg = 0;
                        notionalAmount = getAttr(notionalAmountLeg, LEG_AMOUNT).getBigDecimal();
                        notionalCcy = getAttr(notionalAmountLeg, LEG_CCY).getStringValue();

                        if (notionalAmount != null)
                        {
                            Log.ui(this, "Notional amount set to: %s", notionalAmount);

                            String ccy = valueCcy;
                            if (valueCcy == null)
                            {
                                ccy = getAttr(notionalAmountLeg, LEG_CCY).getStringValue();
                            }

                            if (ccy != null)
                            {
                                // Example: a notional of 1234567.8 with currency EUR gives "Link
                                // Values (1,234,568 EUR)".
                                rbLinkValueText = String.format(LINK_AMOUNT + " (%,.0f %s)", notionalAmount, ccy);
                            }
                        }
                        else
                        {
                            // Leg 0 has no value yet, so no notional exists, and -1 marks that.
                            notionalAmountLeg = -1;
                        }
                    }
                    else if (e.getSource().equals(rbLinkQty))
                    {
                        Log.ui(this, "Notional amount cleared");
                        notionalAmount = null;
                        notionalAmountLeg = -1;
                        notionalCcy = null;

                        rbLinkValue.setText(LINK_AMOUNT);
                        amtEditable = false;
                        ratioAttr.setEditable(true);

                        BigDecimal qty = getAttr(0, LEG_QTY).getBigDecimal();
                        if (isDividable(qty))
                        {
                            // Example: leg 0 with 1000 shares and a ratio of 2 gives leg 1 1000 /
                            // 2 = 500 shares, truncated by longValue.
                            BigDecimal x = getAttr(RATIO).getBigDecimal();

                            if (isDividable(x))
                            {
                                // TODO: need a buy or sell test:
                                x = qty.divide(x, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);

                                int otherLeg = 1;
                                getAttr(otherLeg, LEG_QTY).setValue(x.longValue());
                                Log.ui(this, "Row: %d qty linked by qty: %s", otherLeg, x.longValue());
                            }
                        }
                    }
                    else
                    {
                        ratioAttr.setEditable(false);

                        Log.ui(this, "Notional amount cleared");
                        notionalAmount = null;
                        notionalAmountLeg = -1;
                        notionalCcy = null;
                        rbLinkValue.setText(LINK_AMOUNT);
                    }

                    // Outside value linking rbLinkValueText stays the plain label, so any notional
                    // suffix is removed.
                    rbLinkValue.setText(rbLinkValueText);

                    // Quantities can be edited unless values are linked, and values are locked
                    // while quantities are linked.
                    getAttr(0, LEG_QTY).setEditable(qtyEditable);
                    getAttr(1, LEG_QTY).setEditable(qtyEditable);
                    getAttr(0, LEG_AMOUNT).setEditable(amtEditable);
                    getAttr(1, LEG_AMOUNT).setEditable(amtEditable);

                    // The conversion is rebuilt on every switch, which also discards rates from
                    // earlier subscriptions.
                    setCcyConversion();
                }
            }
        };

        rbLinkNone.addItemListener(linkTypeItemListener);
        rbLinkQty.addItemListener(linkTypeItemListener);
        rbLinkValue.addItemListener(linkTypeItemListener);

        // Registered under this ticket id; cleanup removes it.
        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        return true;
    }

    /**
     * Places rbLinkNone through setComponentAfterLegTable; subclasses that override this must do
     * the same call themselves.
     */
    @Override
    public void postInit()
    {
        // Override this method and be sure to call setComponentAfterLegTable if you want to put anything below the legs
        setComponentAfterLegTable(rbLinkNone);
    }

    /**
     * Keeps the view and replaces the model with a fresh PairsModel bound to this strategy.
     */
    @Override
    public void setTicketView(MultiLegTicket ticketView)
    {
        this.ticketView = ticketView;
        setModel(new PairsModel(getTicketId(), false, this));
    }

    /**
     * Delegates to AutoBorrowUtil.getUniqueLocateId; being protected, it can be overridden to give
     * another pair id.
     */
    protected String getUniqueID()
    {
        return AutoBorrowUtil.getUniqueLocateId();
    }


    /**
     * The market-data listener is removed only if the GUI was initialized, and the invert button
     * is always taken off the ticket.
     */
    @Override
    public void cleanup()
    {
        super.cleanup();

        if (isGUIInitialized())
        {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
        }

        removeCommandButtonFromTicket(btnInvert);
    }

    // Panels
    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation)
    {
        // Only the BOTTOM orientation gets a panel; every other orientation gets null.
        if (basketOrientation.equals(BasketOrientation.BOTTOM))
        {
            return getBottomPanel();
        }

        return null;
    }

    /**
     * Puts the link panel and the trading parameters in the left column, rows 2 and 4, and the
     * subclass's activation rule panel, when it is not null, in the growing right column across
     * both rows.
     */
    protected JPanel getBottomPanel()
    {
        CellConstraints cc = new CellConstraints();
        String colSpec = "1dlu, default, 3dlu, default:grow, 1dlu";
        String rowSpec = "1dlu, default, 2dlu, default, 2dlu, default:grow, 2dlu";
        JPanel mainPanel = new JPanel(new FormLayout(colSpec, rowSpec));

        mainPanel.add(getLegInteractionPanel(), cc.xy(2, 2));
        mainPanel.add(getTradingParamsPanel(), cc.xy(2, 4));

        JPanel rulePanel = getActivationRulePanel();
        if (rulePanel != null)
        {
            rulePanel.setBorder(ViewDefaults.getTitleBorder(ACTIVATION_RULE));
            mainPanel.add(rulePanel, cc.xywh(4, 2, 1, 3));
        }

        return mainPanel;
    }


    /**
     * Lays the three link buttons in column 2 and the ratio and value currency label-field pairs
     * in columns 4 and 6; it creates and registers a new invert button on every call.
     */
    protected JPanel getLegInteractionPanel()
    {
        CellConstraints cc = new CellConstraints();
        String colSpec = "2dlu, default, 2dlu, default, 2dlu, default, 2dlu";
        String rowSpec = "3dlu, default, 2dlu, default, 2dlu, default, default:grow";
        JPanel p = new JPanel(new FormLayout(colSpec, rowSpec));

        ButtonGroup bg = new ButtonGroup();
        btnInvert = new JButton("Invert");

        bg.add(rbLinkNone);
        bg.add(rbLinkQty);
        bg.add(rbLinkValue);

        p.add(rbLinkNone, cc.xy(2, 2));
        p.add(rbLinkQty, cc.xy(2, 4));
        p.add(rbLinkValue, cc.xyw(2, 6, 3));

        p.add(new JLabel(RATIO + LABEL_SUFFIX), cc.xy(4, 2));
        p.add(ratioAttr.getComponent(), cc.xy(6, 2));

        p.add(new JLabel(VALUE_CCY + LABEL_SUFFIX), cc.xy(4, 4));
        p.add(valueCcyAttr.getComponent(), cc.xy(6, 4));

        addCommandButtonToTicket(btnInvert);

        // Invert: flip the ratio and the sides of the legs
        btnInvert.addActionListener(new ActionListener()
        {
            // Replaces the ratio by its reciprocal at five decimals, for example 2 becomes 0.5 and
            // 3 becomes 0.33333, or resets a missing or zero ratio to 1, then flips the side of
            // every leg and refreshes all legs.
            @Override
            public void actionPerformed(ActionEvent e)
            {
                BigDecimal ratio = ratioAttr.getBigDecimal();
                if (!isDividable(ratio))
                {
                    // nothing to invert - reset
                    ratioAttr.setValue(1d);
                }
                else
                {
                    ratio = BigDecimal.ONE.divide(ratio, 5, RoundingMode.HALF_UP);
                    ratioAttr.setValue(ratio.doubleValue());
                }

                UBSPAIRSBaseStrategy.this.setCcyConversion();

                for (PairsLeg leg : getModel(true).getLegs())
                {
                    leg.invertSide();
                }

                // After the flip, the Buy Leg or Sell Leg choice points at the other leg, so the
                // conversion is rebuilt; the new subscription id also drops any rate that arrives
                // for the call made before the flip.
                UBSPAIRSBaseStrategy.this.setCcyConversion();
                updateAll();
            }
        });

        return p;
    }

    /**
     * Stacks balance, execution style and % volume in column 2, and start time and, if present,
     * end time further right, each with its label above the field.
     */
    protected JPanel getTradingParamsPanel()
    {
        CellConstraints cc = new CellConstraints();
        String colSpec = "2dlu, default, 2dlu, default, 2dlu, default, 2dlu";
        String rowSpec = "3dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 3dlu:grow";
        JPanel p = new JPanel(new FormLayout(colSpec, rowSpec));

        stack(p, cc, balanceAttr, 2, 2, 1);
        stack(p, cc, execStyleAttr, 2, 4, 1);
        stack(p, cc, pctVolAttr, 2, 6, 1);

        stack(p, cc, startTimeAttr, 6, 2, 1);
        if (endTimeAttr != null)
        {
            stack(p, cc, endTimeAttr, 6, 4, 3);
        }

        p.setBorder(ViewDefaults.getTitleBorder(TRADING_PARAMS));

        return p;
    }

    /**
     * Uses the attribute's own name as the label; note that the arguments are row then column.
     */
    protected void addToPanel(JPanel panel, CellConstraints cc, PairsBasketAttribute attribute, int row, int col)
    {
        addToPanel(panel, cc, attribute.getName(), attribute, row, col);
    }

    /**
     * Puts the label in the given column and the field two columns to its right, in the same row.
     */
    protected void addToPanel(JPanel panel, CellConstraints cc, String label, PairsBasketAttribute attribute, int row, int col)
    {
        panel.add(new JLabel(label + LABEL_SUFFIX), cc.xy(col, row));
        panel.add(attribute.getComponent(), cc.xy(col + 2, row));
    }

    /**
     * Puts the label at the given row and the field two rows lower, both spanning w columns.
     */
    protected void stack(JPanel panel, CellConstraints cc, PairsBasketAttribute attribute, int row, int col, int w)
    {
        panel.add(new JLabel(attribute.getName() + LABEL_SUFFIX), cc.xyw(col, row, w));
        panel.add(attribute.getComponent(), cc.xyw(col, row + 2, w));
    }


    // Logic
    public void updateActivationRule()
    {
        // Override as needed
    }

    /**
     * Overrides must end by calling this method, because it sets the price and then drives the
     * derived quantity or value.
     */
    public void updateLeg(PairsLeg leg)
    {
        // You may override this method and re-define how one gets a price but
        // make sure you end everything with a call to super()!!
        Double dPrice = 0.0d;
        // If fetching the price fails for any reason, the leg is left as it was and nothing is
        // derived.
        try
        {
            dPrice = PairsUtils.getPrice(leg);
        }
        catch (Exception e)
        {
            return;
        }

        // currency conversion:
        if (leg.getLegNum() == ccyConversionLeg && ccyConversionRate.isPresent())
        {
            // apply FX conversion:
            BigDecimal price = MultiLegEntity.getBigDecimal(dPrice);
            // Example: a price of 100.0, a rate of 1.1 and 2 decimals for the leg give 110.00,
            // rounded HALF_UP.
            BigDecimal convertedPrice = price.multiply(ccyConversionRate.get()).setScale(decimals[leg.getLegNum()], RoundingMode.HALF_UP);
            Log.mktlo(this, "ccy conversion, leg: %d, price: %f -> %f", leg.getLegNum(), price, convertedPrice);
            dPrice = convertedPrice.doubleValue();
        }


        // update our price:
        PairsLegAttribute priceAttr = (PairsLegAttribute) leg.getLegAttribute(LEG_PRICE);
        priceAttr.setValue(dPrice);
        fireLegAttributeUpdated(priceAttr);

        // hook for derived classes
        updateActivationRule();

        // derive the quantity or the value, depending on what is linked:
        if (rbLinkValue.isSelected())
        {
            // With values linked the notional stays fixed and the shares follow the price;
            // otherwise the shares stay and the value follows.
            deriveQty(leg);
        }
        else
        {
            deriveAmount(leg);
        }
    }

    /**
     * Runs updateLeg on each leg of the model, in model order.
     */
    public void updateAll()
    {
        for (PairsLeg leg : getModel(true).getLegs())
        {
            updateLeg(leg);
        }
    }

    /**
     * Ignored until a model exists; the update runs later through InvokeLater, and the flag is set
     * only for that call and cleared in finally even when an exception is thrown.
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
                        UBSPAIRSBaseStrategy.this.updateLeg(leg);
                    }
                    catch (Exception ex)
                    {
                        Log.err(this, "Error calculating based on market data", ex);
                    }
                    finally
                    {
                        isMktValueUdateInProgress = false;
                    }
                }
            }.invoke();
        }
    }

    /**
     * Exceptions from interactions are logged so that the activation rule update and the stack pop
     * still run and the stack depth stays correct for the next change.
     */
    @Override
    public void valueChanged(PairsAttribute attr)
    {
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
                    // Log line prefixed by the leg number for leg attributes.
                    Log.ui(this, (leg == null ? "" : (leg.getLegNum() + ": ")) + fi.toString());
                    fi.setDerivedValues(attr, leg);
                }
            }
        }
        catch (Exception e)
        {
            Log.err(this, "Exception deriving values based on field change", e);
        }

        updateActivationRule();

        stack.pop();
    }

    /**
     * Registers five interactions, for symbol, shares, value, value currency and ratio; since all
     * matching ones run in this order, added or reordered entries change how derived values
     * settle.
     */
    public void defineFieldInteractions()
    {
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME)
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // A blank symbol resets the leg: zero shares, no currency, NaN price and value.
                if (attr.getStringValue().trim().isEmpty())
                {
                    getAttr(leg.getLegNum(), LEG_QTY).setValue(0L);
                    getAttr(leg.getLegNum(), LEG_CCY).setValue(null);
                    getAttr(leg.getLegNum(), LEG_PRICE).setValue(Double.NaN);
                    getAttr(leg.getLegNum(), LEG_AMOUNT).setValue(Double.NaN);
                }
                // a new non-empty symbol: refresh the price and the currency of the leg
                else if (leg.getSymbolData() != null)
                {
                    // A non-empty symbol with symbol data gets a fresh price and then its
                    // currency, tick decimals and conversion.
                    updateLeg(leg);
                    setCcy(leg);
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, LEG_QTY)
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // The edited leg's value is always recomputed from its shares first.
                deriveAmount(leg);

                // Only a direct edit is pushed on to the other leg, so the other leg's own shares
                // change does not bounce back.
                if (stack.size() == 1)
                {
                    if (rbLinkQty.isSelected())
                    {
                        // TODO what if leg 2 qty is different than leg 1

                        if (leg.getLegNum() == 0)
                        {
                            // Inside this branch the edited leg is 0, so the other leg is 1.
                            // Example with a ratio of 2: leg 0 buying 1000 gives leg 1 1000 / 2 =
                            // 500, and leg 0 selling 1000 gives 1000 * 2 = 2000, truncated by
                            // intValue.
                            int otherLegNo = (leg.getLegNum() == 0) ? 1 : 0;
                            BigDecimal ratio = ratioAttr.getBigDecimal();
                            BigDecimal qty = attr.getBigDecimal();

                            if (leg.isBuySide() && isDividable(ratio))
                            {
                                qty = qty.divide(ratio, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);
                            }
                            else if (!leg.isBuySide())
                            {
                                qty = qty.multiply(ratio);
                            }
                            getAttr(otherLegNo, LEG_QTY).setValue(qty.intValue());
                        }
                        else
                        {
                            // An edit on leg 1 changes the ratio instead. Example with leg 0 at
                            // 1000 and leg 1 at 400: leg 1 selling gives 1000 / 400 = 2.50000, and
                            // leg 1 buying gives 400 / 1000 = 0.40000.
                            BigDecimal top = getAttr(0, LEG_QTY).getBigDecimal();
                            BigDecimal bottom = getAttr(1, LEG_QTY).getBigDecimal();

                            if (isDividable(top) && isDividable(bottom))
                            {
                                BigDecimal ratio = BigDecimal.ONE;

                                if ((leg.isBuySide() && leg.getLegNum() == 0) || (!leg.isBuySide() && leg.getLegNum() == 1))
                                {
                                    ratio = top.divide(bottom, 5, RoundingMode.HALF_UP);
                                }
                                else
                                {
                                    ratio = bottom.divide(top, 5, RoundingMode.HALF_UP);
                                }
                                ratioAttr.setValue(ratio.doubleValue());
                            }
                        }
                    }
                }

                // not linked: keep the ratio in step with the quantities, unless the ratio itself is being changed
                if (rbLinkNone.isSelected() && !stack.contains(ratioAttr))
                {
                    BigDecimal top = getAttr(0, LEG_QTY).getBigDecimal();
                    BigDecimal bottom = getAttr(1, LEG_QTY).getBigDecimal();

                    if (isDividable(top) && isDividable(bottom))
                    {
                        BigDecimal ratio = BigDecimal.ONE;

                        // Same orientation as in the linked case: for example, leg 0 buying 300
                        // against 100 on leg 1 gives 300 / 100 = 3.00000.
                        if ((leg.isBuySide() && leg.getLegNum() == 0) || (!leg.isBuySide() && leg.getLegNum() == 1))
                        {
                            ratio = top.divide(bottom, 5, RoundingMode.HALF_UP);
                        }
                        else
                        {
                            ratio = bottom.divide(top, 5, RoundingMode.HALF_UP);
                        }
                        ratioAttr.setValue(ratio.doubleValue());
                    }
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, LEG_AMOUNT)
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // prevent recursion
                if (stack.size() == 1)
                {
                    // Amounts recomputed from price moves are not user edits, so they never
                    // replace the notional; with values linked a typed value becomes the notional
                    // of that leg, and otherwise the leg's shares are derived from the typed
                    // value.
                    if (!isMktValueUdateInProgress)
                    {
                        if (rbLinkValue.isSelected())
                        {
                            notionalAmount = attr.getBigDecimal();
                            notionalAmountLeg = leg.getLegNum();
                            notionalCcy = getAttr(notionalAmountLeg, LEG_CCY).getStringValue();
                            Log.ui(this, "Notional amount set to: %s", notionalAmount);

                            String ccy = valueCcy;
                            if (valueCcy == null)
                            {
                                ccy = getAttr(notionalAmountLeg, LEG_CCY).getStringValue();
                            }

                            if (ccy != null)
                            {
                                String str = String.format(LINK_AMOUNT + " (%,.0f %s)", notionalAmount, ccy);
                                rbLinkValue.setText(str);
                            }
                        }
                        else
                        {
                            deriveQty(leg);
                        }
                    }

                    // With values linked both legs are resized: the notional leg directly, and the
                    // other leg through the ratio in deriveQty.
                    if (rbLinkValue.isSelected())
                    {
                        deriveQty(leg);

                        int otherLegNo = (leg.getLegNum() == 0) ? 1 : 0;
                        PairsLeg otherLeg = getModel(false).getLeg(otherLegNo);
                        deriveQty(otherLeg);
                    }
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, VALUE_CCY)
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // prevent recursion
                if (stack.size() == 1)
                {
                    // The conversion is rebuilt first, so valueCcy and the rate below reflect the
                    // new choice.
                    setCcyConversion();

                    // linked values: the notional amount has to be converted into the new value currency
                    if (rbLinkValue.isSelected())
                    {
                        // Converting is only needed when the notional is held in a currency other
                        // than the new target; if the rate is already there it converts now,
                        // otherwise handleRate does it when the rate arrives.
                        if (valueCcy != null && notionalAmount != null && !valueCcy.equals(notionalCcy))
                        {
                            isNotionalConversionRequired = true;

                            if (ccyConversionRate.isPresent())
                            {
                                convertNotionalAmount();
                            }
                        }
                    }

                    // Both legs are refreshed so that prices and derived fields use the new
                    // conversion.
                    updateLeg(getModel(false).getLeg(0));
                    updateLeg(getModel(false).getLeg(1));
                }
            }
        });

        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, RATIO)
        {
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
            {
                // prevent recursion
                if (stack.size() == 1)
                {
                    // A missing or zero ratio is reset to 1 so that the divisions below cannot
                    // fail.
                    BigDecimal ratio = attr.getBigDecimal();
                    if (!isDividable(ratio))
                    {
                        // not usable - reset
                        attr.setValue(1d);
                        ratio = BigDecimal.ONE;
                    }

                    if (rbLinkQty.isSelected())
                    {
                        BigDecimal top = getAttr(0, LEG_QTY).getBigDecimal();
                        BigDecimal bottom = getAttr(1, LEG_QTY).getBigDecimal();

                        if (isDividable(top) && isDividable(bottom))
                        {
                            if (getModel(false).getLeg(0).isBuySide())
                            {
                                // Example: leg 0 buying 1000 with a ratio of 3 sets leg 1 to 1000
                                // / 3 = 333, rounded down.
                                bottom = top.divide(ratio, 0, RoundingMode.DOWN);
                                Log.ui(this, "Ratio changed to: %s, updating leg #1 qty to: %s", ratio, bottom);
                                getAttr(1, LEG_QTY).setValue(bottom.longValue());
                            }
                            else // short first leg
                            {
                                // If leg 0 sells, leg 0 itself is resized: for example, leg 1 at
                                // 600 with a ratio of 2 gives 300.
                                top = bottom.divide(ratio, 0, RoundingMode.DOWN);
                                Log.ui(this, "Ratio changed to: %s, updating leg #0 qty to: %s", ratio, top);
                                getAttr(0, LEG_QTY).setValue(top.longValue());
                            }
                        }
                    } // if qty
                    else if (rbLinkValue.isSelected())
                    {
                        // With values linked, each leg's value is recomputed from its shares and
                        // price.
                        deriveAmount(getModel(false).getLeg(0));
                        deriveAmount(getModel(false).getLeg(1));
                    }
                }
            }
        });
    }

    // value = qty * price
    protected void deriveAmount(PairsLeg leg)
    {
        // Value = shares * price; shares without a value do nothing, and the shares value is
        // expected to be a Long. Example: 150 * 20.5 = 3075.0.
        PairsAttribute sharesAttr = leg.getLegAttribute(LEG_QTY);
        if (sharesAttr != null && sharesAttr.getValue() != null)
        {
            PairsAttribute amountAttr = leg.getLegAttribute(LEG_AMOUNT);

            Double dPrice = leg.getLegAttribute(LEG_PRICE).getDoubleValue();
            // A NaN price means there is no usable price, so the amount is cleared and not left
            // stale.
            if (dPrice.isNaN())
            {
                // no price: clear the amount
                amountAttr.setValue(null);

                return;
            }

            Long qty = (Long) sharesAttr.getValue();

            Double amount = (double) qty * dPrice;
            if (!amount.isNaN())
            {
                amountAttr.setValue(amount);
                Log.mktlo(this, "amt, leg: %d,  (price*qty) = (%.4f * %d) -> value: %.4f", leg.getLegNum(), dPrice, qty, amount);
            }
        }
    }

    // qty = value / price
    protected void deriveQty(PairsLeg leg)
    {
        // The amount is the notional when values are linked, otherwise the leg's own value; the
        // price is parsed from its string form, and a null price stops the method.
        BigDecimal amount = null;
        // I change the qty, not the value
        if (rbLinkValue.isSelected())
        {
            if (notionalAmount == null)
            {
                // Logged rather than thrown, leaving the quantities as they are.
                Log.ui(this, "error: can't link values if notional amount is null");
                return;
            }

            amount = notionalAmount.multiply(BigDecimal.ONE);
        }
        else
        {
            amount = leg.getLegAttribute(LEG_AMOUNT).getBigDecimal();
        }

        BigDecimal price = MultiLegEntity.getBigDecimal(leg.getLegAttribute(LEG_PRICE).getStringValue());
        if (price == null)
        {
            return;
        }

        // the leg that does not hold the notional amount gets its share by the ratio:
        if (rbLinkValue.isSelected() && notionalAmountLeg != leg.getLegNum())
        {
            BigDecimal ratio = ratioAttr.getBigDecimal();
            if (leg.isBuySide())
            {
                amount = notionalAmount.multiply(ratio);
            }
            else
            {
                amount = notionalAmount.divide(ratio, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);
            }
        }

        BigDecimal qty = amount.divide(price, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);
        leg.getLegAttribute(LEG_QTY).setValue(qty.longValue());
        Log.mktlo(this, "qty, leg #%d (amount / price) = %.4f / %.4f, ->  qty: %.0f",
                leg.getLegNum(), amount, price, qty);
    }

    /**
     * Reads the leg's currency and tick size from its symbol data, sets the price column decimals
     * and this leg's conversion scale, and then rebuilds the conversion, since the currencies may
     * have changed.
     */
    protected void setCcy(PairsLeg leg)
    {
        // symbol attributes: 258 is the currency, 3888 the tick increment
        boolean isCcySet = false;
        if (leg.getSymbolData() != null)
        {
            SymbolAttributeData ad = leg.getSymbolData().getAttribute(258);
            if (ad != null)
            {
                String ccy = ad.getFormattedString();
                leg.getLegAttribute(LEG_CCY).setValue(ccy);
                isCcySet = true;

                Log.ui(this, "Currency for leg# %d: %s", leg.getLegNum(), ccy);

                Log.ui(this, "  tick size  %s", leg.getSymbolData().getAttribute(3888));
                // Defaults to 2 decimals unless the tick increment is positive; the column
                // decimals are shared, so the leg processed last sets them, while the decimals
                // array keeps one value per leg.
                int decimals = 2;
                TickIncrementAD tick = (TickIncrementAD) leg.getSymbolData().getAttribute(3888);
                if (tick.getDoubleValue() > 0)
                {
                    decimals = MultiLegEntity.getDecimalsForTickIncrement(MultiLegEntity.getBigDecimal(leg.getSymbolData(), 3888));
                }

                setColumnDecimals(PRICE_COL_IDX, decimals);
                this.decimals[leg.getLegNum()] = decimals;
            }
        }

        if (!isCcySet)
        {
            // With no symbol data or currency attribute, the currency is blanked and not left from
            // an earlier symbol.
            leg.getLegAttribute(LEG_CCY).setValue("");
        }

        setCcyConversion();
    }

    /**
     * Resets all conversion state, then, unless Trading is chosen, converts the price of the leg
     * opposite the chosen Buy or Sell leg into that leg's currency: for Buy Leg, if leg 0 buys
     * then leg 1 is converted into leg 0's currency. The column titles are renamed to match.
     */
    protected void setCcyConversion()
    {
        // reset the conversion state:
        ccyConversionLeg = -1;
        valueCcy = null;
        ccyConversionRate = Optional.absent();
        // Each call takes a new id captured by its listener, so rates for earlier subscriptions
        // are ignored.
        final int subscriptionId = ++ccyConversionSubscriptionId;
        String valueColName = LEG_AMOUNT;
        String priceColName = LEG_PRICE;

        if (!isTradingCcy())
        {
            int srcLeg = -1;
            int dstLeg = -1;
            String src = null;
            String dst = null;

            // pick the new values
            switch (valueCcyAttr.getStringValue())
            {
                case VALUE_CCY_TRADING:
                    // reset - do nothing
                    Log.mkt(this, "no ccy conversions ");
                    break;
                case VALUE_CCY_BUY:
                    // The destination is the buying leg; the source is the other leg, whose price
                    // gets converted.
                    srcLeg = getAttr(0, "Side").getStringValue().equals("BUY") ? 1 : 0;
                    dstLeg = (srcLeg == 0) ? 1 : 0;
                    src = getAttr(srcLeg, LEG_CCY).getStringValue();
                    dst = getAttr(dstLeg, LEG_CCY).getStringValue();
                    break;
                case VALUE_CCY_SELL:
                    // The destination is the selling leg; the source is the other leg.
                    srcLeg = getAttr(1, "Side").getStringValue().equals("SELL") ? 0 : 1;
                    dstLeg = (srcLeg == 0) ? 1 : 0;
                    src = getAttr(srcLeg, LEG_CCY).getStringValue();
                    dst = getAttr(dstLeg, LEG_CCY).getStringValue();
                    break;
                default:
                    break;
            }

            // subscribe
            // we'll just subscribe each time we change FX crossings
            if (src != null && dst != null)
            {
                ccyConversionLeg = srcLeg;
                valueCcy = dst;

                // A new subscription is made every time; older listeners go quiet through the id
                // check.
                new FxRateSubscriber(121, -1, src, dst, new FxRateSubscriber.Listener()
                {
                    @Override
                    public void handleRate(int legIndex, Optional<BigDecimal> rate)
                    {
                        // A rate for an earlier subscription is dropped so it cannot overwrite the
                        // current pair's rate.
                        if (subscriptionId != ccyConversionSubscriptionId)
                        {
                            return;
                        }

                        Log.mkt(this, "recv'd ccy rate " + rate.get());

                        ccyConversionRate = rate;

                        // a notional amount waiting for this rate is converted now
                        if (isNotionalConversionRequired)
                        {
                            // A notional waiting for a rate after a change of value currency is
                            // converted before the leg refresh.
                            convertNotionalAmount();
                        }

                        // Only the converted leg needs a new price.
                        updateLeg(getModel(false).getLeg(UBSPAIRSBaseStrategy.this.ccyConversionLeg));
                    }
                });

                // For example, a destination of EUR gives the titles "Price (EUR)" and "Value
                // (EUR)"; without conversion the plain names set above stay.
                priceColName = LEG_PRICE + " (" + dst + ")";
                valueColName = LEG_AMOUNT + " (" + dst + ")";
            }
        }

        setColumnName(PRICE_COL_IDX, priceColName);
        setColumnName(VALUE_COL_IDX, valueColName);

        Log.ui(this, "Converting leg: %d to %s", ccyConversionLeg, valueCcy);
    }

    // converts the notional amount into the value currency
    protected void convertNotionalAmount()
    {
        // Example: a notional of 100,000 at a rate of 0.9 becomes 90,000, is relabelled in
        // valueCcy, and both legs' shares are recomputed; with no rate nothing changes and the
        // flag stays set.
        if (ccyConversionRate.isPresent())
        {
            Log.ui(this, "converting notional amount, valueCcy: %s, rate: %s, notional amount: %s, ccy: %s", valueCcy, ccyConversionRate, notionalAmount, notionalCcy);
            notionalAmount = notionalAmount.multiply(ccyConversionRate.get());
            notionalCcy = valueCcy;
            rbLinkValue.setText(String.format(LINK_AMOUNT + " (%,.0f %s)", notionalAmount, notionalCcy));
            isNotionalConversionRequired = false;
            deriveQty(getModel(false).getLeg(0));
            deriveQty(getModel(false).getLeg(1));
        }
    }


    // OE
    @Override
    public void messageCreatedFromLeg(OEMessage message)
    {
        // OEMessage message is message for ONE leg.
        String link = "link-none";
        // The default is link-none; the button group lets only one of the checks below hold.
        if (rbLinkQty.isSelected())
        {
            link = "link-qty";
        }
        if (rbLinkValue.isSelected())
        {
            link = "link-value";
        }

        // we are allowing tag #841 to be used as a marker in the OE for the Pairs strategy
        message.addField(new OEFieldString(841, link));
    }


    @Override
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message)
    {
        // Only leg 0's message restores the link mode; selecting a button fires the link listener,
        // and an unknown value leaves the selection unchanged.
        if (leg.getLegNum() == 0)
        {
            String linkStr = message.getString(841);
            if (linkStr.equals("link-none"))
            {
                rbLinkNone.setSelected(true);
            }
            if (linkStr.equals("link-qty"))
            {
                rbLinkQty.setSelected(true);
            }
            if (linkStr.equals("link-value"))
            {
                rbLinkValue.setSelected(true);
            }
        }
    }

    @Override
    public void openTicketEvent(SyntheticSymbolEvent mpe)
    {
        // The event's synthetic symbol is expected to be a MonitoredPair; both legs are filled
        // from it, and an UNWIND event inverts the ticket afterwards.
        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
        setSyntheticSymbolName(mPair.getName());
        fill(mPair, 0, 1);

        if (mpe.typeEquals(SyntheticSymbolEvent.Type.UNWIND))
        {
            invert(false, true);
        }
    }

    /**
     * Passes the same pair object to setSymbol for both leg indexes.
     */
    public void fill(MonitoredPair mPair, int leg1, int leg2)
    {
        setSymbol(leg1, mPair);
        setSymbol(leg2, mPair);
    }

    /**
     * Uses compareTo, not equals, so a zero with any scale, such as 0.00, also counts as not
     * dividable.
     */
    public boolean isDividable(BigDecimal bd)
    {
        return bd != null && bd.compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * True only when the combo holds exactly "Trading".
     */
    protected boolean isTradingCcy()
    {
        return VALUE_CCY_TRADING.equals(getAttr(VALUE_CCY).getStringValue());
    }
}
