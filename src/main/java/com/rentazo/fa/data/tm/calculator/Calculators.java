package com.rentazo.fa.data.tm.calculator;

import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.calculator.column.ColumnRouter;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.SideValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyContextCalculator;
import com.rentazo.fa.data.tm.calculator.field.currency.TMCurrencies;
import com.rentazo.fa.data.tm.calculator.field.position.PositionCalculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.StringOut;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

public class Calculators {

	public static final int DEFAULT_PRECISION = 4;

	private Calculators() {
	}

	/**
	 * Holds precision per order-defaults key, loaded on first lookup and kept until an
	 * OrderEntryDefaults change clears it. The concurrency level matches the number of field
	 * workers. A DEFAULT_PRECISION fallback is cached as well, for example when no defaults were
	 * loaded yet, and it stays until the next invalidation.
	 */
	private static LoadingCache<String, Integer> DECIMAL_PRECISION_CACHE = CacheBuilder.newBuilder()
		.concurrencyLevel(ColumnRouter.NUM_FIELD_WORKERS)
		.build(new CacheLoader<String, Integer>() {
			@Override
			public Integer load(String key) throws Exception {
				OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
				if (oeDefaults == null) {
					return Calculators.DEFAULT_PRECISION;
				}
				OrderDefaultSet orderDefaultsSet;
				// "forex" matches in any case and reads the forex set instead of looking up a set
				// by key.
				if ("forex".equalsIgnoreCase(key)) {
					orderDefaultsSet = oeDefaults.getForexDefaultSet();
				} else {
					orderDefaultsSet = oeDefaults.getOrderDefaultSet(key);
				}
				if (orderDefaultsSet != null) {
					Integer value = orderDefaultsSet.getIntProperty("oe.default.decimal.precision",
						Calculators.DEFAULT_PRECISION);
					return value != null ? value : Calculators.DEFAULT_PRECISION;
				}
				return Calculators.DEFAULT_PRECISION;
			}
		});

