/*
 * Concrete multi-destination copy tab. load3 fills the source side of the tri-list with the
 * settings of the type chosen in a type panel, or of every type. adminTabSave confirms with the
 * user and then, on a background thread, copies the add list to each selected destination through
 * SDCTabCopy.doSaveOnAnotherThread, collecting the errors. init creates the type panel and the
 * user-info panel, and it must have run before load3 or any radio-button method, since those use
 * both fields. After the save, the destination side is reset on the event thread and a results
 * dialog is shown.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataUser;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SDCTabCopyMultiImpl extends SDCTabCopyMultiBase
{
	/**
	 * Created in init, so it is null until then.
	 */
	private SettingsDataTypePanel typePanel;
	private SSUserInfoPanel userInfoPanel;

	public SDCTabCopyMultiImpl( SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
		// The true argument turns on the rename check box in the tri-list panel.
		super( sdcTabs, tabText, panelTitle, true);
	}
	
	@Override
	void load3( SDCTriListPanel triListPanel, SettingsDataContainer srcData, SettingsDataContainer destData,
			SDAdminTab.RESET_VALUE resetValue)
	{
		boolean value = sdcTabs.getEnable2017RadioButtonsSrc();
		enable2017RadioButtonsSrc( value);

		triListPanel.resetInfo( srcData, destData, resetValue);

		// With a known destination and a DEST-only reset, the source list stays as it is. Every
		// other case, including a null destination with DEST, rebuilds it from srcData.
		if ( destData != null && resetValue == SDAdminTab.RESET_VALUE.DEST) {
			LogFile2.println( "No need to update SRC.");

		} else {
			// A value of -1 selects every settings type, as handled in getDataList.
			int sType = typePanel.getSelectedSettingsType();
			if ( srcData != null) {
				List<SettingsData> list = getDataList( srcData, sType);
				triListPanel.updateSrcLayouts( list, srcData);
			}
		}
	}

	/**
	 * Returns null for a null container. Otherwise the container's 2017 flag chooses which
	 * collection family is read.
	 */
	private static List<SettingsData> getDataList( SettingsDataContainer sdc, int settingType) {
		List<SettingsData> list = null;
		if ( sdc != null) {
			boolean use2017 = sdc.getUses2017Tables();
			if ( settingType == -1) {
				list = getAllSettings( sdc, use2017);

			} else {
				SettingsCollection sc = use2017 ?
						sdc.getSettingsCollection2017( settingType) : sdc.getSettingsCollection( settingType);
				list = SettingsDataUser.getSettingsDataList( sc);
			}
		}
		return list;
	}

	/**
	 * Walks types 0 through SETTINGS_TYPE_COUNT-1 and appends each named setting in name order; a
	 * null collection adds nothing. For example, if type 0 has names a and b and type 1 is null,
	 * the result is [a, b].
	 */
	private static List<SettingsData> getAllSettings( SettingsDataContainer sdc, boolean use2017) {
		List<SettingsData> retval = new ArrayList<>();

		SettingsCollection sc;
		for ( int type = 0; type < SettingsDataConstants.SETTINGS_TYPE_COUNT; type++) {
			sc = use2017 ? sdc.getSettingsCollection2017( type) : sdc.getSettingsCollection( type);
			String[] nameA = ( sc == null) ? new String[0] : sc.getSettingNames();
			for ( int ii = 0; ii < nameA.length; ii++) {
				SettingsData sd = sc.get( nameA[ ii]);
				retval.add( sd);
			}
		}

		return retval;
	}

	@Override
	void adminTabSave( SDCTriListPanel triListPanel, List<SettingsDataContainer> destUserList,
			List<HasASettingsData> addList)
	{
		String prompt;
		
		SSUserInfoPanel.CopyType copyType = getCopyTypeBasedOnRadioButtonSelected();
		// Maps the radio-button copy type to the target name shown in the confirm message.
		switch ( copyType) {
			case COPY_AUTH:
				prompt = "Auth 7.x";
				break;
			case COPY_2017:
				prompt = "Auth 2017x";
				break;
			case COPY_BOTH:
				prompt = "BOTH Auth 7.x and 2017.x";
				break;
			case COPY_SS:
				prompt = "the Settings Server";
				break;
			default:
				prompt = null;
		}
		String msg = "<html>You are about to do this to the selected users:<br>&emsp ";

		// With purge set, every setting is wiped from every listed user before the copy. Without
		// it, only the add items are listed, and each one is deleted and then re-added.
		boolean purgeAllBeforeCopy = triListPanel.isPurgeAllBeforeCopy();
		if ( purgeAllBeforeCopy) {
			msg += "1) Delete ALL the settings from ALL the users in the list<br>&emsp ";
			msg += "2) Copy new data to " + prompt;
		} else {
			String addListStr = SettingsDataUtils.getStringFromList2( addList);
			msg += "DELETE then ADD to " + prompt  + ":<br>" + addListStr;
		}

		msg += "<br>Continue?</html>";

		LogFile2.println( msg);
		
		int reply = JOptionPane.showConfirmDialog( this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
		
		// Any reply other than Yes, including closing the dialog, cancels the save before any data
		// is touched.
		if ( reply != JOptionPane.YES_OPTION) {
			LogFile2.println( "User selected 'No'.");
			return;

		} else {
			LogFile2.println( "User selected 'Yes'.");
		}

		// The copy runs off the event thread, with the wait cursor shown for its whole length.
		new Thread(() -> {
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
			doSaveOnAnotherThread( triListPanel, addList, purgeAllBeforeCopy, destUserList, copyType);
			setCursor( Cursor.getDefaultCursor());
		}).start();
	}

	private void doSaveOnAnotherThread( SDCTriListPanel triListPanel, List<HasASettingsData> addList, boolean purgeAllBeforeCopy,
			List<SettingsDataContainer> destUserList, SSUserInfoPanel.CopyType copyType)
	{
		StatusComponent statusComp = sdcTabs.getStatusComponent();

		List<String> errorList = new ArrayList<>();
		long beginMillis = System.currentTimeMillis();

		SettingsDataContainer srcData = sdcTabs.getSrcData();
		List<HasASettingsData> removeList = new ArrayList<>();
		// Without purge, the remove list equals the add list, so each item is deleted before it is
		// copied. With purge, it stays empty and the purge flag handles the deletion.
		if ( ! purgeAllBeforeCopy) removeList.addAll( addList);

		// Destinations are processed one after another, and each user's errors are added to one
		// shared list.
		for (SettingsDataContainer destUser : destUserList) {
			errorList.addAll( SDCTabCopy.doSaveOnAnotherThread( statusComp, srcData, destUser,
					addList, removeList, purgeAllBeforeCopy, copyType));
		}

		// Integer division truncates, so 2,500 ms is logged as 2.
		LogFile2.println( "TOTAL seconds =" + ( System.currentTimeMillis() - beginMillis) / 1000);

		// The UI reset is queued onto the event thread because this method runs on the worker
		// thread.
		SwingUtilities.invokeLater(() -> {
			SettingsDataContainer destData = sdcTabs.getDestData();
			if ( destData != null) statusComp.setStatus( destData.getDisplayName() + " - Resetting to new data.");
			resetDest( triListPanel);
			setDestSelectedRadioButtonBasedOnCopyType( copyType);
		});

		// The dialog message covers all destination users together with the collected errors.
		String dlgMsg = SettingsDataUtils.getSaveResultsDialogMessage( destUserList, errorList);
		SettingsDataUtils.showSaveResultsDialogLater( dlgMsg, errorList, statusComp);
	}

	@Override
	public SettingsDataTypePanel getSettingsDataTypePanel() { return typePanel; }

	@Override
	public void init( SDCTriListPanel triListPanel) {
		SettingsAdminParent saParent = sdcTabs.getSAParent();
		boolean inClientMode = saParent.getInClientMode();

		// The type panel must exist first because it is passed into the user-info panel.
		typePanel = new MySettingsDataTypePanel( this, true);
		// Radio buttons are shown only when not in client mode, and the 2017 button starts
		// unselected.
		userInfoPanel = new MySSUserInfoPanel( triListPanel, ! inClientMode, false, typePanel);

		typePanel.setName( "sdcm.type.panel");
		userInfoPanel.setName( "sdcm.userInfo.src");
	}

	@Override
	public SSUserInfoPanel getSSUserInfoPanel() { return userInfoPanel; }

	@Override
	public void enable2017RadioButtonsSrc(boolean value) { userInfoPanel.enable2017RadioButtons( value);}

	@Override
	public void selectSrcRadioButton( SettingsDataSource data) {
		userInfoPanel.setSelectedRB( data);
	}

	@Override
	public SSUserInfoPanel.CopyType getCopyTypeBasedOnRadioButtonSelected()
	{
		return userInfoPanel.getCopyTypeBasedOnRadioButtonSelected();
	}
	
	@Override
	public void setDestSelectedRadioButtonBasedOnCopyType(SSUserInfoPanel.CopyType copyType)
	{
		userInfoPanel.setSelectedRadioButtonBasedOnCopyType(copyType);
	}


	/**
	 * Changes to the type selection reload the tab through parent.load.
	 */
	private class MySettingsDataTypePanel extends SettingsDataTypePanel {
		private final SDAdminTabMultiDest parent;
		public MySettingsDataTypePanel( SDAdminTabMultiDest parent, boolean addAll) {
			super( addAll, true);
			this.parent = parent;
		}
		@Override
		public void doLoad(SDAdminTab.RESET_VALUE resetValue) { parent.load( resetValue); }
	}

	/**
	 * Radio-button changes rebuild the source list of the tri-list for the new copy type and
	 * settings type.
	 */
	private class MySSUserInfoPanel extends SSUserInfoPanel {
		private final SDCTriListPanel triListPanel;

		public MySSUserInfoPanel( SDCTriListPanel triListPanel, boolean showRadioBtns, boolean select2017Btn,
               SettingsDataTypePanel typePanel2) {
			super( showRadioBtns, select2017Btn, typePanel2);
			this.triListPanel = triListPanel;
		}

		@Override
		public void radioButtonChanged(SSUserInfoPanel.CopyType copyType, int scType) {
			triListPanel.resetSrcList( copyType, scType, true);
		}
	}
}
