/*
 * Derives remaining volume as expected volume minus current volume, both read from sibling
 * attributes of the parent SymbolData. Each read also caches the result in the inherited LongAD
 * value and subscribes to whichever source field the parent lacks.
 */
package com.rentazo.fa.data;

public class RemainingVolumeAD extends LongAD
{
    private static final long serialVersionUID = 5211032633968236921L;

    /**
     * Construct an empty RemainingVolumeAD.
     */
    public RemainingVolumeAD()
    {
        super();
    }

    /**
     * Construct an RemainingVolumeAD with the specified 
     * field ID and no parent.
     * 
     * @param inID Field ID
     */
    public RemainingVolumeAD(int inID)
    {
        super(inID);
    }

    /**
     * Construct an RemainingVolumeAD with the specified parent,
     * and field ID.
     * 
     * @param parent Parent symbol data
     * @param inID Field ID
     */
    public RemainingVolumeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public Object getValue()
    {
        return Long.valueOf(getLongValue());
    }

    public long getLongValue()
    {
        // Long.MIN_VALUE marks "no value", both for this result and for the two source attributes.
        long returnValue = Long.MIN_VALUE;
        SymbolData symbolData = getParent();
        if (symbolData != null)
        {
            LongAD expectedVolAD = (LongAD)symbolData.getAttribute(3901);
            LongAD currentVolumeAD = (LongAD)symbolData.getAttribute(118);
            
            if ((null != expectedVolAD) && (Long.MIN_VALUE != expectedVolAD.getLongValue()) &&
                (null != currentVolumeAD) && (Long.MIN_VALUE != currentVolumeAD.getLongValue()))
            {
                // Example: an expected volume of 500000 and a current volume of 320000 give
                // 180000. The result turns negative once current volume exceeds the expected
                // volume.
                returnValue = expectedVolAD.getLongValue() - currentVolumeAD.getLongValue();
                long prev = super.getLongValue();
                // The value is stored only when it changes, so an unchanged result does not go
                // through setValue again.
                if (returnValue != prev)
                {
                    super.setValue(returnValue);
                }
            }

            // Subscribe to whichever source field is still missing
            if (null == expectedVolAD)
            {
                // Requests the missing source field from the parent; a field ID that FieldIDList
                // does not return is skipped.
                FieldID expectedVolumeFieldID = FieldIDList.get(3901);
                if (null != expectedVolumeFieldID)
                {
                    symbolData.subscribeFID(expectedVolumeFieldID);
                }
            }
            if (null == currentVolumeAD)
            {
                FieldID currentVolumeFieldID = FieldIDList.get(118);
                if (null != currentVolumeFieldID)
                {
                    symbolData.subscribeFID(currentVolumeFieldID);
                }
            }            
        }
        return returnValue;        
    }
    
    public String toString()
    {
        long longValue = getLongValue();
        // A missing value prints as an empty string instead of the sentinel number.
        return Long.MIN_VALUE == longValue ? "" : format0Min0Max.get().format(longValue);
    }
}
