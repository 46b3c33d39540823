/*
 * Kinds of y axis scale a chart can use: price, volume or percent.
 */
package com.rentazo.fa.view.chartfx;

public enum YAxisType {
    PRICE, VOLUME, PERCENT
}
