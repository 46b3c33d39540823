package com.rentazo.fa.view;

/**
 * A single-method interface, so it can be supplied as a lambda or an anonymous class.
 */
public interface FireEDTEventCallback
{
    /**
     * Method to call back to fire event on Event Despatch Thread
     */
    public void fireEvent();
}
