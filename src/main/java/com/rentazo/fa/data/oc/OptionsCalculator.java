package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;

/**
 *	This abstract class provides the base for all normal financial
 * Options calculations (price, delta, gamma, theta, vega & rho) and
 * is implemented by each type of options calculation model (Black Scholes
 * for example).  This is an abstract class as some implementations will
 * want to use real world prices and calculations and other simulated prices
 * and calculations.
 * 
 */
public abstract class OptionsCalculator implements Cloneable
{
	/**
	 * True if all the internal calculation inputs are dirty
	 */
	protected boolean inputsDirty = true;
	
	
	/**
	 * Sets the internal inputs to take a calculation
	 * @param symbolInfo of the symbol in question
	 * @param isCall true if this is a call
	 * @param S spot price
	 * @param X exercise price
	 * @param T time
	 * @param r interest 
	 * @param volitility of implied volitility
	 */
	public abstract void setInputs(TSymInfo symbolInfo, boolean isCall, double S, double X, double T, double r, 
		double b, double cm, double volitility);
	
	/**
	 * @return true if this is a call, false otherwise
	 */
	public abstract boolean isCall();
	
	/**
	 * @return underlier price used for internal calculations
	 */
	public abstract double getUnderlierPrice();
	
	/**
	 * Sets the underlying price.
	 * 
	 * @param underlingPrice to use for calculations
	 */
	public abstract void setUnderlierPrice(double underlingPrice);
	
	/**
	 * @return interest rate
	 */
	public abstract double getInterestRate();
	
	/**
	 * Sets the interest rate.
	 * 
	 * @param interestRate to use for calculations
	 */
	public abstract void setInterestRate(double interestRate);
	

	/**
	 * @return theoretical price of this option
	 */
	public abstract double getTheoreticalPrice();
	

	/**
	 * @return vega value of this option
	 */
	public abstract double getVega();
	

	/**
	 * @return theta value of this option
	 */
	public abstract double getTheta();
	

	/**
	 * @return delta value of this option
	 */
	public abstract double getDelta();
	

	/**
	 * @return gamma value of this option
	 */
	public abstract double getGamma();
	

	/**
	 * @return rho value of this option
	 */
	public abstract double getRho();
	
	/**
	 * @return lambda value of this option (this needs to be implemented in base class
	 * until each concrete calculator can return it's one value
	 */
	public double getLambda()
	{
		double percentChange = 0.0;
		try
		{
			// The work is done on a clone, so moving the underlier price never changes this
			// calculator's own inputs.
			OptionsCalculator workingCalculator = (OptionsCalculator)clone();
			workingCalculator.setInputsDirty( true );
				
			double originalUnderlierPrice = workingCalculator.getUnderlierPrice();
			double theoreticPrice = workingCalculator.getTheoreticalPrice();
			
			// analyze the effect of a % change in underlier price.  For calls we take off 1/100th.  For puts, we add 1/100th.
			double newUnderlierPrice = originalUnderlierPrice - (originalUnderlierPrice/100.0);
			
			// The price moves 1% against the holder: down for a call, up for a put. For example,
			// with an underlier of 100 a call is repriced at 99 and a put at 101.
			if ( !isCall() )
			{
				newUnderlierPrice = originalUnderlierPrice + (originalUnderlierPrice/100.0); 
			}
			workingCalculator.setUnderlierPrice(newUnderlierPrice);
				
			double newTheoreticPrice = workingCalculator.getTheoreticalPrice();
			// Original minus new, divided by the original price. For example, a call worth 5.00 at
			// 100 and 4.40 at 99 gives 0.60 / 5.00 = 0.12. A zero original price gives an infinite
			// or NaN result rather than an exception. Any exception leaves the result at 0.0.
			double thPriceChange = theoreticPrice - newTheoreticPrice; 
				
		    // relative change in option price for a 1% change in underlier
			percentChange = thPriceChange / theoreticPrice;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return percentChange;
	}
	

	/**
	 * Sets if the current inputs are dirty
	 * @param dirty true if the inputs are dirty
	 */
	protected void setInputsDirty(boolean dirty)
	{
		inputsDirty = dirty;
	}
}
