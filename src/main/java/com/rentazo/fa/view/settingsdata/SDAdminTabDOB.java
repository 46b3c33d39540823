/*
 * Shows a depth-of-book clipping editor and writes its three values into the depth-of-book setting
 * of a data source. resetInfo fills the panel from the source container's stored values. A save
 * reads the panel, asks for confirmation, then replaces the stored setting. The admin framework
 * starts a save through adminTabSave with the source container; in client mode the Save button
 * starts one with the master user instead.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.NDialog;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SDAdminTabDOB extends SDAdminTabPanel
{
	private final DobClippingPanel dobClippingPanel = new DobClippingPanel();

	public SDAdminTabDOB(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, boolean inClientMode)
	{
		super(sdcTabs, tabText, panelTitle);
		setLayout(new BorderLayout());
		this.add(dobClippingPanel, BorderLayout.CENTER);
		// In client mode the tab saves on its own, so it gets a Save button; otherwise saving is
		// driven only through adminTabSave.
		if(inClientMode)
		{
			final JButton saveBtn = new JButton("Save");
			saveBtn.addActionListener(ev -> {
				doSave(UserData.getMasterUser());
			});
			List<java.awt.Component> buttonList = new ArrayList<Component>();
			buttonList.add(saveBtn);
			JPanel btnPanel = NDialog.createButtonPanelNew(buttonList, false, 2);
			this.add(btnPanel, BorderLayout.SOUTH);
		}
	}

	@Override
	public void adminTabSave()
	{
		SettingsDataContainer sdc = sdcTabs.getSrcData();
		doSave(sdc);
	}

	/**
	 * Storage changes only after the user confirms; a null source or any answer other than Yes
	 * returns without writing. The confirm text lists the age and check seconds but not the
	 * enabled flag.
	 */
	private void doSave(SettingsDataSource dataSource)
	{
		if(dataSource == null)
		{
			LogFile2.println("NULL dataSource");
			return;
		}
		SettingsData dobSD = SettingsDataUtil.getDepthOfBookSettingsData(dataSource);
		boolean clippingEnabled = dobClippingPanel.isClipCheckBoxSelected();
		int ageSeconds = dobClippingPanel.getAgeSeconds();
		int checkSeconds = dobClippingPanel.getCheckSeconds();
		String msg = "<html>Are you sure you want to make the following Depth Of Book changes on " + dataSource.getUserID() + "?<br>"
				+ "Age in seconds: " + ageSeconds + "<br>"
				+ "Seconds between clipping: " + checkSeconds + "</html>";
		LogFile2.println(msg);
		int response = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
		if(response != JOptionPane.YES_OPTION)
		{
			LogFile2.println("User selected: No");
			return;
		}
		Properties props = dobSD.getProperties();
		// Values are stored as strings, so true and 15 become "true" and "15", which the
		// getBoolean and getInt reads in resetInfo parse back.
		props.put("DepthOfBookClippingEnabled", String.valueOf(clippingEnabled));
		props.put("DepthOfBookClippingAgeSeconds", String.valueOf(ageSeconds));
		props.put("DepthOfBookClippingCheckSeconds", String.valueOf(checkSeconds));
		dobSD.setProperties(props);
		// The old setting is deleted before the new one is saved, in whichever table set the
		// source reports using.
		if(dataSource.getUses2017Tables())
		{
			dataSource.deleteSetting2017(dobSD);
			dataSource.saveSetting2017(dobSD);
		}
		else
		{
			dataSource.deleteSetting(dobSD);
			dataSource.saveSetting(dobSD);
		}
	}

	@Override
	public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue)
	{
		if(srcData == null)
		{
			LogFile2.println("NULL srcData");
			return;
		}
		SettingsData dobSD = SettingsDataUtil.getDepthOfBookSettingsData(srcData);
		// Missing keys fall back to clipping enabled, a 15-second age and a 15-second check
		// interval.
		boolean clippingEnabled = dobSD.getBoolean("DepthOfBookClippingEnabled", true);
		int ageSeconds = dobSD.getInt("DepthOfBookClippingAgeSeconds", 15);
		int checkSeconds = dobSD.getInt("DepthOfBookClippingCheckSeconds", 15);
		dobClippingPanel.setClipCheckBoxSelected(clippingEnabled);
		dobClippingPanel.setAgeSeconds(ageSeconds);
		dobClippingPanel.setCheckSeconds(checkSeconds);
	}

}
