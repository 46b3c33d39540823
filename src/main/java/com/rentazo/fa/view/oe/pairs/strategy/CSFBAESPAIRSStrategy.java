package com.rentazo.fa.view.oe.pairs.strategy;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.AmountLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DisplaySizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Enhanced PAIRS strategy with price multiplier, price intercept, display size,
 * stop loss and adjusted price leg attributes, plus an invert button.
 */
public class CSFBAESPAIRSStrategy extends AbstractMultiLegStrategy implements PairsMktDataListener {
    /**
     * These exact strings are passed to getFixIdForTitle to look up order-entry ids, so they must
     * match those titles character for character.
     */
    private static final String EIE_PORTFOLIO_TACTIC = "Portfolio Tactic"; //EIE field name
    private static final String EIE_PRICE_MULTIPLIER = "Price Multiplier"; //EIE field name
    private static final String EIE_PRICE_INTERCEPT = "Price Intercept"; //EIE field name
    private static final String EIE_DISPLAY_SIZE = "DisplaySize"; //EIE field name
    private static final String EIE_STOP_LOSS_LIMIT = "Stop Loss Limit"; //EIE field name

    protected static final String SHARES = IdeaLinkBundleFactory.getString("PAIRS_Shares");
    protected static final String PRICE_MULTIPLIER = IdeaLinkBundleFactory.getString("PAIRS_Ratio");
    protected static final String PRICE_INTERCEPT = IdeaLinkBundleFactory.getString("PAIRS_Spread");
    protected static final String DISPLAY_SIZE = IdeaLinkBundleFactory.getString("PAIRS_LegSize");
    protected static final String STOP_LOSS_LIMIT = IdeaLinkBundleFactory.getString("PAIRS_StopLoss");
    protected static final String ADJUSTED_PRICE = IdeaLinkBundleFactory.getString("PAIRS_AdjustedPrice");
    protected static final String LIMIT_PRICE = "Limit\r\nPrice";
    /**
     * Index 0 holds leg 1's adjusted price and index 1 the other leg's. NaN means not known yet,
     * and the in/out-of-the-money label stays blank until both are known.
     */
    protected Double[] adjPrices = {Double.NaN, Double.NaN};
    protected static final String BLANK = "";
    protected static final String IN_THE_MONEY = IdeaLinkBundleFactory.getString("PAIRS_InTheMoney");
    protected static final String OUT_OF_THE_MONEY = IdeaLinkBundleFactory.getString("PAIRS_OutOfTheMoney");
    protected String labelText = BLANK;
    private JButton btnInvert = new JButton(IdeaLinkBundleFactory.getString("PAIRS_Invert"));

    private ActionListener invertAction = null;
    // the invert button is shown by default
    private boolean showInvertButton = true;

    public boolean init() {
        setCurrentMode(AbstractMultiLegStrategy.Mode.SETUP);

        // Minimum, default and maximum are all 1, so the buy/sell count is pinned at one.
        setMinBuySellCount(1);
        setDefaultBuySellCount(1);
        setMaxBuySellCount(1);

        PairsAttribute portfolioTactic = new PairsAttribute(getTicketId(), EIE_PORTFOLIO_TACTIC);
        // Hidden attribute with a default of 1; the long value is sent as a string.
        portfolioTactic.oeId(getFixIdForTitle(EIE_PORTFOLIO_TACTIC)).defaultValue(1).
                transform(new PairsAttribute.LongToStringValueTransformer());
        addHiddenAttribute(portfolioTactic);

        SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, SHARES);
        // The same id 22 is read back in setAttributesFromAction, so both places must change
        // together.
        sharesAttribute.oeId(22);

        DoubleLegAttribute multiplierAttribute = new DoubleLegAttribute(getTicketId(), null, PRICE_MULTIPLIER);
        multiplierAttribute.setDecimalPlaces(4);
        multiplierAttribute.
                oeId(getFixIdForTitle(EIE_PRICE_MULTIPLIER)).defaultValue(1.0d).
                transform(new PairsAttribute.DoubleToStringValueTransformer());

