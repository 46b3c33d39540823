/*
 * Builds the order-type-and-price display string for trade-manager rows, for a single order or for
 * a composite of orders. A component value is ORDER_TYPE_PRICE applied to the provider. A
 * composite first splits its orders into completed and pending with IS_COMPLETED: all completed
 * gives the completed marker, and a mix of completed and pending gives a multiple value. With no
 * completed orders, synthetic composites combine the newest multileg-spread head price per parent
 * id with the other legs' prices tagged credit or debit. Other composites use the multileg
 * constraint prices if there are any, else the plain order-type price, and each path collapses its
 * strings with sameStringOrMultiple.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings({"UnusedDeclaration"})
public class OrderTypePriceCalculator extends AbstractCalculator {

    private static final Joiner SPACE_JOINER = Joiner.on(" ");
    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    // Both labels are read once from the trade-manager language bundle at class load, and only
    // creditOrDebit chooses between them.
    private static final String DEBIT = TM_STRINGS.getResourceString("tm.option.spread.debit");
    private static final String CREDIT = TM_STRINGS.getResourceString("tm.option.spread.credit");

    // A provider counts as completed when its message is a position message, when its pending
    // order is completed, or when it was canceled and is dead with fills; anything else is treated
    // as pending.
    private static final Predicate<OrderCalculatorProvider> IS_COMPLETED = c -> {
        OrderMessage message = c.getOrderMessage();
        if (OrderMessages.isPositionMessage(message)) {
            return true;
        }
        boolean isComplete = PendingCalculators.isPendingCompleted(message);
        return isComplete || PendingCalculators.isPendingCanceledAndDeadWithFills(message);
    };

    // Selects providers whose order message passes the multileg spread type test; it is combined
    // below with the synthetic test to separate spread heads from ordinary legs.
    private static Predicate<OrderCalculatorProvider> IS_MLS_PROVIDER = c -> Multilegs.IS_MULTILEG_SPREAD_TYPE.test(c.getOrderMessage());

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.stringValue(fid, ORDER_TYPE_PRICE.apply(calculatorProvider));
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Only composites that have orders and no targets get a value here; target composites and
        // composites without orders both give a null value.
        if (compositeProvider.hasTargets()) {
            return CalculatorValues.nullValue(fid);
        }
        if (!compositeProvider.hasOrders()) {
            return CalculatorValues.nullValue(fid);
        }
        return calculateOrderPriceTypeValue(fid, compositeProvider);
    }

    private CalculatorValue calculateOrderPriceTypeValue(TMField fid, Composite provider) {
        // The order list is streamed twice with a predicate and its negation, so the two lists
        // partition it and each order lands in exactly one.
        List<OrderCalculatorProvider> completedProviders = provider.getOrders()
            .stream()
            .filter(IS_COMPLETED)
            .collect(Collectors.toList());
        List<OrderCalculatorProvider> pendingProviders = provider.getOrders()
            .stream()
            .filter(IS_COMPLETED.negate())
            .collect(Collectors.toList());
        // Example: two completed and zero pending give the completed marker, two completed and one
        // pending give a multiple value, and zero completed fall through with every order pending.
        if (!completedProviders.isEmpty() && pendingProviders.isEmpty()) {
            return CalculatorValues.stringValue(fid, TargetUtil.COMPLETED);
        }
        else if (!completedProviders.isEmpty()) {
            return CalculatorValues.multipleValue(fid);
        }

        String orderTypePrice;
        if (provider.hasSynthetics()) {
            orderTypePrice = calculateSyntheticOrderTypePrice(pendingProviders);
        }
        else {
            orderTypePrice = calculateSingleOrderTypePrice(pendingProviders);
        }
        return CalculatorValues.stringValue(fid, orderTypePrice);
    }

    // Both streams leave out the synthetic providers themselves. Spread providers are reduced to
    // one per parent id and formatted from their spread price, while the remaining legs use
    // ORDER_TYPE_PRICE plus a credit or debit tag.
    private String calculateSyntheticOrderTypePrice(List<OrderCalculatorProvider> pendingProviders) {
        Stream<String> mlsHeadPriceTypes =
            reduceToNewestMlsPrices(pendingProviders.stream()
                                        .filter(IS_MLS_PROVIDER.and(CalculatorProviders.IS_SYNTHETIC.negate()))).map(MLS_SPREAD_PRICE);

        List<OrderCalculatorProvider> otherLegProviders = pendingProviders.stream()
            .filter(IS_MLS_PROVIDER.negate().and(CalculatorProviders.IS_SYNTHETIC.negate()))
            .collect(Collectors.toList());
        // The tag is computed once over all the non-spread legs, so every leg's string carries the
        // same suffix.
        String creditOrDebit = creditOrDebit(otherLegProviders);
        Stream<String> otherPriceTypes = otherLegProviders.stream()
            .map(ORDER_TYPE_PRICE)
            .map(s -> format(s, creditOrDebit));

        // Null strings are dropped before the remaining head and leg strings are collapsed into a
        // single value or a multiple value.
        return Stream.concat(mlsHeadPriceTypes, otherPriceTypes).filter(Objects::nonNull).collect(
            Collectors.collectingAndThen(Collectors.toList(), CalculatorValues::sameStringOrMultiple));
    }

    // If any pending provider is a multileg spread, only the spread providers' constraint prices
    // decide the value and the others are ignored; otherwise every pending provider's order-type
    // price is compared.
    private String calculateSingleOrderTypePrice(Collection<OrderCalculatorProvider> pendingProviders) {
        List<String> mlsLegProvidersAll =
            pendingProviders.stream().filter(IS_MLS_PROVIDER).map(MLS_CONSTRAINT_PRICE).collect(Collectors.toList());
        if (!mlsLegProvidersAll.isEmpty()) {
            return CalculatorValues.sameStringOrMultiple(mlsLegProvidersAll);
        }
        return Calculators.calculateSameStringOrMultiple(ORDER_TYPE_PRICE, pendingProviders);
    }

    /**
     * Reduces a synthetic order's MLS leg messages to the newest message per parent id.
     */
    private Stream<OrderCalculatorProvider> reduceToNewestMlsPrices(Stream<OrderCalculatorProvider> legMessages) {
        // Keys are parent ids, with a null id turned into an empty string, so all messages without
        // a parent share one entry.
        Map<String, OrderCalculatorProvider> mlsPriceCache = Maps.newHashMap();
        legMessages.forEach(c -> {
            OrderMessage nextMessage = c.getOrderMessage();
            String parentId = Strings.nullToEmpty(OrderMessages.getParentId(nextMessage));
            OrderCalculatorProvider prevProvider = mlsPriceCache.get(parentId);
            if (prevProvider == null) {
                mlsPriceCache.put(parentId, c);
            }
            else {
                OrderMessage prevMessage = prevProvider.getOrderMessage();
                OEFieldDateTime prevTime = prevMessage.getDateTime();
                OEFieldDateTime nextTime = nextMessage.getDateTime();
                // A provider is replaced only when both timestamps exist and the new one is
                // strictly later. For the same parent, times 10:00 then 10:05 keep the 10:05
                // provider, and 10:05 then 10:00 also keep it; a tie or a missing time keeps the
                // first provider seen.
                if (prevTime != null && nextTime != null && nextTime.isGreaterThan(prevTime)) {
                    mlsPriceCache.put(parentId, c);
                }
            }
        });
        // Results come out in HashMap iteration order, not in input order.
        return mlsPriceCache.values().stream();
    }

    // Order types flagged for display as MKT show only their name. Other types append the entry
    // price, formatted with the symbol's server and display price bases, and both bases fall back
    // to 22 when symbol data is null.
    private static String orderTypePriceDisplay(OrderMessage message, SymbolData symbolData) {
        int orderType = orderType(message);
        String orderTypeName = OEFieldOrderType.mapOrderTypeName(orderType);
        if (OEFieldOrderType.isDisplayAsMKT(orderType)) {
            return orderTypeName;
        }
        else {
            double price = EntryPriceCalculator.price(message);
            int serverPriceBase = symbolData != null ? symbolData.getServerPriceBase() : 22;
            int displayPriceBase = symbolData != null ? symbolData.getDisplayPriceBase() : 22;
            String priceDisplay = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
            return SPACE_JOINER.join(orderTypeName, priceDisplay);
        }
    }

    private static int orderType(OrderMessage message) {
        // Reads integer field 27 of the message, passing -1 as the default.
        return OrderMessages.getInteger(message, 27, -1);
    }

    // Appends the tag in parentheses with no space: prefix "A" and tag "B" give "A(B)". A null or
    // empty tag returns the prefix unchanged.
    static String format(String prefix, String creditOrDebit) {
        if (Strings.isNullOrEmpty(creditOrDebit)) {
            return prefix;
        }
        return new StringBuilder(prefix).append('(').append(creditOrDebit).append(')').toString();
    }

    private static String mlsSpreadPrice(CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        // With no field 360 the literal MKT is returned without checking the order type.
        OEField priceField = message.findField(360);
        if (priceField == null) {
            return "MKT";
        }
        return formatPriceMLS(calculatorProvider, priceField);
    }

    private static String mlsConstraintPrice(CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        // Field 855 is preferred and field 411 is the fallback; when neither is present the
        // literal MKT is returned.
        OEField priceField = message.findField(855);
        if (priceField == null) {
            priceField = message.findField(411);
            if (priceField == null && !(priceField instanceof OEFieldString)) {
                return "MKT";
            }
        }
        return formatPriceMLS(calculatorProvider, priceField);
    }

    // Applies the same MKT rule as orderTypePriceDisplay, but takes the price from the given
    // field's string form rather than from the entry price.
    private static String formatPriceMLS(CalculatorProvider calculatorProvider, OEField priceField) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        int orderType = orderType(message);
        String orderTypeName = OEFieldOrderType.mapOrderTypeName(orderType);
        if (OEFieldOrderType.isDisplayAsMKT(orderType)) {
            return orderTypeName;
        }
        else {
            SymbolData symbolData = CalculatorProviders.getHeadSymbol(calculatorProvider);
            //
            // See if we can format the price
            //
            String orderTypePrice = priceField.toString();
            // If the text does not parse as a double, a message is printed and the raw field text
            // is kept, so the result is the type name followed by the unformatted text.
            try {
                Double price = Double.valueOf((orderTypePrice));
                // Formatting reuses the value machinery of the field looked up by this key, with
                // the head symbol's price bases and the maximum fraction digits allowed by the
                // server base.
                TMField fid = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-62");
                int serverPriceBase = CalculatorValue.getServerPriceBase(symbolData);
                int displayPriceBase = CalculatorValue.getDisplayPriceBase(symbolData);
                int decimalPrecision = NumberFormatUtil.getMaxNumFractionDigits(serverPriceBase);
                orderTypePrice = CalculatorValues.doubleValue(fid, price, serverPriceBase, displayPriceBase, decimalPrecision, false).getDisplayString();
            }
            catch (NumberFormatException nfe) {
                StringOut.println("MLS_SPREAD_PRICE_FID: Expected double value but received " + orderTypePrice);
            }
            return SPACE_JOINER.join(orderTypeName, orderTypePrice);
        }
    }

    // Averages the legs' entry prices: a positive average gives the credit label, exactly zero
    // gives an empty tag so format adds nothing, and a negative average gives the debit label.
    // Example: prices 2.0 and -1.0 average 0.5, which gives credit. An empty collection divides 0
    // by 0, and the NaN fails both comparisons and gives debit, but then no leg strings exist to
    // carry it.
    private static String creditOrDebit(Collection<? extends CalculatorProvider> providers) {
        double marketRatioPrice = providers
            .stream()
            .collect(Collectors.collectingAndThen(Collectors.summingDouble(LEG_PRICE), d -> d / providers.size()));
        return marketRatioPrice > 0.0 ? CREDIT : marketRatioPrice == 0 ? "" : DEBIT;
    }

    // These function fields adapt the static helpers so they can be passed to stream map, filter
    // and summing calls.
    private static Function<CalculatorProvider, String> MLS_SPREAD_PRICE = OrderTypePriceCalculator::mlsSpreadPrice;

    private static Function<CalculatorProvider, String> MLS_CONSTRAINT_PRICE = OrderTypePriceCalculator::mlsConstraintPrice;

    private static Function<CalculatorProvider, String> ORDER_TYPE_PRICE = c -> orderTypePriceDisplay(c.getOrderMessage(), c.getSymbolData());

    private static ToDoubleFunction<CalculatorProvider> LEG_PRICE = c -> EntryPriceCalculator.price(c.getOrderMessage());

    // Buy-side legs give minus the ratio times the Calculators.bask value, and sell-side legs give
    // the ratio times the Calculators.bbid value. Example: a buy leg with ratio 2 and bask 1.5
    // gives -3.0.
    private static ToDoubleFunction<CalculatorProvider> LEG_RATIO_PRICE = c -> {
        OrderMessage message = c.getOrderMessage();
        SymbolData symbol = c.getSymbolData();
        double ratio = Multilegs.LEG_RATIO.applyAsDouble(message);
        double bbid = Calculators.bbid(symbol);
        double bask = Calculators.bask(symbol);
        boolean isBuySide = SideValueCalculator.isBuySide(message);
        return isBuySide ? -1d * (ratio * bask) : 1d * (ratio * bbid);
    };

}
