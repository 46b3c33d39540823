/*
 * Enables the login item only when OEServerConnection is not authenticated and OEReconnect reports
 * no reconnect in progress. The reconnect state is queried only when the first check passes.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.oe.OEServerConnection;

public class OELoginMenuItemEnabler implements MenuItemEnabler {

    @Override
    public boolean isEnabled() {
        boolean enabled = ! OEServerConnection.isAuthenticated();
        if (enabled) {
            enabled = ! OEReconnect.getInstance().isReconnecting();
        }
        return enabled;
    }

}
