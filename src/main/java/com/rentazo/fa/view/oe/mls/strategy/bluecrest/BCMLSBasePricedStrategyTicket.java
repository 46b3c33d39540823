package com.rentazo.fa.view.oe.mls.strategy.bluecrest;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest.BCMLSDestProvider;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.util.ClickTradingData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * This class extends the "base MLS ticket", showing the Activation Rule panel
 */
public abstract class BCMLSBasePricedStrategyTicket extends BCMLSBaseStrategyTicket
{
    //-------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------

    // Indexes for the multipliers applied for each term leg
    private static final int MULTIPLIER_PRICE_RATIO = 0;
    /**
     * Both indexes must stay below MULTIPLIER_COUNT, which sizes each leg's multipliers.
     */
    private static final int MULTIPLIER_FX_RATE = 1;
    private static final int MULTIPLIER_COUNT = 2;

    private static final String INPUT_ERROR   = "Input Error";
    private static final String VALUE_REQUIRED_FOR   = "A value is required for ";

    //-------------------------------------------------------------------------
    // MEMBERS
    //-------------------------------------------------------------------------

    // A collection of multiple terms, that are the result from the terms calculation
    private MultiLegSpread.Terms terms  = new MultiLegSpread.Terms();
    // The configuration for the terms calculation
    private MultiLegSpread.TermsConfig termsConfig    = new MultiLegSpread.TermsConfig();
    // A collection of the details needed for each leg
    private final   List<MultiLegSpread.TermsLegInfo>  termsLegInfoList = new ArrayList<MultiLegSpread.TermsLegInfo>();

    private AtomicBoolean disposed = new AtomicBoolean(false);


    //-------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------
    /**
     * Constructor
     *
     */
    public BCMLSBasePricedStrategyTicket()
    {
        // always show bid and ask sizes
        quoteBidAskSize = true;
    }


    //-------------------------------------------------------------------------
    // ABSTRACT METHODS
    //-------------------------------------------------------------------------
    /**
     * Test to see if it is valid to perform the bid ask calculation for the two terms.
     * @param term1 first term of the two activation rule terms
     * @param term2 second term of the two activation rule terms
     * @return true if sane to calculate this.
     */
    abstract protected boolean isBidAskValid(java.math.BigDecimal term1, java.math.BigDecimal term2);

