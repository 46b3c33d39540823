/*
 * Holds basic alert items keyed by their group ID in a Hashtable; adding an item whose group ID is
 * already present replaces the earlier item.
 */
package com.rentazo.fa.data.alert;

import java.util.Collection;
import java.util.Hashtable;

public class BasicAlertGroupCollection
{
    private Hashtable<String, AlertBasicDataItem> basicAlertHash = new Hashtable<String, AlertBasicDataItem>();

    public BasicAlertGroupCollection()
    {
    }

    public Collection<AlertBasicDataItem> getAlerts()
    {
        return basicAlertHash.values();
    }

    public AlertBasicDataItem getAlert(final String id)
    {
        return basicAlertHash.get(id);
    }

    public void addAlert(final AlertBasicDataItem item)
    {
        basicAlertHash.put(item.getGroupId(), item);
    }
}
