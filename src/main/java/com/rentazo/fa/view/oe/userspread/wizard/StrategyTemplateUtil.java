/*
 * Builds a UserSpread from a StrategyTemplate and a reference LegMarketData. The public
 * createUserSpread picks one of three builders (option legs, plain futures legs or a futures
 * colour pack) and returns a spread whose legs carry side, ratio, leg type and a subscribe symbol.
 * Option legs start from one anchor call/put pair on the first usable expiration. Leg-to-leg
 * relationships in the template then move each later leg to a call or put, an expiration and a
 * strike relative to another leg. Futures legs are moved along the FutureContractChain the same
 * way. Expiration and strike lookups share strict, tolerance-based comparisons and optional
 * root-symbol matching.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.futureContract.FutureContractChain;
import com.rentazo.fa.data.futureContract.FutureContractData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.builder.ExpireDateItem;
import com.rentazo.fa.view.oe.userspread.builder.StrikePriceItem;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Stateless holder of static builders; every method works only on its arguments and the spread it
 * creates.
 */
public class StrategyTemplateUtil {
    private StrategyTemplateUtil() {
    }

    /**
     * Dispatches on the leg count first, then on the template flags. A template with zero legs can
     * still yield a colour pack or a custom-indicator option spread; otherwise an empty UserSpread
     * is returned. The result is never null, since every branch assigns a spread. The reference
     * market data may be null; each builder then produces legs without market data or subscribe
     * symbols.
     */
    public static UserSpread createUserSpread(StrategyTemplate strategy, LegMarketData referenceMarketData, boolean isDisplayAsRoots) {
        UserSpread spread = null;

        // A positive count means the template lists its legs; the futures-only flag is checked
        // before the option path, so a futures-only template never reaches the option builder.
        int legCount = strategy.getNumberLegs();
        if (legCount > 0) { // user spread with legs defined
            if (strategy.isFuturesOnly()) { // futures only
                if (strategy.isFuturesColorPack()) { // color pack
                    spread = createFuturesColorPackSpread(strategy, referenceMarketData, isDisplayAsRoots);
                }
                else {
                    spread = createFuturesOnlySpread(strategy, referenceMarketData, isDisplayAsRoots); // futures only
                }
            }
            else { // option
                spread = createOptionUserSpread(strategy, referenceMarketData, isDisplayAsRoots);
            }
        }
        else if (strategy.isFuturesColorPack()) { // no user-defined legs, but is a color pack
            spread = createFuturesColorPackSpread(strategy, referenceMarketData, isDisplayAsRoots);
        }
        else if (strategy.isCustomStrategyIndicator()) {
            spread = createOptionUserSpread(strategy, referenceMarketData, isDisplayAsRoots);
        }
        else {
            // Fallback when no flag applies: a default spread with no template attached.
            spread = new UserSpread();
        }

        return spread;
    }

