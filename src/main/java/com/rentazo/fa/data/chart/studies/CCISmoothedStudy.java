package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**
 * Adds the raw CCI and a smoothed CCI, in that order.
 */
public class CCISmoothedStudy extends StudyAction
{

     /***************************************************************************
     * Implements the  Commodity Channel Index(CCI) Study
     *
     *
     * @param barList The data
     * @param sid The properties of the study
     */  
    public  void doStudy(BarCollection barList,StudyInfoData sid,BarCollection orderBarCollection,ChartOrderWrapper order,HistoryRequestOptions historyRequestOptions)
    {
        sid.resetResults();

        //first parameter calculates CCI
        StudyParameterData partSP = sid.parameterAt(0);

        // Picks out the specified input field
        String input = partSP.getInput();
        long[] inputs = getInputValues(input,barList);

        // Picks out specified number of cycles
        int value = getValueAt(sid,0);

        int ndp = barList.size();
        long[] outValues = new long[ndp];

        // Calculate and store results

        StudyUtil.calcCCI(0,ndp,inputs,value,outValues);

        long[] cciValues = StudyUtil.copyArray(outValues,value);
        StudyResultData StudyResult = new StudyResultData("CCI",cciValues,1,40,ndp,40);
        sid.addResult(StudyResult);

        // The offset copy of the CCI is smoothed here, unlike CCIDiffStudy, which smooths the raw
        // output.
        outValues  = getSmoothValues(sid,cciValues,1,barList);
        int smoothOffset = getValueAt(sid,1);



        // The offset is the smoothing period alone. It does not include the CCI period.
        long[] scciValues =  StudyUtil.copyArray(outValues,smoothOffset);
        StudyResult  = new StudyResultData("SMCCI",scciValues,1,40,ndp,40);
        sid.addResult(StudyResult);

    }


}//end class
