/*
 * Stand-in for webcab.lib.finance.options.EuropeanDelta (a commercial option-pricing library
 * that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Delta of European options on a non-dividend stock, the change of the price per unit change of
 * the spot. Arguments are (S, X, r, v, T).
 */
public class EuropeanDelta
{
    public double callDelta(double S, double X, double r, double v, double T)
    {
        return BlackScholes.cnd(BlackScholes.d1(S, X, r, v, T));
    }

    public double putDelta(double S, double X, double r, double v, double T)
    {
        return BlackScholes.cnd(BlackScholes.d1(S, X, r, v, T)) - 1.0;
    }
}
