package com.rentazo.allocationBunching.data.commission;

/**
 * Works out the commission of an allocation. It is either the commission settings of an account
 * for one security type (ABAbstractCommissionData) or a rule of a commission schedule
 * (CommissionRule); ABCommissionInfo.getCommissionEvaluator picks the one that applies.
 */
public interface ICommissionEvaluator
{
    /**
     * @return the id of the evaluator, or null when it has none
     */
    String getId();

    /**
     * @return the total commission for the given units at the given price, the minimum and maximum
     *         limits applied when they are used
     */
    double getTotalFee(int units, double price);

    /**
     * @return value held within the minimum and maximum fee, when the limits are used
     */
    double applyMinMaxLimits(double value);

    boolean usesFlatFee();

    double getFlatFee();

    /**
     * Per unit fee, in cents.
     */
    boolean usesPerUnitFee();

    double getPerUnitFee();

    boolean usesBasisPointsFee();

    double getBasisPointsFee();

    boolean usesOtherFee();

    double getOtherFee();

    boolean usesFeeLimits();

    double getMinimumFee();

    double getMaximumFee();
}
