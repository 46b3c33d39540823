/*
 * Writes a chosen region's reference string into the startup properties file, and does so as soon
 * as the object is constructed.
 */
package com.rentazo.updater.regionselect;

import com.rentazo.updater.util.SystemUtil;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionSelectAction {
	
	private static Logger log = LoggerFactory.getLogger(RegionSelectAction.class);

	public RegionSelectAction(String regionSelected) {		
		install(regionSelected);
	}

	public boolean install(String regionSelected) {
		// Upper-casing makes the name match case-insensitively. An unknown name throws
		// IllegalArgumentException here, before the try, so it is not logged.
		Region region = Region.valueOf(regionSelected.toUpperCase(Locale.ROOT));
		try {
			Path startupPropertiesFile	= SystemUtil.getStartupPropertiesFile();
	
			Properties 					props 				= SystemUtil.getStartupProperties();
			
			// Nothing is written when the loaded properties are empty.
			if (!props.isEmpty()) {
				props.setProperty("region", region.getRef());
	
				try (FileOutputStream out = new FileOutputStream(startupPropertiesFile.toFile())) {
					props.store(out, null);
				}
			}
		} catch (Exception e) {
			log.error(regionSelected, e);
		}

		// Returns true even when the write was skipped or failed.
		return true;
	}
}
