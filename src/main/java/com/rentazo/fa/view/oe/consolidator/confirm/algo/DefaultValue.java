package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.SymbolData;

/**
 * Description: Default value for algo parameters
 */

public interface DefaultValue
{
    /**
     * Returns the default value for an algo parameters based on the symbol data object given
     * 
     * @param symbolData refernces to the symbol data object of the order, could be null
     * @return returns default value for the algo parameters
     */
    public Object getDefaultValue(SymbolData symbolData);
}