    /**
     * Works in fixed stages: pick the first expiration and an anchor option, give every leg that
     * anchor's call or put, resolve call/put relationships, then apply expiration and strike
     * relationships leg by leg. Later stages read option data written by earlier ones, so the
     * order must be kept. Failures do not abort; they record an error status on the spread and
     * leave the leg at its anchor value.
     */
    private static UserSpread createOptionUserSpread(StrategyTemplate strategy, LegMarketData referenceMarketData, boolean isDisplayAsRoots) {
        UserSpread spread = null;
        // A custom-indicator spread is created with the template's minimum leg count, not its
        // declared count.
        if (strategy.isCustomStrategyIndicator()) {
            spread = new UserSpread(strategy.getMinNumberLegs(), strategy);
        }
        else {
            spread = new UserSpread(strategy.getNumberLegs(), strategy);
        }

        OptionChain optionChain = null;
        OptionData firstCallOptionData = null;
        OptionData firstPutOptionData = null;
        int firstOptionIndex = -1;

        List<ExpireDateItem> expireDates = null;
        List<StrikePriceItem> firstLegStrikeList = null;
        ExpireDateItem firstLegExpireDate = null;

        // Reassigned in the custom branch below, and then bounds both relationship passes.
        int legCount = strategy.getNumberLegs();
        if (referenceMarketData != null) {
            optionChain = referenceMarketData.getOptionChain();

            if (optionChain != null) {
                // The expiration list is filtered by the option types currently shown and may be
                // grouped by root when isDisplayAsRoots is set.
                OptionTypeBitSet optionTypes = UserSpreadUtils.getOptionTypesToShow();

                expireDates = UserSpreadUtils.getExpireDates(optionChain, optionTypes, isDisplayAsRoots);

                // compute the first expire date to use
                if (expireDates != null && expireDates.size() > 0) {
                    // start with the current expiration date
                    firstLegExpireDate = expireDates.get(0);

                    // if there are relative date operators which move into the
                    // past, start from a correspondingly later expiration
                    int startDateOffsetAdjust = getOptionStartDateOffsetAdjust(strategy);
                    // The adjust is a count of positions into expireDates; it is used only when
                    // that position exists, so with 3 dates an adjust of 3 keeps index 0.
                    if (startDateOffsetAdjust != 0) {
                        if (startDateOffsetAdjust < expireDates.size()) {
                            firstLegExpireDate = expireDates.get(startDateOffsetAdjust);
                        }
                    }
                }
            }
        }

        // Both values are set only when the reference data carries an option chain with at least
        // one expiration; otherwise every leg keeps a bare CALL/PUT marker below.
        if (optionChain != null && firstLegExpireDate != null) {
            // build the strike list from the current expire date
            firstLegStrikeList = UserSpreadUtils.getStrikePrices(optionChain, firstLegExpireDate.getCalendar(), null, isDisplayAsRoots);

            // attempt to obtain the in-the-money option
            OptionData optionData = referenceMarketData.getOptionData();
            // An option already named by the reference data wins; only without one is a strike
            // chosen from the list.
            if (optionData == null) {
                StrikePriceItem strikeItem = getInTheMoneyStrike(firstLegStrikeList);
                if (strikeItem != null) {
                    optionData = strikeItem.getOptionData();
                }
                else { // default to use the first strike
                    // The status is set before checking the list, so it is recorded even when the
                    // strike list is empty and no option data results.
                    spread.setErrorStatus(-7, "Could not determine In-the-Money strike price - using first price");
                    if (firstLegStrikeList != null && firstLegStrikeList.size() > 0) {
                        strikeItem = firstLegStrikeList.get(0);
                        if (strikeItem != null) {
                            optionData = strikeItem.getOptionData();
                        }
                    }
                }
            }

            // always find the opposite option data as well
            if (optionData != null) {
                // Whichever side the anchor is, the other side at the same strike and expiration
                // is looked up, so both call and put legs can start from one strike.
                if (optionData.isCall()) {
                    firstCallOptionData = optionData;
                    firstPutOptionData = getOppositeOptionData(optionChain, optionData);
                }
                else {
                    firstPutOptionData = optionData;
                    firstCallOptionData = getOppositeOptionData(optionChain, optionData);
                }
            }
        }

        // initialize the legs - this will set all leg option data using the
        // "first call/put value" in terms of the strike price & expiration date
        if (strategy.isCustomStrategyIndicator()) {
            // Every leg of a custom-indicator spread becomes an option leg holding the anchor
            // call, or a CALL marker when no anchor exists.
            legCount = spread.getLegCount();
            for (int legIndex = 0; legIndex < legCount; legIndex++) {
                UserSpreadLeg spreadLeg = spread.getLeg(legIndex);

                if (referenceMarketData != null) {
                    spreadLeg.setLegMarketData(referenceMarketData, false);
                }

                spreadLeg.setLegType(UserSpreadLeg.LegType.OPTION);
                spreadLeg.setOverrideInitLegType(spreadLeg.getLegType());

                if (firstCallOptionData != null) {
                    spreadLeg.setOptionData(firstCallOptionData);
                    spreadLeg.setLegSymbolSubscribeString(firstCallOptionData.getSubscribedSymbolString());
                }
                else {
                    spreadLeg.setOverrideInitCallPut("CALL");
                    spreadLeg.setIsCall();
                }
            }
            // Caps the count used by the relationship passes at the template's declared legs,
            // since the spread may hold more legs than the template defines.
            legCount = Math.min(legCount, strategy.getNumberLegs());
        }
        else {
            // Each leg starts on the anchor call or put, whichever its definition asks for;
            // relationship passes move it later.
            for (int legIndex = 0; legIndex < legCount; legIndex++) {
                UserSpreadLeg spreadLeg = spread.getLeg(legIndex);
                StrategyTemplate.LegTemplate legDef = strategy.legAtIndex(legIndex);

                // The template is attached to each leg; the custom-indicator branch above does not
                // do this.
                spreadLeg.setStrategyTemplate(strategy);

                if (referenceMarketData != null) {
                    spreadLeg.setLegMarketData(referenceMarketData, false);
                }

                // The index of the first option leg is the anchor for both relationship passes;
                // legs before it are never revisited.
                if (legDef.isOption()) {
                    // save first option index - for later relationship setup
                    if (firstOptionIndex == -1) {
                        firstOptionIndex = legIndex;
                    }

                    spreadLeg.setOverrideInitLegType(UserSpreadLeg.LegType.OPTION);
                    spreadLeg.setLegType(UserSpreadLeg.LegType.OPTION);

                    // With no anchor option, the leg gets only an initial CALL or PUT marker and
                    // no option data or subscribe symbol.
                    if (legDef.isCall()) {
                        if (firstCallOptionData != null) {
                            spreadLeg.setOptionData(firstCallOptionData);
                            spreadLeg.setLegSymbolSubscribeString(firstCallOptionData.getSubscribedSymbolString());
                        }
                        else {
                            spreadLeg.setOverrideInitCallPut("CALL");
                            spreadLeg.setIsCall();
                        }
                    }
                    else {
                        if (firstPutOptionData != null) {
                            spreadLeg.setOptionData(firstPutOptionData);
                            spreadLeg.setLegSymbolSubscribeString(firstPutOptionData.getSubscribedSymbolString());
                        }
                        else {
                            spreadLeg.setOverrideInitCallPut("PUT");
                            spreadLeg.setIsPut();
                        }
                    }
                }
                else if (legDef.isFuture()) {
                    // A futures leg in an option strategy subscribes to the underlying itself
                    // rather than a contract from a chain.
                    spreadLeg.setOverrideInitLegType(UserSpreadLeg.LegType.FUTURE);
                    spreadLeg.setLegType(UserSpreadLeg.LegType.FUTURE);

                    if (referenceMarketData != null) {
                        SymbolData baseSD = referenceMarketData.getBaseSymbolData();
                        if (baseSD != null) {
                            // For a non-index base the leg subscribes to the base symbol's save
                            // string.
                            if (!baseSD.isIndex()) {
                                spreadLeg.setLegSymbolSubscribeString(UserSpreadUtils.getSaveSymbolString(baseSD));
                            }
                            else { // base is an index
                                // An index base leaves the futures leg with no subscribe symbol
                                // and no market data.
                                spreadLeg.setLegSymbolSubscribeString(null);
                                spreadLeg.setLegMarketData(null, false);
                            }
                        }
                    }
                }

                // Sell legs get side 2, all other legs side 1.
                if (legDef.isSell()) {
                    spreadLeg.setSide(2);
                }
                else {
                    spreadLeg.setSide(1);
                }

                // The ratio is copied from the leg definition unchanged.
                spreadLeg.setRatio(legDef.getLegRatio());
            }
        }

        // determine CALL/PUT for the non-first options
        // NOTE - we have to do this before processing strike price.
        for (int legIndex = firstOptionIndex + 1; legIndex < legCount; legIndex++) {
            UserSpreadLeg spreadLeg = spread.getLeg(legIndex);
            StrategyTemplate.LegTemplate legDef = strategy.legAtIndex(legIndex);

            if (legDef.isOption()) {
                // checkLegCallPutRelationship may flip isCall on the template's leg definition
                // itself, so the value is read before and after. Only a leg whose type changed is
                // reassigned to the anchor of the new type; this runs before the strike pass
                // because that pass asks each leg for call or put.
                boolean isCallPrev = legDef.isCall();

                checkLegCallPutRelationship(strategy, legDef);

                boolean isCallNow = legDef.isCall();

                if (isCallPrev != isCallNow) {
                    if (legDef.isCall()) {
                        if (firstCallOptionData != null) {
                            spreadLeg.setOptionData(firstCallOptionData);
                            spreadLeg.setLegSymbolSubscribeString(firstCallOptionData.getSubscribedSymbolString());
                        }
                        else {
                            spreadLeg.setOverrideInitCallPut("CALL");
                            spreadLeg.setIsCall();
                        }
                    }
                    else {
                        if (firstPutOptionData != null) {
                            spreadLeg.setOptionData(firstPutOptionData);
                            spreadLeg.setLegSymbolSubscribeString(firstPutOptionData.getSubscribedSymbolString());
                        }
                        else {
                            spreadLeg.setOverrideInitCallPut("PUT");
                            spreadLeg.setIsPut();
                        }
                    }
                }
            }
        }

        // now apply the relationships of the legs following the first option leg
        UserSpreadLeg firstSpreadLeg = spread.getLeg(firstOptionIndex);
        // The strike list is rebuilt from the first option leg's own expiration and root. Later
        // legs search it unless an expiration relationship replaces it.
        firstLegStrikeList = UserSpreadUtils.getStrikePrices(optionChain, firstSpreadLeg, isDisplayAsRoots);

        // Legs are handled in index order, so a relationship to an earlier leg sees that leg's
        // already-moved option data.
        for (int legIndex = firstOptionIndex + 1; legIndex < legCount; legIndex++) {
            UserSpreadLeg thisLeg = spread.getLeg(legIndex);
            StrategyTemplate.LegTemplate thisLegDef = strategy.legAtIndex(legIndex);

            // Legs without relationships keep the anchor option assigned earlier.
            List<StrategyTemplate.Relationship> relationships = thisLegDef.getRelationships();
            if (relationships == null || relationships.isEmpty()) {
                continue;
            }

            // apply 'option expire date' relationship
            List<StrikePriceItem> strikeList = firstLegStrikeList;
            // Expiration relationships run before strike relationships for the same leg, and each
            // one that finds a date replaces strikeList. The strike pass below then searches the
            // strikes of the last date found.
            if (expireDates != null && !expireDates.isEmpty()) {
                for (StrategyTemplate.Relationship relationship : relationships) {
                    // ignore relationships which are not option expire date ones
                    if (!relationship.isOptionExpireDateType()) {
                        continue;
                    }

                    int otherLegIndex = relationship.getOtherLegIndex();
                    // A missing or self-referencing target is skipped rather than treated as an
                    // error.
                    if (otherLegIndex == -1 || otherLegIndex == legIndex) {
                        continue;
                    }

                    UserSpreadLeg otherLeg = spread.getLeg(otherLegIndex);
                    StrategyTemplate.LegTemplate otherLegDef = strategy.legAtIndex(otherLegIndex);

                    // Expiration relationships apply only between two option legs; mixing in a
                    // futures leg is ignored.
                    if (!thisLegDef.isOption() || !otherLegDef.isOption()) {
                        continue;
                    }

                    // determine match expire date
                    OptionData otherOptionData = otherLeg.getOptionData();

                    // The date is chosen relative to the other leg's current option, so the result
                    // depends on which legs were already moved.
                    ExpireDateItem expireDateItem = getRelativeOptionExpireDate(optionChain, expireDates, otherOptionData,
                            relationship.getBuildOperator(), isDisplayAsRoots);

                    // With root display on, a date is first sought within the other leg's root; if
                    // none exists, any root is accepted.
                    if (expireDateItem == null && isDisplayAsRoots) {
                        // try one more with no roots
                        expireDateItem = getRelativeOptionExpireDate(optionChain, expireDates, otherOptionData,
                                relationship.getBuildOperator(), false);
                    }

                    // The new strike list is built for the found date, using the first option
                    // leg's root data.
                    if (expireDateItem != null) {
                        // regenerate strike price list for new expire date
                        strikeList = UserSpreadUtils.getStrikePrices(optionChain, expireDateItem.getCalendar(),
                                firstSpreadLeg.getOptionRootData(), isDisplayAsRoots);

                        // get strike price value - prefer the same strike as the other leg
                        OptionData thisOptionData = getRelativeOptionStrikePrice(optionChain, strikeList, otherOptionData,
                                thisLegDef.isCall(), 0, true);
                        // Operator 0 is none of the named cases, so the lookup takes the equal
                        // strike, else the next higher, else the next lower. For example, with the
                        // other leg at 100 and strikes 95 and 105 it lands on 105. The first try
                        // requires matching roots; the second drops that requirement.
                        if (thisOptionData == null) {
                            thisOptionData = getRelativeOptionStrikePrice(optionChain, strikeList, otherOptionData,
                                    thisLegDef.isCall(), 0, false);
                        }

                        if (thisOptionData != null) {
                            thisLeg.setOptionData(thisOptionData);
                            thisLeg.setLegSymbolSubscribeString(thisOptionData.getSubscribedSymbolString());
                        }
                        else {
                            // set message to indicate that this spread is not complete
                            spread.setErrorStatus(-1, "unable to determine values to the match the expire date or strike price criteria");
                        }
                    }
                    else { // could not find match expire date
                        // set message to indicate that this spread is not complete
                        spread.setErrorStatus(-1, "unable to determine values to match the expire date criteria");
                    }
                }
            }

            // apply 'strike price' relationship
            for (StrategyTemplate.Relationship relationship : relationships) {
                // ignore relationships which are not option strike price ones
                if (!relationship.isStrikePriceType()) {
                    continue;
                }

                // Same target checks as the expiration pass: a missing or self target, or a
                // non-option leg on either side, is skipped.
                int otherLegIndex = relationship.getOtherLegIndex();
                if (otherLegIndex == -1 || otherLegIndex == legIndex) {
                    continue;
                }

                UserSpreadLeg otherLeg = spread.getLeg(otherLegIndex);
                StrategyTemplate.LegTemplate otherLegDef = strategy.legAtIndex(otherLegIndex);

                if (!thisLegDef.isOption() || !otherLegDef.isOption()) {
                    continue;
                }

                // get strike price value
                OptionData otherOptionData = otherLeg.getOptionData();
                // Here the relationship's own operator chooses the direction; strikeList is the
                // first leg's list unless an expiration relationship above replaced it.
                OptionData thisOptionData = getRelativeOptionStrikePrice(optionChain, strikeList, otherOptionData,
                        thisLegDef.isCall(), relationship.getBuildOperator(), true);

                // Same two-step retry as above: same root first, then any root.
                if (thisOptionData == null) { // try regardless of roots
                    thisOptionData = getRelativeOptionStrikePrice(optionChain, strikeList, otherOptionData, thisLegDef.isCall(),
                            relationship.getBuildOperator(), false);
                }

                if (thisOptionData != null) {
                    thisLeg.setOptionData(thisOptionData);
                    thisLeg.setLegSymbolSubscribeString(thisOptionData.getSubscribedSymbolString());
                }
                else {
                    // set message to indicate that this spread is not complete
                    spread.setErrorStatus(-1,
                            "unable to determine values to match the strike price criteria");
                }
            }
        }

        return spread;
    }

