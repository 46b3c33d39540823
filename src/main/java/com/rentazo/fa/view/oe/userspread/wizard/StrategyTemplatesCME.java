/*
 * Supplies the spread templates for the CME group through one shared instance that is created when
 * the class loads. Each call to getStrategyTemplates builds a new list and passes it through three
 * private static builders in order: options, then futures-only spreads, then futures color packs.
 * A single custom Generic template is then added at the end. Each template is set up through
 * StrategyTemplate's chained leg methods. A leg is addressed by its number and can be tied to a
 * lower-numbered leg's price, expiry or futures contract. The remaining three methods return fixed
 * values for this group.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing StrategyTemplateConstants lets that interface's constants be used here without
 * qualification, alongside the provider contract.
 */
public class StrategyTemplatesCME implements StrategyTemplatesProvider, StrategyTemplateConstants {
    /**
     * This is a compile-time constant, so code that reads it gets the literal inlined.
     */
    public final static String GROUP_NAME = "CME";
    /**
     * Created eagerly during class initialization, so it exists before any caller reaches it and
     * needs no locking. The private constructor below blocks construction from outside this class.
     */
    public final static StrategyTemplatesCME instance = new StrategyTemplatesCME();

    private StrategyTemplatesCME() {
        // singleton
    }

    /**
     * Returns a fixed true for this group, whatever template or legs are involved.
     */
    @Override
    public boolean coveredFutureLegRatioAlways1() {
        return true;
    }

    /**
     * Returns a constant true. The answer does not depend on any strategy.
     */
    @Override
    public boolean supportsDelta() {
        return true;
    }

    /**
     * Returns the constant 1 for this group, so any value multiplied by it stays the same, e.g.
     * 0.5 stays 0.5.
     */
    @Override
    public double getDeltaWireValueMultiplier() {
        return 1;
    }

