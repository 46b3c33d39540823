/*
 * Stand-in for webcab.lib.finance.options.EuropeanRho (a commercial option-pricing library that
 * no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Rho of European options, the change of the price per unit (1.0 = 100%) change of the rate.
 * Arguments are (S, X, r, v, T).
 */
public class EuropeanRho
{
    public double callRho(double S, double X, double r, double v, double T)
    {
        return X * T * Math.exp(-r * T) * BlackScholes.cnd(BlackScholes.d2(S, X, r, v, T));
    }

    public double putRho(double S, double X, double r, double v, double T)
    {
        return -X * T * Math.exp(-r * T) * BlackScholes.cnd(-BlackScholes.d2(S, X, r, v, T));
    }
}
