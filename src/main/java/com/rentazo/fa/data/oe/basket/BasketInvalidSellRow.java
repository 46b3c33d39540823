/*
 * Holds one symbol's result from the sell-versus-position check. The symbol, position, quantity
 * and two flags are fixed at construction and read through InvalidSellOrder. Only the Continue
 * choice changes, set by the user through setButtonText.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.Resource;

/**
 * A symbol whose basket sells add up to more than the position held.
 */
public class BasketInvalidSellRow implements InvalidSellOrder {
    protected final String symbol;
    /**
     * Position and quantity are whole counts, and nothing here compares them; the row only reports
     * the values it was given.
     */
    protected final long position;
    protected final long quantity;
    protected final boolean securityNotInPortfolio;
    protected final boolean reversePosition;
    /**
     * The Continue column's choice; "No" until the user changes it.
     */
    protected String buttonText = Resource.getResource(IdeaLinkBundle.class).getString("No_Str");

    /**
     * The two flags are stored independently of each other and of the numbers, so any combination
     * is accepted.
     */
    public BasketInvalidSellRow(String symbol, long position, long quantity, boolean securityNotInPortfolio, boolean reversePosition) {
        this.symbol = symbol;
        this.position = position;
        this.quantity = quantity;
        this.securityNotInPortfolio = securityNotInPortfolio;
        this.reversePosition = reversePosition;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getQuantity() {
        return quantity;
    }

    @Override
    public String getButtonText() {
        return buttonText;
    }

    /**
     * Accepts any text, null included, with no check against the localized Yes and No strings.
     */
    @Override
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public boolean isSecurityNotInPortfolio() {
        return securityNotInPortfolio;
    }

    @Override
    public boolean isReversePosition() {
        return reversePosition;
    }
}
