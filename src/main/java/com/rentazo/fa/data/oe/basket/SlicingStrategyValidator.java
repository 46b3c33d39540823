/*
 * Accepts a string only when it equals, ignoring case, the name of some entry in the master user's
 * complete order slicing list. When that list is empty, the value is logged as discarded and
 * rejected.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.util.StringOut;

import java.util.Iterator;

/**
 *  Validator for a String to be a valid Slicing strategy name
 */
public class SlicingStrategyValidator implements OEBADValidator {
    @Override
    public boolean isValid(String value) {
        boolean isValid = false;
        NeoPluginNamedList completeSlicingsList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData
                .getMasterUser());
        if (completeSlicingsList.size() == 0) {
            StringOut.println("Slicing list is empty, discarding " + value);
        }
        Iterator<NeoPluginDescription> iter = completeSlicingsList.iterator();
        // The loop ends at the first matching name, so later entries are not examined.
        while (!isValid && iter.hasNext()) {
            NeoPluginDescription plugin = iter.next();
            if (plugin.getName().equalsIgnoreCase(value)) {
                isValid = true;
            }
        }
        return isValid;
    }
}
