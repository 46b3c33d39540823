/*
 * Stand-in for webcab.lib.finance.options.EuropeanGamma (a commercial option-pricing library
 * that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Gamma of a European option, the same for a call and a put. Arguments are (S, X, r, v, T).
 */
public class EuropeanGamma
{
    public double optionGamma(double S, double X, double r, double v, double T)
    {
        return BlackScholes.pdf(BlackScholes.d1(S, X, r, v, T)) / (S * v * Math.sqrt(T));
    }
}
