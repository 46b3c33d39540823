package com.rentazo.fa.view.oe.userspread.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue of Euronext spread templates, reached through one shared instance. Each call to
 * getStrategyTemplates builds fresh templates and a new list.
 */
public class StrategyTemplatesEURONEXT implements StrategyTemplatesProvider, StrategyTemplateConstants
{

    public static final String GROUP_NAME = "Euronext";

    /**
     * Created eagerly when the class loads. The private constructor below keeps this the only
     * instance.
     */
    public static final StrategyTemplatesEURONEXT instance = new StrategyTemplatesEURONEXT();

    private StrategyTemplatesEURONEXT()
    {

    }

    public boolean coveredFutureLegRatioAlways1()
    {
        return true;
    }

    public boolean supportsDelta()
    {
        return true;
    }

    /**
     * Fixed at 100 and returned as a double. For example, multiplying a delta of 0.25 by it gives
     * 25.0.
     */
    public double getDeltaWireValueMultiplier()
    {
        return 100;
    }

    /**
     * The order of the returned list is fixed by these four appends: plain options, covered
     * options, futures-only, then color packs. A new ArrayList and new templates are built on
     * every call, so a caller may change them without affecting later calls.
     */
    public List<StrategyTemplate> getStrategyTemplates()
    {
        final List<StrategyTemplate> strategyList = new ArrayList<StrategyTemplate>();
        getOptionStrategyList(strategyList);
        getCoveredOptionStrategyList(strategyList);
        getFuturesOnlyStrategyList(strategyList);
        getFuturesColorPackStrategyList(strategyList);

        return strategyList;
    }

