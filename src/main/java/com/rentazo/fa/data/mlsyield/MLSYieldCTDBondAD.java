/*
 * A string attribute with fixed ID 4161 that shows the bond text yield provider 195 holds for the
 * parent symbol, fetched lazily on the first getValue or toString. checkInit marks the field
 * initialized once it has an answer or knows none will come; otherwise later reads try again.
 */
package com.rentazo.fa.data.mlsyield;

import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;

public class MLSYieldCTDBondAD extends StringAD {
	private static final String EMPTY_STRING = "";
	private boolean initialized;
	/**
	 * Starts empty and is replaced only by a non-empty bond, so getValue never returns null.
	 */
	private String ctdBond;
	
	public MLSYieldCTDBondAD() {
		super(4161);
		this.initialized = false;
		this.ctdBond = EMPTY_STRING;
	}

	@Override
	public Object getValue()
    {
		if (this.initialized == false) {
			checkInit();
		}
		return this.ctdBond;
    }
	
	/**
	 * 
	 * @return String representation
	 */
	@Override
	public String toString()
	{
		return (String)getValue();
	}
	
	private void checkInit() {
		final MLSYieldProvider provider = MLSYieldCollection.getSingleton().getYieldProvider(195);
		if (MLSYieldCollection.isMLSFeatureSupported() && provider != null) {
			// A provider not yet ready returns without setting initialized, so the next read
			// retries.
			if (provider.isYieldServiceReady() == false) {
				return;
			}
			
			final Integer status = provider.getYieldListRequestStatus();
            if (status != null && status.intValue() == 0) {
    			final SymbolData sd = getParent();
    			// With a zero status, initialization waits for the parent's request to complete; a
    			// missing or incomplete parent is retried on a later read.
    			if (sd != null && sd.isRequestComplete()) {
    				final MLSYieldSymbol yieldSymbol = provider.getYieldSymbol(sd);
    				if (yieldSymbol != null) {
    					final String bond = yieldSymbol.getCTDBond();
    					if (bond != null && bond.isEmpty() == false) {
    						this.ctdBond = bond;
    					}
    				}
    				
    				this.initialized = true;
    				super.setValue(this.ctdBond);
    			}
            }
            else {
    			// A failed or unknown list status, like a missing feature or provider below,
    			// settles on the empty string.
    			super.setValue(this.ctdBond);
            	this.initialized = true;
            }
		}
		else {
			super.setValue(this.ctdBond);
			this.initialized = true;
		}
	}
	
}
