/*
 * Enables the item whenever the OEReconnect singleton reports no reconnect in progress, whatever
 * the login state.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.data.connection.OEReconnect;

public class OELogIntoMenuItemEnabler implements MenuItemEnabler {

    @Override
    public boolean isEnabled() {
        return ! OEReconnect.getInstance().isReconnecting();
    }

}
