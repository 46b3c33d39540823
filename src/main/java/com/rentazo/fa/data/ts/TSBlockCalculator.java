package com.rentazo.fa.data.ts;

import java.util.List;

/**
 * Counts the block trades of the period (trades of at least the target volume, a share of the
 * symbol's average volume), or adds up their volume. Without a target volume there are no
 * blocks.
 */
public class TSBlockCalculator extends TSCalculator {

    private final boolean volume;
    private volatile long targetVolume;

    /**
     * @param volume true to add up the blocks' volume, false to count them
     */
    public TSBlockCalculator(boolean volume) {
        this.volume = volume;
    }

    public long getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(long targetVolume) {
        if (this.targetVolume != targetVolume) {
            this.targetVolume = targetVolume;
            changed();
        }
    }

    @Override
    protected double calculate(List<TSPeriodCalcData> ticks) {
        final long target = targetVolume;
        if (target <= 0) {
            return Double.NaN;
        }
        long count = 0;
        long blockVolume = 0;
        for (TSPeriodCalcData tick : ticks) {
            if (tick.isTrade() && tick.getSize() >= target) {
                count++;
                blockVolume += tick.getSize();
            }
        }
        return volume ? blockVolume : count;
    }

    @Override
    public boolean isCount() {
        return true;
    }
}
