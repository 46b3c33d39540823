package com.rentazo.fa.data;

/**
 * This class takes the volume of the parent SymbolData and caches
 * its truncated string form as the value of this attribute.
 */
public class VolumAD extends StringAD
{
	public VolumAD()
	{
		super();
	}

	/**
	 * @param inID id to be used for this AD.
	 */
	public VolumAD(int inID)
	{
		super(inID);
	}

	/**
	 * @param parent SymbolData this Attribute is a part of
	 * @param inID   number to uniquely identify this attribute to the parent
	 */
	public VolumAD(SymbolData parent, int inID)
	{
		super(parent, inID);
	}

	/**
	 * @param inID       number to uniquely identify this attribute to the parent
	 * @param initialVal initial value of the attribute
	 */
	public VolumAD(int inID, String initialVal)
	{
		super(inID, initialVal);
	}


	/**
	 * Ignored; the value is derived from the parent's volume.
	 *
	 * @param value NOT USED
	 */
	public void setValue(Object value)
	{
		// The value only changes through getValue, which recomputes it from the parent's volume.
		return;
	}

	public Object getValue()
	{
		String valueStr = truncatedValue();

		//Cache the value once the calculations are made.
		String prev = (String) super.getValue();
		// Calls super.setValue because this class's setValue discards its argument. The cached
		// value is written only when the text changes.
		if (valueStr != null && !valueStr.equals(prev))
		{
			super.setValue(valueStr);
		}
		return valueStr;
	}

	public long getLongValue()
	{
		long retval = 0;
		// Without a parent the volume reads as 0.
		if (this.getParent() != null)
			retval = this.getParent().getVolume();
		
		return retval;
	}

	private String truncatedValue()
	{
		String resultString = "";
		long volume = getLongValue();

		// 1,234,567 formats from 1.234567 with an M suffix. 100,000 to 999,999 use K, and anything
		// below 100,000 is shown as plain digits.
		if (volume >= 1000000)
		{
			double valueM = volume / 1e6;
			resultString = NumberFormatUtil.roundDoubleTo0Min2Max(valueM) + "M";
		}
		else if (volume >= 100000)
		{
			double valueK = volume / 1e3;
			resultString = NumberFormatUtil.roundDoubleTo0Min2Max(valueK) + "K";
		}
		else
		{
			resultString = Long.toString(volume);
		}

		return resultString;
	}


	public boolean isGreaterThan(Comparable inSortable)
	{
		boolean bIsGTThan = false;

		try
		{
			// A non-VolumAD argument or a missing parent prints the stack trace and returns false.
			VolumAD inVolum = (VolumAD) inSortable;
			SymbolData inSymData = inVolum.getParent();
			long inVolume = inSymData.getVolume();

			SymbolData symData = getParent();
			long volume = symData.getVolume();

			if (volume > inVolume)
				bIsGTThan = true;
			else
				bIsGTThan = false;
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
		catch (ClassCastException cce)
		{
			cce.printStackTrace();
		}

		return bIsGTThan;
	}

	public boolean isLessThan(Comparable inSortable)
	{
		boolean bIsLessThan = false;

		try
		{
			VolumAD inVolum = (VolumAD) inSortable;
			SymbolData inSymData = inVolum.getParent();
			long inVolume = inSymData.getVolume();

			SymbolData symData = getParent();
			long volume = symData.getVolume();

			if (volume < inVolume)
				bIsLessThan = true;
			else
				bIsLessThan = false;
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
		catch (ClassCastException cce)
		{
			cce.printStackTrace();
		}

		return bIsLessThan;
	}

	public int compareTo(Object o)
	{
		int returnValue = 0;
		// Compares live parent volumes, not the cached text. An entry with a parent sorts before
		// one without, and non-VolumAD arguments compare as equal.
		if (o instanceof VolumAD)
		{
			SymbolData sd = this.getParent();
			SymbolData inSd = ((VolumAD) o).getParent();
			if (sd != null && inSd != null)
			{
				long volume = sd.getVolume();
				long inVolume = inSd.getVolume();
				if (volume > inVolume)
				{
					returnValue = 1;
				}
				else if (volume < inVolume)
				{
					returnValue = -1;
				}
				else
				{
					returnValue = 0;
				}
			}
			else if (sd != null && inSd == null)
			{
				returnValue = -1;
			}
			else if (inSd != null && sd == null)
			{
				returnValue = 1;
			}
		}
		return returnValue;
	}
}
