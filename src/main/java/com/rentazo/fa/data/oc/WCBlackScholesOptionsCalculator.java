package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;

import webcab.lib.finance.options.EuropeanDelta;
import webcab.lib.finance.options.EuropeanEvaluation;
import webcab.lib.finance.options.EuropeanGamma;
import webcab.lib.finance.options.EuropeanRho;
import webcab.lib.finance.options.EuropeanTheta;
import webcab.lib.finance.options.EuropeanVega;
import webcab.lib.finance.options.ImpliedVolatility;
import webcab.lib.finance.options.OptionsException;

/**
 * Implements options calculation model BlackSholes using the webcab option
 * calculations library (requires the webcab options jar to build correctly).
 * 
 */
public class WCBlackScholesOptionsCalculator extends OptionsCalculator
{
	/** symbol info for this calculator */
	protected TSymInfo symbolInfo;
	
	/** indicates if this is a call */
	protected boolean isCall;
	
	/** S spot price */
	protected double S;

	/** exercise price */
	protected double X;
	
	/** T time to expiration */
	protected double T;
	
	/** r interest */
	protected double r;
	
	/** b internal option dependendent modifier */
	protected double b;
	
	/** cm internal option dependendent modifier */
	protected double cm;
	
	/** internal volatility */
	private double volatilityDouble;

	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.setInputs(.)
	 */
	public void setInputs(TSymInfo symbolInfo, boolean isCall, double S, double X, double T, double r, 
		double b, double cm, double volitility)
	{
		// Only the fields are stored here, and nothing is calculated until a getter is called. The
		// clone made in getLambda copies these fields shallowly, so symbolInfo is shared with the
		// copy.
		this.symbolInfo = symbolInfo;
		this.isCall = isCall;
		this.S = S;
		this.X = X;
		this.T = T;
		this.r = r;
		this.b = b;
		this.cm = cm;
		this.volatilityDouble = volitility; 
	}

    
    /**
     * These library instances are static, so every calculator shares them.
     */
    private static ImpliedVolatility volatility = new ImpliedVolatility();
    
    /**
     * Calculates the implied volatility. The "type" of option (future or
     * other) is determined from the symbol info passed in.
     * 
     * @param symbolInfo of the symbol in question    
     * @param isCall true if this is an call
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param cm theoretical price of the option (sometimes the market price works here)
     * 
     * @return implied volatility value, -1 if it cannot be calculated.
     */
    public static double ImpliedVolatility(TSymInfo symbolInfo, boolean isCall,
    	double S, double X, double T, double r, double cm)
    {
        // -1 is returned whenever the library throws OptionsException, so callers must check for
        // it before using the result.
        double impliedVolatility = -1;
        // Without symbol info, the type falls to the default branch, which uses the non-futures
        // formulas.
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        
        try
        {
            if(isCall)
            {
            	switch (securityType)
            	{
            		// future
            		case 0:
            			// The implied volatility methods take (S, X, r, T, cm), with T before cm.
            			// The other library calls take (S, X, r, v, T), with T last. The methods
            			// in this class take T before r.
            			impliedVolatility  = volatility.callOnFuturesVolatility(S, X, r, T, cm);
            			break;
            			
            		default:
            			impliedVolatility  = volatility.callVolatility(S, X, r, T, cm);
            			break;
            	}
            }
            else
            {
            	switch (securityType)
            	{
            		// future
            		case 0:
            			impliedVolatility  = volatility.putOnFuturesVolatility(S, X, r, T, cm);
            			break;
            			
            		default:
            			impliedVolatility  = volatility.putVolatility(S, X, r, T, cm);
            			break;
            	}
            }
        }
		catch( OptionsException e)
		{}
        
		return impliedVolatility;
    }    
    
    private static EuropeanDelta europeanDelta = new EuropeanDelta();
        
