/*
 * Pairs two public, mutable long values named up and down.
 */
package com.rentazo.fa.data.chart;

class UpDown {

    public long up;
    public long down;

    public UpDown(long inUp, long inDown) {
        this.up = inUp;
        this.down = inDown;
    }
}
