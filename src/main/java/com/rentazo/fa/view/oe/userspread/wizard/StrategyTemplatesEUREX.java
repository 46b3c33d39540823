/*
 * Builds the spread templates this exchange group offers, and answers the
 * StrategyTemplatesProvider questions on ratios, delta and leg order with fixed values.
 * getStrategyTemplates fills option-only templates and covered templates into two separate lists.
 * It moves the underlier leg of each covered template to the front, appends the covered templates
 * and then one custom template after the option-only ones, and sets the send-type and enabled
 * flags in a last pass. Each call builds new lists and new StrategyTemplate objects, and the class
 * keeps no fields of its own. The two futures builders at the end fill a caller's list in the same
 * builder style.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * Every boolean and numeric answer below is a constant or a single branch on the arguments. Only
 * getStrategyTemplates and its private helpers do real work, and they build everything from
 * literals, with no input from the caller.
 */
public class StrategyTemplatesEUREX implements StrategyTemplatesProvider, StrategyTemplateConstants
{
    /**
     * Private, so the static instance field is the only object of this class. The class declares
     * no instance fields, so that object carries no state that calls could share or disturb.
     */
    private StrategyTemplatesEUREX()
    {
    }

    /**
     * Shared singleton that callers use in place of the constructor. getStrategyTemplates returns
     * a newly built list of new templates on every call, so a caller that edits or reorders what
     * it gets back does not change what the next call returns.
     */
    public static final StrategyTemplatesEUREX instance = new StrategyTemplatesEUREX();

    /**
     * Group label for this provider, declared as a public compile-time constant so other classes
     * can read it without going through the instance.
     */
    public static final String GROUP_NAME = "EUREX";

    /**
     * Returns true, which matches what getStrategyTemplates does to its covered templates:
     * transformCoveredStrategies takes each covered template's underlier leg off the end of its
     * leg list and inserts it at index 0.
     */
    @Override
    public boolean isCoveredLegFirst()
    {
        return true;
    }

    /**
     * Returns false, so this provider does not declare that a covered future leg always has ratio
     * 1. For that case, getMinRatio(true, true) answers 1 and getMaxRatio answers 1000.
     */
    @Override
    public boolean coveredFutureLegRatioAlways1()
    {
        return false;
    }

    /**
     * Delta is not supported by this provider. getDeltaWireValueMultiplier returns 0.0, which fits
     * this answer.
     */
    @Override
    public boolean supportsDelta()
    {
        return false;
    }

    /**
     * Returns 0.0, in line with supportsDelta() being false. Any delta multiplied by this value
     * comes out as 0.0.
     */
    @Override
    public double getDeltaWireValueMultiplier()
    {
        return 0.0;
    }

    /**
     * The lower bound depends only on the two flags. A covered spread on a non-future leg gets
     * 100, and each of the other three combinations gets 1. Examples: (isFuture=false,
     * isCoveredSpread=true) returns 100, (true, true) returns 1, and (false, false) returns 1.
     * Since getMaxRatio is always 1000, the allowed span is 100 to 1000 in the first case and 1 to
     * 1000 in the others.
     */
    @Override
    public int getMinRatio(final boolean isFuture, final boolean isCoveredSpread)
    {
        if (isCoveredSpread && !isFuture)
        {
            return 100;
        }
        return 1;
    }

    /**
     * Returns 1000 whatever the flags, and ignores both parameters. It therefore never falls below
     * either value getMinRatio can return, which is 1 or 100.
     */
    @Override
    public int getMaxRatio(final boolean isFuture, final boolean isCoveredSpread)
    {
        return 1000;
    }

    /**
     * Declares support for ratio GCD handling. As numbers: a 2:4:2 leg set has a greatest common
     * divisor of 2, while the 2:3:2 butterflies and the sell(2) against buy(3) spreads below have
     * a GCD of 1.
     */
    @Override
    public boolean supportsRatioGCD()
    {
        return true;
    }

    /**
     * Builds the full list in the order callers receive it, since nothing here sorts it. The
     * option-only templates come first, then the covered templates after their legs are reordered,
     * then the custom template. A flag pass at the end then sets the send-type rule on every
     * template and the final enabled state of every covered one.
     */
    @Override
    public List<StrategyTemplate> getStrategyTemplates()
    {
        final List<StrategyTemplate> strategyList = new ArrayList<StrategyTemplate>();
        // Covered templates are collected in their own list so that the leg reordering can be
        // applied to them alone. The option-only templates never pass through
        // transformCoveredStrategies.
        final List<StrategyTemplate> coveredStrategyList = new ArrayList<StrategyTemplate>();

        // -----------------------------------------------------------------------------------
        // Option only strategies
        // -----------------------------------------------------------------------------------
        getOptionStrategyList(strategyList);

        // -----------------------------------------------------------------------------------
        // Covered option strategies
        // -----------------------------------------------------------------------------------
        getCoveredOptionStrategyList(coveredStrategyList);
        // This must run before the addAll on the next line. Once the lists are merged, the covered
        // templates are no longer kept apart, and running the reorder over strategyList would also
        // move the last leg of every option-only template to index 0.
        transformCoveredStrategies(coveredStrategyList);
        // Appending keeps every covered template after all option-only ones. ArrayList.addAll adds
        // the same template references, so the caller sees the reordered legs.
        strategyList.addAll(coveredStrategyList);


        // Special case for Custom leg count, displays at end of list
        StrategyTemplate strategy;
        // Uses the three-argument constructor instead of the leg-count form used everywhere else,
        // and defines no legs with legNum, so this file does not describe its legs.
        strategy = new StrategyTemplate(2, 2, -1);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CUSTOM);
        // The exchange code is -1, while every other template in the returned list carries a
        // positive code. It can therefore be told apart from the others by its code alone.
        strategy.setExchangeStrategyCode(-1);
        strategy.setExchangeStrategySubType("NOS");
        strategy.setCustomStrategyIndicator(true, false);
        strategy.setEnabled(true);
        // Added before the flag loop so that the loop also visits it. Because it is the last add,
        // it stays at the end of the returned list.
        strategyList.add(strategy);

        // Last pass over every template: option-only, covered and custom. For covered templates
        // this pass overrides the enabled flag set by the builders. A covered template ends up
        // enabled only if getSendStrategyType() is non-null. For example, the covered Call
        // Butterfly sets "VBU" and stays enabled, while a covered template that never calls
        // setSendStrategyType is disabled if its send type reads back as null.
        for (final StrategyTemplate template : strategyList)
        {
            if (template.isCoveredOptions())
            {
                if (template.getSendStrategyType() != null)
                {
                    template.setEnabled(true);
                }
                else
                {
                    // A covered template without its own send type is flagged to derive its send
                    // type from its subtype. setEnabled(false) then undoes the setEnabled(true)
                    // its builder called.
                    template.setSendStrategyTypeUsesSubType(true);
                    template.setEnabled(false);
                }
            }
            else
            {
                // Each non-covered template gets the subtype-based send-type flag. Its enabled
                // flag stays as the builder left it, and that is true for every option-only
                // template and for the custom one.
                template.setSendStrategyTypeUsesSubType(true);
            }
        }

