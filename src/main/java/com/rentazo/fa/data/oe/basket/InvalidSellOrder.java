package com.rentazo.fa.data.oe.basket;

/**
 * A sell order larger than the position held, shown for the user to confirm or drop.
 */
public interface InvalidSellOrder {
    String getSymbol();

    long getPosition();

    long getQuantity();

    String getButtonText();

    void setButtonText(String buttonText);

    boolean isSecurityNotInPortfolio();

    boolean isReversePosition();
}
