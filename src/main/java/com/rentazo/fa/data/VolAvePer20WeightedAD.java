/*
 * Scales the 20-day average volume to the share expected by the current minute: 60% accrues over
 * the morning and 40% over the afternoon, each along a quadratic curve. Before the open or past
 * numMinutesInMarketDay, the full average is returned.
 */
package com.rentazo.fa.data;

public class VolAvePer20WeightedAD extends VolAvePer20AD
{
    public VolAvePer20WeightedAD()
    {
        super();
    }

    protected double calculateAveVolumeSoFar(double volAve20)
    {
        double aveVolumeSoFar = volAve20;
        int secondsSinceOpen = this.getSecondsIntoMarket();
        int minSinceOpen = secondsSinceOpen / 60;
        if( minSinceOpen < numMinutesInMarketDay && secondsSinceOpen > 0 )
        {
            // 60% of the average volume is weighted to the morning, 40% to the afternoon
            double morningMultiplier = 0.6;
            double afternoonMultiplier = 0.4;

            double zMorningVolCalc = (morningMultiplier * volAve20);
            double zAfternoonVolCalc = ( afternoonMultiplier * volAve20);

            if( minSinceOpen < 194 )
            {
                // 37636 is 194 squared, so minute 0 gives 0. At minute 97, (97*97)/37636 = 0.25,
                // and the result is 0.6*avg*0.75 = 0.45*avg.
                double morningPercentage = ((194 - minSinceOpen) * (194 - minSinceOpen)) / 37636.0;
                aveVolumeSoFar = zMorningVolCalc * (1 - morningPercentage);
            }
            else
            {
                // 38025 is 195 squared, so at minute 390 the fraction reaches 1 and the result is
                // the full average.
                double afternoonPercentage =  ((minSinceOpen - 195) * (minSinceOpen - 195)) / 38025.0;
                aveVolumeSoFar = zMorningVolCalc + (zAfternoonVolCalc * afternoonPercentage );
            }
        }
        return aveVolumeSoFar;
    }

}
