package com.rentazo.fa.data.chart;

/**
 * The running average up and down moves of a relative strength computation.
 */
class AveUpDown {

    public double up;
    public double down;

    public AveUpDown(double inUp, double inDown) {
        this.up = inUp;
        this.down = inDown;
    }
}
