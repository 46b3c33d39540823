/*
 * Derives +DI, -DI and ADX lines from each bar's high, low and close over the period in parameter
 * 0. StudyUtil.calcDM fills the three arrays in one call. doStudy then publishes them as three
 * results with a fixed number format of 42, rather than one taken from the bars.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.resources.StudyBundle;

/*******************************************************************************
 * Implements the DirectionalMovement Study
 ******************************************************************************/
public class DirectionalMovementStudy extends StudyAction
{

    /***************************************************************************
     * Creates new DirectionalMovement
     **************************************************************************/
    public DirectionalMovementStudy()
    {
    }

    /**
     * **************************************************************************
     * Implements the DirectionalMovement Study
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
        long highs[] = getInputValues(StudyBundle.HIGH_INPUT, barList);
        long lows[] = getInputValues(StudyBundle.LOW_INPUT, barList);
        long lasts[] = getInputValues(StudyBundle.CLOSE_INPUT, barList);
        int cyc = getValueAt(sid, 0);

        int ndp = barList.size();
        long POSDI[] = new long[ndp];
        long NEGDI[] = new long[ndp];
        long ADX[] = new long[ndp];
        int oscFlag = 0;
        try
        {
            StudyUtil.calcDM(0, ndp, highs, lows, lasts, cyc, ADX, POSDI, NEGDI, oscFlag);

            long[] outputValues = StudyUtil.copyArray(POSDI, cyc);
            StudyResultData studyResult = new StudyResultData("+DI", outputValues, 1, 42, ndp, 42);
            sid.addResult(studyResult);

            outputValues = StudyUtil.copyArray(NEGDI, cyc);
            studyResult = new StudyResultData("-DI", outputValues, 1, 42, ndp, 42);
            sid.addResult(studyResult);

            // ADX gets a longer offset than the two DI lines, twice the period less one, so a
            // period of 14 gives 27 against 14.
            outputValues = StudyUtil.copyArray(ADX, (cyc * 2) - 1);
            studyResult = new StudyResultData("ADX", outputValues, 1, 42, ndp, 42);
            sid.addResult(studyResult);
        }
        catch (Exception e)
        {
            // An exception stops publishing but keeps results already added. Since results were
            // reset first, the study may then hold only +DI, or +DI and -DI.
            e.printStackTrace();
        }
    }

}// class DirectionalMovementStudy