        return strategyList;
    }

    // Shifts the option legs of each covered strategy by one and puts the underlier leg first
    private void transformCoveredStrategies(final List<StrategyTemplate> coveredStrategyList)
    {
        // Precondition: every covered template has at least one leg, and its last list entry is
        // the underlier. Each covered builder below gives the underlier the highest leg number, so
        // this holds as long as getLegTemplateList keeps leg-number order. With an empty leg list,
        // legs.size() - 1 would be -1 and remove would throw IndexOutOfBoundsException.
        for (final StrategyTemplate template : coveredStrategyList)
        {
            // move the stock leg (last in the list) to the first leg index
            template.transformOptionLegsIndex(1);
            // The remove and add below work on this list in place. They change the template only
            // if the list is the template's own and not a copy.
            final List<StrategyTemplate.LegTemplate> legs = template.getLegTemplateList();
            final StrategyTemplate.LegTemplate cover = legs.remove(legs.size() - 1);
            cover.setLegIndex(0);
            // Worked example for the four-leg covered Call Butterfly: [call1, call2, call3,
            // underlier] becomes [underlier, call1, call2, call3]. The underlier's leg index is
            // set to 0 before the insert, so its stored index matches its new position.
            // transformOptionLegsIndex(1) runs first, while the underlier is still at the end.
            legs.add(0, cover);
        }
    }

    // -----------------------------------------------------------------------------------
    // Option only strategies
    // -----------------------------------------------------------------------------------
    private static void getOptionStrategyList(final List<StrategyTemplate> strategyList)
    {
        // Four legs in two pairs. Legs 1 and 2 (buy put, sell call) are tied together by
        // priceEQ(1) and optionDateEQ(1). Legs 3 and 4 (sell put, buy call) are tied to leg 3 in
        // the same way. optionDateGT(1) puts the second pair on a later date than the first.
        // Because two dates are involved, both the same-underlier and the same-expiry flags are
        // false here.
        StrategyTemplate strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.JELLY_ROLL);
        strategy.setExchangeStrategyCode(20);
        strategy.setExchangeStrategySubType("JR");
        strategy.setExchangeStrategyName("Jelly Roll");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().call().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).sell().put().optionDateGT(1);
        strategy.legNum(4).buy().call().priceEQ(3).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Ratios 1:2:1, with sell(2) on the middle leg. priceGT(1) on leg 2 and priceGT(2) on leg
        // 3 form a chain, so each leg is bound to the one before it. The skinny call butterfly
        // further down keeps this chain but uses sell() on the middle leg.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY);
        strategy.setExchangeStrategyCode(11);
        strategy.setExchangeStrategySubType("CBUT");
        strategy.setExchangeStrategyName("Call Butterfly");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(2).call().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Put copy of the call butterfly. It has the same 1:2:1 ratios and the same priceGT chain,
        // so the legs are bound in the same order for puts as for calls.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY);
        strategy.setExchangeStrategyCode(22);
        strategy.setExchangeStrategySubType("PBUT");
        strategy.setExchangeStrategyName("Put Butterfly");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Two calls, with leg 2 bound to leg 1 by priceGT(1). The Put Spread that follows uses
        // priceLT(1), so the two templates differ in the direction of the constraint as well as in
        // option type.
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD);
        strategy.setExchangeStrategyCode(8);
        strategy.setExchangeStrategySubType("BUL");
        strategy.setExchangeStrategyName("Call Spread");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD);
        strategy.setExchangeStrategyCode(1);
        strategy.setExchangeStrategySubType("BER");
        strategy.setExchangeStrategyName("Put Spread");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // A bought call and a bought put, with the put bound by priceGT(1). The Strangle template
        // below has the same two buys in the other order: put first, then call with priceGT(1).
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.GUTS);
        strategy.setExchangeStrategyCode(18);
        strategy.setExchangeStrategySubType("GUTS");
        strategy.setExchangeStrategyName("Guts");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Legs 2 and 3 meet through priceEQ(2), while legs 1 and 4 are bound on either side by
        // priceGT(1) and priceGT(3). The Iron Condor later in this list differs only in that leg 3
        // uses priceGT(2) instead of priceEQ(2).
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_BUTTERFLY);
        strategy.setExchangeStrategyCode(19);
        strategy.setExchangeStrategySubType("IBUT");
        strategy.setExchangeStrategyName("Iron Butterfly");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceEQ(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE);
        strategy.setExchangeStrategyCode(32);
        strategy.setExchangeStrategySubType("STG");
        strategy.setExchangeStrategyName("Strangle");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Buys one call, then sells two more, each bound by priceGT to the leg before it. The Put
        // Ladder below changes the sides: it sells legs 1 and 2 and buys leg 3.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE);
        strategy.setExchangeStrategyCode(14);
        strategy.setExchangeStrategySubType("CLAD");
        strategy.setExchangeStrategyName("Call Ladder");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE);
        strategy.setExchangeStrategyCode(25);
        strategy.setExchangeStrategySubType("PLAD");
        strategy.setExchangeStrategyName("Put Ladder");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE);
        strategy.setExchangeStrategyCode(28);
        strategy.setExchangeStrategySubType("STD");
        strategy.setExchangeStrategyName("Straddle");

        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        // The call and the put are both bought and tied by priceEQ(1), so either leg order
        // describes the same position. These two calls mark the order as lenient and, going by the
        // setter's name, allow the legs to be swapped on a FIX send. The covered straddle later
        // passes explicit leg numbers to setLenientLegOrder instead of using this no-argument
        // form.
        strategy.setOeToSwapLenientLegsOnFIXSend(true);
        strategy.setLenientLegOrder();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // A sold straddle in legs 1 and 2 and a bought straddle in legs 3 and 4. All four legs are
        // tied to leg 1 by priceEQ(1). Leg 3 moves to a later date with optionDateGT(1), and leg 4
        // copies leg 3's date with optionDateEQ(3).
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD);
        strategy.setExchangeStrategyCode(31);
        strategy.setExchangeStrategySubType("STDT");
        strategy.setExchangeStrategyName("Straddle Calendar Spread");
        strategy.setDisplayName("Straddle Calendar Spread");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).sell().put().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).buy().call().priceEQ(1).optionDateGT(1);
        strategy.legNum(4).buy().put().priceEQ(1).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Four calls, buy-sell-sell-buy, each with the default ratio. A priceGT chain runs over
        // all four legs. The Put Condor below is the put copy with the same chain.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR);
        strategy.setExchangeStrategyCode(12);
        strategy.setExchangeStrategySubType("CCOND");
        strategy.setExchangeStrategyName("Call Condor");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buy().call().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR);
        strategy.setExchangeStrategyCode(23);
        strategy.setExchangeStrategySubType("PCOND");
        strategy.setExchangeStrategyName("Put Condor");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).sell().put().priceGT(2);
        strategy.legNum(4).buy().put().priceGT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Legs 1 and 2 (buy call, sell put) share leg 1's price, and legs 3 and 4 (buy put, sell
        // call) share leg 3's price through priceEQ(3). priceGT(2) on leg 3 places the second
        // price against the first pair. There is no date rule and the same-expiry flag is true.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.BOX);
        strategy.setExchangeStrategyCode(4);
        strategy.setExchangeStrategySubType("BOX");
        strategy.setExchangeStrategyName("Box");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().put().priceEQ(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).sell().call().priceEQ(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // The 3WAY templates add a third option with no price or date rule. Here leg 3 is a plain
        // sold put, while legs 1 and 2 form the call spread. The next template replaces that put
        // with a sold call.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_3WAY);
        strategy.setExchangeStrategyCode(9);
        strategy.setExchangeStrategySubType("BUL-P");
        strategy.setExchangeStrategyName("Call Spread versus Put");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().put();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_CALL_3WAY);
        strategy.setExchangeStrategyCode(36);
        strategy.setExchangeStrategySubType("BUL-C");
        strategy.setExchangeStrategyName("Call Spread versus Call");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_SPREAD);
        strategy.setExchangeStrategyCode(37);
        strategy.setExchangeStrategySubType("BULBR");
        strategy.setExchangeStrategyName("Call Spread versus Put Spread");
        // This sorting name differs from the exchange name in "vs PutZ". Under plain String
        // comparison, 'Z' (90) orders after a space (32). So "Call Spread vs PutZ Spread" sorts
        // after any name that matches it up to "vs Put" and then has a space.
        strategy.setSortingName("Call Spread vs PutZ Spread");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().put();
        // Leg 4 is bound to leg 3 by priceLT. The put pair is therefore constrained only against
        // the sold put, not against either call leg.
        strategy.legNum(4).buy().put().priceLT(3);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Reuses the put spread shape (leg 2 with priceLT(1)) and adds a sold put in leg 3 with no
        // constraint.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_PUT_3WAY);
        strategy.setExchangeStrategyCode(33);
        strategy.setExchangeStrategySubType("BER-P");
        strategy.setExchangeStrategyName("Put Spread versus Put");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().put();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Same put spread, but with a sold call as the unconstrained third leg. It mirrors Call
        // Spread versus Put, where a sold put is the third leg.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_CALL_3WAY);
        strategy.setExchangeStrategyCode(2);
        strategy.setExchangeStrategySubType("BER-C");
        strategy.setExchangeStrategyName("Put Spread versus Call");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().call();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_CALL_3WAY);
        strategy.setExchangeStrategyCode(29);
        strategy.setExchangeStrategySubType("STD-C");
        strategy.setExchangeStrategyName("Straddle versus Call");
        strategy.setDisplayName("Straddle vs Call");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        // Leg 3 is bound to leg 1 through priceNEbuildPriceGT instead of priceNE or priceGT.
        // Straddle versus Put and both covered straddle-versus templates use the same call.
        strategy.legNum(3).sell().call().priceNEbuildPriceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_PUT_3WAY);
        strategy.setExchangeStrategyCode(30);
        strategy.setExchangeStrategySubType("STD-P");
        strategy.setExchangeStrategyName("Straddle versus Put");
        strategy.setDisplayName("Straddle vs Put");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        strategy.legNum(3).sell().put().priceNEbuildPriceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // A bought straddle (legs 1 and 2 tied by priceEQ(1)) against a sold strangle on a later
        // date. Leg 3 moves out with optionDateGT(1), and leg 4 keeps leg 3's date and is bound to
        // it by priceGT(3). Because of the mixed dates, both same-underlier and same-expiry flags
        // are false.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_STRANGLE);
        strategy.setExchangeStrategyCode(44);
        strategy.setExchangeStrategySubType("STD-G");
        strategy.setExchangeStrategyName("Straddle versus Strangle");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        strategy.legNum(3).sell().put().optionDateGT(1);
        strategy.legNum(4).sell().call().priceGT(3).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD);
        strategy.setExchangeStrategyCode(13);
        strategy.setExchangeStrategySubType("CDIA");
        strategy.setExchangeStrategyName("Call Diagonal Calendar Spread");
        strategy.legNum(1).sell().call();
        // The diagonal differs from the Call Calendar Spread below only in leg 2's price rule:
        // priceNE(1) here and priceEQ(1) there. Both templates move leg 2 to a later date with
        // optionDateGT(1).
        strategy.legNum(2).buy().call().priceNE(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD);
        strategy.setExchangeStrategyCode(24);
        strategy.setExchangeStrategySubType("PDIA");
        strategy.setExchangeStrategyName("Put Diagonal Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceNE(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD);
        strategy.setExchangeStrategyCode(3);
        strategy.setExchangeStrategySubType("BLT");
        strategy.setExchangeStrategyName("Call Calendar Spread");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        // No RentazoCommonStrategyType is set. This template is identified by code 34, its subtype
        // and its display name; the other templates here without a type work the same way.
        strategy.setExchangeStrategyCode(34);
        // Code 34 belongs to this template in the option-only list, and the covered straddle later
        // uses 34 as its sell-underlier code. A code alone therefore does not pick out one
        // template in the returned list.
        strategy.setExchangeStrategySubType("BLT12");
        strategy.setExchangeStrategyName("Call Calendar 2x1 Ratio");
        strategy.setDisplayName("Calendar Spread - Call 2x1");
        // Differs from Call Calendar Spread only in leg 1's sell(2). That gives a 2:1 ratio
        // against the single bought call on the later date.
        strategy.legNum(1).sell(2).call();
        strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD);
        strategy.setExchangeStrategyCode(6);
        strategy.setExchangeStrategySubType("BRT");
        strategy.setExchangeStrategyName("Put Calendar Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Put copy of the 2x1 calendar: sell(2) puts against one put tied to leg 1 by priceEQ(1)
        // and placed on a later date by optionDateGT(1).
        strategy = new StrategyTemplate(2);
        strategy.setExchangeStrategyCode(35);
        strategy.setExchangeStrategySubType("BRT12");
        strategy.setExchangeStrategyName("Put Calendar 2x1 Ratio");
        strategy.setDisplayName("Calendar Spread - Put 2x1");
        strategy.legNum(1).sell(2).put();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
        strategy.setExchangeStrategyCode(27);
        strategy.setExchangeStrategySubType("RBUL");
        strategy.setExchangeStrategyName("2x1 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 2x1");
        strategy.legNum(1).sell().call();
        // The ratio comes from the leg calls: sell() on leg 1 against buy(2) on leg 2, which is
        // bound to leg 1 by priceGT(1). The put version below uses buy(2) with priceLT(1).
        strategy.legNum(2).buy(2).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
        strategy.setExchangeStrategyCode(26);
        strategy.setExchangeStrategySubType("RBER");
        strategy.setExchangeStrategyName("2x1 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 2x1");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(2).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // A sold put against buy(2) calls bound by priceGT(1). Inverse Ratio Risky near the end of
        // this method reverses the weighting, with sell(2) puts against one call.
        strategy = new StrategyTemplate(2);
        strategy.setExchangeStrategyCode(38);
        strategy.setExchangeStrategySubType("RTRIS");
        strategy.setExchangeStrategyName("Ratio Risky");
        strategy.setDisplayName("Ratio Risky");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(2).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Same legs and priceGT chain as Call Butterfly, but with sell() instead of sell(2) on the
        // middle leg, so the ratio is 1:1:1 instead of 1:2:1. It sets no type constant and has its
        // own code, 10, and subtype CBUS.
        strategy = new StrategyTemplate(3);
        strategy.setExchangeStrategyCode(10);
        strategy.setExchangeStrategySubType("CBUS");
        strategy.setExchangeStrategyName("Skinny Call Butterfly");
        strategy.setDisplayName("Butterfly - Skinny Call");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setExchangeStrategyCode(21);
        strategy.setExchangeStrategySubType("PBUS");
        strategy.setExchangeStrategyName("Skinny Put Butterfly");
        strategy.setDisplayName("Butterfly - Skinny Put");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Same four legs as Iron Butterfly, except that leg 3 uses priceGT(2) where Iron Butterfly
        // uses priceEQ(2). That makes the chain strictly ordered over all four legs.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_CONDOR);
        strategy.setExchangeStrategyCode(41);
        strategy.setExchangeStrategySubType("ICOND");
        strategy.setExchangeStrategyName("Iron Condor");
        strategy.setDisplayName("Iron Condor");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.legNum(4).sell().call().priceGT(3);

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setExchangeStrategyCode(39);
        strategy.setExchangeStrategySubType("RTSP");
        strategy.setExchangeStrategyName("Risky Time Spread");
        strategy.setDisplayName("Risky Time Spread");
        strategy.legNum(1).sell().put();
        // Risky Time Spread moves the bought call to a later date with optionDateGT(1). Inverse
        // Risky Time Spread at the end of this method uses optionDateLT(1) instead.
        strategy.legNum(2).buy().call().priceGT(1).optionDateGT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // The four ratio spreads from here on differ only in option type, price direction (priceGT
        // for calls, priceLT for puts) and leg ratios. sell() against buy(3) gives 1:3, and
        // sell(2) against buy(3) gives 2:3.
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x3);
        strategy.setExchangeStrategyCode(7);
        strategy.setExchangeStrategySubType("BU13");
        strategy.setExchangeStrategyName("3x1 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 3x1");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy(3).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_2x3);
        strategy.setExchangeStrategyCode(48);
        strategy.setExchangeStrategySubType("BU23");
        strategy.setExchangeStrategyName("3x2 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 3x2");
        strategy.legNum(1).sell(2).call();
        strategy.legNum(2).buy(3).call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x3);
        strategy.setExchangeStrategyCode(5);
        strategy.setExchangeStrategySubType("BR13");
        strategy.setExchangeStrategyName("3x1 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 3x1");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(3).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_2x3);
        strategy.setExchangeStrategyCode(47);
        strategy.setExchangeStrategySubType("BR23");
        strategy.setExchangeStrategyName("3x2 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 3x2");
        strategy.legNum(1).sell(2).put();
        strategy.legNum(2).buy(3).put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Buys a call and sells a put tied by priceEQ(1), both on one date. The Combo that follows
        // flips both sides and binds the put with priceLT(1) instead of equality.
        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CONVERSION_REVERSAL);
        strategy.setExchangeStrategyCode(15);
        strategy.setExchangeStrategySubType("CNV");
        strategy.setExchangeStrategyName("Conversion/Reversal");
        strategy.setDisplayName("Conversion/Reversal");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().put().priceEQ(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.COMBO);
        strategy.setExchangeStrategyCode(16);
        strategy.setExchangeStrategySubType("COMBO");
        strategy.setExchangeStrategyName("Combo");
        strategy.setDisplayName("Combo");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().put().priceLT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Like Straddle Calendar Spread, except that leg 3 uses priceNE(2) and leg 4 copies leg
        // 3's date and price. The bought straddle therefore sits at a different price and on a
        // later date than the sold one. Here the date rule is chained before the price rule, but
        // each still names an earlier leg.
        strategy = new StrategyTemplate(4);
        strategy.setExchangeStrategyCode(17);
        strategy.setExchangeStrategySubType("DIASTD");
        strategy.setExchangeStrategyName("Diagonal Straddle Calendar Spread");
        strategy.setDisplayName("Diagonal Straddle Calendar Spread");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).sell().put().optionDateEQ(1).priceEQ(1);
        strategy.legNum(3).buy().call().optionDateGT(2).priceNE(2);
        strategy.legNum(4).buy().put().optionDateEQ(3).priceEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Three calls with ratios 1:2:1 on three dates. optionDateGT(1) and optionDateGT(2) bind
        // each leg's date to the leg before. No price rule is set on any leg.
        strategy = new StrategyTemplate(3);
        strategy.setExchangeStrategyCode(40);
        strategy.setExchangeStrategySubType("BLTF");
        strategy.setExchangeStrategyName("Call Calendar Fly");
        strategy.setDisplayName("Calendar Fly - Call");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(2).call().optionDateGT(1);
        strategy.legNum(3).buy().call().optionDateGT(2);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setExchangeStrategyCode(42);
        strategy.setExchangeStrategySubType("BRTF");
        strategy.setExchangeStrategyName("Put Calendar Fly");
        strategy.setDisplayName("Calendar Fly - Put");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().optionDateGT(1);
        strategy.legNum(3).buy().put().optionDateGT(2);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // A sold strangle in legs 1 and 2 on one date, and a bought strangle in legs 3 and 4 on a
        // later date (optionDateGT(2)). Within each pair, the call is bound to the put by priceGT.
        strategy = new StrategyTemplate(4);
        strategy.setExchangeStrategyCode(43);
        strategy.setExchangeStrategySubType("STGS");
        strategy.setExchangeStrategyName("Strangle Spread");
        strategy.setDisplayName("Strangle Spread");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().call().optionDateEQ(1).priceGT(1);
        strategy.legNum(3).buy().put().optionDateGT(2);
        strategy.legNum(4).buy().call().optionDateEQ(3).priceGT(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Ratios 2:3:2 from buy(2), sell(3) and buy(2). Their greatest common divisor is 1, so
        // these ratios do not reduce further. The put version that follows uses the same numbers.
        strategy = new StrategyTemplate(3);
        strategy.setExchangeStrategyCode(45);
        strategy.setExchangeStrategySubType("CB232");
        strategy.setExchangeStrategyName("2x3x2 Ratio Call Butterfly");
        strategy.setDisplayName("Butterfly - Call 2x3x2");
        strategy.legNum(1).buy(2).call();
        strategy.legNum(2).sell(3).call().priceGT(1);
        strategy.legNum(3).buy(2).call().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setExchangeStrategyCode(46);
        strategy.setExchangeStrategySubType("PB232");
        strategy.setExchangeStrategyName("2x3x2 Ratio Put Butterfly");
        strategy.setDisplayName("Butterfly - Put 2x3x2");
        strategy.legNum(1).buy(2).put();
        strategy.legNum(2).sell(3).put().priceGT(1);
        strategy.legNum(3).buy(2).put().priceGT(2);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // The largest option-only template: three straddles with ratios 1:1, 2:2 and 1:1. Legs 2,
        // 4 and 6 copy the date and price of legs 1, 3 and 5. Legs 3 and 5 each move to a later
        // date than the leg before them.
        strategy = new StrategyTemplate(6);
        strategy.setExchangeStrategyCode(49);
        strategy.setExchangeStrategySubType("STDF");
        strategy.setExchangeStrategyName("Straddle Fly");
        strategy.setDisplayName("Straddle Fly");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().optionDateEQ(1).priceEQ(1);
        strategy.legNum(3).sell(2).call().optionDateGT(2);
        strategy.legNum(4).sell(2).put().optionDateEQ(3).priceEQ(3);
        strategy.legNum(5).buy().call().optionDateGT(4);
        strategy.legNum(6).buy().put().optionDateEQ(5).priceEQ(5);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Two pairs on two dates: legs 1 and 2 share leg 1's date, and legs 3 and 4 share a later
        // date. The second pair reverses the sides of the first: a bought put and a sold call
        // against a sold put and a bought call.
        strategy = new StrategyTemplate(4);
        strategy.setExchangeStrategyCode(50);
        strategy.setExchangeStrategySubType("RSWP");
        strategy.setExchangeStrategyName("Risky Swap");
        strategy.setDisplayName("Risky Swap");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().call().priceGT(1).optionDateEQ(1);
        strategy.legNum(3).buy().put().optionDateGT(2);
        strategy.legNum(4).sell().call().priceGT(3).optionDateEQ(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Same date layout as Risky Swap, applied to calls: buy and sell on the first date, sell
        // and buy on the later one, with each pair bound by priceGT. The Put Spread Swap after it
        // binds each pair with priceLT.
        strategy = new StrategyTemplate(4);
        strategy.setExchangeStrategyCode(51);
        strategy.setExchangeStrategySubType("BUSWP");
        strategy.setExchangeStrategyName("Call Spread Swap");
        strategy.setDisplayName("Call Spread Swap");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().optionDateEQ(1).priceGT(1);
        strategy.legNum(3).sell().call().optionDateGT(2);
        strategy.legNum(4).buy().call().optionDateEQ(3).priceGT(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setExchangeStrategyCode(52);
        strategy.setExchangeStrategySubType("BRSWP");
        strategy.setExchangeStrategyName("Put Spread Swap");
        strategy.setDisplayName("Put Spread Swap");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().optionDateEQ(1).priceLT(1);
        strategy.legNum(3).sell().put().optionDateGT(2);
        strategy.legNum(4).buy().put().optionDateEQ(3).priceLT(3);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setExchangeStrategyCode(53);
        strategy.setExchangeStrategySubType("IRTRY");
        strategy.setExchangeStrategyName("Inverse Ratio Risky");
        strategy.setDisplayName("Inverse Ratio Risky");
        strategy.legNum(1).sell(2).put();
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setExchangeStrategyCode(54);
        strategy.setExchangeStrategySubType("IRTSP");
        strategy.setExchangeStrategyName("Inverse Risky Time Spread");
        strategy.setDisplayName("Inverse Risky Time Spread");
        strategy.legNum(1).sell().put();
        // optionDateLT is used only here and in this template's covered copy at the end of the
        // covered list.
        strategy.legNum(2).buy().call().priceGT(1).optionDateLT(1);
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);
    }

    // -----------------------------------------------------------------------------------
    // Covered Option strategies
    // -----------------------------------------------------------------------------------
    private static void getCoveredOptionStrategyList(final List<StrategyTemplate> strategyList)
    {
        // Each covered builder repeats an option-only shape and adds an underlier leg with the
        // highest leg number, which transformCoveredStrategies later moves to the front. Here the
        // three butterfly calls become a four-leg template.
        StrategyTemplate strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY, true);
        // One exchange code for each underlier side. In every such pair in this method the sell
        // code is the buy code plus one (here 10 and 11). The three subtypes follow the "+-U",
        // "+U" and "-U" pattern.
        strategy.setExchangeStrategyCodeBuyUnderlier(10);
        strategy.setExchangeStrategyCodeSellUnderlier(11);
        strategy.setExchangeStrategySubType("CBUT+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("CBUT+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("CBUT-U");
        strategy.setExchangeStrategyName("Call Butterfly");
        // A send type is set here. The final pass in getStrategyTemplates enables a covered
        // template only when its send type is non-null and disables it otherwise.
        strategy.setSendStrategyType("VBU");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(2).call().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        // buyOrSell(0) leaves the underlier side open, and the template carries both buy-underlier
        // and sell-underlier codes and subtypes. The single-code templates below fix the side with
        // sell(0) or buy(0) instead.
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(20);
        strategy.setExchangeStrategyCodeSellUnderlier(21);
        strategy.setExchangeStrategySubType("PBUT+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("PBUT+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("PBUT-U");
        strategy.setExchangeStrategyName("Put Butterfly");
        strategy.setSendStrategyType("VBU");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD, true);
        // A single code, 8, and one subtype ending in "-U", to match the sell(0) underlier on leg
        // 3. The option-only Call Spread also uses code 8, so the subtype and covered status are
        // what tell the two apart.
        strategy.setExchangeStrategyCode(8);
        strategy.setExchangeStrategySubType("BUL-U");
        strategy.setExchangeStrategyName("Call Spread");
        strategy.setSendStrategyType("VSP");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell(0/*ZERO_UNDERLIER*/).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD, true);
        strategy.setExchangeStrategyCode(1);
        strategy.setExchangeStrategySubType("BER+U");
        strategy.setExchangeStrategyName("Put Spread");
        strategy.setSendStrategyType("VSP");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        // Mirror of the covered call spread: the put spread takes buy(0) for the underlier, and
        // its subtype ends in "+U". Code 1 is also the option-only Put Spread's code.
        strategy.legNum(3).buy(0/*ZERO_UNDERLIER*/).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Keeps the put-then-call order of the option-only Strangle and adds an underlier with an
        // open side as leg 3. Its codes are 35 and 36, and its send type is VSN.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(35);
        strategy.setExchangeStrategyCodeSellUnderlier(36);
        strategy.setExchangeStrategySubType("STG+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STG+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STG-U");
        strategy.setExchangeStrategyName("Strangle");
        strategy.setSendStrategyType("VSN");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(16);
        strategy.setExchangeStrategyCodeSellUnderlier(17);
        strategy.setExchangeStrategySubType("CLAD+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("CLAD+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("CLAD-U");
        strategy.setExchangeStrategyName("Call Ladder");
        // VLA is used by both covered ladders. Send types here follow the spread shape, not the
        // option type: VBU for both butterflies, VCD for both condors, VDC for both diagonals.
        strategy.setSendStrategyType("VLA");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(26);
        strategy.setExchangeStrategyCodeSellUnderlier(27);
        strategy.setExchangeStrategySubType("PLAD+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("PLAD+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("PLAD-U");
        strategy.setExchangeStrategyName("Put Ladder");
        strategy.setSendStrategyType("VLA");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(33);
        strategy.setExchangeStrategyCodeSellUnderlier(34);
        strategy.setExchangeStrategySubType("STD+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STD+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STD-U");
        strategy.setExchangeStrategyName("Straddle");
        strategy.setSendStrategyType("VST");

        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        strategy.setOeToSwapLenientLegsOnFIXSend(true);
        // The numbers 1 and 2 name the call and put legs as the builder numbers them. They are set
        // before transformCoveredStrategies moves the underlier to index 0 and calls
        // transformOptionLegsIndex(1) on this template.
        strategy.setLenientLegOrder(1, 2);

        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Five legs: four calls plus the underlier as leg 5. After the reorder, the list reads
        // [underlier, call1, call2, call3, call4].
        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(12);
        strategy.setExchangeStrategyCodeSellUnderlier(13);
        strategy.setExchangeStrategySubType("CCOND+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("CCOND+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("CCOND-U");
        strategy.setExchangeStrategyName("Call Condor");
        strategy.setSendStrategyType("VCD");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call().priceGT(2);
        strategy.legNum(4).buy().call().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(22);
        strategy.setExchangeStrategyCodeSellUnderlier(23);
        strategy.setExchangeStrategySubType("PCOND+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("PCOND+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("PCOND-U");
        strategy.setExchangeStrategyName("Put Condor");
        strategy.setSendStrategyType("VCD");
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).sell().put().priceGT(2);
        strategy.legNum(4).buy().put().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_3WAY, true);
        // A single code, 7, with a sell(0) underlier. In the option-only list, 7 is the 3x1 Ratio
        // Call Spread's code.
        strategy.setExchangeStrategyCode(7);
        strategy.setExchangeStrategySubType("BUL-P-U");
        strategy.setExchangeStrategyName("Call Spread vs sell Put");
        strategy.setSendStrategyType("VCP");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().put();
        strategy.legNum(4).sell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_CALL_3WAY, true);
        // No setSendStrategyType call appears in this template. The final pass in
        // getStrategyTemplates disables any covered template whose send type reads back as null.
        strategy.setExchangeStrategySubType("BUL-C+-U");
        strategy.setExchangeStrategyCodeBuyUnderlier(41);
        strategy.setExchangeStrategyCodeSellUnderlier(42);
        strategy.setExchangeStrategySubTypeBuyUnderlier("BUL-C+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BUL-C-U");
        strategy.setExchangeStrategyName("Call Spread versus Call");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().call();
        strategy.legNum(4).buyOrSell(0).underlier();    // underlier
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_SPREAD, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(43);
        strategy.setExchangeStrategyCodeSellUnderlier(44);
        strategy.setExchangeStrategySubType("BULBR+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BULBR+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BULBR-U");
        strategy.setExchangeStrategyName("Call Spread versus Put Spread");
        // The sorting name is the option-only one plus " (covered)". Under String comparison a
        // string sorts after any of its own prefixes, so this name orders after the option-only
        // template's.
        strategy.setSortingName("Call Spread vs PutZ Spread (covered)");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).sell().put();
        strategy.legNum(4).buy().put().priceLT(3);
        strategy.legNum(5).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_CALL_3WAY, true);
        // A single code, 2, with a buy(0) underlier and send type VPC. The option-only Put Spread
        // versus Call has the same code 2.
        strategy.setExchangeStrategyCode(2);
        strategy.setExchangeStrategySubType("BER-C+U");
        strategy.setExchangeStrategyName("Put Spread vs sell Call");
        strategy.setSendStrategyType("VPC");

        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().call();
        strategy.legNum(4).buy(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);

        strategyList.add(strategy);

        // The covered diagonal and calendar templates keep both same-underlier and same-expiry
        // flags false, as their option-only versions do. Each adds an underlier with an open side
        // as leg 3.
        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(14);
        strategy.setExchangeStrategyCodeSellUnderlier(15);
        strategy.setExchangeStrategySubType("CDIA+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("CDIA+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("CDIA-U");
        strategy.setExchangeStrategyName("Call Diagonal Calendar Spread");
        strategy.setSendStrategyType("VDC");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().call().priceNE(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(24);
        strategy.setExchangeStrategyCodeSellUnderlier(25);
        strategy.setExchangeStrategySubType("PDIA+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("PDIA+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("PDIA-U");
        strategy.setExchangeStrategyName("Put Diagonal Calendar Spread");
        strategy.setSendStrategyType("VDC");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceNE(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(3);
        strategy.setExchangeStrategyCodeSellUnderlier(4);
        strategy.setExchangeStrategySubType("BLT+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BLT+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BLT-U");
        strategy.setExchangeStrategyName("Call Calendar Spread");
        strategy.setSendStrategyType("VCS");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        // No RentazoCommonStrategyType is set here; setCoveredOptions(true) is called directly.
        // Every covered template below that lacks a type does the same.
        strategy.setCoveredOptions(true);
        // Codes 39 and 40 follow the buy-plus-one pairing. Every covered template that sets a
        // display name passes true as the second argument, while the option-only list uses the
        // one-argument form.
        strategy.setExchangeStrategyCodeBuyUnderlier(39);
        strategy.setExchangeStrategyCodeSellUnderlier(40);
        strategy.setExchangeStrategySubType("BLT12+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BLT12+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BLT12-U");
        strategy.setExchangeStrategyName("Call Calendar 2x1 Ratio");
        strategy.setDisplayName("Calendar Spread - Call 2x1", true);
        strategy.legNum(1).sell(2).call();
        strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(5);
        strategy.setExchangeStrategyCodeSellUnderlier(6);
        strategy.setExchangeStrategySubType("BRT+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BRT+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BRT-U");
        strategy.setExchangeStrategyName("Put Calendar Spread");
        strategy.setSendStrategyType("VCS");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(31);
        strategy.setExchangeStrategyCodeSellUnderlier(32);
        strategy.setExchangeStrategySubType("RBUL+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("RBUL+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("RBUL-U");
        strategy.setExchangeStrategyName("2x1 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 2x1", true);
        // V2x is the send type for both covered 2x1 ratio spreads. The leg shape is the
        // option-only one (sell() against buy(2)) plus an underlier with an open side as leg 3.
        strategy.setSendStrategyType("V2x");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy(2).call().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(29);
        strategy.setExchangeStrategyCodeSellUnderlier(30);
        strategy.setExchangeStrategySubType("RBER+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("RBER+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("RBER-U");
        strategy.setExchangeStrategyName("2x1 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 2x1", true);
        strategy.setSendStrategyType("V2x");
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(2).put().priceLT(1);
        strategy.legNum(3).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.COVERED_CALL, true);
        strategy.setExchangeStrategyCode(9);
        strategy.setExchangeStrategySubType("CALL-U");
        strategy.setExchangeStrategyName("Call Volatility Trade");
        strategy.setSendStrategyType("VOL");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(0).underlier();

        // This template and the covered put after it are the only ones here with same-underlier
        // false and same-expiry true. Each has a single option leg plus the underlier.
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(2);
        strategy.setRentazoSubType(RentazoCommonStrategyType.COVERED_PUT, true);
        strategy.setExchangeStrategyCode(28);
        strategy.setExchangeStrategySubType("PUT+U");
        strategy.setExchangeStrategyName("Put Volatility Trade");
        strategy.setSendStrategyType("VOL");
        strategy.legNum(1).buy().put();
        // Put mirror of the covered call: a bought put with a buy(0) underlier, a subtype ending
        // in "+U", and the same VOL send type.
        strategy.legNum(2).buy(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        // This template calls setCoveredOptions(true) as well as setRentazoSubType with true.
        strategy.setCoveredOptions(true);
        // Keeps the option legs of the option-only conversion (buy call, sell put tied by
        // priceEQ(1)). It adds a sell(0) underlier with the single code 18 and send type VRV.
        strategy.setRentazoSubType(RentazoCommonStrategyType.CONVERSION_REVERSAL, true);
        strategy.setExchangeStrategyCode(18);
        strategy.setExchangeStrategySubType("CNV-U");
        strategy.setExchangeStrategyName("Conversion/Reversal");
        strategy.setSendStrategyType("VRV");
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().put().priceEQ(1);
        strategy.legNum(3).sell(0/*ZERO_UNDERLIER*/).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.COMBO, true);
        strategy.setExchangeStrategyCode(19);
        // A single code, 19, with a buy(0) underlier, send type VCM, and the covered-style display
        // name call.
        strategy.setExchangeStrategySubType("COMBO+U");
        strategy.setExchangeStrategyName("Combo");
        strategy.setDisplayName("Combo", true);
        strategy.setSendStrategyType("VCM");
        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy().put().priceLT(1);
        strategy.legNum(3).buy(0/*ZERO_UNDERLIER*/).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);


        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);
        // A single code, 54, with a sell(0) underlier and one subtype, RTRIS-U, like the other
        // fixed-side templates. No send type is set.
        strategy.setExchangeStrategyCode(54);
        strategy.setExchangeStrategySubType("RTRIS-U");
        strategy.setExchangeStrategyName("Ratio Risky");
        strategy.setDisplayName("Ratio Risky", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(2).call().priceGT(1);
        strategy.legNum(3).sell(0/*ZERO_UNDERLIER*/).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCode(56);
        strategy.setExchangeStrategySubType("RTSP-U");
        strategy.setExchangeStrategyName("Risky Time Spread");
        strategy.setDisplayName("Risky Time Spread", true);
        strategy.legNum(1).sell().put();
        // The call moves to a later date than the put through optionDateGT(1), so both
        // same-underlier and same-expiry flags are false. It uses the single code 56.
        strategy.legNum(2).buy().call().priceGT(1).optionDateGT(1);
        strategy.legNum(3).sell(0/*ZERO_UNDERLIER*/).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);

        strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_2x3, true);
        // Codes 87 and 88 keep the buy-plus-one pairing. The legs sell(2) against buy(3) match the
        // option-only 3x2 call spread.
        strategy.setExchangeStrategyCodeBuyUnderlier(87);
        strategy.setExchangeStrategyCodeSellUnderlier(88);
        strategy.setExchangeStrategySubType("BU23+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BU23+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BU23-U");
        strategy.setExchangeStrategyName("3x2 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 3x2", true);
        strategy.legNum(1).sell(2).call();
        strategy.legNum(2).buy(3).call().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);

        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_2x3, true);
        // Put mirror with codes 85 and 86. Leg 2 is bound by priceLT(1) instead of priceGT(1).
        strategy.setExchangeStrategyCodeBuyUnderlier(85);
        strategy.setExchangeStrategyCodeSellUnderlier(86);
        strategy.setExchangeStrategySubType("BR23+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BR23+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BR23-U");
        strategy.setExchangeStrategyName("3x2 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 3x2", true);
        strategy.legNum(1).sell(2).put();
        strategy.legNum(2).buy(3).put().priceLT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Five legs: the four Straddle Calendar Spread legs plus the underlier. After the reorder,
        // the underlier sits at index 0 ahead of the sold straddle.
        strategy = new StrategyTemplate(5);
        strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(69);
        strategy.setExchangeStrategyCodeSellUnderlier(70);
        strategy.setExchangeStrategySubType("STDT+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STDT+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STDT-U");
        strategy.setExchangeStrategyName("Straddle Calendar Spread");
        strategy.setDisplayName("Straddle Calendar Spread", true);

        strategy.legNum(1).sell().call();
        strategy.legNum(2).sell().put().priceEQ(1).optionDateEQ(1);
        strategy.legNum(3).buy().call().priceEQ(1).optionDateGT(1);
        strategy.legNum(4).buy().put().priceEQ(1).optionDateEQ(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x3, true);
        strategy.setExchangeStrategyCodeBuyUnderlier(77);
        strategy.setExchangeStrategyCodeSellUnderlier(78);
        strategy.setExchangeStrategySubType("BR13+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BR13+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BR13-U");
        strategy.setExchangeStrategyName("3x1 Ratio Put Spread");
        strategy.setDisplayName("Put Spread 3x1", true);

        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy(3).put().priceLT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);

        // Codes 73 and 74. This call-side 3x1 template sets no RentazoCommonStrategyType, while
        // its put-side twin above passes PUT_SPREAD_RATIO_1x3.
        strategy.setExchangeStrategyCodeBuyUnderlier(73);
        strategy.setExchangeStrategyCodeSellUnderlier(74);
        strategy.setExchangeStrategySubType("BU13+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BU13+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BU13-U");
        strategy.setExchangeStrategyName("3x1 Ratio Call Spread");
        strategy.setDisplayName("Call Spread 3x1", true);

        strategy.legNum(1).sell().call();
        strategy.legNum(2).buy(3).call().priceGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        // Codes 45 and 46. The four Iron Condor legs are followed by the underlier as leg 5, and
        // after the reorder the underlier is at index 0.
        strategy.setExchangeStrategyCodeBuyUnderlier(45);
        strategy.setExchangeStrategyCodeSellUnderlier(46);
        strategy.setExchangeStrategySubType("ICOND+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("ICOND+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("ICOND-U");
        strategy.setExchangeStrategyName("Iron Condor");
        strategy.setDisplayName("Iron Condor", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);

        // Codes 49 and 50. sell(2) puts against one put on a later date, with the underlier last.
        strategy.setExchangeStrategyCodeBuyUnderlier(49);
        strategy.setExchangeStrategyCodeSellUnderlier(50);
        strategy.setExchangeStrategySubType("BRT12+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BRT12+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BRT12-U");
        strategy.setExchangeStrategyName("Put Calendar 2x1 Ratio");
        strategy.setDisplayName("Calendar Spread - Put 2x1", true);
        strategy.legNum(1).sell(2).put();
        strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
        strategy.legNum(3).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        // Codes 51 and 52, with an underlier whose side is open. The option-only version of this
        // shape uses code 33.
        strategy.setExchangeStrategyCodeBuyUnderlier(51);
        strategy.setExchangeStrategyCodeSellUnderlier(52);
        strategy.setExchangeStrategySubType("BER-P+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BER-P+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BER-P-U");
        strategy.setExchangeStrategyName("Put Spread versus Put");
        strategy.setDisplayName("Put Spread versus Put", true);
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceLT(1);
        strategy.legNum(3).sell().put();
        strategy.legNum(4).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(57);
        strategy.setExchangeStrategyCodeSellUnderlier(58);
        // The subtype prefix here is STG-G, while the option-only Straddle versus Strangle uses
        // STD-G. Each subtype is its own literal, so editing one does not change the other.
        strategy.setExchangeStrategySubType("STG-G+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STG-G+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STG-G-U");
        strategy.setExchangeStrategyName("Straddle versus Strangle");
        strategy.setDisplayName("Straddle versus Strangle", true);
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        strategy.legNum(3).sell().put().optionDateGT(1);
        strategy.legNum(4).sell().call().priceGT(3).optionDateEQ(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(61);
        strategy.setExchangeStrategyCodeSellUnderlier(62);

        strategy.setExchangeStrategySubType("STD-C+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STD-C+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STD-C-U");
        strategy.setExchangeStrategyName("Straddle versus Call");
        strategy.setDisplayName("Straddle vs Call", true);
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        // The same priceNEbuildPriceGT(1) rule as the option-only Straddle versus Call, with codes
        // 61 and 62.
        strategy.legNum(3).sell().call().priceNEbuildPriceGT(1);
        strategy.legNum(4).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(63);
        strategy.setExchangeStrategyCodeSellUnderlier(64);
        strategy.setExchangeStrategySubType("STD-P+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STD-P+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STD-P-U");
        strategy.setExchangeStrategyName("Straddle versus Put");
        strategy.setDisplayName("Straddle vs Put", true);
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().priceEQ(1);
        // The put version of the line above, with codes 63 and 64.
        strategy.legNum(3).sell().put().priceNEbuildPriceGT(1);
        strategy.legNum(4).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        // Codes 65 and 66. The skinny 1:1:1 ratios of the option-only template are kept.
        strategy.setExchangeStrategyCodeBuyUnderlier(65);
        strategy.setExchangeStrategyCodeSellUnderlier(66);
        strategy.setExchangeStrategySubType("CBUS+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("CBUS+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("CBUS-U");
        strategy.setExchangeStrategyName("Skinny Call Butterfly");
        strategy.setDisplayName("Butterfly - Skinny Call", true);
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().priceGT(1);
        strategy.legNum(3).buy().call().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(67);
        strategy.setExchangeStrategyCodeSellUnderlier(68);
        strategy.setExchangeStrategySubType("PBUS+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("PBUS+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("PBUS-U");
        strategy.setExchangeStrategyName("Skinny Put Butterfly");
        strategy.setDisplayName("Butterfly - Skinny Put", true);
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().priceGT(1);
        strategy.legNum(3).buy().put().priceGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        // Codes 75 and 76. Leg 3 stays tied to leg 2 by priceEQ(2), as in the option-only Iron
        // Butterfly.
        strategy.setExchangeStrategyCodeBuyUnderlier(75);
        strategy.setExchangeStrategyCodeSellUnderlier(76);
        strategy.setExchangeStrategySubType("IBUT+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("IBUT+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("IBUT-U");
        strategy.setExchangeStrategyName("Iron Butterfly");
        strategy.setDisplayName("Iron Butterfly", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().put().priceGT(1);
        strategy.legNum(3).buy().call().priceEQ(2);
        strategy.legNum(4).sell().call().priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(71);
        strategy.setExchangeStrategyCodeSellUnderlier(72);
        // The subtype prefix here is DISTD, while the option-only Diagonal Straddle Calendar
        // Spread uses DIASTD. Codes 71 and 72.
        strategy.setExchangeStrategySubType("DISTD+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("DISTD+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("DISTD-U");
        strategy.setExchangeStrategyName("Diagonal Straddle Calendar Spread");
        strategy.setDisplayName("Diagonal Straddle Calendar Spread", true);
        strategy.legNum(1).sell().call();
        strategy.legNum(2).sell().put().optionDateEQ(1).priceEQ(1);
        strategy.legNum(3).buy().call().optionDateGT(2).priceNE(2);
        strategy.legNum(4).buy().put().optionDateEQ(3).priceEQ(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        // Codes 37 and 38. The three calls on three dates keep ratios 1:2:1, and the put version
        // that follows uses 47 and 48.
        strategy.setExchangeStrategyCodeBuyUnderlier(37);
        strategy.setExchangeStrategyCodeSellUnderlier(38);
        strategy.setExchangeStrategySubType("BLTF+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BLTF+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BLTF-U");
        strategy.setExchangeStrategyName("Call Calendar Fly");
        strategy.setDisplayName("Calendar Fly - Call", true);
        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell(2).call().optionDateGT(1);
        strategy.legNum(3).buy().call().optionDateGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(47);
        strategy.setExchangeStrategyCodeSellUnderlier(48);
        strategy.setExchangeStrategySubType("BRTF+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BRTF+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BRTF-U");
        strategy.setExchangeStrategyName("Put Calendar Fly");
        strategy.setDisplayName("Calendar Fly - Put", true);
        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell(2).put().optionDateGT(1);
        strategy.legNum(3).buy().put().optionDateGT(2);
        strategy.legNum(4).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        // Codes 59 and 60. The two strangles sit on two dates as in the option-only version, plus
        // the underlier.
        strategy.setExchangeStrategyCodeBuyUnderlier(59);
        strategy.setExchangeStrategyCodeSellUnderlier(60);
        strategy.setExchangeStrategySubType("STGS+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STGS+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STGS-U");
        strategy.setExchangeStrategyName("Strangle Spread");
        strategy.setDisplayName("Strangle Spread", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).sell().call().optionDateEQ(1).priceGT(1);
        strategy.legNum(3).buy().put().optionDateGT(2);
        strategy.legNum(4).buy().call().optionDateEQ(3).priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        // Codes 81 and 82, with 2:3:2 ratios. The put twin that follows uses 83 and 84.
        strategy.setExchangeStrategyCodeBuyUnderlier(81);
        strategy.setExchangeStrategyCodeSellUnderlier(82);
        strategy.setExchangeStrategySubType("CB232+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("CB232+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("CB232-U");
        strategy.setExchangeStrategyName("2x3x2 Ratio Call Butterfly");
        strategy.setDisplayName("Butterfly - Call 2x3x2", true);

        strategy.legNum(1).buy(2).call();
        strategy.legNum(2).sell(3).call().priceGT(1);
        strategy.legNum(3).buy(2).call().priceGT(2);

        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(83);
        strategy.setExchangeStrategyCodeSellUnderlier(84);
        strategy.setExchangeStrategySubType("PB232+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("PB232+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("PB232-U");
        strategy.setExchangeStrategyName("2x3x2 Ratio Put Butterfly");
        strategy.setDisplayName("Butterfly - Put 2x3x2", true);

        strategy.legNum(1).buy(2).put();
        strategy.legNum(2).sell(3).put().priceGT(1);
        strategy.legNum(3).buy(2).put().priceGT(2);

        strategy.legNum(4).buyOrSell(0).underlier();
        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        // Seven legs, the most in this file: the six Straddle Fly legs plus the underlier at leg
        // 7. The reorder moves the underlier to index 0, so the option legs follow it.
        strategy = new StrategyTemplate(7);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(79);
        strategy.setExchangeStrategyCodeSellUnderlier(80);
        strategy.setExchangeStrategySubType("STDF+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("STDF+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("STDF-U");
        strategy.setExchangeStrategyName("Straddle Fly");
        strategy.setDisplayName("Straddle Fly", true);
        strategy.legNum(1).buy().call();
        strategy.legNum(2).buy().put().optionDateEQ(1).priceEQ(1);
        strategy.legNum(3).sell(2).call().optionDateGT(2);
        strategy.legNum(4).sell(2).put().optionDateEQ(3).priceEQ(3);
        strategy.legNum(5).buy().call().optionDateGT(4);
        strategy.legNum(6).buy().put().optionDateEQ(5).priceEQ(5);

        strategy.legNum(7).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        // Codes 93 and 94. The reversed pairs on two dates are kept as in the option-only Risky
        // Swap.
        strategy.setExchangeStrategyCodeBuyUnderlier(93);
        strategy.setExchangeStrategyCodeSellUnderlier(94);
        strategy.setExchangeStrategySubType("RSWP+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("RSWP+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("RSWP-U");
        strategy.setExchangeStrategyName("Risky Swap");
        strategy.setDisplayName("Risky Swap", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().call().priceGT(1).optionDateEQ(1);
        strategy.legNum(3).buy().put().optionDateGT(2);
        strategy.legNum(4).sell().call().priceGT(3).optionDateEQ(3);

        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        // Codes 89 and 90 here, and 91 and 92 for the put version that follows. Each keeps its
        // option-only shape plus an underlier with an open side.
        strategy.setExchangeStrategyCodeBuyUnderlier(89);
        strategy.setExchangeStrategyCodeSellUnderlier(90);
        strategy.setExchangeStrategySubType("BUSWP+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BUSWP+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BUSWP-U");
        strategy.setExchangeStrategyName("Call Spread Swap");
        strategy.setDisplayName("Call Spread Swap", true);

        strategy.legNum(1).buy().call();
        strategy.legNum(2).sell().call().optionDateEQ(1).priceGT(1);
        strategy.legNum(3).sell().call().optionDateGT(2);
        strategy.legNum(4).buy().call().optionDateEQ(3).priceGT(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(5);
        strategy.setCoveredOptions(true);
        strategy.setExchangeStrategyCodeBuyUnderlier(91);
        strategy.setExchangeStrategyCodeSellUnderlier(92);
        strategy.setExchangeStrategySubType("BRSWP+-U");
        strategy.setExchangeStrategySubTypeBuyUnderlier("BRSWP+U");
        strategy.setExchangeStrategySubTypeSellUnderlier("BRSWP-U");
        strategy.setExchangeStrategyName("Put Spread Swap");
        strategy.setDisplayName("Put Spread Swap", true);

        strategy.legNum(1).buy().put();
        strategy.legNum(2).sell().put().optionDateEQ(1).priceLT(1);
        strategy.legNum(3).sell().put().optionDateGT(2);
        strategy.legNum(4).buy().put().optionDateEQ(3).priceLT(3);
        strategy.legNum(5).buyOrSell(0).underlier();

        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);
        // Only a sell-underlier code, 95, is set. Leg 3 uses sell() with no ratio argument, while
        // the other fixed-side templates pass 0. The subtype ends in "-U" for that side.
        strategy.setExchangeStrategyCodeSellUnderlier(95);
        strategy.setExchangeStrategySubType("IRTRY-U");
        strategy.setExchangeStrategyName("Inverse Ratio Risky");
        strategy.setDisplayName("Inverse Ratio Risky", true);
        strategy.legNum(1).sell(2).put();
        strategy.legNum(2).buy().call().priceGT(1);
        strategy.legNum(3).sell().underlier();

        strategy.setSameOptionUnderlier(true);
        strategy.setSameOptionExpireDate(true);
        strategy.setEnabled(true);
        strategyList.add(strategy);

        strategy = new StrategyTemplate(3);
        strategy.setCoveredOptions(true);
        // Same single sell-underlier pattern with code 96. optionDateLT(1) binds the call's date
        // to the put's, as in the option-only copy.
        strategy.setExchangeStrategyCodeSellUnderlier(96);
        strategy.setExchangeStrategySubType("IRTSP-U");
        strategy.setExchangeStrategyName("Inverse Risky Time Spread");
        strategy.setDisplayName("Inverse Risky Time Spread", true);
        strategy.legNum(1).sell().put();
        strategy.legNum(2).buy().call().priceGT(1).optionDateLT(1);
        strategy.legNum(3).sell().underlier();
        strategy.setSameOptionUnderlier(false);
        strategy.setSameOptionExpireDate(false);
        strategy.setEnabled(true);

        strategyList.add(strategy);
    }

    // -----------------------------------------------------------------------------------
    // Futures only strategies
    // -----------------------------------------------------------------------------------
    private static void getFuturesOnlyStrategyList(final List<StrategyTemplate> strategyList)
    {
        // The futures-only templates chain legs with futuresContractGT instead of price or date
        // rules. Each is flagged futures-only and created with setEnabled(false). Both use
        // exchange code 1 and differ by subtype and leg count.
        StrategyTemplate strategy = new StrategyTemplate(3);
        strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_BUTTERFLY);
        strategy.setExchangeStrategyCode(1);
        strategy.setExchangeStrategySubType("FBUT");
        strategy.setExchangeStrategyName("Futures Butterfly");

        strategy.legNum(1).buy().future();
        // Ratios 1:2:1 over three future legs, each bound to the leg before it by
        // futuresContractGT.
        strategy.legNum(2).sell(2).future().futuresContractGT(1);
        strategy.legNum(3).buy().future().futuresContractGT(2);

        strategy.setFuturesOnly(true);
        // Created disabled, and nothing in this method turns it back on.
        strategy.setEnabled(false);

        strategyList.add(strategy);

        // Four future legs, buy-sell-sell-buy with default ratios, each bound to the previous leg
        // by futuresContractGT.
        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_CONDOR);
        strategy.setExchangeStrategyCode(1);
        strategy.setExchangeStrategySubType("FCOND");
        strategy.setExchangeStrategyName("Futures Condor");

        strategy.legNum(1).buy().future();
        strategy.legNum(2).sell().future().futuresContractGT(1);
        strategy.legNum(3).sell().future().futuresContractGT(2);
        strategy.legNum(4).buy().future().futuresContractGT(3);

        strategy.setFuturesOnly(true);
        strategy.setEnabled(false);

        strategyList.add(strategy);
    }

    // -----------------------------------------------------------------------------------
    // Color Coded Futures strategies
    // -----------------------------------------------------------------------------------
    private static void getFuturesColorPackStrategyList(final List<StrategyTemplate> strategyList)
    {
        // These are eleven four-leg pack templates with pack indexes 0 to 10. The pack index, the
        // two-digit sorting-name suffix and the number in the RentazoCommonStrategyType name move
        // together. The zero-padded suffix keeps string order equal to pack order: "Pack 10" sorts
        // after "Pack 09", whereas "Pack 10" would sort before "Pack 9".
        StrategyTemplate strategy = new StrategyTemplate(4);
        // Pack templates define no legs with legNum. Each is described by its pack index, send
        // type PCK, subtype "O" and leg side 1. Pack 0 uses PACK_GENERAL instead of a numbered
        // color constant, and no pack template calls setEnabled.
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_GENERAL);

        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (general)");
        strategy.setSortingName("Pack 00");

        strategy.setFuturesColorPack(0);
        // The leg side is 1 in every pack. Only the type constant, display name, sorting name and
        // pack index change from one pack to the next.
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_01_WHITE);

        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (White)");
        strategy.setSortingName("Pack 01");

        strategy.setFuturesColorPack(1);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_02_RED);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Red)");
        strategy.setSortingName("Pack 02");
        strategy.setFuturesColorPack(2);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_03_GREEN);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Green)");
        strategy.setSortingName("Pack 03");
        strategy.setFuturesColorPack(3);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_04_BLUE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Blue)");
        strategy.setSortingName("Pack 04");
        strategy.setFuturesColorPack(4);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_05_GOLD);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Gold)");
        strategy.setSortingName("Pack 05");

        strategy.setFuturesColorPack(5);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_06_PURPLE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Purple)");
        strategy.setSortingName("Pack 06");
        strategy.setFuturesColorPack(6);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_07_ORANGE);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Orange)");
        strategy.setSortingName("Pack 07");
        strategy.setFuturesColorPack(7);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_08_PINK);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Pink)");
        strategy.setSortingName("Pack 08");
        strategy.setFuturesColorPack(8);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        strategy = new StrategyTemplate(4);
        strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_09_SILVER);
        strategy.setSendStrategyType("PCK");
        strategy.setExchangeStrategySubType("O");
        strategy.setDisplayName("Pack (Silver)");
        strategy.setSortingName("Pack 09");
        strategy.setFuturesColorPack(9);
        strategy.setFuturesColorPackLegSide(1);

        strategyList.add(strategy);

        // Index 10 is the highest pack. Another pack would need index 11, the sorting name "Pack
        // 11" and a matching type constant, keeping the two-digit form.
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