    /**
     * Returns how many expirations to skip for the first option leg, so that relationships
     * stepping to earlier dates still find one. The offset is a running total over all expiration
     * relationships of all legs after the first option leg, not a per-leg value.
     */
    private static int getOptionStartDateOffsetAdjust(StrategyTemplate strategy) {
        int minDateOffset = 0;
        int legCount = strategy.getNumberLegs();

        int dateOffset = 0;
        int firstOptionIndex = strategy.getFirstOptionLegIndex();
        // getFirstOptionLegIndex is used here, while the builder above tracks its own
        // firstOptionIndex; both mark where relationship scanning starts.
        for (int legIndex = firstOptionIndex + 1; legIndex < legCount; legIndex++) {
            StrategyTemplate.LegTemplate thisLegDef = strategy.legAtIndex(legIndex);

            // ignore legs without option expire date relationships
            if (!thisLegDef.hasOptionExpireDateRelationship()) {
                continue;
            }

            List<StrategyTemplate.Relationship> relationships = thisLegDef.getRelationships();
            for (StrategyTemplate.Relationship relationship : relationships) {
                // ignore relationships that are not option expire date ones
                if (!relationship.isOptionExpireDateType()) {
                    continue;
                }

                // Operators 2, 6 and 10 add one to the running total; 4 and 11 subtract one; any
                // other operator leaves it unchanged.
                int operator = relationship.getBuildOperator();

                // count back and forward date moves
                switch (operator) {
                    case 2:
                    case 6:
                    case 10:
                        ++dateOffset;
                        break;
                    case 4:
                    case 11:
                        --dateOffset;
                        break;
                }

                // we want the minimum
                if (dateOffset < minDateOffset) {
                    // The lowest point reached is kept. Example: operators 4, 4, 2 give totals -1,
                    // -2, -1, so the minimum is -2 and the method returns 2.
                    minDateOffset = dateOffset;
                }
            }
        }

        int firstLegDateOffset = 0;
        // A minimum that never drops below zero means no backward step is needed, so 0 is
        // returned.
        if (minDateOffset < 0) {
            firstLegDateOffset = Math.abs(minDateOffset);
        }

        return firstLegDateOffset;
    }

