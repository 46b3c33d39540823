/*
 * Holds one commission setup as plain mutable values: three main fees (flat, per unit, basis
 * points) and three further other fees, each with its own on/off flag, plus an optional minimum
 * and maximum on the total. It does no calculation itself; CommissionRule reads the flags and
 * amounts to compute a fee. The miscellaneous-fee accessors read and write the same two fields as
 * the flat other fee, so both names always agree. equals looks at an amount only when its flag is
 * on, and hashCode hashes a subset of what equals checks.
 */
package com.rentazo.allocationBunching.data.commission;

import java.io.Serializable;

public class CommissionData implements Serializable
{

    /**
     * Fixed serialization id; changing it stops earlier serialized instances from deserializing
     * into this class.
     */
    private static final long serialVersionUID = -1119335921462161556L;
    /**
     * Each amount below counts only while the flag before it is true, and equals ignores the
     * amount otherwise.
     */
    private boolean useFlatFee;
    private double flatFee;
    private boolean usePerUnitFee;
    /**
     * CommissionRule divides this by 100 before multiplying by units, so a stored 2.0 charges 0.02
     * per unit.
     */
    private double perUnitFee;
    private boolean useBasisPointsFee;
    /**
     * CommissionRule multiplies this by 0.0001 and by units times price, so 25 charges 0.25% of
     * the traded value.
     */
    private double basisPointsFee;
    private boolean useFlatOtherFee;
    /**
     * The miscellaneous-fee accessors read and write this same field.
     */
    private double flatOtherFee;
    private boolean usePerUnitOtherFee;
    private double perUnitOtherFee;
    private boolean useBasisPointsOtherFee;
    private double basisPointsOtherFee;
    /**
     * When true, CommissionRule clamps the computed total between the minimum and maximum below.
     */
    private boolean limitTotalFees;
    private double minimumTotalFees;
    private double maximumTotalFees;

    /**
     * Every field is a primitive, so the copy shares no state with this instance and later setter
     * calls on either leave the other unchanged.
     */
    public CommissionData copy()
    {
        CommissionData copyCommissionData = new CommissionData();
        copyCommissionData.setUseFlatFee(useFlatFee());
        copyCommissionData.setUsePerUnitFee(usePerUnitFee());
        copyCommissionData.setUseBasisPointsFee(useBasisPointsFee());
        copyCommissionData.setFlatFee(getFlatFee());
        copyCommissionData.setPerUnitFee(getPerUnitFee());
        copyCommissionData.setBasisPointsFee(getBasisPointsFee());
        // The miscellaneous setters write the same fields that the flat other setters write again
        // below with the same values, so this order does not change the result.
        copyCommissionData.setMiscellaneousFee(getMiscellaneousFee());
        copyCommissionData.setUseMiscellaneousFee(useMiscellaneousFee());
        copyCommissionData.setUseFlatOtherFee(useFlatOtherFee());
        copyCommissionData.setUsePerUnitOtherFee(usePerUnitOtherFee());
        copyCommissionData.setUseBasisPointsOtherFee(useBasisPointsOtherFee());
        copyCommissionData.setFlatOtherFee(getFlatOtherFee());
        copyCommissionData.setPerUnitOtherFee(getPerUnitOtherFee());
        copyCommissionData.setBasisPointsOtherFee(getBasisPointsOtherFee());
        copyCommissionData.setLimitTotalFees(limitTotalFees());
        copyCommissionData.setMaximumTotalFees(getMaximumTotalFees());
        copyCommissionData.setMinimumTotalFees(getMinimumTotalFees());
        return copyCommissionData;
    }

    public boolean useFlatFee()
    {
        return useFlatFee;
    }

    public void setUseFlatFee(boolean useFlatFee)
    {
        this.useFlatFee = useFlatFee;
    }

    public void setFlatFee(double defaultFlatFee)
    {
        this.flatFee = defaultFlatFee;
    }

    public double getFlatFee()
    {
        return flatFee;
    }

    public double getPerUnitFee()
    {
        return perUnitFee;
    }

    public void setPerUnitFee(double defaultPerUnitFee)
    {
        this.perUnitFee = defaultPerUnitFee;
    }

    public boolean usePerUnitFee()
    {
        return usePerUnitFee;
    }

    public void setUsePerUnitFee(boolean usePerUnitFee)
    {
        this.usePerUnitFee = usePerUnitFee;
    }

    public boolean useBasisPointsFee()
    {
        return useBasisPointsFee;
    }

    public void setUseBasisPointsFee(boolean useBasisPointsFee)
    {
        this.useBasisPointsFee = useBasisPointsFee;
    }

    public void setBasisPointsFee(double basisPointsFee)
    {
        this.basisPointsFee = basisPointsFee;
    }

    public double getBasisPointsFee()
    {
        return basisPointsFee;
    }

    /**
     * There is no separate miscellaneous flag: this returns the flat other flag, so setting either
     * name changes both.
     */
    public boolean useMiscellaneousFee()
    {
        return useFlatOtherFee;
    }

    public void setUseMiscellaneousFee(boolean useMiscellaneousFee)
    {
        this.useFlatOtherFee = useMiscellaneousFee;
    }

    public double getMiscellaneousFee()
    {
        return flatOtherFee;
    }

    public void setMiscellaneousFee(double defaultMiscellaneousFee)
    {
        this.flatOtherFee = defaultMiscellaneousFee;
    }

