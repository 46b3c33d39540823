/*
 * Holds a company's id and name together with its tier message and latest trading volume. Equality
 * uses the id alone while ordering uses the name. updateCurrentVolume keeps only volumes whose
 * timestamp is newer than the last one accepted and copies each accepted volume into the tier
 * message.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

public class Company implements Comparable<Company>
{
	private long id;
	private String name;
	private OEMessage tierMsg;
    private Double currentVolume = 0d;
    private long volumeTimestamp = 0;
	
	public Company(long id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public String toString()
	{
		return name;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Two companies with the same id are equal even when their names differ.
		return obj instanceof Company && ((Company) obj).id == this.id;
	}

	public int compareTo(Company o)
	{
	    // Case-sensitive ordering by name, independent of the id used by equals.
	    return this.name.compareTo(o.name);
	}
	
	public boolean isNamed(String name)
	{
		return this.name.equalsIgnoreCase(name);
	}
	public long getId() 
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public OEMessage getTierMsg() 
	{
		return tierMsg;
	}

	public void setTierMsg(OEMessage tierMsg)
	{
		this.tierMsg = tierMsg;
	}

	public Double getCurrentVolume() 
	{
	    return currentVolume;
	}

	public void setCurrentVolume(Double currentVolume) 
	{
	    this.currentVolume = currentVolume;
	}

	/**
	 * Sets the trading volume value.
	 * 
	 * @param volField - OEField contains new trading volume.
	 * @param timestampField - OEField contains timestamp of the time of the companies last volume update.
	 */
	public boolean updateCurrentVolume(OEField volField, OEField timestampField) 
	{
	    //iOE_TIMESTAMP stored as a long.
		boolean isLatest = false;
	    // Returns true only when a new volume was stored; null fields are logged and rejected.
	    if  (volField == null || timestampField == null)
	    {
	    	Log.err(this, "Current volume and timestamp fields must not be null");
	    	return isLatest;
	    }
	    
		// The timestamp field is cast to OEFieldLong and the volume field to OEFieldDouble, so
		// other field types fail here.
		Long timestamp = ((OEFieldLong) timestampField).getLongInteger();
		if (timestamp == null)
		{
			Log.err(this, "iOE_TIMESTAMP value is null");
		}
	    else if (timestamp != null && timestamp > volumeTimestamp)
	    {
    	    // get the new current volume from the timeBoundMessage for this company
    	    Double newVolume = ((OEFieldDouble) volField).getDouble();
    	    // A timestamp must be strictly greater than the last accepted one, e.g. 100 after 100
    	    // is ignored; a null volume leaves both volume and timestamp untouched.
    	    if (newVolume != null) 
    	    {
    	        setCurrentVolume(newVolume);
    	        // keep the tiermsg in sync
    	        getTierMsg().replaceField(new OEFieldDouble(1296, newVolume));
    	        // The tier message must already be set, since the line above writes the volume
    	        // into it.
    	        this.volumeTimestamp = timestamp;
    	        isLatest = true;
    	        Log.put(this, 13L, hashCode() + " Company: " + this.getName() + " updated with new trading volume: " + newVolume);
    	    }
	    }
	    return isLatest;
	}
}
