/*
 * Provides a Swing tab that copies settings from one source container to a list of destination
 * users, shown in an SDCTriListPanel inside a scroll pane. Subclasses supply load3 to fill the
 * panel and the three-argument adminTabSave to write the data. The reset, reload and load paths
 * read the current source and destination from sdcTabs, restore their settings where asked, reset
 * the panel and then reload. The no-argument adminTabSave checks its preconditions before it hands
 * off to the subclass.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public abstract class SDCTabCopyMultiBase extends SDAdminTabPrefPanel implements SDCTab, SDAdminTabMultiDest {

	/**
	 * Built once in the constructor; the user list, the add list and the change-made flag are all
	 * read from this panel.
	 */
	private final SDCTriListPanel triListPanel;
	/**
	 * Set only through setSettingsDataContainer, so it is null until that is called.
	 */
	private SettingsDataContainer sdc;

	public SDCTabCopyMultiBase( SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle,
			boolean showRenameCheckBox)
	{
		super( sdcTabs, tabText, panelTitle);
		setLayout( new BorderLayout());
		setBorder( new EmptyBorder( 5, 10, 10, 10));

		triListPanel = new SDCTriListPanel( sdcTabs, this,  panelTitle, showRenameCheckBox);

		add( new JScrollPane( triListPanel), BorderLayout.CENTER);
	}

	/**
	 * Called only from adminTabSave() after its checks pass, so the destination list and the add
	 * list it receives are never null or empty.
	 */
	abstract void adminTabSave(SDCTriListPanel triListPanel, List<SettingsDataContainer> destUserList,
			List<HasASettingsData> addList);
	abstract void load3( SDCTriListPanel triListPanel, SettingsDataContainer srcData, SettingsDataContainer destData,
			SDAdminTab.RESET_VALUE resetValue);
	
	/**
	 * Restores only the destination settings and reloads with DEST, so subclasses can skip
	 * refreshing the source side.
	 */
	protected void resetDest( SDCTriListPanel triListPanel) {
		SettingsDataContainer destData = sdcTabs.getDestData();
		if ( destData != null) {
			destData.restoreMySettings();
		}

		triListPanel.resetDest();
		load( SDAdminTab.RESET_VALUE.DEST);
	}

	@Override
	public void resetInfo( SettingsDataContainer srcData, SettingsDataContainer destData,
			SDAdminTab.RESET_VALUE resetValue)
	{
		// The given containers reach only the panel here; the load call below reads source and
		// destination from sdcTabs again.
		triListPanel.resetInfo( srcData, destData, resetValue);

		resetMoveButtons();

		boolean value = sdcTabs.getEnable2017RadioButtonsSrc();
		enable2017RadioButtonsSrc( value);

		load( resetValue);
	}

	@Override
	public void resetInfoIgnoringParentDestData( SettingsDataContainer srcData) {
		// A null destination plus BOTH makes load fall back to the panel's first user, if it has
		// any.
		resetInfo( srcData, null, SDAdminTab.RESET_VALUE.BOTH);
	}


	@Override
	public List<SettingsDataContainer> getDestUsersList() { return triListPanel.getSettingsDataContainerList(); }

	@Override
	public void setEnabled(boolean enabled) {
		triListPanel.setEnabled( enabled);
	}

	@Override
	public void resetMoveButtons() {
		triListPanel.enableMoveButtons();
	}

	@Override
	public void doResetButtonAction() {
		// Restores both sides, clears the panel, and then reloads both with BOTH.
		SettingsDataContainer srcData = sdcTabs.getSrcData();
		SettingsDataContainer destData = sdcTabs.getDestData();

		if ( srcData != null) {
			srcData.restoreMySettings();
		}

		if ( destData != null) {
			destData.restoreMySettings();
		}

		triListPanel.reset();
		load( SDAdminTab.RESET_VALUE.BOTH);
	}

	@Override
	public void setUses2017Tables(boolean uses2017Tables) {
	}

	@Override
	public void setSettingsDataContainer(SettingsDataContainer sdc) {
		this.sdc = sdc;
		// The argument is dereferenced at once, so it must not be null.
		String lastLoginStr = sdc.getLastLoginInfo();
		LogFile2.println( "ccccccccccccccccccccccccc 22 lastLoginStr=" + lastLoginStr);
	}

	@Override
	public SettingsDataContainer getSettingsDataContainer() { return sdc; }

	@Override
	public String toString() { return triListPanel.toString(); }
	
	@Override
	public void setChangeMade( List<HasASettingsData> list, boolean isAddList) {
		triListPanel.setChangeMade( list, isAddList);
	}
	
	@Override
	public boolean wasChangeMade() { return triListPanel.wasChangeMade(); }
	
	@Override
	public void clearChangeMade() { triListPanel.clearChangeMade(); }
	
	/**
	 * Passes its arguments straight to load3, without load's first-user fallback or its
	 * move-button refresh.
	 */
	public void load2(SettingsDataContainer srcData, SettingsDataContainer destData,
			SDAdminTab.RESET_VALUE resetValue)
	{
		load3( triListPanel, srcData, destData, resetValue);
	}

	@Override
	public void load( SDAdminTab.RESET_VALUE resetValue) {
		SettingsDataContainer srcData = sdcTabs.getSrcData();
		SettingsDataContainer destData = sdcTabs.getDestData();

		// For example, with no destination selected and a panel list of [A, B], A is used for this
		// load only and sdcTabs is left unchanged.
		if ( destData == null) {	// select the first user, if none is selected
			List<SettingsDataContainer> list = triListPanel.getSettingsDataContainerList();
			if ( list != null && ! list.isEmpty()) {
				destData = list.get( 0);
			}
		}

		load3( triListPanel, srcData, destData, resetValue);
				
		// Runs after load3 so that the enabled state of the buttons matches the refreshed lists.
		resetMoveButtons();
	}

	/**
	 * Logs first, then shows a modal dialog, which blocks until it is dismissed.
	 */
	private static void showAndPrint( Component parentComponent, String msg) {
		LogFile2.println( msg);
		JOptionPane.showMessageDialog( parentComponent, msg);
	}
	
	@Override
	public void adminTabSave() {
		// Checks run in order (users, then the change flag, then the add list), and each failure
		// shows its own message and stops.
		List<SettingsDataContainer> destUserList = triListPanel.getAllValues();

		if ( destUserList == null || destUserList.isEmpty()) {
			showAndPrint( this, "There are no users selected.");
			return;
		}
		if ( ! wasChangeMade()) {
			showAndPrint( this, "No changes made.");
			return;
		}

		List<HasASettingsData> addList = triListPanel.getAddList();
		// A null or empty add list stops the save, even when a change was recorded.
		if ( addList != null && ! addList.isEmpty()) {
			adminTabSave( triListPanel, destUserList, addList);
		} else {
			showAndPrint( this, "No items in the add list.");
		}
	}
}
