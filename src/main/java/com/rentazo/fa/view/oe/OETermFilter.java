/*
 * Callback deciding, for each term string, whether its item is enabled.
 */
package com.rentazo.fa.view.oe;

public interface OETermFilter
{
    boolean enableTermItem(String term);
}
