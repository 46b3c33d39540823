/*
 * Base for single-destination tabs that sync a list of integer-id items to one user through a
 * dual-list panel. load fills the source and destination lists from getItemsOfUser. adminTabSave
 * validates, confirms and turns the add and remove lists into ids. A worker thread then deletes
 * every id from both lists, adds the add ids, records who copied the settings, restores the
 * destination settings and shows the results. Subclasses supply the three data calls.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class SDCTabFeaturesExchangesBase extends SDCTabBase
{
	public SDCTabFeaturesExchangesBase( SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
		super( sdcTabs, tabText, panelTitle, false);
	}

	abstract List<String> deleteItemsOfUser( SettingsDataContainer destData, ArrayList<Integer> idList);
	abstract List<String> addItemsToUser( SettingsDataContainer destData, List<Integer> addIdList);
	abstract List<String> getItemsOfUser( SettingsDataContainer sdc);

	@Override
	public void adminTabSave()
	{
		SettingsDataContainer destData = sdcTabs.getDestData();

		if ( destData == null) {
			String msg = "There are no users selected.";
			LogFile2.println( msg);
			JOptionPane.showMessageDialog( this, msg);
			return;
		}

		if ( ! wasChangeMade()) {
			String msg = "No changes made.";
			LogFile2.println( msg);
			JOptionPane.showMessageDialog( this, msg);
			return;
		}
		
		boolean isProd = isProdDest();
		// Only the exchanges tab is blocked for a PROD destination; other subclasses continue.
		if ( isProd && this instanceof SDCTabExchanges) {
			JOptionPane.showMessageDialog(this, "You cannot copy EXCHANGES to PROD.",
										  "Cannot Copy", JOptionPane.ERROR_MESSAGE, null);
			return;
		}
		
		
		String destUser = destData.getUserID();
		List<HasASettingsData> addList = dualListPanel.getAddList();
		List<HasASettingsData> removeList = dualListPanel.getRemoveList(); 

		String addListStr = SettingsDataUtils.getStringFromList2( addList);
		String removeListStr = SettingsDataUtils.getStringFromList2( removeList);
		// For example, 150 adds plus 60 removes makes 210, which is over 200 and adds the "may
		// take minutes" warning.
		int itemCount = addList.size() + removeList.size();

		String msg = "<html>Are you sure you want to make the following changes to " + destUser + ( ( itemCount > 200) ?
				"?<br>THIS MAY TAKE MINUTES." : "?") + "<br>Remove:" + removeListStr + "<br><br>Add:" + addListStr + "</html>";
		int response = JOptionPane.showConfirmDialog( this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
		if ( response != JOptionPane.YES_OPTION) return;

		// Ids are parsed on the event thread before the worker starts, so a parse failure stops
		// the save before any data changes.
		List<Integer> addIdList = getIdListFromDataList( addList);
		List<Integer> removeIdList = getIdListFromDataList( removeList);

		new Thread(() -> {
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
			doSaveOnAnotherThread( destData, addIdList, removeIdList);
			setCursor( Cursor.getDefaultCursor());
			sdcTabs.getStatusComponent().clearStatusLater();
		}).start();
	}

	private void doSaveOnAnotherThread( SettingsDataContainer destData, List<Integer> addIdList,
                                        List<Integer> removeIdList)
	{
		StatusComponent statusComp = sdcTabs.getStatusComponent();
		String destUser = destData.getUserID();
		int itemCount = addIdList.size() + removeIdList.size();

		List<String> errorList = new ArrayList<>();
		long beginMillis = System.currentTimeMillis();
		statusComp.setStatusLater( "Updating " + destUser);

		// Add ids are deleted too, so existing copies are replaced. For example, add [101] and
		// remove [205] gives delete [101, 205] and then add [101].
		ArrayList<Integer> bigList = new ArrayList<>();
		bigList.addAll( addIdList);
		bigList.addAll( removeIdList);
		List<String> tmp = deleteItemsOfUser( destData, bigList);
		if ( tmp != null && ! tmp.isEmpty()) {
			errorList.addAll( tmp);
			// Only the first error is shown in the status line; all of them go to the results
			// dialog.
			statusComp.setStatus( errorList.get( 0), true);
		} else {
			statusComp.setStatusLater( "Finished with the deletes. Now saving data to " + destUser);
		}

		tmp = addItemsToUser( destData, addIdList);
		if ( tmp != null && ! tmp.isEmpty()) {
			errorList.addAll( tmp);
			statusComp.setStatus( errorList.get( 0), true);
		} else {
			statusComp.setStatusLater( "Finished with the saves. Now adding 'WhoCopiedSettings'");
		}

		// Taken before the who-copied step, so an error there is reported but does not stop the
		// change flag from being cleared.
		boolean saved = errorList.isEmpty();
		SettingsDataContainer srcData = sdcTabs.getSrcData();
		String errMsg = SettingsDataUtil.putWHO_COPIED_SNAME( srcData, destData, true, statusComp);
		if ( errMsg != null && ! errMsg.isEmpty()) {
			errorList.add( errMsg);
		}

		destData.restoreMySettings();
		LogFile2.println( "Seconds take to process (" + itemCount + ") items: " + ( System.currentTimeMillis() -
						  beginMillis) / 1000);

		String dlgMsg = "Successful update of user '" + destUser + "'.";
		SettingsDataUtils.showSaveResultsDialogLater( dlgMsg, errorList, statusComp);
		if ( saved) clearChangeMade();
	}

	// The id is the first three characters of the sort name
	private List<Integer> getIdListFromDataList( List<HasASettingsData> hsdList)
	{
		// The first three characters of the sort name must be digits. For example, "042Foo" gives
		// 42; a shorter name, or one with non-digits, throws.
		List<Integer> retval = new ArrayList<>( hsdList.size());
		for ( HasASettingsData hsd : hsdList) {
			String idStr = hsd.getSettingSortName().substring( 0, 3);
			int id = Integer.parseInt( idStr);
			retval.add( id);
		}
		return retval;
	}

	@Override
	public void load( SDAdminTab.RESET_VALUE resetValue)
	{
		SettingsDataContainer srcData = sdcTabs.getSrcData();
		
		SettingsDataContainer destData = sdcTabs.getDestData();

		dualListPanel.enable2017RadioButtonsSrc(sdcTabs.getEnable2017RadioButtonsSrc());
		dualListPanel.enable2017RadioButtonsDest(sdcTabs.getEnable2017RadioButtonsDest());

		// A null source container gives a null list, which is logged and passed to the panel as
		// is.
		List<String> list = getItemsOfUser( srcData);
		LogFile2.println( "src list =" + list);
		dualListPanel.updateSrcValuesFromStringList( list);

		list = getItemsOfUser( destData);
		LogFile2.println( "dest list =" + list);
		dualListPanel.updateDestValuesFromStringList( list);
	}
}
