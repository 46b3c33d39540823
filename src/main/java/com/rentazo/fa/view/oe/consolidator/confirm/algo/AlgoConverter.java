package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;

/**
 * The base converter is an identity pass-through; subclasses override convert to reformat values
 * for particular entry types.
 */
@Deprecated
public class AlgoConverter
{
    /**
     * If possible, attempt to convert the specified value to a more appropriate format
     *
     * @param entry the extra info entry
     * @param data the raw data from the table
     * @return a converted data object; otherwise the same object that was passed in
     */
    public Object convert(OEDestinationExtraInfoEntry entry, Object data)
    {
        return data;
    }
}
