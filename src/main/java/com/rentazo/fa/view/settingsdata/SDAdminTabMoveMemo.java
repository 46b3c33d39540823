/*
 * Moves each sub-account's Memo value into its CustomText3 value for every user listed in the tab,
 * after confirmation. adminTabSave checks the list and asks the user, then hands the work to a new
 * thread so the dialog returns at once. That thread walks the users and rewrites each user's
 * SubAccounts setting with processData. When every user is done, it shows the collected result
 * lines.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SDAdminTabMoveMemo extends SDAdminTabPanelWithNoLeftSide
{
	public SDAdminTabMoveMemo(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc)
	{
		super(sdcTabs, tabText, panelTitle, desc);
	}

	@Override
	public void adminTabSave()
	{
		List<SettingsDataContainer> destUserList = getSettingsDataContainerList();
		if(destUserList.isEmpty())
		{
			String msg = "There are no users selected.";
			LogFile2.println(msg);
			JOptionPane.showMessageDialog(this, msg);
			return;
		}
		String listStr = SettingsDataUtils.getStringFromList(destUserList);
		String msg = "<html>Are you sure you want to MOVE the 'Memo' field to the 'Custom Text 3' field of the following user(s)?<br>"
				+ listStr + "</html>";
		int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
		if(reply != JOptionPane.YES_OPTION)
		{
			return;
		}
		// The cursor stays as the wait cursor until every user has been processed.
		new Thread(() -> {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			doMoveOnAnotherThread(destUserList);
			setCursor(Cursor.getDefaultCursor());
		}).start();
	}

	private void doMoveOnAnotherThread(List<SettingsDataContainer> destUserList)
	{
		ArrayList<String> resultsList = new ArrayList<String>();
		StatusComponent statusComp = sdcTabs.getStatusComponent();
		long beginMillis = System.currentTimeMillis();
		for(SettingsDataContainer destUser : destUserList)
		{
			statusComp.setStatusLater("Getting data for " + destUser.getDisplayName());
			long id = destUser.getUserIDLong();
			// Users with a non-positive numeric ID get a skip line in the results and are not
			// touched.
			if(id <= 0)
			{
				resultsList.add("Skipping invalid user=" + destUser.getDisplayName());
				continue;
			}
			SettingsCollection sc = destUser.getSettingsCollection(0);
			SettingsData sd = sc.get("SubAccounts");
			String countStr = (sd == null) ? null : sd.get("NumSubAccounts");
			// A user with no SubAccounts setting, or one without NumSubAccounts, is passed over
			// with no result line.
			if(countStr != null)
			{
				sd.setUserID(destUser.getUser());
				sd.setDomain(destUser.getDomain());
				processData(resultsList, statusComp, destUser, sd, countStr);
			}
		}
		LogFile2.println("TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000));
		SettingsDataUtils.showSaveResultsDialogLater(resultsList, statusComp);
	}

	/**
	 * Sub-accounts are indexed from 0 to count-1; for a count of "2" the keys are SubAccount0.Memo
	 * and SubAccount1.Memo. Only non-empty memos move, each producing a line such as
	 * user,domain,SubAccount0.Memo,SubAccount0.CustomText3,value. The setting is rewritten even
	 * when nothing moved.
	 */
	private void processData(ArrayList<String> resultsList, StatusComponent statusComp, SettingsDataContainer destUser, SettingsData sd,
			String countStr)
	{
		Properties props = sd.getProperties();
		int count = parseInt(countStr);
		String user = destUser.getUser();
		String domain = destUser.getDomain();
		String user_dom = user + "," + domain + ",";
		for(int ii = 0; ii < count; ii++)
		{
			String memoKey = "SubAccount" + ii + ".Memo";
			String c3Key = "SubAccount" + ii + ".CustomText3";
			String value = (String)props.get(memoKey);
			// only act if there's a value associated with the memo field - otherwise leave as is.
			if(value != null && value.isEmpty() == false)
			{
				props.setProperty(c3Key, value);
				props.remove(memoKey);
				String msg = user_dom + memoKey + "," + c3Key + "," + value;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
			}
		}
		// The replacement keeps the old type and name and takes the edited properties. The old
		// setting is deleted and this one saved in whichever table set the user reports.
		SettingsData newSD = new SettingsData(sd.getType(), sd.getSettingsName(), false);
		newSD.setUserID(user);
		newSD.setDomain(domain);
		newSD.setProperties(props);
		OESubAccountsData.fillSettingsDataWithSendCustomTextValues(newSD, false, false, true);
		if(destUser.getUses2017Tables())
		{
			LogFile2.println("MoveMemo changes to 2017.x data.");
			destUser.deleteSetting2017(sd);
			destUser.saveSetting2017(newSD);
		}
		else
		{
			LogFile2.println("MoveMemo changes to 7.x data.");
			destUser.deleteSetting(sd);
			destUser.saveSetting(newSD);
		}
	}

	/**
	 * Returns 0 for null or non-numeric text, so a bad count means no sub-account is visited.
	 */
	private static int parseInt(String intStr)
	{
		int retval = 0;
		try
		{
			retval = Integer.parseInt(intStr);
		}
		catch(NumberFormatException e)
		{
		}
		return retval;
	}
}
