/*
 * Sorts order messages into three provider domains and lets each domain act as a predicate on
 * messages. getDomainFrom picks one domain per message, while test checks a message against a
 * given domain using its own OrderMessages check.
 */
package com.rentazo.fa.data.tm.calculator.provider;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;

import java.util.function.Predicate;

/**
 * abstract some logic describing in which domain the orderTM should run the orderValueProviders
 *
 */
public enum ProviderDomain implements Predicate<OrderMessage> {
    TARGET,
    ORDER,
    SYNTHETIC;

    /**
     * The checks run in order and the first match wins, so a portfolio message maps to TARGET even
     * if a later check would also match it.
     */
    public static ProviderDomain getDomainFrom(final OrderMessage orderMessage) {
        if (OrderMessages.isPortfolioMessage(orderMessage)) {
            return TARGET;
        } else if (OrderMessages.isPendingMessage(orderMessage)) {
            return ORDER;
        } else if (OrderMessages.isPositionMessage(orderMessage)) {
            return ORDER;
        } else if (orderMessage.getID() == 65160) {
            return SYNTHETIC;
        }
        // Any message that matches none of the checks, including the ID 65160 case, falls back to
        // ORDER.
        return ORDER; // default
    }

    @Override
    public boolean test(final OrderMessage orderMessage) {
        switch (this) {
            case TARGET:
                return OrderMessages.isPortfolioMessage(orderMessage);
            case ORDER:
                // ORDER accepts both pending and position messages in one check.
                return OrderMessages.isPendingOrPositionMessage(orderMessage);
            case SYNTHETIC:
                return OrderMessages.isSyntheticMessage(orderMessage);
            default:
                return false;
        }
    }
}
