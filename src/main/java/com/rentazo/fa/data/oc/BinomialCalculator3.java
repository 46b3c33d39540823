/*
 * Prices an option and its greeks on a Cox-Ross-Rubinstein tree. setInputs and the two setters
 * store the inputs and set inputsDirty. Each public getter calls calculateGreeks, which prices
 * through calcTheoreticalPrice while the flag is set, then reprices with one input shifted to get
 * each greek as a difference against the stored theoreticalValue. All pricing goes through
 * CRValue, which averages two trees built by OP_CoxRub, after RateToCnt has turned the input rate
 * into a continuous one. OP_CoxRub reports bad input with the STRAT_ERROR sentinel, which the
 * callers store as 0.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;

/**
 * Option calculator based on a Cox-Ross-Rubinstein binomial tree. The greeks
 * are estimated by repricing the tree with one input shifted.
 */
public class BinomialCalculator3 extends OptionsCalculator {
    // value returned by the pricing routines for invalid input
    private static final double STRAT_ERROR = -2.76447231E08;

    // number of tree steps used for pricing
    private static final int DEFAULT_STEPS = 100;

    private TSymInfo symbolInfo;

    private boolean isCall;

    // Private input variables
    private double underlierPrice;

    private double strikePrice;

    private double yearsToExpiration;

    private double interestRate;

    private double costToCarry;

    private double marketOptionPrice;

    private double volatility;

    // Calculated
    private double theoreticalValue;

    /**
     * Each greek below is a finite difference against theoreticalValue, and it falls back to 0
     * when its repricing returns STRAT_ERROR or the base price is 0.
     */
    private double rho;

    private double delta;

    private double vega;

    private double gamma;

    private double theta;

    private double lambda;

    @Override
    public void setInputs(TSymInfo symbolInfo, boolean isCall,
            double underlierPrice, double X, double T, double interestRate,
            double b, double cm, double volatility) {
        this.symbolInfo = symbolInfo;
        this.isCall = isCall;

        // A numeric input marks the results dirty only when it differs from the stored value, so
        // repeating the same values leaves the flag as it was; a NaN input counts as changed on
        // every call because NaN != NaN. symbolInfo and isCall are stored without touching the
        // flag.
        if (this.underlierPrice != underlierPrice) {
            this.underlierPrice = underlierPrice;
            setInputsDirty(true);
        }

        if (this.strikePrice != X) {
            this.strikePrice = X;
            setInputsDirty(true);
        }

        if (this.yearsToExpiration != T) {
            this.yearsToExpiration = T;
            setInputsDirty(true);
        }

        if (this.interestRate != interestRate) {
            this.interestRate = interestRate;
            setInputsDirty(true);
        }

        if (this.costToCarry != b) {
            this.costToCarry = b;
            setInputsDirty(true);
        }

        if (this.marketOptionPrice != cm) {
            this.marketOptionPrice = cm;
            setInputsDirty(true);
        }

        if (this.volatility != volatility) {
            this.volatility = volatility;
            setInputsDirty(true);
        }
    }

    @Override
    public boolean isCall() {
        return this.isCall;
    }

    @Override
    public double getUnderlierPrice() {
        return this.underlierPrice;
    }

    /**
     * Marks the results dirty even when the price is unchanged.
     */
    @Override
    public void setUnderlierPrice(double underlierPrice) {
        this.underlierPrice = underlierPrice;
        setInputsDirty(true);
    }

    @Override
    public double getInterestRate() {
        return this.interestRate;
    }

