package com.rentazo.fa.data;

/**
 * What a market data login identifies the user with.
 */
public interface MDCredentials
{
    String getUsername();

    String getDomain();
}
