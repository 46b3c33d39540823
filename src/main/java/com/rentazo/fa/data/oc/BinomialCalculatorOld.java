/*
 * Prices an American or European option on a full Cox-Ross-Rubinstein lattice and estimates its
 * greeks. Inputs live in the l-prefixed fields and are set through input() or setInputs, which
 * mark them dirty only when a value changes. Each getter calls binomial(), which returns at once
 * unless the inputs are dirty, then clears the flag. It copies the inputs into working fields,
 * builds the tree with binom() and reads delta, gamma and theta off its first levels in
 * calcGreeks. It then reprices with volatility, rate and underlier bumped to get vega, rho and
 * lambda.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;

public class BinomialCalculatorOld extends OptionsCalculator {
    /**
     * Tree depth passed by setInputs. The step count also sizes the (steps+1) x (steps+1) value
     * matrix.
     */
    protected final static int NumberSteps = 86;

    /**
     * Codes selecting payoff and exercise style; lOptionCode holds one of them.
     */
    protected final static int EuropeanCall = 3;
    protected final static int EuropeanPut = 1;
    protected final static int AmericanCall = 2;
    protected final static int AmericanPut = 0;

    protected TSymInfo symbolInfo;
    protected boolean isCall;

    /**
     * Starting inputs, used as they stand by main. lF mirrors the underlier for getUnderlierPrice.
     */
    protected double lF = 42.0;
    protected double lS = 42.0;
    protected double lX = 40.0;
    protected double lR = 0.1;
    protected double lRf = 0.05;
    protected double lVol = 0.2;
    protected double lT = 0.5;
    protected int lSteps = NumberSteps,
    lOptionCode = EuropeanCall;

    /**
     * Raw results of binom() and calcGreeks, kept per put and per call. binomial() copies the set
     * matching lOptionCode into price, delta, gamma and theta.
     */
    protected double lCall = 0.0, lPut = 0.0, lDeltaC = 0.0, lThetaC = 0.0,
            lGammaC = 0.0, lVegaC = 0.0, lDeltaP = 0.0, lThetaP = 0.0,
            lGammaP = 0.0, lVegaP = 0.0, lValue = 0.0;

    protected double price;

    protected double delta;

    protected double gamma;

    protected double theta;

    protected double vega;

    protected double rho;

    protected double lambda;

    /**
     * Working copies that binom() reads instead of lVol, lR and lS, so the bumps for vega, rho and
     * lambda leave the stored inputs intact.
     */
    protected double volatility;

    protected double interestRate;

    protected double underlierPrice;

    // Stores the inputs, marking them dirty when a value changes
    public void input(double stockPrice, double strikePrice, double rate,
            double foreignRate, double vol, double yearsToExpiration,
            int steps, int optionCode) {
        // lF and lS both take the stock price. Each field that differs marks the inputs dirty.
        if (lF != stockPrice) {
            setInputsDirty(true);
            lF = stockPrice;
        }

        if (lS != stockPrice) {
            setInputsDirty(true);
            lS = stockPrice;
        }

        if (lX != strikePrice) {
            setInputsDirty(true);
            lX = strikePrice;
        }

        if (lR != rate) {
            setInputsDirty(true);
            lR = rate;
        }

        if (lRf != foreignRate) {
            setInputsDirty(true);
            lRf = foreignRate;
        }

        if (lVol != vol) {
            setInputsDirty(true);
            lVol = vol;
        }

        if (lT != yearsToExpiration) {
            setInputsDirty(true);
            lT = yearsToExpiration;
        }

        if (lSteps != steps) {
            setInputsDirty(true);
            lSteps = steps;
        }

        if (lOptionCode != optionCode) {
            setInputsDirty(true);
            lOptionCode = optionCode;
        }
    }

    // Binomial price and greeks for the current inputs
    public void binomial() {
        if (!inputsDirty) { // nothing new
            return;
        }
        // Clearing the flag here leaves it clear through the reprices below, which touch only the
        // working copies.
        inputsDirty = false;

        // base rates
        volatility = lVol;
        interestRate = lR;
        underlierPrice = lS;
        // binom() prices at the base inputs and returns the tree that calcGreeks reads. Later
        // binom() calls overwrite lValue, so the switch copies the base value into price first.
        BinomUtil bUtil = binom();
        calcGreeks(bUtil);

        // A code outside 0 to 3 matches no case and leaves price and the greeks as they were.
        switch (lOptionCode) {
        case AmericanPut:
        case EuropeanPut:
            price = lValue;
            delta = lDeltaP;
            gamma = lGammaP;
            theta = lThetaP;
            break;
        case AmericanCall:
        case EuropeanCall:
            price = lValue;
            delta = lDeltaC;
            gamma = lGammaC;
            theta = lThetaC;
            break;
        }

        // calculate new option value: vega
        double volatilityChange = 0.1D;
        // Vega comes from a +0.1 volatility bump: a base 4.76 rising to 5.50 gives (5.50 - 4.76) /
        // 0.1 = 7.4 per 1.0 of volatility.
        volatility += volatilityChange;
        binom();
        // vega = new value less base option value
        // divided by units it changed
        vega = (lValue - price) / volatilityChange;
        volatility = lVol; // reset

        double interestChange = 0.1D;
        // The rate bump moves both the discount and the growth term in binom(), since both use
        // interestRate.
        interestRate += interestChange;
        binom();
        rho = (lValue - price) / interestChange; // Rho = new option less base option value
        // divided by units it changed
        // lambda calculations
        interestRate = lR; // reset interestRate

        // Reprices 1% above the underlier: a price of 4.0 rising to 4.3 gives lambda (4.3 - 4.0) /
        // 4.0 = 0.075. underlierPrice stays bumped until the next run recopies it from lS.
        double underlierPriceChange = (underlierPrice / 100D);
        underlierPrice += underlierPriceChange;
        binom();
        lambda = (lValue - price) / price; // lambda is the magnitude of the
        // leverage provided by the option
        // relative to the underlying asset: the % change in the option price
        // for a 1% increase in the underlying stock price.
    }

    /**
     * Carries the tree, step size and move factors from binom() to calcGreeks.
     */
    private class BinomUtil {
        double[][] values;

        double timeStep, up, down;
    }

    private BinomUtil binom() {
        BinomUtil bUtil = new BinomUtil();

        //dimension our array
        bUtil.values = new double[lSteps + 1][lSteps + 1];

        //time step, per step discount factor and growth
        double dt = lT / (double) (lSteps);
        bUtil.timeStep = dt;
        double discount = Math.exp(-interestRate * dt);

        // With the starting inputs (42, rate 0.1, foreign rate 0.05, vol 0.2, 0.5 years, 86
        // steps): dt ≈ 0.00581, up ≈ 1.0154, down ≈ 0.9849 and p ≈ 0.506.
        double Rdt = Math.exp((interestRate - lRf) * dt);
        double sigEdT = volatility * Math.sqrt(dt);
        bUtil.up = Math.exp(sigEdT);
        bUtil.down = Math.exp(-sigEdT);

        //calculate the risk neutral probability
        double p = (Rdt - bUtil.down) / (bUtil.up - bUtil.down);

        //initialize the values array to 0
        for (int i = 0; i <= lSteps; i++) {
            for (int j = 0; j <= lSteps; j++) {
                bUtil.values[i][j] = 0.0;
            }
        }
        //initialize option values at expiration
        for (int i = 0; i <= lSteps; i++) {
            // Final row: the payoff at each terminal price, floored at 0.
            switch (lOptionCode) {
            case AmericanPut:
            case EuropeanPut:
                bUtil.values[lSteps][i] = Math.max(lX - underlierPrice
                        * Math.pow(bUtil.up, i)
                        * Math.pow(bUtil.down, lSteps - i), 0.0);
                break;
            case AmericanCall:
            case EuropeanCall:
                bUtil.values[lSteps][i] = Math.max(underlierPrice
                        * Math.pow(bUtil.up, i) * Math.pow(bUtil.down, lSteps - i)
                        - lX, 0.0);
                break;
            }
        }

        //moving back from the penultimate row, calculate the option prices
        for (int j = lSteps - 1; j >= 0; j--) {
            for (int i = 0; i <= j; i++) {
                switch (lOptionCode) {
                case AmericanPut:
                    bUtil.values[j][i] = Math.max(lX - underlierPrice
                            * Math.pow(bUtil.up, i) * Math.pow(bUtil.down, j - i),
                            discount * (p * bUtil.values[j + 1][i + 1] + (1 - p)
                                    * bUtil.values[j + 1][i]));
                    break;
                case EuropeanPut:
                case EuropeanCall:
                    bUtil.values[j][i] = discount * (p * bUtil.values[j + 1][i + 1]
                            + (1 - p) * bUtil.values[j + 1][i]);
                    break;
                case AmericanCall:
                    bUtil.values[j][i] = Math.max(underlierPrice
                            * Math.pow(bUtil.up, i) * Math.pow(bUtil.down, j - i)
                            - lX, discount * (p * bUtil.values[j + 1][i + 1]
                            + (1 - p) * bUtil.values[j + 1][i]));
                    break;
                }
            }
        }

        lValue = bUtil.values[0][0];
        //return the tree values needed for the calculation of greeks
        return bUtil;
    }

    /**
     * Needs lSteps of at least 2, since it reads row 2. The row-2 nodes sit at S*up^2, S*up*down =
     * S and S*down^2. Delta is the slope across the outer two, gamma the change between the
     * one-sided slopes over half that spread, and theta compares the middle node with the root
     * over 2*timeStep. Only the put or call fields chosen by lOptionCode are set.
     */
    public void calcGreeks(BinomUtil bUtil) {

        switch (lOptionCode) { //estimate greeks from the tree values
        case AmericanPut:
        case EuropeanPut:
            lDeltaP = (bUtil.values[2][2] - bUtil.values[2][0])
                    / (underlierPrice * bUtil.up * bUtil.up - underlierPrice
                            * bUtil.down * bUtil.down);
            lGammaP = ((bUtil.values[2][2] - bUtil.values[2][1])
                    / (underlierPrice * bUtil.up * bUtil.up - underlierPrice) - (bUtil.values[2][1] - bUtil.values[2][0])
                    / (underlierPrice - underlierPrice * bUtil.down * bUtil.down))
                    / (0.5 * (underlierPrice * bUtil.up * bUtil.up - underlierPrice
                            * bUtil.down * bUtil.down));
            lThetaP = (bUtil.values[2][1] - bUtil.values[0][0]) / (2 * bUtil.timeStep);
            break;
        case AmericanCall:
        case EuropeanCall:
            lDeltaC = (bUtil.values[2][2] - bUtil.values[2][0])
                    / (underlierPrice * bUtil.up * bUtil.up - underlierPrice
                            * bUtil.down * bUtil.down);
            lGammaC = ((bUtil.values[2][2] - bUtil.values[2][1])
                    / (underlierPrice * bUtil.up * bUtil.up - underlierPrice) - (bUtil.values[2][1] - bUtil.values[2][0])
                    / (underlierPrice - underlierPrice * bUtil.down * bUtil.down))
                    / (0.5 * (underlierPrice * bUtil.up * bUtil.up - underlierPrice
                            * bUtil.down * bUtil.down));
            lThetaC = (bUtil.values[2][1] - // middle node two steps on
                    bUtil.values[0][0]) // root node
                    / (2 * bUtil.timeStep);
            break;
        }
    }

    // Prints sample call and put values
    public static void main(String[] args) {
        BinomialCalculatorOld me = new BinomialCalculatorOld();
        me.lOptionCode = BinomialCalculatorOld.AmericanCall;
        me.binomial();
        System.out.print("The bi am result is " + me.price + " for Call.");

        me.lOptionCode = BinomialCalculatorOld.AmericanPut;
        // lOptionCode was set directly, bypassing input(), so the inputs must be marked dirty
        // again or binomial() would return at once with the call result.
        me.setInputsDirty(true);
        me.binomial();
        System.out.println(", " + me.price + " for Put.");
    }

    @Override
    public void setInputs(TSymInfo symbolInfo, boolean isCall,
            double underlierPrice, double X, double T, double r, double b,
            double cm, double volitility) {

        this.isCall = isCall;

        int stockType = 0;
        if (isCall) {
            // The flag maps to the American codes, and input() gets a zero foreign rate and
            // NumberSteps.
            stockType = AmericanCall;
        } else {
            stockType = AmericanPut;
        }

        this.symbolInfo = symbolInfo;

        input(underlierPrice, X, r, 0.0, volitility, T, NumberSteps, stockType);
    }

    @Override
    public double getTheoreticalPrice() {
        binomial();
        return price;
    }

    @Override
    public double getVega() {
        binomial();
        return vega;
    }

    @Override
    public double getTheta() {
        binomial();
        return theta;
    }

    @Override
    public double getDelta() {
        binomial();
        return delta;
    }

    @Override
    public double getGamma() {
        binomial();
        return gamma;
    }

    @Override
    public double getUnderlierPrice() {
        // Returns lF, which input() and setUnderlierPrice keep equal to lS.
        return lF;
    }

    @Override
    public void setUnderlierPrice(double underlierPrice) {
        // Only a changed value marks dirty; lF is updated either way.
        if (lS != underlierPrice) {
            setInputsDirty(true);
            lS = underlierPrice;
        }
        lF = underlierPrice;
    }

    @Override
    public double getInterestRate() {
        return lR;
    }

    @Override
    public void setInterestRate(double interestRate) {
        if (lR != interestRate) {
            setInputsDirty(true);
            lR = interestRate;
        }
    }

    @Override
    public double getRho() {
        binomial();
        return rho;
    }

    @Override
    public double getLambda() {
        binomial();
        return lambda;
    }

    @Override
    public boolean isCall() {
        return isCall;
    }
}
