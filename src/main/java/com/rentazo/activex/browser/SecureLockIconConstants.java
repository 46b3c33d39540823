/*
 * Models a fixed set of lock-icon states as int-backed objects that act like enum constants but
 * can still hold numbers outside the list. The named instances cover 0 through 6.
 * intToEnumeratedValue maps an int back to its matching shared instance, and equals compares the
 * stored ints rather than object identity.
 */
package com.rentazo.activex.browser;

public class SecureLockIconConstants
{
	
	public static SecureLockIconConstants secureLockIconUnsecure = new SecureLockIconConstants(0);
	public static SecureLockIconConstants secureLockIconMixed = new SecureLockIconConstants(1);
	public static SecureLockIconConstants secureLockIconSecureUnknownBits = new SecureLockIconConstants(2);
	public static SecureLockIconConstants secureLockIconSecure40Bit = new SecureLockIconConstants(3);
	public static SecureLockIconConstants secureLockIconSecure56Bit = new SecureLockIconConstants(4);
	public static SecureLockIconConstants secureLockIconSecureFortezza = new SecureLockIconConstants(5);
	public static SecureLockIconConstants secureLockIconSecure128Bit = new SecureLockIconConstants(6);
	

	protected SecureLockIconConstants(int intval)
	{
		__Ezj_value = intval;
	}
	public int getEnumeratedIntValue()
	{
		return __Ezj_value;
	}
	
	public boolean equals(Object obj)
	{
		if( !(obj instanceof SecureLockIconConstants) || obj == null ) return false;

		return ((SecureLockIconConstants)obj).getEnumeratedIntValue() == __Ezj_value;
	}

	/**
	 * Values 0 to 6 return the shared named instance, so intToEnumeratedValue(3) ==
	 * secureLockIconSecure40Bit; any other value, such as 9, gets a new object that equals only
	 * other instances holding 9.
	 */
	public static SecureLockIconConstants intToEnumeratedValue(int val)
	{
		switch( val )
		{
			case 0:
				return secureLockIconUnsecure;
			case 1:
				return secureLockIconMixed;
			case 2:
				return secureLockIconSecureUnknownBits;
			case 3:
				return secureLockIconSecure40Bit;
			case 4:
				return secureLockIconSecure56Bit;
			case 5:
				return secureLockIconSecureFortezza;
			case 6:
				return secureLockIconSecure128Bit;
			default:
				return new SecureLockIconConstants(val);
		}
	}
	int __Ezj_value;
}
