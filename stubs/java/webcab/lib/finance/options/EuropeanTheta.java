/*
 * Stand-in for webcab.lib.finance.options.EuropeanTheta (a commercial option-pricing library
 * that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Theta of European options, the change of the price per year as time passes (negative when
 * the option loses value). Arguments are (S, X, r, v, T).
 */
public class EuropeanTheta
{
    public double callTheta(double S, double X, double r, double v, double T)
    {
        double d1 = BlackScholes.d1(S, X, r, v, T);
        double d2 = d1 - v * Math.sqrt(T);
        return -S * BlackScholes.pdf(d1) * v / (2.0 * Math.sqrt(T))
            - r * X * Math.exp(-r * T) * BlackScholes.cnd(d2);
    }

    public double putTheta(double S, double X, double r, double v, double T)
    {
        double d1 = BlackScholes.d1(S, X, r, v, T);
        double d2 = d1 - v * Math.sqrt(T);
        return -S * BlackScholes.pdf(d1) * v / (2.0 * Math.sqrt(T))
            + r * X * Math.exp(-r * T) * BlackScholes.cnd(-d2);
    }
}
