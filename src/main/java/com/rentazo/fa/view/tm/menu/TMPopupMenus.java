/*
 * Builds, for one table, an immutable map from field id to popup menu. Field ids come from a
 * delimited list in the menu bundle. Each id's resource is looked up under the id plus a suffix: a
 * menu resource is stored as is, and a Guava or JDK function is applied to the table to build one.
 * A field that throws while loading is logged and left out, so the other fields still load.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.resource.DMenuBundle;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.Font;
import java.util.Map;

public class TMPopupMenus {
	private static final ResourceHandler MENU_LIST_BUNDLE = Resource.getResource(TMMenuBundle.class);
	static final ResourceHandler MENU_BUNDLE = Resource.getResource(DMenuBundle.class);
	static final Font MENU_FONT = LAFSettings.getMenuFont();

	/**
	 * loads popup menus for the fields listed in the TM menu bundle. A field's menu resource may be a menu or a
	 * function that builds one for the given table.
	 * @return Map of field ids with their corresponding NPopupMenus
	 */
	public static Map<String, NPopupMenu> loadPopupMenus(TMTable tmTable) {
		ImmutableMap.Builder<String, NPopupMenu> menuBuilder = ImmutableMap.builder();

		final String fields = MENU_LIST_BUNDLE.getResourceString(TMMenuBundle.TM_POPUP_MENUS);
		final String[] fieldIDArray = ResourceHandler.tokenize(fields,TMMenuBundle.DELIMETER);

		for (String fieldIdString : fieldIDArray) {
			// Read outside the try and used only in the failure message below.
			Integer fIDInteger = (Integer) MENU_LIST_BUNDLE.getObject(fieldIdString + "FID");
			try {
				Object resource = MENU_LIST_BUNDLE.getObject(fieldIdString + "ValueEditorMenuPopup");
				if (resource instanceof NPopupMenu) {
					NPopupMenu menu = (NPopupMenu) resource;
					if (menu != null) {
						menuBuilder.put(fieldIdString, menu);
					}
				} else if (resource instanceof Function) {
					// Both function branches apply the resource to this table; a null result makes
					// the builder throw, which lands in the catch and skips that field.
					NPopupMenu popupMenu = ((com.google.common.base.Function<TMTable, NPopupMenu>) resource).apply(tmTable);
					menuBuilder.put(fieldIdString, popupMenu);
				} else if (resource instanceof java.util.function.Function) {
					NPopupMenu popupMenu = (NPopupMenu) ((java.util.function.Function<TMTable, ?>) resource).apply(tmTable);
					menuBuilder.put(fieldIdString, popupMenu);
				} else {
					System.out.println(resource);
				}
			} catch (Exception e) {
				System.out.println("CBField menu " + fieldIdString + ":" + fIDInteger + " unable to load menu");
				e.printStackTrace();
			}
		}
		// Guava's builder rejects duplicate keys here, outside the try, so a field id listed twice
		// makes the whole call throw.
		return menuBuilder.build();
	}

	private TMPopupMenus() {

	}
}
