/*
 * Holds a FIXatdl list of regions and answers whether an order's region and optional country are
 * allowed; the region arrives in the program's own short names. supportsRegion maps the short name
 * to an upper-cased FIXatdl region name. It checks that name against cached maps of included and
 * excluded regions built from the list, and defers to RegionT.supportsCountryCode when a country
 * is given. An empty or missing list means no restriction, and included regions take priority over
 * excluded ones.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Regions_t", propOrder =
	{ "regions" }
, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class RegionsT implements Cloneable
	{
	@JsonProperty("regionList") @XmlElement(name = "Region", required = true, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
	protected List<RegionT> regions;

	// Caches keyed by upper-cased region name, built lazily and reset whenever the list is
	// replaced or cloned.
	@JsonIgnore @XmlTransient	private HashMap<String, RegionT> included = null;
	@JsonIgnore @XmlTransient	private HashMap<String, RegionT> excluded = null;

	public boolean supportsRegion(String rentazoRegion, String countryCode)
		{
		if (!this.isRegionsRestricted())
			{
			return true;
			}

		// A blank or unknown short name maps to null and is allowed, so only the three mapped
		// names can be restricted.
		String region = mapRentazoRegionToFixSpecRegion(rentazoRegion);
		if (region == null)
			{
			return true;
			}

		Map<String, RegionT> included = this.getRegionsIncluded();
		Map<String, RegionT> excluded = this.getRegionsExcluded();

		boolean supported = true;

		// Any included region turns the list into a whitelist, and the excluded map is then not
		// read. Example: the list includes TheAmericas and the caller passes EMEA.
		// EUROPEMIDDLEEASTAFRICA is not a key, so the result is false.
		if (included.size() > 0)
			{
			supported = false;
			if (included.containsKey(region))
				{
				// region must be supported and now just need to see if we even have or need to
				// check for the supported countries
				supported = true;
				RegionT regionT = included.get(region);
				if (countryCode != null && regionT != null)
					{
					supported = regionT.supportsCountryCode(countryCode);
					}
				}
			}
		else
			{
			// only need to check the excluded list
			if (excluded.size() > 0)
				{
				// must be supported unless on the invalid list and that needs investigating
				supported = true;
				// An excluded region can still accept a given country, because its RegionT
				// decides; without a country code the answer stays false.
				if (excluded.containsKey(region))
					{
					supported = false;
					RegionT regionT = excluded.get(region);
					if (countryCode != null && regionT != null)
						{
						supported = regionT.supportsCountryCode(countryCode);
						}
					}
				}
			}

		return supported;
		}

	private String mapRentazoRegionToFixSpecRegion(String rentazoRegion)
		{
		String region = null;
		if (rentazoRegion == null || rentazoRegion.length() == 0)
			{
			region = null;
			}
		else
			{
			if ("Americas".equalsIgnoreCase(rentazoRegion))
				{
				region = "TheAmericas";
				}
			else if ("EMEA".equalsIgnoreCase(rentazoRegion))
				{
				region = "EuropeMiddleEastAfrica";
				}
			}

		// This check sits outside the else, but a null input is still handled because
		// equalsIgnoreCase returns false for null.
		if ("AsiaPac".equalsIgnoreCase(rentazoRegion))
			{
			region = "AsiaPacificJapan";
			}

		// Upper-cased to match the keys built in getRegionsIncluded and getRegionsExcluded.
		if (region != null)
			{
			region = region.toUpperCase();
			}
		return region;
		}

	public boolean isRegionsRestricted()
		{
		if (this.regions != null && this.regions.size() > 0)
			{
			return true;
			}
		return false;
		}

	public Map<String, RegionT> getRegionsIncluded()
		{
		if (this.included == null)
			{
			this.included = new HashMap<String, RegionT>();
			if (this.regions != null)
				{
				for (RegionT region : this.regions)
					{
					if (region.isIncluded())
						{
						// A region with a null name would throw here; two regions with the same
						// name keep the later one.
						this.included.put(region.getName().toUpperCase(), region);
						}
					}
				}
			}
		return this.included;
		}

	public Map<String, RegionT> getRegionsExcluded()
		{
		if (this.excluded == null)
			{
			this.excluded = new HashMap<String, RegionT>();
			if (this.regions != null)
				{
				for (RegionT region : this.regions)
					{
					if (region.isExcluded())
						{
						this.excluded.put(region.getName().toUpperCase(), region);
						}
					}
				}
			}
		return this.excluded;
		}

	// Clears and refills the list in place, then rebuilds both caches at once. A null or empty
	// argument leaves an empty list, which counts as unrestricted.
	public void setRegionsList(List<RegionT> list)
		{
		if (this.regions != null)
			{
			this.regions.clear();
			}
		else
			{
			this.regions = new ArrayList<RegionT>();
			}
		
		if(list != null)
			{
			if(list.size() > 0)
				{
				this.regions.addAll(list);
				}
			}
		
		this.included = null;
		this.excluded = null;
		
		this.getRegionsIncluded();
		this.getRegionsExcluded();
		}

	private void setRegionsClone(List<RegionT> items)
		{
		// Copies each region so the clone's RegionT objects are independent; an empty source
		// leaves the list null.
		this.regions = null;
		if (items != null && items.size() > 0)
			{
			this.regions = new ArrayList<RegionT>();
			for (RegionT item : items)
				{
				RegionT copy = (RegionT) item.clone();
				this.regions.add(copy);
				}
			}
		this.included = null;
		this.excluded = null;
		return;
		}

	@Override
	public Object clone()
		{
		RegionsT copy = null;
		try
			{
			// super.clone shares the list and both caches with this object, so all of them are
			// replaced before the copy is returned.
			copy = (RegionsT) super.clone();
			copy.setRegionsClone(this.regions);
			}
		catch (CloneNotSupportedException e)
			{
			e.printStackTrace();
			}
		return copy;
		}

	}
