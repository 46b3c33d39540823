/*
 * Builds the fixed list of spread templates for the ICE group and answers a few fixed questions
 * about how that group handles covered legs and delta. Callers reach it through the one shared
 * instance and call getStrategyTemplates. That method creates a new list and has four static
 * helpers append to it in turn: plain option spreads, the same spreads with an underlier leg,
 * futures-only spreads and futures color packs. A custom entry with no legs is added last. Each
 * template is set up with chained leg calls that give a side, an instrument and a relation to an
 * earlier leg. The class keeps no state between calls, and every call builds every template again.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The class holds no instance fields, so the shared instance and any per-call list never see each
 * other's changes; all template data is written inline in the static helpers below.
 */
public class StrategyTemplatesICE implements StrategyTemplatesProvider, StrategyTemplateConstants {

    public static final String GROUP_NAME = "ICE";
    /**
     * Created eagerly when the class initialises. Because the constructor is private, this field
     * is the only way to get an instance, so every caller shares this one object.
     */
    public static final StrategyTemplatesICE instance = new StrategyTemplatesICE();

    /**
     * Private so that no other instance can be made outside the class. All setup happens per call
     * in getStrategyTemplates, so there is nothing to initialise here.
     */
    private StrategyTemplatesICE() {
    }

    /**
     * Returns true unconditionally and looks at no template or leg, so changing a covered template
     * below leaves this answer unchanged.
     */
    @Override
    public boolean coveredFutureLegRatioAlways1() {
        return true;
    }

    /**
     * Also a fixed true that does not depend on which templates are built or enabled.
     */
    @Override
    public boolean supportsDelta() {
        return true;
    }

    /**
     * A fixed multiplier of 1, so a delta multiplied by it keeps its value: 0.35 goes out as 0.35,
     * and -0.5 as -0.5.
     */
    @Override
    public double getDeltaWireValueMultiplier() {
        return 1;
    }

