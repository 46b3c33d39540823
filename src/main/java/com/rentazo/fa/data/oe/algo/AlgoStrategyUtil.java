package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyAG;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyAGFlex;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyExtraInfoCache;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Utility class to access algo strategy data.
 */
public class AlgoStrategyUtil
{
    /**
     * Read once at class load from the removeNoneStrategy system property, e.g.
     * -DremoveNoneStrategy=true. Changing the property later has no effect.
     */
    private static boolean removeNoneStrategySetting = Boolean.getBoolean("removeNoneStrategy");

    // not to be instantiated - all static methods
    private AlgoStrategyUtil() { }

    /**
     * Gets the list of AlgoStrategy objects associated with the given destination name. This method is designed to
     * return both strategies and instructions depending on which is supported by a given destination, but is
     * preferable to use the methods specific to each. If "addNoneIfApplicable" is true, a single "None" entry
     * may be added as the first entry of the list (EXCEPT if the "None" strategy is NOT supported by one of the
     * strategies in the list). If the destination name does not match any destinations from the OE server, an
     * empty strategy list will be returned. If "tryInstructionsIfNoStrategies" is true and a strategy list
     * could not be found for this destination, look for a list of Instructions instead.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param symbolData - if a non-null SymbolData object is provided, only strategies/instructions that are allowed for this SymbolData's
     *                     symbol string will be returned.
     * @param addNoneIfApplicable - if true, a new AlgoStrategyNone instance will be added as the first entry
     * in the returned list if suitable.
     * @param tryInstructionsIfNoStrategies - if true, if a strategy list was not found, the list of instructions
     * will be returned instead.
     * @return a list that contains AlgoStrategy objects for the given destination name. If the destination name
     * does not match any of those found in the OE server, an empty list is returned.
     */
    public static AlgoStrategyList getStrategyList(String destinationName, SymbolData symbolData,
                                                   boolean addNoneIfApplicable, boolean tryInstructionsIfNoStrategies)
    {
        // keepDisabledWheels is false here, so Wheel strategies missing a broker route are left
        // out.
        return getStrategyList(destinationName, symbolData, addNoneIfApplicable, tryInstructionsIfNoStrategies, false);
    }

    /**
     * Gets the list of AlgoStrategy objects associated with the given destination name. This method is designed to
     * return both strategies and instructions depending on which is supported by a given destination, but is
     * preferable to use the methods specific to each. If "addNoneIfApplicable" is true, a single "None" entry
     * may be added as the first entry of the list (EXCEPT if the "None" strategy is NOT supported by one of the
     * strategies in the list). If the destination name does not match any destinations from the OE server, an
     * empty strategy list will be returned. If "tryInstructionsIfNoStrategies" is true and a strategy list
     * could not be found for this destination, look for a list of Instructions instead.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param symbolData - if a non-null SymbolData object is provided, only strategies/instructions that are allowed for this SymbolData's
     *                     symbol string will be returned.
     * @param addNoneIfApplicable - if true, a new AlgoStrategyNone instance will be added as the first entry
     * in the returned list if suitable.
     * @param tryInstructionsIfNoStrategies - if true, if a strategy list was not found, the list of instructions
     * will be returned instead.
     * @param keepDisabledWheels - if true, include Wheel strategies that have broker routes that we are not enabled for.
     * @return a list that contains AlgoStrategy objects for the given destination name. If the destination name
     * does not match any of those found in the OE server, an empty list is returned.
     */
    public static AlgoStrategyList getStrategyList(String destinationName, SymbolData symbolData,
                                                   boolean addNoneIfApplicable, boolean tryInstructionsIfNoStrategies,
                                                   boolean keepDisabledWheels)
    {
        OEFieldDestination destField = null;

        // With false, an unknown destination name yields no field, and so an empty list flagged as
        // strategies rather than instructions.
        AlgoDestination algoDestination = getAlgoDestination(destinationName, symbolData, false);
        if (algoDestination != null) {
            destField = algoDestination.getDestinationField();
        }

        List<AlgoStrategy> list = new ArrayList<>();
        final boolean isStrategyList;
        if (destField != null) {
            isStrategyList = getStrategyListPrivate(destField, symbolData, addNoneIfApplicable,
                                                    tryInstructionsIfNoStrategies, keepDisabledWheels, list);
        }
        else {
            isStrategyList = true; // there was no list to look up
        }

        AlgoStrategyList collection = new AlgoStrategyList(destinationName, symbolData);
        collection.setAlgoStrategyList(list);
        // getStrategyListPrivate returns true for strategy lists, so the flag is inverted here.
        collection.setIsInstructions(! isStrategyList);

        return collection;
    }

    /**
     * Gets the list of AlgoStrategy objects associated with the given destination name. This method will return
     * the list of valid strategies if there are any strategies supported for the destination, or a list of
     * instructions if there are no strategies for the destination. If "addNoneIfApplicable" is true, a single
     * "None" entry may be added as the first entry of the list (EXCEPT if the "None" strategy is NOT supported by
     * one of the strategies in the list). If the destination name does not match any destinations from the OE
     * server, an empty strategy list will be returned.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param symbolData - if a non-null SymbolData object is provided, only strategies/instructions that are allowed for this SymbolData's
     *                     symbol string will be returned.
     * @param addNoneIfApplicable - if true, a new AlgoStrategyNone instance will be added as the first entry
     * in the returned list if suitable.
     * @return a list that contains AlgoStrategy objects for the given destination name. If the destination name
     * does not match any of those found in the OE server, an empty list is returned.
     */
    public static AlgoStrategyList getStrategyOrInstructionList(String destinationName, SymbolData symbolData,
                                                                boolean addNoneIfApplicable)
    {
        OEFieldDestination destField = null;
        AlgoDestination algoDestination = getAlgoDestination(destinationName, symbolData, false);
        if (algoDestination != null) {
            destField = algoDestination.getDestinationField();
        }

        List<AlgoStrategy> list = new ArrayList<>();
        final boolean isStrategyList;
        if (destField != null) {
            // This always falls back to legacy instructions and leaves out disabled Wheels.
            isStrategyList = getStrategyListPrivate(destField, symbolData, addNoneIfApplicable, true, list);
        }
        else {
            isStrategyList = true; // there was no list to look up
        }

        AlgoStrategyList collection = new AlgoStrategyList(destinationName, symbolData);
        collection.setAlgoStrategyList(list);
        collection.setIsInstructions(! isStrategyList);

        return collection;
    }

    /**
     * Gets the list of AlgoStrategy objects associated with the given AlgoDestination. For a custom destination,
     * only the strategy associated with that custom destination is returned. If "addNoneIfApplicable" is true, a
     * single "None" entry may be added as the first entry of the list (EXCEPT if the "None" strategy is NOT
     * supported by one of the strategies in the list).
     * @param algoDestination - contains info used to get the Strategy list.
     * @param symbolData - if a non-null SymbolData object is provided, only strategies/instructions that are allowed for this SymbolData's
     *                     symbol string will be returned.
     * @param addNoneIfApplicable - if true, a new AlgoStrategyNone instance will be added as the first entry
     * in the returned list if suitable.
     * @return a list that contains AlgoStrategy objects for the given destination. If the destination
     * is null or has no destination field, an empty list is returned.
     */
    public static AlgoStrategyList getStrategyList(AlgoDestination algoDestination, SymbolData symbolData,
                                                   boolean addNoneIfApplicable)
    {
        List<AlgoStrategy> list = new ArrayList<>();
        final boolean isStrategyList;
        String destinationName = null;

        if (algoDestination != null) {
            // A custom destination reports its own name in the result, not its parent's.
            destinationName = algoDestination.isCustomDestination() ? algoDestination.getCustomDestinationName() :
                    algoDestination.getName();

            final OEFieldDestination destField = algoDestination.getDestinationField();
            if (destField != null) {
                // The full list is built first and then cut down for a custom destination.
                // tryInstructionsIfNoStrategies is false, so an instruction-only destination gives
                // an empty strategy list.
                isStrategyList = getStrategyListPrivate(destField, symbolData, addNoneIfApplicable,
                                                        false, false, list);

                // ONLY allow the exact (parent) strategy that is associated with this custom dest
                if (algoDestination.isCustomDestination()) {
                    // A None entry prepended above survives only if it equals the strategy looked
                    // up for the custom destination.
                    list = getStrategyListForCustomDestination(algoDestination.getCustomDestinationName(), list);
                }
            }
            else {
                isStrategyList = true; // there was no list to look up
            }
        }
        else {
            isStrategyList = true; // there was no list to look up
        }

        AlgoStrategyList collection = new AlgoStrategyList(destinationName, symbolData);
        collection.setAlgoStrategyList(list);
        collection.setIsInstructions(! isStrategyList);

        return collection;
    }

