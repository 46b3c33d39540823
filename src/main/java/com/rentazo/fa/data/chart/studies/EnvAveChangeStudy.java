/*
 * Envelope whose width comes from StudyUtil.calc_env_ar applied to the moving average, using the
 * period in parameter slot 2 and the factor in hundredths.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyUtil;

public class EnvAveChangeStudy extends EnvelopeStudy
{
    protected int getEnvPeriod(StudyInfoData sid)
    {
        return getValueAt(sid, 2);
    }

    protected void doCalculation(int ndp, long[] mav, long[] env, int envPeriod, int factor)
    {
        StudyUtil.calc_env_ar(ndp, mav, env, envPeriod, factor);
    }
}
