/*
 * A string basket attribute whose constructors both turn off the parent's upper-case conversion,
 * so an expiry text keeps the case it was given.
 */
package com.rentazo.fa.data.oe.basket;

public class OptionExpireDateOEBAD extends StringRetainCaseOEBAD {
	public OptionExpireDateOEBAD() {
		super();
		super.setConvertToUpper(false);
	}
	
	public OptionExpireDateOEBAD(OEBasketAttributeDataID id) {
		super(id);
		super.setConvertToUpper(false);
	}
	
	public void setValue(String value) {
		super.setValue(value);
	}
	
}