    /**
     * Builds a new mutable list on every call, so a caller can reorder or trim its result without
     * affecting later calls. The builders append in a fixed sequence, so anything that walks the
     * list sees options first, then futures-only, then color packs, then Generic.
     */
    @Override
    public List<StrategyTemplate> getStrategyTemplates() {
        List<StrategyTemplate> strategyList = new ArrayList<StrategyTemplate>();
        getOptionStrategyList(strategyList);
        getFuturesOnlyStrategyList(strategyList);
        getFuturesColorPackStrategyList(strategyList);

        // Generic goes last, after all structured templates, and is the only one marked as a
        // custom strategy. No leg rules are set on it here. Its shape comes only from the three
        // constructor arguments, whose meaning lies in StrategyTemplate.
        StrategyTemplate strategy = new StrategyTemplate(2,2,26);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CUSTOM);
        strategy.setExchangeStrategySubType("GN");
        strategy.setDisplayName("Generic");
        strategy.setCustomStrategyIndicator(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);
        return strategyList;
    }

    /**
     * Appends the option templates. Each block reuses the local variable but constructs a new
     * StrategyTemplate first, so every list entry is a distinct object. Dropping a constructor
     * call would make the next block overwrite the entry already added. Every price, date or gap
     * rule refers only to lower-numbered legs, which are always defined earlier in the same block.
     */
    private static void getOptionStrategyList(List<StrategyTemplate> strategyList) {
        // Iron condor: each leg is tied GT to the one before it, so prices rise strictly across
        // all four legs. For example: sell a 90 put, buy a 95 put, buy a 105 call, sell a 110
        // call.
        StrategyTemplate strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_CONDOR);
        strategy.setExchangeStrategySubType("IC");
        //legs:
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.legNum(4).sell().call().priceGT(3);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_BUTTERFLY);
        strategy.setExchangeStrategySubType("IB");
        //legs:
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        // This leg is the only difference from the iron condor. priceEQ(2) puts the two middle
        // legs at one price, e.g. 95 / 100 / 100 / 105.
        strategy.legNum(3).buy().call().priceEQ(2);
        strategy.legNum(4).sell().call().priceGT(3);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY);
        strategy.setExchangeStrategySubType("BO");
        //legs:
        strategy.legNum(1).buy().call();
        // sell(2) gives the middle leg twice the quantity of each wing, which makes a 1:2:1 shape.
        strategy.legNum(2).sell(2).call().priceGT(1);
        // With the gap condition that follows, the wings must sit the same distance from the body.
        // For example, 100 / 105 / 110 passes, while 100 / 105 / 115 fails the gap check.
        strategy.legNum(3).buy().call().priceGT(2);
        //condition for legs:
        strategy.samePriceGap(1,2, 2,3);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY);
        strategy.setExchangeStrategySubType("BO");
        //legs:
        strategy.legNum(1).buy().put();
        // Put butterfly strikes run downward, for example 110 / 105 / 100. It shares exchange
        // subtype "BO" with the call butterfly, so only the Rentazo subtype and the leg option
        // types tell the two apart.
        strategy.legNum(2).sell(2).put().priceLT(1);
        strategy.legNum(3).buy().put().priceLT(2);
        //condition for legs:
        strategy.samePriceGap(1,2, 2,3);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE);
        strategy.setExchangeStrategySubType("ST");
        //legs:
        strategy.legNum(1).buy().call();
        // priceEQ(1) puts the call and the put at one price, e.g. both at 100.
        strategy.legNum(2).buy().put().priceEQ(1);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE);
        strategy.setExchangeStrategySubType("SG");
        //legs:
        strategy.legNum(1).buy().put();
        // The put is defined first here, so the call's GT rule puts it strictly above, e.g. a 95
        // put with a 105 call.
        strategy.legNum(2).buy().call().priceGT(1);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR);
        strategy.setExchangeStrategySubType("CO");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buy().call().priceGT(3);
        //condition for legs:
        strategy.samePriceGap(1,2, 2,3);
        // This chains with the first gap condition, so all three intervals are equal, e.g. 100 /
        // 105 / 110 / 115 passes and 100 / 105 / 110 / 120 fails.
        strategy.samePriceGap(2,3, 3,4);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR);
        strategy.setExchangeStrategySubType("CO");
        strategy.legNum(1).buy().put();
        // Mirror of the call condor: each leg is LT the one before, so prices fall, e.g. 115 / 110
        // / 105 / 100. Both condors use exchange subtype "CO".
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().put().priceLT(2);
        strategy.legNum(4).buy().put().priceLT(3);
        //condition for legs:
        strategy.samePriceGap(1,2, 2,3);
        strategy.samePriceGap(2,3, 3,4);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD);
        strategy.setExchangeStrategySubType("VT");
        // The call and put verticals share "VT". These two blocks are the only templates in the
        // document that set an exchange strategy name, and that name differs between them.
        strategy.setExchangeStrategyName("Call Spread (vertical)");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD);
        strategy.setExchangeStrategySubType("VT");
        strategy.setExchangeStrategyName("Put Spread (vertical)");
        strategy.legNum(1).buy().put();
        // The sold put sits below the bought one, e.g. buy a 100 put, sell a 95 put.
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.BOX);
        strategy.setExchangeStrategySubType("BX");
        strategy.legNum(1).buy().call();
        // Legs 1 and 2 share one price, and legs 3 and 4 share a higher one. For example: a 100
        // call and put, then a 110 put and call. Leg 4 is tied to leg 3, not to leg 1.
        strategy.legNum(2).sell().put().priceEQ(1);
        strategy.legNum(3).buy().put().priceGT(1);
        strategy.legNum(4).sell().call().priceEQ(3);
        //properties:
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        // The Rentazo subtype is a string literal shared by both Double templates. Only the
        // display name and the leg option types separate them.
        strategy.setRentazoSubType("DB");
        strategy.setExchangeStrategySubType("DB");
        strategy.setDisplayName("Double - Call");
        strategy.legNum(1).buy().call();
        // Both legs are bought. The call version needs leg 2 above leg 1, and the put version
        // below it needs leg 2 below.
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType("DB");
        strategy.setExchangeStrategySubType("DB");
        strategy.setDisplayName("Double - Put");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
        // The ratio exchange subtypes "12", "13" and "23" are reused by the call ratio templates
        // below. Only the Rentazo subtype and the option type separate put from call. The ratio
        // itself comes from the quantities given to buy and sell: here one bought against two
        // sold.
        strategy.setExchangeStrategySubType("12");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x3);
        strategy.setExchangeStrategySubType("13");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(3).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_2x3);
        strategy.setExchangeStrategySubType("23");
        // This is the only put ratio where leg 1 gets a quantity above one: two bought against
        // three sold.
        strategy.legNum(1).buy(2).put();
        strategy.legNum(2).sell(3).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
        strategy.setExchangeStrategySubType("12");
        strategy.legNum(1).buy().call();
        // The sold calls sit above the bought one, e.g. buy one 100 call, sell two 105 calls.
        strategy.legNum(2).sell(2).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x3);
        strategy.setExchangeStrategySubType("13");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(3).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_2x3);
        strategy.setExchangeStrategySubType("23");
        strategy.legNum(1).buy(2).call();
        strategy.legNum(2).sell(3).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        // Like the Double templates, this uses a literal Rentazo subtype together with its own
        // display name.
        strategy.setRentazoSubType("RR");
        strategy.setExchangeStrategySubType("RR");
        strategy.setDisplayName("Risk Reversal");
        strategy.legNum(1).buy().call();
        // priceLE is used only here. It lets the put sit at or below the call, so a 100 put
        // against a 100 call passes, as does a 95 put against it.
        strategy.legNum(2).sell().put().priceLE(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE);
        strategy.setExchangeStrategySubType("XT");
        strategy.legNum(1).buy().call();
        // Same rising, equal-gap price shape as the call butterfly, but the two upper legs each
        // sell one unit instead of one leg selling two. For example: buy 100, sell 105, sell 110.
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.samePriceGap(1,2, 2,3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE);
        strategy.setExchangeStrategySubType("XT");
        strategy.legNum(1).buy().put();
        // Mirror of the call ladder with falling prices, e.g. buy 110, sell 105, sell 100, still
        // with equal gaps.
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().put().priceLT(2);
        strategy.samePriceGap(1,2, 2,3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_CALL_3WAY);
        strategy.setExchangeStrategySubType("3W");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        // Leg 3 is tied to leg 1 rather than leg 2, so the sold call only needs to sit above the
        // bought put. For example: buy a 100 put, sell a 95 put, sell a 105 call.
        strategy.legNum(3).sell().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_3WAY);
        strategy.setExchangeStrategySubType("3W");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        // Mirror of the template above: the sold put only needs to sit below the bought call, e.g.
        // buy 100 call, sell 105 call, sell 95 put.
        strategy.legNum(3).sell().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_CALL_3WAY);
        strategy.setExchangeStrategySubType("3C");
        // Legs 1 and 2 form a straddle at one price. The third leg is tied to leg 1 through
        // priceNEbuildPriceGT here, and through priceNEbuildPriceLT in the put version below.
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        strategy.legNum(3).sell().call().priceNEbuildPriceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_PUT_3WAY);
        strategy.setExchangeStrategySubType("3P");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        strategy.legNum(3).sell().put().priceNEbuildPriceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.GUTS);
        strategy.setExchangeStrategySubType("GT");
        strategy.legNum(1).buy().call();
        // The guts template reverses the strangle's price order, so the put sits above the call,
        // e.g. a 100 call with a 105 put.
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.JELLY_ROLL);
        strategy.setExchangeStrategySubType("JR");
        strategy.legNum(1).sell().call();
        // Legs 1 and 2 share both price and expiry, and leg 4 matches leg 3 the same way. Leg 3
        // must expire after leg 1, but its price is not tied to leg 1. Because the two pairs
        // expire on different dates, both flags below are set false.
        strategy.legNum(2).buy().put().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).buy().call().optionDateGT(1);
        strategy.legNum(4).sell().put().priceEQ(3).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Diagonal Spread templates
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD);
        strategy.setExchangeStrategySubType("DG");
        strategy.legNum(1).buy().call();
        // Leg 2 must differ from leg 1 in price and expire before it. For example: buy a later 100
        // call, sell an earlier 105 call.
        strategy.legNum(2).sell().call().priceNE(1).optionDateLT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD);
        strategy.setExchangeStrategySubType("DG");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceNE(1).optionDateLT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Horiz (calendar) Spread templates
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD);
        strategy.setExchangeStrategySubType("HO");
        strategy.setDisplayName("Horizontal - Call");
        strategy.legNum(1).buy().call();
        // The only difference from the diagonal call is priceEQ in place of priceNE. The sold leg
        // keeps leg 1's price and expires earlier.
        strategy.legNum(2).sell().call().priceEQ(1).optionDateLT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD);
        strategy.setExchangeStrategySubType("HO");
        strategy.setDisplayName("Horizontal - Put");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceEQ(1).optionDateLT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD);
        strategy.setExchangeStrategySubType("HS");
        strategy.setDisplayName("Horizontal Straddle");
        strategy.legNum(1).buy().call();
        // Two straddles: legs 1 and 2 at one price and expiry, legs 3 and 4 at their own price
        // with an expiry before leg 1's. The sold pair's price is not tied to the bought pair's.
        strategy.legNum(2).buy().put().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).sell().call().optionDateLT(1);
        strategy.legNum(4).sell().put().priceEQ(3).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);
    }

    /**
     * Appends outright futures spreads, whose legs are related by futures contract rather than by
     * option price or expiry. Each is marked futures-only. Unlike the option templates, these make
     * no setEnabled call, so their enabled state is whatever StrategyTemplate holds by default.
     */
    private static void getFuturesOnlyStrategyList(List<StrategyTemplate> strategyList) {
        StrategyTemplate strategy;

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_CALENDAR_SPREAD);
        strategy.setExchangeStrategySubType("SP");
        strategy.legNum(1).buy().future();
        // Buys leg 1 and sells a contract ranked GT leg 1's.
        strategy.legNum(2).sell().future().futuresContractGT(1);
        strategy.setFuturesOnly(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType("EQ");
        // The sides are reversed from the template above: sell leg 1, buy a contract ranked above
        // it. This exchange subtype contains a space, unlike the short codes used elsewhere.
        strategy.setExchangeStrategySubType("Equity CS");
        strategy.setDisplayName("Equity Calendar Spread");
        strategy.legNum(1).sell().future();
        strategy.legNum(2).buy().future().futuresContractGT(1);
        strategy.setFuturesOnly(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType("FX");
        strategy.setExchangeStrategySubType("FX CS");
        strategy.setDisplayName("FX Calendar Spread");
        strategy.legNum(1).buy().future();
        // Uses LT instead, so the sold contract ranks below the bought one.
        strategy.legNum(2).sell().future().futuresContractLT(1);
        strategy.setFuturesOnly(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_CONDOR);
        strategy.setExchangeStrategySubType("FCONDR");
        strategy.legNum(1).buy().future();
        // Each leg is tied to its predecessor through futuresContractNEXT, instead of the GT/LT
        // relations used above, chaining leg 1 through leg 4.
        strategy.legNum(2).sell().future().futuresContractNEXT(1);
        strategy.legNum(3).sell().future().futuresContractNEXT(2);
        strategy.legNum(4).buy().future().futuresContractNEXT(3);
        strategy.setFuturesOnly(true);
        strategyList.add(strategy);
    }

    /**
     * Appends the color pack templates. Each has four legs and no leg rules set here, and none
     * calls setEnabled. The number passed to setFuturesColorPack runs from 0 to 10 and matches the
     * two-digit number in each sorting name.
     */
    private static void getFuturesColorPackStrategyList(List<StrategyTemplate> strategyList) {
        StrategyTemplate strategy;

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_GENERAL);
        strategy.setExchangeStrategySubType("PACK");
        strategy.setDisplayName("Pack (general)");
        // Sorting names are zero-padded so plain string order follows pack number. "Pack 09" sorts
        // before "Pack 10", whereas "Pack 9" would sort after "Pack 10".
        strategy.setSortingName("Pack 00");
        // Pack 0 is the general pack. Named colors start at 1 with White.
        strategy.setFuturesColorPack(0);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_01_WHITE);
        strategy.setExchangeStrategySubType("WHTPACK");
        strategy.setDisplayName("Pack (White)");
        strategy.setSortingName("Pack 01");
        strategy.setFuturesColorPack(1);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_02_RED);
        strategy.setExchangeStrategySubType("REDPACK");
        strategy.setDisplayName("Pack (Red)");
        strategy.setSortingName("Pack 02");
        strategy.setFuturesColorPack(2);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_03_GREEN);
        strategy.setExchangeStrategySubType("GRNPACK");
        strategy.setDisplayName("Pack (Green)");
        strategy.setSortingName("Pack 03");
        strategy.setFuturesColorPack(3);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_04_BLUE);
        strategy.setExchangeStrategySubType("BLUPACK");
        strategy.setDisplayName("Pack (Blue)");
        strategy.setSortingName("Pack 04");
        strategy.setFuturesColorPack(4);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_05_GOLD);
        strategy.setExchangeStrategySubType("GLDPACK");
        strategy.setDisplayName("Pack (Gold)");
        strategy.setSortingName("Pack 05");
        strategy.setFuturesColorPack(5);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_06_PURPLE);
        strategy.setExchangeStrategySubType("PURPACK");
        strategy.setDisplayName("Pack (Purple)");
        strategy.setSortingName("Pack 06");
        strategy.setFuturesColorPack(6);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_07_ORANGE);
        strategy.setExchangeStrategySubType("ORNPACK");
        strategy.setDisplayName("Pack (Orange)");
        strategy.setSortingName("Pack 07");
        strategy.setFuturesColorPack(7);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_08_PINK);
        strategy.setExchangeStrategySubType("PNKPACK");
        strategy.setDisplayName("Pack (Pink)");
        strategy.setSortingName("Pack 08");
        strategy.setFuturesColorPack(8);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_09_SILVER);
        strategy.setExchangeStrategySubType("SILPACK");
        strategy.setDisplayName("Pack (Silver)");
        strategy.setSortingName("Pack 09");
        strategy.setFuturesColorPack(9);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_10_COPPER);
        strategy.setExchangeStrategySubType("COPPACK");
        strategy.setDisplayName("Pack (Copper)");
        strategy.setSortingName("Pack 10");
        strategy.setFuturesColorPack(10);
        // Copper ends the sequence at 10. A further pack would need 11 in both setFuturesColorPack
        // and the sorting name to keep the two in step.
        strategyList.add(strategy);
    }

}
