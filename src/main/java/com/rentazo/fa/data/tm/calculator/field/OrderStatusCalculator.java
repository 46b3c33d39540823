package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.OrderStatus.ORDER_STATUS;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.OriginalQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Calculates the status for the order. This will be a simple
 * mapping between the integer value of the field to a true name.
 *
 */
public class OrderStatusCalculator extends AbstractCalculator {

    /**
     * The status comes from the action field when it maps to a known status other than CANCELED.
     * Otherwise it is derived from the quantities.
     */
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        OrderStatus.ORDER_STATUS orderStatus = calculateOrderStatus(calculatorProvider);

        //Map the correct true order status name
        return CalculatorValues.stringValue(fid, getPreferredKeyName(orderStatus));
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {

        // A single synthetic takes precedence over the order count, even when the composite holds
        // several orders.
        if (compositeProvider.getSynthetics().size() == 1) {
            return syntheticValue(fid, compositeProvider);
        }

        // Exactly one order reports its own status. Zero or several orders go to the summary
        // value.
        if (compositeProvider.getOrders().size() == 1) {
            final CalculatorProvider orderProvider = compositeProvider.getOrders().iterator().next();
            return calculateComponentValue(fid, orderProvider);
        }
        return getSummaryValue(fid, compositeProvider.getOrders());
    }

    /**
     * Calculate the order status
     * @param calculatorProvider the order provider
     * @return the calculated order status
     */
    static OrderStatus.ORDER_STATUS calculateOrderStatus(final CalculatorProvider calculatorProvider) {
        OEFieldLong action = calculatorProvider.getOrderMessage().getOEFieldLong(OEFieldIDs.iOE_ACTION);
        // With no action field, or an action ID with no OrderStatus entry, the status is derived
        // from the completed and original quantities.
        if (action == null) {
            return filledOrderStatus(calculatorProvider);
        }

        OrderStatus status = OrderStatus.getOrderStatusByID(action.getInteger());
        if (status == null) {
            return filledOrderStatus(calculatorProvider);
        }

        // Canceled is overridden by the status derived from the quantities, so that
        // partially filled orders are reported as such.
        if (status.getStatus().equals(ORDER_STATUS.CANCELED)) {
            // A canceled order whose completed quantity reaches the original quantity is reported
            // as COMPLETE.
            return filledOrderStatus(calculatorProvider);
        }
        return status.getStatus();
    }

    /**
     * Calculates either a canceled, complete, or partially filled order.
     * @param calculatorProvider the order provider
     * @return the calculated order status
     */
    static OrderStatus.ORDER_STATUS filledOrderStatus(final CalculatorProvider calculatorProvider) {
        return filledOrderStatus(calculatorProvider.getOrderMessage());
    }

    /**
     * Calculates either a canceled, complete, or partially filled order.
     * @param order the order message
     * @return the calculated order status
     */
    static OrderStatus.ORDER_STATUS filledOrderStatus(final OrderMessage order) {

        final int completedQuantity = CompletedQuantityCalculator.orderCompletedQuantity(order);
        final int originalQuantity = OriginalQuantityCalculator.originalQuantity(order);
        // This check comes before the zero check, so an order with original 0 and completed 0 is
        // COMPLETE, not CANCELED. A negative completed quantity below a positive original yields
        // CANCELED.
        if (completedQuantity >= originalQuantity) {
            return OrderStatus.ORDER_STATUS.COMPLETE;
        } else if (completedQuantity <= 0) {
            return OrderStatus.ORDER_STATUS.CANCELED;
        }

        // Future orders canceled at the end of the day with partial fills are canceled partial.
        if (isFutureCanceledPartial(order)) {
            // This check must stay ahead of the isFuture branch. Otherwise a future with the raw
            // field values 100 and 40 would report PARTIAL instead of CANCELED_PARTIAL.
            return OrderStatus.ORDER_STATUS.CANCELED_PARTIAL;
        }
        
        
        //For future orders we should only send partial, the open order will be added to History.
        if (order.isFuture()){
            return OrderStatus.ORDER_STATUS.PARTIAL;
        }
        
        // A partially filled non-future order, e.g. 40 of 100, is always CANCELED_PARTIAL.
        return OrderStatus.ORDER_STATUS.CANCELED_PARTIAL;
    }

    /**
     * Gives the Preferred name.
     * @param orderStatus Order Status
     * @return The Preferred name
     */
    static String filledOrderStatusPreferredName(final OrderStatus.ORDER_STATUS orderStatus) {
    	OrderStatus order = OrderStatus.getOrderStatusByKey(orderStatus.getKeyName());
        return order.getPreferredName();
    }
    
