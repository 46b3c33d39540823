/*
 * Loads the strategy templates that fit a symbol's exchange, tags them for text search, and
 * filters or matches them for the user spread wizard. An exchange code maps to one of four fixed
 * code groups, and each group gives a shared provider instance that supplies templates and ratio
 * and delta rules; the static helpers ask that provider and fall back to fixed defaults when no
 * group fits. An instance holds one loaded set: requestStrategyTemplates or initStrategyTemplates
 * resets it and pulls the provider's templates through addStrategy, then doPostInit derives each
 * template's kind, its search tags and the single custom-strategy template. getStrategyList
 * filters that set by kind bits and search text, and handleMatchCheck builds a throwaway instance
 * to test a spread against every loaded template.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * StrategyTemplateCollection is <b>not thread-safe</b> and is not a concurrent
 * container.
 *
 */
public class StrategyTemplateCollection implements StrategyTemplatesProvider
{
	/**
	 * Exchange code of the current symbol, or 0 when there is none; setSymbolData keeps it in step
	 * with symbolData.
	 */
	private int exchange = 0;
	/**
	 * Last symbol loaded for; it is compared with the next request to decide whether the loaded
	 * templates can be kept.
	 */
	private SymbolData symbolData = null;
	/**
	 * Provider chosen for the current exchange, or null when the exchange fits no group; the
	 * instance ratio and delta methods fall back to defaults when it is null.
	 */
	private StrategyTemplatesProvider strategyProvider = null;
	/**
	 * Templates pulled from the provider, in provider order; the getters hand out this same list
	 * object, so callers see later clears and reloads.
	 */
	private final List<StrategyTemplate> strategyList = new ArrayList<>();
	/**
	 * Search tags per template, keyed by getUniqueMapKey and rebuilt by doPostInit; a template
	 * with no entry never matches a text filter.
	 */
	private final HashMap<Object, SearchTags> strategyTags = new HashMap<>();
	/**
	 * First template flagged as the custom-strategy indicator during doPostInit; later flagged
	 * templates are only logged.
	 */
	private StrategyTemplate customStrategy = null;

	/**
	 * Exchange codes per provider group. The last two arrays share 41, 53 and 55, so those codes
	 * resolve to the earlier-checked group in the single-provider lookup but to two providers in
	 * the list lookup.
	 */
	private static final int[] CME_EXCHANGE_GROUP = { 16, 18, 19, 20, 26, 257, 258, 259, 260, 269 };
	private static final int[] ICE_EXCHANGE_GROUP = { 24, 57, 58, 80, 277, 278, 279, 342, 344 };
	private static final int[] EUREX_EXCHANGE_GROUP = { 41, 53, 55, 44, 46, 48, 49, 63, 72, 85, 124, 128, 130, 149, 174, 175, 261, 263 };
	private static final int[] EURONEXT_EXCHANGE_GROUP = { 41, 53, 55, 38, 39, 47, 73, 173, 283, 284, 287, 288, 310, 312 };

	/**
	 * This map is static and shared by every instance. A static initializer fills it once, when
	 * the class is loaded.
	 */
	private static final HashMap<Integer, Integer> optionExchangeToStrategyExchange = new HashMap<>();

	static
	{
		// Keys are option exchange codes and values are the exchange to use instead of the
		// underlier's; only getStrategyExchange reads this, and two keys may share a value, as 261
		// and 263 both give 49.
		optionExchangeToStrategyExchange.put(283, 38);
		optionExchangeToStrategyExchange.put(287, 73);
		optionExchangeToStrategyExchange.put(310, 39);

		optionExchangeToStrategyExchange.put(261, 49);
		optionExchangeToStrategyExchange.put(263, 49);
	}

	public StrategyTemplateCollection()
	{
		// Exchange 0 fails the positive-code check in getStrategyTemplatesProvider, so a new
		// instance has no provider and an empty list until a request loads one.
		initStrategyCollection(0);
	}

	public void dispose()
	{
		clear();
	}

	public void clear()
	{
		// Resets every field, symbolData included, so a following request with a non-null symbol
		// reloads; callers that reload must call setSymbolData after this, not before.
		exchange = 0;
		symbolData = null;
		strategyProvider = null;
		strategyList.clear();
		strategyTags.clear();
		customStrategy = null;
	}

