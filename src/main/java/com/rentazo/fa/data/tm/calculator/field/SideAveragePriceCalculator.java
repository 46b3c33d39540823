/*
 * Computes an average price for the orders on one side, chosen by a caller-supplied predicate that
 * also drops multileg heads. A component value wraps the single delegate order of a
 * SymbolOrderMessage in a list, and a composite value takes the composite's orders. Both lists go
 * through calculateAvgValue, which picks an averaging path from the mix of order kinds: plain
 * orders with outrights, all futures, all pairs, all spread, or all MLS. Any other mix yields a
 * multiple value. totalAveragePrice and mlsAveragePriceValue are package-private hooks, so a
 * subclass can swap the arithmetic and keep the selection logic.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multifuture;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SideAveragePriceCalculator
        extends AbstractCalculator
{
    /**
     * Negates the multileg-head test on the order message, so a head is dropped and only its legs
     * can contribute to a side average.
     */
    final static Predicate<CalculatorProvider> NOT_MULTILEG_HEAD = c -> !Multileg.IS_MULTILEG_HEAD.test(c.getOrderMessage());
    /**
     * True only when the order is neither any multifuture type nor any multileg type, which is how
     * this class treats a plain single order.
     */
    static final Predicate<OrderCalculatorProvider> IS_NOT_MULTITYPE = c -> !Multifuture.isMultifutureAnyType(c.getOrderMessage()) && !Multileg.isMultilegAnyType(c.getOrderMessage());
    static final Predicate<OrderCalculatorProvider> IS_OUTRIGHT = c -> Multifuture.OUTRIGHT.test(c.getOrderMessage());
    static final Predicate<OrderCalculatorProvider> IS_FUTURES = c -> Multifuture.FUTURES.test(c.getOrderMessage());
    static final Predicate<OrderCalculatorProvider> IS_MLS = c -> Multileg.MLS.test(c.getOrderMessage());
    static final Predicate<OrderCalculatorProvider> IS_PAIRS = c -> Multileg.PAIRS.test(c.getOrderMessage());
    static final Predicate<OrderCalculatorProvider> IS_SPREAD = c -> Multileg.SPREAD.test(c.getOrderMessage());

    /**
     * The caller's side test combined with NOT_MULTILEG_HEAD; both calculate paths filter with
     * this one predicate.
     */
    final Predicate<CalculatorProvider> sidePredicate;


    public SideAveragePriceCalculator(final Predicate<CalculatorProvider> sidePredicate)
    {
        // The combined test runs the caller's check first and applies the head check only to
        // orders that pass it.
        this.sidePredicate = sidePredicate.and(NOT_MULTILEG_HEAD);
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField field,
                                                   final CalculatorProvider calculatorProvider)
    {
        // Only SymbolOrderMessage components are averaged; any other provider gets a null value.
        if (calculatorProvider instanceof SymbolOrderMessage)
        {
            final List<OrderCalculatorProvider> orders = new ArrayList<>(1);
            // The cast requires the delegate to be an OrderCalculatorProvider, otherwise a
            // ClassCastException is thrown.
            orders.add((OrderCalculatorProvider) ((SymbolOrderMessage)calculatorProvider).delegate());

            // Filtering a one-element list leaves zero or one order; zero ends in a null value in
            // calculateAvgValue.
            final List<OrderCalculatorProvider> sideOrders = orders
                    .stream()
                    .filter(this.sidePredicate)
                    .collect(Collectors.toList());
            return calculateAvgValue(field,
                                     sideOrders);
        }

        return CalculatorValues.nullValue(field);
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField field,
                                                   final Composite compositeProvider)
    {
        final List<OrderCalculatorProvider> sideOrders = compositeProvider
                .getOrders()
                .stream()
                .filter(this.sidePredicate)
                .collect(Collectors.toList());
        return calculateAvgValue(field,
                                 sideOrders);
    }

    private CalculatorValue calculateAvgValue(final TMField field,
                                              final List<OrderCalculatorProvider> sideOrders)
    {
        if (sideOrders.isEmpty())
        {
            return CalculatorValues.nullValue(field);
        }

        // An all-outright side has no price to show, so it gets a null value; the empty case is
        // already handled above, where allMatch would also be true.
        if (sideOrders.stream().allMatch(IS_OUTRIGHT))
        {
            return CalculatorValues.nullValue(field);
        }

        // Every order already matches here, so this filter hands the whole list on unchanged; the
        // same holds for the futures, pairs and spread branches below.
        if (sideOrders.stream().allMatch(IS_NOT_MULTITYPE))
        {
            return totalAveragePrice(field,
                                     sideOrders
                                             .stream()
                                             .filter(IS_NOT_MULTITYPE)
                                             .collect(Collectors.toList()));
        }

        // When each order is either plain or outright, outrights are left out and only the plain
        // orders are averaged. Example: 2 plain plus 1 outright gives 2 + 1 == 3, so the 2 plain
        // orders are averaged.
        final long outrightSize = sideOrders.stream().filter(IS_OUTRIGHT).count();
        final List<OrderCalculatorProvider> singleOrders = sideOrders
                .stream()
                .filter(IS_NOT_MULTITYPE)
                .collect(Collectors.toList());
        if ((singleOrders.size() + outrightSize) == sideOrders.size())
        {
            return totalAveragePrice(field, singleOrders);
        }

        // Futures, pairs and spread are each averaged only when every order on the side matches.
        // The order of these checks decides which branch wins if more than one predicate matches.
        if (sideOrders.stream().allMatch(IS_FUTURES))
        {
            return totalAveragePrice(field,
                                     sideOrders
                                             .stream()
                                             .filter(IS_FUTURES)
                                             .collect(Collectors.toList()));
        }

        if (sideOrders.stream().allMatch(IS_PAIRS))
        {
            return totalAveragePrice(field,
                                     sideOrders
                                             .stream()
                                             .filter(IS_PAIRS)
                                             .collect(Collectors.toList()));
        }

        if (sideOrders.stream().allMatch(IS_SPREAD))
        {
            return totalAveragePrice(field,
                                     sideOrders
                                             .stream()
                                             .filter(IS_SPREAD)
                                             .collect(Collectors.toList()));
        }

        // MLS sides use a separate calculation through the overridable mlsAveragePriceValue hook.
        if (sideOrders.stream().allMatch(IS_MLS))
        {
            return mlsAveragePriceValue(field,
                                        sideOrders
                                                .stream()
                                                .filter(IS_MLS)
                                                .collect(Collectors.toList()));
        }
        // Any remaining mix of order kinds cannot share one average, so a multiple value is shown
        // instead.
        return CalculatorValues.multipleValue(field);
    }

    /**
     * Takes the first symbol data found among the providers to build the price value; with none
     * found, the result is a null value. The number itself comes from
     * AveragePriceCalculator.totalAveragePrice.
     */
    CalculatorValue totalAveragePrice(final TMField field,
                                      final Collection<? extends CalculatorProvider> calculatorProviders)
    {
        return CalculatorProviders
                .firstSymbolData(calculatorProviders)
                .map(s -> {
                    final double totalAvgPriceValue = AveragePriceCalculator.totalAveragePrice(calculatorProviders);
                    return CalculatorValues.priceValue(field,
                                                       totalAvgPriceValue,
                                                       s);
                })
                .orElse(CalculatorValues.nullValue(field));
    }

    /**
     * Hook for MLS averages; the base class delegates to AveragePriceCalculator, and the day
     * variant overrides it.
     */
    CalculatorValue mlsAveragePriceValue(final TMField field,
                                         final Collection<OrderCalculatorProvider> mlsCalculatorProviders)
    {
        return AveragePriceCalculator.mlsAveragePrice(field,
                                                      mlsCalculatorProviders);
    }
}
