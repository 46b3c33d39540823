/*
 * Works out axis bounds, step sizes and tick lists for a numeric chart axis from a high and a low
 * value. roundUp and roundDown widen the range to multiples of the largest power of ten that fits
 * within high minus low. calculateStepSize snaps a raw step to 1, 2, 5 or 10 times a power of ten.
 * getRangeValues and getTickValues combine these results. main prints these values and the steps
 * behind them for a sample pair.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TickBuilder{


    public static void main(String[] args) {

        // Sample inputs. getRangeValues gives upper 2000, lower 0 and tick 100 for these numbers.
        double high = 1310.25;
        double low =  28.20;

        System.out.println("high="+high+" low="+low);
        AxisRange range = getRangeValues(high,low);

        System.out.println(range.getUpper()+" "+range.getLower()+" "+range.getTick());

        double highLog = Math.pow(10, Math.floor(Math.log(high) / Math.log(10)));
        double lowLog =  Math.pow(10, Math.floor(Math.log(low) / Math.log(10)));
        System.out.println("highlog " + highLog);
        System.out.println("lowlog " + lowLog);
        // For these inputs this is 1000/10 = 100, which the two rounding prints below use as a
        // scale factor.
        double highLowLog = highLog/lowLog;
        System.out.println("high/lowlog "+highLowLog);
        System.out.println("mod high " + (high) % (highLog));
        System.out.println("mod low " + (low) % (lowLog));
        System.out.println(((high + range.getTick() - 1) / range.getTick())* range.getTick());
        System.out.println(((low - range.getTick()) / range.getTick())* range.getTick());
        System.out.println("Math.log(high) "+Math.log(high));
        System.out.println("Math.log10(high) "+Math.log10(high));
        System.out.println("Math.log(low) "+Math.log(low));
        System.out.println("Math.log10(low) "+Math.log10(low));
        System.out.println(Math.floor(Math.log(high) / Math.log(10)));
        System.out.println(Math.floor(Math.log(low) / Math.log(10)));
        System.out.println("high round "+Math.round(high*highLowLog)/(long)highLowLog);
        System.out.println("low round "+Math.round(low*highLowLog)/(long)highLowLog);
        System.out.println(calculateStepSize(high,low,10.0));
    }

    /**
     * Rounds range/targetSteps to 1, 2, 5 or 10 times a power of ten. For 1310.25 and 28.20 with
     * 10 steps, 128.205 becomes 100. A zero range returns 0.
     */
    public static double calculateStepSize(double high, double low, double targetSteps) {
        //calculate the approxmate step size
        final double range = high-low;
        if (range == 0) return 0;
        final double tempStep = range/targetSteps;

        // get the magnitude of the step size
        final double mag = Math.floor(Math.log10(tempStep));
        final double magPow = Math.pow(10, mag);

        // calculate most significant digit of the new step size
        double magMsd = (int) (tempStep/magPow + 0.5);

        // promote the MSD to either 1, 2, or 5
        if (magMsd > 5.0){
            magMsd = 10.0;
        }else if (magMsd > 2.0){
            magMsd = 5.0;
        }else if (magMsd > 1.0){
            magMsd = 2.0;
        }

        return magMsd*magPow;
    }

    /**
     * Uses 15 target steps. For 1310.25 and 28.20 that is 1282.05/15 = 85.47, which snaps to 100,
     * and the bounds round out to 2000 and 0.
     */
    public static AxisRange getRangeValues(double high, double low) {

        double ticksToDisplay = 15.0;

        BigDecimal newMax = BigDecimal.valueOf(roundUp(high, low));
        BigDecimal newMin = BigDecimal.valueOf(roundDown(high, low));
        double step = calculateStepSize(high,low,ticksToDisplay);
        return new AxisRange(newMax.doubleValue(), newMin.doubleValue(), step);
    }


    public static List<Double> getTickValues(double high, double low) {
        double ticksToDisplay = 9.0;
        double range = high - low;

        BigDecimal newMax = BigDecimal.valueOf(roundUp(high, low));
        BigDecimal newMin = BigDecimal.valueOf(roundDown(high, low));
        // Divides the already rounded span into 9 parts. For 2000 and 0 that is 222.2, which
        // tickUnit raises to the next power of ten, 1000.
        double step = newMax.subtract(newMin).doubleValue()/ticksToDisplay;

        double tickUnit = Math.pow(10, Math.ceil(Math.log(step) / Math.log(10)));

        List<Double> ticks = new ArrayList<>();

        BigDecimal count = BigDecimal.valueOf(newMin.doubleValue());
        ticks.add(count.doubleValue());
        // Adds one tickUnit at a time until the count reaches newMax, so the last tick can pass
        // newMax. For 0 to 2000 the list is 0, 1000, 2000. If newMax equals newMin, the list holds
        // only newMin.
        while (count.doubleValue() < newMax.doubleValue()) {
            count = count.add(BigDecimal.valueOf(tickUnit));
            ticks.add(count.doubleValue());
        }
        return ticks;
    }

    /**
     * Rounds low down to a multiple of the largest power of ten not above high-low. For 1310.25 and
     * 28.20 the multiple is 1000, giving 0. Non-finite inputs return 0.
     */
    public static double roundDown(double high, double low) {
        double result=0;
        if (Double.isFinite(high) && Double.isFinite(low) ) {
            // If high equals low, the multiple is 10 to the power of negative infinity, which is
            // 0, and the result comes out as 0. If low is above high, the log is NaN, so
            // BigDecimal.valueOf throws NumberFormatException, which the catch prints, and 0 is
            // returned.
            double multiple = Math.pow(10, Math.floor(Math.log(high-low) / Math.log(10)));
            try {
                if ((low) % (multiple) == 0) {
                    result = low;
                } else if ((low) % (multiple) != 0) {
                    // Math.floor rounds negative quotients downward as well, so -150 with a
                    // multiple of 100 becomes -200.
                    int division = (int) Math.floor(low / multiple);
                    result = BigDecimal.valueOf(division).multiply(BigDecimal.valueOf(multiple)).doubleValue();
                }
            }catch (NumberFormatException ne){
                StringOut.printException(ne);
            }
        }
        return result;
    }

    /**
     * Rounds high up to the next multiple of the same power of ten that roundDown uses. For
     * 1310.25 and 28.20, 1310.25/1000 + 1 = 2.31, which truncates to 2, giving 2000. An exact
     * multiple is returned unchanged.
     */
    public static double roundUp(double high, double low) {
        double result=0;
        if (Double.isFinite(high) && Double.isFinite(low) ) {
            double multiple = Math.pow(10, Math.floor(Math.log(high-low) / Math.log(10)));
            try {
                if ((high) % (multiple) == 0) {
                    result = high;
                } else if ((high) % (multiple) != 0) {
                    // Adding 1 and then truncating toward zero steps up one multiple for positive
                    // values. For a negative high such as -150 with a multiple of 100, -1.5 + 1
                    // truncates to 0, giving 0.
                    int division = (int) ((high / multiple + 1));
                    result = BigDecimal.valueOf(division).multiply(BigDecimal.valueOf(multiple)).doubleValue();
                }
            }catch (NumberFormatException ne){
                StringOut.printException(ne);
            }
        }
        return result;
    }

}