    public boolean useFlatOtherFee()
    {
        return useFlatOtherFee;
    }

    public void setUseFlatOtherFee(boolean useFlatOtherFee)
    {
        this.useFlatOtherFee = useFlatOtherFee;
    }

    public double getFlatOtherFee()
    {
        return flatOtherFee;
    }

    public void setFlatOtherFee(double flatOtherFee)
    {
        this.flatOtherFee = flatOtherFee;
    }

    public boolean usePerUnitOtherFee()
    {
        return usePerUnitOtherFee;
    }

    public void setUsePerUnitOtherFee(boolean usePerUnitOtherFee)
    {
        this.usePerUnitOtherFee = usePerUnitOtherFee;
    }

    public double getPerUnitOtherFee()
    {
        return perUnitOtherFee;
    }

    public void setPerUnitOtherFee(double perUnitOtherFee)
    {
        this.perUnitOtherFee = perUnitOtherFee;
    }

    public boolean useBasisPointsOtherFee()
    {
        return useBasisPointsOtherFee;
    }

    public void setUseBasisPointsOtherFee(boolean useBasisPointsOtherFee)
    {
        this.useBasisPointsOtherFee = useBasisPointsOtherFee;
    }

    public double getBasisPointsOtherFee()
    {
        return basisPointsOtherFee;
    }

    public void setBasisPointsOtherFee(double basisPointsOtherFee)
    {
        this.basisPointsOtherFee = basisPointsOtherFee;
    }

    public boolean limitTotalFees()
    {
        return limitTotalFees;
    }

    public void setLimitTotalFees(boolean limitTotalFees)
    {
        this.limitTotalFees = limitTotalFees;
    }

    public double getMaximumTotalFees()
    {
        return maximumTotalFees;
    }

    public void setMaximumTotalFees(double maximumTotalFees)
    {
        this.maximumTotalFees = maximumTotalFees;
    }

    public double getMinimumTotalFees()
    {
        return minimumTotalFees;
    }

    public void setMinimumTotalFees(double minimumTotalFees)
    {
        this.minimumTotalFees = minimumTotalFees;
    }

    /**
     * Two instances are equal when every flag matches and each amount whose flag is on matches; an
     * amount whose flag is off is ignored, so useFlatFee false with flatFee 5 equals useFlatFee
     * false with flatFee 7. The minimum and maximum are compared only while limitTotalFees is
     * true.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommissionData)) {
            return false;
        }
        final CommissionData other = (CommissionData) obj;
        if (this.useFlatFee != other.useFlatFee()) {
            return false;
        }
        if ((this.useFlatFee) && (this.flatFee != other.getFlatFee())) {
            return false;
        }
        if (this.usePerUnitFee != other.usePerUnitFee()) {
            return false;
        }
        if ((this.usePerUnitFee) && (this.perUnitFee != other.getPerUnitFee())) {
            return false;
        }
        if (this.useBasisPointsFee != other.useBasisPointsFee()) {
            return false;
        }
        if ((this.useBasisPointsFee) && (this.basisPointsFee != other.getBasisPointsFee())) {
            return false;
        }
        if (this.useBasisPointsOtherFee != other.useBasisPointsOtherFee()) {
            return false;
        }
        if ((this.useBasisPointsOtherFee) &&
            (this.basisPointsOtherFee != other.getBasisPointsOtherFee())) {
            return false;
        }
        if (this.useFlatOtherFee != other.useFlatOtherFee()) {
            return false;
        }
        if ((this.useFlatOtherFee) && (this.flatOtherFee != other.getFlatOtherFee())) {
            return false;
        }
        if (this.usePerUnitOtherFee != other.usePerUnitOtherFee()) {
            return false;
        }
        if ((this.usePerUnitOtherFee) &&
            (this.perUnitOtherFee != other.getPerUnitOtherFee())) {
            return false;
        }
        if (this.limitTotalFees != other.limitTotalFees()) {
            return false;
        }
        if (this.limitTotalFees) {
            if (this.minimumTotalFees != other.getMinimumTotalFees()) {
                return false;
            }
            if (this.maximumTotalFees != other.getMaximumTotalFees()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes only the flat and per-unit fees and the limits, a subset of what equals compares,
     * which is enough for equal objects to hash alike. An amount whose flag is off hashes as 0.0,
     * matching equals ignoring it.
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        result = (31 * result) + (this.useFlatFee ? 1 : 0);
        long temp;
        // Adding 0.0 turns -0.0 into 0.0; equals treats the two as equal, but doubleToLongBits
        // gives them different bits, so without it equal objects could hash differently.
        temp = Double.doubleToLongBits(this.useFlatFee ? this.flatFee + 0.0 : 0.0);
        // Folds the 64-bit pattern into an int by xoring its high and low halves, as
        // Double.hashCode does.
        result = (31 * result) + (int) (temp ^ (temp >>> 32));
        result = (31 * result) + (this.usePerUnitFee ? 1 : 0);
        temp = Double.doubleToLongBits(this.usePerUnitFee ? this.perUnitFee + 0.0 : 0.0);
        result = (31 * result) + (int) (temp ^ (temp >>> 32));
        result = (31 * result) + (this.limitTotalFees ? 1 : 0);
        temp = Double.doubleToLongBits(this.limitTotalFees ? this.minimumTotalFees + 0.0 : 0.0);
        result = (31 * result) + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.limitTotalFees ? this.maximumTotalFees + 0.0 : 0.0);
        result = (31 * result) + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