	/**
	 * Each static lookup resolves the group provider for the exchange and returns its answer, or a
	 * fixed default (1.0 here) when the exchange is 0 or below, is not a user-defined-spreads
	 * exchange, or fits no group.
	 */
	public static double getDeltaWireValueMultiplier(int exchange)
	{
		double deltaMultiplier = 1.0;

		final StrategyTemplatesProvider provider = getStrategyTemplatesProvider(exchange);
		if (provider != null)
		{
			deltaMultiplier = provider.getDeltaWireValueMultiplier();
		}
		return deltaMultiplier;
	}

	public static boolean supportsDelta(int exchange)
	{
		// Defaults to true when no provider fits the exchange.
		boolean deltaSupported = true;

		final StrategyTemplatesProvider provider = getStrategyTemplatesProvider(exchange);
		if (provider != null)
		{
			deltaSupported = provider.supportsDelta();
		}
		return deltaSupported;
	}

	public static boolean coveredFutureLegRatioAlways1(int exchange)
	{
		// Defaults to true without a provider.
		boolean ratioAlway1 = true;

		final StrategyTemplatesProvider provider = getStrategyTemplatesProvider(exchange);
		if (provider != null)
		{
			ratioAlway1 = provider.coveredFutureLegRatioAlways1();
		}
		return ratioAlway1;
	}

	public static boolean isCoveredLegFirst(int exchange)
	{
		// Defaults to false without a provider.
		boolean coveredFirst = false;

		final StrategyTemplatesProvider provider = getStrategyTemplatesProvider(exchange);
		if (provider != null)
		{
			coveredFirst = provider.isCoveredLegFirst();
		}
		return coveredFirst;
	}

	public static int getMinRatio(int exchange, boolean isFuture, boolean isCoveredSpread)
	{
		// Defaults to 1 without a provider; for example, exchange 0 always yields 1.
		int minRatio = 1;

		final StrategyTemplatesProvider provider = getStrategyTemplatesProvider(exchange);
		if (provider != null)
		{
			minRatio = provider.getMinRatio(isFuture, isCoveredSpread);
		}
		return minRatio;
	}

	public static int getMaxRatio(int exchange, boolean isFuture, boolean isCoveredSpread)
	{
		// Defaults to 20 without a provider, the same bound the instance method uses.
		int maxRatio = 20;

		final StrategyTemplatesProvider provider = getStrategyTemplatesProvider(exchange);
		if (provider != null)
		{
			maxRatio = provider.getMaxRatio(isFuture, isCoveredSpread);
		}
		return maxRatio;
	}

	@Override
	public int getMinRatio(boolean isFuture, boolean isCoveredSpread)
	{
		// Instance versions read the provider chosen by the last load, with the same defaults of 1
		// and 20 as the static ones.
		int minRatio = 1;
		if (strategyProvider != null)
		{
			minRatio = strategyProvider.getMinRatio(isFuture, isCoveredSpread);
		}
		return minRatio;
	}

	@Override
	public int getMaxRatio(boolean isFuture, boolean isCoveredSpread)
	{
		int maxRatio = 20;
		if (strategyProvider != null)
		{
			maxRatio = strategyProvider.getMaxRatio(isFuture, isCoveredSpread);
		}
		return maxRatio;
	}

	@Override
	public boolean supportsRatioGCD()
	{
		// Without a loaded provider no ratio GCD support is reported; handleMatchCheck copies this
		// answer into each template's match criteria.
		if (strategyProvider != null)
		{
			return strategyProvider.supportsRatioGCD();
		}
		else
		{
			return false;
		}
	}

	@Override
	public double getDeltaWireValueMultiplier()
	{
		if (strategyProvider != null)
		{
			return strategyProvider.getDeltaWireValueMultiplier();
		}
		else
		{
			return 1.0;
		}
	}

	@Override
	public List<StrategyTemplate> getStrategyTemplates()
	{
		// Returns the live list, not a copy.
		return strategyList;
	}

	public static int getStrategyExchange(int optionExchange, int underlierExchange)
	{
		// For example, option exchange 283 gives 38, while option exchange 0 or an unmapped code
		// such as 16 leaves the underlier exchange as it is.
		int strategyExchange = underlierExchange;
		if (optionExchange > 0)
		{
			final Integer strategyExchangeOverride = optionExchangeToStrategyExchange.get(optionExchange);
			if (strategyExchangeOverride != null)
			{
				strategyExchange = strategyExchangeOverride;
			}
		}
		return strategyExchange;
	}

