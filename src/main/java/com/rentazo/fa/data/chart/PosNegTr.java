package com.rentazo.fa.data.chart;

/**
 * The positive and negative directional movement and the true range of one bar.
 */
class PosNegTr {

    public long pos;
    public long neg;
    public long tr;
}
