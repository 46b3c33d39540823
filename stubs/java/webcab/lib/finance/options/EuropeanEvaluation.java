/*
 * Stand-in for webcab.lib.finance.options.EuropeanEvaluation (a commercial option-pricing
 * library that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Black-Scholes prices of European options. Arguments are (S, X, r, v, T): spot, exercise price,
 * continuously compounded rate, volatility and years to expiry.
 */
public class EuropeanEvaluation
{
    public double call(double S, double X, double r, double v, double T)
    {
        return BlackScholes.price(true, S, X, r, r, v, T);
    }

    public double put(double S, double X, double r, double v, double T)
    {
        return BlackScholes.price(false, S, X, r, r, v, T);
    }

    /** Black (1976) price of a call on a future; S is the futures price. */
    public double callOnFutures(double S, double X, double r, double v, double T)
    {
        return BlackScholes.price(true, S, X, r, 0.0, v, T);
    }

    /** Black (1976) price of a put on a future; S is the futures price. */
    public double putOnFutures(double S, double X, double r, double v, double T)
    {
        return BlackScholes.price(false, S, X, r, 0.0, v, T);
    }
}
