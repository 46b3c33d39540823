/*
 * Envelope whose width comes from StudyUtil.calc_env_pr using only the moving average and the
 * factor; it reports a period of 0.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyUtil;

public class EnvPercentStudy extends EnvelopeStudy
{
    protected int getEnvPeriod(StudyInfoData sid)
    {
        return 0;
    }

    protected void doCalculation(int ndp, long[] mav, long[] env, int envPeriod, int factor)
    {
        StudyUtil.calc_env_pr(ndp, mav, env, factor);
    }
}
