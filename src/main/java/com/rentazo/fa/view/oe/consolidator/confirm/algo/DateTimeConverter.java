package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.oe.AlgoGeneticsExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;

import java.util.Date;

@Deprecated
public class DateTimeConverter extends AlgoConverter
    {
    /**
     * If possible, attempt to convert the specified value to a more appropriate format. Value
     * objects that are instances of <code>Date</code> will be converted to a server equivalent
     * date
     *
     * @param entry the extra info entry
     * @param data the raw data from the table
     * @return a converted data object; otherwise the same object that was passed in
     */
    @Override
    public Object convert(OEDestinationExtraInfoEntry entry, Object data)
    {
        // no conversion necessary - the time should be stored in local time
        if (entry instanceof AlgoGeneticsExtraInfoEntry)
            {
            return data;
            }

        // Only Date values are shifted to server time; any other type, including null, passes
        // through unchanged.
        if (data instanceof Date)
            {
            Date localDate = (Date)data;
            data = OEDataUtil.getServerDateFromLocalDate(localDate);
            }

        return data;
    }
}