        DoubleLegAttribute interceptAttribute = new DoubleLegAttribute(getTicketId(), null, PRICE_INTERCEPT);
        interceptAttribute.setDecimalPlaces(4);
        // The intercept may be negative, down to -10,000,000.
        interceptAttribute.setMinimumValue(-10000000.0d);
        interceptAttribute.
                oeId(getFixIdForTitle(EIE_PRICE_INTERCEPT)).defaultValue(0.0d).
                transform(new PairsAttribute.DoubleToStringValueTransformer());

        DisplaySizeLegAttribute displaySizeAttribute = new DisplaySizeLegAttribute(getTicketId(), null, DISPLAY_SIZE);
        displaySizeAttribute.oeId(getFixIdForTitle(EIE_DISPLAY_SIZE));
        displaySizeAttribute.transform(new PairsAttribute.LongToStringValueTransformer());

        AmountLegAttribute stopLossAttribute = new AmountLegAttribute(getTicketId(), null, STOP_LOSS_LIMIT);
        stopLossAttribute.oeId(getFixIdForTitle(EIE_STOP_LOSS_LIMIT));
        stopLossAttribute.transform(new PairsAttribute.DoubleToStringValueTransformer());

        PriceLegAttribute limitPriceAttribute = new PriceLegAttribute(getTicketId(), null, LIMIT_PRICE);
        limitPriceAttribute.oeId(61);
        // A new leg starts as a market order; legCreatedFromMessage and valueChanged restore this
        // text too.
        limitPriceAttribute.defaultValue(PriceIncrementEditor.MARKET_TEXT);
        limitPriceAttribute.setDecimalPlaces(2);

        // this is a read-only attribute.
        DoubleLegAttribute adjustedPriceAttribute = new DoubleLegAttribute(getTicketId(), null, ADJUSTED_PRICE);
        // This value is filled by PairsUtils.calculateAdjustedPrice, never by the user, and is
        // bounded to ±999,999,999.9999.
        adjustedPriceAttribute.setReadOnlyRenderer(true);
        adjustedPriceAttribute.setEditable(false);
        adjustedPriceAttribute.setDecimalPlaces(4);
        adjustedPriceAttribute.setMinimumValue(-999999999.9999d);
        adjustedPriceAttribute.setMaximumValue(999999999.9999d);

        addLegAttribute(sharesAttribute);
        addLegAttribute(multiplierAttribute);
        addLegAttribute(interceptAttribute);
        addLegAttribute(displaySizeAttribute);
        addLegAttribute(stopLossAttribute);
        addLegAttribute(limitPriceAttribute);
        addLegAttribute(adjustedPriceAttribute);

        PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