    /**
     * Changes the template's leg definition in place to call or put, to agree with another option
     * leg. Only the first option-type relationship counts. A missing, self or non-option target
     * ends the method without looking at later relationships.
     */
    private static void checkLegCallPutRelationship(StrategyTemplate strategy, StrategyTemplate.LegTemplate thisLegDef) {
        // process only Option legs
        if (!thisLegDef.isOption()) {
            return;
        }

        List<StrategyTemplate.Relationship> relationships = thisLegDef.getRelationships();
        if (relationships == null || relationships.isEmpty()) {
            return;
        }

        // The leg's own index comes from the definition, so the self-reference check matches the
        // index the template stores.
        int legIndex = thisLegDef.getLegIndex();
        for (StrategyTemplate.Relationship relationship : relationships) {
            // we only process 'call/put' relationship
            if (!relationship.isOptionTypeAttribute()) {
                continue;
            }

            int otherLegIndex = relationship.getOtherLegIndex();
            // Returns instead of continuing, so an invalid first option-type relationship blocks
            // any later one.
            if (otherLegIndex == -1 || otherLegIndex == legIndex) {
                return;
            }

            StrategyTemplate.LegTemplate otherLegDef = strategy.legAtIndex(otherLegIndex);
            if (!otherLegDef.isOption()) {
                return;
            }

            // An opposite relationship sets put when the other leg is a call and call otherwise. A
            // same relationship copies the other leg's type. A relationship that is neither leaves
            // the leg unchanged but still ends the method.
            if (relationship.isOppositeCallPut()) {
                if (otherLegDef.isCall()) {
                    thisLegDef.put();
                }
                else {
                    thisLegDef.call();
                }
            }
            else if (relationship.isSameCallPut()) {
                if (otherLegDef.isCall()) {
                    thisLegDef.call();
                }
                else {
                    thisLegDef.put();
                }
            }

            // only the first call/put relationship is applied
            return;
        }
    }

    /**
     * Each leg starts as a futures leg on the reference base symbol, with side and ratio from its
     * definition. initRelativeFutureContracts then moves legs after the first along the contract
     * chain.
     */
    private static UserSpread createFuturesOnlySpread(StrategyTemplate strategy, LegMarketData referenceMarketData,
            boolean isDisplayAsRoots) {

        int legCount = strategy.getNumberLegs();
        // The spread size equals the template's leg count, so getLeg and legAtIndex stay in step
        // for every index.
        UserSpread spread = new UserSpread(strategy.getNumberLegs(), strategy);
        for (int legIndex = 0; legIndex < legCount; legIndex++) {
            UserSpreadLeg spreadLeg = spread.getLeg(legIndex);
            StrategyTemplate.LegTemplate legDef = strategy.legAtIndex(legIndex);

            spreadLeg.setStrategyTemplate(strategy);

            if (referenceMarketData != null) {
                spreadLeg.setLegMarketData(referenceMarketData, false);
            }

            spreadLeg.setOverrideInitLegType(UserSpreadLeg.LegType.FUTURE);
            spreadLeg.setLegType(UserSpreadLeg.LegType.FUTURE);

            if (referenceMarketData != null) {
                // Every leg subscribes to the same base symbol at first; relative contracts
                // replace this below where the chain allows.
                spreadLeg.setLegSymbolSubscribeString(UserSpreadUtils.getSaveSymbolString(referenceMarketData.getBaseSymbolData()));
            }

            if (legDef.isSell()) {
                spreadLeg.setSide(2);
            }
            else {
                spreadLeg.setSide(1);
            }

            spreadLeg.setRatio(legDef.getLegRatio());
        }

        FutureContractChain contractChain = null;
        if (referenceMarketData != null) {
            contractChain = referenceMarketData.getFutureContractChain();
        }

        // Runs last because it reads the contract data that the legs hold after the setup above;
        // it does nothing when the chain is null.
        initRelativeFutureContracts(strategy, contractChain, spread);

        return spread;
    }