    /**
     * Appends the plain option templates in the order shown. Each leg constraint, such as
     * priceGT(1) or optionDateEQ(3), refers back to an earlier leg number of the same template and
     * never to a later one. Reordering legs therefore means renumbering those references.
     */
    private static void getOptionStrategyList(List<StrategyTemplate> strategyList)
    {

        // ///////////////////////////////////////////
        // Option Strategies

        StrategyTemplate strategy;

        // Jelly Roll
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.JELLY_ROLL);
        strategy.setSendStrategyType("JRO");
        strategy.setExchangeStrategySubType("A");
        strategy.setExchangeStrategyName("Jelly Roll");
        // Legs 1 and 2 share one strike and one expiry. Legs 3 and 4 share a second pair, at an
        // expiry later than leg 1's.
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).buy().call().optionDateGT(1);
        strategy.legNum(4).sell().put().priceEQ(3).optionDateEQ(3);
        // Both flags are false in every template that puts a leg on a later expiry with
        // optionDateGT, because those legs span two expiries. Keep the flags in step when editing
        // date constraints.
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Call Butterfly: Symmetric strategy that you can lock into at a very
        // small cost. Call butterflies should generally be sold when the stock
        // price is near the middle strike of the spread or below and they
        // should be bought just the opposite - when the stock price is near the
        // upper or lower strikes.
        // The probability of the stock price being near the structure's middle
        // strike at maturity is low, so that attempting to create a profit by
        // having the stock price close to the middle strike at expiration is
        // improbable.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY);
        // Call and Put Butterfly share send type "BUT" and sub type "B", and the futures butterfly
        // reuses both. These codes therefore do not pick out one template; the Rentazo subtype
        // does.
        strategy.setSendStrategyType("BUT");
        strategy.setExchangeStrategySubType("B");
        strategy.setExchangeStrategyName("Call Butterfly");
        strategy.legNum(1).buy().call();
        // The middle leg is sell(2) against single wings, a 1:2:1 ratio. The chained priceGT(1)
        // and priceGT(2) keep the three strikes in rising order.
        strategy.legNum(2).sell(2).call().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Put Butterfly
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY);
        strategy.setSendStrategyType("BUT");
        strategy.setExchangeStrategySubType("B");
        strategy.setExchangeStrategyName("Put Butterfly");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Call Vertical Spread BUY
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD);
        strategy.setSendStrategyType("SPD");
        strategy.setExchangeStrategySubType("D");
        strategy.setExchangeStrategyName("Call Spread");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Put Vertical Spread BUY
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD);
        strategy.setSendStrategyType("SPD");
        strategy.setExchangeStrategySubType("D");
        strategy.setExchangeStrategyName("Put Spread");
        strategy.legNum(1).buy().put();
        // The put spread constrains leg 2 with priceLT where the call spread uses priceGT, so the
        // sold put sits below the bought put's strike. Call and Put Spread share "SPD"/"D".
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Guts
        // Same expiration date order of underliers must be the same as below: one Buy Call Expiration one put, one Buy Put: 2 Orders
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.GUTS);
        strategy.setSendStrategyType("GUT");
        strategy.setExchangeStrategySubType("G");
        strategy.setExchangeStrategyName("Guts");
        strategy.legNum(1).buy().call();
        // For Guts the put's strike is constrained above the call's. Strangle below reverses this,
        // with the call above the put.
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Iron Butterfly
        // an advanced option strategy that consists of four option contracts of which two are long and two are short.
        // They all have the same expiration date and the same underlying instrument. One of the long option contract has a lower strike price and the other a higher strike price. Both of the short option contracts have the same strike price of the underlying, which shall be roughly centered between the underlying strike prices of the two long options.
        // Although the strategy is fairly complicated, it can be thought of as a combination of a bull put spread and a bear call spread, or as a momentum-neutral price breakout strategy.
        //It has limited profitability and limited risk.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_BUTTERFLY);
        strategy.setSendStrategyType("IBT");
        strategy.setExchangeStrategySubType("I");
        strategy.setExchangeStrategyName("Iron Butterfly");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        // Legs 2 and 3 share a strike through priceEQ(2), so this template uses three strikes. The
        // iron condor below instead chains priceGT across all four legs.
        strategy.legNum(3).buy().call().priceEQ(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // strangle
        //   one Buy Put, one Buy Call: 2 Orders
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE);
        strategy.setSendStrategyType("STG");
        strategy.setExchangeStrategySubType("K");
        strategy.setExchangeStrategyName("Strangle");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Call Ladder Tree (Making Profit at Two Different Levels)
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE);
        strategy.setSendStrategyType("LAD");
        strategy.setExchangeStrategySubType("L");
        strategy.setExchangeStrategyName("Call Ladder");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Put Ladder Tree (Making Profit at Two Different Levels)
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE);
        strategy.setSendStrategyType("LAD");
        strategy.setExchangeStrategySubType("L");
        strategy.setExchangeStrategyName("Put Ladder");
        // Put Ladder sells the two lower strikes and buys the highest, the reverse of the call
        // ladder's buy, sell, sell pattern. Both ladders share "LAD"/"L".
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar Spread Straddle
        // Underlier must be shown only underlying of one of the orders.
        strategy = new StrategyTemplate(4);
        // This has the same four-leg shape as Jelly Roll; only the buy and sell sides differ.
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD);
        strategy.setSendStrategyType("SCS");
        strategy.setExchangeStrategySubType("N");
        strategy.setExchangeStrategyName("Straddle Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().call().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).buy().put().optionDateGT(1);
        strategy.legNum(4).buy().call().priceEQ(3).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        //   one Buy Put, one Buy Call: 2 Orders
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE);
        strategy.setSendStrategyType("STD");
        strategy.setExchangeStrategySubType("S");
        strategy.setExchangeStrategyName("Straddle");
        strategy.legNum(1).buy().put();
        // Both straddle legs share one strike through priceEQ(1).
        strategy.legNum(2).buy().call().priceEQ(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Call Condor
        // Condors are very similar to butterflies, both are neutral spread strategies and are created using call spreads or put spreads.
        // Simply put, they are a "wider butterfly", "range-bound strategy", or a "short iron butterfly."
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR);
        strategy.setSendStrategyType("CDR");
        strategy.setExchangeStrategySubType("W");
        strategy.setExchangeStrategyName("Condor");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buy().call().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // PUT Condor
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR);
        strategy.setSendStrategyType("CDR");
        strategy.setExchangeStrategySubType("W");
        strategy.setExchangeStrategyName("Condor");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).sell().put().priceGT(2);
        strategy.legNum(4).buy().put().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Iron Condor
        // an advanced options trading strategy which uses four different strike prices to create a range of prices at which the strategy will make money, while also putting a limit on the maximum profit and maximum loss.
        // The underlier price assumption for a short iron condor is that the underlier will be in a specific trading range.
        // It is a limited profit, limited risk options trading strategy.
        // One put is bought and another put with a higher strike price is sold. A lower strike call is bought and another call with a higher strike price is sold. Each option is at the same expiry, each with the same number of options contracts, and each with the same underlying.
        strategy = new StrategyTemplate(4);
        // Four strikes rise strictly from leg 1 to leg 4 through chained priceGT.
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_CONDOR);
        strategy.setSendStrategyType("ICD");
        // Sub types are case-sensitive. Iron Condor uses lowercase "w", while the condors use
        // uppercase "W". Most lowercase letters mark covered variants, but "w", "r", "x", "y" and
        // "z" belong to plain templates, so check both lists before reusing a letter.
        strategy.setExchangeStrategySubType("w");
        strategy.setExchangeStrategyName("Iron Condor");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Box Spread
        // risk-free option strategy combining a bull call spread and a bear put spread.
        // All options expire simultaneously and cover the same underlying asset.
        // The bull call spread components consists of buying calls at strike price #1 and selling calls at a strike price #2 where strike price #2 is greater than strike price #1.
        // The bear put spread consists of selling puts at strike price #2 and buying puts at strike price #1.
        // The net result of the bull call spread component and the bear put spread component is a lock in profit which consistently pays a fixed final value.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.BOX);
        strategy.setSendStrategyType("BOX");
        strategy.setExchangeStrategySubType("X");
        strategy.setExchangeStrategyName("Box");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().put().priceEQ(1);
        // Only two strikes are used. Legs 1 and 2 share one, and legs 3 and 4 share a higher one
        // through priceGT(2).
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).sell().call().priceEQ(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Synthetic Underlying Long/short
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.SYNTHETIC_UNDERLYING);
        strategy.setSendStrategyType("RVR");
        strategy.setExchangeStrategySubType("r");
        strategy.setExchangeStrategyName("Synthetic Underlying");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().put().priceEQ(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 3-way Call Spread vs Put
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_3WAY);
        strategy.setSendStrategyType("3WC");
        strategy.setExchangeStrategySubType("x");
        strategy.setExchangeStrategyName("3-Way: Call Spread vs Put");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        // The sold put carries no price constraint against either call leg.
        strategy.legNum(3).sell().put();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 3-way Put Spread vs Call
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_CALL_3WAY);
        strategy.setSendStrategyType("3WP");
        strategy.setExchangeStrategySubType("y");
        strategy.setExchangeStrategyName("3-Way: Put Spread vs Call");
        strategy.legNum(1).buy().put();
        // The sold put is constrained below leg 1 with priceLT, while the sold call in leg 3 is
        // left free.
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().call();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 3-way Straddle vs Call
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_CALL_3WAY);
        strategy.setSendStrategyType("3WS");
        strategy.setExchangeStrategySubType("z");
        strategy.setExchangeStrategyName("3-Way: Straddle vs Call");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceEQ(1);
        // Leg 3 is tied to leg 1 through priceNEbuildPriceGT rather than the plain priceGT used
        // elsewhere. The put variant below uses the same call, and both share send type "3WS" and
        // sub type "z".
        strategy.legNum(3).sell().call().priceNEbuildPriceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 3-way Straddle vs Put
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_PUT_3WAY);
        strategy.setSendStrategyType("3WS");
        strategy.setExchangeStrategySubType("z");
        strategy.setExchangeStrategyName("3-Way: Straddle vs Put");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceEQ(1);
        strategy.legNum(3).sell().put().priceNEbuildPriceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar Diagonal
        // Calendar spread where the strike prices for the put or call options are different.
        // The put or call options are combined to either buy or sell a spread where the two sets of options occur on different expiration dates therefore the options in the spreads occur on two different strike prices and two different expiration dates.
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD);
        strategy.setSendStrategyType("DCS");
        strategy.setExchangeStrategySubType("F");
        strategy.setExchangeStrategyName("Call Diagonal Calendar Spread");
        strategy.legNum(1).sell().call();
        // The diagonal differs from the calendar spread below only in using priceNE rather than
        // priceEQ. Both put leg 2 on a later expiry with optionDateGT(1).
        strategy.legNum(2).buy().call().priceNE(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD);
        strategy.setSendStrategyType("DCS");
        strategy.setExchangeStrategySubType("F");
        strategy.setExchangeStrategyName("Put Diagonal Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceNE(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar strategy involving call options. The strategy  is created by selling a call option on a particular underlier and purchasing the same number of the same call options with a longer expiration date and the same strike price.
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD);
        strategy.setSendStrategyType("CSP");
        strategy.setExchangeStrategySubType("E");
        strategy.setExchangeStrategyName("Call Calendar Spread");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar strategy involving put options. The strategy  is created by selling a put option on a particular underlier and purchasing the same number of the same put options with a longer expiration date and the same strike price.
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD);
        strategy.setSendStrategyType("CSP");
        strategy.setExchangeStrategySubType("E");
        strategy.setExchangeStrategyName("Put Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 2x1 Ratio CalL Spread
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
        strategy.setSendStrategyType("2X1");
        strategy.setExchangeStrategySubType("H");
        strategy.setExchangeStrategyName("2x1 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 2x1");
        strategy.legNum(1).sell().call();
        // Leg 2 is buy(2) against a single sold leg, the 2x1 ratio named in the strategy. The call
        // and put ratio spreads share "2X1"/"H".
        strategy.legNum(2).buy(2).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 2x1 Ratio Put Spread
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
        strategy.setSendStrategyType("2X1");
        strategy.setExchangeStrategySubType("H");
        strategy.setExchangeStrategyName("2x1 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 2x1");
        strategy.legNum(1).sell().put();
        // The put version mirrors the call version with priceLT, so the two bought puts sit below
        // the sold put's strike.
        strategy.legNum(2).buy(2).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Combo (risk reversal, synthetic)
        strategy = new StrategyTemplate(2);
        // Combo has subtype OTHER, so its display name is set explicitly. The call is sold, and
        // the put is bought at a strike below it.
        strategy.setRentazoSubType(RentazoCommonStrategyType.OTHER);
        strategy.setSendStrategyType("CMB");
        strategy.setExchangeStrategySubType("J");
        strategy.setExchangeStrategyName("Combo");
        strategy.setDisplayName("Combo");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);
    }

    /**
     * Appends the covered variants. Most plain templates have one here. Jelly Roll, Box, Synthetic
     * Underlying and the two straddle 3-ways have none, and the two volatility trades exist only
     * in this list.
     */
    private static void getCoveredOptionStrategyList(List<StrategyTemplate> strategyList)
    {
        // ///////////////////////////////////////////
        // Covered Option Strategies

        StrategyTemplate strategy;

        // COVERED Call Butterfly: Symmetric strategy that you can lock into at a very small cost. Call butterflies should generally be sold when the stock price is near the middle strike of the spread or below and they should be bought just the opposite - when the stock price is near the upper or lower strikes.
        // The probability of the stock price being near the structure's middle strike at maturity is low, so that attempting to create a profit by having the stock price close to the middle strike at expiration is improbable.
        strategy = new StrategyTemplate(4);
        // Covered templates use the two-argument setRentazoSubType with true, while the plain list
        // uses the one-argument form for the same types. Both variants of a type therefore end up
        // in the full list.
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY, true);
        strategy.setSendStrategyType("VBU");
        strategy.setExchangeStrategySubType("b");
        strategy.setExchangeStrategyName("Call Butterfly");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(2).call().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        // Each covered template repeats the option legs of its plain counterpart and appends the
        // underlier as one extra, last leg. The leg count grows by one, e.g. Iron Butterfly goes
        // from 4 legs to 5. The underlier leg always takes 0 as its argument, where option legs
        // take none or 2.
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Put Butterfly
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY, true);
        strategy.setSendStrategyType("VBU");
        strategy.setExchangeStrategySubType("b");
        strategy.setExchangeStrategyName("Put Butterfly");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Call Vertical Spread BUY
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD, true);
        strategy.setSendStrategyType("VSP");
        strategy.setExchangeStrategySubType("d");
        strategy.setExchangeStrategyName("Call Spread");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        // The underlier side is fixed in some covered templates and left open with buyOrSell in
        // others. The covered call spread sells it, and the covered put spread below buys it.
        strategy.legNum(3).sell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Put Vertical Spread BUY
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD, true);
        strategy.setSendStrategyType("VSP");
        strategy.setExchangeStrategySubType("d");
        strategy.setExchangeStrategyName("Put Spread");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).buy(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Guts
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.GUTS, true);
        strategy.setSendStrategyType("VGU");
        strategy.setExchangeStrategySubType("g");
        strategy.setExchangeStrategyName("Guts");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Iron Butterfly
        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_BUTTERFLY, true);
        strategy.setSendStrategyType("VIB");
        strategy.setExchangeStrategySubType("i");
        strategy.setExchangeStrategyName("Iron Butterfly");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceEQ(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Strangle
        //   one Buy Put, one Buy Call: 2 Orders
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE, true);
        strategy.setSendStrategyType("VSN");
        strategy.setExchangeStrategySubType("k");
        strategy.setExchangeStrategyName("Strangle");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED CALL LADDER TREE (Making Profit at Two Different Levels)
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE, true);
        strategy.setSendStrategyType("VLA");
        strategy.setExchangeStrategySubType("a");
        strategy.setExchangeStrategyName("Call Ladder");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED PUT LADDER TREE (Making Profit at Two Different Levels)
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE, true);
        strategy.setSendStrategyType("VLA");
        strategy.setExchangeStrategySubType("a");
        strategy.setExchangeStrategyName("Put Ladder");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar COVERED Spread Straddle// Underlier must be shown only underlying of one of the orders.
        strategy = new StrategyTemplate(5);
        // Same legs as the plain straddle calendar, plus the underlier as leg 5. Both expiry flags
        // stay false, as in the plain version.
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD, true);
        strategy.setSendStrategyType("VSC");
        strategy.setExchangeStrategySubType("n");
        strategy.setExchangeStrategyName("Straddle Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().call().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).buy().put().optionDateGT(1);
        strategy.legNum(4).buy().call().priceEQ(3).optionDateEQ(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Straddle
        //   one Buy Put, one Buy Call: 2 Orders
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE, true);
        strategy.setSendStrategyType("VST");
        strategy.setExchangeStrategySubType("s");
        strategy.setExchangeStrategyName("Straddle");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceEQ(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED Call Condor
        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR, true);
        strategy.setSendStrategyType("VCD");
        // Covered condors take "t" rather than a lowercase "w", which the plain Iron Condor
        // already holds.
        strategy.setExchangeStrategySubType("t");
        strategy.setExchangeStrategyName("Condor");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buy().call().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // COVERED PUT Condor
        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR, true);
        strategy.setSendStrategyType("VCD");
        strategy.setExchangeStrategySubType("t");
        strategy.setExchangeStrategyName("Condor");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).sell().put().priceGT(2);
        strategy.legNum(4).buy().put().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Iron Condor
        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_CONDOR, true);
        strategy.setSendStrategyType("VIC");
        // Covered Iron Condor takes "v" because "w" already belongs to the plain Iron Condor. Most
        // covered templates instead lowercase their plain counterpart's letter.
        strategy.setExchangeStrategySubType("v");
        strategy.setExchangeStrategyName("Iron Condor");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 3-way Call Spread vs sell Put Covered
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_3WAY, true);
        strategy.setSendStrategyType("VCP");
        strategy.setExchangeStrategySubType("c");
        strategy.setExchangeStrategyName("Call Spread vs sell Put");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().put();
        strategy.legNum(4).sell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 3-way Put Spread vs sell Call Covered
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_CALL_3WAY, true);
        strategy.setSendStrategyType("VPC");
        strategy.setExchangeStrategySubType("p");
        strategy.setExchangeStrategyName("Put Spread vs sell Call");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().call();
        strategy.legNum(4).buy(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar Diagonal Covered
        // Calendar spread where the strike prices for the put or call options are different. The put or call options are combined to either buy or sell
        // a spread where the two sets of options occur on different expiration dates therefore the options in the spreads occur on two different strike prices and two different expiration dates.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD, true);
        strategy.setSendStrategyType("VDC");
        strategy.setExchangeStrategySubType("f");
        strategy.setExchangeStrategyName("Call Diagonal Calendar Spread");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().call().priceNE(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD, true);
        strategy.setSendStrategyType("VDC");
        strategy.setExchangeStrategySubType("f");
        strategy.setExchangeStrategyName("Put Diagonal Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceNE(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar strategy involving call options. The strategy  is created by selling a call option on a particular underlier and purchasing the same number of the same call options with a longer expiration date and the same strike price.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD, true);
        strategy.setSendStrategyType("VCS");
        strategy.setExchangeStrategySubType("e");
        strategy.setExchangeStrategyName("Call Calendar Spread");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Calendar Put Spread Covered
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD, true);
        strategy.setSendStrategyType("VCS");
        strategy.setExchangeStrategySubType("e");
        strategy.setExchangeStrategyName("Put Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 2x1 Ratio CalL Spread
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2, true);
        strategy.setSendStrategyType("V2x");
        strategy.setExchangeStrategySubType("h");
        strategy.setExchangeStrategyName("2x1 Ratio Call Spread");
        // Covered templates that set a display name also pass true, matching their
        // setRentazoSubType call.
        strategy.setDisplayName("Call Spread 2x1", true);
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy(2).call().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // 2x1 Ratio Put Spread Covered
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2, true);
        strategy.setSendStrategyType("V2x");
        strategy.setExchangeStrategySubType("h");
        strategy.setExchangeStrategyName("2x1 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 2x1", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(2).put().priceLT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // (VOL) COVERED OPT HEDGE
        strategy = new StrategyTemplate(2);
        // Each volatility trade has a single option leg. The call version buys the call and sells
        // the underlier; the put version below buys both. They share "VOL"/"V", so only the
        // subtype separates them.
        strategy.setRentazoSubType(RentazoCommonStrategyType.COVERED_CALL, true);
        strategy.setSendStrategyType("VOL");
        strategy.setExchangeStrategySubType("V");
        strategy.setExchangeStrategyName("Call Volatility Trade");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // (VOL) COVERED PUT HEDGE
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.COVERED_PUT, true);
        strategy.setSendStrategyType("VOL");
        strategy.setExchangeStrategySubType("V");
        strategy.setExchangeStrategyName("Put Volatility Trade");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);
        // Combo (risk reversal, synthetic)
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.OTHER, true);
        strategy.setSendStrategyType("VCM");
        strategy.setExchangeStrategySubType("j");
        strategy.setExchangeStrategyName("Combo");
        strategy.setDisplayName("Combo", true);
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().put().priceLT(1);
        strategy.legNum(3).buy(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);
    }

    /**
     * Appends the futures-only templates. They are built like option templates but with future
     * legs.
     */
    private static void getFuturesOnlyStrategyList(List<StrategyTemplate> strategyList)
    {

        StrategyTemplate strategy;

        // //////////////////////////////////////////////
        // Futures only
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_BUTTERFLY);
        strategy.setSendStrategyType("BUT");
        strategy.setExchangeStrategySubType("B");
        strategy.setExchangeStrategyName("Butterfly");
        strategy.legNum(1).buy().future();
        // Futures legs are chained with futuresContractGT instead of priceGT, and no
        // same-underlier or same-expiry flag is set for them.
        strategy.legNum(2).sell(2).future().futuresContractGT(1);
        strategy.legNum(3).buy().future().futuresContractGT(2);
        strategy.setFuturesOnly(true);
        // Both futures-only templates are added to the returned list, but with setEnabled(false),
        // unlike every option template here.
        strategy.setEnabled(false);
        strategyList.add(strategy);

        // Futures (2 of More Legs) Condor.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_CONDOR);
        // These are the same "CDR"/"W" codes as the call and put condors. The futures-only flag
        // and the subtype are what separate this template from them.
        strategy.setSendStrategyType("CDR");
        strategy.setExchangeStrategySubType("W");
        strategy.setExchangeStrategyName("Condor");
        strategy.legNum(1).buy().future();
        strategy.legNum(2).sell().future().futuresContractGT(1);
        strategy.legNum(3).sell().future().futuresContractGT(2);
        strategy.legNum(4).buy().future().futuresContractGT(3);
        strategy.setFuturesOnly(true);
        strategy.setEnabled(false);
        strategyList.add(strategy);
    }

    /**
     * Appends the color packs in pack-number order, from 0 to 10. Each pack passes 1 to
     * setFuturesColorPackLegSide and defines no legs itself.
     */
    private static void getFuturesColorPackStrategyList(List<StrategyTemplate> strategyList)
    {

        StrategyTemplate strategy;

        // //////////////////////////////////////////////
        // Pack. No Pack can have two legs of the same contract type (color code) and expiration date.
        // Generic Packs
        strategy = new StrategyTemplate(4);
        // Every pack shares send type "PCK" and sub type "O", and each is built with 4 legs. Only
        // the subtype, display name, sorting name and pack number tell them apart.
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_GENERAL);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (general)");
        // Sorting names are zero-padded so that text order matches pack number. "Pack 09" sorts
        // before "Pack 10", but "Pack 9" would sort after "Pack 10". Keep the two-digit form if a
        // pack past 10 is added.
        strategy.setSortingName("Pack 00");
        // The number passed here matches the digits of the sorting name and of the PACK_nn
        // subtype, from 0 for the general pack to 10 for copper. Keep all three in step. Unlike
        // the option templates, packs set no legs, no exchange strategy name and no enabled flag.
        strategy.setFuturesColorPack(0);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // White Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_01_WHITE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (White)");
        strategy.setSortingName("Pack 01");
        strategy.setFuturesColorPack(1);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Red Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_02_RED);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Red)");
        strategy.setSortingName("Pack 02");
        strategy.setFuturesColorPack(2);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Green Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_03_GREEN);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Green)");
        strategy.setSortingName("Pack 03");
        strategy.setFuturesColorPack(3);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Blue Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_04_BLUE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Blue)");
        strategy.setSortingName("Pack 04");
        strategy.setFuturesColorPack(4);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Gold Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_05_GOLD);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Gold)");
        strategy.setSortingName("Pack 05");
        strategy.setFuturesColorPack(5);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Purple Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_06_PURPLE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Purple)");
        strategy.setSortingName("Pack 06");
        strategy.setFuturesColorPack(6);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Orange Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_07_ORANGE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Orange)");
        strategy.setSortingName("Pack 07");
        strategy.setFuturesColorPack(7);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Pink Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_08_PINK);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Pink)");
        strategy.setSortingName("Pack 08");
        strategy.setFuturesColorPack(8);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Silver Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_09_SILVER);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Silver)");
        strategy.setSortingName("Pack 09");
        strategy.setFuturesColorPack(9);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);

        // Copper Pack
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_10_COPPER);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Copper)");
        strategy.setSortingName("Pack 10");
        strategy.setFuturesColorPack(10);
        strategy.setFuturesColorPackLegSide(1);
        strategyList.add(strategy);
    }

}
