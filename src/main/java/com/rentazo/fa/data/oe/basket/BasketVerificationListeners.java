package com.rentazo.fa.data.oe.basket;

/**
 * Answers the limit and password checks of a basket through
 * BasketEntryList.setVerificationResponse.
 */
public interface BasketVerificationListeners {
    void handleRequirePassword(BasketVerificationEvent event);

    void handleNotionalLimitProblems(BasketVerificationEvent event);

    void handleCurrencyLimitProblems(BasketVerificationEvent event);

    void handleFirstNoticeDateProblems(BasketVerificationEvent event);
}
