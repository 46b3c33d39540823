package com.rentazo.fa.data.chart;

/**
 * The smoothed sums of positive and negative directional movement and of the true range.
 */
class DPosNegTr {

    public double pos;
    public double neg;
    public double tr;
}