    /**
     * Calculates EU delta for a security.
     * 
     * @param symbolInfo of the symbol in question    
     * @param isCall true if this is an call
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param v volatility for the calculation
     * 
     * @return calculated delta for the security
     */
    public static double Delta(TSymInfo symbolInfo, boolean isCall,
    	double S, double X, double T, double r, double v)
    {
    	double delta = 0;
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        // Delta, gamma, theta, rho and vega have only a default branch, so type 0 uses the same
        // formulas as every other type. Only the price and implied volatility have futures
        // variants.
        if (isCall)
        {
        	switch (securityType)
        	{
        		default:
        			// The library order is (S, X, r, v, T), unlike this method's (S, X, T, r, v).
        			delta = europeanDelta.callDelta(S, X, r, v, T);
        			break;
        	}
        }
        else
        {
        	switch (securityType)
        	{
        		default:
        			delta = europeanDelta.putDelta(S, X, r, v, T);
        			break;
        	}
        }
        
        return delta;
   }
    
    private static EuropeanGamma europeanGamma = new EuropeanGamma();
    
    /**
     * Calculates EU gamma for a security.
     * 
     * @param symbolInfo of the symbol in question    
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param v volatility for the calculation
     * 
     * @return calculated gamma for the security
     */
    public static double Gamma(TSymInfo symbolInfo, double S, double X,
    	double T, double r, double v)
    {
        double gamma = 0;
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        switch (securityType)
        {
        	default:
        		// Gamma is the same for calls and puts here, so no isCall is taken.
        		gamma = europeanGamma.optionGamma(S, X, r, v, T);
        		break;
        }
        
        return gamma;
    }
   
    private static EuropeanTheta europeanTheta = new EuropeanTheta();
    
    /**
     * Calculates theta for a security.
     * 
     * @param symbolInfo of the symbol in question    
     * @param isCall true if this is an call
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param v volatility for the calculation
     * 
     * @return calculated theta for the security
     */
    public static double Theta(TSymInfo symbolInfo, boolean isCall,
    	double S, double X, double T, double r, double v)
    {
    	double returnValue = 0;
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        if (isCall)
        {
        	switch (securityType)
        	{
        		default:
        			returnValue = europeanTheta.callTheta(S, X, r, v, T);
        			break;
        	}
        }
        else
        {
        	switch (securityType)
        	{
        		default:
        			returnValue = europeanTheta.putTheta(S, X, r, v, T);
        			break;
        	}
        }
        
        return returnValue;

   }
    
    private static EuropeanRho europeanRho = new EuropeanRho();
    
    /**
     * Calculates rho for a security.
     * 
     * @param symbolInfo of the symbol in question    
     * @param isCall true if this is an call
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param v volatility for the calculation
     * 
     * @return calculated rho for the security
     */
    public static double Rho(TSymInfo symbolInfo, boolean isCall,
    	double S, double X, double T, double r, double v)
    {
    	double returnValue = 0;
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        if (isCall)
        {
        	switch (securityType)
        	{
        		default:
        			returnValue = europeanRho.callRho(S, X, r, v, T);
        			break;
        	}
        }
        else
        {
        	switch (securityType)
        	{
        		default:
        			returnValue = europeanRho.putRho(S, X, r, v, T);
        			break;
        	}
        }
        
        return returnValue;

   }
    
    private static EuropeanVega europeanVega = new EuropeanVega();
    
    /**
     * Calculates vega for a security.
     * 
     * @param symbolInfo of the symbol in question    
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param v volatility for the calculation
     * 
     * @return calculated vega for the security
     */
    public static double Vega(TSymInfo symbolInfo, double S, double X,
    	double T, double r, double v)
    {
        double returnValue = 0;
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        switch (securityType)
        {
        	default:
        		// Vega likewise takes no isCall and uses one formula for both.
        		returnValue = europeanVega.optionVega(S, X, r, v, T);
        		break;
        }
        
        return returnValue;

    }
    
