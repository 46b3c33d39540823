/*
 * Models one FIXatdl region entry for XML binding: its name, whether it is included or excluded,
 * and an optional list of per-country overrides. supportsCountryCode combines the region's own
 * flag with those country overrides to decide whether a country code is allowed. On first use it
 * builds two upper-cased lookup maps from countryList and caches them in transient fields.
 * setCountryList and the clone path reset those caches, so the next lookup rebuilds them from the
 * new list. Country is the nested per-country entry with its own inclusion flag.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Region_t", propOrder =
	{ "countryList" }
, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class RegionT implements Cloneable
	{
	@XmlElement(name = "Country", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
	protected List<Country> countryList;
	@XmlAttribute(required = true)
	protected String name;
	@XmlAttribute(required = true)
	protected EnumInclusionT inclusion;
	
	// Cache keyed by upper-cased country code, built lazily by getCountryCodesIncluded. It must be
	// set back to null whenever countryList changes, or lookups go stale. Neither the XML nor the
	// JSON binding writes it.
	@JsonIgnore @XmlTransient private HashMap<String, Country> includedCountryMap = null;
	@JsonIgnore @XmlTransient private HashMap<String, Country> excludedCountryMap = null;

	public String getName()
		{
		return this.name;
		}

	public boolean isIncluded()
		{
		if (this.inclusion != null && this.inclusion == EnumInclusionT.INCLUDE)
			return true;

		return false;
		}

	public boolean isExcluded()
		{
		if (this.inclusion != null && this.inclusion == EnumInclusionT.EXCLUDE)
			return true;

		return false;
		}

	// The steps run in a fixed order. The region flag sets the default answer, an empty country
	// list or a blank code returns that default, and only then are the country maps read. Example:
	// an included region lists FR as included and DE as excluded, and the caller asks for "de".
	// The included map is non-empty and has no DE, so the result is false.
	public boolean supportsCountryCode(String wantedCountryCode)
		{
		boolean regionSupported;
		if (this.isIncluded())
			{
			regionSupported = true;
			}
		else if (this.isExcluded())
			{
			regionSupported = false;
			}
		else
			{
			// both flags are false therefore everything is allowed
			return true;
			}

		// need to check for country
		if (this.countryList == null || this.countryList.size() == 0)
			{
			return regionSupported;
			}

		if (wantedCountryCode != null)
			{
			// Trimmed and upper-cased so that " fr " matches a key stored as FR; a blank code is
			// treated like a missing one.
			wantedCountryCode = wantedCountryCode.trim();
			if (wantedCountryCode.length() == 0)
				{
				wantedCountryCode = null;
				}
			}
		if (wantedCountryCode == null)
			{
			return regionSupported;
			}
		wantedCountryCode = wantedCountryCode.toUpperCase();

		// Called to fill both caches, because the branches below read the fields directly and need
		// them non-null.
		getCountryCodesIncluded();
		getCountryCodesExcluded();

		boolean countrySupported = regionSupported;
		if (this.isIncluded())
			{
			// When the region has included countries, they act as a whitelist and any excluded
			// countries are ignored.
			if (this.includedCountryMap.size() > 0)
				{
				// only the listed countries of the region are supported
				countrySupported = false;
				if (includedCountryMap.containsKey(wantedCountryCode))
					{
					countrySupported = true;
					}
				}
			else
				{
				if (this.excludedCountryMap.size() > 0)
					{
					// so we are in the region for sure and now see if not part of the excluded list
					if (this.excludedCountryMap.containsKey(wantedCountryCode))
						{
						countrySupported = false;
						}
					}
				}
			}
		else
			{
			if (this.isExcluded())
				{
				// For an excluded region, an included country is an exception that allows it, and
				// excluded entries are not read.
				if (this.includedCountryMap.size() > 0)
					{
					// so we not in the region for sure and now see if not
					// excluded
					if (includedCountryMap.containsKey(wantedCountryCode))
						{
						countrySupported = true;
						}
					}
				else
					{
					// An excluded region with only excluded countries allows every country not on
					// that list, so the default false becomes true. If neither map has entries,
					// the answer stays false.
					if (this.excludedCountryMap.size() > 0)
						{
						// not in the region for sure but but may not be
						// excluded if it is not part of the excluded list
						countrySupported = true;
						if (this.excludedCountryMap.containsKey(wantedCountryCode))
							{
							countrySupported = false;
							}
						}
					}
				}
			}

		return countrySupported;
		}

	public Map<String, Country> getCountryCodesIncluded()
		{
		if (this.includedCountryMap == null)
			{
			this.includedCountryMap = new HashMap<String, Country>();
			if (this.countryList != null && this.countryList.size() > 0)
				{
				for (Country country : this.countryList)
					{
					if (country.isIncluded())
						{
						// Keys are upper-cased to match the normalised input of
						// supportsCountryCode; a duplicate code keeps the last entry.
						this.includedCountryMap.put(country.getCountryCode().toUpperCase(), country);
						}
					}
				}
			}
		return this.includedCountryMap;
		}

	public Map<String, Country> getCountryCodesExcluded()
		{
		if (this.excludedCountryMap == null)
			{
			this.excludedCountryMap = new HashMap<String, Country>();
			if (this.countryList != null && this.countryList.size() > 0)
				{
				for (Country country : this.countryList)
					{
					if (country.isExcluded())
						{
						this.excludedCountryMap.put(country.getCountryCode().toUpperCase(), country);
						}
					}
				}
			}
		return this.excludedCountryMap;
		}

	@Override
	public String toString()
		{
		return this.getName() + " - " + this.inclusion;
		}

	// One country override within a region. Its inclusion may be INCLUDE, EXCLUDE or null, and
	// null puts it in neither lookup map.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Country implements Cloneable
		{

		@XmlAttribute(name = "CountryCode", required = true)
		protected String countryCode;
		@XmlAttribute(required = true)
		protected EnumInclusionT inclusion;

		public String getCountryCode()
			{
			return this.countryCode;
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

		@Override
		public String toString()
			{
			return this.getCountryCode() + " - " + this.inclusion;
			}

		public void setCountryCode(String code)
			{
			this.countryCode = code;
			}

		/**
		 * Passing false clears the flag to null instead of setting EXCLUDE, so the country lands
		 * in neither map.
		 */
		public void setIncluded(boolean included)
			{
			if (included)
				{
				this.inclusion = EnumInclusionT.INCLUDE;
				}
			else
				{
				this.inclusion = null;
				}
			}

		public void setExcluded(boolean excluded)
			{
			if (excluded)
				{
				this.inclusion = EnumInclusionT.EXCLUDE;
				}
			else
				{
				this.inclusion = null;
				}
			}

		@Override
		public Object clone()
			{
			Country copy = null;
			try
				{
				// A shallow copy is enough because the fields hold a String and an enum constant.
				copy = (Country) super.clone();
				}
			catch (CloneNotSupportedException e)
				{
				e.printStackTrace();
				}
			return copy;
			}

		}

	public void setName(String name)
		{
		this.name = name;
		}

	// Passing false clears inclusion to null, and supportsCountryCode then allows every country.
	public void setIncluded(boolean included)
		{
		if (included)
			{
			this.inclusion = EnumInclusionT.INCLUDE;
			}
		else
			{
			this.inclusion = null;
			}
		}

	public void setExcluded(boolean excluded)
		{
		if (excluded)
			{
			this.inclusion = EnumInclusionT.EXCLUDE;
			}
		else
			{
			this.inclusion = null;
			}
		}

	// The existing list is emptied in place and refilled, so anything that still holds the old
	// list reference sees the new contents. The Country objects themselves are not copied.
	public void setCountryList(List<Country> list)
		{
		if (this.countryList != null)
			{
			this.countryList.clear();
			}
		
		if(list != null && list.size() > 0)
			{
			if(this.countryList == null)
				{
				this.countryList = new ArrayList<Country>();
				}
			countryList.addAll(list);
			}
		
		// Both caches are reset so the next lookup rebuilds them from the new list.
		this.excludedCountryMap = null;
		this.includedCountryMap = null;
		
		}

	private void setCountryListClone(List<Country> list)
		{
		// Replaces the list with clones of each Country so the copy and the source can change
		// independently; an empty source leaves the list null.
		this.countryList = null;
		if (list != null && list.size() > 0)
			{
			this.countryList = new ArrayList<Country>();
			for (Country item : list)
				{
				Country copy = (Country) item.clone();
				this.countryList.add(copy);
				}
			}
		this.excludedCountryMap = null;
		this.includedCountryMap = null;
		return;
		}

	@Override
	public Object clone()
		{
		RegionT copy = null;
		try
			{
			// super.clone shares countryList and the cache maps with this object, so the list is
			// rebuilt from copies and the caches are reset.
			copy = (RegionT) super.clone();
			copy.setCountryListClone(this.countryList);
			}
		catch (CloneNotSupportedException e)
			{
			e.printStackTrace();
			}
		return copy;
		}

	}