	public StrategyTemplate getCustomStrategy()
	{
		return customStrategy;
	}

	public void requestStrategyTemplates(SymbolData inSymbolData, Runnable operationCompleteRunnable)
	{
		// Same as the three-argument form with conflict checks off.
		requestStrategyTemplates(inSymbolData, false, operationCompleteRunnable);
	}

	/**
	 * Loads synchronously and then schedules the runnable on the Swing event thread, so the
	 * runnable always runs after this method returns, even when nothing was reloaded.
	 */
	public void requestStrategyTemplates(SymbolData inSymbolData, boolean doOptionExchangeConflictChecks, Runnable operationCompleteRunnable)
	{
		final SymbolData prevSymbolData = symbolData;
		// Same exchange, instrument type and issuer (ignoring case) keeps the loaded templates;
		// only the symbol reference is replaced.
		if (isSameStrategyRequest(prevSymbolData, inSymbolData))
		{
			setSymbolData(inSymbolData);
			SwingUtilities.invokeLater(operationCompleteRunnable);
		}
		else
		{
			// clear must come first because it resets symbolData and exchange; setSymbolData then
			// sets exchange, which the loaders below read.
			clear();
			setSymbolData(inSymbolData);

			// The conflict-check path builds the full provider list and takes its first entry, so
			// for a code in two groups the earlier group's templates load.
			if (doOptionExchangeConflictChecks)
			{
				initStrategyCollection(exchange, doOptionExchangeConflictChecks);
			}
			else
			{
				initStrategyCollection(exchange);
			}
			// Tags and kind flags need the list already filled, so this runs after loading.
			doPostInit(exchange);
			SwingUtilities.invokeLater(operationCompleteRunnable);
		}
	}

	/**
	 * Synchronous form of requestStrategyTemplates, with no completion callback and no conflict
	 * checks.
	 */
	public void initStrategyTemplates(SymbolData inSymbolData)
	{
		final SymbolData prevSymbolData = symbolData;
		if (isSameStrategyRequest(prevSymbolData, inSymbolData))
		{
			setSymbolData(inSymbolData);
		}
		else
		{
			clear();
			setSymbolData(inSymbolData);

			initStrategyCollection(exchange);
			doPostInit(exchange);
		}
	}

	/**
	 * A null symbol resets exchange to 0, which makes every provider lookup return null.
	 */
	private void setSymbolData(SymbolData inSymbolData)
	{
		symbolData = inSymbolData;
		if (inSymbolData != null)
		{
			exchange = inSymbolData.getExchangeInt();
		}
		else
		{
			exchange = 0;
		}
	}

	private void addStrategy(StrategyTemplate template)
	{
		// Null templates are skipped; each accepted one has its tooltip prepared before it is
		// listed.
		if (template != null)
		{
			template.initTooltip();
			strategyList.add(template);
		}
	}

	/**
	 * Stamps the exchange on every template, derives its kind from its legs and builds its search
	 * tags. A futures color pack, or any future leg with no option leg, is futures-only; a mix of
	 * future and option legs is covered; templates with only option legs get neither flag here.
	 */
	private void doPostInit(int exchange)
	{
		strategyTags.clear();
		for (StrategyTemplate strategy : strategyList)
		{
			strategy.setExchangeId(exchange);

			final SearchTags tags = new SearchTags();
			// Subtype and display name are split into words; the fixed tags below let searches
			// such as "hedge" or "pack" find templates whose names lack those words.
			tags.addSearchTagsParse(strategy.getExchangeStrategySubType());
			tags.addSearchTagsParse(strategy.getDisplayName());

			boolean hasOption = false;
			boolean hasFuture = false;

			if (strategy.isFuturesColorPack())
			{
				hasFuture = true;
			}

			for (StrategyTemplate.LegTemplate leg : strategy.getLegTemplateList())
			{
				if (leg.isFuture())
				{
					hasFuture = true;
				}
				else if (leg.isOption())
				{
					hasOption = true;
				}
			}
			// The futures-only flag is set true or false on every pass, while the covered flag is
			// only ever set true here.
			strategy.setFuturesOnly(hasFuture && !hasOption);
			if (strategy.isFuturesOnly())
			{
				tags.addSearchTag("future");
			}

			if (hasOption && hasFuture)
			{
				strategy.setCoveredOptions(true);
				tags.addSearchTag("cover");
				tags.addSearchTag("covered");
				tags.addSearchTag("hedge");
				tags.addSearchTag("hedged");
			}

			if (strategy.isFuturesColorPack())
			{
				tags.addSearchTag("pack");
				tags.addSearchTag("colorpack");
			}

			strategyTags.put(strategy.getUniqueMapKey(), tags);

			// Only the first flagged template becomes customStrategy; both load paths call clear
			// before doPostInit, so each load picks it afresh.
			if (strategy.isCustomStrategyIndicator())
			{
				if (customStrategy == null)
				{
					StringOut.println("StrategyTemplate set custom strategy indicator: " + strategy.getDisplayName());
					customStrategy = strategy;
				}
				else
				{
					StringOut.println("StrategyTemplate custom strategy indicator already set - cannot set " + strategy.getDisplayName());
				}
			}
		}
	}

