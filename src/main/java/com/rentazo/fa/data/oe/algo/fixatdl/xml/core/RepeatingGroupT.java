/*
 * Binds a FIXatdl repeating group, with its description, the parameters each repetition carries,
 * an optional FIX tag and size bounds, and deep-clones its parameter list.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepeatingGroup_t", propOrder =
	{ "description", "parameterList" }
, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class RepeatingGroupT implements Cloneable
	{
	@XmlElement(name = "Description")
	protected String description;
	// Stays null after unmarshalling when no Parameter element is present; getParameter creates it
	// on demand.
	@XmlElement(name = "Parameter", required = true)
	protected List<ParameterT> parameterList;
	@XmlAttribute
	protected String name;
	@XmlAttribute
	@XmlSchemaType(name = "positiveInteger")
	protected Integer fixTag;
	// The size bounds are boxed, so an absent attribute stays null; the schema types allow only
	// zero or more.
	@XmlAttribute(required = true)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected Integer minSize;
	@XmlAttribute
	@XmlSchemaType(name = "nonNegativeInteger")
	protected Integer maxSize;

	public String getDescription()
		{
		return this.description;
		}

	// Returns the live list, creating an empty one first, so callers add parameters by changing
	// the returned list.
	public List<ParameterT> getParameter()
		{
		if (this.parameterList == null)
			{
			this.parameterList = new ArrayList<ParameterT>();
			}
		return this.parameterList;
		}

	public String getName()
		{
		return this.name;
		}

	public Integer getFixTag()
		{
		return this.fixTag;
		}

	public Integer getMinSize()
		{
		return this.minSize;
		}

	public Integer getMaxSize()
		{
		return this.maxSize;
		}

	@Override
	public Object clone()
		{
		RepeatingGroupT copy = null;
		try
			{
			// super.clone shares parameterList, so it is replaced with a list of cloned ParameterT
			// items and changes to the copy stay local.
			copy = (RepeatingGroupT) super.clone();
			copy.setParameterListClone(this.parameterList);
			}
		catch (CloneNotSupportedException e)
			{
			e.printStackTrace();
			}
		return copy;
		}

	private void setParameterListClone(List<ParameterT> items)
		{
		// A null or empty source leaves the copy's list null, which getParameter later turns into
		// an empty list.
		this.parameterList = null;
		if (items != null && items.size() > 0)
			{
			this.parameterList = new ArrayList<ParameterT>();
			for (ParameterT item : items)
				{
				ParameterT copy = (ParameterT) item.clone();
				this.parameterList.add(copy);
				}
			}
		return;
		}

	}
