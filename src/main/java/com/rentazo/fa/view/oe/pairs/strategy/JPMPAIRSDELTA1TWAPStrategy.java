/*
 * Base pair-order strategy with exactly one buy leg and one sell leg. init registers hidden header
 * attributes, per-leg shares, price and value attributes, a basket Pair ID, a start time and, when
 * useEndTime is set, an end time, then defines field interactions and registers for market data.
 * Market-data ticks and edits to symbol or shares both reach setTradeAmount, which recomputes a
 * leg's notional value from its share count and bid or ask. Panels are built with FormLayout
 * through the shared addToPanel helpers. After each send the Pair ID is regenerated, and cleanup
 * removes the market-data listener.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JPMPAIRSDELTA1TWAPStrategy extends AbstractMultiLegStrategy implements PairsMktDataListener {
    /**
     * The EIE_ titles are passed to getFixIdForTitle and getExtraInfoEntry to find ids and
     * entries; they are not display text.
     */
    private static final String EIE_PRODUCT_VERSION = "Product Version";
    private static final String EIE_EMS_NAME = "OMS/EMS Name";
    private static final String EIE_EMS_VERSION = "OMS/EMS Version";
    private static final String EIE_PAIRID = "PairID";
    private static final String EIE_START_TIME = "Start Time";
    private static final String EIE_END_TIME = "EndTime";

    /**
     * ITM_PREFIX ends inside the font tag, so each ITM state string starts with the color and a
     * closing '>', e.g. prefix + "green>In the Money" + suffix gives a complete bold green font
     * element.
     */
    protected static final String ITM_PREFIX = "<html><body><b><font size=+1 color=";
    protected static final String ITM_SUFFIX = "</font></b></body></html>";

    protected static final String ITM_SPREAD = " = ";
    protected static final String ITM_IN_THE_MONEY = "green>In the Money";
    protected static final String ITM_OUT_OF_THE_MONEY = "gray>Out of the Money";
    protected static final String LABEL_SUFFIX = ": ";

    protected static final String SHARES = "Shares";
    /**
     * These strings are both display labels and the keys used by getLegAttribute to look the
     * attributes up again, e.g. the price attribute is found under "Type".
     */
    protected static final String LIMIT_PRICE = "Type";
    protected static final String TRADE_AMOUNT = "Value";

    protected static final String NAME = "Pair ID";
    protected static final String START_TIME = "Start Time";
    protected static final String END_TIME = "End Time";

    protected PairsBasketAttribute nameAttr;
    protected TimeBasketAttribute startTimeAttr;
    protected TimeBasketAttribute endTimeAttr;

    /**
     * Shared with subclasses so that double-valued attributes are sent as strings.
     */
    protected PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
    protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();

    /**
     * valueChanged pushes the changed attribute on entry and pops it on exit, so the stack holds
     * the attributes whose change handling is still running.
     */
    Stack<PairsAttribute> stack = new Stack<PairsAttribute>();

    List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();
    /**
     * option to create the EndTime attribute. false means no end time attribute is created
     */
    protected boolean useEndTime = true;
    /**
     * Read only once in init, when the price attribute's editability is set; changing it later
     * does not affect an attribute that already exists.
     */
    protected boolean enableLimitPrices = false;
    @SuppressWarnings("FieldCanBeLocal") protected boolean setSharesBasedOnMktValue = false;
    /**
     * Set true only while the market-data update runs on the event thread.
     */
    protected boolean isMktValueUdateInProgress = false;

    /**
     * Min, default and max counts of 1 fix the ticket at one buy leg and one sell leg.
     */
    @Override
    public boolean init() {
        setMinBuySellCount(1);
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);
        setUseDefaultBasketPanel(false);

        PairsAttribute apiVersion = new PairsAttribute(getTicketId(), EIE_PRODUCT_VERSION);
        apiVersion.oeId(getFixIdForTitle(EIE_PRODUCT_VERSION));
        apiVersion.defaultValue("1.0");
        addHiddenAttribute(apiVersion);

        PairsAttribute emsName = new PairsAttribute(getTicketId(), EIE_EMS_NAME);
        emsName.oeId(getFixIdForTitle(EIE_EMS_NAME));
        emsName.defaultValue("RENTAZO");
        addHiddenAttribute(emsName);

        PairsAttribute emsVersion = new PairsAttribute(getTicketId(), EIE_EMS_VERSION);
        emsVersion.oeId(getFixIdForTitle(EIE_EMS_VERSION));
        emsVersion.defaultValue(Util.getVersionString());
        addHiddenAttribute(emsVersion);

        SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, SHARES);
        sharesAttribute.oeId(22);
        addLegAttribute(sharesAttribute);

        PriceLegAttribute priceLimitAttribute = new PriceLegAttribute(getTicketId(), null, LIMIT_PRICE);
        priceLimitAttribute.oeId(61);
        priceLimitAttribute.defaultValue(PriceIncrementEditor.MARKET_TEXT);
        priceLimitAttribute.setDecimalPlaces(2);
        // With enableLimitPrices false the price stays at its market default and cannot be edited.
        priceLimitAttribute.setEditable(enableLimitPrices);
        addLegAttribute(priceLimitAttribute);

        DoubleLegAttribute tradeAmountAttribute = new DoubleLegAttribute(getTicketId(), null, TRADE_AMOUNT);
        tradeAmountAttribute.setDecimalPlaces(2);
        tradeAmountAttribute.transform(new PairsAttribute.DoubleToStringValueTransformer());
        tradeAmountAttribute.setEditable(false);
        addLegAttribute(tradeAmountAttribute);

        nameAttr = new StringBasketAttribute(getTicketId(), NAME, 15);
        nameAttr.oeId(getFixIdForTitle(EIE_PAIRID));
        // Starts with a generated id, which orderSent replaces after every send and
        // openTicketEvent replaces with the pair name.
        nameAttr.setValue(getUniqueID());
        nameAttr.setEditable(false);
        addBasketAttribute(nameAttr);

        startTimeAttr = new TimeBasketAttribute(getTicketId(), START_TIME, "NOW", getExtraInfoEntry(EIE_START_TIME));
        startTimeAttr.defaultValue("NOW");
        startTimeAttr.oeId(getFixIdForTitle(EIE_START_TIME));
        addBasketAttribute(startTimeAttr);

        // Subclasses that need no end time must clear useEndTime before calling this init;
        // otherwise endTimeAttr is created here.
        if (useEndTime) {
            endTimeAttr = new TimeBasketAttribute(getTicketId(), END_TIME, "", getExtraInfoEntry(EIE_END_TIME));
            endTimeAttr.setAllowBlank(true);
            endTimeAttr.oeId(getFixIdForTitle(EIE_END_TIME));
            addBasketAttribute(endTimeAttr);
        }

        // Interactions are defined before registering for market data, so the first tick already
        // finds the symbol and shares handlers in place.
        defineFieldInteractions();
        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        return true;
    }

    @Override
    public void postInit() {
        // Placed after the leg table here rather than in init; the sell leg's short-sell default
        // is also set here, through getModel(false).
        setComponentAfterLegTable(startTimeAttr.getComponent());

        // default short sell to NO on the sell leg
        getModel(false).getSellLeg().getLegAttribute(ShortSellLegAttribute.NAME).defaultValue(ShortSellLegAttribute.NO);
    }

    protected String getUniqueID() {
        return AutoBorrowUtil.getUniqueLocateId();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The listener is removed only when the GUI was initialized.
        if (isGUIInitialized()) {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
        }
    }

    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation) {
        // Any orientation other than RIGHT or BOTTOM gets no panel (null).
        if (basketOrientation.equals(BasketOrientation.RIGHT)) {
            return getRightPanel();
        } else if (basketOrientation.equals(BasketOrientation.BOTTOM)) {
            return getBottomPanel();
        }
        return null;
    }

    protected JPanel getRightPanel() {
        CellConstraints cc = new CellConstraints();

        JPanel namePanel = new JPanel(new FormLayout("5dlu, fill:[100px,default,150px], 5dlu", "0, default, 1dlu"));
        namePanel.add(nameAttr.getComponent(), cc.xy(2, 2));
        namePanel.setBorder(BorderFactory.createTitledBorder(nameAttr.getName()));
        return namePanel;
    }

    protected JPanel getBottomPanel() {
        CellConstraints cc = new CellConstraints();

        JPanel mainPanel = new JPanel(
                new FormLayout("1dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow",
                        "1dlu, fill:default, 2dlu, fill:default, 2dlu"));
        // Only the time panel is placed, in content column 8, leaving the other columns empty.
        mainPanel.add(getTradingHorizonPanel(), cc.xy(8, 2));

        return mainPanel;
    }

    protected JPanel getTradingHorizonPanel() {
        CellConstraints cc = new CellConstraints();
        String rowSpec = "fill:[20px,default,25px]";
        String twoRowsSpec = "3dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 3dlu:grow";
        // Display the start time and end time
        JPanel timePanel = new JPanel(
                new FormLayout("2dlu, left:[35dlu,default], 2dlu, fill:default, 2dlu, 2dlu:grow", twoRowsSpec));
        addToPanel(timePanel, cc, startTimeAttr, 2, 2);
        // Reads endTimeAttr, which is only created when useEndTime was true at init; the
        // expected-volume subclass builds its own bottom panel and does not call this method.
        addToPanel(timePanel, cc, endTimeAttr, 4, 2);
        timePanel.setBorder(BorderFactory.createTitledBorder("Trading Horizon"));
        return timePanel;
    }

    /**
     * Uses the attribute's own name as the label text.
     */
    protected void addToPanel(JPanel panel, CellConstraints cc, PairsBasketAttribute attribute, int row, int col) {
        addToPanel(panel, cc, attribute.getName(), attribute, row, col);
    }

    /**
     * The row parameter comes before col, but cc.xy takes column first; the label goes at col and
     * the component two columns to its right, past the spacer, e.g. row 2, col 2 puts the label at
     * (2,2) and the component at (4,2).
     */
    protected void addToPanel(JPanel panel, CellConstraints cc, String label, PairsBasketAttribute attribute, int row,
            int col) {
        panel.add(new JLabel(label + LABEL_SUFFIX), cc.xy(col, row));
        panel.add(attribute.getComponent(), cc.xy(col + 2, row));
    }

    public void setInTheMoneyDisplay() {
        setTicketStatusText(ITM_PREFIX + ITM_IN_THE_MONEY + ITM_SUFFIX);
    }

    /**
     * Returns early when the leg has no shares attribute or no value yet, and keeps the previous
     * trade amount when PairsUtils returns NaN for the notional.
     */
    public void setTradeAmount(PairsLeg leg) {
        double notional;
        long shares;
        PairsAttribute attr;

        // get # of shares
        attr = leg.getLegAttribute(SHARES);
        if (attr == null || attr.getValue() == null) {
            return; // no number of shares yet
        }
        // The shares value is cast to Long, so the attribute must hold a Long here.
        shares = (Long) attr.getValue();

        // Uses the leg's bid or ask price from PairsUtils.getBidOrAsk with the current share
        // count.
        notional = PairsUtils.getNotional(getModel(false), PairsUtils.getBidOrAsk(leg), shares);
        if (!Double.isNaN(notional)) {
            attr = leg.getLegAttribute(TRADE_AMOUNT);
            attr.setValue(notional);
        }
    }

    @Override
    public void mktDataChanged(PairsLeg leg, SymbolData symbolData) {
        // Ticks that arrive before the model exists are dropped.
        if (getModel(false) == null) {
            return;
        }
        // The leg is passed to InvokeLater and read back with getObject, so the update runs on the
        // event thread and does not read fields that may change meanwhile.
        new InvokeLater(leg) {
            @Override
            public void run() {
                try {
                    isMktValueUdateInProgress = true;
                    setInTheMoneyDisplay();
                    setTradeAmount((PairsLeg) getObject());
                    isMktValueUdateInProgress = false;

                } catch (Exception ex) {
                    Log.err(this, "Error calculating based on market data", ex);
                }
            }
        }.invoke();
    }

    @Override
    public void valueChanged(PairsAttribute attr) {
        // Looks up both legs' symbol data before the change is handled.
        SymbolData sym1 = getModel(false).getLeg(mainQtyLeg).getSymbolData();
        SymbolData sym2 = getModel(false).getLeg(otherQtyLeg).getSymbolData();
        boolean isEnabled = false;

        if ((sym1 != null) & (sym2 != null)) { // both symbols selected?
            isEnabled = true;
        }
        // Pushed before the try and popped after the catch, so the stack is popped even when a
        // derived value throws.
        stack.push(attr);
        try {
            // Stays null when a basket attribute changed, so interactions receive a null leg in
            // that case.
            PairsLeg leg = null; // initialized to keep compiler happy

            if (attr instanceof PairsLegAttribute) {
                leg = ((PairsLegAttribute) attr).getLeg();
            }
            // run through all custom field interactions and set the derived values
            for (FieldInteraction fi : fieldInteractions) {
                // Every matching interaction runs, in the order it was added.
                if (fi.isMatch(attr)) {
                    fi.setDerivedValues(attr, leg);
                }
            }
        } catch (Exception e) {
            Log.err(this, "Exception deriving values based on field change", e);
        }

        // Display the trade status
        setInTheMoneyDisplay();
        // The in-the-money status is redrawn after every change, including ones that failed above.
        stack.pop();
    }

    // Define field interactions here.
    // Add a new instance to fieldInteractions for each attribute for
    // which you want to handle state changes (i.e. field dependencies).
    public void defineFieldInteractions() {

        // Handle symbol change
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
            // A symbol change recomputes the trade amount for the leg whose symbol changed.
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                setTradeAmount(leg);
            }
        });

        // Handle shares change
        fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SHARES) {
            // A shares change recomputes that leg's notional the same way.
            @Override
            public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
                setTradeAmount(leg);
            }
        });

    }

    /**
     * A new id is generated after each send so the next order from this ticket does not reuse the
     * Pair ID.
     */
    @Override
    public void orderSent() {
        nameAttr.setValue(getUniqueID());
    }

    /**
     * Order type 0 makes the price field show the market text rather than a number.
     */
    @Override
    public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {
        int otype = message.getOrderType();
        // special case for market order - set limit price field
        if (otype == 0) {
            leg.getLegAttribute(LIMIT_PRICE).setValue(PriceIncrementEditor.MARKET_TEXT);
        }
    }

    /**
     * fills in basket based on synthetic symbol
     */
    @Override
    public void openTicketEvent(SyntheticSymbolEvent mpe) {
        // The event's synthetic symbol is cast to MonitoredPair, so this handler expects pair
        // events only.
        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
        setSyntheticSymbolName(mPair.getName());

        // fill in the symbols
        fill(mPair, 0, 1);
        // Symbols are first filled into legs 0 and 1; an UNWIND event then inverts the pair.
        if (mpe.typeEquals(SyntheticSymbolEvent.Type.UNWIND)) {
            // unwind: invert the pair
            invert(false, true);
        }
        // set Basket Name Attribute to pair name
        PairsAttribute attr = getAttr(NAME);
        // Replaces the generated Pair ID with the monitored pair's name.
        attr.setValue(mPair.getName());
    }

    /**
     * Calls setSymbol for each of the two leg indexes with the same pair, once per leg.
     */
    public void fill(MonitoredPair mPair, int leg1, int leg2) {
        setSymbol(leg1, mPair);
        setSymbol(leg2, mPair);
    }
}
