package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/*******************************************************************************
 * Implements the Commodity Channel Index(CCI) Study
 ******************************************************************************/
public class CCIStudy extends StudyAction
{

    /***************************************************************************
     * Creates new Commodity Channel Index(CCI)
     **************************************************************************/
    public CCIStudy()
    {
    }

    /***************************************************************************
     * Implements the Commodity Channel Index(CCI) Study
     *
     *
     * @param barList The data
     * @param sid The properties of the study
     */
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        // Clears earlier results so this run leaves exactly one CCI result.
        sid.resetResults();

        //first parameter used to calculate CCI
        StudyParameterData partSP = sid.parameterAt(0);

        // Picks out the specified input field
        String input = partSP.getInput();
        long[] inputs = getInputValues(input, barList);

        // Picks out specified number of cycles
        int value = getValueAt(sid, 0);

        int ndp = barList.size();
        // Sized to the bar count. calcCCI fills it from index 0 through ndp.
        long[] outValues = new long[ndp];

        // Calculate and store results

        StudyUtil.calcCCI(0, ndp, inputs, value, outValues);

        // The offset equals the CCI period, e.g. 20 for a 20-cycle CCI.
        long[] cciValues = StudyUtil.copyArray(outValues, value);
        // Matches the CCI result in CCISmoothedStudy except for the third argument, 3 here and 1
        // there.
        StudyResultData StudyResult = new StudyResultData("CCI", cciValues, 3, 40, ndp, 40);
        sid.addResult(StudyResult);

    }
} // end class
