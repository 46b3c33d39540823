/*
 * Binds a FIXatdl list of security type entries, each marked included or excluded, and answers
 * whether a kind of instrument is allowed. Lookups go through two lazily built sets of included
 * and excluded names. If any type is included, the included set acts as a whitelist and excluded
 * entries are ignored; otherwise only the excluded set is checked. An empty or missing list allows
 * every type. The setIncludeX and setExcludeX methods append entries, and clone copies the entries
 * and resets the caches.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecurityTypes_t", propOrder =
	{
	"securityTypes" }
	, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class SecurityTypesT implements Cloneable
	{
	@JsonProperty("securityTypeList") @XmlElement(name = "SecurityType", required = true, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
	protected List<SecurityType> securityTypes;

	// Name caches split by inclusion, filled on first lookup and cleared only in
	// setSecurityTypesClone.
	@JsonIgnore @XmlTransient HashSet<String> included = null;
	@JsonIgnore @XmlTransient HashSet<String> excluded = null;

	public boolean isSecurityTypeRestricted()
		{
		boolean restricted = false;
		if (this.securityTypes != null)
			{
			if (this.securityTypes.size() > 0)
				{
				restricted = true;
				}
			}
		return restricted;
		}

	// Builds the include set if needed, then reports whether any entry is marked INCLUDE.
	public boolean hasIncludes()
		{
		if (!this.isSecurityTypeRestricted())
			{
			return false;
			}

		getSecurityTypesIncluded();
		if (included != null && included.size() > 0)
			{
			return true;
			}

		return false;
		}

	// Builds the exclude set if needed, then reports whether any entry is marked EXCLUDE.
	public boolean hasExcludes()
		{
		if (!this.isSecurityTypeRestricted())
			{
			return false;
			}

		getSecurityTypesExcluded();
		if (excluded != null && excluded.size() > 0)
			{
			return true;
			}

		return false;
		}

	public boolean supportsOptions()
		{
		// need to check both flags
		if (!this.isSecurityTypeRestricted())
			{
			return true;
			}
		return supportsSecurityType("OPT", true, true);
		}

	public boolean supportsFutures()
		{
		// need to check both flags
		if (!this.isSecurityTypeRestricted())
			{
			return true;
			}
		return supportsSecurityType("FUT", true, true);
		}

	public boolean supportsFutureSpreads()
		{
		// need to check both flags
		if (!this.isSecurityTypeRestricted())
			{
			return true;
			}
		return supportsSecurityType("FUT", true, true);
		}

	public boolean supportsOptionsOnFuture()
		{
		// need to check both flags
		if (!this.isSecurityTypeRestricted())
			{
			return true;
			}
		return supportsSecurityType("OOF", true, true);
		}

	public boolean supportsStock()
		{
		// need to check both flags
		if (!this.isSecurityTypeRestricted())
			{
			return true;
			}

		// Stock counts as supported if any of these three codes passes, tried in order, and the
		// first that passes ends the search. Example: a list that only includes PS rejects CS but
		// accepts PS, so the result is true.
		boolean supported = supportsSecurityType("CS", true, true);
		if (!supported)
			{
			supported = supportsSecurityType("PS", true, false);
			}

		if (!supported)
			{
			supported = supportsSecurityType("WAR", true, false);
			}
		return supported;
		}

	// Names are compared exactly, with no change of case, unlike the region and country lookups.
	// Example: with an empty include set and an exclude set of OPT, OPT gives false and FUT gives
	// true.
	private boolean supportsSecurityType(String securityTypeFixTag167, boolean checkIncludes, boolean checkExcludes)
		{
		boolean supported = true;

		Set<String> include = this.getSecurityTypesIncluded();
		// A non-empty include set decides alone, even if the same name also appears in the exclude
		// set.
		if (include.size() > 0)
			{
			// must be on the list and so is unsupported unless on the list
			supported = false;
			if (include.contains(securityTypeFixTag167))
				{
				supported = true;
				}
			}
		else
			{
			// only need to check the excluded list
			Set<String> exclude = this.getSecurityTypesExcluded();
			// must be supported unless on the invalid list

			supported = true;
			if (exclude.contains(securityTypeFixTag167))
				{
				supported = false;
				}
			}

		return supported;
		}

	private Set<String> getSecurityTypesIncluded()
		{
		if (this.included == null)
			{
			this.included = new HashSet<String>();
			if (this.securityTypes != null)
				{
				for (SecurityType stype : this.securityTypes)
					{
					if (stype.isIncluded())
						{
						// Duplicate names collapse into a single set entry.
						this.included.add(stype.getName());
						}
					}
				}
			}

		return this.included;
		}

	private Set<String> getSecurityTypesExcluded()
		{
		if (this.excluded == null)
			{
			this.excluded = new HashSet<String>();
			if (this.securityTypes != null)
				{
				for (SecurityType stype : this.securityTypes)
					{
					if (stype.isExcluded())
						{
						this.excluded.add(stype.getName());
						}
					}
				}
			}

		return this.excluded;
		}

	public void setIncludeStock()
		{
		setIncludeSecurityType("CS");
		}

	public void setIncludeOptions()
		{
		setIncludeSecurityType("OPT");
		}

	public void setIncludeFuture()
		{
		setIncludeSecurityType("FUT");
		}

	// Appends a new INCLUDE entry without removing an existing entry of the same name. A type can
	// therefore be listed both ways, and then the include branch of supportsSecurityType decides.
	public void setIncludeSecurityType(String securityTypeFixTag167)
		{
		SecurityType stype = new SecurityType();
		stype.setName(securityTypeFixTag167);
		stype.setIncluded();
		if (this.securityTypes == null)
			{
			this.securityTypes = new ArrayList<SecurityType>();
			}
		this.securityTypes.add(stype);
		}

	public void setExcludeStock()
		{
		setExcludeSecurityType("CS");
		}

	public void setExcludeOptions()
		{
		setExcludeSecurityType("OPT");
		}

	public void setExcludeFuture()
		{
		setExcludeSecurityType("FUT");
		}

	// Appends an EXCLUDE entry, which only has an effect while no entry in the list is included.
	public void setExcludeSecurityType(String securityTypeFixTag167)
		{
		SecurityType stype = new SecurityType();
		stype.setName(securityTypeFixTag167);
		stype.setExcluded();
		if (this.securityTypes == null)
			{
			this.securityTypes = new ArrayList<SecurityType>();
			}
		this.securityTypes.add(stype);
		}

	// One named security type with its inclusion; a null inclusion puts it in neither set.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class SecurityType implements Cloneable
		{
		@XmlAttribute(required = true)
		protected String name;
		@XmlAttribute(required = true)
		protected EnumInclusionT inclusion;

		public String getName()
			{
			return this.name;
			}

		public void setName(String name)
			{
			this.name = name;
			}

		public boolean isIncluded()
			{
			if (this.inclusion != null && this.inclusion == EnumInclusionT.INCLUDE)
				{
				return true;
				}
			return false;
			}

		public boolean isExcluded()
			{
			if (this.inclusion != null && this.inclusion == EnumInclusionT.EXCLUDE)
				{
				return true;
				}
			return false;
			}

		public void setIncluded()
			{
			this.inclusion = EnumInclusionT.INCLUDE;
			}

		public void setExcluded()
			{
			this.inclusion = EnumInclusionT.EXCLUDE;
			}

		@Override
		public Object clone()
			{
			SecurityType copy = null;
			try
				{
				// A shallow copy is enough because the fields hold a String and an enum constant.
				copy = (SecurityType) super.clone();
				}
			catch (CloneNotSupportedException e)
				{
				e.printStackTrace();
				}
			return copy;
			}
		}

	@Override
	public Object clone()
		{
		SecurityTypesT copy = null;
		try
			{
			// super.clone shares the list and both caches. The helper replaces the list with
			// cloned entries and nulls the caches, so the copy rebuilds its own.
			copy = (SecurityTypesT) super.clone();
			copy.setSecurityTypesClone(this.securityTypes);
			}
		catch (CloneNotSupportedException e)
			{
			e.printStackTrace();
			}
		return copy;
		}

	private void setSecurityTypesClone(List<SecurityType> items)
		{
		// A null or empty source leaves the list null, which the copy treats as unrestricted.
		this.securityTypes = null;
		if (items != null && items.size() > 0)
			{
			this.securityTypes = new ArrayList<SecurityType>();
			for (SecurityType item : items)
				{
				SecurityType copy = (SecurityType) item.clone();
				this.securityTypes.add(copy);
				}
			}
		this.included = null;
		this.excluded = null;
		return;
		}

	}
