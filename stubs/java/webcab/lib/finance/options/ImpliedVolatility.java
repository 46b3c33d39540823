/*
 * Stand-in for webcab.lib.finance.options.ImpliedVolatility (a commercial option-pricing
 * library that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Implied volatility of European options: the volatility at which the Black-Scholes price (Black
 * 1976 for options on futures) equals the given option price cm. Arguments are (S, X, r, T, cm),
 * with T before the price. Found by Newton iteration on vega, kept inside a bisection bracket.
 */
public class ImpliedVolatility
{
    private static final double MIN_VOLATILITY = 1.0e-6;
    private static final double MAX_VOLATILITY = 10.0;
    private static final double PRICE_TOLERANCE = 1.0e-10;
    private static final int MAX_ITERATIONS = 200;

    public double callVolatility(double S, double X, double r, double T, double cm) throws OptionsException
    {
        return solve(true, S, X, r, r, T, cm);
    }

    public double putVolatility(double S, double X, double r, double T, double cm) throws OptionsException
    {
        return solve(false, S, X, r, r, T, cm);
    }

    public double callOnFuturesVolatility(double S, double X, double r, double T, double cm) throws OptionsException
    {
        return solve(true, S, X, r, 0.0, T, cm);
    }

    public double putOnFuturesVolatility(double S, double X, double r, double T, double cm) throws OptionsException
    {
        return solve(false, S, X, r, 0.0, T, cm);
    }

    private static double solve(boolean call, double S, double X, double r, double b, double T, double cm)
        throws OptionsException
    {
        if (!(S > 0) || !(X > 0) || !(T > 0) || !(cm > 0) || Double.isInfinite(S) || Double.isInfinite(cm))
        {
            throw new OptionsException("implied volatility needs positive spot, exercise price, time and price: S=" + S
                + " X=" + X + " T=" + T + " price=" + cm);
        }
        // The price rises with volatility from its intrinsic value towards its upper bound; a
        // price outside that range has no volatility.
        double low = BlackScholes.price(call, S, X, r, b, MIN_VOLATILITY, T);
        double high = BlackScholes.price(call, S, X, r, b, MAX_VOLATILITY, T);
        if (cm < low - PRICE_TOLERANCE || cm > high + PRICE_TOLERANCE)
        {
            throw new OptionsException("no volatility gives the price " + cm + " (range " + low + " to " + high + ")");
        }

        double lowVol = MIN_VOLATILITY;
        double highVol = MAX_VOLATILITY;
        // Brenner-Subrahmanyam first guess, good near the money
        double v = Math.sqrt(2.0 * Math.PI / T) * cm / S;
        if (!(v > lowVol && v < highVol))
        {
            v = 0.3;
        }
        for (int i = 0; i < MAX_ITERATIONS; i++)
        {
            double diff = BlackScholes.price(call, S, X, r, b, v, T) - cm;
            if (Math.abs(diff) < PRICE_TOLERANCE)
            {
                return v;
            }
            if (diff > 0)
            {
                highVol = v;
            }
            else
            {
                lowVol = v;
            }
            double vega = BlackScholes.vega(S, X, r, b, v, T);
            double next = vega > 0 ? v - diff / vega : Double.NaN;
            // a Newton step that leaves the bracket is replaced by its midpoint
            v = (next > lowVol && next < highVol) ? next : (lowVol + highVol) / 2.0;
            if (highVol - lowVol < 1.0e-12)
            {
                return v;
            }
        }
        return v;
    }
}
