/*
 * Describes one commission rule: where it applies (exchange, destination, description, security
 * type, optional quantity and price constraints) and what it charges, held in a CommissionData. As
 * an ICommissionEvaluator it computes a fee from a unit count and price in getTotalFee. That
 * method takes at most one main fee and one other fee, then clamps to the limits when they are on.
 * Most other evaluator methods forward to the held CommissionData.
 */
package com.rentazo.allocationBunching.data.commission;

import java.io.Serializable;

public class CommissionRule implements Serializable, ICommissionEvaluator
{
    private static final long serialVersionUID = 3857657258254973762L;
    private String exchange;
    private String destination;
    private String description;
    private String algorithm;
    /**
     * A null constraint means none; hasQuantityConstraint and hasPriceConstraint test exactly
     * that.
     */
    private Constraint<Integer> quantityConstraint;
    private Constraint<Double> priceConstraint;
    /**
     * Starts empty with every flag off, so a rule from the no-argument constructor charges 0 until
     * data is set; the other constructors replace it with their argument as given.
     */
    private CommissionData commissionData = new CommissionData();
    private SecurityType securityType;

    public CommissionRule()
    {
    }

    /**
     * Keeps the given CommissionData and constraints by reference; exchange and description stay
     * null.
     */
    public CommissionRule(
        String destination, String algorithm, CommissionData commissionData,
        Constraint<Integer> quantityConstraint, Constraint<Double> priceConstraint,
        SecurityType securityType)
    {
        this();
        this.destination = destination;
        this.algorithm = algorithm;
        this.commissionData = commissionData;
        this.quantityConstraint = quantityConstraint;
        this.priceConstraint = priceConstraint;
        this.securityType = securityType;
    }

    /**
     * Same as the constructor above but also sets the description; exchange still stays null.
     */
    public CommissionRule(
        String destination, String description, String algorithm,
        CommissionData commissionData, Constraint<Integer> quantityConstraint,
        Constraint<Double> priceConstraint, SecurityType securityType)
    {
        this();
        this.destination = destination;
        this.algorithm = algorithm;
        this.description = description;
        this.commissionData = commissionData;
        this.quantityConstraint = quantityConstraint;
        this.priceConstraint = priceConstraint;
        this.securityType = securityType;
    }

    /**
     * The copy gets its own CommissionData copy, so fee changes on one rule do not reach the
     * other, while the constraint objects are shared because the setters store the references
     * passed in. The algorithm is not set on the copy, and equals does not compare it.
     */
    public CommissionRule copy()
    {
        CommissionRule copyCommissionRule = new CommissionRule();
        copyCommissionRule.setExchange(getExchange());
        copyCommissionRule.setDestination(getDestination());
        copyCommissionRule.setDescription(getDescription());
        copyCommissionRule.setQuantityConstraint(getQuantityConstraint());
        copyCommissionRule.setPriceConstraint(getPriceConstraint());
        copyCommissionRule.setSecurityType(getSecurityType());
        copyCommissionRule.setCommissionData(getCommissionData().copy());
        return copyCommissionRule;
    }

    public String getExchange()
    {
        return exchange;
    }

    public void setExchange(String exchange)
    {
        this.exchange = exchange;
    }

    public String getDestination()
    {
        return destination;
    }

    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Deprecated
    public String getAlgorithm()
    {
        return algorithm;
    }

    @Deprecated
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public CommissionData getCommissionData()
    {
        return commissionData;
    }

    public void setCommissionData(CommissionData commissionData)
    {
        this.commissionData = commissionData;
    }

    public boolean hasPriceConstraint()
    {
        return priceConstraint != null;
    }

    public Constraint<Double> getPriceConstraint()
    {
        return priceConstraint;
    }

    public void setPriceConstraint(Constraint<Double> priceConstraint)
    {
        this.priceConstraint = priceConstraint;
    }

    public boolean hasQuantityConstraint()
    {
        return quantityConstraint != null;
    }

    public Constraint<Integer> getQuantityConstraint()
    {
        return quantityConstraint;
    }

    public void setQuantityConstraint(Constraint<Integer> quantityConstraint)
    {
        this.quantityConstraint = quantityConstraint;
    }

    public void setSecurityType(SecurityType securityType)
    {
        this.securityType = securityType;
    }

    public SecurityType getSecurityType()
    {
        return securityType;
    }