	private boolean isSameStrategyRequest(SymbolData sd1, SymbolData sd2)
	{
		// Two nulls count as the same request; otherwise exchange code and instrument type must be
		// equal and the issuers equal ignoring case. A null issuer on the first symbol always
		// counts as different, so such symbols reload on every request.
		if (sd1 == null)
		{
			return sd2 == null;
		}
		if (sd2 == null)
		{
			return false;
		}
		if (sd1.getExchangeInt() != sd2.getExchangeInt())
		{
			return false;
		}
		if (UserSpreadUtils.getInstrumentType(sd1) != UserSpreadUtils.getInstrumentType(sd2))
		{
			return false;
		}

		final String issuer1 = UserSpreadUtils.getIssuer(sd1);
		final String issuer2 = UserSpreadUtils.getIssuer(sd2);
		if (issuer1 != null && issuer1.equalsIgnoreCase(issuer2))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public StrategyTemplate findMatchingStrategyTemplate(StrategyTemplate template)
	{
		if (template != null && !strategyList.isEmpty())
		{
			// List.indexOf compares with equals, so this returns the collection's own instance
			// that equals the argument, or null when there is none or the list is empty.
			final int index = strategyList.indexOf(template);
			if (index != -1)
			{
				return strategyList.get(index);
			}
		}
		return null;
	}

	public List<StrategyTemplate> getStrategyList()
	{
		return strategyList;
	}

	/**
	 * With no filter text only the kind bits apply; otherwise a template must also pass the
	 * search-tag test. The result is a new list, so changing it leaves the collection alone.
	 */
	public List<StrategyTemplate> getStrategyList(String filterText, final int strategyTypeBitMask)
	{
		List<StrategyTemplate> list = new ArrayList<>();
		if (filterText == null || filterText.isEmpty())
		{
			for (StrategyTemplate strategy : strategyList)
			{
				final boolean isMatch = isStrategyType(strategy, strategyTypeBitMask);
				if (isMatch)
				{
					list.add(strategy);
				}
			}
		}
		else
		{
			for (StrategyTemplate strategy : strategyList)
			{
				final SearchTags tags = strategyTags.get(strategy.getUniqueMapKey());
				final boolean isMatch = isStrategyType(strategy, strategyTypeBitMask) && tags != null && tags.containsSearchTag(filterText);
				if (isMatch)
				{
					list.add(strategy);
				}
			}
		}
		return list;
	}

	private boolean isStrategyType(StrategyTemplate strategy, final int strategyTypeBitMask)
	{
		// Bits 1, 2 and 4 select options-only, covered and futures-only templates, and any set bit
		// admits its kind; with none of the three set every template passes. For example, mask 5
		// admits options-only or futures-only templates, and mask 8 admits all. Custom-strategy
		// templates pass whatever the mask, except in the case below.
		boolean isType = false;
		if ((strategyTypeBitMask & 7) == 0)
		{
			isType = true;
		}
		else
		{
			if ((strategyTypeBitMask & 1) != 0)
			{
				if (strategy.isOptionsOnly())
				{
					isType = true;
				}
			}
			if ((strategyTypeBitMask & 2) != 0)
			{
				if (strategy.isCoveredOptions())
				{
					isType = true;
				}
			}
			if ((strategyTypeBitMask & 4) != 0)
			{
				if (strategy.isFuturesOnly())
				{
					isType = true;
				}
			}
		}
		if (strategy.isCustomStrategyIndicator())
		{
			isType = true;

			// With covered checked but not options, a custom strategy only shows if it allows covered legs.
			if ((strategyTypeBitMask & 3) == 2)
			{
				if (!strategy.isCustomStrategyAllowsCovered())
				{
					isType = false;
				}
			}
		}
		return isType;
	}

	public static boolean isSupportedExchange(int exchange)
	{
		// True when the code appears in any of the four group arrays; unlike the provider lookup,
		// this does not check isUserDefinedSpreadsExchange.
		return ((isExchangeGroup(CME_EXCHANGE_GROUP, exchange)) || (isExchangeGroup(ICE_EXCHANGE_GROUP, exchange)) || (isExchangeGroup(EUREX_EXCHANGE_GROUP, exchange)) || (isExchangeGroup(
				EURONEXT_EXCHANGE_GROUP, exchange)));
	}

	private void initStrategyCollection(int exchange)
	{
		initStrategyCollection(exchange, false);
	}

	/**
	 * Only sets the provider and fills the list; tags and kind flags come from doPostInit
	 * afterwards.
	 */
	private void initStrategyCollection(int exchange, boolean doOptionExchangeConflictChecks)
	{
		StrategyTemplatesProvider provider = null;

		if (doOptionExchangeConflictChecks)
		{
			final List<StrategyTemplatesProvider> providerList = getStrategyTemplatesProviderList(exchange);
			if (!providerList.isEmpty())
			{
				if (providerList.size() == 1)
				{
					provider = providerList.get(0);
				}
				else
				{
					provider = providerList.get(0) /* TODO - Combine them */;
				}
			}
		}
		else
		{
			provider = getStrategyTemplatesProvider(exchange);
		}
		strategyProvider = provider;

		if (strategyProvider != null)
		{
			List<StrategyTemplate> templates = strategyProvider.getStrategyTemplates();
			for (StrategyTemplate strategy : templates)
			{
				addStrategy(strategy);
			}
		}
	}

	public static void loadFutureLegRatioAndDelta(FutureSpreadLegsAD.SpreadLeg spreadLegAttr, UserSpreadLeg spreadLeg)
	{
		// Each exchange group carries the leg ratio and delta differently.
		final int exchange = spreadLegAttr.getExchange();
		// Legs with exchange 0 or below, or outside user-defined-spreads exchanges, are left
		// unchanged.
		if (exchange > 0 && UserSpreadDataUtils.isUserDefinedSpreadsExchange(exchange))
		{
			final Double dDelta = spreadLegAttr.getDelta();
			final double dRatio = spreadLegAttr.getRatio();
			// The rounded ratio is used by the groups that keep a ratio; for example, 2.6 becomes
			// 3 and 2.5 becomes 3.
			final int iRatio = (int)Math.round(dRatio);

			// In the first group the attribute's delta is kept and the ratio fixed at 1; in the
			// second and fourth groups the attribute's ratio value becomes the leg delta and the
			// ratio is fixed at 1; in the third the delta is cleared and the rounded ratio kept.
			if (isExchangeGroup(CME_EXCHANGE_GROUP, exchange))
			{
				spreadLeg.setDelta(dDelta);
				spreadLeg.setRatio(1.0);
			}
			else if (isExchangeGroup(ICE_EXCHANGE_GROUP, exchange))
			{
				spreadLeg.setDelta(dRatio);
				spreadLeg.setRatio(1.0);
			}
			else if (isExchangeGroup(EUREX_EXCHANGE_GROUP, exchange))
			{
				spreadLeg.setDelta(null);
				spreadLeg.setRatio(iRatio);
			}
			else if (isExchangeGroup(EURONEXT_EXCHANGE_GROUP, exchange))
			{
				spreadLeg.setDelta(dRatio);
				spreadLeg.setRatio(1.0);
			}
			else
			{
				// A user-defined-spreads exchange in no group keeps both values, with the ratio
				// rounded.
				spreadLeg.setDelta(dDelta);
				spreadLeg.setRatio(iRatio);
			}
		}
	}

	public static String getStrategyProviderGroupName(int exchange)
	{
		// Returns the display name of the exchange's group, or null when it fits none; a code
		// shared by two groups gets the earlier group's name.
		String name = null;
		if (exchange > 0 && UserSpreadDataUtils.isUserDefinedSpreadsExchange(exchange))
		{
			if (isExchangeGroup(CME_EXCHANGE_GROUP, exchange))
			{
				name = "CME";
			}
			else if (isExchangeGroup(ICE_EXCHANGE_GROUP, exchange))
			{
				name = "ICE";
			}
			else if (isExchangeGroup(EUREX_EXCHANGE_GROUP, exchange))
			{
				name = "EUREX";
			}
			else if (isExchangeGroup(EURONEXT_EXCHANGE_GROUP, exchange))
			{
				name = "Euronext";
			}
		}
		return name;
	}

	private static StrategyTemplatesProvider getStrategyTemplatesProvider(int exchange)
	{
		// Checks the groups in a fixed order and returns the first match, so a shared code
		// resolves to the earlier group; an exchange that passes the user-defined-spreads check
		// but fits no group is logged and yields null.
		StrategyTemplatesProvider provider = null;
		if (exchange > 0 && UserSpreadDataUtils.isUserDefinedSpreadsExchange(exchange))
		{
			if (isExchangeGroup(CME_EXCHANGE_GROUP, exchange))
			{
				provider = StrategyTemplatesCME.instance;
			}
			else if (isExchangeGroup(ICE_EXCHANGE_GROUP, exchange))
			{
				provider = StrategyTemplatesICE.instance;
			}
			else if (isExchangeGroup(EUREX_EXCHANGE_GROUP, exchange))
			{
				provider = StrategyTemplatesEUREX.instance;
			}
			else if (isExchangeGroup(EURONEXT_EXCHANGE_GROUP, exchange))
			{
				provider = StrategyTemplatesEURONEXT.instance;
			}
			else
			{
				StringOut.println("StrategyTemplateCollection - Unable to determine UDS Strategy Templates Group for exchange: " + exchange);
			}
		}
		return provider;
	}

	private static List<StrategyTemplatesProvider> getStrategyTemplatesProviderList(int exchange)
	{
		// Collects every group the code belongs to, so a shared code such as 41 yields two
		// providers; an empty result is logged whether the code failed the exchange checks or fit
		// no group.
		final List<StrategyTemplatesProvider> providerList = new ArrayList<>(2);
		if (exchange > 0 && UserSpreadDataUtils.isUserDefinedSpreadsExchange(exchange))
		{
			if (isExchangeGroup(CME_EXCHANGE_GROUP, exchange))
			{
				providerList.add(StrategyTemplatesCME.instance);
			}
			if (isExchangeGroup(ICE_EXCHANGE_GROUP, exchange))
			{
				providerList.add(StrategyTemplatesICE.instance);
			}
			if (isExchangeGroup(EUREX_EXCHANGE_GROUP, exchange))
			{
				providerList.add(StrategyTemplatesEUREX.instance);
			}
			if (isExchangeGroup(EURONEXT_EXCHANGE_GROUP, exchange))
			{
				providerList.add(StrategyTemplatesEURONEXT.instance);
			}
		}
		if (providerList.isEmpty())
		{
			StringOut.println("StrategyTemplateCollection - Unable to determine UDS Strategy Templates Group for exchange: " + exchange);
		}
		return providerList;
	}

	private static boolean isExchangeGroup(int[] exchangeGroup, int exchange)
	{
		// Linear scan of a small unsorted array.
		for (int exch : exchangeGroup)
		{
			if (exch == exchange)
			{
				return true;
			}
		}
		return false;
	}

	public static List<String> getStrategyGroups(StrategyTemplate strategy)
	{
		// Groups a template for display by substring tests on its upper-cased display name and by
		// its legs; one template can land in several groups, for example a name containing both
		// BUTTERFLY and SPREAD gets both. Futures Only reads the flag that doPostInit sets.
		final ArrayList<String> groups = new ArrayList<>();
		if (strategy != null)
		{
			boolean hasOption = false;
			boolean hasFuture = false;

			for (StrategyTemplate.LegTemplate leg : strategy.getLegTemplateList())
			{
				if (leg.isFuture())
				{
					hasFuture = true;
				}
				else if (leg.isOption())
				{
					hasOption = true;
				}
			}

			final String name = strategy.getDisplayName().toUpperCase();
			if (name.contains("BUTTERFLY"))
			{
				groups.add("Butterfly");
			}
			if (name.contains("CONDOR"))
			{
				groups.add("Condor");
			}
			if (name.contains("SPREAD"))
			{
				groups.add("Spread");
			}
			if (name.contains("STRADDLE"))
			{
				groups.add("Straddle");
			}
			if (name.contains("STRANGLE"))
			{
				groups.add("Strangle");
			}
			if (name.contains("COVER") || name.contains("HEDGE") || (hasOption && hasFuture))
			{
				groups.add("Covered/Hedged");
			}
			if (name.contains("PACK") || name.contains("BUNDLE") || strategy.isFuturesColorPack())
			{
				groups.add("Packs/Bundles");
			}
			if (strategy.isFuturesOnly())
			{
				groups.add("Futures Only");
			}
		}
		return groups;
	}

	/**
	 * Search index for one template: tags are trimmed, lowercased, deduplicated and joined into
	 * one space-separated string for substring matching.
	 */
	private static class SearchTags
	{
		/**
		 * Splits on whitespace and common punctuation; adjacent delimiters yield empty tokens,
		 * which prepareTag turns into null so they are dropped.
		 */
		private Pattern delimiters = Pattern.compile("[ ,.?:+/'\"\\(\\)\\[\\]\t\n\r\f]");
		private static final int MIN_TAG_LEN = 1;
		private HashSet<String> searchTagSet = new HashSet<>();
		private StringBuilder searchTagBuilder = new StringBuilder();
		/**
		 * Rebuilt from the builder after each add and starts with a space, for example " call
		 * spread".
		 */
		private String searchTagString = "";

		public boolean containsSearchTag(String filterString)
		{
			// Every filter term must occur somewhere in the tag string as a substring, so partial
			// words match: "cov spr" matches a template tagged "covered" and "spread". A filter
			// with no usable terms, such as " , ", matches nothing.
			boolean found = true;
			boolean matchedAtLeastOne = false;
			final List<String> list = getSearchTagsForFilterTerm(filterString);
			if (!list.isEmpty())
			{
				for (String term : list)
				{
					if (searchTagString.contains(term))
					{
						matchedAtLeastOne = true;
					}
					else
					{
						found = false;
						break;
					}
				}
			}
			return (found && matchedAtLeastOne);
		}

		private List<String> getSearchTagsForFilterTerm(String filterString)
		{
			// Filter text is split and normalized the same way as tag text, so comparisons ignore
			// case.
			final List<String> terms = new ArrayList<>();
			if (filterString != null && filterString.length() >= MIN_TAG_LEN)
			{
				final String[] tokens = delimiters.split(filterString);
				for (int x = 0; x < tokens.length; x++)
				{
					String tag = prepareTag(tokens[x]);
					if (!isWordIgnored(tag))
					{
						terms.add(tag);
					}
				}
			}
			return terms;
		}

		public void addSearchTagsParse(String label)
		{
			if (label != null && label.length() >= MIN_TAG_LEN)
			{
				final String[] tokens = delimiters.split(label);
				for (int x = 0; x < tokens.length; x++)
				{
					addSearchTagPrivate(tokens[x]);
				}
				// The tag string is rebuilt once after all tokens are added, not once per token.
				searchTagString = searchTagBuilder.toString();
			}
		}

		public void addSearchTag(String tag)
		{
			addSearchTagPrivate(tag);
			searchTagString = searchTagBuilder.toString();
		}

		private void addSearchTagPrivate(String tag)
		{
			// Duplicates are checked after normalizing, so "Call" and "call" add one tag.
			tag = prepareTag(tag);
			if (!isWordIgnored(tag) && !searchTagSet.contains(tag))
			{
				searchTagSet.add(tag);
				searchTagBuilder.append(" ").append(tag);
			}
		}

		private boolean isWordIgnored(String token)
		{
			return (token == null || token.length() < MIN_TAG_LEN);
		}

		private String prepareTag(String tag)
		{
			// Null stays null; blank or whitespace-only input becomes null so that isWordIgnored
			// rejects it.
			if (tag == null)
			{
				return tag;
			}
			else
			{
				tag = tag.trim();
				if (tag.length() < MIN_TAG_LEN)
				{
					return null;
				}
				else
				{
					return tag.toLowerCase();
				}
			}
		}

		@Override
		public String toString()
		{
			// Lists the tags one per line, in StringComparator order.
			final ArrayList<String> list = new ArrayList<>(searchTagSet);
			Collections.sort(list, new StringComparator());

			final StringBuilder builder = new StringBuilder();
			for (String str : list)
			{
				builder.append(str).append('\n');
			}

			return builder.toString();
		}
	}

	// Checks the spread against every strategy of its underlier's exchange and reports the matches to the listener.
	public static void handleMatchCheck(final UserSpread spread, final RequestCompleteListener<List<StrategyTemplate>> listener)
	{
		SymbolData underlierSD = null;

		// Use the first option leg's underlier, otherwise the first leg that has one
		if (spread != null && spread.getLegCount() > 0)
		{
			final UserSpreadLeg firstOption = spread.getFirstOptionLeg();
			if (firstOption != null)
			{
				underlierSD = firstOption.getBaseSymbolData();
			}
			if (underlierSD == null)
			{
				for (UserSpreadLeg leg : spread.getLegs())
				{
					underlierSD = leg.getBaseSymbolData();
					if (underlierSD != null)
					{
						break;
					}
				}
			}
		}
		// A spread with no legs, or with no leg that has a base symbol, ends at once with code -1
		// and a null list.
		if (underlierSD == null)
		{
			listener.handleRequestComplete(null, -1);
			return;
		}

		if (!StrategyTemplateCollection.isSupportedExchange(underlierSD.getExchangeInt())) // return error if no strategy engine support
		{
			// An index underlier on a user-defined-spreads exchange that no group supports is
			// reported with 101 instead of -1.
			final boolean isSupportedIndexUnderlier = (underlierSD.isIndex() && UserSpreadUtils.isUserDefinedSpreadsExchange(underlierSD.getExchangeInt()));
			if (isSupportedIndexUnderlier)
			{
				listener.handleRequestComplete(null, 101);
			}
			else
			{
				listener.handleRequestComplete(null, -1);
			}
		}
		else
		{
			final ArrayList<StrategyTemplate> matchingList = new ArrayList<>();
			// A fresh collection holds no symbol, so this request always loads; the listener is
			// therefore called later on the Swing event thread, not before this method returns.
			final StrategyTemplateCollection collection = new StrategyTemplateCollection();
			collection.requestStrategyTemplates(underlierSD, () ->
				{
					final StringBuilder debug = new StringBuilder();
					final List<StrategyTemplate> list = collection.getStrategyList();
					for (StrategyTemplate template : list)
					{
						if (!template.isCustomStrategyIndicator()) // don't include custom strategies in match list
						{
							final StrategyTemplateMatcher.ExtraCriteria criteria = new StrategyTemplateMatcher.ExtraCriteria();
							// Criteria are built per template, and the GCD setting comes from the
							// provider the collection loaded.
							criteria.enableRatioGCDChecks = collection.supportsRatioGCD();
							if (StrategyTemplateMatcher.isMatch(spread, template, criteria, debug))
							{
								matchingList.add(template);
							}
							// The debug text is cleared after each template so it never carries
							// over to the next one.
							debug.setLength(0);
						}
					}

					if (matchingList.size() == 0) // check for custom strategy only if we have no other matches
					{
						final StrategyTemplate custom = collection.getCustomStrategy();
						if (custom != null)
						{
							if (!custom.isCustomStrategyAllowsCovered() && isCoveredOptionSpread(spread))
							{
								listener.handleRequestComplete(matchingList, 102); // custom strategy not allowed on spreads with a mix of futures and options
								collection.dispose();
								return;
							}
							else
							{
								matchingList.add(custom);
							}
						}
					}

					// Reached with code 0 whether the list holds matches, only the custom
					// template, or nothing when no custom template exists; the collection is
					// disposed after either listener call.
					listener.handleRequestComplete(matchingList, 0);
					collection.dispose();
				});
		}
	}

	/**
	 * Stock legs count with futures as the covering side and spread legs count with options; only
	 * a mix of both sides is covered, and legs of any other type count for neither.
	 */
	private static boolean isCoveredOptionSpread(final UserSpread spread)
	{
		boolean hasOptionsLeg = false;
		boolean hasFuturesLeg = false;

		if (spread != null && spread.getLegCount() > 0)
		{
			for (UserSpreadLeg leg : spread.getLegs())
			{
				if (leg.isFutureLegType() || leg.isStockLegType()) // futures and stocks both count as the covering leg
				{
					hasFuturesLeg = true;
				}
				else if (leg.isOptionLegType() || leg.isSpreadLegType())
				{
					hasOptionsLeg = true;
				}
			}
		}
		return (hasOptionsLeg && hasFuturesLeg);
	}
}