    /**
     * Returns at most one entry. It is the custom destination's configured strategy, looked up
     * against the parent destination, and only if that strategy also appears in masterList.
     * contains() relies on AlgoStrategy.equals, so the looked-up instance must compare equal to
     * the listed one. An empty master list, an unknown custom name or a None name gives an empty
     * list.
     */
    private static List<AlgoStrategy> getStrategyListForCustomDestination(String customDestName,
                                                                          List<AlgoStrategy> masterList)
    {
        List<AlgoStrategy> returnList = new ArrayList<>();
        if (masterList == null || masterList.size() == 0) {
            return returnList; // nothing to add if there were none in the master list anyway
        }

        // find the CustomDestination - if not found, return empty list
        CustomDestination customDest = getCustomDestination(customDestName);
        if (customDest == null) {
            return returnList;
        }

        final OEFieldDestination destField = customDest.getParentDest();
        String strategyName = customDest.getStrategy();
        AlgoStrategy foundStrategy = getAlgoStrategyOnly(destField, strategyName);
        if (foundStrategy != null && masterList.contains(foundStrategy)) {
            // double check that the strategy was returned for the real parent destination
            returnList.add(foundStrategy);
        }

        return returnList;
    }

    /**
     * Builds an instruction list holding only the "AMI" entry. It is taken from the listed or OTC
     * sub-destinations, chosen by the symbol type. When the server's destination list is
     * unavailable, the result is empty. The result is always flagged as instructions.
     */
    public static AlgoStrategyList getStrategyListForIncaPegging(String destinationName, SymbolData sd)
    {
        final OEFieldDestination destField = getDestination(destinationName, sd, false);

        Vector<String> list = new Vector<>();
        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null) {
            // isListed is false for a null symbol, options, futures and spreads, so those read the
            // OTC list.
            if (isListed(sd) == true) {
                list = destinations.findSubDestinations(destField, OEDestinations.SUBDEST_LISTED);
            }
            else {
                list = destinations.findSubDestinations(destField, OEDestinations.SUBDEST_OTC);
            }
        }

        // remove all other instructions -- keep only the Inca pegging instruction
        Collection<String> onlyIncaPeggingList = new Vector<>();
        onlyIncaPeggingList.add("AMI");
        // retainAll keeps every matching copy, so a name the server lists twice appears twice.
        list.retainAll(onlyIncaPeggingList);

        // set the "none" flag
        boolean showNoneInstruction = destinations != null && destinations.isShowNoneInstruction(destField);

        List<AlgoStrategy> strategyList = new ArrayList<>();