    private static EuropeanEvaluation europeanEvaluation = new EuropeanEvaluation();
    
    /**
     * Calculates the EU option price for a security.
     * 
     * @param symbolInfo of the symbol in question    
     * @param isCall true if this is an call
     * @param S spot price
     * @param X exercise price
     * @param T time
     * @param r interest rate
     * @param v volatility for the calculation
     * 
     * @return calculated option price for the security
     */
    public static double BlackScholes(TSymInfo symbolInfo, boolean isCall,
    	double S, double X, double T, double r, double v)
    {
        double returnValue = 0;
        int securityType = 1;
        
        if (symbolInfo != null)
        {
        	securityType = symbolInfo.getType();
        }
        
        if (isCall)
        {
        	switch (securityType)
        	{
        		// future
        		case 0:
        			// A call and a put of type 0 both switch to the futures formulas, matching the
        			// choice made in ImpliedVolatility.
        			returnValue = europeanEvaluation.callOnFutures(S, X, r, v, T);
        			break;
        			
        		default:
        			returnValue = europeanEvaluation.call(S, X, r, v, T);
        			break;
        	}
        }
        else
        {
        	switch (securityType)
        	{
        		// future
        		case 0:
        			returnValue = europeanEvaluation.putOnFutures(S, X, r, v, T);
        			break;
        			
        		default:
        			returnValue = europeanEvaluation.put(S, X, r, v, T);
        			break;
        	}
        }
        
        return returnValue;
     
    }
    
    /**
     * Sets the internal volatility for calculations (does NOT flag inputs dirty)
     * @param volatility to set
     */
    public void setVolatility(double volatility)
    {
    	// Every getter recomputes from the current fields, so the new value applies to the next
    	// getter call.
    	volatilityDouble = volatility;
    }
    
    /*
     * @see com.rentazo.fa.data.oc.OptionsCalculator.getTheoreticalPrice()
     */
	public double getTheoreticalPrice()
	{
		// Nothing is cached: each call recomputes from the current fields. getLambda relies on
		// this when it reprices its clone after changing S.
		return WCBlackScholesOptionsCalculator.BlackScholes(symbolInfo, isCall, S, X, T, 
			r, volatilityDouble);
	}


	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getVega()
	 */
	public double getVega()
	{
		return WCBlackScholesOptionsCalculator.Vega(symbolInfo, S, X, T, r,
			volatilityDouble); 
	}


	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getTheta()
	 */
	public double getTheta()
	{
		return WCBlackScholesOptionsCalculator.Theta(symbolInfo, isCall, S, X, T, r,
			volatilityDouble);  
	}


	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getDelta()
	 */
	public double getDelta()
	{
		return WCBlackScholesOptionsCalculator.Delta(symbolInfo, isCall, S, X, T, r,
			volatilityDouble);
	}


	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getGamma()
	 */
	public double getGamma()
	{
		return WCBlackScholesOptionsCalculator.Gamma(symbolInfo, S, X, T,
			r, volatilityDouble);
	}


	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getRho()
	 */
	public double getRho()
	{
		return WCBlackScholesOptionsCalculator.Rho(symbolInfo, isCall, S, X, T, r,
			volatilityDouble);
	}

	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getUnderlierPrice()
	 */
	public double getUnderlierPrice()
	{
		return S;
	}

	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.setUnderlierPrice(double)
	 */
	public void setUnderlierPrice(double underlingPrice)
	{
		// No dirty flag is set, and the next getter uses the new S directly.
		this.S = underlingPrice;
	}

	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.getInterestRate()
	 */
	public double getInterestRate()
	{
		return r;
	}

	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.setInterestRate(double)
	 */
	public void setInterestRate(double interestRate)
	{
		this.r = interestRate;
	}

	/*
	 * @see com.rentazo.fa.data.oc.OptionsCalculator.isCall()
	 */
	public boolean isCall()
	{
		return isCall;
	}

}
