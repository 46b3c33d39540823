/*
 * Prices call and put options with closed-form formulas built on a polynomial approximation of the
 * normal CDF. It estimates the Greeks by finite differences that call getPremium again after
 * nudging one input. All inputs live in mutable fields: setInputs converts fractions and years
 * into the percent and day units the formulas use. getTheta, getVega and getRho each change time,
 * volatility or intRateDom for a moment and then restore it, so calls on one instance must not
 * overlap. The no-argument overrides evaluate at the stored underlierPrice and rescale some
 * Greeks.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;

public class BinomialCalculator extends OptionsCalculator {
    // The flags...
    // The underlying security type
    static final int nUndType_Stock = 1;

    // The option type
    static final int nOptType_None = 0;
    static final int nOptType_Call = 1;
    static final int nOptType_Put = 2;
    static final int nOptType_Fut = 3;
    static final int nOptType_Und = 4;

    // The option style
    static final int nOptStyle_None = 0;
    static final int nOptStyle_Europ = 1;
    static final int nOptStyle_Amer = 2;


    // The option type in string format...
    static final String szOptType_Call = "Call";
    static final String szOptType_Put = "Put";
    static final String szOptType_Fut = "Fut";
    static final String szOptType_Und = "Und";
    static final String szOptType_None = "None";

    // The option style in string format..
    static final String szOptStyle_Europ = "European";
    static final String szOptStyle_Amer = "American";

    // All the other variables...
    int nUndType;
    /**
     * Selects which branch of getPremium and getPL runs; 0 (None) makes every pricing method
     * return 0.
     */
    int nOptType;
    int nOptStyle;
    /**
     * Subtracted from the premium in getPL.
     */
    double initValue;
    double strike;
    double price;
    /**
     * Stored in percent (25 means 25%); the formulas divide by 100.
     */
    double volatility;
    double intRateDom;
    double intRateFor;
    /**
     * Days per year for the domestic rate, e.g. 365 from setInputs.
     */
    double dayCountDom;
    double dayCountFor;
    /**
     * Days to expiry, as set by setNumOfDays.
     */
    double time;

    protected TSymInfo symbolInfo;
    protected boolean isCall;
    protected double underlierPrice;


    public void setUndType(int nValue) {
        nUndType = nValue;
    }

    public void setOptType(int nValue) {
        nOptType = nValue;
    }

    /**
     * Matching ignores case; any unrecognised string gives nOptType_None. A null string throws
     * NullPointerException.
     */
    public void setOptType(String szValue) {
        if (szValue.equalsIgnoreCase(szOptType_Call)) nOptType = nOptType_Call;
        else if (szValue.equalsIgnoreCase(szOptType_Put)) nOptType = nOptType_Put;
        else if (szValue.equalsIgnoreCase(szOptType_Fut)) nOptType = nOptType_Fut;
        else if (szValue.equalsIgnoreCase(szOptType_Und)) nOptType = nOptType_Und;
        else nOptType = nOptType_None;
    }

    public void setOptStyle(int nValue) {
        nOptStyle = nValue;
    }

    public void setOptStyle(String szValue) {
        if (szValue.equalsIgnoreCase(szOptStyle_Europ)) nOptStyle = nOptStyle_Europ;
        else if (szValue.equalsIgnoreCase(szOptStyle_Amer)) nOptStyle = nOptStyle_Amer;
        else nOptStyle = nOptStyle_None;
    }

    public void setInitPrice(double dValue) {
        initValue = dValue;
    }

    public void setPrice(double dValue) {
        price = dValue;
    }

    public void setStrike(double dValue) {
        strike = dValue;
    }

    public void setVolatility(double dValue) {
        volatility = dValue;
    }

    public void setRateDom(double dValue) {
        intRateDom = dValue;
    }

    public void setRateFor(double dValue) {
        intRateFor = dValue;
    }

    public void setDayCountDom(double dValue) {
        dayCountDom = dValue;
    }

    public void setDayCountFor(double dValue) {
        dayCountFor = dValue;
    }

    /**
     * Rounds positive fractions up to whole days: 10.2 gives 11, and 10.0 stays 10. For negatives
     * the cast truncates toward zero, so -1.5 gives -1.
     */
    public void setNumOfDays(double dValue) {
        long nDays = (long) dValue;

        if (nDays < dValue)
            nDays = nDays + 1;

        time = nDays;
    }

    // This function returns the CDF of the normal distribution
    public double cumNorm(double x) {
        double dResult = 0.0;
        double[] a = new double[5];
        double dK;

        a[0] = 0.31938153;
        a[1] = -0.35656378200000005;
        a[2] = 1.781477937;
        a[3] = -1.821255978;
        a[4] = 1.3302744290000001;

        if ((x > -13.0) && (x < 0.0)) {
            // A negative x is mirrored to compute 1 - N(|x|). Flipping it back below keeps the
            // non-negative branch from overwriting the result, so for x = -1 the result is about
            // 0.1587.
            x = -x;
            dK = 1 / (1 + 0.23164190000000004 * x);
            dResult = a[0] * dK + (a[1] * dK * dK) + (a[2] * dK * dK * dK) + (a[3] * dK * dK * dK * dK) + (a[4] * dK * dK * dK * dK * dK);
            dResult = 1 - 1 / Math.sqrt(6.283185307180001) * Math.exp(-(x * x) / 2) * dResult;
            dResult = 1 - dResult;
            x = -x;
        }

        if ((x >= 0.0) && (x < 13.0)) {
            dK = 1 / (1 + 0.23164190000000004 * x);
            dResult = a[0] * dK + (a[1] * dK * dK) + (a[2] * dK * dK * dK) + (a[3] * dK * dK * dK * dK) + (a[4] * dK * dK * dK * dK * dK);
            dResult = 1 - 1 / Math.sqrt(6.283185307180001) * Math.exp(-(x * x) / 2) * dResult;
        }

        if (x > 13.0) {
            dResult = 1.0;
        }

        if (x < -13.0) {
            dResult = 0.0;
        }

        return dResult;
    }

    // This function returns the option profit/loss...
    public double getPL(double und) {
        double dReturn = 0.0;

        switch (nOptType) {

            case nOptType_Call:
            case nOptType_Put:
            case nOptType_Fut:
            case nOptType_Und:
                dReturn = getPremium(und);
                dReturn -= initValue;
                break;

            case nOptType_None:
            default:
        }

        return dReturn;
    }

    /**
     * This function returns the option premium.
     *
     * @param und underlying price
     * @return option premium
     */
    public double getPremium(double und) {

        double dReturn = 0.0;
        double dResult = 0.0;
        double dD1 = 0.0;

        switch (nOptType) {

            case nOptType_Call:
            case nOptType_Put:

                // With no positive strike, a call is worth the forward price and a put is worth 0.
                if (strike <= 0) {
                    switch (nOptType) {

                        case nOptType_Call:
                            dResult = und * (1 + (intRateDom / 100 * time / dayCountDom)) / (1 + (intRateFor / 100 * time / dayCountFor));
                            return dResult;

                        case nOptType_Put:
                            return dReturn;
                    }
                }

                // Negative underlying prices are treated as zero...
                if (und < 0.0) und = 0.0;

                // Make sure we are not dividing by zero...
                if ((time <= 0) || (und == 0.0))     // Expired already...
                {
                    // With no time left or a zero underlying, only intrinsic value remains: a call
                    // with und 105 and strike 100 gives 5, and a put gives 0.
                    switch (nOptType) {

                        case nOptType_Call:
                            if (und > strike) dReturn = und - strike;
                            break;

                        case nOptType_Put:
                            if (und < strike) dReturn = strike - und;
                            break;
                    }

                    return dReturn;
                }

                // If the volatility is zero, then we set it to a very low number to avoid runtime error...
                if (volatility <= 0.0) volatility = 1.0000000000000002e-99;

                // Any volatility at or below zero has just been overwritten in the field with a
                // tiny positive value, and the change stays after this call. The stock branch
                // discounts with annual compounding: exp(-ln(1 + r/100) * t/dayCount) equals (1 +
                // r/100)^(-t/dayCount), so r = 5 over 365/365 divides the strike by 1.05.
                switch (nUndType) {

                    case nUndType_Stock:

                        switch (nOptType) {

                            case nOptType_Call:
                                dD1 = Math.log(und / strike) + (time / dayCountDom) * Math.log(1 + (intRateDom / 100));
                                dD1 = dD1 / ((volatility / 100) * Math.sqrt(time / dayCountDom));
                                dD1 += (volatility / 100) * Math.sqrt(time / dayCountDom) / 2;
                                dReturn = (und * cumNorm(dD1)) - (strike * Math.exp(-Math.log(1 + (intRateDom / 100)) * time / dayCountDom) * cumNorm(dD1 - (volatility / 100) * Math.sqrt(time / dayCountDom)));
                                break;

                            case nOptType_Put:
                                dD1 = Math.log(strike / und) - (time / dayCountDom) * Math.log(1 + (intRateDom / 100));
                                dD1 = dD1 / ((volatility / 100) * Math.sqrt(time / dayCountDom));
                                dD1 -= (volatility / 100) * Math.sqrt(time / dayCountDom) / 2;
                                dReturn = (strike * Math.exp(-Math.log(1 + (intRateDom / 100)) * time / dayCountDom) * cumNorm(dD1 + (volatility / 100) * Math.sqrt(time / dayCountDom))) - (und * cumNorm(dD1));
                                break;
                        }

                        break;

                    // For other underlying types, the forward price uses simple interest in both
                    // rates, and the result is discounted by simple domestic interest over a fixed
                    // 365-day year instead of dayCountDom.
                    default:
                        dResult = und * (1 + (intRateDom / (double) 100 * time / dayCountDom)) / (1 + (intRateFor / (double) 100 * time / dayCountFor));     // Forward price...
                        dD1 = Math.log(und / strike) / ((volatility / 100) * Math.sqrt(time / (double) 365));
                        dD1 += (volatility / 100) * Math.sqrt(time / (double) 365) / 2;

                        switch (nOptType) {

                            case nOptType_Call:
                                dReturn = dResult * cumNorm(dD1) - (strike * cumNorm(dD1 - (volatility / 100) * Math.sqrt(time / (double) 365)));
                                dReturn = dReturn / (1 + (intRateDom / 100 * time / (double) 365));
                                break;

                            case nOptType_Put:
                                dReturn = dResult * cumNorm(-dD1) - (strike * cumNorm(-dD1 + (volatility / 100) * Math.sqrt(time / (double) 365)));
                                // The bracket is the negative of the put value, so the leading
                                // minus makes it positive before discounting.
                                dReturn = -dReturn / (1 + (intRateDom / 100 * time / (double) 365));
                                break;
                        }
                } //switch (nUndType)

                // We price the American options by comparing the value of the option with its intrisic value...
                if (nOptStyle == nOptStyle_Amer) {

                    // An American option is never valued below its intrinsic value.
                    double dIntrisic = 0.0;

                    switch (nOptType) {

                        case nOptType_Call:
                            if (und > strike) dIntrisic = und - strike;
                            break;

                        case nOptType_Put:
                            if (und < strike) dIntrisic = strike - und;
                            break;

                        case nOptType_Fut:
                        case nOptType_Und:
                        case nOptType_None:
                        default:
                    }
                    if (dReturn < dIntrisic) dReturn = dIntrisic;
                }

                // A final floor keeps any rounding in the formulas from giving a negative premium.
                if (dReturn < 0) dReturn = 0;
                break;

            case nOptType_Fut:
                // Futures return only the forward price, with no use of strike or volatility.
                dResult = und * (1 + (intRateDom / 100 * time / dayCountDom)) / (1 + (intRateFor / 100 * time / dayCountFor));     // Forward price...
                dReturn = dResult;
                break;

            case nOptType_Und:
                dReturn = und;
                break;

            case nOptType_None:
                break;
        }

        return dReturn;
    }


    /**
     * Central difference with a step of und/1e6; for und = 100 it prices 100.0001 and 99.9999 and
     * divides by 0.0002.
     */
    public double getDelta(double und) {
        // Delta = the absolute amount that an option premiun will change for a tick movement in the
        // underlying...
        double delta = 0.0;

        switch (nOptType) {
            case nOptType_None:
                return delta;

            default:
                break;
        }
        double dStep = und / 1000000.0;

        // Calculate the first option value...
        double dDelta1 = und + dStep;
        delta = getPremium(dDelta1);

        // Calculate the second option value...
        dDelta1 = und - dStep;
        if (dDelta1 < 0.0) dDelta1 = 0.0;
        // If the lower point was clipped to 0, the divisor becomes the actual span rather than
        // twice the step.
        dStep = und + dStep - dDelta1;

        delta = delta - getPremium(dDelta1);

        delta = delta / dStep;

        return delta;
    }

    /**
     * Differences two deltas, so each call runs getPremium four times.
     */
    public double getGamma(double und) {
        // Gamma = the absolute amount that Delta will change for a tick movement in the
        // underlying...
        double gamma = 0.0;

        switch (nOptType) {
            case nOptType_None:
                return gamma;

            default:
                break;
        }
        double dStep = und / 1000000.0;

        // Delta 1...
        double dGamma1 = und + dStep;
        gamma = getDelta(dGamma1);

        // Delta 2...
        dGamma1 = und - dStep;
        if (dGamma1 < 0.0) dGamma1 = 0.0;
        dStep = und + dStep - dGamma1;

        double dDelta2 = getDelta(dGamma1);     // Delta 2
        gamma = gamma - dDelta2;

        gamma = gamma / dStep;

        return gamma;
    }

    /**
     * Normally time drops by one day and dTime is -1, so for 30 days theta is P(29) - P(30), the
     * change from one day passing. Between 0 and 1 day, the clip to 0 makes dTime the fraction,
     * e.g. -0.5.
     */
    public double getTheta(double und) {
        // Theta = the absolute amount that an option premium will change with one day passing of its life...
        double dTheta = 0.0;
        double dTime = 0.0;
        double dOldTime;

        switch (nOptType) {
            case nOptType_None:
                return dTheta;

            default:
                break;
        }
        dTheta = getPremium(und);

        // At time 0 the day cannot move back, so one day is added instead. dTime = +1 with
        // P(0) - P(1) keeps the sign the same as in the backward case.
        if (time == 0) {
            dOldTime = time;
            time += 1;

            if (time < 0) time = 0;
            dTime = time - dOldTime;

            dTheta = dTheta - getPremium(und);
            dTheta = dTheta / dTime;
            // time is restored so later pricing sees the original expiry.
            time = dOldTime;
        } else {
            dOldTime = time;
            time -= 1;

            if (time < 0) time = 0;
            dTime = time - dOldTime;

            dTheta = dTheta - getPremium(und);
            dTheta = dTheta / dTime;

            // Restored for the same reason as in the forward case.
            time = dOldTime;
        }

        return dTheta;
    }

    public double getVega(double und) {
        // Vega = the amount that an option premium will change for a 1% change in volatility...
        double vega = 0.0;

        switch (nOptType) {
            case nOptType_None:
                return vega;

            default:
                break;
        }
        // The bump is applied to the percent-valued field, so the raw result is per unit of
        // percent; getVega() multiplies it by 100.
        double dInterval = 1.0000000000000002e-06;    // 0.0001 percent...
        double dOldVolatility = volatility;

        // Vega 1...
        volatility = dOldVolatility + dInterval;
        vega = getPremium(und);

        // Vega 2...
        volatility = dOldVolatility - dInterval;
        // A bump below zero is clipped, and the divisor is recomputed as the actual span.
        if (volatility < 0.0) volatility = 0.0;
        dInterval = dOldVolatility + dInterval - volatility;
        vega = vega - getPremium(und);

        vega = vega / dInterval;
        volatility = dOldVolatility;

        return vega;
    }

    /**
     * Only the domestic rate is bumped; the foreign rate stays fixed.
     */
    public double getRho(double und) {
        // Rho = the absolute amount that an option premium will change for 1% change in interest rate...
        double rho = 0.0;

        switch (nOptType) {
            case nOptType_None:
                return rho;

            default:
                break;
        }
        double dInterval = 1.0000000000000002e-06;    // 0.0001 percent...
        double dOldRate = intRateDom;

        // Rho 1...
        intRateDom = dOldRate + dInterval;
        rho = getPremium(und);

        // rho 2...
        intRateDom = dOldRate - dInterval;
        if (intRateDom < 0.0) intRateDom = 0.0;

        dInterval = dOldRate + dInterval - intRateDom;
        rho = rho - getPremium(und);

        rho = rho / dInterval;
        intRateDom = dOldRate;

        return rho;
    }

    /**
     * Converts fractional inputs to the units the fields use: sigma 0.25 becomes 25, r 0.05
     * becomes 5, and t 0.5 years becomes 182.5 days, rounded up to 183. The result is always a
     * stock-type American option with a foreign rate of 0.
     */
    @Override
    public void setInputs(TSymInfo tSymInfo, boolean call, double underlierPrice, double x, double t, double r, double b, double cost, double sigma) {
        // now set the internal state to the parameters

        symbolInfo = tSymInfo;
        isCall = call;
        this.underlierPrice = underlierPrice;
        setUndType(nUndType_Stock);
        int optType = nOptType_Call;
        if (!(isCall)) optType = nOptType_Put;
        setOptType(optType);
        setOptStyle(nOptStyle_Amer);
        setStrike(x);
        setVolatility(sigma * 100);
        setRateDom(r * 100);
        setRateFor(0.0);
        setDayCountDom(365.0);
        setDayCountFor(365.0);
        setNumOfDays(t * 365.0);
        setPrice(cost);
    }

    @Override
    public boolean isCall() {
        return isCall;
    }

    @Override
    public double getUnderlierPrice() {
        return underlierPrice;
    }

    @Override
    public void setUnderlierPrice(double U) {
        underlierPrice = U;
    }

    @Override
    public double getInterestRate() {
        return intRateDom;
    }

    /**
     * Takes and returns percent (5 means 5%), unlike the fractional r given to setInputs.
     */
    @Override
    public void setInterestRate(double r) {
        setRateDom(r);
    }

    @Override
    public double getTheoreticalPrice() {
        return getPremium(underlierPrice);
    }

    /**
     * Scales the per-percent result to a change per 1.0 of fractional volatility.
     */
    @Override
    public double getVega() {
        return getVega(underlierPrice) * 100;
    }

    /**
     * Scales the per-day change to a per-year figure.
     */
    @Override
    public double getTheta() {
        return getTheta(underlierPrice) * 365;
    }

    @Override
    public double getDelta() {
        return getDelta(underlierPrice);
    }

    @Override
    public double getGamma() {
        return getGamma(underlierPrice);
    }

    /**
     * Scales the per-percent result to a change per 1.0 of fractional rate.
     */
    @Override
    public double getRho() {
        return getRho(underlierPrice) * 100;
    }
}
