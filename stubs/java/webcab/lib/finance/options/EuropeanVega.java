/*
 * Stand-in for webcab.lib.finance.options.EuropeanVega (a commercial option-pricing library
 * that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Vega of a European option, the same for a call and a put: the change of the price per unit
 * (1.0 = 100%) change of volatility. Arguments are (S, X, r, v, T).
 */
public class EuropeanVega
{
    public double optionVega(double S, double X, double r, double v, double T)
    {
        return BlackScholes.vega(S, X, r, r, v, T);
    }
}
