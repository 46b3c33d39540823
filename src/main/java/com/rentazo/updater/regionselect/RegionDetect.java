/*
 * Maps the JVM default locale's country code to a region by checking the EMEA group and then the
 * Asia-Pacific group.
 */
package com.rentazo.updater.regionselect;

import java.util.Locale;

public class RegionDetect {
	public enum REGION {
		Americas,
		EMEA,
		AsiaPac
	}
	
	public static Region getRegion() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		
		if (RegionGroups.EMEA.contains(country)) {
			return Region.EMEA;
		} else if (RegionGroups.ASIAPAC.contains(country)) {
			return Region.ASIAPAC;
		} else {
			// Any country in neither group lands here, so Americas is the fallback.
			return Region.AMERICAS;
		}		
	}
}
