/*
 * Wraps an OEMessageAccount so accounts can be shown and sorted by name. It switches between the
 * full account name and the display name when a "display.short.name" property change carries a
 * Boolean. Comparison is case-insensitive on toString.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.util.StringOut;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SortableOEMessageAccount implements PropertyChangeListener, Comparable<SortableOEMessageAccount>
{
    private OEMessageAccount account;
    /**
     * Starts false, so the full account name is shown until a property change says otherwise.
     */
    private boolean isShortName = false;

    public SortableOEMessageAccount( OEMessageAccount account )
    {
        this.account = account;
    }

    public OEMessageAccount getOEMessageAccount()
    {
        return account;
    }

    @Override
    public String toString() {
        if (!isShortName) {
            try {
                return account.getAccountName();
            } catch (Exception e) {
                // A failing getAccountName is logged and falls through to an empty string, which
                // sorts before any non-empty name.
                StringOut.printException(e);
            }
        } else {
            return account.getDisplayName();
        }
        return "";
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("display.short.name")) {
            Object value = evt.getNewValue();
            // Values that are not Boolean are ignored and leave the current mode unchanged.
            if (value instanceof  Boolean) {
                isShortName = ((Boolean)value).booleanValue();
            }
        }
    }

    @Override
    public int compareTo(SortableOEMessageAccount inAccount)
    {
        // Upper-cases both names before comparing, so "acme" and "Beta" order as "ACME" before
        // "BETA".
        return (this.toString().toUpperCase().compareTo(inAccount.toString().toUpperCase()));
    }
}