    /**
     * Indicates whether this is a future multiple day order whose continuous
     * percent complete has reached 100.
     */
    static boolean isFutureMultipleDayComplete(final OrderMessage order) {
        // Returns true only for a future whose two raw percentages are both below 100 while the
        // continuous value read through PercentCompleteContinuousCalculator reaches 100. A missing
        // field yields false.
        if (!order.isFuture()) {
            return false;
        }

        final OEFieldLong posPctCompleteField = order.getLong(24639);
        if (posPctCompleteField == null) {
            return false;
        }

        final OEFieldLong posPctFilledField = order.getLong(24640);
        if (posPctFilledField == null) {
            return false;
        }

        final int pctComplete = posPctCompleteField.getInteger();
        final int pctFilled = posPctFilledField.getInteger();

        if (pctComplete >= 100) {
            return false;
        } else if (pctFilled >= 100) {
            return false;
        }

        
        final int pctCompleteContinuous = OrderMessages.getInteger(order, 24639, PercentCompleteContinuousCalculator::positionPercentCompleteContinuous);
        return pctCompleteContinuous >= 100;
    }
    
    /**
     * Indicates whether this is a future order that was canceled at the end of the day with
     * partial fills.
     * @param order the order
     * @return true if the order is a future order canceled with partial fills.
     */
    static boolean isFutureCanceledPartial(final OrderMessage order) {

        if (!order.isFuture()) {
            // not a future order
            return false;
        }

        final OEFieldLong posPctCompleteField = order.getLong(24639);
        if (posPctCompleteField == null) {
            return false;
        }

        final OEFieldLong posPctFilledField = order.getLong(24640);
        if (posPctFilledField == null) {
            return false;
        }

        final int pctComplete = posPctCompleteField.getInteger();
        final int pctFilled = posPctFilledField.getInteger();

        // With the raw values 100 and 40 this is true. With 100 and 100, or 90 and 40, it is
        // false.
        return pctComplete >= 100 && pctFilled < 100;
    }

    /**
     * Determines if this is a status change based on the old and new orders.
     * @param oldMessage     old order message
     * @param newMessage    new order message
     * @return true if the filled order status differs between the two messages
     */
    public static boolean isOrderStatusChange(final OrderMessage oldMessage, final OrderMessage newMessage) {
        // Calculate filled for each since we don't care what the status
        // method contained in each one says.
        final ORDER_STATUS oldOrderStatus = filledOrderStatus(oldMessage);
        // Both sides use only the quantity-derived status. A change in the action field alone
        // never counts as a status change.
        final ORDER_STATUS newOrderStatus = filledOrderStatus(newMessage);

        return !Objects.equal(oldOrderStatus, newOrderStatus);
    }

    /**
     * Handles synthetic positions.
     * @param fid               the fid
     * @param compositeProvider the composite
     * @return the value for this synthetic position
     */
    static CalculatorValue syntheticValue(final TMField fid, final Composite compositeProvider) {
        // First, calculate the orders from MLS

        List<CalculatorProvider> mlsProviders = CalculatorProviders.filterByMultileg(compositeProvider.getOrders(), Multileg.MLS)
                .collect(Collectors.toList());
        // MLS legs use the precedence rules in calculateMLS. Pairs and spreads are rolled up
        // directly. The three results are then combined into one value.
        CalculatorValue mlsValue = calculateMLS(fid, mlsProviders);
        
        List<CalculatorProvider> pairProviders = CalculatorProviders.filterByMultileg(compositeProvider.getOrders(), Multileg.PAIRS)
                .collect(Collectors.toList());
        CalculatorValue pairsValue = CalculatorValues.rollupValue(fid, pairProviders);
        
        List<CalculatorProvider> spreadProviders = CalculatorProviders.filterByMultileg(compositeProvider.getOrders(), Multileg.SPREAD)
                .collect(Collectors.toList());
        CalculatorValue spreadValue = CalculatorValues.rollupValue(fid, spreadProviders);

        return CalculatorValues.sameValueOrMultiple(fid, ImmutableList.of(mlsValue, pairsValue, spreadValue));
    }

