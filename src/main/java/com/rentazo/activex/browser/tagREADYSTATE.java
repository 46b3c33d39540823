/*
 * Wraps the ready-state codes 0 through 4 as int-backed objects that act like enum constants;
 * intToEnumeratedValue turns a raw int back into its named instance, and equals compares the
 * stored ints.
 */
package com.rentazo.activex.browser;

public class tagREADYSTATE
{
	
	public static tagREADYSTATE READYSTATE_UNINITIALIZED = new tagREADYSTATE(0);
	public static tagREADYSTATE READYSTATE_LOADING = new tagREADYSTATE(1);
	public static tagREADYSTATE READYSTATE_LOADED = new tagREADYSTATE(2);
	public static tagREADYSTATE READYSTATE_INTERACTIVE = new tagREADYSTATE(3);
	public static tagREADYSTATE READYSTATE_COMPLETE = new tagREADYSTATE(4);
	

	protected tagREADYSTATE(int intval)
	{
		__Ezj_value = intval;
	}
	public int getEnumeratedIntValue()
	{
		return __Ezj_value;
	}
	
	public boolean equals(Object obj)
	{
		if( !(obj instanceof tagREADYSTATE) || obj == null ) return false;

		return ((tagREADYSTATE)obj).getEnumeratedIntValue() == __Ezj_value;
	}

	/**
	 * Only 0 to 4 return shared objects, and an unknown code such as 7 yields a new instance
	 * holding 7, so callers need equals rather than == to compare results.
	 */
	public static tagREADYSTATE intToEnumeratedValue(int val)
	{
		switch( val )
		{
			case 0:
				return READYSTATE_UNINITIALIZED;
			case 1:
				return READYSTATE_LOADING;
			case 2:
				return READYSTATE_LOADED;
			case 3:
				return READYSTATE_INTERACTIVE;
			case 4:
				return READYSTATE_COMPLETE;
			default:
				return new tagREADYSTATE(val);
		}
	}
	int __Ezj_value;
}