    /**
     * Do calculation on bid and ask at the same time, for example:
     * difference -- firstTerm - secondTerm
     *
     * @param term1 first term of the activation rule
     * @param term2 second term of the activartion rule.
     * @param decimals number of decimals of the spread
     */
    abstract protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals);



    //-------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //-------------------------------------------------------------------------
    /**
     * Initialize the ticket and the panel that shows the activation rule
     *
     * @return true if the initialization was Ok; false if any errors
     */
    @Override
    public boolean init()
    {
        // The activation rule panel is created even when the parent init fails; the parent's
        // result is returned unchanged.
        boolean isOK = super.init();

        // show all prices
        showPrice = true;

        // show that activation rule is in use
        showActivationRule = true;

        // set reference to the panel that shows the activation rule
        rulePanel = new ActivationRulePanel();
        rulePanel.setBorder(BorderFactory.createEmptyBorder());
        return isOK;
    }

    /**
     * Release the terms calculation resources when the ticket is closed
     */
    @Override
    public void cleanup()
    {
        // Runs the release only once, even with repeated or concurrent calls; a second pass would
        // call dispose on terms and termsConfig after they have been set to null.
        if (disposed.compareAndSet(false, true))
        {
            super.cleanup();
            terms.dispose();
            terms = null;

            termsConfig.dispose();
            termsConfig = null;

            for (MultiLegSpread.TermsLegInfo termLegInfo : termsLegInfoList)
            {
                termLegInfo.dispose();
            }
            termsLegInfoList.clear();
        }
    }

    /**
     * Called when the ticket is opened, to allow the ticket to initialize itself
     *
     * @param clickTradingData the ClickTradeData that has the configuration/settings to load to the ticket
     * @param mpe              if opened from a quickview, will contain the quote
     * @param targetLegs       optional target legs
     */
    @Override
    public void openTicketEvent(ClickTradingData clickTradingData, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs)
    {
        isPriceInitialized = true;
        // Kept false while the parent opens the ticket and the price is set, so any
        // setInTheMoneyDisplay call made along the way returns at once; it turns true only after
        // setPrice.
        isInTheMoneyCalcReady = false;

        // call parent class
        super.openTicketEvent(clickTradingData, mpe, targetLegs);

        // set the price from the ClickTradingData, if specified
        if (clickTradingData != null)
        {
            // setPrice runs while isInTheMoneyCalcReady is still false, so it triggers no
            // in-the-money calculation.
            setPrice(clickTradingData.getPrice(), spread);
        }

        // the ticket is initialized; the 'in the money' calculations for the activation rule can now start
        isInTheMoneyCalcReady = true;

    }

    /**
     * Validate the ticket; a spread limit price is required
     */

    @Override
    public boolean isTicketValid()
    {
        boolean isOK = super.isTicketValid();
        if (!isOK)
        {
            return isOK;
        }
        String error = null;

        // the Spread limit price value is required
        if (spreadPriceAttr.getValue() == null || spreadPriceAttr.getValue().toString().isEmpty())
        {
            error = VALUE_REQUIRED_FOR + "Spread Limit";
        }

        // Shows the dialog and rejects the ticket; a missing value or one whose string form is
        // empty fails validation.
        if (error != null)
        {
            // show message dialog if there was a validation error with the details
            JOptionPane.showMessageDialog(this, error, BCMLSBasePricedStrategyTicket.INPUT_ERROR, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Calculate the 'in the money' price given the current prices for the multi-leg order and display the result.  This method relies on the
     * multiple legs of this multi leg order to be populated with current prices.
     */
    @Override
    public void setInTheMoneyDisplay()
    {
        if (!isInTheMoneyCalcReady)
        {
            // the ticket has not finished initializing yet
            return;
        }

        // Throttling skips a calculation less than 500 ms after the last one that ran. Example:
        // after a run at 1000 ms, a call at 1400 ms is skipped and one at 1500 ms proceeds.
        boolean isThrottled = isInTheMoneyCalcThrottled;
        long now = System.currentTimeMillis();
        // dont calc 'in the money' price if it has been within 500 ms of last time we calculated it
        if (isThrottled && now - lastInTheMoneyUpdateTime < 500L)
        {
            // skip this update
            return;
        }

        // Only calculations that pass the throttle record their time, so a steady stream of calls
        // still recalculates about every 500 ms.
        lastInTheMoneyUpdateTime = now;

        // make sure we start with a 'null' value for the 'in the money' price attribute (in case terms calc fails)
        inTheMoneyPriceAttribute.setValueQuietly(null);

        boolean isBuyingSpread = isBuySpread();
        // Buys are always priced at the ask here, which selects the ask/bid form of the formula
        // text.
        boolean isBuyAtAsk = true;
        // For activation rules, we will structure the rule in one of two ways, depending on whether we are
        // buying or selling the spread.  In both cases, we calculate value considering 'buying'
        // a leg as paying a price at the 'ask' price, and selling a leg as getting the 'bid' price.
        // For the seller of the spread, the sides are inverted, using 'oppositeSide'
        boolean isInvertLegSides = !isBuyingSpread;
        // The buyer's result puts the buys term first; the seller's puts the sells term first.
        boolean isBuysFirst = isBuyingSpread;

        try
        {
            // first ensure we have the fx rates
            if (!isFxInitialized)
            {
                getFxRateValues(spread);
            }

            String formulaText = getRuleFormulaHtmlText(isBuyingSpread, isBuyAtAsk);
            rulePanel.setFormulaText(formulaText);

            if (spread == null || getModel(false) == null)
            {
                // clear text
                rulePanel.clear();
                return;
            }
            rulePanel.setResultDecimals(spread.getDecimals());

            Optional<BigDecimal> result = Optional.empty();

            // number of legs in the model
            int legCount = getModel(false).getLegs().size();

            // initialize terms configuration options
            BCMLSDestProvider.initTermsConfig(spread, termsConfig);
            // For the seller, each leg is priced from its opposite side.
            termsConfig.useOppositeSide = isInvertLegSides;
            termsConfig.includeDescriptions = true;

            // set up our legs data, reusing the legs info instances already created
            checkTermsLegInfoList(legCount);
            for (int legIndex = 0; legIndex < legCount; legIndex++)
            {
                PairsLeg leg = getModel(false).getLeg(legIndex);
                MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);
                // Leg info instances are reused between calculations, so multipliers are reset on
                // every pass to drop the previous values.
                info.resetMultiplierValues(MULTIPLIER_COUNT);
                if (info.qtyRatio == null)
                {
                    // Created once per leg info and kept; its value is overwritten below on every
                    // pass.
                    info.qtyRatio = new MultiLegSpread.TermsLegMultiplier();
                }
                // price attribute ids used for the bid and ask of the leg
                if (isYieldTicket())
                {
                    // Yield tickets read leg bid and ask from a different pair of attribute ids
                    // than price tickets.
                    info.bidPriceAttrID = 4157;
                    info.askPriceAttrID = 4158;
                }
                else
                {
                    info.bidPriceAttrID = 35;
                    info.askPriceAttrID = 34;
                }
                // assign the leg's symbol and symbol data
                info.symbol = spread.getSymbol(legIndex);
                info.symbolData = leg.getSymbolData();

                // quantity ratio multiplier, defaulting to one
                Object attrValue = leg.getLegAttribute("Ratio");
                // A leg without a Ratio attribute counts with ratio 1; a present one is parsed
                // from its string form.
                if (attrValue != null)
                {
                    info.qtyRatio.setMultiplier("Qty Ratio", MultiLegSpread.getBigDecimal(attrValue.toString()));
                }
                else
                {
                    info.qtyRatio.setMultiplier("Qty Ratio", BigDecimal.ONE);
                }

                BigDecimal priceRatioBD = getTermsLegMultiplier(leg, "Price Ratio", Double.valueOf(1.0));
                // The index must be below MULTIPLIER_COUNT, the size the multipliers were reset to
                // above.
                info.multipliers.get(MULTIPLIER_PRICE_RATIO).setMultiplier("Price Ratio", priceRatioBD);

                BigDecimal fxRateBD = getTermsLegMultiplier(leg, "FX_Rate", Double.valueOf(1.0));
                info.multipliers.get(MULTIPLIER_FX_RATE).setMultiplier("FX_Rate", fxRateBD);
            }

            // calculate result given the leg pricing, fx rate and multipliers
            terms.clearValues(legCount);
            // Cleared before every calculation so values from an earlier pass are not read below.
            spread.getTerms(termsConfig, termsLegInfoList, terms);

            // assign the terms by buy and sell

            String firstTerm = "";
            String firstTerm2 = "";
            String secondTerm = "";
            String secondTerm2 = "";

            if (isBuysFirst)
            {
                // term[0] will be the buys terms; remember, it is possible for there to be no term....
                if (!terms.buysAtAsk.isPresent() || !terms.sellsAtBid.isPresent())
                {
                    // leave result empty, since we don't have a price for both legs
                }
                else
                {
                    // The result is set only when both sides are priced and the subclass accepts
                    // the pair; otherwise it stays empty and the calculation lines get empty term
                    // strings.
                    if (isBidAskValid(terms.buysAtAsk.get(), terms.sellsAtBid.get())) {
                        result = Optional.of(getBidAskResult(terms.buysAtAsk.get(), terms.sellsAtBid.get(), spread.getDecimals()));
                    }

                    firstTerm = terms.sBuysAtAsk;
                    firstTerm2 = terms.sBuysAtAsk2;
                    secondTerm = terms.sSellsAtBid;
                    secondTerm2 = terms.sSellsAtBid2;
                }
            }
            else
            {
                // term[0] will be the sells terms; remember, it is possible for there to be no term....
                if (!terms.buysAtAsk.isPresent() || !terms.sellsAtBid.isPresent())
                {
                    // leave result empty, since we don't have a price for both legs
                }
                else
                {
                    // Arguments are swapped for the seller, so the seller's result is sells at bid
                    // against buys at ask, and the sells side is the first display term.
                    if (isBidAskValid(terms.sellsAtBid.get(), terms.buysAtAsk.get())) {
                        result = Optional.of(getBidAskResult(terms.sellsAtBid.get(), terms.buysAtAsk.get(), spread.getDecimals()));
                    }

                    firstTerm = terms.sSellsAtBid;
                    firstTerm2 = terms.sSellsAtBid2;
                    secondTerm = terms.sBuysAtAsk;
                    secondTerm2 = terms.sBuysAtAsk2;
                }
            }

            // Calculation lines are set only for four legs or fewer.
            if (legCount <= 4)
            {
                // show formula based on terms
                String headerText = getRuleHeaderText();
                if (headerText != null && ! headerText.isEmpty()) {
                    NLabel headerLabel = rulePanel.setHeaderText(headerText);
                    headerLabel.setFontStylePct(3, .8d);
                }

                String calcText = getCalculationTextLine1(firstTerm, firstTerm2, secondTerm, secondTerm2);
                String calcText2 = getCalculationTextLine2(firstTerm, firstTerm2, secondTerm, secondTerm2);

                rulePanel.setCalculationText(calcText);
                rulePanel.setCalculation2Text(calcText2);
            }

            if (result.isPresent())
            {
                // round the result based on spread increment; round up for sells, and down for buys
                result = Optional.of(spread.round(result.get(), !isBuyingSpread));

                // An incomplete terms result is neither shown nor stored; inTheMoneyPriceAttribute
                // keeps the null set above and setResult is not called.
                if (terms.isComplete)
                {
                    rulePanel.setResult(result.get().doubleValue());
                    inTheMoneyPriceAttribute.setValueQuietly(result.get().doubleValue());
                }
            }
            else
            {
                // if for some reason we do not get a result, let the user know
                rulePanel.setResult("Insufficient liquidity for one or more legs");
            }

            Log.calc(this, "-- done");
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed; the in-the-money attribute then stays null.
            Log.err(this, "Error calculating activation rule", e);
        }
    }

    /**
     * Given a number of legs that we need to work with, adjust the size of the list
     * so that there are exactly the same number of TermsLegInfo instances as legs
     *
     * @param legCount required number of legs for terms calculation
     */
    private void checkTermsLegInfoList(int legCount)
    {
        // Grows or shrinks the list to exactly legCount; new entries get their multipliers preset
        // and removed ones are disposed. With zero legs the list ends up empty.
        while (termsLegInfoList.size() < legCount)
        {
            MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            termsLegInfoList.add(info);
        }

        // .. and check if there are too many leg instances
        while (termsLegInfoList.size() > legCount)
        {
            // remove last item in the list
            int lastIndex = termsLegInfoList.size() - 1;
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.remove(lastIndex);
            info.dispose();
        }
    }


    /**
     * Returns the attribute's value, falling back to defaultIfNull when the leg has no such
     * attribute or it holds no value; returns null only if both are missing.
     */
    private BigDecimal getTermsLegMultiplier(PairsLeg leg, String attrName, Double defaultIfNull)
    {
        BigDecimal bdValue = null;
        PairsAttribute attr = leg.getLegAttribute(attrName);
        if (attr != null)
        {
            bdValue = attr.getBigDecimal();
        }
        if (bdValue == null && defaultIfNull != null)
        {
            bdValue = MultiLegSpread.getBigDecimal(defaultIfNull.doubleValue());
        }
        return bdValue;
    }

    /**
     * Default hooks give no header and empty formula and calculation text; a null or empty header
     * leaves the header label unset.
     */
    protected String getRuleHeaderText() { return null; }
    protected String getRuleFormulaHtmlText(boolean isBuyingSpread, boolean isBuyAtAsk) { return ""; }
    protected String getCalculationTextLine1(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2) { return "";};
    protected String getCalculationTextLine2(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2) { return "";};
}
