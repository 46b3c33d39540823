package com.rentazo.fa.view;

/**
 * can be implemented by any view that wants to be "autorolled" <p/>
 * 
 * 
 */
public interface AutoRoll {
	/**
	 * Gives the implementing view the next symbol to switch to.
	 */
	public void setNextSymbol(String expandedSymbol);
}
