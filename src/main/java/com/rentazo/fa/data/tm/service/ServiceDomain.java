package com.rentazo.fa.data.tm.service;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * The order entry services the trade manager reads its rows from, each a test of whether an
 * order message is one of the service's.
 */
public enum ServiceDomain implements Predicate<OrderMessage> {
    PENDING(1021, BasketType.ORDERS),
    PORTFOLIO(1022, BasketType.PORTFOLIO),
    POSITION(1003, BasketType.POSITION),
    TRADERACTION(1042, BasketType.TRACK_TRADER_ACTIONS);

    private final int serviceId;
    private final BasketType basketType;

    ServiceDomain(int serviceId, BasketType basketType) {
        this.serviceId = serviceId;
        this.basketType = basketType;
    }

    /**
     * @return the id of the order entry service
     */
    public int getServiceId() {
        return serviceId;
    }

    /**
     * @return the basket that shows the service's orders
     */
    public BasketType getBasketType() {
        return basketType;
    }

    @Override
    public boolean test(OrderMessage orderMessage) {
        switch (this) {
            case PENDING:
                return OrderMessages.isPendingMessage(orderMessage);
            case PORTFOLIO:
                return OrderMessages.isPortfolioMessage(orderMessage);
            case POSITION:
                return OrderMessages.isPositionMessage(orderMessage);
            case TRADERACTION:
                return OrderMessages.isTraderActionMessage(orderMessage);
            default:
                return false;
        }
    }

    /**
     * @return the service whose orders the basket shows: targets for the baskets of targets,
     * positions for positions, pending orders for every other basket
     */
    public static ServiceDomain getServiceDomainFor(BasketType basketType) {
        if (BasketType.isPortfolioBasket(basketType)) {
            return PORTFOLIO;
        }
        if (BasketType.isPositionBasket(basketType)) {
            return POSITION;
        }
        if (basketType == BasketType.TRACK_TRADER_ACTIONS) {
            return TRADERACTION;
        }
        return PENDING;
    }

    /**
     * @return the service named, in any case, by one of the command line arguments, or the
     * default
     */
    public static ServiceDomain fromArgsOrElse(String[] args, ServiceDomain defaultDomain) {
        if (args == null) {
            return defaultDomain;
        }
        return Arrays.stream(args)
                .flatMap(a -> Arrays.stream(values()).filter(d -> d.name().equalsIgnoreCase(a)))
                .findFirst()
                .orElse(defaultDomain);
    }
}
