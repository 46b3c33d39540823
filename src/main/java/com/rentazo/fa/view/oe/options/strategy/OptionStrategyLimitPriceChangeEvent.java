/*
 * Carries a strategy limit price to change listeners, together with two flags: whether the price
 * is a credit, and whether it is an initial value rather than an edit. All three are set in the
 * constructor and stay mutable through setters, so a listener can alter the event it receives.
 */
package com.rentazo.fa.view.oe.options.strategy;

import javax.swing.event.ChangeEvent;

public class OptionStrategyLimitPriceChangeEvent extends ChangeEvent
{
    private double limitPrice;
    private boolean isCredit;
    private boolean isInitialValue;

    public OptionStrategyLimitPriceChangeEvent(Object source, double limitPrice, boolean isCredit, boolean isInitialValue)
    {
        super(source);
        this.limitPrice = limitPrice;
        this.isCredit = isCredit;
        this.isInitialValue = isInitialValue;
    }

    public double getLimitPrice()
    {
        return limitPrice;
    }

    public void setLimitPrice(double limitPrice)
    {
        this.limitPrice = limitPrice;
    }

    public boolean isCredit()
    {
        return isCredit;
    }

    public void setCredit(boolean isCredit)
    {
        this.isCredit = isCredit;
    }

    public boolean isInitialValue()
    {
        return isInitialValue;
    }

    public void setInitialValue(boolean isInitialValue)
    {
        this.isInitialValue = isInitialValue;
    }
}
