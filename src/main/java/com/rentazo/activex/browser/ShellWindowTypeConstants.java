/*
 * Represents the window type codes 0, 1, 2 and 4 as int-backed objects that act like enum
 * constants; equals compares the stored int, so a wrapped value matches its named constant.
 */
package com.rentazo.activex.browser;

public class ShellWindowTypeConstants
{
	
	public static ShellWindowTypeConstants SWC_EXPLORER = new ShellWindowTypeConstants(0);
	public static ShellWindowTypeConstants SWC_BROWSER = new ShellWindowTypeConstants(1);
	public static ShellWindowTypeConstants SWC_3RDPARTY = new ShellWindowTypeConstants(2);
	public static ShellWindowTypeConstants SWC_CALLBACK = new ShellWindowTypeConstants(4);
	

	protected ShellWindowTypeConstants(int intval)
	{
		__Ezj_value = intval;
	}
	public int getEnumeratedIntValue()
	{
		return __Ezj_value;
	}
	
	public boolean equals(Object obj)
	{
		if( !(obj instanceof ShellWindowTypeConstants) || obj == null ) return false;

		return ((ShellWindowTypeConstants)obj).getEnumeratedIntValue() == __Ezj_value;
	}

	/**
	 * Value 3 has no case and falls to default, so intToEnumeratedValue(3) builds a new instance
	 * rather than returning a shared one, while 4 maps to SWC_CALLBACK.
	 */
	public static ShellWindowTypeConstants intToEnumeratedValue(int val)
	{
		switch( val )
		{
			case 0:
				return SWC_EXPLORER;
			case 1:
				return SWC_BROWSER;
			case 2:
				return SWC_3RDPARTY;
			case 4:
				return SWC_CALLBACK;
			default:
				return new ShellWindowTypeConstants(val);
		}
	}
	int __Ezj_value;
}