    @Override
    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
        setInputsDirty(true);
    }

    /**
     * Runs calculateGreeks, so the price and every greek are computed together on the first getter
     * call after a change.
     */
    @Override
    public double getTheoreticalPrice() {
        calculateGreeks();
        return this.theoreticalValue;
    }

    /**
     * Results are recomputed only while inputsDirty is set. The greeks are skipped when the
     * theoretical value is 0, and are then set to 0.
     */
    private void calculateGreeks() {
        if (this.inputsDirty) {
            // calcTheoreticalPrice must run first because every greek differences against
            // theoreticalValue, and calcDelta must run before calcGamma, which reads this.delta.
            this.calcTheoreticalPrice();
            // A 0 price comes from a zero underlier or volatility, or from an invalid tree. The
            // greeks are then zeroed rather than computed, which also keeps calcLambda from
            // dividing by 0.
            if (this.theoreticalValue != 0D) {
                this.calcRho();
                this.calcDelta();
                this.calcVega();
                this.calcGamma();
                this.calcTheta();
                this.calcLambda();
            } else {
                this.rho = 0D;
                this.delta = 0D;
                this.vega = 0D;
                this.gamma = 0D;
                this.theta = 0D;
                this.lambda = 0D;
            }
        }
    }

    private void calcTheoreticalPrice() {

        // Zero underlier or zero volatility short-circuits to 0 before any tree is built.
        if (this.underlierPrice == 0 || this.volatility == 0) {
            this.theoreticalValue = 0D;
            return;
        }

        // RateToCnt takes days, so the year fraction is scaled by 365. The continuous rate then
        // goes to CRValue with a zero dividend yield and DEFAULT_STEPS, which prices trees of 99
        // and 100 steps.
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        this.theoreticalValue = CRValue(Rx, this.underlierPrice,
                this.strikePrice, this.volatility, this.yearsToExpiration, 0D,
                this.isCall, DEFAULT_STEPS);
        // Non-positive strike or expiry, rates beyond ±3 or volatility above 10 come back as the
        // sentinel and are stored as 0.
        if (this.theoreticalValue == STRAT_ERROR) {
            this.theoreticalValue = 0D;
        }
    }

    private void calcVega() {
        double volatilityChange = 0.001D;

        // calculate new option value
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        // Volatility is shifted down by 0.001 and the difference is one-sided, so vega is per 1.0
        // of volatility: a base 10.000 against a shifted 9.996 gives (10.000 - 9.996) / 0.001 =
        // 4.0.
        double newVolatility = this.volatility - volatilityChange;
        double newTheoreticalValue = CRValue(Rx, this.underlierPrice,
                this.strikePrice, newVolatility, this.yearsToExpiration, 0D,
                this.isCall, DEFAULT_STEPS);
        if (newTheoreticalValue == STRAT_ERROR) {
            this.vega = 0D;
            return;
        }
        // vega = base value less new value
        // divided by units it changed
        this.vega = (this.theoreticalValue - newTheoreticalValue)
                / volatilityChange;
    }

    @Override
    public double getVega() {
        calculateGreeks();
        return this.vega;
    }

    private void calcTheta() {
        // one day in years
        double timeChange = 0.0027397260273970005D;

        // calculate new option value
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        // With a day or less left, the shortened expiry is zero or negative, OP_CoxRub returns
        // STRAT_ERROR and theta becomes 0.
        double newYearsToExpiration = this.yearsToExpiration - (timeChange);
        double newTheoreticalValue = CRValue(Rx, this.underlierPrice,
                this.strikePrice, this.volatility, newYearsToExpiration, 0D,
                this.isCall, DEFAULT_STEPS);
        if (newTheoreticalValue == STRAT_ERROR) {
            this.theta = 0D;
            return;
        }
        // The sign flip gives the change per year of passing time: 5.00 now and 4.99 a day later
        // gives (5.00 - 4.99) * -365 = -3.65.
        this.theta = (this.theoreticalValue - newTheoreticalValue) * -365D;
    }

    @Override
    public double getTheta() {
        calculateGreeks();
        return this.theta;
    }

    private void calcDelta() {
        // calculate new option value with the underlier 1% lower
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        // The step is 1% of the underlier. For S = 100 the tree is repriced at 99, and a base 10.0
        // against 9.4 gives delta (10.0 - 9.4) / 1.0 = 0.6.
        double newUnderlierPrice = this.underlierPrice - this.underlierPrice*0.01;
        double newTheoreticalValue = CRValue(Rx, newUnderlierPrice,
                this.strikePrice, this.volatility, this.yearsToExpiration, 0D,
                this.isCall, DEFAULT_STEPS);
        if (newTheoreticalValue == STRAT_ERROR) {
            this.delta = 0D;
            return;
        }
        // delta = base value less new value
        // divided by units it changed
        this.delta = (this.theoreticalValue - newTheoreticalValue)
                / (0.01*this.underlierPrice);
    }

    @Override
    public double getDelta() {
        calculateGreeks();
        return this.delta;
    }

    private void calcGamma() {
        // calculate new option value with the underlier 1% higher
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        double newUnderlierPrice = this.underlierPrice + (this.underlierPrice*0.01);
        double newTheoreticalValue = CRValue(Rx, newUnderlierPrice,
                this.strikePrice, this.volatility, this.yearsToExpiration, 0D,
                this.isCall, DEFAULT_STEPS);
        if (newTheoreticalValue == STRAT_ERROR) {
            this.gamma = 0D;
            return;
        }

        // delta above the base price, compared with the delta below it
        double deltaOne;
        // deltaOne is the upward one-sided delta, and gamma is its change from the downward delta
        // that calcDelta stored, over the same 1% step. Continuing S = 100, V = 10.0: an upward
        // price of 10.65 gives deltaOne 0.65 and gamma (0.65 - 0.6) / 1.0 = 0.05.
        deltaOne = (newTheoreticalValue - theoreticalValue)
                / (0.01*this.underlierPrice);
        this.gamma = (deltaOne - this.delta)/(this.underlierPrice*0.01);
    }

    @Override
    public double getGamma() {
        calculateGreeks();
        return this.gamma;
    }

    private void calcRho() {
        double interestChange = 0.001D;

        // calculate new option value
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        // The shift applies to the continuous rate after conversion, so rho is per 1.0 of that
        // rate: a 0.001 drop that lowers the price from 10.000 to 9.995 gives rho 5.0.
        Rx = Rx - interestChange;
        double newTheoreticalValue = CRValue(Rx, this.underlierPrice,
                this.strikePrice, this.volatility, this.yearsToExpiration, 0D,
                this.isCall, DEFAULT_STEPS);
        if (newTheoreticalValue == STRAT_ERROR) {
            this.rho = 0D;
            return;
        }
        // rho = base value less new value
        // divided by units it changed
        this.rho = (this.theoreticalValue - newTheoreticalValue)
                / interestChange;
    }

    @Override
    public double getRho() {
        calculateGreeks();
        return this.rho;
    }

    private void calcLambda() {
        // calculate new option value with the underlier 1% lower
        double Rx = RateToCnt(this.interestRate, this.yearsToExpiration * 365D);
        // Same reprice as calcDelta, 1% below the underlier.
        double newUnderlierPrice = this.underlierPrice- (this.underlierPrice*0.01);
        double newTheoreticalValue = CRValue(Rx, newUnderlierPrice, this.strikePrice,
                this.volatility, this.yearsToExpiration, 0D, this.isCall,
                DEFAULT_STEPS);
        if (newTheoreticalValue == STRAT_ERROR) {
            this.lambda = 0D;
            return;
        }
        // Lambda = base value less new value
        // divided by the base value
        // Lambda is the magnitude of the leverage provided by the option
        // relative to the underlying asset: the % change in the option price
        // for a 1% change in the underlying stock price.
        this.lambda = (this.theoreticalValue - newTheoreticalValue)
                / this.theoreticalValue;
        // For a put the lower underlier usually raises the price, so the difference is negative:
        // 5.0 rising to 5.4 gives -0.08, reported as 0.08.
        if (!this.isCall) {
            this.lambda = -1D * this.lambda; // if put
        }
    }

    @Override
    public double getLambda() {
        calculateGreeks();
        return this.lambda;
    }

    // averages the values of trees with BSteps - 1 and BSteps steps
    static double CRValue(double R, double S, double K, double Vola, double T,
            double FR, boolean CALL, int BSteps) {
        // Empty dividend arrays together with noofdiv 0 keep OP_CoxRub off its dividend path.
        double[] YearsToDate = new double[0];
        double[] dividends = new double[0];
        // Binomial prices swing between odd and even step counts. Averaging the BSteps - 1 and
        // BSteps trees (99 and 100 by default) damps that swing.
        double price1 = OP_CoxRub(R, S, K, Vola, T, FR, CALL, BSteps - 1, 0,
                YearsToDate, dividends);
        if (price1 == STRAT_ERROR) {
            return STRAT_ERROR;
        }
        double price2 = OP_CoxRub(R, S, K, Vola, T, FR, CALL, BSteps, 0,
                YearsToDate, dividends);
        return (price1 + price2) / 2D;
    }

    /*
     * American option value on a Cox-Ross-Rubinstein tree with optional
     * discrete dividends. Returns STRAT_ERROR for invalid input.
     */
    private static double OP_CoxRub(double R, double S, double K, double SIG,
            double T, double RF, boolean CALL, int STEPS, int noofdiv,
            double[] YearsToDate, double[] Divident) {
        // int_val_array holds 2*STEPS+1 prices, so STEPS may not exceed MAX_STEPS.
        final int MAX_STEPS = 500;
        double e_u; // exp(up)
        double e_v; // exp(down)
        int STEPS_T_2; // 2*STEPS

        double avg_S[] = new double[MAX_STEPS + 1];

        boolean passed_eeb;
        double[] array = new double[MAX_STEPS + 1]; // values for the node
        double[] time_array = new double[MAX_STEPS + 1]; // time values for the node
        // intrinsic values used in the early exercise evaluation
        double[] int_val_array = new double[MAX_STEPS + MAX_STEPS + 1];
        int noofdivl = 0;
        int nextdivoff = 0;

        // Node indices past which the final-row value is 0: below BOTTOM_BOUNDRY for a call, above
        // TOP_BOUNDRY for a put. The backward loops skip those nodes.
        int TOP_BOUNDRY = 0;
        int BOTTOM_BOUNDRY = 0;
        // boundaries of the previous pass, kept to reduce the conditional tests
        int OLD_TOP = 0;
        int OLD_BOTTOM = 0;
        int divstep = 0;

        int i = 0;
        // fstop is the level where the rollback ends (0, the root). stop is where the current pass
        // ends, which is a dividend step while dividends remain.
        int fstop = 0;
        int stop = 0;

        // Rates must lie within ±3, spot, strike and expiry must be positive, expiry at most 100
        // years, and volatility in (1e-8, 10]. Anything else yields STRAT_ERROR.
        if (R > 3D || RF > 3D || R < -3D || RF < -3D || S <= 0D || K <= 0D
                || T <= 0D || SIG <= 0.00000001D || SIG > 10D || T > 100D) {
            return STRAT_ERROR;
        }

        STEPS_T_2 = STEPS * 2;
        double SQRT_T = Math.sqrt(T);
        // With discrete dividends the continuous yield RF is ignored.
        if (noofdiv > 0) {
            RF = 0D;
        }

        if (SQRT_T <= 0D) {
            return STRAT_ERROR;
        }

        // growth per time step
        final double growth = Math.exp((R - RF) * T / STEPS);
        divstep = 0;
        noofdivl = 0;
        // Each dividend paid within the option's life is subtracted from S. divstep and nextdivoff
        // end at the last such dividend in array order. For example, S = 50 with dividends of 1 at
        // 0.25 and 0.75 years, T = 1 and 100 steps gives S = 48 and divstep 75. A net price of 0
        // or less is invalid.
        for (int j = 0; j < noofdiv; j++) {
            if (!(YearsToDate[j] >= 0D && YearsToDate[j] <= T
                    && Divident[j] != 0D)) {
                continue;
            }
            nextdivoff = j;
            S -= Divident[j];
            if (S <= 0D) {
                return STRAT_ERROR;
            }
            divstep = (int) (YearsToDate[j] / T * STEPS);
            noofdivl++;
        }
        // from here on only the dividends within the option's life are counted
        noofdiv = noofdivl;
        // Per-step log move U = SIG*sqrt(T/STEPS): SIG = 0.2, T = 1 and 100 steps give U = 0.02,
        // up 1.0202, down 0.9802.
        final double U = SIG * SQRT_T / Math.sqrt(STEPS);
        e_u = Math.exp(U);
        e_v = 1D / e_u;
        if (e_u == e_v) {
            return STRAT_ERROR;
        }
        // Risk-neutral up probability. The example above with R = 0.05 and RF = 0 gives growth
        // 1.0005 and p = (1.0005 - 0.9802) / 0.0400 ≈ 0.5075. A p outside [0, 1] is not a
        // probability, so the input is rejected.
        final double p = (growth - e_v) / (e_u - e_v);
        if (p > 1D || p < 0D) {
            return STRAT_ERROR;
        }
        // r_temp is the one-step discount, folded into p_div_r and one_m_p_div_r so each node
        // costs two multiplications.
        double r_temp = Math.exp(R * T / STEPS);
        final double one_m_p = 1D - p;
        final double p_div_r = p / r_temp;
        final double one_m_p_div_r = one_m_p / r_temp;
        // The first pass rolls back only to the dividend step. Without dividends one pass reaches
        // the root and the loop runs once.
        if (noofdiv > 0) {
            if (divstep < fstop) {
                divstep = fstop;
            }
            stop = divstep;
        } else {
            stop = fstop;
        }
        i = STEPS;
        do {
            // intrinsic values on the final row, stopping at the early
            // exercise boundary
            passed_eeb = false;
            // int_val_array[z] is the intrinsic value at price S*exp(U*(z-STEPS)), so one array
            // serves every level: node z at level i sits at index STEPS+2z-i.
            if (CALL) {
                double last_value = S * Math.exp(U * STEPS);
                int z;
                // The scan runs from the highest price down, and the first negative intrinsic
                // marks where the call leaves the money; all lower entries are zeroed.
                // BOTTOM_BOUNDRY becomes half that index, rounded down. If none is negative, z
                // ends at -1 and the boundary is 0.
                for (z = STEPS_T_2; z != -1 && !(passed_eeb); z--) {
                    int_val_array[z] = last_value - K;
                    if (int_val_array[z] < 0D) {
                        int_val_array[z] = 0D;
                        passed_eeb = true;
                    } else {
                        last_value *= e_v;
                    }
                }
                BOTTOM_BOUNDRY = (z + 1) / 2;
                // make the rest of the values 0
                for (; z != -1; z--) {
                    int_val_array[z] = 0D;
                }
            } else {
                double last_value = S / Math.exp(U * STEPS);
                int z;
                // Mirror scan from the lowest price up. TOP_BOUNDRY is half the first
                // out-of-the-money index, or STEPS when every price is in the money.
                for (z = 0; !(z == STEPS_T_2 + 1) && !(passed_eeb); z++) {
                    int_val_array[z] = K - last_value;
                    if (int_val_array[z] < 0D) {
                        int_val_array[z] = 0D;
                        passed_eeb = true;
                    } else {
                        last_value *= e_u;
                    }
                }
                TOP_BOUNDRY = (z - 1) / 2;
                for (; !(z == STEPS_T_2 + 1); z++) {
                    int_val_array[z] = 0D; // make the rest 0
                }
            }
            // noofdivl still equals noofdiv on the first pass, so the row is seeded from the even
            // entries. Later passes, run after a dividend has been added back, merge instead.
            if (noofdivl == noofdiv) // no dividends to account for?
            {
                for (int z = 0; !(z > STEPS); z++) {
                    array[z] = int_val_array[z + z]; // just get the even entries
                    avg_S[z] = S;
                }
            } else {
                // After a dividend adjustment the previous boundaries and node
                // values stay possible, so take the max with the new intrinsic values.
                if (TOP_BOUNDRY < OLD_TOP) {
                    TOP_BOUNDRY = OLD_TOP;
                }
                if (BOTTOM_BOUNDRY > OLD_BOTTOM) {
                    BOTTOM_BOUNDRY = OLD_BOTTOM;
                }
                for (int z = 0; !(z > i); z++) {
                    double int_val;
                    // r_temp is free once the discounted probabilities exist, and here holds the
                    // level.
                    r_temp = i;
                    // A node keeps its rolled-back value unless exercising at the raised S pays
                    // more. In that case the exercise value, level and S are recorded.
                    if ((int_val = int_val_array[STEPS + z + z - i]) > array[z]) {
                        array[z] = int_val;
                        time_array[z] = r_temp;
                        avg_S[z] = S;
                    }
                }
            }
            // step back through the tree, checking for early exercise
            i -= 1;
            if (CALL) {
                // Node z depends on nodes z and z+1 of the next level, so the zero region shrinks
                // by one node per level back. That is why the boundary drops by one each step.
                for (; i >= stop; i--) {
                    if (BOTTOM_BOUNDRY > 0) {
                        BOTTOM_BOUNDRY--;
                    }
                    for (int z = BOTTOM_BOUNDRY; z <= i; z++) {
                        // avg_S becomes the value-weighted average of its two children. The
                        // threshold avoids dividing by a near-zero sum.
                        if (array[z + 1] + array[z] > 0.000000001D) {
                            avg_S[z] = (avg_S[z + 1] * array[z + 1] + avg_S[z]
                                    * array[z])
                                    / (array[z + 1] + array[z]);
                        }
                        {
                            double int_val;
                            // array[z] is overwritten with the discounted expectation. Ascending z
                            // lets one row be reused in place, because array[z+1] still holds the
                            // next level's value when array[z] is written. Early exercise replaces
                            // it when the intrinsic value is larger.
                            if ((int_val = int_val_array[STEPS + z + z - i]) > (array[z] = p_div_r
                                    * array[z + 1] + one_m_p_div_r * array[z])) {
                                array[z] = int_val;
                                time_array[z] = i;
                                avg_S[z] = S;
                            }
                        }
                    }
                }
            } else {
                for (; i >= stop; i--) {
                    int finish;
                    // Nodes above TOP_BOUNDRY stay 0 at every earlier level, so the loop stops
                    // there, or at i on narrower levels.
                    finish = ((i >= TOP_BOUNDRY) ? TOP_BOUNDRY : i);
                    for (int z = 0; z <= finish; z++) {
                        if (array[z + 1] + array[z] > 0.000000001D) {
                            avg_S[z] = (avg_S[z + 1] * array[z + 1] + avg_S[z]
                                    * array[z])
                                    / (array[z + 1] + array[z]);
                        }
                        {
                            double int_val;
                            if ((int_val = int_val_array[STEPS + z + z - i]) > (array[z] = p_div_r
                                    * array[z + 1] + one_m_p_div_r * array[z])) {
                                array[z] = int_val;
                                time_array[z] = i;
                                avg_S[z] = S;

                            }
                        }
                    }
                }
            }
            // with dividends, add the dividend back to S and continue from this
            // node against the next level of boundaries
            if (noofdivl > 0) {
                // Undoes the for loop's last decrement, so the next pass restarts at the dividend
                // level itself.
                i += 1;
                // Adds the dividend back to S for the earlier levels. Dividends are undone from
                // the last valid one backwards through the array.
                S += Divident[nextdivoff];
                noofdivl -= 1;
                if (noofdivl == 0) {
                    stop = fstop;
                } else {
                    // Walks back to the previous dividend inside the option's life. Running off
                    // the start of the array returns STRAT_ERROR.
                    while (true) {
                        nextdivoff -= 1;
                        if (nextdivoff < 0) {
                            return STRAT_ERROR;
                        }
                        if (!(YearsToDate[nextdivoff] < 0D
                                || YearsToDate[nextdivoff] > T
                                || Divident[nextdivoff] == 0D)) {
                            break;
                        }
                    }
                    divstep = (int) (YearsToDate[nextdivoff] / T * STEPS);
                    if (divstep < fstop) {
                        divstep = fstop;
                    }
                    // a dividend step beyond the current node is invalid
                    if (divstep > i + 0) {
                        return STRAT_ERROR;
                    }
                    stop = divstep;
                }
                // Keeps this pass's boundaries so the merge after the dividend covers at least the
                // same range.
                OLD_BOTTOM = BOTTOM_BOUNDRY;
                OLD_TOP = TOP_BOUNDRY;
            }
        } while (!(i < fstop));
        // After the root level, array[0] holds the option value.
        return array[0];
    }

    /**
     * Turns an annual rate on a 360-day basis (simple up to a year, compounded yearly beyond) into
     * a continuous rate on a 365-day basis. For R = 0.05 over 182.5 days: T = 0.5069, DF = 1.02535
     * and ln(DF) / 0.5 ≈ 0.0501.
     */
    static double RateToCnt(double R, double Tdays) {
        double DF;
        double T;
        double Rx;
        try {
            T = Tdays / 360D;
            if (T > 1D) {
                DF = Math.pow((1D + R), T);
            } else {
                DF = 1D + R * T;
            }
            Rx = Math.log(DF) / (Tdays / 365D);
        } catch (ArithmeticException e) {
            Rx = R;
        }
        return Rx;
    }

    /**
     * Inverse of RateToCnt: grows the continuous rate over Tdays on a 365-day basis, then restates
     * the factor on a 360-day basis. For 0.0501 over 182.5 days, DF = 1.02535 and (DF - 1) /
     * 0.5069 ≈ 0.05. Tdays of 0 or less returns cR unchanged.
     */
    static double CntToRate(double cR, double Tdays) {
        double DF, T, Rx;
        try {
            if (Tdays <= 0D) {
                return cR;
            } else {
                T = Tdays / 365D;
                DF = Math.exp(cR * T);
                T = Tdays / 360D;
                if (T > 1D) {
                    Rx = Math.pow(DF, 1D / T) - 1D;
                } else {
                    Rx = (DF - 1D) / T;
                }
            }
        } catch (ArithmeticException e) {
            Rx = cR;
        }
        return Rx;
    }
}
