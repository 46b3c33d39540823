package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Forwards underlier symbol change notifications to an OptionData object.
 * 
 */
public class ULSymbolChangedListener implements NSymbolChangedListener
{
	private OptionData optionData;
	
	
	/**
	 * Constructs this object
	 * @param optionData to which symbol changes are forwarded
	 */
	public ULSymbolChangedListener(OptionData optionData)
	{
		// The reference is kept until cleanup is called.
		this.optionData = optionData;
	}

	
	/**
	 * Cleans up references
	 */
	public void cleanup()
	{
		optionData = null;
	}
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
	 */
	public int getChangeTypeMask()
	{
		// -1 has every bit set, so the mask includes every change type bit.
		return -1;
	}

	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.NSymbolChangedListener#symbolChanged(com.rentazo.fa.event.SymbologyInfo, com.rentazo.fa.data.NSymbolChangedEvent)
	 */
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
	{
		// After cleanup the reference is null and later notifications are dropped.
		if (optionData != null)
		{
			optionData.ulSymbolChanged(event);
		}
	}
}
