/*
 * Template for envelope studies. It smooths one input series into a moving average and asks a
 * subclass to turn that average into an envelope width series. StudyUtil then builds top and
 * bottom lines around the average. Subclasses supply only the width period and the width
 * calculation, while doStudy fixes the order of steps and publishes the MAV, Top and Bot results.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

public abstract class EnvelopeStudy extends StudyAction
{

    public EnvelopeStudy()
    {
    }

    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        sid.resetResults();
        StudyParameterData partSP = sid.parameterAt(0);

        int ndp = barList.size();

        String input = partSP.getInput();
        long[] inputValues = getInputValues(input, barList);

        int cyc = getValueAt(sid, 0);

        float factorFloat = getFloatValueAt(sid, 1);
        // The factor is passed as a whole number of hundredths and truncated, so 2.5 becomes 250
        // and 0.125 becomes 12.
        int factor = (int) (factorFloat * 100.0f);

        int envperiod = getEnvPeriod(sid);

        long mav[] = new long[ndp];
        int smoothType = partSP.getSmoothing();
        // The average must be filled before doCalculation, which derives env from it, and
        // setupEnvelopes needs both arrays.
        StudyUtil.genCalcMAV(smoothType, 0, ndp, cyc, inputValues, mav, barList);

        long[] env = new long[ndp];
        doCalculation(ndp, mav, env, envperiod, factor);

        //do envelope calculations
        long top[] = new long[ndp];
        long bot[] = new long[ndp];

        StudyUtil.setupEnvelopes(top, bot, env, mav, ndp);

        long[] outputValues;

        int numberFormat;

        numberFormat = getNumberFormat(barList);
        // All three lines use the average's period as their offset.
        outputValues = StudyUtil.copyArray(mav, cyc);
        StudyResultData studyResult = new StudyResultData("MAV", outputValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);

        numberFormat = getNumberFormat(barList);
        outputValues = StudyUtil.copyArray(top, cyc);
        studyResult = new StudyResultData("Top", outputValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);
        numberFormat = getNumberFormat(barList);
        outputValues = StudyUtil.copyArray(bot, cyc);
        studyResult = new StudyResultData("Bot", outputValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);
    }

    /**
     * Period for the width calculation; subclasses that need none return 0.
     */
    protected abstract int getEnvPeriod(StudyInfoData sid);

    /**
     * Fills env, of length ndp, from mav using the period and the factor in hundredths.
     */
    protected abstract void doCalculation(int ndp, long[] mav, long[] env, int envPeriod, int factor);

}
