/*
 * Base for admin tabs that are plain panels. It stores the tab container, tab text and title given
 * at construction, applies the shared font, and serves itself as the tab component.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.view.View;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public abstract class SDAdminTabPanel extends JPanel implements SDAdminTab
{
	protected final SDCTabbedPaneContainer sdcTabs;
	protected final String tabText;
	protected final String panelTitle;

	public SDAdminTabPanel(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle)
	{
		super(new BorderLayout());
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
