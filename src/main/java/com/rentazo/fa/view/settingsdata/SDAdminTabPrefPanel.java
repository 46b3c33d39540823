/*
 * Same role as the plain admin tab base, but built on PreferencePanel. It keeps the container, tab
 * text and title, applies the shared font, and returns itself as the tab component, without
 * setting a layout.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.preferences.PreferencePanel;

import java.awt.Component;

public abstract class SDAdminTabPrefPanel extends PreferencePanel implements SDAdminTab
{
	protected final SDCTabbedPaneContainer sdcTabs;
	protected final String tabText;
	protected final String panelTitle;

	public SDAdminTabPrefPanel(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle)
	{
		this.sdcTabs = sdcTabs;
		this.tabText = tabText;
		this.panelTitle = panelTitle;
		View.changeFontStaticSS(this);
	}

	@Override
	public String getTabText()
	{
		return tabText;
	}

	@Override
	public String getPanelTitle()
	{
		return panelTitle;
	}

	@Override
	public Component getTabComponent()
	{
		return this;
	}
}
