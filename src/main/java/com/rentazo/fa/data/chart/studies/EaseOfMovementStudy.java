/*
 * Measures how far each bar's midpoint moved relative to its volume per unit of range, then
 * smooths that series with a moving average. The average's period and type come from the first
 * parameter. Work is done in doubles on the price-base-scaled longs, and each value is scaled back
 * by the multiplier before smoothing. A single EoM result is published.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

import java.util.Iterator;

/*******************************************************************************
 * The Ease Of Movement Study calculates the ease of movement of a security.
 ******************************************************************************/
public class EaseOfMovementStudy extends StudyAction
{
    /***************************************************************************
     * Creates new EaseOfMovementStudy
     **************************************************************************/
    public EaseOfMovementStudy()
    {
    }

    /***************************************************************************
     * Implements the EaseOfMovementStudy Study
     *
     * @param barList The data
     * @param sid     The properties of the study
     * @param orderBarCollection
     * @param order
     * @param historyRequestOptions
     */
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        sid.resetResults();

        Iterator<StudyParameterData> studyParameterDataEnum = sid.iterator();
        int ndp = barList.size();

        // sp is the first parameter from the iterator and supplies the smoothing type below, while
        // the period is read through slot 0. With an empty parameter list, next() throws.
        StudyParameterData sp = studyParameterDataEnum.next();
        int numOfCycles = getValueAt(sid, 0);

        // 104 and 108 are the high and low field ids
        long[] highValues = getInputValues(104, barList);
        long[] lowValues = getInputValues(108, barList);
        long[] volumeValues = getVolumeValues(barList);
        long[] midPoints = new long[ndp];
        long priceMultiplier = getPriceBaseMultiplier(barList);
        int numberFormat = getNumberFormat(barList);


        // Calculate mid point
        for (int i = 0; i < ndp; i++)
        {
            // Integer division truncates, so a high of 1101 and a low of 1000 give a midpoint of
            // 1050.
            midPoints[i] = (highValues[i] + lowValues[i]) / 2;
        }

        // Calculate the midpoint move
        long[] midPointMove = new long[ndp];
        // Index 0 has no previous bar, so its move stays 0. Its ease-of-movement value also stays
        // 0, since the next loop starts at 1 as well.
        for (int i = 1; i < ndp; i++)
        {
            midPointMove[i] = midPoints[i] - midPoints[i - 1];
        }

        // Calculate the easeOfMovement
        long[] easeOfMovement = new long[ndp];

        for (int i = 1; i < ndp; i++)
        {
            // Calculate the Box Ratio
            long range = highValues[i] - lowValues[i];
            // A zero range or zero volume would make the box ratio divide by zero, so such bars
            // get 0.
            if ((range != 0) && (volumeValues[i] != 0))
            {
                double volIn10000 = volumeValues[i] / 10000.0;
                double adjustedRange = (double) range / (double) priceMultiplier;
                double adjustedMidPointMove = (double) midPointMove[i] / (double) priceMultiplier;
                double boxRatio = volIn10000 / adjustedRange;

                // Calculate the easeOfMovement
                double easeOfMovementDouble = adjustedMidPointMove / boxRatio;
                // With a multiplier of 100, take a high of 1100, a low of 1000 and a previous
                // midpoint of 1000. That gives a range of 1.0 and a move of 0.5. A volume of 10000
                // gives 1.0, so the box ratio is 1.0, the ease is 0.5 and the stored value is 50.
                // The cast truncates toward zero.
                easeOfMovement[i] = (long) (easeOfMovementDouble * priceMultiplier);
            }
            else
            {
                easeOfMovement[i] = 0;
            }
        }

        // Do the smoothing
        long[] outputValues = new long[ndp];
        int smoothType = sp.getSmoothing();
        StudyUtil.genCalcMAV(smoothType, 0, ndp, numOfCycles, easeOfMovement, outputValues, barList);

        // Store the results
        long[] returnValues = StudyUtil.copyArray(outputValues, (numOfCycles - 1));
        String studyShortName = "EoM";
        StudyResultData studyResult = new StudyResultData(studyShortName, returnValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);
    }
}
