/*
 * A single-method contract for components that accept a symbol string.
 */
package com.rentazo.fa.view;

public interface SymbolSettable 
{
	public void setSymbol( String symbol );
}