	static {
		// Reading LazyServiceChangedHandler.serviceChangedHandler here initializes that holder.
		// The typed actor is therefore created in TMSystem.system() as soon as Calculators is
		// loaded. The same handler is passed for both listener arguments.
		OEServiceChangedListener serviceChangeListener = new OEServiceChangedListener(LazyServiceChangedHandler.serviceChangedHandler, LazyServiceChangedHandler.serviceChangedHandler);
		// listen for order entry settings changes
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangeListener);
	}

	private static class TypedServiceChangedHandler implements OEServiceChangedHandler {

		@Override
		public void handleServiceMessage(OEServiceChangedEvent e) {
			Object changeItem = e.getChangeItem();
			// invalidate cache if order entry defaults preferences changed
			if (!(changeItem instanceof OrderEntryDefaults)) {
				return;
			}
			// Every key is dropped, since a defaults change can alter the precision for any key.
			// The next lookup reloads from the new defaults.
			DECIMAL_PRECISION_CACHE.invalidateAll();
		}
	}

	private static class LazyServiceChangedHandler {

		/**
		 * Calls go through a TypedActor proxy, so handleServiceMessage runs on the actor, one
		 * message at a time, rather than on the caller's thread. A void method is sent without
		 * waiting, so the invalidation can complete after the caller has returned.
		 */
		static final OEServiceChangedHandler serviceChangedHandler = TypedActor.get(TMSystem.system()).typedActorOf(new TypedProps<>(OEServiceChangedHandler.class, new Creator<TypedServiceChangedHandler>() {
			@Override
			public TypedServiceChangedHandler create() throws Exception {
				return new TypedServiceChangedHandler();
			}
		}), PathId.fromClass(TypedServiceChangedHandler.class).toAkkaUniqueId());
	}

	public static SymbolAttributeData sadValue(int sid, SymbolData symbolData) throws IllegalArgumentException{
		if(sid < 0) {
			throw new IllegalArgumentException("symbol attribute id cannot be less than 0");
		}
		if(symbolData==null) {
			throw new IllegalArgumentException("SymbolProvider cannot be null");
		}

		// An attribute already present is returned without subscribing.
		SymbolAttributeData sad = symbolData.getAttribute(sid);
		if(sad != null){
			return sad;
		}
		// An index 0 entry is also flagged to be requested from the server. Otherwise the index 2
		// entry is subscribed as is. If neither exists, nothing is subscribed.
		FieldID fid = FieldIDList.get(sid, 0);
		if(fid != null){
			fid.setRequestFromServer(true);
			symbolData.subscribeFID(fid);
		}else{
			fid = FieldIDList.get(sid,2);
			if(fid != null){
				symbolData.subscribeFID(fid);
			}
		}

		// Read again after subscribing. Callers test the result with instanceof, so a null here
		// gives their zero default.
		return symbolData.getAttribute(sid);
	}

	public static double toCurrencyPriceFromUSD(double price) {
		String conversionFrom = CurrencyBundle.getSymbolKey("usd_key");
		String conversionTo = OEFieldPrice.getSystemCurrency();
		double convertedPrice = price;
		try {
			convertedPrice = TMCurrencies.currencyPrice(price, conversionFrom, conversionTo);
		} catch (CurrencySubscriptionException e) {
			StringOut.println(CurrencySubscriptionException.class.getSimpleName() + " : " + e.getMessage());
		}
		return convertedPrice;
	}

	public static double lastPlus(SymbolData symbolData){
		SymbolAttributeData lastPlusSAD = sadValue(202, symbolData);
		if(lastPlusSAD instanceof PriceAD) {
			PriceAD lastPlusAD = (PriceAD)lastPlusSAD;
			return lastPlusAD.getDoubleValue();
		}
		return 0;
	}

	public static int contractSize(SymbolData symbolData) {
		// Precedence: a positive value-one-point, then the int attribute, then the long attribute
		// narrowed to int, else 0. The casts throw ClassCastException for other attribute types,
		// and long values outside the int range wrap on narrowing.
		double valueOnePointD = SymbolDataUtil.getValueOnePointIfDiffFromContractSize(symbolData);
		if (valueOnePointD > 0) {
			return (int)valueOnePointD;
		}

		IntegerAD contractSizeAD = (IntegerAD)symbolData.getAttribute(1795);
		if (contractSizeAD != null) {
			return contractSizeAD.getIntValue();
		}

		LongAD contractSizeAD64 = (LongAD)symbolData.getAttribute(1796);
		if (contractSizeAD64 != null) {
			return (int) contractSizeAD64.getLongValue();
		}

		return 0;
	}

	public static int contractSizeFromOrderThenSymbol(CalculatorProvider calculatorProvider) {
		return OrderMessages.getInteger(calculatorProvider.getOrderMessage(),
			Integer.valueOf(1298),
			() -> contractSize(calculatorProvider.getSymbolData()));
	}

	public static double tickValue(SymbolData symbolData) {
		return getPrice(symbolData, 1804, 1.0);
	}

	public static double tickIncrement(SymbolData symbolData) {
		TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
		if (tickIncrementAD != null) {
			double tickIncrement = tickIncrementAD.getDoubleValue();
			// A zero or missing increment becomes 1.0, so the result is never 0. The cast throws
			// if the attribute is of another type.
			return tickIncrement != 0 ? tickIncrement : 1.0;
		} else {
			return 1.0;
		}
	}

	public static double last(SymbolData symbolData) {
		return getPrice(symbolData, 116, 0);
	}

	public static double bask(SymbolData symbolData) {
		return getPrice(symbolData, 34, 0);
	}

	public static double bbid(SymbolData symbolData) {
		return getPrice(symbolData, 35, 0);
	}

	public static long getSize(SymbolData symbolData, int fieldId, long defaultSize) {
		SymbolAttributeData sad = symbolData.getAttribute(fieldId);
		// Unlike getPrice, a zero size is returned as is. Only a missing or non-LongAD attribute
		// gives the default.
		if(sad instanceof LongAD) {
			return ((LongAD)sad).getLongValue();
		} else {
			return defaultSize;
		}
	}

	public static long volAve60(SymbolData symbolData){
		SymbolAttributeData volAve60SAD = sadValue(12040, symbolData);
		if(volAve60SAD instanceof LongAD){
			return ((LongAD)volAve60SAD).getLongValue();
		}else{
			return 0;
		}
	}

	public static double volAve20PctW(SymbolData symbolData){
		SymbolAttributeData volAve20PctWSAD = sadValue(3856, symbolData);
		if(volAve20PctWSAD instanceof DoubleAD){
			double volAve20PctW = ((DoubleAD)volAve20PctWSAD).getDoubleValue();
			if(Double.isNaN(volAve20PctW)){
				return 0;
			}else{
				return volAve20PctW;
			}

		}else{
			return 0;
		}
	}

	public static long cumVol(SymbolData symbolData) {
		SymbolAttributeData cumVolSAD = sadValue(118, symbolData);
		if(cumVolSAD instanceof LongAD){
			return ((LongAD)cumVolSAD).getLongValue();
		}else{
			return 0;
		}
	}

	public static double getPrice(SymbolData symbolData, int fieldId, double defaultPrice) {
		SymbolAttributeData sad = symbolData.getAttribute(fieldId);
		if(sad instanceof PriceAD) {
			double priceValue = ((PriceAD)sad).getDoubleValue();
			// Zero counts as missing and yields the default. NaN is not equal to zero, so it is
			// returned as is.
			if (priceValue != 0) {
				return priceValue;
			}
		}
		return defaultPrice;
	}

	public static double getPrice(SymbolData symbolData, int fieldId, Function<SymbolData, Double> defaultFunction) {
		SymbolAttributeData sad = symbolData.getAttribute(fieldId);
		if(sad instanceof PriceAD) {
			double priceValue = ((PriceAD)sad).getDoubleValue();
			if (priceValue != 0) {
				return priceValue;
			}
		}
		// The fallback function is applied only when there is no non-zero price.
		return defaultFunction.apply(symbolData);
	}

	/**
	 * Returns a marketValue
	 * hint, currency conversions should occur if value is foreign
	 */
	public static double marketValue(OrderMessage message, SymbolData symbolData) {
		double marketValue = 0.0;
		OEFieldLong posField = message.getOEFieldLong(OEFieldIDs.iOE_POSITION);
		if (posField != null) {
			long position = posField.getLongInteger();
			double price = PositionCalculators.oePriceOrLast(symbolData, message);
			// The long position is widened to double, and no currency conversion happens here.
			// With no position field the value is 0.0.
			marketValue = (position * price);
		}
		return marketValue;
	}

	public static boolean isBuySide(CalculatorProvider calculatorProvider) {
		return SideValueCalculator.isBuySide(calculatorProvider.getOrderMessage());
	}

	public static boolean isSellSide(CalculatorProvider calculatorProvider) {
		return SideValueCalculator.isSellSide(calculatorProvider.getOrderMessage());
	}

	public static int buySideQuantity(CalculatorProvider calculatorProvider) {
		OrderMessage message = calculatorProvider.getOrderMessage();
		OEFieldLong longSidePosition = message.getOEFieldLong(OEFieldIDs.iOE_LONGSIDE_POSITION);
		// An explicit long-side position wins even when the order is not on the buy side. Only
		// without it does the side choose between 0 and the completed quantity.
		if (longSidePosition != null) {
			return longSidePosition.getInteger();
		}
		boolean isBuySide = isBuySide(calculatorProvider);
		if (!isBuySide) {
			return 0;
		}
		return CompletedQuantityCalculator.calculateCompletedQuantity(calculatorProvider.getOrderMessage());
	}

	public static int sellSideQuantity(CalculatorProvider calculatorProvider) {
		OrderMessage message = calculatorProvider.getOrderMessage();
		OEFieldLong shortSidePosition = message.getOEFieldLong(OEFieldIDs.iOE_SHORTSIDE_POSITION);
		// Same rule as buySideQuantity, using the short-side position and the sell side.
		if (shortSidePosition != null) {
			return shortSidePosition.getInteger();
		}
		boolean isSellSide = isSellSide(calculatorProvider);
		if (!isSellSide) {
			return 0;
		}
		return CompletedQuantityCalculator.calculateCompletedQuantity(calculatorProvider.getOrderMessage());
	}

    public static boolean hasActiveTarget(Composite composite) {
        boolean active = false;
        try {
            // Any exception from the lookup or the provider is logged and reported as not active.
            active = composite.findFirst(ProviderDomain.TARGET)
                .map(Calculators::isActiveTargetProvider)
                .orElse(false);
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
        return active;
    }

    public static boolean isActiveTargetProvider(CalculatorProvider calculatorProvider) {
        if (calculatorProvider == null) {
            return false;
        }

        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        // Only portfolio messages can count as an active target.
        if (!OrderMessages.isPortfolioMessage(orderMessage)) {
            return false;
        }

        return TargetUtil.isTargetActive(orderMessage);
    }

	/**
	 * Identifies whether the given order message is a market-type order:
	 * true if the outgoing order type is set to 0, 2 or 4
	 */
	public static boolean isOrderTypeMarket(OrderMessage message) {
		// A missing order type reads as Integer.MIN_VALUE, which is not a market type.
		// isOrderTypeLimit therefore reports such messages as limit orders.
		int orderType = OrderMessages.getInteger(message, OEFieldIDs.iOE_OTYPE, Integer.MIN_VALUE);
		switch(orderType) {
			case 0:
			case 2:
			case 4:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Identifies whether the given order message is a limit-type order.
	 */
	public static boolean isOrderTypeLimit(OrderMessage message) {
		return !isOrderTypeMarket(message);
	}

	/**
	 * Calculates the given TMField for each provider and returns the common value,
	 * or a multiple value if the providers disagree.
	 */
	public static CalculatorValue calculateValueOrMultiple(TMField field, Iterable<? extends CalculatorProvider> calculatorProviders) {
		return calculateValueOrMultiple(field, (f, p) -> f.calculateComponentValue(p), calculatorProviders);
	}

	public static CalculatorValue calculateValueOrMultiple(TMField field, BiFunction<TMField, CalculatorProvider, CalculatorValue> fun,
		Iterable<? extends CalculatorProvider> calculatorProviders) {
		CalculatorValue rollupValue = null;
		for (CalculatorProvider calculatorProvider : calculatorProviders) {
			CalculatorValue calculatorValue = fun.apply(field, calculatorProvider);
			// The first non-empty value becomes the rollup and later null or empty values are
			// skipped. So A, empty, A gives A, while A, B returns the multiple value at once.
			// While every value so far is empty, the latest one replaces the rollup. An all-empty
			// set therefore returns its last value rather than nullValue.
			if (CalculatorValues.isNullOrEmpty(rollupValue)) {
				rollupValue = calculatorValue;
			} else if (!CalculatorValues.isNullOrEmpty(calculatorValue) &&
				!Objects.equals(calculatorValue, rollupValue)) {
				return CalculatorValues.multipleValue(field);
			}
		}
		return rollupValue == null ? CalculatorValues.nullValue(field) : rollupValue;
	}

	/**
	 * General function for getting the same value from N CalculatorProviders,
	 * otherwise return StringCalculatorValue.MULTIPLE
	 */
	public static String calculateSameStringOrMultiple(Function<CalculatorProvider, String> fun, Iterable<? extends CalculatorProvider> calculatorProviders) {
		String sameString = "";
		for (CalculatorProvider calculatorProvider : calculatorProviders) {
			String string = fun.apply(calculatorProvider);
			// Null and empty strings never count as a disagreement. An empty provider list returns
			// "". If every string is null or empty, the last one is returned, which can be null.
			if (Strings.isNullOrEmpty(sameString)) {
				sameString = string;
			} else if (!Strings.isNullOrEmpty(string) && !string.equals(sameString)) {
				return StringCalculatorValue.MULTIPLE;
			}
		}
		return sameString;
	}

	/**
	 * Only use {@link CurrencyContextCalculator#calculateCompositeCurrency} if this is a {@link TMField#getCalculator()} instance of {@link CurrencyContextCalculator}
	 * This is for special styles that may change which currency to apply to a rollup or working order
	 */
	public static CalculatorValue calculateCompositeValueCurrency(TMField fid, Composite compositeProvider, String currency) {
		// Throws IllegalArgumentException for any field whose calculator is not a
		// CurrencyContextCalculator.
		if (!(fid.getCalculator() instanceof CurrencyContextCalculator)) {
			throw new IllegalArgumentException(fid.toString() + " is not a currency calculator");
		}
		CurrencyContextCalculator identityCalculator = (CurrencyContextCalculator)fid.getCalculator();
		return identityCalculator.calculateCompositeCurrency(fid, compositeProvider, currency);
	}

	/**
	 * Calculates the composite value of the given TMField-fid,
	 * it is the bread and butter of generating values from a provider.
	 * It is to be used for Composite providers (which are associated with RollupNode-styles, OrderNode-styles, etc).
	 * {@link Composite} is differentiated from a Component provider by the fact that Composite nodes supports sets of rows
	 */
	public static CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
		// Composite values use the system currency only when system currency adjustment is on. The
		// component path below applies it to every currency calculator regardless of that setting.
		if (fid.getCalculator() instanceof CurrencyContextCalculator
			&& OEFieldPrice.isSystemAdjustCurrency()) {
			String systemCurrency = OEFieldPrice.getSystemCurrency();
			return calculateCompositeValueCurrency(fid, compositeProvider, systemCurrency);
		} else {
			Calculator calculator = fid.getCalculator();
			return calculator.calculateCompositeValue(fid, compositeProvider);
		}
	}

	/**
	 * Only use {@link CurrencyContextCalculator#calculateComponentCurrency} if this is a {@link TMField#getCalculator()} instance of {@link CurrencyContextCalculator}
	 * This is for special styles that may change which currency to apply to a rollup or working order
	 */
	public static CalculatorValue calculateComponentValueCurrency(TMField fid, CalculatorProvider calculatorProvider, String currency) {
		if (!(fid.getCalculator() instanceof CurrencyContextCalculator)) {
			throw new IllegalArgumentException(fid.toString() + " is not a currency calculator");
		}
		CurrencyContextCalculator identityCalculator = (CurrencyContextCalculator)fid.getCalculator();
		return identityCalculator.calculateComponentCurrency(fid, calculatorProvider, currency);
	}

	/**
	 * Copy of TMField.calculateComponentValue but with an argument instead of TMField
	 */
	public static CalculatorValue calculateComponentValue(String idKey, CalculatorProvider calculatorProvider) {
		TMField fid = TMFields.getFieldByStringKey(idKey);
		// An unknown key throws instead of returning a null value.
		if (fid == null){
			throw new IllegalArgumentException("No " + TMField.class.getSimpleName() + " found for argument " + idKey);
		}
		return calculateComponentValue(fid, calculatorProvider);
	}

	/**
	 * If the {@link TMField} requires a specific currency, we will assume system currency, but this may differ with custom user-defined currency defaults.
	 * Call calculateComponentValueCurrency when a custom user-defined currency default is required
	 */
	public static CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
		if (fid.getCalculator() instanceof CurrencyContextCalculator){
			String systemCurrency = OEFieldPrice.getSystemCurrency();
			return calculateComponentValueCurrency(fid, calculatorProvider, systemCurrency);
		} else {
			Calculator calculator = fid.getCalculator();
			return calculator.calculateComponentValue(fid, calculatorProvider);
		}
	}

	public static Integer getSymbolDecimalPrecision(SymbolData symbolData) {
		try {
			String defaultsKey = OrderEntryDefaults.getKeyBySymbolDataType(symbolData);
			// A null key returns the default without touching the cache. Cache load failures
			// surface as exceptions and, like any other error here, are logged and turned into
			// DEFAULT_PRECISION.
			if (defaultsKey == null) {
				return DEFAULT_PRECISION;
			}
			return DECIMAL_PRECISION_CACHE.get(defaultsKey);
		} catch (Exception e) {
			StringOut.printException(e);
			// fall back, don't die
			return DEFAULT_PRECISION;
		}
	}

	/**
	 * Ratio of Option Spread
	 * E.g. 1x2
	 */
	public static double optionSpreadRatio(OrderMessage buyMessage, OrderMessage sellMessage) {
		// buy side
		OEFieldLong buyContracts = buyMessage.getLong(65369);
		// Each side prefers field 65369 and falls back to 22. If either side has neither, or the
		// sell count is not positive, the ratio is 0.0.
		if (buyContracts == null){
			buyContracts = buyMessage.getLong(22);
		}
		if (buyContracts == null) {
			return 0.0;
		}
		// sell side
		OEFieldLong sellContracts = sellMessage.getLong(65369);
		if (sellContracts == null){
			sellContracts = sellMessage.getLong(22);
		}
		if (sellContracts == null) {
			return 0.0;
		}
		long sellContract = sellContracts.getLongInteger();
		if (sellContract <= 0) {
			return 0.0;
		}
		long buyContract = buyContracts.getLongInteger();
		return (double) buyContract / sellContract;
	}

	/**
	 * Returns the corresponding "Display Price Base" or iOE_PRICE_BASE for the given oe message and symbol data.
	 */
	public static int getDisplayPriceBase(CalculatorProvider calculatorProvider) {
		int displayPriceBase = 22;
		OrderMessage message = calculatorProvider.getOrderMessage();
		OEFieldLong priceBaseField = message.getLong(350);
		// The order's own price base takes precedence over the symbol's.
		if (priceBaseField != null) {
			displayPriceBase = priceBaseField.getInteger();
		} else {
			SymbolData symbolData = calculatorProvider.getSymbolData();
			displayPriceBase = symbolData.getDisplayPriceBase();
		}
		return displayPriceBase;
	}

	/**
	 * Determines Greatest Common Divisor of two longs
	 */
	private static long gcdLong(long a, long b) {
		// returns GCD of a & b
		while (b>0) {
			// Euclid's step: gcd(12, 18) runs (12,18), (18,12), (12,6), (6,0) and returns 6. A
			// zero b returns a unchanged.
			long temp = b;
			b = (a % b);
			a = temp;
		}
		return a;
	}

	/**
	 * Determines the lowest common multiple of two longs
	 */
	private static long lcm(long a, long b) {
		if(a !=0 && b !=0){
			// Example: lcm(4, 6) = 24 / 2 = 12. Either argument being 0 gives 0.
			return (Math.abs(a*b)/gcdLong(a, b));
		} else{
			return 0;
		}
	}

	/**
	 * Determines Greatest Common Divisor for Iterable group of longs
	 */
	public static long gcd(Iterable<Long> longs) {
		// An empty group gives 0. Example: 12, 18, 8 gives 6, then 2.
		if(Iterables.isEmpty(longs)){
			return 0;
		}
		// set result to first value
		Iterator<Long> iterator = longs.iterator();
		long result = iterator.next();
		while(iterator.hasNext()){
			result = gcdLong(result, iterator.next());
		}
		return result;
	}

	/**
	 * Determines the lowest common multiple for Iterable group of longs
	 */
	public static long lcm(Iterable<Long> longs) {
		// An empty group gives 0, and once a 0 appears the running result stays 0. Example: 4, 6,
		// 10 gives 12, then 60.
		if(Iterables.isEmpty(longs)){
			return 0;
		}
		// set result to first value
		Iterator<Long> iterator = longs.iterator();
		long result = iterator.next();
		while(iterator.hasNext()){
			result = lcm(result, iterator.next());
		}
		return result;
	}

	/**
	 * This method will retrieve the options Contract Multiplier so it can be used in P&L or MarketValue calculations
	 * First if it is an option contract a default of 100 is set, this will be overruled if there is an iOE_CONTRACT_SIZE tag, if that tag is set to 0 the multiplier is 1
	 * if there is no iOE_CONTRACT_SIZE tag then the contract size is 100 for options not stocks, for stocks the multiplier is 1
	 */
	public static int getOptionsContractMultiplier(OrderMessage message) {
		return getOptionsContractMultiplier(message, null);
	}

	/**
	 * This method will retrieve the options Contract Multiplier so it can be used in P&L or MarketValue calculations
	 */
	public static int getOptionsContractMultiplier(OrderMessage message, SymbolData symbolData) {
		// A contract size on the message wins, with 0 read as 1. Otherwise, symbol data, when
		// given, replaces the option default of 100, even when contractSize returns 0. Without
		// either, options get 100 and everything else 1.
		int multiplier = 1;
		if(message.isOption()) {
			multiplier = 100;
		}
		OEFieldLong field = message.getOEFieldLong(OEFieldIDs.iOE_CONTRACT_SIZE);
		if(field == null) {
			if (symbolData != null) {
				multiplier = contractSize(symbolData);
			}
		} else {
			int value = field.getInteger();
			multiplier = (value==0)?1:value;
		}
		return multiplier;
	}

	public static boolean isOptionOrFutureOption(OrderMessage message) {
		boolean isOption = false;
		OEFieldLong field = message.getOEFieldLong(OEFieldIDs.iOE_SECURITY_TYPE);
		if(field != null){
			int fieldType = field.getInteger();
			// Only security types 2 and 4 count, and a missing field means false.
			isOption = fieldType == 2 || fieldType == 4;
		}
		return isOption;
	}

	public static class SidePredicate implements Predicate<CalculatorProvider> {

		final TradeType tradeType;

		public SidePredicate(TradeType tradeType) {
			this.tradeType = tradeType;
		}

		@Override
		public boolean test(CalculatorProvider calculatorProvider){
			boolean isMatchingSide;
			OrderMessage message = calculatorProvider.getOrderMessage();

			// All buy variants share the same isBuySide test and all sell variants the same
			// isSellSide test, so BUY_COVER matches exactly what BUY matches. NONE matches only
			// messages whose own trade type is NONE, and any other type matches nothing.
			switch(tradeType){
				case BUY:
				case BUY_COVER:
				case BUY_MINUS:
				case BUY_SPREAD:
					isMatchingSide =  SideValueCalculator.isBuySide(message);
					break;
				case SELL:
				case SELL_SHORT:
				case SELL_SHORT_EXEMPT:
				case SELL_SPREAD:
				case SELL_PLUS:
					isMatchingSide =  SideValueCalculator.isSellSide(message);
					break;
				case NONE:
					isMatchingSide = TradeType.fromOrderMessage(message) == TradeType.NONE;
					break;
				default:
					isMatchingSide = false;
					break;
			}
			return isMatchingSide;
		}
	}

	public static final Predicate<CalculatorProvider> IS_BUY_SIDE = new SidePredicate(TradeType.BUY);
	public static final Predicate<CalculatorProvider> IS_SELL_SIDE = new SidePredicate(TradeType.SELL);

	public enum LegSide {
		BUY_SIDE_LEG(IS_BUY_SIDE), SELL_SIDE_LEG(IS_SELL_SIDE);

		public final Predicate<CalculatorProvider> sidePredicate;

		LegSide(Predicate<CalculatorProvider> sidePredicate) {
			this.sidePredicate = sidePredicate;
		}

		public LegSide negate() {
			// Swaps the buy and sell legs.
			return this == BUY_SIDE_LEG ? SELL_SIDE_LEG : BUY_SIDE_LEG;
		}
	}

	public static CalculatorValue calculateAvailableQuantity(TreeTableNode treeTableNode, Optional<Integer> defaultShares) {
		// Optional.orElse evaluates its argument first, so the target lookup runs even when
		// defaultShares is present; its result is then discarded.
		int shares = defaultShares.orElse(
			treeTableNode.findFirst(ProviderDomain.TARGET)
				.map(c -> OrderMessages.getInteger(c.getOrderMessage(), Integer.valueOf(22), 0))
				.orElse(0)
		);
		int sharesWithOverfill = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36873")).getInteger();
		int exposedQty = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871")).getInteger();
		int leavesQty = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872")).getInteger();

		// The result is the smallest of shares, sharesWithOverfill - exposedQty and leavesQty,
		// floored at 0. Example: shares 500, sharesWithOverfill 400, exposedQty 100 and leavesQty
		// 250 give 300, then 250.
		int availableQty = sharesWithOverfill - exposedQty;
		int availableQuantity;
		if (shares > availableQty) {
			// shares options higher than available quantity: include shares overfill in calculation
			availableQuantity = availableQty;
		} else {
			// shares option lower than available quantity. don't include shares overfill in calculation
			availableQuantity = shares;
		}
		if (availableQuantity > leavesQty) {
			availableQuantity = leavesQty;
		}
		if (availableQuantity < 0) {
			availableQuantity = 0;
		}

		return CalculatorValues.integerValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"), availableQuantity);
	}

	public static CalculatorValue calculatePercentOriginalQuantity(double percentQuantity, TreeTableNode treeTableNode) {
		// Values above 1 are read as percentages, so 25 becomes 0.25, while exactly 1 means the
		// whole quantity. Example: original 1000, exposed 700 and 50% give 500, capped at 300.
		// Math.round rounds halves up.
		if (percentQuantity > 1) {
			percentQuantity = percentQuantity / 100;
		}

		int originalQuantity = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22")).intValue();
		int exposedQuantity = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871")).intValue();
		int percentOriginalQuantity = (int)Math.round(originalQuantity * percentQuantity);

		if (percentOriginalQuantity > originalQuantity - exposedQuantity) {
			percentOriginalQuantity = originalQuantity - exposedQuantity;
		}
		if (percentOriginalQuantity < 0) {
			percentOriginalQuantity = 0;
		}

		return CalculatorValues.integerValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"), percentOriginalQuantity);
	}

	public static int computePercentQuantity(TMProperties tmProperties, SymbolData symbolData, final int minShares, int quantity, double percent) {
		// Boolean.valueOf is true only for "true" in any case, so rounding stays off unless the
		// property holds some other text. With rounding off, the behavior stays "none" and the
		// result is only truncated by the final int cast.
		boolean dash2ViewDisableRounding = Boolean.valueOf(tmProperties.getProperty("dash2.view.disable.rounding", Boolean.TRUE.toString()));
		String roundingBehaviorSetting = "oe.default.rounding.none";
		int roundingInterval = 0;
		if (!dash2ViewDisableRounding) {
			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			if (oeDefaults != null) {
				OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(symbolData);
				if (orderDefaultSet != null) {
					roundingBehaviorSetting = orderDefaultSet.getProperty("oe.default.rounding.behavior", "oe.default.rounding.none");
					if (!"oe.default.rounding.none".equalsIgnoreCase(roundingBehaviorSetting)) {
						// define rounding interval:
						String roundingQuantitySetting = orderDefaultSet.getProperty("oe.default.rounding.quantity.string", "oe.default.rounding.quantity.lot.string");
						switch (roundingQuantitySetting) {
							case "oe.default.rounding.quantity.static.string":
								roundingInterval = orderDefaultSet.getIntProperty("oe.default.rounding.quantity.static.value", 100);
								break;
							case "oe.default.rounding.quantity.lot.string":
							default:
								SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
								// A missing or zero round lot falls back to the default order
								// size, which defaults to 1. The attribute value is cast to Long,
								// so any other value type throws ClassCastException.
								if (roundLotSize == null || ((Long) roundLotSize.getValue()) == 0) {
									roundingInterval = orderDefaultSet.getIntProperty("oe.default.size", 1);
								} else {
									roundingInterval = ((Long)roundLotSize.getValue()).intValue();
								}
								break;
						}
					}
				}
			}
		}

		double pctQuantity = quantity * percent;

		switch(roundingBehaviorSetting) {
			case "oe.default.rounding.nearest":
				pctQuantity = roundToNearest(pctQuantity, roundingInterval);
				break;
			case "oe.default.rounding.up":
				pctQuantity = roundUp(pctQuantity, roundingInterval);
				break;
			case "oe.default.rounding.down":
				pctQuantity = roundDown(pctQuantity, roundingInterval, quantity, percent);
				break;
			default:
				// do nothing
				break;
		}

		// This floor runs after rounding, and it never exceeds the original quantity. Quantity
		// 1000 at 5% gives 50, which minShares 100 raises to 100. Quantity 80 at 5% gives 4, which
		// is raised only to 80.
		if (pctQuantity < minShares) {
			pctQuantity = Math.min(minShares, quantity);
		}
		if (pctQuantity < 0) {
			pctQuantity = 0;
		}
		return (int)pctQuantity;
	}
	/**
	 * Rounds the number to the nearest multiple of the "roundingInterval."
	 * <pre>
	 * Examples:
	 * > roundToNearest(101, 100);
	 * 100
	 *
	 * > roundToNearest(99, 100);
	 * 100
	 * </pre>
	 * @param pctQuantity Number to be rounded
	 * @param roundingInterval Used to define what multiple pctQuantity should be rounded to
	 * @return An {@code int} representing a rounded pctQuantity. Value is an integer because of real dashTrader quantities only support ints.
	 */
	protected static int roundToNearest(double pctQuantity, int roundingInterval) {
		if (roundingInterval >= 1) { //roundingInterval is invalid if <= 0
			// Exactly half an interval rounds up: 150 with 100 gives 200, while 149.9 gives 100.
			// An interval below 1 only truncates.
			if (pctQuantity % roundingInterval >= roundingInterval / 2.0) {
				pctQuantity = (((int) pctQuantity) / roundingInterval * roundingInterval) + roundingInterval; //Take pctQuantity (truncate as integer only), limit to multiples of qtyMultipleInteger, and move to next multiple (1499 would go to 1500 if qtyMultipleInteger = 100)
			} else {
				pctQuantity = (((int) pctQuantity) / roundingInterval * roundingInterval); //Take pctQuantity (truncate as integer only) and limit to multiples of qtyMultipleInteger (1421 would be 1400 if qtyMultipleInteger = 100)
			}
		}
		return (int) pctQuantity;
	}

	/**
	 * Rounds the number up to the next multiple of the "qtyMultiple." A decimal n point value will always round up in this method.
	 * <pre>
	 * Examples:
	 * > roundUp(100.1, 100);
	 * 200
	 *
	 * > roundUp(100.0, 100);
	 * 100
	 *
	 * > roundUp(100.1, 1);
	 * 101
	 * </pre>
	 * @param pctQuantity Number to be rounded
	 * @param roundingInterval Used to define what multiple pctQuantity should be rounded to
	 * @return An {@code int} representing a rounded pctQuantity. Value is an integer because of real dashTrader quantities only support ints.
	 */
	protected static int roundUp(double pctQuantity, int roundingInterval) {
		if (roundingInterval >= 1) { //roundingInterval is invalid if <= 0
			if (roundingInterval > 1) { //Check if rounding to multiple of 2 or more
				if (pctQuantity % roundingInterval != 0) { //Values already on a multiple stay unchanged
					pctQuantity = (((int) pctQuantity) / roundingInterval * roundingInterval) + roundingInterval; //Take pctQuantity (truncate as integer only), limit to multiples of qtyMultipleInteger, and move to next multiple (1499 would go to 1500 if qtyMultipleInteger = 100)
				}
			} else {
				// With an interval of 1, any fraction adds 1: 100.1 gives 101, while 100.0 stays
				// 100.
				pctQuantity = pctQuantity / roundingInterval * roundingInterval;
				if (pctQuantity > (int) pctQuantity) {
					pctQuantity += roundingInterval;
				}
			}
		}
		return (int) pctQuantity;
	}

	/**
	 * Rounds the number down to the next previous multiple of the "qtyMultiple."
	 * <pre>
	 * Examples:
	 * > roundDown(300.1, 100);
	 * 300
	 *
	 * > roundDown(99.9, 1);
	 * 99
	 * </pre>
	 * @param pctQuantity Number to be rounded
	 * @param roundingInterval Used to define what multiple pctQuantity should be rounded to
	 * @param quantity Original Quantity
	 * @param percent Percent Quantity or Quantity Percent Multiplier value
	 * @return An {@code int} representing a rounded pctQuantity. Value is an integer because of real dashTrader quantities only support ints.
	 */
	protected static int roundDown(double pctQuantity, int roundingInterval, int quantity, double percent) {
		if (roundingInterval >= 1) { //roundingInterval is invalid if <= 0
			// Truncates first, then drops to the multiple: 399.9 with 100 gives 300.
			pctQuantity = ((int) pctQuantity) / roundingInterval * roundingInterval;
		}
		return (int) pctQuantity;
	}

	/**
	 * Calculate Percent of Quantity method - define the new orders quantity, based on the Percent Quantity parameter that was entered.
	 * Then the Quantity Available (Exposed - New Quantity) is check and is the New Quantity is greater than the remaining quantity to expose
	 * the New Quantity is then changed to match the Quantity Available. If the New Quantity is less than 0 if is changed to 0.
	 *
	 * @param tmProperties properties supplying the rounding and minimum share settings
	 * @param percent Percent of quantity to calculate
	 * @param treeTableNode Node to calculate against
	 * @param isExcludePending should pending exposed metadata be exclued when calculating available to expose
	 * @return the new order quantity as an integer value
	 */
	public static CalculatorValue calculatePercentTrueUpQuantity(TMProperties tmProperties, double percent, TreeTableNode treeTableNode, boolean isExcludePending) {
		// Same scaling as above: 50 becomes 0.5, and 1 stays 100%.
		if (percent > 1) {
			percent = percent / 100;
		}

		int targetQuantity = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22")).getInteger();
		int exposedQuantity = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871")).getInteger();
		CalculatorValue symbol = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"));
		SymbolData nodeSymbolData = null;
		if (symbol instanceof SymbolCalculatorValue) {
			nodeSymbolData = ((SymbolCalculatorValue) symbol).getSymbolData();
		}

		// Defaults to 100 when the property is absent. nodeSymbolData stays null when the symbol
		// value is not a SymbolCalculatorValue.
		int minShares = tmProperties.getIntProperty("dash2.view.quantity.minimum.shares", 100);
		int percentQuantity = computePercentQuantity(tmProperties, nodeSymbolData, minShares, targetQuantity, percent);

		// calculate how much we would like to expose
		int checkQuantity;
		if (isExcludePending) {
			// With pending excluded, the comparison uses OE field 36876 instead of the exposed
			// quantity.
			checkQuantity = treeTableNode.findOEField(36876).getDataAsInt();
		} else {
			// if we are not excluding Pending, we want to know how much we would like to culmiativly have exposed
			checkQuantity = exposedQuantity;
		}

		// Example: target 1000, exposed 200 and 50% give 500 and an order of 300. With 600 already
		// exposed the order becomes 0.
		int orderQuantity = percentQuantity - (checkQuantity);

		// if we are not part way there
		if (orderQuantity < 0) {
			orderQuantity = 0;
		}
		int sharesLessExposed = Math.max(0, targetQuantity - exposedQuantity);
		if (orderQuantity > sharesLessExposed) {
			orderQuantity = sharesLessExposed;
		}

		return CalculatorValues.integerValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"), orderQuantity);
	}


	public static CalculatorValue calculatePercentLeavesQuantity(double percentQuantity, TreeTableNode treeTableNode) {
		if (percentQuantity > 1) {
			percentQuantity = percentQuantity / 100;
		}

		// Only a zero floor applies here; unlike the original-quantity variant, exposure does not
		// cap the result.
		int leavesQuantity = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872")).intValue();
		int percentLeavesQuantity = (int)Math.round(leavesQuantity * percentQuantity);

		if (percentLeavesQuantity < 0) {
			percentLeavesQuantity = 0;
		}

		return CalculatorValues.integerValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"), percentLeavesQuantity);
	}

	public static String getSymbolCurrencyName(SymbolData symbolData) {
		String currency = null;
		if (symbolData != null) {
			// A null symbol, attribute or formatted string gives null; otherwise the name is
			// upper-cased.
			SymbolAttributeData sad = symbolData.getAttribute(258);
			if (sad != null) {
				String formattedString = sad.getFormattedString();
				if (formattedString != null) {
					currency = formattedString.toUpperCase();
				}
			}
		}
		return currency;
	}

}
