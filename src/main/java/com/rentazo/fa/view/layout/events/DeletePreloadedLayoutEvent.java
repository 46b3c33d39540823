/*
 * Event object pairing its source with the saved layout settings to delete; the constructor stores
 * the layout through setLayout, so that setter is the only write path.
 */
package com.rentazo.fa.view.layout.events;

import com.rentazo.fa.data.SettingsData;

import java.util.EventObject;

public class DeletePreloadedLayoutEvent extends EventObject {

	public static final String EVENT_STRING = "DeletePreloadedLayout";
	private SettingsData layout;

	public DeletePreloadedLayoutEvent(Object inSource, final SettingsData inLayout) {
		super(inSource);
		setLayout(inLayout);
	}

	public void setLayout(SettingsData sd) {
		this.layout = sd;
	}

	public SettingsData getLayout() {
		return layout;
	}
}