    /**
     * Text fields compare ignoring case, with null equal only to null; security type, constraints
     * and CommissionData use their own equals. The algorithm plays no part.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommissionRule)) {
            return false;
        }
        final CommissionRule other = (CommissionRule) obj;
        if (this.exchange == null ? other.getExchange() != null : !this.exchange
            .equalsIgnoreCase(other.getExchange())) {
            return false;
        }
        if (this.destination == null ? other.getDestination() != null
            : !this.destination.equalsIgnoreCase(other.getDestination())) {
            return false;
        }
        if (this.description == null ? other.getDescription() != null
            : !this.description.equalsIgnoreCase(other.getDescription())) {
            return false;
        }
        if (this.securityType == null ? other.getSecurityType() != null
            : !this.securityType.equals(other.getSecurityType())) {
            return false;
        }
        if (this.priceConstraint == null ? other.getPriceConstraint() != null
            : !this.priceConstraint.equals(other.getPriceConstraint())) {
            return false;
        }
        if (this.quantityConstraint == null ? other.getQuantityConstraint() != null
            : !this.quantityConstraint.equals(other.getQuantityConstraint())) {
            return false;
        }
        if (this.commissionData == null ? other.getCommissionData() != null
            : !this.commissionData.equals(other.getCommissionData())) {
            return false;
        }
        return true;
    }

    /**
     * Agrees with equals. The exchange, destination and description compare ignoring case there,
     * so they are left out here.
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        result = (31 * result) + (this.securityType == null ? 0 : this.securityType.hashCode());
        result = (31 * result) + (this.priceConstraint == null ? 0 : this.priceConstraint.hashCode());
        result = (31 * result) + (this.quantityConstraint == null ? 0 : this.quantityConstraint.hashCode());
        result = (31 * result) + (this.commissionData == null ? 0 : this.commissionData.hashCode());
        return result;
    }

    @Override
    public double getFlatFee()
    {
        return commissionData.getFlatFee();
    }

    @Override
    public String getId()
    {
        // Returns null for every rule.
        return null;
    }

    /**
     * Adds at most one main fee and at most one other fee, each chosen by the first flag that is
     * on in the order written, then clamps if limits are on. With only the per-unit fee on at 1.5
     * and 200 units, the total is 200 * 0.015 = 3.0 whatever the price.
     */
    @Override
    public double getTotalFee(int units, double price)
    {
        double rValue = 0;

        if (commissionData.useFlatFee()) {
            rValue += commissionData.getFlatFee();
        }
        else if (commissionData.usePerUnitFee()) {
            // The stored per-unit amount is divided by 100 here, while getPerUnitFee multiplies it
            // by 100.
            rValue += units * (commissionData.getPerUnitFee() / 100.0);
        }
        else if (usesBasisPointsFee()) {
            // One basis point is 0.0001 of the traded value: 10 on 1000 units at price 50 gives
            // 1000 * 0.001 * 50 = 50.
            rValue += units * (getBasisPointsFee() * 0.0001) * price;
        }

        // The other fee is chosen independently of the main fee, so a flat main fee and a per-unit
        // other fee can both be charged.
        if (commissionData.useFlatOtherFee()) {
            rValue += commissionData.getFlatOtherFee();
        }
        else if (commissionData.usePerUnitOtherFee()) {
            rValue += units * (commissionData.getPerUnitOtherFee() / 100.0);
        }
        else if (commissionData.useBasisPointsOtherFee()) {
            rValue += units * (commissionData.getBasisPointsOtherFee() * 0.0001) * price;
        }
        else if (commissionData.useMiscellaneousFee()) {
            rValue += commissionData.getMiscellaneousFee();
        }

        // The maximum is applied before the minimum, so if the minimum is above the maximum the
        // minimum wins: max 10, min 15 and a raw 30 give 15. A maximum of 0 pulls every positive
        // total down to 0 before the minimum applies.
        if (commissionData.limitTotalFees()) {
            if (rValue > commissionData.getMaximumTotalFees()) {
                rValue = commissionData.getMaximumTotalFees();
            }
            if (rValue < commissionData.getMinimumTotalFees()) {
                rValue = commissionData.getMinimumTotalFees();
            }
        }

        return rValue;
    }

    /**
     * Clamps an already computed value as getTotalFee does, except that a maximum of 0 or less is
     * ignored: with max 0 and min 5, 30 stays 30 here but becomes 5 in getTotalFee.
     */
    @Override
    public double applyMinMaxLimits(double rValue)
    {
        if (commissionData.limitTotalFees()) {
            if ((commissionData.getMaximumTotalFees() > 0) &&
                (rValue > commissionData.getMaximumTotalFees())) {
                rValue = commissionData.getMaximumTotalFees();
            }
            if (rValue < commissionData.getMinimumTotalFees()) {
                rValue = commissionData.getMinimumTotalFees();
            }
        }

        return rValue;
    }

    /**
     * Reports the stored amount times 100, so a stored 1.5 reads as 150.
     */
    @Override
    public double getPerUnitFee()
    {
        return commissionData.getPerUnitFee() * 100.0;
    }

    @Override
    public boolean usesFlatFee()
    {
        return commissionData.useFlatFee();
    }

    @Override
    public boolean usesPerUnitFee()
    {
        return commissionData.usePerUnitFee();
    }

    @Override
    public double getMaximumFee()
    {
        return commissionData.getMaximumTotalFees();
    }

    @Override
    public double getMinimumFee()
    {
        return commissionData.getMinimumTotalFees();
    }

    @Override
    public boolean usesFeeLimits()
    {
        return commissionData.limitTotalFees();
    }

    @Override
    public boolean usesBasisPointsFee()
    {
        return commissionData.useBasisPointsFee();
    }

    @Override
    public double getBasisPointsFee()
    {
        return commissionData.getBasisPointsFee();
    }

    /**
     * Reports the flat other fee through the miscellaneous alias; per-unit and basis-point other
     * fees are not reflected here or in usesOtherFee.
     */
    @Override
    public double getOtherFee()
    {
        return commissionData.getMiscellaneousFee();
    }

    @Override
    public boolean usesOtherFee()
    {
        return commissionData.useMiscellaneousFee();
    }
}
