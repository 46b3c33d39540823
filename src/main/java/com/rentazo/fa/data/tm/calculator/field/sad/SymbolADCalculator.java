/*
 * Computes a symbol attribute column for an order row, either for one provider or for a composite
 * of many. Single providers go straight to the shared SadBiFunction. Composites without synthetics
 * use their targets if present, else their orders, and merge the values into one value or a
 * multiple marker. Composites with synthetics are split by the static predicates into multileg
 * spread, monitored-pairs and option-spread groups. The first two groups reuse SadBiFunction per
 * provider, option spreads are priced by summing leg-ratio-weighted market values per side through
 * legRatioFun, and the three partial values are added.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

/**
 * Returns a Symbol Attribute Data field
 */
public class SymbolADCalculator
        implements Calculator
{
    /**
     * Same id that is passed to sadFun; getSadId returns it, and calculateSyntheticValue reads it
     * back through sadFun.sadId.
     */
    final int sadId;

    /**
     * A single SadBiFunction reused for every provider in every stream below; its fields are
     * final, so repeated apply calls do not affect one another.
     */
    final SadBiFunction sadFun;

    public SymbolADCalculator(final Integer fidId, final int sadId)
    {
        this.sadId = sadId;
        sadFun = new SadBiFunction(fidId, sadId);
    }

    /**
     * Returns a field calculated from a given provider.
     */
    @Override
    public CalculatorValue calculateComponentValue(
            final TMField field,
            final CalculatorProvider calculatorProvider)
    {
        // A single provider needs no merging, so the attribute value, including any monitor-pairs
        // Ask/Bid remapping, is returned directly.
        return sadFun.apply(field, calculatorProvider);
    }

    /**
     * Returns a field calculated from the merged set of provider combined in the given provider.
     */
    @Override
    public CalculatorValue calculateCompositeValue(
            final TMField fid,
            final Composite compositeProvider)
    {

        // This check runs before the synthetic branch, so an empty pairs header row never reaches
        // the per-provider calculations.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            // we'd like multileg header in monitor pair to show null not ""
            return CalculatorValues.nullValue(fid);
        }

        // hasSynthetics decides the branch: synthetic composites need aggregation per group,
        // others a plain same-or-multiple merge.
        return compositeProvider.hasSynthetics() ? calculateSyntheticValue(fid, compositeProvider)
                                                                            : calculateTargetOrderValue(fid, compositeProvider);
    }

    /**
     * Aggregates the multileg spread, monitored pairs and option spread values of a synthetic composite.
     */
    private CalculatorValue calculateSyntheticValue(
            final TMField fid,
            final Composite composite)
    {

        // Calculate synthetic (symbol attribute) values.
        final CalculatorValue mlsValue = composite.stream()
                .filter(IS_SYNTHETIC_MULTILEG_SPREAD_CALCULATOR_PROVIDER)
                .map(p -> sadFun.apply(fid, p))
                .collect(Collectors
                        .collectingAndThen(Collectors.toList(), values -> CalculatorValues.sameValueOrMultiple(fid, values)));

        // Display empty string for missing ":Pair" orders in MonitoredPairs
        // Prefer ":pairs:" sub-order instead of the ":pair" order to show in
        // "Ask" and "Bid" fields.
        CalculatorValue pairsValue = CalculatorValues.stringValue(fid, "");
        // containsValue tests the field's id against the map's values, which are the field ids
        // 45091, 45090 and 45172, not against attribute ids; for any other field pairsValue stays
        // the empty string.
        if (PAIR_FUNCTIONS.containsValue(fid.getId())) {
            // Calculate values for the monitor pairs.
            CalculatorValue mPairsValue = composite.stream()
                    .filter(IS_MONITORED_PAIRS_CALCULATOR_PROVIDER)
                    .map(p -> sadFun.apply(fid, p))
                    .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                          values -> CalculatorValues.sameValueOrMultiple(fid, values)));

            // When the synthetic monitored-pairs providers give a null or empty value, the
            // fallback uses synthetic pairs providers whose order carries a string for 843 instead
            // of 1348; the fallback result is used as is, even if it is also empty.
            pairsValue = mPairsValue.isNullOrEmpty() ? composite.stream()
                    .filter(IS_ORDER_MONITORED_PAIRS_CALCULATOR_PROVIDER)
                    .map(p -> sadFun.apply(fid, p))
                    .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                          values -> CalculatorValues.sameValueOrMultiple(fid, values))) : mPairsValue;
        }

        // Calculate synthetic "computed" values.
        final CalculatorValue spreadValue =
                calculateOptionSpreadValue(fid, sadFun.sadId, composite.stream()
                        .filter(IS_OPTION_SPREAD_CALCULATOR_PROVIDER)
                        .collect(Collectors.toList()));

        // The three partial values are combined with add in a fixed order; a group with no
        // matching providers contributes the empty pairs string or the null from
        // calculateOptionSpreadValue.
        return mlsValue.add(pairsValue).add(spreadValue);
    }

    private CalculatorValue calculateTargetOrderValue(
            final TMField fid,
            final Composite provider)
    {
        // Targets take precedence over orders; only one of the two collections is used.
        final Collection<? extends CalculatorProvider> calculatorProviders = provider.hasTargets() ? provider.getTargets()
                                                                                                    : provider.getOrders();

        // Merging is delegated to Calculators with sadFun, so each provider's value goes through
        // the same remapping as a single row.
        return Calculators.calculateValueOrMultiple(fid, sadFun, calculatorProviders);
    }

    public int getSadId()
    {
        return sadId;
    }

    /**
     * Calculate the composite synthetic ASK/BID for option spreads.
     */
    static CalculatorValue calculateOptionSpreadValue(
            final TMField fid,
            final int sadId,
            final Collection<AbstractCalculatorProvider> providers)
    {
        // With no option-spread legs there is nothing to price, so null is returned before any
        // sums; this covers composites whose synthetics are all multileg spreads or pairs.
        if (providers.isEmpty()) return CalculatorValues.nullValue(fid);

        switch (sadId) {

        // Synthetic Ask values buy legs at their ask (34) and sell legs at their bid (35);
        // marketRatioSum negates the sell side when there is no equity leg. Example: a buy leg
        // with ratio 1, ask 2.50 and contract size 100 gives 250, and a sell leg with ratio 1, bid
        // 1.00 and contract size 100 gives -100, so (250 - 100) / 100 = 1.5.
        case 34: {
            final double buySideRatioSum = marketRatioSum(providers, Calculators.LegSide.BUY_SIDE_LEG, MARKET_FUNCTIONS.get(34));
            final double sellSideRatioSum =
                    marketRatioSum(providers, Calculators.LegSide.SELL_SIDE_LEG, MARKET_FUNCTIONS.get(35));
            return CalculatorValues.valueOf(fid, (buySideRatioSum + sellSideRatioSum) / 100.0d);
        }

        // Synthetic Bid mirrors case 34: buy legs are valued at their bid (35) and sell legs at
        // their ask (34), so the result is the buy-side bids less the sell-side asks, divided by
        // 100.
        case 35: {
            final double buySideRatioSum = marketRatioSum(providers, Calculators.LegSide.BUY_SIDE_LEG, MARKET_FUNCTIONS.get(35));
            final double sellSideRatioSum =
                    marketRatioSum(providers, Calculators.LegSide.SELL_SIDE_LEG, MARKET_FUNCTIONS.get(34));
            return CalculatorValues.valueOf(fid, (buySideRatioSum + sellSideRatioSum) / 100.0d);
        }

        default: {

            // Other attributes use the same function for both sides; an id without an entry in
            // MARKET_FUNCTIONS yields null rather than a zero sum.
            final legRatioFun marketDataCalculator = MARKET_FUNCTIONS.get(sadId);
            if (marketDataCalculator == null) {
                return CalculatorValues.nullValue(fid);
            }
            final double leftSideRatioSum =
                    marketRatioSum(providers, Calculators.LegSide.BUY_SIDE_LEG, marketDataCalculator);
            final double rightSideRatioSum =
                    marketRatioSum(providers, Calculators.LegSide.SELL_SIDE_LEG, marketDataCalculator);

            // For 108, where the contract size stays 1: a buy leg with ratio 2 and value 10 gives
            // 20, and a sell leg with ratio 1 and value 5 gives -5, so (20 - 5) / 100 = 0.15.
            return CalculatorValues.valueOf(fid, (leftSideRatioSum + rightSideRatioSum) / 100.0d);
        }
        }
    }

    /**
     * Calculates the sum of ratios for either the buy|left side or sell|right side.
     */
    static double marketRatioSum(
            final Collection<AbstractCalculatorProvider> calculatorProviders,
            final Calculators.LegSide binarySide,
            final ToDoubleFunction<CalculatorProvider> marketRatioSideCalculator)
    {
        // Only providers that match the side predicate are summed, so a side with no legs sums to
        // 0.
        double marketRatioSum = calculatorProviders.stream()
                .filter(binarySide.sidePredicate)
                .mapToDouble(marketRatioSideCalculator)
                .sum();

        // the sign of each side is inverted when the option spread has an equity leg
        final boolean hasEquityLeg = Multilegs.optionSpreadHasEquityLeg(calculatorProviders.stream());
        // The buy side is +1 and the sell side -1, and both flip when the whole collection, not
        // just this side, has an equity leg. With an equity leg, a buy sum of 30 becomes -30 and a
        // sell sum of 12 becomes +12.
        final int sideMultiplier = binarySide == Calculators.LegSide.BUY_SIDE_LEG ? hasEquityLeg ? -1 : 1 : hasEquityLeg ? 1 : -1;
        marketRatioSum *= sideMultiplier;

        return marketRatioSum;
    }

    /**
     * Synthetic component test: the order message has a non-null string for 1348.
     */
    static Predicate<CalculatorProvider> IS_SYNTHETIC_SYMBOL_CALCULATOR_PROVIDER =
            calculatorProvider -> calculatorProvider
                    .getOrderMessage().getString(1348) != null;

    /**
     * Test used only for the pairs fallback group: the order message has a non-null string for
     * 843.
     */
    static Predicate<CalculatorProvider> IS_PAIR_NON_SYNTHETIC_SYMBOL_CALCULATOR_PROVIDER =
            calculatorProvider -> calculatorProvider
                    .getOrderMessage().getString(843) != null;

    static Predicate<CalculatorProvider> IS_SYNTHETIC = CalculatorProviders::isSyntheticProvider;

    /**
     * The multileg spread type is decided by Multilegs from the order message alone.
     */
    static Predicate<CalculatorProvider> IS_MULTILEG_SPREAD_CALCULATOR_PROVIDER = (calculatorProvider) -> {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        return Multilegs.isMultiLegSpreadType(message);
    };

    static Predicate<CalculatorProvider> IS_PAIRS_CALCULATOR_PROVIDER = (calculatorProvider) -> {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        return Multilegs.isPairsType(message);
    };

    /**
     * Synthetic providers with a synthetic component symbol.
     */
    static Predicate<CalculatorProvider> IS_SYNTHETIC_CALCULATOR_PROVIDER = IS_SYNTHETIC
            .and(IS_SYNTHETIC_SYMBOL_CALCULATOR_PROVIDER);

    /**
     * Synthetic composite multileg spread calculators.
     */
    static Predicate<CalculatorProvider> IS_SYNTHETIC_MULTILEG_SPREAD_CALCULATOR_PROVIDER = IS_SYNTHETIC_CALCULATOR_PROVIDER
            .and(IS_MULTILEG_SPREAD_CALCULATOR_PROVIDER);

    /**
     * Synthetic composite monitored pairs calculators.
     */
    static Predicate<CalculatorProvider> IS_MONITORED_PAIRS_CALCULATOR_PROVIDER = IS_SYNTHETIC_CALCULATOR_PROVIDER
            .and(IS_PAIRS_CALCULATOR_PROVIDER);

    /**
     * For checking account of monitored Pairs.
     */
    static Predicate<CalculatorProvider> IS_ORDER_MONITORED_PAIRS_CALCULATOR_PROVIDER = IS_SYNTHETIC
            .and(IS_PAIR_NON_SYNTHETIC_SYMBOL_CALCULATOR_PROVIDER)
            .and(IS_PAIRS_CALCULATOR_PROVIDER);

    /**
     * Option spreads.
     */
    static Predicate<CalculatorProvider> IS_OPTION_SPREAD_CALCULATOR_PROVIDER =
            (calculatorProvider) -> {
                // Of the three groups priced in calculateSyntheticValue, only this one does not
                // also require IS_SYNTHETIC, so every option-spread provider in the composite is
                // included.
                final OrderMessage message = calculatorProvider.getOrderMessage();
                return Multilegs.isOptionSpreadType(message);
            };

    /**
     * Leg ratio functions by symbol attribute id.
     */
    final static Map<Integer, legRatioFun> MARKET_FUNCTIONS = ImmutableMap.<Integer, legRatioFun> builder()
            .put(35, new legRatioFun(35))
            .put(34, new legRatioFun(34))
            .put(116, new legRatioFun(116))
            .put(202, new legRatioFun(202))
            .put(108, new legRatioFun(108))
            .put(104, new legRatioFun(104))
            .put(111, new legRatioFun(111))
            .put(121, new legRatioFun(121))
            .build();

    /**
     * Maps the target symbol attribute id to the field id used for the "pairs:" sub order.
     */
    final static Map<Integer, Integer> PAIR_FUNCTIONS = ImmutableMap.<Integer, Integer> builder()
            .put(35, 45091)
            .put(34, 45090)
            .put(116, 45172)
            .build();

    /**
     * Handles the market price ratio calculation for the options spread for each leg.
     */
    static public class legRatioFun
            implements ToDoubleFunction<CalculatorProvider>
    {
        /**
         * Attribute id read from each leg's symbol data; it also decides whether the contract size
         * applies.
         */
        final int symbolConstant;

        public legRatioFun(final int symbolConstant)
        {
            this.symbolConstant = symbolConstant;
        }

        @Override
        public double applyAsDouble(final CalculatorProvider calculatorProvider)
        {
            final OrderMessage message = calculatorProvider.getOrderMessage();
            // A leg without a ratio counts as ratio 1.
            final double legRatio = Multilegs.legRatio(message).orElse(1.0d);

            final SymbolData symbolData = calculatorProvider.getSymbolData();
            final double symbolDataValue = symbolDataValue(symbolData);

            // multiplier equals one for non-options
            int contractSize = 1;

            // The contract size applies only to attributes 34, 35, 116 and 202; all others keep
            // the multiplier 1.
            switch (symbolConstant) {
            case 34:
            case 35:
            case 116:
            case 202:
                // Both the spread type and the option flag must hold; otherwise, or when field
                // 1298 is absent, the contract size stays 1.
                if (Multilegs.isOptionSpreadType(message) && message.isOption()) {
                    // The cast expects field 1298, when present, to be an OEFieldLong; its integer
                    // value becomes the multiplier.
                    OEFieldLong contractSizeField = (OEFieldLong) message.findField(1298);
                    if (contractSizeField != null) {
                        contractSize = contractSizeField.getInteger();
                    }
                }
                break;
            default:
            }

            return calculateMarketPriceRatio(legRatio, symbolDataValue, contractSize);
        }

        private double symbolDataValue(final SymbolData symbolData)
        {
            // Starts at 0.0, so a leg with no attribute, or one with a non-numeric value, adds
            // nothing to the side sum.
            double price = 0.0d;

            // retrieve value of symbol attribute from symbol attribute data... mind null pointer
            final SymbolAttributeData sad = Calculators.sadValue(symbolConstant, symbolData);

            // Price attributes are read through getDoubleValue; other attributes count only if
            // their raw value is a Number.
            if (sad instanceof PriceAD) {
                final PriceAD priceAD = (PriceAD) sad;
                price = priceAD.getDoubleValue();
            }
            else if (sad != null) {
                final Object sadValue = sad.getValue();
                if (sadValue instanceof Number) {
                    price = ((Number) sadValue).doubleValue();
                }
            }
            return price;
        }

        private double calculateMarketPriceRatio(
                final double legRatio,
                final double legMktPrice,
                final int contractSize)
        {
            // Example: ratio 2, price 1.25 and contract size 100 give 250.0.
            return legRatio * legMktPrice * contractSize;
        }
    }
}
