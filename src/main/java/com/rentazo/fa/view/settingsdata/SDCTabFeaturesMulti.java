/*
 * Supplies the feature-specific read, add and delete calls that the shared multi-user copy logic
 * in the base class runs against each destination user's settings data.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the FEATURES tab of the multi tab.
 */

public class SDCTabFeaturesMulti extends SDCTabMultiFeaturesExchangesBase {


    public SDCTabFeaturesMulti(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
        super(sdcTabs, tabText, panelTitle);
    }

    @Override
    List<String> deleteItemsOfUser(SettingsDataContainer destData, ArrayList<Integer> idList) {
        // The status is set before the delete call. The base class passes a null idList here when
        // purge-all is chosen, and otherwise a copy of the ids about to be added.
        sdcTabs.getStatusComponent().setStatus("Deleting the FEATURES of " + destData.getUserID());
        return destData.deleteFeaturesOfUser(idList);
    }

    @Override
    List<String> addItemsToUser(SettingsDataContainer destData, List<Integer> addIdList) {
        return destData.addFeaturesToUser(addIdList);
    }

    @Override
    List<String> getItemsOfUser(SettingsDataContainer sdc) {
        // Returns null rather than an empty list when no container is given.
        return sdc == null ? null : sdc.getFeatureListOfUser();
    }

}
