package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.PositionQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.Collection;

/**
 * Calculate Average Price
 * 
 * Order Messages
 * ----------------
 * AVE_PRICE = POS_AVERAGE_PRICE
 * 
 * Target Messages
 * ----------------
 * AVE_PRICE = dOE_TOTAL_AVERAGE_PRICE (divided by Contract Size for options and future options)
 * 
 * Items To Mention
 * -----------------
 * 1. If order tag 1298 is available, the multiplier is retrieved from that order, otherwise from the symbol's contract size
 *
 */
public class AveragePriceCalculator extends AbstractCalculator {

    /**
     * Target messages use the total average price; all other messages use the position average
     * price.
     */
    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider) {
        return averagePrice(field, calculatorProvider);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider) {

        // This runs before the single-target and single-order shortcuts. An MLS head selects a
        // head value; every other synthetic composite with orders uses the option spread formula.
        if (compositeProvider.hasSynthetics() && compositeProvider.hasOrders()) {
            if (compositeProvider.isHeadFor(Multileg.MLS)) {
                return mlsAveragePriceValue(field, compositeProvider.getOrders());
            }
            return optionSpreadAveragePrice(field, compositeProvider);
        }

        // A single target takes precedence even when there are orders.
        if (compositeProvider.getNumTargets() == 1) {
            return calculateComponentValue(field, compositeProvider.getTargets().iterator().next());
        }

        if (compositeProvider.getNumOrders() == 1) {
            return calculateComponentValue(field, compositeProvider.getOrders().iterator().next());
        }

        // With no orders and not exactly one target, the result is null; several targets are never
        // averaged.
        if (compositeProvider.getNumOrders() == 0) {
            return CalculatorValues.nullValue(field);
        }

        // With two or more orders, the result is a quantity-weighted average of their leg-ratio
        // prices.
        return totalAveragePrice(field, compositeProvider.getOrders());
    }

    /*
     * PRIVATE
     */

    private CalculatorValue averagePrice(TMField field, CalculatorProvider calculatorProvider) {
        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        if (OrderMessages.isTargetMessage(orderMessage)) {
            return targetAveragePrice(field, calculatorProvider);
        }
        return orderAveragePrice(field, calculatorProvider);
    }

    /**
     * <h3>Target Field</h3>
     * <b>Tag:</b> dOE_TOTAL_AVERAGE_PRICE
     */
    private CalculatorValue targetAveragePrice(TMField field, CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        OEFieldDouble totalAvgPriceField = message.getOEFieldDouble(OEFieldIDs.dOE_TOTAL_AVERAGE_PRICE);
        // A missing total average price gives null, so composite totals skip this provider.
        if (totalAvgPriceField == null) {
            return CalculatorValues.nullValue(field);
        }
        double targetAvgPrice = totalAvgPriceField.getDouble();
        // Options and future options are divided by tag 1298 when present, otherwise by the
        // symbol's contract size. Example: 250.0 with a multiplier of 100 gives 2.5.
        if (message.isOption() || message.isFutureOption()) {
            targetAvgPrice = targetAvgPrice / OrderMessages.getInteger(message, 1298, () -> Calculators.contractSize(calculatorProvider.getSymbolData()));
        }

        return CalculatorValues.priceValue(field, targetAvgPrice, calculatorProvider.getSymbolData());
    }

    /**
     * <h3>Order Field</h3>
     * <b>Tag:</b> POS_AVERAGE_PRICE
     */
    private CalculatorValue orderAveragePrice(TMField field, CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        OEFieldDouble posAvePriceField = message.getOEFieldDouble(OEFieldIDs.POS_AVERAGE_PRICE);
        // A missing position average price gives a zero value, not null as on the target path.
        if (posAvePriceField == null) {
            return CalculatorValues.zeroDoubleValue(field);
        }
        return CalculatorValues.priceValue(field, posAvePriceField.getDouble(), calculatorProvider.getSymbolData());
    }

    private CalculatorValue mlsAveragePriceValue(TMField field, Collection<OrderCalculatorProvider> mlsCalculatorProviders) {
        return MLSHeadValue.select(field, mlsCalculatorProviders);
    }

    private CalculatorValue optionSpreadAveragePrice(TMField field, Composite optionSpread) {

        // An empty spread has no legs to price.
        if (optionSpread.isEmpty()) {
            return CalculatorValues.nullValue(field);
        }

        // Each leg contributes ratio × average price × contract size, and legs with no price add
        // nothing.
        double buySideAvgPxSum = optionSpread
            .stream()
            .filter(Calculators.LegSide.BUY_SIDE_LEG.sidePredicate)
            .mapToDouble(c -> optionSpreadAveragePrice(field, c).doubleValue())
            .sum();

        // With an equity leg, buys are negated and sells are added. Without one, buys are added
        // and sells are negated.
        boolean hasEquityLeg = Multilegs.optionSpreadHasEquityLeg(optionSpread.stream());
        int buySideMultiplier = hasEquityLeg ? -1 : 1;
        buySideAvgPxSum = buySideAvgPxSum * buySideMultiplier;

        double askSideAvgPxSum = optionSpread
            .stream()
            .filter(Calculators.LegSide.SELL_SIDE_LEG.sidePredicate)
            .mapToDouble(c -> optionSpreadAveragePrice(field, c).doubleValue())
            .sum();

        int sellSideMultiplier = hasEquityLeg ? 1 : -1;
        askSideAvgPxSum = askSideAvgPxSum * sellSideMultiplier;

        // Example with no equity leg: a buy leg of 2.50 × 1 × 100 = 250 and a sell leg of 1.00 × 1
        // × 100 = 100 give (250 - 100) / 100 = 1.50.
        double optionSpreadAveragePrice = (buySideAvgPxSum + askSideAvgPxSum) / 100;
        // Uses the first leg's symbol data, or the empty symbol when none is present.
        return CalculatorValues.priceValue(field, optionSpreadAveragePrice, optionSpread.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
    }

    /*
     * 
     * Total Average Price = 
     * 						Total Average Cost / Total Quantity 
     * 
     * 					 =	sum(Leg Ratio Quantity * AvgPx * Position Quantity for each leg)
     * 						/ 
     * 						sum(Position Quantity for each leg) 
     * 						{absolute value of position quantity}
     * 
     */
    private CalculatorValue totalAveragePrice(TMField field, Collection<? extends CalculatorProvider> calcProviders) {

        if (calcProviders.isEmpty()) {
            return CalculatorValues.nullValue(field);
        }

        double totalCost = 0;
        long totalQuantity = 0;

        for (CalculatorProvider provider : calcProviders) {
            CalculatorValue ratioAvgPrice = legRatioAveragePrice(field, provider);
            // A provider without a price adds neither cost nor quantity to the totals.
            if (ratioAvgPrice.isNullOrEmpty()) {
                continue;
            }
            // Position quantity is signed. Taking its absolute value makes sells add weight
            // instead of cancelling buys. Example: 100 @ 10.0 and -50 @ 13.0 give (1000 + 650) /
            // 150 = 11.0.
            int quantity = PositionQuantityCalculator.positionQuantity(provider);
            double avgCost = averageCostOp(ratioAvgPrice.doubleValue(), quantity);
            totalCost += avgCost;
            totalQuantity += Math.abs(quantity); // to remove sell side quantities being -ve
        }

        double totalAvgPrice = totalAveragePriceOp(totalCost, totalQuantity);
        // If every provider was skipped, the result is a price of 0, not null.
        return CalculatorValues.priceValue(field, totalAvgPrice, calcProviders.stream().findAny().map(c -> c.getSymbolData()).orElse(SymbolGroup.EMPTY_SYMBOL));
    }

    /*
     * PRIVATE HELPERS
     */

    /*
     * 
     * Leg Ratio Average Price = 
     * 						Average Price * Leg Ratio Quantity
     * 
     */
    private CalculatorValue legRatioAveragePrice(TMField field, CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        CalculatorValue averagePriceValue = averagePrice(field, calculatorProvider);
        if (averagePriceValue.isNullOrEmpty()) {
            return averagePriceValue;
        }

        double averagePrice = averagePriceValue.doubleValue();
        // A missing leg ratio defaults to 1.0, which leaves the price unchanged.
        double ratio = OrderMessages.getDouble(message, OEFieldIDs.dOE_LEG_RATIOQTY, 1.0);
        double ratioAvgPrice = ratio * averagePrice;
        return CalculatorValues.doubleValue(field, ratioAvgPrice);
    }

    /*
     * Avg Price = 
     * 				Leg Ratio Quantity * Average Price of Leg * Contract Size for each leg
     * 
     * 
     * Note: - Contract Size is only applied to option legs
     * 
     */
    private CalculatorValue optionSpreadAveragePrice(TMField field, CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        CalculatorValue avgPriceValue = averagePrice(field, calculatorProvider);
        if (avgPriceValue.isNullOrEmpty()) {
            return avgPriceValue;
        }
        double ratio = OrderMessages.getDouble(message, OEFieldIDs.dOE_LEG_RATIOQTY, 1.0);

        int contractSize = 1;
        // Only options are scaled here, using iOE_CONTRACT_SIZE with a default of 1. Future
        // options are not scaled on this path.
        if (message.isOption()) {
            contractSize = OrderMessages.getInteger(message, OEFieldIDs.iOE_CONTRACT_SIZE, 1);
        }

        double avgPrice = avgPriceValue.doubleValue();
        double ratioAvgPrice = ratio * avgPrice * contractSize;
        return CalculatorValues.priceValue(field, ratioAvgPrice, calculatorProvider.getSymbolData());
    }

    private double averageCostOp(double averagePrice, int quantity) {
        return averagePrice * Math.abs(quantity);
    }

    private double totalAveragePriceOp(double totalCost, long totalQuantity) {
        double result = 0;
        // A zero total quantity yields 0 instead of a division by zero.
        if (totalQuantity > 0) {
            result = totalCost / totalQuantity;
        }
        return result;
    }

    /*
     * STATIC HELPERS
     */

    /**
     * Get the Average Price of a CalculatorProvider.
     *
     * @param calculatorProvider
     * @return value of average price
     */
    public static double averagePrice(CalculatorProvider calculatorProvider) {
        // Runs whatever calculator is configured for this field key, which may not be this class.
        TMField field = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24601");
        CalculatorValue value = field.calculateComponentValue(calculatorProvider);
        return value.doubleValue();
    }

    /**
     * Get the Average Price of a Composite.
     *
     * @return value of average price
     */
    public static double totalAveragePrice(Composite composite) {
        TMField field = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24601");
        CalculatorValue value = field.calculateCompositeValue(composite);
        return value.doubleValue();
    }

    /**
     * Get the Total Average Price of a collection of CalculatorProviders.
     *
     * @return value of average price, or 0 if the average price field is not calculated by this calculator
     */
    public static double totalAveragePrice(Collection<? extends CalculatorProvider> calculatorProviders) {
        TMField field = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24601");
        // Uses the quantity-weighted total only when the field is configured with this class;
        // otherwise it returns 0.
        if (field.getCalculator() instanceof AveragePriceCalculator) {
            AveragePriceCalculator calculator = (AveragePriceCalculator) field.getCalculator();
            CalculatorValue calculatorValue = calculator.totalAveragePrice(field, calculatorProviders);
            return calculatorValue.doubleValue();
        }
        return 0;
    }

    /**
     * Get the MLS Average Price of the specified calculatorProviders collection using the specified field
     * 
     * @param field we'll use when creating a return value; if the average price field isn't calculated by this calculator, the null value is returned
     * @return value of average price
     */
    public static CalculatorValue mlsAveragePrice(TMField field, Collection<OrderCalculatorProvider> calculatorProviders) {
        TMField avgPriceField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24601");
        // Any other calculator on the field gives a null value for the given field.
        if (avgPriceField.getCalculator() instanceof AveragePriceCalculator) {
            AveragePriceCalculator calculator = (AveragePriceCalculator) avgPriceField.getCalculator();
            return calculator.mlsAveragePriceValue(field, calculatorProviders);
        }
        return CalculatorValues.nullValue(field);
    }
}