    /**
     * Selects a run of contracts from the chain and gives one leg to each contract. The template
     * supplies side and ratio where it defines a leg. Without market data or a chain, the
     * template's leg count is used and no leg gets a subscribe symbol.
     */
    private static UserSpread createFuturesColorPackSpread(StrategyTemplate strategy, LegMarketData initMarketData, boolean isDisplayAsRoots) {

        // initialize - legs built from the futures strategy legs
        int legCount = strategy.getNumberLegs();

        // if initMarketData passed in, we use the color pack indicator
        // to select the pack contracts
        List<FutureContractData> packList = new ArrayList<FutureContractData>();
        if (initMarketData != null) {
            FutureContractChain chain = initMarketData.getFutureContractChain();

            if (chain != null) {
                int startContractIndex = 0;

                FutureContractData fdata = initMarketData.getFutureContractData();
                if (fdata != null) {
                    startContractIndex = fdata.getContractIndex();
                }

                // The pack number chooses the selection: 0 takes four consecutive contracts from
                // the reference contract's index, for example indexes 3 to 6 when the reference is
                // at index 3. Positive values ask the chain for a colour pack; negative values
                // select nothing.
                int packNumber = strategy.getFuturesColorPack();
                if (packNumber == 0) { // simple 4-contract pack
                    chain.getPack(packList, startContractIndex, 4);
                }
                else if (packNumber >= 1) { // use the color pack indicator
                    chain.getColorPackQuarterly(packNumber, packList);

                    // A quarterly pack must reach four contracts to be kept; otherwise the list is
                    // cleared and refilled with the plain colour pack for the same number.
                    if (packList.size() < 4) { // if less than 4 quarterly, fall back to the plain color pack
                        packList.clear();
                        chain.getColorPack(packNumber, packList);
                    }
                }
            }

            // if a pack is available, use its count as the number of legs
            if (!packList.isEmpty()) {
                // The pack size overrides the template's count, so every index below is valid for
                // packList.get.
                legCount = packList.size();
            }
        }

        // Sized from the pack when one was found, so the spread can have more legs than the
        // template defines.
        UserSpread spread = new UserSpread(legCount, strategy);

        // the side will be set to BUY if its not otherwise set
        int defaultSide = 1;
        // Only a positive template side replaces the default side 1, and every leg gets this one
        // side regardless of its own definition.
        if (strategy.getFuturesColorPackLegSide() > 0) {
            defaultSide = strategy.getFuturesColorPackLegSide();
        }

        for (int legIndex = 0; legIndex < legCount; legIndex++) {
            UserSpreadLeg spreadLeg = spread.getLeg(legIndex);
            StrategyTemplate.LegTemplate legDef = strategy.legAtIndex(legIndex);

            spreadLeg.setStrategyTemplate(strategy);

            if (initMarketData != null) {
                spreadLeg.setLegMarketData(initMarketData, true);
            }

            spreadLeg.setOverrideInitLegType(UserSpreadLeg.LegType.FUTURE);
            spreadLeg.setLegType(UserSpreadLeg.LegType.FUTURE);

            // if a pack is available, set via the correct pack's futures data
            if (!packList.isEmpty()) {
                // With a non-empty pack, legCount equals packList.size(), so this index is in
                // range.
                FutureContractData futuresData = packList.get(legIndex);
                if (futuresData != null) {
                    spreadLeg.setLegSymbolSubscribeString(futuresData.getSubscribeSymbolString());
                }
            }

            // legDef is null for pack legs beyond the template's definitions; those legs get ratio
            // 1.0.
            if (legDef == null) {
                spreadLeg.setSide(defaultSide);
                spreadLeg.setRatio(1.0);
            }
            else {
                spreadLeg.setSide(defaultSide);
                spreadLeg.setRatio(legDef.getLegRatio());
            }
        }

        return spread;
    }

