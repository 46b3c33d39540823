/*
 * Single-user tab that binds the shared features/exchanges save flow to features: deletes and adds
 * go to the destination container's feature calls by numeric id. Listing returns the user's
 * features, or null for a null container. Unlike the exchanges tab, the base class lets this tab
 * save to PROD.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.ArrayList;
import java.util.List;

public class SDCTabFeatures extends SDCTabFeaturesExchangesBase
{
	public SDCTabFeatures( SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
		super( sdcTabs, tabText, panelTitle);
	}

	@Override
	List<String> deleteItemsOfUser( SettingsDataContainer destData, ArrayList<Integer> idList) {
		// Only the delete step sets a status here; the add step relies on the base class's status
		// messages.
		sdcTabs.getStatusComponent().setStatus( "Deleting the FEATURES of " + destData.getUserID());
		return destData.deleteFeaturesOfUser( idList);
	}

	@Override
	List<String> addItemsToUser( SettingsDataContainer destData, List<Integer> addIdList) {
		return destData.addFeaturesToUser( addIdList);
	}

	@Override
	List<String> getItemsOfUser( SettingsDataContainer sdc) {
		return ( sdc == null) ? null : sdc.getFeatureListOfUser();
	}
}
