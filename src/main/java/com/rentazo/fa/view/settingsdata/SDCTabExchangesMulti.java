/*
 * Multi-destination counterpart of the exchanges tab, built on SDCTabMultiFeaturesExchangesBase.
 * Deleting and adding pass numeric ids to the destination container's exchange calls, and listing
 * returns that user's exchanges. A null container yields a null list, not an empty one.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.ArrayList;
import java.util.List;

public class SDCTabExchangesMulti extends SDCTabMultiFeaturesExchangesBase
{
	public SDCTabExchangesMulti( SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
		super( sdcTabs, tabText, panelTitle);
	}

	@Override
	List<String> deleteItemsOfUser(SettingsDataContainer destData, ArrayList<Integer> idList) {
		// The status names the user ID before the delete call, which can take a long time for long
		// id lists.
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
