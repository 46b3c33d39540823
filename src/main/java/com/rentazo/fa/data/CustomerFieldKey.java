/*
 * Holds the symbol, field id and company name that together identify one customer field value,
 * with equals and hashCode comparing all three so the key can index a hash map. Fields are final
 * and set only in the constructor, so a key's hash cannot change while it is stored.
 */
package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;

/**
 * This class'es purpose is to store the triple that determines the CustomerField value.
 * TSymInfo+Field+Company (username is associated with the Collection)
 */
class CustomerFieldKey
{
	private final TSymInfo tSymInfo;
	private final int fieldId;
	private final String companyName;

	public CustomerFieldKey( TSymInfo tSymInfo, int fieldId, String companyName )
	{
		super();
		this.tSymInfo = tSymInfo;
		this.fieldId = fieldId;
		this.companyName = companyName;
	}

	/**
	 * @return the tSymInfo
	 */
	public TSymInfo gettSymInfo()
	{
		return tSymInfo;
	}

	/**
	 * @return the fieldId
	 */
	public int getFieldId()
	{
		return fieldId;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName()
	{
		return companyName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Worked example: a null company, fieldId 5 and a null symbol give 31*1+0=31, then
		// 31*31+5=966, then 966*31+0=29946.
		result = prime * result + ((companyName == null) ? 0 : companyName.hashCode());
		result = prime * result + fieldId;
		result = prime * result + ((tSymInfo == null) ? 0 : tSymInfo.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
		{
			return true;
		}
		
		if( obj == null )
		{
			return false;
		}
		
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// key.
		if( getClass() != obj.getClass() )
		{
			return false;
		}
		
		CustomerFieldKey other = (CustomerFieldKey) obj;
		// Two null company names count as equal, which matches the 0 that hashCode uses for null.
		if( companyName == null )
		{
			if( other.companyName != null )
			{
				return false;
			}
		}
		else if( !companyName.equals( other.companyName ) )
		{
			return false;
		}
		
		if( fieldId != other.fieldId )
		{
			return false;
		}
		
		if( tSymInfo == null )
		{
			if( other.tSymInfo != null )
			{
				return false;
			}
		}
		else if( !tSymInfo.equals( other.tSymInfo ) )
		{
			return false;
		}
		
		return true;
	}

	
}
