/*
 * Reads and writes one shelf-visibility boolean for a layout name in the SettingsData given at
 * construction, always under the key getKey returns. loadLayout reports true when the key is
 * absent, while getValue returns Optional.absent, so callers can tell an unset value from false.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SettingsData;

import java.util.Properties;
import java.util.Set;

/**
 * Portfolio shelf visibility layout, stored under the SHELF_SHOWING key.
 */
public class ShelfTMLayout extends TMLayout {

	public static final String SHELF_VISIBLE_LID = "SHELF_SHOWING";

	private final SettingsData sd;

	public ShelfTMLayout(String layoutName, SettingsData sd) {
		super(layoutName);
		this.sd = sd;
	}

	public void saveLayout(boolean value) {
		sd.putBoolean(getKey(), value);
	}

	public boolean loadLayout () {

		final String key = layoutId(SHELF_VISIBLE_LID);
		return sd.getBoolean(key, true);
	}

	public String getKey() {
		return layoutId(SHELF_VISIBLE_LID);
	}

	public Optional<Boolean> getValue() {
		String valueString = sd.get(getKey());
		if (valueString != null) {
			return Optional.of(Boolean.valueOf(valueString));
		}
		return Optional.absent();
	}

	/**
	 * Returns the value of the first key in the old settings that contains both the old layout
	 * name and SHELF_SHOWING. Properties gives no key order, so with several matches the winner is
	 * not fixed. Boolean.valueOf turns any value other than true, in any case, into false.
	 */
	public Optional<Boolean> findMigrationValue(String oldLayoutName, SettingsData oldSd) {

		Properties props = oldSd.getProperties(true);
		Set<Object> keyObjects = props.keySet();
		for (Object keyObject : keyObjects) {
			String key = keyObject.toString();
			if (key.contains(oldLayoutName) && key.contains(SHELF_VISIBLE_LID)) {
				String oldValue = oldSd.get(key);
				if (oldValue == null) {
					continue;
				}
				Boolean oldBoolean = Boolean.valueOf(oldValue);
				return Optional.of(oldBoolean);
			}
		}

		return Optional.absent();
	}

	public static ShelfTMLayout create(final String layoutName, final SettingsData layout) {
		return new ShelfTMLayout(layoutName, layout);
	}


}
