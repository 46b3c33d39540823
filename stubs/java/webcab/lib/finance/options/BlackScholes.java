/*
 * Part of the stand-in for the webcab.lib.finance.options library (commercial, served by no
 * registry), written for this project: the shared Black-Scholes terms behind EuropeanEvaluation
 * and the European greeks.
 */
package webcab.lib.finance.options;

/**
 * Black-Scholes-Merton terms for a European option. S is the spot (or futures) price, X the
 * exercise price, r the continuously compounded risk-free rate, v the volatility, both a
 * fraction per year, and T the time to expiry in years. b is the cost of carry: r for a stock
 * option and 0 for an option on a future (Black 1976).
 */
final class BlackScholes
{
    private BlackScholes()
    {
    }

    static double d1(double S, double X, double b, double v, double T)
    {
        return (Math.log(S / X) + (b + v * v / 2.0) * T) / (v * Math.sqrt(T));
    }

    static double d2(double S, double X, double b, double v, double T)
    {
        return d1(S, X, b, v, T) - v * Math.sqrt(T);
    }

    static double price(boolean call, double S, double X, double r, double b, double v, double T)
    {
        double d1 = d1(S, X, b, v, T);
        double d2 = d1 - v * Math.sqrt(T);
        double carry = Math.exp((b - r) * T);
        double discount = Math.exp(-r * T);
        if (call)
        {
            return S * carry * cnd(d1) - X * discount * cnd(d2);
        }
        return X * discount * cnd(-d2) - S * carry * cnd(-d1);
    }

    static double vega(double S, double X, double r, double b, double v, double T)
    {
        return S * Math.exp((b - r) * T) * pdf(d1(S, X, b, v, T)) * Math.sqrt(T);
    }

    /** Standard normal density. */
    static double pdf(double x)
    {
        return Math.exp(-x * x / 2.0) / Math.sqrt(2.0 * Math.PI);
    }

    /**
     * Cumulative standard normal distribution, by Hart's (1968) double precision rational
     * approximation as set out by G. West, "Better approximations to cumulative normal
     * functions" (2005).
     */
    static double cnd(double x)
    {
        double z = Math.abs(x);
        double c;
        if (z > 37.0)
        {
            c = 0.0;
        }
        else
        {
            double e = Math.exp(-z * z / 2.0);
            if (z < 7.07106781186547)
            {
                double n = 3.52624965998911E-02 * z + 0.700383064443688;
                n = n * z + 6.37396220353165;
                n = n * z + 33.912866078383;
                n = n * z + 112.079291497871;
                n = n * z + 221.213596169931;
                n = n * z + 220.206867912376;
                double d = 8.83883476483184E-02 * z + 1.75566716318264;
                d = d * z + 16.064177579207;
                d = d * z + 86.7807322029461;
                d = d * z + 296.564248779674;
                d = d * z + 637.333633378831;
                d = d * z + 793.826512519948;
                d = d * z + 440.413735824752;
                c = e * n / d;
            }
            else
            {
                double f = z + 0.65;
                f = z + 4.0 / f;
                f = z + 3.0 / f;
                f = z + 2.0 / f;
                f = z + 1.0 / f;
                c = e / f / 2.506628274631;
            }
        }
        return x > 0 ? 1.0 - c : c;
    }
}
