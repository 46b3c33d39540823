package com.rentazo.fa.data;

/**
 * Told when the field server's lists of field categories and fields have both been read.
 */
public interface FieldServerListCompleteListener
{
    void fieldServerListComplete();
}
