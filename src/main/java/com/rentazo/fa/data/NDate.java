package com.rentazo.fa.data;

/**
 * A point in time as the servers count it: seconds since 1940 or since 1970.
 */
public interface NDate
{
    int getSecondsSince1940();

    int getSecondsSince1970();
}