        for (String name : list) {
            if (OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name)) {
                if (showNoneInstruction) {
                    // only add the NONE item if the flag is set
                    AlgoStrategyInstruction strategy = new AlgoStrategyInstruction(name);
                    strategy.setNoneStrategySupported(showNoneInstruction);
                    strategyList.add(strategy);
                }
            }
            else {
                AlgoStrategyInstruction strategy = new AlgoStrategyInstruction(name);
                strategy.setNoneStrategySupported(showNoneInstruction);
                strategyList.add(strategy);
            }
        }

        AlgoStrategyList collection = new AlgoStrategyList(destinationName, sd);
        collection.setAlgoStrategyList(strategyList);
        collection.setIsInstructions(true);

        return collection;
    }

    /**
     * Get the list of strategies for a given destination that matches the filter. FIX XML strategies are only kept
     * if the filter allows FIX XML and the strategy supports the filter.
     * @param destinationName
     * @param filter
     * @param addNoneIfApplicable
     * @return the filtered strategy list
     */
    public static AlgoStrategyList getStrategyList(String destinationName, AlgoStrategyFilter filter,
                                                   boolean addNoneIfApplicable)
    {
        List<AlgoStrategy> tmpList = new ArrayList<>();
        List<AlgoStrategy> list = new ArrayList<>();

        // A null destination name gives an empty list.
        if (destinationName != null) {
            OEFieldDestination destField = null;

            AlgoDestination algoDestination = getAlgoDestination(destinationName, null, false);
            if (algoDestination != null) {
                destField = algoDestination.getDestinationField();
            }

            // No symbol is passed, so strategies are narrowed by the destination's exchanges
            // instead, and no legacy instructions are looked up. The returned flag is ignored,
            // because the result is always marked as strategies.
            getStrategyListPrivate(destField, null, addNoneIfApplicable, false, tmpList);

            // if there's a filter, FIX XML strategies must be allowed by and support the filter
            for (AlgoStrategy strategy : tmpList) {
                // A null filter keeps everything. Non-FixXml entries, including any None entry,
                // pass regardless of the filter.
                if (filter != null && strategy instanceof AlgoStrategyFixXml) {
                    if (filter.isAllowFixXml() && strategy.supports(filter)) {
                        list.add(strategy);
                    }
                }
                else {
                    list.add(strategy);
                }
            }
        }

        AlgoStrategyList collection = new AlgoStrategyList(destinationName, null);
        collection.setAlgoStrategyList(list);
        collection.setIsInstructions(false);

        return collection;
    }

    /**
     * Get the list of display names for all the strategies for a given destination.
     * @param destField - identifies the destination
     * @param addNoneIfApplicable - if true, a 'None' entry will be added if suitable (see getStrategyList)
     * @param symbolData - if non-null, only strategies that support this symbol are included
     * @return a list of display names for the strategies of the specified destination
     */
    private static List<String> getStrategyDisplayNameListPrivate(OEFieldDestination destField,
                                                                  boolean addNoneIfApplicable,
                                                                  SymbolData symbolData)
    {
        // Names keep the order getStrategyListPrivate produced, with None first when it was added.
        List<AlgoStrategy> list = new ArrayList<>();
        if (destField != null) {
            getStrategyListPrivate(destField, symbolData, addNoneIfApplicable,
                    false/*tryInstructionsIfNoStrategies*/, list);
        }

        return toDisplayNameList(list);
    }

    private static boolean getStrategyListPrivate(OEFieldDestination destField, SymbolData symbolData,
                                                  boolean addNoneIfApplicable, boolean tryInstructionsIfNoStrategies,
                                                  List<AlgoStrategy> returnList)
    {
        return getStrategyListPrivate(destField, symbolData, addNoneIfApplicable, tryInstructionsIfNoStrategies,
                                      false, returnList);
    }

    private static boolean getStrategyListPrivate(OEFieldDestination destField, SymbolData symbolData,
                                                  boolean addNoneIfApplicable, boolean tryInstructionsIfNoStrategies,
                                                  boolean keepDisabledWheels, List<AlgoStrategy> returnList)
    {
        // The result stays true unless the legacy lookup reports an instruction list. A null
        // destField or any cache hit leaves it true.
        boolean isStrategyList = true;
        boolean isInstructionList = false;
        boolean showNoneInstruction = true; // by default, show none

        if (destField == null) {
            return isStrategyList;
        }

        // Entries go through a HashSet so duplicates collapse by the strategies' equals/hashCode.
        // As a result, cache order is lost before the optional sort.
        final HashSet<AlgoStrategy> set = new HashSet<>();
        final String destName = destField.getDestination();

        // AG and Flex destinations take their strategies from AGModel rather than the caches, and
        // they never get a None entry. Without a symbol, exchange code 0 selects the AG strategy
        // set.
        if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destName)) {
            int exchangeCode = 0;
            if (symbolData != null) {
                exchangeCode = symbolData.getExchangeInt();
            }

            Set<String> agStrategySet = AGModel.getStrategiesForExchange(exchangeCode).keySet();
            for (String agStrategy : agStrategySet) {
                AlgoStrategyAG strategy = new AlgoStrategyAG(agStrategy);
                set.add(strategy);
            }

            addNoneIfApplicable = false;
        }
        else if (AGModel.FLEX_DEST_NAME.equals(destName)) {
            final List<String> flexAlgoList = AGModel.getFlexAlgoNames();
            for (String agStrategy : flexAlgoList) {
                AlgoStrategyAGFlex strategy = new AlgoStrategyAGFlex(agStrategy);
                set.add(strategy);
            }

            addNoneIfApplicable = false;
        }
        else {
            // FixXmlCache is preferred, ExtraInfoCache is the fallback
            final List<AlgoStrategy> listExtraInfo =
                    AlgoStrategyExtraInfoCache.getInstance().getAlgoStrategyList(destField);
            final List<AlgoStrategy> listFixXml = AlgoStrategyFixXmlCache.getInstance().getAlgoStrategyList(destField);
            // The two caches are not merged. A non-empty FixXml list hides the ExtraInfo list
            // entirely, even though both have been fetched.
            if (listFixXml != null && listFixXml.size() > 0) {
                set.addAll(listFixXml);
            }
            else if (listExtraInfo != null && listExtraInfo.size() > 0) {
                set.addAll(listExtraInfo);
            }

            // The legacy lookup runs only when neither cache produced a strategy. Its result
            // replaces isStrategyList, which this method returns and which callers invert into
            // setIsInstructions. Names from legacyList are used only when the lookup reports an
            // instruction list. Otherwise the set stays empty.
            if (set.size() == 0 && tryInstructionsIfNoStrategies == true) {
                // strategy-less; try old-fashioned instruction list
                List<String> legacyList = new ArrayList<>();
                OEDestinations destinations = OEServerConnection.getDestinations();
                if (destinations != null) {
                    showNoneInstruction = destinations.isShowNoneInstruction(destField);
                }

                isStrategyList = OEDestinations.getStrategyOrInstructionList(destField, legacyList, symbolData);
                isInstructionList = !isStrategyList;
                if (isInstructionList)
                {
                    for (String name : legacyList) {
                        // skip the default 'None' string - we add it if necessary
                        if (!OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name)) {
                            AlgoStrategyInstruction strategy = new AlgoStrategyInstruction(name);
                            strategy.setNoneStrategySupported(showNoneInstruction);
                            set.add(strategy);
                        }
                    }
                }
            }
        }

        List<AlgoStrategy> list = new ArrayList<>();
        list.addAll(set);

        // if a symbol has been supplied, only keep strategies that support it
        if (symbolData != null) {
            // Walks backwards so that remove(x) does not shift entries still to be visited.
            for (int x = list.size() - 1; x >= 0; x--) {
                AlgoStrategy strategy = list.get(x);
                if (strategy.supports(symbolData) == false) {
                    list.remove(x);
                }
            }
        }
        else {
            // otherwise keep only FIX XML strategies supported on one of the destination's exchanges
            List<ExchangeCode> exchangeList = getDestinationExchanges(destField);
            // A destination with no known exchanges skips this filter entirely. Non-FixXml entries
            // are always kept. A FixXml entry needs support on at least one exchange: if the
            // destination lists exchanges X and Y and the strategy supports only Y, it is kept.
            // The one filter object is reused, with only its current exchange changed per try.
            if (exchangeList != null && exchangeList.size() > 0) {
                final HashSet<AlgoStrategy> supported = new HashSet<>();
                AlgoStrategyFilter filter = new AlgoStrategyFilter();
                for (int x = list.size() - 1; x >= 0; x--)
                {
                    AlgoStrategy strategy = list.get(x);
                    if (strategy instanceof AlgoStrategyFixXml) {
                        for (ExchangeCode exchange : exchangeList) {
                            filter.setCurrentExchange(exchange.getExchangeCodeInt());
                            if (strategy.supports(filter) == true) {
                                supported.add(strategy);
                                break;
                            }
                        }
                    }
                    else {
                        supported.add(strategy);
                    }
                }

                // clear the list and use the good ones
                list.clear();
                list.addAll(supported);
            }
        }

        // Wheel destinations are narrowed after the symbol or exchange filter.
        // checkWheelBrokerRoutes keeps only FixXml strategies, and None is suppressed here just as
        // for AG and Flex.
        if (destField.isWheelDestination()) {
            // change the list based on broker routes we're enabled for vs. allowed for this wheel
            list = checkWheelBrokerRoutes(destName, list, keepDisabledWheels);
            addNoneIfApplicable = false; // no 'None' strategy for Wheels
        }

        // sort only if the strategies ask for it
        if (list.size() > 0) {
            // Only the first entry's shouldSort() decides for the whole list. The list was filled
            // from a HashSet, so which entry comes first is not fixed. Strategies of one
            // destination need to agree on this flag for the order to be stable.
            final AlgoStrategy strategy = list.get(0);
            if (strategy.shouldSort()) {
                Collections.sort(list, new StrategyComparator());
            }
        }

        // If any of the strategies have the NONE strategy explicitly disallowed, do not prepend
        if (addNoneIfApplicable) {
            // One entry that refuses None is enough to drop it for the whole list. An empty list
            // passes this check untouched.
            for (AlgoStrategy strategy : list) {
                if (! strategy.isNoneStrategySupported()) {
                    addNoneIfApplicable = false;
                    break;
                }
            }
        }

        // When a None entry is still wanted, which kind it is depends on the list. For a legacy
        // instruction list whose destination has the show-None flag set, an instruction-style None
        // goes first. If that flag is off, every instruction was built with None unsupported, so
        // the loop above has already cleared addNoneIfApplicable unless the list is empty. An
        // empty list always gets a plain None, even with -DremoveNoneStrategy=true. The property
        // only suppresses None in front of a non-empty list.
        if (addNoneIfApplicable) {
            if (isInstructionList && showNoneInstruction) {
                // only add the NONE item if the flag is set
                AlgoStrategyNone none = new AlgoStrategyNone();
                none.setIsInstruction(true);
                list.add(0, none);
            }
            else if (list.size() == 0) {
                list.add(0, new AlgoStrategyNone());
            }
            else {
                // add the 'none' strategy by default, UNLESS this product specifies to remove it
                if (removeNoneStrategySetting == false) {
                    list.add(0, new AlgoStrategyNone());
                }
            }
        }

        // Results are appended and returnList is never cleared, so callers pass in a fresh list.
        returnList.addAll(list);

        return isStrategyList;
    }

    /**
     * Rebuilds list in place with the Wheel strategies usable here and returns that same list
     * object. Only AlgoStrategyFixXml entries can survive, and nothing survives when the server's
     * destination list is unavailable. A strategy with no brokerRouteDestinations parameter is
     * kept. One whose parameter is not a ParameterStringT is dropped. With keepDisabledWheels,
     * strategies missing routes are kept but flagged disabled, and StrategyComparator sorts them
     * last. The result comes from a HashSet, so any earlier order is lost.
     */
    private static List<AlgoStrategy> checkWheelBrokerRoutes(String wheelDestName, List<AlgoStrategy> list,
                                                             boolean keepDisabledWheels)
    {
        // the WHEEL strategy contains a param called "brokerRouteDestinations", which is a pipe ('|')-delimited
        // list of broker route destinations; the Wheel is only usable if all of them are available to us
        HashSet<AlgoStrategy> supported = new HashSet<>();

        final OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            for (AlgoStrategy strategy : list) {
                if (! (strategy instanceof AlgoStrategyFixXml)) {
                    continue;
                }

                final AlgoStrategyFixXml wheelStrategy = (AlgoStrategyFixXml) strategy;

                // These flags are set on every FixXml strategy before its routes are checked, so a
                // strategy found complete on this pass is marked enabled again.
                wheelStrategy.setWheelStrategy(true);

                // assume we're enabled until we find a missing broker route
                wheelStrategy.setWheelStrategyEnabled();

                final ParameterT parm = wheelStrategy.getStrategyDef().getParameter("brokerRouteDestinations");
                if (parm instanceof ParameterStringT) {
                    final String destsPipeStr = ((ParameterStringT) parm).getConstValue();
                    // split takes a regex, so the pipe is escaped. Example: "A|B||C" yields A, B,
                    // "" and C. The empty piece is skipped below, as is the single "" produced by
                    // an empty constant.
                    final String[] dests = destsPipeStr.split("\\|");

                    boolean foundAllDests = true;
                    for (String destName : dests) {
                        if (destName != null && !destName.isEmpty()) {
                            final OEFieldDestination destField = destinations.findDestination(destName);
                            if (destField == null) {
                                // disable the Wheel broker route in the WheelStrategy
                                wheelStrategy.setWheelStrategyDisabled(destName);
                                foundAllDests = false;
                            }
                        }
                    }

                    // The error is printed on every lookup that finds a gap, whether or not
                    // keepDisabledWheels keeps the strategy.
                    if (! foundAllDests) {
                        // warn that the broker route subscriptions do not match the Wheel configuration
                        final StringBuilder builder = new StringBuilder();
                        builder.append("Wheel Strategy [").append(wheelStrategy.getDisplayName()).append("]").
                                append(" for destination [").append(wheelDestName).append("] ").
                                append("Unable to find the Wheel broker route destination(s): ");

                        // The separator goes between routes only. Missing routes A and C print as
                        // "A, C".
                        boolean firstRoute = true;
                        for (String route : wheelStrategy.getMissingWheelBrokerRoutes()) {
                            if (! firstRoute) {
                                builder.append(", ");
                            }
                            else {
                                firstRoute = false;
                            }

                            builder.append(route);
                        }

                        builder.append(". You must be enabled for all broker routes configured in the Wheel in order " +
                                "to use the Wheel.");

                        StringOut.printError(builder.toString());
                    }

                    if (foundAllDests || keepDisabledWheels) {
                        supported.add(strategy);
                    }
                }
                else if (parm == null) {
                    // there were no broker routes, so allow this strategy
                    supported.add(strategy);
                }
            }
        }

        // set the list and return the Strategies that we're supported for
        list.clear();
        list.addAll(supported);
        return list;
    }

    /**
     * Gets the list of instructions associated with a given destination name. The Strategy objects in the list
     * will be wrapped instances of the Instruction level objects.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param symbolData - if non-null, only instructions that support this symbol are returned
     * @param addNoneEntry - if this is true, a 'None' entry may be added to the returned list.
     * @return the list of instructions for the destination
     */
    public static AlgoStrategyList getInstructionList(String destinationName, SymbolData symbolData,
                                                      boolean addNoneEntry)
    {
        OEFieldDestination destField = null;

        AlgoDestination algoDestination = getAlgoDestination(destinationName, symbolData, false);
        if (algoDestination != null) {
            destField = algoDestination.getDestinationField();
        }

        List<AlgoStrategy> list = new ArrayList<>();
        // With no destination field the list stays empty, but it is still flagged as instructions.
        if (destField != null) {
            getInstructionListPrivate(destField, symbolData, addNoneEntry, list);
        }

        AlgoStrategyList collection = new AlgoStrategyList(destinationName, symbolData);
        collection.setAlgoStrategyList(list);
        collection.setIsInstructions(true);

        return collection;
    }

    /**
     * Appends the destination's legacy instructions to returnList. It returns whether any were
     * found, counted before a None entry is added. It returns false with nothing added for a null
     * destination, a missing server destination list, or an AG or Flex destination.
     */
    private static boolean getInstructionListPrivate(OEFieldDestination destField, SymbolData symbolData,
                                                     boolean addNoneEntry, List<AlgoStrategy> returnList)
    {
        if (destField == null) {
            return false;
        }

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations == null) {
            return false;
        }

        final String destName = destField.getDestination();
        if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destName) || AGModel.FLEX_DEST_NAME.equals(destName)) {
            return false;
        }

        // check if this destination has a none override
        boolean destShowNoneInstruction = destinations.isShowNoneInstruction(destField);

        final HashSet<AlgoStrategy> set = new HashSet<>();

        // check whether the symbol is listed or OTC
        boolean isListed = false;
        // Listed versus OTC picks which sub-destination list is read. Futures, options and a null
        // symbol always read the OTC list.
        if (symbolData != null && !symbolData.isFuture() && !symbolData.isOption()) {
            isListed = ExchangeUtil.isListed(symbolData.getSubscribedSymbolString());
        }

        Vector<String> subDestinations = destinations.findSubDestinations(destField,
                                                                          isListed ? OEDestinations.SUBDEST_LISTED :
                                                                                     OEDestinations.SUBDEST_OTC);
        if (subDestinations != null && subDestinations.size() > 0) {
            for (String name : subDestinations) {
                // skip the default 'None' string - we add it if necessary
                if (!OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name)) {
                    AlgoStrategyInstruction strategy = new AlgoStrategyInstruction(name);
                    strategy.setNoneStrategySupported(destShowNoneInstruction);
                    set.add(strategy);
                }
            }
        }


        final List<AlgoStrategy> list = new ArrayList<>();
        list.addAll(set);

        // if a symbol has been supplied, only keep instructions that support it
        if (symbolData != null) {
            for (int x = list.size() - 1; x >= 0; x--) {
                AlgoStrategy strategy = list.get(x);
                if (strategy.supports(symbolData) == false) {
                    list.remove(x);
                }
            }
        }
        else {
            // otherwise keep only FIX XML strategies supported on one of the destination's exchanges
            List<ExchangeCode> exchangeList = getDestinationExchanges(destField);
            if (exchangeList != null && exchangeList.size() > 0) {
                final HashSet<AlgoStrategy> supported = new HashSet<>();
                final AlgoStrategyFilter filter = new AlgoStrategyFilter();
                for (int x = list.size() - 1; x >= 0; x--) {
                    final AlgoStrategy strategy = list.get(x);
                    if (strategy instanceof AlgoStrategyFixXml) {
                        for (ExchangeCode exchange : exchangeList) {
                            filter.setCurrentExchange(exchange.getExchangeCodeInt());
                            if (strategy.supports(filter) == true) {
                                supported.add(strategy);
                                break;
                            }
                        }
                    }
                    else {
                        supported.add(strategy);
                    }
                }

                // clear the list and use the good ones
                list.clear();
                list.addAll(supported);
            }
        }

        // sort the list of instructions by name
        Collections.sort(list, new StringComparator());

        boolean hasInstructions = (list.size() > 0);

        // Unlike the strategy path, None is never added to an empty instruction list.
        if (addNoneEntry && hasInstructions && destShowNoneInstruction) {
            // only add the NONE item if the flag is set
            AlgoStrategyNone none = new AlgoStrategyNone();
            none.setIsInstruction(true);
            list.add(0, none);
        }

        returnList.addAll(list);
        return hasInstructions;
    }

    /**
     * Gets the display_name for a strategy associated with the given destination name.
     * In order to return a valid display_name, the given destination and strategy name must refer to an existing strategy.
     * If no strategy is found, null is returned.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param symbolData - if non-null, used to look up the destination
     * @param strategyName - String name used to identify the strategy within the OE server for the given destination.
     * @return display_name String object for the destination and strategy pair, or null if no strategy could be found.
     */
    public static String getAlgoStrategyDisplayName(String destinationName, SymbolData symbolData, String strategyName)
    {
        String displayName = null;
        OEFieldDestination destField = null;

        AlgoDestination algoDest = getAlgoDestination(destinationName, symbolData, true);
        if (algoDest != null) {
            destField = algoDest.getDestinationField();
        }

        if (destField != null) {
            AlgoStrategy strategy = getAlgoStrategyOnly(destField, strategyName);
            if (strategy != null) {
                displayName = strategy.getDisplayName();
            }
        }

        return displayName;
    }

    /**
     * Gets the display_name for a strategy associated with the given destination name.
     * In order to return a valid display_name, the given destination and strategy name must refer to an existing strategy.
     * If no strategy is found, null is returned.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param strategyName - String name used to identify the strategy within the OE server for the given destination.
     * @return display_name String object for the destination and strategy pair, or null if no strategy could be found.
     */
    public static String getAlgoStrategyDisplayName(String destinationName, String strategyName)
    {
        return getAlgoStrategyDisplayName(destinationName, null, strategyName);
    }

    /**
     * Gets the AlgoStrategy object associated with the given destination and strategy names.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param symbolData - if non-null, used to look up the destination
     * @param strategyName - String name used to identify the strategy within the OE server for the given destination.
     * @return AlgoStrategy instance for a given destination and strategy pair, or null no strategy could be found.
     */
    public static AlgoStrategy getAlgoStrategy(String destinationName, SymbolData symbolData, String strategyName)
    {
        AlgoStrategy strategy = null;
        OEFieldDestination destField = null;

        // With returnNewOEFieldIfNotFound true, an unknown name becomes a placeholder field
        // numbered 0, and the cache lookups still run under that name.
        AlgoDestination algoDest = getAlgoDestination(destinationName, symbolData, true);
        if (algoDest != null) {
            destField = algoDest.getDestinationField();
        }

        if (destField != null) {
            strategy = getAlgoStrategyOnly(destField, strategyName);
            // save this in case the UI needs to use it
            if (strategy != null) {
                strategy.setAlgoDestination(algoDest);
            }
        }

        return strategy;
    }

    /**
     * Gets the AlgoStrategy object associated with the given OEMessage (needs to contain Algo Dest field +
     * strategy name)
     * @param message - the message to use for reference to the AlgoStrategy
     * @param symbolData
     * @return AlgoStrategy instance associated with the given message
     */
    public static AlgoStrategy getAlgoStrategy(OrderMessage message, SymbolData symbolData)
    {
        AlgoStrategy strategy = null;

        String destName = null;
        String strategyName = null;
        // Tag 888 takes precedence over tag 42 for the destination name. Only string fields are
        // read, so a field of another type counts as absent.
        OEField dest = message.findField(888);
        if (dest instanceof OEFieldString) {
            destName = ((OEFieldString) dest).getString();
        }
        else {
            // fall back to tag 42
            dest = message.findField(42);
            if (dest instanceof OEFieldString) {
                destName = ((OEFieldString) dest).getString();
            }
        }

        OEField strategyField = message.findField(106);
        if (strategyField instanceof OEFieldString) {
            strategyName = ((OEFieldString) strategyField).getString();
        }

        // The symbol's exchange is used if the destination name has to be mapped. A missing tag 106
        // leaves strategyName null. That resolves to AlgoStrategyNone unless the destination is
        // instruction-only or its name is missing.
        strategy = getAlgoStrategy(destName, symbolData, strategyName);

        return strategy;
    }

    /**
     * Gets the AlgoStrategy object associated with the given destination name and strategy name.
     * @param destinationName - the String name that identifies an AlgoDestination object within the OE server.
     * @param strategyName - the String name that identifies an AlgoStrategy object associated with the
     * destination name provided.
     * @return the AlgoStrategy object associated with the given destination and strategy, or null if
     * no strategy is found to match.
     */
    public static AlgoStrategy getAlgoStrategy(String destinationName, String strategyName)
    {
        return getAlgoStrategy(destinationName, null, strategyName);
    }

    /**
     * Gets the AlgoStrategy object associated with the given destination name and strategy name.
     * @param destField - the OEFieldDestination that identifies an AlgoDestination object.
     * @param strategyName - the String name that identifies an AlgoStrategy object associated with the
     * given destination.
     * @return the AlgoStrategy object associated with the given destination and strategy, or null if
     * no strategy is found to match.
     */
    public static AlgoStrategy getAlgoStrategy(OEFieldDestination destField, String strategyName)
    {
        AlgoStrategy strategy = null;

        if (destField != null) {
            AlgoDestination algoDestination = null;
            if (destField != null) {
                // A fresh AlgoDestination wraps the field here. The name-based overloads instead
                // attach the AlgoDestination found by lookup, which carries any custom-destination
                // info.
                algoDestination = new AlgoDestination(destField);
            }

            strategy = getAlgoStrategyOnly(destField, strategyName);

            if (strategy != null) {
                strategy.setAlgoDestination(algoDestination);
            }
        }

        return strategy;
    }

    /**
     * Gets the AlgoStrategy object associated with the given destination and strategy name. Do not update the
     * AlgoStrategy's AlgoDestination field with the found destination. This method is specific for strategies.
     * Instructions should use "getAlgoStrategyOrInstruction..."
     * @param destField - the OEFieldDestination that identifies the destination.
     * @param strategyName - the String name that identifies an AlgoStrategy object associated with the
     * destination provided.
     * @return the AlgoStrategy object associated with the given destination and strategy, or null if
     * no strategy is found to match.
     */
    private static AlgoStrategy getAlgoStrategyOnly(OEFieldDestination destField, String strategyName)
    {
        AlgoStrategy strategy = null;
        if (destField != null) {
            boolean isInstructionListOnly = isInstructionListOnly(destField);
            if (isInstructionListOnly == false) {
                strategy = getAlgoStrategyPrivate(destField, strategyName);
            }
        }

        return strategy;
    }

    /**
     * Find out if a given strategy exists - do NOT return instructions
     * @param destField
     * @param strategyName
     * @return boolean
     */
    public static boolean containsAlgoStrategy(OEFieldDestination destField, String strategyName)
    {
        // This skips the instruction-only check that getAlgoStrategyOnly makes. The private lookup
        // never builds instructions. A null or None strategy name counts as present for any
        // non-null destination.
        AlgoStrategy strategy = null;
        if (destField != null) {
            strategy = getAlgoStrategyPrivate(destField, strategyName, true); // only strategies
        }

        return (strategy != null);
    }

    /**
     * The destination is resolved with returnNewOEFieldIfNotFound true. An unknown name still gets
     * a placeholder field, and the cache lookups run under that name.
     */
    public static boolean containsAlgoStrategy(String destName, String strategyName)
    {
        OEFieldDestination destField = null;
        AlgoDestination algoDest = getAlgoDestination(destName, null, true);
        if (algoDest != null) {
            destField = algoDest.getDestinationField();
        }

        return containsAlgoStrategy(destField, strategyName);
    }

    /**
     * Always checks display names as well, so a strategy can be found by either its name or its
     * display name.
     */
    private static AlgoStrategy getAlgoStrategyPrivate(OEFieldDestination destField, String strategyName)
    {
        return getAlgoStrategyPrivate(destField, strategyName, true);
    }

    /**
     * Private support method to do the dirty work
     * @param destField
     * @param strategyName
     * @param checkDisplayNameIfNotFound
     * @return AlgoStrategy
     */
    private static AlgoStrategy getAlgoStrategyPrivate(OEFieldDestination destField, String strategyName,
                                                       boolean checkDisplayNameIfNotFound)
    {
        if (destField == null) {
            return null;
        }

        String destName = destField.getDestination();

        // check whether this is really a custom dest
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destName);
        if (customDest != null) {
            destField = customDest.getParentDest();
            destName = destField.getDestination();
        }

        boolean handled = false;

        // a null or 'None' strategy name means the 'None' strategy
        AlgoStrategy strategy = null;
        if (strategyName == null || AlgoStrategyNone.NONE_NAME.equalsIgnoreCase(strategyName)) {
            strategy = new AlgoStrategyNone();
        }

        if (strategy == null) {
            if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destName)) {
                // No symbol is available here, so exchange code 0 is used. This is the same AG set
                // getStrategyListPrivate offers when called without a symbol.
                int exchangeCode = 0;

                Set<String> agStrategySet = AGModel.getStrategiesForExchange(exchangeCode).keySet();
                for (String agStrategy : agStrategySet) {
                    // strategyName is non-null here, because a null name was already turned into
                    // None above.
                    if (strategyName.equals(agStrategy)) {
                        strategy = new AlgoStrategyAG(agStrategy);
                        break;
                    }
                }

                // Marks the destination as answered, so a missing AG or Flex name returns null
                // instead of falling through to the caches.
                handled = true;
            }
            else if (AGModel.FLEX_DEST_NAME.equals(destName)) {
                final List<String> flexAlgoList = AGModel.getFlexAlgoNames();
                for (String agStrategy : flexAlgoList) {
                    if (strategyName.equals(agStrategy)) {
                        strategy = new AlgoStrategyAGFlex(agStrategy);
                        break;
                    }
                }

                handled = true;
            }
        }

        // if the strategy is not already found and it was not handled by another path
        if (strategy == null && handled == false) {

            // look in FixXml
            strategy = AlgoStrategyFixXmlCache.getInstance().getAlgoStrategy(destField, strategyName);
            if (strategy == null && checkDisplayNameIfNotFound)
            {
                strategy = AlgoStrategyFixXmlCache.getInstance().getAlgoStrategyByDisplayName(destField, strategyName);
            }

            // look in ExtraInfo last
            if (strategy == null) {
                strategy = AlgoStrategyExtraInfoCache.getInstance().getAlgoStrategy(destField, strategyName);
            }
            if (strategy == null && checkDisplayNameIfNotFound)
            {
                strategy = AlgoStrategyExtraInfoCache.getInstance().getAlgoStrategyByDisplayName(destField, strategyName);
            }
        }

        return strategy;
    }

    /**
     * True only for a destination with no cached strategies of either kind whose legacy lookup
     * reports an instruction list. AG and Flex destinations are never instruction-only. Unlike
     * getStrategyListPrivate, both caches are unioned here, so the order of the two lookups has no
     * effect. The legacy names are fetched only for the flag and then dropped.
     */
    private static boolean isInstructionListOnly(OEFieldDestination destField)
    {
        // first assume that this destination has a valid list of strategies or instructions, either one is ok at this point
        boolean isStrategyList = true;
        boolean isInstructionList = false;

        String destName = destField.getDestination();

        if (!AGModel.ALGO_GENETICS_DEST_NAME.equals(destName) && !AGModel.FLEX_DEST_NAME.equals(destName)) {
            HashSet<AlgoStrategy> set = new HashSet<>(); // combination of strategies and/or instructions

            List<AlgoStrategy> list = null;

            // look in ExtraInfo first
            list = AlgoStrategyExtraInfoCache.getInstance().getAlgoStrategyList(destField);
            if (list != null) {
                set.addAll(list);
            }

            // look in FixXml
            list = AlgoStrategyFixXmlCache.getInstance().getAlgoStrategyList(destField);
            if (list != null) {
                set.addAll(list);
            }

            if (set.size() == 0) {
                // strategy-less; try old-fashioned instruction list
                List<String> legacyList = new ArrayList<>();
                isStrategyList = OEDestinations.getStrategyOrInstructionList(destField, legacyList, null);
                isInstructionList = !isStrategyList;
            }
        }

        return isInstructionList;
    }

    /**
     * Gets the strategy image associated with the given destination name and strategy name, resized to fit
     * maxWidth and maxHeight if necessary, or null if no image could be found for the given strategy.
     * @param destinationName - String name used to identify the destination within the OE server.
     * @param strategyName - String name used to identify the strategy within the OE server for the given destination.
     * @param maxWidth - if > 0, specifies the maximum allowed width the image should be returned as
     * @param maxHeight - if > 0, specified the maximum allowed height the image should be returned as
     * @return the image associated with the given strategy, or null if no image is associated or the given
     * destination and strategy name pair was invalid.
     */
    public static ImageIcon getAlgoStrategyGraphic(String destinationName, String strategyName, int maxWidth,
                                                   int maxHeight)
    {
        ImageIcon imageIcon = null;

        AlgoStrategy strategy = getAlgoStrategy(destinationName, strategyName);
        if (strategy != null) {
            imageIcon = getAlgoStrategyGraphic(strategy, maxWidth, maxHeight);
            // The strategy was looked up only for its icon. It is disposed once the icon has been
            // taken and scaled.
            strategy.dispose();
        }

        return imageIcon;
    }

    /**
     * Gets the strategy image associated a strategy object, resized to fit
     * maxWidth and maxHeight if necessary, or null if no image could be found for the given strategy.
     * @param strategy - the strategy whose image is returned.
     * @param maxWidth - if > 0, specifies the maximum allowed width the image should be returned as
     * @param maxHeight - if > 0, specified the maximum allowed height the image should be returned as
     * @return the image associated with the given strategy, or null if no image is associated or the given
     * strategy was invalid.
     */
    public static ImageIcon getAlgoStrategyGraphic(AlgoStrategy strategy, int maxWidth, int maxHeight)
    {
        ImageIcon imageIcon = null;

        if (strategy != null) {
            imageIcon = strategy.getStrategyImage();
            if (imageIcon != null) {
                Image image = imageIcon.getImage();

                // Each positive limit loses 4 pixels of margin before the comparison. Example:
                // maxWidth 36 becomes 32, so a 48-pixel-wide icon is scaled to width 32, and the
                // -1 height keeps its aspect ratio. A limit of 1 to 4 ends at 0 or below and so
                // imposes no bound. Zero or a negative value already means no bound.
                if (maxWidth > 0) {
                    maxWidth -= 4;
                }
                if (maxHeight > 0) {
                    maxHeight -= 4;
                }

                if (maxWidth > 0 && imageIcon.getIconWidth() > maxWidth) {
                    imageIcon.setImage(image.getScaledInstance(maxWidth, -1, Image.SCALE_SMOOTH));
                }
                if (maxHeight > 0 && imageIcon.getIconHeight() > maxHeight) {
                    imageIcon.setImage(image.getScaledInstance(-1, maxHeight, Image.SCALE_SMOOTH));
                }
            }
        }

        return imageIcon;
    }

    /**
     * Queries the destination to determine if it uses an XML-driven inbound message spec.
     * @param dest for algo destination
     * @return boolean true if the destination is FIXXML-enabled
     */
    public static boolean isFixXmlDestination(OEFieldDestination dest)
    {
        return AlgoStrategyFixXmlCache.getInstance().isFixXmlDestination(dest);
    }

    private static List<String> toDisplayNameList(List<AlgoStrategy> strategyList)
    {
        List<String> nameList = new ArrayList<>();
        if (strategyList != null && strategyList.size() > 0) {
            for (AlgoStrategy strategy : strategyList) {
                nameList.add(strategy.getDisplayName());
            }
        }

        return nameList;
    }

    /**
     * Get the ExchangeCodes associated with the supplied dest (if none, .size() == 0 will be true)
     * @param destField
     * @return List
     */
    public static List<ExchangeCode> getDestinationExchanges(OEFieldDestination destField)
    {
        // set of all exchanges -- set so that we don't have dups
        HashSet<ExchangeCode> exchangeSet = new HashSet<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null && destField != null) {
            Vector<String> exchanges = destinations.findExchanges(destField);
            if (exchanges != null && exchanges.size() > 0) {
                for (String exchange : exchanges) {
                    // Each name is converted to a code and then back to an ExchangeCode. Names
                    // without a matching ExchangeCode are skipped. The list is never null, and its
                    // order is not fixed because it comes from a HashSet.
                    int exchangeId = ExchangeCode.getExchangeCode(exchange);
                    final ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchangeId);
                    if (exchangeCode != null) {
                        exchangeSet.add(exchangeCode);
                    }
                }
            }
        }

        ArrayList<ExchangeCode> list = new ArrayList<>();
        list.addAll(exchangeSet);

        return list;
    }

    /**
     * Sorts strategies by name, moving disabled Wheel strategies to the end.
     */
    private static class StrategyComparator extends StringComparator
    {
        /**
         * Nulls sort first. Disabled Wheels appear only when keepDisabledWheels is set, and they
         * always sort after the rest. Ties within each group fall to StringComparator on
         * toString().
         */
        @Override
        public int compare(Object o1, Object o2)
        {
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            }
            else if (o2 == null) {
                return 1;
            }

            boolean isDisabled1 = false;
            boolean isDisabled2 = false;
            if (o1 instanceof AlgoStrategyFixXml) {
                isDisabled1 = ((AlgoStrategyFixXml) o1).isWheelStrategy() &&
                        ((AlgoStrategyFixXml) o1).isWheelStrategyDisabled();
            }

            if (o2 instanceof AlgoStrategyFixXml) {
                isDisabled2 = ((AlgoStrategyFixXml) o2).isWheelStrategy() &&
                        ((AlgoStrategyFixXml) o2).isWheelStrategyDisabled();
            }

            if (isDisabled1 && ! isDisabled2) {
                return 1; // push disabled Wheel strategies until the end
            }
            else if (! isDisabled1 && isDisabled2) {
                return -1; // push disabled Wheel strategies until the end
            }

            String name1 = o1.toString();
            String name2 = o2.toString();

            return super.compare(name1, name2);
        }
    }

    /**
     * Get the list of OEFieldDestination objects for the given SymbolData ~and~ whose set of valid OE
     * exchanges allow use of the symbol. When SymbolData is null, an empty list is returned.
     * @param symbolData - the symbol the destinations must allow.
     * @param masterDestList - the OEFieldDestination objects to choose from
     * @return a sorted list of destinations whose exchanges match symbolData's (ie allow the symbol)
     */
    public static List<OEFieldDestination> getDestinationList(SymbolData symbolData,
                                                              Collection<OEFieldDestination> masterDestList)
    {
        Map<String, OEFieldDestination> map = null;

        // Checks run from options through the spread kinds down to plain futures, and the first
        // match wins. A symbol answering true to several of these is judged by the first match's
        // destination flag, so reordering the checks changes the result. A null symbol gives an
        // empty list.
        if (symbolData != null) {
            if (symbolData.isOption()) {
                map = getOptionDestinations(symbolData, masterDestList);
            }
            else if (symbolData.isInterCommoditySpread()) {
                map = getInterCommoditySpreadDestinations(symbolData, masterDestList);
            }
            else if (symbolData.isFutureOptionSpread()) {
                map = getFutureOptionSpreadDestinations(symbolData, masterDestList);
            }
            else if (symbolData.isFutureSpread()) {
                map = getFutureCalendarSpreadDestinations(symbolData, masterDestList);
            }
            else if (symbolData.isFutureMultiLeg()) {
                map = getFutureMultilegSpreadDestinations(symbolData, masterDestList);
            }
            else if (symbolData.isFuture()) {
                map = getFutureDestinations(symbolData, masterDestList);
            }
            else {
                map = getSymbolDestinations(symbolData, masterDestList);
            }
        }

        List<OEFieldDestination> list = new ArrayList<>();
        // Destinations are keyed by name, so same-named entries in masterDestList collapse to the
        // last one seen.
        if (map != null && map.size() > 0) {
            list.addAll(map.values());
            Collections.sort(list, new OEFieldComparator());
        }

        return list;
    }

    /**
     * Get the FIX XML destinations that allow use of the master mapping (flag 128).
     * @return List - a sorted list of destinations
     */
    public static List<OEFieldDestination> getPairsXMLDestinationList()
    {
        Map<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            for (OEFieldDestination dest : destinations.getDestinationList()) {
                // Keyed by destination name, so a name that appears twice is listed once.
                if (dest.allows3(128) &&
                        AlgoStrategyFixXmlCache.getInstance().isFixXmlDestination(dest)) {
                    map.put(dest.getDestination(), dest);
                }
            }
        }

        List<OEFieldDestination> list = new ArrayList<>();
        if (map != null && map.size() > 0) {
            list.addAll(map.values());
            Collections.sort(list, new OEFieldComparator());
        }

        return list;
    }

    /**
     * Rule shared by this and the other per-type helpers: when the destination lists exchanges and
     * the symbol's exchange code resolves, the destination must carry the type's flag and also
     * list that exchange by name. Otherwise the flag alone admits it. The map is empty if
     * masterDestList, symbolData or the server's destination list is missing.
     */
    private static Map<String, OEFieldDestination> getOptionDestinations(SymbolData symbolData,
                                                                         Collection<OEFieldDestination> masterDestList)
    {
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {

                Vector<String> exchanges = destinations.findExchanges(dest);

                if (exchanges != null && ! exchanges.isEmpty() && symbolExchangeCode != null) {
                    if (dest.allows2(268435456)) {
                        // only use the destination if its exchanges include the exchange of this symbol
                        if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
                else {
                    if (dest.allows2(268435456)) {
                        map.put(dest.getDestination(), dest);
                    }
                }
            }
        }

        return map;
    }

    private static Map<String, OEFieldDestination> getFutureDestinations(SymbolData symbolData,
                                                                         Collection<OEFieldDestination> masterDestList)
    {
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {
                Vector<String> exchanges = destinations.findExchanges(dest);
                if (exchanges != null && ! exchanges.isEmpty() && symbolExchangeCode != null) {
                    if (dest.allows2(1073741824)) {
                        if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
                else {
                    if (dest.allows2(1073741824)) {
                        map.put(dest.getDestination(), dest);
                    }
                }
            }
        }

        return map;
    }

    private static Map<String, OEFieldDestination> getFutureCalendarSpreadDestinations(SymbolData symbolData,
                                                                                       Collection<OEFieldDestination> masterDestList)
    {
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {
                Vector<String> exchanges = destinations.findExchanges(dest);
                if (exchanges != null && ! exchanges.isEmpty() && symbolExchangeCode != null) {
                    if (dest.allows3(1024)) {
                        if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
                else {
                    if (dest.allows3(1024)) {
                        map.put(dest.getDestination(), dest);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Calendar and multileg spreads test the same allows3 flag, so this helper admits the same
     * destinations as getFutureCalendarSpreadDestinations.
     */
    private static Map<String, OEFieldDestination> getFutureMultilegSpreadDestinations(SymbolData symbolData,
                                                                                       Collection<OEFieldDestination> masterDestList)
    {
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {
                Vector<String> exchanges = destinations.findExchanges(dest);
                if (exchanges != null && ! exchanges.isEmpty() && symbolExchangeCode != null) {
                    if (dest.allows3(1024)) {
                        if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
                else {
                    if (dest.allows3(1024)) {
                        map.put(dest.getDestination(), dest);
                    }
                }
            }
        }

        return map;
    }

    private static Map<String, OEFieldDestination> getInterCommoditySpreadDestinations(SymbolData symbolData,
                                                                                       Collection<OEFieldDestination> masterDestList)
    {
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {
                Vector<String> exchanges = destinations.findExchanges(dest);

                if (exchanges != null && exchanges.size() > 0 && symbolExchangeCode != null) {
                    if (dest.allows3(65536)) {
                        if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
                else {
                    if (dest.allows3(65536)) {
                        map.put(dest.getDestination(), dest);
                    }
                }
            }
        }

        return map;
    }

    private static Map<String, OEFieldDestination> getFutureOptionSpreadDestinations(SymbolData symbolData,
                                                                                     Collection<OEFieldDestination> masterDestList)
    {
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {
                Vector<String> exchanges = destinations.findExchanges(dest);

                if (exchanges != null && exchanges.size() > 0 && symbolExchangeCode != null) {
                    if (dest.allows3(131072)) {
                        if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
                else {
                    if (dest.allows3(131072)) {
                        map.put(dest.getDestination(), dest);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Unlike the typed helpers, a destination with known exchanges needs no flag here, only a
     * matching exchange. Without exchange data, listed symbols need allows(2) and all other
     * symbols need allows(4).
     */
    private static Map<String, OEFieldDestination> getSymbolDestinations(SymbolData symbolData,
                                                                         Collection<OEFieldDestination> masterDestList)
    {
        // map of destinations by name -- so that we don't have dups
        HashMap<String, OEFieldDestination> map = new HashMap<>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (masterDestList != null && symbolData != null && destinations != null) {
            final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());

            for (OEFieldDestination dest : masterDestList) {
                Vector<String> exchanges = destinations.findExchanges(dest);

                if (exchanges != null && exchanges.size() > 0 && symbolExchangeCode != null) {
                    if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                        map.put(dest.getDestination(), dest);
                    }
                }
                else {
                    if (isListed(symbolData)) {
                        if (dest.allows(2)) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                    else {
                        if (dest.allows(4)) {
                            map.put(dest.getDestination(), dest);
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * Checks to see if this symbol is 'listed'.
     * @param symbolData  the symbol to check
     */
    private static boolean isListed(SymbolData symbolData)
    {
        boolean isListed = false; // isSymbol listed?

        if (symbolData != null && (!symbolData.isOption() && !symbolData.isFuture() && !symbolData.isFutureSpread() &&
                !symbolData.isFutureMultiLeg())) {
            isListed = ExchangeUtil.isListed(symbolData.getSubscribedSymbolString());
        }

        return isListed;
    }

    /**
     * Gets the OEFieldDestination associated with the selected object (String or OEFieldDestination) of the given
     * JComboBox
     */
    public static OEFieldDestination getDestination(JComboBox destCombo, SymbolData symbolData,
                                                    boolean returnNewOEFieldIfNotFound)
    {
        if (destCombo == null) {
            return null;
        }

        OEFieldDestination destination = null;

        // A selection that is not already an OEFieldDestination is matched by its toString() name.
        Object selection = destCombo.getSelectedItem();
        if (selection != null) {
            if (selection instanceof OEFieldDestination) {
                destination = (OEFieldDestination) selection;
            }
            else {
                String destName = selection.toString();
                destination = getDestination(destName, symbolData, returnNewOEFieldIfNotFound);
            }
        }

        return destination;
    }

    /**
     * Gets the OEFieldDestination object associated with the given destination name
     * @param destName the name of the destination to find
     * @return the OEFieldDestination found in the OEServerConnection
     */
    public static OEFieldDestination getDestination(String destName, SymbolData sd, boolean returnNewOEFieldIfNotFound)
    {
        if (destName == null || destName.length() == 0) {
            return null;
        }

        OEFieldDestination destField = null;

        AlgoDestination algoDestination = getDestinationPrivate(destName, sd, returnNewOEFieldIfNotFound);
        if (algoDestination != null) {
            destField = algoDestination.getDestinationField();
            // The AlgoDestination wrapper is disposed, but its destination field is returned, so
            // callers get only the field.
            algoDestination.dispose();
        }

        return destField;
    }

    /**
     * Gets the Destination Display String from a passed in OEMessage
     * @param message OEMessage
     * @return String
     */
    public static String getDestinationDisplayString(OEMessage message)
    {
        String value = null;

        if (message != null) {
            String destName = null;
            String destDisplayName = null;
            OEField field = message.findField(42);
            if (field != null) {
                destName = field.toString();
            }

            // Check the 'dest name to display'
            field = message.findField(885);
            if (field != null) {
                destDisplayName = field.toString();
            }
            else {
                // Without tag 885, the display name comes from the destination lookup. Tag 29
                // serves as the exchange so that a mapped name can still be resolved. With false,
                // an unknown name yields no display name.
                Integer exchange = null;
                field = message.findField(29);
                if (field != null) {
                    exchange = field.getDataAsInt();
                }

                AlgoDestination algoDest = getAlgoDestinationWithExchange(destName, exchange, false);
                if (algoDest != null) {
                    destDisplayName = algoDest.getDisplayName();
                }
            }

            value = destName;

            // An empty display name falls back to the tag 42 value. That value is itself null when
            // the tag is absent.
            if (destDisplayName != null && ! destDisplayName.isEmpty()) {
                value = destDisplayName;
            }
        }

        return value;
    }

    /**
     * Gets the AlgoDestination object associated with the given destination name
     * @param destName the name of the destination to find
     * @return the AlgoDestination found in the OEServerConnection
     */
    public static AlgoDestination getAlgoDestination(String destName, SymbolData sd, boolean returnNewOEFieldIfNotFound)
    {
        return getDestinationPrivate(destName, sd, returnNewOEFieldIfNotFound);
    }

    /**
     * Gets the AlgoDestination object associated with the given destination name and exchange
     * @param destName the name of the destination to find
     * @param exchange the exchange
     * @return the AlgoDestination found in the OEServerConnection
     */
    public static AlgoDestination getAlgoDestinationWithExchange(String destName, Integer exchange,
                                                                 boolean returnNewOEFieldIfNotFound)
    {
        return getDestinationPrivate(destName, exchange, returnNewOEFieldIfNotFound);
    }

    private static AlgoDestination getDestinationPrivate(String destName, SymbolData sd,
                                                         boolean returnNewOEFieldIfNotFound)
    {
        Integer exchange = null;
        if (sd != null) {
            exchange = sd.getExchangeInt();
        }

        return getDestinationPrivate(destName, exchange, returnNewOEFieldIfNotFound);
    }

    /**
     * Resolution order: a null or empty name gives null. None (any case) also gives null, even
     * when returnNewOEFieldIfNotFound is set. AG and Flex names get a synthetic field numbered 0
     * without consulting the server. A stored custom destination resolves to its parent field,
     * wrapped in an AlgoDestination built from the custom destination. Any other name is tried in
     * the server list, then under its exchange-mapped real name. Only names outside None, AG and
     * Flex can fall back to a placeholder field numbered 0.
     */
    private static AlgoDestination getDestinationPrivate(String destName, Integer exchange,
                                                         boolean returnNewOEFieldIfNotFound)
    {
        if (destName == null || destName.length() == 0) {
            return null;
        }

        AlgoDestination algoDestination = null;

        OEFieldDestination destination = null;

        // the 'None' destination name means no destination
        if (OrderEntryStrings.NONE_STRING.equalsIgnoreCase(destName)) {
            destination = null;
        }
        else if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destName)) {
            destination = new OEFieldDestination(0, destName);
        }
        else if (AGModel.FLEX_DEST_NAME.equals(destName)) {
            destination = new OEFieldDestination(0, destName);
        }
        else {
            // look for a stored custom dest with this name
            CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destName, false);
            // A custom destination takes precedence over a server destination of the same name.
            if (customDest != null) {
                destination = customDest.getParentDest();
                algoDestination = new AlgoDestination(customDest);
            }
            else {
                // To determine if a destination is valid, and also to determine their display names,
                // get the list of available destinations and find the name contained within them.
                OEDestinations destinations = OEServerConnection.getDestinations();
                if (destinations != null) {
                    destination = destinations.findDestination(destName);

                    // if no destination found try mapping it
                    if (destination == null && exchange != null) {
                        String realDestName = OEServerConnection.getRealDestinationName(destName, exchange);
                        destination = destinations.findDestination(realDestName);
                    }
                }
            }

            if (destination == null && returnNewOEFieldIfNotFound) {
                destination = new OEFieldDestination(0, destName);
            }
        }

        // create algo destination, if necessary
        if (algoDestination == null && destination != null) {
            algoDestination = new AlgoDestination(destination);
        }

        return algoDestination;
    }

    /**
     * Determines destinations specific to AGModel
     * @param destName the destination name to lookup
     * @return true if is an AGModel specific destination
     */
    public static boolean isAGModelDestination(String destName)
    {
        if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destName) || AGModel.FLEX_DEST_NAME.equals(destName)) {
            return true;
        }

        return false;
    }

    /**
     * Gets the CustomDestination object associated with the given name
     * @param destName the name of the destination to find
     * @return the CustomDestination found or null if no CustomDest found
     */
    public static CustomDestination getCustomDestination(String destName)
    {
        if (destName == null || destName.length() == 0) {
            return null;
        }

        CustomDestination customDest = null;

        // None (any case) never resolves to a custom destination.
        if (OrderEntryStrings.NONE_STRING.equalsIgnoreCase(destName)) {
            customDest = null;
        }
        else {
            customDest = CustomDestinationUtils.findCustomDestination(destName);
        }

        return customDest;
    }

    // used to init strategies with param values
    private static AlgoStrategyViewAccess algoStrategyViewAccess = null;

    /**
     * Held in a static field for the whole process. Until it is set, initAlgoStrategyDefaults does
     * nothing.
     */
    public static void setAlgoStrategyViewAccess(AlgoStrategyViewAccess access)
    {
        algoStrategyViewAccess = access;
    }

    /**
     * Calls AlgoStrategyViewAccess.initAlgoStrategyDefaults() to init a strategy's param value(s)
     */
    public static void initAlgoStrategyDefaults(AlgoStrategy algoStrategy, SymbolData sd)
    {
        if (algoStrategyViewAccess != null) {
            algoStrategyViewAccess.initAlgoStrategyDefaults(algoStrategy, sd);
        }
    }

    /**
     * Gets the AlgoStrategyOrInstruction object associated with the given destination name and strategy name.
     * @param destinationName - the String name that identifies an AlgoDestination object within the OE server.
     * @param strategyName    - the String name that identifies a strategy or instruction  associated with the
     *                        destination name provided.
     * @return the AlgoStrategy object associated with the given destination and strategy, or null if
     * no strategy is found to match.
     */
    public static AlgoStrategy getAlgoStrategyOrInstruction(String destinationName, String strategyName)
    {
        return getAlgoStrategyOrInstruction(destinationName, null, strategyName);
    }

    /**
     * Gets the AlgoStrategyOrInstruction object associated with the given destination name and strategy name.
     * @param destinationName  - the String name that identifies an AlgoDestination object within the OE server.
     * @param symbolData       - if non-null, used to look up the destination
     * @param algoStategyOrInstructionName - the String name that identifies a strategy or instruction associated with the
     *                         destination name provided.
     * @return the AlgoStrategy object associated with the given destination and strategy, or null if
     * no strategy is found to match.
     */
    public static AlgoStrategy getAlgoStrategyOrInstruction(String destinationName, SymbolData symbolData,
                                                            String algoStategyOrInstructionName)
    {
        OEFieldDestination destField = null;

        // With returnNewOEFieldIfNotFound true, an unknown name still yields a placeholder
        // destination. The lookup then continues rather than returning null at once.
        AlgoDestination algoDest = getAlgoDestination(destinationName, symbolData, true);
        if (algoDest != null) {
            destField = algoDest.getDestinationField();
        }

        AlgoStrategy strategy = getAlgoStrategyOrInstruction(destField, algoStategyOrInstructionName);
        if (strategy != null) {
            // save this in case the UI needs to use it
            if (algoDest != null) {
                strategy.setAlgoDestination(algoDest);
            }
        }

        return strategy;
    }

    /**
     * Gets the AlgoStrategyOrInstruction object associated with the given destination and strategy name.
     * @param destField       - the OEFieldDestination that identifies an AlgoDestination object.
     * @param algoStategyOrInstructionName - the String name that identifies a strategy or instruction associated with the
     *                         destination provided.
     * @return the AlgoStrategy object associated with the given destination and strategy, or null if
     * no strategy is found to match.
     */
    private static AlgoStrategy getAlgoStrategyOrInstruction(OEFieldDestination destField, String algoStategyOrInstructionName)
    {
        AlgoStrategy strategy = null;

        if (destField != null) {
            strategy = getAlgoStrategyOrInstructionPrivate(destField, algoStategyOrInstructionName,
                    true/*checkDisplayNameIfNotFound*/);
        }

        return strategy;
    }

    /**
     * Private support method to do the dirty work
     * @param destField                  - the OEFieldDestination that identifies an AlgoDestination object.
     * @param algoStategyOrInstructionName - the String name that identifies a strategy or instruction associated with the
     *                         destination provided.
     * @param checkDisplayNameIfNotFound
     * @return AlgoStrategy
     */
    private static AlgoStrategy getAlgoStrategyOrInstructionPrivate(OEFieldDestination destField, String algoStategyOrInstructionName,
                                                                    boolean checkDisplayNameIfNotFound)
    {
        if (destField == null) {
            return null;
        }

        // Strategies are tried first. A null or None name already resolves to AlgoStrategyNone
        // there, so only other names reach the instruction search.
        AlgoStrategy strategy = getAlgoStrategyPrivate(destField, algoStategyOrInstructionName, checkDisplayNameIfNotFound);
        if (strategy == null) {
            // The instruction list is rebuilt from the destination's name, with no symbol and no
            // None entry.
            AlgoStrategyList instructionList = getInstructionList(destField.getDestination(), null,
                    false); // no 'none' strategy
            strategy = instructionList.getAlgoStrategy(algoStategyOrInstructionName, false);
        }

        return strategy;
    }
}
