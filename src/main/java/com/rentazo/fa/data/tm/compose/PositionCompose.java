/*
 * Computes percent-invested columns for a basket view: each order position's long, short and
 * combined exposure and market value as a share of the basket-wide totals. Four per-position
 * values come from their field calculators, are converted with a rate from the position's
 * first-order currency to a target currency, and are kept in maps keyed by ComposeContext. Service
 * messages, symbol updates and column-format changes refresh those maps. Then updateInvestedFields
 * sums each map, divides each position's value by the matching total, and pushes the resulting
 * fields into each context through replaceFields. All of this is skipped unless the column format
 * holds at least one of the six percent-invested fields, and switching that off drops the stored
 * values.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.ActorRef;

import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculators;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * extends {@link AbstractCompose} to determine percentinvested, which is the ratio of the current position's marketvalue to the basket's total marketvalue
 *
 */
@SuppressWarnings("MagicNumber")
public class PositionCompose extends AbstractCompose {
    /**
     * Source fields whose calculators produce the per-position values. These values feed both the
     * basket sums and each position's numerators. They are resolved once, when the class loads.
     */
    static final TMField LONG_EXPOSURE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65390");
    static final TMField SHORT_EXPOSURE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65391");
    static final TMField LONG_MARKET_VALUE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65423");
    static final TMField SHORT_MARKET_VALUE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65424");
    /**
     * The six output fields; if any one is in the column format, isSumCalculationsEnabled turns
     * on. Their keys carry the same numbers that calculatePctInvested writes as field ids, and
     * 65210 and 65216 are the combined long plus short variants.
     */
    static final Set<TMField> PCT_INVESTED_FIELDS = ImmutableSet.of(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65210"),
                                                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65211"),
                                                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65212"),
                                                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65216"),
                                                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65217"),
                                                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65218"));
    /**
     * Latest normalized value of each source field per position. Entries may hold null, empty or
     * failed values: the sums skip null or empty ones, and a ratio needs a DoubleCalculatorValue.
     */
    private final Map<ComposeContext, CalculatorValue> longExposures = Maps.newHashMap();
    private final Map<ComposeContext, CalculatorValue> shortExposures = Maps.newHashMap();
    private final Map<ComposeContext, CalculatorValue> longMarketValues = Maps.newHashMap();
    private final Map<ComposeContext, CalculatorValue> shortMarketValues = Maps.newHashMap();
    /**
     * Output fields built during one updateInvestedFields run, grouped by context so each context
     * gets a single replaceFields call. It is emptied at the end of each run, so it is empty
     * between runs.
     */
    private final HashMultimap<ComposeContext, OEField> cachedFields = HashMultimap.create();

    /**
     * False until setColumnFormat sees a percent-invested column. While false, the maps stay empty
     * and message and symbol handling do no extra work.
     */
    private boolean isSumCalculationsEnabled = false;

    public PositionCompose(final BasketType basketType, final ComputeDomain assemblerType, final ActorRef aggregateBuilderRef) {
        super(basketType, assemblerType, aggregateBuilderRef);
    }

    /**
     * Resets the base state and all per-position values together, so no stale position survives
     * into later sums.
     */
    @Override
    void clear() {
        super.clear();
        longExposures.clear();
        shortExposures.clear();
        longMarketValues.clear();
        shortMarketValues.clear();
        cachedFields.clear();
    }


    /**
     * Each order is composed on its own, keyed by its order id. serviceMessage uses the same id to
     * find the context in orderIdComposites.
     */
    @Override
    String composeIdFrom(final OrderMessage orderMessage) {
        return OrderMessages.getOrderId(orderMessage);
    }

    @Override
    void serviceMessage(final ServiceMessage serviceMessage) {
        // The base handling runs first, so the context lookup below sees what the base class
        // recorded for this message.
        super.serviceMessage(serviceMessage);

        if (!isSumCalculationsEnabled) {   // not needed if the view does not use percent invested columns
            return;
        }

        final ServiceInstruction instruction = serviceMessage.getServiceInstruction();

        for (final OrderMessage orderMessage : serviceMessage) {
            final String orderId = OrderMessages.getOrderId(orderMessage);
            final ComposeContext context = orderIdComposites.get(orderId);

            // ADD and UPDATE recompute all four values so the position's numerators stay in step
            // with its part of the totals. DELETE drops the position so it no longer counts in any
            // sum. Other instructions leave the maps as they are but still trigger a refresh
            // below.
            switch (instruction) {
                case ADD:
                case UPDATE:
                    final CalculatorValue longExposureValue = calculateValue(LONG_EXPOSURE_FIELD, context);
                    longExposures.put(context, longExposureValue);
                    final CalculatorValue shortExposureValue = calculateValue(SHORT_EXPOSURE_FIELD, context);
                    shortExposures.put(context, shortExposureValue);
                    final CalculatorValue longMarketValue = calculateValue(LONG_MARKET_VALUE_FIELD, context);
                    longMarketValues.put(context, longMarketValue);
                    final CalculatorValue shortMarketValue = calculateValue(SHORT_MARKET_VALUE_FIELD, context);
                    shortMarketValues.put(context, shortMarketValue);
                    break;

                case DELETE:
                    longExposures.remove(context);
                    shortExposures.remove(context);
                    longMarketValues.remove(context);
                    shortMarketValues.remove(context);
                    break;

                default:
                    break;
            }
        }

        // Recomputed once after the whole batch rather than per order, since any one change shifts
        // the basket totals and so every position's percentage.
        updateInvestedFields();
    }

    @Override
    void invalidateServiceDomain(final ServiceDomain serviceDomain) {
        // Drops all stored values; they return as later messages or symbol updates recompute them,
        // or when the feature is switched on again. cachedFields needs no clearing here because it
        // is empty between runs.
        super.invalidateServiceDomain(serviceDomain);
        longExposures.clear();
        shortExposures.clear();
        longMarketValues.clear();
        shortMarketValues.clear();
    }

    @Override
    void processSymbol(final SymbolGroup symbolGroup) {
        super.processSymbol(symbolGroup);

        if (!isSumCalculationsEnabled) {   // not needed if the view does not use percent invested columns
            return;
        }

        // A symbol update can change prices or rates for every position sharing that request
        // symbol key. Each linked context is therefore recomputed before the totals are refreshed.
        final RequestSymbolKey requestSymbolKey = symbolGroup.getRequestSymbolKey();
        final Set<ComposeContext> composeContexts = symbolComposites.get(requestSymbolKey);

        for (final ComposeContext context : composeContexts) {
            final CalculatorValue longExposureValue = calculateValue(LONG_EXPOSURE_FIELD, context);
            longExposures.put(context, longExposureValue);
            final CalculatorValue shortExposureValue = calculateValue(SHORT_EXPOSURE_FIELD, context);
            shortExposures.put(context, shortExposureValue);
            final CalculatorValue longMarketValue = calculateValue(LONG_MARKET_VALUE_FIELD, context);
            longMarketValues.put(context, longMarketValue);
            final CalculatorValue shortMarketValue = calculateValue(SHORT_MARKET_VALUE_FIELD, context);
            shortMarketValues.put(context, shortMarketValue);
        }

        updateInvestedFields();
    }

    @Override
    void setColumnFormat(final ListenerColumnFormat columnFormat) {
        super.setColumnFormat(columnFormat);

        // The previous flag is kept so that only transitions act. On to off frees the stored
        // values; off to on fills them for every context in composeKeys and refreshes the
        // percentages. A format change that leaves the flag unchanged does nothing further here.
        final boolean wasSumCalculationEnabled = isSumCalculationsEnabled;

        // The column format is copied into a set of fields; sharing a single field with
        // PCT_INVESTED_FIELDS is enough to enable the sums.
        isSumCalculationsEnabled = !Collections.disjoint(PCT_INVESTED_FIELDS, ImmutableSet.copyOf(columnFormat));

        if (wasSumCalculationEnabled && !isSumCalculationsEnabled) {
            longExposures.clear();
            shortExposures.clear();
            longMarketValues.clear();
            shortMarketValues.clear();
            cachedFields.clear();
        } else if (!wasSumCalculationEnabled && isSumCalculationsEnabled) {
            for (final ComposeContext context : composeKeys.values()) {
                final CalculatorValue longExposureValue = calculateValue(LONG_EXPOSURE_FIELD, context);
                longExposures.put(context, longExposureValue);
                final CalculatorValue shortExposureValue = calculateValue(SHORT_EXPOSURE_FIELD, context);
                shortExposures.put(context, shortExposureValue);
                final CalculatorValue longMarketValue = calculateValue(LONG_MARKET_VALUE_FIELD, context);
                longMarketValues.put(context, longMarketValue);
                final CalculatorValue shortMarketValue = calculateValue(SHORT_MARKET_VALUE_FIELD, context);
                shortMarketValues.put(context, shortMarketValue);
            }
            updateInvestedFields();
        }
    }

    /**
     * Sums each map, then writes up to six ratios for every position present in any map. Example:
     * long exposures of 100 and 300 sum to 400, so the first position gets 65211 = 0.25. With
     * short exposures of 50 and 50, its 65210 is (100 + 50) / (400 + 100) = 0.3.
     */
    private void updateInvestedFields() {
        final BigDecimal longExposureSum = sumCollection(longExposures.values());
        final BigDecimal shortExposureSum = sumCollection(shortExposures.values());
        final BigDecimal exposureSum = longExposureSum.add(shortExposureSum);
        final BigDecimal longMarketValueSum = sumCollection(longMarketValues.values());
        final BigDecimal shortMarketValueSum = sumCollection(shortMarketValues.values());
        final BigDecimal marketValueSum = longMarketValueSum.add(shortMarketValueSum);

        // Takes the union of the keys, so a position still gets ratios for the fields it has even
        // if another map lacks it.
        final ImmutableSet<ComposeContext> composeContexts = ImmutableSet.<ComposeContext>builder()
                                                                             .addAll(longExposures.keySet())
                                                                             .addAll(shortExposures.keySet())
                                                                             .addAll(longMarketValues.keySet())
                                                                             .addAll(shortMarketValues.keySet())
                                                                             .build();

        // Each ratio pairs a numerator with its own total: long with the long sum, short with the
        // short sum, and the combined ids with the combined sums.
        for (final ComposeContext context : composeContexts) {
            calculatePctInvested(65211, context, longExposureSum);
            calculatePctInvested(65212, context, shortExposureSum);

            calculatePctInvested(65210, context, exposureSum);

            calculatePctInvested(65217, context, longMarketValueSum);
            calculatePctInvested(65218, context, shortMarketValueSum);
            calculatePctInvested(65216, context, marketValueSum);
        }

        // Pushes all of a context's new fields in one ORDER-domain replaceFields call. A context
        // for which no ratio was produced gets no call.
        for (final ComposeContext context : cachedFields.keySet()) {
            context.replaceFields(ProviderDomain.ORDER, cachedFields.get(context));
        }

        cachedFields.clear();
    }

    /**
     * Null or empty values are skipped. With no usable values the result is BigDecimal.ZERO, which
     * makes calculatePctInvested return without producing a field.
     */
    private BigDecimal sumCollection(final Collection<CalculatorValue> calculatorValues) {
        return calculatorValues.stream()
                       .filter(CalculatorValues::notNullOrEmpty)
                       .map(CalculatorValue::getBigDecimal)
                       .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Computes one ratio for one position. A total of zero or below produces no field, which also
     * avoids dividing by zero, and a position without a usable numerator is skipped. Division uses
     * DECIMAL64, 16 significant digits, so 1 / 3 gives 0.3333333333333333. Without the
     * MathContext, a non-terminating quotient like that would throw.
     */
    private void calculatePctInvested(final int fieldId, final ComposeContext composeContext, final BigDecimal investedSum) {
        if (investedSum.doubleValue() <= 0) {
            return;
        }

        final Optional<BigDecimal> investedOptional = getContextInvestedValue(composeContext, fieldId);

        if (!investedOptional.isPresent()) {
            return;
        }

        final double pctInvestedValue = investedOptional.get()
                                                .divide(investedSum, MathContext.DECIMAL64)
                                                .doubleValue();

        cachedFields.put(composeContext, new OEFieldDouble(fieldId, pctInvestedValue));

        if (isCurrencyFailed(composeContext, fieldId)) {  // flag upstream currency conversion failures on this field
            // The flag's value is the id of the ratio field whose inputs are tainted.
            cachedFields.put(composeContext, new OEFieldLong(65230, fieldId));
        }
    }

    /**
     * Returns the numerator for a ratio field: the single stored value, or long plus short for
     * 65210 and 65216. Any missing entry or non-double value makes the result absent, including
     * the null returned for an absent key since instanceof is false for null. Unknown ids are
     * absent too.
     */
    private Optional<BigDecimal> getContextInvestedValue(final ComposeContext composeContext, final int fieldId) {
        switch (fieldId) {
            case 65211: {
                final CalculatorValue longExposureValue = longExposures.get(composeContext);
                if (!(longExposureValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                return Optional.of(((DoubleCalculatorValue) longExposureValue).getBigDecimal());
            }

            case 65212: {
                final CalculatorValue shortExposureValue = shortExposures.get(composeContext);
                if (!(shortExposureValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                return Optional.of(((DoubleCalculatorValue) shortExposureValue).getBigDecimal());
            }

            case 65210: {
                final CalculatorValue longExposureValue = longExposures.get(composeContext);
                if (!(longExposureValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                final CalculatorValue shortExposureValue = shortExposures.get(composeContext);
                if (!(shortExposureValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                final BigDecimal longExposure = ((DoubleCalculatorValue) longExposureValue).getBigDecimal();
                final BigDecimal shortExposure = ((DoubleCalculatorValue) shortExposureValue).getBigDecimal();
                return Optional.of(shortExposure.add(longExposure));
            }

            case 65217: {
                final CalculatorValue longMarketValue = longMarketValues.get(composeContext);
                if (!(longMarketValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                return Optional.of(((DoubleCalculatorValue) longMarketValue).getBigDecimal());
            }

            case 65218: {
                final CalculatorValue shortMarketValue = shortMarketValues.get(composeContext);
                if (!(shortMarketValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                return Optional.of(((DoubleCalculatorValue) shortMarketValue).getBigDecimal());
            }

            case 65216: {
                final CalculatorValue longMarketValue = longMarketValues.get(composeContext);
                if (!(longMarketValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                final CalculatorValue shortMarketValue = shortMarketValues.get(composeContext);
                if (!(shortMarketValue instanceof DoubleCalculatorValue)) {
                    return Optional.absent();
                }

                final BigDecimal longMarket = ((DoubleCalculatorValue) longMarketValue).getBigDecimal();
                final BigDecimal shortMarket = ((DoubleCalculatorValue) shortMarketValue).getBigDecimal();
                return Optional.of(shortMarket.add(longMarket));
            }

            default:
                return Optional.absent();
        }
    }

    /**
     * Mirrors getContextInvestedValue. Returns true when any value that went into the numerator is
     * tainted. Returns false when the numerator could not be built or the id is unknown.
     */
    private boolean isCurrencyFailed(final ComposeContext composeContext, final int fieldId) {
        switch (fieldId) {
            case 65211: {
                final CalculatorValue longExposureValue = longExposures.get(composeContext);
                if (!(longExposureValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                return ((DoubleCalculatorValue) longExposureValue).isValueTainted();
            }

            case 65212: {
                final CalculatorValue shortExposureValue = shortExposures.get(composeContext);
                if (!(shortExposureValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                return ((DoubleCalculatorValue) shortExposureValue).isValueTainted();
            }

            case 65210: {
                final CalculatorValue longExposureValue = longExposures.get(composeContext);
                if (!(longExposureValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                final CalculatorValue shortExposureValue = shortExposures.get(composeContext);
                if (!(shortExposureValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                return ((DoubleCalculatorValue) longExposureValue).isValueTainted() || ((DoubleCalculatorValue) shortExposureValue).isValueTainted();
            }

            case 65217: {
                final CalculatorValue longMarketValue = longMarketValues.get(composeContext);
                if (!(longMarketValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                return ((DoubleCalculatorValue) longMarketValue).isValueTainted();
            }

            case 65218: {
                final CalculatorValue shortMarketValue = shortMarketValues.get(composeContext);
                if (!(shortMarketValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                return ((DoubleCalculatorValue) shortMarketValue).isValueTainted();
            }

            case 65216: {
                final CalculatorValue longMarketValue = longMarketValues.get(composeContext);
                if (!(longMarketValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                final CalculatorValue shortMarketValue = shortMarketValues.get(composeContext);
                if (!(shortMarketValue instanceof DoubleCalculatorValue)) {
                    return false;
                }

                return ((DoubleCalculatorValue) longMarketValue).isValueTainted() || ((DoubleCalculatorValue) shortMarketValue).isValueTainted();
            }

            default:
                return false;
        }
    }

    /**
     * A context that is not ready yields the field's null value, which the sums skip. Otherwise
     * the field's calculator runs on a fresh unit composite of the context, and normalize converts
     * the result.
     */
    private CalculatorValue calculateValue(final TMField field, final ComposeContext context) {
        if (!context.isReady()) {
            return CalculatorValues.nullValue(field);
        }

        final UnitComposite unitComposite = context.createCurrentUnitComposite();
        final CalculatorValue calculatorValue = field.getCalculator().calculateCompositeValue(field, unitComposite);
        return normalize(calculatorValue, unitComposite);
    }

    /**
     * Converts a double result with the rate from the currency of the first order's symbol to the
     * target currency. Null, empty or non-double values, and composites without orders, are
     * returned unconverted. Example: 200 at a rate of 1.25 becomes 250.
     */
    private CalculatorValue normalize(final CalculatorValue calculatorValue, final UnitComposite unitComposite) {
        if (CalculatorValues.isNullOrEmpty(calculatorValue)) {
            return calculatorValue;
        }

        if (!(calculatorValue instanceof DoubleCalculatorValue)) {
            return calculatorValue;
        }

        final Iterable<OrderCalculatorProvider> orders = unitComposite.getOrders();

        if (Iterables.isEmpty(orders)) {
            return calculatorValue;
        }

        final SymbolData primarySymbolData = orders.iterator().next().getSymbolData();
        final String toCurrencyUSD = Currencies.getCurrencyByID("usd_key").getName();

        try {
            final double fxRate = CurrencyCalculators.getConversionRate(CurrencyCalculators.getCurrencyKey(primarySymbolData), toCurrencyUSD, Optional.absent());
            final BigDecimal bigFxRate = BigDecimal.valueOf(fxRate);
            final BigDecimal bigValue = calculatorValue.getBigDecimal();
            // DECIMAL64 keeps 16 significant digits. For example, 1234567.89 times a rate of 1.1
            // gives 1358024.679, which is kept as is.
            final BigDecimal result = bigValue.multiply(bigFxRate, MathContext.DECIMAL64);

            return CalculatorValues.doubleValue(calculatorValue.getField(), result.doubleValue());
        } catch (final Exception e) {
            return CalculatorValues.doubleValueFailed(calculatorValue.getField(), calculatorValue.getDouble());
        }
    }
}
