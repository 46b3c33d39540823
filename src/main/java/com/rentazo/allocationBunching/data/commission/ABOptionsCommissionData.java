/*
 * Builds options commission settings from an OEMessage by filling five groups held in the base
 * class: cents, flat fee, basis points, miscellaneous and min/max totals. Each group resets its
 * flag to false and its amounts to 0, then reads a boolean field. Only when that boolean field is
 * present does it read the minimum and default doubles, whatever the flag's value. Field ids
 * differ from the stocks and futures classes, and the totals flag, field 548, sits apart from its
 * amount fields 566 and 567.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;

public class ABOptionsCommissionData extends ABAbstractCommissionData
{
    private static final long serialVersionUID = 881359168581918542L;

    public ABOptionsCommissionData(OEMessage message)
    {
        super();
        // Runs in the constructor, so the object is fully loaded once built. The message must be
        // non-null because every step calls findField on it.
        addItemsToBase(message);
    }

    @Override
    public void addItemsToBase(OEMessage message)
    {
        this.addCentsData(message);
        this.addFlatFeeData(message);
        this.addBasisPointsData(message);
        this.addMiscData(message);
        this.addTotalsData(message);

    }

    private void addCentsData(OEMessage message)
    {
        this.setUseCents(false);
        this.setCentsMin(0);
        this.setCentsDefault(0);

        // Fields 554 and 555 are read only when this field exists. For example, 553 = false with
        // 554 = 1.5 still sets centsMin to 1.5, while 554 without 553 leaves it at 0.
        OEFieldBoolean useCentsField = (OEFieldBoolean)message.findField(553);
        if (useCentsField != null)
        {
            this.setUseCents(useCentsField.getBoolean());

            // Each cast assumes the field has that type; a field with this id but another type
            // throws ClassCastException.
            OEFieldDouble minimumCentsField = (OEFieldDouble)message.findField(554);
            if (minimumCentsField != null)
            {
                this.setCentsMin(minimumCentsField.getDouble());
            }

            OEFieldDouble defaultCentsField = (OEFieldDouble)message.findField(555);
            if (defaultCentsField != null)
            {
                this.setCentsDefault(defaultCentsField.getDouble());
            }
        }
    }

    private void addFlatFeeData(OEMessage message)
    {
        this.setUseFlatFee(false);
        this.setFlatFeeMin(0);
        this.setFlatFeeDefault(0);

        OEFieldBoolean useFlatField = (OEFieldBoolean)message.findField(558);
        // The flat-fee group follows the same rule with fields 558, 559 and 560.
        if (useFlatField != null)
        {
            this.setUseFlatFee(useFlatField.getBoolean());

            OEFieldDouble flatMinimumField = (OEFieldDouble)message.findField(559);
            if (flatMinimumField != null)
            {
                this.setFlatFeeMin(flatMinimumField.getDouble());
            }

            OEFieldDouble flatDefaultField = (OEFieldDouble)message.findField(560);
            if (flatDefaultField != null)
            {
                this.setFlatFeeDefault(flatDefaultField.getDouble());
            }
        }
    }

    private void addBasisPointsData(OEMessage message)
    {
        this.setUseBasisPoints(false);
        this.setBasisPointsMin(0);
        this.setBasisPointsDefault(0);

        OEFieldBoolean useBasisPointsField = (OEFieldBoolean)message.findField(874);
        // The basis-points group is present here and in the stocks class, but not in the futures
        // class; it uses fields 874, 875 and 876.
        if (useBasisPointsField != null)
        {
            this.setUseBasisPoints(useBasisPointsField.getBoolean());

            OEFieldDouble minimumBasisPointsField = (OEFieldDouble)message.findField(875);
            if (minimumBasisPointsField != null)
            {
                this.setBasisPointsMin(minimumBasisPointsField.getDouble());
            }

            OEFieldDouble defaultBasisPointsField = (OEFieldDouble)message.findField(876);
            if (defaultBasisPointsField != null)
            {
                this.setBasisPointsDefault(defaultBasisPointsField.getDouble());
            }
        }
    }

    private void addMiscData(OEMessage message)
    {
        this.setUseMisc(false);
        this.setMiscMin(0);
        this.setMiscDefault(0);

        OEFieldBoolean useMiscField = (OEFieldBoolean)message.findField(563);
        // The misc group uses fields 563, 564 and 565, gated the same way.
        if (useMiscField != null)
        {
            this.setUseMisc(useMiscField.getBoolean());

            OEFieldDouble miscMinimumField = (OEFieldDouble)message.findField(564);
            if (miscMinimumField != null)
            {
                this.setMiscMin(miscMinimumField.getDouble());
            }

            OEFieldDouble miscDefaultField = (OEFieldDouble)message.findField(565);
            if (miscDefaultField != null)
            {
                this.setMiscDefault(miscDefaultField.getDouble());
            }
        }
    }

    private void addTotalsData(OEMessage message)
    {
        this.setUseMinMax(false);
        this.setMinimumTotal(0);
        this.setMaximumTotal(0);

        OEFieldBoolean useMinMaxTotalField = (OEFieldBoolean)message.findField(548);
        // Amounts come from fields 566 and 567, not from ids next to this flag; both still load
        // when the flag is present but false.
        if (useMinMaxTotalField != null)
        {
            this.setUseMinMax(useMinMaxTotalField.getBoolean());

            OEFieldDouble minTotalField = (OEFieldDouble)message.findField(566);
            if (minTotalField != null)
            {
                this.setMinimumTotal(minTotalField.getDouble());
            }

            OEFieldDouble maxTotalField = (OEFieldDouble)message.findField(567);
            if (maxTotalField != null)
            {
                this.setMaximumTotal(maxTotalField.getDouble());
            }
        }
    }

}
