package com.rentazo.fa.view;

/**
 * If a component contains a SymbolTextField then this interface is required. It is used to track and save the selected symbol
 * in the SymbolTextField.
 */
public interface HasSymbolTextField
{
    /**
     * Returns the SymbolTextField composed in the component
     * @return SymbolTextField
     */
    public SymbolTextField getSymbolTextField();
}
