package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.resources.StudyBundle;

/**
 * This class invokes the StudyUtil calcPara utility to generate the parabolic
 * SAR values
 */
public class ParabolicSARStudy extends StudyAction {

    /**
     * Parabolic SAR is built from highs and lows, with the starting direction taken from the first
     * two closes.
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order,
            HistoryRequestOptions historyRequestOptions) {

        //
        // Initialize the study data
        //
        sid.resetResults();

        //
        // Get the Close, High, and Low values
        //
        long lasts[] = getInputValues(StudyBundle.CLOSE_INPUT, barList);
        long highs[] = getInputValues(StudyBundle.HIGH_INPUT, barList);
        long lows[] = getInputValues(StudyBundle.LOW_INPUT, barList);

        //
        // Get the various resource parameters
        //
        int afi = getValueAt(sid, 0);
        // Parameter slots 0 and 1 feed afi and afm straight into calcPara.
        int afm = getValueAt(sid, 1);

        //
        // Calculate parabolic SAR
        //
        int ndp = barList.size();
        long SAR[] = new long[ndp];
        boolean bIsShort = false;
        // With fewer than two closes, calcPara is not called and SAR stays all zeros.
        if (lasts.length > 1) {
            // A first close above the second starts the series short; equal closes start long.
            if (lasts[0] > lasts[1]) {
                bIsShort = true;
            }
            StudyUtil.calcPara(0, ndp, afi, afm, highs, lows, SAR, bIsShort);
        }

        //
        // Get the number format and convert the values to format 22 if it
        // is one of the formats 33, 34 or 35
        //
        int numberFormat = getNumberFormat(barList);
        int displayFormat = getDisplayPriceBase(barList);
        // Values in number format 33, 34 or 35 are converted to real values and re-encoded in
        // format 22, and the result is labelled 22 to match.
        if ((numberFormat == 33) || (numberFormat == 34)
                || (numberFormat == 35)) {
            double[] realValues = convertFromPriceBaseToReal(SAR, numberFormat);
            SAR = convertRealValuesToLongByPriceBase(realValues, 22);
            numberFormat = 22;
        }

        //
        // Save out a result parameter
        //
        StudyResultData studyResult = new StudyResultData("SAR", SAR, 4, numberFormat, ndp,
                displayFormat);
        sid.addResult(studyResult);
    }
}
