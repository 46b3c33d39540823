/*
 * Classifies a future spread order message as either a spread head (FUTURES) or an outright leg
 * (OUTRIGHT). The static head, tail and leg helpers are aliases over those two tests.
 */
package com.rentazo.fa.data.tm.multileg;

import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Optional;
import java.util.function.Predicate;

public enum Multifuture implements Predicate<OrderMessage> {
    FUTURES,
    OUTRIGHT;

    @Override
    public boolean test(OrderMessage orderMessage) {
        // The two cases exclude each other: an outright never passes the FUTURES test, because
        // that branch requires the message not to be an outright.
        return switch (this) {
            case OUTRIGHT -> orderMessage.isFutureSpreadOutright();
            default -> orderMessage.isFutureSpread() && !orderMessage.isFutureSpreadOutright();
        };
    }

    public static boolean isMultifutureAnyType(OrderMessage message) {
        return FUTURES.test(message) || OUTRIGHT.test(message);
    }

    public static boolean isFutureSpreadHead(OrderMessage message) {
        return FUTURES.test(message);
    }

    public static boolean isFutureSpreadOutright(OrderMessage message) {
        return OUTRIGHT.test(message);
    }

    public static boolean isHead(OrderMessage message) {
        return FUTURES.test(message);
    }

    public static boolean isTail(OrderMessage message) {
        return OUTRIGHT.test(message);
    }

    public static boolean isLeg(OrderMessage message) {
        return isTail(message);
    }

    /**
     * Returns empty for a message that is neither a non-outright future spread nor an outright.
     */
    public static Optional<Multifuture> getMultifutureType(OrderMessage orderMessage) {
        if (FUTURES.test(orderMessage)) {
            return Optional.of(FUTURES);
        }
        else if (OUTRIGHT.test(orderMessage)) {
            return Optional.of(OUTRIGHT);
        }
        else {
            return Optional.empty();
        }
    }


}
