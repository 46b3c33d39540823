/*
 * Supplies the Wheel Manager toolbar item list to the HTML toolbar bundle base, under the key the
 * view passes to addResourceTools.
 */
package com.rentazo.fa.view.wheel;

import com.rentazo.fa.view.html.HtmlBaseToolBarBundle;

import java.util.Hashtable;

public class WheelAdminToolBarBundle extends HtmlBaseToolBarBundle {

	public static final String TOOLBAR_ITEMS_KEY = "WheelAdminToolBar";

	/**
	 * Static, so every instance shares one table and the last setObjectTable call wins.
	 */
	private static Hashtable<String, Object> wheelObjectTable;

	@Override
	public Hashtable<String, Object> getObjectTable() {
		return wheelObjectTable;
	}

	@Override
	public void setObjectTable(Hashtable<String, Object> objectTable) {
		wheelObjectTable = objectTable;
	}

	@Override
	public String getToolBarItemsKey() {
		return TOOLBAR_ITEMS_KEY;
	}

	@Override
	public String getToolBarItems() {
		return "makedefault removedefault - reload";
	}

	@Override
	protected void loadObjects() {
		super.loadObjects();
	}

}
