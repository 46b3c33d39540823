package com.rentazo.fa.data.chart;

/**
 * Told when the order a chart follows is complete.
 */
public interface OrderCompleteListener
{
    void orderComplete();
}
