/*
 * Wraps the option values 1, 2 and 4 as int-backed objects that act like enum constants, and
 * equals compares them by their stored value.
 */
package com.rentazo.activex.browser;

public class ShellWindowFindWindowOptions
{
	
	public static ShellWindowFindWindowOptions SWFO_NEEDDISPATCH = new ShellWindowFindWindowOptions(1);
	public static ShellWindowFindWindowOptions SWFO_INCLUDEPENDING = new ShellWindowFindWindowOptions(2);
	public static ShellWindowFindWindowOptions SWFO_COOKIEPASSED = new ShellWindowFindWindowOptions(4);
	

	protected ShellWindowFindWindowOptions(int intval)
	{
		__Ezj_value = intval;
	}
	public int getEnumeratedIntValue()
	{
		return __Ezj_value;
	}
	
	public boolean equals(Object obj)
	{
		if( !(obj instanceof ShellWindowFindWindowOptions) || obj == null ) return false;

		return ((ShellWindowFindWindowOptions)obj).getEnumeratedIntValue() == __Ezj_value;
	}

	/**
	 * Only 1, 2 and 4 map to the shared instances; a combined value such as 3 (1 | 2) falls to
	 * default and returns a new object holding 3.
	 */
	public static ShellWindowFindWindowOptions intToEnumeratedValue(int val)
	{
		switch( val )
		{
			case 1:
				return SWFO_NEEDDISPATCH;
			case 2:
				return SWFO_INCLUDEPENDING;
			case 4:
				return SWFO_COOKIEPASSED;
			default:
				return new ShellWindowFindWindowOptions(val);
		}
	}
	int __Ezj_value;
}
