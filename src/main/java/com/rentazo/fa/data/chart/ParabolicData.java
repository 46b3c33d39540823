package com.rentazo.fa.data.chart;

/**
 * The running state of a parabolic (stop and reverse) computation: the extreme points up and
 * down, the acceleration factor (or average true range), the position ('L' long, 'S' short) and
 * the stop.
 */
class ParabolicData {

    public long hi_ep;
    public long lo_ep;
    public double af;
    public long pos;
    public long sar;

    public ParabolicData(long hi_ep, long lo_ep, double af, long pos, long sar) {
        this.hi_ep = hi_ep;
        this.lo_ep = lo_ep;
        this.af = af;
        this.pos = pos;
        this.sar = sar;
    }
}
