package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.SymbolData;

/**
 * Description: Value for NOW defaults for algo parameters
 */
public class NowDefault implements DefaultValue
{
    /**
     * Returns default value NOW for algo parameters
     * 
     * @param symbolData the symbol data object of the order, not used
     * @return returns String object "NOW"
     */
    @Override
    public Object getDefaultValue(SymbolData symbolData)
    {
        // Returns a String rather than a Date, so default values from AlgoDefaults can be of
        // either type.
        return "NOW";
    }
}
