package com.rentazo.fa.view.util;

import com.rentazo.fa.data.SymbolData;

/**
 * Implemented by objects that carry symbol data.
 */
public interface HasSymbolData {
	/** 
	 * @return the symbol that was used for this Object 
	 */
	public SymbolData getSymbolData();
}
