/*
 * Stored settings entry for one layout, always of settings type 1. It holds a hotkey through
 * ExtendedSettingsData and a fast-load flag under the settings name plus "FastLoad".
 * createSettingsData builds an entry from edited LayoutProperties, and updateProperties copies
 * such edits onto an existing entry. The static helpers list and look up layouts in the type-1
 * collection.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 *
 * This class holds info stored in the layout collection.  The layout properties class
 * gives the user the ability to exert control over layout "properties" such as display name
 * later on using the property editing gui
 */

public class LayoutSettingsData extends ExtendedSettingsData {
    public static final String PROPERTY_FASTLOAD = "FastLoad";

    public LayoutSettingsData(String name, boolean createProperties) {
        super(name, 1, createProperties);
    }

    public LayoutSettingsData(SettingsData sd) {
        // Built without properties of its own, then given sd's properties, so sd's hotkey and
        // fast-load entries carry over.
        this(sd.getName(), false);
        setProperties(sd.getProperties());
    }

    public static LayoutSettingsData createSettingsData(LayoutProperties props){
        LayoutSettingsData lsd = new LayoutSettingsData(props.getPropertyKey(), true);
        // props.getPropertyKey() becomes the settings name unprocessed.
        lsd.setKeySequence(props.getKeySequence());
        lsd.setFastLoad(props.getFastLoad());

        return  lsd;
    }


    public void setFastLoad(boolean fastLoad) {
        // Example: for a layout named "home" the flag is stored under "homeFastLoad".
        putBoolean(getSettingsName() + PROPERTY_FASTLOAD, fastLoad);
    }

    public boolean isFastLoad() {
        if (this.getName().equalsIgnoreCase("home")){
        }
        return false;
    }


    public static String[] getSortedLayoutNames() {
        ArrayList<String> layoutNames = new ArrayList<String>();

        SettingsCollection layoutCollection = ExtendedSettingsData.getSettingsCollection(1);
        // Every element is cast to LayoutSettingsData; an element of any other type throws
        // ClassCastException.
        Enumeration<SettingsData> enumeration = layoutCollection.elements();
        while (enumeration.hasMoreElements()) {
            LayoutSettingsData lsd = (LayoutSettingsData) enumeration.nextElement();

            layoutNames.add(lsd.getName());
        }
        
        String[] returnList = layoutNames.toArray(new String[layoutNames.size()]);
        
        //	General sort
    	Util.sortStringArray(returnList, true);
        
        return returnList;
    }
    
    public static LayoutSettingsData getSettingsDataForName(String layoutName){
         return (LayoutSettingsData) ExtendedSettingsData.getSettingsDataForName(layoutName, 1);
    }

    public void updateProperties(LayoutProperties lProps) {
        // The hotkey is copied through the base class first, then the fast-load flag.
        super.updateProperties(lProps);
        setFastLoad(lProps.getFastLoad());

    }
}
