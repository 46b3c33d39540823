/*
 * A callback contract for symbol or target changes. The nested adapter supplies empty bodies, so a
 * listener overrides only the callback it needs.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.ntarget.NTarget;

public interface SymbolTextFieldChangedListener 
{
	void symbolChanged(String newSubscribeSymbol);
    
    void targetChanged(NTarget newTarget);
    
    public class SymbolTextFieldChangedAdapter implements SymbolTextFieldChangedListener
    {
    	public void symbolChanged(String newSubscribeSymbol){};
   
    	public void targetChanged(NTarget newTarget){};
    }
}
