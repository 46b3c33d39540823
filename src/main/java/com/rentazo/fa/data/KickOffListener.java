package com.rentazo.fa.data;

/**
 * Told when the server logs the user off because the user logged on elsewhere.
 */
public interface KickOffListener
{
    void kickOffReceived(String inMessage);
}
