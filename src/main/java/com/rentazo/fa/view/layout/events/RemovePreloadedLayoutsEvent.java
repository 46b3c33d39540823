/*
 * Event object carrying the list of layout properties to remove from the preloaded layouts.
 */
package com.rentazo.fa.view.layout.events;

import com.rentazo.fa.data.properties.LayoutProperties;

import java.util.EventObject;
import java.util.List;

public class RemovePreloadedLayoutsEvent extends EventObject {

	public static final String EVENT_STRING = "RemovePreloadedLayouts";
	
	private List<LayoutProperties> layoutProperties;
	
	public RemovePreloadedLayoutsEvent(final Object source, final List<LayoutProperties> layoutProperties) {
		super(source);
		setLayoutProperties(layoutProperties);
	}

	public void setLayoutProperties(List<LayoutProperties> layoutProperties) {
		// Keeps the caller's list itself, not a copy, so later changes to that list show through
		// getLayoutProperties.
		this.layoutProperties= layoutProperties;
	}

	public List<LayoutProperties> getLayoutProperties() {
		return layoutProperties;
	}
}
