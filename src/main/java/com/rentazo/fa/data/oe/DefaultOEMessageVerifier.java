/*
 * Verifier that accepts everything: every message is valid, nothing is a batch order, the setters
 * and addOrderMessage ignore their input, and getObserver always returns null.
 */
package com.rentazo.fa.data.oe;

public class DefaultOEMessageVerifier implements OEMessageVerifier
{

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public boolean isBatchOrder()
    {
        return false;
    }

    @Override
    public void setBatchOrder(boolean b)
    {
    }

    @Override
    public void addOrderMessage(OEMessage newOrder)
    {
    }

    @Override
    public void setObserver(OEMessageVerifyObserver observer)
    {
    }

    @Override
    public OEMessageVerifyObserver getObserver()
    {
        return null;
    }
}