    /**
     * Moves each leg after the first to a contract relative to another leg, using contract indexes
     * on the chain. Leg 0 is the anchor and is never reassigned in the main loop.
     */
    private static void initRelativeFutureContracts(StrategyTemplate strategy, FutureContractChain contractChain,
            UserSpread spread) {
        // Nothing happens without a template, chain or spread, or when the spread has no legs.
        if (strategy == null || contractChain == null || spread == null || spread.getLegCount() == 0) {
            return;
        }

        int legCount = strategy.getNumberLegs();

        // initial setup: determine if leg-1 possibly needs to be 1-contract
        // later to handle the operators which move back a contract
        for (int legIndex = 1; legIndex < legCount; legIndex++) {
            // First pass: if any leg steps back from leg 0 (build operator 4 or 11) while leg 0
            // holds contract index 0, leg 0 moves to index 1 so that a previous contract exists.
            StrategyTemplate.LegTemplate thisLegDef = strategy.legAtIndex(legIndex);

            // ignore legs without future contract date relationships
            if (!thisLegDef.hasFutureContractDateRelationship()) {
                continue;
            }

            List<StrategyTemplate.Relationship> relationships = thisLegDef.getRelationships();
            for (StrategyTemplate.Relationship relationship : relationships) {
                // ignore relationships that are not future contract date ones
                if (!relationship.isFutureContractDate()) {
                    continue;
                }

                // we are looking for relationships which are to the first leg
                int otherLegIndex = relationship.getOtherLegIndex();
                if (otherLegIndex != 0) {
                    continue;
                }

                // only operators which move back a contract
                int operator = relationship.getBuildOperator();
                // Only these two build operators step back a contract; all others are skipped in
                // this pass.
                if (operator != 4
                        && operator != 11) {
                    continue;
                }

                UserSpreadLeg startLeg = spread.getLeg(0);

                FutureContractData startContract = startLeg.getFutureContractData();
                // Example: leg 0 at index 0, leg 1 stepping back from it. Leg 0 moves to index 1,
                // so the main loop can give leg 1 index 0. Once leg 0 has moved, this check fails
                // for later legs.
                if (startContract.getContractIndex() == 0) {
                    FutureContractData nextContract = contractChain.getContract(startContract.getContractIndex() + 1);
                    if (nextContract != null) {
                        startLeg.setFutureContractData(nextContract);

                        // update its subscribe symbol
                        startLeg.setLegSymbolSubscribeString(nextContract.getSubscribeSymbolString());
                    }
                    // Leaves the inner loop whether or not a next contract existed; the outer loop
                    // goes on with the next leg.
                    break;
                }
            }
        }

        // main loop to process all of the relationships
        for (int legIndex = 1; legIndex < legCount; legIndex++) {
            // Legs are processed in index order, so a relationship to an earlier leg uses that
            // leg's already-updated contract.
            UserSpreadLeg thisLeg = spread.getLeg(legIndex);
            StrategyTemplate.LegTemplate thisLegDef = strategy.legAtIndex(legIndex);

            List<StrategyTemplate.Relationship> relationships = thisLegDef.getRelationships();
            if (relationships == null || relationships.isEmpty()) {
                continue;
            }

            for (StrategyTemplate.Relationship relationship : relationships) {
                // ignore relationships that are not future contract date ones
                if (!relationship.isFutureContractDate()) {
                    continue;
                }

                FutureContractData thisContract = null;

                int otherLegIndex = relationship.getOtherLegIndex();
                // A missing or self target ends this leg's processing; later relationships on the
                // leg are not examined.
                if (otherLegIndex == -1 || otherLegIndex == legIndex) {
                    break;
                }
                UserSpreadLeg otherLeg = spread.getLeg(otherLegIndex);
                FutureContractData otherContract = otherLeg.getFutureContractData();

                // This pass reads getOperator, while the first pass and the option relationships
                // read getBuildOperator.
                int operator = relationship.getOperator();
                // Operators 1, 3 and 5 take the other leg's contract unchanged.
                if (operator == 1
                        || operator == 3
                        || operator == 5) {
                    thisContract = otherContract;
                }
                else if (operator == 2
                        || operator == 10) {
                    // Next contract by index; for example, other at index 2 gives index 3. If the
                    // chain has no such contract, the leg keeps its current contract.
                    FutureContractData nextContract = contractChain.getContract(otherContract.getContractIndex() + 1);
                    if (nextContract != null) {
                        thisContract = nextContract;
                    }
                }
                else if (operator == 4
                        || operator == 11) {
                    // Previous contract by index; at the chain start the lookup yields nothing and
                    // the leg keeps its contract.
                    FutureContractData prevContract = contractChain.getContract(otherContract.getContractIndex() - 1);
                    if (prevContract != null) {
                        thisContract = prevContract;
                    }
                }
                else if (operator == 6) {
                    // Prefers the next contract and falls back to the previous one when the other
                    // leg holds the last contract.
                    FutureContractData nextContract = contractChain.getContract(otherContract.getContractIndex() + 1);
                    if (nextContract != null) {
                        thisContract = nextContract;
                    }
                    else {
                        FutureContractData prevContract = contractChain.getContract(otherContract.getContractIndex() - 1);
                        if (prevContract != null) {
                            thisContract = prevContract;
                        }
                    }
                }
                // else - currently do nothing ...

                if (thisContract != null) {
                    // Only a found contract changes the leg; the contract and its subscribe symbol
                    // are updated together.
                    thisLeg.setFutureContractData(thisContract);

                    // update its subscribe symbol
                    thisLeg.setLegSymbolSubscribeString(thisContract.getSubscribeSymbolString());
                }

                // only the first future contract date relationship is applied
                break;
            }
        }
    }

    /**
     * Finds the option at a strike placed relative to the other leg's strike, then converts it to
     * the requested call or put. Returns null when any input is missing or empty, or when no
     * strike qualifies.
     */
    private static OptionData getRelativeOptionStrikePrice(OptionChain optionChain, List<StrikePriceItem> strikeList,
            OptionData otherOptionData, boolean needCall, int operator,
            boolean matchRoots) {
        // Null or empty inputs yield null, which callers treat as a failed match and may retry
        // without root matching.
        if (optionChain == null || strikeList == null || strikeList.isEmpty() || otherOptionData == null) {
            return null;
        }

        StrikePriceItem foundStrikePriceItem = null;

        // Operators 2 and 10 take a strictly higher strike; 4 and 11 a strictly lower one; 6 tries
        // higher then lower; 3 tries equal then higher; 5 equal then lower; 1 equal only.
        if (operator == 2
                || operator == 10) {
            foundStrikePriceItem = findStrikePriceGT(strikeList, otherOptionData, matchRoots);
        }
        else if (operator == 4
                || operator == 11) {
            foundStrikePriceItem = findStrikePriceLT(strikeList, otherOptionData, matchRoots);
        }
        else if (operator == 6) {
            foundStrikePriceItem = findStrikePriceGT(strikeList, otherOptionData, matchRoots);
            if (foundStrikePriceItem == null) {
                foundStrikePriceItem = findStrikePriceLT(strikeList, otherOptionData, matchRoots);
            }
        }
        else if (operator == 3) {
            foundStrikePriceItem = findStrikePriceEQ(strikeList, otherOptionData, matchRoots);
            if (foundStrikePriceItem == null) {
                foundStrikePriceItem = findStrikePriceGT(strikeList, otherOptionData, matchRoots);
            }
        }
        else if (operator == 5) {
            foundStrikePriceItem = findStrikePriceEQ(strikeList, otherOptionData, matchRoots);
            if (foundStrikePriceItem == null) {
                foundStrikePriceItem = findStrikePriceLT(strikeList, otherOptionData, matchRoots);
            }
        }
        else if (operator == 1) {
            foundStrikePriceItem = findStrikePriceEQ(strikeList, otherOptionData, matchRoots);
        }
        else { // CLOSEST and the rest
            // Any other operator, including the 0 used by the expiration pass, tries equal, then
            // higher, then lower.
            foundStrikePriceItem = findStrikePriceEQ(strikeList, otherOptionData, matchRoots);
            if (foundStrikePriceItem == null) {
                foundStrikePriceItem = findStrikePriceGT(strikeList, otherOptionData, matchRoots);
                if (foundStrikePriceItem == null) {
                    foundStrikePriceItem = findStrikePriceLT(strikeList, otherOptionData, matchRoots);
                }
            }
        }

        OptionData foundOptionData = null;

        if (foundStrikePriceItem != null) {
            foundOptionData = foundStrikePriceItem.getOptionData();

            // ensure correct CALL/PUT for found strike price
            if (foundOptionData != null) {
                // The strike list items may hold either type, so a mismatch is resolved by looking
                // up the opposite option at the same strike; this can yield null.
                if (needCall != foundOptionData.isCall()) {
                    foundOptionData = getOppositeOptionData(optionChain, foundOptionData);
                }
            }
        }

        return foundOptionData;
    }

