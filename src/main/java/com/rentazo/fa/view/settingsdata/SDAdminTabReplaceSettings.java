/*
 * Hosts a panel supplied by a class given at construction. The tab is built with no tab container,
 * and its save and reset only log.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.Method;

public class SDAdminTabReplaceSettings extends SDAdminTabPanel
{
	public SDAdminTabReplaceSettings(Class<?> settingsDataReplacerClass, String tabText, String panelTitle)
	{
		super(null, tabText, panelTitle);
		// The class is created through its no-argument constructor, and the getMainPanel declared
		// on that class itself is invoked. Any failure, including a result that is not a
		// Component, is logged and leaves the tab empty. A null class also leaves it empty.
		if(settingsDataReplacerClass != null)
		{
			Object mainPanel = null;
	        try
	        {
				Object sReplacer = settingsDataReplacerClass.newInstance();
				Method method = settingsDataReplacerClass.getDeclaredMethod("getMainPanel");
		        mainPanel = method.invoke(sReplacer);
		        this.setLayout(new BorderLayout());
		        this.add((Component)mainPanel, BorderLayout.CENTER);
	        }
	        catch(Exception ex)
	        {
		        LogFile2.printStackTrace(ex);
	        }
			
		}
	}

	@Override
	public void adminTabSave()
	{
		LogFile2.println("adminTabSave() - Do nothing as save is done elsewhere.");
	}

	@Override
	public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue)
	{
		LogFile2.println("resetInfo() - Do nothing.");
	}
}
