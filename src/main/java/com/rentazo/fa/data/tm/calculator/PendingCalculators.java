package com.rentazo.fa.data.tm.calculator;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.OriginalQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.PendingQuantityCalculator;

import java.util.function.Predicate;

/**
 * The states of a pending order, read from the status of its last action (25) and its
 * quantities: still working (pending), completed, done for the day, rejected or canceled, with or
 * without fills.
 */
public final class PendingCalculators {

	/** A pending order that still works. */
	public static final Predicate<OrderMessage> IS_PENDING_ORDER_OPEN = PendingCalculators::isPending;

	/** A pending order that no longer works. */
	public static final Predicate<OrderMessage> IS_PENDING_ORDER_CLOSED = IS_PENDING_ORDER_OPEN.negate();

	/** A working pending order whose cancel has not been asked for yet. */
	public static final Predicate<OrderMessage> IS_PENDING_ORDER_CAN_CANCEL = message -> {
		if (!isPending(message)) {
			return false;
		}
		OrderStatus.ORDER_STATUS status = statusOf(message);
		return status != OrderStatus.ORDER_STATUS.CANCEL && status != OrderStatus.ORDER_STATUS.CANCEL_PENDING;
	};

	/** A canceled order that traded nothing. */
	public static final Predicate<OrderMessage> IS_PENDING_CANCELED_WITH_NO_FILLS =
			message -> isPendingCanceled(message) && CompletedQuantityCalculator.orderCompletedQuantity(message) <= 0;

	private PendingCalculators() {
	}

	/**
	 * @return true if the order still works: it is neither completed, done for the day, rejected
	 * nor canceled
	 */
	public static boolean isPending(OrderMessage message) {
		return !isPendingCompleted(message)
				&& !isPendingDoneForDay(message)
				&& !isPendingRejected(message)
				&& !isPendingCanceled(message);
	}

	/**
	 * @return true if the order traded all its quantity
	 */
	public static boolean isPendingCompleted(OrderMessage message) {
		OrderStatus.ORDER_STATUS status = statusOf(message);
		if (status == OrderStatus.ORDER_STATUS.COMPLETE) {
			return true;
		}
		int originalQuantity = OriginalQuantityCalculator.originalQuantity(message);
		return originalQuantity > 0 && CompletedQuantityCalculator.orderCompletedQuantity(message) >= originalQuantity;
	}

	public static boolean isPendingDoneForDay(OrderMessage message) {
		return statusOf(message) == OrderStatus.ORDER_STATUS.DONE_FOR_DAY;
	}

	public static boolean isPendingRejected(OrderMessage message) {
		return statusOf(message) == OrderStatus.ORDER_STATUS.REJECTED;
	}

	public static boolean isPendingCanceled(OrderMessage message) {
		OrderStatus.ORDER_STATUS status = statusOf(message);
		return status == OrderStatus.ORDER_STATUS.CANCELED || status == OrderStatus.ORDER_STATUS.CANCELED_PARTIAL;
	}

	/**
	 * @return true if the order was canceled after trading some of its quantity
	 */
	public static boolean isPendingCanceledWithFills(OrderMessage message) {
		return isPendingCanceled(message) && CompletedQuantityCalculator.orderCompletedQuantity(message) > 0;
	}

	/**
	 * @return true if the order was canceled and has no quantity left working
	 */
	public static boolean isPendingCanceledAndDead(OrderMessage message) {
		return isPendingCanceled(message) && PendingQuantityCalculator.sharesLeaves(message) <= 0;
	}

	public static boolean isPendingCanceledAndDeadWithFills(OrderMessage message) {
		return isPendingCanceledAndDead(message) && CompletedQuantityCalculator.orderCompletedQuantity(message) > 0;
	}

	/**
	 * @return the status of the order's last action, or null when it has none the order entry
	 * knows
	 */
	private static OrderStatus.ORDER_STATUS statusOf(OrderMessage message) {
		OEFieldLong action = message.getOEFieldLong(OEFieldIDs.iOE_ACTION);
		if (action == null) {
			return null;
		}
		OrderStatus orderStatus = OrderStatus.getOrderStatusByID(action.getInteger());
		return orderStatus == null ? null : orderStatus.getStatus();
	}
}