    /**
     * Each call returns 71 templates: 31 from the option helper, 26 covered, 2 futures-only, 11
     * packs, then the custom entry at index 70. Every exchange strategy code set in this class
     * appears only once.
     */
    @Override
    public List<StrategyTemplate> getStrategyTemplates() {

        // A new ArrayList on every call, so a caller may sort, filter or add to its copy without
        // affecting later calls, which rebuild all the templates from scratch.
        List<StrategyTemplate> strategyList = new ArrayList<StrategyTemplate>();

        // The helpers append in the order they are called, and none of them sorts or clears the
        // list. Moving one of these calls therefore moves that whole group's position in the
        // returned list.
        getOptionStrategyList(strategyList);
        getCoveredOptionStrategyList(strategyList);
        getFuturesOnlyStrategyList(strategyList);
        getFuturesColorPackStrategyList(strategyList);
        
        // no fit to my categories
        {
            // This is the only template built with the three-argument constructor, and no legNum
            // calls are made on it. Only its sub type, code 58, sub type string and custom
            // indicator are set, and it goes in after every other group.
            StrategyTemplate strategy = new StrategyTemplate(2,2, -1);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CUSTOM);
            strategy.setExchangeStrategyCode(58);
            strategy.setExchangeStrategySubType("CUST");
            strategy.setCustomStrategyIndicator(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
                
        // The list is returned as built. No check runs for duplicate codes, leg counts or enabled
        // flags, so the set of entries is exactly what the blocks above and the helpers add.
        return strategyList;

    }

    /**
     * This is the only public helper, so other code can append just the plain option templates to
     * a list it owns. It appends 31 entries and neither reads nor clears the list first, so
     * calling it twice on one list adds each template twice.
     */
    public static void getOptionStrategyList(List<StrategyTemplate> strategyList) {
        // One variable is reused across all the blocks. Each block assigns a new StrategyTemplate
        // before calling any setter, so no setting carries over from the previous entry.
        StrategyTemplate strategy;
        
        {
            // Four legs over two expiries. Leg 2 matches leg 1 in price and option date, leg 3 has
            // a later date than leg 1, and leg 4 matches leg 3 in price and date. Nothing ties leg
            // 3's strike to leg 1, so the two pairs may sit at different strikes.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.JELLY_ROLL);
            strategy.setExchangeStrategyCode(41);
            strategy.setExchangeStrategySubType("JROLL");
            strategy.setExchangeStrategyName("Jelly Roll");
            // legNum picks the leg to set up and the chained calls fill it in. Relation calls such
            // as priceEQ(1) or optionDateGT(1) take the number of an earlier leg, and in this
            // class every relation points at a lower-numbered leg.
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().put().priceEQ(1).optionDateEQ(1);
            strategy.legNum(3).buy().call().optionDateGT(1);
            strategy.legNum(4).sell().put().priceEQ(3).optionDateEQ(3);
            // Both flags are false here, consistent with legs 3 and 4 having a later option date
            // than legs 1 and 2.
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        
        {
            // Strikes rise through chained priceGT rules, with leg 2 above leg 1 and leg 3 above
            // leg 2, and the middle leg is sold in quantity 2. For example: buy 1 at 100, sell 2
            // at 105, buy 1 at 110. Only the order of strikes is set, not equal gaps, so
            // 100/105/115 meets the same rules.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY);
            strategy.setExchangeStrategyCode(4);
            strategy.setExchangeStrategySubType("CALLFLY");
            strategy.setExchangeStrategyName("Call Butterfly");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell(2).call().priceGT(1);
            strategy.legNum(3).buy().call().priceGT(2);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Same leg rules as the call butterfly but with puts. Strikes still rise from leg 1 to
            // leg 3 and the middle leg is still sold in quantity 2.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY);
            strategy.setExchangeStrategyCode(5);
            strategy.setExchangeStrategySubType("PUTFLY");
            strategy.setExchangeStrategyName("Put Butterfly");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell(2).put().priceGT(1);
            strategy.legNum(3).buy().put().priceGT(2);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Leg 2 is sold at a higher strike than the bought leg 1, e.g. buy the 100 call and
            // sell the 105. This is one of the two-leg templates that calls setLenientLegOrder
            // with no arguments. The three-leg templates below pass leg numbers instead.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD);
            strategy.setExchangeStrategyCode(6);
            strategy.setExchangeStrategySubType("CALLSPR");
            strategy.setExchangeStrategyName("Call Spread");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.setLenientLegOrder();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Unlike the call spread, the sold put's strike is below the bought put's (priceLT),
            // so for a bought 50 put the sold leg could be the 45.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD);
            strategy.setExchangeStrategyCode(7);
            strategy.setExchangeStrategySubType("PUTSPR");
            strategy.setExchangeStrategyName("Put Spread");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell().put().priceLT(1);
            strategy.setLenientLegOrder();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // The call is leg 1 and the put leg 2, with the put's strike above the call's, e.g.
            // call 95 and put 100. No lenient order is set here, unlike the strangle, which lists
            // the put first.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.GUTS);
            strategy.setExchangeStrategyCode(11);
            strategy.setExchangeStrategySubType("GUT");
            strategy.setExchangeStrategyName("Gut Strangle");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).buy().put().priceGT(1);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Strikes run: sold put, bought put above it, bought call at that same strike, sold
            // call above that, e.g. 90, 100, 100, 110. The priceEQ(2) on leg 3 makes the two
            // middle legs share a strike, and that is what separates this template from the iron
            // condor.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_BUTTERFLY);
            strategy.setExchangeStrategyCode(14);
            strategy.setExchangeStrategySubType("IFLY");
            strategy.setExchangeStrategyName("Iron Butterfly");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceGT(1);
            strategy.legNum(3).buy().call().priceEQ(2);
            strategy.legNum(4).sell().call().priceGT(3);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // The put comes first and the call sits above it, e.g. put 95 and call 105. Lenient
            // order is set, as for the straddle and the spreads.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE);
            strategy.setExchangeStrategyCode(16);
            strategy.setExchangeStrategySubType("STRANGLE");
            strategy.setExchangeStrategyName("Strangle");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy().call().priceGT(1);
            strategy.setLenientLegOrder();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // One bought call, then two sold calls at successively higher strikes, e.g. 100, 105,
            // 110, each with quantity 1.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE);
            strategy.setExchangeStrategyCode(17);
            strategy.setExchangeStrategySubType("CALLLADR");
            strategy.setExchangeStrategyName("Call Ladder (tree)");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.legNum(3).sell().call().priceGT(2);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Two sold puts, then a bought put, with strikes rising from leg 1 to leg 3, e.g. sell
            // 90, sell 95, buy 100. Only the bought leg differs in side from the put condor's
            // outer pattern.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE);
            strategy.setExchangeStrategyCode(18);
            strategy.setExchangeStrategySubType("PUTLADR");
            strategy.setExchangeStrategyName("Put Ladder (tree)");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).sell().put().priceGT(1);
            strategy.legNum(3).buy().put().priceGT(2);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Uses the jelly roll's relation pattern, but legs 1 and 2 (a put then a call) are
            // both sold at one strike and date, and legs 3 and 4 are both bought at one strike on
            // a later date. As with the jelly roll, no rule links leg 3's strike to leg 1.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD);
            strategy.setExchangeStrategyCode(19);
            strategy.setExchangeStrategySubType("CALSTRD");
            strategy.setExchangeStrategyName("Straddle Spread");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).sell().call().priceEQ(1).optionDateEQ(1);
            strategy.legNum(3).buy().put().optionDateGT(1);
            strategy.legNum(4).buy().call().priceEQ(3).optionDateEQ(3);
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Put and call at the same strike, e.g. both 100, each with quantity 1 and in lenient
            // order.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE);
            strategy.setExchangeStrategyCode(22);
            strategy.setExchangeStrategySubType("STRADDLE");
            strategy.setExchangeStrategyName("Straddle");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy().call().priceEQ(1);
            strategy.setLenientLegOrder();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Four rising strikes: buy, sell, sell, buy, e.g. 95, 100, 105, 110. As with the
            // butterfly, only the order of strikes is enforced, not the size of the gaps.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR);
            strategy.setExchangeStrategyCode(24);
            strategy.setExchangeStrategySubType("CALLCONDR");
            strategy.setExchangeStrategyName("Call Condor");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.legNum(3).sell().call().priceGT(2);
            strategy.legNum(4).buy().call().priceGT(3);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Same leg rules as the call condor, with puts.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR);
            strategy.setExchangeStrategyCode(25);
            strategy.setExchangeStrategySubType("PUTCONDR");
            strategy.setExchangeStrategyName("Put Condor");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell().put().priceGT(1);
            strategy.legNum(3).sell().put().priceGT(2);
            strategy.legNum(4).buy().put().priceGT(3);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Like the iron butterfly, except leg 3 uses priceGT(2) instead of priceEQ(2), so the
            // inner put and call strikes must differ, e.g. 90, 95, 105, 110.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_CONDOR);
            strategy.setExchangeStrategyCode(40);
            strategy.setExchangeStrategySubType("ICONDR");
            strategy.setExchangeStrategyName("Iron Condor");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceGT(1);
            strategy.legNum(3).buy().call().priceGT(2);
            strategy.legNum(4).sell().call().priceGT(3);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        {
            // Two pairs of strikes: legs 1 and 2 share one strike, and legs 3 and 4 share a higher
            // one, since leg 3 is above leg 2. For example: buy call 100, sell put 100, buy put
            // 110, sell call 110.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.BOX);
            strategy.setExchangeStrategySubType("BOX");
            strategy.setExchangeStrategyCode(26);
            strategy.setExchangeStrategyName("Box");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().put().priceEQ(1);
            strategy.legNum(3).buy().put().priceGT(2);
            strategy.legNum(4).sell().call().priceEQ(3);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        {
            // A long call plus a short put at one strike, e.g. both at 100. No lenient order is
            // set, so leg 1 is the call and leg 2 the put.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.SYNTHETIC_UNDERLYING);
            strategy.setExchangeStrategySubType("SYN");
            strategy.setExchangeStrategyCode(33);
            strategy.setExchangeStrategyName("Synthetic Underlying");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().put().priceEQ(1);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Legs 1 and 2 form a call spread. setLenientLegOrder(1, 2) names only those two legs,
            // and the put on leg 3 has no price relation to them, so any strike for it passes
            // these rules.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_vs_PUT_3WAY);
            strategy.setExchangeStrategySubType("CALLSPRP");
            strategy.setExchangeStrategyCode(34);
            strategy.setExchangeStrategyName("Call Spread vs Put : 3 way");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).sell().put();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // A put spread on legs 1 and 2, with the sold put below the bought one, plus a sold
            // call on leg 3 with no strike link.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_vs_CALL_3WAY);
            strategy.setExchangeStrategySubType("PUTSPRC");
            strategy.setExchangeStrategyCode(35);
            strategy.setExchangeStrategyName("Put Spread vs Call : 3 way");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell().put().priceLT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).sell().call();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Legs 1 and 2 repeat the straddle rules at one strike. Leg 3 is a sold call with no
            // price or date relation, so it may match the straddle's strike or sit anywhere else.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_CALL_3WAY);
            strategy.setExchangeStrategySubType("CALL3WAY");
            strategy.setExchangeStrategyCode(36);
            strategy.setExchangeStrategyName("Straddle vs Call : 3 way");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy().call().priceEQ(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).sell().call();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Same as the previous template, but leg 3 is a sold put rather than a sold call.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_vs_PUT_3WAY);
            strategy.setExchangeStrategySubType("PUT3WAY");
            strategy.setExchangeStrategyCode(37);
            strategy.setExchangeStrategyName("Straddle vs Put : 3 way");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy().call().priceEQ(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).sell().put();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Leg 2 must differ in strike (priceNE) and have a later option date than leg 1.
            // Either a higher or a lower strike passes, e.g. sell the near 100 call and buy the
            // far 95 or 105.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD);
            strategy.setExchangeStrategyCode(9);
            strategy.setExchangeStrategySubType("CALLDIAGSP");
            strategy.setExchangeStrategyName("Diagonal Call Spread");
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().call().priceNE(1).optionDateGT(1);
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Same rules as the diagonal call spread, with puts.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD);
            strategy.setExchangeStrategyCode(10);
            strategy.setExchangeStrategySubType("PUTDIAGSP");
            strategy.setExchangeStrategyName("Diagonal Put Spread");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceNE(1).optionDateGT(1);
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // The strike is equal and the date later: the only difference from the diagonal is
            // priceEQ in place of priceNE. For example, sell the near 100 call and buy the far 100
            // call.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD);
            strategy.setExchangeStrategySubType("CALLCALSPR");
            strategy.setExchangeStrategyCode(38);
            strategy.setExchangeStrategyName("Call Calendar Spread");
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Put version of the calendar spread, with the same equal-strike, later-date rule.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD);
            strategy.setExchangeStrategySubType("PUTCALSPR");
            strategy.setExchangeStrategyCode(39);
            strategy.setExchangeStrategyName("Put Calendar Spread");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        {
            // Two entries use CALL_SPREAD_RATIO_1x2, codes 12 and 74, and they differ in which
            // side carries quantity 2. Here leg 2 buys 2 calls against one sold call at a lower
            // strike, e.g. sell 1 at 100, buy 2 at 105.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
            strategy.setDisplayName(strategy.getDisplayName() + " (2)");
            strategy.setDisplayName("Call Spread -1x2");
            strategy.setExchangeStrategySubType("RATIOCSPR");
            strategy.setExchangeStrategyCode(12);
            strategy.setExchangeStrategyName("1x2 Call Spread (to the 2)");
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy(2).call().priceGT(1);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // The put version of code 12: one sold put, then two bought puts at a lower strike,
            // e.g. sell 1 at 100, buy 2 at 95.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
            strategy.setDisplayName(strategy.getDisplayName() + " (2)");
            strategy.setDisplayName("Put Spread -1x2");
            strategy.setExchangeStrategySubType("RATIOPSPR");
            strategy.setExchangeStrategyCode(13);
            strategy.setExchangeStrategyName("1x2 Put Spread (to the 2)");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy(2).put().priceLT(1);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        
        {
            // Code 74 reverses the sides of code 12: buy one call, then sell two at a higher
            // strike, e.g. buy 1 at 100, sell 2 at 105. The sub type string here is in mixed case,
            // unlike most others in the file.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
            strategy.setDisplayName(strategy.getDisplayName() + " (1)");
            strategy.setDisplayName("Call Spread 1x-2");
            strategy.setExchangeStrategySubType("RatioCSpr1");
            strategy.setExchangeStrategyCode(74);
            strategy.setExchangeStrategyName("1x2 Call Spread (to the 1)");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell(2).call().priceGT(1);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // The put version of code 74: buy one put, then sell two at a lower strike, e.g. buy 1
            // at 100, sell 2 at 95.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
            strategy.setDisplayName(strategy.getDisplayName() + " (1)");
            strategy.setDisplayName("Put Spread 1x-2");
            strategy.setExchangeStrategySubType("RatioPSpr1");
            strategy.setExchangeStrategyCode(75);
            strategy.setExchangeStrategyName("1x2 Put Spread (to the 1)");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell(2).put().priceLT(1);
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        
        {
            // Uses the generic OTHER sub type, so the two fences are told apart by display name,
            // codes 70 and 71, and leg sides. Here the call is bought and the put sold below it,
            // e.g. buy call 110, sell put 100.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.OTHER);
            strategy.setDisplayName("Fence to the Call");
            strategy.setExchangeStrategySubType("FENCECALL");
            strategy.setExchangeStrategyCode(70);
            strategy.setExchangeStrategyName("Fence (to the Call)");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().put().priceLT(1);
            strategy.setLenientLegOrder();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
        
        {
            // Mirror of the previous fence: a sold call and a bought put at a lower strike, e.g.
            // sell call 110, buy put 100.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.OTHER);
            strategy.setDisplayName("Fence to the Put");
            strategy.setExchangeStrategySubType("FENCEPUT");
            strategy.setExchangeStrategyCode(71);
            strategy.setExchangeStrategyName("Fence (to the Put)");
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().put().priceLT(1);
            strategy.setLenientLegOrder();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }
    }


    /**
     * Each template here repeats an option template with an underlier leg added as the highest leg
     * number, so the leg count grows by one (for example, iron butterfly goes from 4 to 5). Every
     * entry passes true, either to setRentazoSubType or to setDisplayName. None sets an exchange
     * strategy name.
     */
    private static void getCoveredOptionStrategyList(List<StrategyTemplate> strategyList) {
        StrategyTemplate strategy;

        {
            // The underlier goes on the last leg through buyOrSell(0). Unlike the option legs, it
            // gets no price or date relation, so only its instrument and that call are set.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_BUTTERFLY, true);
            strategy.setExchangeStrategyCode(65);
            strategy.setExchangeStrategySubType("CFLYX");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell(2).call().priceGT(1);
            strategy.legNum(3).buy().call().priceGT(2);
            // The four-leg size passed to the constructor matches the highest legNum used, here 4.
            // Covered templates follow this rule, with the underlier always on the last leg.
            strategy.legNum(4).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_BUTTERFLY, true);
            strategy.setExchangeStrategyCode(66);
            strategy.setExchangeStrategySubType("PFLYX");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell(2).put().priceGT(1);
            strategy.legNum(3).buy().put().priceGT(2);
            strategy.legNum(4).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Here the underlier leg has a fixed side, sell(0), rather than buyOrSell(0). The
            // covered put spread uses buy(0), and the covered call, covered put and both covered
            // fences also fix the side.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD, true);
            strategy.setExchangeStrategyCode(50);
            strategy.setExchangeStrategySubType("CALLSPRX");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).sell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // The underlier leg is bought here, the opposite of the covered call spread, while the
            // option legs keep the put spread's priceLT rule.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD, true);
            strategy.setExchangeStrategyCode(51);
            strategy.setExchangeStrategySubType("PUTSPRX");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell().put().priceLT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).buy(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.GUTS, true);
            strategy.setExchangeStrategyCode(67);
            strategy.setExchangeStrategySubType("GUTX");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).buy().put().priceGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Five legs: the four iron butterfly legs keep their numbers and relations, and the
            // underlier takes leg 5.
            strategy = new StrategyTemplate(5);
            strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_BUTTERFLY, true);
            strategy.setExchangeStrategyCode(69);
            strategy.setExchangeStrategySubType("IFLYX");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceGT(1);
            strategy.legNum(3).buy().call().priceEQ(2);
            strategy.legNum(4).sell().call().priceGT(3);
            strategy.legNum(5).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Strangle rules on legs 1 and 2, with lenient order limited to those two so that the
            // underlier on leg 3 keeps its place.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRANGLE, true);
            strategy.setExchangeStrategyCode(54);
            strategy.setExchangeStrategySubType("STRGX");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy().call().priceGT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_LADDER_TREE, true);
            strategy.setExchangeStrategyCode(48);
            strategy.setExchangeStrategySubType("CALLLADRX");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.legNum(3).sell().call().priceGT(2);
            strategy.legNum(4).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_LADDER_TREE, true);
            strategy.setExchangeStrategyCode(49);
            strategy.setExchangeStrategySubType("PUTLADRX");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).sell().put().priceGT(1);
            strategy.legNum(3).buy().put().priceGT(2);
            strategy.legNum(4).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // The covered straddle spread keeps both flags false, like its plain form, so adding
            // the underlier leg does not change them.
            strategy = new StrategyTemplate(5);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE_SPREAD, true);
            strategy.setExchangeStrategyCode(59);
            strategy.setExchangeStrategySubType("CALSTRDX");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).sell().call().priceEQ(1).optionDateEQ(1);
            strategy.legNum(3).buy().put().optionDateGT(1);
            strategy.legNum(4).buy().call().priceEQ(3).optionDateEQ(3);
            strategy.legNum(5).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.STRADDLE, true);
            strategy.setExchangeStrategyCode(53);
            strategy.setExchangeStrategySubType("STRDX");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy().call().priceEQ(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Condor legs 1 to 4 are unchanged and the underlier is leg 5, so the constructor size
            // rises from 4 to 5.
            strategy = new StrategyTemplate(5);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CONDOR, true);
            strategy.setExchangeStrategyCode(60);
            strategy.setExchangeStrategySubType("CCONDRX");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().call().priceGT(1);
            strategy.legNum(3).sell().call().priceGT(2);
            strategy.legNum(4).buy().call().priceGT(3);
            strategy.legNum(5).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(5);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CONDOR, true);
            strategy.setExchangeStrategyCode(61);
            strategy.setExchangeStrategySubType("PCONDRX");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell().put().priceGT(1);
            strategy.legNum(3).sell().put().priceGT(2);
            strategy.legNum(4).buy().put().priceGT(3);
            strategy.legNum(5).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(5);
            strategy.setRentazoSubType(RentazoCommonStrategyType.IRON_CONDOR, true);
            strategy.setExchangeStrategyCode(68);
            strategy.setExchangeStrategySubType("ICONDRX");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceGT(1);
            strategy.legNum(3).buy().call().priceGT(2);
            strategy.legNum(4).sell().call().priceGT(3);
            strategy.legNum(5).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // The diagonal's priceNE and optionDateGT rules are kept, and both flags stay false as
            // in the plain diagonal.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_CALL_SPREAD, true);
            strategy.setExchangeStrategyCode(63);
            strategy.setExchangeStrategySubType("CDIAGX");
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().call().priceNE(1).optionDateGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.DIAGONAL_PUT_SPREAD, true);
            strategy.setExchangeStrategyCode(64);
            strategy.setExchangeStrategySubType("PDIAGX");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceNE(1).optionDateGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Calendar rules on legs 1 and 2 with the underlier on leg 3, under code 46 in place
            // of the plain code 38.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_CALENDAR_SPREAD, true);
            strategy.setExchangeStrategyCode(46);
            strategy.setExchangeStrategySubType("CALLCALX");
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().call().priceEQ(1).optionDateGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_CALENDAR_SPREAD, true);
            strategy.setExchangeStrategyCode(47);
            strategy.setExchangeStrategySubType("PUTCALX");
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy().put().priceEQ(1).optionDateGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(false);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Same leg rules as code 12, with the underlier added as leg 3. Its code, 42, and the
            // subtype with an X suffix distinguish it from the plain entry.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
            strategy.setExchangeStrategyCode(42);
            strategy.setExchangeStrategySubType("RATIOCSPRX");
            // The true flag goes to the display name calls here, not to setRentazoSubType.
            strategy.setDisplayName(strategy.getDisplayName() + " (2)", true);
            strategy.setDisplayName("Call Spread -1x2", true);
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy(2).call().priceGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Covered form of code 13: the sold put, two bought puts at a lower strike, and the
            // underlier on leg 3.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
            strategy.setExchangeStrategyCode(43);
            strategy.setExchangeStrategySubType("RATIOPSPRX");
            strategy.setDisplayName(strategy.getDisplayName() + " (2)", true);
            strategy.setDisplayName("Put Spread -1x2", true);
            strategy.legNum(1).sell().put();
            strategy.legNum(2).buy(2).put().priceLT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Covered form of code 74: buy one call, sell two at a higher strike, with the
            // underlier on leg 3.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.CALL_SPREAD_RATIO_1x2);
            strategy.setExchangeStrategyCode(76);
            strategy.setExchangeStrategySubType("RATIOCSPR1X");
            strategy.setDisplayName(strategy.getDisplayName() + " (1)", true);
            strategy.setDisplayName("Call Spread 1x-2", true);
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell(2).call().priceGT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Covered form of code 75, with the same sides and the put strike order.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PUT_SPREAD_RATIO_1x2);
            strategy.setExchangeStrategyCode(77);
            strategy.setExchangeStrategySubType("RATIOPSPR1X");
            strategy.setDisplayName(strategy.getDisplayName() + " (1)", true);
            strategy.setDisplayName("Put Spread 1x-2", true);
            strategy.legNum(1).buy().put();
            strategy.legNum(2).sell(2).put().priceLT(1);
            strategy.legNum(3).buyOrSell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Only two legs, the bought call and a sold underlier. Same-underlier is false while
            // same-expiry stays true, unlike the covered spreads, which set both to true.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.COVERED_CALL, true);
            strategy.setExchangeStrategyCode(55);
            strategy.setExchangeStrategySubType("CALLX");
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // A bought put with a bought underlier, with the same flag pair as the covered call.
            strategy = new StrategyTemplate(2);
            strategy.setRentazoSubType(RentazoCommonStrategyType.COVERED_PUT, true);
            strategy.setExchangeStrategyCode(56);
            strategy.setExchangeStrategySubType("PUTX");
            strategy.legNum(1).buy().put();
            strategy.legNum(2).buy(0).underlier();
            strategy.setSameOptionUnderlier(false);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Fence to the Call with a sold underlier on leg 3. Lenient order again names only
            // legs 1 and 2, and the display name is passed with the true flag.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.OTHER);
            strategy.setExchangeStrategyCode(72);
            strategy.setExchangeStrategySubType("FENCECALLX");
            strategy.setDisplayName("Fence to the Call", true);
            strategy.legNum(1).buy().call();
            strategy.legNum(2).sell().put().priceLT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).sell(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

        {
            // Fence to the Put with a bought underlier on leg 3. The option legs match code 71.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.OTHER);
            strategy.setExchangeStrategyCode(73);
            strategy.setExchangeStrategySubType("FENCEPUTX");
            strategy.setDisplayName("Fence to the Put", true);
            strategy.legNum(1).sell().call();
            strategy.legNum(2).buy().put().priceLT(1);
            strategy.setLenientLegOrder(1, 2);
            strategy.legNum(3).buy(0).underlier();
            strategy.setSameOptionUnderlier(true);
            strategy.setSameOptionExpireDate(true);
            strategy.setEnabled(true);
            strategyList.add(strategy);
        }

    }


    /**
     * Adds two templates built only from future legs. They are linked by futuresContractGT on an
     * earlier leg rather than by strike or option date. Neither sets an exchange code, exchange
     * name or enabled flag, unlike the option and covered templates, and both are marked
     * futures-only.
     */
    private static void getFuturesOnlyStrategyList(List<StrategyTemplate> strategyList) {
        StrategyTemplate strategy;

        {
            // Contracts rise from leg to leg and the middle leg is sold in quantity 2: buy 1 of
            // the first contract, sell 2 of a later one, buy 1 of a later one still.
            strategy = new StrategyTemplate(3);
            strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_BUTTERFLY);
            strategy.setExchangeStrategySubType("FFLY");
            strategy.legNum(1).buy().future();
            strategy.legNum(2).sell(2).future().futuresContractGT(1);
            strategy.legNum(3).buy().future().futuresContractGT(2);
            strategy.setFuturesOnly(true);
            strategyList.add(strategy);
        }

        {
            // Four contracts in rising order, bought, sold, sold, bought, each with quantity 1.
            // Only the order of contracts is constrained, not the gap between them.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.FUTURES_CONDOR);
            strategy.setExchangeStrategySubType("FCONDR");
            strategy.legNum(1).buy().future();
            strategy.legNum(2).sell().future().futuresContractGT(1);
            strategy.legNum(3).sell().future().futuresContractGT(2);
            strategy.legNum(4).buy().future().futuresContractGT(3);
            strategy.setFuturesOnly(true);
            strategyList.add(strategy);
        }

    }


    /**
     * Adds eleven four-leg pack templates with no legNum rules. Each gets a pack index from 0 to
     * 10 for setFuturesColorPack and a leg side of 1. Sorting names are zero-padded, so 'Pack 02'
     * sorts before 'Pack 10' as text, whereas 'Pack 2' would sort after it.
     */
    private static void getFuturesColorPackStrategyList(List<StrategyTemplate> strategyList) {
        StrategyTemplate strategy;

        {
            // Index 0 is the general pack, and unlike indices 1 to 10 it gets no explicit display
            // name.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_GENERAL);
            strategy.setExchangeStrategySubType("PACK");
            strategy.setSortingName("Pack 00");
            strategy.setFuturesColorPack(0);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            // From here on, each block pairs index n with the PACK_0n sub type, the sorting name
            // 'Pack 0n' and a display name for the colour. When adding a pack, all four must stay
            // in step, along with its subtype string.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_01_WHITE);
            strategy.setExchangeStrategySubType("WHTPACK");
            strategy.setDisplayName("Pack (White)");
            strategy.setSortingName("Pack 01");
            strategy.setFuturesColorPack(1);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_02_RED);
            strategy.setExchangeStrategySubType("REDPACK");
            strategy.setDisplayName("Pack (Red)");
            strategy.setSortingName("Pack 02");
            strategy.setFuturesColorPack(2);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_03_GREEN);
            strategy.setExchangeStrategySubType("GRNPACK");
            strategy.setDisplayName("Pack (Green)");
            strategy.setSortingName("Pack 03");
            strategy.setFuturesColorPack(3);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_04_BLUE);
            strategy.setExchangeStrategySubType("BLUPACK");
            strategy.setDisplayName("Pack (Blue)");
            strategy.setSortingName("Pack 04");
            strategy.setFuturesColorPack(4);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_05_GOLD);
            strategy.setExchangeStrategySubType("GLDPACK");
            strategy.setDisplayName("Pack (Gold)");
            strategy.setSortingName("Pack 05");
            strategy.setFuturesColorPack(5);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_06_PURPLE);
            strategy.setExchangeStrategySubType("PURPACK");
            strategy.setDisplayName("Pack (Purple)");
            strategy.setSortingName("Pack 06");
            strategy.setFuturesColorPack(6);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_07_ORANGE);
            strategy.setExchangeStrategySubType("ORNPACK");
            strategy.setDisplayName("Pack (Orange)");
            strategy.setSortingName("Pack 07");
            strategy.setFuturesColorPack(7);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_08_PINK);
            strategy.setExchangeStrategySubType("PNKPACK");
            strategy.setDisplayName("Pack (Pink)");
            strategy.setSortingName("Pack 08");
            strategy.setFuturesColorPack(8);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_09_SILVER);
            strategy.setExchangeStrategySubType("SILPACK");
            strategy.setDisplayName("Pack (Silver)");
            strategy.setSortingName("Pack 09");
            strategy.setFuturesColorPack(9);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

        {
            // Index 10 needs no padding, because 'Pack 10' already has two digits and still sorts
            // after 'Pack 09'.
            strategy = new StrategyTemplate(4);
            strategy.setRentazoSubType(RentazoCommonStrategyType.PACK_10_COPPER);
            strategy.setExchangeStrategySubType("COPPACK");
            strategy.setDisplayName("Pack (Copper)");
            strategy.setSortingName("Pack 10");
            strategy.setFuturesColorPack(10);
            strategy.setFuturesColorPackLegSide(1);
            strategyList.add(strategy);
        }

    }
}
