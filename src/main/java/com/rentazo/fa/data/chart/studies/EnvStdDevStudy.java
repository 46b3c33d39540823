/*
 * Envelope whose width comes from StudyUtil.calc_standard_deviation on the moving average over the
 * period in parameter slot 2, with the factor in hundredths.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyUtil;

public class EnvStdDevStudy extends EnvelopeStudy
{
    protected int getEnvPeriod(StudyInfoData sid)
    {
        return getValueAt(sid, 2);
    }

    protected void doCalculation(int ndp, long[] mav, long[] env, int envPeriod, int factor)
    {
        StudyUtil.calc_standard_deviation(0, ndp, mav, env, envPeriod, factor);
    }
}
