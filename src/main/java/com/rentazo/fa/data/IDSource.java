/*
 * Holds one identifier source as mutable text fields: an ID, a short name, a full name, a tooltip
 * and a type ID. Both toString and the natural ordering use the full name, so a sorted list shows
 * entries in alphabetical order of their displayed text.
 */
package com.rentazo.fa.data;

public class IDSource implements Comparable<IDSource>
{
	String toolTip;
	String id;
String typeID;
	String name;
	String fullName;


	public String getFullName()
	{
		return fullName;
	}


	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}


	public String getID()
	{
		return id;
	}


	public void setID(String id)
	{
		this.id = id;
	}


	public String getName()
	{
		return name;
	}


	public IDSource(String id, String name, String fullName)
	{
		setID(id);
		setName(name);
		setFullName(fullName);
	}


	@Override
	public String toString()
	{
		return fullName;
	}


	public String getToolTip()
	{
		return toolTip;
	}


	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public static void main(String[] args)
	{
	}


	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(IDSource otherSource)
	{
		// Uses case-sensitive String ordering; both full names must be non-null or this throws
		// NullPointerException.
		return this.getFullName().compareTo(otherSource.getFullName());
	}


	public String getTypeID()
	{
		return typeID;
	}


	public void setTypeID(String typeID)
	{
		this.typeID = typeID;
	}
}
