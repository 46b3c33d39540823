package com.rentazo.fa.data.oe;

/**
 * Checks orders before they are sent, reporting problems and questions to its observer.
 */
public interface OEMessageVerifier {

    /** @return true when the orders may be sent */
    boolean isValid();

    boolean isBatchOrder();

    void setBatchOrder(boolean batchOrder);

    /** adds an order to check */
    void addOrderMessage(OEMessage newOrder);

    void setObserver(OEMessageVerifyObserver observer);

    OEMessageVerifyObserver getObserver();
}
