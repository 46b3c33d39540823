/*
 * Single-user tab that binds the shared features/exchanges save flow to exchanges: deletes and
 * adds go to the destination container's exchange calls by numeric id. Listing returns the user's
 * exchanges, or null for a null container. The base class refuses to save this tab when the
 * destination is PROD.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.ArrayList;
import java.util.List;

public class SDCTabExchanges extends SDCTabFeaturesExchangesBase
{
	public SDCTabExchanges( SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
		super( sdcTabs, tabText, panelTitle);
	}

	@Override
	List<String> deleteItemsOfUser( SettingsDataContainer destData, ArrayList<Integer> idList) {
		// Only the delete step sets a status here; the add step relies on the base class's status
		// messages.
		sdcTabs.getStatusComponent().setStatus( "Deleting the EXCHANGES of " + destData.getUserID());
		return destData.deleteExchangesOfUser( idList);
	}

	@Override
	List<String> addItemsToUser( SettingsDataContainer destData, List<Integer> addIdList) {
		return destData.addExchangesToUser( addIdList);
	}

	@Override
	List<String> getItemsOfUser( SettingsDataContainer sdc) {
		return ( sdc == null) ? null : sdc.getExchangeListOfUser();
	}
}
