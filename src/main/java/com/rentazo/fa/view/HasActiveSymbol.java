package com.rentazo.fa.view;

import java.util.List;

/**
 * Implemented by views that list their symbols and accept a symbol to show or select.
 */
public interface HasActiveSymbol {

    /**
     * Returns a List of symbols corresponding to the component.
     */
    public List<String> getActiveSymbolList();

    /**
     * Specify the symbol shown/selected in the component.
     */
    public void setActiveSymbol(String symbol);

}