        btnInvert.setName("csfb.button.invert");
        // Read only here, so setShowInvertButton has an effect only if called before init.
        if (showInvertButton) {
            invertAction = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    invert();
                }
            };
            addCommandButtonToTicket(btnInvert);
            btnInvert.addActionListener(invertAction);
        }
        return true;
    }

    public void cleanup() {
        if (isGUIInitialized()) {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);

            if (invertAction != null && btnInvert != null) {
                btnInvert.removeActionListener(invertAction);
            }

            removeCommandButtonFromTicket(btnInvert);
        }
        super.cleanup();
    }

    protected void invert() {
        // invert the sides
        invert(false, true);

        // override logic in method to ensure short sell value is defaulted correctly. 
        ShortSellLegAttribute shortSellAttr = (ShortSellLegAttribute) getAttr(otherQtyLeg, ShortSellLegAttribute.NAME);
        shortSellAttr.setValueForMode(getCurrentMode());

        // Both cached prices are cleared because they belonged to the pre-swap sides; keeping them
        // would give a wrong label until both legs recalculate.
        adjPrices[0] = Double.NaN;
        adjPrices[1] = Double.NaN;

        repaint();
    }

    public void mktDataChanged(PairsLeg leg, SymbolData symbolData) {
        // The leg is handed to InvokeLater and read back through getObject(). Errors are logged so
        // one bad update does not escape the callback.
        new InvokeLater(leg) {
            public void run() {
                try {
                    PairsUtils.calculateAdjustedPrice(CSFBAESPAIRSStrategy.this.getModel(false), (PairsLeg) getObject(), ADJUSTED_PRICE, PRICE_MULTIPLIER, PRICE_INTERCEPT);
                } catch (Exception ex) {
                    Log.err(this, "Error calculating adjusted price", ex);
                }
            }
        }.invoke();
    }

    public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {

        try {
            // if display size is larger than shares, set it to shares
            IntegerLegAttribute displaySizeAttr = (IntegerLegAttribute) leg.getLegAttribute(DISPLAY_SIZE);
            // A null display size or share count fails on unboxing; it is caught below and logged.
            Long displaySize = displaySizeAttr.getLongValue();
            Long shares = ((IntegerLegAttribute) leg.getLegAttribute(SHARES)).getLongValue();
            if (displaySize > shares) {
                displaySizeAttr.setValueQuietly(shares);
            }
        } catch (Exception ex) {
            // Logged rather than rethrown so the limit-price step below still runs.
            Log.err(this, "Unable to adjust display size, " + ex.toString());
        }

        try {
            // if there is a market order, change the limit price to be the market text
            if (message.getOrderType() == 0) {
                PriceLegAttribute limit = (PriceLegAttribute) leg.getLegAttribute(LIMIT_PRICE);
                limit.setValueQuietly(PriceIncrementEditor.MARKET_TEXT);
            }
        } catch (Exception ex) {
            Log.err(this, "Unable to adjust limit price, " + ex.toString());
        }

    }

    /**
     * Method to take action when an attribute has changed
     *
     * @param attr the changed attribute
     */
    public void valueChanged(PairsAttribute attr) {

        String name = attr.getName();
        // Assumes every attribute routed here is a leg attribute; any other type throws
        // ClassCastException.
        PairsLeg leg = ((PairsLegAttribute) attr).getLeg();

        // if one of the parameters has been changed, re-calculate the adjusted price
        if (name.equals(PRICE_MULTIPLIER) || name.equals(PRICE_INTERCEPT)) {
            PairsUtils.calculateAdjustedPrice(getModel(false), leg, ADJUSTED_PRICE, PRICE_MULTIPLIER, PRICE_INTERCEPT);
        }

        else if (name.equals(SymbolLegAttribute.NAME)) {
            // if the symbol was cleared, the adjusted price changes to nan - which displays as blank
            Object o = attr.getValue();
            // Anything other than SymbolData, including null, is treated as a cleared symbol.
            if (o instanceof SymbolData) {
                PairsUtils.calculateAdjustedPrice(getModel(false), leg, ADJUSTED_PRICE, PRICE_MULTIPLIER, PRICE_INTERCEPT);
            } else {
                // set the adjusted price to be nan
                if (leg.getLegNum() == 1) {
                    adjPrices[0] = Double.NaN;
                } else {
                    adjPrices[1] = Double.NaN;
                }
                // change the limit price to be market again
                PriceLegAttribute limit = (PriceLegAttribute) leg.getLegAttribute(LIMIT_PRICE);
                limit.setValueQuietly(PriceIncrementEditor.MARKET_TEXT);
            }
        }

        // check if the leg is in the money or out of the money
        else if (name.equals(ADJUSTED_PRICE)) {
            setInTheMoneyDisplay(leg, attr);
        }

        // if the shares are defaulted, make the display size 10% of the shares
        else if (name.equals(SHARES)) {
            defaultDisplaySizeToTenPercent(leg);
        }

        // display size cannot be > shares or < 100 or shares if shares < 100
        else if (name.equals(DISPLAY_SIZE)) {
            checkDisplaySize(((PairsLegAttribute)attr).getLeg());
        }
    }

    /**
     * Check that the display size is in range.
     *
     * @param leg the leg
     */
    protected void checkDisplaySize(PairsLeg leg) {
        IntegerLegAttribute sharesAttr = (IntegerLegAttribute) leg.getLegAttribute(SHARES);
        IntegerLegAttribute displaySizeAttr = (IntegerLegAttribute) leg.getLegAttribute(DISPLAY_SIZE);
        // If either attribute is missing, nothing happens; if both exist but have no value, this
        // throws.
        if (sharesAttr != null && displaySizeAttr != null) {
            Long shares = sharesAttr.getLongValue();
            Long displaySize = displaySizeAttr.getLongValue();
            if (shares != null && displaySize != null) {
                Long newDisplaySize = getNormalizedDisplaySize(shares, displaySize);
                // Writes only on a real change, so if setValue leads back here, the second pass
                // finds nothing to do.
                if (!newDisplaySize.equals(displaySize)) {
                    displaySizeAttr.setValue(newDisplaySize);
                }
            } else {
                throw new IllegalStateException("Required attributes have no values");
            }
        }
    }

    /**
     * Get a "normalized" display size given the shares and the fixed size.
     * This is the exception condition for this method:
     * If shares < 100 and display size > shares we reset display size to shares.
     *
     * @param shares      the shares
     * @param displaySize proposed display size, not normalized
     * @return the normalized display size.
     */
    protected Long getNormalizedDisplaySize(Long shares, Long displaySize) {
        // size must be no larger than shares
        final Long max = shares;
        // size must be no smaller that the lesser of shares and 100
        final Long min = shares < 100 ? shares : 100;

        // make sure display size is within bounds
        if (displaySize > max) {
            displaySize = max;
        } else if (displaySize < min) {
            displaySize = min;
        }
        return displaySize;
    }

    /**
     * Display the in the money/out of the money condition.
     *
     * @param leg  the leg whose adjusted price changed
     * @param attr the adjusted price attribute
     */
    private void setInTheMoneyDisplay(PairsLeg leg, PairsAttribute attr) {
        // A null value counts as NaN; any non-null value must be a Double.
        if (leg.getLegNum() == 1) {adjPrices[0] = attr.getValue() == null ? Double.NaN : (Double) attr.getValue();}
        else {adjPrices[1] = attr.getValue() == null ? Double.NaN : (Double) attr.getValue();}

        String newLabelText = BLANK;
        // Leg 2 above leg 1 means in the money, leg 1 above leg 2 means out of the money, and
        // equal prices give a blank label. Example: 10.5 and 11.0 gives in the money.
        if (!adjPrices[0].isNaN() && ! adjPrices[1].isNaN()) {
            if (adjPrices[1] > adjPrices[0]) {newLabelText = IN_THE_MONEY;}
            else if (adjPrices[0] > adjPrices[1]) {newLabelText = OUT_OF_THE_MONEY;}
        }
        // Status text is pushed only when the label actually changes.
        if (!newLabelText.equals(labelText)) {
            labelText = newLabelText;
            setTicketStatusText(labelText);
        }
    }

    /**
     * Set the display size.
     *
     * @param leg the leg
     */
    protected void defaultDisplaySizeToTenPercent(PairsLeg leg) {
        PairsAttribute displaySizeAttr = leg.getLegAttribute(DISPLAY_SIZE);
        PairsAttribute sharesAttr = leg.getLegAttribute(SHARES);
        Long shares = ((SizeLegAttribute) sharesAttr).getLongValue();
        // set display size default initially to be the shares
        Long displaySize = shares;
        // Example: 5000 shares gives 500. 800 gives 80, raised to 100. 100 or fewer keeps the
        // share count. Null shares fails on unboxing.
        if (displaySize > 100) {
            displaySize = displaySize / 10;
            if (displaySize < 100) {
                displaySize = 100l;
            }
        }
        Long newDisplaySize = getNormalizedDisplaySize(shares, displaySize);
        displaySizeAttr.setValue(newDisplaySize);
    }

    public boolean isShowInvertButton() {
        return showInvertButton;
    }

    public void setShowInvertButton(boolean showInvertButton) {
        this.showInvertButton = showInvertButton;
    }

    @Override
    public void openTicketEvent(SyntheticSymbolEvent mpe) {
        // Assumes the event's synthetic symbol is a MonitoredPair.
        MonitoredPair mp = (MonitoredPair) mpe.getSyntheticSymbol();
        setSyntheticSymbolName(mp.getName());

        // set up the legs with respective symbols
        setSymbol(mainQtyLeg, mp);
        setSymbol(otherQtyLeg, mp);
    }

    @Override
    public void setAttributesFromAction(final OrderAttributes orderAttributes) {
        // Only the main leg's shares are set from the action. A missing id 22 throws
        // NullPointerException.
        IntegerAttribute sizeAttribute = (IntegerAttribute) orderAttributes.get(22);
        int size = sizeAttribute.getInteger();

        PairsAttribute shares = getModel().getLeg(mainQtyLeg).getLegAttribute(SHARES);
        shares.setValue(size);
    }
}