    /**
     * Returns the first item in list order whose strike equals the other option's strike within
     * 1e-09, optionally requiring the same root. Items without option data are skipped.
     */
    private static StrikePriceItem findStrikePriceEQ(List<StrikePriceItem> strikeList, OptionData otherOptionData,
            boolean matchRoots) {
        if (strikeList == null || strikeList.isEmpty() || otherOptionData == null) {
            return null;
        }

        StrikePriceItem foundItem = null;
        double otherStrikePrice = otherOptionData.getStrikePrice();

        // A forward scan, so with duplicate strikes across roots and matchRoots false, the
        // earliest item wins.
        for (int index = 0; index < strikeList.size(); index++) {
            StrikePriceItem strikeItem = strikeList.get(index);
            OptionData strikeOptionData = strikeItem.getOptionData();

            if (strikeOptionData == null) {
                continue;
            }

            // The root check is evaluated only when matchRoots is true.
            if (isDoubleEQ(strikeOptionData.getStrikePrice(), otherStrikePrice)
                    && (!matchRoots || rootsMatch(otherOptionData, strikeOptionData))) {
                foundItem = strikeItem;
                break;
            }
        }

        return foundItem;
    }

    /**
     * Returns the first item in list order whose strike is above the other strike by more than
     * 1e-09. For an ascending list this is the nearest higher strike: with 95, 100, 105 and other
     * 100, it returns 105.
     */
    private static StrikePriceItem findStrikePriceGT(List<StrikePriceItem> strikeList, OptionData otherOptionData,
            boolean matchRoots) {
        if (strikeList == null || strikeList.isEmpty() || otherOptionData == null) {
            return null;
        }

        StrikePriceItem foundItem = null;
        double otherStrikePrice = otherOptionData.getStrikePrice();

        for (int index = 0; index < strikeList.size(); index++) {
            StrikePriceItem strikeItem = strikeList.get(index);
            OptionData strikeOptionData = strikeItem.getOptionData();

            if (strikeOptionData == null) {
                continue;
            }

            // Equal strikes do not count as greater, so the other leg's own strike is never
            // returned here.
            if (isDoubleGT(strikeOptionData.getStrikePrice(), otherStrikePrice)
                    && (!matchRoots || rootsMatch(otherOptionData, strikeOptionData))) {
                foundItem = strikeItem;
                break;
            }
        }

        return foundItem;

    }

    /**
     * Mirrors findStrikePriceGT from the end of the list. For an ascending list it finds the
     * nearest lower strike: with 95, 100, 105 and other 100, it returns 95.
     */
    private static StrikePriceItem findStrikePriceLT(List<StrikePriceItem> strikeList, OptionData otherOptionData,
            boolean matchRoots) {
        if (strikeList == null || strikeList.isEmpty() || otherOptionData == null) {
            return null;
        }

        StrikePriceItem foundItem = null;
        double otherStrikePrice = otherOptionData.getStrikePrice();

        // Scanning backward returns the last qualifying item in list order.
        for (int index = strikeList.size() - 1; index >= 0; index--) {
            StrikePriceItem strikeItem = strikeList.get(index);
            OptionData strikeOptionData = strikeItem.getOptionData();

            if (strikeOptionData == null) {
                continue;
            }

            if (isDoubleLT(strikeOptionData.getStrikePrice(), otherStrikePrice)
                    && (!matchRoots || rootsMatch(otherOptionData, strikeOptionData))) {
                foundItem = strikeItem;
                break;
            }
        }

        return foundItem;
    }

    /**
     * Strikes count as equal when they differ by at most 1e-09; for example 100.0 and
     * 100.0000000001 match.
     */
    private static boolean isDoubleEQ(double a, double b) {
        return (Math.abs(a - b) <= 1e-09);
    }

    /**
     * True only when a exceeds b by more than the tolerance, so near-equal values are neither
     * greater nor less.
     */
    private static boolean isDoubleGT(double a, double b) {
        return (a - b) > 1e-09;
    }

    /**
     * True only when a is below b by more than the tolerance.
     */
    private static boolean isDoubleLT(double a, double b) {
        return (b - a) > 1e-09;
    }

    /**
     * Chooses an expiration relative to the other option's expiration, using the same operator
     * mapping as getRelativeOptionStrikePrice. The last argument is passed as the matchRoots flag
     * of the find methods.
     */
    private static ExpireDateItem getRelativeOptionExpireDate(OptionChain optionChain, List<ExpireDateItem> dateList,
                                                              OptionData otherOptionData, int operator, boolean isDisplayAsRoots) {

        // Null inputs or an empty list give null; the caller then retries without roots or records
        // an error status.
        if (optionChain == null || dateList == null || dateList.isEmpty() || otherOptionData == null) {
            return null;
        }

        ExpireDateItem foundExpireDate = null;

        // Operators 2 and 10 take a later date, 4 and 11 an earlier one, and 6 later then earlier.
        // Operator 3 tries equal then later, 5 equal then earlier, 1 equal only, and any other
        // value equal, later, then earlier.
        if (operator == 2
                || operator == 10) {
            foundExpireDate = findExpireDateGT(dateList, otherOptionData, isDisplayAsRoots);
        }
        else if (operator == 4
                || operator == 11) {
            foundExpireDate = findExpireDateLT(dateList, otherOptionData, isDisplayAsRoots);
        }
        else if (operator == 6) {
            foundExpireDate = findExpireDateGT(dateList, otherOptionData, isDisplayAsRoots);
            if (foundExpireDate == null) {
                foundExpireDate = findExpireDateLT(dateList, otherOptionData, isDisplayAsRoots);
            }
        }
        else if (operator == 3) {
            foundExpireDate = findExpireDateEQ(dateList, otherOptionData, isDisplayAsRoots);
            if (foundExpireDate == null) {
                foundExpireDate = findExpireDateGT(dateList, otherOptionData, isDisplayAsRoots);
            }
        }
        else if (operator == 5) {
            foundExpireDate = findExpireDateEQ(dateList, otherOptionData, isDisplayAsRoots);
            if (foundExpireDate == null) {
                foundExpireDate = findExpireDateLT(dateList, otherOptionData, isDisplayAsRoots);
            }
        }
        else if (operator == 1) {
            foundExpireDate = findExpireDateEQ(dateList, otherOptionData, isDisplayAsRoots);
        }
        else { // CLOSEST & the rest
            foundExpireDate = findExpireDateEQ(dateList, otherOptionData, isDisplayAsRoots);
            if (foundExpireDate == null) {
                foundExpireDate = findExpireDateGT(dateList, otherOptionData, isDisplayAsRoots);
                if (foundExpireDate == null) {
                    foundExpireDate = findExpireDateLT(dateList, otherOptionData, isDisplayAsRoots);
                }
            }
        }

        return foundExpireDate;
    }

