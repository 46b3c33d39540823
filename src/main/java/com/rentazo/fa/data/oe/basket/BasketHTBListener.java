package com.rentazo.fa.data.oe.basket;

/**
 * Answers the hard to borrow check of a basket through BasketEntryList.setHTBResponse and
 * setHTBNoShortResponse.
 */
public interface BasketHTBListener {
    void handleHTBEvent(BasketHTBEvent event);
}
