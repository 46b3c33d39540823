/*
 * Returns a percentage of a target value, capped at minValue and truncated to an int.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

public class LesserValueCalculator {
    protected int minValue;
    protected int percentValue;

    public LesserValueCalculator(int minValue, int percentValue){
        this.minValue = minValue;
        this.percentValue = percentValue;
    }

    public String getLesserValueAsString(int targetValue){
        return Integer.toString(getLesserValue(targetValue));
    }

    public int getLesserValue(int targetValue){
        // For example, a target of 1000 at 10 percent gives 100.0, and a minValue of 50 caps that
        // to 50.
        double value = targetValue * (percentValue/100.0);
        if (value > minValue){
            value = minValue;
        }
        return (int)value;
    }
}