    /**
     * Finds the first date item whose calendar instant equals the other option's expiration to the
     * millisecond, optionally within the same root.
     */
    private static ExpireDateItem findExpireDateEQ(List<ExpireDateItem> dateList, OptionData otherOptionData,
            boolean matchRoots) {
        if (dateList == null || dateList.isEmpty() || otherOptionData == null) {
            return null;
        }

        ExpireDateItem foundItem = null;
        GregorianCalendar otherCalendar = otherOptionData.getExpireDate();
        // Dates are compared as epoch milliseconds, so two calendars for the same day at different
        // times of day do not match.
        long otherTimestamp = otherCalendar.getTimeInMillis();

        for (int index = 0; index < dateList.size(); index++) {
            ExpireDateItem dateItem = dateList.get(index);

            GregorianCalendar itemCalendar = dateItem.getCalendar();
            long itemTimestamp = itemCalendar.getTimeInMillis();

            // Roots are compared only when matchRoots is true.
            if (itemTimestamp == otherTimestamp && (!matchRoots || rootsMatch(dateItem, otherOptionData))) {
                foundItem = dateItem;
                break;
            }
        }

        return foundItem;
    }

    /**
     * Returns the first item in list order with a strictly later instant; for an ascending list
     * this is the next expiration after the other leg's.
     */
    private static ExpireDateItem findExpireDateGT(List<ExpireDateItem> dateList, OptionData otherOptionData,
            boolean matchRoots) {
        if (dateList == null || dateList.isEmpty() || otherOptionData == null) {
            return null;
        }

        ExpireDateItem foundItem = null;
        GregorianCalendar otherCalendar = otherOptionData.getExpireDate();
        long otherTimestamp = otherCalendar.getTimeInMillis();

        for (int index = 0; index < dateList.size(); index++) {
            ExpireDateItem dateItem = dateList.get(index);

            GregorianCalendar itemCalendar = dateItem.getCalendar();
            long itemTimestamp = itemCalendar.getTimeInMillis();

            if (itemTimestamp > otherTimestamp && (!matchRoots || rootsMatch(dateItem, otherOptionData))) {
                foundItem = dateItem;
                break;
            }
        }

        return foundItem;

    }

    /**
     * Returns the last item in list order with a strictly earlier instant; for an ascending list
     * this is the closest earlier expiration.
     */
    private static ExpireDateItem findExpireDateLT(List<ExpireDateItem> dateList, OptionData otherOptionData,
            boolean matchRoots) {
        if (dateList == null || dateList.isEmpty() || otherOptionData == null) {
            return null;
        }

        ExpireDateItem foundItem = null;
        GregorianCalendar otherCalendar = otherOptionData.getExpireDate();
        long otherTimestamp = otherCalendar.getTimeInMillis();

        // The scan runs from the end so the first hit is the latest qualifying date in list order.
        for (int index = dateList.size() - 1; index >= 0; index--) {
            ExpireDateItem dateItem = dateList.get(index);

            GregorianCalendar itemCalendar = dateItem.getCalendar();
            long itemTimestamp = itemCalendar.getTimeInMillis();

            if (itemTimestamp < otherTimestamp && (!matchRoots || rootsMatch(dateItem, otherOptionData))) {
                foundItem = dateItem;
                break;
            }
        }

        return foundItem;
    }

    /**
     * Two options match when both root strings are null, or both are present and equal ignoring
     * case. A null option on either side never matches.
     */
    private static boolean rootsMatch(OptionData optionData1, OptionData optionData2) {
        if (optionData1 == null || optionData2 == null) {
            return false;
        }

        String root1 = getOptionRootString(optionData1);
        String root2 = getOptionRootString(optionData2);

        // A null first root matches only a null second root; a non-null first root against a null
        // second gives false through equalsIgnoreCase.
        if (root1 == null) {
            return (root2 == null);
        }
        return root1.equalsIgnoreCase(root2);
    }

    /**
     * Same rule as the OptionData overload, but the expiration's root comes from its
     * OptionRootData.
     */
    private static boolean rootsMatch(ExpireDateItem dateItem, OptionData optionData) {
        if (dateItem == null || optionData == null) {
            return false;
        }

        String root1 = getOptionRootString(dateItem);
        String root2 = getOptionRootString(optionData);

        if (root1 == null) {
            return (root2 == null);
        }
        return root1.equalsIgnoreCase(root2);
    }

    /**
     * The option's root string comes from getChainConflictRootSymbol and may be null.
     */
    private static String getOptionRootString(OptionData optionData) {
        String root = null;

        if (optionData != null) {
            root = optionData.getChainConflictRootSymbol();
        }
        return root;
    }

    /**
     * A date item without root data yields null, which matches only an option that also has no
     * root string.
     */
    private static String getOptionRootString(ExpireDateItem dateItem) {
        String root = null;
        OptionRootData itemOptionRoot = dateItem.getOptionRoot();
        if (itemOptionRoot != null) {
            root = itemOptionRoot.getRootSymbolString();
        }
        return root;
    }

    /**
     * Delegates the in-the-money choice to UserSpreadUtils; a null result makes the caller fall
     * back to the first strike.
     */
    private static StrikePriceItem getInTheMoneyStrike(List<StrikePriceItem> itemList) {
        return UserSpreadUtils.getInTheMoneyStrike(itemList);
    }

    /**
     * Public wrapper over UserSpreadUtils that returns the option of the other type for the same
     * option; the callers here handle a null result.
     */
    public static OptionData getOppositeOptionData(OptionChain optionChain, OptionData optionData) {
        return UserSpreadUtils.getOppositeOptionData(optionChain, optionData);
    }

}
