package com.rentazo.fa.view.review;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

/**
 * Validator for {@link OEMessage} and {@link TreeTableNode}.
 */
abstract class MessageValidator {
    /**
     * Trade types the review checks support. Any other type from ReviewTradeType.of gets the null
     * validator, which never validates.
     */
    private final static ImmutableSet<ReviewTradeType> VALID_TYPES = ImmutableSet.of(ReviewTradeType.EQUITY, ReviewTradeType.FUTURE,
                                                                                     ReviewTradeType.FUTURE_CALENDAR_SPREAD,
                                                                                     ReviewTradeType.FUTURE_OPTION, ReviewTradeType.OPTION,
                                                                                     ReviewTradeType.OPTION_HEDGE,
                                                                                     ReviewTradeType.NOT_ORDER);

    /**
     * Creates a {@link MessageValidator} with the given {@link TreeTableNode}.
     *
     * @param node
     *         The {@link TreeTableNode}.
     *
     * @return The {@link MessageValidator}.
     */
    static final MessageValidator of(TreeTableNode node) {
        // A null argument gives the shared null validator instead of throwing.
        if (node == null) {
            return MessageValidatorNull.INSTANCE;
        }

        final ReviewTradeType tradeType = ReviewTradeType.of(node);

        if (!MessageValidator.VALID_TYPES.contains(tradeType)) {
            return MessageValidatorNull.INSTANCE;
        }

        // The future flag is fixed here; the validator never re-reads the trade type.
        return new MessageValidatorTM(node, tradeType.isAnyFuture());
    }

    /**
     * Creates a {@link MessageValidator} with the given {@link OEMessage}.
     *
     * @param message
     *         The {@link OEMessage}.
     *
     * @return The {@link MessageValidator}.
     */
    static final MessageValidator of(OEMessage message) {
        if (message == null) {
            return MessageValidatorNull.INSTANCE;
        }

        final ReviewTradeType tradeType = ReviewTradeType.of(message);

        if (!MessageValidator.VALID_TYPES.contains(tradeType)) {
            return MessageValidatorNull.INSTANCE;
        }

        return new MessageValidatorOE(message, tradeType.isAnyFuture());
    }

    /**
     * Checks whether the wrapped message has the fields required for review.
     *
     * @return true if the message is valid.
     */
    abstract boolean isValid();
}
