/*
 * Holds one security type's commission settings: cents per unit, flat fee, basis points, a
 * miscellaneous add-on, and minimum/maximum total limits, each with its own enable flag.
 * Subclasses fill these values from an OEMessage, and the ICommissionEvaluator methods turn them
 * into a fee. getTotalFee picks one base fee, adds the miscellaneous amount and then clamps the
 * sum to the limits. The uses* and get*Fee methods expose the same flags and default values to
 * callers that work the fee out themselves.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.oe.OEMessage;

import java.io.Serializable;

/*************************************************************************************************************
 * ABAbstractCommissionData is the base class for ABStocksCommissionData, ABFuturesCommissionData, and
 * ABOptionsCommissionData Holds a list of values needed for commission usage.  These values are often included
 * in the ABAccountData information coming from OItemp88 commission updates from OItemp87 info, or from settings
 * while editing an allocation
 ************************************************************************************************************
 */

public abstract class ABAbstractCommissionData implements Serializable, ICommissionEvaluator
{
	private static final long serialVersionUID = -988135999737300794L;

	/**
	 * Each fee kind has an enable flag, a minimum and a default; in this class only the default
	 * feeds the fee methods.
	 */
	private boolean bUseCents;
	private double dCentsMin;
	private double dCentsDefault;
	
	private boolean bUseFlatFee;
	private double dFlatFeeMin;
	private double dFlatFeeDefault;

	private boolean bUseBasisPoints;
	private double dBasisPointsMin;
	private double dBasisPointsDefault;
	
	private boolean bUseMisc;
	private double dMiscMin;
	private double dMiscDefault;
	
	private boolean bUseMinMax;
	private double minimumTotal;
	private double maximumTotal;


	/**
	 * Subclass hook for reading its settings out of an OEMessage.
	 */
	protected abstract void addItemsToBase(OEMessage message );


    public boolean getUseCents() {
        return bUseCents;
    }
	public void setUseCents(boolean use) {
		this.bUseCents = use;
	}

	public double getCentsMin() {
		return dCentsMin;
	}
	public void setCentsMin(double value) {
		this.dCentsMin = value;
	}

	public double getCentsDefault() {
		return dCentsDefault;
	}
	public void setCentsDefault(double value) {
		this.dCentsDefault = value;
	}


	public boolean getUseFlatFee() {
		return bUseFlatFee;
	}
	public void setUseFlatFee(boolean use) {
		this.bUseFlatFee = use;
	}

	public double getFlatFeeMin() {
		return dFlatFeeMin;
	}
	public void setFlatFeeMin(double value) {
		this.dFlatFeeMin = value;
	}

	public double getFlatFeeDefault() {
		return dFlatFeeDefault;
	}
	public void setFlatFeeDefault(double value) {
		this.dFlatFeeDefault = value;
	}

	public boolean getUseMisc() {
		return bUseMisc;
	}
	public void setUseMisc(boolean use) {
		this.bUseMisc = use;
	}

	public void setMiscMin(double value) {
		dMiscMin = value;
	}
	public double getMiscMin() {
		return dMiscMin;
	}

	public void setMiscDefault(double value) {
		dMiscDefault = value;
	}
	public double getMiscDefault() {
		return dMiscDefault;
	}

	public boolean getUseMinMax() {
		return bUseMinMax;
	}
	public void setUseMinMax(boolean use) {
		this.bUseMinMax = use;
	}

	public double getMinimumTotal() {
		return minimumTotal;
	}
	public void setMinimumTotal(double value) {
		this.minimumTotal = value;
	}

	public double getMaximumTotal() {
		return maximumTotal;
	}
	public void setMaximumTotal(double value) {
		this.maximumTotal = value;
	}

	public boolean getUseBasisPoints() {
		return bUseBasisPoints;
	}
	public void setUseBasisPoints(boolean bUseBasisPoints) {
		this.bUseBasisPoints = bUseBasisPoints;
	}

	public double getBasisPointsMin() {
		return dBasisPointsMin;
	}
	public void setBasisPointsMin(double dBasisPointsMin) {
		this.dBasisPointsMin = dBasisPointsMin;
	}

	public double getBasisPointsDefault() {
		return dBasisPointsDefault;
	}
	public void setBasisPointsDefault(double dBasisPointsDefault) {
		this.dBasisPointsDefault = dBasisPointsDefault;
	}

	@Override
	public double getFlatFee () { return getFlatFeeDefault (); }

	@Override
	public String getId () {
		return null;
	}

	@Override
	public double getPerUnitFee () { return getCentsDefault (); }

	@Override
	public double getBasisPointsFee () { return getBasisPointsDefault (); }

	/**
	 * Clamps only when min/max is enabled. The maximum is applied before the minimum, so if
	 * minimumTotal exceeds maximumTotal the minimum wins: min 10, max 5 and value 7 give 10.
	 */
	@Override
	public double applyMinMaxLimits (double value)
	{
		double rValue = value;

		if (getUseMinMax ()) {
			if (rValue > getMaximumTotal ()) {
				rValue = getMaximumTotal ();
			}
			if (rValue < getMinimumTotal ()) {
				rValue = getMinimumTotal ();
			}
		}

		return rValue;
	}

	@Override
	public double getTotalFee (int units, double price)
	{
		double rValue = 0;

		// Only one base fee applies, chosen in the order flat, per unit, then basis points; if
		// none is enabled the base is 0.
		if (usesFlatFee ()) {
			rValue += getFlatFee ();
		}
		else if (usesPerUnitFee ()) {
			// The per-unit default is in cents, so 100 units at 2 cents gives 100 * (2 / 100) =
			// 2.0.
			rValue += (units * (getPerUnitFee () / 100));
		}
		else if (usesBasisPointsFee ()) {
			// One basis point is 0.0001 of the notional value: 100 units at 5 bp and price 50
			// gives 100 * 0.0005 * 50 = 2.5.
			rValue += (units * (getBasisPointsFee () * .0001) * price);
		}

		// The misc amount is added before the limits, so it counts toward the maximum and the
		// minimum.
		if (getUseMisc()) {
			rValue += getMiscDefault ();
		}

		// Same clamping as applyMinMaxLimits: maximum first, then minimum.
		if (getUseMinMax ()) {
			if (rValue > getMaximumTotal ()) {
				rValue = getMaximumTotal ();
			}
			if (rValue < getMinimumTotal ()) {
				rValue = getMinimumTotal ();
			}
		}

		return rValue;
	}


	@Override
	public boolean usesFlatFee () {
		return getUseFlatFee ();
	}

	@Override
	public boolean usesPerUnitFee ()
	{
		return getUseCents (); // basis points are mutually exclusive with per unit fee,  either percent or per share
	}

	@Override
	public double getMaximumFee () {
		return getMaximumTotal ();
	}

	@Override
	public double getMinimumFee () { return getMinimumTotal (); }

	@Override
	public double getOtherFee () { return getMiscDefault (); }

	@Override
	public boolean usesFeeLimits () {
		return getUseMinMax ();
	}

	@Override
	public boolean usesOtherFee () {
		return getUseMisc ();
	}

	@Override
    public boolean usesBasisPointsFee () {
        return getUseBasisPoints ();
    }

}
