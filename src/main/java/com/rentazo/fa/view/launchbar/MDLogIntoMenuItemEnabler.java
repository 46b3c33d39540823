/*
 * Enables its menu item only while OEReconnect reports that no reconnect is in progress.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.data.connection.OEReconnect;

public class MDLogIntoMenuItemEnabler implements MenuItemEnabler
{
   public MDLogIntoMenuItemEnabler()
   {
   }

   public boolean isEnabled()
   {
      return !OEReconnect.getInstance().isReconnecting();
   }


}