    private static CalculatorValue calculateMLS(TMField fid, List<CalculatorProvider> mlsProviders) {
        if (mlsProviders.isEmpty()) {
            return CalculatorValues.nullValue(fid);
        }
        
        // Statuses are deduplicated, so the size comparisons below count distinct statuses.
        // ImmutableSet keeps the encounter order of the providers.
        final Set<ORDER_STATUS> orderStatuses = mlsProviders.stream().map(OrderStatusCalculator::calculateOrderStatus).collect(ImmutableSet.toImmutableSet());
        /**
         * First, if ANY PARTIALS, treat as a partial.
         */
        if (orderStatuses.contains(ORDER_STATUS.PARTIAL)) {
            // PARTIAL anywhere wins over every other status.
            return statusCalculatorValue(fid, ORDER_STATUS.PARTIAL);
        }
        
        // The first in-flight status in provider order is returned as is. Complete, executed,
        // canceled, canceled-partial and rejected fall through to the checks below.
        for (ORDER_STATUS orderStatus : orderStatuses) {
            switch (orderStatus) {
            case PENDING:
            case SENT:
            case ACKNOWLEDGED:
            case REPLACE_SENT:
            case REPLACE_ACKNOWLEDGED:
            case REPLACED:
            case HELD:
            case RESTATED:
            case PENDING_TRIGGER:
            case REJECTED_CANCEL:
            case REJECTED_REPLACE:
            case CANCEL:
            case CANCEL_PENDING:
                // for now, in any of these cases, try to return the actual value
                return statusCalculatorValue(fid, orderStatus);
            default:
                break;
            }
        }
        
        // If completed or executed only, return complete
        final List<ORDER_STATUS> completed = orderStatuses.stream().filter(COMPLETE_STATUS.or(EXECUTED_STATUS)).collect(Collectors.toList());
        // True only when every distinct status is COMPLETE or EXECUTED, e.g. {COMPLETE, EXECUTED}.
        if (completed.size() == orderStatuses.size()) {
            return statusCalculatorValue(fid, ORDER_STATUS.COMPLETE);
        }
        
        final List<ORDER_STATUS> canceledPartialStatus = orderStatuses.stream().filter(IS_CANCELED_PARTIAL).collect(Collectors.toList());
        final List<ORDER_STATUS> canceledPartials = orderStatuses.stream().filter(CANCELED_PARTIAL_STATUS).collect(Collectors.toList());
        // Every status must be complete, executed, canceled or canceled-partial, and at least one
        // must be canceled-partial. {COMPLETE, CANCELED_PARTIAL} matches. {COMPLETE, CANCELED}
        // does not.
        if (canceledPartialStatus.size() == orderStatuses.size() && canceledPartials.size() > 0) {
            return statusCalculatorValue(fid, ORDER_STATUS.CANCELED_PARTIAL);
        }
        
        final List<ORDER_STATUS> canceled = orderStatuses.stream().filter(CANCELED_STATUS).collect(Collectors.toList());
        if (canceled.size() == orderStatuses.size()) {
            return statusCalculatorValue(fid, ORDER_STATUS.CANCELED);
        }
        
        final List<ORDER_STATUS> rejected = orderStatuses.stream().filter(REJECTED_STATUS).collect(Collectors.toList());
        if (rejected.size() == orderStatuses.size()) {
            return statusCalculatorValue(fid, ORDER_STATUS.REJECTED);
        }
        
        final List<ORDER_STATUS> canceledOrRejected = orderStatuses.stream().filter(CANCELED_STATUS.or(REJECTED_STATUS)).collect(Collectors.toList());
        // Reached when CANCELED and REJECTED both appear. The mix is reported as CANCELED.
        if (canceledOrRejected.size() == orderStatuses.size()) {
            return statusCalculatorValue(fid, ORDER_STATUS.CANCELED);
        }
        
        // Any other mix, e.g. {COMPLETE, CANCELED}, reports the status of the first provider in
        // list order.
        return orderStatuses.stream().findFirst().map(s -> statusCalculatorValue(fid, s)).orElse(CalculatorValues.nullValue(fid));
    }

    static String getPreferredKeyName(OrderStatus.ORDER_STATUS orderStatus) {
    	// The displayed text is the preferred name of the OrderStatus entry whose key matches the
    	// enum's key name.
    	OrderStatus order = OrderStatus.getOrderStatusByKey(orderStatus.getKeyName());
    	return order.getPreferredName();
	}

    final static Predicate<ORDER_STATUS> PARTIAL_STATUS = input -> input.equals(ORDER_STATUS.PARTIAL);
	final static Predicate<ORDER_STATUS> COMPLETE_STATUS = input -> input.equals(ORDER_STATUS.COMPLETE);
	final static Predicate<ORDER_STATUS> EXECUTED_STATUS = input -> input.equals(ORDER_STATUS.EXECUTED);
	final static Predicate<ORDER_STATUS> CANCELED_STATUS = input -> input.equals(ORDER_STATUS.CANCELED);
	final static Predicate<ORDER_STATUS> CANCELED_PARTIAL_STATUS = input -> input.equals(ORDER_STATUS.CANCELED_PARTIAL);
	final static Predicate<ORDER_STATUS> REJECTED_STATUS = input -> input.equals(ORDER_STATUS.REJECTED);
	
    static CalculatorValue statusCalculatorValue(final TMField fid, final OrderStatus.ORDER_STATUS orderStatus) {
        return CalculatorValues.stringValue(fid, getPreferredKeyName(orderStatus));
    }
    
    // We white list the things that make us canceled partial. So, either
    // complete, executed, canceled, or canceled partial
	static final ImmutableList<Predicate<ORDER_STATUS>> CANCELED_PARTIAL_COMPONENTS = ImmutableList.of(
			COMPLETE_STATUS,
			EXECUTED_STATUS,
			CANCELED_STATUS,
			CANCELED_PARTIAL_STATUS);
	
	/**
	 * ORs every predicate in the list, starting from an always-false identity. An empty list would
	 * match nothing, and the list order does not change the result.
	 */
	private final static Predicate<ORDER_STATUS> IS_CANCELED_PARTIAL = CANCELED_PARTIAL_COMPONENTS.stream().reduce(x -> false, (a,b) -> a.or(b));
}
